package com.dratarel.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Date;

/**
 * Tracks phone state broadcasts and reports call events to a delegate.
 */
public class CallReceiver extends BroadcastReceiver {

  /**
   * The call fields below are static, like lastState, so one call's number, direction and start
   * time carry across broadcasts and across receiver instances.
   */
  private static final String TAG = "CallReceiver";
  public Delegate delegate;
  
  CallReceiver(Delegate delegate) {
    Log.d(TAG, "[CallReceiver] initialized.");
    this.delegate = delegate;
  }
  
  //Static so the call state is shared between receiver instances
  private static int lastState = TelephonyManager.CALL_STATE_IDLE;
  private static Date callStartTime;
  private static boolean isIncoming;
  private static String savedNumber;

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d(TAG, "[onReceive] " + intent.toString());

    //We listen to two intents.  The new outgoing call only tells us of an outgoing call.  We use it to get the number.
    if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")){
      // Saved for the OFFHOOK transition that follows, which reports savedNumber rather than the
      // number passed with the state change.
      savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
    }
    else{
      String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
      String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
      // Any state string other than the three known ones leaves 0, which equals CALL_STATE_IDLE,
      // so it is handled as the end of a call.
      int state = 0;
      if(stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)){
          state = TelephonyManager.CALL_STATE_IDLE;
      }
      else if(stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
          state = TelephonyManager.CALL_STATE_OFFHOOK;
      }
      else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)){
          state = TelephonyManager.CALL_STATE_RINGING;
      }

      onCallStateChanged(context, state, number);
    }
  }

  //Deals with actual events
  public void onCallStateChanged(Context context, int state, String number){
      Log.d(TAG, "[onCallStateChanged] " + state);
      // Repeated broadcasts for the same state are dropped, so each transition reaches the
      // delegate at most once.
      if(lastState == state){
          //No change, debounce extras
          return;
      }
      // A missing incoming number becomes "", so RINGING never hands null to the delegate.
      if(number == null || number.isEmpty()) {
        number = "";
      }
      switch (state) {
          case TelephonyManager.CALL_STATE_RINGING:
              isIncoming = true;
              callStartTime = new Date();
              savedNumber = number;
              delegate.onIncomingCallReceived(context, number, callStartTime);
              break;
          case TelephonyManager.CALL_STATE_OFFHOOK:
              //Transition of ringing->offhook is the pickup of an incoming call
              if(lastState != TelephonyManager.CALL_STATE_RINGING){
                  isIncoming = false;
                  callStartTime = new Date();
                  delegate.onOutgoingCallStarted(context, savedNumber, callStartTime);
              }
              else
              {
                  isIncoming = true;
                  callStartTime = new Date();
                  delegate.onIncomingCallAnswered(context, savedNumber, callStartTime);
              }

              break;
          case TelephonyManager.CALL_STATE_IDLE:
              //Went to idle-  this is the end of a call.  What type depends on previous state(s)
              if(lastState == TelephonyManager.CALL_STATE_RINGING){
                  //Ring but no pickup-  a miss
                  delegate.onMissedCall(context, savedNumber, callStartTime);
              }
              else if(isIncoming){
                  delegate.onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
              }
              else{
                  delegate.onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
              }
              break;
      }
      // Updated only after the switch, so every case above compares against the previous state.
      lastState = state;
  }


  public interface Delegate {
    public void onIncomingCallReceived(Context ctx, String number, Date start);
    public void onIncomingCallAnswered(Context ctx, String number, Date start);
    public void onIncomingCallEnded(Context ctx, String number, Date start, Date end);
    public void onOutgoingCallStarted(Context ctx, String number, Date start);
    public void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);
    public void onMissedCall(Context ctx, String number, Date start);
  }
  

}
