package hk.teltetec.android.sdk.device.protocol;

import hk.teltetec.android.sdk.device.result.ble.shirt.BLEShirtECGEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEShirtRealSensorEventResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Smart Shirt Protocol
 */
public class BLEShirtProtocol {

    /**
     * build smart shirt ECG event data, the same frames as the belt ECG
     *
     * @param sEcg
     *            ECG data
     * @return BLEShirtECGEventResult
     */
    public static BLEShirtECGEventResult buildECGEventResult(byte[] sEcg) {
        BLEShirtECGEventResult result = new BLEShirtECGEventResult();
        // A 20-byte packet holds ten unsigned little-endian samples. A single byte 0x04 means ECG
        // is off and yields ten zeros. Any other length returns the result without calling either
        // setter.
        if (sEcg.length == 20) {
            result.setEnable(true);

            double[] hearts = new double[10];

            ByteBuffer buff = ByteBuffer.wrap(sEcg).order(
                    ByteOrder.LITTLE_ENDIAN);
            int index = 0;
            while (buff.remaining() > 0) {
                hearts[index++] = buff.getShort() & 0xffff;
            }

            result.setHearts(hearts);
        } else if (sEcg.length == 1 && sEcg[0] == 0x04) {
            result.setEnable(false);
            result.setHearts(new double[10]);
        }
        return result;
    }

    /**
     * build smart shirt real sensor data
     *
     * @param fssRange
     *            fss range, from {@link #buildFssRange(byte[])}
     * @param sSensor
     *            real sensor data
     * @return BLEShirtRealSensorEventResult
     */
    public static BLEShirtRealSensorEventResult buildRealSensorEventResult(int fssRange, byte[] sSensor) {
        BLEShirtRealSensorEventResult result = new BLEShirtRealSensorEventResult();
        result.setRange(fssRange);
        // The frame is unsigned little-endian shorts in pairs, fss1 then fss2, so a 20-byte packet
        // gives five samples of each. A trailing incomplete pair is ignored.
        int count = sSensor.length / 4;
        double[] fss1 = new double[count];
        double[] fss2 = new double[count];
        ByteBuffer buff = ByteBuffer.wrap(sSensor).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            double v1 = buff.getShort() & 0xffff;
            double v2 = buff.getShort() & 0xffff;
            // Same conversion as the belt resister: resistance = range * v / (65535 - v).
            fss1[i] = (fssRange * v1) / (65535.0 - v1);
            fss2[i] = (fssRange * v2) / (65535.0 - v2);
        }
        result.setFss1(fss1);
        result.setFss2(fss2);
        return result;
    }

    /**
     * build smart shirt fss range from the range characteristic
     *
     * @param sRange
     *            range data: the range as an unsigned little-endian short
     * @return fss range, 0 when fewer than 2 bytes arrive
     */
    public static int buildFssRange(byte[] sRange) {
        if (sRange == null || sRange.length < 2) {
            return 0;
        }
        return ByteBuffer.wrap(sRange).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff;
    }
}
