/*
 * Checks the band's stored sport, sleep and heart-rate records as they are read and deleted
 * through BluetoothSDK, and the phone notifications the band receives. Records are placed straight
 * on the band with the add methods, using second timestamps counted from T0. They are then read
 * back through ok, which returns the callback's result array, or null when there is nothing to
 * read. Each test connects first. Notifications are checked as pipe-separated entries in
 * band.messages.
 */
package cn.selnorex.bluetoothsdk.app;

import static org.junit.Assert.*;

import cn.selnorex.bluetoothsdk.model.HeartRateData;
import cn.selnorex.bluetoothsdk.model.SleepData;
import cn.selnorex.bluetoothsdk.model.SportData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The band's records, and the phone notifications the plug-in sends it. */
public class BandDataTest extends BandTestBase {
    /**
     * Base time in epoch seconds. Results carry it back unchanged, while Date values are built
     * from it multiplied by 1000.
     */
    static final int T0 = 1700000000;

    @Before
    public void connected() {
        connect();
    }

    @Test
    public void sportSleepModeAndRecordCounts() {
        band.sportSleepMode = 1;
        assertArrayEquals(new Object[]{1}, ok(306, BluetoothSDK::getSportSleepMode));
        band.addSportRecord(T0, 10, 1, 1, 1);
        band.addSportRecord(T0 + 60, 20, 1, 1, 1);
        band.addSleepRecord(T0, 0, 0, 60, 4);
        band.addHeartRateRecord(T0, 70);
        // The first count is 2, matching the two sport records added above.
        assertArrayEquals(new Object[]{2, 1, 1, 0, 0}, ok(307, BluetoothSDK::getAllSportTypeCount));
        assertArrayEquals(new Object[]{1}, ok(315, BluetoothSDK::getTotalHeartRateCount));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sportRecordsReadAndDelete() {
        // With no sport records, the result array itself is null rather than holding an empty
        // list.
        assertNull(ok(309, BluetoothSDK::getSportData));
        band.addSportRecord(T0, 1234, 5, 2500, 900);
        band.addSportRecord(T0 + 600, 80, 1, 300, 50);
        List<SportData> sport = (List<SportData>) ok(309, BluetoothSDK::getSportData)[0];
        assertEquals(2, sport.size());
        SportData first = sport.get(0);
        // addSportRecord's arguments come back in this order: timestamp, step, sportTime, calories
        // and distance.
        assertEquals(T0 + " 1234 5 2500 900", first.timestamp + " " + first.step + " " + first.sportTime + " " + first.calories + " " + first.distance);
        assertEquals(80, sport.get(1).step);
        ok(308, BluetoothSDK::deleteSportData);
        assertTrue(band.sportRecords.isEmpty());
        assertNull(ok(309, BluetoothSDK::getSportData));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sleepRecordsReadWithTheirDetailAndDelete() {
        // begin, light at 10, deep at 40, awake at 70, light at 75, end at 90
        band.addSleepRecord(T0, 0, 0, 10, 1, 40, 2, 70, 3, 75, 1, 90, 4);
        // The totals follow the stage marks in minutes. Light from 10 to 40 and from 75 to 90
        // gives 30 + 15 = 45. Deep from 40 to 70 gives 30. Awake from 70 to 75 gives 5 in one
        // spell. Begin to end gives 90.
        SleepData night = ((List<SleepData>) ok(311, BluetoothSDK::getSleepData)[0]).get(0);
        assertEquals("90 45 30 5 1", night.total + " " + night.light + " " + night.deep + " " + night.awake + " " + night.awakeTime);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // detail holds comma-separated time&STAGE entries, one for each mark including BEGIN and
        // END. The times are formatted in the default time zone.
        String[] detail = night.detail.split(",");
        assertEquals(6, detail.length);
        assertEquals(f.format(new Date(T0 * 1000L)) + "&BEGIN", detail[0]);
        assertEquals(f.format(new Date((T0 + 40 * 60) * 1000L)) + "&DEEP", detail[2]);
        assertEquals(f.format(new Date((T0 + 90 * 60) * 1000L)) + "&END", detail[5]);
        // The date is the day of the first mark, in the same default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(T0 * 1000L)), night.date);
        ok(310, BluetoothSDK::deleteSleepData);
        assertTrue(band.sleepRecords.isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void heartRateRecordsReadAndDelete() {
        // Before any record is added, the result array is null.
        assertNull(ok(317, BluetoothSDK::getHeartRateData));
        band.addHeartRateRecord(T0, 65);
        band.addHeartRateRecord(T0 + 300, 88);
        List<HeartRateData> rates = (List<HeartRateData>) ok(317, BluetoothSDK::getHeartRateData)[0];
        assertEquals(2, rates.size());
        assertEquals(T0 + " 65", rates.get(0).timestamp + " " + rates.get(0).avg);
        assertEquals(88, rates.get(1).avg);
        // Each stored heart rate gets its own id.
        assertNotEquals(rates.get(0).id, rates.get(1).id);
        ok(316, BluetoothSDK::deleteHeartRateData);
        // After delete, the total count drops back to 0.
        assertArrayEquals(new Object[]{0}, ok(315, BluetoothSDK::getTotalHeartRateCount));
    }

    @Test
    public void phoneNotificationsReachTheBand() {
        // SMS and social pushes send the Date in whole seconds, so posted arrives as T0.
        Date posted = new Date(T0 * 1000L);
        ok(400, cb -> BluetoothSDK.sendIncomeCall(cb, "5550100"));
        ok(408, BluetoothSDK::sendOffHook);
        ok(401, cb -> BluetoothSDK.sendMissCall(cb, "5550100", 2));
        ok(402, cb -> BluetoothSDK.sendSMS(cb, "Ann", "see you", posted, 1));
        ok(403, cb -> BluetoothSDK.sendSocial(cb, "Bo", "hi there", posted, 12, 1));
        ok(405, cb -> BluetoothSDK.sendEmailCount(cb, 3));
        ok(407, cb -> BluetoothSDK.sendCalendarCount(cb, 1));
        assertEquals(List.of("INCOME_CALL|5550100", "OFF_HOOK", "MISS_CALL|5550100|2", "SMS|Ann|see you|" + T0 + "|1",
                "SOCIAL|Bo|hi there|" + T0 + "|12|1", "EMAIL_COUNT|3", "CALENDAR_COUNT|1"), band.messages);
    }
}
