// Stand-in for the Qiniu streaming SDK's StreamingStateChangedListener (com.qiniu.pili.droid.streaming), which no registry serves.
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {
	/** extra: state details; the stand-in manager always passes null. */
	void onStateChanged(StreamingState state, Object extra);
}
