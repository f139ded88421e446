package rennetra.mmf.finders.mdscan;

import rennetra.mmf.finders.MMFException;

/**
 * <p>Wyjątek zgłaszany przy obsłudze programu MDscan.</p> 
 */
public class MDscanException extends MMFException {

	/* (non-Javadoc)
	 * @see rennetra.mmf.finders.MMFException#MMFException()
	 */
	public MDscanException() {
		// Each constructor only delegates to MMFException, so callers may catch either type.
		super();
	}

	/* (non-Javadoc)
	 * @see rennetra.mmf.finders.MMFException#MMFException(java.lang.String)
	 */
	public MDscanException(String message) {
		super(message);
	}

	/* (non-Javadoc)
	 * @see rennetra.mmf.finders.MMFException#MMFException(java.lang.Throwable)
	 */
	public MDscanException(Throwable cause) {
		super(cause);
	}

	/* (non-Javadoc)
	 * @see rennetra.mmf.finders.MMFException#MMFException(java.lang.String, java.lang.Throwable)
	 */
	public MDscanException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * A fixed value keeps serialized instances readable across recompilations of this class.
	 */
	private static final long serialVersionUID = -7989499393179935359L;

}
