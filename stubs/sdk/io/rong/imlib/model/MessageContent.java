// Stand-in for the RongCloud IM SDK's MessageContent (io.rong.imlib.model), which no registry serves.
package io.rong.imlib.model;

/** Base of every message body; carries the sender's UserInfo. */
public abstract class MessageContent {
	private UserInfo userInfo;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
