// Stand-in for the Qiniu player SDK's AVOptions (com.pili.pldroid.player), which no registry serves.
package com.pili.pldroid.player;

public class AVOptions {
	public void setInteger(String key, int value) {
	}
}
