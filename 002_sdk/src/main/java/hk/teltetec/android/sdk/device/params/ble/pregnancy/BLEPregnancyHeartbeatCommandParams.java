/*
 * Builds the pregnancy device's heartbeat bytes through a static call, outside the
 * DeviceCommandParams type.
 */
package hk.teltetec.android.sdk.device.params.ble.pregnancy;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;

public class BLEPregnancyHeartbeatCommandParams {

    public static byte[] buildHeartbeatCommand(){
        return BLEProtocolBuildAlg.buildPregnancyHeartbeatCommand();
    }

}
