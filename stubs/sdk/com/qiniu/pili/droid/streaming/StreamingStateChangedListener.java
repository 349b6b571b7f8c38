// Stand-in for the Qiniu streaming SDK's StreamingStateChangedListener (com.qiniu.pili.droid.streaming), which no registry serves.
package com.qiniu.pili.droid.streaming;

/** The stand-in manager never calls back, so no callback is declared. */
public interface StreamingStateChangedListener {
}
