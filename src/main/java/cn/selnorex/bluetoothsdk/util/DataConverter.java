/*
 * Decodes raw band records into model objects and copies reminders in both directions. Each
 * convert method wraps a record in a little-endian ByteBuffer and reads its fields in a fixed
 * order, so a record shorter than its fields throws BufferUnderflowException and trailing extra
 * bytes are ignored. Sleep records are the involved case: their entries build the detail string
 * and are summed into per-state minutes.
 */
package cn.selnorex.bluetoothsdk.util;

import cn.selnorex.bluetooth.mode.ReminderBT;
import cn.selnorex.bluetoothsdk.model.HeartRateData;
import cn.selnorex.bluetoothsdk.model.ReminderData;
import cn.selnorex.bluetoothsdk.model.SleepData;
import cn.selnorex.bluetoothsdk.model.SportData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Turns the band's records (BluetoothVar) into the SDK's models. Record fields are four-byte
 * little-endian ints:
 * sport: timestamp, steps, sport minutes, calories, distance;
 * heart rate: id, timestamp, average;
 * sleep: id, type, flag, start timestamp, entry count, then per entry its minute since the start
 * and its state (0 BEGIN, 1 LIGHT, 2 DEEP, 3 AWAKE, 4 END).
 */
public class DataConverter {

    /**
     * Indexed by the state value read from a record; a value outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] SLEEP_STATES = {"BEGIN", "LIGHT", "DEEP", "AWAKE", "END"};

    private static ByteBuffer read(byte[] record) {
        return ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static List<SportData> convertSportData(List<byte[]> records) {
        List<SportData> list = new ArrayList<>();
        for (byte[] record : records) {
            ByteBuffer r = read(record);
            SportData data = new SportData();
            // Masked so the timestamp reads as unsigned: bytes FF FF FF FF give 4294967295 rather
            // than -1.
            data.timestamp = r.getInt() & 0xFFFFFFFFL;
            data.step = r.getInt();
            data.sportTime = r.getInt();
            data.calories = r.getInt();
            data.distance = r.getInt();
            list.add(data);
        }
        return list;
    }

    public static List<HeartRateData> convertHeartRateData(List<byte[]> records) {
        List<HeartRateData> list = new ArrayList<>();
        for (byte[] record : records) {
            ByteBuffer r = read(record);
            HeartRateData data = new HeartRateData();
            data.id = r.getInt();
            data.timestamp = r.getInt() & 0xFFFFFFFFL;
            data.avg = r.getInt();
            list.add(data);
        }
        return list;
    }

    /**
     * Minutes in each state run from an entry to the next; awakeTime counts the AWAKE entries.
     */
    public static List<SleepData> convertSleepData(List<byte[]> records) {
        // The formatters are made per call, so concurrent calls share none; both use the device's
        // default time zone.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        List<SleepData> list = new ArrayList<>();
        for (byte[] record : records) {
            ByteBuffer r = read(record);
            SleepData data = new SleepData();
            data.id = r.getInt();
            data.type = r.getInt();
            data.flag = r.getInt();
            data.timeStamp = r.getInt() & 0xFFFFFFFFL;
            data.date = day.format(new Date(data.timeStamp * 1000));
            // count sizes both arrays, and the loop then reads 8 bytes per entry.
            int count = r.getInt();
            int[] minutes = new int[count];
            int[] states = new int[count];
            StringBuilder detail = new StringBuilder();
            for (int i = 0; i < count; i++) {
                minutes[i] = r.getInt();
                states[i] = r.getInt();
                if (i > 0) {
                    detail.append(',');
                }
                // Minutes are multiplied as long, e.g. minute 90 adds 5400 seconds to the start
                // before the conversion to milliseconds.
                detail.append(time.format(new Date((data.timeStamp + minutes[i] * 60L) * 1000)))
                        .append('&').append(SLEEP_STATES[states[i]]);
            }
            // Each entry's state covers the minutes up to the next entry, so the last entry adds
            // nothing, and BEGIN and END entries add nothing either. Example: BEGIN 0, LIGHT 10,
            // DEEP 70, AWAKE 100, END 105 give light 60, deep 30, awake 5 and awakeTime 1.
            for (int i = 0; i + 1 < count; i++) {
                int length = minutes[i + 1] - minutes[i];
                if (states[i] == 1) {
                    data.light += length;
                } else if (states[i] == 2) {
                    data.deep += length;
                } else if (states[i] == 3) {
                    data.awake += length;
                    data.awakeTime++;
                }
            }
            // total is the span from the first entry to the last (105 in the example), including
            // time under BEGIN; a record with no entries gives 0 and an empty detail.
            data.total = count > 0 ? minutes[count - 1] - minutes[0] : 0;
            data.detail = detail.toString();
            list.add(data);
        }
        return list;
    }

    public static List<ReminderData> convertReminderList(List<ReminderBT> reminders) {
        List<ReminderData> list = new ArrayList<>();
        for (ReminderBT r : reminders) {
            // The constructor has no status parameter, so status is copied on the next line.
            ReminderData data = new ReminderData(r.id, r.type, r.year, r.month, r.day, r.hour, r.min, r.cycle, r.shock, r.content);
            data.status = r.status;
            list.add(data);
        }
        return list;
    }

    /**
     * null stays null (setReminder sends no record then).
     */
    public static ReminderBT toReminderBT(ReminderData data) {
        if (data == null) {
            return null;
        }
        // A field-for-field copy, status included, the reverse of convertReminderList.
        ReminderBT r = new ReminderBT();
        r.id = data.id;
        r.type = data.type;
        r.year = data.year;
        r.month = data.month;
        r.day = data.day;
        r.hour = data.hour;
        r.min = data.min;
        r.cycle = data.cycle;
        r.shock = data.shock;
        r.status = data.status;
        r.content = data.content;
        return r;
    }
}
