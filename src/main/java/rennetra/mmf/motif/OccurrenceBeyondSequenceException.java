/*
 * Checked exception that MotifOccurrence throws when its sequence is null, its start position is
 * below 1, or the motif would run past the sequence end.
 */
package rennetra.mmf.motif;

import rennetra.mmf.finders.MMFException;

public class OccurrenceBeyondSequenceException extends MMFException {

		private static final long serialVersionUID = 6091903247778468857L;

		public OccurrenceBeyondSequenceException() {
			super();
		}

		public OccurrenceBeyondSequenceException(String message) {
			super(message);
		}

		public OccurrenceBeyondSequenceException(Throwable cause) {
			super(cause);
		}

		public OccurrenceBeyondSequenceException(String message, Throwable cause)	{
			super(message, cause);
		}
}
