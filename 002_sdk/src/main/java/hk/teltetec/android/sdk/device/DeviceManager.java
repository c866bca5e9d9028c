/*
 * Declares how multiple devices are found and connected. init takes the Android context before
 * use. scan reports the devices found once its timeout passes, either for all devices or for one
 * DeviceType. instance resolves one DeviceConnection to its device, and connect links several
 * devices at once, given as DeviceConnection objects or as plain addresses. DeviceConnection
 * identifies a target by address alone.
 */
package hk.teltetec.android.sdk.device;

import android.content.Context;

import hk.teltetec.android.sdk.device.callback.BatchDeviceConnectCallback;
import hk.teltetec.android.sdk.device.callback.DeviceManagerScanCallback;
import hk.teltetec.android.sdk.device.enumeration.ConnectType;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;
import hk.teltetec.android.sdk.device.result.DeviceScanResult;

/**
 * 设备管理，便于用户管理多个设备的连接情况
 */
public interface DeviceManager<T extends DeviceScanResult> {
    /**
     * 初始化
     */
    void init(Context context);

    /**
     * 扫描，扫描指定时间后会返回扫描的设备
     * 该方法为所有设备都搜索，如需要特定的只搜索某一类设备，请用 {@link #scan(int, DeviceType,DeviceManagerScanCallback)}
     */
    void scan(int timeout, DeviceManagerScanCallback<T> deviceManagerScanCallback);

    /**
     * 搜索某一类设备
     *
     * @param deviceType                需要搜索的设备类型
     */
    void scan(int timeout, DeviceType deviceType, DeviceManagerScanCallback<T> deviceManagerScanCallback);

    /**
     * 得到指定连接信息对应的设备
     */
    void instance(final DeviceConnection deviceConnection, final DeviceManagerScanCallback<T> deviceManagerScanCallback);

    /**
     * 得到指定连接信息对应的设备
     */
    void instance(final DeviceConnection deviceConnection, int timeout, final DeviceManagerScanCallback<T> deviceManagerScanCallback);

    /**
     * 停止扫描
     */
    void stop();

    /**
     * 判断连接方式是否可用
     *
     * @param connectType 连接方式
     * @return 是否支持
     */
    boolean isEnable(ConnectType connectType);

    /**
     * 同时连接多个设备
     *
     * @param timeout                    超时时间
     * @param batchDeviceConnectCallback 回调
     * @param deviceConnections          设备信息
     */
    void connect(int timeout, BatchDeviceConnectCallback batchDeviceConnectCallback, DeviceConnection... deviceConnections);

    /**
     * 同时连接多个设备
     *
     * @param timeout                    超时时间
     * @param batchDeviceConnectCallback 回调
     * @param addresses                  设备地址
     */
    void connect(int timeout, BatchDeviceConnectCallback batchDeviceConnectCallback, String... addresses);

    /**
     * 判断是否正在扫描
     */
    public boolean isScanning();

    /**
     * 同时连接的信息
     */
    public static class DeviceConnection {
        /**
         * The address is the only state, so it alone decides equality and hashing.
         */
        private String address;

        public DeviceConnection() {
        }

        public DeviceConnection(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        @Override
        public int hashCode() {
            // A null address hashes to 0, consistent with two null-address connections being
            // equal.
            return getAddress() != null ? getAddress().hashCode() : 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Requires the exact same class, so a subclass instance never equals a plain
            // DeviceConnection.
            if (o == null || getClass() != o.getClass()) return false;

            DeviceConnection that = (DeviceConnection) o;

            // If this address is null, the other must be null too. For example, "AA" equals "AA",
            // while null and "AA" are unequal in either order.
            if (getAddress() == null ? getAddress() != that.getAddress() : !getAddress().equals(that.getAddress()))
                return false;

            return true;
        }
    }
}
