package cn.selnorex.bluetooth;

import android.content.Context;

/**
 * The application context of the Bluetooth layer, and the tag it logs under.
 */
public enum BluetoothAppContext {
    INSTANCE;

    private Context context;
    private String tag = "MBluetooth";

    public void init(Context context, String tag) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (tag != null) {
            this.tag = tag;
        }
    }

    public Context getContext() {
        return context;
    }

    public String getTag() {
        return tag;
    }
}
