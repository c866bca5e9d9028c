/*
 * Start or stop command for the pregnancy device, held as an int flag and encoded by
 * BLEProtocolBuildAlg. The two factories set the flag to 1 (start) or 0 (stop). The int accessors
 * carry it in fastjson output, and the boolean ones are excluded.
 */
package hk.teltetec.android.sdk.device.params.ble.pregnancy;

import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

public class BLEPregnancyCollectStartOrStopCommandParams implements DeviceCommandParams {




    public static BLEPregnancyCollectStartOrStopCommandParams buildStartCommandParams() {
        BLEPregnancyCollectStartOrStopCommandParams params = new BLEPregnancyCollectStartOrStopCommandParams();
        params.setEnable(1);
        return params;
    }
    public static BLEPregnancyCollectStartOrStopCommandParams buildStopCommandParams(){
        BLEPregnancyCollectStartOrStopCommandParams params = new BLEPregnancyCollectStartOrStopCommandParams();
        params.setEnable(0);
        return params;
    }

    /**
     * Defaults to 0, so a params object built with the no-arg constructor encodes as stop.
     */
    int enable;

    @JSONField(serialize = false)
    public boolean isEnable() {
        return this.enable == 1;
    }
    @JSONField(serialize = false)
    public void setEnable(boolean enable) {
        this.enable = enable? 1:0;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    /**
     * Any value other than 1 is sent as 0; for example, a stored 2 becomes a stop command.
     */
    @Override
    public byte[] toBytes() {
        return BLEProtocolBuildAlg.buildPregnancyCollectStartOrStopCommand((short) (isEnable()? 1:0));
    }
}
