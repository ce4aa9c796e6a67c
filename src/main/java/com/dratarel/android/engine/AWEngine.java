/*
 * Java front end for the native activity engine held in JNIAtlasEngine. initialize turns base-64
 * strings into byte arrays and hands them to the native side; predict passes one accelerometer and
 * gyroscope sample per call, and the remaining methods forward engine queries and settings
 * unchanged.
 */
package com.dratarel.android.engine;

import android.util.Base64;
import android.util.Log;

import java.util.List;

public class AWEngine {
    private static final String TAG = "AWEngine";

    private JNIAtlasEngine nativeEngine;

    public AWEngine() {
        nativeEngine = new JNIAtlasEngine();
    }

    public int getPointerSize() {
        return nativeEngine.GetPointerSize();
    }

    public boolean initialize(String hyperparamsBase64, String restBase64, List<String> modelsBase64) {
        boolean rc = false;

        // Android's Base64.decode throws IllegalArgumentException on malformed input, so a bad
        // string ends initialize before the native call.
        byte[] hyperparamsData = Base64.decode(hyperparamsBase64, Base64.DEFAULT);

        byte[] restData = Base64.decode(restBase64, Base64.DEFAULT);

        // Model order follows the list order, and the array size is fixed before the
        // loop.
        byte[][] modelsData = new byte[modelsBase64.size()][];
        int i = 0;
        for (String m : modelsBase64) {
            modelsData[i] = Base64.decode(m, Base64.DEFAULT);
            ++i;
        }

        Log.d(TAG, "[initialize] calling native bridge....");
        int rcInt = nativeEngine.InitWithHyperparams(hyperparamsData, restData, modelsData);
        // The native call returns 0 on success; any other code maps to false.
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
