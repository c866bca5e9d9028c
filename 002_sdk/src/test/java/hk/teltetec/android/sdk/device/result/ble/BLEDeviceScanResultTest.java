/*
 * Checks that BLEDeviceScanResult reads the RSSI and the manufacturer block from raw advertising
 * bytes. It also checks that the block is dropped when its company identifier differs.
 */
package hk.teltetec.android.sdk.device.result.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;

import org.junit.Test;

public class BLEDeviceScanResultTest {

    @Test
    public void parsesManufacturerData() {
        // The advertising records are length-prefixed and copied into a zero-filled 62-byte
        // buffer. The manufacturer record's length, 0x0C, counts its type byte, the two identifier
        // bytes and nine payload bytes.
        byte[] adv = new byte[62];
        byte[] ads = {
                0x02, 0x01, 0x06,                                  // flags
                0x0C, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,       // manufacturer data, id 0xFFFF
                0x13, 0x02, 0x01, (byte) 0xC2, 0x00, 0x01, (byte) 0xE2, 0x40, 0x03,
                0x04, 0x09, 'T', 'S', 'T'};                        // local name
        System.arraycopy(ads, 0, adv, 0, ads.length);

        // Parsing needs only the bytes and the RSSI, so null is passed for the other two
        // arguments.
        BLEDeviceScanResult result = new BLEDeviceScanResult(null, null, -61, adv);
        BLEDeviceScanResult.ScanRecordManufacturer m = result.getRecord().getManufacturer();
        assertEquals(-61, result.getRecord().getRssi());
        assertEquals(DeviceType.Corset, m.getType());
        assertEquals(2, m.getVersion());
        assertEquals(DeviceMode.BootLoader, m.getMode());
        // The company byte 0xC2 comes back as hex text, and the four serial bytes as "0001E240".
        assertEquals("C2", m.getCompany());
        assertEquals("0001E240", m.getSerial());
        assertEquals("3", String.valueOf(m.getMajor()));

        // another company identifier is not ours
        adv[5] = 0x4C;
        adv[6] = 0x00;
        // With the identifier bytes changed to 0x004C, no manufacturer block is returned.
        assertNull(new BLEDeviceScanResult(null, null, -61, adv).getRecord().getManufacturer());
    }
}
