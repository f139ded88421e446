/*
 * Checked exception for motif finder failures, offering the standard message and cause
 * constructors and no extra state.
 */
package rennetra.mmf.finders;

public class MMFException extends Exception {

	private static final long serialVersionUID = 728959239039153468L;

	public MMFException() {
	}
	public MMFException(String message) {
		super(message);
	}
	public MMFException(Throwable cause) {
		super(cause);
	}
	public MMFException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
