package hk.teltetec.android.sdk.algorithm.belt;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Some real-time process algorithm for BLE belt data
 */
public class BLEBeltAlg {

	static {
		// Runs once when the class is first used; every native method below needs it, and a
		// missing library surfaces as UnsatisfiedLinkError.
		System.loadLibrary("ASWearModule");
	}

	/**
	 * SmartBelt_ErrorCode
	 */
	public static final int ErrorCode_Success = 0x00;
	public static final int ErrorCode_InitializationFailed = 0x01;
	public static final int ErrorCode_MemoryAllocationFailed = 0x02;
	public static final int ErrorCode_InvalidParameters = 0x03;
	public static final int ErrorCode_DataProcFailed = 0x04;
	public static final int ErrorCode_DataAnlysisFailed = 0x05;
	public static final int ErrorCode_DifferentialFailed = 0x06;
	public static final int ErrorCode_WriteRwDataToBufFailed = 0x07;
	public static final int ErrorCode_WriteDfDataToBufFailed = 0x08;
	public static final int ErrorCode_BreathAnalysingFailed = 0x09;

	public static final int MMAXSCDATAPACKETLEN = 20;
	public static final int MREALSCDATAPACKETLEN = 13;

	public static final double WALK_FACTOR = 0.45;
	public static final double RUN_FACTOR = 0.50;

	public static final double CALORIE_FACOTOR = 1.036;

	/**
	 * SmartBelt_Time
	 */
	public static class SmartBelt_Time {
		public int iYear;
		public int iMonth;
		public int iDay;
		public int iHour;
		public int iMinute;
		public int iSecond;
		public int iMilliSecond;

		public Date getDate() {
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.clear();
			// Calendar months are 0-based, while iMonth is kept 1-based.
			calendar.set(iYear, (iMonth - 1), iDay, iHour, iMinute, iSecond);
			return new Date(calendar.getTimeInMillis() + iMilliSecond);
		}

		public void setDate(Date date) {
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			iYear = calendar.get(GregorianCalendar.YEAR);
			// Back to 1-based to match getDate().
			iMonth = (byte) calendar.get(GregorianCalendar.MONTH) + 1;
			iDay = (byte) calendar.get(GregorianCalendar.DAY_OF_MONTH);
			iHour = (byte) calendar.get(GregorianCalendar.HOUR_OF_DAY);
			iMinute = (byte) calendar.get(GregorianCalendar.MINUTE);
			iSecond = (byte) calendar.get(GregorianCalendar.SECOND);
			iMilliSecond = calendar.get(GregorianCalendar.MILLISECOND);
		}

		public long getTotalMillSecond() {
			long lTotal = 0;
			// Counts 365-day years and 30-day months, so this is an approximate count for
			// comparing values, not epoch milliseconds.
			lTotal += (long) iYear * 31536000;
			lTotal += iMonth * 2592000;
			lTotal += iDay * 86400;
			lTotal += iHour * 3600;
			lTotal += iMinute * 60;
			lTotal += iSecond;
			lTotal *= 1000;
			lTotal += iMilliSecond;

			return lTotal;
		}
	}

	/**
	 * Sleep posture codes
	 */
	public static class ESleepPosture {
		public static final int POSTURE_ILLEGAL = -1;
		public static final int POSTURE_UNKONWN = 0;
		/**
		 * Same value as POSTURE_UNKONWN, so these two cannot be told apart and cannot both be case
		 * labels in one switch.
		 */
		public static final int POSTURE_UPSIDEDOWN = 0;
		public static final int POSTURE_FACEUP = 1;
		public static final int POSTURE_FACERIGHT = 2;
		public static final int POSTURE_FACELEFT = 3;
		public static final int POSTURE_FACEDOWN = 4;
		public static final int POSTURE_UPWARD = 5;
	}

	/**
	 * SmartBelt_TMdlInitInfo
	 */
	public static class SmartBelt_TMdlInitInfo {
		public int iBufferSize;
	}

	/**SmartBelt_Data BLE data struct*/
	public static class SmartBelt_Data {
		/**
		 * Preallocated so callers can call setDate() on it directly.
		 */
		public SmartBelt_Time SPktTime = new SmartBelt_Time();

		public double[] daFbrSnsrData;
		public double[] daAccXData;
		public double[] daAccYData;
		public double[] daAccZData;

		public int iDAQPrecision = 14;
		public int iSmoothOrder = 15;

		public int iAccRange = 8;

		public double dPostureThreshold = 0.60;

		/**
		 * The precision, smoothing, range and threshold fields keep the defaults above unless a
		 * caller sets them.
		 */
		public SmartBelt_Data() {
		}
	}

	/**
	 * SmartBelt_TSBreathWaveData
	 */
	public static class SmartBelt_TSBreathWaveData {
		public double[] daBrthWave;
		public double[] daAccXWave;
		public double[] daAccYWave;
		public double[] daAccZWave;
		public double[] daBrthSlopeVaryRto;

		public SmartBelt_TSBreathWaveData() {
		}
	}

	/**
	 * SmartBelt_TSBreathStats BreathData
	 */
	public static class SmartBelt_TSBreathStats {
		//--Per Breath Stats
		public long lBreathSN;
		public long lPreTroughIndex;
		public long lPeakIndex;
		public long lPostTroughIndex;

		public double dInspiratoryTime;
		public double dExspiratoryTime;
		public double dRtoOfIns2Exs;
		public double dBrthTime;
		public double dAmplitude;

		public double dInstantFreq;

		public SmartBelt_Time SStartTime;
		public SmartBelt_Time SEndTime;
		public SmartBelt_Time SSpanTime;

		public double[] daPerDataBuf;
		public int[] eaPostureBuf;
		public double[] daAccX;
		public double[] daAccY;
		public double[] daAccZ;

		//--Overall-Stats
		public long lTotalBrthCnt;
		public double dTotalBrthTime;
		public double dAvgBrthTime;
		public double dTotalInsTime;
		public double dAvgInsTime;
		public double dTotalExsTime;
		public double dAvgExsTime;
		public double dTotalRtoOfIns2Exs;
		public double dAvgRtoOfIns2Exs;
		public double dAvgBrthFreq;
		public double dTotalBrthAmp;
		public double dAvgBrthAmp;

		public SmartBelt_TSBreathStats() {
			// Time fields start non-null, so they can be read without null checks.
			this.SStartTime = new SmartBelt_Time();
			this.SEndTime = new SmartBelt_Time();
			this.SSpanTime = new SmartBelt_Time();
			// Breath serial numbers start at 1.
			this.lBreathSN = 1;
		}
	}

	/**
	 * SleepAnalyzerOut
	 */
	public static class SleepAnalyzerOut {
		public double[] dSleepGraph;
		public long lIntervalOfPoints;
		public long iSleepQualityScore;

		public SleepAnalyzerOut() {
			this.lIntervalOfPoints = 30;
		}
	}

	/**
	 * Init the SmartBelt data packet process module
	 *
	 * @param spInitInfo the init information
	 * @return the function operation handle
	 */
	public static native long InitDataProcMdl(SmartBelt_TMdlInitInfo spInitInfo);

	/**
	 * Analysing breath data & calculate related parameters of each breath
	 *
	 * @param handle    the operation handle
	 * @param spData    the data packet
	 * @param spBreath  the processed breath data
	 * @return the function operation error code
	 */
	public static native int SendBreathDataToDataProcMdl(long handle, SmartBelt_Data spData, SmartBelt_TSBreathWaveData spBreath);

	/**
	 * Get breath statistic data
	 *
	 * @param handle   the operation handle
	 * @param spBreath the breath statistic data
	 * @return the function operation error code
	 */
	public static native int RcvBreathStatsFrmDataProcMdl(long handle, SmartBelt_TSBreathStats spBreath);

	/**
	 * Exit the SmartBelt data packet process module
	 *
	 * @param handle the operation handle
	 * @return the function operation error code
	 */
	public static native int ExitDataProcMdl(long handle);

	/**
	 * Init the sleep data process module
	 *
	 * @return the function operation handle
	 */
	public static native long InitSleepAnalyzer();

	/**
	 * Send the sampling data to analysing module for sleeping analyser
	 *
	 * @param handle the operation handle
	 * @param Accx   accelemeter x
	 * @param Accy   accelemeter y
	 * @param Accz   accelemeter z
	 * @return the function operation error code
	 */
	public static native int SendDataToSleepAnalyzer(long handle,
	                                                 double Accx, double Accy, double Accz);

	/**
	 * Get the sleeping quality information
	 *
	 * @param handle         the operation handle
	 * @param iStartHour     the hour of the day when start sleeping
	 * @param spAnalyzerData the sleep information record
	 * @return the function operation error code
	 */
	public static native int RcvDataFrmSleepAnalyzer(long handle, int iStartHour,
	                                                 SleepAnalyzerOut spAnalyzerData);

	/**
	 * Exit the sleep data process module
	 *
	 * @param handle the operation handle
	 * @return the function operation error code
	 */
	public static native int ExitSleepAnalyzer(long handle);

	/**
	 * Count the distance by walking oe running
	 *
	 * @param lSteps   Steps for walking or running
	 * @param dHeight  human's height
	 * @param dWFactor human's walking / running factor
	 * @return the distance
	 */
	public static double CalculateDistance(long lSteps, double dHeight, double dWFactor) {
		double dDistance = 0;

		// Zero or negative input gives 0, but the negated tests let a NaN height or factor
		// through, which gives NaN.
		if (0 < lSteps
				&& !(0 >= dHeight)
				&& !(0 >= dWFactor)) {
			// Height is divided by 100 and the result by 1000; e.g. 10000 steps, height 170,
			// WALK_FACTOR 0.45 give 10000 * 1.7 * 0.45 / 2 / 1000 = 3.825.
			dHeight = dHeight / 100;
			dDistance = ((double) lSteps * dHeight * dWFactor) / 2;
			dDistance /= 1000;
		}

		return dDistance;
	}

	/**
	 * Count the calories for walking or running
	 *
	 * @param dDistance distance for walking or running
	 * @param dWeight   human's weight
	 * @param dCFactor  calorie factor
	 * @return the calorie
	 */
	public static double CalculateCalories(double dDistance, double dWeight, double dCFactor) {
		double dCalories = 0;

		// Zero or negative input gives 0.
		if (!(0 >= dDistance)
				&& !(0 >= dWeight)
				&& !(0 >= dCFactor)) {
			// E.g. distance 3.825, weight 60, CALORIE_FACOTOR 1.036 give 237.762.
			dCalories = dDistance * dWeight * dCFactor;
		}
		return dCalories;
	}

	/**
	 * For underwear function to init underwear Data Proc Function
	 *
	 * @return the function operation handle
	 */
	public native static long InitUnderwearDataProcFunction();

	/**
	 * For underwear function to send data to data proc model
	 *
	 * @param handle the operation handle
	 * @param sData  the data
	 * @return the function operation error code
	 */
	public native static int SendUnderwearDataToDataProcMdl(long handle, SmartBelt_Data sData);

	/**
	 * For underwear function analysed data record
	 */
	public static class SmartUnderwear_TAnalysedDataRecord {
		public long lFlightIndex;
		public SmartBelt_Time SFlightStartTime;
		public SmartBelt_Time SFlightEndTime;
		public double dTakeOffDuration;
		public double dCruiseHeight;
		public double dCruiseDuration;
		public double dDesndDuration;

		public SmartUnderwear_TAnalysedDataRecord() {
			// Flight indexes start at 1; the times start non-null.
			this.lFlightIndex = 1;
			this.SFlightStartTime = new SmartBelt_Time();
			this.SFlightEndTime = new SmartBelt_Time();
			this.dTakeOffDuration = 0;
			this.dCruiseHeight = 0;
			this.dCruiseDuration = 0;
			this.dDesndDuration = 0;
		}
	}

	/**
	 * Get the analysed information
	 *
	 * @param handle the operation handle
	 * @param sInfo  the analysed information
	 * @return the function operation error code
	 */
	public native static int RcvUnderwearAnalysedData(long handle,
	                                                  SmartUnderwear_TAnalysedDataRecord sInfo);

	/**
	 * Exit for underwear Data Proc Function
	 *
	 * @param handle the operation handle
	 * @return the function operation error code
	 */
	public native static int ExitUnderwearDataProcFunction(long handle);
}
