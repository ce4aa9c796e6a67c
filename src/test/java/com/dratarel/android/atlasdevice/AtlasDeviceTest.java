package com.dratarel.android.atlasdevice;

import static org.junit.Assert.*;

import com.jalnovel.fireflydevice.FDBinary;
import com.jalnovel.fireflydevice.FDCrypto;
import com.jalnovel.fireflydevice.FDExecutor;
import com.jalnovel.fireflydevice.FDFireflyIce;
import com.jalnovel.fireflydevice.FDFireflyIceTaskSteps;
import com.jalnovel.fireflydevice.FDIEEE754;
import com.jalnovel.fireflydevice.FDJSONSerializer;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;

/** AtlasDevice's commands and replies through an FDFireflyIce on the wristband stand-in. */
public class AtlasDeviceTest {
    FDFireflyIce ice;
    AtlasWristband band;
    Map<String, Object> replies = new HashMap<>();

    @Before
    public void setUp() {
        ice = new FDFireflyIce();
        AtlasDevice.augment(ice);
        band = new AtlasWristband(ice, "phone");
        ice.observable.addObserver(Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AtlasDevice.Observer.class}, (proxy, method, args) -> {
                    if (method.getName().equals("equals")) return proxy == args[0];
                    assertSame(ice, args[0]);
                    assertSame(band, args[1]);
                    replies.put(method.getName(), args[2]);
                    return null;
                }));
    }

    @SuppressWarnings("unchecked")
    <T> T reply(String name) {
        band.deliver();
        T value = (T) replies.remove(name);
        assertNotNull(name, value);
        return value;
    }

    static Region region(int address, int length) {
        Region region = new Region();
        region.address = address;
        region.length = length;
        return region;
    }

    @Test
    public void repliesToAtlasCommandsReachTheObserver() {
        band.activityType = 7;
        AtlasDevice.sendActivityTest(band, (byte) (Control.ACTIVITY_TEST_FLAG_CLEAR | Control.ACTIVITY_TEST_FLAG_STEP
                | Control.ACTIVITY_TEST_FLAG_REPORT), 30f, 0.5f, 1f, 2f, 12f, 20.5f);
        ActivityTestResult activity = reply("atlasDeviceActivityTest");
        assertEquals(Arrays.asList(30, 7, 12, 20.5f), Arrays.asList(activity.duration, activity.type, activity.repetitions, activity.weight));

        band.buttonPressed = true;
        band.lastPressedTime = 1000.25;
        AtlasDevice.sendButtonTest(band, Control.BUTTON_FLAG_REPORT);
        ButtonTestResult button = reply("atlasDeviceButtonTest");
        assertTrue(button.isPressed);
        assertEquals(1000.25, button.lastPressedTime, 1e-9);

        band.heartRate = 72;
        AtlasDevice.sendUITest(band, Control.UI_TEST_FLAGS_REPORT);
        assertEquals(72, ((UITestResult) reply("atlasDeviceUiTest")).heartRate);

        band.imu = new short[]{-1, 2, 3, 4, 5, -6};
        AtlasDevice.sendIMUTest(band, Control.IMU_TEST_FLAGS_SAMPLE | Control.IMU_TEST_FLAGS_REPORT);
        IMUTestResult imu = reply("atlasDeviceImuTest");
        assertEquals(Arrays.asList(1, 1, (short) -1, (short) -6), Arrays.asList(imu.sampleLimit, imu.sampleCount,
                imu.samples.get(0).ax, imu.samples.get(0).gz));

        AtlasDevice.sendHeartRateTest(band, 5);
        HeartRateTestResult heartRate = reply("atlasDeviceHeartRateTest");
        assertEquals(Arrays.asList(5, (short) 0x0102), Arrays.asList(heartRate.flags, heartRate.version));

        AtlasDevice.sendTouchTransfer(band, TouchTransfer.FLAG_ENABLE | TouchTransfer.FLAG_GET_SETTINGS, Arrays.asList(
                TouchTransfer.write((byte) 0x10, new byte[]{1, 2, 3}), TouchTransfer.toggle((byte) 0x11, (byte) 6),
                TouchTransfer.modify((byte) 0x12, new byte[]{8}, new byte[]{1}, new byte[]{0}),
                TouchTransfer.read((byte) 0x10, (byte) 3)));
        TouchTransferResult touch = reply("atlasDeviceTouchTransfer");
        assertArrayEquals(new byte[]{1, 4, 10}, touch.values);
        assertEquals(4, touch.successCount);
        assertTrue(band.touchEnabled);

        AtlasDevice.sendObjectWrite(band, 4096, new byte[]{1, 2});
        AtlasDevice.sendObjectHash(band, Arrays.asList(region(0, 4096), region(4096, 4096)));
        List<RegionData> hashes = reply("atlasDeviceObjectHash");
        byte[] sector = new byte[4096];
        Arrays.fill(sector, (byte) 0xff);
        assertArrayEquals(FDCrypto.sha1(sector), hashes.get(0).data);
        sector[0] = 1;
        sector[1] = 2;
        assertEquals(4096, hashes.get(1).address);
        assertArrayEquals(FDCrypto.sha1(sector), hashes.get(1).data);

        AtlasDevice.sendObjectRead(band, 4096, 3);
        assertArrayEquals(new byte[]{1, 2, -1}, ((RegionData) reply("atlasDeviceObjectRead")).data);

        AtlasDevice.sendObjectCommit(band, 4096, 2, FDCrypto.sha1(new byte[]{1, 2}));
        assertEquals(0, ((ObjectCommit) reply("atlasDeviceObjectCommit")).result);
        AtlasDevice.sendObjectCommit(band, 4096, 3, FDCrypto.sha1(new byte[]{1, 2}));
        assertEquals(1, ((ObjectCommit) reply("atlasDeviceObjectCommit")).result);

        band.failures.add(new AtlasWristband.Failure("main.c", 42, "x > 0", 3, 100, 200));
        band.failures.add(new AtlasWristband.Failure("imu.c", 7, "ok", 1, 300, 300));
        AtlasDevice.sendGetAssertionFailures(band, 1);
        List<AssertionFailure> failures = reply("atlasDeviceAssertionFailures");
        assertEquals(1, failures.size());
        AssertionFailure failure = failures.get(0);
        assertEquals(Arrays.asList("main.c", 42, "x > 0", 3, 100, 200), Arrays.asList(failure.file, failure.line,
                failure.condition, failure.count, failure.firstTime, failure.lastTime));

        band.time = 1500000000;
        AtlasDevice.sendOTP(band, Control.OTP_FLAG_SET_PRODUCTION_DATE | Control.OTP_FLAG_GET_PRODUCTION_DATE);
        assertEquals(1500000000, ((OTP) reply("atlasDeviceOtp")).productionDate);
        assertTrue(replies.isEmpty());
    }

    @Test
    public void sendersPutTheirPayloadsOnTheChannel() {
        AtlasDevice.sendVibrate(band, 0x101, 300);
        assertTrue(band.vibrating);
        assertEquals(300, band.vibratePoint);
        AtlasDevice.sendVibrate(band, 0x100, 0);
        assertFalse(band.vibrating);

        AtlasDevice.sendOTP(band, 0x0f, 0x35);
        assertEquals(9, last().length);
        assertEquals(5, band.otpBits);
        AtlasDevice.sendMint(band, 12);
        AtlasDevice.sendIPCTest(band, 9);
        AtlasDevice.sendWizardOfOz(band, 1, 2, 3, 4, 5, 6);
        AtlasDevice.sendStream(band, Control.STREAM_FLAG_ENABLE | Control.STREAM_FLAG_IMU | Control.STREAM_FLAG_HEART_RATE);
        AtlasDevice.sendStream(band, Control.STREAM_FLAG_DISABLE | Control.STREAM_FLAG_IMU);
        assertEquals(Arrays.asList(12, 9, Control.STREAM_FLAG_HEART_RATE), Arrays.asList(band.mintOffset, band.ipcPad, band.streamMask));
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6}, band.wizardOfOz);

        AtlasDevice.sendUITestScreen(band, Control.UI_SCREEN_WATCH);
        AtlasDevice.sendUITestEvents(band, 0x30);
        AtlasDevice.sendUITest(band, 2, 5, 0, 3, new byte[]{7, 8, 9});
        AtlasDevice.sendUISSD1306(band, SSD1306.Write.Command, new byte[]{(byte) 0xaf});
        AtlasDevice.sendUISSD1306(band, SSD1306.Write.Data, new byte[]{1, 2});
        assertEquals(Arrays.asList(Control.UI_SCREEN_WATCH, 0x30), Arrays.asList(band.screen, band.uiEventMask));
        assertArrayEquals(new byte[]{7, 8, 9}, Arrays.copyOfRange(band.display, 2 * 128 + 5, 2 * 128 + 8));
        assertArrayEquals(new byte[]{(byte) 0xaf}, band.ssd1306Commands.toByteArray());
        assertArrayEquals(new byte[]{1, 2}, band.ssd1306Data.toByteArray());

        AtlasDevice.sendIMUTest(band, Control.IMU_TEST_FLAGS_REPORT);
        assertEquals(5, last().length);
        AtlasDevice.sendIMUTest(band, 3);
        assertEquals(9, last().length);

        AtlasDevice.sendLearn(band, 60, 3, 10, "curl", 50, new int[]{0x1ff, 2});
        assertTrue(band.learning);
        assertEquals(Arrays.asList("curl", 60, 3, 10, 50), Arrays.asList(band.learnName, band.learnDuration, band.learnMask,
                band.learnInterval, band.learnSamples));
        assertArrayEquals(new byte[]{(byte) 0xff, 2}, band.learnColors);
        AtlasDevice.sendLearnForceEnd(band);
        assertFalse(band.learning);

        AtlasDevice.sendObjectWrite(band, 8192, new byte[]{0x0f, 0x0f});
        AtlasDevice.sendObjectWrite(band, 8192, new byte[]{(byte) 0xf1, 0x0f});
        assertArrayEquals("written without erase, bits only clear", new byte[]{1, 0x0f}, Arrays.copyOfRange(band.flash, 8192, 8194));
        AtlasDevice.sendObjectErase(band, Arrays.asList(region(8192, 4096)));
        assertEquals(-1, band.flash[8192]);
        AtlasDevice.sendObjectHash(band, Arrays.asList(region(0, 1), region(1, 1), region(2, 1)));
        assertEquals(29, last().length);
    }

    byte[] last() {
        return band.received.get(band.received.size() - 1);
    }

    @Test
    public void preferencesReadBackAsSet() {
        Preferences set = new Preferences();
        set.utcOffset = -18000;
        set.weightUnit = Preferences.WeightUnit.Kilograms;
        set.freestyleHarvest = true;
        set.restRecoveryHeartRate = -1;
        set.powerSave = true;
        set.displayTimeout = 15;
        set.powerOffTimeout = 7200;
        set.clock = Preferences.Clock.Clock12Hour;
        AtlasDevice.sendSetPreferences(band, set);
        AtlasDevice.sendGetPreferences(band);
        Preferences got = reply("atlasDevicePreferences");
        assertEquals(Arrays.asList(-18000, Preferences.WeightUnit.Kilograms, true, -1, false, true, 15, 7200, Preferences.Clock.Clock12Hour),
                Arrays.asList(got.utcOffset, got.weightUnit, got.freestyleHarvest, got.restRecoveryHeartRate,
                        got.heartRateExtras, got.powerSave, got.displayTimeout, got.powerOffTimeout, got.clock));
    }

    @Test
    public void binaryIsLittleEndianWithHalfFloats() {
        FDBinary out = new FDBinary();
        out.putUInt32(0x01020304);
        out.putFloat16(0.1f);
        out.putFloat16(65519f);
        out.putFloat16(-65520f);
        out.putFloat16(1e-6f);
        out.putFloat16(2047.5f);
        byte[] bytes = FDBinary.toByteArray(out.dataValue());
        assertArrayEquals(new byte[]{4, 3, 2, 1}, Arrays.copyOf(bytes, 4));
        FDBinary in = new FDBinary(bytes);
        assertEquals(0x0304, in.getUInt16());
        assertEquals(0x0102, in.getUInt16());
        assertEquals(0.099975586f, in.getFloat16(), 0f);
        assertEquals(65504f, in.getFloat16(), 0f);
        assertEquals(Float.NEGATIVE_INFINITY, in.getFloat16(), 0f);
        assertEquals(17 * 0x1p-24f, in.getFloat16(), 0f);
        assertEquals("rounds to even spacing of 2 above 2048", 2048f, in.getFloat16(), 0f);
        assertEquals(0, in.getRemainingLength());
        assertEquals(-2f, FDIEEE754.uint16ToFloat(0xc000), 0f);

        // Decoder's property dictionary: 'I' and 'F' keys take their name from the upper bytes
        FDBinary properties = new FDBinary();
        properties.putUInt8((byte) 2);
        properties.putUInt32('I' | 'R' << 8 | 'E' << 16 | 'P' << 24);
        properties.putUInt32(12);
        properties.putUInt32('F' | 'W' << 8 | 'T' << 16);
        properties.putFloat32(20.5f);
        Map<String, Object> decoded = Decoder.decodeProperties(new FDBinary(FDBinary.toByteArray(properties.dataValue())));
        assertEquals(Map.of("REP", 12, "WT", 20.5f), decoded);
    }

    @Test
    public void serializerWritesNestedRecordsAsJson() {
        HarvestSample sample = new HarvestSample();
        sample.ordinal = 4;
        sample.ax = 0.5f;
        Harvest harvest = new Harvest();
        harvest.sessionUID = 9;
        harvest.samples = Arrays.asList(sample, null);
        DiagnosticPower power = new DiagnosticPower();
        power.usbPower = true;
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("na\"me", "a\\b\n");
        properties.put("list", new ArrayList<>(Arrays.asList(harvest, power)));
        String json = new String(FDJSONSerializer.serialize(properties), StandardCharsets.UTF_8);
        assertEquals("{\"na\\\"me\":\"a\\\\b\\u000a\",\"list\":[{\"sessionUID\":9,\"routineUID\":0,\"start\":0,\"ordinal\":0,"
                + "\"samples\":[{\"ordinal\":4,\"ax\":0.5,\"ay\":0.0,\"az\":0.0,\"gx\":0.0,\"gy\":0.0,\"gz\":0.0},null]},"
                + "{\"transferTime\":0,\"time\":0,\"usbPower\":true,\"charging\":false,\"chargingCurrent\":0.0,"
                + "\"batteryVoltage\":0.0,\"temperature\":0.0,\"level\":0.0}]}", json);
    }

    /** A task that records its executor events and, when started, waits for one ping step. */
    static class Steps extends FDFireflyIceTaskSteps {
        final List<String> events;
        final String name;

        Steps(FDFireflyIce ice, AtlasWristband band, int priority, String name, List<String> events) {
            fireflyIce = ice;
            channel = band;
            this.priority = priority;
            this.name = name;
            this.events = events;
        }

        @Override
        public void executorTaskStarted(FDExecutor executor) {
            super.executorTaskStarted(executor);
            events.add(name + " started");
            next("skipped");
            next("finish");
        }

        @Override
        public void executorTaskSuspended(FDExecutor executor) {
            super.executorTaskSuspended(executor);
            events.add(name + " suspended");
        }

        @Override
        public void executorTaskResumed(FDExecutor executor) {
            super.executorTaskResumed(executor);
            events.add(name + " resumed");
            next("finish");
        }

        public void skipped() {
            events.add(name + " skipped");
        }

        public void finish() {
            events.add(name + " finished");
            done();
        }
    }

    @Test
    public void executorRunsByPriorityAndStepsWaitForTheDevice() {
        List<String> events = new ArrayList<>();
        ice.executor.execute(new Steps(ice, band, 0, "low", events));
        ice.executor.execute(new Steps(ice, band, 0, "peer", events));
        ice.executor.execute(new Steps(ice, band, 5, "high", events));
        assertEquals(Arrays.asList("low started", "low suspended", "high started"), events);
        band.deliver();
        assertEquals(Arrays.asList("low started", "low suspended", "high started", "high finished", "low resumed",
                "low finished", "peer started", "peer finished"), events);
    }
}
