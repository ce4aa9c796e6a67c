package com.jalnovel.fireflydevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pulls the records the device has stored, oldest first: decodes each with the decoder of its
 * storage type, hands the result to the delegate, then has the device delete the record. A record
 * of a type with no decoder is deleted without being handed on.
 */
public class FDPullTask extends FDFireflyIceTaskSteps {

    public interface Decoder {
        /**
         * meta is the record's 8-byte header: 32-bit id, 32-bit storage type.
         */
        Object decode(int type, byte[] data, byte[] meta);
    }

    public interface Delegate {
        void pullTaskItems(FDPullTask pullTask, List<Object> items);

        void pullTaskComplete(FDPullTask pullTask);
    }

    public Delegate delegate;
    public String name;
    public Map<Integer, Decoder> decoderByType = new HashMap<Integer, Decoder>();

    /**
     * The four characters in storage order, the first in the low byte.
     */
    public static int FD_STORAGE_TYPE(char a, char b, char c, char d) {
        return (a & 0xff) | (b & 0xff) << 8 | (c & 0xff) << 16 | (d & 0xff) << 24;
    }

    public static FDPullTask pullTask(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, Delegate delegate, String name) {
        FDPullTask task = new FDPullTask();
        task.fireflyIce = fireflyIce;
        task.channel = channel;
        task.delegate = delegate;
        task.name = name;
        return task;
    }

    @Override
    public void executorTaskStarted(FDExecutor executor) {
        super.executorTaskStarted(executor);
        fireflyIce.coder.sendSync(channel);
    }

    @Override
    public void executorTaskResumed(FDExecutor executor) {
        super.executorTaskResumed(executor);
        fireflyIce.coder.sendSync(channel);
    }

    @Override
    public void fireflyIceSync(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDBinary binary) {
        if (channel != this.channel) {
            return;
        }
        if (binary.getUInt8() == 0) {
            FDFireflyDeviceLogger.info(log, "FD010901", name + " pull complete");
            if (delegate != null) {
                delegate.pullTaskComplete(this);
            }
            done();
            return;
        }
        byte[] meta = binary.getDataArray(8);
        FDBinary header = new FDBinary(meta);
        int id = header.getUInt32();
        int type = header.getUInt32();
        byte[] data = binary.getDataArray(binary.getUInt32());
        Decoder decoder = decoderByType.get(type);
        if (decoder == null) {
            FDFireflyDeviceLogger.info(log, "FD010902", name + " no decoder for record type " + Integer.toHexString(type));
        } else if (delegate != null) {
            List<Object> items = new ArrayList<Object>();
            items.add(decoder.decode(type, data, meta));
            delegate.pullTaskItems(this, items);
        }
        fireflyIce.coder.sendSyncAck(channel, id);
        fireflyIce.coder.sendSync(channel);
    }
}
