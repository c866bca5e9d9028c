/*
 * Wraps a failing device operation as a checked exception with an integer code. The message is
 * formatted from that code and the Device error constants it matches.
 */
package hk.teltetec.android.sdk.device.callback;

import hk.teltetec.android.sdk.device.Device;

import org.apache.commons.lang3.ArrayUtils;

/**
 * @description 异常回调封装
 */

public class DeviceCallbackException extends Exception {
    /**
     * Stays 0 when the exception is built from a Throwable.
     */
    private int code;

    /**
     * A code with no matching Device constant gives an empty string, so the message then reads
     * "message:," with nothing in between.
     */
    public static String getMessage(int code) {
        String message = "";
        switch (code) {
            case Device.ERROR_AUTHENTICATION_INVALID:
                message = "ERROR_AUTHENTICATION_INVALID";
                break;
            case Device.ERROR_AUTHENTICATION_TIMEOUT:
                message = "ERROR_AUTHENTICATION_TIMEOUT";
                break;
            case Device.ERROR_ALREADY_CONNECTED:
                message = "ALREADY_CONNECTED";
                break;
            case Device.ERROR_IS_DISCONNECTED:
                message = "IS_DISCONNECTED";
                break;
            case Device.ERROR_SERVICE_NOT_EXISTS:
                message = "SERVICE_NOT_EXISTS";
                break;
            case Device.ERROR_CHARACTERISTIC_NOT_EXISTS:
                message = "CHARACTERISTIC_NOT_EXISTS";
                break;
            case Device.ERROR_FUNCTION_NOT_SUPPORT:
                message = "FUNCTION_NOT_SUPPORT";
                break;
            case Device.ERROR_LAST_COMMAND_NOT_DONE:
                message = "LAST_COMMAND_NOT_DONE";
                break;
            case Device.ERROR_INVALID_PARAMS:
                message = "ERROR_INVALID_PARAMS";
                break;
            case Device.ERROR_IS_TIME_OUT:
                message = "IS_TIME_OUT";
                break;
            case Device.ERROR_ALREADY_UPGRADE:
                message = "ALREADY_UPGRADE";
                break;
            case Device.ERROR_UPGRADE_FILE_NOT_EXISTS:
                message = "UPGRADE_FILE_NOT_EXISTS";
                break;
            case Device.ERROR_UPGRADE_OTHER_ERROR:
                message = "UPGRADE_ERROR";
                break;
        }
        return message;
    }

    /**
     * Extra strings are joined by ArrayUtils.toString into a brace-wrapped list, for example
     * "{a,b}", and placed after the looked-up name.
     */
    public DeviceCallbackException(int code, String... message) {
        super(String.format("code:%d,message:%s,%s", code, getMessage(code), ArrayUtils.toString(message, ",")));
        this.code = code;
    }

    /**
     * A call with only a code picks this constructor, not the varargs one, because Java prefers
     * fixed arity; the message then has no trailing list.
     */
    public DeviceCallbackException(int code) {
        super(String.format("code:%d,message:%s", code, getMessage(code)));
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Only delegates to Throwable.getCause, so the cause is the one passed to the Throwable
     * constructor, or null otherwise.
     */
    @Override
    public synchronized Throwable getCause() {
        return super.getCause();
    }

    /**
     * The message and cause come from the given Throwable, and getCode returns 0.
     */
    public DeviceCallbackException(Throwable throwable) {
        super(throwable);
    }
}
