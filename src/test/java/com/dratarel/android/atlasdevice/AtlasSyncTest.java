/*
 * Exercises the Atlas extension of an FDFireflyIce against an AtlasWristband. One test pushes
 * named byte objects and checks the band's erase, write, commit and lock counters; the other
 * stores raw records on the band and pulls them into an AWLocalDBCache. Each test gets a fresh ice
 * and band from setUp, builds a task through an AtlasDevice factory, queues it on ice.executor and
 * then calls band.deliver(). The delegate calls have already happened when deliver() returns, and
 * they fill the lists the assertions read.
 */
package com.dratarel.android.atlasdevice;

import static org.junit.Assert.*;

import com.jalnovel.fireflydevice.FDFireflyIce;
import com.jalnovel.fireflydevice.FDPullTask;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pushing objects to and pulling records from the wristband stand-in, on the device's executor. */
@RunWith(RobolectricTestRunner.class)
public class AtlasSyncTest {
    FDFireflyIce ice;
    AtlasWristband band;
    /**
     * Progress fractions from the latest push only, because push clears the list first.
     */
    List<Float> progress = new ArrayList<>();
    /**
     * One isUpToDate flag per finished push, kept across all the pushes of a test; JUnit 4 builds
     * a new instance for each test method, so each test starts empty.
     */
    List<Boolean> completions = new ArrayList<>();

    @Before
    public void setUp() {
        // A fresh ice and band for each test, so counters, lock and stored objects never carry
        // over between tests.
        ice = new FDFireflyIce();
        AtlasDevice.augment(ice);
        // "phone" is the owner the band shows in lockOwner while this side holds the lock, as the
        // last block of the push test asserts.
        band = new AtlasWristband(ice, "phone");
    }

    /**
     * Runs one push to completion, so the caller can assert as soon as it returns: clears the
     * progress log, records each progress value and the completion flag, queues the task and lets
     * the band deliver.
     */
    void push(Map<String, byte[]> objects) {
        progress.clear();
        PushObjectsTask task = AtlasDevice.newPushObjectsTask(ice, band, objects);
        task.delegate = new PushObjectsTask.Delegate() {
            public void pushObjectsTaskProgress(PushObjectsTask pushObjectsTask, float value) {
                progress.add(value);
            }

            public void pushObjectsTaskComplete(PushObjectsTask pushObjectsTask, boolean isUpToDate) {
                completions.add(isUpToDate);
            }
        };
        ice.executor.execute(task);
        band.deliver();
    }

    /**
     * Builds the two objects each push uses: a "programs" entry serialized from one program with
     * one routine of two slots, and a 5000-byte model named after activity uid 1001 with every
     * byte set to fill. Only the model depends on fill, so equal fills give equal content and a
     * new fill changes just the model.
     */
    static Map<String, byte[]> objects(int fill) {
        AWCommon.RoutineSlot curl = new AWCommon.RoutineSlot(1001, "Curl", 1, "R", "reps", 12, 20f, 60, true);
        AWCommon.RoutineSlot plank = new AWCommon.RoutineSlot(1002, "Plank", 2, "M", "minutes", 2, 0f, 0);
        AWCommon.Routine routine = new AWCommon.Routine(11, "Arms", "2020-01-01", true, Arrays.asList(curl, plank));
        AWCommon.Program program = new AWCommon.Program(3, "Start", Arrays.asList(routine));
        Map<String, byte[]> objects = new TreeMap<>();
        objects.put("programs", AtlasObject.dataForPrograms(Arrays.asList(AWObjectConverter.convert(program))));
        byte[] model = new byte[5000];
        Arrays.fill(model, (byte) fill);
        objects.put(AtlasObject.entryNameForUUID(AtlasObject.uuidForActivityUid(1001)), model);
        return objects;
    }

    @Test
    public void pushWritesDifferingSectorsAndAgainNothing() {
        Map<String, byte[]> objects = objects(7);
        push(objects);
        // index sector, then "UUID...": sectors 8 and 9, then "programs" in sector 10; sectors 1-7 stay erased
        assertEquals(Arrays.asList(true), completions);
        // 4 sectors erased at 16 pages each gives the 64 pages, with one commit, and the empty
        // owner shows the lock was handed back.
        assertEquals(Arrays.asList(4, 4 * 16, 1, ""), Arrays.asList(band.sectorsErased, band.pagesWritten, band.commits, band.lockOwner));
        // One report per page written plus a starting 0, so 64 + 1 = 65 reports rising evenly:
        // report 32 of 64 is 0.5 and report 64 is 1.
        assertEquals(65, progress.size());
        assertEquals(0f, progress.get(0), 0f);
        assertEquals(0.5f, progress.get(32), 0f);
        assertEquals(1f, progress.get(64), 0f);
        assertEquals(objects.keySet(), band.objects.keySet());
        for (String name : objects.keySet()) assertArrayEquals(name, objects.get(name), band.objects.get(name));

        // Same content again: erased and written stay at 4 and 64 and no progress is reported, yet
        // commits rises to 2 and the push still completes as up to date.
        push(objects(7));
        assertEquals(Arrays.asList(true, true), completions);
        assertEquals(Arrays.asList(4, 4 * 16, 2), Arrays.asList(band.sectorsErased, band.pagesWritten, band.commits));
        assertTrue(progress.isEmpty());

        push(objects(8)); // the object's two sectors and the index sector, which holds its hash
        // 4 + 3 = 7 sectors erased and 64 + 3 × 16 = 112 pages written.
        assertEquals(Arrays.asList(7, 7 * 16, 3), Arrays.asList(band.sectorsErased, band.pagesWritten, band.commits));
        // The first object the band lists must be the model, whose last byte now holds the new
        // fill 8.
        assertEquals(8, band.objects.values().iterator().next()[4999]);

        // With another owner holding the lock, the push completes with false, writes nothing, adds
        // no commit and leaves "usb" in place.
        band.lockOwner = "usb";
        push(objects(9));
        assertEquals(Arrays.asList(true, true, true, false), completions);
        assertEquals(Arrays.asList(7 * 16, 3, "usb"), Arrays.asList(band.pagesWritten, band.commits, band.lockOwner));

        // without the lock capability the lock is never released
        band.lockOwner = "";
        band.capabilities = 0;
        // The fill-9 push wrote nothing, so the band still holds the fill-8 model: this push
        // writes no pages and only adds a commit, and the lock taken under "phone" stays held.
        push(objects(8));
        assertEquals(Arrays.asList(true, true, true, false, true), completions);
        assertEquals(Arrays.asList(7 * 16, 4, "phone"), Arrays.asList(band.pagesWritten, band.commits, band.lockOwner));
    }

    /** A property key word: the tag in the low byte, then up to three name characters. */
    static int key(char tag, String name) {
        int packed = tag;
        // For example, key('I', "REP") is 'I' | 'R' << 8 | 'E' << 16 | 'P' << 24. A fourth
        // character would shift by 32, which Java reduces to 0, landing on the tag byte.
        for (int i = 0; i < name.length(); ++i) packed |= name.charAt(i) << (8 * (i + 1));
        return packed;
    }

    /**
     * Builds a property list from alternating name and value arguments: a count byte, then for
     * each pair a key word and a 32-bit value. A Float is tagged 'F' and written as f32; anything
     * else is tagged 'I' and must be an Integer or the cast throws. props("REP", 12, "WT", 20.5f)
     * gives count 2, then I-REP with 12, then F-WT with 20.5.
     */
    static AtlasWristband.Out props(Object... keysAndValues) {
        AtlasWristband.Out out = new AtlasWristband.Out().u8(keysAndValues.length / 2);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Float) out.u32(key('F', (String) keysAndValues[i])).f32((Float) value);
            else out.u32(key('I', (String) keysAndValues[i])).u32((Integer) value);
        }
        return out;
    }

    @Test
    public void pulledRecordsAreStoredInTheLocalCache() {
        // Three activity entries, led by kind bytes 3, 2 and 4. The asserts map the kind-3 entry's
        // workout 500, class 1001, REP and WT to predicted class, predicted reps and weight, and
        // its trailing 11, 1, FSG and FS to routine uid, sequence, form score and predicted form
        // score. The kind-2 entry's two REP values become reps 8 and predicted reps 9, and workout
        // 0 files the other two entries as activities without workouts.
        band.store(FDPullTask.FD_STORAGE_TYPE('A', 'W', 'A', 'I'), new AtlasWristband.Out()
                .u8(3).u32(500).u32(1001).u32(1000).u32(1060).data(props("REP", 12, "WT", 20.5f).array())
                .u32(11).u32(1).data(props("FSG", (int) 'B', "FS", 0.75f).array())
                .u8(2).u32(0).u32(1002).u32(1100).u32(1130).data(props("REP", 8).array())
                .u32(0).data(props("REP", 9).array())
                .u8(4).u32(0).u32(1003).u32(1200).u32(1230).data(props("REP", 5).array()).array());
        // Six records are stored but only five item batches arrive below: this "XXXX" one adds
        // none, yet the band still empties it.
        band.store(FDPullTask.FD_STORAGE_TYPE('X', 'X', 'X', 'X'), new byte[]{1, 2, 3});
        // Heart-rate block with base time 2000 and step 5, then three samples, each a flag byte,
        // three 16-bit values and a property list. Sample n gets time 2000 + 5n, which gives 2005
        // and 2010 for the second and third, and the last sample's u8(0) is an empty property
        // list.
        band.store(FDPullTask.FD_STORAGE_TYPE('A', 'W', 'H', 'R'), new AtlasWristband.Out().u32(2000).u16(5)
                .u8(0x81).u16(72).u16(30).u16(4).data(props("DCL", 900, "HSR", 60).array())
                .u8(0x82).u16(75).u16(31).u16(5).data(props("DCL", 901, "HSR", 61).array())
                .u8(0x83).u16(76).u16(32).u16(6).u8(0).array());
        band.store(FDPullTask.FD_STORAGE_TYPE('A', 'W', 'R', 'H'), new AtlasWristband.Out().u32(600).u32(11).u32(3000).u32(10)
                .u32(1 << 20 | 0x3ff).u32(0).u32(0).u32(1).array());
        // The asserts read the entry with time 4000 back as a power record with half-precision
        // current, voltage, temperature and level, and the last entry as a reset at 4100 with
        // reason 2.
        band.store(FDPullTask.FD_STORAGE_TYPE('A', 'W', 'A', 'D'), new AtlasWristband.Out()
                .u8(9).u8(3).u8(1).u8(2).u8(3)
                .u8(1).u8(13).u32(4000).u8(3).f16(0.5f).f16(3.75f).f16(25f).f16(0.8f)
                .u8(2).u8(8).u32(4100).u32(2).array());
        // Assertion record: file, line, condition and count, in the order the asserts read them
        // back.
        band.store(FDPullTask.FD_STORAGE_TYPE('A', 'W', 'A', 'F'), new AtlasWristband.Out()
                .u8(0).str8("hal.c").u32(9).str8("ok").u32(2).array());

        AWLocalDBCache cache = new AWLocalDBCache(RuntimeEnvironment.getApplication());
        cache.open();
        List<String> events = new ArrayList<>();
        FDPullTask task = AtlasDevice.newPullTask(ice, band);
        task.delegate = new FDPullTask.Delegate() {
            public void pullTaskItems(FDPullTask pullTask, List<Object> items) {
                // Logs only the class of each batch's first item, so the event list shows batch
                // order and kind, not content.
                events.add(items.get(0).getClass().getSimpleName());
                // 77 and "AW123" come back as the user and device fields of the cached rows.
                AWLocalDBSerializer.processItems(cache, 77, items, "AW123", "atlas", 5000);
            }

            public void pullTaskComplete(FDPullTask pullTask) {
                events.add("complete");
            }
        };
        ice.executor.execute(task);
        band.deliver();
        assertEquals(Arrays.asList("ArrayList", "HeartRate", "Harvest", "ArrayList", "ArrayList", "complete"), events);
        assertTrue(band.records.isEmpty());

        AWCommon.ActivityInstance routine = cache.getActivitiesForWorkout(500).get(0);
        // Arrays.asList compares with equals, so 'B' needs formScore to box to a Character, and
        // 20.5f and 0.75f must match exactly.
        assertEquals(Arrays.asList(1, 1001, 12, 20.5f, 11, 'B', 0.75f, 77, "AW123"), Arrays.asList(routine.activitySequence,
                routine.predictedActivityClassUuid, routine.predictedReps, routine.weight, routine.routineUid,
                routine.formScore, routine.predictedFormScore, routine.userId, routine.device));
        List<AWCommon.ActivityInstance> loose = cache.getNonUploadedActivitiesWithoutWorkouts();
        assertEquals(2, loose.size());
        AWCommon.ActivityInstance freestyle = loose.get(0), anonymous = loose.get(1);
        assertEquals(Arrays.asList(1002, 140, 8, 9), Arrays.asList(freestyle.activityClassUuid,
                freestyle.predictedActivityClassUuid, freestyle.reps, freestyle.predictedReps));
        assertEquals(Arrays.asList(1003, 5, 1200), Arrays.asList(anonymous.predictedActivityClassUuid, anonymous.predictedReps,
                anonymous.startTimestamp));

        List<AWCommon.HeartRate> heartRates = cache.getNonUploadedHeartRate();
        assertEquals(3, heartRates.size());
        AWCommon.HeartRate second = heartRates.get(1);
        assertEquals(Arrays.asList(2005, 0x82, 75, 31, 5, 901, 61, 77), Arrays.asList(second.timestamp, second.signalFlagQuality,
                second.heartRate, second.voTwo, second.cals, second.dcLevel, second.stepRate, second.user));
        assertEquals(Arrays.asList(2010, 76), Arrays.asList(heartRates.get(2).timestamp, heartRates.get(2).heartRate));

        List<AWCommon.RawSensor> raw = cache.getRawDataForWorkout(600);
        assertEquals(2, raw.size());
        // Float.equals compares exact values, so x and z must come out as exactly these literals,
        // equal apart from sign.
        assertEquals(Arrays.asList(10, 0.007808f, -0.007808f, 11, 1.12f), Arrays.asList(raw.get(0).rawSequence, raw.get(0).x,
                raw.get(0).z, raw.get(1).rawSequence, raw.get(1).s));

        AWCommon.DiagnosticPower power = cache.getNonUploadedDiagnosticPowers().get(0);
        assertEquals(Arrays.asList(4000, 1, 1, 0.5f, 3.75f, 25f, "AW123"), Arrays.asList(power.time, power.usb_power,
                power.charging, power.charging_current, power.battery_voltage, power.temperature, power.device));
        // 0.8 has no exact half-precision form, unlike 0.5, 3.75 and 25, hence the tolerance here
        // and the exact matches above.
        assertEquals(0.8f, power.level, 1e-3f);
        // The reset entry in the same block must not add a second power record.
        assertEquals(1, cache.getNonUploadedDiagnosticPowers().size());
        AWCommon.DiagnosticReset reset = cache.getNonUploadedDiagnosticResets().get(0);
        assertEquals(Arrays.asList(4100, 2), Arrays.asList(reset.time, reset.reason));
        AWCommon.Assertion assertion = cache.getNonUploadedAssertions().get(0);
        assertEquals(Arrays.asList("hal.c", 9, "ok", 2, "AW123"), Arrays.asList(assertion.file_name, assertion.line_number,
                assertion.condition, assertion.count, assertion.device));
        cache.close();
    }
}
