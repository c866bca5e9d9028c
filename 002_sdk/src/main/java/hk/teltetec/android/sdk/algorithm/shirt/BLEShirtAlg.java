/*
 * Drives the native SHIRT_AlgLib library through two handles: one is fed the FSS A channel and the
 * other the FSS B channel, and both get the same X, Y and Z acceleration arrays. Callers take the
 * shared instance and call init to create both handles. They then push events, start a calculation
 * and read results for each handle, and finally close to release both.
 */
package hk.teltetec.android.sdk.algorithm.shirt;

import hk.teltetec.android.sdk.device.result.ble.shirt.BLEBreathShirtFssAccEventResult;

public class BLEShirtAlg {
	static{
		System.loadLibrary("SHIRT_AlgLib");
	}
	
	private static BLEShirtAlg instance;
	private BLEShirtAlg(){}
	
	public static BLEShirtAlg getInstance(){
		if(instance==null){
			instance = new BLEShirtAlg();
		}
		
		return instance;
	}
	
	private int instA;
	private int instB;
	/**
	 * Must run before the other methods, because until then both handles hold the int default 0
	 * rather than values returned by InitRespShirtAlgLib.
	 */
	public void init(){
		instA = InitRespShirtAlgLib();
		instB = InitRespShirtAlgLib();
	}
	
	public void sendRawRDataToRespShirtAlgLib(BLEBreathShirtFssAccEventResult event){
		// Each event goes to both handles, so the A and B results come from the same acceleration
		// samples.
		SendRawRDataToRespShirtAlgLib(instA,event.getFssAData(),event.getAccXData(),event.getAccYData(),event.getAccZData());
		SendRawRDataToRespShirtAlgLib(instB,event.getFssBData(),event.getAccXData(),event.getAccYData(),event.getAccZData());
	}
	
	public int startCalculationAOfRespShirtAlgLib(){
		return StartCalculationOfRespShirtAlgLib(instA);
	}
	
	public int startCalculationBOfRespShirtAlgLib(){
		return StartCalculationOfRespShirtAlgLib(instB);
	}
	
	public double[] recvResultADataFrmRespShirtAlgLib(int length){
		return RecvResultDataFrmRespShirtAlgLib(instA,length);
	}
	
	public double[] recvResultBDataFrmRespShirtAlgLib(int length){
		return RecvResultDataFrmRespShirtAlgLib(instB,length);
	}
	
	public void close(){
		ReleaseRespShirtAlgLib(instA);
		ReleaseRespShirtAlgLib(instB);
	}
	
	public native int InitRespShirtAlgLib();
	public native void SendRawRDataToRespShirtAlgLib(int instance, double[] fssDataArray,double[] xDataArray,double[] yDataArray,double[] zDataArray);
	public native int StartCalculationOfRespShirtAlgLib(int instance);
	public native double[] RecvResultDataFrmRespShirtAlgLib(int instance, int size);
	public native void ReleaseRespShirtAlgLib(int instance);
}
