package com.dratarel.android;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plug-in hosted by PluginHost, driven through SelnorexPlugin.execute as the start drives it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    static final String MAC = PluginHost.MAC;
    static final String SERIAL = PluginHost.SERIAL;
    PluginHost h;

    @Before
    public void host() throws Exception {
        h = new PluginHost(null);
    }

    @After
    public void closeHost() {
        h.close();
    }

    /** The first answer of an action, which must be OK: its "result" as text ("" when none, the whole message when not Responder's). */
    String ok(String action, Object... args) throws Exception {
        String m = h.call(action, args);
        assertEquals(action + " answered " + m, "ok", new JSONObject(m).optString("status", "ok"));
        JSONObject o = new JSONObject(m);
        return o.has("result") ? String.valueOf(o.get("result")) : o.has("status") && o.length() == 1 ? "" : m;
    }

    /** Bluetooth set up, the band found and connected by its serial. */
    void connect() throws Exception {
        assertEquals("", ok("awSelnorexBluetoothInit"));
        assertEquals("", ok("awSelnorexBluetoothStartScan"));
        h.pass(1500);
        assertEquals("Connected", ok("awSelnorexBluetoothConnect", SERIAL));
    }
}
