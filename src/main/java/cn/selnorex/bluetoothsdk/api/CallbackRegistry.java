/*
 * Routes the frames the band pushes on its own to the listeners set here. init must run once so
 * that the shared MBluetooth hands each frame to onDeviceEvent. From then on, the first byte picks
 * the path: sensor frames are unpacked into six ints, and every other frame yields a four-byte
 * code that picks a RemoteControlCommand action and one listener field. The setters may be called
 * before or after init; a null listener or remote control just leaves that path silent.
 */
package cn.selnorex.bluetoothsdk.api;

import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.bluetooth.interfaces.IListenDeviceDataCallback;
import cn.selnorex.bluetooth.interfaces.PMBluetoothCall;
import cn.selnorex.bluetoothsdk.interfaces.RemoteControlCommand;
import cn.selnorex.bluetoothsdk.interfaces.ResultCallBack;
import cn.selnorex.bluetoothsdk.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * 功能 : 设备主动发来的事件. Holds the listeners of what the band sends by itself: presses (codes
 * 600-620, as the band sends them) go to the RemoteControlCommand and the listener of their kind,
 * accelerometer packets to the sensor listener as 518 with six ints (two x, y, z samples).
 */
public enum CallbackRegistry {
    /**
     * Single instance, so the listeners stored through the setters are the ones every incoming
     * frame is dispatched to.
     */
    INSTANCE;

    /**
     * Log tag for unknown codes, the enum's simple name.
     */
    private String tag = getClass().getSimpleName();

    private PMBluetoothCall bluetooth = MBluetooth.INSTANCE;

    private RemoteControlCommand remoteControl;
    private ResultCallBack music;
    private ResultCallBack takePhoto;
    private ResultCallBack findPhone;
    private ResultCallBack volume;
    private ResultCallBack phone;
    private ResultCallBack smsReply;
    private ResultCallBack uploadNFC;
    private ResultCallBack sendSOS;
    private ResultCallBack sensor;

    /**
     * Without this call no device frame reaches onDeviceEvent, whatever listeners are set.
     */
    public void init() {
        bluetooth.registerDeviceEventCallBack(new IListenDeviceDataCallback() {
            @Override
            public void getDeviceData(byte[] data) {
                onDeviceEvent(data);
            }
        });
    }

    public void setRemoteControl(RemoteControlCommand remoteControl) {
        this.remoteControl = remoteControl;
    }

    public void setMusic(ResultCallBack music) {
        this.music = music;
    }

    public void setTakePhoto(ResultCallBack takePhoto) {
        this.takePhoto = takePhoto;
    }

    public void setFindPhone(ResultCallBack findPhone) {
        this.findPhone = findPhone;
    }

    public void setVolume(ResultCallBack volume) {
        this.volume = volume;
    }

    public void setPhone(ResultCallBack phone) {
        this.phone = phone;
    }

    public void setSMSReply(ResultCallBack smsReply) {
        this.smsReply = smsReply;
    }

    public void setUploadNFC(ResultCallBack uploadNFC) {
        this.uploadNFC = uploadNFC;
    }

    public void setSendSOS(ResultCallBack sendSOS) {
        this.sendSOS = sendSOS;
    }

    public void setSensor(ResultCallBack sensor) {
        this.sensor = sensor;
    }

    /**
     * data: the band's command, then its payload.
     */
    private void onDeviceEvent(byte[] data) {
        // The view starts at the payload, but position() stays an index into the whole array:
        // after the four-byte code it is 5, which is why copyOfRange below can use it directly.
        // data must hold at least the command byte; an empty array makes wrap throw.
        ByteBuffer payload = ByteBuffer.wrap(data, 1, data.length - 1).order(ByteOrder.LITTLE_ENDIAN);
        if ((data[0] & 0xFF) == MBluetooth.CMD_SENSOR_DATA) {
            // With no sensor listener the frame is dropped, and because of the return below it is
            // never read as a press code.
            if (sensor != null) {
                Object[] values = new Object[6];
                for (int i = 0; i < values.length; i++) {
                    // Six little-endian ints need 24 payload bytes; fewer throw
                    // BufferUnderflowException.
                    values[i] = payload.getInt();
                }
                sensor.onSuccess(ResultCallBack.TYPE_SENSOR_DATA, values);
            }
            return;
        }
        // Press frames carry a four-byte little-endian code first, e.g. payload bytes 5A 02 00 00
        // give 602; fewer than four bytes throw BufferUnderflowException.
        int code = payload.getInt();
        // whatever follows the code (a volume, NFC data, a reply) is handed on as bytes
        byte[] extra = Arrays.copyOfRange(data, payload.position(), data.length);
        // Listeners get null rather than an empty array when nothing follows the code; e.g. a
        // 9-byte frame gives its last 4 bytes as result[0].
        Object[] result = extra.length > 0 ? new Object[]{extra} : null;
        // Read once into a local, so every case checks and calls the same object.
        RemoteControlCommand rc = remoteControl;
        ResultCallBack listener;
        switch (code) {
            case ResultCallBack.TYPE_DEVICE_CHECK_MUSIC_STATUS:
                if (rc != null) rc.checkMusicStatus();
                listener = music;
                break;
            case ResultCallBack.TYPE_DEVICE_SET_NEXT_SONG:
                if (rc != null) rc.setPhoneNextSong();
                listener = music;
                break;
            case ResultCallBack.TYPE_DEVICE_SET_PRE_SONG:
                if (rc != null) rc.setPhonePreSong();
                listener = music;
                break;
            case ResultCallBack.TYPE_DEVICE_SET_PLAY_SONG:
                if (rc != null) rc.setPhonePlay();
                listener = music;
                break;
            case ResultCallBack.TYPE_DEVICE_SET_PAUSE_SONG:
                if (rc != null) rc.setPhonePause();
                listener = music;
                break;
            case ResultCallBack.TYPE_DEVICE_START_TAKE_PHOTO:
                if (rc != null) rc.startTakePhoto();
                listener = takePhoto;
                break;
            case ResultCallBack.TYPE_DEVICE_END_TAKE_PHOTO:
                if (rc != null) rc.endTakePhoto();
                listener = takePhoto;
                break;
            case ResultCallBack.TYPE_DEVICE_START_FIND_PHONE:
                if (rc != null) rc.startFindPhone();
                listener = findPhone;
                break;
            case ResultCallBack.TYPE_DEVICE_END_FIND_PHONE:
                if (rc != null) rc.endFindPhone();
                listener = findPhone;
                break;
            // These and the cases below trigger no RemoteControlCommand action; only their
            // listener hears them.
            case ResultCallBack.TYPE_DEVICE_SET_VOLUME:
            case ResultCallBack.TYPE_DEVICE_SET_VOLUME_INCREASE:
            case ResultCallBack.TYPE_DEVICE_SET_VOLUME_REDUCE:
                listener = volume;
                break;
            case ResultCallBack.TYPE_DEVICE_ACCEPT_CALL:
            case ResultCallBack.TYPE_DEVICE_REJECT_CALL:
                listener = phone;
                break;
            case ResultCallBack.TYPE_DEVICE_UPLOAD_NFC_DATA:
                listener = uploadNFC;
                break;
            case ResultCallBack.TYPE_DEVICE_SEND_SOS_SIGNAL:
                listener = sendSOS;
                break;
            case ResultCallBack.TYPE_DEVICE_SMS_REPLY_CUSTOMIZE:
            case ResultCallBack.TYPE_DEVICE_SMS_REPLY_DEFAULT:
                listener = smsReply;
                break;
            // Unknown codes are only logged, and only when Logger is enabled; no listener hears
            // them.
            default:
                Logger.log(tag, "设备事件 " + code);
                return;
        }
        // The listener gets the raw code, so a listener shared by several codes, such as music,
        // tells them apart by it.
        if (listener != null) {
            listener.onSuccess(code, result);
        }
    }
}
