/*
 * Drives one or more bands over Bluetooth LE from a single enum instance, keyed by device address.
 * connect opens a GATT link. The shared gattCallback then discovers the band's service, enables
 * notifications through the CCCD, and marks the link ready. Each public request method builds a
 * payload with PayloadBuilder, wraps it with frame() and queues it on the link. pump writes one
 * queued frame at a time and arms a timeout that onTimeout uses to rewrite or fail it. Incoming
 * notifications go through onFrame: an answer matching the in-flight command is parsed by
 * readAnswer into that address's BluetoothVar, and anything else goes to onBandFrame and the
 * registered listeners. GATT callbacks are reposted to a main-looper Handler, so link state and
 * timeouts change on one thread.
 */
package cn.selnorex.bluetooth.implement;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.selnorex.bluetooth.BluetoothAppContext;
import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.bluetooth.interfaces.IBluetoothResultCallback;
import cn.selnorex.bluetooth.interfaces.IListenDeviceDataCallback;
import cn.selnorex.bluetooth.interfaces.PMBluetoothCall;
import cn.selnorex.bluetooth.mode.ReminderBT;
import cn.selnorex.bluetooth.mode.WeatherBT;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The band over Bluetooth LE GATT. One link and one BluetoothVar per address. Every request is one
 * frame: 0x6F, command, 0x71 (set) or 0x70 (query), payload length (two bytes little-endian),
 * payload, 0x8F. Requests to one band go one at a time; the band answers with the same command,
 * the answer is read into the BluetoothVar and the request's callback hears onSuccess. A request
 * the band does not answer within ANSWER_TIMEOUT_MS is written again, retryCount times, then it
 * fails. Frames the band sends by itself go to the listeners.
 *
 * Payloads: every int is four bytes little-endian, a boolean one byte, a string its UTF-8 length
 * in two bytes little-endian and then its bytes. A set is answered with one status byte, 0 when
 * done; a query with the values asked for.
 */
public enum MBluetooth implements PMBluetoothCall {
    /**
     * The single instance; its link map, variable map and four listeners are shared by every
     * caller in the process.
     */
    INSTANCE;

    /**
     * onServicesDiscovered looks up the write and notify characteristics in this service, and
     * disconnects a device that lacks any of the three.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the band push notify frames that reach
     * onCharacteristicChanged.
     */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * onFrame drops any notification whose first byte is not FRAME_HEAD or whose last byte is not
     * FRAME_END.
     */
    public static final byte FRAME_HEAD = 0x6F;
    public static final byte FRAME_END = (byte) 0x8F;
    /**
     * Only the outgoing frame carries this flag; onFrame does not look at byte 2 of an answer and
     * matches answers by command byte alone.
     */
    public static final byte FLAG_SET = 0x71;
    public static final byte FLAG_QUERY = 0x70;

    // device
    public static final int CMD_WATCH_ID = 0x01;
    public static final int CMD_DEVICE_VERSION = 0x02;
    public static final int CMD_DATE_TIME = 0x03;
    public static final int CMD_TIME_SURFACE = 0x04;
    public static final int CMD_SCREEN_BRIGHTNESS = 0x05;
    public static final int CMD_BATTERY_POWER = 0x06;
    public static final int CMD_LANGUAGE = 0x07;
    public static final int CMD_UNIT = 0x08;
    public static final int CMD_RESTORE_FACTORY = 0x09;
    public static final int CMD_UPDATE_MODE = 0x0A;
    public static final int CMD_SHOCK_STRENGTH = 0x0B;
    public static final int CMD_CONTROL_DEVICE = 0x0C;
    public static final int CMD_SPECIFIC_UNIT = 0x0D;
    /**
     * The same command connect queues by itself after notifications are enabled, when
     * sendBindCommand and bind are both set.
     */
    public static final int CMD_BIND_START = 0x0E;
    public static final int CMD_BIND_END = 0x0F;
    // user and health
    public static final int CMD_USER_INFO = 0x10;
    public static final int CMD_GOAL = 0x11;
    public static final int CMD_SPORT_SLEEP_MODE = 0x12;
    public static final int CMD_DATA_COUNT = 0x13;
    public static final int CMD_SPORT_DATA = 0x14;
    public static final int CMD_DELETE_SPORT = 0x15;
    public static final int CMD_SLEEP_DATA = 0x16;
    public static final int CMD_DELETE_SLEEP = 0x17;
    public static final int CMD_AUTO_SLEEP = 0x18;
    public static final int CMD_HEART_RATE_COUNT = 0x19;
    public static final int CMD_HEART_RATE_DATA = 0x1A;
    public static final int CMD_DELETE_HEART_RATE = 0x1B;
    public static final int CMD_HEART_RATE_FREQUENCY = 0x1C;
    public static final int CMD_HEART_RATE_ALARM = 0x1D;
    public static final int CMD_INACTIVITY_ALERT = 0x1E;
    public static final int CMD_CALORIES_TYPE = 0x1F;
    // settings
    public static final int CMD_SWITCHES = 0x20;
    public static final int CMD_REMINDER_COUNT = 0x21;
    public static final int CMD_REMINDER_LIST = 0x22;
    public static final int CMD_REMINDER_SET = 0x23;
    // features
    public static final int CMD_SONG_NAME = 0x30;
    public static final int CMD_NFC_RESULT = 0x31;
    public static final int CMD_SOS_RESULT = 0x32;
    public static final int CMD_PHOTO_ATTRIBUTE = 0x33;
    public static final int CMD_PHOTO_DATA = 0x34;
    public static final int CMD_WATCH_MOVE_KEEP = 0x35;
    public static final int CMD_WATCH_MOVE_ONE = 0x36;
    // sent by the band
    public static final int CMD_REAL_TIME_HEART_RATE = 0x40;
    /**
     * These two commands share deviceEventCallback; onBandFrame puts the command byte in front of
     * the payload so the listener can tell them apart.
     */
    public static final int CMD_SENSOR_DATA = 0x41;
    public static final int CMD_DEVICE_EVENT = 0x42;
    // messages
    public static final int CMD_INCOME_CALL = 0x50;
    public static final int CMD_OFF_HOOK = 0x51;
    public static final int CMD_MISS_CALL = 0x52;
    public static final int CMD_SMS = 0x53;
    public static final int CMD_SOCIAL = 0x54;
    public static final int CMD_EMAIL_COUNT = 0x55;
    public static final int CMD_CALENDAR = 0x56;
    public static final int CMD_CALENDAR_COUNT = 0x57;
    public static final int CMD_MESSAGE_PUSH_EX = 0x58;
    public static final int CMD_WEATHER = 0x59;
    // factory tests
    public static final int CMD_TEST_FLASH = 0x60;
    public static final int CMD_TEST_LCD = 0x61;
    public static final int CMD_TEST_SENSOR = 0x62;
    public static final int CMD_TEST_SHOCK = 0x63;
    public static final int CMD_TEST_TOUCH = 0x64;
    // raw channels
    public static final int CMD_TRANSPARENT = 0x80;
    public static final int CMD_TRANSPARENT_DATA = 0x81;
    /**
     * Frames with these commands sent by the band go unchanged, payload only, to callback8002 and
     * callback8004.
     */
    public static final int CMD_DATA_8002 = 0x82;
    public static final int CMD_DATA_8004 = 0x84;
    // firmware update (the band is in update mode)
    public static final int CMD_FIRMWARE_DATA = 0x90;
    /**
     * Firmware requests use the retryCount the caller passes instead of DEFAULT_RETRY.
     */
    public static final int CMD_FIRMWARE_END = 0x91;
    /**
     * Live heart-rate screen on/off, one byte (the frame BluetoothController.sendToggleCommand
     * builds).
     */
    public static final int CMD_HEART_RATE_SCREEN = 0x95;

    /**
     * Sizes of the fixed records in the sport and heart-rate answers; a sleep record is
     * SLEEP_RECORD_HEAD plus eight bytes per state change.
     */
    public static final int SPORT_RECORD_SIZE = 20;
    public static final int HEART_RATE_RECORD_SIZE = 12;
    /**
     * readAnswer passes SLEEP_RECORD_HEAD - 4, that is 16, as the count offset, so the entry count
     * is the int in the last four bytes of the head. With a count of 3 the record is 20 + 3 * 8 =
     * 44 bytes.
     */
    public static final int SLEEP_RECORD_HEAD = 20;

    /**
     * With DEFAULT_RETRY of 2, a request is written at 0, 1000 and 2000 ms, and onFail is called
     * at about 3000 ms if no matching answer has arrived.
     */
    public static final long ANSWER_TIMEOUT_MS = 1000;
    public static final int DEFAULT_RETRY = 2;

    /**
     * One queued frame. cmd is compared with the answer's command byte, and set picks status-byte
     * parsing in readAnswer. frame is kept so onTimeout can rewrite the same bytes. retriesLeft is
     * counted down per timeout. A null callback means pump does not wait for an answer.
     */
    private static final class Request {
        final int cmd;
        final boolean set;
        final byte[] frame;
        final IBluetoothResultCallback callback;
        int retriesLeft;

        Request(int cmd, boolean set, byte[] frame, IBluetoothResultCallback callback, int retriesLeft) {
            this.cmd = cmd;
            this.set = set;
            this.frame = frame;
            this.callback = callback;
            this.retriesLeft = retriesLeft;
        }
    }

    /**
     * Per-address state. gatt comes from connect and writer from service discovery, and ready
     * turns true after the CCCD write succeeds. queue holds waiting requests and current the one
     * awaiting an answer. timeout is a single Runnable per link, so removeCallbacks cancels
     * exactly that link's pending timeout.
     */
    private static final class Link {
        final String address;
        BluetoothGatt gatt;
        BluetoothGattCharacteristic writer;
        boolean ready;
        boolean autoConnect;
        boolean sendBindCommand;
        final LinkedList<Request> queue = new LinkedList<>();
        Request current;
        Runnable timeout;

        Link(String address) {
            this.address = address;
        }
    }

    /**
     * At most one Link per address: connect replaces any previous one, and disConnect or a
     * non-autoConnect disconnect removes it.
     */
    private final Map<String, Link> links = new HashMap<>();
    /**
     * Entries are created on the first connect to an address and nothing in this class removes
     * them, so values read earlier stay readable after a disconnect and reconnect.
     */
    private final Map<String, BluetoothVar> vars = new HashMap<>();
    private BluetoothAdapter adapter;
    private Handler handler;
    /**
     * Each listener slot holds one callback; registering again replaces it, and null stops
     * delivery because deliver skips a null callback.
     */
    private IListenDeviceDataCallback transparentCallback;
    private IListenDeviceDataCallback callback8002;
    private IListenDeviceDataCallback callback8004;
    private IListenDeviceDataCallback deviceEventCallback;

    // region - link

    private Handler handler() {
        // Created lazily on the main looper, so every posted callback, timeout and pump runs on
        // the main thread. startService also creates a fresh one.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Uses the tag from BluetoothAppContext, so its init decides the log tag.
     */
    private void log(String message) {
        Log.d(BluetoothAppContext.INSTANCE.getTag(), message);
    }

    @Override
    public void startService() {
        // The context comes from BluetoothAppContext.init. When it is null, the default adapter is
        // used instead, and adapter can still end up null on a device without Bluetooth; connect
        // checks for that.
        Context context = BluetoothAppContext.INSTANCE.getContext();
        BluetoothManager manager = context == null ? null : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * @param autoConnect     let the system connect again when the band comes back
     * @param needPairing     bond with the band first
     * @param sendBindCommand send the bind start once connected, when bind is set
     * @param bind            the user is binding this band
     */
    @Override
    public void connect(String address, boolean autoConnect, boolean needPairing, boolean sendBindCommand, boolean bind) {
        // connect starts the service by itself, so calling startService first is not required.
        if (adapter == null) {
            startService();
        }
        // BluetoothAdapter.checkBluetoothAddress accepts only the colon-separated form with
        // upper-case hex digits. A lower-case address is rejected here without any callback.
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            log("connect: no adapter or bad address " + address);
            return;
        }
        // Closing the old link fails its in-flight and queued requests with onFail, so at most one
        // GATT client per address stays open.
        Link old = links.remove(address);
        if (old != null) {
            closeLink(old);
        }
        Link link = new Link(address);
        link.autoConnect = autoConnect;
        // The bind start is queued only when both flags are true; either one alone does nothing.
        link.sendBindCommand = sendBindCommand && bind;
        // The Runnable captures this Link object, so a timeout always acts on the link it was
        // armed for, even after the address gets a new link.
        link.timeout = () -> onTimeout(link);
        links.put(address, link);
        // Existing values are kept when reconnecting, so callers reading the BluetoothVar see the
        // last answers until new ones overwrite them.
        if (!vars.containsKey(address)) {
            vars.put(address, new BluetoothVar());
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // createBond is only started, not awaited; connectGatt follows at once. A band already
        // bonding or bonded is left as it is.
        if (needPairing && device.getBondState() == BluetoothDevice.BOND_NONE) {
            device.createBond();
        }
        // All further progress happens in gattCallback. Requests made before onDescriptorWrite
        // marks the link ready fail in enqueue.
        link.gatt = device.connectGatt(BluetoothAppContext.INSTANCE.getContext(), autoConnect, gattCallback);
        log("connect " + address);
    }

    @Override
    public void disConnect(String address) {
        // Removing the link before closing it makes linkOf return null for any later callback of
        // that GATT object, so those callbacks change nothing.
        Link link = address == null ? null : links.remove(address);
        if (link != null) {
            closeLink(link);
        }
    }

    /**
     * Clearing ready first makes requests issued from the failure callbacks below fail in enqueue
     * instead of being queued on a closed link.
     */
    private void closeLink(Link link) {
        link.ready = false;
        if (link.gatt != null) {
            link.gatt.disconnect();
            link.gatt.close();
        }
        failPending(link);
    }

    /**
     * Fails the in-flight request first and then the queued ones in order. Both are cleared before
     * any callback runs, so callbacks see an empty link, and requests with a null callback are
     * dropped without notice.
     */
    private void failPending(Link link) {
        handler().removeCallbacks(link.timeout);
        List<Request> pending = new ArrayList<>(link.queue);
        if (link.current != null) {
            pending.add(0, link.current);
        }
        link.current = null;
        link.queue.clear();
        for (Request r : pending) {
            if (r.callback != null) {
                r.callback.onFail(link.address);
            }
        }
    }

    @Override
    public boolean isConnect(String address) {
        // A link only counts as connected after notifications are enabled, not as soon as the GATT
        // connection is up.
        Link link = address == null ? null : links.get(address);
        return link != null && link.ready;
    }

    @Override
    public BluetoothVar getBluetoothVarByMAC(String address) {
        // Returns the same object readAnswer writes into, not a copy, and null for an address
        // never passed to connect.
        return address == null ? null : vars.get(address);
    }

    /**
     * Returns null when the address's link is gone or now holds a different BluetoothGatt, so
     * callbacks from an older connection to the same band are ignored.
     */
    private Link linkOf(BluetoothGatt gatt) {
        Link link = links.get(gatt.getDevice().getAddress());
        return link != null && link.gatt == gatt ? link : null;
    }

    /**
     * One callback object serves every link. The system calls it off the main thread, so each
     * method posts its work to the handler before touching links, queues or timeouts.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // Runs on the handler. A CONNECTED state with a non-success status does nothing, and
            // the link stays not ready.
            handler().post(() -> {
                Link link = linkOf(gatt);
                if (link == null) {
                    return;
                }
                log("state " + link.address + " " + status + "/" + newState);
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    link.ready = false;
                    failPending(link);
                    // an autoConnect link stays open: the system connects it again
                    if (!link.autoConnect) {
                        // The link is dropped and the GATT client closed, so only a new connect
                        // brings this band back; its BluetoothVar is kept.
                        links.remove(link.address);
                        gatt.close();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            handler().post(() -> {
                Link link = linkOf(gatt);
                if (link == null) {
                    return;
                }
                BluetoothGattService service = gatt.getService(SERVICE_UUID);
                BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
                link.writer = service == null ? null : service.getCharacteristic(WRITE_UUID);
                // A missing service or characteristic disconnects the band, and the resulting
                // DISCONNECTED state fails and removes the link in the handler above.
                if (notify == null || link.writer == null) {
                    log("not a band: " + link.address);
                    gatt.disconnect();
                    return;
                }
                // setCharacteristicNotification only enables delivery on the phone side; the CCCD
                // write below asks the band itself to send notifications.
                gatt.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD_UUID);
                // Android 13 (API 33) added writeDescriptor with the value as an argument and
                // deprecated setting it on the descriptor, so older versions take the setValue
                // path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    gatt.writeDescriptor(cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(cccd);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            handler().post(() -> {
                Link link = linkOf(gatt);
                // Only a successful descriptor write makes the link ready. After a failed write
                // the link stays connected but every request fails in enqueue.
                if (link == null || status != BluetoothGatt.GATT_SUCCESS) {
                    return;
                }
                link.ready = true;
                log("ready " + link.address);
                // Queued with a null callback and zero retries, so pump writes it and goes on
                // without waiting for the band's answer.
                if (link.sendBindCommand) {
                    enqueue(link.address, new Request(CMD_BIND_START, true, frame(CMD_BIND_START, FLAG_SET, new byte[0]), null, 0));
                }
                pump(link);
            });
        }

        // Android versions before 13 call only this form. The characteristic's value can change
        // when the next notification arrives before the posted task runs, so a copy is handed on
        // to the newer form.
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            onCharacteristicChanged(gatt, characteristic, value == null ? null : value.clone());
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final byte[] value) {
            // Frames are parsed on the handler in the order they were posted, one at a time.
            handler().post(() -> {
                Link link = linkOf(gatt);
                if (link != null) {
                    onFrame(link, value);
                }
            });
        }
    };

    // endregion

    // region - requests

    static byte[] frame(int cmd, byte flag, byte[] payload) {
        // Six bytes of framing around the payload. For example, frame(CMD_BATTERY_POWER,
        // FLAG_QUERY, empty) gives 6F 06 70 00 00 8F, and a four-byte payload gives ten bytes with
        // 04 00 as the length.
        byte[] data = new byte[payload.length + 6];
        data[0] = FRAME_HEAD;
        data[1] = (byte) cmd;
        data[2] = flag;
        data[3] = (byte) payload.length;
        data[4] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, data, 5, payload.length);
        data[data.length - 1] = FRAME_END;
        return data;
    }

    /**
     * A null builder means an empty payload. The false set flag makes readAnswer parse the answer
     * by command rather than as a status byte.
     */
    private void query(IBluetoothResultCallback callback, int cmd, PayloadBuilder payload, int retryCount, String address) {
        byte[] p = payload == null ? new byte[0] : payload.bytes();
        enqueue(address, new Request(cmd, false, frame(cmd, FLAG_QUERY, p), callback, retryCount));
    }

    /**
     * The true set flag makes readAnswer treat the first answer byte as a status, where 0 means
     * success.
     */
    private void set(IBluetoothResultCallback callback, int cmd, PayloadBuilder payload, int retryCount, String address) {
        byte[] p = payload == null ? new byte[0] : payload.bytes();
        enqueue(address, new Request(cmd, true, frame(cmd, FLAG_SET, p), callback, retryCount));
    }

    /**
     * When the link is missing or not ready, the request is dropped, not kept for later. onFail is
     * posted instead of called directly, so the caller's method returns before its callback runs.
     */
    private void enqueue(final String address, final Request request) {
        Link link = address == null ? null : links.get(address);
        if (link == null || !link.ready) {
            log("not connected: " + address);
            if (request.callback != null) {
                handler().post(() -> request.callback.onFail(address));
            }
            return;
        }
        link.queue.add(request);
        pump(link);
    }

    /**
     * Writes at most one request per call. It returns while an answer is awaited, when nothing is
     * queued, or while the link is not ready, so the next call after an answer, timeout or enqueue
     * picks up the next request.
     */
    private void pump(final Link link) {
        if (link.current != null || link.queue.isEmpty() || !link.ready) {
            return;
        }
        Request request = link.queue.poll();
        write(link, request.frame, true);
        // A request without a callback never becomes current, so a band reply with its command
        // later goes to onBandFrame. The next request is written on a later handler turn instead
        // of within this call.
        if (request.callback == null) {
            // nothing waits for an answer to it
            handler().post(() -> pump(link));
            return;
        }
        // From here until onFrame sees the same command or onTimeout gives up, no other queued
        // request is written.
        link.current = request;
        handler().postDelayed(link.timeout, ANSWER_TIMEOUT_MS);
    }

    /**
     * Uses the pre-Android 13 API of setting the value on the characteristic. withResponse picks
     * the default write type, which the band acknowledges at GATT level, instead of write without
     * response. The return is false when the stack does not start the write.
     */
    @SuppressWarnings("deprecation")
    private boolean write(Link link, byte[] data, boolean withResponse) {
        link.writer.setValue(data);
        link.writer.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return link.gatt.writeCharacteristic(link.writer);
    }

    /**
     * Runs on the handler ANSWER_TIMEOUT_MS after the write. A null current means the answer
     * arrived or the link was failed first.
     */
    private void onTimeout(Link link) {
        Request request = link.current;
        if (request == null) {
            return;
        }
        // The check uses the old value. With retriesLeft 2 the frame is rewritten at values 2 and
        // 1, and at 0 the request fails, leaving -1.
        if (request.retriesLeft-- > 0) {
            log("no answer to " + request.cmd + ", again");
            write(link, request.frame, true);
            handler().postDelayed(link.timeout, ANSWER_TIMEOUT_MS);
            return;
        }
        // current always has a callback, because pump never makes a request without one current,
        // so onFail can be called here without a check.
        link.current = null;
        request.callback.onFail(link.address);
        pump(link);
    }

    /**
     * Each notification must carry exactly one whole frame. A frame split over two notifications,
     * or two frames in one, fails these checks and is dropped without notice.
     */
    private void onFrame(Link link, byte[] data) {
        if (data == null || data.length < 6 || data[0] != FRAME_HEAD || data[data.length - 1] != FRAME_END) {
            return;
        }
        int cmd = data[1] & 0xFF;
        // The payload length is read little-endian, so 14 01 means 0x0114 = 276, and the
        // notification must then be exactly 282 bytes long.
        int length = (data[3] & 0xFF) | (data[4] & 0xFF) << 8;
        if (length != data.length - 6) {
            return;
        }
        byte[] payload = Arrays.copyOfRange(data, 5, 5 + length);
        Request request = link.current;
        // The match is on command alone. A late answer to a request that already failed, or a band
        // frame with the same command, is taken as the current request's answer.
        if (request != null && request.cmd == cmd) {
            handler().removeCallbacks(link.timeout);
            link.current = null;
            boolean done;
            try {
                // A RuntimeException while reading, such as a payload shorter than the fields
                // read, counts as a failed request, so one bad answer does not stop the queue.
                done = readAnswer(vars.get(link.address), request, new PayloadReader(payload));
            } catch (RuntimeException e) {
                log("bad answer to " + cmd + ": " + e);
                done = false;
            }
            if (done) {
                request.callback.onSuccess(link.address);
            } else {
                request.callback.onFail(link.address);
            }
            pump(link);
        } else {
            // Anything that is not the awaited answer, including replies to requests sent without
            // a callback, goes to onBandFrame.
            onBandFrame(link.address, cmd, payload);
        }
    }

    /**
     * Reads the band's answer into its BluetoothVar; false when the band refused a set.
     */
    private boolean readAnswer(BluetoothVar var, Request request, PayloadReader r) {
        // Any set, whatever its command, is answered by one status byte. An empty payload throws
        // while reading, and onFrame turns that into onFail.
        if (request.set) {
            // status byte: 0 done
            return !r.b();
        }
        switch (request.cmd) {
            case CMD_WATCH_ID:
                var.watchID = r.s();
                break;
            case CMD_DEVICE_VERSION:
                var.softVersion = r.s();
                break;
            case CMD_DATE_TIME:
                // Java evaluates the six arguments left to right, so the ints are read as year,
                // month, day, hour, minute and second. The answer carries only these six, while
                // setDateTime sends eleven.
                var.dateTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", r.i(), r.i(), r.i(), r.i(), r.i(), r.i());
                break;
            case CMD_TIME_SURFACE:
                // The fields must be read in the order the band sends them; reordering these
                // statements would put values in the wrong fields.
                var.dateFormat = r.i();
                var.timeFormat = r.i();
                var.batteryShow = r.i();
                var.lunarFormat = r.i();
                var.screenFormat = r.i();
                var.backgroundStyle = r.i();
                var.sportDataShow = r.i();
                var.usernameFormat = r.i();
                break;
            case CMD_SCREEN_BRIGHTNESS:
                var.screenBrightness = r.i();
                break;
            case CMD_BATTERY_POWER:
                var.batteryPower = r.i();
                break;
            case CMD_LANGUAGE:
                var.language = r.s();
                break;
            case CMD_UNIT:
                var.unit = r.i();
                break;
            case CMD_SPECIFIC_UNIT:
                var.specificApplicationType = r.i();
                var.specificUnitType = r.i();
                var.specificApplicationValue = r.i();
                break;
            case CMD_USER_INFO:
                var.sex = r.i();
                var.age = r.i();
                var.height = r.i();
                var.weight = r.i();
                break;
            case CMD_GOAL:
                var.stepGoalsValue = r.i();
                var.calorieGoalsValue = r.i();
                var.distanceGoalsValue = r.i();
                var.sleepGoalsValue = r.i();
                var.sportTimeGoalsValue = r.i();
                break;
            case CMD_SPORT_SLEEP_MODE:
                var.sportSleepMode = r.i();
                break;
            case CMD_DATA_COUNT:
                var.sportCount = r.i();
                var.sleepCount = r.i();
                var.heartRateCount = r.i();
                var.moodCount = r.i();
                var.bloodPressureCount = r.i();
                break;
            case CMD_SPORT_DATA:
                // Each record is a fixed 20 bytes. A payload that is not a multiple of 20 throws
                // on its last record, and the whole answer fails with nothing stored.
                var.sportBTDataList = r.records(SPORT_RECORD_SIZE, -1);
                break;
            case CMD_SLEEP_DATA:
                // Each sleep record's length depends on the entry count stored in its own head;
                // see records().
                var.sleepBTDataList = r.records(SLEEP_RECORD_HEAD, SLEEP_RECORD_HEAD - 4);
                break;
            case CMD_HEART_RATE_DATA:
                var.heartRateBTDataList = r.records(HEART_RATE_RECORD_SIZE, -1);
                break;
            case CMD_AUTO_SLEEP:
                var.bedTimeHour = r.i();
                var.bedTimeMin = r.i();
                var.awakeTimeHour = r.i();
                var.awakeTimeMin = r.i();
                var.remindSleepCycle = r.i();
                break;
            case CMD_HEART_RATE_COUNT:
                var.heartRateCount = r.i();
                break;
            case CMD_HEART_RATE_FREQUENCY:
                var.heartRateFrequency = r.i();
                break;
            case CMD_HEART_RATE_ALARM:
                // Values that are ints on the band become booleans here: any nonzero value means
                // on.
                var.heartRateAutoTrackSwitch = r.i() != 0;
                var.heartRateMaxValue = r.i();
                var.heartRateMinValue = r.i();
                break;
            case CMD_INACTIVITY_ALERT:
                var.inactivityAlertSwitch = r.i() != 0;
                var.inactivityAlertCycle = r.i();
                var.inactivityAlertInterval = r.i();
                var.inactivityAlertStartHour = r.i();
                var.inactivityAlertStartMin = r.i();
                var.inactivityAlertEndHour = r.i();
                var.inactivityAlertEndMin = r.i();
                var.inactivityAlertStep = r.i();
                break;
            case CMD_CALORIES_TYPE:
                var.caloriesType = r.i();
                break;
            case CMD_SWITCHES:
                // in the order of SettingType.SWITCH_* numbers, which is SwitchType's order
                var.antiLostSwitch = r.b();
                var.autoSyncSwitch = r.b();
                var.sleepSwitch = r.b();
                var.autoSleepSwitch = r.b();
                var.incomeCallSwitch = r.b();
                var.missCallSwitch = r.b();
                var.smsSwitch = r.b();
                var.socialSwitch = r.b();
                var.emailSwitch = r.b();
                var.calendarSwitch = r.b();
                var.sedentarySwitch = r.b();
                var.lowPowerSwitch = r.b();
                var.secondRemindSwitch = r.b();
                var.ringSwitch = r.b();
                var.raiseWakeSwitch = r.b();
                var.goalAchievedSwitch = r.b();
                var.realHeartRateSwitch = r.b();
                var.superAlarmClockSwitch = r.b();
                var.heartRateMonitorSwitch = r.b();
                break;
            case CMD_REMINDER_COUNT:
                var.remindCount = r.i();
                break;
            case CMD_REMINDER_LIST:
                List<ReminderBT> reminders = new ArrayList<>();
                // Entries are read until the payload is used up. They have no present flag, unlike
                // the reminders PayloadBuilder writes for setReminder, and all four protocols are
                // read with this same layout.
                while (r.left() > 0) {
                    reminders.add(r.reminder());
                }
                var.reminderBTDataList = reminders;
                break;
            case CMD_PHOTO_ATTRIBUTE:
                var.photoDateTime = r.s();
                var.photoName = r.s();
                var.photoID = r.s();
                break;
            case CMD_TEST_FLASH:
                // The band's int result decides success: 0 means the test passed. Nothing is
                // stored in the BluetoothVar.
                return r.i() == 0;
            case CMD_TEST_SENSOR:
                var.sensorX = r.i();
                var.sensorY = r.i();
                var.sensorZ = r.i();
                break;
            // Any query command without a case here fails on every answer, so a new query needs
            // its own case.
            default:
                return false;
        }
        return true;
    }

    /**
     * A frame the band sent by itself.
     */
    private void onBandFrame(String address, int cmd, byte[] payload) {
        switch (cmd) {
            case CMD_REAL_TIME_HEART_RATE:
                PayloadReader r = new PayloadReader(payload);
                BluetoothVar var = vars.get(address);
                // Updated in place, with no listener call, so callers see the value only by
                // reading the BluetoothVar.
                var.realTimeHeartRateValue = r.i();
                // The second int is read as unsigned seconds and turned into milliseconds. A raw
                // value of 0x80000000 becomes 2147483648 seconds instead of going negative.
                var.realTimeHeartRateTime = (r.i() & 0xFFFFFFFFL) * 1000L;
                break;
            case CMD_TRANSPARENT_DATA:
                // The payload is delivered without the frame's head, command, flag, length or end
                // byte.
                deliver(transparentCallback, payload);
                break;
            case CMD_DATA_8002:
                deliver(callback8002, payload);
                break;
            case CMD_DATA_8004:
                deliver(callback8004, payload);
                break;
            case CMD_SENSOR_DATA:
            case CMD_DEVICE_EVENT:
                // The command byte goes in front of the payload; for example, payload 05 from
                // CMD_DEVICE_EVENT reaches the listener as 42 05.
                byte[] event = new byte[payload.length + 1];
                event[0] = (byte) cmd;
                System.arraycopy(payload, 0, event, 1, payload.length);
                deliver(deviceEventCallback, event);
                break;
            default:
                // answers to requests nobody waits for (song name, custom frames, results)
                break;
        }
    }

    /**
     * Listeners are called on the handler's main thread, and nothing happens when no listener is
     * set.
     */
    private void deliver(IListenDeviceDataCallback callback, byte[] data) {
        if (callback != null) {
            callback.getDeviceData(data);
        }
    }

    @Override
    public void registerTransparentPassage(IListenDeviceDataCallback callback) {
        // Receives the payloads of CMD_TRANSPARENT_DATA frames the band sends by itself.
        transparentCallback = callback;
    }

    @Override
    public void register8002CallBack(IListenDeviceDataCallback callback) {
        callback8002 = callback;
    }

    @Override
    public void register8004CallBack(IListenDeviceDataCallback callback) {
        callback8004 = callback;
    }

    /**
     * Band events (presses, sensor packets), each handed on as the command byte followed by the
     * frame's payload.
     */
    @Override
    public void registerDeviceEventCallBack(IListenDeviceDataCallback callback) {
        // A single slot for both event commands; see onBandFrame.
        deviceEventCallback = callback;
    }

    /**
     * Writes bytes to the band as they are, answered or not.
     */
    @Override
    public void sendCustomLeaf(byte[] data, boolean isWrite, int deviceType, String address) {
        // Bypasses the queue, framing and timeout, so these bytes can be written while a queued
        // request awaits its answer. A band frame they cause whose command matches the current
        // request is taken as that request's answer.
        Link link = address == null ? null : links.get(address);
        if (link != null && link.ready && data != null) {
            write(link, data, isWrite);
        }
    }

    @Override
    public void clearSendCommand(String address) {
        // Only waiting requests are removed, and they get no callback at all. The in-flight
        // request keeps its timeout and still hears onSuccess or onFail.
        Link link = address == null ? null : links.get(address);
        if (link != null) {
            link.queue.clear();
        }
    }

    // endregion

    // region - device

    @Override
    public void getWatchID(IBluetoothResultCallback callback, int deviceType, String address) {
        // Like every query here, the result is not passed to the callback. On onSuccess it is in
        // the address's BluetoothVar, here watchID, which getBluetoothVarByMAC returns.
        query(callback, CMD_WATCH_ID, null, DEFAULT_RETRY, address);
    }

    @Override
    public void getDeviceVersion(IBluetoothResultCallback callback, int deviceType, String address) {
        query(callback, CMD_DEVICE_VERSION, null, DEFAULT_RETRY, address);
    }

    @Override
    public void getDateTime(IBluetoothResultCallback callback, int deviceType, String address) {
        query(callback, CMD_DATE_TIME, null, DEFAULT_RETRY, address);
    }

    /**
     * Eleven ints make a 44-byte payload and a 50-byte frame.
     */
    @Override
    public void setDateTime(IBluetoothResultCallback callback, int year, int month, int day, int hour, int minute, int second, int msecond, int symbol, int zoneHour, int zoneMinute, int ampm, int deviceType, String address) {
        set(callback, CMD_DATE_TIME, new PayloadBuilder().i(year, month, day, hour, minute, second, msecond, symbol, zoneHour, zoneMinute, ampm), DEFAULT_RETRY, address);
    }

    @Override
    public void getTimeSurfaceSetting(IBluetoothResultCallback callback, int deviceType, String address) {
        query(callback, CMD_TIME_SURFACE, null, DEFAULT_RETRY, address);
    }

    /**
     * Eight ints in the same order readAnswer reads them back for a query: 32 payload bytes.
     */
    @Override
    public void setTimeSurfaceSetting(IBluetoothResultCallback callback, int dateFormat, int timeFormat, int batteryShow, int lunarFormat, int screenFormat, int backgroundStyle, int sportDataShow, int usernameFormat, int deviceType, String address) {
        set(callback, CMD_TIME_SURFACE, new PayloadBuilder().i(dateFormat, timeFormat, batteryShow, lunarFormat, screenFormat, backgroundStyle, sportDataShow, usernameFormat), DEFAULT_RETRY, address);
    }

    @Override
    public void getScreenBrightness(IBluetoothResultCallback callback, int deviceType, String address) {
        query(callback, CMD_SCREEN_BRIGHTNESS, null, DEFAULT_RETRY, address);
    }

    @Override
    public void setScreenBrightness(IBluetoothResultCallback callback, int screenBrightness, int deviceType, String address) {
        set(callback, CMD_SCREEN_BRIGHTNESS, new PayloadBuilder().i(screenBrightness), DEFAULT_RETRY, address);
    }

    @Override
    public void getBatteryPower(IBluetoothResultCallback callback, int deviceType, String address) {
        query(callback, CMD_BATTERY_POWER, null, DEFAULT_RETRY, address);
    }

    @Override
    public void getLanguage(IBluetoothResultCallback callback, int deviceType, String address) {
        query(callback, CMD_LANGUAGE, null, DEFAULT_RETRY, address);
    }

    /**
     * A null language goes out as a zero-length string, the two bytes 00 00.
     */
    @Override
    public void setLanguage(IBluetoothResultCallback callback, String language, int deviceType, String address) {
        set(callback, CMD_LANGUAGE, new PayloadBuilder().s(language), DEFAULT_RETRY, address);
    }

    @Override
    public void getUnit(IBluetoothResultCallback callback, int deviceType, String address) {
        query(callback, CMD_UNIT, null, DEFAULT_RETRY, address);
    }

    @Override
    public void setUnit(IBluetoothResultCallback callback, int unit, int deviceType, String address) {
        set(callback, CMD_UNIT, new PayloadBuilder().i(unit), DEFAULT_RETRY, address);
    }

    @Override
    public void restoreFactory(IBluetoothResultCallback callback, int deviceType, String address) {
        set(callback, CMD_RESTORE_FACTORY, null, DEFAULT_RETRY, address);
    }

    @Override
    public void enterUpdateMode(IBluetoothResultCallback callback, int deviceType, String[] addresses) {
        // One request per address, all sharing the callback, so it hears once for each address,
        // and an address that is not connected fails on its own.
        for (String address : addresses) {
            set(callback, CMD_UPDATE_MODE, null, DEFAULT_RETRY, address);
        }
    }

    /**
     * Each image's address block followed by its sector count.
     */
    @Override
    public void enterUpdateMode(IBluetoothResultCallback callback, byte[] first, byte firstSectors, byte[] second, byte secondSectors, byte[] third, byte thirdSectors, int deviceType, String address) {
        // raw skips null arrays, so a missing address block leaves its sector-count byte directly
        // after the previous block.
        PayloadBuilder payload = new PayloadBuilder().raw(first).raw(new byte[]{firstSectors}).raw(second).raw(new byte[]{secondSectors}).raw(third).raw(new byte[]{thirdSectors});
        set(callback, CMD_UPDATE_MODE, payload, DEFAULT_RETRY, address);
    }

    @Override
    public void enterUpdateMode(IBluetoothResultCallback callback, byte[] image, int deviceType, String[] addresses) {
        // The same image bytes are sent as the payload to each address in turn.
        for (String address : addresses) {
            set(callback, CMD_UPDATE_MODE, new PayloadBuilder().raw(image), DEFAULT_RETRY, address);
        }
    }

    /**
     * One packet of a firmware image: its number (from 0), its bytes, their check.
     */
    @Override
    public void sendFirmwarePacket(IBluetoothResultCallback callback, int index, byte[] data, byte[] check, int retryCount, String address) {
        set(callback, CMD_FIRMWARE_DATA, new PayloadBuilder().i(index).raw(data).raw(check), retryCount, address);
    }

    /**
     * After the last packet: the image's size and the check of the whole image; the band answers
     * 0 when what it took matches them.
     */
    @Override
    public void endFirmwareUpdate(IBluetoothResultCallback callback, int size, byte[] check, int retryCount, String address) {
        set(callback, CMD_FIRMWARE_END, new PayloadBuilder().i(size).raw(check), retryCount, address);
    }

    @Override
    public void setShockStrength(IBluetoothResultCallback callback, int shockStrength, int deviceType, String address) {
        set(callback, CMD_SHOCK_STRENGTH, new PayloadBuilder().i(shockStrength), DEFAULT_RETRY, address);
    }

    /**
     * Two ints, type then accept: an eight-byte payload.
     */
    @Override
    public void controlDevice(IBluetoothResultCallback callback, int type, int accept, String address) {
        set(callback, CMD_CONTROL_DEVICE, new PayloadBuilder().i(type, accept), DEFAULT_RETRY, address);
    }

    @Override
    public void getSpecificApplicationUnit(IBluetoothResultCallback callback, int deviceType, String address) {
        query(callback, CMD_SPECIFIC_UNIT, null, DEFAULT_RETRY, address);
    }

    @Override
    public void setSpecificApplicationUnit(IBluetoothResultCallback callback, int applicationType, int unitType, int unitValue, int deviceType, String address) {
        set(callback, CMD_SPECIFIC_UNIT, new PayloadBuilder().i(applicationType, unitType, unitValue), DEFAULT_RETRY, address);
    }

    /**
     * Unlike the bind start that connect queues, this one carries the caller's callback and retry
     * count, so it waits for the band's status byte.
     */
    @Override
    public void bindStart(IBluetoothResultCallback callback, int retryCount, String address) {
        set(callback, CMD_BIND_START, null, retryCount, address);
    }

    @Override
    public void bindEnd(IBluetoothResultCallback callback, int retryCount, String address) {
        set(callback, CMD_BIND_END, null, retryCount, address);
    }

    // endregion

    // region - user and health

    @Override
    public void getUserInfo(IBluetoothResultCallback callback, int retryCount, String address) {
        // On success, sex, age, height and weight are in the BluetoothVar, weight in tenths of a
        // kilogram.
        query(callback, CMD_USER_INFO, null, retryCount, address);
    }

    /**
     * @param weight tenths of a kilogram
     */
    @Override
    public void setUserInfo(IBluetoothResultCallback callback, int sex, int age, int height, int weight, int retryCount, String address) {
        set(callback, CMD_USER_INFO, new PayloadBuilder().i(sex, age, height, weight), retryCount, address);
    }

    /**
     * The answer carries all five goals, read into the BluetoothVar in order: steps, calories,
     * distance, sleep and sport time.
     */
    @Override
    public void getGoal(IBluetoothResultCallback callback, int deviceType, String address) {
        query(callback, CMD_GOAL, null, DEFAULT_RETRY, address);
    }

    /**
     * Sets one goal at a time as a type and value pair, eight payload bytes, while the query
     * answer returns all five.
     */
    @Override
    public void setGoal(IBluetoothResultCallback callback, int type, int value, int deviceType, String address) {
        set(callback, CMD_GOAL, new PayloadBuilder().i(type, value), DEFAULT_RETRY, address);
    }

    @Override
    public void getSportSleepMode(IBluetoothResultCallback callback, int deviceType, String address) {
        query(callback, CMD_SPORT_SLEEP_MODE, null, DEFAULT_RETRY, address);
    }

    @Override
    public void getAllDataTypeCount(IBluetoothResultCallback callback, int deviceType, String address) {
        query(callback, CMD_DATA_COUNT, null, DEFAULT_RETRY, address);
    }

    /**
     * The count goes out as a four-byte int; the answer is split into 20-byte records stored in
     * sportBTDataList.
     */
    @Override
    public void getSportData(IBluetoothResultCallback callback, int count, int deviceType, String address) {
        query(callback, CMD_SPORT_DATA, new PayloadBuilder().i(count), DEFAULT_RETRY, address);
    }

    /**
     * A set with no payload; success means the band answered status 0.
     */
    @Override
    public void deleteSportData(IBluetoothResultCallback callback, int deviceType, String address) {
        set(callback, CMD_DELETE_SPORT, null, DEFAULT_RETRY, address);
    }

    @Override
    public void getSleepData(IBluetoothResultCallback callback, int count, int deviceType, String address) {
        // The answer's records vary in length; readAnswer splits them by each head's entry count.
        query(callback, CMD_SLEEP_DATA, new PayloadBuilder().i(count), DEFAULT_RETRY, address);
    }

    @Override
    public void deleteSleepData(IBluetoothResultCallback callback, int deviceType, String address) {
        set(callback, CMD_DELETE_SLEEP, null, DEFAULT_RETRY, address);
    }

    @Override
    public void getAutoSleep(IBluetoothResultCallback callback, int deviceType, String address) {
        query(callback, CMD_AUTO_SLEEP, null, DEFAULT_RETRY, address);
    }

    @Override
    public void setAutoSleep(IBluetoothResultCallback callback, int bedHour, int bedMin, int awakeHour, int awakeMin, int cycle, int deviceType, String address) {
        set(callback, CMD_AUTO_SLEEP, new PayloadBuilder().i(bedHour, bedMin, awakeHour, awakeMin, cycle), DEFAULT_RETRY, address);
    }

    @Override
    public void getHeartRateCount(IBluetoothResultCallback callback, int deviceType, String address) {
        query(callback, CMD_HEART_RATE_COUNT, null, DEFAULT_RETRY, address);
    }

    @Override
    public void getHeartRateData(IBluetoothResultCallback callback, int count, int deviceType, String address) {
        // The answer is split into 12-byte records stored in heartRateBTDataList.
        query(callback, CMD_HEART_RATE_DATA, new PayloadBuilder().i(count), DEFAULT_RETRY, address);
    }

    @Override
    public void deleteHeartRateData(IBluetoothResultCallback callback, int deviceType, String address) {
        set(callback, CMD_DELETE_HEART_RATE, null, DEFAULT_RETRY, address);
    }

    @Override
    public void getAutoHeartRateFrequency(IBluetoothResultCallback callback, int deviceType, String address) {
        query(callback, CMD_HEART_RATE_FREQUENCY, null, DEFAULT_RETRY, address);
    }

    @Override
    public void setAutoHeartRateFrequency(IBluetoothResultCallback callback, int frequency, int deviceType, String address) {
        set(callback, CMD_HEART_RATE_FREQUENCY, new PayloadBuilder().i(frequency), DEFAULT_RETRY, address);
    }

    @Override
    public void getHeartRateAlarmThreshold(IBluetoothResultCallback callback, int deviceType, String address) {
        query(callback, CMD_HEART_RATE_ALARM, null, DEFAULT_RETRY, address);
    }

    /**
     * The switch goes out as an int; the query answer reads it back as a boolean that is true for
     * any nonzero value.
     */
    @Override
    public void setHeartRateAlarmThreshold(IBluetoothResultCallback callback, int autoTrackSwitch, int maxValue, int minValue, int deviceType, String address) {
        set(callback, CMD_HEART_RATE_ALARM, new PayloadBuilder().i(autoTrackSwitch, maxValue, minValue), DEFAULT_RETRY, address);
    }

    @Override
    public void getInactivityAlert(IBluetoothResultCallback callback, int deviceType, String address) {
        query(callback, CMD_INACTIVITY_ALERT, null, DEFAULT_RETRY, address);
    }

    @Override
    public void setInactivityAlert(IBluetoothResultCallback callback, int enable, int cycle, int interval, int startHour, int startMin, int endHour, int endMin, int step, int deviceType, String address) {
        set(callback, CMD_INACTIVITY_ALERT, new PayloadBuilder().i(enable, cycle, interval, startHour, startMin, endHour, endMin, step), DEFAULT_RETRY, address);
    }

    @Override
    public void getCaloriesType(IBluetoothResultCallback callback, int deviceType, String address) {
        query(callback, CMD_CALORIES_TYPE, null, DEFAULT_RETRY, address);
    }

    /**
     * Sent as one byte, 1 for active only, while the query answer reads caloriesType as a
     * four-byte int.
     */
    @Override
    public void setCaloriesType(IBluetoothResultCallback callback, boolean activeOnly, int deviceType, String address) {
        set(callback, CMD_CALORIES_TYPE, new PayloadBuilder().b(activeOnly), DEFAULT_RETRY, address);
    }

    // endregion

    // region - switches and reminders

    @Override
    public void getSwitchSetting(IBluetoothResultCallback callback, int retryCount, String address) {
        // The answer is nineteen single-byte flags, read in the field order of BluetoothVar.
        query(callback, CMD_SWITCHES, null, retryCount, address);
    }

    /**
     * The index as an int, then one byte for on or off. Index 3 switched on gives 03 00 00 00 01.
     */
    @Override
    public void setSwitchSetting(IBluetoothResultCallback callback, int index, boolean on, int retryCount, String address) {
        set(callback, CMD_SWITCHES, new PayloadBuilder().i(index).b(on), retryCount, address);
    }

    @Override
    public void getReminderCount(IBluetoothResultCallback callback, int retryCount, String address) {
        query(callback, CMD_REMINDER_COUNT, null, retryCount, address);
    }

    /**
     * The four reminder list forms differ in the protocol (SettingType.REMINDER_PROTOCOL_*) they
     * ask the band for.
     */
    @Override
    public void getReminder(IBluetoothResultCallback callback, int count, int retryCount, String address) {
        // The first int selects the protocol, here 0, and the second is the count. Only the
        // request differs between the four forms; the answer is parsed the same way for each.
        query(callback, CMD_REMINDER_LIST, new PayloadBuilder().i(0, count), retryCount, address);
    }

    @Override
    public void getReminderExDate(IBluetoothResultCallback callback, int count, int retryCount, String address) {
        query(callback, CMD_REMINDER_LIST, new PayloadBuilder().i(1, count), retryCount, address);
    }

    @Override
    public void getReminderExShock(IBluetoothResultCallback callback, int count, int retryCount, String address) {
        query(callback, CMD_REMINDER_LIST, new PayloadBuilder().i(2, count), retryCount, address);
    }

    @Override
    public void getReminderExDateShock(IBluetoothResultCallback callback, int count, int retryCount, String address) {
        query(callback, CMD_REMINDER_LIST, new PayloadBuilder().i(3, count), retryCount, address);
    }

    /**
     * @param action   SettingType.REMINDER_ACTION_*
     * @param protocol SettingType.REMINDER_PROTOCOL_*
     */
    @Override
    public void setReminder(IBluetoothResultCallback callback, int action, ReminderBT old, ReminderBT reminder, int protocol, int retryCount, String address) {
        set(callback, CMD_REMINDER_SET, new PayloadBuilder().i(action, protocol).reminder(old).reminder(reminder), retryCount, address);
    }

    // endregion

    // region - features

    @Override
    public void watchMoveKeep(IBluetoothResultCallback callback, boolean flagged, boolean cleanUp, int type, int retryCount, String address) {
        set(callback, CMD_WATCH_MOVE_KEEP, new PayloadBuilder().b(flagged).b(cleanUp).i(type), retryCount, address);
    }

    /**
     * Two one-byte flags, then notKeep as an int: a six-byte payload.
     */
    @Override
    public void watchMoveOne(IBluetoothResultCallback callback, boolean flagged, boolean isKm, int notKeep, int retryCount, String address) {
        set(callback, CMD_WATCH_MOVE_ONE, new PayloadBuilder().b(flagged).b(isKm).i(notKeep), retryCount, address);
    }

    /**
     * Sent without a callback, so pump does not wait. The band's reply with this command goes to
     * onBandFrame and is ignored, and when the band is not connected nothing reports the failure.
     */
    @Override
    public void sendSongName(boolean isPlaying, String songName, int retryCount, String address) {
        set(null, CMD_SONG_NAME, new PayloadBuilder().b(isPlaying).s(songName), retryCount, address);
    }

    /**
     * @param length payload length: packet number, picture bytes and check bytes
     */
    @Override
    public void sendOTAPhoto(IBluetoothResultCallback callback, int length, byte[] index, byte[] data, byte[] check, int retryCount, String address) {
        // length must be at least the sum of the three arrays, or put throws
        // BufferOverflowException to the caller. A larger length leaves zero bytes at the end. For
        // example, a 2-byte index, 16 bytes of data and a 1-byte check need a length of 19.
        byte[] payload = ByteBuffer.allocate(length).put(index).put(data).put(check).array();
        set(callback, CMD_PHOTO_DATA, new PayloadBuilder().raw(payload), retryCount, address);
    }

    @Override
    public void getPhotoAttribute(IBluetoothResultCallback callback, int retryCount, String address) {
        query(callback, CMD_PHOTO_ATTRIBUTE, null, retryCount, address);
    }

    @Override
    public void setPhotoAttribute(IBluetoothResultCallback callback, int width, int height, int groupCount, String name, String blocks, int retryCount, String address) {
        set(callback, CMD_PHOTO_ATTRIBUTE, new PayloadBuilder().i(width, height, groupCount).s(name).s(blocks), retryCount, address);
    }

    /**
     * Sent without a callback, like the SOS result below, so no answer is awaited and no failure
     * is reported.
     */
    @Override
    public void sendNFCDataResult(int result, int retryCount, String address) {
        set(null, CMD_NFC_RESULT, new PayloadBuilder().i(result), retryCount, address);
    }

    @Override
    public void sendSOSResult(int result, int retryCount, String address) {
        set(null, CMD_SOS_RESULT, new PayloadBuilder().i(result), retryCount, address);
    }

    /**
     * The caller's bytes go inside a normal frame with command 0x80 and wait for a status byte.
     * Transparent data the band sends by itself arrives under 0x81 instead.
     */
    @Override
    public void sendCheckTransparentCommand(IBluetoothResultCallback callback, byte[] data, int retryCount, String address) {
        set(callback, CMD_TRANSPARENT, new PayloadBuilder().raw(data), retryCount, address);
    }

    // endregion

    // region - messages

    @Override
    public void sendIncomeCall(IBluetoothResultCallback callback, String number, int retryCount, String address) {
        set(callback, CMD_INCOME_CALL, new PayloadBuilder().s(number), retryCount, address);
    }

    /**
     * An empty payload; the band's status byte alone decides success.
     */
    @Override
    public void sendOffHook(IBluetoothResultCallback callback, int retryCount, String address) {
        set(callback, CMD_OFF_HOOK, null, retryCount, address);
    }

    /**
     * The number as a length-prefixed string, then the count as an int.
     */
    @Override
    public void sendMissCall(IBluetoothResultCallback callback, String number, int count, int retryCount, String address) {
        set(callback, CMD_MISS_CALL, new PayloadBuilder().s(number).i(count), retryCount, address);
    }

    /**
     * @param time epoch seconds
     */
    @Override
    public void sendSMS(IBluetoothResultCallback callback, String number, String content, int time, int count, int retryCount, String address) {
        set(callback, CMD_SMS, new PayloadBuilder().s(number).s(content).i(time, count), retryCount, address);
    }

    /**
     * Two strings, then time, type and count as three ints.
     */
    @Override
    public void sendSocial(IBluetoothResultCallback callback, String name, String content, int time, int type, int count, int retryCount, String address) {
        set(callback, CMD_SOCIAL, new PayloadBuilder().s(name).s(content).i(time, type, count), retryCount, address);
    }

    @Override
    public void sendEmailCount(IBluetoothResultCallback callback, int count, int retryCount, String address) {
        set(callback, CMD_EMAIL_COUNT, new PayloadBuilder().i(count), retryCount, address);
    }

    /**
     * The title as a string, then time and type as two ints.
     */
    @Override
    public void sendCalendar(IBluetoothResultCallback callback, String title, int time, int type, int retryCount, String address) {
        set(callback, CMD_CALENDAR, new PayloadBuilder().s(title).i(time, type), retryCount, address);
    }

    @Override
    public void sendCalendarCount(IBluetoothResultCallback callback, int count, int retryCount, String address) {
        set(callback, CMD_CALENDAR_COUNT, new PayloadBuilder().i(count), retryCount, address);
    }

    @Override
    public void sendMessagePushEx(IBluetoothResultCallback callback, String title, String content, int time, int type, int category, int retryCount, String address) {
        set(callback, CMD_MESSAGE_PUSH_EX, new PayloadBuilder().s(title).s(content).i(time, type, category), retryCount, address);
    }

    /**
     * The city, the number of days, then each day's unit, current, min, max and type.
     */
    @Override
    public void sendWeather(IBluetoothResultCallback callback, List<WeatherBT> weathers, String city, int retryCount, String address) {
        // weathers must not be null. The city is followed by the day count and 20 bytes per day;
        // for example, city "AB" with three days gives 4 + 4 + 60 = 68 payload bytes and a 74-byte
        // frame.
        PayloadBuilder payload = new PayloadBuilder().s(city).i(weathers.size());
        for (WeatherBT w : weathers) {
            payload.i(w.unit, w.current, w.min, w.max, w.type);
        }
        set(callback, CMD_WEATHER, payload, retryCount, address);
    }

    // endregion

    // region - factory tests

    @Override
    public void testFlash(IBluetoothResultCallback callback, int retryCount, String address) {
        // A query whose answer is a single int; readAnswer reports success only when it is 0.
        query(callback, CMD_TEST_FLASH, null, retryCount, address);
    }

    @Override
    public void testLCD(IBluetoothResultCallback callback, int value, int retryCount, String address) {
        set(callback, CMD_TEST_LCD, new PayloadBuilder().i(value), retryCount, address);
    }

    @Override
    public void testSensor(IBluetoothResultCallback callback, int retryCount, String address) {
        // On success the three axis values are in sensorX, sensorY and sensorZ.
        query(callback, CMD_TEST_SENSOR, null, retryCount, address);
    }

    /**
     * One byte, 1 for on and 0 for off.
     */
    @Override
    public void testShock(IBluetoothResultCallback callback, boolean on, int retryCount, String address) {
        set(callback, CMD_TEST_SHOCK, new PayloadBuilder().b(on), retryCount, address);
    }

    @Override
    public void testTouch(IBluetoothResultCallback callback, int value, int retryCount, String address) {
        set(callback, CMD_TEST_TOUCH, new PayloadBuilder().i(value), retryCount, address);
    }

    // endregion

    // region - payloads

    /**
     * Builds a payload.
     */
    private static final class PayloadBuilder {
        /**
         * ByteArrayOutputStream.write(int) keeps only the low eight bits, which is what the shifts
         * below rely on.
         */
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        /**
         * Each int goes out low byte first: 0x01020304 becomes 04 03 02 01, and -1 becomes FF FF
         * FF FF.
         */
        PayloadBuilder i(int... values) {
            for (int v : values) {
                out.write(v);
                out.write(v >> 8);
                out.write(v >> 16);
                out.write(v >> 24);
            }
            return this;
        }

        PayloadBuilder b(boolean value) {
            out.write(value ? 1 : 0);
            return this;
        }

        /**
         * The prefix counts UTF-8 bytes, not characters: "ab" becomes 02 00 61 62, and null or
         * empty becomes 00 00.
         */
        PayloadBuilder s(String value) {
            byte[] text = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
            out.write(text.length);
            out.write(text.length >> 8);
            out.write(text, 0, text.length);
            return this;
        }

        /**
         * Copies the bytes with no length prefix, so the reader must know the size from elsewhere;
         * null adds nothing.
         */
        PayloadBuilder raw(byte[] value) {
            if (value != null) {
                out.write(value, 0, value.length);
            }
            return this;
        }

        /**
         * A present flag, then id, type, year, month, day, hour, min, cycle, status, shock and
         * content.
         */
        PayloadBuilder reminder(ReminderBT r) {
            // A null reminder is the single byte 00. Otherwise 01 is followed by nine ints (36
            // bytes), the shock byte and the content string: 40 bytes plus the content's UTF-8
            // length.
            b(r != null);
            if (r != null) {
                i(r.id, r.type, r.year, r.month, r.day, r.hour, r.min, r.cycle, r.status).b(r.shock).s(r.content);
            }
            return this;
        }

        /**
         * Returns a new array each call, so later writes to the builder do not change bytes
         * already framed.
         */
        byte[] bytes() {
            return out.toByteArray();
        }
    }

    /**
     * Reads a payload.
     */
    private static final class PayloadReader {
        /**
         * Little-endian, to match PayloadBuilder. Reading past the end throws
         * BufferUnderflowException, which onFrame treats as a failed request.
         */
        private final ByteBuffer buf;

        PayloadReader(byte[] payload) {
            buf = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        }

        int i() {
            return buf.getInt();
        }

        boolean b() {
            return buf.get() != 0;
        }

        String s() {
            // The length is taken unsigned, so FF FF means 65535 bytes, not -1.
            byte[] text = new byte[buf.getShort() & 0xFFFF];
            buf.get(text);
            return new String(text, StandardCharsets.UTF_8);
        }

        int left() {
            return buf.remaining();
        }

        /**
         * Splits the rest into records of size bytes, each grown by eight bytes per entry when
         * countAt names the offset of an entry count.
         */
        List<byte[]> records(int size, int countAt) {
            // Stops only when the payload is used up, so trailing bytes too short for a record
            // make the final get throw, and the whole answer fails.
            List<byte[]> records = new ArrayList<>();
            while (buf.remaining() > 0) {
                // The absolute getInt reads the count at the record's start plus countAt without
                // moving the position. With size 20, countAt 16 and a count of 2, the record is 36
                // bytes.
                int length = countAt < 0 ? size : size + 8 * buf.getInt(buf.position() + countAt);
                byte[] record = new byte[length];
                buf.get(record);
                records.add(record);
            }
            return records;
        }

        /**
         * Reads fields in the same order PayloadBuilder.reminder writes them, but without the
         * leading present flag.
         */
        ReminderBT reminder() {
            ReminderBT r = new ReminderBT();
            r.id = i();
            r.type = i();
            r.year = i();
            r.month = i();
            r.day = i();
            r.hour = i();
            r.min = i();
            r.cycle = i();
            r.status = i();
            r.shock = b();
            r.content = s();
            return r;
        }
    }

    // endregion
}
