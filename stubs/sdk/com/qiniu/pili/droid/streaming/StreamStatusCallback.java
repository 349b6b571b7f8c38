// Stand-in for the Qiniu streaming SDK's StreamStatusCallback (com.qiniu.pili.droid.streaming), which no registry serves.
package com.qiniu.pili.droid.streaming;

/** The stand-in manager never calls back, so no callback is declared. */
public interface StreamStatusCallback {
}
