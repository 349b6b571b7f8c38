// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase), which no registry serves.
package com.tencent.mm.sdk.modelbase;

/** errCode: 0 paid, -1 failed, -2 cancelled by the user. */
public class BaseResp {
	/**
	 * Only errCode here; the SDK's BaseResp also has errStr, transaction and openId.
	 */
	public int errCode;
}
