/*
 * Wraps the native SPS_AlgLib library as a lazily created singleton whose constructor already
 * opens the library, so callers can send raw data, start processing and read results straight
 * after getInstance.
 */
package hk.teltetec.android.sdk.algorithm.sps;

public class BLESpsAlg {
	static {
		System.loadLibrary("SPS_AlgLib");
	}

	private static BLESpsAlg instance;
	private BLESpsAlg(){
		init();
	}
	
	public static BLESpsAlg getInstance(){
		if(instance== null){
			instance = new BLESpsAlg();
		}
		return instance;
	}
	
	public void init(){
		OpenAlgLib();
	}
	
	public void close(){
		ClearAlgLib();
	}
	
	public native void OpenAlgLib();
	public native void ClearAlgLib();
	public native void SendADRawDataToAlgLib(double[] spsDataArray);
	public native int StartSpsDataProcess();
	public native double[] RcvResultDataFrmAlgLib(int size);
}
