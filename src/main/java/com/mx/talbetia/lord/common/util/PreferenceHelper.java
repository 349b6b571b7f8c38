/*
 * Lazily creates one shared helper whose static SharedPreferences file "Setting" is opened in
 * private mode, with a single Editor, using the application instance from MyApplication as the
 * context.
 */
package com.mx.talbetia.lord.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mx.talbetia.lord.common.exception.MyApplication;

public class PreferenceHelper {
    private static PreferenceHelper my = null;
    private static SharedPreferences setting = null;

    private static SharedPreferences.Editor editor = null;

    public static void create(Context context) {
        setting = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // Every caller shares this one editor, and its changes take effect only after some caller
        // commits or applies them.
        editor = setting.edit();
    }

    public static PreferenceHelper getMyPreference() {
        Context context = MyApplication.getInstance();

        // create runs only on first access; calling create directly replaces setting and editor
        // for every holder.
        if (my == null) {
            my = new PreferenceHelper();
            create(context);
        }
        return my;
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public SharedPreferences getSetting() {
        return setting;
    }
}
