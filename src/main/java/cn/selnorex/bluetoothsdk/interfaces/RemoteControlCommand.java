package cn.selnorex.bluetoothsdk.interfaces;

/**
 * Presses on the band that control the phone (BluetoothSDK.initRemoteControl).
 */
public interface RemoteControlCommand {

    void checkMusicStatus();

    void setPhoneNextSong();

    void setPhonePreSong();

    void setPhonePlay();

    void setPhonePause();

    void startTakePhoto();

    void endTakePhoto();

    void startFindPhone();

    void endFindPhone();
}
