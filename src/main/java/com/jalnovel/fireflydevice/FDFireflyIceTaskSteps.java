package com.jalnovel.fireflydevice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Logger;

/**
 * A task on the device's executor made of named steps. While it runs it observes the device.
 * next(name) pings the device and runs the public no-argument method of that name when the ping
 * comes back, that is once the device has answered everything sent before it; only the latest
 * next counts. done() ends the task.
 */
public class FDFireflyIceTaskSteps implements FDExecutor.Task, FDFireflyIceObserver {

    static int pingCount;

    public FDFireflyIce fireflyIce;
    public FDFireflyIceChannel channel;
    public int priority;
    public Logger log = Logger.getLogger("FireflyIce");

    FDExecutor executor;
    String step;
    int stepPing;

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void executorTaskStarted(FDExecutor executor) {
        this.executor = executor;
        fireflyIce.observable.addObserver(this);
    }

    @Override
    public void executorTaskSuspended(FDExecutor executor) {
        step = null;
        fireflyIce.observable.removeObserver(this);
    }

    @Override
    public void executorTaskResumed(FDExecutor executor) {
        fireflyIce.observable.addObserver(this);
    }

    public void next(String name) {
        step = name;
        stepPing = ++pingCount;
        FDBinary binary = new FDBinary();
        binary.putUInt32(stepPing);
        fireflyIce.coder.sendPing(channel, FDBinary.toByteArray(binary.dataValue()));
    }

    public void done() {
        step = null;
        fireflyIce.observable.removeObserver(this);
        executor.complete(this);
    }

    @Override
    public void fireflyIcePing(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, byte[] data) {
        if (channel != this.channel || step == null || new FDBinary(data).getUInt32() != stepPing) {
            return;
        }
        String name = step;
        step = null;
        try {
            Method method = getClass().getMethod(name);
            method.setAccessible(true);
            method.invoke(this);
        } catch (InvocationTargetException error) {
            if (error.getCause() instanceof RuntimeException) {
                throw (RuntimeException) error.getCause();
            }
            throw new RuntimeException(error.getCause());
        } catch (ReflectiveOperationException error) {
            throw new RuntimeException(error);
        }
    }

    @Override
    public void fireflyIceVersion(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDFireflyIceVersion version) {
    }

    @Override
    public void fireflyIceLock(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDFireflyIceLock lock) {
    }

    @Override
    public void fireflyIceSync(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDBinary binary) {
    }
}
