/*
 * Contract for command results, each rendering itself as a fastjson JSONObject.
 */
package hk.teltetec.android.sdk.device.result;

import com.alibaba.fastjson.JSONObject;

public interface DeviceCommandResult {
    JSONObject toJSONObject();
}
