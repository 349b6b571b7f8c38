// Stand-in for the Qiniu streaming SDK's CameraStreamingSetting (com.qiniu.pili.droid.streaming), which no registry serves.
package com.qiniu.pili.droid.streaming;

public class CameraStreamingSetting {
}
