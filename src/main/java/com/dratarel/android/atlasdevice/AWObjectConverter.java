/*
 * Builds the AtlasObject program tree sent to the device from the AWCommon objects parsed from
 * JSON. Converting a Program converts each Routine, and each Routine converts each RoutineSlot,
 * keeping list order. At every level the uuid comes from AtlasObject.uuidForActivityUid applied to
 * the source id, and the flag bits are built from zero.
 */
package com.dratarel.android.atlasdevice;

import android.util.Log;

import java.util.ArrayList;

public class AWObjectConverter {
    private static final String TAG = "AtlasDevice";

    //
    // [AWCommon.RoutineSlot] => AtlasObject.Activity
    //
    public static AtlasObject.Activity convert(AWCommon.RoutineSlot slot) {
        AtlasObject.Activity atlasActivity = new AtlasObject.Activity();
        atlasActivity.uuid = AtlasObject.uuidForActivityUid(slot.pk);
        atlasActivity.name = slot.name;

        atlasActivity.flags = 0;
        atlasActivity.duration = 0;
        atlasActivity.repetitions = 0;

        atlasActivity.weight = slot.weight;
        atlasActivity.rest = slot.restSeconds;
        atlasActivity.flags |= AtlasObject.ACTIVITY_FLAG_HAS_WEIGHT;

        if (slot.restSeconds > 0) {
            Log.d(TAG, "[convert: AtlasObject.Activity => AWCommon.RoutineSlot input] ACTIVITY_FLAG_HAS_REST == 1");
            // has-rest flag
            atlasActivity.flags |= AtlasObject.ACTIVITY_FLAG_HAS_REST;
        } else {
            Log.d(TAG, "[convert: AtlasObject.Activity => AWCommon.RoutineSlot input] ACTIVITY_FLAG_HAS_REST == 0");
        }

        // Units: R = repetitions, M = minutes, S = seconds
        if (slot.units.equals("R")) {
            atlasActivity.flags |= AtlasObject.ACTIVITY_FLAG_HAS_REPETITIONS;
            atlasActivity.repetitions = slot.value;
        } else if (slot.units.equals("M")) {
            atlasActivity.flags |= AtlasObject.ACTIVITY_FLAG_HAS_DURATION;
            atlasActivity.duration = slot.value * 60;
        } else if (slot.units.equals("S")) {
            atlasActivity.flags |= AtlasObject.ACTIVITY_FLAG_HAS_DURATION;
            atlasActivity.duration = slot.value;
        }

        if (slot.record) {
            atlasActivity.flags |= AtlasObject.ACTIVITY_FLAG_HARVEST;
        }

        return atlasActivity;
    }

    //
    // [AWCommon.Routine] => AtlasObject.Routine
    //
    public static AtlasObject.Routine convert(AWCommon.Routine routine) {
        AtlasObject.Routine atlasRoutine = new AtlasObject.Routine();

        atlasRoutine.uuid = AtlasObject.uuidForActivityUid(routine.id);
        atlasRoutine.name = routine.name;

        atlasRoutine.flags = 0;
        if (routine.isHarvesting) {
            atlasRoutine.flags |= AtlasObject.ROUTINE_FLAG_HARVEST;
        }

        atlasRoutine.activities = new ArrayList<AtlasObject.Activity>();
        for (AWCommon.RoutineSlot slot : routine.activities) {
            atlasRoutine.activities.add(convert(slot));
        }

        return atlasRoutine;
    }

    /**
     * Programs get no flag bits of their own, so flags stays 0. program.routines must be non-null
     * for the loop below.
     */
    public static AtlasObject.Program convert(AWCommon.Program program) {
        AtlasObject.Program atlasProgram = new AtlasObject.Program();

        atlasProgram.uuid = AtlasObject.uuidForActivityUid(program.id);
        atlasProgram.name = program.name;

        atlasProgram.flags = 0;

        atlasProgram.routines = new ArrayList<AtlasObject.Routine>();
        for (AWCommon.Routine routine : program.routines) {
            atlasProgram.routines.add(convert(routine));
        }

        return atlasProgram;
    }
}
