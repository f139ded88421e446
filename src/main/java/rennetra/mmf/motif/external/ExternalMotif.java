package rennetra.mmf.motif.external;

import java.util.Formatter;

import rennetra.mmf.motif.AbstractMotif;

import org.biojava.bio.dist.Count;
import org.biojava.bio.dist.Distribution;
import org.biojava.bio.symbol.FiniteAlphabet;

/**
 * Class for representing motifs read from external sources (user data or
 * an external database). Such motifs are named after their consensus, origin
 * and index.
 */
public class ExternalMotif extends AbstractMotif {
	
	private final int index;
	
	private final String origin;
	
	/**
	 * Construct a motif out of the frequency matrix.
	 * 
	 * @param counts Frequency matrix.
	 * @param bg Background distribution.
	 * @param origin Identifier of the source of the motif.
	 * @param index Index of the motif within its source.
	 */
	public ExternalMotif(Count[] counts, Distribution bg, String origin, int index) {
		super(counts, bg);
		this.index = index;
		this.origin = origin;
	}

	@Override
	public double getWeight() {
		// Weight equals average information, the same value sortMotifsByIC orders by.
		return avgInfo();
	}

	/**
	 * Returns the identifier of the source the motif was read from.
	 */
	@Override
	public String origin() {
		return origin;
	}

	@Override
    public String toString() {
		StringBuffer buff = new StringBuffer();
		Formatter formatter = new Formatter(buff);
		// Only the first two characters of the origin go into the name. For example, consensus
		// "ctcta" from user data with index 0 gives "ctcta_EX_0". An origin shorter than two
		// characters makes substring throw.
		formatter.format("%s_%s_%d", consensus(), origin().substring(0, 2), index);
		return buff.toString();
    }

	/**
	 * There is no alphabet for external motifs.
	 * 
	 * @return Always {@code null}.
	 */
	@Override
	public FiniteAlphabet getAlphabet() {
		return null;
	}
}
