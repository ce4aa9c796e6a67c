/*
 * Holds the plain data types exchanged between the server, the local cache and the device: workout
 * programs, routines, slots, users, activities, activity models, firmware info, and recorded
 * heart-rate, sensor, workout, tag, assertion and diagnostic rows. Program, Routine, RoutineSlot,
 * User, Activity, ActivityModel, FirmwareVersion and FirmwareBlob can be built from an org.json
 * JSONObject. The others only have field-by-field constructors. Program parsing walks down the
 * tree: it builds each Routine, and each Routine builds each RoutineSlot. All fields are public
 * and mutable, and no constructor checks the ranges of its values.
 */
package com.dratarel.android.atlasdevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no members of its own and only groups the nested static types, so each one is referred to as
 * AWCommon.Name.
 */
public class AWCommon {
    /**
     * Root of the program tree that AWObjectConverter turns into an AtlasObject.Program. routines
     * starts as null; the JSON constructor always replaces it with a list.
     */
    public static class Program {
        public int id = 0;
        public String name = "";
        public List<Routine> routines = null;

        /**
         * Keeps the caller's list object itself rather than a copy, so later changes to that list
         * are seen through this Program.
         */
        public Program(int id, String name, List<Routine> routines) {
            this.id = id;
            this.name = name;
            this.routines = routines;
        }

        /**
         * JSONObject.get throws JSONException for a missing key, and each cast throws
         * ClassCastException for a value of the wrong type. "id" may be any JSON number; intValue
         * truncates it, so 7.9 becomes 7. A failure in any nested routine or slot aborts building
         * the whole Program.
         */
        public Program(JSONObject jObj) throws org.json.JSONException {
            this.id = ((Number)jObj.get("id")).intValue();
            this.name = (String)jObj.get("name");
            // A fresh list is filled in the same order as the JSON array; an empty array gives an
            // empty list, not null.
            this.routines = new ArrayList<Routine>();
            JSONArray routines = (JSONArray)jObj.get("routines");
            for (int i = 0; i < routines.length(); i++) {
                this.routines.add(new Routine((JSONObject)routines.get(i)));
            }
        }
    }

    public static class Routine {
        public int id = 0;
        public String name = "";
        public String modifiedDate = "";
        public boolean isHarvesting = false;
        public List<RoutineSlot> activities = null;

        public Routine(int id, String name, String modifiedDate, boolean isHarvesting, List<RoutineSlot> activities) {
            this.id = id;
            this.name = name;
            this.modifiedDate = modifiedDate;
            this.isHarvesting = isHarvesting;
            this.activities = activities;
        }

        /**
         * "is_harvesting" must be a JSON boolean, or the Boolean cast fails. "modified_date" is
         * kept as the raw string and is not parsed as a date.
         */
        public Routine(JSONObject jObj) throws JSONException {
            this.id = ((Number)jObj.get("id")).intValue();
            this.name = (String)jObj.get("name");
            this.modifiedDate = (String)jObj.get("modified_date");
            this.isHarvesting = (Boolean)jObj.get("is_harvesting");
            this.activities = new ArrayList<RoutineSlot>();
            // The JSON key is "activities", but each element is parsed as a RoutineSlot rather
            // than as the Activity type below.
            JSONArray activities = (JSONArray)jObj.get("activities");
            for (int i = 0; i < activities.length(); i++) {
                this.activities.add(new RoutineSlot((JSONObject)activities.get(i)));
            }
        }
    }

    /**
     * One step of a routine. How value is read depends on units, which AWObjectConverter handles:
     * "R" for repetitions, "M" for minutes, "S" for seconds. record defaults to false.
     */
    public static class RoutineSlot {
        public int pk = 0;
        public String name = "";
        public int slotNumber = 0;
        public String units = "";
        public String unitsText = "";
        public int value = 0;
        public float weight = 0;
        public int restSeconds = 0;
        public boolean record = false;

        public RoutineSlot(int pk, String name, int slotNumber, String units, String unitsText, int value, float weight, int restSeconds, boolean record) {
            this.pk = pk;
            this.name = name;
            this.slotNumber = slotNumber;
            this.units = units;
            this.unitsText = unitsText;
            this.value = value;
            this.weight = weight;
            this.restSeconds = restSeconds;
            this.record = record;
        }

        /**
         * Same as the full constructor, with record fixed to false.
         */
        public RoutineSlot(int pk, String name, int slotNumber, String units, String unitsText, int value, float weight, int restSeconds) {
            this(pk, name, slotNumber, units, unitsText, value, weight, restSeconds, false);
        }

        public RoutineSlot(JSONObject jObj) throws JSONException {
            this.pk = ((Number)jObj.get("pk")).intValue();
            this.name = (String)jObj.get("name");
            this.slotNumber = ((Number)jObj.get("slot_number")).intValue();
            this.units = (String)jObj.get("units");
            this.unitsText = (String)jObj.get("units_text");
            this.value = ((Number)jObj.get("value")).intValue();
            // weight has to arrive as a JSON string, not a number. For example, "22.5" parses to
            // 22.5f. A numeric JSON value fails the String cast, and a non-numeric string throws
            // NumberFormatException.
            this.weight = Float.parseFloat((String)jObj.get("weight"));
            this.restSeconds = ((Number)jObj.get("rest_seconds")).intValue();
            // "record" is the only optional key here. When it is absent, the field keeps its
            // initial false.
            if (jObj.has("record")) {
                this.record = (Boolean)jObj.get("record");
            }
        }
    }

    public static class User {
        public int id = 0;
        public String name = "";

        public User(int id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Both keys are required; a missing one throws JSONException.
         */
        public User(JSONObject jObj) throws JSONException {
            this.id = ((Number)jObj.get("id")).intValue();
            this.name = (String)jObj.get("name");
        }
    }

    public static class Activity {
        public int id = 0;
        public float harvestWeight = 0;
        public String name = "";

        public Activity(int id, float harvestWeight, String name) {
            this.id = id;
            this.harvestWeight = harvestWeight;
            this.name = name;
        }

        public Activity(JSONObject jObj) throws JSONException {
            this.id = ((Number)jObj.get("id")).intValue();
            // "harvesting_weight" may be any JSON number and is narrowed to float.
            this.harvestWeight = ((Number)jObj.get("harvesting_weight")).floatValue();
            this.name = (String)jObj.get("name");
        }
    }

    public static class ActivityModel {
        public int uid = 0;
        public int modelSize = 0;
        public boolean isFreestyle = false;
        public int pk = 0;
        public String modelData = "";
        public String slug = "";
        public String name = "";

        public ActivityModel(int uid, int modelSize, boolean isFreestyle, int pk, String modelData, String slug, String name) {
            this.uid = uid;
            this.modelSize = modelSize;
            this.isFreestyle = isFreestyle;
            this.pk = pk;
            this.modelData = modelData;
            this.slug = slug;
            this.name = name;
        }

        /**
         * uid accepts any Number, but model_sz and pk are cast straight to Integer, so those two
         * must be values org.json holds as Integer. The "activity_models" string is stored as-is
         * in modelData.
         */
        public ActivityModel(JSONObject jObj) throws JSONException {
            this.uid = ((Number)jObj.get("uid")).intValue();
            this.modelSize = (Integer)jObj.get("model_sz");
            this.isFreestyle = (Boolean)jObj.get("is_freestyle");
            this.pk = (Integer)jObj.get("pk");
            this.modelData = (String)jObj.get("activity_models");
            this.slug = (String)jObj.get("slug");
            this.name = (String)jObj.get("name");
        }
    }

    public static class FirmwareVersion {
        public String stm = null;
        public String nrf = null;

        public FirmwareVersion(String stm, String nrf) {
            this.stm = stm;
            this.nrf = nrf;
        }

        /**
         * Each key is read in its own try, so a missing "stm" does not stop "nrf" from being read.
         * A missing key gives null. A present but non-string value still throws
         * ClassCastException, which the catch does not handle.
         */
        public FirmwareVersion(JSONObject jObj) {
            try {
                this.stm = (String)jObj.get("stm");
            } catch (JSONException e) {
                this.stm = null;
            }
            try {
                this.nrf = (String)jObj.get("nrf");
            } catch (JSONException e) {
                this.nrf = null;
            }
        }
    }

    public static class FirmwareBlob  {
        public String stm = null;
        public String nrf = null;

        public FirmwareBlob(String stm, String nrf) {
            this.stm = stm;
            this.nrf = nrf;
        }

        /**
         * Reads through getString instead of a cast. A missing key raises JSONException, which is
         * caught and leaves that half null, independently of the other half.
         */
        public FirmwareBlob(JSONObject jObj) {
            try {
                this.stm = jObj.getString("stm");
            } catch (JSONException e) {
                this.stm = null;
            }

            try {
                this.nrf = jObj.getString("nrf");
            } catch (JSONException e) {
                this.nrf = null;
            }
        }
    }

    /**
     * Has no JSON constructor. The constructor's dc_level and step_rate parameters are stored in
     * dcLevel and stepRate.
     */
    public static class HeartRate {
        public int timestamp;
        public int signalFlagQuality;
        public int heartRate;
        public int voTwo;
        public int cals;
        public int dcLevel;
        public int stepRate;
        public int user;

        /**
         * All eight values are positional ints, so arguments have to follow this declared order
         * exactly; the compiler cannot catch a swap.
         */
        public HeartRate (int timestamp, int signalFlagQuality, int heartRate, int voTwo, int cals, int dc_level, int step_rate, int user) {
            this.timestamp = timestamp;
            this.signalFlagQuality = signalFlagQuality;
            this.heartRate = heartRate;
            this.voTwo = voTwo;
            this.cals = cals;
            this.dcLevel = dc_level;
            this.stepRate = step_rate;
            this.user = user;
        }
    }

    public static class RawSensor {
        public int workoutUuid;
        public int rawSequence;
        public float x,y,z,q,r,s;

        /**
         * Stores the two ints and the six floats exactly as passed, in parameter order.
         */
        public RawSensor(int workoutUuid, int rawSequence, float x, float y , float z, float q, float r, float s) {
            this.workoutUuid = workoutUuid;
            this.rawSequence = rawSequence;
            this.x = x;
            this.y = y;
            this.z = z;
            this.q = q;
            this.r = r;
            this.s = s;
        }
    }

    /**
     * uploaded is an int rather than a boolean, and the device and harvestingType strings may be
     * null because they have no initial value.
     */
    public static class Workout {
        public int workoutUuid;
        public int startTimestamp;
        public int endTimestamp;
        public int user;
        public String device;
        public int uploaded;
        public String harvestingType;
        public int harvestingRound;
        public int harvestingStartTime;
        public int routineUid;
        public int sampleRate;

        public Workout(int workoutUuid, int startTimestamp, int endTimestamp, int user, String device, int uploaded, String harvestingType, int harvestingRound, int harvestingStartTime, int routineUid, int sampleRate) {
            this.workoutUuid = workoutUuid;
            this.startTimestamp = startTimestamp;
            this.endTimestamp = endTimestamp;
            this.user = user;
            this.device = device;
            this.uploaded = uploaded;
            this.harvestingType = harvestingType;
            this.harvestingRound = harvestingRound;
            this.harvestingStartTime = harvestingStartTime;
            this.routineUid = routineUid;
            this.sampleRate = sampleRate;
        }
    }

    /**
     * One recorded activity row. It holds both the recorded and the predicted values. formScore is
     * a char while predictedFormScore is a float, so the two are not interchangeable.
     */
    public static class ActivityInstance {
        public int activitySequence;
        public int startTimestamp;
        public int endTimestamp;
        public int activityClassUuid;
        public int reps;
        public float weight;
        public int userId;
        public int workoutUuid;
        public int predictedActivityClassUuid;
        public int predictedReps;
        public int activityUuid;
        public int routineUid;
        public char formScore;
        public float stability;
        public float predictedFormScore;
        public float predictedStability;
        public int swLap;
        public int swEla;
        public int swCal;
        public String device;
        public int distance;
        public String deviceModel;
        public int localPk;

        /**
         * Twenty-three positional parameters, many of them adjacent ints or floats. A caller must
         * follow this exact order, because a swapped pair still compiles.
         */
        public ActivityInstance(int activitySequence, int startTimestamp, int endTimestamp, int activityClassUuid, int reps, float weight, int userId, int workoutUuid, int predictedActivityClassUuid, int predictedReps, int activityUuid, int routineUid, char formScore, float stability, float predictedFormScore, float predictedStability, int swLap, int swEla, int swCal, String device, int distance, String deviceModel, int localPk) {
            this.activitySequence = activitySequence;
            this.startTimestamp = startTimestamp;
            this.endTimestamp = endTimestamp;
            this.activityClassUuid = activityClassUuid;
            this.reps = reps;
            this.weight = weight;
            this.userId = userId;
            this.workoutUuid = workoutUuid;
            this.predictedActivityClassUuid = predictedActivityClassUuid;
            this.predictedReps = predictedReps;
            this.activityUuid = activityUuid;
            this.routineUid = routineUid;
            this.formScore = formScore;
            this.stability = stability;
            this.predictedFormScore = predictedFormScore;
            this.predictedStability = predictedStability;
            this.swLap = swLap;
            this.swEla = swEla;
            this.swCal = swCal;
            this.device = device;
            this.distance = distance;
            this.deviceModel = deviceModel;
            this.localPk = localPk;
        }
    }

    public static class Tag {
        public int routineInstanceId;
        public int workoutUuid;
        public int activitySequence;
        public int rawSequence;
        public int sampleTimestamp;
        public String tagType;
        public int user;

        public Tag(int routineInstanceId, int workoutUuid, int activitySequence, int rawSequence, int sampleTimestamp, String tagType, int user) {
            this.routineInstanceId = routineInstanceId;
            this.workoutUuid = workoutUuid;
            this.activitySequence = activitySequence;
            this.rawSequence = rawSequence;
            this.sampleTimestamp = sampleTimestamp;
            this.tagType = tagType;
            this.user = user;
        }
    }

    public static class Assertion {
        /**
         * Fields use snake_case names, unlike most of the other holders. They are stored unchanged
         * by the constructor.
         */
        public String file_name;
        public int line_number;
        public String condition;
        public int count;
        public String device;

        public Assertion (String file_name, int line_number, String condition, int count, String device) {
            this.file_name = file_name;
            this.line_number = line_number;
            this.condition = condition;
            this.count = count;
            this.device = device;
        }
    }

    public static class DiagnosticPower {
        /**
         * usb_power and charging are ints here. The other measurements are floats.
         */
        public int transfer_time;
        public int time;
        public int usb_power;
        public int charging;
        public float charging_current;
        public float battery_voltage;
        public float temperature;
        public float level;
        public String device;

        public DiagnosticPower (int transfer_time, int time, int usb_power, int charging, float charging_current, float battery_voltage, float temperature, float level, String device) {
            this.transfer_time = transfer_time;
            this.time = time;
            this.usb_power = usb_power;
            this.charging = charging;
            this.charging_current = charging_current;
            this.battery_voltage = battery_voltage;
            this.temperature = temperature;
            this.level = level;
            this.device = device;
        }
    }

    public static class DiagnosticReset {
        public int transfer_time;
        public int time;
        /**
         * reason is kept as a raw int code.
         */
        public int reason;
        public String device;

        public DiagnosticReset (int transfer_time, int time, int reason, String device) {
            this.transfer_time = transfer_time;
            this.time = time;
            this.reason = reason;
            this.device = device;
        }
    }
}
