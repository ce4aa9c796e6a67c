/*
 * Holds one activity result from the native engine, such as repetitions, timing, form and
 * stability scores and timeout progress, and serialises it to JSON. Three constructors differ in
 * how much is supplied, and the shorter two fill the rest with fixed defaults.
 */
package com.dratarel.android.engine;

import org.json.JSONException;
import org.json.JSONObject;

public class EnginePrediction {
    public int uid;
    public String activityName;

    public int reps;
    public int startTime;
    public int stopTime;

    public String formScore;
    public float formScoreRaw;
    public int stability;
    public float stabilityRaw;

    public boolean isStopped;
    public boolean isComplete;

    public float timeoutPercent;
    public int timeoutTime;

    public EnginePrediction(int uid, String activityName, int reps, int startTime, int stopTime, String formScore, float formScoreRaw, int stability, float stabilityRaw, boolean isStopped, boolean isComplete, float timeoutPercent, int timeoutTime) {
        this.uid = uid;
        this.activityName = activityName;

        this.reps = reps;
        this.startTime = startTime;
        this.stopTime = stopTime;

        this.formScore = formScore;
        this.formScoreRaw = formScoreRaw;
        this.stability = stability;
        this.stabilityRaw = stabilityRaw;

        this.isStopped = isStopped;
        this.isComplete = isComplete;

        this.timeoutPercent = timeoutPercent;
        this.timeoutTime = timeoutTime;
    }

    public EnginePrediction(int uid, String activityName, int reps, int startTime, int stopTime, String formScore, float formScoreRaw, int stability, float stabilityRaw) {
        this.uid = uid;
        this.activityName = activityName;

        this.reps = reps;
        this.startTime = startTime;
        this.stopTime = stopTime;

        this.formScore = formScore;
        this.formScoreRaw = formScoreRaw;
        this.stability = stability;
        this.stabilityRaw = stabilityRaw;

        // The nine-argument form treats the prediction as finished: stopped, complete and timeout
        // at 100%, while timeoutTime stays at its default 0.
        this.isStopped = true;
        this.isComplete = true;

        this.timeoutPercent = 1.0f;
    }

    public EnginePrediction(int uid, String activityName, int reps, String formScore) {
        this.uid = uid;
        this.activityName = activityName;

        this.reps = reps;
        // The four-argument form zeroes the timing and raw scores, leaving only uid, name, reps
        // and formScore as supplied values; timeoutTime is again left at 0.
        this.startTime = 0;
        this.stopTime = 0;

        this.formScore = formScore;
        this.formScoreRaw = 0.0f;
        this.stability = 0;
        this.stabilityRaw = 0.0f;

        this.isStopped = true;
        this.isComplete = true;

        this.timeoutPercent = 1.0f;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("uid", new Integer(uid));
        // activityName is written under the key "name", not under its field name.
        obj.put("name", activityName);

        obj.put("reps", new Integer(reps));
        obj.put("startTime", new Integer(startTime));
        obj.put("stopTime", new Integer(stopTime));

        obj.put("formScore", formScore);
        // org.json rejects NaN or infinite numbers with JSONException, so a non-finite
        // formScoreRaw, stabilityRaw or timeoutPercent makes toJSON throw.
        obj.put("formScoreRaw", new Float(formScoreRaw));
        obj.put("stability", new Integer(stability));
        obj.put("stabilityRaw", new Float(stabilityRaw));

        obj.put("isStopped", new Boolean(isStopped));
        obj.put("isComplete", new Boolean(isComplete));

        obj.put("timeoutPercent", new Float(timeoutPercent));
        obj.put("timeoutTime", new Integer(timeoutTime));

        return obj;
    }

}
