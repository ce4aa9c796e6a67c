package com.jalnovel.fireflydevice;

/**
 * One device: the coder for its messages, the observers of its replies, and the executor that
 * runs its tasks.
 */
public class FDFireflyIce {
    public FDFireflyIceCoder coder;
    public FDFireflyIceObservable observable;
    public FDExecutor executor;

    public FDFireflyIce() {
        observable = new FDFireflyIceObservable();
        observable.addObserverInterface(FDFireflyIceObserver.class);
        coder = new FDFireflyIceCoder();
        executor = new FDExecutor();
    }
}
