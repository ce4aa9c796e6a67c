// Stand-in for the band (a BLE peripheral that cannot be had here), built on Robolectric's
// Bluetooth shadows: it advertises as "Shape #<serial>", accepts the GATT connection, and answers
// every frame MBluetooth writes from its own state; in update mode it takes a firmware image in
// packets and checks it; it streams live heart rate and accelerometer packets while they are on,
// and sends the frames a band sends by itself through public methods.
package cn.selnorex.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.selnorex.bluetoothsdk.app.SettingType;

import static cn.selnorex.bluetooth.implement.MBluetooth.*;

/**
 * Use: {@code FakeBand band = FakeBand.install(mac, serial);} (turns the default adapter on and
 * puts the band in range); the SDK then finds and connects it. Everything the band holds is a
 * public field; sets change it, gets read it. {@link #answering} false makes the band ignore
 * requests. Band-initiated frames: {@link #sendEvent}, {@link #sendTransparent},
 * {@link #send8002}, {@link #send8004}; records: {@link #addSportRecord},
 * {@link #addSleepRecord}, {@link #addHeartRateRecord}.
 */
public class FakeBand {

    /** One reminder as the band holds it. */
    public static class Reminder {
        public int id, type, year, month, day, hour, min, cycle, status;
        public boolean shock;
        public String content;
    }

    public final String mac;
    public final String serial;
    /** False: the band takes frames but answers none (requests then fail). */
    public volatile boolean answering = true;
    public boolean connected;

    public String version = "V2.1.0";
    public int battery = 87;
    public int heartRate = 72;
    /** Accelerometer reading x, y, z in counts (64 = 1 g), streamed while the sensor is on. */
    public int[] accel = {0, 0, -64};
    public boolean flashOk = true;

    // settings, put back by a factory restore (reset)
    public int[] clockExtra;
    public int[] timeSurface;
    public int brightness, unit, shockStrength, sportSleepMode, heartRateFrequency, caloriesType;
    public String language;
    public int[] specificUnit, user, goals, autoSleep, heartRateAlarm, inactivity;
    public boolean[] switches;
    public boolean bound, updateMode, heartRateScreen, playing, shocking;
    public int lastControl, nfcResult, sosResult, lcdPattern, touchMode;
    public String songName, watchMove;
    public String photoDateTime, photoName, photoID;
    public int[] photoSize;
    public final Map<Integer, byte[]> photoPackets = new TreeMap<>();
    public final List<int[]> sportRecords = new ArrayList<>();
    public final List<int[]> sleepRecords = new ArrayList<>();
    public final List<int[]> heartRateRecords = new ArrayList<>();
    public final List<Reminder> reminders = new ArrayList<>();
    /** Notifications received, as "KIND|field|field...". */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public final List<byte[]> transparentReceived = new CopyOnWriteArrayList<>();
    public int moodCount, bloodPressureCount;
    /** What the last update-mode request carried (address blocks and sector counts of the images). */
    public byte[] updateInfo;
    /** The last firmware image the band took whole. */
    public byte[] firmware;
    private final ByteArrayOutputStream firmwareIn = new ByteArrayOutputStream();
    private int firmwarePackets;

    private long clockBase = System.currentTimeMillis();
    private long clockSetAt = SystemClock.elapsedRealtime();
    private int nextRecordId = 1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private boolean notifying, heartRateRunning, sensorRunning;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notifyCh;

    public FakeBand(String mac, String serial) {
        this.mac = mac;
        this.serial = serial;
        service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic writeCh = new BluetoothGattCharacteristic(WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyCh = new BluetoothGattCharacteristic(NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCh.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(writeCh);
        service.addCharacteristic(notifyCh);
        reset();
    }

    /** Turns the default adapter on and puts a band in range there. */
    public static FakeBand install(String mac, String serial) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        FakeBand band = new FakeBand(mac, serial);
        band.install(adapter);
        return band;
    }

    public String name() {
        return "Shape #" + serial;
    }

    /** Factory settings; the records go too. */
    public void reset() {
        clockExtra = new int[4];
        timeSurface = new int[]{0, 2, 1, 0, 0, 0, 1, 0};
        brightness = 2;
        unit = 0;
        language = "en";
        specificUnit = new int[3];
        user = new int[]{1, 30, 175, 700};
        goals = new int[]{100, 300, 500000, 480, 60};
        autoSleep = new int[]{22, 30, 7, 0, 1};
        heartRateAlarm = new int[]{0, 180, 40};
        inactivity = new int[]{0, 127, 60, 9, 0, 18, 0, 100};
        switches = new boolean[19];
        heartRateFrequency = 10;
        caloriesType = 0;
        bound = false;
        heartRateScreen = false;
        sportRecords.clear();
        sleepRecords.clear();
        heartRateRecords.clear();
        reminders.clear();
        photoPackets.clear();
    }

    public void install(BluetoothAdapter adapter) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name());
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(notifyCh);
            appCallback = shadowOf(g).getGattCallback();
            shadowOf(g).setGattCallback(new Tap(appCallback));
            // the band accepts a moment later, as a radio does
            main.post(() -> shadowOf(g).notifyConnection(mac));
        });
        main.post(advertiseTask);
    }

    private final Runnable advertiseTask = new Runnable() {
        @Override
        public void run() {
            if (!connected) {
                advertise();
            }
            main.postDelayed(this, 1000);
        }
    };

    /** Delivers one advertisement to every scan running now; returns how many heard it. */
    public int advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return 0;
        }
        byte[] n = name().getBytes(StandardCharsets.UTF_8);
        byte[] adv = new byte[5 + n.length];
        adv[0] = 2;
        adv[1] = 0x01;
        adv[2] = 0x06;
        adv[3] = (byte) (n.length + 1);
        adv[4] = 0x09;
        System.arraycopy(n, 0, adv, 5, n.length);
        // The signal strength is a fixed -55 here, whereas a real radio reports a measured value
        // with each advertisement.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(adv), -55,
                SystemClock.elapsedRealtimeNanos());
        int heard = 0;
        // Every registered scan callback gets the result with no ScanFilter or ScanSettings
        // applied, unlike Android, where a scan only reports devices that match its filters.
        for (ScanCallback cb : shadowOf(scanner).getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            heard++;
        }
        return heard;
    }

    // region - band-initiated frames

    /** A press or event on the band: code 600-620 as ResultCallBack names them, extra bytes after. */
    public void sendEvent(int code, byte... extra) {
        notifyApp(CMD_DEVICE_EVENT, FLAG_SET, new Out().i(code).raw(extra).bytes());
    }

    public void sendTransparent(byte[] data) {
        notifyApp(CMD_TRANSPARENT_DATA, FLAG_SET, data);
    }

    public void send8002(byte[] data) {
        notifyApp(CMD_DATA_8002, FLAG_SET, data);
    }

    public void send8004(byte[] data) {
        notifyApp(CMD_DATA_8004, FLAG_SET, data);
    }

    public void addSportRecord(int timestamp, int steps, int minutes, int calories, int distance) {
        sportRecords.add(new int[]{timestamp, steps, minutes, calories, distance});
    }

    public void addHeartRateRecord(int timestamp, int avg) {
        heartRateRecords.add(new int[]{nextRecordId++, timestamp, avg});
    }

    /** minuteStates: minute since start and state (0 BEGIN, 1 LIGHT, 2 DEEP, 3 AWAKE, 4 END), pairwise. */
    public void addSleepRecord(int start, int... minuteStates) {
        int[] record = new int[5 + minuteStates.length];
        record[0] = nextRecordId++;
        record[3] = start;
        record[4] = minuteStates.length / 2;
        System.arraycopy(minuteStates, 0, record, 5, minuteStates.length);
        sleepRecords.add(record);
    }

    public long clockMillis() {
        return clockBase + SystemClock.elapsedRealtime() - clockSetAt;
    }

    private void notifyApp(int cmd, byte flag, byte[] payload) {
        byte[] frame = new byte[payload.length + 6];
        frame[0] = FRAME_HEAD;
        frame[1] = (byte) cmd;
        frame[2] = flag;
        frame[3] = (byte) payload.length;
        frame[4] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, frame, 5, payload.length);
        frame[frame.length - 1] = FRAME_END;
        main.post(() -> {
            if (connected && notifying) {
                notifyCh.setValue(frame);
                appCallback.onCharacteristicChanged(gatt, notifyCh, frame);
            }
        });
    }

    private void updateStreams() {
        if ((switches[SettingType.SWITCH_REAL_HEART_RATE] || heartRateScreen) && !heartRateRunning) {
            heartRateRunning = true;
            main.postDelayed(heartRateTask, 1000);
        }
        if (switches[SettingType.SWITCH_SENSOR] && !sensorRunning) {
            sensorRunning = true;
            main.postDelayed(sensorTask, 100);
        }
    }

    private final Runnable heartRateTask = new Runnable() {
        @Override
        public void run() {
            heartRateRunning = connected && (switches[SettingType.SWITCH_REAL_HEART_RATE] || heartRateScreen);
            if (heartRateRunning) {
                notifyApp(CMD_REAL_TIME_HEART_RATE, FLAG_SET, new Out().i(heartRate, (int) (clockMillis() / 1000)).bytes());
                main.postDelayed(this, 1000);
            }
        }
    };

    private final Runnable sensorTask = new Runnable() {
        @Override
        public void run() {
            sensorRunning = connected && switches[SettingType.SWITCH_SENSOR];
            if (sensorRunning) {
                // two samples a packet
                notifyApp(CMD_SENSOR_DATA, FLAG_SET, new Out().i(accel).i(accel).bytes());
                main.postDelayed(this, 100);
            }
        }
    };

    // endregion

    // region - answering

    private void onFrame(byte[] frame) {
        if (!answering || frame == null || frame.length < 6 || frame[0] != FRAME_HEAD || frame[frame.length - 1] != FRAME_END) {
            return;
        }
        int cmd = frame[1] & 0xFF;
        boolean set = frame[2] == FLAG_SET;
        In in = new In(Arrays.copyOfRange(frame, 5, frame.length - 1));
        Out out = new Out();
        boolean ok = true;
        switch (cmd) {
            case CMD_WATCH_ID:
                out.s(serial);
                break;
            case CMD_DEVICE_VERSION:
                out.s(version);
                break;
            case CMD_BATTERY_POWER:
                out.i(battery);
                break;
            case CMD_DATE_TIME:
                if (set) {
                    Calendar c = Calendar.getInstance();
                    c.set(in.i(), in.i() - 1, in.i(), in.i(), in.i(), in.i());
                    c.set(Calendar.MILLISECOND, in.i());
                    clockBase = c.getTimeInMillis();
                    clockSetAt = SystemClock.elapsedRealtime();
                    clockExtra = in.ints(4);
                } else {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(clockMillis());
                    out.i(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
                }
                break;
            case CMD_TIME_SURFACE:
                timeSurface = setOrGet(set, in, out, timeSurface);
                break;
            case CMD_SCREEN_BRIGHTNESS:
                brightness = setOrGet(set, in, out, new int[]{brightness})[0];
                break;
            case CMD_UNIT:
                unit = setOrGet(set, in, out, new int[]{unit})[0];
                break;
            case CMD_LANGUAGE:
                if (set) {
                    language = in.s();
                } else {
                    out.s(language);
                }
                break;
            case CMD_RESTORE_FACTORY:
                reset();
                break;
            case CMD_UPDATE_MODE:
                updateMode = true;
                updateInfo = in.rest();
                firmwareIn.reset();
                firmwarePackets = 0;
                break;
            case CMD_FIRMWARE_DATA:
                int packet = in.i();
                byte[] pc = in.rest();
                byte[] part = Arrays.copyOf(pc, pc.length - 2);
                ok = updateMode && packet == firmwarePackets && checked(part, pc, pc.length - 2);
                if (ok) {
                    firmwareIn.write(part, 0, part.length);
                    firmwarePackets++;
                }
                break;
            case CMD_FIRMWARE_END:
                int size = in.i();
                byte[] image = firmwareIn.toByteArray();
                ok = updateMode && size == image.length && checked(image, in.rest(), 0);
                if (ok) {
                    firmware = image;
                    updateMode = false;
                }
                break;
            case CMD_SHOCK_STRENGTH:
                shockStrength = in.i();
                break;
            case CMD_CONTROL_DEVICE:
                lastControl = in.i();
                if (lastControl == 3) {
                    heartRateScreen = in.i() != 0;
                }
                break;
            case CMD_HEART_RATE_SCREEN:
                heartRateScreen = in.left() > 0 && in.b();
                break;
            case CMD_SPECIFIC_UNIT:
                specificUnit = setOrGet(set, in, out, specificUnit);
                break;
            case CMD_BIND_START:
            case CMD_BIND_END:
                bound = cmd == CMD_BIND_START;
                break;
            case CMD_USER_INFO:
                user = setOrGet(set, in, out, user);
                break;
            case CMD_GOAL:
                if (set) {
                    int type = in.i();
                    ok = type >= 0 && type < goals.length;
                    if (ok) {
                        goals[type] = in.i();
                    }
                } else {
                    out.i(goals);
                }
                break;
            case CMD_SPORT_SLEEP_MODE:
                out.i(sportSleepMode);
                break;
            case CMD_DATA_COUNT:
                out.i(sportRecords.size(), sleepRecords.size(), heartRateRecords.size(), moodCount, bloodPressureCount);
                break;
            case CMD_HEART_RATE_COUNT:
                out.i(heartRateRecords.size());
                break;
            case CMD_SPORT_DATA:
                records(sportRecords, in.i(), out);
                break;
            case CMD_SLEEP_DATA:
                records(sleepRecords, in.i(), out);
                break;
            case CMD_HEART_RATE_DATA:
                records(heartRateRecords, in.i(), out);
                break;
            case CMD_DELETE_SPORT:
                sportRecords.clear();
                break;
            case CMD_DELETE_SLEEP:
                sleepRecords.clear();
                break;
            case CMD_DELETE_HEART_RATE:
                heartRateRecords.clear();
                break;
            case CMD_AUTO_SLEEP:
                autoSleep = setOrGet(set, in, out, autoSleep);
                break;
            case CMD_HEART_RATE_FREQUENCY:
                heartRateFrequency = setOrGet(set, in, out, new int[]{heartRateFrequency})[0];
                break;
            case CMD_HEART_RATE_ALARM:
                heartRateAlarm = setOrGet(set, in, out, heartRateAlarm);
                break;
            case CMD_INACTIVITY_ALERT:
                inactivity = setOrGet(set, in, out, inactivity);
                break;
            case CMD_CALORIES_TYPE:
                if (set) {
                    caloriesType = in.b() ? 1 : 0;
                } else {
                    out.i(caloriesType);
                }
                break;
            case CMD_SWITCHES:
                if (set) {
                    int index = in.i();
                    ok = index >= 0 && index < switches.length;
                    if (ok) {
                        switches[index] = in.b();
                    }
                } else {
                    for (boolean s : switches) {
                        out.b(s);
                    }
                }
                break;
            case CMD_REMINDER_COUNT:
                out.i(reminders.size());
                break;
            case CMD_REMINDER_LIST:
                in.i(); // protocol: every field is answered whatever the protocol
                int count = in.i();
                for (int k = 0; k < Math.min(count, reminders.size()); k++) {
                    Reminder r = reminders.get(k);
                    out.i(r.id, r.type, r.year, r.month, r.day, r.hour, r.min, r.cycle, r.status).b(r.shock).s(r.content);
                }
                break;
            case CMD_REMINDER_SET:
                ok = setReminder(in.i(), in.i(), in.reminder(), in.reminder());
                break;
            case CMD_SONG_NAME:
                playing = in.b();
                songName = in.s();
                break;
            case CMD_NFC_RESULT:
                nfcResult = in.i();
                break;
            case CMD_SOS_RESULT:
                sosResult = in.i();
                break;
            case CMD_PHOTO_ATTRIBUTE:
                if (set) {
                    photoSize = in.ints(3);
                    photoName = in.s();
                    photoID = in.s();
                    photoDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(clockMillis());
                } else {
                    out.s(photoDateTime).s(photoName).s(photoID);
                }
                break;
            case CMD_PHOTO_DATA:
                byte[] p = in.rest();
                byte[] data = Arrays.copyOfRange(p, 2, p.length - 2);
                int crc = crc16(data);
                ok = (p[p.length - 2] & 0xFF) == (crc & 0xFF) && (p[p.length - 1] & 0xFF) == crc >> 8;
                if (ok) {
                    photoPackets.put((p[0] & 0xFF) | (p[1] & 0xFF) << 8, data);
                }
                break;
            case CMD_WATCH_MOVE_KEEP:
            case CMD_WATCH_MOVE_ONE:
                watchMove = (cmd == CMD_WATCH_MOVE_KEEP ? "keep" : "one") + "|" + in.b() + "|" + in.b() + "|" + in.i();
                break;
            case CMD_INCOME_CALL:
                messages.add("INCOME_CALL|" + in.s());
                break;
            case CMD_OFF_HOOK:
                messages.add("OFF_HOOK");
                break;
            case CMD_MISS_CALL:
                messages.add("MISS_CALL|" + in.s() + "|" + in.i());
                break;
            case CMD_SMS:
                messages.add("SMS|" + in.s() + "|" + in.s() + "|" + in.i() + "|" + in.i());
                break;
            case CMD_SOCIAL:
                messages.add("SOCIAL|" + in.s() + "|" + in.s() + "|" + in.i() + "|" + in.i() + "|" + in.i());
                break;
            case CMD_EMAIL_COUNT:
                messages.add("EMAIL_COUNT|" + in.i());
                break;
            case CMD_CALENDAR:
                messages.add("CALENDAR|" + in.s() + "|" + in.i() + "|" + in.i());
                break;
            case CMD_CALENDAR_COUNT:
                messages.add("CALENDAR_COUNT|" + in.i());
                break;
            case CMD_MESSAGE_PUSH_EX:
                messages.add("PUSH_EX|" + in.s() + "|" + in.s() + "|" + in.i() + "|" + in.i() + "|" + in.i());
                break;
            case CMD_WEATHER:
                StringBuilder w = new StringBuilder("WEATHER|" + in.s());
                for (int days = in.i(); days > 0; days--) {
                    w.append('|').append(Arrays.toString(in.ints(5)));
                }
                messages.add(w.toString());
                break;
            case CMD_TEST_FLASH:
                out.i(flashOk ? 0 : 1);
                break;
            case CMD_TEST_LCD:
                lcdPattern = in.i();
                break;
            case CMD_TEST_SENSOR:
                out.i(accel);
                break;
            case CMD_TEST_SHOCK:
                shocking = in.b();
                break;
            case CMD_TEST_TOUCH:
                touchMode = in.i();
                break;
            case CMD_TRANSPARENT:
                transparentReceived.add(in.rest());
                break;
            default:
                return; // not a command of this band: no answer
        }
        updateStreams();
        notifyApp(cmd, frame[2], set ? new byte[]{(byte) (ok ? 0 : 1)} : out.bytes());
    }

    private static int[] setOrGet(boolean set, In in, Out out, int[] values) {
        if (set) {
            return in.ints(values.length);
        }
        out.i(values);
        return values;
    }

    private static void records(List<int[]> records, int count, Out out) {
        for (int k = 0; k < Math.min(count, records.size()); k++) {
            out.i(records.get(k));
        }
    }

    private boolean setReminder(int action, int protocol, Reminder old, Reminder reminder) {
        switch (action) {
            case SettingType.REMINDER_ACTION_NEW:
                return reminder != null && reminders.add(reminder);
            case SettingType.REMINDER_ACTION_CHANGE:
                for (int k = 0; old != null && k < reminders.size(); k++) {
                    if (reminders.get(k).id == old.id) {
                        reminders.set(k, reminder);
                        return true;
                    }
                }
                return false;
            case SettingType.REMINDER_ACTION_DELETE_ONE:
                return reminder != null && reminders.removeIf(r -> r.id == reminder.id);
            case SettingType.REMINDER_ACTION_DELETE_ALL:
                reminders.clear();
                return true;
            default:
                return false;
        }
    }

    /** Whether check[at], check[at + 1] hold the CRC of data, little-endian. */
    private static boolean checked(byte[] data, byte[] check, int at) {
        int crc = crc16(data);
        return check.length >= at + 2 && (check[at] & 0xFF) == (crc & 0xFF) && (check[at + 1] & 0xFF) == crc >> 8;
    }

    private static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }

    // endregion

    // region - bytes

    private static final class Out {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Out i(int... values) {
            ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
            for (int v : values) {
                b.putInt(v);
            }
            return raw(b.array());
        }

        Out b(boolean v) {
            bytes.write(v ? 1 : 0);
            return this;
        }

        Out s(String v) {
            byte[] t = v == null ? new byte[0] : v.getBytes(StandardCharsets.UTF_8);
            bytes.write(t.length & 0xFF);
            bytes.write(t.length >> 8);
            return raw(t);
        }

        Out raw(byte[] v) {
            bytes.write(v, 0, v.length);
            return this;
        }

        byte[] bytes() {
            return bytes.toByteArray();
        }
    }

    private static final class In {
        final ByteBuffer b;

        In(byte[] payload) {
            b = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        }

        int i() {
            return b.getInt();
        }

        int[] ints(int n) {
            int[] v = new int[n];
            for (int k = 0; k < n; k++) {
                v[k] = b.getInt();
            }
            return v;
        }

        boolean b() {
            return b.get() != 0;
        }

        String s() {
            byte[] t = new byte[b.getShort() & 0xFFFF];
            b.get(t);
            return new String(t, StandardCharsets.UTF_8);
        }

        int left() {
            return b.remaining();
        }

        byte[] rest() {
            byte[] t = new byte[b.remaining()];
            b.get(t);
            return t;
        }

        Reminder reminder() {
            if (!b()) {
                return null;
            }
            Reminder r = new Reminder();
            r.id = i();
            r.type = i();
            r.year = i();
            r.month = i();
            r.day = i();
            r.hour = i();
            r.min = i();
            r.cycle = i();
            r.status = i();
            r.shock = b();
            r.content = s();
            return r;
        }
    }

    // endregion

    /** Sits between the shadow GATT and the app's callback: sees what the app writes. */
    private class Tap extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Tap(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            notifying = notifying && connected;
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            // Any descriptor write turns notifications on in this stub, whatever value is written;
            // on a real peripheral, writing zero to the client characteristic configuration
            // descriptor turns them off.
            notifying = true;
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue() == null ? null : c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            onFrame(value);
        }
    }
}
