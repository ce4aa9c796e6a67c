/*
 * Declares the native activity-engine entry points, bound by JNI to the library loaded below.
 */
package com.dratarel.android.engine;

public class JNIAtlasEngine {

    public native int InitWithHyperparams(byte[] hyperparamsData, byte[] restData, byte[][] modelsData);

    public native EnginePrediction Predict(float accelX, float accelY, float accelZ, float rotX, float rotY, float rotZ);

    public native EnginePrediction[] GetFinalPredictions();

    public native boolean ConfigureActivity(int activityType);

    public native int GetCoachRepCount();

    public native int GetPointerSize();

    static {
        // Runs at class initialisation, so the library is present before any native call; if it is
        // absent, UnsatisfiedLinkError is raised.
        System.loadLibrary("JNIAtlasEngine");
    }
}
