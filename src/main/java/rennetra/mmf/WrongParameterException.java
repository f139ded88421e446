package rennetra.mmf;

/**
 * Checked exception for a parameter, setting or argument whose value cannot be used.
 */
public class WrongParameterException extends Exception {

	private static final long serialVersionUID = 5118336512470312731L;

	public WrongParameterException(String message) {
		super(message);
	}

	public WrongParameterException(Throwable cause) {
		super(cause);
	}

	public WrongParameterException(String message, Throwable cause) {
		super(message, cause);
	}

}
