/*
 * Covers the link itself: setting up the SDK, scanning by name, connecting, disconnecting, a band
 * that stops answering, and data the band streams without being asked. Tests here call connect
 * only when they need a link, so some can check behaviour before it exists. Time is moved forward
 * with idle, which is how scan time-outs, retries and once-a-second streams are reached without
 * real waiting.
 */
package cn.selnorex.bluetoothsdk.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;

import cn.selnorex.band.FakeBand;
import cn.selnorex.bluetoothsdk.interfaces.BluetoothScanCallBack;
import cn.selnorex.bluetoothsdk.interfaces.RemoteControlCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Set-up, finding and connecting the band, failures, and what the band streams or sends by itself. */
public class BandLinkTest extends BandTestBase {

    @Test
    public void initSdkNeedsAContext() {
        // A null context gives false instead of an exception.
        assertFalse(BluetoothSDK.initSDK(null));
        assertTrue(BluetoothSDK.initSDK(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void scanFindsTheNamedBandAndEndsAfterItsSeconds() {
        // A second band with a different serial is installed so the scan's name filter can be seen
        // to skip it.
        FakeBand.install("C8:0F:10:99:99:99", "0099999");
        List<String> seen = new ArrayList<>();
        BluetoothScanCallBack scan = new BluetoothScanCallBack() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi) {
                seen.add(device.getName() + " " + device.getAddress());
            }

            @Override
            public void onStopScan(boolean isOk) {
                seen.add("stop " + isOk);
            }
        };
        // Only devices whose name carries the filter string are reported, so the other band's
        // serial never shows up.
        assertTrue(BluetoothSDK.startScan(scan, "#0012345"));
        idle(1500);
        assertEquals("Shape #0012345 " + MAC, seen.get(0));
        assertFalse(seen.toString().contains("0099999"));
        // Within 30 s of looper time the scan ends by itself and reports true. The next three
        // seconds bring nothing more.
        idle(30000);
        assertEquals("stop true", seen.get(seen.size() - 1));
        int heard = seen.size();
        idle(3000);
        assertEquals(heard, seen.size());

        // stopScan ends a running scan at once with onStopScan(false), before any idle.
        assertTrue(BluetoothSDK.startScan(scan, "#0012345"));
        assertTrue(BluetoothSDK.stopScan());
        assertEquals("stop false", seen.get(seen.size() - 1));
    }

    @Test
    public void aScanThatBluetoothGoingOffEndedStartsAnewWhenItIsBackOn() {
        List<String> seen = new ArrayList<>();
        BluetoothScanCallBack scan = new BluetoothScanCallBack() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi) {
                seen.add(device.getName());
            }

            @Override
            public void onStopScan(boolean isOk) {
            }
        };
        assertTrue(BluetoothSDK.startScan(scan, "#0012345"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        // going off ends every scan the system runs
        for (ScanCallback running : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            adapter.getBluetoothLeScanner().stopScan(running);
        }
        // Letting 31 s pass covers the first scan's own time-out. After enable, startScan has to
        // open a new system scan for the band to be reported again.
        idle(31000);
        adapter.enable();
        seen.clear();
        assertTrue(BluetoothSDK.startScan(scan, "#0012345"));
        idle(1500);
        assertEquals("Shape #0012345", seen.get(0));
    }

    @Test
    public void connectsAndReadsSerialVersionBattery() {
        // With no link yet, isConnected is false.
        assertFalse(BluetoothSDK.isConnected());
        connect();
        assertTrue(BluetoothSDK.isConnected());
        assertArrayEquals(new Object[]{"0012345"}, ok(100, BluetoothSDK::getSN));
        assertArrayEquals(new Object[]{"V2.1.0"}, ok(101, BluetoothSDK::getDeviceVersion));
        // The battery level is read from the band on each request, so a change made after connect
        // shows in the next answer.
        band.battery = 41;
        assertArrayEquals(new Object[]{41}, ok(112, BluetoothSDK::getBatteryPower));
    }

    @Test
    public void disconnectEndsTheLinkAndLaterRequestsFail() {
        connect();
        // disConnect answers with code 1, and the band side also sees the link closed.
        ok(1, BluetoothSDK::disConnect);
        assertFalse(BluetoothSDK.isConnected());
        assertFalse(band.connected);
        Heard h = new Heard();
        // A request on the closed link fails with its own code, 100 for getSN, once idle runs.
        BluetoothSDK.getSN(h);
        idle(0);
        assertEquals(List.of("fail 100"), h.events);
    }

    @Test
    public void aBandThatDoesNotAnswerFailsAfterTheRetries() {
        connect();
        band.answering = false;
        Heard h = new Heard();
        BluetoothSDK.getUnit(h);
        // No answer arrives within the first 2500 ms. A single failure for 119 comes between 2500
        // and 3500 ms, after the retries.
        idle(2500);
        assertEquals(List.of(), h.events);
        idle(1000);
        assertEquals(List.of("fail 119"), h.events);
        // the next request goes out and is answered again
        band.answering = true;
        assertArrayEquals(new Object[]{0}, ok(119, BluetoothSDK::getUnit));
    }

    @Test
    public void liveHeartRateComesEachSecondWhileTheScreenIsOn() {
        connect();
        // The old entry point answers with the same code 133 as jumpToRealHeartRate.
        ok(133, cb -> BluetoothSDK.jumpToRealHeartRateOld(cb, true));
        assertTrue(band.heartRateScreen);
        band.heartRate = 96;
        Heard live = new Heard();
        BluetoothSDK.setRealHeartRateCallBack(live, true);
        // Three seconds of looper time give at least three 529 events. Each carries the rate as
        // result[0] and the band's clock in milliseconds as result[1].
        idle(3000);
        assertTrue(live.events.size() >= 3);
        assertTrue(live.events.stream().allMatch("ok 529"::equals));
        assertEquals(96, live.last()[0]);
        long bandSeconds = band.clockMillis() / 1000;
        // The band's clock can move on between the last sample and this read, so the time is
        // compared in whole seconds with a margin of one.
        assertTrue(Math.abs((long) live.last()[1] / 1000 - bandSeconds) <= 1);

        ok(133, cb -> BluetoothSDK.jumpToRealHeartRateOld(cb, false));
        // Both the screen and the callback are turned off. After that, three more seconds bring no
        // events.
        BluetoothSDK.setRealHeartRateCallBack(live, false);
        int heard = live.events.size();
        idle(3000);
        assertFalse(band.heartRateScreen);
        assertEquals(heard, live.events.size());
    }

    @Test
    public void openSensorStreamsAccelerometerPacketsAs518() {
        Heard sensor = new Heard();
        // openSensor returns false while there is no link.
        assertFalse(BluetoothSDK.openSensor(sensor, true));
        connect();
        band.accel = new int[]{32, 64, -128};
        assertTrue(BluetoothSDK.openSensor(sensor, true));
        idle(500);
        // The first answer is 516. Later packets arrive as 518, each holding the three set values
        // twice, six values in all.
        assertEquals("ok 516", sensor.events.get(0));
        assertTrue(sensor.events.size() >= 4);
        assertEquals("ok 518", sensor.events.get(sensor.events.size() - 1));
        assertEquals(Arrays.asList(32, 64, -128, 32, 64, -128), Arrays.asList(sensor.last()));

        // Closing clears band.switches[15]. After 100 ms for work already queued, no more events
        // arrive.
        assertTrue(BluetoothSDK.openSensor(sensor, false));
        idle(100);
        int heard = sensor.events.size();
        idle(1000);
        assertEquals(heard, sensor.events.size());
        assertFalse(band.switches[15]);
    }

    @Test
    public void pressesOnTheBandReachTheRemoteControlAndSongNamesReachTheBand() {
        connect();
        List<String> presses = new ArrayList<>();
        // Events 600 to 608 map onto these methods in order: status, next, previous, play, pause,
        // photo start and end, find start and end.
        BluetoothSDK.initRemoteControl(new RemoteControlCommand() {
            public void checkMusicStatus() { presses.add("status"); }
            public void setPhoneNextSong() { presses.add("next"); }
            public void setPhonePreSong() { presses.add("previous"); }
            public void setPhonePlay() { presses.add("play"); }
            public void setPhonePause() { presses.add("pause"); }
            public void startTakePhoto() { presses.add("photo"); }
            public void endTakePhoto() { presses.add("photo end"); }
            public void startFindPhone() { presses.add("find"); }
            public void endFindPhone() { presses.add("find end"); }
        });
        for (int code : new int[]{600, 601, 602, 603, 604, 605, 606, 607, 608}) {
            band.sendEvent(code);
        }
        idle(0);
        assertEquals(List.of("status", "next", "previous", "play", "pause", "photo", "photo end", "find", "find end"), presses);

        // sendSongName takes no callback. The band stores the playing flag and the name once idle
        // runs.
        BluetoothSDK.sendSongName(true, "Song - Band");
        idle(0);
        assertTrue(band.playing);
        assertEquals("Song - Band", band.songName);
    }
}
