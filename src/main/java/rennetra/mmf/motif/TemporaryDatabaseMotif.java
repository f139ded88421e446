package rennetra.mmf.motif;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rennetra.mmf.util.BioTools;

import org.biojava.bio.dist.IndexedCount;
import org.biojava.bio.symbol.AtomicSymbol;
import org.biojava.bio.symbol.IllegalSymbolException;
import org.biojava.utils.ChangeVetoException;

/**
 * Class used for holding some counts of motif elements when it
 * is loaded from database (or any kind of structured file).
 */
public class TemporaryDatabaseMotif implements Serializable {

	private static final long serialVersionUID = -7578508596771983010L;

	/** The id of such motif */
	private final String id;
	
	/** Counts for consecutive positions - e.g. there can be only 
	 * C count for position 1 set, and C and A count for position 3 set etc. */
	private final List<IndexedCount> tmpCounts;
	
	public TemporaryDatabaseMotif(String id) {
		this.id = id;
		tmpCounts = new ArrayList<IndexedCount>();
	}
	
	/**
	 * Adds data to temporary counts object - sets counts of given symbol
	 * at given position to given count. Missing positions up to pos are
	 * created empty. The positions are one-based.
	 */
	public void addData(AtomicSymbol s, int pos, double count)
			throws IllegalSymbolException, ChangeVetoException {
		// Pads the list with empty DNA counts; for example, one stored position and pos 3 adds
		// two. A pos below 1 fails at get().
		int diff = pos - tmpCounts.size();
		while (diff > 0) {
			// Counts use the DNA alphabet, so a symbol from any other alphabet makes setCount()
			// throw IllegalSymbolException.
			tmpCounts.add(new IndexedCount(BioTools.dna));
			diff--;
		}
		// Sets rather than adds, so a repeated symbol and position keeps only the last count.
		tmpCounts.get(pos - 1).setCount(s, count);
	}
	
	public String getId() {
		return id;
	}
	
	public List<IndexedCount> getTmpCounts() {
		return tmpCounts;
	}
}
