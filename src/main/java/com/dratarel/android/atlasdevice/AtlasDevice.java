/*
 * Builds Atlas command payloads, sends them over a Firefly Ice channel, and routes the device's
 * decoded replies to observers. Each send method writes a one-byte code from Control, then packs
 * its fields with FDBinary in a fixed order and passes the bytes to the channel. None of them
 * waits for a reply. Replies arrive through the device's coder, so augment must run on an
 * FDFireflyIce before its replies reach Observer callbacks. Two factory methods build
 * longer-running work: a pull task that maps storage type codes to record decoders, and a push
 * task loaded with object data.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;
import com.jalnovel.fireflydevice.FDFireflyIce;
import com.jalnovel.fireflydevice.FDFireflyIceChannel;
import com.jalnovel.fireflydevice.FDFireflyIceCoder;
import com.jalnovel.fireflydevice.FDPullTask;

import java.util.List;
import java.util.Map;

public class AtlasDevice {
    /**
     * Callbacks fired by the handlers that augment installs, one method per handled reply code.
     * Each receives the device and the channel the reply came in on, plus the body already decoded
     * into its result type.
     */
    public interface Observer {
            public void atlasDeviceActivityTest(FDFireflyIce fireflyIce, FDFireflyIceChannel channel,
                                                ActivityTestResult result);
            public void atlasDeviceButtonTest(FDFireflyIce fireflyIce, FDFireflyIceChannel channel,
                                              ButtonTestResult result);
            public void atlasDeviceUiTest(FDFireflyIce fireflyIce, FDFireflyIceChannel channel,
                                          UITestResult result);
            public void atlasDeviceImuTest(FDFireflyIce fireflyIce, FDFireflyIceChannel channel,
                                           IMUTestResult result);
            public void atlasDeviceTouchTransfer(FDFireflyIce fireflyIce, FDFireflyIceChannel channel,
                                                 TouchTransferResult result);

            public void atlasDeviceHeartRateTest(FDFireflyIce fireflyIce, FDFireflyIceChannel channel,
                                                 HeartRateTestResult result);

            /**
             * Receives the list that RegionData.decodeObjectHashResult builds from the reply to
             * sendObjectHash.
             */
            public void atlasDeviceObjectHash(FDFireflyIce fireflyIce, FDFireflyIceChannel channel,
                                              List<RegionData> regions);
            /**
             * Receives the single region that RegionData.decode builds from the reply to
             * sendObjectRead.
             */
            public void atlasDeviceObjectRead(FDFireflyIce fireflyIce, FDFireflyIceChannel channel,
                                              RegionData region);
            public void atlasDeviceObjectCommit(FDFireflyIce fireflyIce, FDFireflyIceChannel channel,
                                                ObjectCommit result);

            /**
             * Fires for any PREFERENCES reply, so it is the path by which sendGetPreferences
             * results arrive.
             */
            public void atlasDevicePreferences(FDFireflyIce fireflyIce, FDFireflyIceChannel channel,
                                               Preferences preferences);

            public void atlasDeviceAssertionFailures(FDFireflyIce fireflyIce, FDFireflyIceChannel channel,
                                                     List<AssertionFailure> failures);

            public void atlasDeviceOtp(FDFireflyIce fireflyIce, FDFireflyIceChannel channel,
                                       OTP otp);
    }

    /**
     * Installs a handler for each Atlas reply code on this device's coder. Each handler decodes
     * the body and notifies every Observer. Most reply codes match the code of the request that
     * triggers them: -128, -122, -121, -120, -112, -118, -115, -113, -109, -114, -111 and -107.
     */
    public static void augment(FDFireflyIce fireflyIce) {
        // Registering the interface first lets the handlers below broadcast through
        // observable.as(Observer.class) when a reply is decoded.
        fireflyIce.observable.addObserverInterface(Observer.class);
        // Handlers are keyed by control code on this shared coder. Calling augment again replaces
        // them with equivalent handlers rather than adding more.
        FDFireflyIceCoder coder = fireflyIce.coder;

        coder.setCommand(Control.ACTIVITY_TEST, new FDFireflyIceCoder.Command() {
            @Override
            public void execute(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDBinary binary) {
                ActivityTestResult atr = ActivityTestResult.decode(binary);
                fireflyIce.observable.as(Observer.class).atlasDeviceActivityTest(fireflyIce, channel, atr);
            }
        });
        coder.setCommand(Control.BUTTON_TEST, new FDFireflyIceCoder.Command() {
            @Override
            public void execute(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDBinary binary) {
                ButtonTestResult btr = ButtonTestResult.decode(binary);
                fireflyIce.observable.as(Observer.class).atlasDeviceButtonTest(fireflyIce, channel, btr);
            }
        });
        coder.setCommand(Control.UI_TEST, new FDFireflyIceCoder.Command() {
            @Override
            public void execute(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDBinary binary) {
                UITestResult uitr = UITestResult.decode(binary);
                fireflyIce.observable.as(Observer.class).atlasDeviceUiTest(fireflyIce, channel, uitr);
            }
        });
        coder.setCommand(Control.IMU_TEST, new FDFireflyIceCoder.Command() {
            @Override
            public void execute(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDBinary binary) {
                IMUTestResult itr = IMUTestResult.decode(binary);
                fireflyIce.observable.as(Observer.class).atlasDeviceImuTest(fireflyIce, channel, itr);
            }
        });
        coder.setCommand(Control.TOUCH_TRANSFER, new FDFireflyIceCoder.Command() {
            @Override
            public void execute(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDBinary binary) {
                TouchTransferResult ttr = TouchTransferResult.decode(binary);
                fireflyIce.observable.as(Observer.class).atlasDeviceTouchTransfer(fireflyIce, channel, ttr);
            }
        });
        coder.setCommand(Control.OBJECT_HASH, new FDFireflyIceCoder.Command() {
            @Override
            public void execute(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDBinary binary) {
                List<RegionData> regions = RegionData.decodeObjectHashResult(binary);
                fireflyIce.observable.as(Observer.class).atlasDeviceObjectHash(fireflyIce, channel, regions);
            }
        });
        coder.setCommand(Control.OBJECT_READ, new FDFireflyIceCoder.Command() {
            @Override
            public void execute(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDBinary binary) {
                RegionData region = RegionData.decode(binary);
                fireflyIce.observable.as(Observer.class).atlasDeviceObjectRead(fireflyIce, channel, region);
            }
        });
        coder.setCommand(Control.OBJECT_COMMIT, new FDFireflyIceCoder.Command() {
            @Override
            public void execute(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDBinary binary) {
                ObjectCommit commit = ObjectCommit.decode(binary);
                fireflyIce.observable.as(Observer.class).atlasDeviceObjectCommit(fireflyIce, channel, commit);
            }
        });
        coder.setCommand(Control.HEART_RATE_TEST, new FDFireflyIceCoder.Command() {
            @Override
            public void execute(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDBinary binary) {
                HeartRateTestResult result = HeartRateTestResult.decode(binary);
                fireflyIce.observable.as(Observer.class).atlasDeviceHeartRateTest(fireflyIce, channel, result);
            }
        });
        coder.setCommand(Control.PREFERENCES, new FDFireflyIceCoder.Command() {
            @Override
            public void execute(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDBinary binary) {
                Preferences preferences = Preferences.decode(binary);
                fireflyIce.observable.as(Observer.class).atlasDevicePreferences(fireflyIce, channel, preferences);
            }
        });
        coder.setCommand(Control.ASSERTION_FAILURES, new FDFireflyIceCoder.Command() {
            @Override
            public void execute(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDBinary binary) {
                List<AssertionFailure> failures = AssertionFailure.decode(binary);
                fireflyIce.observable.as(Observer.class).atlasDeviceAssertionFailures(fireflyIce, channel, failures);
            }
        });
        coder.setCommand(Control.OTP, new FDFireflyIceCoder.Command() {
            @Override
            public void execute(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDBinary binary) {
                OTP otp = OTP.decode(binary);
                fireflyIce.observable.as(Observer.class).atlasDeviceOtp(fireflyIce, channel, otp);
            }
        });
    }

    /**
     * Layout is the VIBRATE code, an on/off byte, then a 32-bit point. The cast keeps only the low
     * 8 bits of onOff, so 257 is sent as 1.
     */
    public static void sendVibrate(FDFireflyIceChannel channel, int onOff, int point) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.VIBRATE);
        payload.putUInt8((byte) onOff);
        payload.putUInt32(point);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * Sends the ACTIVITY_TEST code, the mode byte, then six values written with putFloat16 in
     * parameter order. A reply is decoded by the ACTIVITY_TEST handler from augment.
     */
    public static void sendActivityTest(FDFireflyIceChannel channel,
                                    byte mode, float sampleTime, float threshold,
                                    float tapURate, float desiredTapAfterMinutes,
                                    float taps, float units) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.ACTIVITY_TEST);
        payload.putUInt8(mode);
        payload.putFloat16(sampleTime);
        payload.putFloat16(threshold);
        payload.putFloat16(tapURate);
        payload.putFloat16(desiredTapAfterMinutes);
        payload.putFloat16(taps);
        payload.putFloat16(units);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * The reset value is the only field after the code. The BUTTON_TEST handler decodes the reply.
     */
    public static void sendButtonTest(FDFireflyIceChannel channel,
                                      int reset) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.BUTTON_TEST);
        payload.putUInt32(reset);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * Sends the MINT code followed by a 32-bit offset.
     */
    public static void sendMint(FDFireflyIceChannel channel, int offset) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.MINT);
        payload.putUInt32(offset);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * One-argument form: the OTP code followed by a single 32-bit mode word. Any OTP reply goes to
     * atlasDeviceOtp.
     */
    public static void sendOTP(FDFireflyIceChannel channel, int mode) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.OTP);
        payload.putUInt32(mode);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * Two-argument form: it shares the OTP code with the overload above but carries two words, the
     * mask then the bits.
     */
    public static void sendOTP(FDFireflyIceChannel channel, int mask, int bits) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.OTP);
        payload.putUInt32(mask);
        payload.putUInt32(bits);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * Plain UI test: the UI_TEST code followed by the caller's reset word. The variants below
     * reuse the same code and put a UI_TEST_FLAGS value in that first word position instead.
     */
    public static void sendUITest(FDFireflyIceChannel channel, int reset) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.UI_TEST);
        payload.putUInt32(reset);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * The events flag takes the first word, and the caller's eventMask follows as a second word.
     */
    public static void sendUITestEvents(FDFireflyIceChannel channel, int eventMask) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.UI_TEST);
        // report events
        payload.putUInt32(Control.UI_TEST_FLAGS_EVENTS);
        payload.putUInt32(eventMask);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * Same shape as sendUITestEvents, but the screen flag comes first and screenMask follows.
     */
    public static void sendUITestScreen(FDFireflyIceChannel channel, int screenMask) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.UI_TEST);
        // screen test
        payload.putUInt32(Control.UI_TEST_FLAGS_SCREEN);
        payload.putUInt32(screenMask);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * Sends the image flag, then page, column, row and length as 32-bit words, then the raw data.
     * The length word is taken from the caller, not from data.length, so the two can differ.
     */
    public static void sendUITest(FDFireflyIceChannel channel,
                                  int page, int column, int row, int length,
                                  byte[] data) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.UI_TEST);
        // ad hoc drawing
        payload.putUInt32(Control.UI_TEST_FLAGS_IMAGE);
        payload.putUInt32(page);
        payload.putUInt32(column);
        payload.putUInt32(row);
        payload.putUInt32(length);
        payload.putData(data);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * After the SSD1306 flag, one selector byte is written: 1 when write is SSD1306.Write.Data and
     * 0 for any other value. The data bytes follow unchanged.
     */
    public static void sendUISSD1306(FDFireflyIceChannel channel, SSD1306.Write write, byte[] data) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.UI_TEST);
        // raw SSD1306 access
        payload.putUInt32(Control.UI_TEST_FLAGS_SSD1306);
        payload.putUInt8((byte) ((write == SSD1306.Write.Data) ? 1 : 0));
        payload.putData(data);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    public static void sendIMUTest(FDFireflyIceChannel channel, int mode) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.IMU_TEST);
        payload.putUInt32(mode);
        // When bit 0 of mode is set, an extra word of 1 follows the mode. For example, mode 3
        // sends the words 3 then 1, while mode 2 sends only 2.
        if ((mode & 1) != 0) {
            payload.putUInt32(1);
        }
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * Layout is the TOUCH_TRANSFER code, the read word, a transfer count, then one record per
     * transfer. Each record holds a header, the address byte and, for some operations, data bytes.
     */
    public static void sendTouchTransfer(FDFireflyIceChannel channel, int read,
                                         List<TouchTransfer> transfers)
    {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.TOUCH_TRANSFER);
        payload.putUInt32(read);
        // The count keeps only the low 8 bits of the list size, so a list of 256 transfers would
        // be announced as 0.
        payload.putUInt8((byte)transfers.size());
        for (TouchTransfer transfer : transfers) {
            // A single-byte transfer sends just the operation byte. Any other length, including 0,
            // takes the burst path.
            if (transfer.length == 1) {
                payload.putUInt8(transfer.operation);
            }
            else {
                // burst flag followed by the length
                payload.putUInt8((byte) (transfer.operation | 8));
                payload.putUInt8((byte) transfer.length);
            }
            payload.putUInt8(transfer.address);

            // Only the five listed operations append data, and any other operation value ends the
            // record at the address byte. The first four write their whole array, so
            // transfer.length affects only the header and the Modify loop.
            switch (transfer.operation) {
                case TouchTransfer.OperationWrite:
                    payload.putData(transfer.write);
                    break;
                case TouchTransfer.OperationSet:
                    payload.putData(transfer.set);
                    break;
                case TouchTransfer.OperationClear:
                    payload.putData(transfer.clear);
                    break;
                case TouchTransfer.OperationToggle:
                    payload.putData(transfer.toggle);
                    break;
                case TouchTransfer.OperationModify:
                    // Modify interleaves one set, clear and toggle byte for each position. All
                    // three arrays need at least length entries, or indexing throws
                    // ArrayIndexOutOfBoundsException partway through building the payload, before
                    // anything is sent.
                    for (int i = 0; i < transfer.length; ++i) {
                        payload.putUInt8(transfer.set[i]);
                        payload.putUInt8(transfer.clear[i]);
                        payload.putUInt8(transfer.toggle[i]);
                    }
                    break;
            }

        }
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * The range word is the only field. Replies are decoded by the HEART_RATE_TEST handler and
     * reach atlasDeviceHeartRateTest.
     */
    public static void sendHeartRateTest(FDFireflyIceChannel channel, int range) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.HEART_RATE_TEST);
        payload.putUInt32(range);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }
    
    /**
     * Sends the IPC_TEST code and one pad word. No handler for this code is installed in augment.
     */
    public static void sendIPCTest(FDFireflyIceChannel channel, int pad) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.IPC_TEST);
        payload.putUInt32(pad);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * Learn command fields in wire order: duration, mask and interval words, a length-prefixed
     * name, the samples word, then a count-prefixed list of colour bytes.
     */
    public static void sendLearn(FDFireflyIceChannel channel,
                                 int duration, int mask, int interval, String name,
                                 int samples, int[] colors) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.AW_CONTROL_LEARN);
        payload.putUInt32(duration);
        payload.putUInt32(mask);
        payload.putUInt32(interval);
        // getBytes uses the platform default charset, so the encoded name can vary by platform. A
        // null name throws NullPointerException before anything is sent.
        byte[] bytes = name.getBytes();
        // This prefix is the low 8 bits of the byte count, while putData writes every byte. Names
        // up to 255 bytes keep the two in agreement.
        payload.putUInt8((byte) bytes.length);
        payload.putData(bytes);
        payload.putUInt32(samples);
        // Each colour is sent as its low 8 bits, so 300 goes out as 44. The count byte is
        // truncated in the same way.
        payload.putUInt8((byte) colors.length);
        for (int i = 0; i < colors.length; ++i) {
            payload.putUInt8((byte) colors[i]);
        }
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * Reuses the learn control code, but the force-end flag is the only field, with none of the
     * duration, name or colour fields of sendLearn.
     */
    public static void sendLearnForceEnd(FDFireflyIceChannel channel) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.AW_CONTROL_LEARN);
        // force end
        payload.putUInt32(Control.AW_LEARN_FLAG_FORCE_END);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * Sends six 32-bit words in parameter order: VM address and size, type and instance codes,
     * data offset and size.
     */
    public static void sendWizardOfOz(FDFireflyIceChannel channel,
                                      int vmAddr, int vmSize,
                                      int typeCode, int instanceCode, int dataOffset,
                                      int dataSize) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.UI_WIZARD_OF_OZ);
        payload.putUInt32(vmAddr);
        payload.putUInt32(vmSize);
        payload.putUInt32(typeCode);
        payload.putUInt32(instanceCode);
        payload.putUInt32(dataOffset);
        payload.putUInt32(dataSize);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * Layout is a 32-bit region count, then each region's address and length. An empty list sends
     * a count of 0 and no pairs. The OBJECT_HASH handler decodes the reply into a list of
     * RegionData.
     */
    public static void sendObjectHash(FDFireflyIceChannel channel,
                                      List<Region> regions) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.OBJECT_HASH);
        payload.putUInt32(regions.size());
        for (Region region : regions) {
            payload.putUInt32(region.address);
            payload.putUInt32(region.length);
        }
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * Uses the same count-and-pairs layout as sendObjectHash, differing only in the control code.
     * No reply handler is installed for OBJECT_ERASE.
     */
    public static void sendObjectErase(FDFireflyIceChannel channel, List<Region> regions) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.OBJECT_ERASE);
        payload.putUInt32(regions.size());
        for (Region region : regions) {
            payload.putUInt32(region.address);
            payload.putUInt32(region.length);
        }
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * The length word is taken from data.length, so it always matches the number of bytes that
     * follow.
     */
    public static void sendObjectWrite(FDFireflyIceChannel channel,
                                       int address, byte[] data) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.OBJECT_WRITE);
        payload.putUInt32(address);
        payload.putUInt32(data.length);
        payload.putData(data);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * Requests length bytes starting at address. The reply reaches atlasDeviceObjectRead as a
     * single RegionData.
     */
    public static void sendObjectRead(FDFireflyIceChannel channel,
                                      int address, int length) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.OBJECT_READ);
        payload.putUInt32(address);
        payload.putUInt32(length);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * Unlike sendObjectWrite, the length word here is whatever the caller passes and is not
     * checked against data.length. The OBJECT_COMMIT handler decodes the reply.
     */
    public static void sendObjectCommit(FDFireflyIceChannel channel, int address, int length,
                                        byte[] data) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.OBJECT_COMMIT);
        payload.putUInt32(address);
        payload.putUInt32(length);
        payload.putData(data);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * The get flag is the only field. The device's answer comes through the PREFERENCES handler
     * that augment installs.
     */
    public static void sendGetPreferences(FDFireflyIceChannel channel) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.PREFERENCES);
        // get
        payload.putUInt32(Control.PREFERENCES_FLAGS_GET);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * Fields follow the set flag in a fixed order, and the device reads them by position, so
     * reordering these lines changes their meaning. Booleans go out as 1 or 0.
     */
    public static void sendSetPreferences(FDFireflyIceChannel channel,
                                          Preferences preferences) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.PREFERENCES);
        // set
        payload.putUInt32(Control.PREFERENCES_FLAGS_SET);
        payload.putUInt32(preferences.utcOffset);
        // The weight unit is sent as its enum ordinal, so reordering that enum's constants changes
        // the value sent. The same holds for clock below.
        payload.putUInt8((byte)preferences.weightUnit.ordinal());
        payload.putUInt8((byte)(preferences.freestyleHarvest ? 1 : 0));
        payload.putUInt32(preferences.restRecoveryHeartRate);
        payload.putUInt8((byte)(preferences.heartRateExtras ? 1 : 0));
        payload.putUInt8((byte)(preferences.powerSave ? 1 : 0));
        payload.putUInt32(preferences.displayTimeout);
        payload.putUInt32(preferences.powerOffTimeout);
        payload.putUInt8((byte)preferences.clock.ordinal());
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * Sends how many failures to request. The reply list reaches atlasDeviceAssertionFailures.
     */
    public static void sendGetAssertionFailures(FDFireflyIceChannel channel, int count) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.ASSERTION_FAILURES);
        payload.putUInt32(count);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * Sends the STREAM code followed by a 32-bit mask.
     */
    public static void sendStream(FDFireflyIceChannel channel, int mask) {
        FDBinary payload = new FDBinary();
        payload.putUInt8(Control.STREAM);
        payload.putUInt32(mask);
        channel.fireflyIceChannelSend(FDBinary.toByteArray(payload.dataValue()));
    }

    /**
     * Creates a pull task labelled "atlas" and registers one decoder per storage type. Records
     * whose type code has no entry in decoderByType get no decoder from this method.
     */
    public static FDPullTask newPullTask(FDFireflyIce fireflyIce, FDFireflyIceChannel channel) {
        FDPullTask task = FDPullTask.pullTask(fireflyIce, channel, null, "atlas");

        // Each type code is built from four characters by FD_STORAGE_TYPE. The same variable is
        // reused for each of the five registrations.
        Integer typeCode = FDPullTask.FD_STORAGE_TYPE('A', 'W', 'A', 'F');
        task.decoderByType.put(typeCode, new AssertionFailureDecoder());

        typeCode = FDPullTask.FD_STORAGE_TYPE('A', 'W', 'A', 'D');
        task.decoderByType.put(typeCode, new DiagnosticDecoder());

        typeCode = FDPullTask.FD_STORAGE_TYPE('A', 'W', 'R', 'H');
        task.decoderByType.put(typeCode, new HarvestDecoder());

        typeCode = FDPullTask.FD_STORAGE_TYPE('A', 'W', 'A', 'I');
        task.decoderByType.put(typeCode, new ActivityDecoder());

        typeCode = FDPullTask.FD_STORAGE_TYPE('A', 'W', 'H', 'R');
        task.decoderByType.put(typeCode, new HeartRateDecoder());

        return task;
    }

    /**
     * Packs the named objects with AtlasObject.dataForObjects and loads the result into a new task
     * wired to the given device and channel. The caller is responsible for running the returned
     * task.
     */
    public static PushObjectsTask newPushObjectsTask(FDFireflyIce fireflyIce, FDFireflyIceChannel channel,
                                                     Map<String, byte[]> objectData) {
        PushObjectsTask task = new PushObjectsTask();
        task.fireflyIce = fireflyIce;
        task.channel = channel;
        task.setData(AtlasObject.dataForObjects(objectData));
        return task;
    }

}
