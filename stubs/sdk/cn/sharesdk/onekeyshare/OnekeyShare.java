// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), which no registry serves: shares nothing.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

/** Takes the share's fields; show() only logs them, as no share sheet or platform is at hand. */
public class OnekeyShare {
	private String title, titleUrl, text, imageUrl, url, platform;
	private boolean silent;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void show(Context context) {
		Log.i("OnekeyShare", "not shared (stand-in): " + platform + (silent ? " silent " : " ") + title + " | " + text + " | "
				+ imageUrl + " | " + url + " | " + titleUrl);
	}
}
