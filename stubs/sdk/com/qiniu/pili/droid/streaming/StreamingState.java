// Stand-in for the Qiniu streaming SDK's StreamingState (com.qiniu.pili.droid.streaming), which no registry serves.
package com.qiniu.pili.droid.streaming;

/** The states the stand-in manager reports; the SDK has more. */
public enum StreamingState {
	READY, CONNECTING, STREAMING, SHUTDOWN, IOERROR, DISCONNECTED
}
