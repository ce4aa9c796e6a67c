/*
 * Stand-in for the Atlas wristband (a device). It is the FDFireflyIceChannel that AtlasDevice,
 * PushObjectsTask and FDPullTask send on; its other end simulates the wristband: each message is
 * decoded as the device would and acted on against the wristband's own state (object flash, lock
 * owner, version capabilities, preferences, stored records, test state), and answers are queued as
 * a radio answers later; deliver() hands them to the FDFireflyIce's coder, in order.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDCrypto;
import com.jalnovel.fireflydevice.FDFireflyIce;
import com.jalnovel.fireflydevice.FDFireflyIceChannel;
import com.jalnovel.fireflydevice.FDFireflyIceCoder;
import com.jalnovel.fireflydevice.FDIEEE754;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AtlasWristband implements FDFireflyIceChannel {

    /** Little-endian message builder, as the wristband writes its answers and records. */
    public static class Out {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        public Out u8(int v) { bytes.write(v); return this; }
        public Out u16(int v) { return u8(v).u8(v >> 8); }
        public Out u32(int v) { return u16(v).u16(v >> 16); }
        public Out f16(float v) { return u16(FDIEEE754.floatToUint16(v)); }
        public Out f32(float v) { return u32(Float.floatToIntBits(v)); }
        public Out data(byte[] v) { bytes.write(v, 0, v.length); return this; }
        public Out str8(String s) { byte[] b = s.getBytes(StandardCharsets.UTF_8); return u8(b.length).data(b); }
        public byte[] array() { return bytes.toByteArray(); }
    }

    public static class Failure {
        public String file, condition;
        public int line, count, firstTime, lastTime;
        public Failure(String file, int line, String condition, int count, int firstTime, int lastTime) {
            this.file = file; this.line = line; this.condition = condition;
            this.count = count; this.firstTime = firstTime; this.lastTime = lastTime;
        }
    }

    public static class Record {
        public final int id, type;
        public final byte[] data;
        Record(int id, int type, byte[] data) { this.id = id; this.type = type; this.data = data; }
    }

    static final int SECTOR = 4096;

    final FDFireflyIce fireflyIce;
    final String name;
    final ArrayDeque<byte[]> answers = new ArrayDeque<>();
    /** Every message received, in order. */
    public final List<byte[]> received = new ArrayList<>();

    // FireflyIce state
    public int capabilities = 0x01;
    public String lockOwner = "";
    public final List<Record> records = new ArrayList<>();
    int nextRecordId = 1;

    // object flash: the external object area, addressed from 0, erased to 0xff
    public final byte[] flash = new byte[AtlasObject.EXTERNAL_END - AtlasObject.EXTERNAL_ADDRESS];
    public int sectorsErased, pagesWritten, commits;
    /** The object directory as of the last good commit. */
    public final Map<String, byte[]> objects = new TreeMap<>();

    // preferences
    public int utcOffset, restRecoveryHeartRate, displayTimeout = 10, powerOffTimeout = 3600;
    public int weightUnit, clock;
    public boolean freestyleHarvest, heartRateExtras, powerSave;

    // sensors and tests
    public int time = (int) (System.currentTimeMillis() / 1000);
    public int activityType, activityDuration, activityRepetitions;
    public float weight;
    public boolean imuBypass;
    public boolean buttonPressed;
    public double lastPressedTime, lastReleasedTime;
    public int screen, uiEventMask, heartRate, heartUpdates;
    public boolean uiEnabled = true;
    public final byte[] display = new byte[8 * 128];
    public final ByteArrayOutputStream ssd1306Commands = new ByteArrayOutputStream(), ssd1306Data = new ByteArrayOutputStream();
    public short[] imu = new short[6];
    public int imuSampleLimit, imuSampleCount;
    public final byte[] touchRegisters = new byte[256];
    public byte[] touchSettings = {0x10, 0x20, 0x30};
    public boolean touchEnabled;
    public int heartRateRange, heartRateVersion = 0x0102;
    public int streamMask, ipcPad, mintOffset, otpBits, productionDate;
    public boolean vibrating;
    public int vibratePoint;
    public int[] wizardOfOz = new int[6];
    public boolean learning;
    public String learnName;
    public int learnDuration, learnMask, learnInterval, learnSamples;
    public byte[] learnColors;
    public final List<Failure> failures = new ArrayList<>();

    public AtlasWristband(FDFireflyIce fireflyIce, String name) {
        this.fireflyIce = fireflyIce;
        this.name = name;
        Arrays.fill(flash, (byte) 0xff);
    }

    /** Stores a record to be pulled, as the wristband's storage does. */
    public void store(int type, byte[] data) {
        records.add(new Record(nextRecordId++, type, data));
    }

    /** Hands the queued answers (and those they cause) to the coder; returns how many. */
    public int deliver() {
        int count = 0;
        for (byte[] answer; (answer = answers.poll()) != null; ++count) {
            fireflyIce.coder.fireflyIceChannelPacket(fireflyIce, this, answer);
        }
        return count;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void fireflyIceChannelSend(byte[] data) {
        received.add(data);
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        byte code = in.get();
        Out out = new Out().u8(code);
        switch (code) {
            case FDFireflyIceCoder.PING: answer(out.data(rest(in))); break;
            case FDFireflyIceCoder.GET_PROPERTIES:
                int mask = in.getInt() & FDFireflyIceCoder.PROPERTY_VERSION;
                out.u32(mask);
                if (mask != 0) out.u32(capabilities);
                answer(out);
                break;
            case FDFireflyIceCoder.LOCK: lock(in, out); break;
            case FDFireflyIceCoder.SYNC:
                if (records.isEmpty()) {
                    answer(out.u8(0));
                } else {
                    Record r = records.get(0);
                    answer(out.u8(1).u32(r.id).u32(r.type).u32(r.data.length).data(r.data));
                }
                break;
            case FDFireflyIceCoder.SYNC_ACK:
                int id = in.getInt();
                records.removeIf(r -> r.id == id);
                break;
            case Control.ACTIVITY_TEST: activityTest(in, out); break;
            case Control.VIBRATE: vibrating = in.get() != 0; vibratePoint = in.getInt(); break;
            case Control.UI_WIZARD_OF_OZ: for (int i = 0; i < 6; ++i) wizardOfOz[i] = in.getInt(); break;
            case Control.BUTTON_TEST: buttonTest(in, out); break;
            case Control.UI_TEST: uiTest(in, out); break;
            case Control.IMU_TEST: imuTest(in, out); break;
            case Control.TOUCH_TRANSFER: touchTransfer(in, out); break;
            case Control.HEART_RATE_TEST:
                heartRateRange = in.getInt();
                answer(out.u32(heartRateRange).u16(heartRateVersion));
                break;
            case Control.IPC_TEST: ipcPad = in.getInt(); break;
            case Control.AW_CONTROL_LEARN: learn(in); break;
            case Control.MINT: mintOffset = in.getInt(); break;
            case Control.OBJECT_HASH:
                int count = in.getInt();
                out.u32(count);
                for (int i = 0; i < count; ++i) {
                    int address = in.getInt(), length = in.getInt();
                    out.u32(address).u32(length).data(FDCrypto.sha1(Arrays.copyOfRange(flash, address, address + length)));
                }
                answer(out);
                break;
            case Control.OBJECT_ERASE:
                for (int i = in.getInt(); i > 0; --i) {
                    int address = in.getInt(), length = in.getInt();
                    Arrays.fill(flash, address, address + length, (byte) 0xff);
                    sectorsErased += length / SECTOR;
                }
                break;
            case Control.OBJECT_WRITE: {
                int address = in.getInt();
                byte[] bytes = new byte[in.getInt()];
                in.get(bytes);
                // flash programming only clears bits
                for (int i = 0; i < bytes.length; ++i) flash[address + i] &= bytes[i];
                ++pagesWritten;
                break;
            }
            case Control.OBJECT_READ: {
                int address = in.getInt(), length = in.getInt();
                answer(out.u32(address).u32(length).data(Arrays.copyOfRange(flash, address, address + length)));
                break;
            }
            case Control.OBJECT_COMMIT: answer(out.u32(0).u32(commit(in))); break;
            case Control.PREFERENCES: preferences(in, out); break;
            case Control.ASSERTION_FAILURES: {
                int n = Math.min(in.getInt(), failures.size());
                out.u32(n);
                for (Failure f : failures.subList(0, n)) {
                    out.str8(f.file).u32(f.line).str8(f.condition).u32(f.count).u32(f.firstTime).u32(f.lastTime);
                }
                answer(out);
                break;
            }
            case Control.STREAM: {
                int flags = in.getInt(), streams = flags & (Control.STREAM_FLAG_IMU | Control.STREAM_FLAG_HEART_RATE);
                if ((flags & Control.STREAM_FLAG_ENABLE) != 0) streamMask |= streams;
                if ((flags & Control.STREAM_FLAG_DISABLE) != 0) streamMask &= ~streams;
                break;
            }
            case Control.OTP: otp(in, out); break;
            default: throw new IllegalStateException("wristband: unknown command " + (code & 0xff));
        }
    }

    void answer(Out out) {
        answers.add(out.array());
    }

    static byte[] rest(ByteBuffer in) {
        byte[] bytes = new byte[in.remaining()];
        in.get(bytes);
        return bytes;
    }

    void lock(ByteBuffer in, Out out) {
        byte identifier = in.get(), operation = in.get();
        if (operation == 0 && lockOwner.isEmpty()) lockOwner = name;
        if (operation == 1 && lockOwner.equals(name)) lockOwner = "";
        answer(out.u8(identifier).u8(operation).str8(lockOwner));
    }

    void activityTest(ByteBuffer in, Out out) {
        int mode = in.get();
        float sampleTime = f16(in), threshold = f16(in), tapURate = f16(in), desiredTapAfterMinutes = f16(in);
        float taps = f16(in), units = f16(in);
        if ((mode & Control.ACTIVITY_TEST_FLAG_CLEAR) != 0) activityDuration = activityRepetitions = 0;
        if ((mode & Control.ACTIVITY_TEST_FLAG_IMU_BYPASS_ON) != 0) imuBypass = true;
        if ((mode & Control.ACTIVITY_TEST_FLAG_IMU_BYPASS_OFF) != 0) imuBypass = false;
        if ((mode & Control.ACTIVITY_TEST_FLAG_STEP) != 0) {
            // a step of sampleTime seconds in which taps repetitions of units weight were counted
            activityDuration += (int) sampleTime;
            activityRepetitions += (int) taps;
            weight = units;
        }
        if ((mode & Control.ACTIVITY_TEST_FLAG_REPORT) != 0) {
            answer(out.u8(mode).u32(activityDuration).u32(activityType).u32(activityRepetitions).f32(weight));
        }
    }

    static float f16(ByteBuffer in) {
        return FDIEEE754.uint16ToFloat(in.getShort() & 0xffff);
    }

    void buttonTest(ByteBuffer in, Out out) {
        int flags = in.getInt();
        if ((flags & Control.BUTTON_FLAG_CLEAR) != 0) lastPressedTime = lastReleasedTime = 0;
        if ((flags & Control.BUTTON_FLAG_REPORT) != 0) {
            out.u32(flags).u8(buttonPressed ? 1 : 0);
            time64(out, lastPressedTime);
            time64(out, lastReleasedTime);
            answer(out);
        }
    }

    static void time64(Out out, double t) {
        long seconds = (long) Math.floor(t);
        out.u32((int) seconds).u32((int) Math.round((t - seconds) * 1e6));
    }

    void uiTest(ByteBuffer in, Out out) {
        int flags = in.getInt();
        if ((flags & Control.UI_TEST_FLAGS_SCREEN) != 0) screen = in.getInt();
        if ((flags & Control.UI_TEST_FLAGS_IMAGE) != 0) {
            int page = in.getInt(), column = in.getInt();
            in.getInt(); // row: each page is one band of eight pixel rows, which page already selects
            in.get(display, page * 128 + column, in.getInt());
        }
        if ((flags & Control.UI_TEST_FLAGS_CLEAR) != 0) Arrays.fill(display, (byte) 0);
        if ((flags & Control.UI_TEST_FLAGS_EVENTS) != 0) uiEventMask = in.getInt();
        if ((flags & Control.UI_TEST_FLAGS_SSD1306) != 0) {
            ByteArrayOutputStream target = (in.get() == 1) ? ssd1306Data : ssd1306Commands;
            byte[] bytes = rest(in);
            target.write(bytes, 0, bytes.length);
        }
        if ((flags & Control.UI_TEST_FLAGS_DISABLE) != 0) uiEnabled = false;
        if ((flags & Control.UI_TEST_FLAGS_ENABLE) != 0) uiEnabled = true;
        if ((flags & Control.UI_TEST_FLAGS_REPORT) != 0) {
            answer(out.u32(flags).u32(heartUpdates).u32(heartRate).u32(activityType)
                    .u32(activityRepetitions).u32(0).f32(weight));
        }
    }

    void imuTest(ByteBuffer in, Out out) {
        int mode = in.getInt();
        if ((mode & Control.IMU_TEST_FLAGS_SAMPLE) != 0) {
            imuSampleLimit = in.getInt();
            imuSampleCount = Math.min(imuSampleCount + 1, imuSampleLimit);
        }
        if ((mode & Control.IMU_TEST_FLAGS_REPORT) != 0) {
            out.u32(mode).u32(imuSampleLimit).u32(imuSampleCount);
            for (short axis : imu) out.u16(axis);
            answer(out);
        }
    }

    void touchTransfer(ByteBuffer in, Out out) {
        int flags = in.getInt();
        if ((flags & TouchTransfer.FLAG_ENABLE) != 0) touchEnabled = true;
        if ((flags & TouchTransfer.FLAG_DISABLE) != 0) touchEnabled = false;
        int count = in.get() & 0xff, done = 0;
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        for (int t = 0; t < count; ++t, ++done) {
            int op = in.get() & 0xff;
            int length = ((op & 8) != 0) ? in.get() & 0xff : 1;
            int address = in.get() & 0xff;
            for (int i = 0; i < length; ++i) {
                int r = (address + i) & 0xff;
                switch (op & 7) {
                    case TouchTransfer.OperationRead: values.write(touchRegisters[r]); break;
                    case TouchTransfer.OperationWrite: touchRegisters[r] = in.get(); break;
                    case TouchTransfer.OperationSet: touchRegisters[r] |= in.get(); break;
                    case TouchTransfer.OperationClear: touchRegisters[r] &= ~in.get(); break;
                    case TouchTransfer.OperationToggle: touchRegisters[r] ^= in.get(); break;
                    case TouchTransfer.OperationModify:
                        byte set = in.get(), clear = in.get(), toggle = in.get();
                        touchRegisters[r] = (byte) (((touchRegisters[r] | set) & ~clear) ^ toggle);
                        break;
                }
            }
        }
        byte[] read = values.toByteArray();
        out.u32(flags).u8(TouchTransfer.ResultSuccess).u8(done).u8(read.length).data(read);
        if ((flags & TouchTransfer.FLAG_GET_SETTINGS) != 0) out.data(touchSettings);
        answer(out);
    }

    void learn(ByteBuffer in) {
        if (in.remaining() == 4) {
            if ((in.getInt() & Control.AW_LEARN_FLAG_FORCE_END) != 0) learning = false;
            return;
        }
        learnDuration = in.getInt();
        learnMask = in.getInt();
        learnInterval = in.getInt();
        byte[] name = new byte[in.get() & 0xff];
        in.get(name);
        learnName = new String(name, StandardCharsets.UTF_8);
        learnSamples = in.getInt();
        learnColors = new byte[in.get() & 0xff];
        in.get(learnColors);
        learning = true;
    }

    /**
     * Checks the committed region's SHA-1, then reads the object index at the start of the area
     * (68-byte entries: 39 name, 1 length, 4 offset, 4 size, 20 SHA-1; an erased entry ends it)
     * and loads each object whose data matches its hash. 0 when all is well.
     */
    int commit(ByteBuffer in) {
        int address = in.getInt(), length = in.getInt();
        byte[] hash = rest(in);
        if (!Arrays.equals(hash, FDCrypto.sha1(Arrays.copyOfRange(flash, address, address + length)))) return 1;
        ++commits;
        objects.clear();
        int result = 0;
        ByteBuffer index = ByteBuffer.wrap(flash).order(ByteOrder.LITTLE_ENDIAN);
        for (int entry = 0; (flash[entry] & 0xff) != 0xff; entry += 68) {
            index.position(entry + 39);
            int nameLength = index.get() & 0xff, offset = index.getInt(), size = index.getInt();
            byte[] object = Arrays.copyOfRange(flash, offset, offset + size);
            if (!Arrays.equals(FDCrypto.sha1(object), Arrays.copyOfRange(flash, entry + 48, entry + 68))) {
                result = 2;
                continue;
            }
            objects.put(new String(flash, entry, nameLength, StandardCharsets.UTF_8), object);
        }
        return result;
    }

    void preferences(ByteBuffer in, Out out) {
        int flags = in.getInt();
        if ((flags & Control.PREFERENCES_FLAGS_SET) != 0) {
            utcOffset = in.getInt();
            weightUnit = in.get();
            freestyleHarvest = in.get() != 0;
            restRecoveryHeartRate = in.getInt();
            heartRateExtras = in.get() != 0;
            powerSave = in.get() != 0;
            displayTimeout = in.getInt();
            powerOffTimeout = in.getInt();
            clock = in.get();
        }
        if ((flags & Control.PREFERENCES_FLAGS_GET) != 0) {
            answer(out.u32(flags).u32(utcOffset).u8(weightUnit).u8(freestyleHarvest ? 1 : 0)
                    .u32(restRecoveryHeartRate).u8(heartRateExtras ? 1 : 0).u8(powerSave ? 1 : 0)
                    .u32(displayTimeout).u32(powerOffTimeout).u8(clock));
        }
    }

    void otp(ByteBuffer in, Out out) {
        if (in.remaining() == 8) {
            // one-time programmable: bits can be set, never cleared
            int mask = in.getInt();
            otpBits |= in.getInt() & mask;
            return;
        }
        int flags = in.getInt();
        if ((flags & Control.OTP_FLAG_SET_PRODUCTION_DATE) != 0 && productionDate == 0) productionDate = time;
        if ((flags & Control.OTP_FLAG_GET_PRODUCTION_DATE) != 0) {
            answer(out.u32(Control.OTP_FLAG_GET_PRODUCTION_DATE).u32(productionDate));
        }
    }
}
