package rennetra.mmf.finders.meme;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rennetra.mmf.finders.AbstractResultsParser;
import rennetra.mmf.finders.MMFException;
import rennetra.mmf.motif.Motif;
import rennetra.mmf.motif.MotifOccurrence;
import rennetra.mmf.motif.OccurrenceBeyondSequenceException;
import rennetra.mmf.util.Logger;

import org.biojavax.bio.seq.RichSequence;

/**
 * Parser for files with MEME output. The method
 * {@link rennetra.mmf.finders.AbstractResultsParser#parseMotif(Map)} is implemented.
 */
public class MEMEResultsParser extends AbstractResultsParser {

	protected MEMEResultsParser(String resultsFile) throws MMFException {
		super(resultsFile);
	}

	/**
	 * Parses lines of following format
	 * 
	 * <pre>
	 * hru7.uc om2r.4   	20 	1.24e-01  AAAGCTGCCT GAAGTGTAGT 
	 * </pre>
	 * 
	 * seqName, [strand,] startPosition, pValue, ...
	 */
	private MotifOccurrence parseMotifOccurrence(
			Map<String, RichSequence> seqMap, String line, int lineNo,
			int motifLen) throws OccurrenceBeyondSequenceException {

		int position = 0;
		boolean direction = true;
		// Assumes the line starts with the sequence name. Leading whitespace would make tokens[0]
		// empty.
		String[] tokens = line.split("\\s+"); // break into tokens
		String sequenceName = tokens[0];
		// A name missing from seqMap yields null, which is passed on unchanged.
		RichSequence seq = seqMap.get(sequenceName);
		try {
			// The strand column is optional. When it is present, the position moves to the third
			// token, so "s + 20 ..." gives forward and position 20.
			if (tokens[1].matches("[\\+\\-]")) {
				direction = tokens[1].matches("\\+");
				position = new Integer(tokens[2]);
			} else {
				position = new Integer(tokens[1]);
			}
		} catch (NumberFormatException e) {
			wrongFormat();
		}
		
		return new MotifOccurrence(seq, position, direction, motifLen);
	}
	

	/**
	 * <p>
	 * This method parses a motif. Called by parseFile for each motif found, it
	 * seeks a line starting with "MOTIF" (format:
	 * "MOTIF 1 width = 8 sites = 6"), then the "Sequence name" section.
	 * Following lines are occurrences, until a line starting with "---".
	 * Occurrences may include information about direction (+/-); if there is
	 * none, forward direction is assumed.
	 * </p>
	 * 
	 * @return parsed motif, or null at end of file
	 */
	protected Motif parseMotif(Map<String, RichSequence> seqMap) {

		Logger.trace(">> parseMotif()\n");
		Motif result = null;

		// seek "MOTIF"
		while (line != null && !line.trim().startsWith("MOTIF")) {
			readln();
		}
		if (line == null) {
			Logger.trace("line was null - EOF\n");
			return result;
		}

		String[] tokens = line.split("\\s+");
		String motifNumber = tokens[1];
		// In "MOTIF 1 width = 8 sites = 6" tokens[4] is "8". The line must not be indented, or the
		// indices shift.
		int length = new Integer(tokens[4]);

		// seek "Sequence name"
		while (readln() != null && !line.trim().startsWith("Sequence name")) {
		}
		if (line == null) {
			wrongFormat("'Sequence name' section for motif " + motifNumber);
		}
		
		// skip the separator line below the header
		readln();

		List<MotifOccurrence> occurrences = new LinkedList<MotifOccurrence>();

		// read occurrences until line with '---'
		while (readln() != null && !line.startsWith("---")) {
			try {
				MotifOccurrence o = parseMotifOccurrence(seqMap, line,
						count, length);
				occurrences.add(o);
			} catch (OccurrenceBeyondSequenceException e) {
				// An occurrence outside its sequence is dropped, but the motif is still built.
				Logger.warn("WARNING: %s. \n  Occurrence removed.\n", e.getMessage());
			}
		}

		result = new Motif(length, occurrences, MEMEFinder.IDENTIFIER,
				motifIndex);
		// Indices follow the order in which motifs appear in the file.
		motifIndex++;

		Logger.trace("<< parseMotif()\n");
		return result;
	}

}
