/*
 * Base type for decoded activity records, holding the shared header fields and two property maps
 * plus typed getters over them. Each getter looks up a short key and returns 0 (or 'C' for the
 * form grade) when the key is absent. Otherwise it casts the value to `Number`, so a non-numeric
 * value throws `ClassCastException`. Subclasses supply `serialize`, which `toString` uses to
 * render the record as JSON.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDJSONSerializable;
import com.jalnovel.fireflydevice.FDJSONSerializer;

import java.util.Map;

public abstract class ActivityInstance implements FDJSONSerializable {
    /**
     * Keys the getters below look up in the property maps.
     */
    public static final String PropertyKeyFormScore = "FS";
    public static final String PropertyKeyFormScoreGrade = "FSG";
    public static final String PropertyKeyStability = "STA";
    public static final String PropertyKeyStabilityGrade = "STG";
    public static final String PropertyKeyElapsed = "ELA";
    public static final String PropertyKeyRepetitions = "REP";
    public static final String PropertyKeyWeight = "WT";
    public static final String PropertyKeyLap = "LAP";
    public static final String PropertyKeyCalories = "CAL";


    public int activityUID;
    public int sessionUID;
    public int start;
    public int end;
    /**
     * The decoders always fill `properties`. `predictedProperties` is null for anonymous and V0
     * routine records.
     */
    public Map<String, Object> properties;
    public Map<String, Object> predictedProperties;


    /**
     * Reading through `Number` accepts integer or floating values alike. There is no null check on
     * the map itself, so this relies on `properties` having been set by a decoder.
     */
    public float getWeight() {
        Object value = properties.get(PropertyKeyWeight);
        if (value == null) {
            return 0;
        }

        Number weight = (Number)value;
        return weight.floatValue();
    }


    public int getRepetitions() {
        Object value = properties.get(PropertyKeyRepetitions);
        if (value == null) {
            return 0;
        }

        Number repetitions = (Number)value;

        return repetitions.intValue();
    }


    /**
     * This getter and the predicted form score and stability getters dereference
     * `predictedProperties` directly. Calling them on records where it is null throws
     * `NullPointerException`.
     */
    public int getPredictedRepetitions() {
        Object value = predictedProperties.get(PropertyKeyRepetitions);
        if (value == null) {
            return 0;
        }

        Number repetitions = (Number)value;

        return repetitions.intValue();
    }



    public float getPredictedFormScore() {
        Object value = predictedProperties.get(PropertyKeyFormScore);
        if (value == null) {
            return 0;
        }

        Number formScore = (Number)value;

        return formScore.floatValue();
    }


    /**
     * The grade is stored as a character code. For example, 66 maps to 'B'. The cast keeps only
     * the low 16 bits, so 65601 also yields 'A'. A missing key or any code outside A–C and a–c,
     * such as 68 ('D'), returns 'C'.
     */
    public char getPredictedFormScoreGrade() {
        Object value = predictedProperties.get(PropertyKeyFormScoreGrade);
        if (value == null) {
            return 'C';
        }

        Number result = (Number)value;
        char c = (char)result.intValue();

        if ("ABC".indexOf(c) >= 0 || "abc".indexOf(c) >= 0) {
            return c;
        }

        return 'C';
    }


    public float getPredictedStability() {
        Object value = predictedProperties.get(PropertyKeyStability);
        if (value == null) {
            return 0;
        }

        Number stability = (Number)value;

        return stability.floatValue();
    }


    /**
     * Unlike the form grade, the stability grade is returned as the raw number, with no character
     * mapping or range check.
     */
    public float getPredictedStabilityGrade() {
        Object value = predictedProperties.get(PropertyKeyStabilityGrade);
        if (value == null) {
            return 0;
        }

        Number stabilityGrade = (Number)value;

        return stabilityGrade.floatValue();
    }



    /**
     * This getter and the two below read from `predictedProperties`, not `properties`. They return
     * 0 when that map is null, as it is on anonymous records.
     */
    public int getLap() {
        if (predictedProperties == null) {
            return 0;
        }

        Object value = predictedProperties.get(PropertyKeyLap);
        if (value == null) {
            return 0;
        }

        Number lap = (Number)value;

        return lap.intValue();
    }

    public int getElapsed() {
        if (predictedProperties == null) {
            return 0;
        }

        Object value = predictedProperties.get(PropertyKeyElapsed);
        if (value == null) {
            return 0;
        }

        Number elapsed = (Number)value;

        return elapsed.intValue();
    }

    public int getCalories() {
        if (predictedProperties == null) {
            return 0;
        }

        Object value = predictedProperties.get(PropertyKeyCalories);
        if (value == null) {
            return 0;
        }

        Number calories = (Number)value;

        return calories.intValue();
    }





    @Override
    public String toString() {
        // The default `Object` description is kept as the result if serializing or decoding
        // throws; such exceptions are swallowed.
        String description = super.toString();

        try {
            byte[] jsonData = FDJSONSerializer.serialize(this);
            description = new String(jsonData, "UTF-8");
        } catch (Exception ex) {
        }

        return description;
    }


}
