/*
 * Checks SelnorexPlugin's engine, local-store, upload and sync actions against the API server and
 * band that PluginHost provides. Most tests call init() first, so engine-backed actions run with
 * working credentials. The first test calls awEngineInit itself and sends a bad secret before the
 * good one. The plug-in writes to the SQLite file atlas.db, and stored() reads it back directly,
 * so rows are checked apart from the plug-in's answers. Band motion and time come from h.band
 * fields and h.pass, which run the simulated milliseconds in which the band sends data and
 * callbacks fire.
 */
package com.dratarel.android;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;

/**
 * SelnorexPlugin's engine, local store, upload and sync actions: everything that needs awEngineInit
 * (the native engine stand-in, loaded once, so all of it lives in this one class).
 */
public class SelnorexPluginTest extends PluginTestBase {

    private void init() throws Exception {
        // The third argument is passed empty. A successful init answers OK with no result, hence
        // "".
        assertEquals("", ok("awEngineInit", h.api.sid(), h.api.secret(), ""));
    }

    /** One value of the local store. */
    private String stored(String sql, Object... args) {
        // A separate read-only handle sees what the plug-in has committed, and it is closed in the
        // finally block after each query.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(h.activity.getDatabasePath("atlas.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        String[] a = new String[args.length];
        for (int i = 0; i < a.length; i++) {
            // rawQuery binds only strings, so int keys such as activityPk are turned into text.
            a[i] = String.valueOf(args[i]);
        }
        try (Cursor c = db.rawQuery(sql, a)) {
            // Gives the first column of the first row, or null when the query matches no row.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private String last(String id) {
        List<PluginResult> r = h.results(id);
        // Gives the newest result's message. It throws when the id has no result yet.
        return r.get(r.size() - 1).getMessage();
    }

    @Test
    public void engineInitTakesTheServersModelsOnlyWithTheRightCredentials() throws Exception {
        // Wrong credentials make init fail with this fixed message. Only the later call with the
        // server's real secret succeeds.
        assertEquals("{\"status\":\"error\",\"errors\":[\"Could not initialize Atlas Motion Engine.\"]}",
                h.call("awEngineInit", h.api.sid(), "secret-0000", ""));
        init();
        // nextValue parses the message into its JSON value. For the assertion to hold that value
        // must equal this text, so the message is a quoted JSON string.
        assertEquals("{\"results\":\"ok\"}", new JSONTokener(h.call("awEngineLoadActivity", "17")).nextValue());
    }

    /** Lifts with the band: 2 g for 400 ms, then 1 g for 400 ms. */
    private void lift(int times) {
        for (int i = 0; i < times; i++) {
            // Each lift takes 800 simulated ms. Three lifts take 2400 ms.
            h.band.accel = new int[]{0, 0, -128};
            h.pass(400);
            h.band.accel = new int[]{0, 0, -64};
            h.pass(400);
        }
    }

    @Test
    public void liveRecognitionCountsTheBandsLiftsUntilPausedOrStopped() throws Exception {
        init();
        connect();
        h.call("awEngineLoadActivity", "12");
        String p = h.exec("awEngineSetPredictionCallback");
        h.exec("awStartEngine");
        h.exec("awEngineSetActivityLoad", 20);
        h.exec("awSelnorexOpenSensor");
        // One second at rest comes before the first lift. The extra 600 ms after the lifts lets
        // the third rep be reported.
        h.pass(1000);
        lift(3);
        h.pass(600);
        assertEquals("{\"status\":\"ok\",\"result\":{\"activity\":\"Bicep Curl\",\"reps\":3}}", last(p));
        assertTrue(h.results(p).get(0).getKeepCallback());

        h.exec("awEnginePause");
        // Waiting 1500 ms first lets results already under way arrive before they are counted.
        // After that, lifts during the pause must add none.
        h.pass(1500);
        int heard = h.results(p).size();
        lift(2);
        assertEquals(heard, h.results(p).size());
        h.exec("awEngineResume");
        lift(1);
        assertTrue(h.results(p).size() > heard);
        h.exec("awStopEngine");
        // awStopEngine ends the callback for good: a later lift adds nothing, unlike after a
        // pause.
        h.pass(200);
        heard = h.results(p).size();
        lift(1);
        assertEquals(heard, h.results(p).size());

        JSONObject done = new JSONObject(ok("awEngineGetFinalPredictions"));
        JSONObject set = done.getJSONArray("activities").getJSONObject(0);
        assertEquals(1, done.getJSONArray("activities").length());
        assertEquals(12, set.getInt("uid"));
        assertEquals(3, set.getInt("reps"));
        // "weight = 20" yields 1 only when the stored weight equals the load set by
        // awEngineSetActivityLoad.
        assertEquals("1", stored("select weight = 20 from activities where id = ?", set.getInt("activityPk")));
        h.exec("awSelnorexCloseSensor");
    }

    @Test
    public void manualActivitiesAreStoredEditedAndUploaded() throws Exception {
        init();
        assertEquals("", ok("awSelnorexBluetoothInit"));
        // The workout number, here 5, ends up as the row's routine_uid, and the manual activity 17
        // ends up as activity_class_uuid.
        h.exec("awManualStartWorkout", 5);
        h.exec("awManualStartActivity", "17");
        h.exec("awEngineSetActivityLoad", 25);
        JSONObject done = new JSONObject(ok("awEngineActivityDone", 10)).getJSONArray("activities").getJSONObject(0);
        assertEquals(17, done.getInt("uid"));
        assertEquals(10, done.getInt("reps"));
        int pk = done.getInt("activityPk");
        // Weight is stored as a real number, so 25 reads back as "25.0" in the joined text.
        assertEquals("10|25.0|5|17", stored("select reps || '|' || weight || '|' || routine_uid || '|' || activity_class_uuid from activities where id = ?", pk));
        String session = stored("select workout_uuid from activities where id = ?", pk);
        assertNotNull(stored("select id from workouts where uuid = ?", session));
        // The arguments are key, reps and weight, so the row becomes 12 reps and 30.0.
        h.exec("awEditActivity", pk, 12, 30);
        assertEquals("12|30.0", stored("select reps || '|' || weight from activities where id = ?", pk));
        h.exec("awManualEndWorkout");

        // After the sync the server holds one workout whose activity lines include 17 and 12, and
        // no local row is left with uploaded = 0.
        assertEquals("", ok("awSyncCacheToApi"));
        assertEquals(1, h.api.stored("workouts").size());
        String up = String.join("\n", h.api.stored("activities"));
        assertTrue(up, up.contains(",17,") && up.contains(",12,"));
        assertEquals("0", stored("select count(*) from activities where uploaded = 0"));
    }

    @Test
    public void bandWorkoutSendsHeartRateAndCalories() throws Exception {
        init();
        connect();
        h.band.heartRate = 200;
        String hr = h.exec("awSetHeartRateCallback");
        assertEquals("", ok("awSelnorexStartWorkout", 60, 150, 0, 5, false));
        // Starting the workout must turn on the band's heart-rate screen and switch 15. Ending it
        // turns both off again.
        assertTrue(h.band.heartRateScreen && h.band.switches[15]);
        JSONObject third = new JSONObject(h.await(hr, 3)).getJSONObject("result");
        assertEquals(200, third.getInt("heartrate"));
        assertTrue(third.toString(), third.getInt("calories") >= 1);
        assertTrue(h.results(hr).get(2).getKeepCallback());
        // Each reading is also stored under the timestamp it was reported with.
        assertEquals("200", stored("select heart_rate from heart_rate where timestamp = ?", third.getInt("timestamp")));
        assertEquals("", ok("awSelnorexEndWorkout"));
        assertFalse(h.band.heartRateScreen || h.band.switches[15]);
        int heard = h.results(hr).size();
        // 2.5 s after the end no further reading may arrive.
        h.pass(2500);
        assertEquals(heard, h.results(hr).size());
    }

    @Test
    public void connectAndSyncMovesTheBandsRecordsToTheServer() throws Exception {
        init();
        assertEquals("", ok("awSelnorexBluetoothInit"));
        assertEquals("", ok("awSelnorexBluetoothStartScan"));
        // The scan needs 1500 simulated ms to find the band before it can connect.
        h.pass(1500);
        // The records are dated two hours (7200 s) back.
        int t = (int) (System.currentTimeMillis() / 1000) - 7200;
        h.band.addSportRecord(t, 1200, 15, 90000, 800);
        h.band.addSleepRecord(t, 0, 0, 30, 2, 90, 4);
        h.band.addHeartRateRecord(t, 66);
        String id = h.exec("awSelnorexConnectAndSync", SERIAL);
        // ConnectAndSync answers twice on one id: "Connected" first, then a bare OK once the
        // records have left the band.
        assertEquals("{\"status\":\"ok\",\"result\":\"Connected\"}", h.await(id, 1));
        assertEquals("{\"status\":\"ok\"}", h.await(id, 2));
        assertTrue(h.band.sportRecords.isEmpty() && h.band.sleepRecords.isEmpty() && h.band.heartRateRecords.isEmpty());
        String up = String.join("\n", h.api.stored("activities"));
        // The test expects these three values in the uploaded activity lines. Of them, only 1200
        // is passed straight into addSportRecord.
        assertTrue(up, up.contains(",142,") && up.contains(",1200,") && up.contains(",11768,"));
        assertEquals("", ok("awSelnorexDisconnect"));

        h.pass(1000);
        h.band.addSportRecord(t + 600, 345, 5, 20000, 250);
        // The same flow also works when the band is looked up by MAC address after a disconnect
        // and a one-second pause.
        id = h.exec("awSelnorexConnectAndSyncByMac", MAC);
        assertEquals("{\"status\":\"ok\",\"result\":\"Connected\"}", h.await(id, 1));
        assertEquals("{\"status\":\"ok\"}", h.await(id, 2));
        assertTrue(h.band.sportRecords.isEmpty());
        assertTrue(String.join("\n", h.api.stored("activities")).contains(",345,"));
    }
}
