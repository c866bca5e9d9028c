/*
 * Checked exception for an incorrect image; without an argument, its message is the class name.
 */
package hk.teltetec.android.sdk.device.ota.csr;

class IncorrectImageException extends Exception {

	private static final long serialVersionUID = 1L;

	public IncorrectImageException() {
		super("IncorrectImageException");
	}

	public IncorrectImageException(String message) {
		super(message);
	}
}
