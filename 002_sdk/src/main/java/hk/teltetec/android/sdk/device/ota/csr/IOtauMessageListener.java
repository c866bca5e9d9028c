/*
 * Callbacks through which the OTA code reports device keys, versions, progress, OTA state,
 * transfer status and log text to the application.
 */
package hk.teltetec.android.sdk.device.ota.csr;

public interface IOtauMessageListener {
	
	void onBtAddressUpdate(String btaddress);
	void onCrystalTrimUpdate(int trim);
	void onIdentityRootUpdate(String root);
	void onEncryptionRootUpdate(String root);
	
    void onBootloaderVersionUpdate(String version);
    void onCsrOtaVersionUpdate(String version);
    void onSoftwareVersionUpdate(String version);
    void onApplicationVersionUpdate(String version);
    
    void onOtaMessageUpdate(int message);

    /**
     * ConnectionHandler passes 2 on connect, 3 on disconnect and -1 when no known OTA service is
     * found.
     */
    void onConnectionStateUpdate(int connectionState);

    void onOtaProgressUpdate(int offset, int size, int progressNumber);
    void onOtaStateUpdate(State.OtaState otaProgressMessageId);
    void onOtaTransferControlStatus(short deviceState);
    
    void onCsBlockData(byte[] data);
    
    void onOtauEnabled(boolean otauModeEnabled);
    void onOtauStarted();

    void onOtherLog(String log);

}
