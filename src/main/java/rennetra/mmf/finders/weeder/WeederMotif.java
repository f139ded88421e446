/*
 * A Motif that also keeps the redundant subsequences Weeder lists for it; WeederResultsParser
 * builds it from the line after the "Significant subsequences" header, split on '-'.
 */
package rennetra.mmf.finders.weeder;

import java.util.List;

import rennetra.mmf.motif.Motif;
import rennetra.mmf.motif.MotifOccurrence;

public class WeederMotif extends Motif {

	private List<String> redundantSubsequences;

	public WeederMotif(int length,
			List<MotifOccurrence> occurrences,
			String finderId, int index,
			List<String> redundantSeqs) {
		super(length, occurrences, finderId, index);
		this.redundantSubsequences = redundantSeqs;
	}

	public List<String> getRedundantSubsequences() {
		return redundantSubsequences;
	}

}
