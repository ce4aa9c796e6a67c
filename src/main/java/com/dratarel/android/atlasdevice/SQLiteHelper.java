/*
 * Opens the app's SQLite database "atlas.db" through Android's SQLiteOpenHelper, which calls
 * onCreate for a new file and onUpgrade when the stored schema version is below DATABASE_VERSION.
 * onCreate defines every table with CREATE TABLE IF NOT EXISTS, so onUpgrade can rerun it to add
 * the tables an older database lacks. onUpgrade then applies whichever of the column steps
 * upgradeToV3 to upgradeToV5 fall in the version range. Each column step checks doesColumnExist
 * before ALTER TABLE, so running a step twice adds nothing.
 */
package com.dratarel.android.atlasdevice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "atlas.db";
    /**
     * Schema version; onUpgrade runs for databases whose stored number is lower, and it applies
     * only the steps whose target version is at most this number.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String TAG = "AtlasDB";

    private Context localContext;

    public SQLiteHelper(Context context) {
        // A null factory makes SQLiteOpenHelper use the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        localContext = context;
    }

    /**
     * Defines the current shape of every table. Because each statement is IF NOT EXISTS, rerunning
     * it from onUpgrade leaves existing tables and their rows unchanged, but it also adds no
     * columns to them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS db_properties " +
                "(id INTEGER PRIMARY KEY," +
                " key TEXT UNIQUE," +
                " value TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS workouts " +
                "(id INTEGER PRIMARY KEY," +
                " start_timestamp INTEGER," +
                " end_timestamp INTEGER," +
                " user INTEGER," +
                " device TEXT," +
                " uploaded INTEGER," +
                " uuid INTEGER," +
                " routine_uid INTEGER)");
        // Already includes sw_lap, sw_ela, sw_cal and device, the columns upgradeToV3 adds to
        // older activities tables, so new and upgraded databases match on these columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS activities " +
                "(id INTEGER PRIMARY KEY," +
                " activity_sequence INTEGER," +
                " start_timestamp INTEGER," +
                " end_timestamp INTEGER," +
                " activity_class_uuid TEXT," +
                " reps INTEGER," +
                " weight REAL," +
                " user_id INTEGER," +
                " workout_uuid INTEGER," +
                " predicted_activity_class_uuid TEXT," +
                " predicted_reps INTEGER," +
                " activity_uuid TEXT," +
                " routine_uid INTEGER," +
                " predicted_form_score REAL," +
                " predicted_stability REAL," +
                " form_score TEXT," +
                " stability INTEGER," +
                " sw_lap INTEGER," +
                " sw_ela INTEGER," +
                " sw_cal INTEGER," +
                " device TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tags " +
                "(id INTEGER PRIMARY KEY," +
                " workout_uuid INTEGER," +
                " raw_sequence INTEGER," +
                " sample_timestamp INTEGER," +
                " tag_type TEXT)");

        // harvesting_type here is the same column upgradeToV4 adds to older copies of this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS raw_sensor_data " +
                "(id INTEGER PRIMARY KEY," +
                " raw_sequence INTEGER," +
                " x REAL," +
                " y REAL," +
                " z REAL," +
                " q REAL," +
                " r REAL," +
                " s REAL," +
                " device_type TEXT," +
                " harvesting_type TEXT," +
                " workout_uuid INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS exceptions " +
                "(id INTEGER PRIMARY KEY," +
                " file TEXT," +
                " line INTEGER," +
                " condition TEXT," +
                " count INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS models " +
                "(id INTEGER PRIMARY KEY," +
                " models_value TEXT," +
                " model_version TEXT," +
                " firmware_version INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS heart_rate " +
                "(id INTEGER PRIMARY KEY," +
                " timestamp INTEGER," +
                " signal_flag_quality INTEGER," +
                " heart_rate INTEGER," +
                " vo_two TEXT," +
                " cals INTEGER," +
                " dc_level INTEGER," +
                " step_rate INTEGER," +
                " uploaded INTEGER," +
                " user INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS firmware_cache " +
                "(id INTEGER PRIMARY KEY," +
                " type TEXT," +
                " version TEXT," +
                " fw BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS harvest_sessions " +
                "(id INTEGER PRIMARY KEY," +
                " workout_uuid INTEGER," +
                " start INTEGER," +
                " ordinal INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS diagnostic_reset " +
                "(id INTEGER PRIMARY KEY," +
                " transfer_time INTEGER," +
                " time INTEGER," +
                " reason TEXT," +
                " device TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS diagnostic_power " +
                "(id INTEGER PRIMARY KEY," +
                " transfer_time INTEGER," +
                " time INTEGER," +
                " usb_power INTEGER," +
                " charging INTEGER," +
                " charging_current REAL," +
                " battery_voltage REAL," +
                " temperature REAL," +
                " level REAL," +
                " device TEXT)");
        // device here is the same column upgradeToV3 adds to older copies of this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS assertions " +
                "(id INTEGER PRIMARY KEY," +
                " file_name TEXT," +
                " line_number INTEGER," +
                " condition TEXT," +
                " count INTEGER," +
                " device TEXT)");
    }

    /**
     * Adds columns that older activities and assertions tables lack. Each ALTER is guarded because
     * SQLite rejects adding a column that already exists. Existing rows get NULL in the new
     * columns.
     */
    public void upgradeToV3(SQLiteDatabase db)
    {
        if (!doesColumnExist(db, "activities", "sw_lap")) {
            db.execSQL("ALTER TABLE activities ADD COLUMN sw_lap INTEGER");
        }
        if (!doesColumnExist(db, "activities", "sw_ela")) {
            db.execSQL("ALTER TABLE activities ADD COLUMN sw_ela INTEGER");
        }
        if (!doesColumnExist(db, "activities", "sw_cal")) {
            db.execSQL("ALTER TABLE activities ADD COLUMN sw_cal INTEGER");
        }
        if (!doesColumnExist(db, "activities", "device"))
        {
            db.execSQL("ALTER TABLE activities ADD COLUMN device TEXT");
        }
        if (!doesColumnExist(db, "assertions", "device"))
        {
            db.execSQL("ALTER TABLE assertions ADD COLUMN device TEXT");
        }
    }

    /**
     * Adds harvesting_type to a raw_sensor_data table created before version 4.
     */
    public void upgradeToV4(SQLiteDatabase db)
    {
        if (!doesColumnExist(db, "raw_sensor_data", "harvesting_type"))
        {
            db.execSQL("ALTER TABLE raw_sensor_data ADD COLUMN harvesting_type TEXT");
        }
    }

    /**
     * Adds distance, uploaded and device_model to activities; onUpgrade applies this step only
     * when moving from version 4 or lower to version 5 or higher.
     */
    public void upgradeToV5(SQLiteDatabase db)
    {
        if (!doesColumnExist(db, "activities", "distance")) {
            db.execSQL("ALTER TABLE activities ADD COLUMN distance INTEGER");
        }
        if (!doesColumnExist(db, "activities", "uploaded")) {
            db.execSQL("ALTER TABLE activities ADD COLUMN uploaded INTEGER");
        }
        if (!doesColumnExist(db, "activities", "device_model")) {
            db.execSQL("ALTER TABLE activities ADD COLUMN device_model TEXT");
        }
    }

    public boolean doesColumnExist(SQLiteDatabase db, String table, String column)
    {
        boolean found = false;
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ");", null);
        cursor.moveToFirst();
        // iterate over all dbColumns while waiting for a match or hitting the end of the result
        while (found == false && !cursor.isAfterLast())
        {
            String columnName = cursor.getString(1); // column 1 contains the column name
            if (columnName.toUpperCase().equals(column.toUpperCase()))
            {
                found = true;
            }
            cursor.moveToNext();
        }

        // The cursor is closed on both the found and the not-found path.
        cursor.close();
        return found;
    }

    /**
     * Missing tables are created first. Only then is each column step past the old version
     * applied, in order, to tables that already existed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("Atlas", "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // IF NOT EXISTS keeps existing tables and their rows, so nothing is dropped here.
        onCreate(db);
        // Example: going from 2 to 4 runs upgradeToV3 and then upgradeToV4, while going from 3 to
        // 4 runs only upgradeToV4.
        if (oldVersion <= 2 && newVersion >= 3)
        {
            upgradeToV3(db);
        }
        if (oldVersion <= 3 && newVersion >= 4)
        {
            upgradeToV4(db);
        }
        if (oldVersion <= 4 && newVersion >= 5)
        {
            upgradeToV5(db);
        }
    }

}
