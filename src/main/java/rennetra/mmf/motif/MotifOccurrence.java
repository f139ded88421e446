package rennetra.mmf.motif;

import org.biojavax.bio.seq.RichSequence;

public class MotifOccurrence {

	private final int position;
	
	private final boolean forward;
	
	private RichSequence sequence;
	
	/**
	 * Constructor of motif occurrence
	 * 
	 * @param seq sequence in which the occurrence was found
	 * @param position start position of occurrence in sequence
	 * @param forward true if this occurrence is on the forward strand, false if on the reverse complement strand
	 * @param motifLen length of the motif
	 */
	public MotifOccurrence(final RichSequence seq,
			final int position, final boolean forward, final int motifLen)
			throws OccurrenceBeyondSequenceException {

		this.sequence = seq;

		if (this.sequence == null) {
			throw new OccurrenceBeyondSequenceException("Sequence was null");
		}

		// Positions are one-based, so the first base is 1; zero or negative starts are rejected.
		if (position < 1) {
			throw new OccurrenceBeyondSequenceException(
					"Wrong motif occurrence start position: " + position
					+ " in sequence " + seq.getName());
		}

		// The occurrence must end at or before the last base. For a sequence of 100 and motif
		// length 6, the latest start is 95.
		if (position + motifLen > sequence.length() + 1) {
			throw new OccurrenceBeyondSequenceException(
					"Motif occurrence too far: " + position + ", sequence "
					+ seq.getName() + " length: " + sequence.length());
		}
		this.position = position;
		this.forward = forward;
	}
	
	
	public int getPosition() {
		return position;
	}

	public RichSequence getSequence() {
		return sequence;
	}

	public boolean isForward() {
		return forward;
	}
}
