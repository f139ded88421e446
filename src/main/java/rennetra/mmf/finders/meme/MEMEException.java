/*
 * Checked exception for the MEME wrapper, extending MMFException with the four usual constructors;
 * MEMEFinder wraps IOException and InterruptedException from running MEME in it.
 */
package rennetra.mmf.finders.meme;

import rennetra.mmf.finders.MMFException;

/**
 * Exception used by MEME support module.
 */
public class MEMEException extends MMFException {

	private static final long serialVersionUID = -4908440098866622365L;

	public MEMEException() {
		super();
	}

	public MEMEException(String message) {
		super(message);
	}

	public MEMEException(Throwable cause) {
		super(cause);
	}

	public MEMEException(String message, Throwable cause) {
		super(message, cause);
	}

}
