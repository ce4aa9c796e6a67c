/*
 * Bridges JavaScript actions from a Cordova web view to a Bluetooth wristband wrapper (myBle), a
 * motion engine and a local database cache (awdb). execute dispatches each action by name, and
 * most device actions are forwarded straight to myBle. Engine actions need a fixed order:
 * awEngineInit downloads models and initializes the engine, then awStartEngine schedules a tick
 * every 67 ms that polls sensor samples from myBle and sends non-rest predictions to the
 * registered prediction callback. Starting a workout schedules a 2-second heart-rate tick that
 * turns each sample into a calorie share, stores it and reports it. awEngineActivityDone or
 * awEngineGetFinalPredictions then write activity rows and return them as JSON, and
 * awSyncCacheToApi uploads the cache and answers the stored context when the UploadTask reports
 * back.
 */
package com.dratarel.android;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.dratarel.android.atlasdevice.AWApiCall;
import com.dratarel.android.atlasdevice.AWCommon;
import com.dratarel.android.atlasdevice.AWLocalDBCache;
import com.dratarel.android.engine.AWEngine;
import com.dratarel.android.engine.EnginePrediction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class acts as delegate for both SelnorexBluetooth and UploadTask, which call back into
 * getLocalCache, getLocalApi, fullSyncComplete and uploadTaskComplete at the end of the class.
 */
public class SelnorexPlugin extends CordovaPlugin implements UploadTask.Delegate, SelnorexBluetooth.Delegate {
    public static final String TAG = "SelnorexPlugin";
    /**
     * Static, so every plugin instance shares these four threads and the two runner handles below.
     * The prediction and heart-rate runners both run here, apart from the Cordova thread pool that
     * execute uses.
     */
    private static ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(4);
    /**
     * Created only in awEngineInit. Until then it is null, and getLocalApi and any
     * SelnorexBluetooth built earlier receive null.
     */
    private AWApiCall localApi;
    private static final int DEVICE_TYPE_WRIST = 1;
    private static final int ATLAS_ENGINE_DEVICE = 102;
    private static final String STM_VERSION = "1.2.376";
    /**
     * Set around each raw-sample write in the prediction tick. A tick that finds it set skips
     * writing that sample rather than waiting.
     */
    private boolean addRawLock;
    /**
     * Taken from the start-workout arguments. When true, raw samples, a harvesting session and
     * extra activity rows under adaptiveSessionUid are written to awdb.
     */
    private boolean logData;
    /**
     * Most recent heart-rate sample, with element 0 holding the rate. It is reused when the buffer
     * is empty, and awStartHeartRate resets it to null so nothing is logged until a first real
     * sample arrives.
     */
    private int[] lastHrSample;
    /**
     * A value of 1 selects the female calorie formula in the heart-rate tick; any other value
     * selects the male one.
     */
    private int gender;
    private int age;
    /**
     * Weight term of the calorie formula, set by the associate, start-workout and open-heart-rate
     * actions.
     */
    private int weightKilos;
    private Integer currentRep;
    private ArrayList<Integer> currentReps;
    /**
     * Running calorie total for the current workout. Each heart-rate tick adds to it, and
     * awHeartRateSampleInit and awStopHeartRate reset it to 0.
     */
    private float currentCals;
    /**
     * While true, the prediction tick feeds zeros to the engine but still logs the raw sample.
     */
    private boolean enginePaused;
    /**
     * Created on demand by the connect and associate actions, or replaced by
     * awSelnorexBluetoothInit. Most other device actions and both runners dereference it directly,
     * so one of those actions must run first.
     */
    SelnorexBluetooth myBle;
    /**
     * Local database cache, created and opened in awEngineInit. A SQLException from open is logged
     * and initialization continues.
     */
    private AWLocalDBCache awdb;
    private AWEngine engine;
    private int routineUid;
    private static final String ATLAS_MODELS = "peek-a-boo-cube";
    private Context context;
    /**
     * Written by each prediction tick and read only inside that tick.
     */
    private EnginePrediction currentPrediction;
    /**
     * True only after engine.initialize succeeds. awStartEngine will not schedule the runner while
     * it is false, and each tick checks it again.
     */
    private boolean engineInitialized;
    /**
     * Handle of the scheduled prediction task, kept so awStopEngine can cancel it. It is static,
     * like executor.
     */
    private static ScheduledFuture<?> predictRunner;
    private static ScheduledFuture<?> hrRunner;
    /**
     * Set just before the prediction runner is scheduled and cleared by awStopEngine. A start call
     * while it is true keeps the existing runner.
     */
    private boolean engineIsRunning;
    /**
     * Activity uid chosen by awEngineLoadActivity or awManualStartActivity, and written into the
     * activity rows by the finishing methods.
     */
    private int loadedActivityId;
    private float currentSample[];
    private int currentHrSample[];
    /**
     * Registered by awEngineSetPredictionCallback. Each non-rest prediction is sent to it, and it
     * is handed to awReconnectWorkout after repeated sensor misses.
     */
    private CallbackContext predictCallback;
    /**
     * Registered by awSetHeartRateCallback. Each heart-rate tick reports to it, and it is handed
     * to awReconnectWorkout after repeated heart-rate misses.
     */
    private CallbackContext hrCallback;
    private int sample;
    /**
     * Set by awHeartRateSampleInit and cleared only by pluginInitialize. awStartHeartRate returns
     * false until it is set.
     */
    private boolean hrInitialized;
    /**
     * Set by the first heart-rate tick, not when the task is scheduled. It is cleared by the stop,
     * end-workout and connect actions.
     */
    private boolean hrIsRunning;
    private float q;
    private float r;
    /**
     * x, y and z hold the first three values of the last polled sensor sample; they are fed to
     * engine.predict and to addRaw.
     */
    private float x;
    private float y;
    private float z;
    private float s;
    /**
     * Workout session uid in epoch seconds, set when a workout starts. Zero means no workout is
     * open, and awStartEngine then uses the current second.
     */
    private int sessionUid;
    /**
     * Index of logged raw samples. awStartEngine resets it to 0, and it is incremented after each
     * addRaw.
     */
    private int sampleNumber;
    /**
     * Start of the current activity in epoch seconds. Zero means no activity is open;
     * awEngineSaveFinalPredictions checks this before writing a manual row and resets it to zero
     * after saving.
     */
    private int manualSessionStartTime;
    private int manualSessionEndTime;
    /**
     * Uid for rows written only when logData is set. It is derived from manualSessionStartTime but
     * moved one second later when that equals sessionUid, so the two uids differ.
     */
    private int adaptiveSessionUid;
    /**
     * Counts consecutive prediction ticks without a sensor sample; the next sample resets it.
     */
    private int sensorMissCount;
    /**
     * Counts consecutive heart-rate ticks that found an empty buffer after a first sample; a fresh
     * sample resets it.
     */
    private int heartrateMissCount;
    /**
     * Context of the latest awSyncCacheToApi call, answered in uploadTaskComplete. The error paths
     * of awEngineSaveFinalPredictions also answer this field, since that method has no parameter
     * of that name.
     */
    private CallbackContext callbackContext;

    private UploadTask uploadTask;

    public Map<String, Map<String, Object>> discoveredDevices;
    public String deviceToReconnect;
    /**
     * Load for the current activity, set by awEngineSetActivityLoad. It is reset to 0 whenever an
     * activity or an engine run starts.
     */
    private int currentWeightLbs;

    @Override
    public void pluginInitialize() {
        Log.d(TAG, "[pluginInitialize]...");
        Calendar d = new GregorianCalendar();
        Log.d(TAG, "[pluginInitialize] date: " + d.toString());

        this.cordova.setActivityResultCallback(this);
        this.context = this.cordova.getActivity();

        engineInitialized = false;
        hrInitialized = false;
        predictCallback = null;
        hrCallback = null;
        this.sample = 0;
        this.engineIsRunning = false;
        this.hrIsRunning = false;
        this.sensorMissCount = 0;
        this.heartrateMissCount = 0;
        this.addRawLock = false;
        this.deviceToReconnect = null;
        this.logData = false;
        this.enginePaused = false;
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "[execute] " + action);

        if (action.equals("awEngineInit")) {
            // The three strings configure AWApiCall. The serial used for the model request is read
            // separately from myBle.
            final String apiSID = args.getString(0);
            final String apiSecret = args.getString(1);
            final String serial = args.getString(2);

            // Initialization downloads models, so it runs on the Cordova thread pool and execute
            // returns at once. The result arrives later on callbackContext.
            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    // Sent only while callbackContext is unfinished, because one failure path in
                    // awEngineInit answers on its own before returning false.
                    if (!awEngineInit(apiSID, apiSecret, serial, callbackContext) && !callbackContext.isFinished()) {
                        Responder.error(callbackContext).sendError("Could not initialize Atlas Motion Engine.");
                    }
                }
            });

            return true;
        } else if (action.equals("awEngineSetPredictionCallback")) {
            // Only stores the context; nothing is sent until the prediction runner produces a
            // result.
            awEngineSetPredictionCallback(callbackContext);
            return true;
        } else if (action.equals("awSetHeartRateCallback")) {
            awSetHeartRateCallback(callbackContext);
            return true;
        } else if (action.equals("awEngineGetFinalPredictions")) {
            // Fetching and storing final predictions writes to awdb, so it also runs off the
            // calling thread.
            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    awEngineGetFinalPredictions(callbackContext);
                }
            });

            return true;
        } else if (action.equals("awStartEngine")) {
            // A false return, given while the engine is not initialized, is handed straight to
            // Cordova, which treats it like an unknown action.
            return awStartEngine(callbackContext);
        } else if (action.equals("awStopEngine")) {
            awStopEngine(callbackContext);
            return true;
        } else if (action.equals("awEngineActivityDone")) {
            // The repCount from JavaScript is stored only when the engine produced no predictions;
            // otherwise the engine's reps are used.
            int repCount = args.getInt(0);
            awEngineActivityDone(callbackContext, repCount);

            return true;
        } else if (action.equals("awEngineSetActivityLoad")) {
            // Stores the load without sending a result. Every activity or engine start resets it
            // to 0, so it must be set after those.
            this.currentWeightLbs = args.getInt(0);
            return true;
        } else if (action.equals("awEnginePause")) {
            // Pause and resume only flip the flag the prediction tick reads; the runner keeps its
            // schedule.
            this.enginePaused = true;
            return true;
        } else if (action.equals("awEngineResume")) {
            this.enginePaused = false;
            return true;
        } else if (action.equals("awManualStartWorkout")) {
            int routineUid = args.getInt(0);
            int tempUid = (int) (System.currentTimeMillis() / 1000);
            // Starts a workout without the wristband. The finishing methods store this model
            // string with each activity row, and the assignment needs myBle to exist.
            myBle.deviceModel = "MANUAL";
            this.routineUid = routineUid;
            this.sessionUid = tempUid;
            this.manualSessionStartTime = tempUid;
            // The workout uid and the activity start are the same second here, so
            // adaptiveSessionUid is always one second later. For example, 1700 gives sessionUid
            // 1700 and adaptiveSessionUid 1701.
            this.adaptiveSessionUid = this.manualSessionStartTime == this.sessionUid ? this.manualSessionStartTime+1 : this.manualSessionStartTime;
            this.currentWeightLbs = 0;

            return true;
        } else if (action.equals("awManualEndWorkout")) {
            // Clearing all three marks no workout or activity as open, so the zero checks in the
            // finishing methods skip manual rows.
            this.sessionUid = 0;
            this.manualSessionStartTime = 0;
            this.adaptiveSessionUid = 0;
            return true;
        } else if (action.equals("awManualStartActivity")) {
            String actIdStr = args.getString(0);
            // Integer.parseInt throws NumberFormatException on a non-numeric id, and execute does
            // not catch it.
            loadedActivityId = Integer.parseInt(actIdStr);
            this.manualSessionStartTime = (int) (System.currentTimeMillis() / 1000);
            // An activity started in the same second as the workout would reuse sessionUid, so it
            // is moved one second on. With sessionUid 1000, a start of 1000 gives 1001 and a start
            // of 1005 gives 1005.
            this.adaptiveSessionUid = this.manualSessionStartTime == this.sessionUid ? this.manualSessionStartTime+1 : this.manualSessionStartTime;
            this.currentWeightLbs = 0;

            return true;
        } else if (action.equals("awSyncCacheToApi")) {
            awSyncCacheToApi(callbackContext);
            return true;
        } else if (action.equals("awSelnorexBluetoothInit")) {
            // Always builds a new SelnorexBluetooth, replacing any earlier one. It receives awdb
            // and localApi as they are now, which is null if awEngineInit has not run yet.
            myBle = new SelnorexBluetooth(this.cordova.getActivity().getApplication(), awdb, localApi, this, this.cordova, callbackContext);
            return true;
        } else if (action.equals("awSelnorexConnectAndSync")) {
            String deviceName = args.getString(0);
            // Connect actions clear this flag, so a later awStartHeartRate will schedule a runner
            // again.
            this.hrIsRunning = false;
            // Created on demand with this call's context, so the first connect or associate call
            // can also serve as Bluetooth init.
            if (myBle == null) {
                myBle = new SelnorexBluetooth(this.cordova.getActivity().getApplication(), awdb, localApi, this, this.cordova, callbackContext);
            }
            myBle.awConnectAndSync(deviceName, callbackContext);
            return true;
        } else if (action.equals("awSelnorexConnectAndSyncByMac")) {
            String macAddr = args.getString(0);
            this.hrIsRunning = false;

            if (myBle == null) {
                myBle = new SelnorexBluetooth(this.cordova.getActivity().getApplication(), awdb, localApi, this, this.cordova, callbackContext);
            }
            myBle.awConnectAndSyncByMac(macAddr, callbackContext);
            return true;
        } else if (action.equals("awSelnorexAssociate")) {
            String serial = args.getString(0);
            int userAge = args.getInt(1);
            int weight = args.getInt(2);
            int sex = args.getInt(3); // 0: male, 1: female
            int height = args.getInt(4);
            int timeFormat = args.getInt(5);
            int unitFormat = args.getInt(6);

            // The profile is kept here for the calorie formula as well as being sent to the
            // device.
            this.age = userAge;
            this.weightKilos = weight;
            this.gender = sex;

            if (myBle == null) {
                myBle = new SelnorexBluetooth(this.cordova.getActivity().getApplication(), awdb, localApi, this, this.cordova, callbackContext);
            }
            myBle.awAssociate(serial, userAge, weight, sex, height, timeFormat, unitFormat, callbackContext);
            return true;
        } else if (action.equals("awSelnorexAssociateByMac")) {
            String macAddr = args.getString(0);
            int userAge = args.getInt(1);
            int weight = args.getInt(2);
            int sex = args.getInt(3); // 0: male, 1: female
            int height = args.getInt(4);
            int timeFormat = args.getInt(5);
            int unitFormat = args.getInt(6);

            this.age = userAge;
            this.weightKilos = weight;
            this.gender = sex;

            if (myBle == null) {
                myBle = new SelnorexBluetooth(this.cordova.getActivity().getApplication(), awdb, localApi, this, this.cordova, callbackContext);
            }
            myBle.awAssociateByMac(macAddr, userAge, weight, sex, height, timeFormat, unitFormat, callbackContext);
            return true;
        } else if (action.equals("awSelnorexDisassociate")) {
            Log.d(TAG, "[awSelnorexDisassociate]");
            // Unlike connect and associate, this action and the device actions below assume myBle
            // already exists.
            myBle.awDisassociate(callbackContext);
            return true;
        } else if (action.equals("awSelnorexStartWorkout")) {
            Log.d(TAG, "[awSelnorexStartWorkout]");
            int userAge = args.getInt(0);
            int userWeight = args.getInt(1);
            int userGender = args.getInt(2);
            int userRoutineUid = args.getInt(3);
            // Index 4 decides whether raw data and adaptive rows are logged for this workout.
            boolean shouldLogData = args.getBoolean(4);

            this.age = userAge;
            this.weightKilos = userWeight;
            this.gender = userGender;
            this.routineUid = userRoutineUid;
            this.currentCals = 0;
            this.enginePaused = false;
            // The session uid is the current epoch second, so two workouts started within one
            // second share it.
            this.sessionUid = (int) (System.currentTimeMillis() / 1000);
            this.logData = shouldLogData;

            Log.d(TAG, "[awSelnorexStartWorkout] Starting workout: " + userAge + " | " + userWeight + " | " + userGender + " | dataShare: " + this.logData);
            // awHeartRateSampleInit must run first. It sets hrInitialized, without which
            // awStartHeartRate returns false, and zeroes the calorie total and miss count.
            awHeartRateSampleInit();
            awStartHeartRate();
            myBle.awStartWorkout(userAge, userWeight, userGender, callbackContext);

            return true;
        } else if (action.equals("awSelnorexEndWorkout")) {
            Log.d(TAG, "[awSelnorexEndWorkout]");
            // The heart-rate runner is stopped before the device is told to end the workout.
            this.hrIsRunning = false;
            awStopHeartRate();

            // Zeroing sessionUid lets a later awStartEngine open a new session from the current
            // second.
            this.sessionUid = 0;
            
            myBle.awEndWorkout(callbackContext);

            return true;
        } else if (action.equals("awSelnorexBluetoothStartScan")) {
            myBle.awStartScan(callbackContext);
            return true;
        } else if (action.equals("awSelnorexBluetoothStopScan")) {
            myBle.awStopScan(callbackContext);
            return true;
        } else if (action.equals("awSelnorexBluetoothGetDevices")) {
            myBle.awGetBluetoothDevices(callbackContext);
            return true;
        } else if (action.equals("awSelnorexBluetoothConnect")) {
            String deviceSerial = args.getString(0);
            myBle.awConnectBySerialNo(deviceSerial, callbackContext);
            return true;
        } else if (action.equals("awSelnorexBluetoothConnectByMac")) {
            String macAddr = args.getString(0);
            myBle.awConnectByMAC(macAddr, callbackContext);
            return true;
        } else if (action.equals("awSelnorexDisconnect")) {
            myBle.awDisconnect(callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetSN")) {
            myBle.awGetSN(callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetDeviceVersion")) {
            myBle.awGetDeviceVersion(callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetDeviceTime")) {
            myBle.awGetDeviceTime(callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetDeviceTime")) {
            myBle.awSetDeviceTime(callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetBatteryPower")) {
            myBle.awGetBatteryPower(callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetUnit")) {
            myBle.awGetUnit(callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetUnit")) {
            int unit = args.getInt(0);
            myBle.awSetUnit(unit, callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetTimeFormat")) {
            myBle.awGetTimeFormat(callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetTimeFormat")) {
            int timeFormat = args.getInt(0);
            myBle.awSetTimeFormat(timeFormat, callbackContext);
            return true;
        } else if (action.equals("awSelnorexRestoreFactory")) {
            myBle.awRestoreFactory(callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetUserInfo")) {
            myBle.awGetUserInfo(callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetUserInfo")) {
            int userAge = args.getInt(0);
            int userWeight = args.getInt(1);
            int userGender = args.getInt(2);
            int userHeight = args.getInt(3);
            // The order differs from the arguments: age, weight, gender and height arrive and are
            // passed as gender, age, height and weight.
            myBle.awSetUserInfo(userGender, userAge, userHeight, userWeight, callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetGoalSetting")) {
            myBle.awGetGoalSetting(callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetStepGoal")) {
            int steps = args.getInt(0);
            myBle.awSetStepGoal(steps, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetCaloriesGoal")) {
            int cals = args.getInt(0);
            myBle.awSetCaloriesGoal(cals, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetDistanceGoal")) {
            int dist = args.getInt(0);
            myBle.awSetDistanceGoal(dist, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetSleepGoal")) {
            int sleep = args.getInt(0);
            myBle.awSetSleepGoal(sleep, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetMotionTimeGoal")) {
            int mTime = args.getInt(0);
            myBle.awSetMotionTimeGoal(mTime, callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetSportSleepMode")) {
            myBle.awGetSportSleepMode(callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetTotalSportSleepCount")) {
            myBle.awGetTotalSportSleepCount(callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetTotalHeartRateCount")) {
            myBle.awGetTotalHeartRateCount(callbackContext);
            return true;
        } else if (action.equals("awSelnorexDeleteSportData")) {
            myBle.awDeleteSportData(callbackContext);
            return true;
        } else if (action.equals("awSelnorexDeleteSleepData")) {
            myBle.awDeleteSleepData(callbackContext);
            return true;
        } else if (action.equals("awSelnorexDeleteHeartRateData")) {
            myBle.awDeleteHeartRateData(callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetSportData")) {
            myBle.awGetSportData(callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetSleepData")) {
            myBle.awGetSleepData(callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetHeartRateData")) {
            myBle.awGetHeartRateData(callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetAutoSleep")) {
            myBle.awGetAutoSleep(callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetAutoSleep")) {
            int mode = args.getInt(0);
            int startHour = args.getInt(1);
            int startMinute= args.getInt(2);
            int stopHour = args.getInt(3);
            int stopMinute = args.getInt(4);
            // The mode is read first from args but passed last.
            myBle.awSetAutoSleep(startHour, startMinute, stopHour, stopMinute, mode, callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetAutoHeartRateFrequency")) {
            myBle.awGetAutoHeartRateFrequency(callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetAutoHeartRate")) {
            int minutes = args.getInt(0);
            myBle.awSetAutoHeartRate(minutes, callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetHeartRateAlarmThreshold")) {
            myBle.awGetHeartRateAlarmThreshold(callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetHeartRateAlarmThreshold")) {
            int minHr = args.getInt(0);
            int maxHr = args.getInt(1);
            int sw = args.getInt(2);
            // Arrives as minHr, maxHr and switch, and is passed with the switch first.
            myBle.awSetHeartRateAlarmThreshold(sw, minHr, maxHr, callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetSwitchSetting")) {
            myBle.awGetSwitchSetting(callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetSwitchSettingAntiLost")) {
            boolean onOff = args.getBoolean(0);
            Log.i(TAG, "[awSelnorexSetSwitchSettingAntiLost] " + args);
            Log.i(TAG, "[awSelnorexSetSwitchSettingAntiLost] " + args.getBoolean(0) + " | " + onOff);
            myBle.awSetSwitchSettingAntiLost(onOff, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetSwitchSettingAutoSync")) {
            boolean onOff = args.getBoolean(0);
            myBle.awSetSwitchSettingAutoSync(onOff, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetSwitchSettingCalendar")) {
            boolean onOff = args.getBoolean(0);
            myBle.awSetSwitchSettingCalendar(onOff, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetSwitchSettingIncomeCall")) {
            boolean onOff = args.getBoolean(0);
            myBle.awSetSwitchSettingIncomeCall(onOff, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetSwitchSettingLowPower")) {
            boolean onOff = args.getBoolean(0);
            myBle.awSetSwitchSettingLowPower(onOff, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetSwitchSettingMail")) {
            boolean onOff = args.getBoolean(0);
            myBle.awSetSwitchSettingMail(onOff, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetSwitchSettingMissCall")) {
            boolean onOff = args.getBoolean(0);
            myBle.awSetSwitchSettingMissCall(onOff, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetSwitchSettingRaiseWake")) {
            boolean onOff = args.getBoolean(0);
            myBle.awSetSwitchSettingRaiseWake(onOff, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetSwitchSettingRing")) {
            boolean onOff = args.getBoolean(0);
            myBle.awSetSwitchSettingRing(onOff, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetSwitchSettingSecondRemind")) {
            boolean onOff = args.getBoolean(0);
            myBle.awSetSwitchSettingSecondRemind(onOff, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetSwitchSettingSedentary")) {
            boolean onOff = args.getBoolean(0);
            myBle.awSetSwitchSettingSedentary(onOff, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetSwitchSettingSensor")) {
            boolean onOff = args.getBoolean(0);
            myBle.awSetSwitchSettingSensor(onOff, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetSwitchSettingSleep")) {
            boolean onOff = args.getBoolean(0);
            myBle.awSetSwitchSettingSleep(onOff, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetSwitchSettingSleepState")) {
            boolean onOff = args.getBoolean(0);
            myBle.awSetSwitchSettingSleepState(onOff, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetSwitchSettingSMS")) {
            boolean onOff = args.getBoolean(0);
            myBle.awSetSwitchSettingSMS(onOff, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetSwitchSettingSocial")) {
            boolean onOff = args.getBoolean(0);
            myBle.awSetSwitchSettingSocial(onOff, callbackContext);
            return true;
        } else if (action.equals("awSelnorexOpenSensor")) {
            myBle.awOpenSensor(callbackContext);
            return true;
        } else if (action.equals("awSelnorexCloseSensor")) {
            myBle.awCloseSensor(callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetReminderCount")) {
            myBle.awGetReminderCount(callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetReminder")) {
            myBle.awGetReminder(callbackContext);
            return true;
        } else if (action.equals("awSelnorexAddReminder")) {
            // The cast keeps only the low 8 bits, so a type of 200 becomes -56.
            byte type = (byte) args.getInt(0);
            int hour = args.getInt(1);
            int minute = args.getInt(2);
            int cycle = args.getInt(3);
            boolean shock = args.getBoolean(4);
            String mContent = args.getString(5);
            myBle.awAddReminder(type, hour, minute, cycle, shock, mContent, callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetReminder")) {
            int id = args.getInt(0);
            byte type = (byte) args.getInt(1);
            int year = args.getInt(2);
            int month = args.getInt(3);
            int day = args.getInt(4);
            int hour = args.getInt(5);
            int minute = args.getInt(6);
            int cycle = args.getInt(7);
            boolean shock = args.getBoolean(8);
            String mContent = args.getString(9);
            myBle.awSetReminder(id, type, year, month, day, hour, minute, cycle, shock, mContent, callbackContext);
            return true;
        } else if (action.equals("awSelnorexDeleteReminder")) {
            int id = args.getInt(0);
            byte type = (byte) args.getInt(1);
            int year = args.getInt(2);
            int month = args.getInt(3);
            int day = args.getInt(4);
            int hour = args.getInt(5);
            int minute = args.getInt(6);
            int cycle = args.getInt(7);
            boolean shock = args.getBoolean(8);
            String mContent = args.getString(9);
            myBle.awDeleteReminder(id, type, year, month, day, hour, minute, cycle, shock, mContent, callbackContext);
            return true;
        } else if (action.equals("awSelnorexOpenHeartRate")) {
            int userAge = args.getInt(0);
            int userWeight = args.getInt(1);
            int userGender = args.getInt(2);

            this.age = userAge;
            this.weightKilos = userWeight;
            this.gender = userGender;

            myBle.awOpenHeartRate(userAge, userWeight, userGender, callbackContext);
            return true;
        } else if (action.equals("awSelnorexCloseHeartRate")) {
            myBle.awCloseHeartRate(callbackContext);
            return true;
        } else if (action.equals("awSelnorexGoToUpdate")) {
            myBle.awGoToUpdate(callbackContext);
            return true;
        } else if (action.equals("awSelnorexSetInactivityAlert")) {
            int inactivityEnabled = args.getInt(0);
            int startAlertHour = args.getInt(1);
            int startAlertMinute = args.getInt(2);
            int stopAlertHour = args.getInt(3);
            int stopAlertMinute = args.getInt(4);
            int monday = args.getInt(5);
            int tuesday = args.getInt(6);
            int defaultValue = args.getInt(7);
            myBle.awSetInactivityAlert(inactivityEnabled, startAlertHour, startAlertMinute, stopAlertHour, stopAlertMinute, monday, tuesday, defaultValue, callbackContext);
            return true;
        } else if (action.equals("awSelnorexGetInactivityAlert")) {
            myBle.awGetInactivityAlert(callbackContext);
            return true;
        } else if (action.equals("awSelnorexIsConnected")) {
            myBle.awIsConnected(callbackContext);
            return true;
        } else if (action.equals("awEngineLoadActivity")) {
            String actIdStr = args.getString(0);
            // The id arrives as a string and is parsed here; a non-numeric value throws
            // NumberFormatException out of execute.
            int actId = Integer.parseInt(actIdStr);
            awEngineLoadActivity(actId, callbackContext);

            return true;
        } else if (action.equals("awSetPictureCallback")) {
            myBle.awSetPictureCallback(callbackContext);
            return true;
        } else if (action.equals("awClearPictureCallback")) {
            myBle.awClearPictureCallback(callbackContext);
            return true;
        } else if (action.equals("awEditActivity")) {
            int activityPk = args.getInt(0);
            int startTime = args.getInt(1);
            int stopTime = args.getInt(2);

            // Forwards straight to awdb, which exists only after awEngineInit, and sends no
            // result.
            awdb.editActivity(activityPk, startTime, stopTime);

            return true;
        }

        // Unknown actions get an error and a false return.
        Responder.error(callbackContext).sendError("unknown action: " + action).log(TAG, "[execute]");
        return false;
    }

    /**
     * Builds the database, API client and engine, downloads the models for this device and
     * initializes the engine, returning false on any failure. It requires exactly one non-empty
     * rest model, one non-empty hyperparams model and at least one non-empty activity model.
     */
    private boolean awEngineInit(String apiSID, String apiSecret, String serial, CallbackContext callbackContext) {
        awdb = new AWLocalDBCache(this.context);
        try {
            // A SQLException from open is only logged, and initialization goes on.
            awdb.open();
        } catch(SQLException e) {
            Log.e(TAG, e.toString());
        }

        // Each call replaces any previous API client and engine with new instances.
        localApi = new AWApiCall(apiSID, apiSecret, serial);

        engine = new AWEngine();

        // A pointer size other than 4 or 8 bytes stops initialization. The size is also sent as a
        // string with the model request.
        int OS_PointerBytes = engine.getPointerSize();
        if (OS_PointerBytes == 4 || OS_PointerBytes == 8) {
            // it doesn't matter whether its 32 or 64 bit
        } else {
            Log.d(TAG, "Invalid pointer size: " + Integer.toString(OS_PointerBytes));
            return false;
        }

        List<AWCommon.ActivityModel> models;

        try {
            String pointerSize = Integer.toString(OS_PointerBytes);
            // An empty serial is sent when no wristband object or serial is known yet.
            String dSerial = (myBle != null && myBle.deviceSerial != null) ? myBle.deviceSerial : "";

            // Any exception from the download is logged and turns into a false return.
            models = localApi.getAllModelsForUser(null, "0.0.0", pointerSize, dSerial, 201);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return false;
        }

        if (models == null) {
            Log.d(TAG, "Could not download magic: models == null");
            return false;
        }

        if (models.isEmpty()) {
            Log.d(TAG, "Could not download magic: no models");
            return false;
        }

        List<String> modelObjs = new ArrayList<String>();
        String restData = null;
        String hyperparamsData = null;

        Log.d(TAG, "[awEngineInit] Initializing engine with model count: " + Integer.toString(modelObjs.size()));

        // sort the downloaded models into rest, hyperparams and activity models
        for (int i = 0; i < models.size(); i++) {
            // A second rest or hyperparams entry, or an empty one, fails initialization at once,
            // while an empty activity model is only skipped with a log line. For example, rest,
            // hyperparams, an empty model and a non-empty one leave modelObjs with one entry.
            AWCommon.ActivityModel curModel = models.get(i);

            if (curModel.name.equals("rest")) {
                if (restData != null) {
                    Log.d(TAG, "duplicate rest");
                    return false;
                }

                if (curModel.modelData.length() < 1) {
                    Log.d(TAG, "empty rest modelData");
                    return false;
                }

                restData = curModel.modelData;
            } else if (curModel.name.equals("hyperparams")) {
                if (hyperparamsData != null) {
                    Log.d(TAG, "duplicate hyperparams");
                    return false;
                }

                if (curModel.modelData.length() < 1) {
                    Log.d(TAG, "empty hyperparams modelData");
                    return false;
                }

                hyperparamsData = curModel.modelData;
            } else {
                if (curModel.modelData.length() > 0) {
                    modelObjs.add(curModel.modelData);
                    Log.d(TAG, "Adding model: " + curModel.name);
                } else {
                    Log.d(TAG, "No model data for: " + curModel.name);
                }
            }
        }

        // The early returns up to this point only log; execute then answers callbackContext with
        // an error.
        if (restData == null) {
            Log.d(TAG, "rest not found");
            return false;
        }

        if (hyperparamsData == null) {
            Log.d(TAG, "hyperparams not found");
            return false;
        }

        if (modelObjs.isEmpty()) {
            Log.d(TAG, "activity models not found");
            return false;
        }

        // init engine with hyperparams, rest and activity model data
        engineInitialized = engine.initialize(hyperparamsData, restData, modelObjs);

        if (!engineInitialized) {
            Responder.error(callbackContext).sendError("Could not initialize Atlas Motion Engine.");
            Log.d(TAG, "could not initialize engine");
            return false;
        }

        // The success answer is sent from the worker thread that execute started.
        Responder.ok(callbackContext).sendOK();
        Log.d(TAG, "ENGINE HAS BEEN INITIALIZED.");

        return true;
    }

    /**
     * Prepares a heart-rate run without scheduling anything, and always returns true.
     */
    private boolean awHeartRateSampleInit() {
        this.currentCals = 0;
        this.heartrateMissCount = 0;

        this.hrInitialized = true;
        Log.d(TAG, "HEART RATE HAS BEEN INITIALIZED.");
        return true;
    }

    /**
     * Replaces any earlier prediction callback, so only the latest registration receives results.
     */
    private boolean awEngineSetPredictionCallback(CallbackContext callbackContext) {
        this.predictCallback = callbackContext;
        return true;
    }

    /**
     * Replaces any earlier heart-rate callback, so only the latest registration receives samples.
     */
    private boolean awSetHeartRateCallback(CallbackContext callbackContext) {
        this.hrCallback = callbackContext;
        return true;
    }

    /**
     * Opens a new activity at the current second, keeping an existing sessionUid, then schedules
     * the prediction tick unless the engine is uninitialized or already running. The session
     * fields are reset before the initialization check, so a refused start still moves
     * manualSessionStartTime and zeroes the load.
     */
    private boolean awStartEngine(CallbackContext callbackContext) {
        final SelnorexPlugin self = this;
        Log.d(TAG, "[awStartEngine] called");
        Log.d(TAG, "[awStartEngine] engineInitialized: " + engineInitialized);

        int tempUid = (int) (System.currentTimeMillis() / 1000);
        if (this.sessionUid == 0) {
            this.sessionUid = tempUid;
        }
        this.manualSessionStartTime = tempUid;
        // When no workout was open, sessionUid was just set to this same second, so
        // adaptiveSessionUid becomes one second later.
        this.adaptiveSessionUid = this.manualSessionStartTime == this.sessionUid ? this.manualSessionStartTime+1 : this.manualSessionStartTime;
        this.currentWeightLbs = 0;
        this.sampleNumber = 0;

        if (!engineInitialized) {
            Log.d(TAG, "[awStartEngine] Engine is not initialized");
            return false;
        }

        // A second start while running keeps the existing runner and still returns true, though
        // the session fields above have already been reset.
        if (this.engineIsRunning) {
            Log.d(TAG, "[awStartEngine] Already running...");
            return true;
        }

        // Runs every 67 ms, about 15 ticks per second. engineIsRunning turns true as the runner is
        // scheduled, so a tick still running after a stop cannot set it again.
        this.engineIsRunning = true;
        predictRunner = executor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // The whole tick is wrapped because scheduleAtFixedRate suppresses all further
                // runs once a run throws; here a failure only loses that tick.
                try {
                    if (engineInitialized) {
                        // A null from poll means no sample was queued and counts as a miss for
                        // this tick.
                        currentSample = myBle.sensorBuffer.poll();

                        if (currentSample == null) {
                            self.sensorMissCount++;

                            // At one tick every 67 ms, 30 misses is about two seconds without
                            // samples (30 × 67 = 2010 ms). The count is not reset when a reconnect
                            // is requested, so each further empty tick asks again while bleStatus
                            // stays IDLE.
                            int missThres = 30;

                            if (sensorMissCount >= missThres && myBle.bleStatus == SelnorexBluetooth.SelnorexBluetoothStatus.IDLE) {
                                Log.d(TAG, "[awStartEngine] Missed " + missThres + " sensor samples in a row, need to try to reconnect...");
                                myBle.awReconnectWorkout(self.predictCallback);
                            }

                            return;
                        }

                        // Any sample ends the miss streak.
                        sensorMissCount = 0;

                        x = currentSample[0];
                        y = currentSample[1];
                        z = currentSample[2];

                        if (enginePaused) {
                            // feed zeros while paused; the raw sample is still logged
                            currentPrediction = engine.predict(0f, 0f, 0f, 0f, 0f, 0f);
                        } else {
                            currentPrediction = engine.predict(x, y, z, 0f, 0f, 0f);
                        }

                        // Coach reps are read on every tick, even for a null or rest prediction,
                        // and they are what JavaScript receives; currentPrediction.reps is only
                        // logged.
                        int coachReps = engine.getCoachRepCount();

                        // The raw sample is written before the null check on the prediction, so
                        // every polled sample is logged while logData is set. sampleNumber
                        // advances only for samples actually written.
                        if (logData && !addRawLock) {
                            addRawLock = true;
                            awdb.addRaw(adaptiveSessionUid, sampleNumber++, x, y, z, 0f, 0f, 0f, 1, "T");
                            addRawLock = false;
                        }

                        // A null prediction ends the tick after logging, with nothing sent.
                        if (currentPrediction == null) {
                            return;
                        }

                        if (currentPrediction.activityName.equals("Rest")) {
                            // nothing is reported while resting
                        } else {
                            JSONObject resultsObj = new JSONObject();
                            resultsObj.put("activity", currentPrediction.activityName);
                            resultsObj.put("reps", coachReps);
                            // Sends {"activity": name, "reps": coachReps} to the prediction
                            // callback on each non-rest tick.
                            Responder.ok(predictCallback, true).sendOK(resultsObj);

                            Log.v(TAG, "[awStartEngine] " + currentPrediction.activityName + " | Current Reps: " + currentPrediction.reps + " | Coach Reps: " + coachReps);
                        }
                    }

                } catch (JSONException e) {
                    Log.d(TAG, "[awStartEngine] error encoding json: " + e.toString());
                } catch (Exception e) {
                    Log.d(TAG, "[awStartEngine] predict bad stuff: " + e.toString());
                }
            }
        }, 0, 67, TimeUnit.MILLISECONDS);

        // With logging on, a harvesting session keyed by adaptiveSessionUid is recorded once per
        // scheduled run, after the runner starts.
        if (logData) {
            this.awdb.addHarvestingSession(this.adaptiveSessionUid, this.adaptiveSessionUid, this.adaptiveSessionUid);
            Log.d(TAG, "[awStartEngine] Adding harvesting session with Session UID: " + this.adaptiveSessionUid);
        }

        return true;
    }

    /**
     * Cancels the runner and records the end time. It always returns true and sends nothing on
     * callbackContext.
     */
    private boolean awStopEngine(CallbackContext callbackContext) {
        Log.d(TAG, "[awStopEngine] called");

        // stop the prediction runner, if one was ever scheduled
        if (predictRunner != null) {
            // cancel(false) lets a tick that is already running finish, so one more prediction may
            // still be sent after the stop.
            predictRunner.cancel(false);
        }
        this.engineIsRunning = false;
        // awEngineGetFinalPredictions relies on this end time, while awEngineActivityDone sets its
        // own.
        this.manualSessionEndTime = (int) (System.currentTimeMillis() / 1000);

        return true;
    }

    /**
     * Schedules a tick every 2000 ms that takes the newest heart-rate sample, adds its calorie
     * share to currentCals, stores it in awdb and sends heartrate, timestamp and calories to
     * hrCallback. It returns false when awHeartRateSampleInit has not run, and true without
     * scheduling when a run is already marked.
     */
    private boolean awStartHeartRate() {
        final SelnorexPlugin self = this;
        Log.d(TAG, "[awStartHeartRate] called");

        // Cleared even when the call then returns early.
        this.lastHrSample = null;
        
        if (!this.hrInitialized) {
            Log.d(TAG, "[awStartHeartRate] HR is not initialized");
            return false;
        }

        if (this.hrIsRunning) {
            Log.d(TAG, "[awStartHeartRate] HR is already running.");
            return true;
        }

        hrRunner = executor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // The flag is set by the tick itself, so it becomes true only once the first run
                // has begun.
                self.hrIsRunning = true;

                try {

                    // heartRateLock is shared with SelnorexBluetooth, and a tick that finds it
                    // held is skipped instead of waiting.
                    if (myBle.heartRateLock || myBle.heartRateBuffer == null) {
                        Log.d(TAG, "[awHeartRateSampleInit] Poll HR locked, or null, skipping this one...");
                        return;
                    }

                    // The lock is held only around the poll. The generic catch below releases it
                    // again in case poll throws.
                    myBle.heartRateLock = true;

                    int readHrSample[] = myBle.heartRateBuffer.poll();

                    myBle.heartRateLock = false;

                    if (readHrSample != null) {
                        lastHrSample = readHrSample;
                        heartrateMissCount = 0;
                    } else {
                        // Before any sample has arrived there is nothing to repeat, so the tick
                        // returns without logging or counting a miss.
                        if (readHrSample == null && lastHrSample == null) {
                            Log.d(TAG, "[awHeartRateSampleInit] No initial heart rate sample, not logging anything yet...");
                            return;
                        }

                        heartrateMissCount++;
                        Log.d(TAG, "[awHeartRateSampleInit] Buffer underflow, using last hr sample. Miss count: " + heartrateMissCount);

                        // Four misses at one tick per 2000 ms is about 8 seconds without fresh
                        // data. As with the sensor runner, the count keeps growing and each
                        // further empty tick asks again while bleStatus is IDLE.
                        int missThres = 4;

                        if (heartrateMissCount >= missThres && myBle.bleStatus == SelnorexBluetooth.SelnorexBluetoothStatus.IDLE) {
                            Log.d(TAG, "[awHeartRateSampleInit] Missed hr samples " + missThres + " times now, need to try to reconnect...");
                            myBle.awReconnectWorkout(self.hrCallback);
                        }
                    }

                    int timestamp = (int) (System.currentTimeMillis() / 1000);

                    float weight = weightKilos;
                    float a = age;
                    // Element 0 of the sample is the heart rate; after a miss it comes from the
                    // previous sample.
                    float hr = lastHrSample[0];

                    float cals = 0f;
                    float minutes = 60;

                    if (gender == 1) { // female
                        float m1 = (float) 0.4472;
                        float b1 = (float) -20.4022;
                        float m2 = (float) -0.1263;
                        float m3 = (float) 0.0740;

                        // Example: hr 40, weight 60 and age 20 give 17.888 − 20.4022 − 7.578 +
                        // 1.48 = −8.6122, which stays negative and is clamped to 0 below.
                        cals = m1*hr + b1 + m2*weight + m3*a;
                        cals = cals / 4.184f;
                        // share of one sample taken every 2 seconds
                        cals = cals*minutes*(2f/3600f);
                    } else { // male
                        float m1 = (float) 0.6309;
                        float b1 = (float) -55.0969;
                        float m2 = (float) 0.1988;
                        float m3 = (float) 0.2017;

                        // Example: hr 120, weight 80 and age 30 give 75.708 − 55.0969 + 15.904 +
                        // 6.051 = 42.5661. Divided by 4.184 that is about 10.1735, and times 60 ×
                        // 2/3600 it adds about 0.339 per tick.
                        cals = m1*hr + b1 + m2*weight + m3*a;
                        cals = cals / 4.184f;
                        // share of one sample taken every 2 seconds
                        cals = cals*minutes*(2f/3600f);
                    }

                    // Low heart rates can make the formula negative, and clamping keeps the
                    // running total from going down.
                    cals = cals > 0 ? cals : 0;
                    self.currentCals += cals;

                    // Truncated for storage and display, so a running total of 2.9 is reported as
                    // 2 until it passes 3.
                    int uiCals = (int) currentCals;

                    Log.v(TAG, "[heartRateResultCallback] Logging HR: " + lastHrSample[0] + " | time: " + timestamp + " | cals: " + uiCals);
                    // Each tick writes a row, including ticks that repeat the last sample after a
                    // miss.
                    awdb.addHeartRate(timestamp, 0, lastHrSample[0], 0, uiCals, 0, 0, 0);

                    JSONObject resultsObj = new JSONObject();
                    resultsObj.put("heartrate", lastHrSample[0]);
                    resultsObj.put("timestamp", timestamp);
                    resultsObj.put("calories", uiCals);
                    // Sends {"heartrate", "timestamp", "calories"} to the heart-rate callback,
                    // with the timestamp in epoch seconds.
                    Responder.ok(hrCallback, true).sendOK(resultsObj);
                } catch (JSONException e) {
                    Log.d(TAG, "[awHeartRateSampleInit] error encoding json: " + e.toString());
                } catch (Exception e) {
                    Log.d(TAG, "[awHeartRateSampleInit] unknown exception: " + e.toString());
                    // Releases the lock in case the exception was thrown while it was held.
                    myBle.heartRateLock = false;
                }
            }
        }, 0, 2000, TimeUnit.MILLISECONDS);

        return true;
    }

    /**
     * currentCals is zeroed before cancel(false), so a tick that is already running may still
     * finish and add its share afterwards.
     */
    private boolean awStopHeartRate() {
        Log.d(TAG, "[awStopHeartRate] called");

        this.currentCals = 0;

        // stop the heart rate runner, if one was ever scheduled
        if (hrRunner != null) {
            hrRunner.cancel(false);
        }
        this.hrIsRunning = false;

        return true;
    }

    /**
     * Configures the engine for one activity uid and answers {"results": "ok"}. Only JSONException
     * is caught, so an exception from configureActivity propagates out of execute.
     */
    private boolean awEngineLoadActivity(int uid, CallbackContext callbackContext) {
        Log.d(TAG, "[awEngineLoadActivity] called on uid: " + uid);
        this.loadedActivityId = uid;

        JSONObject resultsObj;
        PluginResult pluginResult;

        // load activity by UID
        try {
            engine.configureActivity(uid);

            resultsObj = new JSONObject();
            resultsObj.put("results", "ok");
            pluginResult = new PluginResult(PluginResult.Status.OK, resultsObj.toString());
        } catch (JSONException e) {
            Log.d(TAG, "[awEngineLoadActivity] error encoding json: " + e.toString());
            // Fixed error body, sent when building the success JSON fails.
            String errStr = "{\"results\": \"failed\", \"activities\": []}";
            pluginResult = new PluginResult(PluginResult.Status.ERROR, errStr);
        }

        callbackContext.sendPluginResult(pluginResult);
        return true;
    }

    /**
     * Runs on the Cordova thread pool. It fetches the engine's final predictions, lets
     * awEngineSaveFinalPredictions store and merge them, and answers {"results": "ok",
     * "activities": [...]} or {"results": "failed"}.
     */
    private boolean awEngineGetFinalPredictions(CallbackContext callbackContext) {
        JSONObject resultsObj;
        JSONArray rjson;
        EnginePrediction[] finalPredictions;

        Log.d(TAG, "[awEngineGetFinalPredictions] called");
        // A null model defaults to "201" before any row is written, since each row stores
        // myBle.deviceModel.
        if (myBle.deviceModel == null) {
            myBle.deviceModel = "201";
        }

        Log.d(TAG, "[awEngineGetFinalPredictions] deviceSerial: " + this.myBle.deviceSerial + " | model: " + this.myBle.deviceModel);
        finalPredictions = engine.getFinalPredictions();

        try {
            resultsObj = new JSONObject();
            rjson = this.awEngineSaveFinalPredictions(finalPredictions);
            resultsObj.put("results", "ok");
            resultsObj.put("activities", rjson);
            Responder.ok(callbackContext).send(resultsObj);
        } catch (JSONException e) {
            Log.d(TAG, "[awEngineSaveFinalPredictions] error encoding json: " + e.toString());

            resultsObj = new JSONObject();

            try {
                resultsObj.put("results", "failed");
            } catch (JSONException e2) {
                // this doesn't happen...
            }
            
            Responder.error(callbackContext).send(resultsObj);
        }

        return true;
    }

    /**
     * Closes the current activity at the current second. With no engine predictions, it writes a
     * manual activity row carrying the repCount JavaScript supplied, plus an adaptive copy when
     * logging; otherwise awEngineSaveFinalPredictions writes and merges the engine's rows. Either
     * way the answer has the same shape as awEngineGetFinalPredictions.
     */
    private boolean awEngineActivityDone(CallbackContext callbackContext, int repCount) {
        Log.d(TAG, "[awEngineActivityDone] called");
        if (myBle.deviceModel == null) {
            myBle.deviceModel = "201";
        }

        this.manualSessionEndTime = (int) (System.currentTimeMillis() / 1000);

        String deviceSerial = myBle.deviceSerial;
        JSONArray rjson;
        JSONObject resultsObj;

        Log.d(TAG, "[awEngineActivityDone] deviceSerial: " + deviceSerial + " | model: " + this.myBle.deviceModel);

        rjson = new JSONArray();
        EnginePrediction[] finalPredictions;
        finalPredictions = engine.getFinalPredictions();

        if (finalPredictions.length == 0) {
            // The adaptive copy is written only while an activity is open, that is, when
            // manualSessionStartTime is not 0, and passes that start plus one second. The session
            // row below is written regardless.
            if (this.logData && this.manualSessionStartTime != 0) {
                Log.d(TAG, "[awEngineActivityDone] Adding activity: " + this.manualSessionStartTime + " | " + this.manualSessionEndTime + " | " + this.adaptiveSessionUid + " | ");
                awdb.addActivity(this.adaptiveSessionUid, 0, 0, this.loadedActivityId, this.loadedActivityId, repCount, 1, this.currentWeightLbs, this.manualSessionStartTime+1, this.manualSessionEndTime, 0, this.routineUid, 0, 0, 'C', 0, 0, 0, 0, 0, deviceSerial, this.myBle.deviceModel);
            }

            int activityPk = this.awdb.addActivity(this.sessionUid, 0, 0, this.loadedActivityId, this.loadedActivityId, repCount, 0, this.currentWeightLbs, this.manualSessionStartTime, this.manualSessionEndTime, 0, this.routineUid, 0, 0, 'C', 0, 0, 0, 0, 0, deviceSerial, this.myBle.deviceModel);

            try {
                // The manual entry carries uid, reps, startTime, stopTime and the activityPk that
                // awdb returned, matching the fields the engine path adds.
                JSONObject curPrediction = new JSONObject();
                curPrediction.put("uid", new Integer(this.loadedActivityId));
                curPrediction.put("reps", new Integer(repCount));
                curPrediction.put("startTime", new Integer(this.manualSessionStartTime));
                curPrediction.put("stopTime", new Integer(this.manualSessionEndTime));
                curPrediction.put("activityPk", activityPk);

                rjson.put(curPrediction);
            } catch (JSONException e) {
                Log.d(TAG, "[awEngineActivityDone] error encoding manual activity json: " + e.toString());

                resultsObj = new JSONObject();

                try {
                    resultsObj.put("results", "failed");
                } catch (JSONException e2) {
                    // this doesn't happen...
                }
            
                Responder.error(callbackContext).send(resultsObj);
            }
        } else {
            // Only this path resets manualSessionStartTime and manualSessionEndTime to 0; the
            // manual path above leaves them set.
            rjson = this.awEngineSaveFinalPredictions(finalPredictions);
        }

        try {
            resultsObj = new JSONObject();
            resultsObj.put("results", "ok");
            resultsObj.put("activities", rjson);
            Responder.ok(callbackContext).send(resultsObj);
        } catch (JSONException e) {
            Log.d(TAG, "[awEngineActivityDone] error encoding json: " + e.toString());

            resultsObj = new JSONObject();

            try {
                resultsObj.put("results", "failed");
            } catch (JSONException e2) {
                // this doesn't happen...
            }
            
            Responder.error(callbackContext).send(resultsObj);
        }

        return true;
    }

    /**
     * Writes the engine's predictions to awdb and returns them as JSON, merging runs of
     * consecutive predictions with the same uid into one row. Both awEngineGetFinalPredictions and
     * awEngineActivityDone use it, and it resets the activity start and end times when done.
     */
    private JSONArray awEngineSaveFinalPredictions(EnginePrediction[] finalPredictions) {
        if (myBle.deviceModel == null) {
            myBle.deviceModel = "201";
        }

        String deviceSerial = myBle.deviceSerial;
        Log.d(TAG, "[awEngineSaveFinalPredictions] deviceSerial: " + deviceSerial + " | model: " + this.myBle.deviceModel);

        // creating array of parsed predictions
        JSONArray rjson = new JSONArray();

        List<EnginePrediction> mergedPredictions = new ArrayList<EnginePrediction>();

        // With no predictions but an open activity, the activity is recorded once with zero reps
        // across the manual start and end times.
        if (finalPredictions.length == 0 && this.manualSessionStartTime != 0) {
            Log.d(TAG, "[awEngineSaveFinalPredictions] Adding activity: " + this.manualSessionStartTime + " | " + this.manualSessionEndTime + " | " + this.adaptiveSessionUid + " | ");
            if (this.logData) {
                awdb.addActivity(this.adaptiveSessionUid, 0, 0, this.loadedActivityId, this.loadedActivityId, 0, 0, this.currentWeightLbs, this.manualSessionStartTime+1, this.manualSessionEndTime, 0, this.routineUid, 0, 0, 'C', 0, 0, 0, 0, 0, deviceSerial, this.myBle.deviceModel);
            }

            int activityPk = this.awdb.addActivity(this.sessionUid, 0, 0, 0, this.loadedActivityId, 0, 0, this.currentWeightLbs, this.manualSessionStartTime, this.manualSessionEndTime, 0, this.routineUid, 0, 0, 'C', 0, 0, 0, 0, 0, deviceSerial, this.myBle.deviceModel);

            try {
                JSONObject curPrediction = new JSONObject();
                curPrediction.put("uid", new Integer(this.loadedActivityId));
                curPrediction.put("reps", new Integer(0));
                curPrediction.put("startTime", new Integer(this.manualSessionStartTime));
                curPrediction.put("stopTime", new Integer(this.manualSessionEndTime));
                curPrediction.put("activityPk", activityPk);

                rjson.put(curPrediction);
            } catch (JSONException e) {
                Log.d(TAG, "[awEngineSaveFinalPredictions] error encoding json: " + e.toString());

                JSONObject resultsObj = new JSONObject();

                try {
                    resultsObj.put("results", "failed");
                } catch (JSONException e2) {
                    // this doesn't happen...
                }
            
                Responder.error(callbackContext).send(resultsObj);
            }
        }

        // Each raw prediction is logged unmerged under adaptiveSessionUid, with its start plus
        // one, when logData is set; the merge happens afterwards.
        for (EnginePrediction prediction: finalPredictions) {
            Log.d(TAG, "[awEngineSaveFinalPredictions] Raw: " + prediction.uid + " | reps: " + prediction.reps);
            // store prediction into local database
            if (this.logData) {
                awdb.addActivity(this.adaptiveSessionUid, 0, 0, this.loadedActivityId, prediction.uid, 0, prediction.reps, this.currentWeightLbs, prediction.startTime+1, prediction.stopTime, 0, this.routineUid, prediction.formScoreRaw, prediction.stabilityRaw, prediction.formScore.charAt(0), prediction.stability, 0, 0, 0, 0, deviceSerial, this.myBle.deviceModel);
            }

            // Only consecutive entries merge: uids 5, 5, 7, 5 with reps 3, 2, 4, 1 become 5 with 5
            // reps, 7 with 4 and 5 with 1. A merged entry keeps the first start time and takes the
            // last stop time.
            if (mergedPredictions.size() > 0) {
                EnginePrediction last = mergedPredictions.get(mergedPredictions.size()-1);

                // last is the same object as the earlier prediction, so the merge changes that
                // element of finalPredictions in place.
                if (last.uid == prediction.uid) {
                    last.reps += prediction.reps;
                    last.stopTime = prediction.stopTime;
                    mergedPredictions.set(mergedPredictions.size()-1, last);
                } else {
                    mergedPredictions.add(prediction);
                }
            } else {
                mergedPredictions.add(prediction);
            }
        }

        for (EnginePrediction prediction: mergedPredictions) {
            Log.d(TAG, "[awEngineSaveFinalPredictions] Workout: " + prediction.uid + " | reps: " + prediction.reps);

            try {
                // store prediction into local database
                int activityPk = awdb.addActivity(this.sessionUid, 0, 0, 0, prediction.uid, 0, prediction.reps, this.currentWeightLbs, prediction.startTime, prediction.stopTime, 0, this.routineUid, prediction.formScoreRaw, prediction.stabilityRaw, prediction.formScore.charAt(0), prediction.stability, 0, 0, 0, 0, deviceSerial, this.myBle.deviceModel);
                JSONObject curPrediction = prediction.toJSON();
                curPrediction.put("activityPk", activityPk);
                rjson.put(curPrediction);
            } catch (JSONException e) {
                Log.d(TAG, "[awEngineSaveFinalPredictions] error encoding json: " + e.toString());

                JSONObject resultsObj = new JSONObject();

                try {
                    resultsObj.put("results", "failed");
                } catch (JSONException e2) {
                    // this doesn't happen...
                }
            
                Responder.error(callbackContext).send(resultsObj);
            }
        }

        // Marks the activity closed, so a later call with no predictions writes no manual row.
        this.manualSessionStartTime = 0;
        this.manualSessionEndTime = 0;

        return rjson;
    }

    @Override
    public AWLocalDBCache getLocalCache() {
        return this.awdb;
    }

    @Override
    public AWApiCall getLocalApi() {
        return this.localApi;
    }

    /**
     * Stores the caller's context for uploadTaskComplete, tags the cache with the wristband serial
     * and starts an UploadTask with this plugin as its delegate. A second call before completion
     * replaces the stored context, so only the latest caller gets the answer.
     */
    private void awSyncCacheToApi(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;

        Log.d(TAG, "[awSyncCacheToApi] Setting serial: " + this.myBle.deviceSerial);
        awdb.setDeviceSerial(this.myBle.deviceSerial);

        uploadTask = new UploadTask();
        uploadTask.execute(this);
    }

    @Override
    public void uploadTaskComplete(boolean result) {
        Log.d(TAG, "[uploadTaskComplete] Sync complete.");
        if (!result) {
            Log.d(TAG, "[uploadTaskComplete] Sync error.");
            Responder.error(this.callbackContext).sendError("Error uploading.");
            return;
        }

        Responder.ok(this.callbackContext).sendOK();
    }

    @Override
    public void fullSyncComplete(CallbackContext callbackContext) {
        this.awSyncCacheToApi(callbackContext);
    }

}
