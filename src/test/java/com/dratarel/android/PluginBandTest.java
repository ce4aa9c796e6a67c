/*
 * Drives SelnorexPlugin's band actions through the host that PluginTestBase provides as h, which
 * holds the plug-in, the FakeBand and the log of callback results. Each test calls an action by
 * name and lets time pass so the band can answer. It then checks the text or JSON the action
 * returned, or the state left on h.band. Writes are mostly followed by reads, so a value makes a
 * round trip through the band. Some tests preset band fields or records before linking, so that
 * the band has data to report.
 */
package com.dratarel.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.provider.Settings;

import cn.selnorex.band.FakeBand;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The band's actions of SelnorexPlugin against the band stand-in: finding, linking, pairing, settings, records, streams. */
public class PluginBandTest extends PluginTestBase {

    @Test
    public void bluetoothInitScanAndDevices() throws Exception {
        // With the adapter off, init answers an error object instead of the empty success the
        // other tests expect.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals("{\"status\":\"error\",\"errors\":[\"Bluetooth is not enabled.\"]}", h.call("awSelnorexBluetoothInit"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        connectLessScan();
        assertEquals("{\"status\":\"ok\",\"devices\":{\"Shape #0012345\":\"" + MAC + "\"}}", ok("awSelnorexBluetoothGetDevices"));
        // Scanning finds the band but does not link to it.
        assertEquals("false", ok("awSelnorexIsConnected"));
        h.exec("awSelnorexBluetoothStopScan");
        // Once StopScan has run, advise() is expected to report 0.
        assertEquals(0, h.band.advertise());
        // the scan's end after 60 s forgets the devices
        assertEquals("", ok("awSelnorexBluetoothStartScan"));
        // 61 s of looper time goes past the 60 s scan limit; idleFor is used here, not h.pass, so
        // no real time is waited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("{\"status\":\"error\",\"errors\":[\"Stopped looking for devices.\"]}", h.call("awSelnorexBluetoothGetDevices"));
    }

    /**
     * Initialises Bluetooth and starts a scan, then waits 1.5 s so the band is among the found
     * devices; it does not connect.
     */
    private void connectLessScan() throws Exception {
        assertEquals("", ok("awSelnorexBluetoothInit"));
        assertEquals("", ok("awSelnorexBluetoothStartScan"));
        h.pass(1500);
    }

    @Test
    public void connectBySerialOrMacAndDisconnect() throws Exception {
        connectLessScan();
        // An unknown serial fails at once with an error that names it.
        assertEquals("{\"status\":\"error\",\"errors\":[\"Could not find device with serial number 0099999\"]}",
                h.call("awSelnorexBluetoothConnect", "0099999"));
        assertEquals("Connected", ok("awSelnorexBluetoothConnect", SERIAL));
        assertEquals("true", ok("awSelnorexIsConnected"));
        // GetSN answers with the serial that FakeBand was installed with.
        assertEquals(SERIAL, ok("awSelnorexGetSN"));
        assertEquals("", ok("awSelnorexDisconnect"));
        assertEquals("false", ok("awSelnorexIsConnected"));
        // a scan after the connect's end of scanning finds the band again
        assertEquals("", ok("awSelnorexBluetoothStartScan"));
        h.pass(1500);
        assertTrue(ok("awSelnorexBluetoothGetDevices").contains(MAC));
        // Reconnects by the MAC the scan reported; band.connected confirms the link on the band's
        // side.
        assertEquals("Connected", ok("awSelnorexBluetoothConnectByMac", MAC));
        assertTrue(h.band.connected);
    }

    @Test
    public void aFailedStepEndsTheSyncChainSoLaterCallsAnswer() throws Exception {
        connectLessScan();
        // With band.answering false, the chain's first result is still Connected and its second is
        // an error with an empty list.
        h.band.answering = false;
        String id = h.exec("awSelnorexConnectAndSync", SERIAL);
        assertEquals("{\"status\":\"ok\",\"result\":\"Connected\"}", h.await(id, 1));
        assertEquals("{\"status\":\"error\",\"errors\":[]}", h.await(id, 2));
        // Once answering is back on, GetSN succeeds, so the failed chain left nothing in the way
        // of later calls.
        h.band.answering = true;
        assertEquals(SERIAL, ok("awSelnorexGetSN"));
    }

    @Test
    public void associateRunsTheWholeChainAndDisassociateResetsTheBand() throws Exception {
        connectLessScan();
        // A step goal set on the band beforehand survives Associate, as goals[0] stays 77 below.
        h.band.goals[0] = 77;
        // Arguments after the serial are age 30, weight 70, sex 1 and height 170, then two flags.
        // The band's user array holds sex, age, height and then weight times ten: 1, 30, 170, 700.
        assertEquals("", ok("awSelnorexAssociate", SERIAL, 30, 70, 1, 170, 1, 1));
        assertArrayEquals(new int[]{1, 30, 170, 700}, h.band.user);
        assertEquals(1, h.band.unit);
        assertEquals(0, h.band.heartRateFrequency);
        // Associate sets the remaining goals to 60000, 60000, 24 and 60000.
        assertArrayEquals(new int[]{77, 60000, 60000, 24, 60000}, h.band.goals);
        assertEquals(1, h.band.timeSurface[1]);
        assertFalse(h.band.switches[14]);
        assertFalse(h.band.bound);
        // Associate leaves the heart-rate alarm off, with bounds 0 and 300.
        assertEquals("{\"heartRateAlarmEnable\":0,\"heartRateMaxValue\":300,\"heartRateMinValue\":0}", ok("awSelnorexGetHeartRateAlarmThreshold"));

        // Disassociate drops the link and puts the step goal back to 100; then 1 s passes before
        // associating again by MAC.
        assertEquals("", ok("awSelnorexDisassociate"));
        assertFalse(h.band.connected);
        assertEquals(100, h.band.goals[0]);
        h.pass(1000);
        // This time the last two arguments are 0 rather than 1, and timeSurface[1] becomes 2
        // instead of 1; a weight of 80 arrives as 800.
        assertEquals("", ok("awSelnorexAssociateByMac", MAC, 40, 80, 0, 180, 0, 0));
        assertArrayEquals(new int[]{0, 40, 180, 800}, h.band.user);
        assertEquals(2, h.band.timeSurface[1]);
        assertEquals(60000, h.band.goals[4]);
    }

    @Test
    public void deviceInfoAndClock() throws Exception {
        connect();
        assertEquals(SERIAL, ok("awSelnorexGetSN"));
        assertEquals("V2.1.0", ok("awSelnorexGetDeviceVersion"));
        h.band.battery = 41;
        // h.call returns the first raw result, so the whole status object is compared here rather
        // than only its value.
        assertEquals("{\"status\":\"ok\",\"batteryPower\":41}", h.call("awSelnorexGetBatteryPower"));
        // An hour of looper time passes, then the band's time is read before SetDeviceTime and
        // again after it, and the two readings must differ.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        String late = ok("awSelnorexGetDeviceTime");
        assertEquals("", ok("awSelnorexSetDeviceTime"));
        // After SetDeviceTime, the band's clock is within 2 s of the JVM's wall clock.
        assertTrue(Math.abs(h.band.clockMillis() - System.currentTimeMillis()) < 2000);
        String now = ok("awSelnorexGetDeviceTime");
        assertNotEquals(late, now);
    }

    @Test
    public void unitAndTimeFormat() throws Exception {
        connect();
        assertEquals("", ok("awSelnorexSetUnit", 1));
        assertEquals("{\"unit\":1}", ok("awSelnorexGetUnit"));
        // Setting 1 reads back as "1", while setting 0 reads back as "2".
        assertEquals("", ok("awSelnorexSetTimeFormat", 1));
        assertEquals("1", ok("awSelnorexGetTimeFormat"));
        assertEquals("", ok("awSelnorexSetTimeFormat", 0));
        assertEquals("2", ok("awSelnorexGetTimeFormat"));
    }

    @Test
    public void userInfo() throws Exception {
        connect();
        // Arguments are age 40, weight 65, sex 0 and height 180, as the JSON read back names them.
        assertEquals("", ok("awSelnorexSetUserInfo", 40, 65, 0, 180));
        assertEquals("{\"sex\":0,\"age\":40,\"height\":180,\"weight\":65}", ok("awSelnorexGetUserInfo"));
    }

    @Test
    public void goals() throws Exception {
        connect();
        assertEquals("", ok("awSelnorexSetStepGoal", 8000));
        assertEquals("", ok("awSelnorexSetCaloriesGoal", 400));
        assertEquals("", ok("awSelnorexSetDistanceGoal", 6000));
        assertEquals("", ok("awSelnorexSetSleepGoal", 450));
        assertEquals("", ok("awSelnorexSetMotionTimeGoal", 45));
        // A step goal of 8000 is reported as stepGoalsValue 80, while the other goals come back as
        // they were set.
        assertEquals("{\"stepGoalsValue\":80,\"calorieGoalsValue\":400,\"distanceGoalsValue\":6000,\"sleepGoalsValue\":450,\"motionTimeGoalsValue\":45}",
                ok("awSelnorexGetGoalSetting"));
    }

    @Test
    public void bandRecordsReadAndDeleted() throws Exception {
        // Record times are Unix seconds from two hours (7200 s) ago.
        int t = (int) (System.currentTimeMillis() / 1000) - 7200;
        // Sport record starting at t: 1200 steps, 15 minutes, 90000 (read back as 90 calories) and
        // distance 800; the 15 minutes show up as a 900 s span.
        h.band.addSportRecord(t, 1200, 15, 90000, 800);
        // The two sleep segments asserted below end 30 and 90 minutes after t, at t+1800 and
        // t+5400, one directly after the other.
        h.band.addSleepRecord(t, 0, 0, 30, 2, 90, 4);
        h.band.addHeartRateRecord(t, 66);
        connect();
        assertEquals("{\"sportSleepMode\":0}", ok("awSelnorexGetSportSleepMode"));
        // Before anything is read, the band counts one sport record, one sleep record and one
        // heart-rate record.
        assertEquals("{\"sportCount\":1,\"sleepCount\":1}", ok("awSelnorexGetTotalSportSleepCount"));
        assertEquals("{\"totalHeartrate\":1}", ok("awSelnorexGetTotalHeartRateCount"));
        String sport = ok("awSelnorexGetSportData");
        assertTrue(sport, sport.contains("\"steps\":1200,\"calories\":90,\"distance\":800"));
        JSONObject span = new JSONArray(sport).getJSONObject(0);
        assertEquals(15 * 60, span.getInt("endTimestamp") - span.getInt("startTimestamp"));
        // Reading the sport data already empties the band's sport records, before DeleteSportData
        // is called.
        assertTrue(h.band.sportRecords.isEmpty());
        String sleep = ok("awSelnorexGetSleepData");
        assertTrue(sleep, sleep.contains("{\"activityClassId\":11766,\"startTimestamp\":" + t + ",\"endTimestamp\":" + (t + 1800) + "}"));
        assertTrue(sleep, sleep.contains("{\"activityClassId\":11768,\"startTimestamp\":" + (t + 1800) + ",\"endTimestamp\":" + (t + 5400) + "}"));
        assertTrue(ok("awSelnorexGetHeartRateData").contains("\"avg\":66"));
        // The sleep and heart-rate records are only checked for emptiness after all three deletes.
        assertEquals("", ok("awSelnorexDeleteSleepData"));
        assertEquals("", ok("awSelnorexDeleteHeartRateData"));
        assertEquals("", ok("awSelnorexDeleteSportData"));
        assertTrue(h.band.sleepRecords.isEmpty() && h.band.heartRateRecords.isEmpty());
    }

    @Test
    public void autoSleep() throws Exception {
        connect();
        // Arguments are cycle 2, then entering sleep at 23:15 and leaving it at 6:45, matching the
        // fields read back.
        assertEquals("", ok("awSelnorexSetAutoSleep", 2, 23, 15, 6, 45));
        assertEquals("{\"enterSleepHour\":23,\"enterSleepMin\":15,\"quitSleepHour\":6,\"quitSleepMin\":45,\"remindSleepCycle\":2}",
                ok("awSelnorexGetAutoSleep"));
    }

    @Test
    public void heartRateSettings() throws Exception {
        connect();
        assertEquals("", ok("awSelnorexSetAutoHeartRate", 30));
        assertEquals("{\"heartRateFrequency\":30}", ok("awSelnorexGetAutoHeartRateFrequency"));
        // Arguments are the minimum 50, the maximum 170 and enable 1.
        assertEquals("", ok("awSelnorexSetHeartRateAlarmThreshold", 50, 170, 1));
        assertEquals("{\"heartRateAlarmEnable\":1,\"heartRateMaxValue\":170,\"heartRateMinValue\":50}",
                ok("awSelnorexGetHeartRateAlarmThreshold"));
    }

    @Test
    public void inactivityAlert() throws Exception {
        connect();
        // Arguments follow the order of the fields read back: switch, cycle, interval, start 8:30,
        // end 20:15 and steps.
        assertEquals("", ok("awSelnorexSetInactivityAlert", 1, 31, 45, 8, 30, 20, 15, 200));
        assertEquals("{\"inactivityAlertSwitch\":1,\"inactivityAlertCycle\":31,\"inactivityAlertInterval\":45,\"inactivityAlertStartHour\":8,"
                + "\"inactivityAlertStartMin\":30,\"inactivityAlertEndHour\":20,\"inactivityAlertEndMin\":15,\"inactivityAlertSteps\":200}",
                ok("awSelnorexGetInactivityAlert"));
    }

    @Test
    public void switches() throws Exception {
        connect();
        // Each name is appended to the action name; setting Sleep false below clears switches[2],
        // which is the name's position in this list.
        String[] names = {"AntiLost", "AutoSync", "Sleep", "SleepState", "IncomeCall", "MissCall", "SMS", "Social", "Mail", "Calendar",
            "Sedentary", "LowPower", "SecondRemind", "Ring", "RaiseWake", "Sensor"};
        for (String name : names) {
            assertEquals(name, "", ok("awSelnorexSetSwitchSetting" + name, true));
        }
        boolean[] on = new boolean[16];
        Arrays.fill(on, true);
        assertArrayEquals(on, Arrays.copyOf(h.band.switches, 16));
        // GetSwitchSetting reports 14 switches: Ring and Sensor are set to true but do not appear
        // in its answer.
        assertEquals("{\"antiLostSwitch\":true,\"autoSyncSwitch\":true,\"sleepSwitch\":true,\"sleepStateSwitch\":true,\"incomePhoneSwitch\":true,"
                + "\"missPhoneSwitch\":true,\"smsSwitch\":true,\"socialSwitch\":true,\"mailSwitch\":true,\"calendarSwitch\":true,\"sedentarySwitch\":true,"
                + "\"lowPowerSwitch\":true,\"secondRemindSwitch\":true,\"raiseWakeSwitch\":true}", ok("awSelnorexGetSwitchSetting"));
        assertEquals("", ok("awSelnorexSetSwitchSettingSleep", false));
        assertFalse(h.band.switches[2]);
        // the notification switches send the user to Notification Access while it is not granted
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(h.activity.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void reminders() throws Exception {
        connect();
        // Arguments are type 1, time 7:30, cycle 127, shock true and content Walk, in the order
        // text() lays them out.
        assertEquals("", ok("awSelnorexAddReminder", 1, 7, 30, 127, true, "Walk"));
        assertEquals("{\"reminderCount\":1}", ok("awSelnorexGetReminderCount"));
        FakeBand.Reminder r = h.band.reminders.get(0);
        assertEquals("1 7:30 127 true Walk", text(r));
        assertTrue(ok("awSelnorexGetReminder").contains("\"hour\":7,\"min\":30,\"cycle\":127"));
        // SetReminder takes the reminder's id from the band, then type 1, three zeros, 8:00, cycle
        // 127, shock false and the content; the changed reminder is still at index 0.
        assertEquals("", ok("awSelnorexSetReminder", r.id, 1, 0, 0, 0, 8, 0, 127, false, "Walk"));
        assertEquals("1 8:0 127 false Walk", text(h.band.reminders.get(0)));
        // DeleteReminder takes the same shape of arguments, here with empty content.
        assertEquals("", ok("awSelnorexDeleteReminder", r.id, 1, 0, 0, 0, 8, 0, 127, false, ""));
        assertEquals("{\"reminderCount\":0}", ok("awSelnorexGetReminderCount"));
    }

    /**
     * Writes a reminder as "type hour:min cycle shock content" so it can be compared in one line.
     */
    private static String text(FakeBand.Reminder r) {
        return r.type + " " + r.hour + ":" + r.min + " " + r.cycle + " " + r.shock + " " + r.content;
    }

    @Test
    public void sensorAndHeartRateStreams() throws Exception {
        connect();
        // The heart-rate screen, the rate and the acceleration are set before the streams open, so
        // the readings that arrive carry these values.
        h.band.heartRateScreen = true;
        h.band.heartRate = 88;
        h.band.accel = new int[]{32, 64, -128};
        h.exec("awSelnorexOpenSensor");
        h.pass(500);
        assertTrue(h.band.switches[15]);
        // The first sensor reading in the plug-in's buffer must be 1, -0.5 and 2 exactly, with a
        // tolerance of 0.
        assertArrayEquals(new float[]{1f, -0.5f, 2f}, h.plugin.myBle.sensorBuffer.poll(), 0f);
        // The 2.5 s wait lets several heart-rate readings in, and only the newest one is checked
        // to be 88.
        h.exec("awSelnorexOpenHeartRate", 30, 70, 0);
        h.pass(2500);
        int[][] rates = h.plugin.myBle.heartRateBuffer.toArray(new int[0][]);
        assertEquals(88, rates[rates.length - 1][0]);
        h.exec("awSelnorexCloseSensor");
        h.exec("awSelnorexCloseHeartRate");
        h.pass(100);
        assertFalse(h.band.switches[15]);
        // The buffers are cleared after closing, so anything found after the 2 s wait would come
        // from a stream still running.
        h.plugin.myBle.sensorBuffer.clear();
        h.plugin.myBle.heartRateBuffer.clear();
        h.pass(2000);
        assertTrue(h.plugin.myBle.sensorBuffer.isEmpty() && h.plugin.myBle.heartRateBuffer.isEmpty());
    }

    @Test
    public void updateModeAndFactoryReset() throws Exception {
        connect();
        assertEquals("", ok("awSelnorexGoToUpdate"));
        assertTrue(h.band.updateMode);
        // unit is set on the band directly, so RestoreFactory's reset to 0 can be seen.
        h.band.unit = 1;
        assertEquals("", ok("awSelnorexRestoreFactory"));
        assertEquals(0, h.band.unit);
    }
}
