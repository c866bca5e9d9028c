/*
 * Reacts on the main looper to connection events for one device address, driving the OTA flow
 * through the per-address OtauManager and the static State tables. A disconnect tears the link
 * down and may reconnect, depending on the OTA state. A connect resets the state and classifies
 * the device by the service UUIDs bundled in the message, then starts the application or
 * bootloader read and register sequence. The listener is looked up from the manager on each call
 * and receives connection codes 2, 3 and -1. checkServices runs before either mode handler because
 * it sets the capability flags they branch on.
 */
package hk.teltetec.android.sdk.device.ota.csr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import java.lang.ref.WeakReference;

class ConnectionHandler extends Handler {
	
	/**
	 * Return codes of checkServices; this value decides which handler runs after a connect.
	 */
	private static final byte UNKNOWN_SERVICE_MODE     = 0;
	private static final byte APPLICATION_SERVICE_MODE = 1;
	private static final byte BOOTLOADER_SERVICE_MODE  = 2;
	private static final byte REFRESH_SERVICE_MODE  = 3;
	
	/**
	 * Key for both OtauManager.getInstance and every State lookup in this class.
	 */
	private String mac;
	
	protected ConnectionHandler(String mac) {
		super(Looper.getMainLooper());
		this.mac = mac;
	}

	/**
	 * Only msg.what values 2 and 3 are acted on; any other value just logs the current states.
	 */
	public void handleMessage(Message msg) {
		IOtauMessageListener listener = null;
		// The manager is fetched afresh for each message; if none exists for this address, the
		// listener stays null and all manager calls are skipped.
		WeakReference<OtauManager> mOtaManager = new WeakReference<OtauManager>(OtauManager.getInstance(mac));
		
		if (mOtaManager.get() != null) {
			listener = mOtaManager.get().getListener();
		}
		Log.d("ConnectionHandler", "State.getOtaState() = " + State.getOtaState(mac) +", State.getState() = " +  State.getState(mac));
		switch (msg.what) {
		case 3: // disconnected
			Log.d("ConnectionHandler", "MESSAGE_DISCONNECTED");
			if (mOtaManager.get() != null) {
				mOtaManager.get().disconnect();
				// The OTA state is read after disconnect() has run. STATE_OTA_SET_MODE leads to a
				// plain reconnect, which the log marks as being for boot mode.
				if (State.getOtaState(mac) == State.OtaState.STATE_OTA_SET_MODE) {
					Log.d("ConnectionHandler", "reconnect for boot mode");
					mOtaManager.get().connect();
				} else if (State.getOtaState(mac) == State.OtaState.STATE_OTA_SET_TRANSFER_COMPLETE) {
					// After a completed transfer, only mesh devices reconnect, using
					// connect(true), which the log marks as being for refreshing.
					if (mOtaManager.get().getIsMeshDevice()) {
						Log.d("ConnectionHandler", "reconnect for refreshing");
						mOtaManager.get().connect(true);
					}
				}
			}
			
			// The listener gets code 3 after any reconnect has been started.
			if (listener != null) {
				listener.onConnectionStateUpdate(3);
			}
			break;
		case 2: // connected
			if (mOtaManager.get() != null) {
				// Pending client requests are cleared first; without a manager the connect message
				// is dropped and no state changes.
				mOtaManager.get().clearClientRequest();
			} else {
				return;
			}
			
			try{
			    // Pauses the main looper thread for one second before state is set and services
			    // are examined; an interrupt is only logged and the flow continues.
			    Thread.sleep(1000);
			} catch(InterruptedException ie){
				Log.e("ConnectionHandler", "InterruptedException!!!");
			}
			
			// Connected and OTA idle are set before classification, so the unknown-mode branch
			// afterwards overrides the connection state with STATE_INVALID.
			State.setState(mac, State.ConnectionState.STATE_CONNECTED);
			State.setOtaState(mac, State.OtaState.STATE_OTA_IDLE);
			
			byte deviceMode = checkServices(msg);
			if (deviceMode == APPLICATION_SERVICE_MODE) {
				Log.d("ConnectionHandler", "in application mode");
			    handleApplicationService();
				
			} else if (deviceMode == BOOTLOADER_SERVICE_MODE) {
				Log.d("ConnectionHandler", "in bootloader mode");
				handleBootloaderService();
				
			} else if (deviceMode == REFRESH_SERVICE_MODE) {
				Log.d("ConnectionHandler", "Refresh Service mode");
				
			} else {
				State.setState(mac, State.ConnectionState.STATE_INVALID);
				Log.d("ConnectionHandler", "in unknown mode");
				if (listener != null) {
					listener.onConnectionStateUpdate(-1);
				}
			}
			break;
		}
	}
	
	/**
	 * Either finishes a refresh reconnection or starts the full read sequence on the application
	 * service; the CS key path depends on the csBlockSupported flag set in checkServices.
	 */
	private synchronized void handleApplicationService() {
		IOtauMessageListener listener = null;
		WeakReference<OtauManager> mOtaManager = new WeakReference<OtauManager>(OtauManager.getInstance(mac));
		
		if (mOtaManager.get() != null) {
			listener = mOtaManager.get().getListener();
		}
        State.setState(mac, State.ConnectionState.STATE_CONNECTED);
        
    	if (mOtaManager.get() != null) {
    		// The flag comes from the REFRESH_ATTRIBUTE_DONE extra via checkServices. It is
    		// cleared here so the next connect takes the normal path. In this case the listener is
    		// not told of the connection.
    		if (mOtaManager.get().getRefreshAttributesDone()) {
    			// Refresh Attributes done, don't refresh mesh attribute again
    			mOtaManager.get().setRefreshAttributesDone(false);
    			
    			// read device information
    			mOtaManager.get().getSoftwareVersion();
                mOtaManager.get().readAuthenticatedCharacteristicInApp();
    			State.setOtaState(mac, State.OtaState.STATE_OTA_REFRESH_ATTRIBUTES);
    			return;
    		}
    		
    		// notify connected
    		if (listener != null) {
    			listener.onConnectionStateUpdate(2);
    		}
    	
    		Log.d("ConnectionHandler", "getSoftwareVersion");
    		mOtaManager.get().getSoftwareVersion();
            
			Log.d("ConnectionHandler", "readAuthenticatedCharacteristicInApp");    	
    		mOtaManager.get().readAuthenticatedCharacteristicInApp();
    		
			Log.d("ConnectionHandler", "registerServiceChangedIndication");
    		// Both registrations happen on every normal application connect, but not on the
    		// refresh path above.
    		mOtaManager.get().registerServiceChangedIndication();
    		mOtaManager.get().registerDataTransferNotification(OtauClient.BtSmartUuid.OTAU_APPLICATION_SERVICE.getUuid());
    		   		
    		if (!mOtaManager.get().getCsBlockSupported()) {
				Log.d("ConnectionHandler", "readCSKeys for Bootloader version 4");
	    		// No CS block support: read the cs keys one by one from the application
	    		mOtaManager.get().readCSKeys(3, 1);
	    		// Key ids 1, 2, 17 and 18 equal the second field of the bdaddr, crystal_ftrim,
	    		// identity_root and encryption_root entries in Config's default list; the first
	    		// argument runs from 3 to 6.
	    		mOtaManager.get().readCSKeys(4, 2);
	    		mOtaManager.get().readCSKeys(5, 17);
	    		mOtaManager.get().readCSKeys(6, 18);
	    		// OTA mode is enabled only on this path, after all four key reads have been
	    		// issued.
	    		mOtaManager.get().enableOTAMode();
			} else {
				Log.d("ConnectionHandler", "readNextCsBlock");
				// With CS block support, reading goes by block instead of by single key, and OTA
				// mode is not enabled here.
				mOtaManager.get().readNextCsBlock();
			}
    	}
	}
	
	/**
	 * Handles the bootloader service; the branch taken depends on the bootloader software version
	 * and read-CS-key flags set in checkServices.
	 */
	private synchronized void handleBootloaderService() {
		IOtauMessageListener listener = null;
		WeakReference<OtauManager> mOtaManager = new WeakReference<OtauManager>(OtauManager.getInstance(mac));
		
		if (mOtaManager.get() != null) {
			listener = mOtaManager.get().getListener();
		}
				
		if (listener != null) {
			listener.onConnectionStateUpdate(2);
		}
		
		// Read Device Info
		if (mOtaManager.get() != null) {
			if (!mOtaManager.get().getBootloaderSoftwareVersionSupported()) {
				Log.d("ConnectionHandler", "Handle case for V4/V5");

				// Host validation
				if (mOtaManager.get().getHostValidation()) {
					// With host validation, only the data transfer characteristic is read; the
					// registration, the version read and onOtauStarted are skipped.
					mOtaManager.get().readDataTransferCharacteristic();
				} else {
		    		// Register Bootloader 
					mOtaManager.get().registerBootloaderTransferControlNotifiocation();

					// read bootloader version
					mOtaManager.get().readBootloadVersion();
					
					if (mOtaManager.get().getReadCskeyFromBootloader()) {
						// Bootloader key requests 21 to 24 cover keys 1, 2, 17 and 18. Each
						// request is paired with a data transfer characteristic read before the
						// next one is sent.
						mOtaManager.get().readCSKeysFromBootloaderService(21, 1);
						mOtaManager.get().readDataTransferCharacteristic();
						mOtaManager.get().readCSKeysFromBootloaderService(22, 2);
						mOtaManager.get().readDataTransferCharacteristic();
						mOtaManager.get().readCSKeysFromBootloaderService(23, 17);
						mOtaManager.get().readDataTransferCharacteristic();
						mOtaManager.get().readCSKeysFromBootloaderService(24, 18);
						mOtaManager.get().readDataTransferCharacteristic();
					}
					
					if (listener != null) {
						// Fires after the version read whether or not keys were requested.
						listener.onOtauStarted();
					}
				}
			} else {
				// On this branch, authentication is read only when the device is not bonded, and
				// the transfer control status is read in every case.
				if (!mOtaManager.get().isBonded()) {
					// Read Authentication
					mOtaManager.get().readAuthenticatedCharacteristic();
				}
				// read control state
				Log.d("ConnectionHandler", "readTransferControlStatus");
				mOtaManager.get().readTransferControlStatus();
			}
		}
	}
	
	// TO check the service mode by UUID
	private synchronized byte checkServices(Message msg) {
		// Assumes a manager exists for this address and that the SERVUUID_ARRAY extra is present.
		// The capability flags are reset first so values from an earlier connection don't carry
		// over.
		WeakReference<OtauManager> mOtaManager = new WeakReference<OtauManager>(OtauManager.getInstance(mac));
		Bundle bundle = msg.getData();
		ParcelUuid[] serviceUuidArray = (ParcelUuid[]) bundle.getParcelableArray("SERVUUID_ARRAY");
		boolean isRefresh = bundle.getBoolean("REFRESH_ATTRIBUTE");
		boolean isRefreshDone = bundle.getBoolean("REFRESH_ATTRIBUTE_DONE");
		
		mOtaManager.get().setCsBlockSupported(false);
		mOtaManager.get().setReadCskeyFromBootloader(false);
		mOtaManager.get().setReadBootloaderSoftwareVersion(false);
		mOtaManager.get().setRefreshAttributesDone(isRefreshDone);
		
		Log.d("ConnectionHandler", "checkServices: isRefresh = " + isRefresh);
		// A refresh takes priority over any service UUID: the manager refreshes attributes and no
		// capability flag is set.
		if (isRefresh) {
			// Found REFRESH_SERVICE
			mOtaManager.get().refreshAttribute();
			return REFRESH_SERVICE_MODE;
		}
			
		// The first service that matches the application or bootloader UUID decides the mode, and
		// later entries are not examined; for example, [bootloader, application] yields
		// BOOTLOADER_SERVICE_MODE.
		for (ParcelUuid serviceUuid: serviceUuidArray) {
			if (serviceUuid.getUuid().compareTo(OtauClient.BtSmartUuid.OTAU_APPLICATION_SERVICE.getUuid()) == 0) {
				// Found Application Service
				Log.d("ConnectionHandler", "found application UUID");
				ParcelUuid[] charaUuidArray = (ParcelUuid[]) bundle.getParcelableArray("CHARAUUID_ARRAY");
				// Without a characteristic list the flags stay false, but the mode is still
				// returned.
				if (charaUuidArray != null) {
					for (ParcelUuid charaUuid: charaUuidArray) {
						Log.d("ConnectionHandler", "charaUuid = " + charaUuid.getUuid());
						if (charaUuid.getUuid().compareTo(OtauClient.BtSmartUuid.OTAU_APPLICATION_READCSBLOCK.getUuid()) == 0) {
							// Found Read CS Block
							mOtaManager.get().setCsBlockSupported(true);
						}
						if (charaUuid.getUuid().compareTo(OtauClient.BtSmartUuid.OTAU_CSR_OTA_VERSION.getUuid()) == 0) {
							// Found CSR OTA Version
							mOtaManager.get().setCsrOtaVersion(true);
						}
					}
				}
				return APPLICATION_SERVICE_MODE;
			} else if (serviceUuid.getUuid().compareTo(OtauClient.BtSmartUuid.OTAU_BOOTLOADER_SERVICE.getUuid()) == 0) {
				// Found Bootloader Service
				Log.d("ConnectionHandler", "found bootloader UUID");
				ParcelUuid[] charaUuidArray = (ParcelUuid[]) bundle.getParcelableArray("CHARAUUID_ARRAY");
				if (charaUuidArray != null) {
					for (ParcelUuid charaUuid: charaUuidArray) {
						Log.d("ConnectionHandler", "charaUuid = " + charaUuid.getUuid());
						if (charaUuid.getUuid().compareTo(OtauClient.BtSmartUuid.OTAU_APPLICATION_READCSKEY.getUuid()) == 0) {
							// Found Read CS Key
							mOtaManager.get().setReadCskeyFromBootloader(true);
						}
						if (charaUuid.getUuid().compareTo(OtauClient.BtSmartUuid.OTAU_BOOTLOADER_SOFTWARE_VERSION.getUuid()) == 0) {
							// Found BootLoader SW Version
							mOtaManager.get().setReadBootloaderSoftwareVersion(true);
						}
					}
				}
				return BOOTLOADER_SERVICE_MODE;
			}
		}
		
		// No known service found
		return UNKNOWN_SERVICE_MODE;
	}
}
