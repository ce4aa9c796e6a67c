/*
 * Drives BluetoothSDK against a FakeBand as a single Robolectric test and prints each step, either
 * under JUnit or from main. Every request goes through call, which prints a label, hands the
 * request PRINT as its callback and then advances the main looper by 100 ms, so the answer is
 * printed under its label. Events that start on the band are queued on the FakeBand and only
 * appear after pass runs the looper. What the band itself took is printed from its fields.
 */
package cn.selnorex.bluetoothsdk.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.selnorex.band.FakeBand;
import cn.selnorex.bluetoothsdk.interfaces.ResultCallBack;
import cn.selnorex.bluetoothsdk.model.WeatherData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The band SDK against the band stand-in: connects, makes calls through BluetoothSDK and prints
 * what each answers (the ResultCallBack code and result), and what the band took.
 * mvn -q -B test-compile exec:java -Dexec.mainClass=cn.selnorex.bluetoothsdk.app.BandSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class BandSdkExample {
    /**
     * Bluetooth address at which the FakeBand is installed and to which the SDK connects.
     */
    static final String MAC = "C8:0F:10:12:34:56";

    public static void main(String[] args) {
        // The class depends on RobolectricTestRunner, so it is run through JUnitCore instead of
        // calling run directly, which would have no Android environment.
        Result result = JUnitCore.runClasses(BandSdkExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status lets a build step treat a failed run as an error.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Shared callback that prints ok with the code and result, or fail with the code. deepToString
     * prints nested arrays such as byte[] results by content, and a null result prints nothing
     * after the code.
     */
    static final ResultCallBack PRINT = new ResultCallBack() {
        @Override
        public void onSuccess(int code, Object[] result) {
            System.out.println("  ok " + code + (result == null ? "" : " " + Arrays.deepToString(result)));
        }

        @Override
        public void onFail(int code) {
            System.out.println("  fail " + code);
        }
    };

    static void call(String what, Consumer<ResultCallBack> call) {
        System.out.println(what);
        call.accept(PRINT);
        // Each request then gets 100 ms of main-looper time to send its answer, the same amount
        // the tests give packet transfers.
        pass(100);
    }

    static void pass(int millis) {
        // Runs the main looper's work due within the given time, moving Robolectric's clock
        // forward. With 0, only work already due runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void run() throws Exception {
        // The SDK gets Robolectric's application context before any other call.
        BluetoothSDK.initSDK(RuntimeEnvironment.getApplication());
        FakeBand band = FakeBand.install(MAC, "0012345");
        System.out.println("SDK " + BluetoothSDK.getSDKVersion() + ", connectByMAC " + MAC);
        // connectByMAC answers through PRINT. A second of looper time lets the link come up before
        // the first request.
        BluetoothSDK.connectByMAC(PRINT, MAC, true, true, true, false);
        pass(1000);

        // The four trailing numbers are stored on the band as given, in clockExtra.
        call("setDeviceTime 2025-03-04 05:06:07, zone +5:30, pm", cb -> BluetoothSDK.setDeviceTime(cb, 2025, 3, 4, 5, 6, 7, 0, 5, 30, 2));
        call("getDeviceTime", BluetoothSDK::getDeviceTime);
        call("setTimeFormatAndStyle 12 h, style 3", cb -> BluetoothSDK.setTimeFormatAndStyle(cb, true, 3));
        call("setScreenBrightness 3", cb -> BluetoothSDK.setScreenBrightness(cb, 3));
        call("getScreenBrightness", BluetoothSDK::getScreenBrightness);
        call("setLanguage zh", cb -> BluetoothSDK.setLanguage(cb, "zh"));
        call("getLanguage", BluetoothSDK::getLanguage);
        call("setShockStrength 2", cb -> BluetoothSDK.setShockStrength(cb, 2));
        call("setSpecificApplicationUnit 1 2 3", cb -> BluetoothSDK.setSpecificApplicationUnit(cb, 1, 2, 3));
        call("getSpecificApplicationUnit", BluetoothSDK::getSpecificApplicationUnit);
        call("setCaloriesType active", cb -> BluetoothSDK.setCaloriesType(cb, true));
        call("getCaloriesType", BluetoothSDK::getCaloriesType);

        call("sendMessagePushEx", cb -> BluetoothSDK.sendMessagePushEx(cb, "Bus", "in 5 min", new Date(), 3, 1));
        call("sendWeather Oslo", cb -> BluetoothSDK.sendWeather(cb, List.of(new WeatherData(-3, -8, 1, 5)), "Oslo"));
        // band.messages lists what the band took from the two pushes, in the same form the tests
        // check.
        System.out.println("  the band got " + band.messages);

        System.out.println("presses on the band: find phone, volume 40, NFC data, SOS");
        BluetoothSDK.setFindPhoneCallBack(PRINT);
        BluetoothSDK.setVolumeCallBack(PRINT);
        BluetoothSDK.setUploadNFCCallBack(PRINT);
        BluetoothSDK.setSendSOSCallBack(PRINT);
        // Each event reaches PRINT only when pass(0) runs it. 609 and 614 carry their payload
        // bytes as result[0].
        band.sendEvent(607);
        band.sendEvent(609, (byte) 40);
        band.sendEvent(614, (byte) 0x12, (byte) 0x34);
        band.sendEvent(615);
        pass(0);
        // On the band, false arrives as 1 and true as 0.
        BluetoothSDK.sendNFCDataResult(false);
        BluetoothSDK.sendSOSResult(true);
        pass(0);
        System.out.println("  the band got NFC result " + band.nfcResult + ", SOS result " + band.sosResult);

        call("setLockTime", BluetoothSDK::setLockTime);
        call("setHourMoveOne up, 5", cb -> BluetoothSDK.setHourMoveOne(cb, true, 5));
        call("setMinuteMoveAlways", cb -> BluetoothSDK.setMinuteMoveAlways(cb, false, true));

        // A new BufferedImage starts all black. Every packet gets its own answer, so only the last
        // two answers are printed.
        File bmp = File.createTempFile("face", ".bmp");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "bmp", bmp);
        System.out.println("setPhoto, a 16 x 16 .bmp (the last two answers)");
        List<String> photo = new ArrayList<>();
        // Answers are collected in a list instead of printed, to keep the output short.
        BluetoothSDK.setPhoto(new ResultCallBack() {
            public void onSuccess(int code, Object[] result) { photo.add(code + " " + Arrays.toString(result)); }
            public void onFail(int code) { photo.add("fail " + code); }
        }, bmp.getPath());
        pass(100);
        System.out.println("  " + photo.subList(photo.size() - 2, photo.size()) + ", packets on the band " + band.photoPackets.size());
        call("setPhotoAttribute 240 x 240", cb -> BluetoothSDK.setPhotoAttribute(cb, 240, 240, 480, "face", "0-479"));

        System.out.println("transparent data, 8002 and 8004 from the band");
        BluetoothSDK.setTransparentPassageCallBack(PRINT);
        BluetoothSDK.set8002CallBack(PRINT);
        BluetoothSDK.set8004CallBack(PRINT);
        band.sendTransparent(new byte[]{1, 2});
        band.send8002(new byte[]{8, 2});
        band.send8004(new byte[]{8, 4});
        pass(0);
        call("sendTransparentCommandForCheck", cb -> BluetoothSDK.sendTransparentCommandForCheck(cb, new byte[]{5}));
        call("sendTransparentCommandForSet", cb -> BluetoothSDK.sendTransparentCommandForSet(cb, new byte[]{6}));
        // This frame has no callback, so the band's heartRateScreen flag is printed instead.
        BluetoothSDK.sendCustomCommand(new byte[]{0x6F, (byte) 0x95, 0x71, 1, 0, 1, (byte) 0x8F}, true);
        pass(0);
        System.out.println("sendCustomCommand (heart-rate screen on)\n  the band's heart-rate screen " + band.heartRateScreen);
        call("jumpToRealHeartRate off", cb -> BluetoothSDK.jumpToRealHeartRate(cb, false));
        System.out.println("  the band's heart-rate screen " + band.heartRateScreen);

        File image = File.createTempFile("app", ".bin");
        byte[] bytes = new byte[600];
        Arrays.fill(bytes, (byte) 0x5A);
        Files.write(image.toPath(), bytes);
        // The same 600-byte file is used to enter update mode and then for the Nordic-style
        // startUpdate.
        call("enterUpdateMode, a 600-byte image", cb -> BluetoothSDK.enterUpdateMode(cb, image.getPath()));
        call("startUpdate (Nordic), the same image", cb -> BluetoothSDK.startUpdate(cb, image.getPath(), null, null, "Shape", MAC, null));
        // firmware stays null if no transfer completed, in which case the length printed is 0.
        System.out.println("  the band took " + (band.firmware == null ? 0 : band.firmware.length) + " bytes");
        // The named file does not exist in the image's directory, so the update fails with 703 as
        // in the tests.
        call("updateApollo missing.bin", cb -> BluetoothSDK.updateApollo(cb, image.getParent(), "missing.bin", null, null, null, null));

        call("testLCD 5", cb -> BluetoothSDK.testLCD(cb, 5));
        call("testShock on", cb -> BluetoothSDK.testShock(cb, true));
        call("testSensor", BluetoothSDK::testSensor);
        call("testFlash", BluetoothSDK::testFlash);
        call("testTouch", BluetoothSDK::testTouch);
        // With a null callback, no answer is printed. The temp files are deleted here because they
        // were not made in a managed folder.
        BluetoothSDK.disConnect(null);
        bmp.delete();
        image.delete();
    }
}
