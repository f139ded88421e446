package rennetra.mmf.motif;

/**
 * Signals that a motif's data was asked for before it was computed.
 */
public class NotInitializedException extends Exception {

	private static final long serialVersionUID = -2390532307813260127L;

	public NotInitializedException(String message) {
		super(message);
	}

}
