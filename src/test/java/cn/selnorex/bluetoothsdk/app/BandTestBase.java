/*
 * Gives each Robolectric test a freshly initialised BluetoothSDK and a FakeBand installed under
 * MAC with serial 0012345. Calls go to the SDK's static methods, and a Heard callback records
 * their answers. idle drives the main looper so queued work and the band's replies run, and
 * connect and ok then assert that exactly one expected success arrived. dropLink ends the link and
 * the scan after each test, so the next setUpBand starts unlinked.
 */
package cn.selnorex.bluetoothsdk.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.selnorex.band.FakeBand;
import cn.selnorex.bluetoothsdk.interfaces.ResultCallBack;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK set up and connected to the band stand-in; calls go through BluetoothSDK. */
@RunWith(RobolectricTestRunner.class)
public abstract class BandTestBase {
    static final String MAC = "C8:0F:10:12:34:56";
    FakeBand band;

    /** Records what a ResultCallBack hears: "ok CODE" / "fail CODE", and each result array. */
    static class Heard implements ResultCallBack {
        final List<String> events = new ArrayList<>();
        final List<Object[]> results = new ArrayList<>();

        @Override
        public void onSuccess(int code, Object[] result) {
            events.add("ok " + code);
            results.add(result);
        }

        @Override
        public void onFail(int code) {
            events.add("fail " + code);
        }

        Object[] last() {
            return results.get(results.size() - 1);
        }
    }

    @Before
    public void setUpBand() {
        BluetoothSDK.initSDK(RuntimeEnvironment.getApplication());
        band = FakeBand.install(MAC, "0012345");
    }

    @After
    public void dropLink() {
        BluetoothSDK.disConnect(null);
        BluetoothSDK.stopScan();
        idle(0);
    }

    /**
     * Advances the main looper's clock by millis, running tasks that fall due, then runs whatever
     * is still ready; idle(0) only flushes pending tasks.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void connect() {
        Heard h = new Heard();
        // Connects and waits one second; the only event allowed is success code 0.
        BluetoothSDK.connectByMAC(h, MAC, true, true, true, false);
        idle(1000);
        assertEquals(List.of("ok 0"), h.events);
    }

    /** Runs one SDK call, lets the band answer, and returns the one success it must report. */
    static Object[] ok(int code, Consumer<ResultCallBack> call) {
        Heard h = new Heard();
        call.accept(h);
        idle(100);
        assertEquals(List.of("ok " + code), h.events);
        return h.last();
    }
}
