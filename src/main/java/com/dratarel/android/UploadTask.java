/*
 * Runs a workout upload off the main thread. execute is passed a delegate that supplies the API
 * client and the local cache. The background step returns false if either is null or if syncToApi
 * throws, and true otherwise. The result then reaches the delegate's uploadTaskComplete on the
 * main thread.
 */
package com.dratarel.android;

import android.os.AsyncTask;
import android.util.Log;

import com.dratarel.android.atlasdevice.AWApiCall;
import com.dratarel.android.atlasdevice.AWLocalDBCache;

public class UploadTask extends AsyncTask<UploadTask.Delegate, Void, Boolean> {
  public final static String TAG = "UploadTask";

  public Delegate delegate;

  @Override
  protected Boolean doInBackground(Delegate... delegate) {
    Log.d(TAG, "start");
    // Only the first delegate is used, and execute must be given at least one, or the index
    // throws.
    this.delegate = delegate[0];
    AWApiCall api = this.delegate.getLocalApi();
    if (api == null) {
      Log.d(TAG, "api is null");
      return false;
    }
    AWLocalDBCache cache = this.delegate.getLocalCache();
    if (cache == null) {
      Log.d(TAG, "cache is null");
      return false;
    }
    // Lists the cached workouts before the sync runs.
    cache.showWorkouts();
    try {
      cache.syncToApi(api);
    } catch (Exception e) {
      Log.d(TAG, "fail: " + e.toString());
      return false;
    }
    Log.d(TAG, "success");
    return true;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    Log.d(TAG, "status: " + result);
    // Uses the delegate saved in doInBackground, which AsyncTask runs to completion before this
    // callback.
    delegate.uploadTaskComplete(result);
  }

  public interface Delegate {
    public AWLocalDBCache getLocalCache();
    public AWApiCall getLocalApi();
    public void uploadTaskComplete(boolean status);
  }
}
