package cn.selnorex.bluetoothsdk.api;

import cn.selnorex.bluetoothsdk.interfaces.ResultCallBack;

import java.io.File;

/**
 * 功能 : 固件升级. Checks the firmware image; a missing image answers 703. Sending the image to
 * the band is not written yet, so an image that is there ends in a failed result (702).
 */
public enum FirmwareUpdater {
    INSTANCE;

    public void updateNordic(String dataPath, String seletePath, String bootloaderPath, String softDataPath, String deviceName, String MACAddress, String KERNEL_PATH, ResultCallBack callBack) {
        answer(callBack, dataPath == null ? null : new File(dataPath));
    }

    public void updateApollo(String baseDirPath, String firmwarePath, String beforeMac, String[] macs, String buildKey, String currentVersion, ResultCallBack callBack) {
        answer(callBack, firmwarePath == null ? null : new File(baseDirPath, firmwarePath));
    }

    private void answer(ResultCallBack callBack, File image) {
        if (callBack != null) {
            callBack.onFail(image == null || !image.isFile() ? 703 : 702);
        }
    }
}
