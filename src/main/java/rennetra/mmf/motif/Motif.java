package rennetra.mmf.motif;

import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;

import rennetra.mmf.clusterers.Weighable;
import rennetra.mmf.finders.MMFRuntimeException;
import rennetra.mmf.util.Constants;

import org.biojava.bio.dist.Count;
import org.biojava.bio.dist.IndexedCount;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.symbol.AtomicSymbol;
import org.biojava.bio.symbol.FiniteAlphabet;
import org.biojava.bio.symbol.IllegalSymbolException;
import org.biojava.utils.ChangeVetoException;
import org.biojavax.bio.seq.RichSequence;

/**
 * Motif implementation used in single run
 * 
 */
public class Motif extends AbstractMotif implements Weighable {

	// finder, which created this motif
	private final String finderId;

	// occurrences of this motif - each holds the sequence, start position
	// and strand of the occurrence
	private final List<MotifOccurrence> occurrences;

	// index of this motif - when rank of significance is obtained,
	// this index shows real position in ranking
	private final int significanceIndex;

	private FiniteAlphabet alphabet;

	public Motif(int length, List<MotifOccurrence> occurrences,
			String finderId, int index) {
		// Must be set before init(), because toCounts() sizes its array and maps reverse positions
		// with length().
		this.length = length;
		this.finderId = finderId;
		// At least one occurrence is required, because the count alphabet is read from the first
		// one.
		if (occurrences.size() < 1)
			throw new MMFRuntimeException(
					"No correct occurrences for this motif.");
		// Copied, so later changes to the caller's list do not reach this motif.
		this.occurrences = new LinkedList<MotifOccurrence>(occurrences);
		this.significanceIndex = index;
		init(toCounts(occurrences), Constants.getBgDist());
	}

	public String getFinderId() {
		return finderId;
	}

	public List<MotifOccurrence> getOccurrences() {
		return occurrences;
	}

	/**
	 * For now, the weight of this motif is simply average information.
	 */
	@Override
	public double getWeight() {
		return avgInfo();
	}

	@Deprecated
	public void setWeight(double weight) {
		throw new MMFRuntimeException("Method setWeight() unsupported");
	}

	@Override
	public FiniteAlphabet getAlphabet() {
		return alphabet;
	}

	private Count[] toCounts(List<MotifOccurrence> occurrences) {
		Count[] counts = new Count[length()];
		for (int i = 0; i < counts.length; i++)
			counts[i] = getCountAtPos(i);
		return counts;
	}

	/**
	 * Construct count object at given position in the motif
	 * 
	 * @param positionInMotif
	 *            relative position of an element in the motif
	 * @return count object with counts of letters found at this position in
	 *         occurrences of given motif
	 */
	private Count getCountAtPos(int positionInMotif) {

		// All occurrences must share the first one's alphabet, or increaseCount() rejects the
		// symbol.
		alphabet = (FiniteAlphabet) getOccurrences().get(0)
				.getSequence().getAlphabet();
		Count count = new IndexedCount(alphabet);

		for (MotifOccurrence occ : getOccurrences()) {

			RichSequence seq = occ.getSequence();

			AtomicSymbol symbol;

			if (occ.isForward()) {
				// Sequence positions are one-based; for example, start 10 and motif position 2
				// read base 12.
				int absolutePosition = occ.getPosition() + positionInMotif;
				symbol = (AtomicSymbol) seq.symbolAt(absolutePosition);
			} else {
				// Reverse-strand hits are read from the end and complemented. For example, with
				// start 10 and length 6, motif position 0 reads base 15 and position 5 reads base
				// 10.
				int absolutePosition = occ.getPosition() + length()
						- (positionInMotif + 1);
				symbol = (AtomicSymbol) seq.symbolAt(absolutePosition);
				try {
					// Only DNA symbols have a complement; anything else ends the run with
					// MMFRuntimeException.
					symbol = (AtomicSymbol) DNATools.complement(symbol);
				} catch (IllegalSymbolException e) {
					throw new MMFRuntimeException(e);
				}
			}

			try {
				count.increaseCount(symbol, 1);
			} catch (IllegalSymbolException e) {
				throw new MMFRuntimeException("Symbol " + symbol.getName()
						+ " not found in Count made of alphabet "
						+ alphabet.getName(), e);
			} catch (ChangeVetoException e) {
				throw new MMFRuntimeException("Not allowed to change weight of "
						+ "symbol " + symbol.getName() + " in Count made of "
						+ "alphabet " + alphabet.getName(), e);
			}
		}
		return count;
	}

	/**
	 * Writes all attributes of the motif.
	 */
	public String toStringVerbose() {
		StringBuffer buff = new StringBuffer();
		Formatter formatter = new Formatter(buff);
		formatter.format("Motif found by %s (index: %d), of length %d and "
				+ "weight %.3f", getFinderId(), significanceIndex, length(),
				getWeight());
		return buff.toString();
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		Formatter formatter = new Formatter(buff);
		// Uses the first two characters of the finder id; a shorter id throws
		// StringIndexOutOfBoundsException.
		formatter.format("%s_%s_%d", consensus(),
				getFinderId().substring(0, 2), significanceIndex);
		return buff.toString();
	}

	public int getSignificanceIndex() {
		return significanceIndex;
	}

	@Override
	public String origin() {
		return getFinderId();
	}
}
