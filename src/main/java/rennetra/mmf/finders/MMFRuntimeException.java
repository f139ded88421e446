/*
 * Unchecked counterpart of MMFException, thrown for I/O failures inside methods that declare no
 * checked exceptions.
 */
package rennetra.mmf.finders;

public class MMFRuntimeException extends RuntimeException {
	
	private static final long serialVersionUID = 2144148314354224906L;
	
	public MMFRuntimeException() {
	}
	public MMFRuntimeException(String message) {
		super(message);
	}
	public MMFRuntimeException(Throwable cause) {
		super(cause);
	}
	public MMFRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
