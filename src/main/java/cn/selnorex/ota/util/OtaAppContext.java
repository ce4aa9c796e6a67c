package cn.selnorex.ota.util;

import android.content.Context;

/**
 * The application context of the firmware-update part.
 */
public enum OtaAppContext {
    INSTANCE;

    private Context context;

    public void init(Context context) {
        this.context = context;
    }
}
