package cn.selnorex.bluetoothsdk.api;

import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.bluetooth.interfaces.IBluetoothResultCallback;
import cn.selnorex.bluetooth.interfaces.PMBluetoothCall;
import cn.selnorex.bluetoothsdk.app.AppConfig;
import cn.selnorex.bluetoothsdk.interfaces.ResultCallBack;
import cn.selnorex.bluetoothsdk.util.CommandUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * 功能 : 固件升级. The image goes to the connected band (AppConfig.macAddress): the band is put in
 * update mode, then takes the image in packets of at most PACKET_SIZE bytes, one after the other,
 * each with its number and its check; a last frame gives the size and the check of the whole image,
 * and the band takes the image when both match. The callback hears 701 with the image size, 700
 * with the bytes the band has taken after each packet, then 702: onSuccess when the band took the
 * image, onFail when a step failed. A missing image answers onFail(703) and nothing is sent.
 */
public enum FirmwareUpdater {
    INSTANCE;

    private PMBluetoothCall bluetooth = MBluetooth.INSTANCE;

    static final int PACKET_SIZE = 240;

    // 失败重试次数
    int retryCount = 3;

    /**
     * dataPath is the image sent.
     */
    public void updateNordic(String dataPath, String seletePath, String bootloaderPath, String softDataPath, String deviceName, String MACAddress, String KERNEL_PATH, ResultCallBack callBack) {
        update(dataPath == null ? null : new File(dataPath), callBack);
    }

    /**
     * The image sent is firmwarePath under baseDirPath.
     */
    public void updateApollo(String baseDirPath, String firmwarePath, String beforeMac, String[] macs, String buildKey, String currentVersion, ResultCallBack callBack) {
        update(firmwarePath == null ? null : new File(baseDirPath, firmwarePath), callBack);
    }

    private void update(File file, final ResultCallBack callBack) {
        if (file == null || !file.isFile()) {
            fail(callBack, ResultCallBack.TYPE_OTA_UPDATE_FILE_NO_EXIST);
            return;
        }
        final byte[] image;
        try {
            image = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            fail(callBack, ResultCallBack.TYPE_OTA_UPDATE_RESULT);
            return;
        }
        final String address = AppConfig.macAddress;
        bluetooth.enterUpdateMode(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String mac) {
                if (callBack != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_OTA_UPDATE_MAX, new Object[]{image.length});
                }
                sendPacket(callBack, image, 0, address);
            }

            @Override
            public void onFail(String mac) {
                fail(callBack, ResultCallBack.TYPE_OTA_UPDATE_RESULT);
            }
        }, 2, new String[]{address});
    }

    /**
     * Sends the packet that starts at offset; the next goes when the band has taken it.
     */
    private void sendPacket(final ResultCallBack callBack, final byte[] image, final int offset, final String address) {
        if (offset >= image.length) {
            finish(callBack, image, address);
            return;
        }
        final byte[] packet = Arrays.copyOfRange(image, offset, Math.min(offset + PACKET_SIZE, image.length));
        bluetooth.sendFirmwarePacket(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String mac) {
                int sent = offset + packet.length;
                if (callBack != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_OTA_UPDATE_PROGRESS, new Object[]{sent});
                }
                sendPacket(callBack, image, sent, address);
            }

            @Override
            public void onFail(String mac) {
                bluetooth.clearSendCommand(mac);
                fail(callBack, ResultCallBack.TYPE_OTA_UPDATE_RESULT);
            }
        }, offset / PACKET_SIZE, packet, CommandUtil.encode(packet), retryCount, address);
    }

    private void finish(final ResultCallBack callBack, byte[] image, String address) {
        bluetooth.endFirmwareUpdate(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String mac) {
                if (callBack != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_OTA_UPDATE_RESULT, null);
                }
            }

            @Override
            public void onFail(String mac) {
                fail(callBack, ResultCallBack.TYPE_OTA_UPDATE_RESULT);
            }
        }, image.length, CommandUtil.encode(image), retryCount, address);
    }

    private void fail(ResultCallBack callBack, int code) {
        if (callBack != null) {
            callBack.onFail(code);
        }
    }
}
