package com.jalnovel.fireflydevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the FireflyIce command messages and hands each received message to the command
 * registered for its first byte. The device answers each command with the same code.
 */
public class FDFireflyIceCoder {

    public static final byte PING = 1;
    public static final byte GET_PROPERTIES = 2;
    public static final byte LOCK = 3;
    public static final byte SYNC = 4;
    public static final byte SYNC_ACK = 5;

    public static final int PROPERTY_VERSION = 0x00000001;

    public interface Command {
        void execute(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDBinary binary);
    }

    Map<Byte, Command> commands = new HashMap<Byte, Command>();

    public FDFireflyIceCoder() {
        setCommand(PING, (fireflyIce, channel, binary) ->
                observer(fireflyIce).fireflyIcePing(fireflyIce, channel, binary.getRemainingData()));
        setCommand(GET_PROPERTIES, (fireflyIce, channel, binary) -> {
            int mask = binary.getUInt32();
            if ((mask & PROPERTY_VERSION) != 0) {
                FDFireflyIceVersion version = new FDFireflyIceVersion();
                version.capabilities = binary.getUInt32();
                observer(fireflyIce).fireflyIceVersion(fireflyIce, channel, version);
            }
        });
        setCommand(LOCK, (fireflyIce, channel, binary) -> {
            FDFireflyIceLock lock = new FDFireflyIceLock();
            lock.identifier = FDFireflyIceLock.Identifier.values()[binary.getUInt8()];
            lock.operation = FDFireflyIceLock.Operation.values()[binary.getUInt8()];
            lock.owner = binary.getString8();
            observer(fireflyIce).fireflyIceLock(fireflyIce, channel, lock);
        });
        setCommand(SYNC, (fireflyIce, channel, binary) ->
                observer(fireflyIce).fireflyIceSync(fireflyIce, channel, binary));
    }

    static FDFireflyIceObserver observer(FDFireflyIce fireflyIce) {
        return fireflyIce.observable.as(FDFireflyIceObserver.class);
    }

    /**
     * A later command for the same code replaces the earlier one.
     */
    public void setCommand(byte code, Command command) {
        commands.put(code, command);
    }

    /**
     * One message received from the device. Codes with no command are dropped.
     */
    public void fireflyIceChannelPacket(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, byte[] data) {
        FDBinary binary = new FDBinary(data);
        Command command = commands.get(binary.getUInt8());
        if (command != null) {
            command.execute(fireflyIce, channel, binary);
        }
    }

    static void send(FDFireflyIceChannel channel, FDBinary binary) {
        channel.fireflyIceChannelSend(FDBinary.toByteArray(binary.dataValue()));
    }

    /**
     * The device echoes data back once it has answered everything sent before.
     */
    public void sendPing(FDFireflyIceChannel channel, byte[] data) {
        FDBinary binary = new FDBinary();
        binary.putUInt8(PING);
        binary.putData(data);
        send(channel, binary);
    }

    public void sendGetProperties(FDFireflyIceChannel channel, int mask) {
        FDBinary binary = new FDBinary();
        binary.putUInt8(GET_PROPERTIES);
        binary.putUInt32(mask);
        send(channel, binary);
    }

    public void sendLock(FDFireflyIceChannel channel, FDFireflyIceLock.Identifier identifier, FDFireflyIceLock.Operation operation) {
        FDBinary binary = new FDBinary();
        binary.putUInt8(LOCK);
        binary.putUInt8((byte) identifier.ordinal());
        binary.putUInt8((byte) operation.ordinal());
        send(channel, binary);
    }

    /**
     * Asks for the oldest record the device has stored.
     */
    public void sendSync(FDFireflyIceChannel channel) {
        FDBinary binary = new FDBinary();
        binary.putUInt8(SYNC);
        send(channel, binary);
    }

    /**
     * Tells the device that the record with this id is taken, so it deletes it.
     */
    public void sendSyncAck(FDFireflyIceChannel channel, int id) {
        FDBinary binary = new FDBinary();
        binary.putUInt8(SYNC_ACK);
        binary.putUInt32(id);
        send(channel, binary);
    }
}
