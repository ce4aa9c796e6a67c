/*
 * Exercises BluetoothSDK calls against the FakeBand kept in BandTestBase. Each test connects
 * first, makes a request through the SDK, then checks both the answer and what the band recorded.
 * Requests go through ok, which takes the expected result code and the request and returns the
 * callback's result array. Events that start on the band are queued with band.sendEvent, and they
 * only reach their callbacks once idle lets the queued work run. Picture and firmware files are
 * written into a per-test temporary folder and sent in packets.
 */
package cn.selnorex.bluetoothsdk.app;

import static org.junit.Assert.*;

import cn.selnorex.bluetoothsdk.model.WeatherData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The SDK calls no plug-in action makes, through BluetoothSDK to the band stand-in. */
public class BandCallsTest extends BandTestBase {
    /**
     * A new temporary folder for each test holds the bitmap and firmware files written below, and
     * JUnit removes it after the test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Runs before every test, so each request below goes over an open link.
     */
    @Before
    public void connected() {
        connect();
    }

    @Test
    public void clockDisplayAndPreferences() {
        assertEquals("2.0.2", BluetoothSDK.getSDKVersion());
        // The first seven numbers set the date and time. The four trailing arguments are stored
        // unchanged on the band in clockExtra, in the order they are given.
        ok(103, cb -> BluetoothSDK.setDeviceTime(cb, 2025, 3, 4, 5, 6, 7, 1, 5, 30, 2));
        assertArrayEquals(new int[]{1, 5, 30, 2}, band.clockExtra);
        // The answer is a single yyyy-MM-dd HH:mm:ss string built from the date and time fields
        // just set.
        assertArrayEquals(new Object[]{"2025-03-04 05:06:07"}, ok(102, BluetoothSDK::getDeviceTime));
        ok(107, cb -> BluetoothSDK.setTimeFormatAndStyle(cb, true, 3));
        // Index 1 of the eight-slot timeSurface takes 1 for true (setTimeFormat in
        // BandSettingsTest writes 2 there for false), and the style 3 lands at index 5.
        assertArrayEquals(new int[]{0, 1, 1, 0, 0, 3, 1, 0}, band.timeSurface);
        ok(111, cb -> BluetoothSDK.setScreenBrightness(cb, 3));
        assertArrayEquals(new Object[]{3}, ok(110, BluetoothSDK::getScreenBrightness));
        ok(118, cb -> BluetoothSDK.setLanguage(cb, "zh"));
        assertArrayEquals(new Object[]{"zh"}, ok(117, BluetoothSDK::getLanguage));
        ok(124, cb -> BluetoothSDK.setShockStrength(cb, 2));
        assertEquals(2, band.shockStrength);
        ok(138, cb -> BluetoothSDK.setSpecificApplicationUnit(cb, 4, 5, 6));
        assertArrayEquals(new Object[]{4, 5, 6}, ok(137, BluetoothSDK::getSpecificApplicationUnit));
        // setCaloriesType takes a boolean, but getCaloriesType reports it back as the integer 1
        // for true.
        ok(325, cb -> BluetoothSDK.setCaloriesType(cb, true));
        assertArrayEquals(new Object[]{1}, ok(324, BluetoothSDK::getCaloriesType));
    }

    @Test
    public void pushExAndWeatherReachTheBand() {
        // The Date is sent in whole seconds, so 1700000000000 ms shows up as 1700000000 in the
        // PUSH_EX entry.
        ok(409, cb -> BluetoothSDK.sendMessagePushEx(cb, "Bus", "in 5 min", new Date(1700000000000L), 3, 1));
        // Each WeatherData reaches the band as a five-number list: a leading 0, then its four
        // values in constructor order, with negatives kept. The city name comes first in the
        // WEATHER entry.
        ok(129, cb -> BluetoothSDK.sendWeather(cb, List.of(new WeatherData(21, 15, 25, 2), new WeatherData(-3, -8, 1, 5)), "Oslo"));
        assertEquals(List.of("PUSH_EX|Bus|in 5 min|1700000000|3|1", "WEATHER|Oslo|[0, 21, 15, 25, 2]|[0, -3, -8, 1, 5]"),
                band.messages);
    }

    @Test
    public void bandEventsReachTheirListenersAndResultsReachTheBand() {
        // Each Heard records one entry per callback call, read as "ok <code>" or "fail <code>",
        // and last() returns the most recent result array.
        Heard music = new Heard(), photo = new Heard(), find = new Heard(), volume = new Heard(), phone = new Heard(),
                sms = new Heard(), nfc = new Heard(), sos = new Heard();
        BluetoothSDK.setMusicCallBack(music);
        BluetoothSDK.setTakePhotoCallBack(photo);
        BluetoothSDK.setFindPhoneCallBack(find);
        BluetoothSDK.setVolumeCallBack(volume);
        BluetoothSDK.setPhoneCallBack(phone);
        BluetoothSDK.setSMSReplyCallBack(sms);
        BluetoothSDK.setUploadNFCCallBack(nfc);
        BluetoothSDK.setSendSOSCallBack(sos);
        // Every code from 600 through 620 is sent. The exact lists below show which callback hears
        // which code, and 618 to 620 reach none of the eight registered here.
        for (int code = 600; code <= 620; code++) {
            band.sendEvent(code);
        }
        // Payload bytes reach the callback as a byte array in result[0]. So the volume callback
        // hears 609 twice: once from the loop and once carrying 40.
        band.sendEvent(609, (byte) 40);
        band.sendEvent(614, (byte) 1, (byte) 2, (byte) 3);
        // Nothing reaches the callbacks until idle lets the queued deliveries run.
        idle(0);
        assertEquals(List.of("ok 600", "ok 601", "ok 602", "ok 603", "ok 604"), music.events);
        assertEquals(List.of("ok 605", "ok 606"), photo.events);
        assertEquals(List.of("ok 607", "ok 608"), find.events);
        assertEquals(List.of("ok 609", "ok 610", "ok 611", "ok 609"), volume.events);
        assertArrayEquals(new byte[]{40}, (byte[]) volume.last()[0]);
        assertEquals(List.of("ok 612", "ok 613"), phone.events);
        assertEquals(List.of("ok 614", "ok 614"), nfc.events);
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) nfc.last()[0]);
        assertEquals(List.of("ok 615"), sos.events);
        assertEquals(List.of("ok 616", "ok 617"), sms.events);

        // Neither result sender takes a callback. On the band, false arrives as 1 in nfcResult and
        // sosResult, and true arrives as 0, as the check after sendSOSResult(true) shows.
        BluetoothSDK.sendNFCDataResult(false);
        BluetoothSDK.sendSOSResult(false);
        idle(0);
        assertEquals("1 1", band.nfcResult + " " + band.sosResult);
        BluetoothSDK.sendSOSResult(true);
        idle(0);
        assertEquals(0, band.sosResult);
    }

    @Test
    public void watchHandsAndLock() {
        // watchMove reads as style|minute flag|hour flag|number. Unlock and lock set neither flag
        // and carry 2 and 3. The Always calls carry 1 and set their own hand's flag. The One calls
        // use style one and carry their number argument, 5 or 7.
        ok(650, BluetoothSDK::setUnlockTime);
        assertEquals("keep|false|false|2", band.watchMove);
        ok(651, BluetoothSDK::setLockTime);
        assertEquals("keep|false|false|3", band.watchMove);
        ok(652, cb -> BluetoothSDK.setHourMoveAlways(cb, true, true));
        assertEquals("keep|false|true|1", band.watchMove);
        ok(653, cb -> BluetoothSDK.setHourMoveOne(cb, true, 5));
        assertEquals("one|false|true|5", band.watchMove);
        ok(654, cb -> BluetoothSDK.setMinuteMoveAlways(cb, false, true));
        assertEquals("keep|true|false|1", band.watchMove);
        ok(655, cb -> BluetoothSDK.setMinuteMoveOne(cb, false, 7));
        assertEquals("one|true|false|7", band.watchMove);
    }

    @Test
    public void pictureGoesInCheckedPacketsAndOnlyTheLastReportsSent() throws Exception {
        // An 8 x 8 solid red bitmap. The packet count below shows the band still receives a full
        // 240 x 240 frame.
        File bmp = dir.newFile("face.bmp");
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Graphics g = red.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 8, 8);
        assertTrue(ImageIO.write(red, "bmp", bmp));
        Heard h = new Heard();
        BluetoothSDK.setPhoto(h, bmp.getPath());
        // The packets go out as queued work, so idle(100) lets the whole transfer finish before
        // anything is counted.
        idle(100);
        // 240 x 240 pixels of two bytes: 480 packets of 240 bytes
        assertEquals(480, h.events.size());
        // The answer to the second-to-last packet still carries 656. Only the final answer carries
        // 657, and its result holds the count 480 twice.
        assertEquals("ok 656", h.events.get(478));
        assertEquals("ok 657", h.events.get(479));
        assertArrayEquals(new Object[]{480, 480}, h.last());
        assertEquals(480, band.photoPackets.size());
        assertEquals(240, band.photoPackets.get(479).length);
        // red in RGB565, little-endian
        assertArrayEquals(new byte[]{0, (byte) 0xF8, 0, (byte) 0xF8}, Arrays.copyOf(band.photoPackets.get(0), 4));

        Heard notBmp = new Heard();
        // An empty file named .png is refused at once with 658. The failure is already recorded
        // without any idle.
        BluetoothSDK.setPhoto(notBmp, dir.newFile("face.png").getPath());
        assertEquals(List.of("fail 658"), notBmp.events);

        // Width, height and packet count reach photoSize. The name and the id string are stored as
        // given.
        ok(660, cb -> BluetoothSDK.setPhotoAttribute(cb, 240, 240, 480, "face", "0-479"));
        assertArrayEquals(new int[]{240, 240, 480}, band.photoSize);
        assertEquals("face|0-479", band.photoName + "|" + band.photoID);
    }

    @Test
    public void rawChannelBothWays() {
        Heard transparent = new Heard(), d8002 = new Heard(), d8004 = new Heard();
        BluetoothSDK.setTransparentPassageCallBack(transparent);
        BluetoothSDK.set8002CallBack(d8002);
        BluetoothSDK.set8004CallBack(d8004);
        // Each raw channel from the band has its own callback. Transparent data and 8004 data hand
        // over their bytes as result[0].
        band.sendTransparent(new byte[]{7, 7});
        band.send8002(new byte[]{8, 2});
        band.send8004(new byte[]{8, 4});
        idle(0);
        assertArrayEquals(new byte[]{7, 7}, (byte[]) transparent.last()[0]);
        assertEquals("[ok 8002] [ok 8004]", d8002.events + " " + d8004.events);
        assertArrayEquals(new byte[]{8, 4}, (byte[]) d8004.last()[0]);

        // Both the check form and the set form put their bytes into band.transparentReceived in
        // call order, so index 1 holds the set call's {3}.
        ok(661, cb -> BluetoothSDK.sendTransparentCommandForCheck(cb, new byte[]{1, 2}));
        ok(662, cb -> BluetoothSDK.sendTransparentCommandForSet(cb, new byte[]{3}));
        assertArrayEquals(new byte[]{3}, band.transparentReceived.get(1));
        // the live heart-rate screen frame, written as it is
        BluetoothSDK.sendCustomCommand(new byte[]{0x6F, (byte) 0x95, 0x71, 1, 0, 1, (byte) 0x8F}, true);
        // sendCustomCommand takes no callback, so only the band's heartRateScreen flag shows that
        // the frame arrived.
        idle(0);
        assertTrue(band.heartRateScreen);
    }

    @Test
    public void jumpToRealHeartRateEntersAndLeaves() {
        // Entering and leaving both answer with code 133. Leaving records control value 3 on the
        // band and clears heartRateScreen.
        ok(133, cb -> BluetoothSDK.jumpToRealHeartRate(cb, true));
        assertTrue(band.heartRateScreen);
        ok(133, cb -> BluetoothSDK.jumpToRealHeartRate(cb, false));
        assertEquals(3, band.lastControl);
        assertFalse(band.heartRateScreen);
    }

    @Test
    public void firmwareGoesInPacketsAndReportsSizeProgressResult() throws Exception {
        // The bytes vary (i * 31, wrapping within a byte), so a dropped or reordered packet would
        // fail the byte-for-byte comparison below.
        byte[] image = new byte[1000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 31);
        }
        File file = dir.newFile("app.bin");
        Files.write(file.toPath(), image);
        Heard h = new Heard();
        BluetoothSDK.startUpdate(h, file.getPath(), null, null, "Shape", MAC, null);
        idle(100);
        // First comes the size (701 with 1000). Then 700 arrives after each packet with the
        // running total 240, 480, 720 and 960, and 1000 after the 40-byte tail (4 x 240 + 40). 702
        // marks the end.
        assertEquals(List.of("ok 701", "ok 700", "ok 700", "ok 700", "ok 700", "ok 700", "ok 702"), h.events);
        assertEquals(List.of(1000, 240, 480, 720, 960, 1000), h.results.subList(0, 6).stream().map(r -> r[0]).toList());
        assertArrayEquals(image, band.firmware);
        // The band leaves update mode once the image has been written.
        assertFalse(band.updateMode);

        // Clearing firmware means the next comparison proves that the second transfer wrote the
        // image again.
        band.firmware = null;
        Heard apollo = new Heard();
        // This form takes a directory, a file name and an address array. It also ends with 702 and
        // delivers the same bytes.
        BluetoothSDK.startUpdate(apollo, file.getParent(), "app.bin", new String[]{"06:00:00:00:00:01"}, "k", "1.0");
        idle(100);
        assertEquals("ok 702", apollo.events.get(apollo.events.size() - 1));
        assertArrayEquals(image, band.firmware);

        Heard missing = new Heard();
        // Both update entry points fail with 703 as soon as the named image file does not exist,
        // before any idle.
        BluetoothSDK.updateNordic(missing, file.getPath() + ".gone", null, null, null, null, null, null);
        BluetoothSDK.updateApollo(missing, file.getParent(), "gone.bin", null, null, null, null);
        assertEquals(List.of("fail 703", "fail 703"), missing.events);

        // With the band not answering, this call (a null directory and the full path in the name
        // slot) gives up with exactly one 702 failure within 4000 ms of looper time.
        band.answering = false;
        Heard silent = new Heard();
        BluetoothSDK.updateApollo(silent, null, file.getPath(), null, null, null, null);
        idle(4000);
        assertEquals(List.of("fail 702"), silent.events);
    }

    @Test
    public void updateModeFormsReadTheImageFiles() throws Exception {
        File a = dir.newFile("a.bin"), b = dir.newFile("b.bin"), c = dir.newFile("c.bin");
        Files.write(a.toPath(), new byte[5000]);
        Files.write(b.toPath(), new byte[]{1, 2, 3, 4, 5});
        Files.write(c.toPath(), new byte[9000]);
        // The 5-byte file gives its first four bytes, 1, 2, 3, 4, as the address block and a count
        // of 1. The 9000-byte file gives 3 and the 5000-byte file gives 2.
        ok(122, cb -> BluetoothSDK.enterUpdateMode(cb, a.getPath(), b.getPath(), c.getPath()));
        assertTrue(band.updateMode);
        // third, first, second: address block, sector count, that count again
        assertEquals("[0, 0, 0, 0, 3, 3, 0, 0, 0, 0, 2, 2, 1, 2, 3, 4, 1, 1]", Arrays.toString(band.updateInfo));
        // With a single path, updateInfo holds only that file's first four bytes, with no counts.
        ok(122, cb -> BluetoothSDK.enterUpdateMode(cb, b.getPath()));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, band.updateInfo);
        // An empty path sends an empty info block and still succeeds.
        ok(122, cb -> BluetoothSDK.enterUpdateMode(cb, ""));
        assertArrayEquals(new byte[0], band.updateInfo);
        Heard h = new Heard();
        // A missing file fails with 122 at once, before any idle.
        BluetoothSDK.enterUpdateMode(h, b.getPath() + ".gone");
        assertEquals(List.of("fail 122"), h.events);
    }

    @Test
    public void factoryTests() {
        // The pattern number 5 comes back as the result and is also stored on the band.
        assertArrayEquals(new Object[]{5}, ok(801, cb -> BluetoothSDK.testLCD(cb, 5)));
        assertEquals(5, band.lcdPattern);
        ok(803, cb -> BluetoothSDK.testShock(cb, true));
        assertTrue(band.shocking);
        // testSensor reports the band's three accelerometer values as they are set, signs kept.
        band.accel = new int[]{1, -2, 64};
        assertArrayEquals(new Object[]{1, -2, 64}, ok(802, BluetoothSDK::testSensor));
        ok(800, BluetoothSDK::testFlash);
        // With flashOk false, the band answers the flash test as failed, and the failure is heard
        // after idle.
        band.flashOk = false;
        Heard flash = new Heard();
        BluetoothSDK.testFlash(flash);
        idle(100);
        assertEquals(List.of("fail 800"), flash.events);
        // The touch test leaves the band in touch mode 3.
        ok(804, BluetoothSDK::testTouch);
        assertEquals(3, band.touchMode);
    }
}
