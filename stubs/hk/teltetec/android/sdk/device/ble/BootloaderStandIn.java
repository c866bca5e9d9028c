package hk.teltetec.android.sdk.device.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import hk.teltetec.android.sdk.device.enumeration.DeviceMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a belt with the maker's bootloader (the device cannot be had), on BeltStandIn.
 * <ul>
 * <li>Application mode: the belt of BeltStandIn. The base command 0x04 sends it into the
 * bootloader (a new image begins, the link drops).</li>
 * <li>Bootloader mode: only 0x8001/0x808f (no battery characteristic, which is how the upgrade
 * tells the bootloader). An image is a run of sections: a 6-byte head (bytes 4-5: the length of
 * the section's data, little endian), then that many data bytes. A head is answered 0x01 0x00
 * (0x01 0x01 for length 0); the data writes follow (every byte written counts, so a write past
 * the section's length shows in the received count and in the image). A one-byte write with no data pending is a
 * command: 0x00 query, answered 0x00, head, length, received (both little endian: 11 bytes) and,
 * when the section is whole, it is added to the image and 0x03 follows; 0xFF drops the section
 * (answered 0xFF); 0x04 finishes: the image is the firmware, the application runs from the next
 * connection.</li>
 * </ul>
 */
public class BootloaderStandIn extends BeltStandIn {
    private final List<BluetoothGattService> bootServices = new ArrayList<>();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private final ByteArrayOutputStream section = new ByteArrayOutputStream();
    private byte[] head;
    private int sectionLength;

    public BootloaderStandIn(String address, String name, int company, String hardware) {
        super(address, name, company, hardware);
    }

    /**
     * The bootloader offers the pipe only.
     */
    @Override
    protected synchronized List<BluetoothGattService> getServices() {
        if (mode != DeviceMode.BootLoader) {
            return super.getServices();
        }
        if (bootServices.isEmpty()) {
            BluetoothGattService service = new BluetoothGattService(uuid(PIPE_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic pipe = new BluetoothGattCharacteristic(uuid(PIPE_CHARACTERISTIC), WRITE | NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            pipe.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(pipe);
            bootServices.add(service);
        }
        return bootServices;
    }

    @Override
    protected synchronized void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (mode != DeviceMode.BootLoader || BLEDevice.getShortUUID(characteristic.getUuid()) != PIPE_CHARACTERISTIC) {
            super.onWrite(characteristic, value);
        } else if (head != null && section.size() < sectionLength) {
            section.write(value, 0, value.length);
        } else if (head == null && value.length == 6) {
            head = value;
            sectionLength = (value[4] & 0xFF) + (value[5] & 0xFF) * 256;
            section.reset();
            pipe(0x01, sectionLength > 0 ? 0 : 1);
        } else if (value.length == 1) {
            onBootloaderCommand(value[0] & 0xFF);
        }
    }

    @Override
    protected void onCommand(BluetoothGattCharacteristic characteristic, byte[] command) {
        if (command.length == 1 && command[0] == 0x04) {
            image.reset();
            head = null;
        }
        super.onCommand(characteristic, command);
    }

    private void onBootloaderCommand(int command) {
        switch (command) {
            case 0x00:
                int received = section.size();
                byte[] status = new byte[11];
                if (head != null) {
                    System.arraycopy(head, 0, status, 1, 6);
                }
                status[7] = (byte) sectionLength;
                status[8] = (byte) (sectionLength >> 8);
                status[9] = (byte) received;
                status[10] = (byte) (received >> 8);
                notify(PIPE_SERVICE, PIPE_CHARACTERISTIC, status);
                if (head != null && received >= sectionLength) {
                    image.write(head, 0, head.length);
                    image.write(section.toByteArray(), 0, received);
                    head = null;
                    pipe(0x03);
                }
                break;
            case 0xFF:
                head = null;
                section.reset();
                pipe(0xFF);
                break;
            case 0x04:
                mode = DeviceMode.Application;
                break;
            default:
                break;
        }
    }

    private void pipe(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        notify(PIPE_SERVICE, PIPE_CHARACTERISTIC, value);
    }

    /**
     * The bootloader starts the application (after a transfer this stand-in does not take, e.g.
     * Nordic DFU).
     */
    public synchronized void startApplication() {
        mode = DeviceMode.Application;
    }

    /**
     * The firmware image the bootloader has received.
     */
    public synchronized byte[] getImage() {
        return image.toByteArray();
    }
}
