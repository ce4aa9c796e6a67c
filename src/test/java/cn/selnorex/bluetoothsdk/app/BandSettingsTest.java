/*
 * Checks that each band setting made through BluetoothSDK reaches the FakeBand and reads back
 * through the matching get with the expected result code. Every test connects in the @Before
 * method. ok returns the callback's result array, so each get can be compared as a whole. Some
 * values change form on the way: weight is kept in tenths, the step goal in hundreds, and booleans
 * read back as 0 or 1.
 */
package cn.selnorex.bluetoothsdk.app;

import static org.junit.Assert.*;

import cn.selnorex.bluetoothsdk.model.ReminderData;
import cn.selnorex.bluetoothsdk.model.SwitchType;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The band's settings: each set through BluetoothSDK, then read back through its get. */
public class BandSettingsTest extends BandTestBase {

    /**
     * Runs before every test, so each setting below goes over an open link.
     */
    @Before
    public void connected() {
        connect();
    }

    @Test
    public void setsTheClock() {
        // The six-argument form leaves clockExtra at 0, 8, 0, 0.
        ok(103, cb -> BluetoothSDK.setDeviceTime(cb, 2024, 5, 6, 7, 8, 9));
        assertArrayEquals(new int[]{0, 8, 0, 0}, band.clockExtra);
        assertArrayEquals(new Object[]{"2024-05-06 07:08:09"}, ok(102, BluetoothSDK::getDeviceTime));
        // The band's clock runs on looper time, so 61 s later it reads 07:09:10.
        idle(61000);
        assertArrayEquals(new Object[]{"2024-05-06 07:09:10"}, ok(102, BluetoothSDK::getDeviceTime));
    }

    @Test
    public void timeFormatChangesOnlyTheTimeFormatOfTheSurface() {
        int[] before = band.timeSurface.clone();
        // Only index 1 of timeSurface changes: it becomes 1 for true and 2 for false.
        ok(106, cb -> BluetoothSDK.setTimeFormat(cb, true));
        before[1] = 1;
        assertArrayEquals(before, band.timeSurface);
        ok(106, cb -> BluetoothSDK.setTimeFormat(cb, false));
        assertEquals(2, band.timeSurface[1]);
    }

    @Test
    public void unitSetThenGetAndFactoryRestorePutsItBack() {
        ok(120, cb -> BluetoothSDK.setUnit(cb, 1));
        assertArrayEquals(new Object[]{1}, ok(119, BluetoothSDK::getUnit));
        // restoreFactory puts the unit back to 0.
        ok(121, BluetoothSDK::restoreFactory);
        assertArrayEquals(new Object[]{0}, ok(119, BluetoothSDK::getUnit));
    }

    @Test
    public void entersUpdateMode() {
        ok(122, BluetoothSDK::enterUpdateMode);
        assertTrue(band.updateMode);
    }

    @Test
    public void userInfoSetThenGetWithWeightInTenths() {
        // the plug-in's order: sex, age, height, weight in tenths of a kilogram
        ok(201, cb -> BluetoothSDK.setUserInfo(cb, 0, 41, 168, 625));
        // 625 tenths read back as the float 62.5.
        assertArrayEquals(new Object[]{0, 41, 168, 62.5f}, ok(200, BluetoothSDK::getUserInfo));
    }

    @Test
    public void goalsReadAndTheFiveSetters() {
        // The goals as they are before any set, in the same order as the five setters below.
        assertArrayEquals(new Object[]{100, 300, 500000, 480, 60}, ok(300, BluetoothSDK::getGoalSetting));
        // 12345 steps keep only whole hundreds, so the read below gives 123.
        ok(301, cb -> BluetoothSDK.setStepGoal(cb, 12345));
        ok(302, cb -> BluetoothSDK.setCaloriesGoal(cb, 400));
        ok(303, cb -> BluetoothSDK.setDistanceGoal(cb, 600000));
        ok(304, cb -> BluetoothSDK.setSleepGoal(cb, 420));
        ok(305, cb -> BluetoothSDK.setSportTimeGoal(cb, 90));
        // the step goal goes in hundreds
        assertArrayEquals(new Object[]{123, 400, 600000, 420, 90}, ok(300, BluetoothSDK::getGoalSetting));
    }

    @Test
    public void autoSleepSetThenGet() {
        ok(314, cb -> BluetoothSDK.setAutoSleep(cb, 23, 15, 6, 45, 2));
        assertArrayEquals(new Object[]{23, 15, 6, 45, 2}, ok(313, BluetoothSDK::getAutoSleep));
    }

    @Test
    public void autoHeartRateFrequencySetThenGet() {
        ok(319, cb -> BluetoothSDK.setAutoHeartRateFrequency(cb, 30));
        assertArrayEquals(new Object[]{30}, ok(318, BluetoothSDK::getAutoHeartRateFrequency));
    }

    @Test
    public void heartRateAlarmThresholdSetThenGet() {
        ok(321, cb -> BluetoothSDK.setHeartRateAlarmThreshold(cb, 1, 170, 50));
        assertArrayEquals(new Object[]{1, 170, 50}, ok(320, BluetoothSDK::getHeartRateAlarmThreshold));
    }

    @Test
    public void inactivityAlertSetThenGet() {
        // The true flag reads back as 1, and the seven numbers come back in order.
        ok(323, cb -> BluetoothSDK.setInactivityAlert(cb, true, 31, 45, 9, 0, 17, 30, 200));
        assertArrayEquals(new Object[]{1, 31, 45, 9, 0, 17, 30, 200}, ok(322, BluetoothSDK::getInactivityAlert));
    }

    @Test
    public void switchesGetAndSet() {
        SwitchType before = (SwitchType) ok(500, BluetoothSDK::getSwitchSetting)[0];
        assertFalse(before.incomeCallSwitch);
        // Each switch index answers with 500 plus the index plus 1, so 4 gives 505 and 3 gives
        // 504.
        ok(505, cb -> BluetoothSDK.setSwitchSetting(cb, 4, true));
        ok(504, cb -> BluetoothSDK.setSwitchSetting(cb, 3, true));
        // switches past 15 all report 517
        ok(517, cb -> BluetoothSDK.setSwitchSetting(cb, 18, true));
        // The three switches set above now read as on, and sleepSwitch stays off.
        SwitchType after = (SwitchType) ok(500, BluetoothSDK::getSwitchSetting)[0];
        assertTrue(after.incomeCallSwitch);
        assertTrue(after.autoSleepSwitch);
        assertTrue(after.heartRateMonitorSwitch);
        assertFalse(after.sleepSwitch);
        // a switch the band does not have is refused
        Heard h = new Heard();
        // Index 19 is refused with the shared code 517 once idle runs.
        BluetoothSDK.setSwitchSetting(h, 19, true);
        idle(100);
        assertEquals(List.of("fail 517"), h.events);
    }

    @Test
    public void bindStartAndEnd() {
        ok(525, BluetoothSDK::bindStart);
        assertTrue(band.bound);
        ok(526, BluetoothSDK::bindEnd);
        assertFalse(band.bound);
    }

    /**
     * Reads the reminder list with 0 as the argument. The cast is unchecked because the result
     * array holds Object.
     */
    @SuppressWarnings("unchecked")
    private static List<ReminderData> reminders() {
        return (List<ReminderData>) ok(520, cb -> BluetoothSDK.getReminder(cb, 0))[0];
    }

    @Test
    public void remindersCountListNewChangeDeleteOneAndAll() {
        assertArrayEquals(new Object[]{0}, ok(519, BluetoothSDK::getReminderCount));
        assertNull(ok(520, cb -> BluetoothSDK.getReminder(cb, 0)));

        // Read back below as id 7, type 1, 8:30, cycle 127, shock true and content "pill". The
        // three zeros are fields this test does not read.
        ReminderData pill = new ReminderData(7, 1, 0, 0, 0, 8, 30, 127, true, "pill");
        // The first argument picks the action and its answer code: 0 adds (521), 1 changes the old
        // reminder into the new one (522), 2 deletes (523) and 3 deletes all (524).
        ok(521, cb -> BluetoothSDK.setReminder(cb, 0, 0, null, pill));
        ok(521, cb -> BluetoothSDK.setReminder(cb, 0, 0, null, new ReminderData(8, 2, 0, 0, 0, 12, 0, 31, false, "water")));
        assertArrayEquals(new Object[]{2}, ok(519, BluetoothSDK::getReminderCount));
        ReminderData read = reminders().get(0);
        assertEquals("7 1 8:30 127 true pill", read.id + " " + read.type + " " + read.hour + ":" + read.min + " " + read.cycle + " " + read.shock + " " + read.content);

        ReminderData quiet = new ReminderData(7, 1, 0, 0, 0, 9, 0, 127, false, "pill");
        ok(522, cb -> BluetoothSDK.setReminder(cb, 1, 0, pill, quiet));
        // The change leaves the reminder in first place, now at 9:00 with shock off.
        assertEquals("9:0 false", reminders().get(0).hour + ":" + reminders().get(0).min + " " + reminders().get(0).shock);

        // Deleting the changed reminder leaves only the one with id 8.
        ok(523, cb -> BluetoothSDK.setReminder(cb, 2, 0, null, quiet));
        assertEquals(1, reminders().size());
        assertEquals(8, reminders().get(0).id);

        // Delete-all needs neither reminder, and the count drops to 0.
        ok(524, cb -> BluetoothSDK.setReminder(cb, 3, 0, null, null));
        assertArrayEquals(new Object[]{0}, ok(519, BluetoothSDK::getReminderCount));
    }
}
