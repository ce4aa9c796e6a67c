/*
 * Connects a Cordova page to a Bluetooth wristband through BluetoothSDK and lets the band control
 * the phone. The public aw* methods store the caller's CallbackContext in one shared field, then
 * issue an SDK request. The matching success case in resultCallBack answers that stored context.
 * Multi-step jobs (connect-and-sync, associate, disassociate, start and end workout) run as chains
 * keyed on bleStatus: each success case checks the status and either issues the next SDK call or
 * replies, the last step resets the status to IDLE, and any onFail resets it too. Synced sport and
 * sleep records are written to AWLocalDBCache and returned as JSON. Live heart-rate and
 * accelerometer samples go into small drop-oldest queues exposed as public fields.
 */
package com.dratarel.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.selnorex.bluetoothsdk.app.BluetoothSDK;
import cn.selnorex.bluetoothsdk.app.SettingType;
import cn.selnorex.bluetoothsdk.interfaces.BluetoothScanCallBack;
import cn.selnorex.bluetoothsdk.interfaces.RemoteControlCommand;
import cn.selnorex.bluetoothsdk.interfaces.ResultCallBack;
import cn.selnorex.bluetoothsdk.model.HeartRateData;
import cn.selnorex.bluetoothsdk.model.ReminderData;
import cn.selnorex.bluetoothsdk.model.SleepData;
import cn.selnorex.bluetoothsdk.model.SportData;
import cn.selnorex.bluetoothsdk.model.SwitchType;

import com.dratarel.android.atlasdevice.AWApiCall;
import com.dratarel.android.atlasdevice.AWLocalDBCache;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing RemoteControlCommand lets the constructor pass this object to
 * BluetoothSDK.initRemoteControl, so band-side commands such as find phone, media keys and camera
 * land in the override methods below. The class is also the Delegate handed to the MusicReceiver
 * built in the constructor.
 */
public class SelnorexBluetooth implements RemoteControlCommand, MusicReceiver.Delegate {

    /**
     * The status decides what resultCallBack does with each success type: the same result can
     * start the next step of a chain or become a plain reply. awAssociate, awDisassociate,
     * awStartWorkout and awReconnectWorkout switch to their status only from IDLE.
     * awConnectAndSync, awConnectAndSyncByMac and awEndWorkout set theirs unconditionally. Chain
     * ends and every resultCallBack failure put it back to IDLE.
     */
    public enum SelnorexBluetoothStatus {
        IDLE,
        CONNECT_AND_SYNC,
        ASSOCIATE_CONNECTING,
        ASSOCIATE,
        DISASSOCIATE,
        START_WORKOUT,
        END_WORKOUT
    }

    public static final String TAG = "SelnorexBluetooth";

    /**
     * fullSyncComplete is called with the stored callbackContext when the connect-and-sync chain
     * reaches TYPE_DELETE_SLEEP_DATA. The delegate, not this class, sends the final reply for a
     * sync.
     */
    public interface Delegate {
        void fullSyncComplete(CallbackContext callbackContext);
    }

    private Context context;
    private AWApiCall localApi;
    /**
     * Receives one addActivity call per synced sport record and per sleep segment. An exception
     * from it is logged and only that record is skipped; the JSON reply and the rest of the chain
     * still go on.
     */
    private AWLocalDBCache awdb;
    public Delegate delegate;

    /**
     * Posts the scan-stop Runnable. TYPE_CONNECT calls removeCallbacksAndMessages(null) on this
     * handler, which cancels a pending scan timeout as soon as a device connects.
     */
    private Handler mHandler = new Handler();

    /**
     * Scan timeout in milliseconds. Sixty seconds after a successful startScan, the posted
     * Runnable stops the scan and sets bluetoothDevices to null.
     */
    private static final long SCAN_PERIOD = 60000;
    /**
     * Holds the last five characters of the serial read in TYPE_GET_SN and stays null until the
     * first read. The sync chain moves from heart-rate delete to sport data, and from sport delete
     * to sleep data, only while it is non-null. awStartWorkout reads the serial first when it is
     * null.
     */
    public String deviceSerial;
    /**
     * Written as "201" on connect, on each serial read and before each stored record; it is passed
     * to addActivity with the serial.
     */
    public String deviceModel;

    /**
     * True from a successful startScan until the timeout Runnable or onStopScan clears it. While
     * true, awStartScan does not start a second scan, although it still replaces both device maps.
     */
    private boolean isScanning;
    /**
     * Maps device name to MAC address for awGetBluetoothDevices. It is recreated on each
     * awStartScan and set to null when the scan timeout fires, after which awGetBluetoothDevices
     * reports an error.
     */
    private JSONObject bluetoothDevices;
    /**
     * Holds the same name-to-MAC pairs, but the scan timeout does not clear it, so lookups by
     * serial still work after the scan stops. It stays null until awStartScan has run with
     * Bluetooth on. For each name it keeps the first MAC seen.
     */
    private Dictionary bluetoothDevicesLookup;

    /**
     * The one reply target shared by nearly all requests. Each aw* method overwrites it, and
     * resultCallBack, the end-of-workout branches in heartRateResultCallback and onFail all answer
     * whichever context was stored last. If a second request arrives while a chain is running, the
     * chain's later replies go to the newer caller.
     */
    private CallbackContext callbackContext;
    /**
     * Non-null between awSetPictureCallback and awClearPictureCallback. Each photo request from
     * the band sends a result to it, so one registered context receives many replies.
     */
    private CallbackContext pictureCallbackContext;
    private CordovaInterface cordova;

    /**
     * Current chain state, read by every result callback; see the enum for which methods may
     * change it.
     */
    protected SelnorexBluetoothStatus bleStatus;

    /**
     * The profile fields are filled by awAssociate, awAssociateByMac, awStartWorkout and
     * awOpenHeartRate. The association chain reads them later: setUserInfo gets weightKilos times
     * ten, setUnit gets unitFormat, and setTimeFormat gets the negation of timeFormatIs24.
     */
    private int age;
    private int weightKilos;
    private int gender;
    private int heightCm;
    /**
     * True when the caller passed 0 as the time format; any other value makes it false.
     */
    private boolean timeFormatIs24;
    private int unitFormat;

    /**
     * Prefix joined to a serial to form the scan-lookup key, so serial "12345" is looked up as
     * "Shape #12345".
     */
    private static final String DEVICE_NAME = "Shape #";

    public float x = 0.0f;
    public float y = 0.0f;
    public float z = 0.0f;

    /**
     * Plain boolean flags around the queue writes. A writer that finds its flag set schedules one
     * retry after 2 ms on a new Timer thread; if the flag is still set then, the sample is dropped
     * and only a log line remains.
     */
    public boolean heartRateLock;
    public boolean sensorLock;

    /**
     * Bounded queues of the newest samples: heart-rate entries are {bpm, seconds} and sensor
     * entries are {x, y, z} in raw units divided by 64. When a queue is full, the oldest entry is
     * removed to make room. Start methods swap in new queues, so a reader must read the field
     * again after a restart.
     */
    public ArrayBlockingQueue<int[]> heartRateBuffer;
    public ArrayBlockingQueue<float[]> sensorBuffer;

    /**
     * Last music state reported to onMusicStateChanged. A literal "null" from the broadcast is
     * stored as an empty string.
     */
    private String track;
    private String artist;
    private String album;
    private boolean isPlaying;
    /**
     * Static, so each new instance replaces the receiver held here, and the constructor registers
     * the new one with its context.
     */
    private static MusicReceiver mMusicReceiver;
    private IntentFilter mIntentFilter;
    private BroadcastReceiver musicReceiver;
    private AudioManager mAudioManager;

    /**
     * Non-null exactly while the find-phone alarm is playing. It stops a second player from
     * starting, and it marks that currentStreamVolume holds the volume to restore.
     */
    private MediaPlayer findPhonePlayer;
    private int currentStreamVolume;

    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int CAMERA_ID = 0;
    protected static final String CAMERA_STRESS_IMAGES_DIRECTORY = "AtlasImages";
    private static final String CAMERA_STRESS_IMAGES_PREFIX = "atlas-img";

    // region - Init

    SelnorexBluetooth(final Context _context, AWLocalDBCache _awdb, AWApiCall _localApi, Delegate _delegate, CordovaInterface _cordova, final CallbackContext _callbackContext) {
        // Everything up to the final reply runs whether or not Bluetooth is on: SDK init, music
        // receiver registration and remote-control hookup. Only the reply reports the outcome.
        // Bluetooth being off is checked before an SDK init failure, so it wins when both are
        // true.
        Log.d(TAG, "[SelnorexBluetooth]");
        context = _context;
        isScanning = false;
        x = 0.0f;
        y = 0.0f;
        z = 0.0f;

        localApi = _localApi;
        awdb = _awdb;
        delegate = _delegate;
        bleStatus = SelnorexBluetoothStatus.IDLE;
        cordova = _cordova;

        // The init result is kept until the end of the constructor and decides the error reply
        // there.
        boolean result = BluetoothSDK.initSDK(context);
        Log.i(TAG, "[SelnorexBluetooth] Init: " + result);

        track = "";
        artist = "";
        album = "";
        isPlaying = false;
        pictureCallbackContext = null;

        heartRateLock = false;
        sensorLock = false;

        findPhonePlayer = null;

        // Receives the metadata-changed and play-state-changed broadcasts of many music players.
        // An action string must match a player's broadcast exactly, so supporting another player
        // means adding its action names here.
        mMusicReceiver = new MusicReceiver(this);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.apple.android.music.metachanged");
        mIntentFilter.addAction("com.apple.android.music.playstatechanged");
        mIntentFilter.addAction("com.android.music.metachanged");
        mIntentFilter.addAction("com.android.music.playstatechanged");
        // HTC Devices
        mIntentFilter.addAction("com.htc.music.metachanged");
        mIntentFilter.addAction("com.htc.music.playstatechanged");
        mIntentFilter.addAction("fm.last.android.metachanged");
        mIntentFilter.addAction("fm.last.android.playstatechanged");
        // Sammy Devices
        mIntentFilter.addAction("com.sec.android.app.music.metachanged");
        mIntentFilter.addAction("com.sec.android.app.music.playstatechanged");
        // Winamp Devices
        mIntentFilter.addAction("com.nullsoft.winamp.metachanged");
        mIntentFilter.addAction("com.nullsoft.winamp.playstatechanged");
        // Amazon Devices
        mIntentFilter.addAction("com.amazon.mp3.metachanged");
        mIntentFilter.addAction("com.amazon.mp3.playstatechanged");
        mIntentFilter.addAction("com.miui.player.metachanged");
        mIntentFilter.addAction("com.miui.player.playstatechanged");
        // Real Player
        mIntentFilter.addAction("com.real.IMP.metachanged");
        mIntentFilter.addAction("com.real.IMP.playstatechanged");
        // Sony Devices
        mIntentFilter.addAction("com.sonyericsson.music.metachanged");
        mIntentFilter.addAction("com.sonyericsson.music.playstatechanged");
        // Rdio Devices
        mIntentFilter.addAction("com.rdio.android.metachanged");
        mIntentFilter.addAction("com.rdio.android.playstatechanged");
        // Samsung Devices
        mIntentFilter.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
        mIntentFilter.addAction("com.samsung.sec.android.MusicPlayer.playstatechanged");
        mIntentFilter.addAction("com.andrew.apollo.metachanged");
        mIntentFilter.addAction("com.andrew.apollo.playstatechanged");
        // Spotify
        mIntentFilter.addAction("com.spotify.music.metadatachanged");
        mIntentFilter.addAction("com.spotify.music.playbackstatechanged");
        // Hypem Devices
        mIntentFilter.addAction("com.hypem.android.musicplayer.playback");
        mIntentFilter.addAction("com.hypem.android.metachanged");
        mIntentFilter.addAction("com.hypem.android.musicplayer.metachanged");
        mIntentFilter.addAction("com.hypem.android.playstatechanged");
        mIntentFilter.addAction("com.hypem.android.musicplayer.playstatechanged");
        // Android
        mIntentFilter.addAction("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
        mIntentFilter.addAction("android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION");
        // Registered with the context passed to the constructor; from here on, matching broadcasts
        // reach the MusicReceiver built above.
        context.registerReceiver(mMusicReceiver, mIntentFilter);

        // After this call the SDK invokes the RemoteControlCommand overrides of this instance when
        // the band sends a control command.
        BluetoothSDK.initRemoteControl(SelnorexBluetooth.this);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // getDefaultAdapter returns null on hardware with no Bluetooth, so null and disabled lead
        // to the same error.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Responder.error(_callbackContext).sendError("Bluetooth is not enabled.");
        } else if (!result) {
            Responder.error(_callbackContext).sendError("Error setting up bluetooth.");
        } else {
            Responder.ok(_callbackContext).sendOK();
        }
    }

    // endregion

    // region - Remote Control Commands

    @Override
    public void onMusicStateChanged(String _track, String _artist, String _album, boolean _isPlaying) {
        // Replacing the literal "null" stops the band from showing that word. For example, track
        // "null" with artist "Band" is stored as "" and "Band".
        track = "null".equals(_track) ? "" : _track;
        artist = "null".equals(_artist) ? "" : _artist;
        album = "null".equals(_album) ? "" : _album;
        isPlaying = _isPlaying;

        // Pushes the new state to the band at once, instead of waiting for the band to ask.
        checkMusicStatus();
    }

    @Override
    public void checkMusicStatus() {
        Log.d(TAG, "[remoteControlCommand] checkMusicStatus: " + isPlaying);

        // While playing, the band gets "track - artist", for example "Song - Band"; the album is
        // never sent. When paused, an empty title is sent with the false flag.
        if (isPlaying) {
            BluetoothSDK.sendSongName(isPlaying, track + " - " + artist);
        } else {
            BluetoothSDK.sendSongName(isPlaying, "");
        }
    }

    @Override
    public void startFindPhone() {
        Log.d(TAG, "[remoteControlCommand] startFindPhone");

        // Repeated start commands do nothing while an alarm is already playing, so the saved
        // volume is not overwritten with the maximum.
        if (findPhonePlayer == null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Saves the current music volume before raising it to the maximum, so endFindPhone can
            // put it back. Flags 0 means no volume panel is shown.
            currentStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            // Plays the default alarm sound, on the music stream volume raised just above.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            findPhonePlayer = MediaPlayer.create(context, uri);
            findPhonePlayer.start();
        }
    }

    @Override
    public void endFindPhone() {
        Log.d(TAG, "[remoteControlCommand] endFindPhone");

        // Only acts if a player is running. The player is released after stop.
        if (findPhonePlayer != null) {
            findPhonePlayer.stop();
            findPhonePlayer.release();
            findPhonePlayer = null;

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Puts back the volume saved when the alarm started. Until endFindPhone runs, the
            // music stream stays at its maximum.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentStreamVolume, 0);
        }
    }

    @Override
    public void setPhoneNextSong() {
        Log.d(TAG, "[remoteControlCommand] setPhoneNextSong");

        // The manager is fetched again if the field is null, so the key dispatch below always has
        // a target.
        if (mAudioManager == null) {
            Log.d(TAG, "[remoteControlCommand] next song: audio manager was null.");
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        // Sends a down event and then an up event with the same time stamp, which is a full button
        // press. AudioManager hands the key to the current media session, so whichever player is
        // active skips to the next track.
        long eventTime = SystemClock.uptimeMillis();
        KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        mAudioManager.dispatchMediaKeyEvent(downEvent);

        KeyEvent upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        mAudioManager.dispatchMediaKeyEvent(upEvent);
    }

    @Override
    public void setPhonePause() {
        // Sends the same KEYCODE_MEDIA_PLAY_PAUSE press as setPhonePlay. The key toggles playback,
        // so the effect depends on the player's current state.
        Log.d(TAG, "[remoteControlCommand] setPhonePause");

        if (mAudioManager == null) {
            Log.d(TAG, "[remoteControlCommand] pause: audio manager was null.");
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        long eventTime = SystemClock.uptimeMillis();
        KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        mAudioManager.dispatchMediaKeyEvent(downEvent);

        KeyEvent upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        mAudioManager.dispatchMediaKeyEvent(upEvent);
    }

    @Override
    public void setPhonePlay() {
        // Same key as setPhonePause: it toggles playback, it does not force it on.
        Log.d(TAG, "[remoteControlCommand] setPhonePlay");

        if (mAudioManager == null) {
            Log.d(TAG, "[remoteControlCommand] play: audio manager was null.");
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        long eventTime = SystemClock.uptimeMillis();
        KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        mAudioManager.dispatchMediaKeyEvent(downEvent);

        KeyEvent upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        mAudioManager.dispatchMediaKeyEvent(upEvent);
    }

    @Override
    public void setPhonePreSong() {
        // Same down-then-up press as setPhoneNextSong, with KEYCODE_MEDIA_PREVIOUS.
        Log.d(TAG, "[remoteControlCommand] setPhonePreSong");

        if (mAudioManager == null) {
            Log.d(TAG, "[remoteControlCommand] previous: audio manager was null.");
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        long eventTime = SystemClock.uptimeMillis();
        KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        mAudioManager.dispatchMediaKeyEvent(downEvent);

        KeyEvent upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        mAudioManager.dispatchMediaKeyEvent(upEvent);
    }

    /**
     * Sends no immediate reply. The context is kept and answered on every later photo request from
     * the band.
     */
    public void awSetPictureCallback(final CallbackContext _callbackContext) {
        pictureCallbackContext = _callbackContext;
    }

    /**
     * Clears the picture context before replying OK on the context passed in, which need not be
     * the cleared one.
     */
    public void awClearPictureCallback(final CallbackContext _callbackContext) {
        pictureCallbackContext = null;
        Responder.ok(_callbackContext).sendOK();
    }

    @Override
    public void startTakePhoto() {
        Log.d(TAG, "[remoteControlCommand] startTakePhoto");

        // With a registered page, each band press sends one result to it; without one, a short
        // toast asks the user to open the camera screen.
        if (pictureCallbackContext != null) {
            Responder.ok(pictureCallbackContext, true).sendOK();
        } else {
            // The toast needs the Cordova activity, because this command can arrive when no
            // picture page has registered.
            Toast toast = Toast.makeText(cordova.getActivity().getApplicationContext(), "Go to profile to open Shape Camera.", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void endTakePhoto() {
        // Only logged; no state is changed when the band ends photo mode.
        Log.d(TAG, "[remoteControlCommand] endTakePhoto");
    }

    // endregion

    // region - New Activity

    public static void newNotification(String _package, String _title, String _text, Date _postTime) {
        // Static, so it needs no instance and uses its own local ResultCallBack: success is
        // logged, and failure is ignored. Each send passes a count of 1, and the branch is chosen
        // by package name alone.
        Log.d(TAG, "[awNotifyShapeBand] Received package: " + _package + " | title: " + _title + " | text: " + _text + " | date: " + _postTime);

        ResultCallBack notificationResultCallBack = new ResultCallBack() {
            @Override
            public void onSuccess(int i, Object[] objects) {
                Log.i(TAG, "[notificationResultCallBack] " + i);
            }

            @Override
            public void onFail(int i) {
            }
        };

        // The first matching branch wins. The contains() checks match a fragment anywhere in the
        // package name, so any package holding that fragment is sent as an SMS.
        if (_package.equals("com.google.android.apps.messaging")        // Android Messages
            || _package.equals("com.jb.gosms")                          // GO SMS
            || _package.equals("com.concentriclivers.mms.com.android.mms")
            || _package.equals("fr.slvn.mms")
            || _package.equals("com.android.mms")
            || _package.equals("com.sonyericsson.conversations")
            || _package.contains("com.textra")                          // Textra
            || _package.equals("xyz.klinker.messenger")
            || _package.equals("xyz.klinker.messenger")
            || _package.equals("com.concentriclivers.mms.com.android.mms")
            || _package.equals("com.google.android.talk")) {            // Hangouts
            BluetoothSDK.sendSMS(notificationResultCallBack, _title, _text, _postTime,1);
        } else if (_package.equals("com.google.android.dialer.missed")) {
            // A missed call sends two commands: off-hook first, then the missed call with _text as
            // the caller text.
            BluetoothSDK.sendOffHook(notificationResultCallBack);
            BluetoothSDK.sendMissCall(notificationResultCallBack, _text, 1);
        } else if (_package.equals("com.google.android.calendar")) {
            // Calendar and email notifications send only a count of 1; title and text are not
            // sent.
            BluetoothSDK.sendCalendarCount(notificationResultCallBack, 1);
        } else if (_package.equals("com.google.android.apps.inbox") && _title != null) {
            BluetoothSDK.sendEmailCount(notificationResultCallBack, 1);
        } else if (_package.equals("com.google.android.dialer.received")) {
            BluetoothSDK.sendIncomeCall(notificationResultCallBack, _text);
        } else if (_package.equals("com.google.android.dialer.answered") ||
                _package.equals("com.google.android.dialer.ended")) {
            // Answered and ended calls both send off-hook only, with no caller text.
            BluetoothSDK.sendOffHook(notificationResultCallBack);
        } else if (_package.equals("com.facebook.katana")               // Facebook
                || _package.equals("com.facebook.orca")                 // Messenger
                || _package.contains("com.facebook")) {                 // Other Facebook apps
            // Every social branch sends title, text and post time, and the SettingType constant
            // picks the app category on the band.
            BluetoothSDK.sendSocial(notificationResultCallBack, _title, _text, _postTime, SettingType.MESSAGE_FACEBOOK, 1);
        } else if (_package.equals("com.instagram.android")) {
            BluetoothSDK.sendSocial(notificationResultCallBack, _title, _text, _postTime, SettingType.MESSAGE_INSTAGRAM, 1);
        } else if (_package.equals("com.linkedin.android")) {
            BluetoothSDK.sendSocial(notificationResultCallBack, _title, _text, _postTime, SettingType.MESSAGE_LINKEDIN, 1);
        } else if (_package.equals("com.snapchat.android")) {
            BluetoothSDK.sendSocial(notificationResultCallBack, _title, _text, _postTime, SettingType.MESSAGE_SNAPCHAT, 1);
        } else if (_package.equals("com.twitter.android")) {
            BluetoothSDK.sendSocial(notificationResultCallBack, _title, _text, _postTime,SettingType.MESSAGE_TWITTER,1);
        } else if (_package.equals("com.whatsapp")) {
            BluetoothSDK.sendSocial(notificationResultCallBack, _title, _text, _postTime,SettingType.MESSAGE_WHATSAPP,1);
        } else if (_package.equals("com.Slack")
                || _package.equals("com.google.android.apps.plus")      // Google Plus
                || _package.equals("com.rebelvox.voxer")                // Voxer
                || _package.equals("com.valvesoftware.android.steam.community")
                || _package.equals("com.tinybeans")                     // Tiny Beans
                || _package.equals("com.tencent.mm")) {                 // WeChat
            // Packages with no category of their own are grouped under MESSAGE_SOCIAL.
            BluetoothSDK.sendSocial(notificationResultCallBack, _title, _text, _postTime,SettingType.MESSAGE_SOCIAL,1);
        } else {
            // Notifications from packages not listed above are only logged; nothing reaches the
            // band.
            Log.d(TAG, "[awNotifyShapeBand] Received unhandled notification: " + _package);
        }
    }

    public void awConnectAndSync(String _serial, final CallbackContext _callbackContext) {
        // Connect-and-sync chain: connect, then read the serial, set the device time, delete
        // heart-rate data, read, store and delete sport data, then read, store and delete sleep
        // data. The delegate's fullSyncComplete ends it. This method only sets the status and
        // starts the first step.
        Log.d(TAG, "[awConnectAndSync]");
        callbackContext = _callbackContext;

        if (!isBluetoothOn()) {
            Responder.error(_callbackContext).sendError("Bluetooth is not enabled!");
        } else {
            // Set without checking the current status, so a sync takes over even from another
            // chain's status.
            bleStatus = SelnorexBluetoothStatus.CONNECT_AND_SYNC;

            // When already connected, the connect step is skipped and getSN is called directly,
            // the same step that TYPE_CONNECT would take. "Connected" is sent first either way.
            if (BluetoothSDK.isConnected()) {
                Log.d(TAG, "[awConnectAndSync] Connected, continuing without reconnecting...");
                Responder.ok(callbackContext, true).sendOK("Connected");
                BluetoothSDK.getSN(resultCallBack);
            } else {
                // A serial can only be resolved after awStartScan has filled the lookup table;
                // otherwise an error comes back and no connection starts.
                awConnectBySerialNo(_serial, _callbackContext);
            }
        }
    }

    public void awConnectAndSyncByMac(String _mac, final CallbackContext _callbackContext) {
        // Same as awConnectAndSync, but the MAC is used directly, so no earlier scan is needed.
        Log.d(TAG, "[awConnectAndSyncByMac]");
        callbackContext = _callbackContext;

        if (!isBluetoothOn()) {
            Responder.error(_callbackContext).sendError("Bluetooth is not enabled!");
        } else {
            bleStatus = SelnorexBluetoothStatus.CONNECT_AND_SYNC;

            if (BluetoothSDK.isConnected()) {
                Log.d(TAG, "[awConnectAndSyncByMac] Connected, continuing without reconnecting...");
                Responder.ok(callbackContext, true).sendOK("Connected");
                BluetoothSDK.getSN(resultCallBack);
            } else {
                connectByMAC(_mac, _callbackContext);
            }
        }
    }

    public void awAssociate(String _serial, final int _age, final int _weight, final int _gender, final int _height, final int _timeFormat, final int _unitFormat, final CallbackContext _callbackContext) {
        // Association chain after connect: bindStart, then the serial, device time, user info,
        // unit, auto heart-rate off, alarm threshold, the calorie, distance, sleep and sport-time
        // goals, time format, raise-to-wake off, and bindEnd. The final success resets the status
        // and replies.
        Log.d(TAG, "[awAssociate] Attempting to connect to: " + _serial + " or: " + DEVICE_NAME + _serial);
        callbackContext = _callbackContext;

        if (!isBluetoothOn()) {
            Responder.error(_callbackContext).sendError("Bluetooth is not enabled!");
        } else {
            // Only from IDLE; if another chain's status is set, TYPE_CONNECT follows that status
            // instead of starting association.
            if (bleStatus == SelnorexBluetoothStatus.IDLE) {
                bleStatus = SelnorexBluetoothStatus.ASSOCIATE_CONNECTING;
            }

            // The profile is stored before the lookup and connect, because the chain reads these
            // fields only later, from the success callbacks.
            age = _age;
            weightKilos = _weight;
            gender = _gender;
            heightCm = _height;
            // Caller value 0 means 24-hour. Example: _timeFormat 0 gives true here, and the chain
            // later sends false to setTimeFormat.
            timeFormatIs24 = _timeFormat == 0;
            unitFormat = _unitFormat;

            Log.d(TAG, "[awAssociate] " + age + " | " + weightKilos + " | " + gender + " | " + heightCm + " | " + _timeFormat + " | " + unitFormat);

            // The lookup table is null until the first scan, so association by serial needs
            // awStartScan to have run first.
            if (bluetoothDevicesLookup == null) {
                Responder.error(callbackContext).sendError("bluetoothDevicesLookup is null");
            } else {
                // Example: serial "12345" looks up the key "Shape #12345", which must match a
                // device name seen during the scan.
                String mac = (String) bluetoothDevicesLookup.get(DEVICE_NAME + _serial);
                if (mac != null) {
                    connectByMAC(mac, _callbackContext);
                } else {
                    Responder.error(callbackContext).sendError("Could not find device with serial number " + _serial);
                }
            }
        }
    }

    public void awAssociateByMac(String _mac, final int _age, final int _weight, final int _gender, final int _height, final int _timeFormat, final int _unitFormat, final CallbackContext _callbackContext) {
        // Same steps as awAssociate, but the given MAC is used, so no scan lookup is needed.
        Log.d(TAG, "[awAssociateByMac] Attempting to connect to: " + _mac);
        callbackContext = _callbackContext;

        if (!isBluetoothOn()) {
            Responder.error(_callbackContext).sendError("Bluetooth is not enabled!");
        } else {
            if (bleStatus == SelnorexBluetoothStatus.IDLE) {
                bleStatus = SelnorexBluetoothStatus.ASSOCIATE_CONNECTING;
            }

            age = _age;
            weightKilos = _weight;
            gender = _gender;
            heightCm = _height;
            timeFormatIs24 = _timeFormat == 0;
            unitFormat = _unitFormat;

            Log.d(TAG, "[awAssociateByMac] " + age + " | " + weightKilos + " | " + gender + " | " + heightCm + " | " + _timeFormat + " | " + unitFormat);

            connectByMAC(_mac, _callbackContext);
        }
    }

    public void awDisassociate(CallbackContext _callbackContext) {
        // Disassociate chain: factory restore, then on success disconnect, then on disconnect the
        // status goes back to IDLE and OK is sent. There is no Bluetooth check here; a failure
        // comes back through onFail.
        Log.d(TAG, "[awDisassociate]");
        callbackContext = _callbackContext;

        // Only from IDLE. Otherwise restoreFactory still runs, but its success sends a plain OK
        // instead of disconnecting.
        if (bleStatus == SelnorexBluetoothStatus.IDLE) {
            bleStatus = SelnorexBluetoothStatus.DISASSOCIATE;
        }

        BluetoothSDK.restoreFactory(resultCallBack);
    }

    public void awStartWorkout(int _age, int _weight, int _gender, CallbackContext _callbackContext) {
        // Starts live workout data. If the serial is already known it jumps straight to real-time
        // heart rate; otherwise TYPE_GET_SN under START_WORKOUT makes that jump after reading the
        // serial. TYPE_JUMP_TO_REAL_HEART_RATE then turns on both live callbacks and replies.
        Log.d(TAG, "[awStartWorkout]");
        callbackContext = _callbackContext;

        if (!isBluetoothOn()) {
            Responder.error(_callbackContext).sendError("Bluetooth is not enabled!");
        } else {
            if (bleStatus == SelnorexBluetoothStatus.IDLE) {
                bleStatus = SelnorexBluetoothStatus.START_WORKOUT;
            }

            age = _age;
            weightKilos = _weight;
            gender = _gender;
            // New queues drop any earlier samples. Capacity 2 keeps the two newest heart-rate
            // readings; capacity 8 keeps four sensor packets of two readings each.
            heartRateBuffer = new ArrayBlockingQueue<int[]>(2);
            sensorBuffer = new ArrayBlockingQueue<float[]>(8);

            Log.i(TAG, "[awStartWorkout] User age: " + age + " | weight: " + weightKilos + " | female: " + gender);

            // Workout records are tied to the serial, so it is read first when it is not yet
            // known.
            if (deviceSerial == null) {
                BluetoothSDK.getSN(resultCallBack);
            } else {
                BluetoothSDK.jumpToRealHeartRateOld(resultCallBack, true);
            }
        }
    }

    public void awReconnectWorkout(final CallbackContext _callbackContext) {
        // Acts only when IDLE; otherwise the call is ignored and the passed context gets no reply.
        // It keeps the existing queues and stored profile, and jumps straight to real-time heart
        // rate.
        Log.d(TAG, "[awReconnectWorkout]");

        if (bleStatus == SelnorexBluetoothStatus.IDLE) {
            callbackContext = _callbackContext;
            bleStatus = SelnorexBluetoothStatus.START_WORKOUT;

            Log.i(TAG, "[awReconnectWorkout] User age: " + age + " | weight: " + weightKilos + " | female: " + gender);
            BluetoothSDK.jumpToRealHeartRateOld(resultCallBack, true);
        }
    }

    public void awEndWorkout(CallbackContext _callbackContext) {
        // Sets END_WORKOUT unconditionally. The jump-to-heart-rate success (or an open-heart-rate
        // success) then turns the live callbacks off, resets to IDLE and replies.
        Log.d(TAG, "[awEndWorkout]");
        callbackContext = _callbackContext;

        bleStatus = SelnorexBluetoothStatus.END_WORKOUT;
        BluetoothSDK.jumpToRealHeartRateOld(resultCallBack, false);
    }

    public void awStartScan(final CallbackContext _callbackContext) {
        // A null context makes the scan silent; connectByMAC starts a scan this way before
        // connecting.
        Log.d(TAG, "[awStartScan]");

        if (!isBluetoothOn()) {
            if (_callbackContext != null) {
                Responder.error(_callbackContext).sendError("Bluetooth is not enabled!");
            }

            isScanning = false;
        } else {
            // Both maps are replaced on every call, even while a scan is already running, so
            // devices found earlier drop out of the results.
            bluetoothDevices = new JSONObject();
            bluetoothDevicesLookup = new Hashtable();

            if (isScanning) {
                Log.d(TAG, "[awStartScan] OK, already scanning.");
                if (_callbackContext != null) {
                    Responder.ok(_callbackContext).sendOK();
                }
            } else {
                // The callback records a device only the first time its name is seen, so two bands
                // with one name keep the first MAC.
                boolean result = BluetoothSDK.startScan(new BluetoothScanCallBack() {
                    @Override
                    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi) {
                        Log.d(TAG, "Name: " + bluetoothDevice.getName() + " MAC:" + bluetoothDevice.getAddress() + " rssi:" + rssi);

                        if (bluetoothDevicesLookup.get(bluetoothDevice.getName()) == null) {
                            try {
                                // JSON put can only fail here on a name it cannot use as a key;
                                // the lookup table below is filled either way.
                                bluetoothDevices.put(bluetoothDevice.getName(), bluetoothDevice.getAddress());
                            } catch (JSONException ignored) {
                            }
                            bluetoothDevicesLookup.put(bluetoothDevice.getName(), bluetoothDevice.getAddress());
                        }
                    }

                    @Override
                    public void onStopScan(boolean isStop) {
                        Log.d(TAG, "[BluetoothSDK.startScan] Scan stopped.");
                        // Covers scans stopped by the SDK itself, so a new awStartScan is allowed
                        // afterwards.
                        isScanning = false;
                    }
                }, "Shape");

                if (result) {
                    isScanning = true;
                    // Stops the scan after SCAN_PERIOD. TYPE_CONNECT cancels this Runnable on a
                    // successful connect, so after a connection bluetoothDevices is not cleared by
                    // the timeout.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean result = BluetoothSDK.stopScan();
                            isScanning = false;
                            // Only the JSON map is cleared; bluetoothDevicesLookup keeps the found
                            // MACs so connect-by-serial keeps working.
                            bluetoothDevices = null;
                            Log.d(TAG, "[awStartScan] Stop Scan - Result: " + result);
                        }
                    }, SCAN_PERIOD);

                    if (_callbackContext != null) {
                        Responder.ok(_callbackContext).sendOK();
                    }
                } else {
                    // A failed start leaves the maps freshly emptied and isScanning false.
                    isScanning = false;

                    if (_callbackContext != null) {
                        Responder.error(_callbackContext).sendError("Unknown error, can't scan for devices, check your device's bluetooth.");
                    }
                }

                Log.d(TAG, "[awStartScan] Result: " + result);
            }
        }
    }

    public void awStopScan(CallbackContext _callbackContext) {
        // Stops the SDK scan but sends no reply. It does not cancel the pending timeout, which
        // still runs later and clears bluetoothDevices.
        Log.d(TAG, "[awStopScan]");
        BluetoothSDK.stopScan();
    }

    /**
     * Replies with {"status":"ok","devices":{name: mac}}. After the scan timeout, or before any
     * scan, the map is null and an error is returned instead.
     */
    public void awGetBluetoothDevices(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        Log.d(TAG, "[awGetBluetoothDevices]");

        if (bluetoothDevices != null) {
            JSONObject result = new JSONObject();

            try {
                result.put("status", "ok");
                result.put("devices", bluetoothDevices);
            } catch (JSONException ignored) {
            }

            Responder.ok(_callbackContext).send(result);
        } else {
            Responder.error(_callbackContext).sendError("Stopped looking for devices.");
        }
    }

    public void awConnectBySerialNo(String _serialNo, final CallbackContext _callbackContext) {
        // Needs a prior awStartScan, since the serial is resolved through the scan lookup as
        // "Shape #" plus the serial.
        Log.d(TAG, "[awConnectBySerialNo] Attempting to connect to: " + _serialNo + " or: " + DEVICE_NAME + _serialNo);
        callbackContext = _callbackContext;

        if (!isBluetoothOn()) {
            Responder.error(_callbackContext).sendError("Bluetooth is not enabled!");
        } else {
            if (bluetoothDevicesLookup == null) {
                Responder.error(callbackContext).sendError("bluetoothDevicesLookup is null");
            } else {
                String mac = (String) bluetoothDevicesLookup.get(DEVICE_NAME + _serialNo);
                if (mac != null) {
                    connectByMAC(mac, _callbackContext);
                } else {
                    Responder.error(callbackContext).sendError("Could not find device with serial number " + _serialNo);
                }
            }
        }
    }

    public void awConnectByMAC(String _mac, CallbackContext _callbackContext) {
        // Connects straight to the MAC. The reply comes from TYPE_CONNECT according to the current
        // status; from IDLE it is a plain "Connected".
        Log.d(TAG, "[awConnectByMAC] Attempting to connect to: " + _mac);
        callbackContext = _callbackContext;

        if (!isBluetoothOn()) {
            Responder.error(_callbackContext).sendError("Bluetooth is not enabled!");
        } else {
            connectByMAC(_mac, _callbackContext);
        }
    }

    /**
     * A silent scan is started before connecting. TYPE_CONNECT stops it and cancels its timeout,
     * and the SDK flag arguments are passed through unchanged.
     */
    private void connectByMAC(String _mac, CallbackContext _callbackContext) {
        awStartScan(null);
        BluetoothSDK.connectByMAC(resultCallBack, _mac, true, true, true, false);
    }

    /**
     * The TYPE_DISCONNECT success replies OK on this context, and also resets the status if a
     * disassociate was running.
     */
    public void awDisconnect(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.disConnect(resultCallBack);
    }

    /**
     * Replies with the full serial string only outside the chains. Under CONNECT_AND_SYNC,
     * ASSOCIATE or START_WORKOUT, the TYPE_GET_SN success continues that chain instead.
     * deviceSerial is updated in every case.
     */
    public void awGetSN(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.getSN(resultCallBack);
    }

    public void awGetDeviceVersion(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.getDeviceVersion(resultCallBack);
    }

    public void awGetDeviceTime(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.getDeviceTime(resultCallBack);
    }

    public void awSetDeviceTime(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        // Calendar.MONTH counts from 0, so one is added: the third month is read as 2 and sent as
        // 3. Each field comes from a separate Calendar.getInstance() call.
        BluetoothSDK.setDeviceTime(resultCallBack, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1,
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                Calendar.getInstance().get(Calendar.MINUTE), Calendar.getInstance().get(Calendar.SECOND));
    }

    /**
     * Uses its own callback, so the shared callbackContext is left alone and the reply goes
     * straight to this caller. On failure only a log line is written and this caller gets no
     * reply.
     */
    public void awGetBatteryPower(final CallbackContext _callbackContext) {
        ResultCallBack batteryPowerResultCallback = new ResultCallBack() {
            @Override
            public void onSuccess(int resultType, Object[] result) {
                switch (resultType) {
                    case TYPE_GET_BATTERY_POWER: // battery power
                        Log.i(TAG, "[batteryPowerResultCallback] battery power : " + result[0]);
                        // The SDK delivers the level boxed in result[0]; the cast unboxes it to
                        // int.
                        Responder.ok(_callbackContext).sendBatteryPower((int) result[0]);
                        break;
                    default:
                        Log.d(TAG, "[batteryPowerResultCallback] Shouldn't have gotten here..." + resultType);
                        break;
                }
            }

            @Override
            public void onFail(int i) {
                Log.i(TAG, "[notificationResultCallBack] FAIL: " + i);
            }
        };

        BluetoothSDK.getBatteryPower(batteryPowerResultCallback);
    }

    /**
     * The unit reply is {"unit": value}. During association, a unit success moves the chain on to
     * the heart-rate frequency step.
     */
    public void awGetUnit(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.getUnit(resultCallBack);
    }

    public void awSetUnit(int _unit, CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.setUnit(resultCallBack, _unit);
    }

    public void awGetTimeFormat(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        // The SDK reports the time format at result index 1, and that value is sent as a string.
        BluetoothSDK.getTimeSurface(resultCallBack);
    }

    public void awSetTimeFormat(int _timeFormat, CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        Log.d(TAG, "[awSetTimeFormat] Setting time format: " + _timeFormat);
        // Example: 0 gives is24 true, so false is passed to setTimeFormat; any other value passes
        // true.
        boolean is24 = _timeFormat == 0;
        Log.d(TAG, "[awSetTimeFormat] Setting time format: " + is24);
        BluetoothSDK.setTimeFormat(resultCallBack, !is24);
    }

    /**
     * Outside a disassociate, the TYPE_RESTORE_FACTORY success sends a plain OK and the band stays
     * connected.
     */
    public void awRestoreFactory(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.restoreFactory(resultCallBack);
    }

    public void awGetUserInfo(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.getUserInfo(resultCallBack);
    }

    public void awSetUserInfo(int _gender, int _age, int _height, int _weight, CallbackContext _callbackContext) {
        callbackContext = _callbackContext;

        // Weight is sent in tenths: 72 becomes 720, the same scaling the association chain uses.
        BluetoothSDK.setUserInfo(resultCallBack, _gender, _age, _height, _weight * 10);
    }

    public void awGetGoalSetting(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.getGoalSetting(resultCallBack);
    }

    /**
     * The step goal success always replies. The calorie, distance, sleep and sport-time goal
     * successes go on to the next association step while the status is ASSOCIATE.
     */
    public void awSetStepGoal(int _steps, CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.setStepGoal(resultCallBack, _steps);
    }

    public void awSetCaloriesGoal(int _calories, CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.setCaloriesGoal(resultCallBack, _calories);
    }

    public void awSetDistanceGoal(int _distance, CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.setDistanceGoal(resultCallBack, _distance);
    }

    public void awSetSleepGoal(int _sleep, CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.setSleepGoal(resultCallBack, _sleep);
    }

    public void awSetMotionTimeGoal(int _motion, CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.setSportTimeGoal(resultCallBack, _motion);
    }

    public void awGetSportSleepMode(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.getSportSleepMode(resultCallBack);
    }

    /**
     * Replies {"sportCount", "sleepCount"} taken from result indexes 0 and 1.
     */
    public void awGetTotalSportSleepCount(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.getAllSportTypeCount(resultCallBack);
    }

    public void awGetTotalHeartRateCount(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.getTotalHeartRateCount(resultCallBack);
    }

    /**
     * During a sync, this delete's success goes on to read sleep data when the serial is known;
     * otherwise it sends a plain OK.
     */
    public void awDeleteSportData(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.deleteSportData(resultCallBack);
    }

    public void awDeleteSleepData(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.deleteSleepData(resultCallBack);
    }

    /**
     * During a sync, this delete's success goes on to read sport data when the serial is known;
     * otherwise it sends a plain OK.
     */
    public void awDeleteHeartRateData(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.deleteHeartRateData(resultCallBack);
    }

    /**
     * Besides replying with the records, the success stores each one in awdb and then deletes the
     * sport data on the band, so records read here are gone from the band afterwards.
     */
    public void awGetSportData(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.getSportData(resultCallBack);
    }

    /**
     * Outside a sync the parsed records are stored in awdb and sent back, and the band's sleep
     * data is left in place.
     */
    public void awGetSleepData(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.getSleepData(resultCallBack);
    }

    /**
     * Replies with the list only; heart-rate records are neither stored nor deleted here.
     */
    public void awGetHeartRateData(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.getHeartRateData(resultCallBack);
    }

    public void awGetAutoSleep(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.getAutoSleep(resultCallBack);
    }

    /**
     * The reply {"enterSleepHour", "enterSleepMin", "quitSleepHour", "quitSleepMin",
     * "remindSleepCycle"} from awGetAutoSleep uses the same field order as these arguments.
     */
    public void awSetAutoSleep(int _enterHour, int _enterMin, int _quitHour, int _quitMin, int _remindCycle, CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.setAutoSleep(resultCallBack, _enterHour, _enterMin, _quitHour, _quitMin, _remindCycle);
    }

    public void awGetAutoHeartRateFrequency(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.getAutoHeartRateFrequency(resultCallBack);
    }

    /**
     * During association, the chain itself calls this SDK method with frequency 0 and then moves
     * on to the alarm threshold.
     */
    public void awSetAutoHeartRate(int _frequency, CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.setAutoHeartRateFrequency(resultCallBack, _frequency);
    }

    public void awGetHeartRateAlarmThreshold(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.getHeartRateAlarmThreshold(resultCallBack);
    }

    public void awSetHeartRateAlarmThreshold(int _enable, int _min, int _max, CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        Log.d(TAG, "[awSetHeartRateAlarmThreshold] " + _enable + " | " + _min + " | " + _max);
        // The SDK takes max before min, so the arguments are swapped. Example: (1, 50, 180)
        // becomes setHeartRateAlarmThreshold(cb, 1, 180, 50). The getter maps result[1] to max and
        // result[2] to min in the same order.
        BluetoothSDK.setHeartRateAlarmThreshold(resultCallBack, _enable, _max, _min);
    }

    public void awGetSwitchSetting(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.getSwitchSetting(resultCallBack);
    }

    /**
     * Each switch setter sends one SettingType switch value; its success case replies OK.
     */
    public void awSetSwitchSettingAntiLost(boolean _switchBool, CallbackContext _callbackContext) {
        Log.d(TAG, "[awSetSwitchSettingAntiLost] " + _switchBool);
        callbackContext = _callbackContext;
        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_ANTI_LOST, _switchBool);
    }

    public void awSetSwitchSettingAutoSync(boolean _switchBool, CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_AUTO_SYNC, _switchBool);
    }

    public void awSetSwitchSettingCalendar(boolean _switchBool, CallbackContext _callbackContext) {
        Log.d(TAG, "[awSetSwitchSettingCalendar] " + _switchBool);
        callbackContext = _callbackContext;
        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_CALENDAR, _switchBool);
        // Switches that depend on phone notifications also open the notification-access settings
        // when this app's listener is not enabled, whether the switch is turned on or off.
        goToNotificationAccess();
    }

    public void awSetSwitchSettingIncomeCall(boolean _switchBool, CallbackContext _callbackContext) {
        Log.d(TAG, "[awSetSwitchSettingIncomeCall] " + _switchBool);
        callbackContext = _callbackContext;
        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_INCOME_CALL, _switchBool);
        goToNotificationAccess();
    }

    public void awSetSwitchSettingLowPower(boolean _switchBool, CallbackContext _callbackContext) {
        Log.d(TAG, "[awSetSwitchSettingLowPower] " + _switchBool);
        callbackContext = _callbackContext;
        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_LOWPOWER, _switchBool);
    }

    public void awSetSwitchSettingMail(boolean _switchBool, CallbackContext _callbackContext) {
        Log.d(TAG, "[awSetSwitchSettingMail] " + _switchBool);
        callbackContext = _callbackContext;
        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_MAIL, _switchBool);
        goToNotificationAccess();
    }

    public void awSetSwitchSettingMissCall(boolean _switchBool, CallbackContext _callbackContext) {
        Log.d(TAG, "[awSetSwitchSettingMissCall] " + _switchBool);
        callbackContext = _callbackContext;
        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_MISS_CALL, _switchBool);
        goToNotificationAccess();
    }

    public void awSetSwitchSettingRaiseWake(boolean _switchBool, CallbackContext _callbackContext) {
        Log.d(TAG, "[awSetSwitchSettingRaiseWake] " + _switchBool);
        callbackContext = _callbackContext;
        // During association the chain sends raise-to-wake off itself, and that success ends
        // pairing with bindEnd.
        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_RAISE_WAKE, _switchBool);
    }

    public void awSetSwitchSettingRing(boolean _switchBool, CallbackContext _callbackContext) {
        Log.d(TAG, "[awSetSwitchSettingRing] " + _switchBool);
        callbackContext = _callbackContext;
        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_RING, _switchBool);
        goToNotificationAccess();
    }

    public void awSetSwitchSettingSecondRemind(boolean _switchBool, CallbackContext _callbackContext) {
        Log.d(TAG, "[awSetSwitchSettingSecondRemind] " + _switchBool);
        callbackContext = _callbackContext;
        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_SECOND_REMIND, _switchBool);
    }

    public void awSetSwitchSettingSedentary(boolean _switchBool, CallbackContext _callbackContext) {
        Log.d(TAG, "[awSetSwitchSettingSedentary] " + _switchBool);
        callbackContext = _callbackContext;
        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_SEDENTARY, _switchBool);
    }

    public void awSetSwitchSettingSensor(boolean _switchBool, CallbackContext _callbackContext) {
        callbackContext = _callbackContext;

        Log.i(TAG, "[awSetSwitchSettingSensor] Attempting to set switch sensor: " + _switchBool);
        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_SENSOR, _switchBool);
    }

    public void awSetSwitchSettingSleep(boolean _switchBool, CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_SLEEP, _switchBool);
    }

    public void awSetSwitchSettingSleepState(boolean _switchBool, CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_SLEEP_STATE, _switchBool);
    }

    public void awSetSwitchSettingSMS(boolean _switchBool, CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_SMS, _switchBool);
        goToNotificationAccess();
    }

    public void awSetSwitchSettingSocial(boolean _switchBool, CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_SOCIAL, _switchBool);
        goToNotificationAccess();
    }

    public void awOpenSensor(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        // A new queue of capacity 8 replaces the old one, so samples from an earlier session are
        // dropped.
        sensorBuffer = new ArrayBlockingQueue<float[]>(8);
        BluetoothSDK.openSensor(sensorResultCallback, true);
    }

    public void awCloseSensor(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        // The same SDK call with false turns the sensor off. The queue is kept, so its last
        // samples stay readable.
        BluetoothSDK.openSensor(sensorResultCallback, false);
    }

    public void awGetReminderCount(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.getReminderCount(resultCallBack);
    }

    public void awGetReminder(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        // Reads the reminder list from index 0; the reply lists every reminder the SDK returns.
        BluetoothSDK.getReminder(resultCallBack, 0);
    }

    public void awAddReminder(byte type, int hour, int min, int cycle, boolean shock, String content, CallbackContext _callbackContext) {
        // New reminders carry no date (year, month and day are 0) and get an id made from the
        // current time.
        Log.d(TAG, "[awSetReminder] Setting reminder: " + type + " | " + hour + " | " + min + " | " + cycle + " | " + shock + " | " + content + ".");

        callbackContext = _callbackContext;

        // An empty string is turned into null, so a reminder without text is sent with null
        // content.
        if ("".equals(content)) {
            content = null;
        }

        // Seconds since the epoch, reduced modulo Integer.MAX_VALUE so the value fits an int.
        // Example: 5,000,000 ms gives id 5000. Two reminders added in the same second get the same
        // id.
        int newId = (int) (new Date().getTime() / 1000 % Integer.MAX_VALUE);

        ReminderData newAdd = new ReminderData(newId, type, 0, 0, 0, hour, min, cycle, shock, content);
        BluetoothSDK.setReminder(resultCallBack, SettingType.REMINDER_ACTION_NEW, SettingType.REMINDER_PROTOCOL_BASE, null, newAdd);
    }

    public void awSetReminder(int id, byte type, int year, int month, int day, int hour, int min, int cycle, boolean shock, String content, CallbackContext _callbackContext) {
        // The old copy is built with the opposite shock flag, so the SDK gets two records that
        // differ only in shock. The change sent to the band is therefore a shock toggle for the
        // given id.
        Log.d(TAG, "[awSetReminder] Toggling reminder: " + id + " | " + type + " | " + year + " | " + month + " | " + day + " | " + hour + " | " + min + " | " + cycle + " | " + shock + " | " + content + ".");

        callbackContext = _callbackContext;

        // Same empty-to-null rule as awAddReminder, applied to both copies.
        if ("".equals(content)) {
            content = null;
        }

        ReminderData old = new ReminderData(id, type, 0, 0, 0, hour, min, cycle, !shock, content);
        ReminderData change = new ReminderData(id, type, 0, 0, 0, hour, min, cycle, shock, content);


        Log.d(TAG, "[awSetReminder] " + old.toString());
        Log.d(TAG, "[awSetReminder] " + change.toString());
        // The action argument of setReminder differs per method: REMINDER_ACTION_CHANGE here,
        // REMINDER_ACTION_NEW in awAddReminder and REMINDER_ACTION_DELETE_ONE in awDeleteReminder.
        BluetoothSDK.setReminder(resultCallBack, SettingType.REMINDER_ACTION_CHANGE, SettingType.REMINDER_PROTOCOL_BASE, old, change);
    }

    public void awDeleteReminder(int id, byte type, int year, int month, int day, int hour, int min, int cycle, boolean shock, String content, CallbackContext _callbackContext) {
        Log.d(TAG, "[awDeleteReminder] Setting reminder: " + type + " | " + hour + " | " + min + " | " + cycle + " | " + shock + " | " + content + ".");

        callbackContext = _callbackContext;

        // The record to delete is rebuilt from the caller's fields with null content and zero date
        // fields.
        ReminderData delete = new ReminderData(id, type, 0, 0, 0, hour, min, cycle, shock, null);
        BluetoothSDK.setReminder(resultCallBack, SettingType.REMINDER_ACTION_DELETE_ONE, SettingType.REMINDER_PROTOCOL_BASE, null, delete);
    }

    public void awOpenHeartRate(int _age, int _weight, int _gender, final CallbackContext _callbackContext) {
        // Live heart rate outside a workout. The queue holds 4 readings instead of the workout's
        // 2, and results arrive on heartRateResultCallback, not resultCallBack.
        callbackContext = _callbackContext;
        age = _age;
        weightKilos = _weight;
        gender = _gender;

        // A new queue replaces any workout queue; readers holding the old one stop getting
        // samples.
        heartRateBuffer = new ArrayBlockingQueue<int[]>(4);

        Log.i(TAG, "[awOpenHeartRate] User age: " + age + " | weight: " + weightKilos + " | female: " + gender);
        BluetoothSDK.setRealHeartRateCallBack(heartRateResultCallback, true);
    }

    public void awCloseHeartRate(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        // Stops the live callback; the queue and its last readings are kept.
        BluetoothSDK.setRealHeartRateCallBack(heartRateResultCallback, false);
    }

    public void awGoToUpdate(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.enterUpdateMode(resultCallBack);
    }

    public void awSetInactivityAlert(int _status, int _timeToAlert, int _inactivityTime, int _minuteToStart, int _minuteToEnd, int _startHour, int _stopHour, int _weight, CallbackContext _callbackContext) {
        // Only a status of 1 turns the alert on; any other value sends false.
        callbackContext = _callbackContext;

        boolean switchEnable = _status == 1;
        Log.d(TAG, "[awSetInactivityAlert] " + switchEnable + " | " + _timeToAlert + " | " + _inactivityTime + " | " + _minuteToStart + " | " + _minuteToEnd + " | " + _startHour + " | " + _stopHour + " | " + _weight);
        BluetoothSDK.setInactivityAlert(resultCallBack, switchEnable, _timeToAlert, _inactivityTime, _minuteToStart, _minuteToEnd, _startHour, _stopHour, _weight);
    }

    public void awGetInactivityAlert(final CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        BluetoothSDK.getInactivityAlert(resultCallBack);
    }

    /**
     * Answers at once from the SDK's connection state, with "true" or "false" as a string.
     */
    public void awIsConnected(CallbackContext _callbackContext) {
        callbackContext = _callbackContext;
        boolean result = BluetoothSDK.isConnected();
        Responder.ok(_callbackContext).sendOK(Boolean.toString(result));
    }

    // endregion

    // region - ResultCallback Handlers

    ResultCallBack resultCallBack = new ResultCallBack() {
        @Override
        public void onSuccess(int resultType, Object[] result) {
            // One handler for all SDK requests made through resultCallBack. The result type picks
            // the case, and bleStatus decides whether the case issues the next chain step or
            // replies on the stored callbackContext. Each chain step therefore has two parts: the
            // request made by the previous case, and the case below that handles its success.
            Log.d(TAG, "[resultCallBack] onSuccess.");
            switch (resultType) {
                case TYPE_CONNECT:
                    Log.i(TAG, "[resultCallBack] Successfully connected to bluetooth device, status: " + bleStatus);
                    // Cancels the pending scan timeout, since a connection has been made; the scan
                    // itself is stopped at the end of this case.
                    mHandler.removeCallbacksAndMessages(null);
                    deviceModel = "201";
                    // Sync: the serial read starts the chain, and "Connected" is sent at once
                    // while the chain keeps running.
                    if (bleStatus == SelnorexBluetoothStatus.CONNECT_AND_SYNC) {
                        BluetoothSDK.getSN(resultCallBack);
                        Responder.ok(callbackContext, true).sendOK("Connected");
                    } else if (bleStatus == SelnorexBluetoothStatus.ASSOCIATE_CONNECTING) {
                        // Association starts with bind mode, and the status moves to ASSOCIATE so
                        // the later success cases follow the association path.
                        BluetoothSDK.bindStart(resultCallBack);
                        Log.i(TAG, "[resultCallBack] Associate connecting...");
                        bleStatus = SelnorexBluetoothStatus.ASSOCIATE;
                    } else if (bleStatus == SelnorexBluetoothStatus.ASSOCIATE) {
                        Log.i(TAG, "[resultCallBack] Reached connect success callback while associating, doing nothing...");
                        // A second connect success during association is ignored. The break leaves
                        // the case before stopScan.
                        break;
                    } else {
                        // Any other status, including IDLE, gets a plain "Connected" reply.
                        Responder.ok(callbackContext, true).sendOK("Connected");
                    }
                    // The scan started by connectByMAC is no longer needed once a device is
                    // connected.
                    BluetoothSDK.stopScan();
                    break;
                case TYPE_DISCONNECT:
                    Log.i(TAG, "[resultCallBack] Successfully disconnected to bluetooth device.");
                    // Ends a disassociate. The OK reply below is sent for every disconnect.
                    if (bleStatus == SelnorexBluetoothStatus.DISASSOCIATE) {
                        bleStatus = SelnorexBluetoothStatus.IDLE;
                    }
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_GET_BATTERY_POWER:
                    Log.i(TAG, "[resultCallBack] battery power : " + result[0]);
                    Responder.ok(callbackContext).sendBatteryPower((int) result[0]);
                    break;
                case TYPE_GET_SN:
                    // Returns from the SDK as an Object and must be a String, since it is cast
                    // directly.
                    Log.i(TAG, "[resultCallBack] SN : " + result[0]);
                    String serialNumber = (String) result[0];
                    // Keeps the last five characters. Example: "ABC1234567" becomes "34567", while
                    // a serial of five or fewer characters is kept whole.
                    deviceSerial = serialNumber.length() > 5 ? serialNumber.substring(serialNumber.length() - 5) : serialNumber;
                    deviceModel = "201";
                    // Both sync and association go on to set the device clock from the phone's
                    // current time.
                    if (bleStatus == SelnorexBluetoothStatus.CONNECT_AND_SYNC) {
                        BluetoothSDK.setDeviceTime(resultCallBack, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1,
                                Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                                Calendar.getInstance().get(Calendar.MINUTE), Calendar.getInstance().get(Calendar.SECOND));
                    } else if (bleStatus == SelnorexBluetoothStatus.ASSOCIATE) {
                        BluetoothSDK.setDeviceTime(resultCallBack, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1,
                                Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                                Calendar.getInstance().get(Calendar.MINUTE), Calendar.getInstance().get(Calendar.SECOND));
                    } else if (bleStatus == SelnorexBluetoothStatus.START_WORKOUT) {
                        // Workout start: with the serial known, jump to real-time heart rate.
                        BluetoothSDK.jumpToRealHeartRateOld(resultCallBack, true);
                    } else {
                        // Outside a chain, the full serial is the reply, not the shortened one.
                        Responder.ok(callbackContext).sendOK((String) result[0]);
                    }
                    break;
                case TYPE_GET_DEVICE_VERSION:
                    Log.i(TAG, "[resultCallBack] device version : " + result[0]);
                    Responder.ok(callbackContext).sendOK((String) result[0]);
                    break;
                case TYPE_GET_DEVICE_TIME:
                    Log.i(TAG, "[resultCallBack] device time : " + result[0]);
                    Responder.ok(callbackContext).sendOK((String) result[0]);
                    break;
                case TYPE_SET_DEVICE_TIME:
                    Log.i(TAG, "[resultCallBack] set time success!!!");
                    // Sync continues by deleting heart-rate data on the band. Association
                    // continues with the stored profile, weight in tenths.
                    if (bleStatus == SelnorexBluetoothStatus.CONNECT_AND_SYNC) {
                        BluetoothSDK.deleteHeartRateData(resultCallBack);
                    } else if (bleStatus == SelnorexBluetoothStatus.ASSOCIATE) {
                        BluetoothSDK.setUserInfo(resultCallBack, gender, age, heightCm, weightKilos * 10);
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;

                case TYPE_GET_TIME_SURFACE:
                    Log.i(TAG, "[resultCallBack] get time format success: " + result[1]);
                    Responder.ok(callbackContext).sendOK(String.valueOf(result[1]));
                    break;
                case TYPE_GET_UNIT:
                    Log.i(TAG, "[resultCallBack] unit : " + result[0]);
                    JSONObject unit = new JSONObject();
                    try {
                        unit.put("unit", result[0]);
                    } catch (JSONException e) {
                        Log.d(TAG, "[resultCallBack] JSONException: " + e.toString());
                    }
                    Responder.ok(callbackContext).sendOK(unit);
                    break;
                case TYPE_SET_TIME_SURFACE:
                    Log.i(TAG, "[resultCallBack] (set time surface) set time format success");
                    // Its success leads on to raise-to-wake off during association, and so do the
                    // two time-format cases below.
                    if (bleStatus == SelnorexBluetoothStatus.ASSOCIATE) {
                        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_RAISE_WAKE, false);
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;
                case TYPE_SET_TIME_FORMAT_AND_STYLE:
                    Log.i(TAG, "[resultCallBack] (set time format and style) set time format success");
                    if (bleStatus == SelnorexBluetoothStatus.ASSOCIATE) {
                        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_RAISE_WAKE, false);
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;
                case TYPE_SET_UNIT:
                    Log.i(TAG, "[resultCallBack] set unit success: " + String.valueOf(callbackContext));
                    // Association continues by setting the auto heart-rate frequency to 0.
                    if (bleStatus == SelnorexBluetoothStatus.ASSOCIATE) {
                        BluetoothSDK.setAutoHeartRateFrequency(resultCallBack, 0);
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;
                case TYPE_SET_TIME_FORMAT:
                    Log.i(TAG, "[resultCallBack] (set time format) set time format success");
                    if (bleStatus == SelnorexBluetoothStatus.ASSOCIATE) {
                        BluetoothSDK.setSwitchSetting(resultCallBack, SettingType.SWITCH_RAISE_WAKE, false);
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;

                case TYPE_RESTORE_FACTORY:
                    Log.i(TAG, "[resultCallBack] restore factory success");
                    // Disassociate continues by disconnecting; TYPE_DISCONNECT then resets to IDLE
                    // and replies.
                    if (bleStatus == SelnorexBluetoothStatus.DISASSOCIATE) {
                        BluetoothSDK.disConnect(resultCallBack);
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;

                case TYPE_GET_USER_INFO:
                    // Maps result indexes 0 to 3 to sex, age, height and weight, with weight as
                    // the band reports it.
                    Log.i(TAG, "[resultCallBack] bright screen time : " + Arrays.toString(result));
                    JSONObject userInfo = new JSONObject();
                    try {
                        userInfo.put("sex", result[0]);
                        userInfo.put("age", result[1]);
                        userInfo.put("height", result[2]);
                        userInfo.put("weight", result[3]);
                    } catch (JSONException e) {
                        Log.d(TAG, "[resultCallBack] JSONException: " + e.toString());
                    }
                    Responder.ok(callbackContext).sendOK(userInfo);
                    break;
                case TYPE_SET_USER_INFO:
                    Log.i(TAG, "[resultCallBack] set userinfo success");
                    // Association continues with the unit chosen in awAssociate.
                    if (bleStatus == SelnorexBluetoothStatus.ASSOCIATE) {
                        BluetoothSDK.setUnit(SelnorexBluetooth.this.resultCallBack, unitFormat);
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;
                case TYPE_ENTER_UPDATE_MODE:
                    Log.i(TAG, "[resultCallBack] go to update success");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_GET_GOAL_SETTING:
                    // Maps the five goal values by index, in the order step, calorie, distance,
                    // sleep, motion time.
                    Log.i(TAG, "[resultCallBack] goal : " + Arrays.toString(result));
                    JSONObject goal = new JSONObject();
                    try {
                        goal.put("stepGoalsValue", result[0]);
                        goal.put("calorieGoalsValue", result[1]);
                        goal.put("distanceGoalsValue", result[2]);
                        goal.put("sleepGoalsValue", result[3]);
                        goal.put("motionTimeGoalsValue", result[4]);
                    } catch (JSONException e) {
                        Log.d(TAG, "[resultCallBack] JSONException: " + e.toString());
                    }
                    Responder.ok(callbackContext).sendOK(goal);
                    break;
                case TYPE_SET_STEP_GOAL:
                    Log.i(TAG, "[resultCallBack] set step goal success");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_SET_CALORIES_GOAL:
                    Log.i(TAG, "[resultCallBack] set calories goal success");
                    // Association sets the goals in a fixed order with fixed values: calories
                    // 60000, distance 60000, sleep 24 and sport time 60000. Each value is sent as
                    // given, and each success triggers the next step.
                    if (bleStatus == SelnorexBluetoothStatus.ASSOCIATE) {
                        BluetoothSDK.setDistanceGoal(resultCallBack, 60000);
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;
                case TYPE_SET_DISTANCE_GOAL:
                    Log.i(TAG, "[resultCallBack] set distance goal success");
                    if (bleStatus == SelnorexBluetoothStatus.ASSOCIATE) {
                        BluetoothSDK.setSleepGoal(resultCallBack, 24);
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;
                case TYPE_SET_SLEEP_GOAL:
                    Log.i(TAG, "[resultCallBack] set sleep goal success");
                    if (bleStatus == SelnorexBluetoothStatus.ASSOCIATE) {
                        BluetoothSDK.setSportTimeGoal(resultCallBack, 60000);
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;
                case TYPE_SET_SPORT_TIME_GOAL:
                    Log.i(TAG, "[resultCallBack] set motion goal success");
                    // Association step: sends the time format saved by awAssociate. Its success
                    // may arrive as case 105, 106 or 107, and all three continue the same way.
                    if (bleStatus == SelnorexBluetoothStatus.ASSOCIATE) {
                        // Passes the negation of timeFormatIs24, the same mapping used by
                        // awSetTimeFormat.
                        BluetoothSDK.setTimeFormat(resultCallBack, !timeFormatIs24);
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;
                case TYPE_GET_SPORT_SLEEP_MODE:
                    Log.i(TAG, "[resultCallBack] sport sleep mode : " + result[0]);
                    JSONObject sportSleepMode = new JSONObject();
                    try {
                        sportSleepMode.put("sportSleepMode", result[0]);
                    } catch (JSONException e) {
                        Log.d(TAG, "[resultCallBack] JSONException: " + e.toString());
                    }
                    Responder.ok(callbackContext).sendOK(sportSleepMode);
                    break;
                case TYPE_GET_ALL_SPORT_TYPE_COUNT:
                    Log.i(TAG, "[resultCallBack] total sport sleep count : " + Arrays.toString(result));
                    JSONObject sportSleepData = new JSONObject();
                    try {
                        sportSleepData.put("sportCount", result[0]);
                        sportSleepData.put("sleepCount", result[1]);
                    } catch (JSONException e) {
                        Log.d(TAG, "[resultCallBack] JSONException: " + e.toString());
                    }
                    Responder.ok(callbackContext).sendOK(sportSleepData);
                    break;
                case TYPE_DELETE_SPORT_DATA:
                    Log.i(TAG, "[resultCallBack] delete sport date success");
                    // Sync: moves on to sleep data only with a known serial. Without one, it
                    // replies OK and the chain stops with the status still set.
                    if (bleStatus == SelnorexBluetoothStatus.CONNECT_AND_SYNC && deviceSerial != null) {
                        BluetoothSDK.getSleepData(resultCallBack);
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;
                case TYPE_GET_SPORT_DATA:
                    // Converts each record into a stored activity and a JSON entry. Then the
                    // band's sport data is deleted, whether or not a sync is running.
                    JSONArray sportArray = new JSONArray();

                    if (result != null && result.length > 0) {
                        List<SportData> m = (List<SportData>) result[0];
                        Date date = new Date();

                        // The phone's current UTC offset in seconds, including daylight time. For
                        // UTC+2 this is 7200.
                        int offsetFromUtc = TimeZone.getDefault().getOffset(date.getTime()) / 1000;

                        for (SportData item : m) {
                            int steps = item.step;
                            // Example: timestamp 1000 with offset 7200 gives 1000 + 28800 - 7200 =
                            // 22600.
                            int start = (int) item.timestamp + 28800 - offsetFromUtc;
                            // sportTime is in minutes. For sportTime 5, end = start + 300.
                            int end = start + item.sportTime * 60;
                            // Integer division by 1000 drops the remainder: 2500 becomes 2, and
                            // 999 becomes 0.
                            int calories = (int) ((float) item.calories / 1000.0);
                            int distance = item.distance;
                            deviceModel = "201";
                            String serial = deviceSerial;

                            Log.d(TAG, "[TYPE_GET_SPORT_DATA] deviceSerial: " + serial + " | model: " + deviceModel);

                            try {
                                // Stored with the shown constant arguments, plus steps, times,
                                // calories, distance, serial and model. Outside a sync,
                                // deviceSerial may still be null and is stored as null.
                                awdb.addActivity(0, 0, 0, 0, 142, 0, steps, 0, start, end, 0, 0, 0, 0, ' ', 0, 0, 0, calories, distance,
                                        serial, deviceModel);
                            } catch (Exception e) {
                                Log.d(TAG, "[processItem] <exception>" + e);

                                Log.d(TAG, "[processItem] <trace>");
                                Log.d(TAG, Log.getStackTraceString(e));
                                Log.d(TAG, "[processItem] </trace>");

                                Log.d(TAG, "[processItem] </exception>");
                            }

                            try {
                                JSONObject sportJson = new JSONObject();
                                sportJson.put("startTimestamp", start);
                                sportJson.put("endTimestamp", end);
                                // Duration adds 60 to the span from start to end. For sportTime 5
                                // this gives 360.
                                sportJson.put("duration",  (item.sportTime * 60) + 60);
                                sportJson.put("steps", steps);
                                sportJson.put("calories", calories);
                                sportJson.put("distance", distance);

                                sportArray.put(sportJson);
                            } catch (JSONException e) {
                                Log.d(TAG, "[resultCallBack] JSONException: " + e.toString());
                            }

                            Log.d(TAG, "[processItem] </AnonymousActivityInstance>");

                            Log.i(TAG, "[resultCallBack] sport data : " + item.toString());
                            Log.i(TAG, "[resultCallBack] sport data processed: " + start);
                            Log.i(TAG, "[resultCallBack] sport data processed: " + end);
                            Log.i(TAG, "[resultCallBack] sport data  distance: " + distance);
                            Log.i(TAG, "[resultCallBack] sport data      cals: " + calories);
                        }
                    } else {
                        Log.i(TAG, "[resultCallBack] There is no sport data");
                    }

                    // During a sync, the sport list is only stored and the chain goes on to
                    // delete. Otherwise it is sent and the band's copy is deleted as well.
                    if (bleStatus == SelnorexBluetoothStatus.CONNECT_AND_SYNC) {
                        BluetoothSDK.deleteSportData(resultCallBack);
                    } else {
                        Responder.ok(callbackContext).sendOK(sportArray);
                        BluetoothSDK.deleteSportData(resultCallBack);
                    }
                    break;
                case TYPE_DELETE_SLEEP_DATA:
                    Log.i(TAG, "[resultCallBack] delete sleep data success");
                    // End of the sync chain: the delegate sends the final reply, then the status
                    // goes back to IDLE.
                    if (bleStatus == SelnorexBluetoothStatus.CONNECT_AND_SYNC) {
                        delegate.fullSyncComplete(callbackContext);
                        bleStatus = SelnorexBluetoothStatus.IDLE;
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;
                case TYPE_GET_SLEEP_DATA:
                    // Each record's detail string is a comma-separated list of "time&STATE"
                    // entries. Times are parsed as local time in the phone's default zone and
                    // converted to seconds.
                    JSONArray sleepJson = new JSONArray();
                    try {
                        if (result != null && result.length > 0) {
                            List<SleepData> m = (List<SleepData>) result[0];

                            for (SleepData item : m) {
                                Log.i(TAG, "[resultCallBack] sleep data : " + item.toString());

                                // Example: "T1&BEGIN,T2&LIGHT,T3&DEEP,T4&END" gives four entries
                                // and three segments: BEGIN from T1 to T2, LIGHT from T2 to T3 and
                                // DEEP from T3 to T4. The END entry only supplies the last end
                                // time.
                                String[] activities = item.detail.split(",");
                                String[] time = activities[0].split("&");
                                int activityUuid = 0;
                                // The first entry's time, in seconds, becomes the id shared by all
                                // segments of this record. If it cannot be parsed, the whole
                                // record is skipped and left out of the reply.
                                try {
                                    Date unixTs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(time[0]);
                                    activityUuid = (int) (unixTs.getTime() / 1000);
                                    Log.d(TAG, "[TYPE_GET_SLEEP_DATA] WorkoutUUID: " + activityUuid);
                                } catch (Exception e) {
                                    Log.d(TAG, Log.getStackTraceString(e));
                                    continue;
                                }

                                JSONArray activityArray = new JSONArray();

                                // Each segment takes its state and start time from entry i and its
                                // end time from entry i + 1, so n entries give n - 1 segments.
                                for (int i = 0; i < activities.length - 1; i ++) {
                                    String[] firstHalf = activities[i].split("&");
                                    String[] secondHalf = activities[i + 1].split("&");
                                    JSONObject eachSleep = new JSONObject();

                                    // 11766 = awake, 11767 = light sleep, 11768 = deep sleep
                                    int activityType = 11766;

                                    // BEGIN, END and any unknown state all get the same class id
                                    // as AWAKE.
                                    if (firstHalf[1].equals("BEGIN") ||
                                            firstHalf[1].equals("AWAKE") ||
                                            firstHalf[1].equals("END")) {
                                        activityType = 11766;
                                    } else if (firstHalf[1].equals("LIGHT")) {
                                        activityType = 11767;
                                    } else if (firstHalf[1].equals("DEEP")) {
                                        activityType = 11768;
                                    } else {
                                        activityType = 11766;
                                    }

                                    Log.d(TAG, "[TYPE_GET_SLEEP_DATA] Activity: " + firstHalf[1] + " | id: " + activityType);

                                    int activityTimeStart = 0;
                                    int activityTimeEnd = 0;

                                    // If either time fails to parse, only this segment is skipped;
                                    // the rest of the record is still processed.
                                    try {
                                        Date unixDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(firstHalf[0]);
                                        int startTime = (int) (unixDate.getTime() / 1000);

                                        Date unixEndDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(secondHalf[0]);
                                        int endTime = (int) (unixEndDate.getTime() / 1000);

                                        Log.d(TAG, "[TYPE_GET_SLEEP_DATA] ActivityTimes: " + startTime + " | end: " + endTime);

                                        activityTimeStart = startTime;
                                        activityTimeEnd = endTime;

                                        deviceModel = "201";
                                        String serial = deviceSerial;

                                        try {
                                            // Sleep segments use activityUuid and the shown
                                            // constants, so all segments of one night share an id.
                                            awdb.addActivity(activityUuid, 0, 0, 0, activityType, 0, 0, 0, activityTimeStart, activityTimeEnd, 0, 59700, 0, 0, ' ', 0, 0, 0, 0, 0, serial, deviceModel);
                                        } catch (Exception e) {
                                            Log.d(TAG, "[processItem] <exception>" + e);

                                            Log.d(TAG, "[processItem] <trace>");
                                            Log.d(TAG, Log.getStackTraceString(e));
                                            Log.d(TAG, "[processItem] </trace>");

                                            Log.d(TAG, "[processItem] </exception>");
                                        }

                                        try {
                                            eachSleep.put("activityClassId", activityType);
                                            eachSleep.put("startTimestamp", activityTimeStart);
                                            eachSleep.put("endTimestamp", activityTimeEnd);

                                            activityArray.put(eachSleep);
                                        } catch (Exception e) {
                                            Log.d(TAG, Log.getStackTraceString(e));
                                        }
                                    } catch (Exception e) {
                                        Log.d(TAG, Log.getStackTraceString(e));
                                    }
                                }

                                // The JSON record copies the SDK fields as they are; only detail
                                // is replaced by the parsed segment array.
                                JSONObject eachItem = new JSONObject();
                                eachItem.put("awake", item.awake);
                                eachItem.put("awaketime", item.awakeTime);
                                eachItem.put("date", item.date);
                                eachItem.put("deep", item.deep);
                                eachItem.put("detail", activityArray);
                                eachItem.put("flag", item.flag);
                                eachItem.put("id", item.id);
                                eachItem.put("light", item.light);
                                eachItem.put("timestamp", item.timeStamp);
                                eachItem.put("total", item.total);
                                eachItem.put("type", item.type);

                                sleepJson.put(eachItem);
                            }
                        } else {
                            Log.i(TAG, "[resultCallBack] There is no sleep data");
                        }

                        // During a sync the band's sleep data is deleted next. Otherwise the list
                        // is sent, and the band's data is left in place.
                        if (bleStatus == SelnorexBluetoothStatus.CONNECT_AND_SYNC) {
                            BluetoothSDK.deleteSleepData(resultCallBack);
                        } else {
                            Responder.ok(callbackContext).sendOK(sleepJson);
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "[resultCallBack] JSONException: " + e.toString());
                    }
                    break;
                case TYPE_GET_HEART_RATE_DATA:
                    JSONArray heartRateArray = new JSONArray();

                    try {
                        if (result != null && result.length > 0) {
                            List<HeartRateData> m = (List<HeartRateData>) result[0];
                            for (HeartRateData item : m) {
                                Log.i(TAG, "[resultCallBack] heartRate data : " + item.toString());
                                JSONObject heartRateJson = new JSONObject();
                                heartRateJson.put("avg", item.avg);
                                // Both date and timestamp carry the same SDK timestamp value.
                                heartRateJson.put("date", item.timestamp);
                                heartRateJson.put("id", item.id);
                                heartRateJson.put("timestamp", item.timestamp);
                                heartRateArray.put(heartRateJson);
                            }
                        } else {
                            Log.i(TAG, "[resultCallBack] There is no heartrate data");
                        }

                        Responder.ok(callbackContext).sendOK(heartRateArray);
                    } catch (JSONException e) {
                        Log.d(TAG, "[resultCallBack] JSONException: " + e.toString());
                    }

                    break;
                case TYPE_GET_AUTO_SLEEP:
                    Log.i(TAG, "[resultCallBack] auto sleep : " + Arrays.toString(result));
                    JSONObject autoSleep = new JSONObject();
                    try {
                        autoSleep.put("enterSleepHour", result[0]);
                        autoSleep.put("enterSleepMin", result[1]);
                        autoSleep.put("quitSleepHour", result[2]);
                        autoSleep.put("quitSleepMin", result[3]);
                        autoSleep.put("remindSleepCycle", result[4]);
                    } catch (JSONException e) {
                        Log.d(TAG, "[resultCallBack] JSONException: " + e.toString());
                    }
                    Responder.ok(callbackContext).sendOK(autoSleep);
                    break;
                case TYPE_SET_AUTO_SLEEP:
                    Log.i(TAG, "[resultCallBack] set auto sleep success");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_GET_TOTAL_HEART_RATE_COUNT:
                    Log.i(TAG, "[resultCallBack] total heart rate count : " + result[0]);
                    JSONObject totalHeartrate = new JSONObject();
                    try {
                        totalHeartrate.put("totalHeartrate", result[0]);
                    } catch (JSONException e) {
                        Log.d(TAG, "[resultCallBack] JSONException: " + e.toString());
                    }
                    Responder.ok(callbackContext).sendOK(totalHeartrate);
                    break;
                case TYPE_DELETE_HEART_RATE_DATA:
                    Log.i(TAG, "[resultCallBack] delete heart rate data success");
                    // Sync: moves on to reading sport data only with a known serial, which
                    // TYPE_GET_SN normally sets earlier in the same chain.
                    if (bleStatus == SelnorexBluetoothStatus.CONNECT_AND_SYNC && deviceSerial != null) {
                        BluetoothSDK.getSportData(resultCallBack);
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;
                case TYPE_GET_REMINDER_COUNT:
                    Log.i(TAG, "[resultCallBack] reminder count : " + Arrays.toString(result));
                    JSONObject reminderCount = new JSONObject();
                    try {
                        reminderCount.put("reminderCount", result[0]);
                    } catch (JSONException e) {
                        Log.d(TAG, "[resultCallBack] JSONException: " + e.toString());
                    }
                    Responder.ok(callbackContext).sendOK(reminderCount);
                    break;
                case TYPE_GET_REMINDER:
                    JSONArray allReminders = new JSONArray();

                    try {
                        if (result != null && result.length > 0) {
                            List<ReminderData> m = (List<ReminderData>) result[0];

                            for (ReminderData item : m) {
                                Log.i(TAG, "[resultCallBack] reminder data : " + item.toString());

                                JSONObject reminderData = new JSONObject();
                                reminderData.put("type", item.type);
                                reminderData.put("hour", item.hour);
                                reminderData.put("min", item.min);
                                reminderData.put("cycle", item.cycle);
                                reminderData.put("status", item.status);
                                reminderData.put("id", item.id);
                                reminderData.put("year", item.year);
                                reminderData.put("month", item.month);
                                reminderData.put("day", item.day);
                                reminderData.put("shock", item.shock);
                                // Null content is sent as "", the reverse of the empty-to-null
                                // rule applied when reminders are written.
                                if (item.content == null) {
                                    reminderData.put("content", "");
                                } else {
                                    reminderData.put("content", item.content);
                                }

                                allReminders.put(reminderData);
                            }
                        } else {
                            Log.i(TAG, "[resultCallBack] There is no reminder");
                        }

                        Responder.ok(callbackContext).sendOK(allReminders);
                    } catch (JSONException e) {
                        Log.d(TAG, "[resultCallBack] JSONException: " + e.toString());
                    }
                    break;
                case TYPE_NEW_REMINDER:
                    Log.i(TAG, "[resultCallBack] add reminder success");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_CHANGE_REMINDER:
                    Log.i(TAG, "[resultCallBack] change reminder success");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_DELETE_A_REMINDER:
                    Log.i(TAG, "[resultCallBack] delete a reminder success");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_DELETE_ALL_REMINDER:
                    Log.i(TAG, "[resultCallBack] delete all reminder success");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_BIND_START:
                    Log.i(TAG, "[resultCallBack] pairing/bind mode start success");
                    // Association continues by reading the serial, which leads on to setting the
                    // device time.
                    if (bleStatus == SelnorexBluetoothStatus.ASSOCIATE) {
                        BluetoothSDK.getSN(resultCallBack);
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;
                case TYPE_BIND_END:
                    Log.i(TAG, "[resultCallBack] pairing/bind mode end success");
                    // Ends association: the status is reset on any bind-end success, then OK is
                    // sent.
                    bleStatus = SelnorexBluetoothStatus.IDLE;
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_REAL_TIME_HEART_RATE_DATA:
                    // Only logged here; live samples reach the queue through
                    // heartRateResultCallback, which setRealHeartRateCallBack registers.
                    Log.i(TAG, "[resultCallBack] USE HR CALLBACK | real time heart rate : " + result[0] + " | timestamp: " + result[1]);
                    break;
                case TYPE_OPEN_HEART_RATE:
                    Log.i(TAG, "[resultCallBack] open heart rate success");
                    // In a workout the sensor is opened or closed too. The status goes back to
                    // IDLE, and OK is sent in every branch.
                    if (bleStatus == SelnorexBluetoothStatus.START_WORKOUT) {
                        BluetoothSDK.openSensor(sensorResultCallback, true);
                        bleStatus = SelnorexBluetoothStatus.IDLE;
                        Responder.ok(callbackContext).sendOK();
                    } else if (bleStatus == SelnorexBluetoothStatus.END_WORKOUT) {
                        BluetoothSDK.openSensor(sensorResultCallback, false);
                        bleStatus = SelnorexBluetoothStatus.IDLE;
                        Responder.ok(callbackContext).sendOK();
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;
                case TYPE_CLOSE_HEART_RATE:
                    Log.i(TAG, "[resultCallBack] close heart rate success");
                    // At workout end this closes the sensor and resets the status without a reply;
                    // in other states it replies OK.
                    if (bleStatus == SelnorexBluetoothStatus.END_WORKOUT) {
                        BluetoothSDK.openSensor(sensorResultCallback, false);
                        bleStatus = SelnorexBluetoothStatus.IDLE;
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;
                case TYPE_JUMP_TO_REAL_HEART_RATE:
                    Log.i(TAG, "[resultCallBack] jump to heartrate success");
                    // Workout start turns on the live heart-rate callback and the sensor, resets
                    // to IDLE, and replies with the extra true flag. Workout end turns both off
                    // the same way.
                    if (bleStatus == SelnorexBluetoothStatus.START_WORKOUT) {
                        BluetoothSDK.setRealHeartRateCallBack(heartRateResultCallback, true);
                        BluetoothSDK.openSensor(sensorResultCallback, true);
                        bleStatus = SelnorexBluetoothStatus.IDLE;
                        Responder.ok(callbackContext, true).sendOK();
                    } else if (bleStatus == SelnorexBluetoothStatus.END_WORKOUT) {
                        BluetoothSDK.setRealHeartRateCallBack(heartRateResultCallback, false);
                        BluetoothSDK.openSensor(sensorResultCallback, false);
                        bleStatus = SelnorexBluetoothStatus.IDLE;
                        Responder.ok(callbackContext, true).sendOK();
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;
                case TYPE_GET_AUTO_HEART_RATE_FREQUENCY:
                    Log.i(TAG, "[resultCallBack] auto heart rate : " + result[0]);
                    JSONObject autoHeartRateFrequency = new JSONObject();
                    try {
                        autoHeartRateFrequency.put("heartRateFrequency", result[0]);
                    } catch (JSONException e) {
                        Log.d(TAG, "[TYPE_GET_AUTO_HEARTRATE] JSONException: " + e.toString());
                    }
                    Responder.ok(callbackContext).sendOK(autoHeartRateFrequency);
                    break;
                case TYPE_SET_AUTO_HEART_RATE_FREQUENCY:
                    Log.i(TAG, "[resultCallBack] set auto heart rate success");
                    // Association continues with alarm threshold arguments (0, 300, 0): enable 0,
                    // max 300, min 0.
                    if (bleStatus == SelnorexBluetoothStatus.ASSOCIATE) {
                        BluetoothSDK.setHeartRateAlarmThreshold(resultCallBack, 0, 300, 0);
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;
                case TYPE_GET_HEART_RATE_ALARM_THRESHOLD:
                    Log.i(TAG, "[resultCallBack] heart rate alarm threshold: " + Arrays.toString(result));
                    JSONObject heartRateAlarmSettings = new JSONObject();
                    try {
                        heartRateAlarmSettings.put("heartRateAlarmEnable", result[0]);
                        heartRateAlarmSettings.put("heartRateMaxValue", result[1]);
                        heartRateAlarmSettings.put("heartRateMinValue", result[2]);
                    } catch (JSONException e) {
                        Log.d(TAG, "[TYPE_GET_HEARTRATE_ALARM_THRESHOLD] JSONException: " + e.toString());
                    }
                    Responder.ok(callbackContext).sendOK(heartRateAlarmSettings);
                    break;
                case TYPE_SET_HEART_RATE_ALARM_THRESHOLD:
                    Log.i(TAG, "[resultCallBack] set heart rate alarm threshold success");
                    // Association continues with the first goal, calories 60000.
                    if (bleStatus == SelnorexBluetoothStatus.ASSOCIATE) {
                        BluetoothSDK.setCaloriesGoal(resultCallBack, 60000);
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;
                case TYPE_SET_INACTIVITY_ALERT:
                    Log.i(TAG, "[resultCallBack] set inactivity success");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_GET_INACTIVITY_ALERT:
                    // Needs all eight result values; index 7 is read for the log before the JSON
                    // is built.
                    Log.i(TAG, "[resultCallBack] get inactivity success, steps: " + result[7]);
                    JSONObject inactivityAlert = new JSONObject();
                    try {
                        inactivityAlert.put("inactivityAlertSwitch", result[0]);
                        inactivityAlert.put("inactivityAlertCycle", result[1]);
                        inactivityAlert.put("inactivityAlertInterval", result[2]);
                        inactivityAlert.put("inactivityAlertStartHour", result[3]);
                        inactivityAlert.put("inactivityAlertStartMin", result[4]);
                        inactivityAlert.put("inactivityAlertEndHour", result[5]);
                        inactivityAlert.put("inactivityAlertEndMin", result[6]);
                        inactivityAlert.put("inactivityAlertSteps", result[7]);
                    } catch (JSONException e) {
                        Log.d(TAG, "[TYPE_GET_INACTIVITY_ALERT] JSONException: " + e.toString());
                    }
                    Responder.ok(callbackContext).sendOK(inactivityAlert);
                    break;
                case TYPE_GET_SWITCH_SETTING:
                    Log.i(TAG, "[resultCallBack] switch setting : " + Arrays.toString(result));
                    // result[0] must be a SwitchType. Note that "sleepStateSwitch" is filled from
                    // autoSleepSwitch.
                    SwitchType switchType = (SwitchType) result[0];
                    JSONObject getSwitchSettingResult = new JSONObject();
                    try {
                        getSwitchSettingResult.put("antiLostSwitch", switchType.antiLostSwitch);
                        getSwitchSettingResult.put("autoSyncSwitch", switchType.autoSyncSwitch);
                        getSwitchSettingResult.put("sleepSwitch", switchType.sleepSwitch);
                        getSwitchSettingResult.put("sleepStateSwitch", switchType.autoSleepSwitch);
                        getSwitchSettingResult.put("incomePhoneSwitch", switchType.incomeCallSwitch);
                        getSwitchSettingResult.put("missPhoneSwitch", switchType.missCallSwitch);
                        getSwitchSettingResult.put("smsSwitch", switchType.smsSwitch);
                        getSwitchSettingResult.put("socialSwitch", switchType.socialSwitch);
                        getSwitchSettingResult.put("mailSwitch", switchType.emailSwitch);
                        getSwitchSettingResult.put("calendarSwitch", switchType.calendarSwitch);
                        getSwitchSettingResult.put("sedentarySwitch", switchType.sedentarySwitch);
                        getSwitchSettingResult.put("lowPowerSwitch", switchType.lowPowerSwitch);
                        getSwitchSettingResult.put("secondRemindSwitch", switchType.secondRemindSwitch);
                        getSwitchSettingResult.put("raiseWakeSwitch", switchType.raiseWakeSwitch);
                    } catch (JSONException e) {
                        Log.d(TAG, "[TYPE_GET_SWITCH_SETTING] JSONException: " + e.toString());
                    }
                    Responder.ok(callbackContext).sendOK(getSwitchSettingResult);
                    break;
                case TYPE_SET_SWITCH_ANTI_LOST:
                    Log.i(TAG, "[resultCallBack] success TYPE_SET_SWITCH_ANTI_LOST");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_SET_SWITCH_AUTO_SYNC:
                    Log.i(TAG, "[resultCallBack] success TYPE_SET_SWITCH_AUTO_SYNC");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_SET_SWITCH_SLEEP:
                    Log.i(TAG, "[resultCallBack] success TYPE_SET_SWITCH_SLEEP");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_SET_SWITCH_SLEEP_STATE:
                    Log.i(TAG, "[resultCallBack] success TYPE_SET_SWITCH_SLEEP_STATE");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_SET_SWITCH_INCOME_CALL:
                    Log.i(TAG, "[resultCallBack] success TYPE_SET_SWITCH_INCOME_CALL");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_SET_SWITCH_MISS_CALL:
                    Log.i(TAG, "[resultCallBack] success TYPE_SET_SWITCH_MISS_CALL");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_SET_SWITCH_SMS:
                    Log.i(TAG, "[resultCallBack] success TYPE_SET_SWITCH_SMS");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_SET_SWITCH_SOCIAL:
                    Log.i(TAG, "[resultCallBack] success TYPE_SET_SWITCH_SOCIAL");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_SET_SWITCH_MAIL:
                    Log.i(TAG, "[resultCallBack] success TYPE_SET_SWITCH_MAIL");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_SET_SWITCH_CALENDAR:
                    Log.i(TAG, "[resultCallBack] success TYPE_SET_SWITCH_CALENDAR");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_SET_SWITCH_SEDENTARY:
                    Log.i(TAG, "[resultCallBack] success TYPE_SET_SWITCH_SEDENTARY");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_SET_SWITCH_LOW_POWER:
                    Log.i(TAG, "[resultCallBack] success TYPE_SET_SWITCH_LOWPOWER");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_SET_SWITCH_SECOND_REMIND:
                    Log.i(TAG, "[resultCallBack] success TYPE_SET_SWITCH_SECOND_REMIND");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_SET_SWITCH_RING:
                    Log.i(TAG, "[resultCallBack] success TYPE_SET_SWITCH_RING");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_SET_SWITCH_RAISE_WAKE:
                    Log.i(TAG, "[resultCallBack] success TYPE_SET_SWITCH_RAISE_WAKE");
                    // Last configuration step of association; bindEnd's success resets the status
                    // and replies.
                    if (bleStatus == SelnorexBluetoothStatus.ASSOCIATE) {
                        BluetoothSDK.bindEnd(resultCallBack);
                    } else {
                        Responder.ok(callbackContext).sendOK();
                    }
                    break;
                case TYPE_SET_SWITCH_SENSOR:
                    Log.i(TAG, "[resultCallBack] success TYPE_SET_SWITCH_SENSOR");
                    Responder.ok(callbackContext).sendOK();
                    break;
                case TYPE_SENSOR_DATA:
                    // Each packet holds two readings of three raw values. x comes from index 1, y
                    // is index 0 negated, and z is index 2 negated, each divided by 64. Example:
                    // {64, -32, 128} gives x -0.5, y -1.0, z -2.0.
                    float sensor_x1 = (int) result[1] / 64.0f;
                    float sensor_y1 = (int) result[0] * -1 / 64.0f;
                    float sensor_z1 = (int) result[2] * -1 / 64.0f;
                    float sensor_x2 = (int) result[4] / 64.0f;
                    float sensor_y2 = (int) result[3] * -1 / 64.0f;
                    float sensor_z2 = (int) result[5] * -1 / 64.0f;

                    final float[] sensorDataFirst = new float[]{sensor_x1, sensor_y1, sensor_z1};
                    final float[] sensorDataSecond = new float[]{sensor_x2, sensor_y2, sensor_z2};

                    try {
                        // add throws IllegalStateException on a full queue. Removing the head and
                        // adding again keeps the newest entries: with capacity 8, a ninth reading
                        // pushes out the oldest.
                        sensorBuffer.add(sensorDataFirst);
                    } catch (IllegalStateException ignored) {
                        sensorBuffer.poll();
                        sensorBuffer.add(sensorDataFirst);
                    }

                    try {
                        sensorBuffer.add(sensorDataSecond);
                    } catch (IllegalStateException ignored) {
                        sensorBuffer.poll();
                        sensorBuffer.add(sensorDataSecond);
                    }

                    break;
                default:
                    Log.d(TAG, "[resultCallBack] Result type not handled: " + resultType);
                    break;
            }
        }

        // Any failure replies with an error to the current callbackContext and ends a running
        // chain, so bleStatus goes back to IDLE.
        @Override
        public void onFail(int i) {
            Log.i(TAG, "[resultCallBack] onFail: " + i);
            bleStatus = SelnorexBluetoothStatus.IDLE;
            Responder.ok(callbackContext).sendError();
        }
    };

    ResultCallBack heartRateResultCallback = new ResultCallBack() {

        @Override
        public void onSuccess(int resultType, Object[] result) {

            // Handles live heart rate from setRealHeartRateCallBack, plus the open and end-workout
            // results delivered to this callback. Only the workout branches change bleStatus or
            // reply.
            switch (resultType) {

                case TYPE_REAL_TIME_HEART_RATE_DATA:

                    // result[1] is a boxed long in milliseconds. Dividing by 1000 gives seconds,
                    // so 1,500,000 ms is stored as 1500.
                    int timestamp = (int) ((long) result[1] / 1000);
                    final int heartRate = (int) result[0];
                    final int[] data = new int[]{heartRate, timestamp};

                    Log.v(TAG, "[heartRateResultCallback] Received heartrate: " + heartRate);

                    // Writes under the flag with the same drop-oldest rule as the sensor queue.
                    // With capacity 2, holding [a, b] and adding c leaves [b, c].
                    if (!heartRateLock) {
                        heartRateLock = true;
                        try {
                            heartRateBuffer.add(data);
                        } catch (IllegalStateException ignored) {
                            heartRateBuffer.poll();
                            heartRateBuffer.add(data);
                        }
                        heartRateLock = false;
                    } else {
                        Log.d(TAG, "[heartRateResultCallback] Add HR locked, trying in 2ms...");
                        // One retry only, on a new Timer thread after 2 ms. If the flag is still
                        // set then, this reading is dropped.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (!heartRateLock) {
                                    heartRateLock = true;
                                    try {
                                        heartRateBuffer.add(data);
                                    } catch (IllegalStateException ignored) {
                                        heartRateBuffer.poll();
                                        heartRateBuffer.add(data);
                                    }
                                    heartRateLock = false;
                                } else {
                                    Log.d(TAG, "[heartRateResultCallback] Add HR locked...");
                                }
                            }
                        }, 2);
                    }


                    break;
                case TYPE_SET_UNIT:
                    Log.d(TAG, "[heartRateResultCallback] End workout?");
                    // At workout end this result closes the sensor, resets to IDLE and replies;
                    // the log line after it is written in every state.
                    if (bleStatus == SelnorexBluetoothStatus.END_WORKOUT) {
                        Log.d(TAG, "[heartRateResultCallback] End workout.");
                        BluetoothSDK.openSensor(sensorResultCallback, false);
                        bleStatus = SelnorexBluetoothStatus.IDLE;
                        Responder.ok(callbackContext, true).sendOK();
                    }
                    Log.d(TAG, "[heartRateResultCallback] Shouldn't have gotten here..." + resultType);
                    break;
                case TYPE_OPEN_HEART_RATE:
                    Log.d(TAG, "[heartRateResultCallback] open heart rate success");
                    // Same branching as the TYPE_OPEN_HEART_RATE case in resultCallBack, but every
                    // branch replies with the extra true flag.
                    if (bleStatus == SelnorexBluetoothStatus.START_WORKOUT) {
                        BluetoothSDK.openSensor(sensorResultCallback, true);
                        bleStatus = SelnorexBluetoothStatus.IDLE;
                        Responder.ok(callbackContext, true).sendOK();
                    } else if (bleStatus == SelnorexBluetoothStatus.END_WORKOUT) {
                        BluetoothSDK.openSensor(sensorResultCallback, false);
                        bleStatus = SelnorexBluetoothStatus.IDLE;
                        Responder.ok(callbackContext, true).sendOK();
                    } else {
                        Responder.ok(callbackContext, true).sendOK();
                    }
                    break;
                default:
                    Log.d(TAG, "[heartRateResultCallback] Shouldn't have gotten here..." + resultType);
                    break;
            }
        }

        @Override
        public void onFail(int i) {
            // Failures here are only logged; no reply is sent and bleStatus is unchanged.
            Log.i(TAG, "[heartRateResultCallback] FAIL: " + i);
        }
    };

    ResultCallBack sensorResultCallback = new ResultCallBack() {

        @Override
        public void onSuccess(int resultType, Object[] result) {

            // Handles only sensor packets, with the same axis mapping and scaling as the
            // TYPE_SENSOR_DATA case in resultCallBack.
            switch (resultType) {

                case TYPE_SENSOR_DATA:
                    float sensor_x1 = (int) result[1] / 64.0f;
                    float sensor_y1 = (int) result[0] * -1 / 64.0f;
                    float sensor_z1 = (int) result[2] * -1 / 64.0f;
                    float sensor_x2 = (int) result[4] / 64.0f;
                    float sensor_y2 = (int) result[3] * -1 / 64.0f;
                    float sensor_z2 = (int) result[5] * -1 / 64.0f;

                    final float[] sensorDataFirst = new float[]{sensor_x1, sensor_y1, sensor_z1};
                    final float[] sensorDataSecond = new float[]{sensor_x2, sensor_y2, sensor_z2};

                    // Both readings of a packet are written under one hold of the flag, so another
                    // writer that honors the flag cannot insert a reading between them.
                    if (!sensorLock) {
                        sensorLock = true;
                        try {
                            sensorBuffer.add(sensorDataFirst);
                        } catch (IllegalStateException ignored) {
                            sensorBuffer.poll();
                            sensorBuffer.add(sensorDataFirst);
                        }

                        try {
                            sensorBuffer.add(sensorDataSecond);
                        } catch (IllegalStateException ignored) {
                            sensorBuffer.poll();
                            sensorBuffer.add(sensorDataSecond);
                        }
                        sensorLock = false;
                    } else {
                        Log.d(TAG, "[sensorResultCallback] Add sensor locked, trying in 2ms...");
                        // One retry after 2 ms on a new Timer thread; if the flag is still set,
                        // both readings of this packet are dropped.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (!sensorLock) {
                                    sensorLock = true;
                                    try {
                                        sensorBuffer.add(sensorDataFirst);
                                    } catch (IllegalStateException ignored) {
                                        sensorBuffer.poll();
                                        sensorBuffer.add(sensorDataFirst);
                                    }

                                    try {
                                        sensorBuffer.add(sensorDataSecond);
                                    } catch (IllegalStateException ignored) {
                                        sensorBuffer.poll();
                                        sensorBuffer.add(sensorDataSecond);
                                    }
                                    sensorLock = false;
                                } else {
                                    Log.d(TAG, "[sensorResultCallback] Add sensor locked...");
                                }
                            }
                        }, 2);
                    }

                    break;
                default:
                    Log.d(TAG, "[sensorResultCallback] Shouldn't have gotten here..." + resultType);
                    break;
            }
        }

        @Override
        public void onFail(int i) {
            // Failures are only logged; no reply is sent and the queue is not touched.
            Log.i(TAG, "[sensorResultCallback] FAIL: " + i);
        }
    };

    // endregion

    //region - Utilities

    private boolean isNotificationServiceRunning() {
        // The secure setting lists the enabled notification listeners. A null value means none are
        // enabled, and the check is a substring match of this app's package name.
        String enabledNotificationListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        String packageName = context.getPackageName();
        return (enabledNotificationListeners != null) && enabledNotificationListeners.contains(packageName);
    }

    private void goToNotificationAccess() {
        Log.d(TAG, "[goToNotificationAccess]");

        if (!isNotificationServiceRunning()) {
            Log.d(TAG, "[goToNotificationAccess] Notification service isn't running, sending user to Notification Access.");
            // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity,
            // and Android refuses to start an activity from such a context without it.
            Intent settingsIntent = new Intent().setAction(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settingsIntent);
        }
    }

    private boolean isBluetoothOn() {
        // A null default adapter means the device has no Bluetooth, and it is treated the same as
        // an adapter that is turned off.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.d(TAG, "[isBluetoothOn] Bluetooth is not enabled (null).");
            return false;
        } else if (!bluetoothAdapter.isEnabled()) {
            Log.d(TAG, "[isBluetoothOn] Bluetooth is not enabled.");
            return false;
        } else {
            Log.d(TAG, "[isBluetoothOn] Bluetooth is enabled.");
            return true;
        }
    }

    // endregion

}
