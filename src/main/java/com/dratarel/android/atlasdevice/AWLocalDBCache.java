/*
 * Keeps a local SQLite store of workouts, activities, raw sensor samples, tags, heart rate,
 * diagnostics, assertions, exceptions, models and firmware, and pushes that data to a web API
 * through AWApiCall. open must run first, because every other method goes through the database
 * field it sets. createWorkout, addActivity and addHeartRate write rows with uploaded set to 0.
 * addActivity also keeps the matching workouts row's time span in step through generateWorkout.
 * syncToApi reads pending rows back through the get methods, sends them as newline-separated CSV
 * bulk calls, flags what was sent and ends with dbClean. The cached deviceSerial is shared between
 * setDeviceSerial and syncToApi and lives only as long as this object.
 */
package com.dratarel.android.atlasdevice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class AWLocalDBCache {

    /**
     * Log tag used by activitiesToWorkout; the other methods pass the same text as a literal.
     */
    private static final String TAG = "AtlasDevice";

    // Cached serial used to protect against empty serial numbers
    private String deviceSerial;

    // Database fields
    public SQLiteDatabase database;
    /**
     * Owns the SQLite connection; open and close both go through it.
     */
    private SQLiteHelper dbHelper;
    /**
     * Kept for the connectivity checks that getModels, getLatestFirmware and syncToApi make before
     * any network call.
     */
    private Context localContext;
    /**
     * Only builds the helper, so no database handle exists until open is called.
     */
    public AWLocalDBCache(Context localContext) {
        dbHelper = new SQLiteHelper(localContext);
        this.localContext = localContext;
    }

    /**
     * Gets the writable handle, then runs onCreate and the three upgrade steps against it on every
     * open, not only on first creation. The steps run in version order, 3, 4, then 5. Any method
     * called before open finds database still null.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
        dbHelper.onCreate(database);
        dbHelper.upgradeToV3(database);
        dbHelper.upgradeToV4(database);
        dbHelper.upgradeToV5(database);
    }

    /**
     * Closes through the helper. The database field keeps its reference, so open has to be called
     * again before the store is used after this.
     */
    public void close() {
        dbHelper.close();
    }


    public void begin() {
    }
    public void success() {
        database.setTransactionSuccessful();
    }
    public void end() {
    }

    /**
     * Checks connectivity first, so an offline call throws before reaching the API. The fetched
     * list is stored as the single string its toString produces. A failed insert becomes an
     * exception, even though the list itself was fetched.
     */
    public List<AWCommon.ActivityModel> getModels(AWApiCall api, String uploadedVersion, String modelVersion, String region, String device, int revision) throws Exception {
        if (!AWApiCall.isConnectedToWeb(localContext)) {
            throw new Exception("No internet connection detected");
        }

        List<AWCommon.ActivityModel> modelList = api.getAllModelsForUser(uploadedVersion, modelVersion, region, device, revision);

        if (!setModels(modelList.toString(),uploadedVersion,modelVersion)) {
            throw new Exception("Error saving models to device");
        }

        return modelList;
    }
    /**
     * Inserts one models row. SQLiteDatabase.insert returns the new row id, or -1 on error. Any
     * result at or below 0 is logged and reported as false.
     */
    public boolean setModels(String value, String modelVersion, String firmwareVersion) {

        ContentValues args = new ContentValues();
        args.put("models_value", value);
        args.put("model_version", modelVersion);
        args.put("firmware_version", firmwareVersion);

        if ((int)database.insert("models", null, args) <= 0) {
            Log.i("AtlasDevice", "Error inserting models to database");
            return false;
        }

        return true;

    }

    /**
     * COUNT(*) always yields exactly one row, so the loop runs once and count takes that value.
     */
    public int getRawDataCount() {

        String query = "SELECT COUNT(*) FROM raw_sensor_data;";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        int count = 0;
        while (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();

        return count;
    }

    /**
     * Returns the local primary key for a workout uuid, or 0 when no row matches.
     * getOrCreateWorkout, activitiesToWorkout and generateWorkout all read 0 as "no workout yet".
     * If several rows share the uuid, the loop leaves id at the last one read.
     */
    public int getWorkoutId(int workout_uuid) {
        String query = "SELECT id FROM workouts WHERE uuid = ?1";
        Cursor cursor = database.rawQuery(query, new String[]{Integer.toString(workout_uuid)});
        cursor.moveToFirst();
        int id = 0;
        while (!cursor.isAfterLast()) {
            id = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();

        return id;
    }

    /**
     * Inserts a workouts row with uploaded set to 0, which is what getNonUploadedWorkouts selects
     * on. Numbers are written as decimal strings. Returns the insert result cast to int: the new
     * row id, or -1 on failure.
     */
    public int createWorkout(int workout_uuid,int start,int end, int user, int routine_uid, String device) {

        ContentValues values = new ContentValues();
        values.put("uuid", Integer.toString(workout_uuid));
        values.put("uploaded", "0");
        values.put("start_timestamp", Integer.toString(start));
        values.put("end_timestamp", Integer.toString(end));
        values.put("user", Integer.toString(user));
        values.put("routine_uid", Integer.toString(routine_uid));
        values.put("device", device);

        int workout_id = (int)database.insert("workouts", null, values);
        return workout_id;
    }

    /**
     * Reuses the row id when getWorkoutId finds one. Otherwise it inserts a row whose timestamps,
     * user and routine are 0 and whose device is empty. generateWorkout and endWorkout can later
     * set the timestamps; this class never updates user, routine or device.
     */
    public int getOrCreateWorkout(int workout_uuid) {
        int workout_id = getWorkoutId(workout_uuid);

        if (workout_id != 0) {
            return workout_id;
        }
        return createWorkout(workout_uuid, 0, 0, 0, 0, "");
    }

    /**
     * Backfills workouts from activities by grouping activities on workout_uuid. For each group
     * with no workouts row, it inserts one that spans the earliest start to the latest end and
     * carries the highest routine_uid. Returns true if at least one row was created. Example:
     * activities of uuid 7 running 100–160 and 150–220, with no workout 7, produce workout 7 from
     * 100 to 220.
     */
    public boolean activitiesToWorkout() {

        boolean add = false;
        String query = "select workout_uuid, min(start_timestamp), max(end_timestamp), user_id, max(routine_uid), device from activities group by workout_uuid";
        Cursor cursor = database.rawQuery(query,null);
        cursor.moveToFirst();
        int workout_id = 0;

        while (!cursor.isAfterLast()) {
             workout_id = getWorkoutId(cursor.getInt(0));

            Log.d(TAG, "Workout UUID: " + Integer.toString(cursor.getInt(0)));
            Log.d(TAG, "Workout ID  : " + Integer.toString(workout_id));
            if ( workout_id == 0) {
                // Create the workouts that are missing for the stored activities
                add = true;
                // The select's column order matches createWorkout's parameters: uuid, start, end,
                // user, routine, device.
                createWorkout(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2),cursor.getInt(3),cursor.getInt(4),cursor.getString(5));
            }
            cursor.moveToNext();
        }
        cursor.close();

        return add;
    }

    /**
     * Debug dump to logcat that numbers the workouts from 1 in query order; it changes no data.
     */
    public void showWorkouts() {
        Log.d("AtlasDevice","[showWorkouts]");
        String query = "SELECT uuid, uploaded, start_timestamp, end_timestamp, user, routine_uid FROM workouts;";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        int count = 1;
        while (!cursor.isAfterLast()) {
            int uuid      = cursor.getInt(0);
            int uploaded  = cursor.getInt(1);
            int start     = cursor.getInt(2);
            int end       = cursor.getInt(3);
            int user      = cursor.getInt(4);
            int routineId = cursor.getInt(5);
            Log.d("AtlasDevice",String.format("[Workout %d]", count));
            Log.d("AtlasDevice",String.format("  uuid:        %d", uuid));
            Log.d("AtlasDevice",String.format("  uploaded:    %d", uploaded));
            Log.d("AtlasDevice",String.format("  start:       %d", start));
            Log.d("AtlasDevice",String.format("  end:         %d", end));
            Log.d("AtlasDevice",String.format("  user:        %d", user));
            Log.d("AtlasDevice",String.format("  routine_uid: %d", routineId));
            count++;
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * If a workouts row exists, its start and end are recomputed from all activities with this
     * uuid, and the start and end arguments are ignored. If no row exists, a new one is made from
     * the arguments and the method returns true. Example: an existing workout 5 with activities
     * 100–160 and 150–220 is set to 100–220.
     */
    public boolean generateWorkout(int workout_uuid,int start,int end, int user, String device, int routine_uid) {
        String query;
        int workout_id = getWorkoutId(workout_uuid);
        if ( workout_id != 0 ) {
            query = "SELECT workout_uuid, min(start_timestamp), max(end_timestamp), routine_uid FROM activities WHERE workout_uuid = ?1 GROUP BY workout_uuid";
            Cursor cursor = database.rawQuery(query, new String[]{Integer.toString(workout_uuid)});

            // No activity carries this uuid, so there is no span to derive and the workout row is
            // left as it was.
            if ( cursor.getCount() == 0 ) {
                cursor.close();
                return false;
            }

            cursor.moveToFirst();
            start = cursor.getInt(1);
            end   = cursor.getInt(2);
            cursor.close();

            ContentValues values = new ContentValues();
            values.put("start_timestamp", Integer.toString(start));
            values.put("end_timestamp", Integer.toString(end));
            int update = database.update("workouts", values,
                    "uuid = ?",
                    new String[]{Integer.toString(workout_uuid)});
            // update is the affected row count. 1 gives true; 0 (no match) or 2 and more
            // (duplicate uuid rows) give false.
            return ( (update != 0) && (update <= 1) );
        } else {
            createWorkout(workout_uuid, start, end, user, routine_uid, device);
            return true;
        }
    }

    /**
     * Sets the end of the workout to the current time, matching both uuid and user. A workout
     * created by getOrCreateWorkout has user 0, so it matches only when user is 0 here. The result
     * is true only when exactly one row changed.
     */
    public boolean endWorkout(int workout_uuid, int user) {
        Calendar currentCalender = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // getTimeInMillis counts epoch milliseconds whatever the calendar's time zone, so dividing
        // by 1000 gives epoch seconds. The int cast holds these only while they stay below
        // Integer.MAX_VALUE.
        long currentTime = currentCalender.getTimeInMillis() / 1000;
        int end = (int)currentTime;
        int update;

        ContentValues values = new ContentValues();
        values.put("end_timestamp", Integer.toString(end));
        update = database.update(
                "workouts",
                values,
                "uuid = ? and user = ?",
                new String[] { Integer.toString(workout_uuid), Integer.toString(user) }
        );
        return ( (update != 0) && (update <= 1) );
    }

    /**
     * Stores one activity with uploaded set to 0. Numbers are written as decimal strings, and
     * formScore is written as a one-character string that the activity readers turn back into a
     * char with charAt(0). A workout_uuid of 0 marks an activity with no workout: no workout row
     * is touched, and getNonUploadedActivitiesWithoutWorkouts is what later finds it. Returns the
     * row id, or -1 on failure.
     */
    public int addActivity(int workout_uuid, int user_id, int sequence, int activityClassUuid, int predictedActivityClassUuid, int reps, int predictedReps, float weight, int start, int end, int activity_uuid, int routine_uid, float predictedFormScore, float predictedStability, char formScore, float stability, int swLap, int swEla, int swCal, int distance, String device, String deviceModel) {

        ContentValues values = new ContentValues();
        values.put("workout_uuid", Integer.toString(workout_uuid));
        values.put("start_timestamp", Integer.toString(start));
        values.put("end_timestamp", Integer.toString(end));
        values.put("user_id", Integer.toString(user_id));
        values.put("activity_class_uuid", Integer.toString(activityClassUuid));
        values.put("predicted_activity_class_uuid", Integer.toString(predictedActivityClassUuid));
        values.put("reps", Integer.toString(reps));
        values.put("predicted_reps", Integer.toString(predictedReps));
        values.put("weight", Float.toString(weight));
        values.put("activity_sequence", Integer.toString(sequence));
        values.put("activity_uuid", Integer.toString(activity_uuid));
        values.put("routine_uid", Integer.toString(routine_uid));
        values.put("predicted_form_score", Float.toString(predictedFormScore));
        values.put("predicted_stability", Float.toString(predictedStability));
        values.put("form_score", String.valueOf(formScore));
        values.put("stability", Float.toString(stability));
        values.put("sw_lap", Integer.toString(swLap));
        values.put("sw_ela", Integer.toString(swEla));
        values.put("sw_cal", Integer.toString(swCal));
        values.put("distance", Integer.toString(distance));
        values.put("device", device);
        values.put("device_model", deviceModel);
        values.put("uploaded", "0");

        Log.d("AtlasDevice","[addActivity] database: " + database.toString());

        int activity_id = (int)database.insert("activities", null, values);
        Log.d("AtlasDevice","[addActivity] activityPk: " + activity_id);

        // A failed insert returns -1 and skips the workout update, so a workout span is never
        // widened by an activity that was not stored.
        if (activity_id >= 0) {
            if (workout_uuid != 0) {
                // Recalculate the workout start and end time, or create the workout
                generateWorkout(workout_uuid, start, end, user_id, device, routine_uid);
            }
        } else {
            Log.d("AtlasDevice", "Error inserting activity into database");
        }

        return activity_id;
    }

    /**
     * Updates reps and weight by local primary key, which is the id the activity readers return as
     * their last column. An unknown id changes no row.
     */
    public void editActivity(int activity_id, int reps, float weight) {
        ContentValues values = new ContentValues();
        values.put("reps", reps);
        values.put("weight", weight);
        database.update("activities", values, "id = ?", new String[]{Integer.toString(activity_id)});
    }

    /**
     * Adds a harvesting session. getHarvestingStartTime later reads the start of the first session
     * inserted for the workout, the one with the lowest id.
     */
    public void addHarvestingSession(int workout_uuid, int start, int ordinal) {
        ContentValues values = new ContentValues();
        values.put("workout_uuid", Integer.toString(workout_uuid));
        values.put("start", Integer.toString(start));
        values.put("ordinal", Integer.toString(ordinal));
        Log.d("AtlasDevice","[addHarvestingSession] database: " + database.toString());

        int id = (int)database.insert("harvest_sessions", null, values);
        Log.d("AtlasDevice","[addHarvestingSession] sessionPk: " + id);

        if (id < 0) {
            Log.d("AtlasDevice", "Error inserting session into database");
        }
    }

    /**
     * Inserts one raw sample. These rows carry no uploaded flag: syncToApi sends them per workout,
     * and they leave the table only when dbClean empties it.
     */
    public void addRaw(int workout_uuid, int raw_sequence, float x, float y, float z, float q, float r, float s, int device_type, String harvesting_type) {
        ContentValues values = new ContentValues();
        values.put("raw_sequence", Integer.toString(raw_sequence));
        values.put("x", Float.toString(x));
        values.put("y", Float.toString(y));
        values.put("z", Float.toString(z));
        values.put("q", Float.toString(q));
        values.put("r", Float.toString(r));
        values.put("s", Float.toString(s));
        values.put("workout_uuid", Integer.toString(workout_uuid));
        values.put("device_type", Integer.toString(device_type));
        values.put("harvesting_type", harvesting_type);

        database.insert("raw_sensor_data", null, values);
    }

    /**
     * Inserts one heart-rate sample with uploaded set to 0. After a successful upload,
     * flagHeartRateAsUploaded sets every such row to 1.
     */
    public void addHeartRate(int timestamp, int signal_flag_quality, int heart_rate, int vo_two, int cals, int dc_level, int step_rate, int user_id) {
        ContentValues values = new ContentValues();
        values.put("timestamp", Integer.toString(timestamp));
        values.put("signal_flag_quality", Integer.toString(signal_flag_quality));
        values.put("heart_rate", Integer.toString(heart_rate));
        values.put("vo_two", Integer.toString(vo_two));
        values.put("cals", Integer.toString(cals));
        values.put("dc_level", Integer.toString(dc_level));
        values.put("step_rate", Integer.toString(step_rate));
        values.put("uploaded", Integer.toString(0));
        values.put("user", Integer.toString(user_id));
        database.insert("heart_rate", null, values);
    }

    /**
     * Stamps the tag with the phone's current epoch time in seconds. raw_sequence links it to a
     * raw sample of the same workout.
     */
    public void addTag(int workout_uuid, String tag, int raw_sequence) {
        ContentValues values = new ContentValues();
        values.put("workout_uuid", Integer.toString(workout_uuid));
        values.put("sample_timestamp", Integer.toString((int)(System.currentTimeMillis() / 1000)));
        values.put("tag_type", tag);
        values.put("raw_sequence", Integer.toString(raw_sequence));
        database.insert("tags", null, values);
    }

    /**
     * Keeps one row per file, line and condition. A new key is inserted with the given count. A
     * known key has its count raised by exactly 1, whatever count is passed. Example: calling
     * addException("a", 10, "x", 5) twice leaves count at 6.
     */
    public void addException(String name, int line, String condition, int count) {
        int except_id = getException(name, line, condition);
        if (except_id > 0) {
            String query = "UPDATE exceptions SET count = count + 1 where id = ?1";
            database.execSQL(query, new String[]{Integer.toString(except_id)});
        } else {
            ContentValues values = new ContentValues();
            values.put("file", name);
            values.put("line", Integer.toString(line));
            values.put("condition", condition);
            values.put("count", Integer.toString(count));
            database.insert("exceptions", null, values);
        }
    }

    /**
     * Returns the id of the matching exceptions row, or 0 when there is none; addException treats
     * any value above 0 as found.
     */
    public int getException(String name, int line, String condition) {
        String query = "select id from exceptions where file = ?1 and line = ?2 and condition = ?3";
        Cursor cursor = database.rawQuery(query, new String[]{name, Integer.toString(line), condition});
        cursor.moveToFirst();
        int id = 0;
        while (!cursor.isAfterLast()) {
            id = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();

        return id;
    }

    /**
     * Unlike addException, each call inserts a new row, so repeated assertions are not merged into
     * one count.
     */
    public void addAssertion(String file_name, int line, String condition, int count, String device) {
        ContentValues values = new ContentValues();
        values.put("file_name", file_name);
        values.put("line_number", Integer.toString(line));
        values.put("condition", condition);
        values.put("count", Integer.toString(count));
        values.put("device", device);
        database.insert("assertions", null, values);
    }

    /**
     * Inserts one power sample. getNonUploadedDiagnosticPowers reads these rows back in id order,
     * and only dbClean removes them.
     */
    public void addDiagnosticPower(int transfer_time, int time, int usb_power, int charging, float charging_current,
                                   float battery_voltage, float temperature, float level, String device) {
        ContentValues values = new ContentValues();
        values.put("transfer_time", Integer.toString(transfer_time));
        values.put("time", Integer.toString(time));
        values.put("usb_power", Integer.toString(usb_power));
        values.put("charging", Integer.toString(charging));
        values.put("charging_current", Float.toString(charging_current));
        values.put("battery_voltage", Float.toString(battery_voltage));
        values.put("temperature", Float.toString(temperature));
        values.put("level", Float.toString(level));
        values.put("device", device);
        database.insert("diagnostic_power", null, values);
    }

    /**
     * Inserts one reset record. getNonUploadedDiagnosticResets reads these rows back in id order,
     * and only dbClean removes them.
     */
    public void addDiagnosticReset(int transfer_time, int time, int reason, String device) {
        ContentValues values = new ContentValues();
        values.put("transfer_time", Integer.toString(transfer_time));
        values.put("time", Integer.toString(time));
        values.put("reason", Integer.toString(reason));
        values.put("device", device);
        database.insert("diagnostic_reset", null, values);
    }

    /**
     * Returns the harvesting type of the workout's first raw sample, the one with the lowest id.
     * When there is no sample, or its stored type is "?", the type is derived from device_type: 1
     * gives "U", 2 gives "A", 3 gives "D" and anything else "?". Example: a workout with no raw
     * rows keeps dtype 0 and returns "?".
     */
    public String getHarvestingType(int workout_uuid) {
        String query;
        Cursor cursor;
        String htype   = new String("?");
        int    dtype   = 0;

        query = "SELECT device_type, harvesting_type FROM raw_sensor_data where workout_uuid = ?1 order by id limit 1";
        cursor = database.rawQuery(query, new String[]{Integer.toString(workout_uuid)});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            dtype = cursor.getInt(0);
            htype = cursor.getString(1);
        }
        cursor.close();
        // Derive the harvesting type from the device type when it is unknown
        if (htype.equals("?")) {
            if (dtype == 1) {
                htype = "U";
            } else if (dtype == 2) {
                htype = "A";
            } else if (dtype == 3) {
                htype = "D";
            } else {
                htype = "?";
            }
        }
        return htype;
    }

    /**
     * Returns the start of the workout's earliest harvest session by id, or 0 when it has none.
     */
    public int getHarvestingStartTime(int workout_uuid) {
        String query;
        Cursor cursor;
        int start = 0;
        query = "SELECT start FROM harvest_sessions where workout_uuid = ?1 order by id limit 1";
        cursor = database.rawQuery(query, new String[]{Integer.toString(workout_uuid)});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            start = cursor.getInt(0);
        }
        cursor.close();

        return start;
    }

    /**
     * Builds one Workout per workouts row whose uploaded is 0. For each row it makes two more
     * queries, one for the harvesting type and one for the harvesting start.
     */
    public List<AWCommon.Workout> getNonUploadedWorkouts() {
        List<AWCommon.Workout> workoutList = new ArrayList<AWCommon.Workout>();

        String query = "SELECT uuid, start_timestamp, end_timestamp, user, device, uploaded, routine_uid FROM workouts where uploaded = 0;";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int workout_uuid   = cursor.getInt(0);
            int start          = cursor.getInt(1);
            int end            = cursor.getInt(2);
            int user_id        = cursor.getInt(3);
            String device      = cursor.getString(4);
            int uploaded       = cursor.getInt(5);
            int routine_uid    = cursor.getInt(6);

            String htype = getHarvestingType(workout_uuid);
            int hstart   = getHarvestingStartTime(workout_uuid);

            AWCommon.Workout w = new AWCommon.Workout(
                    workout_uuid, start, end, user_id, device, uploaded, htype, 2, hstart, routine_uid,
                    15
            );
            workoutList.add(w);
            cursor.moveToNext();
        }
        cursor.close();

        return workoutList;
    }

    /**
     * Returns not-yet-uploaded activities whose workout_uuid is 0, ordered by activity_sequence.
     * The filter drops rows where activity_class_uuid, predicted_activity_class_uuid and
     * activity_uuid are all 0 or below.
     */
    public List<AWCommon.ActivityInstance> getNonUploadedActivitiesWithoutWorkouts() {
        List<AWCommon.ActivityInstance> activityList = new ArrayList<AWCommon.ActivityInstance>();

        String query = "SELECT activity_sequence, start_timestamp, end_timestamp, activity_class_uuid, reps, weight, user_id, workout_uuid, predicted_activity_class_uuid, predicted_reps, activity_uuid, routine_uid, predicted_form_score, predicted_stability, stability, form_score, sw_lap, sw_ela, sw_cal, device, distance, device_model, id FROM activities WHERE workout_uuid = 0 AND uploaded = 0 AND (activity_class_uuid > 0 or predicted_activity_class_uuid > 0 or activity_uuid > 0) ORDER BY activity_sequence";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int activity_seq = cursor.getInt(0);
            int start        = cursor.getInt(1);
            int end          = cursor.getInt(2);
            int act_uuid     = cursor.getInt(3);
            int reps         = cursor.getInt(4);
            float weight     = cursor.getFloat(5);
            int user         = cursor.getInt(6);
            int work_uuid    = cursor.getInt(7);
            int pact_uuid    = cursor.getInt(8);
            int preps        = cursor.getInt(9);
            int activity_uuid = cursor.getInt(10);
            int routine_uid  = cursor.getInt(11);
            float pformst    = cursor.getFloat(12);
            float pstabl     = cursor.getFloat(13);
            // Column 15 is form_score and column 14 is stability; they are read out of select
            // order. The constructor takes form score and stability before the predicted pair.
            char formst      = cursor.getString(15).charAt(0);
            float stabl      = cursor.getFloat(14);
            int swlap        = cursor.getInt(16);
            int sw_ela       = cursor.getInt(17);
            int sw_cal       = cursor.getInt(18);
            String device    = cursor.getString(19);
            int distance     = cursor.getInt(20);
            String model     = cursor.getString(21);
            int pk           = cursor.getInt(22);

            AWCommon.ActivityInstance activity = new AWCommon.ActivityInstance(activity_seq,start,end,act_uuid,reps,weight,user,work_uuid,pact_uuid,preps,activity_uuid,routine_uid,formst,stabl,pformst,pstabl,swlap,sw_ela,sw_cal,device,distance,model,pk);
            activityList.add(activity);

            cursor.moveToNext();
        }
        cursor.close();

        return activityList;
    }

    public List<AWCommon.Tag> getTagsForWorkout(int workout_uuid) {
        List<AWCommon.Tag> tags = new ArrayList<AWCommon.Tag>();

        String query = "SELECT workout_uuid, raw_sequence, sample_timestamp, tag_type FROM tags where workout_uuid = ? ORDER BY id";
        Cursor cursor = database.rawQuery(query, new String[]{Integer.toString(workout_uuid)});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int workout_uuid1  = cursor.getInt(0);
            int raw_sequence   = cursor.getInt(1);
            int timestamp      = cursor.getInt(2);
            String tag_type    = cursor.getString(3);

            AWCommon.Tag tag = new AWCommon.Tag(0,workout_uuid1,0,raw_sequence,timestamp,tag_type,0);
            tags.add(tag);

            cursor.moveToNext();
        }
        cursor.close();

        return tags;
    }

    /**
     * Uses the same columns and class filter, matched on one workout uuid and with no uploaded
     * check, so activities already flagged are returned again.
     */
    public List<AWCommon.ActivityInstance> getActivitiesForWorkout(int workout_uuid) {
        List<AWCommon.ActivityInstance> activityList = new ArrayList<AWCommon.ActivityInstance>();

        String query = "SELECT activity_sequence, start_timestamp, end_timestamp, activity_class_uuid, reps, weight, user_id, workout_uuid, predicted_activity_class_uuid, predicted_reps, activity_uuid, routine_uid, predicted_form_score, predicted_stability, stability, form_score, sw_lap, sw_ela, sw_cal, device, distance, device_model, id FROM activities WHERE workout_uuid = ?1 AND (activity_class_uuid > 0 or predicted_activity_class_uuid > 0 or activity_uuid > 0) ORDER BY activity_sequence";

        Cursor cursor = database.rawQuery(query, new String[]{Integer.toString(workout_uuid)});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int activity_seq = cursor.getInt(0);
            int start = cursor.getInt(1);
            int end = cursor.getInt(2);
            int act_uuid = cursor.getInt(3);
            int reps = cursor.getInt(4);
            float weight = cursor.getFloat(5);
            int user = cursor.getInt(6);
            int work_uuid = cursor.getInt(7);
            int pact_uuid = cursor.getInt(8);
            int preps = cursor.getInt(9);
            int activity_uuid = cursor.getInt(10);
            int routine_uid = cursor.getInt(11);
            float pformst = cursor.getFloat(12);
            float pstabl = cursor.getFloat(13);
            char formst = cursor.getString(15).charAt(0);
            float stabl = cursor.getFloat(14);
            int swlap = cursor.getInt(16);
            int sw_ela = cursor.getInt(17);
            int sw_cal = cursor.getInt(18);
            String device = cursor.getString(19);
            int distance = cursor.getInt(20);
            String model = cursor.getString(21);
            int pk = cursor.getInt(22);

            AWCommon.ActivityInstance activity = new AWCommon.ActivityInstance(activity_seq, start, end, act_uuid, reps, weight, user, work_uuid, pact_uuid, preps, activity_uuid, routine_uid, formst, stabl, pformst, pstabl, swlap, sw_ela, sw_cal, device, distance, model, pk);
            activityList.add(activity);

            cursor.moveToNext();
        }
        cursor.close();

        return activityList;
    }

    /**
     * Differs from the readers above only in matching workout_uuid IS NULL. addActivity always
     * writes a workout_uuid value, 0 included, so rows stored through it do not match here.
     */
    public List<AWCommon.ActivityInstance> getActivitiesWithoutWorkout() {
        List<AWCommon.ActivityInstance> activityList = new ArrayList<AWCommon.ActivityInstance>();

        String query = "SELECT activity_sequence, start_timestamp, end_timestamp, activity_class_uuid, reps, weight, user_id, workout_uuid, predicted_activity_class_uuid, predicted_reps, activity_uuid, routine_uid, predicted_form_score, predicted_stability, stability, form_score, sw_lap, sw_ela, sw_cal, device, distance, device_model, id FROM activities WHERE workout_uuid IS NULL AND (activity_class_uuid > 0 or predicted_activity_class_uuid > 0 or activity_uuid > 0) ORDER BY activity_sequence";

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int activity_seq = cursor.getInt(0);
            int start = cursor.getInt(1);
            int end = cursor.getInt(2);
            int act_uuid = cursor.getInt(3);
            int reps = cursor.getInt(4);
            float weight = cursor.getFloat(5);
            int user = cursor.getInt(6);
            int work_uuid = cursor.getInt(7);
            int pact_uuid = cursor.getInt(8);
            int preps = cursor.getInt(9);
            int activity_uuid = cursor.getInt(10);
            int routine_uid = cursor.getInt(11);
            float pformst = cursor.getFloat(12);
            float pstabl = cursor.getFloat(13);
            char formst = cursor.getString(15).charAt(0);
            float stabl = cursor.getFloat(14);
            int swlap = cursor.getInt(16);
            int sw_ela = cursor.getInt(17);
            int sw_cal = cursor.getInt(18);
            String device = cursor.getString(19);
            int distance = cursor.getInt(20);
            String model = cursor.getString(21);
            int pk = cursor.getInt(22);

            AWCommon.ActivityInstance activity = new AWCommon.ActivityInstance(activity_seq, start, end, act_uuid, reps, weight, user, work_uuid, pact_uuid, preps, activity_uuid, routine_uid, formst, stabl, pformst, pstabl, swlap, sw_ela, sw_cal, device, distance, model, pk);
            activityList.add(activity);

            cursor.moveToNext();
        }
        cursor.close();

        return activityList;
    }

    /**
     * Returns every raw sample of the workout. There is no ORDER BY, so rows come back in whatever
     * order SQLite scans them.
     */
    public List<AWCommon.RawSensor> getRawDataForWorkout(int workout_uuid) {
        List<AWCommon.RawSensor> rawList = new ArrayList<AWCommon.RawSensor>();

        String query = "SELECT workout_uuid, raw_sequence, x, y, z, q, r, s FROM raw_sensor_data where workout_uuid = ?";

        Cursor cursor = database.rawQuery(query, new String[]{Integer.toString(workout_uuid)});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            int workout_uuid1 = cursor.getInt(0);
            int rawSequence = cursor.getInt(1);
            float x = cursor.getFloat(2);
            float y = cursor.getFloat(3);
            float z = cursor.getFloat(4);
            float q = cursor.getFloat(5);
            float r = cursor.getFloat(6);
            float s = cursor.getFloat(7);

            AWCommon.RawSensor raw = new AWCommon.RawSensor(workout_uuid1,rawSequence,x,y,z,q,r,s);
            rawList.add(raw);

            cursor.moveToNext();
        }
        cursor.close();

        return rawList;
    }

    /**
     * Returns pending heart-rate samples in timestamp order; uploaded = 0 is the same test
     * flagHeartRateAsUploaded later clears.
     */
    public List<AWCommon.HeartRate> getNonUploadedHeartRate() {
        List<AWCommon.HeartRate> heartRateList = new ArrayList<AWCommon.HeartRate>();

        String query = "SELECT timestamp, signal_flag_quality, heart_rate, vo_two, cals, dc_level, step_rate, user FROM heart_rate where uploaded = 0 ORDER BY timestamp";

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int timestamp = cursor.getInt(0);
            int signal_flag_quality = cursor.getInt(1);
            int heart_rate = cursor.getInt(2);
            int vo_two = cursor.getInt(3);
            int cals = cursor.getInt(4);
            int dc_level = cursor.getInt(5);
            int step_rate = cursor.getInt(6);
            int user_id = cursor.getInt(7);

            AWCommon.HeartRate heartRate = new AWCommon.HeartRate(timestamp,signal_flag_quality,heart_rate,vo_two,cals,dc_level,step_rate,user_id);
            heartRateList.add(heartRate);

            cursor.moveToNext();
        }
        cursor.close();

        return heartRateList;
    }

    /**
     * Reads every diagnostic_power row in id order with no uploaded filter, so the list holds
     * everything stored since the last dbClean.
     */
    public List<AWCommon.DiagnosticPower> getNonUploadedDiagnosticPowers() {
        List<AWCommon.DiagnosticPower> diagnosticPowerList = new ArrayList<AWCommon.DiagnosticPower>();

        String query = "SELECT transfer_time, time, usb_power, charging, charging_current, battery_voltage, temperature, level, device FROM diagnostic_power ORDER BY id";

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int p_transfer_time = cursor.getInt(0);
            int p_time = cursor.getInt(1);
            int p_usb_power = cursor.getInt(2);
            int p_charging = cursor.getInt(3);
            float p_charging_current = cursor.getFloat(4);
            float p_battery_voltage = cursor.getFloat(5);
            float p_temperature = cursor.getFloat(6);
            float p_level = cursor.getFloat(7);
            String p_device = cursor.getString(8);

            AWCommon.DiagnosticPower diag = new AWCommon.DiagnosticPower(p_transfer_time,p_time,p_usb_power,p_charging,p_charging_current,p_battery_voltage,p_temperature,p_level,p_device);
            diagnosticPowerList.add(diag);

            cursor.moveToNext();
        }
        cursor.close();

        return diagnosticPowerList;
    }

    /**
     * Reads every diagnostic_reset row in id order with no uploaded filter; only dbClean removes
     * these rows.
     */
    public List<AWCommon.DiagnosticReset> getNonUploadedDiagnosticResets() {
        List<AWCommon.DiagnosticReset> diagnosticResetList = new ArrayList<AWCommon.DiagnosticReset>();

        String query = "SELECT transfer_time, time, reason, device FROM diagnostic_reset ORDER BY id";

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int r_transfer_time = cursor.getInt(0);
            int r_time = cursor.getInt(1);
            int r_reason = cursor.getInt(2);
            String r_device = cursor.getString(3);

            AWCommon.DiagnosticReset diag = new AWCommon.DiagnosticReset(r_transfer_time,r_time,r_reason,r_device);
            diagnosticResetList.add(diag);

            cursor.moveToNext();
        }
        cursor.close();

        return diagnosticResetList;
    }

    /**
     * Reads every assertions row in id order with no uploaded filter; only dbClean removes these
     * rows.
     */
    public List<AWCommon.Assertion> getNonUploadedAssertions() {
        List<AWCommon.Assertion> assertionList = new ArrayList<AWCommon.Assertion>();

        String query = "SELECT file_name, line_number, condition, count, device FROM assertions ORDER BY id";

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String assertion_file = cursor.getString(0);
            int    assertion_line = cursor.getInt(1);
            String assertion_cond = cursor.getString(2);
            int    assertion_cnt  = cursor.getInt(3);
            String assertion_device = cursor.getString(4);

            AWCommon.Assertion assertion = new AWCommon.Assertion(assertion_file,assertion_line,assertion_cond,assertion_cnt,assertion_device);
            assertionList.add(assertion);

            cursor.moveToNext();
        }
        cursor.close();

        return assertionList;
    }

    /**
     * Matches on uuid, so every workouts row sharing that uuid is flagged.
     */
    public void flagWorkoutAsUploaded(int workout_uuid){
        ContentValues values = new ContentValues();
        values.put("uploaded", "1");
        database.update("workouts", values, "uuid = ?",
                new String[] { Integer.toString(workout_uuid) });
    }

    /**
     * Takes the local primary key (localPk), not the activity uuid.
     */
    public void flagActivityAsUploaded(int activity_id){
        ContentValues values = new ContentValues();
        values.put("uploaded", "1");
        database.update("activities", values, "id = ?",
                new String[]{ Integer.toString(activity_id) });
    }

    /**
     * Flags every row still at 0 when the call runs, not only the rows read by
     * getNonUploadedHeartRate.
     */
    public void flagHeartRateAsUploaded(){
        ContentValues values = new ContentValues();
        values.put("uploaded", "1");
        database.update("heart_rate", values, "uploaded = ?", new String[]{Integer.toString(0)});
    }

    /**
     * Clears the uploaded data tables; activities not flagged as uploaded stay. models,
     * harvest_sessions, exceptions and firmware_cache are untouched.
     */
    public void dbClean() {
        database.execSQL("DELETE FROM raw_sensor_data");
        database.execSQL("DELETE FROM activities WHERE uploaded = 1");
        database.execSQL("DELETE FROM tags");
        database.execSQL("DELETE FROM workouts");
        database.execSQL("DELETE FROM heart_rate");
        database.execSQL("DELETE FROM diagnostic_reset");
        database.execSQL("DELETE FROM diagnostic_power");
        database.execSQL("DELETE FROM assertions");
    }

    public void logLastErr() {
    }

    /**
     * Seeds the serial that syncToApi puts on activities whose device is null or the text "null".
     */
    public void setDeviceSerial(String deviceSerial) {
        Log.d("AtlasDevice","[syncToApi] Setting serial to: " + deviceSerial);
        this.deviceSerial = deviceSerial;
    }

    /**
     * Returns stm and nrf firmware for a model number. Both come from firmware_cache when both are
     * cached for that version; otherwise they come from the API. With only one cached, the API
     * result overwrites both keys. An incomplete cache while offline throws, and a null API result
     * returns null. This method never writes to the cache.
     */
    public HashMap<String, String> getLatestFirmware(AWApiCall api, String modelString, String modelNumberString, String modelVersionString, String deviceIdent) throws Exception {
        Cursor cursor;
        HashMap<String, String> firmware = new HashMap<>();

        // Check local cache firmware, if both are available
        String query = "SELECT fw FROM firmware_cache where type = 'stm' and version = ?";
        cursor = database.rawQuery(query, new String[]{modelNumberString});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            firmware.put("stm", cursor.getString(0));
        }
        cursor.close();

        query = "SELECT fw FROM firmware_cache where type = 'nrf' and version = ?";
        cursor = database.rawQuery(query, new String[]{modelNumberString});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            firmware.put("nrf", cursor.getString(0));
        }
        cursor.close();

        // Both images were found locally, so no network check or API call happens.
        if (firmware.size() == 2) {
            return firmware;
        }

        if (!AWApiCall.isConnectedToWeb(localContext)) {
            throw new Exception("No internet connection detected");
        }

        AWCommon.FirmwareVersion latest = api.getLatestFirmware(modelString, modelNumberString, modelVersionString, deviceIdent);
        if (latest == null) {
            return null;
        } else {
            firmware.put("stm", latest.stm);
            firmware.put("nrf", latest.nrf);
            return firmware;
        }
    }


    // CLOUD : UPLOAD

    public boolean syncToApi(AWApiCall api) throws Exception {

        // Uploads in a fixed order: for each workout its tags, activities and raw data; then
        // activities without a workout; then heart rate, assertions, power and reset diagnostics;
        // then dbClean. Any failed call throws at once. Workouts and activities flagged before the
        // failure stay flagged, so a retry does not resend them. Heart rate, raw data and
        // diagnostics stay for the next run. This one builder is reused for every payload and
        // cleared before each.
        StringBuilder values = new StringBuilder();

        if (!AWApiCall.isConnectedToWeb(localContext)) {
            throw new Exception("No internet connection detected");
        }

        // Get all workouts that haven't been uploaded yet
        List<AWCommon.Workout> workouts = getNonUploadedWorkouts();
        Log.d("AtlasDevice","[syncToApi] workouts.size() = " + workouts.size());

        for (AWCommon.Workout workout : workouts) {
            // A workout with user 0 is sent under the API's current user; only the in-memory
            // object changes, not the stored row.
            if (workout.user == 0) {
                workout.user = api.userId;
            }

            // Get workout id
            int new_workout_uuid = api.addWorkout(workout);
            Log.d("AtlasDevice","New Routine Instance ID: " + new_workout_uuid);

            // Get all tags for the workout
            List<AWCommon.Tag> tags = getTagsForWorkout(workout.workoutUuid);
            values.setLength(0);
            for (AWCommon.Tag tag : tags) {
                // Add each tag
                values.append(Integer.toString(tag.rawSequence) + "," + tag.tagType + "\n");
            }
            // Tags are posted even when the payload is empty; each line is raw_sequence,tag_type.
            boolean tagRes = api.addTagBulk(new_workout_uuid,values.toString(),workout.user);
            if (!tagRes) {
                throw new Exception("Error uploading tags");
            }

            // Get all activities for the workout
            values.setLength(0);
            List<AWCommon.ActivityInstance> activities = getActivitiesForWorkout(workout.workoutUuid);
            for (AWCommon.ActivityInstance activity : activities) {
                int actClazz = activity.activityClassUuid;
                int pActClazz = activity.predictedActivityClassUuid;
                // Fill a missing device serial from the cached one, or cache the activity's serial
                if ( ((deviceSerial != null) && !deviceSerial.equals("null")) || (activity.device == null) || activity.device.equals("null")) {
                    if ( (activity.device == null) ||
                            (activity.device.equals("null") && (deviceSerial != null) && !deviceSerial.equals("null"))) {
                        Log.d("AtlasDevice", "[syncToApi] Found null activity, overriding to: " + deviceSerial);
                        activity.device = deviceSerial;
                    }
                } else {
                    Log.d("AtlasDevice","[syncToApi] Setting serial to: " + activity.device);
                    deviceSerial = activity.device;
                }
                // Field order: sequence, start, end, activity uuid, predicted class, class,
                // predicted reps, reps, weight, form score, stability, predicted form score,
                // predicted stability, a literal 0, distance, sw_cal, device model, device.
                values.append(
                        Integer.toString(activity.activitySequence) + "," + Integer.toString(activity.startTimestamp) + "," +
                                Integer.toString(activity.endTimestamp) + "," + Integer.toString(activity.activityUuid) + "," +
                                Integer.toString(pActClazz) + "," + Integer.toString(actClazz) + "," +
                                Integer.toString(activity.predictedReps) + "," +
                                Integer.toString(activity.reps) + "," +
                                Float.toString(activity.weight) + "," +
                                String.valueOf(activity.formScore) + "," +
                                Float.toString(activity.stability) + "," +
                                Float.toString(activity.predictedFormScore) +
                                "," +
                                Float.toString(activity.predictedStability) + "," + Integer.toString(0) + "," +
                                Integer.toString(activity.distance) + "," + Integer.toString(activity.swCal) + "," +
                                activity.deviceModel + "," + activity.device + "\n");
            }
            Log.d("AtlasDevice","[syncToApi] Activities: " + values.toString());
            boolean actRes = api.addActivityBulk(new_workout_uuid,values.toString(),workout.user);
            if (!actRes) {
                throw new Exception("Error uploading activities");
            }
            // Flags only after the bulk call succeeded, so a failed call leaves these activities
            // pending.
            for (AWCommon.ActivityInstance activity : activities) {
                flagActivityAsUploaded(activity.localPk);
            }

            // Get all raw sensor data for the workout
            values.setLength(0);
            List<AWCommon.RawSensor> raw = getRawDataForWorkout(workout.workoutUuid);
            for (AWCommon.RawSensor obj : raw) {
                // Add each raw data object
                values.append(
                        Integer.toString(obj.rawSequence) + "," + Float.toString(obj.x) + "," +
                                Float.toString(obj.y) + "," + Float.toString(obj.z) + "," +
                                Float.toString(obj.q) + "," + Float.toString(obj.r) + "," +
                                Float.toString(obj.s) + "\n");
            }
            // Raw data is posted only when at least one sample exists.
            if (values.toString().length() > 0) {
                if (!api.addRawBulk(new_workout_uuid,values.toString(),workout.user,1)) {
                    throw new Exception("Error uploading sensor data");
                }
            }

            // All objects for the workout have now been uploaded successfully
            flagWorkoutAsUploaded(workout.workoutUuid);
        }

        // Get all non uploaded activities that don't have a workout_id
        List<AWCommon.ActivityInstance> no_workout_activities = getNonUploadedActivitiesWithoutWorkouts();
        // These activities go out in one batch after all workouts, under workout id 0.
        Log.d("AtlasDevice","[syncToApi] non uploaded without workouts activities.size() = " + no_workout_activities.size());
        values.setLength(0);
        for (AWCommon.ActivityInstance activity : no_workout_activities) {
            // Fill a missing device serial from the cached one, or cache the activity's serial
            if ( ((deviceSerial != null) && !deviceSerial.equals("null")) || (activity.device == null) || activity.device.equals("null")) {
                if ( (activity.device == null) ||
                        (activity.device.equals("null") && (deviceSerial != null) && !deviceSerial.equals("null"))) {
                    Log.d("AtlasDevice", "[syncToApi] Found null activity, overriding to: " + deviceSerial);
                    activity.device = deviceSerial;
                }
            } else {
                Log.d("AtlasDevice","[syncToApi] Setting serial to: " + activity.device);
                deviceSerial = activity.device;
            }
            // Applies the same user fallback as for workouts before the user filter below.
            if (activity.userId == 0) {
                activity.userId = api.userId;
            }
            // Only include the current user's activities
            if (activity.userId == api.userId ) {
                // Activities of other users are neither sent nor flagged below, so dbClean at the
                // end keeps them.
                int actClazz = activity.activityClassUuid;
                int pActClazz = activity.predictedActivityClassUuid;
                values.append(
                        Integer.toString(activity.activitySequence) + "," + Integer.toString(activity.startTimestamp) + "," +
                                Integer.toString(activity.endTimestamp) + "," + Integer.toString(activity.activityUuid) + "," +
                                Integer.toString(pActClazz) + "," + Integer.toString(actClazz) + "," +
                                Integer.toString(activity.predictedReps) + "," +
                                Integer.toString(activity.reps) + "," +
                                Float.toString(activity.weight) + "," +
                                String.valueOf(activity.formScore) + "," +
                                Float.toString(activity.stability) + "," +
                                Float.toString(activity.predictedFormScore) +
                                "," +
                                Float.toString(activity.predictedStability) + "," + Integer.toString(0) + "," +
                                Integer.toString(activity.distance) + "," + Integer.toString(activity.swCal) + "," +
                                activity.deviceModel + "," + activity.device + "\n");
            }
        }
        Log.d("AtlasDevice","[syncToApi] Activities: " + values.toString());
        // Posted with workout id 0 and the current user, even when the payload is empty; a false
        // result aborts before heart rate is sent.
        boolean actRes = api.addActivityBulk(0,values.toString(),api.userId);
        if (!actRes) {
            throw new Exception("Error uploading activities");
        }
        // Flag only the current user's activities as uploaded
        for (AWCommon.ActivityInstance activity : no_workout_activities) {
            if (activity.userId == api.userId) {
                flagActivityAsUploaded(activity.localPk);
            }
        }

        // Get all heart rate data
        List<AWCommon.HeartRate> hr = getNonUploadedHeartRate();

        // Heart-rate lines leave out the stored user column, and the whole batch is sent under
        // api.userId.
        values.setLength(0);
        for (AWCommon.HeartRate obj : hr) {
            // Add each heart rate object
            values.append(Integer.toString(obj.timestamp) + "," + Integer.toString(obj.signalFlagQuality) + "," +
                    Integer.toString(obj.heartRate) + "," + Integer.toString(obj.voTwo) + "," +
                    Integer.toString(obj.cals) + "," + Integer.toString(obj.dcLevel) + "," +
                    Integer.toString(obj.stepRate) + "\n"
            );
        }

        if (values.toString().length() > 0) {
            if (!api.addHeartRateBulk(values.toString(), api.userId)) {
                throw new Exception("Error uploading heart rate data");
            }
        }
        // Reached only after the upload succeeded or when there was nothing to send.
        flagHeartRateAsUploaded();

        // Assertion data
        values.setLength(0);
        List<AWCommon.Assertion> assertionList = getNonUploadedAssertions();
        for (AWCommon.Assertion assertion : assertionList) {
            // Each line is file_name, line_number, condition, count, device.
            values.append(
                assertion.file_name + "," +
                assertion.line_number + "," +
                assertion.condition + "," +
                assertion.count + "," +
                assertion.device + "\n"
            );
        }
        // Upload assertion data
        if (values.toString().length() > 0) {
            if (!api.addAssertionBulk(values.toString())) {
                throw new Exception("Error uploading assertion failure data");
            }
        }

        // Diagnostic power data
        values.setLength(0);
        List<AWCommon.DiagnosticPower> diagPowerList = getNonUploadedDiagnosticPowers();
        for (AWCommon.DiagnosticPower diag : diagPowerList) {
            // Each line is transfer_time, time, usb_power, charging, charging_current,
            // battery_voltage, temperature, level, device, in the order they were read.
            values.append(
                diag.transfer_time + "," +
                diag.time + "," +
                diag.usb_power + "," +
                diag.charging + "," +
                diag.charging_current + "," +
                diag.battery_voltage + "," +
                diag.temperature + "," +
                diag.level + "," +
                diag.device + "\n"
            );
        }
        if (values.toString().length() > 0) {
            if (!api.addDiagnosticPowerBulk(values.toString())) {
                throw new Exception("Error uploading diagnostic power data");
            }
        }

        // Diagnostic reset data
        values.setLength(0);
        List<AWCommon.DiagnosticReset> diagResetList = getNonUploadedDiagnosticResets();
        for (AWCommon.DiagnosticReset diag : diagResetList) {
            // Each line is transfer_time, time, reason, device.
            values.append(
                diag.transfer_time + "," +
                diag.time + "," +
                diag.reason + "," +
                diag.device + "\n"
            );
        }
        if (values.toString().length() > 0) {
            if (!api.addDiagnosticResetBulk(values.toString())) {
                throw new Exception("Error uploading diagnostic reset data");
            }
        }

        // This is reached only when every upload above succeeded. It empties the data tables but
        // for the activities left unflagged, so the next sync starts from those alone.
        dbClean();

        // If we made it this far, then consider the sync successful
        return true;
    }

    /**
     * Maps a score to a grade: below 0.8 gives "C", below 0.9 gives "B", and anything else gives
     * "A". The float is widened to double before the compare, so 0.8f (about 0.80000001) gives
     * "B", not "C". NaN fails both tests and gives "A". Example: 0.85 gives "B".
     */
    public String getFormScore(float fs) {
        if (fs < 0.8)
        {
            return "C";
        }
        else
        {
            if (fs < 0.9)
               return "B";
            else
                return "A";
        }
    }

}
