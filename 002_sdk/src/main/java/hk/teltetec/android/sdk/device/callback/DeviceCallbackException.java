package hk.teltetec.android.sdk.device.callback;

import org.apache.commons.lang3.ArrayUtils;

/**
 * @description 异常回调封装
 */

public class DeviceCallbackException extends Exception {
    private int code;

    /**
     * Codes are grouped: 4xx authentication, 5xx connection or service lookup, 6xx command, 7xx
     * timeout, 8xx upgrade. Any code not listed gives an empty string.
     */
    public static String getMessage(int code) {
        String message = "";
        switch (code) {
            case 401:
                message = "ERROR_AUTHENTICATION_INVALID";
                break;
            case 403:
                message = "ERROR_AUTHENTICATION_TIMEOUT";
                break;
            case 500:
                message = "ALREADY_CONNECTED";
                break;
            case 501:
                message = "IS_DISCONNECTED";
                break;
            case 502:
                message = "SERVICE_NOT_EXISTS";
                break;
            case 503:
                message = "CHARACTERISTIC_NOT_EXISTS";
                break;
            case 504:
                message = "FUNCTION_NOT_SUPPORT";
                break;
            case 601:
                message = "LAST_COMMAND_NOT_DONE";
                break;
            case 602:
                message = "ERROR_INVALID_PARAMS";
                break;
            case 701:
                message = "IS_TIME_OUT";
                break;
            case 801:
                message = "ALREADY_UPGRADE";
                break;
            case 810:
                message = "UPGRADE_FILE_NOT_EXISTS";
                break;
            case 899:
                message = "UPGRADE_ERROR";
                break;
        }
        return message;
    }

    /**
     * Only chosen when at least one string is passed; a bare int picks the constructor below. The
     * code's name and the extra strings both go into the text.
     */
    public DeviceCallbackException(int code, String... message) {
        super(String.format("code:%d,message:%s,%s", code, getMessage(code), ArrayUtils.toString(message, ",")));
        this.code = code;
    }

    /**
     * Example: code 701 gives "code:701,message:IS_TIME_OUT".
     */
    public DeviceCallbackException(int code) {
        super(String.format("code:%d,message:%s", code, getMessage(code)));
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public synchronized Throwable getCause() {
        return super.getCause();
    }

    /**
     * The code stays 0 here, so getCode cannot tell the error apart from other wrapped errors.
     */
    public DeviceCallbackException(Throwable throwable) {
        super(throwable);
    }
}
