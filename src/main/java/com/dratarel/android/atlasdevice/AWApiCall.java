package com.dratarel.android.atlasdevice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the Atlas web API. Every call is a form POST through JSONRequest to apiUrl plus the
 * call's path, and the server answers with a JSON object whose "status" is "ok" on success. An
 * answer that carries a "user" object also tells the API user's id.
 */
public class AWApiCall {
    private static final String TAG = "AtlasDevice";

    /**
     * Base address of the web API, ending in a slash. It comes from the system property
     * atlas.api.url; a run or a test sets that property, or this field, to its server.
     */
    public static String apiUrl = System.getProperty("atlas.api.url", "");

    // The API user's id, as the server reports it.
    public int userId = 0;

    private JSONRequest request;
    private String serial;

    public AWApiCall(String apiSid, String apiSecret, String serial) {
        this.request = new JSONRequest(apiSid, apiSecret);
        this.serial = serial;
    }

    public static boolean isConnectedToWeb(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Posts the name/value pairs (plus the serial) to path and returns the answer when its
    // status is "ok", otherwise null.
    private JSONObject post(String path, String... pairs) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        params.add(new BasicNameValuePair("serial", serial));

        JSONObject answer = request.getJSONFromUrl(apiUrl + path, params);
        if (answer == null || !"ok".equals(answer.optString("status"))) {
            Log.d(TAG, "[AWApiCall] " + path + " failed: " + answer);
            return null;
        }
        try {
            if (answer.has("user")) {
                userId = new AWCommon.User(answer.getJSONObject("user")).id;
            }
        } catch (JSONException e) {
            Log.d(TAG, "[AWApiCall] bad user in answer: " + e.toString());
        }
        return answer;
    }

    /**
     * Downloads rest, hyperparams and the activity models. Throws when the server refuses.
     */
    public List<AWCommon.ActivityModel> getAllModelsForUser(String uploadedVersion, String modelVersion, String region, String device, int revision) throws Exception {
        JSONObject answer = post("models/",
                "uploaded_version", uploadedVersion,
                "model_version", modelVersion,
                "region", region,
                "device", device,
                "revision", Integer.toString(revision));
        if (answer == null) {
            throw new Exception("Could not download models");
        }

        List<AWCommon.ActivityModel> models = new ArrayList<AWCommon.ActivityModel>();
        JSONArray list = answer.getJSONArray("models");
        for (int i = 0; i < list.length(); i++) {
            models.add(new AWCommon.ActivityModel(list.getJSONObject(i)));
        }
        return models;
    }

    /**
     * Returns null when the server has no firmware for the model.
     */
    public AWCommon.FirmwareVersion getLatestFirmware(String model, String modelNumber, String modelVersion, String deviceIdent) {
        JSONObject answer = post("firmware/latest/",
                "model", model,
                "model_number", modelNumber,
                "model_version", modelVersion,
                "device_ident", deviceIdent);
        if (answer == null || answer.optJSONObject("firmware") == null) {
            return null;
        }
        return new AWCommon.FirmwareVersion(answer.optJSONObject("firmware"));
    }

    /**
     * Returns the server's id for the workout. Throws when the server refuses it.
     */
    public int addWorkout(AWCommon.Workout workout) throws Exception {
        JSONObject answer = post("workouts/add/",
                "uuid", Integer.toString(workout.workoutUuid),
                "start_timestamp", Integer.toString(workout.startTimestamp),
                "end_timestamp", Integer.toString(workout.endTimestamp),
                "user", Integer.toString(workout.user),
                "device", workout.device,
                "harvesting_type", workout.harvestingType,
                "harvesting_round", Integer.toString(workout.harvestingRound),
                "harvesting_start_time", Integer.toString(workout.harvestingStartTime),
                "routine_uid", Integer.toString(workout.routineUid),
                "sample_rate", Integer.toString(workout.sampleRate));
        if (answer == null) {
            throw new Exception("Error uploading workout");
        }
        return answer.getInt("id");
    }

    public boolean addTagBulk(int workoutId, String lines, int user) {
        return post("tags/bulk/", "workout", Integer.toString(workoutId), "user", Integer.toString(user), "data", lines) != null;
    }

    public boolean addActivityBulk(int workoutId, String lines, int user) {
        return post("activities/bulk/", "workout", Integer.toString(workoutId), "user", Integer.toString(user), "data", lines) != null;
    }

    public boolean addRawBulk(int workoutId, String lines, int user, int deviceType) {
        return post("raw/bulk/", "workout", Integer.toString(workoutId), "user", Integer.toString(user),
                "device_type", Integer.toString(deviceType), "data", lines) != null;
    }

    public boolean addHeartRateBulk(String lines, int user) {
        return post("heartrate/bulk/", "user", Integer.toString(user), "data", lines) != null;
    }

    public boolean addAssertionBulk(String lines) {
        return post("assertions/bulk/", "data", lines) != null;
    }

    public boolean addDiagnosticPowerBulk(String lines) {
        return post("diagnostics/power/bulk/", "data", lines) != null;
    }

    public boolean addDiagnosticResetBulk(String lines) {
        return post("diagnostics/reset/bulk/", "data", lines) != null;
    }
}
