/*
 * Keeps running sums of the values fed in and returns their population standard deviation after
 * each one.
 */
package hk.teltetec.android.sdk.algorithm;

public class SDNNAlg {

	private double N;
	private long RSum;
	private long RSqSum;

	/**
	 * Call before starting a new series, or the old sums carry over.
	 */
	public void reset(){
		RSum = 0;
		RSqSum = 0;
		N = 0;
	}
	
	/**
	 * Adds R, then returns sqrt((sum of squares - sum²/N)/N); feeding 800 then 1000 gives 100.
	 */
	public double getSSND(int R){
		N++;
		RSum += R;
		RSqSum += Math.pow(R, 2);
		return Math.sqrt((RSqSum - Math.pow(RSum, 2) / N) / N);
	}
}
