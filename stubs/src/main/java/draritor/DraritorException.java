/*
 * Stands in for the maker's framework class draritor.DraritorException: the checked exception of
 * the whole application. It carries a numeric error code (a ReturnCode code) and an optional
 * message and cause.
 */
package draritor;

public class DraritorException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public DraritorException(int code) {
		super("Error code " + code);
		this.code = code;
	}

	public DraritorException(int code, String message) {
		super(message);
		this.code = code;
	}

	public DraritorException(int code, Throwable cause) {
		super(cause == null ? "Error code " + code : cause.getMessage(), cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
