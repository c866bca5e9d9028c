package hk.teltetec.android.sdk.device.result.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;
import hk.teltetec.android.sdk.device.result.DeviceScanResult;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.util.Arrays;

/**
 * BLE扫描结果：扫描到的设备、上下文和广播记录。
 * <p>
 * The manufacturer fields come from the advertisement's manufacturer specific data (AD type 0xFF).
 * The raw advertisement (as ScanResult.getScanRecord().getBytes() gives it) is a run of AD
 * structures [length][AD type][length - 1 data bytes]; a length of 0 ends it. The first 0xFF
 * structure with at least 11 data bytes and company identifier 0xFFFF is used. Its data bytes:
 * <pre>
 * offset  size  field
 * 0       2     company identifier 0xFFFF, little endian (FF FF)
 * 2       1     device type code, DeviceType.getValue() (e.g. 1 Belt, 19 Corset); unknown -&gt; Unknown
 * 3       1     version, unsigned
 * 4       1     mode code, DeviceMode.getValue() (0 Application, 1 BootLoader); unknown -&gt; null
 * 5       1     company byte, given as two upper-case hex digits (0xC2 -&gt; "C2")
 * 6       4     serial, given as 8 upper-case hex digits in the order sent
 * 10      1     major (firmware major version), unsigned
 * </pre>
 * Bytes after offset 10 are ignored. A whole structure is therefore
 * 0C FF FF FF type version mode company s0 s1 s2 s3 major, e.g. a belt in application mode,
 * version 2, company C2, serial 0001E240, major 3: 0C FF FF FF 01 02 00 C2 00 01 E2 40 03.
 * An advertisement without such data gives a record whose manufacturer is null.
 */
public class BLEDeviceScanResult implements DeviceScanResult {
    /**
     * 厂商自定义数据的 AD 类型
     */
    public static final int AD_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;
    /**
     * 厂商自定义数据中的公司标识（蓝牙 SIG 保留作测试用的 0xFFFF）
     */
    public static final int MANUFACTURER_COMPANY_IDENTIFIER = 0xFFFF;
    /**
     * 厂商自定义数据的最小长度
     */
    public static final int MANUFACTURER_DATA_LENGTH = 11;

    private Context context;
    private BluetoothDevice bluetoothDevice;
    private ScanRecord record;

    public BLEDeviceScanResult() {
    }

    /**
     * @param scanRecord 原始广播数据
     */
    public BLEDeviceScanResult(Context context, BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        this.context = context;
        this.bluetoothDevice = bluetoothDevice;
        this.record = new ScanRecord(rssi, ScanRecordManufacturer.parse(scanRecord));
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public ScanRecord getRecord() {
        return record;
    }

    public void setRecord(ScanRecord record) {
        this.record = record;
    }

    /**
     * 广播记录
     */
    public static class ScanRecord {
        private int rssi;
        private ScanRecordManufacturer manufacturer;

        public ScanRecord() {
        }

        public ScanRecord(int rssi, ScanRecordManufacturer manufacturer) {
            this.rssi = rssi;
            this.manufacturer = manufacturer;
        }

        public int getRssi() {
            return rssi;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }

        /**
         * null when the advertisement has no manufacturer data in the layout above.
         */
        public ScanRecordManufacturer getManufacturer() {
            return manufacturer;
        }

        public void setManufacturer(ScanRecordManufacturer manufacturer) {
            this.manufacturer = manufacturer;
        }
    }

    /**
     * 广播中的厂商数据
     */
    public static class ScanRecordManufacturer {
        private DeviceType type;
        private int version;
        private DeviceMode mode;
        private String company;
        private String serial;
        private int major;

        public ScanRecordManufacturer() {
        }

        /**
         * Reads the manufacturer data out of a raw advertisement, see the layout above. Returns null
         * when there is none.
         */
        public static ScanRecordManufacturer parse(byte[] scanRecord) {
            if (scanRecord == null) {
                return null;
            }
            int i = 0;
            while (i < scanRecord.length) {
                int length = scanRecord[i] & 0xFF;
                if (length == 0 || i + length >= scanRecord.length) {
                    break;
                }
                int adType = scanRecord[i + 1] & 0xFF;
                int start = i + 2;
                int dataLength = length - 1;
                if (adType == AD_TYPE_MANUFACTURER_SPECIFIC_DATA && dataLength >= MANUFACTURER_DATA_LENGTH
                        && ((scanRecord[start] & 0xFF) | (scanRecord[start + 1] & 0xFF) << 8) == MANUFACTURER_COMPANY_IDENTIFIER) {
                    ScanRecordManufacturer manufacturer = new ScanRecordManufacturer();
                    manufacturer.setType(toDeviceType(scanRecord[start + 2] & 0xFF));
                    manufacturer.setVersion(scanRecord[start + 3] & 0xFF);
                    manufacturer.setMode(toDeviceMode(scanRecord[start + 4] & 0xFF));
                    manufacturer.setCompany(CommonUtils.bytesToHexString(new byte[]{scanRecord[start + 5]}));
                    manufacturer.setSerial(CommonUtils.bytesToHexString(Arrays.copyOfRange(scanRecord, start + 6, start + 10)));
                    manufacturer.setMajor(scanRecord[start + 10] & 0xFF);
                    return manufacturer;
                }
                i += length + 1;
            }
            return null;
        }

        private static DeviceType toDeviceType(int value) {
            for (DeviceType type : DeviceType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return DeviceType.Unknown;
        }

        private static DeviceMode toDeviceMode(int value) {
            for (DeviceMode mode : DeviceMode.values()) {
                if (mode.getValue() == value) {
                    return mode;
                }
            }
            return null;
        }

        public DeviceType getType() {
            return type;
        }

        public void setType(DeviceType type) {
            this.type = type;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public DeviceMode getMode() {
            return mode;
        }

        public void setMode(DeviceMode mode) {
            this.mode = mode;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public String getSerial() {
            return serial;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        public int getMajor() {
            return major;
        }

        public void setMajor(int major) {
            this.major = major;
        }
    }
}
