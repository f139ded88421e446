/*
 * Checked exception for BioProspector runs; BioProspectorFinder wraps I/O and interruption
 * failures while running the program in it, keeping the original as cause.
 */
package rennetra.mmf.finders.bioprospector;

import rennetra.mmf.finders.MMFException;

public class BioProspectorException extends MMFException {

	private static final long serialVersionUID = 4363645055291575886L;

	public BioProspectorException() {
		super();
	}

	public BioProspectorException(String message) {
		super(message);
	}

	public BioProspectorException(Throwable cause) {
		super(cause);
	}

	public BioProspectorException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
