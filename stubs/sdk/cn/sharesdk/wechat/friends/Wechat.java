// Stand-in for ShareSDK's WeChat-friends platform (cn.sharesdk.wechat.friends), which no registry serves.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
