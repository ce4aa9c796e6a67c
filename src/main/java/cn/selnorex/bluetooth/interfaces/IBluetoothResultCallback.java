package cn.selnorex.bluetooth.interfaces;

/**
 * Answer to one request sent to the band: onSuccess once the band has answered the request's
 * command, onFail when it did not answer after the retries or refused the request.
 */
public interface IBluetoothResultCallback {

    void onSuccess(String address);

    void onFail(String address);
}
