/*
 * Writes the records read from a device into the local AWLocalDBCache. processItems walks a list
 * that may contain nested lists, skips nulls and hands each leaf to processItem. processItem picks
 * a cache call by the item's runtime type and maps its fields into that call's arguments, using
 * zero for any value the item lacks. Every row gets the caller's user uid or device serial, and
 * some also get the model or transfer time. The addActivity calls for freestyle and anonymous
 * items are wrapped so that a failure is only logged. Failures in the routine, harvest,
 * heart-rate, assertion and diagnostic branches propagate to the caller and stop the rest of the
 * list.
 */
package com.dratarel.android.atlasdevice;

import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class AWLocalDBSerializer {
    private static final String TAG = "AtlasDevice";

    /**
     * Recurses into each nested List as deep as the nesting goes, so [a, [b, c], d] reaches
     * processItem in the order a, b, c, d. The unchecked cast accepts lists of any element type,
     * because processItem checks each element's type itself.
     */
    public static void processItems(AWLocalDBCache cache, int uid, List<Object> objects, String atlasSerial, String model, int transfer_time) {
        Iterator<Object> i = objects.iterator();
        while(i.hasNext()) {
            Object obj = i.next();
            // Null entries are dropped here. This matters because processItem's fallback branch
            // calls getClass on its argument.
            if (obj != null) {
                if (obj instanceof List) {
                    Log.d(TAG, "[processItems] <List>");
                    processItems(cache, uid, (List<Object>) obj, atlasSerial, model, transfer_time);
                    Log.d(TAG, "[processItems] </List>");
                } else {
                    processItem(cache, uid, obj, atlasSerial, model, transfer_time);
                }
            }
        }
    }

    /**
     * obj must not be null; with null, every instanceof fails and the final branch throws
     * NullPointerException. transfer_time is used only for harvest samples. The diagnostic
     * branches take the transfer time from the item itself.
     */
    public static void processItem(AWLocalDBCache cache, int uid, Object obj, String atlasSerial, String model, int transfer_time) {
        if (obj instanceof RoutineActivityInstance) {
            RoutineActivityInstance routineActivity = (RoutineActivityInstance)obj;

            Log.d(TAG,"[processItem] <RoutineActivityInstance>");
            Log.d(TAG,"[processItem] activityUID: "+routineActivity.activityUID);
            Log.d(TAG,"[processItem] <properties>");
            for (String key : routineActivity.properties.keySet()) {
                Log.d(TAG,"[processItem] "+key+" => "+routineActivity.properties.get(key));
            }
            Log.d(TAG,"[processItem] </properties>");
            Log.d(TAG,"[processItem] <predictedProperties>");
            for (String key : routineActivity.predictedProperties.keySet()) {
                Log.d(TAG,"[processItem] "+key+": "+routineActivity.predictedProperties.get(key));
            }
            Log.d(TAG,"[processItem] </predictedProperties>");

            // The three activity branches share the same argument positions. Only routine rows
            // carry activityIndex and routineUID; the freestyle and anonymous branches pass 0 in
            // those two places. This call is outside any try, so an exception here leaves
            // processItem and ends processItems.
            cache.addActivity(
                    routineActivity.sessionUID,
                    uid,
                    routineActivity.activityIndex,
                    0,
                    routineActivity.activityUID,
                    0,
                    routineActivity.getRepetitions(),
                    routineActivity.getWeight(),
                    routineActivity.start,
                    routineActivity.end,
                    0,//distance,
                    routineActivity.routineUID,
                    routineActivity.getPredictedFormScore(),
                    routineActivity.getPredictedStability(),
                    routineActivity.getPredictedFormScoreGrade(),
                    routineActivity.getPredictedStabilityGrade(),
                    0,//swLap,
                    0,//swEla,
                    0,//swCal,
                    0,//localPk,
                    atlasSerial,
                    model
            );

            Log.d(TAG,"[processItem] </RoutineActivityInstance>");
        } else if (obj instanceof FreestyleActivityInstance) {
            FreestyleActivityInstance freestyleActivity = (FreestyleActivityInstance)obj;

            Log.d(TAG,"[processItem] <FreestyleActivityInstance>");
            Log.d(TAG,"[processItem] activityUID: "+freestyleActivity.activityUID);
            Log.d(TAG,"[processItem] predictedActivityUID: "+freestyleActivity.predictedActivityUID);
            Log.d(TAG,"[processItem] <properties>");
            for (String key : freestyleActivity.properties.keySet()) {
                Log.d(TAG,"[processItem] "+key+" => "+freestyleActivity.properties.get(key));
            }
            Log.d(TAG,"[processItem] </properties>");
            Log.d(TAG,"[processItem] <predictedProperties>");
            for (String key : freestyleActivity.predictedProperties.keySet()) {
                Log.d(TAG,"[processItem] "+key+": "+freestyleActivity.predictedProperties.get(key));
            }
            Log.d(TAG,"[processItem] </predictedProperties>");

            // A missing predicted activity falls back to uid 140
            if (freestyleActivity.predictedActivityUID == 0) freestyleActivity.predictedActivityUID = 140;

            try {
                cache.addActivity(
                        freestyleActivity.sessionUID,
                        uid,
                        0,
                        freestyleActivity.activityUID,
                        freestyleActivity.predictedActivityUID,
                        freestyleActivity.getRepetitions(),
                        freestyleActivity.getPredictedRepetitions(),
                        freestyleActivity.getWeight(),
                        freestyleActivity.start,
                        freestyleActivity.end,
                        0,//distance,
                        0,
                        freestyleActivity.getPredictedFormScore(),
                        freestyleActivity.getPredictedStability(),
                        freestyleActivity.getPredictedFormScoreGrade(),
                        freestyleActivity.getPredictedStabilityGrade(),
                        0,//swLap,
                        0,//swEla,
                        0,//swCal,
                        0,//localPk,
                        atlasSerial,
                        model
                );
            } catch (Exception e) {
                Log.d(TAG,"[processItem] <exception>"+e);
                Log.d(TAG,"[processItem] <trace>");
                Log.d(TAG, Log.getStackTraceString(e));
                Log.d(TAG,"[processItem] </trace>");
                Log.d(TAG,"[processItem] </exception>");
            }
            Log.d(TAG,"[processItem] </FreestyleActivityInstance>");
        } else if (obj instanceof AnonymousActivityInstance) {
            AnonymousActivityInstance anonymousActivity = (AnonymousActivityInstance)obj;
            Log.d(TAG,"[processItem] <AnonymousActivityInstance>");
            Log.d(TAG,"[processItem] <properties>");
            for (String key : anonymousActivity.properties.keySet()) {
                Log.d(TAG, "[processItem] " + key + " => " + anonymousActivity.properties.get(key));
            }
            Log.d(TAG,"[processItem] </properties>");

            // REP must be a Number if present, or the cast throws outside the try below. A missing
            // REP gives null, which becomes 0, so an item without it is stored with 0 repetitions.
            Number reps = (Number)anonymousActivity.properties.get("REP");
            if (reps == null) reps = 0;

            try {
                // Anonymous rows have no weight, form or stability data. Those positions get 0.0F
                // and a blank ' ' grade. Lap, elapsed and calories fill the three positions marked
                // swLap, swEla and swCal.
                cache.addActivity(
                        anonymousActivity.sessionUID,
                        uid,
                        0,
                        0,
                        anonymousActivity.activityUID,
                        0,
                        reps.intValue(),
                        0.0F,
                        anonymousActivity.start,
                        anonymousActivity.end,
                        0,//distance,
                        0,
                        0.0F,
                        0.0F,
                        ' ',
                        0.0F,
                        anonymousActivity.getLap(),
                        anonymousActivity.getElapsed(),
                        anonymousActivity.getCalories(),
                        0,//localPk,
                        atlasSerial,
                        model
                );
            } catch (Exception e) {
                Log.d(TAG,"[processItem] <exception>"+e);
                Log.d(TAG,"[processItem] <trace>");
                Log.d(TAG, Log.getStackTraceString(e));
                Log.d(TAG,"[processItem] </trace>");
                Log.d(TAG,"[processItem] </exception>");
            }
            Log.d(TAG,"[processItem] </AnonymousActivityInstance>");
        } else if (obj instanceof Harvest) {
            Harvest harvest = (Harvest)obj;
            Log.d(TAG,"[processItem] <Harvest>");
            // The session row is added before its samples, and every sample below is written with
            // the same sessionUID.
            cache.addHarvestingSession(
                    harvest.sessionUID,
                    harvest.start,
                    harvest.ordinal
            );

            Iterator<HarvestSample> i = harvest.samples.iterator();
            Log.d(TAG,"[processItem] num samples: "+harvest.samples.size());

            while (i.hasNext()) {
                HarvestSample hs = i.next();
                // Each sample keeps its own ordinal and six axis values. It also gets the caller's
                // transfer_time and the literal "?" as the last argument. An empty sample list
                // writes the session row only.
                cache.addRaw(
                        harvest.sessionUID,
                        hs.ordinal,
                        hs.ax,
                        hs.ay,
                        hs.az,
                        hs.gx,
                        hs.gy,
                        hs.gz,
                        transfer_time,
                        "?"
                );
            }
            Log.d(TAG,"[processItem] </Harvest>");
        } else if (obj instanceof HeartRate) {
            HeartRate heartRate = (HeartRate)obj;
            Log.d(TAG,"[processItem] <HeartRate>");
            Log.d(TAG,"[processItem] num samples: "+heartRate.samples.size());

            Iterator<HeartRateSample> i = heartRate.samples.iterator();
            while (i.hasNext()) {
                HeartRateSample hr = i.next();
                Log.d(TAG,"[processItem] <HeartRateSample>");
                for (String key : hr.properties.keySet()) {
                    Log.d(TAG,"[processItem] property: "+key+" => "+hr.properties.get(key));
                }
                Log.d(TAG,"[processItem] obj: "+hr);
                Log.d(TAG,"[processItem] time: "+hr.time);
                Log.d(TAG,"[processItem] sfq: "+hr.signalFlagAndQuality);
                Log.d(TAG,"[processItem] hr: "+hr.heartRate);
                Log.d(TAG,"[processItem] vo2: "+hr.vo2);
                Log.d(TAG,"[processItem] cals: "+hr.cals);
                Log.d(TAG,"[processItem] dc: "+hr.getDCLevel());
                Log.d(TAG,"[processItem] sr: "+hr.getStepRate());
                Log.d(TAG,"[processItem] uid: "+uid);

                // The caller's uid goes in last, so every sample in this batch is stored under the
                // same user. Nothing is written for an empty samples list apart from the log
                // lines.
                cache.addHeartRate(
                        hr.time,
                        hr.signalFlagAndQuality,
                        hr.heartRate,
                        hr.vo2,
                        hr.cals,
                        hr.getDCLevel(),
                        hr.getStepRate(),
                        uid
                );
                Log.d(TAG,"[processItem] </HeartRateSample>");
            }
            Log.d(TAG,"[processItem] </HeartRate>");
        } else if (obj instanceof AssertionFailure) {
            AssertionFailure failure = (AssertionFailure)obj;
            Log.d(TAG,"[processItem] <AssertionFailure>");
            Log.d(TAG,"[processItem] file: "+failure.file);
            Log.d(TAG,"[processItem] line: "+failure.line);
            Log.d(TAG,"[processItem] condition: "+failure.condition);
            Log.d(TAG,"[processItem] count: "+failure.count);

            // Only the serial is passed as the device for assertion rows; model is not used.
            cache.addAssertion(
                    failure.file,
                    failure.line,
                    failure.condition,
                    failure.count,
                    atlasSerial
            );
            Log.d(TAG,"[processItem] </AssertionFailure>");
        } else if (obj instanceof DiagnosticPower) {
            DiagnosticPower power = (DiagnosticPower)obj;

            Log.d(TAG,"[processItem] <DiagnosticPower>");
            Log.d(TAG,"[processItem] transferTime "+power.transferTime);
            Log.d(TAG,"[processItem] time "+power.time);
            Log.d(TAG,"[processItem] usbPower "+power.usbPower);
            Log.d(TAG,"[processItem] charging "+power.charging);
            Log.d(TAG,"[processItem] chargingCurrent "+power.chargingCurrent);
            Log.d(TAG,"[processItem] batteryVoltage "+power.batteryVoltage);
            Log.d(TAG,"[processItem] temperature "+power.temperature);
            Log.d(TAG,"[processItem] level "+power.level);

            // The booleans become 1 or 0 for the cache. The four measurements are cast to float,
            // which may drop precision if the item holds doubles.
            cache.addDiagnosticPower(
                    power.transferTime,
                    power.time,
                    power.usbPower ? 1 : 0,
                    power.charging ? 1 : 0,
                    (float)power.chargingCurrent,
                    (float)power.batteryVoltage,
                    (float)power.temperature,
                    (float)power.level,
                    atlasSerial
            );
            Log.d(TAG,"[processItem] </DiagnosticPower>");
        } else if (obj instanceof DiagnosticReset) {
            DiagnosticReset reset = (DiagnosticReset)obj;
            Log.d(TAG,"[processItem] <DiagnosticReset>");
            Log.d(TAG,"[processItem] transferTime "+reset.transferTime);
            Log.d(TAG,"[processItem] time "+reset.time);
            Log.d(TAG,"[processItem] reason "+reset.reason);

            // transferTime comes from the reset item, not from the transfer_time parameter.
            cache.addDiagnosticReset(
                    reset.transferTime,
                    reset.time,
                    reset.reason,
                    atlasSerial
            );
            Log.d(TAG,"[processItem] </DiagnosticReset>");
        } else {
            // Items of any other type are only logged and are not stored, and processing goes on
            // with the next item.
            Log.d(TAG,"[processItem] unkown item: "+obj.getClass()+" {");
        }
    }
}
