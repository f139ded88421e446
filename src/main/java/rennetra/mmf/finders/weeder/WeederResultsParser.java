package rennetra.mmf.finders.weeder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rennetra.mmf.finders.AbstractResultsParser;
import rennetra.mmf.finders.MMFException;
import rennetra.mmf.motif.Motif;
import rennetra.mmf.motif.MotifOccurrence;
import rennetra.mmf.motif.OccurrenceBeyondSequenceException;
import rennetra.mmf.util.Constants;
import rennetra.mmf.util.Logger;

import org.biojavax.bio.seq.RichSequence;

/**
 * An implementation of {@link AbstractResultsParser} for Weeder results.
 */
public class WeederResultsParser extends AbstractResultsParser {

	/**
	 * Filled by parseFile before any parseMotif call. Position i holds the name of sequence i+1.
	 */
	List<String> seqNames;

	public WeederResultsParser(String resultsFile) throws MMFException {
		super(resultsFile);

	}

	/**
	 * Weeder gives additional results in form of "redundant subsequences"
	 * 
	 * <pre>
	 * Significant subsequences which are redundant to the first word above.
	 * CGCC-TGCGCCC-TCGCCCC-GCGCCCC-CGGC-CGCC-GCGCCC-CCGC-ACUCCCC-CCCC-GGUG-GGCC-CCGC-CGCG-GCGT-CGCT-CGCA-CGCC-TGCG-GCGCCT-ACTCCC-CGCG
	 * 
	 * 1 redundant motifs
	 * 
	 * { Seq  St  oligo       pos  match            }
	 *   176  +  aaGcGtGA     35  (10.27)
	 * ============================================
	 * 
	 * ===========================================
	 * </pre>
	 */
	@Override
	protected Motif parseMotif(Map<String, RichSequence> seqMap) {

		// get the length of the motif
		int length = line.trim().length();

		// The line after "Significant subsequences ..." is split on '-' into the redundant
		// subsequences.
		readUntilRegex("Significant\\ssubsequences.*");
		readln();
		String[] subSeqs = line.trim().split("-");
		List<MotifOccurrence> occurrences = new LinkedList<MotifOccurrence>();

		// skip some lines: "1 redundant motifs", "{ Seq St.....}"
		readUntilRegex("\\d+\\sredundant\\smotifs.*");
		readUntilRegex("\\{\\s*Seq\\s+St\\s+oligo\\s+pos\\s+match\\s*\\}");

		// read occurrences
		while (readln().trim().matches("\\d.*")) {

			line = line.trim();
			String[] tokens = line.split("\\s+"); // split on "whitespace"

			// Each occurrence must look like "176 + aaGcGtGA 35 (10.27)", with a score of exactly
			// two decimals.
			if (line.matches("\\d+\\s+[\\+\\-]\\s+\\S+\\s+\\d+\\s+\\(\\d+\\.\\d{2}\\)") == false) {
				wrongFormat();
			}
			if (tokens.length < 5) {
				wrongFormat();
			}

			int seqIndex = new Integer(tokens[0]);
			if (!tokens[1].matches("[\\+\\-]")) {
				wrongFormat("+ or - ", tokens[1]);
			}
			boolean forward = tokens[1].matches("\\+");

			// skip weak motif occurrence if desired
			boolean weakOccurrence = (tokens[2].trim().charAt(0) == '[');
			// An oligo starting with '[' marks a weak occurrence. It is skipped before its
			// position is read.
			if (weakOccurrence && Constants.WEEDER_CONSIDER_ONLY_BEST_HALF)
				continue;

			int position = new Integer(tokens[3]);

			// the 5th token is discarded

			try {

				// Weeder numbers sequences from 1, so sequence 176 resolves to seqNames.get(175).
				MotifOccurrence o = new MotifOccurrence(seqMap.get(getSeqName(
						seqIndex, seqNames)), position, forward, length);

				occurrences.add(o);
			} catch (OccurrenceBeyondSequenceException e) {
				Logger.warn("WARNING: %s. \n  Occurrence removed.\n", e.getMessage());
			}
		}
		// skip to the closing =====
		readUntilRegex("={42,}");

		WeederMotif motif = new WeederMotif(length, occurrences,
				WeederFinder.IDENTIFIER, motifIndex, Arrays.asList(subSeqs));
		motifIndex++;

		return motif;
	}

	/**
	 * <p>
	 * <strong>Note: this method overrides {@link AbstractResultsParser#parseFile(Map)} method</strong>
	 * </p>
	 * Weeder does not meet assumptions made in {@link AbstractResultsParser}, since
	 * there are two areas in results file from which motifs are to be read, and
	 * there can be 0 motifs.
	 */
	@Override
	public List<Motif> parseFile(Map<String, RichSequence> seqMap) {
		boolean end = false;

		// Numbering is read first because occurrences name sequences only by number.
		seqNames = parseSequenceNumbering();
		Logger.debug("Found %d sequences\n", seqNames.size());

		List<Motif> motifsList = new ArrayList<Motif>();

		// check if interesting motifs found
		readUntilRegex("(Sorry.*)|(\\*\\*\\* Interesting.*)");
		// A "Sorry" line means Weeder reported nothing, so the list is empty.
		if (line.trim().startsWith("Sorry")) {
			return motifsList;
		}

		// The first pass reads highest-ranking motifs until the "not highest-ranking" header, and
		// the second pass reads the rest.
		do {
			// skip empty lines
			readln();
			if (line == null) {
				end = true;
				break;
			}
			// skip to motif header
			if (line.matches("\\S+.*") == false) {
				readUntilRegex("\\S+");
			}

			Motif motif = parseMotif(seqMap);
			motifsList.add(motif);

			readln();
			if (line == null) {
				end = true;
				break;
			}
			readln();
		} while (!line.trim().startsWith(
				"*** Interesting motifs (not highest-ranking)"));
		Logger.info("Highest ranking motifs: %d\n", motifsList.size());

		// If end of file was hit in the first pass, the second section does not exist.
		if (!end) {
			readln();
			if (line != null) {
				// read redundant motifs
				do {
					readUntilRegex("\\S+"); // skip to nonempty line
					Motif motif = parseMotif(seqMap);
					motifsList.add(motif);

				} while (readln() != null);
			}
		}

		return motifsList;
	}

	private List<String> parseSequenceNumbering() {
		List<String> seqNamesList = new ArrayList<String>();
		
		// skip to sequence numbering
		readUntilRegex("Sequence\\s\\d.*");
		while (line.trim().startsWith("Sequence")) {
			// Takes the text after '>' up to the first whitespace, so ">abc def" gives "abc".
			String seqName = line.split(">")[1].trim().split("\\s")[0];
			seqNamesList.add(seqName);
			Logger.debug("Sequence read: %s\n", seqName);
			readln();
		}
		return seqNamesList;
	}

	/*
	 * Weeder returns numbers for sequences in results and gives the numbering
	 * at the beginning of results file; this method returns the name of the
	 * sequence with the given (1-based) number.
	 */
	private String getSeqName(int seqIndex,
			List<String> seqNamesList) {

		// An index of 0, or one above the list size, throws IndexOutOfBoundsException.
		return seqNamesList.get(seqIndex - 1);

	}

	/**
	 * Reads lines until the line matching this regex is read in. Reaching the
	 * end of file is reported as wrong format.
	 * 
	 * @param regex
	 *            regex to be matched
	 */
	private void readUntilRegex(String regex) {
		// The regex must match the whole trimmed line, not just a part of it.
		while (readln() != null && !line.trim().matches(regex))
			;
		if (line == null) {
			wrongFormat("regex: " + regex, "end of file");
		}
	}

}
