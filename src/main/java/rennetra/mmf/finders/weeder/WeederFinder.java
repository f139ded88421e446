/*
 * Runs the Weeder launcher as an external process and turns its .wee results file into motifs.
 * Settings live in fields that setParametersAsSingleString or the typed setters fill, and
 * getParametersString renders them into the command line that findMotifs builds. findMotifs
 * removes old result files, starts the launcher from the Weeder directory, checks the exit code
 * and hands the .wee file to WeederResultsParser together with the caller's sequence map. Named
 * single parameters are refused.
 */
package rennetra.mmf.finders.weeder;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import rennetra.mmf.WrongParameterException;
import rennetra.mmf.finders.MMFException;
import rennetra.mmf.finders.MMFRuntimeException;
import rennetra.mmf.finders.MotifFinder;
import rennetra.mmf.finders.WrongValueReturnedException;
import rennetra.mmf.motif.Motif;
import rennetra.mmf.util.Constants;
import rennetra.mmf.util.Logger;
import rennetra.mmf.util.Tools;

import org.biojavax.bio.seq.RichSequence;

/**
 * Wrapper class for Weeder.
 * 
 */
public class WeederFinder implements MotifFinder {

	/**
	 * The lower-case names matter: getParametersString puts them on the command line as they are,
	 * and setParametersAsSingleString looks them up with valueOf on lower-cased text.
	 */
	private enum ANALYSIS_TYPE {
		small, medium, large, extra
	}

	private static final String WEEDER_PATH = Constants.FINDERS_PATH + "Weeder1.3/";

	public static final String IDENTIFIER = "weeder";

	private ANALYSIS_TYPE analType;
	private String speciesCode;
	/**
	 * Flags A, S and M; each is appended to the command only when true.
	 */
	private boolean allSequencesMustContain;
	private boolean processBothStrands;
	private boolean multipleInEachSeq;
	/**
	 * Value of the T flag, always appended; both setters keep it within the
	 * MIN_REPORTED_MOTIFS_NUMBER to MAX_REPORTED_MOTIFS_NUMBER range.
	 */
	private int topMotifsReportedPerRun = 5;

	public WeederFinder() {
		analType = ANALYSIS_TYPE.medium;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see rennetra.mmf.finders.MotifFinder#getProgramIdentifier()
	 */
	@Override
	public String getProgramIdentifier() {
		return WeederFinder.IDENTIFIER;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see rennetra.mmf.finders.MotifFinder#findMotifs(java.io.File, java.util.Map)
	 */
	@Override
	public List<Motif> findMotifs(File seqFile,
			Map<String, RichSequence> seqMap)
			throws WrongValueReturnedException, MMFException {

		List<Motif> result;
		Logger.trace(">>WeederFinder.findMotifs()\n");

		StringBuffer cmd = new StringBuffer(100);
		Runtime rt = Runtime.getRuntime();

		// Weeder creates results files automatically in-place based on the name
		// of the sequence file with extensions ".wee" ".html"
		String weederResultsFile = seqFile + ".wee";
		String weederResultsHTMLFile = seqFile + ".html";
		// Removing earlier outputs first keeps a run that writes nothing from being parsed as this
		// run's results; deleting a missing file just returns false.
		new File(weederResultsFile).delete();
		new File(weederResultsHTMLFile).delete();

		// The absolute path is needed because the process starts in WEEDER_PATH, not in the
		// current directory.
		cmd.append(WEEDER_PATH + "weederlauncher.out ").append(
				seqFile.getAbsolutePath()).append(getParametersString());

		try {
			Logger.info("WeederFinder.findMotifs() - command: \n\t%s\n", cmd);

			File workingDir = new File(WEEDER_PATH);
			Logger.debug("Working dir: %s\n", workingDir.getAbsolutePath());

			Process proc = rt.exec(cmd.toString(), null, workingDir);
			int exitVal = Tools.executeProcessAndFlushStreams(proc);
			// A non-zero exit stops before any parsing of the results file.
			if (exitVal != 0) {
				throw new WrongValueReturnedException(exitVal,
						getProgramIdentifier());
			}
			WeederResultsParser parser = new WeederResultsParser(
					weederResultsFile);
			result = parser.parseFile(seqMap);

		} catch (IOException e) {
			throw new MMFException("IO exception", e);
		} catch (InterruptedException e) {
			throw new MMFException("Interrupted exception", e);
		}

		Logger.trace("<<WeederFinder.findMotifs()\n");
		return result;
	}

	/**
	 * Builds " species analType[ A][ S][ M] T<n>" with a leading space to follow the file path;
	 * for example species HS, type medium, both strands and the default count give " HS medium S
	 * T5".
	 */
	private String getParametersString() {
		StringBuffer buf = new StringBuffer();
		buf.append(' ');
		buf.append(speciesCode);
		buf.append(' ');
		buf.append(analType);

		if (allSequencesMustContain) {
			buf.append(" A");
		}
		if (processBothStrands) {
			buf.append(" S");
		}
		if (multipleInEachSeq) {
			buf.append(" M");
		}

		buf.append(" T" + topMotifsReportedPerRun);

		Logger.trace("paramString: %s\n", buf.toString());

		return buf.toString();
	}

	/**
	 * Always throws the unchecked MMFRuntimeException, so Weeder settings change only through the
	 * methods below.
	 */
	public void setParameter(String key, String val) {
		throw new MMFRuntimeException(
				"Cannot set single parameter for weeder");
	}

	/**
	 * Parses whitespace-separated parameters: the species code, optionally
	 * the analysis type (small, medium, large, extra), and flags.<br>
	 * Flags:<br>
	 * <em>A</em> --&gt; all sequences must contain the motif<br>
	 * <em>S</em> --&gt; process both strands<br>
	 * <em>M</em> --&gt; multiple occurrences in each sequence<br>
	 * <em>T13</em> --&gt; report 13 top motifs per run.
	 * 
	 */
	@Override
	public void setParametersAsSingleString(String pS)
			throws WrongParameterException {
		String[] tokens = pS.split("\\s+"); // tokens separated by whitespace
		// Two tokens are required even though the second may turn out to be a flag rather than an
		// analysis type.
		if (tokens.length < 2)
			throw new WrongParameterException(
					"Parameters for weeder required (at least organism + analysis type)");

		speciesCode = tokens[0].trim();
		try {
			int i = 1;
			// Only these prefixes count as an analysis type; otherwise i stays 1, tokens[1] is
			// read as a flag and the current type is kept. A matching prefix on an unknown word
			// such as "medi" makes valueOf throw, and the catch below turns that into
			// WrongParameterException.
			if (tokens[1].startsWith("sm") || tokens[1].startsWith("me")
					|| tokens[1].startsWith("la")
					|| tokens[1].startsWith("ex")) {
				analType = ANALYSIS_TYPE.valueOf(tokens[1].trim().toLowerCase());
				i = 2;
			}

			// Flags are only ever set to true here, so ones from an earlier call stay on; for
			// example "HS large A T10" gives species HS, type large, flag A and ten top motifs.
			for (; i < tokens.length; i++) {
				String keyVal = tokens[i].trim();
				char param = keyVal.charAt(0);

				switch (param) {
				case 'A':
					allSequencesMustContain = true;
					break;
				case 'S':
					processBothStrands = true;
					break;
				case 'M':
					multipleInEachSeq = true;
					break;
				case 'T':
					// The number after the letter, e.g. "13" from "T13".
					String val = keyVal.substring(1); // from 1 up
					if (Tools.isIntegerBetween(val, MIN_REPORTED_MOTIFS_NUMBER, MAX_REPORTED_MOTIFS_NUMBER)) {
						topMotifsReportedPerRun = new Integer(val);
					} else {
						throw new WrongParameterException(
								"Wrong value of parameter T: " + val);
					}
					break;
				default:
					throw new WrongParameterException(
							"Unknown argument for weeder analysis type ("
									+ keyVal + ")");
				}
			}
		} catch (IllegalArgumentException e) {
			throw new WrongParameterException(
					"Wrong value for weeder analysis type ("
							+ tokens[1].trim() + ")");
		}
	}

	@Override
	public void setMotifLength(int len) throws WrongParameterException {
		if (len < MIN_MOTIF_LEN || len > MAX_MOTIF_LEN) {
			throw new WrongParameterException(
					"Wrong length of motif (" + len + ")");
		} else if (len <= 9) {
			analType = ANALYSIS_TYPE.small;
		} else if (len <= 11) {
			analType = ANALYSIS_TYPE.medium;
		} else {
			analType = ANALYSIS_TYPE.large;
		}
	}

	@Override
	public void setSearchBothStrands(boolean both) {
		// Same field as the S token in setParametersAsSingleString, so this setter can also clear
		// it.
		processBothStrands = both;
	}

	/**
	 * Sets the desired number of motifs to be found by Weeder (the T
	 * parameter).
	 * 
	 * @param n
	 *            number of motifs
	 * @throws WrongParameterException
	 */
	@Override
	public void setDesiredNumberOfMotifs(int n) throws WrongParameterException {
		if (n < MIN_REPORTED_MOTIFS_NUMBER || n > MAX_REPORTED_MOTIFS_NUMBER) {
			throw new WrongParameterException("Wrong number of motifs: " + n);
		}
		topMotifsReportedPerRun = n;
	}

}
