/*
 * Decodes device preferences from a binary. It always starts with a 32-bit flags word, a 32-bit
 * UTC offset, a weight unit byte and a harvest byte. Optional groups follow, each read only if
 * enough bytes remain. The nested enums map a byte to a constant by its declaration position.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;

public class Preferences {
    public enum Clock {
        Clock24Hour(0),
        Clock12Hour(1);

        private int value;

        private Clock(int value) {
            this.value = value;
        }

        /**
         * Looks up by position in values(), so 0 gives Clock24Hour and 1 gives Clock12Hour. Any
         * other byte throws ArrayIndexOutOfBoundsException, including one at 0x80 or above, which
         * reads as negative.
         */
        public static Clock fromOrdinal (int ordinal) {
            return values()[ordinal];
        }
    }

    public enum Gender {
        Male(0),
        Female(1);

        private int value;

        private Gender(int value) {
            this.value = value;
        }

        public static Gender fromOrdinal (int ordinal) {
            return values()[ordinal];
        }
    }

    public enum WeightUnit {
        Pounds(0),
        Kilograms(1);

        private int value;

        private WeightUnit(int value) {
            this.value = value;
        }

        public static WeightUnit fromOrdinal (int ordinal) {
            return values()[ordinal];
        }
    }

    /**
     * As an inner class, it can only be created through an enclosing Preferences instance.
     */
    public class HeartRateConfigurationItem {
        int parameter;
        int value;
    };

    public int utcOffset;
    public int userWeightKilos;
    public int restRecoveryHeartRate;
    public int displayTimeout;
    public int powerOffTimeout;
    public int userAge;
    public boolean heartRateExtras;
    public boolean powerSave;
    public boolean freestyleHarvest;

    public Gender userGender;
    public WeightUnit weightUnit;
    public Clock clock;

    public static Preferences decode (FDBinary iter) {
        Preferences preferences = new Preferences();

        int flags;
        // The flags word is read only to move past it; its value is not kept.
        flags = iter.getUInt32 ();
        preferences.utcOffset = iter.getUInt32 ();
        preferences.weightUnit = WeightUnit.fromOrdinal(iter.getUInt8 ());
        preferences.freestyleHarvest = iter.getUInt8 () != 0;

        // The checks run in order on what is left. A 16-byte buffer reads restRecoveryHeartRate
        // from bytes 10 to 13. With 2 bytes left it then skips the 10-byte group but still reads
        // the clock byte at byte 14.
        if (iter.getRemainingLength () >= 4) {
            preferences.restRecoveryHeartRate = iter.getUInt32 ();
        }

        if (iter.getRemainingLength () >= 10) {
            preferences.heartRateExtras = iter.getUInt8 () != 0;
            preferences.powerSave = iter.getUInt8 () != 0;
            preferences.displayTimeout = iter.getUInt32 ();
            preferences.powerOffTimeout = iter.getUInt32 ();
        }

        // Fields that are not read keep their defaults: false, 0 or null, so clock is null when no
        // byte remains.
        if (iter.getRemainingLength () >= 1) {
            preferences.clock = Clock.fromOrdinal(iter.getUInt8());
        }

        return preferences;
    }
}
