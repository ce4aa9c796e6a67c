/*
 * Receives media-player broadcasts, logs every extra they carry, keeps the latest artist, album
 * and track in fields, and passes them with the play flag to the delegate on every broadcast.
 * Because the metadata fields persist across broadcasts, a broadcast that doesn't refresh them
 * reports the values stored from an earlier one.
 */
package com.dratarel.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class MusicReceiver extends BroadcastReceiver {

  private static final String TAG = "MusicReceiver";
  public Delegate delegate;
  private String artist;
  private String album;
  private String track;
  private boolean isPlaying;


  MusicReceiver(Delegate delegate) {
    this.delegate = delegate;
    Log.d(TAG, "[MusicReceiver] initialized.");
  }
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    String cmd = intent.getStringExtra("command");
    Log.d(TAG, "[MusicBroadcastReceiver] onReceive: " + cmd + " : " + action + " | " + intent.toString());
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      for (String key : bundle.keySet()) {
        Object value = bundle.get(key);
        if (value != null) {
          Log.d(TAG, String.format("%s %s (%s)", key,
            value.toString(), value.getClass().getName()));
        }
      }
    }

    // Read with a default of 0 when the extra is absent, and used only in the log line below.
    String id = String.valueOf(intent.getLongExtra("id", 0));
    // Audio-effect session open/close broadcasts carry no track data, so they leave the stored
    // metadata as it was.
    if(!"android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION".equals(action)
    && !"android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION".equals(action)){
      artist = intent.getStringExtra("artist");
      album = intent.getStringExtra("album");
      track = intent.getStringExtra("track");
    }
    // Updated for every action, including the effect-session ones; a broadcast without a "playing"
    // extra reports false.
    isPlaying = intent.getBooleanExtra("playing", false);
    Log.d(TAG, artist + " : " + album + " : " + track + " : " + id);
    // Called once per broadcast, whether or not anything changed, so the delegate must be set
    // before the receiver is registered.
    delegate.onMusicStateChanged(track, artist, album, isPlaying);
  }
  public interface Delegate {
    void onMusicStateChanged(String track, String artist, String album, boolean isPlaying);
  }
}
