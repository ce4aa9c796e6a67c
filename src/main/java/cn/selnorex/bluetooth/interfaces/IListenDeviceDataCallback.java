package cn.selnorex.bluetooth.interfaces;

/**
 * Receives data the band sends by itself (transparent data, 8002/8004 data, device events).
 */
public interface IListenDeviceDataCallback {

    void getDeviceData(byte[] data);
}
