/*
 * Issues device commands through the shared MBluetooth instance to the MAC that
 * BluetoothFacade.connect stored in AppConfig.macAddress. Each command's IBluetoothResultCallback
 * is turned into a ResultCallBack success or failure tagged with a fixed result code. Most methods
 * are a single call, and the watchMove variants differ only in the flag, cleanup, unit and count
 * arguments they pass and the code they report. sendPhoto instead splits bitmap bytes into
 * 240-byte packets and issues one sendOTAPhoto per packet in a single loop, reporting progress per
 * packet. Wherever a callback is taken, null is accepted and simply receives nothing.
 */
package cn.selnorex.bluetoothsdk.api;

import android.text.TextUtils;

import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.bluetooth.interfaces.IBluetoothResultCallback;
import cn.selnorex.bluetooth.interfaces.PMBluetoothCall;
import cn.selnorex.bluetoothsdk.app.AppConfig;
import cn.selnorex.bluetoothsdk.util.BitmapUtil;
import cn.selnorex.bluetoothsdk.util.CommandUtil;
import cn.selnorex.bluetoothsdk.interfaces.ResultCallBack;

import java.io.File;

/**
 * 功能 : 设备的功能指令
 */

public enum DeviceFeatures {
    INSTANCE;

    private PMBluetoothCall bluetooth = MBluetooth.INSTANCE;

    /**
     * Passed as the retry argument to every command call in this class except clearSendCommand.
     */
    int retryCount = 3;

    /**
     * 同步数据, 统计类型2
     *
     * @param callBack 返回回调
     */
    public void watchMoveKeepType2(final ResultCallBack callBack) {
        // Makes the same call as watchMoveKeep with no flag, no cleanup and 2 in the unit slot.
        // Success is reported as TYPE_SET_UNLOCK_TIME.
        bluetooth.watchMoveKeep(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String mac) {
                if (callBack != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_SET_UNLOCK_TIME, null);

                }
            }

            @Override
            public void onFail(String mac) {
                notifyFail(callBack, ResultCallBack.TYPE_SET_UNLOCK_TIME);
            }
        }, false, false, 2, retryCount, AppConfig.macAddress);
    }

    /**
     * 同步数据, 统计类型3
     *
     * @param callBack 返回回调
     */
    public void watchMoveKeepType3(final ResultCallBack callBack) {
        // Same as watchMoveKeepType2 but with 3 in the unit slot; success is reported as
        // TYPE_SET_LOCK_TIME.
        bluetooth.watchMoveKeep(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String mac) {
                if (callBack != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_SET_LOCK_TIME, null);

                }
            }

            @Override
            public void onFail(String mac) {
                notifyFail(callBack, ResultCallBack.TYPE_SET_LOCK_TIME);
            }
        }, false, false, 3, retryCount, AppConfig.macAddress);
    }

    /**
     * 统计数据持续统计
     *
     * @param callBack  回调
     * @param isCleanUp 同步之前 true清除 false 不清除
     * @param isKm      true公里
     */
    public void watchMoveKeep(final ResultCallBack callBack, boolean isCleanUp, final boolean isKm) {

        // The unit goes to the device as an int: 1 for kilometres, 0 otherwise. The leading false
        // is what separates this call from watchMoveKeepFlagged.
        bluetooth.watchMoveKeep(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String mac) {
                if (callBack != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_SET_HOUR_MOVE_ALWAYS, null);

                }
            }

            @Override
            public void onFail(String mac) {
                notifyFail(callBack, ResultCallBack.TYPE_SET_HOUR_MOVE_ALWAYS);
            }
        }, false, isCleanUp, isKm ? 1 : 0, retryCount, AppConfig.macAddress);

    }

    /**
     * 同步一次数据
     *
     * @param callBack 回调
     * @param isKm     true公里
     * @param notKeep  类型参数
     */
    public void watchMoveOne(final ResultCallBack callBack, boolean isKm, int notKeep) {

        // isKm and notKeep pass through as given. The leading false separates this from
        // watchMoveOneFlagged.
        bluetooth.watchMoveOne(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String mac) {
                if (callBack != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_SET_HOUR_MOVE_ONE, null);

                }
            }

            @Override
            public void onFail(String mac) {
                notifyFail(callBack, ResultCallBack.TYPE_SET_HOUR_MOVE_ONE);
            }
        }, false, isKm, notKeep, retryCount, AppConfig.macAddress);
    }



    /**
     * 持续统计并做标记
     *
     * @param callBack  返回回调
     * @param isCleanUp 同步之前 true清除 false 不清除
     * @param isKm      true公里
     */
    public void watchMoveKeepFlagged(final ResultCallBack callBack, boolean isCleanUp, final boolean isKm) {

        // Identical to watchMoveKeep except for the leading true, and success is reported as
        // TYPE_SET_MINUTE_MOVE_ALWAYS.
        bluetooth.watchMoveKeep(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String mac) {
                if (callBack != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_SET_MINUTE_MOVE_ALWAYS, null);
                }
            }

            @Override
            public void onFail(String mac) {
                notifyFail(callBack, ResultCallBack.TYPE_SET_MINUTE_MOVE_ALWAYS);
            }
        }, true, isCleanUp, isKm ? 1 : 0, retryCount, AppConfig.macAddress);

    }

    /**
     * 一次性读数据并做标记
     *
     * @param isKm    true公里
     * @param notKeep 类型参数
     */
    public void watchMoveOneFlagged(final ResultCallBack callBack, boolean isKm, int notKeep) {

        // Identical to watchMoveOne except for the leading true, and success is reported as
        // TYPE_SET_MINUTE_MOVE_ONE.
        bluetooth.watchMoveOne(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String mac) {
                if (callBack != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_SET_MINUTE_MOVE_ONE, null);
                }
            }

            @Override
            public void onFail(String mac) {
                notifyFail(callBack, ResultCallBack.TYPE_SET_MINUTE_MOVE_ONE);
            }
        }, true, isKm, notKeep, retryCount, AppConfig.macAddress);
    }

    /**
     * 发送歌名
     *
     * @param isCommunication 模式
     * @param songName        歌名
     */
    public void sendSongName(boolean isCommunication, String songName) {
        // Takes no callback, so the caller learns nothing about delivery.
        bluetooth.sendSongName(isCommunication, songName, retryCount, AppConfig.macAddress);
    }

    /**
     * Largest payload per photo packet. The last packet carries whatever remains, and each
     * packet's length is given to sendOTAPhoto as its size plus 4.
     */
    private int maxPacketSize = 240;

    /**
     * 发送图片
     *
     * @param path     路径
     * @param callBack 回调
     */
    public void sendPhoto(final ResultCallBack callBack, String path) {


        // The File is built only for a non-empty path, and the isEmpty test runs first below, so a
        // null file is never dereferenced. The request is rejected with TYPE_SEND_PHOTO_FAIL,
        // before any bytes are read, for an empty path, a missing file, or a path with no ".bmp"
        // substring anywhere in it.
        final File file = TextUtils.isEmpty(path) ? null : new File(path);
        //文件不存在,格式不对 false
        if (TextUtils.isEmpty(path) || !file.exists() || !path.contains(".bmp")) {
            if (callBack != null) {
                callBack.onFail(ResultCallBack.TYPE_SEND_PHOTO_FAIL);
            }
            return;
        }

        try {

            // Any exception from loading or converting the bitmap, or from issuing packets, is
            // caught below and reported as TYPE_SEND_PHOTO_FAIL.
            final byte[] photoBytes = BitmapUtil.toBytes(BitmapUtil.load(path, 240, 240));
            int packetSize;
            int size = 0;
            int i = 0;
            // Example with 500 bytes: the packets hold 240, 240 and 20 bytes, and totalIndex is
            // 500 / 240 + 1 = 3. Callbacks report index 1, 2 and 3 with TYPE_SEND_PHOTO_ING, ING
            // and then TYPE_SEND_PHOTO_SUCCESS. With exactly 480 bytes there would be 2 packets,
            // since 480 % 240 is 0.
            while (size < photoBytes.length) {

                // A packet is a full 240 bytes while at least that many remain after offset size;
                // otherwise it takes the rest.
                packetSize = photoBytes.length >= maxPacketSize + size ? maxPacketSize : photoBytes.length - size;
                final byte[] photo = new byte[packetSize];
                System.arraycopy(photoBytes, size, photo, 0, photo.length);
                size += photo.length;
                // Only the packet that reaches the end of the array carries the success code; all
                // earlier packets report progress.
                final int successCode = photoBytes.length <= size ? ResultCallBack.TYPE_SEND_PHOTO_SUCCESS : ResultCallBack.TYPE_SEND_PHOTO_ING;
                final int index = i + 1;
                // Ceiling of length / 240. It is the same on every pass, so each progress report
                // carries the full packet count.
                final int totalIndex = photoBytes.length % maxPacketSize == 0 ? photoBytes.length / maxPacketSize : photoBytes.length / maxPacketSize + 1;
                // Packets are issued back to back without waiting for earlier callbacks. The
                // zero-based index i goes as 2 bytes, followed by the packet and
                // CommandUtil.encode of the packet.
                bluetooth.sendOTAPhoto(new IBluetoothResultCallback() {
                    @Override
                    public void onSuccess(String mac) {
                        if (callBack != null) {
                            callBack.onSuccess(successCode, new Object[]{index, totalIndex});
                        }
                    }

                    @Override
                    public void onFail(String mac) {
                        // A failing packet calls clearSendCommand for that MAC before reporting,
                        // and each failing packet reports its own failure.
                        bluetooth.clearSendCommand(mac);
                        notifyFail(callBack, ResultCallBack.TYPE_SEND_PHOTO_FAIL);
                    }
                }, packetSize + 4, CommandUtil.intToBytes(i, 2), photo, CommandUtil.encode(photo), retryCount, AppConfig.macAddress);
                i++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyFail(callBack, ResultCallBack.TYPE_SEND_PHOTO_FAIL);
        }
    }

    //查询当前的拍照属性
    public void queryPhotoAttribute(final ResultCallBack callBack) {
        // On success the values come from the BluetoothVar of the replying MAC and are delivered
        // as photoDateTime, photoName, photoID. If no BluetoothVar exists, nothing is reported.
        bluetooth.getPhotoAttribute(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String mac) {
                BluetoothVar var = bluetooth.getBluetoothVarByMAC(mac);
                if (callBack != null && var != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_GET_PHOTO_ATTRIBUTE, new Object[]{var.photoDateTime, var.photoName, var.photoID});
                }
            }

            @Override
            public void onFail(String mac) {
                notifyFail(callBack, ResultCallBack.TYPE_GET_PHOTO_ATTRIBUTE);
            }
        }, retryCount, AppConfig.macAddress);
    }

    /**
     * 设置拍照的属性
     *
     * @param callBack   返回成功失败
     * @param isLight    亮度
     * @param photoDelay 拍照延时
     * @param photoTime  等待照片时间
     */
    public void setPhotoAttribute(final ResultCallBack callBack, int isLight, int photoDelay, int photoTime, String photoName, String photoID) {
        bluetooth.setPhotoAttribute(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String mac) {
                // Success is reported only when a BluetoothVar exists for the MAC, although none
                // of its values are used.
                BluetoothVar var = bluetooth.getBluetoothVarByMAC(mac);
                if (callBack != null && var != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_SET_PHOTO_ATTRIBUTE, null);
                }
            }

            @Override
            public void onFail(String mac) {
                notifyFail(callBack, ResultCallBack.TYPE_SET_PHOTO_ATTRIBUTE);
            }
        }, isLight, photoDelay, photoTime, photoName, photoID, retryCount, AppConfig.macAddress);

    }

    /**
     * 发送NFC的查询结果
     *
     * @param isOk true 发送0, false 发送1
     */
    public void sendNfcResult(boolean isOk) {
        // true sends 0 and false sends 1; no callback reports the outcome.
        bluetooth.sendNFCDataResult(isOk ? 0 : 1, retryCount, AppConfig.macAddress);
    }

    /**
     * 发送SOS的结果, 用法和NFC相同
     *
     * @param isStop true 发送0, false 发送1
     */
    public void sendSosResult(boolean isStop) {
        // Same mapping: isStop true sends 0 and false sends 1.
        bluetooth.sendSOSResult(isStop ? 0 : 1, retryCount, AppConfig.macAddress);
    }


    /**
     * Null-safe failure report shared by every command callback and by the sendPhoto catch.
     */
    private void notifyFail(ResultCallBack callBack, int result) {
        if (callBack != null) {
            callBack.onFail(result);
        }
    }

}
