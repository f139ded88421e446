package rennetra.mmf.finders.mdscan;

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
 * <p>Klasa parsująca wyniki programu MDscan.</p> 
 */
public class MDscanResultsParser extends AbstractResultsParser {

	public MDscanResultsParser(String resultsFile) throws MMFException {
		super(resultsFile);
	}
	
	private MotifOccurrence parseMotifOccurrence(Map<String, RichSequence> seqMap, 
			String line, int lineNo, int motifLen) throws OccurrenceBeyondSequenceException {
		int pos = 0;
		boolean forward = true;
		
		String[] tokens = line.split("\\s+");
		
		String sequenceName = tokens[0].substring(1);
		RichSequence seq = seqMap.get(sequenceName);
		if (seq == null) wrongFormat("some known sequence", sequenceName); //TODO warn instead of exit?
		int seqLen = seq.length();
		
		int lastIndex = tokens.length - 1;
		// A site line must end with "St", then a location token, then one more token; the location
		// is the second to last token.
		if ((lastIndex - 2 < 0) || (!"St".equals(tokens[lastIndex-2])))
			wrongFormat();
		
		String location = tokens[lastIndex-1];
		
		try {
			// The location is 'f' or 'b' followed by an integer; an empty or non-numeric remainder
			// is reported as wrong format.
			pos = new Integer(location.substring(1));
			
			switch (location.charAt(0)) {
			case 'f' : break;
			case 'b' : forward = false; break;
			default : wrongFormat();
			}
		} catch (NumberFormatException e) {
			wrongFormat();
		}
		
		//except that first char is a dot '.', gapsequence is another ignored thing
		//remember the input file was converted with the -g option
		
		//brand new things discovered about MDscan results
		//forward pos = e == distance of motif occurrence beginning from 
		//the beginning of input sequence plus 1
		//backward pos means some strange for us -> complementary pos, taken from positions
		//backwards and possibly having the "reverse complement" sign (i.e. motif occurs in 
		//the reverse strand.
		if (!forward) {
			// Maps a 'b' position onto forward coordinates: seqLen 22, motifLen 10 and b5 give 22
			// + 2 - 10 - 5 = 9.
			pos = seqLen + 2 - motifLen - pos;			
		} 
		
		return new MotifOccurrence(seq, pos, forward, motifLen);
	}
	
	/* (non-Javadoc)
	 * @see rennetra.mmf.finders.AbstractResultsParser#parseMotif(java.util.Map)
	 */
	@Override
	protected Motif parseMotif(Map<String, RichSequence> seqMap) {
		Motif result = null;
		
		while ((line != null) && (!line.trim().startsWith("Mtf"))) readln();
		if (line == null) return result; //that's the end of the data.
		
		String[] tokens = line.split("\\s+");
		String motifNumber = tokens[1];
		int length = new Integer(tokens[2]);
		
		Logger.debug("Found motif: %s length: %d\n", motifNumber, length);

		//skip the motif's PWM
		while (readln() != null && !line.trim().startsWith(">")); 
		if (line == null) wrongFormat("no sequence section for motif " + motifNumber);		

		List<MotifOccurrence> occurrences = new LinkedList<MotifOccurrence>();
		// Stops at the first line not starting with '>', which is left in line for the next call.
		while ((line != null) && (line.startsWith(">"))) {
			try {
				MotifOccurrence o = parseMotifOccurrence(seqMap, line, count, length);
				occurrences.add(o);
			} catch (OccurrenceBeyondSequenceException e) {
				// An occurrence outside its sequence is dropped with a warning; the motif is still
				// built.
				Logger.warn("WARNING: %s. \n  Occurrence removed.\n", e.getMessage());
			}
			
			readln();
		}
		
		result = new Motif(length, occurrences, MDscanFinder.IDENTIFIER, motifIndex);
		// Advanced only when a motif is returned, so the indexes stay consecutive.
		motifIndex++;
		return result;
	}

}
