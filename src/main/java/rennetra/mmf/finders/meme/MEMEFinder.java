package rennetra.mmf.finders.meme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import rennetra.mmf.WrongParameterException;
import rennetra.mmf.finders.AbstractMotifFinder;
import rennetra.mmf.finders.MMFException;
import rennetra.mmf.finders.WrongValueReturnedException;
import rennetra.mmf.motif.Motif;
import rennetra.mmf.util.Constants;
import rennetra.mmf.util.Logger;
import rennetra.mmf.util.StreamGobbler;

import org.biojavax.bio.seq.RichSequence;

/**
 * Runs the meme binary under Constants.FINDERS_PATH. Options reach the command line only after
 * setParameter has checked them.
 */
public class MEMEFinder extends AbstractMotifFinder {

	private static final String MEME_PATH = Constants.FINDERS_PATH + "meme/bin/meme";

	public static final String IDENTIFIER = "meme";

	public MEMEFinder() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see rennetra.mmf.finders.AbstractMotifFinder#findMotifs(java.io.File,
	 * java.util.Map)
	 */
	@Override
	public List<Motif> findMotifs(File seqFile,
			Map<String, RichSequence> seqMap)
			throws WrongValueReturnedException, MMFException {
		List<Motif> result;

		Logger.trace(">>MEMEFinder.run()\n");

		StringBuffer cmd = new StringBuffer(100);
		// The output path is fixed, so each run replaces the results file of the previous run.
		String tmpResultsFile = Constants.TMP_RESULTS_DIR + "results.meme";
		Runtime rt = Runtime.getRuntime();

		// set standard parameters
		// note that 'text' and 'nostatus' are needed so parse works
		putParameter("dna", null);
		putParameter("text", null);
		putParameter("nostatus", null);

		// Runtime.exec(String) splits the command on whitespace, so the sequence file path must
		// not contain spaces.
		cmd.append(MEME_PATH);
		cmd.append(' ');
		cmd.append(seqFile);
		cmd.append(getParametersString());

		try {
			Logger.info("MEMEFinder.findMotifs() - command: \n\t%s\n", cmd);
			Process proc = rt.exec(cmd.toString());
			FileOutputStream fos = new FileOutputStream(tmpResultsFile);
			// Both pipes are drained on their own threads so meme never blocks on a full pipe
			// buffer. Standard output is copied into the results file.
			StreamGobbler errorGobbler = new StreamGobbler(
					proc.getErrorStream(), "ERROR");
			StreamGobbler outputGobbler = new StreamGobbler(
					proc.getInputStream(), "OUTPUT", fos);

			errorGobbler.start();
			outputGobbler.start();

			// The joins come after waitFor so that the gobblers have written all output before the
			// file is parsed.
			int exitVal = proc.waitFor();
			errorGobbler.join();
			outputGobbler.join();

			// A non-zero exit stops here, so a partial results file is never parsed.
			if (exitVal != 0) {
				throw new WrongValueReturnedException(exitVal,
						getProgramIdentifier());
			}

			MEMEResultsParser parser = new MEMEResultsParser(tmpResultsFile);
			result = parser.parseFile(seqMap);

		} catch (IOException e) {
			throw new MEMEException(e);
		} catch (InterruptedException e) {
			throw new MEMEException(e);
		}

		Logger.trace("<<MEMEFinder.run()\n");
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see rennetra.mmf.finders.AbstractMotifFinder#getProgramIdentifier()
	 */
	@Override
	public String getProgramIdentifier() {
		return MEMEFinder.IDENTIFIER;
	}

	/**
	 * Sets given parameter for MEME. Parameters are described in documentation,
	 * and are passed as shown in examples.<br>
	 * <code>setParameter("mod", "zoops")</code> --&gt; <code>(-mod zoops)</code><br>
	 * <code>setParameter("revcomp", null)</code> --&gt; <code>(-revcomp)</code><br>
	 * 
	 * @param name
	 *            name of the parameter
	 * @param val
	 *            value of the parameter or null for flag-type parameters
	 * @throws WrongParameterException
	 */
	@Override
	public <T> void setParameter(T name, String val)
			throws WrongParameterException {

		// special case: h
		if (name.equals("h")) {
			// Only the help flag is refused outright. Every other known name is checked further
			// down.
			throw new WrongParameterException(
					"Parameter -h is not accepted here");
		}

		// input type: dna or protein
		if (name.equals("dna") || name.equals("protein")) {
			// dna and protein are flags and must come without a value.
			if (val != null)
				throw new WrongParameterException(
						"Unexpected value ("
								+ val
								+ ") for parameter "
								+ name
								+ " in "
								+ IDENTIFIER.toUpperCase());
		}

		// the model to be used
		else if (name.equals("mod")) {
			// mod requires a value, and only oops, zoops or anr pass.
			if (val == null || !val.equals("oops") && !val.equals("zoops")
					&& !val.equals("anr")) {
				throw new WrongParameterException(
						"Unexpected value ("
								+ val
								+ ") for parameter "
								+ name
								+ " in "
								+ IDENTIFIER.toUpperCase());
			}
		}

		// number of different motifs
		else if (name.equals("nmotifs")) {
			// Same bounds as setDesiredNumberOfMotifs, which stores nmotifs without going through
			// here.
			checkParameterRange(name, val, MIN_REPORTED_MOTIFS_NUMBER, MAX_REPORTED_MOTIFS_NUMBER);
		}

		// E-value threshold
		else if (name.equals("evt")) {
			checkParameterPositiveFloat(name, val); // (0, .)
		}

		// number of motif occurrences
		// checking minsites, maxsites and nsites together
		else if (name.equals("nsites") || name.equals("minsites")
				|| name.equals("maxsites")) {
			// Each of the three is checked on its own. Their values are not compared with each
			// other.
			checkParameterRange(name, val, 1, 500); // [1;500]
		}

		// weight on the number of sites
		else if (name.equals("wnsites")) {
			checkFloatParameterRange(name, val, 0, 1);
		}

		// motifs length
		else if (name.equals("w") || name.equals("minw")
				|| name.equals("maxw")) {
			// Same 4..50 bounds that WeederFinder.setMotifLength enforces.
			checkParameterRange(name, val, MIN_MOTIF_LEN, MAX_MOTIF_LEN);
		}

		// motif matrix columns trimmed
		else if (name.equals("nomatrim")) {
			if (val != null)
				throw new WrongParameterException(
						"Unexpected value ("
								+ val
								+ ") for parameter "
								+ name
								+ " in "
								+ IDENTIFIER.toUpperCase());
		}

		// checking wg and ws together
		else if (name.equals("wg") || name.equals("ws"))
			checkFloatParameterRange(name, val, Float.MIN_VALUE,
					Float.MAX_VALUE);

		// set no end gaps
		else if (name.equals("noendgaps")) {
			// nothing to do
		}

		// search given strand (reverse complement)
		else if (name.equals("revcomp")) {
			// nothing to do
		}

		// search for palindromes
		else if (name.equals("pal")) {
			// nothing to do
		}

		// background model file
		else if (name.equals("bfile")) {
			// nothing to do
		}

		// prior library
		else if (name.equals("plib")) {
			// nothing to do
		}

		// number of iterations
		else if (name.equals("maxiter")) {
			checkParameterRange(name, val, 1, 1000);
		}

		// distance
		else if (name.equals("distance")) {
			checkFloatParameterRange(name, val, 0, Float.MAX_VALUE);
		}

		// model prior
		else if (name.equals("prior")) {
			if (val == null || !val.equals("dirichlet") && !val.equals("dmix")
					&& !val.equals("mega") && !val.equals("megap")
					&& !val.equals("addone")) {
				throw new WrongParameterException(
						"Unexpected value ("
								+ val
								+ ") for parameter "
								+ name
								+ " in "
								+ IDENTIFIER.toUpperCase());
			}

		}

		// prior strength
		else if (name.equals("b")) {
			checkFloatParameterRange(name, val, 0, Float.MAX_VALUE);
		}

		// starting point search fuzziness
		else if (name.equals("spfuzz")) {
			checkParameterPositiveFloat(name, val); // (0, .)
		}

		// starting point substitution matrix
		else if (name.equals("spmap")) {
			if (val == null || !val.equals("uni") && !val.equals("pam")) {
				throw new WrongParameterException(
						"Unexpected value ("
								+ val
								+ ") for parameter "
								+ name
								+ " in "
								+ IDENTIFIER.toUpperCase());
			}
		}

		// starting point consensus
		else if (name.equals("cons")) {
			// nothing to do
		}

		// ----------OUTPUT-----------

		// output in plain text
		else if (name.equals("text")) {
			// nothing to do
		}

		// do not output progress reports
		else if (name.equals("nostatus")) {
			// nothing to do
		}

		// ------DATAFILE AND SEARCH PROPERTIES-------

		// maximum size of training set
		else if (name.equals("maxsize")) {
			// maxsize and time accept anything from 1 up to Integer.MAX_VALUE.
			checkParameterRange(name, val, 1, Integer.MAX_VALUE);
		}

		// number of parallel processes to use
		else if (name.equals("p")) {
			checkParameterRange(name, val, 1, 256);
		}
		// maximum cpu time allowed (seconds)
		else if (name.equals("time")) {
			checkParameterRange(name, val, 1, Integer.MAX_VALUE);
		}
		// configuration file
		else if (name.equals("sf")) {
			// nothing to do
		} else {
			// Every accepted name reaches putParameter. Anything not listed above is rejected
			// before it is stored.
			throw new WrongParameterException(
					"Parameter unknown by MEME: " + name);
		}

		// Reached only after validation, so a rejected value leaves the earlier value in place.
		putParameter(name, val);
	}

	/**
	 * Convenience method Calls to this method can be used instead of calling
	 * <code>setParameter</code> on each parameter separately. Parameters
	 * should be specified in a single string separated by '-'
	 * 
	 * @param pS
	 *            String containing parameters
	 * @throws WrongParameterException
	 */
	@Override
	public void setParametersAsSingleString(String pS)
			throws WrongParameterException {
		// Splitting on '-' means values cannot contain a hyphen. "-mod zoops -nmotifs 3" gives "",
		// "mod zoops" and "nmotifs 3".
		String[] tokens = pS.split("-");
		for (String token : tokens) {
			token = token.trim();
			if (!token.equals("")) {
				// The first whitespace separates name from value: "mod zoops" becomes mod = zoops,
				// and "revcomp" alone gets a null value.
				String[] keyVal = token.split("\\s", 2);
				String name = keyVal[0];
				String val;
				if (keyVal.length == 2)
					val = keyVal[1];
				else
					val = null;

				// Parameters are applied in order. If one fails, those before it stay set.
				setParameter(name, val);
			}
		}
	}

	/**
	 * Sets motif (occurrences) length. Calls <code>setParameter("w", len)
	 * </code>.
	 * 
	 * @param len
	 *            length of a motif
	 * @throws WrongParameterException
	 */
	@Override
	public void setMotifLength(int len) throws WrongParameterException {
		// Goes through setParameter, so the 4..50 check applies.
		setParameter("w", len + "");
	}

	/**
	 * Sets both strands for MEME search. Puts "revcomp" into the map of
	 * parameters, or removes "revcomp" from it.
	 * 
	 * @param both
	 *            iff true motifs will be searched on both strands
	 */
	@Override
	public void setSearchBothStrands(boolean both) {
		if (both)
			putParameter("revcomp", null);
		else
			removeParameter("revcomp");
	}

	/**
	 * Sets the desired number of motifs to be found by MEME. Puts
	 * <code>n</code> as the "nmotifs" parameter.
	 * 
	 * @param n
	 *            number of motifs
	 * @throws WrongParameterException
	 */
	@Override
	public void setDesiredNumberOfMotifs(int n) throws WrongParameterException {
		// Puts nmotifs directly, so the check is repeated here with the same [1,100] bounds.
		if (n < MIN_REPORTED_MOTIFS_NUMBER || n > MAX_REPORTED_MOTIFS_NUMBER) {
			throw new WrongParameterException("Wrong number of motifs: " + n);
		}
		putParameter("nmotifs", n + "");
	}

}
