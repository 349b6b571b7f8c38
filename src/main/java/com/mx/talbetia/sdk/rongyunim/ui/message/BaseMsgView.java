/*
 * Abstract RelativeLayout base for message views; each subclass implements setContent to display a
 * RongCloud MessageContent.
 */
package com.mx.talbetia.sdk.rongyunim.ui.message;

import android.content.Context;
import android.widget.RelativeLayout;

import io.rong.imlib.model.MessageContent;

public abstract class BaseMsgView extends RelativeLayout {

    public BaseMsgView(Context context) {
        super(context);
    }

    public abstract void setContent(MessageContent message);
}
