/*
 * Holds a list of SPS indices for a command, but toBytes always returns an empty array. The list
 * reaches callers only through its getter.
 */
package hk.teltetec.android.sdk.device.params.ble.pi;

import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

import java.util.List;

public class BLETeltetecPiEnableSpsParams implements DeviceCommandParams {
    private List<Integer> spsIndexs;

    public BLETeltetecPiEnableSpsParams(List<Integer> spsIndexs) {
        this.spsIndexs = spsIndexs;
    }

    public BLETeltetecPiEnableSpsParams() {
    }

    public List<Integer> getSpsIndexs() {
        return spsIndexs;
    }

    public void setSpsIndexs(List<Integer> spsIndexs) {
        this.spsIndexs = spsIndexs;
    }

    @Override
    public byte[] toBytes() {
        return new byte[0];
    }
}
