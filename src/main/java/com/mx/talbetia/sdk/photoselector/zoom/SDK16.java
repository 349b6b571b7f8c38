/*
 * Forwards a runnable to View.postOnAnimation so it runs on the next animation frame.
 */
package com.mx.talbetia.sdk.photoselector.zoom;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * 关于Jelly Bean的处理
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable command) {
        view.postOnAnimation(command);
    }

}
