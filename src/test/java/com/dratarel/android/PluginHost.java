/*
 * Wraps SelnorexPlugin in a Robolectric Activity so its actions can be run by name and their
 * answers collected. exec hands an action to plugin.execute with a CallbackContext whose web view
 * is a proxy, and each sendPluginResult lands in heard, which adds it to that id's list and prints
 * it. Time only moves forward through pass, which steps the main looper in 10 ms slices kept level
 * with the wall clock and then calls report; await, call and line all rely on it. report compares
 * the band, audio, toast and API state with counters of what it has already printed, and logs only
 * what is new. close drops the output first so that its closing actions stay silent.
 */
package com.dratarel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import cn.selnorex.band.FakeBand;
import cn.selnorex.bluetoothsdk.app.BluetoothSDK;

import com.dratarel.android.atlasdevice.AWApiCall;
import com.dratarel.android.atlasdevice.FakeAtlasApi;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Cordova's and Android's part around SelnorexPlugin, under Robolectric: an Activity, the plug-in
 * initialised on a CordovaInterfaceImpl, the notification listener, the band and the API server
 * stand-ins. Actions run as Cordova's PluginManager runs them, each with a fresh callback id whose
 * results are kept (and printed) as they come; host lines deliver what Android or the band would.
 * Used by PluginStart (standard input) and the plug-in tests.
 */
public class PluginHost implements AutoCloseable {
    public static final String MAC = "C8:0F:10:12:34:56";
    public static final String SERIAL = "0012345";

    public final SelnorexPlugin plugin = new SelnorexPlugin();
    public final Activity activity;
    public final FakeBand band;
    public final FakeAtlasApi api;
    public final NotificationService listener;
    /** What the band and the phone showed after host lines and waits, as printed. */
    public final List<String> effects = new CopyOnWriteArrayList<>();
    /**
     * Maps each callback id to every PluginResult sent for it, in order of arrival; results can
     * come from other threads, so the collections are concurrent.
     */
    private final Map<String, List<PluginResult>> results = new ConcurrentHashMap<>();
    private PrintStream out;
    private final CordovaWebView webView;
    /**
     * nextId numbers the callback ids; bandMessages, keys and toasts count what report has already
     * printed; volume is the last music volume seen.
     */
    private int nextId, bandMessages, keys, toasts, volume;
    /**
     * The last pair of playing flag and song name that was seen, so a song is logged only when it
     * changes.
     */
    private String song;
    /**
     * For each API kind, how many stored entries report has already printed.
     */
    private final Map<String, Integer> apiSeen = new ConcurrentHashMap<>();

    public PluginHost(PrintStream out) throws IOException {
        this.out = out;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plug-in is initialised with a null web view; its results reach the webView proxy
        // below through each CallbackContext instead.
        plugin.privateInitialize("SelnorexPlugin", new CordovaInterfaceImpl(activity), null, new CordovaPreferences());
        // the web view only carries results back to JavaScript: here to the log of their id
        webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CordovaWebView.class},
                (proxy, method, a) -> {
                    if (method.getName().equals("sendPluginResult")) {
                        heard((String) a[1], (PluginResult) a[0]);
                    }
                    return null;
                });
        listener = Robolectric.buildService(NotificationService.class).create().get();
        // the alarm sound a phone has, for find phone
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        band = FakeBand.install(MAC, SERIAL);
        api = FakeAtlasApi.start();
        // Points the plug-in's API calls at the FakeAtlasApi server started just above.
        AWApiCall.apiUrl = api.url();
        // Records the starting volume, so that report logs only changes made after this.
        volume = audio().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Synchronized so that storing a result and printing its line stay paired when several threads
     * answer at once; the status name is looked up by its ordinal in PluginResult.Status.
     */
    private synchronized void heard(String id, PluginResult r) {
        results.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).add(r);
        print(id + "\t" + PluginResult.Status.values()[r.getStatus()] + "\tkeep=" + r.getKeepCallback() + "\t" + r.getMessage());
    }

    private void print(String line) {
        if (out != null) {
            out.println(line);
            out.flush();
        }
    }

    /** Runs an action as PluginManager.exec does, with a fresh callback id; returns the id. */
    public String exec(String action, JSONArray args) {
        // Ids run c1, c2 and so on; the empty list is stored before execute runs, so results(id)
        // exists even if the action never answers.
        String id = "c" + ++nextId;
        results.put(id, new CopyOnWriteArrayList<>());
        print(id + "\t" + action + "\t" + args);
        CallbackContext cb = new CallbackContext(id, webView);
        try {
            // false from execute becomes INVALID_ACTION, a JSONException becomes JSON_EXCEPTION,
            // and any other exception becomes an error carrying its message.
            if (!plugin.execute(action, args, cb)) {
                cb.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            cb.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (Exception e) {
            cb.error(e.getMessage());
        }
        return id;
    }

    public String exec(String action, Object... args) {
        // List.of rejects null elements, so args passed this way must not contain null.
        return exec(action, new JSONArray(List.of(args)));
    }

    public List<PluginResult> results(String id) {
        return results.get(id);
    }

    /** Lets time pass until the id has n results (at most 8 s); returns the n-th message, or null. */
    public String await(String id, int n) {
        // Polls in 10 ms passes, at most 800 of them, and stops as soon as n results exist; if
        // fewer arrive it returns null.
        for (int k = 0; k < 800 && results(id).size() < n; k++) {
            pass(10);
        }
        return results(id).size() < n ? null : results(id).get(n - 1).getMessage();
    }

    /** An action's first answer. */
    public String call(String action, Object... args) {
        return await(exec(action, args), 1);
    }

    /** Idles the main looper while as much real time passes, so pool threads go on too. */
    public void pass(long millis) {
        // After each slice of looper time, the thread sleeps until start plus (done + 10) ms of
        // real time, so background threads get about as much time as the looper saw. For 25 ms,
        // the slices are 10, 10 and 5 ms, with real-time targets at 10, 20 and 30 ms.
        long start = System.nanoTime();
        for (long done = 0; done < millis; done += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, millis - done)));
            long late = start + (done + 10) * 1_000_000 - System.nanoTime();
            if (late > 0) {
                try {
                    Thread.sleep(late / 1_000_000, (int) (late % 1_000_000));
                } catch (InterruptedException e) {
                    // An interrupt ends that sleep early and the flag is set again; the loop
                    // carries on.
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Runs the tasks the last slice made ready, then logs what changed.
        shadowOf(Looper.getMainLooper()).idle();
        report();
    }

    /**
     * One line of the example: "action\t[json args]", "wait ms", or a host line: "notify\tpackage\ttitle\ttext",
     * "phone\tRINGING|OFFHOOK|IDLE\tnumber", "music\tbroadcast action\t{extras}", "press\tcode" (600-620),
     * "accel\tx\ty\tz", "heartrate\tbpm", "record\tsport|sleep|heartrate\tfields" (of FakeBand.add...Record).
     */
    public String line(String line) throws JSONException {
        // Fields are split by tabs, and the command is the first word of the first field, so "wait
        // 500" needs no tab.
        String[] p = line.split("\t");
        switch (p[0].split(" ")[0]) {
            case "wait":
                // Skips "wait " (5 characters) to read the milliseconds.
                pass(Long.parseLong(line.substring(5).trim()));
                return null;
            case "notify":
                // Builds a notification on channel "sms" with the given title and text, and posts
                // it straight to the listener service under package p[1] and this process's user.
                Notification n = new Notification.Builder(activity, "sms").setContentTitle(p[2]).setContentText(p[3])
                        .setWhen(System.currentTimeMillis()).build();
                listener.onNotificationPosted(new StatusBarNotification(p[1], p[1], 1, null, Process.myUid(), 0, 0, n,
                        UserHandle.getUserHandleForUid(Process.myUid()), System.currentTimeMillis()));
                break;
            case "phone":
                // Sends the broadcast Android uses for changes in call state; the number is
                // optional.
                activity.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                        .putExtra(TelephonyManager.EXTRA_STATE, p[1]).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, p.length > 2 ? p[2] : null));
                break;
            case "music":
                Intent music = new Intent(p[1]);
                // Boolean extras stay boolean; every other JSON value is put in as its string
                // form.
                JSONObject extras = new JSONObject(p.length > 2 ? p[2] : "{}");
                for (Iterator<String> k = extras.keys(); k.hasNext(); ) {
                    String key = k.next();
                    Object v = extras.get(key);
                    if (v instanceof Boolean) {
                        music.putExtra(key, (Boolean) v);
                    } else {
                        music.putExtra(key, String.valueOf(v));
                    }
                }
                activity.sendBroadcast(music);
                break;
            case "press":
                band.sendEvent(Integer.parseInt(p[1]));
                break;
            case "accel":
                band.accel = new int[]{Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3])};
                break;
            case "heartrate":
                band.heartRate = Integer.parseInt(p[1]);
                break;
            case "record":
                // The fields after the kind become ints: sport takes five, heartrate takes two,
                // and sleep takes the time plus the rest as one array.
                int[] f = new int[p.length - 2];
                for (int i = 0; i < f.length; i++) {
                    f[i] = Integer.parseInt(p[i + 2]);
                }
                if (p[1].equals("sport")) {
                    band.addSportRecord(f[0], f[1], f[2], f[3], f[4]);
                } else if (p[1].equals("sleep")) {
                    band.addSleepRecord(f[0], Arrays.copyOfRange(f, 1, f.length));
                } else {
                    band.addHeartRateRecord(f[0], f[1]);
                }
                break;
            default:
                // Any other first field is an action, and the optional second field is its JSON
                // argument array; its id is returned after 100 ms.
                String id = exec(p[0], new JSONArray(p.length > 1 ? p[1] : "[]"));
                pass(100);
                return id;
        }
        // Host lines also let 100 ms pass so that what they trigger gets reported, and return null
        // because they have no callback id.
        pass(100);
        return null;
    }

    private AudioManager audio() {
        return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Notes what reached the band (notifications, song), the phone (media keys, volume, toasts) and the API server. */
    private void report() {
        List<String> seen = new ArrayList<>();
        // Each loop starts from the count already printed, so each message, key or API entry is
        // logged only once.
        for (; bandMessages < band.messages.size(); bandMessages++) {
            seen.add("band\t" + band.messages.get(bandMessages));
        }
        String s = band.playing + " " + band.songName;
        // A song is logged when its name is set and the playing flag or the name differs from the
        // last pair seen.
        if (band.songName != null && !s.equals(song)) {
            seen.add("band\tSONG|" + band.playing + "|" + band.songName);
        }
        song = s;
        List<KeyEvent> dispatched = shadowOf(audio()).getDispatchedMediaKeyEvents();
        for (; keys < dispatched.size(); keys++) {
            // Only key-down events are counted, one per press; the key code minus
            // KEYCODE_MEDIA_PLAY_PAUSE indexes the name, in Android's order PLAY_PAUSE, STOP,
            // NEXT, PREVIOUS.
            if (dispatched.get(keys).getAction() == KeyEvent.ACTION_DOWN) {
                seen.add("phone\tKEY|" + new String[]{"PLAY_PAUSE", "STOP", "NEXT", "PREVIOUS"}[dispatched.get(keys).getKeyCode() - KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE]);
            }
        }
        int v = audio().getStreamVolume(AudioManager.STREAM_MUSIC);
        if (v != volume) {
            seen.add("phone\tVOLUME|" + v);
        }
        volume = v;
        // If several toasts appeared since the last report, only the newest one's text is logged.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            seen.add("phone\tTOAST|" + ShadowToast.getTextOfLatestToast());
        }
        for (String kind : FakeAtlasApi.KINDS) {
            List<String> stored = api.stored(kind);
            for (int k = apiSeen.getOrDefault(kind, 0); k < stored.size(); k++) {
                seen.add("api\t" + kind + "|" + stored.get(k));
            }
            apiSeen.put(kind, stored.size());
        }
        // Effects are gathered first, then kept and printed together.
        for (String e : seen) {
            effects.add(e);
            print(e);
        }
    }

    /** Stops what the plug-in left running (engine, heart rate) and the link, quietly. */
    @Override
    public void close() {
        // Output is dropped first, so the closing actions and their results are not printed.
        out = null;
        // Ends the plug-in's engine and workout through its own actions before the SDK calls clear
        // the heart-rate callback, the link and the scan; the looper then runs what they queued.
        exec("awStopEngine");
        exec("awSelnorexEndWorkout");
        BluetoothSDK.setRealHeartRateCallBack(null, false);
        BluetoothSDK.disConnect(null);
        BluetoothSDK.stopScan();
        shadowOf(Looper.getMainLooper()).idle();
        api.close();
    }
}
