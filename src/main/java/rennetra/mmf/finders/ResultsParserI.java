/*
 * Contract for turning a finder's result file into motifs whose occurrences refer to the given
 * sequences.
 */
package rennetra.mmf.finders;

import java.util.List;
import java.util.Map;

import rennetra.mmf.motif.Motif;

import org.biojavax.bio.seq.RichSequence;

public interface ResultsParserI {
	List<Motif> parseFile(Map<String, RichSequence> seqMap) throws MMFException;
}
