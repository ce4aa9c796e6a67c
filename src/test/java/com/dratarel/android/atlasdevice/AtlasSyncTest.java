package com.dratarel.android.atlasdevice;

import static org.junit.Assert.*;

import com.jalnovel.fireflydevice.FDFireflyIce;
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
    List<Float> progress = new ArrayList<>();
    List<Boolean> completions = new ArrayList<>();

    @Before
    public void setUp() {
        ice = new FDFireflyIce();
        AtlasDevice.augment(ice);
        band = new AtlasWristband(ice, "phone");
    }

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
        assertEquals(Arrays.asList(4, 4 * 16, 1, ""), Arrays.asList(band.sectorsErased, band.pagesWritten, band.commits, band.lockOwner));
        assertEquals(65, progress.size());
        assertEquals(0f, progress.get(0), 0f);
        assertEquals(0.5f, progress.get(32), 0f);
        assertEquals(1f, progress.get(64), 0f);
        assertEquals(objects.keySet(), band.objects.keySet());
        for (String name : objects.keySet()) assertArrayEquals(name, objects.get(name), band.objects.get(name));

        push(objects(7));
        assertEquals(Arrays.asList(true, true), completions);
        assertEquals(Arrays.asList(4, 4 * 16, 2), Arrays.asList(band.sectorsErased, band.pagesWritten, band.commits));
        assertTrue(progress.isEmpty());

        push(objects(8)); // the object's two sectors and the index sector, which holds its hash
        assertEquals(Arrays.asList(7, 7 * 16, 3), Arrays.asList(band.sectorsErased, band.pagesWritten, band.commits));
        assertEquals(8, band.objects.values().iterator().next()[4999]);

        band.lockOwner = "usb";
        push(objects(9));
        assertEquals(Arrays.asList(true, true, true, false), completions);
        assertEquals(Arrays.asList(7 * 16, 3, "usb"), Arrays.asList(band.pagesWritten, band.commits, band.lockOwner));
    }
}
