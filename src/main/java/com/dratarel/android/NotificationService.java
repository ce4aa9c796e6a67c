/*
 * Receives every posted notification, drops those from the "android" package or from packages
 * matching the ignore list, and forwards package, title, text and post time to
 * SelnorexBluetooth.newNotification. On creation it also registers a CallReceiver for phone-state
 * and outgoing-call broadcasts, with itself as the delegate. Incoming, answered, ended and missed
 * calls are forwarded the same way, under separate dialer package names with the number as both
 * title and text. Outgoing-call events forward nothing. onDestroy unregisters the receiver and
 * clears the static enabled flag.
 */
package com.dratarel.android;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.Date;

/**
 * Forwards posted notifications and call events to SelnorexBluetooth; call events go under
 * distinct dialer package names with the number as both title and text.
 */
public class NotificationService extends NotificationListenerService implements CallReceiver.Delegate {
  /**
   * Comma-separated entries that ignorePkg matches as substrings, so any package name containing
   * "snapdragon" is skipped, not just one exact package.
   */
  private final static String IGNORE_PKG = "snapdragon,com.google.android.googlequicksearchbox";
  private static int notificationId = 1;
  /**
   * True from onCreate until onDestroy, so other classes can check whether the listener is
   * running.
   */
  public static boolean enabled = false;
  public static final String TAG = "NotificationService";

  private static Context context;

  private static CallReceiver mCallReceiver;
  private IntentFilter mIntentFilter;

  @Override
  public void onCreate() {
    super.onCreate();

    Log.i(TAG, "onCreate");
    enabled = true;
    context = this;

    // One receiver per service instance, kept in a static field; onDestroy unregisters this same
    // instance.
    mCallReceiver = new CallReceiver(this);

    mIntentFilter = new IntentFilter();
    mIntentFilter.addAction("android.intent.action.PHONE_STATE");
    mIntentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
    context.registerReceiver(mCallReceiver, mIntentFilter);
  }

  @Override
  public void onDestroy() {
    Log.i(TAG, "onDestroy");
    enabled = false;
    unregisterReceiver(mCallReceiver);
  }

  @Override
  public void onNotificationPosted(StatusBarNotification sbn) {
    String packageName = sbn.getPackageName();
    // Filters on the exact system package "android" first, then on the substring list.
    if(!packageName.equals("android") && !ignorePkg(packageName)) {
      Bundle extras = sbn.getNotification().extras;

      int id = sbn.getNotification().number;
      Date when = new Date(sbn.getNotification().when);
      String pkg = sbn.getPackageName();
      String title = "";
      // extras.get returns null when the key is missing, and the toString call then throws; the
      // catch keeps the empty-string default. toString also turns styled text into a plain string.
      try {
        title = extras.get("android.title").toString();
      } catch (Exception e) {

      }
      String text = "";
      try {
         text = extras.get("android.text").toString();
      } catch (Exception e) {

      }
      SelnorexBluetooth.newNotification(pkg, title, text, when);
    }
    else{
      Log.d(TAG, "Ignore notification from pkg " + packageName);
    }
  }

  @Override
  public void onNotificationRemoved(final StatusBarNotification sbn) {
  }

  @Override
  public void onIncomingCallReceived(Context ctx, String number, Date start) {
    SelnorexBluetooth.newNotification("com.google.android.dialer.received", number, number, start);
  }

  @Override
  public void onIncomingCallAnswered(Context ctx, String number, Date start) {
    SelnorexBluetooth.newNotification("com.google.android.dialer.answered", number, number, start);
  }

  @Override
  public void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
    // Ended calls are stamped with the end time; the other call events use the start time.
    SelnorexBluetooth.newNotification("com.google.android.dialer.ended", number, number, end);
  }

  @Override
  public void onOutgoingCallStarted(Context ctx, String number, Date start) {
  }

  @Override
  public void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
  }

  @Override
  public void onMissedCall(Context ctx, String number, Date start) {
    SelnorexBluetooth.newNotification("com.google.android.dialer.missed", number, number, start);
  }

  private boolean ignorePkg(String pkg) {
    // The list is split again on each call, giving two entries to test with contains.
    String[] list = IGNORE_PKG.split(",");
    for(String entry : list) {
      if(pkg.contains(entry)) {
        return true;
      }
    }
    return false;
  }
}
