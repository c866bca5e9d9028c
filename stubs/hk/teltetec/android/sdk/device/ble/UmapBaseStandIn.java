package hk.teltetec.android.sdk.device.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import hk.teltetec.android.sdk.algorithm.protocol.ShadowProtocolLib;
import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the base station (DeviceType.UmapBase; the device cannot be had), on
 * BLEDeviceStandIn, with ShadowProtocolLib's frames (not the device's real ones). Service 0x1C00:
 * <ul>
 * <li>0x1C01 network status (notify, each second and after each setup): key 70, netStatus (1 while
 * it reaches its server, which it does whenever it is on a wifi), wifi (1 joined), errorcode of the
 * last setup (0 joined, 1 no network of that ssid in range, 2 security type or password wrong),
 * ipAddress (0 when not joined).</li>
 * <li>0x1C0F commands (write): key 71 setup wifi (ssid, security type, password, time zone): it
 * leaves its network and joins the one of that ssid among those in range ({@link #addNetwork}) when
 * the security type matches and, unless it is 0 (open), the password too; the address it gets is
 * 192.168.n.h, n the network's place in range (from 1), h = 2 + the last serial byte % 250.</li>
 * <li>0x1C02 replies (notify): key 71, success = joined, code = errorcode; then the status.</li>
 * </ul>
 */
public class UmapBaseStandIn extends BLEDeviceStandIn {
    public static final int BASE_SERVICE = 0x1C00;
    public static final int STATUS_CHARACTERISTIC = 0x1C01;
    public static final int REPLY_CHARACTERISTIC = 0x1C02;
    public static final int WRITE_CHARACTERISTIC = 0x1C0F;

    private final Timer timer = new Timer(true);
    private final List<Object[]> networks = new ArrayList<>();
    private String ssid;
    private int errorcode;
    private int ipAddress;

    public UmapBaseStandIn(String address, String name) {
        super(address, name, DeviceType.UmapBase, 0xC2, 3, DeviceMode.Application);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (connected) {
                    sendStatus();
                }
            }
        }, 1000, 1000);
    }

    @Override
    protected void addServices() {
        super.addServices();
        characteristic(BASE_SERVICE, STATUS_CHARACTERISTIC, NOTIFY);
        characteristic(BASE_SERVICE, REPLY_CHARACTERISTIC, NOTIFY);
        characteristic(BASE_SERVICE, WRITE_CHARACTERISTIC, WRITE);
    }

    /**
     * A wifi network in range.
     */
    public synchronized void addNetwork(String ssid, int securityType, String password) {
        networks.add(new Object[]{ssid, securityType, password});
    }

    @Override
    protected synchronized void onCommand(BluetoothGattCharacteristic characteristic, byte[] command) {
        if (BLEDevice.getShortUUID(characteristic.getUuid()) != WRITE_CHARACTERISTIC || command.length < 2) {
            super.onCommand(characteristic, command);
            return;
        }
        Frame frame = new Frame(command);
        if (frame.key != CommandKey.UmapBaseSetupWifi) {
            return;
        }
        join(frame.readString(), frame.readShort(), frame.readString());
        notify(BASE_SERVICE, REPLY_CHARACTERISTIC, ShadowProtocolLib.frame(CommandKey.UmapBaseSetupWifi, ssid != null, (short) errorcode));
        sendStatus();
    }

    private void join(String requestedSsid, int securityType, String password) {
        ssid = null;
        ipAddress = 0;
        errorcode = 1;
        for (int i = 0; i < networks.size(); i++) {
            Object[] network = networks.get(i);
            if (network[0].equals(requestedSsid)) {
                boolean ok = network[1].equals(securityType) && (securityType == 0 || network[2].equals(password));
                errorcode = ok ? 0 : 2;
                if (ok) {
                    ssid = requestedSsid;
                    ipAddress = (192 << 24) | (168 << 16) | ((i + 1) << 8) | (2 + (serial()[3] & 0xFF) % 250);
                }
                return;
            }
        }
    }

    public synchronized void sendStatus() {
        short on = (short) (ssid != null ? 1 : 0);
        notify(BASE_SERVICE, STATUS_CHARACTERISTIC, ShadowProtocolLib.frame(CommandKey.UmapBaseNetWorkStatusEvent, on, on, (short) errorcode, ipAddress));
    }

    /**
     * The ssid of the network it is on, null when none.
     */
    public synchronized String getSsid() {
        return ssid;
    }

    /**
     * Its address on the network, dotted; null when on none.
     */
    public synchronized String getIpAddress() {
        return ssid == null ? null : String.format("192.168.%d.%d", (ipAddress >> 8) & 0xFF, ipAddress & 0xFF);
    }
}
