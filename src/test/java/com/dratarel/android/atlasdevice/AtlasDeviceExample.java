/*
 * Runs the wristband library and the plug-in's storage end to end, printing each step instead of
 * asserting. An FDFireflyIce gains the Atlas commands through AtlasDevice.augment and is wired to
 * an AtlasWristband. A proxy observer prints every Atlas reply. Commands and tasks only queue work
 * on the wristband, and band.deliver() runs it, so each batch ends with a deliver. Pulled records
 * go through AWLocalDBSerializer into the cache, using the user id that the model download set on
 * the API call. syncToApi then sends them to the server, whose stored lines are printed.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDFireflyIce;
import com.jalnovel.fireflydevice.FDJSONSerializer;
import com.jalnovel.fireflydevice.FDPullTask;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The wristband library against the wristband stand-in: preferences, a production date, an object
 * push (twice) and a pull of stored records into the local store (AWLocalDBCache), their upload to
 * the API server stand-in and the latest firmware, printing what comes back. Runs under
 * Robolectric (SQLite), through JUnitCore:
 * mvn -q -B test-compile exec:java -Dexec.mainClass=com.dratarel.android.atlasdevice.AtlasDeviceExample
 */
@RunWith(RobolectricTestRunner.class)
public class AtlasDeviceExample {

    static String describe(Object value) {
        // Lists print as they are. Any other value prints its public instance fields as "
        // name=value".
        if (value instanceof List) return value.toString();
        StringBuilder text = new StringBuilder();
        for (Field field : value.getClass().getFields()) {
            // Static fields are constants of the class, not part of this reply, so they are
            // skipped.
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) continue;
            try {
                text.append(' ').append(field.getName()).append('=').append(field.get(value));
            } catch (IllegalAccessException error) {
                throw new RuntimeException(error);
            }
        }
        return text.toString();
    }

    /**
     * Four ASCII letters are packed into an int with the first letter in the lowest byte. Written
     * with u32 below, they therefore appear on the wire in reading order.
     */
    static final int DCL = 'I' | 'D' << 8 | 'C' << 16 | 'L' << 24, HSR = 'I' | 'H' << 8 | 'S' << 16 | 'R' << 24,
            REP = 'I' | 'R' << 8 | 'E' << 16 | 'P' << 24;
    // held, since a logger nobody holds loses its level
    static final Logger FIREFLY_LOG = Logger.getLogger("FireflyIce");
    /**
     * The model number is parsed to an int for the model download and passed as text to
     * processItems.
     */
    static final String SERIAL = "AW0001", MODEL_NUMBER = "201";

    public static void main(String[] args) {
        // The exit code is 0 only if run() passed.
        Result result = JUnitCore.runClasses(AtlasDeviceExample.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Warnings from the library still print, but its lower-level logging is silenced.
        FIREFLY_LOG.setLevel(Level.WARNING);
        FDFireflyIce ice = new FDFireflyIce();
        // augment must come before the wristband and the observer, which rely on the added
        // commands.
        AtlasDevice.augment(ice);
        AtlasWristband band = new AtlasWristband(ice, "phone");
        ice.observable.addObserver(Proxy.newProxyInstance(AtlasDeviceExample.class.getClassLoader(),
                new Class<?>[]{AtlasDevice.Observer.class}, (proxy, method, arguments) -> {
                    // equals is answered by identity, so the observable can match this proxy.
                    if (method.getName().equals("equals")) return proxy == arguments[0];
                    // Object-hash replies print nothing. Every other reply prints its method name
                    // and third argument.
                    if (method.getName().equals("atlasDeviceObjectHash")) return null;
                    System.out.println(method.getName() + ":" + describe(arguments[2]));
                    return null;
                }));

        Preferences preferences = new Preferences();
        preferences.utcOffset = 3600;
        preferences.weightUnit = Preferences.WeightUnit.Kilograms;
        preferences.restRecoveryHeartRate = 65;
        preferences.displayTimeout = 15;
        preferences.powerOffTimeout = 7200;
        preferences.clock = Preferences.Clock.Clock24Hour;
        AtlasDevice.sendSetPreferences(band, preferences);
        AtlasDevice.sendGetPreferences(band);
        AtlasDevice.sendOTP(band, Control.OTP_FLAG_SET_PRODUCTION_DATE | Control.OTP_FLAG_GET_PRODUCTION_DATE);
        // This runs the three queued commands, so their replies print here.
        band.deliver();

        Map<String, byte[]> objects = new TreeMap<>();
        objects.put("greeting", "hello wristband".getBytes(StandardCharsets.UTF_8));
        // The second object is 6000 zero bytes, named by the entry for activity uid 1001. The
        // TreeMap keeps names sorted, so both rounds push them in the same order.
        objects.put(AtlasObject.entryNameForUUID(AtlasObject.uuidForActivityUid(1001)), new byte[6000]);
        // The same objects are pushed twice. Each round prints isUpToDate and the running page
        // count.
        for (int round = 1; round <= 2; ++round) {
            PushObjectsTask push = AtlasDevice.newPushObjectsTask(ice, band, objects);
            push.delegate = new PushObjectsTask.Delegate() {
                public void pushObjectsTaskProgress(PushObjectsTask task, float progress) {
                    // Only the first and last progress values are printed.
                    if (progress == 0f || progress == 1f) System.out.println("push progress " + progress);
                }

                public void pushObjectsTaskComplete(PushObjectsTask task, boolean isUpToDate) {
                    System.out.println("push complete, up to date " + isUpToDate + ", pages written so far "
                            + band.pagesWritten + ", objects on the wristband " + band.objects.keySet());
                }
            };
            ice.executor.execute(push);
            // execute only queues the push; deliver runs it to completion before the next round.
            band.deliver();
        }

        // The storage type comes from four letters, and the payload uses Out's writers. Each of
        // the two entries ends with a count of 2 and two key/value pairs keyed DCL and HSR, the
        // property layout that Decoder reads.
        band.store(FDPullTask.FD_STORAGE_TYPE('A', 'W', 'H', 'R'), new AtlasWristband.Out().u32(1700000000).u16(5)
                .u8(0x81).u16(72).u16(30).u16(4).u8(2).u32(DCL).u32(900).u32(HSR).u32(60)
                .u8(0x81).u16(74).u16(31).u16(5).u8(2).u32(DCL).u32(905).u32(HSR).u32(62).array());
        // a freestyle activity: curls (uid 12), 10 reps counted, 9 predicted
        band.store(FDPullTask.FD_STORAGE_TYPE('A', 'W', 'A', 'I'), new AtlasWristband.Out().u8(2).u32(0).u32(12)
                .u32(1700000100).u32(1700000145).u8(1).u32(REP).u32(10).u32(12).u8(1).u32(REP).u32(9).array());
        // A third stored record holds two length-prefixed strings with numbers around them.
        band.store(FDPullTask.FD_STORAGE_TYPE('A', 'W', 'A', 'F'), new AtlasWristband.Out()
                .u8(0).str8("imu.c").u32(120).str8("fifo <= 32").u32(3).array());
        // as the app does, the API user is learnt with the models before records are stored for them
        FakeAtlasApi server = FakeAtlasApi.start();
        AWApiCall.apiUrl = server.url();
        AWApiCall api = new AWApiCall(server.sid(), server.secret(), SERIAL);
        // This sets api.userId, which processItems passes on with every pulled batch.
        api.getAllModelsForUser(null, "0.0.0", "8", SERIAL, Integer.parseInt(MODEL_NUMBER));
        AWLocalDBCache cache = new AWLocalDBCache(RuntimeEnvironment.getApplication());
        cache.open();
        FDPullTask pull = AtlasDevice.newPullTask(ice, band);
        pull.delegate = new FDPullTask.Delegate() {
            public void pullTaskItems(FDPullTask task, List<Object> items) {
                System.out.println("pulled " + new String(FDJSONSerializer.serialize(items), StandardCharsets.UTF_8));
                // Each batch is printed as JSON and then stored with the serial, the model number
                // and the current time in seconds.
                AWLocalDBSerializer.processItems(cache, api.userId, items, SERIAL, MODEL_NUMBER, (int) (System.currentTimeMillis() / 1000));
            }

            public void pullTaskComplete(FDPullTask task) {
                System.out.println("pull complete, records left on the wristband " + band.records.size());
            }
        };
        ice.executor.execute(pull);
        // The pull runs only now. The completion line reports how many records the wristband still
        // holds.
        band.deliver();

        // Prints what syncToApi returns, then every line the server stored under each kind.
        System.out.println("upload " + cache.syncToApi(api));
        for (String kind : FakeAtlasApi.KINDS) {
            for (String line : server.stored(kind)) System.out.println("server stored " + kind + " " + line);
        }
        // For model 201 the server answers with a map. Copying it into a TreeMap prints the keys
        // in sorted order.
        System.out.println("latest firmware for model " + MODEL_NUMBER + " "
                + new TreeMap<>(cache.getLatestFirmware(api, "Atlas", MODEL_NUMBER, "1.0", SERIAL)));
        // The cache and the server are closed at the end, as tearDown does in AtlasApiTest.
        cache.close();
        server.close();
    }
}
