// Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api), which no registry serves: no push service.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/** Accepts alias and tags and reports success (code 0) on the main thread; nothing is ever pushed. */
public class JPushInterface {
	private JPushInterface() {
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		if (callback == null) {
			return;
		}
		// Nothing is sent here; the real call registers alias and tags with the push server.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
