/*
 * Carries one numbered reply from a device command: a status code, an optional single value, and
 * optionally a row given as parallel heads and vals arrays. Callers look a cell up by header
 * through get, or take the whole row as a map through getMap, which calls get for each header.
 * toString renders a tab-separated text block tagged with the number, and toJSONObject hands the
 * object to fastjson, which reads the public getters.
 */
package hk.teltetec.android.sdk.device.result.ble.pi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class BLETeltetecPiCommandResult implements DeviceCommandResult {
    private String key;
    private short number;
    private int code;
    private String val;
    private String[] heads;
    private String[] vals;

    public BLETeltetecPiCommandResult(){
    }

    /**
     * A fresh object has code 0, so it counts as a success until setCode stores another value.
     */
    @JSONField(serialize=false)
    public boolean isSuccess(){
        return code==0;
    }

    public BLETeltetecPiCommandResult(String key, short number) {
        this.key = key;
        this.number = number;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public short getNumber() {
        return number;
    }

    public void setNumber(short number) {
        this.number = number;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String[] getHeads() {
        return heads;
    }

    public void setHeads(String[] heads) {
        this.heads = heads;
    }

    public String[] getVals() {
        // Falls back to a one-element array holding val when no vals were set; get and getMap read
        // the vals field instead, so they never see this fallback.
        if(vals==null&&val!=null){
            return new String[]{val};
        }
        return vals;
    }

    public void setVals(String[] vals) {
        this.vals = vals;
    }

    public String get(String head) {
        if(head==null){
            return null;
        }
        if(heads==null){
            return null;
        }

        // indexOf returns the first match, so duplicate headers all resolve to the first column.
        // Example: heads {"a","b","c"}, vals {"1","2"}: get("b") gives "2", get("c") gives null
        // because index 2 is past the end of vals.
        int index= ArrayUtils.indexOf(heads, head);
        return index>=0&&vals!=null&&vals.length>index?vals[index]:null;
    }

    public Map<String, String> getMap(){
        Map<String, String> map=new HashMap<String, String>();
        if(heads!=null){
            for(String key:heads){
                String value=this.get(key);
                map.put(key, value);
            }
        }
        return map;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder=new StringBuilder();
        // If heads is null or any header is null or empty, the whole line is dropped. Example:
        // number 3, heads {"a","b"} gives "[3]heads\ta\tb\n".
        if(heads!=null && StringUtils.isNoneEmpty(heads)){
            stringBuilder.append(String.format("[%d]heads\t%s\n", number, StringUtils.join(heads, "\t")));
        }

        // Same all-or-nothing rule for vals; val prints only when non-empty, and the result line
        // is always appended last.
        if(vals!=null && StringUtils.isNoneEmpty(vals)){
            stringBuilder.append(String.format("[%d]vals\t%s\n", number, StringUtils.join(vals, "\t")));
        }

        if(StringUtils.isNotEmpty(getVal())){
            stringBuilder.append(String.format("[%d]val\t%s\n", number, getVal()));
        }
        stringBuilder.append(String.format("[%d]result\t%d\n", number, getCode()));
        return stringBuilder.toString();
    }

    @Override
    public JSONObject toJSONObject() {
        // fastjson reads the getters, so the JSON also carries a map built by getMap and a vals
        // array that includes the val fallback, while isSuccess is skipped by its annotation.
        JSONObject result=(JSONObject)JSON.toJSON(this);
        return result;
    }

}
