/*
 * Gives names to the one-byte status codes 0x01 to 0x08 that a BLE device reports, and builds
 * exceptions from them. The constructor looks up the name and passes it to the
 * DeviceCallbackException varargs constructor, so the final message carries both the parent's
 * lookup of the code and this class's name.
 */
package hk.teltetec.android.sdk.device.callback;

public class BLETeltetecPiCallbackException extends DeviceCallbackException {
    public static final int UNKNOW_CMD = 0x01;
    public static final int PARA_INVALID = 0x02;
    public static final int STATE_INVALID = 0x03;
    public static final int BUFFER_FULL = 0x04;
    public static final int FOLDER_EXIST = 0x05;
    public static final int SD_ERROR = 0x06;
    public static final int SD_INSUFFICIENT = 0x07;
    public static final int LOW_BATTERY = 0x08;

    /**
     * This is a static method, so it hides DeviceCallbackException.getMessage rather than
     * overriding it. Any code outside 0x01 to 0x08 falls through the switch and gives an empty
     * string.
     */
    public static String getMessage(int code) {
        String message = "";
        switch (code) {
            case UNKNOW_CMD:
                message = "UNKNOW_CMD";
                break;
            case PARA_INVALID:
                message = "PARA_INVALID";
                break;
            case STATE_INVALID:
                message = "STATE_INVALID";
                break;
            case BUFFER_FULL:
                message = "BUFFER_FULL";
                break;
            case FOLDER_EXIST:
                message = "FOLDER_EXIST";
                break;
            case SD_ERROR:
                message = "SD_ERROR";
                break;
            case SD_INSUFFICIENT:
                message = "SD_INSUFFICIENT";
                break;
            case LOW_BATTERY:
                message = "LOW_BATTERY";
                break;
        }
        return message;
    }

    public BLETeltetecPiCallbackException(int code) {
        // The parent constructor's own getMessage call is bound statically, so it still uses the
        // parent's table. For code 0x03 the message ends with ",{STATE_INVALID}", because
        // ArrayUtils.toString wraps the array in braces.
        super(code, getMessage(code));
    }
}
