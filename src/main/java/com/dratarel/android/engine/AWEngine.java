package com.dratarel.android.engine;

import android.util.Base64;
import android.util.Log;

import java.util.List;

public class AWEngine {
    private static final String TAG = "AWEngine";

    /**
     * Each AWEngine owns its own native bridge instance.
     */
    private JNIAtlasEngine nativeEngine;

    public AWEngine() {
        nativeEngine = new JNIAtlasEngine();
    }

    public int getPointerSize() {
        return nativeEngine.GetPointerSize();
    }

    /**
     * All inputs are decoded with Base64.DEFAULT, which throws IllegalArgumentException on
     * malformed text. The method returns true only when the native call returns 0.
     */
    public boolean initialize(String modelBase64, String settingsBase64, List<String> hyperparamsBase64) {
        boolean rc = false;

        byte[] modelData = Base64.decode(modelBase64, Base64.DEFAULT);

        byte[] settingsData = Base64.decode(settingsBase64, Base64.DEFAULT);

        // Hyperparameter order follows the list order, and the array size is fixed before the
        // loop.
        byte[][] hyperparamsData = new byte[hyperparamsBase64.size()][];
        int i = 0;
        for (String h : hyperparamsBase64) {
            hyperparamsData[i] = Base64.decode(h, Base64.DEFAULT);
            ++i;
        }

        Log.d(TAG, "[initialize] calling native bridge....");
        int rcInt = nativeEngine.InitWithHyperparams(modelData, settingsData, hyperparamsData);
        if (rcInt == 0) {
            rc = true;
        }

        return rc;
    }

    public EnginePrediction predict(float accelX, float accelY, float accelZ, float gyroX, float gyroY, float gyroZ) {
        return nativeEngine.Predict(accelX, accelY, accelZ, gyroX, gyroY, gyroZ);
    }

    public EnginePrediction[] getFinalPredictions() {
        return nativeEngine.GetFinalPredictions();
    }

    public boolean configureActivity(int activityType) {
        return nativeEngine.ConfigureActivity(activityType);
    }

    public int getCoachRepCount() {
        return nativeEngine.GetCoachRepCount();
    }
}
