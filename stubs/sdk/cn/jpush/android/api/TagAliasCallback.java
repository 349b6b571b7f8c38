// Stand-in for the JPush SDK's TagAliasCallback (cn.jpush.android.api), which no registry serves.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** code 0: set; 6002: timed out, worth another try later. */
	void gotResult(int code, String alias, Set<String> tags);
}
