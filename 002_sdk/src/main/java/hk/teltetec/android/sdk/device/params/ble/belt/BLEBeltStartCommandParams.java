/*
 * Belt start parameters: adds a storage value to the inherited storage-start parameters. The
 * two-argument constructor sets duration through the inherited setDuration.
 */
package hk.teltetec.android.sdk.device.params.ble.belt;

/**
 * Belt开启指令参数
 */
public class BLEBeltStartCommandParams extends BLEBeltStorageStartCommandParams {
    private int storage;

    public BLEBeltStartCommandParams(int storage, short duration) {
        this.storage = storage;
        setDuration(duration);
    }

    public BLEBeltStartCommandParams() {
    }

    public int getStorage() {
        return storage;
    }

    public void setStorage(int storage) {
        this.storage = storage;
    }
}
