/*
 * Reads a BioProspector results file one motif at a time. Each parseMotif call skips to the next
 * "Motif #" header, takes the motif number from it and reads the width from the line two lines
 * later. Every line from the next ">" line up to a "***" line then becomes an occurrence. Each
 * occurrence names a sequence that must be in the map and gives a start such as f12 or r12;
 * reverse starts are converted to forward coordinates. Occurrences that run past their sequence
 * are dropped with a warning.
 */
package rennetra.mmf.finders.bioprospector;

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

public class BioProspectorResultsParser extends AbstractResultsParser {

	public BioProspectorResultsParser(String resultsFile) throws MMFException {
		super(resultsFile);
	}

	/**
	 * @param seqMap - sequences to take occurrences from
	 */
	private MotifOccurrence parseMotifOccurrence(Map<String, RichSequence> seqMap, String line, int lineNo, int motifLen) 
		throws OccurrenceBeyondSequenceException {
		MotifOccurrence result = null;
		String[] tokens = line.split("\\s+");

		if (tokens.length < 6)
			wrongFormat();
		
		// Drops the leading character of the first field, e.g. ">seq1" gives "seq1", the key
		// looked up in the map.
		String sequenceName = tokens[0].substring(1); 
		RichSequence seq = seqMap.get(sequenceName);
		if (seq == null) {
			// Throws, so seq is never null on the next line.
			wrongFormat("known sequence", sequenceName);
		}
		int seqLen = seq.length();
		
		try {
			// The start is the third field from the end, so extra fields after the name do not
			// shift it.
			String startAlignPosString = tokens[tokens.length-3];
			
			// Exactly one strand letter followed by digits, e.g. f7 or r12.
			if (!(startAlignPosString.matches("[rf]{1}\\d+"))) {
				wrongFormat();
			}
			boolean forward = (startAlignPosString.charAt(0) != 'r');
			int pos = new Integer(startAlignPosString.substring(1));
			// reverse strand positions are converted to forward strand positions
			if (!forward) {
				// Example: seqLen 100, motifLen 10, start r5 gives 100 + 2 - 10 - 5 = 87 as the
				// forward start.
				pos = seqLen + 2 - motifLen - pos;
			}
			
			// may throw OccurrenceBeyondSequenceException:
			result = new MotifOccurrence(seq, pos, forward, motifLen);
		} catch (NumberFormatException e) {
			wrongFormat();
		}
		
		return result;
	}
	
	@Override
	protected Motif parseMotif(Map<String, RichSequence> seqMap) {
		Logger.trace(">> parseMotif()\n");
		Motif result = null;
		
		// line already holds the current line, read first by parseFile or left at a "***" line by
		// the previous call, so the scan starts there.
		while (line != null && !line.trim().startsWith("Motif #")) {
			readln();
		}
		
		if (line == null) {
			Logger.trace("line was null - EOF\n");
			return result;
		}
		String[] tokens = line.trim().split("\\s+");
		if (tokens.length < 3)
			wrongFormat();
		String numberToken = tokens[1];
		// Cuts one character from each end of the second token, e.g. "#3:" gives "3".
		String numberString = numberToken.substring(1, numberToken.length() - 1); 
		int motifNumber = new Integer(numberString);
		int length;

        // Skip two lines:
        for (int i = 0; i < 2; ++i) {
        	// After both reads, line is the second line below the header, which holds the width.
        	readln();
        	if (line == null) {
        		// unexpected end of file
				wrongFormat("lines for motif " + motifNumber);
        	}
        }

		tokens = line.split("\\s+");
		if (tokens.length < 10)
			wrongFormat();
		String widthToken = tokens[1];
		// Trimmed the same way as the motif number to give the width used for every occurrence
		// below.
		String widthString = widthToken.substring(1, widthToken.length() - 1); 
		length = new Integer(widthString);
		
		// skip until you find line starting with ">"
		while (readln() != null && !line.trim().startsWith(">"));
		
		// End of file before any ">" line is a format error.
		if (line == null) {
			wrongFormat(">Sequence_name section for motif " + motifNumber);
		}
		List<MotifOccurrence> occurrences = new LinkedList<MotifOccurrence>();
					
		// The block ends at a "***" line or at end of file; that line stays in line for the next
		// call.
		while (line != null && !line.startsWith("***")) {
			try {
				MotifOccurrence o = parseMotifOccurrence(seqMap, line, count, length);
				occurrences.add(o);
			} catch (OccurrenceBeyondSequenceException e) {
				// Only this occurrence is lost; the motif keeps its others.
				Logger.warn("WARNING: %s. \n  Occurrence removed.\n", e.getMessage());
			}
			readln();
		}
		
		// finally create Motif
		result = new Motif(length, occurrences, BioProspectorFinder.IDENTIFIER, motifIndex);
		// Indices count from 0 in file order, independent of the number printed in the header.
		motifIndex++;
		Logger.trace("<< parseMotif()\n");
		return result;
	}

}
