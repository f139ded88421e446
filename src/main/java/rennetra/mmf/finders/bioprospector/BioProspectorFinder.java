/*
 * Runs the BioProspector executable on a sequence file and parses its output into motifs. Options
 * arrive one at a time through setParameter or as a single flag string. Each is checked against a
 * per-letter range and kept in the inherited parameter map. findMotifs appends the options after
 * the fixed input and output flags, starts the process, waits for it and passes the results file
 * to BioProspectorResultsParser. The -o, -b, -f and -w flags are always refused; findMotifs
 * supplies -o itself.
 */
package rennetra.mmf.finders.bioprospector;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import rennetra.mmf.WrongParameterException;
import rennetra.mmf.finders.AbstractMotifFinder;
import rennetra.mmf.finders.AbstractResultsParser;
import rennetra.mmf.finders.MMFException;
import rennetra.mmf.finders.WrongValueReturnedException;
import rennetra.mmf.motif.Motif;
import rennetra.mmf.util.Constants;
import rennetra.mmf.util.Logger;
import rennetra.mmf.util.Tools;

import org.biojavax.bio.seq.RichSequence;

public class BioProspectorFinder extends AbstractMotifFinder 
	{

	public static final String BIOPROSPECTOR_PATH = Constants.FINDERS_PATH + "BioProspector/BioProspector.linux"; 
	public static final String IDENTIFIER = "bioprospector";
	
	public BioProspectorFinder() throws BioProspectorException {
	}
	
	public String getProgramIdentifier() {
		return IDENTIFIER;
	}
	
	/**
	 * Empty hook; findMotifs calls it in its finally block, and the test calls it after each case.
	 */
	protected void clean() {

	}

	@Override
	public List<Motif> findMotifs(File seqFile, Map<String, RichSequence> seqMap) throws WrongValueReturnedException, MMFException {
		List<Motif> result = null;
		StringBuffer cmd = new StringBuffer(100);
		Runtime rt = Runtime.getRuntime();
		// The name comes only from the input file's name, e.g. seqs.fa gives TMP_RESULTS_DIR +
		// "seqs.fa.results".
		String tmpResultsFile = Constants.TMP_RESULTS_DIR + seqFile.getName() + ".results";
		
		cmd.append(" " + BIOPROSPECTOR_PATH);
		cmd.append(" -i " + seqFile.getAbsolutePath());
		cmd.append(" -o " + tmpResultsFile);
		// The user's options come after the fixed flags; the string already starts with a space,
		// so no separator is added here.
		cmd.append(getParametersString());
		
		try {
			Logger.info("BioProspectorFinder.findMotifs() - command: \n\t%s\n", cmd);
			// Runtime.exec splits the command string on whitespace, so each path and value must be
			// a single space-free word.
			Process proc = rt.exec(cmd.toString());
			int exitVal = Tools.executeProcessAndFlushStreams(proc);
			// A nonzero exit aborts before the results file is parsed.
			if (exitVal != 0) {
				throw new WrongValueReturnedException(exitVal, getProgramIdentifier());
			}
			AbstractResultsParser parser = new BioProspectorResultsParser(tmpResultsFile);
			result = parser.parseFile(seqMap);
		} catch (IOException e) {
			throw new BioProspectorException("Exception occured when looking for motifs with BioProspector", e);
		} catch (InterruptedException e) {
			throw new BioProspectorException("Exception occured when looking for motifs with BioProspector", e);
		} finally {
			clean();
		}
		return result;
	}
	
	/**
	 * Checks param with given name and stores it in paramMap
	 * @param name
	 * @param val may be null
	 * @throws WrongParameterException
	 */
	@Override
	public <T> void setParameter(T name, String val) throws WrongParameterException {
		// A Character name passes, because its toString has length one.
		if (name.toString().length() != 1) {
			throw new WrongParameterException("BioProspector: Parameter name of length 1 required for each parameter (found " + name + ")");
		}
		switch(name.toString().charAt(0)) {
		case 'h':
			// -h accepts only the value 1.
			checkParameterRange(name, val, 1, 1);
			break;
		// These letters are rejected whatever their value; -o is supplied by findMotifs.
		case 'o':
		case 'b':
		case 'f':
			throw new WrongParameterException("Parameter -" + name + " is forbidden");
		case 'a':
		case 'p':
			checkParameterRange(name, val, 0, 1);
			break;
		case 'n': 
		case 'r':
			checkParameterRange(name, val, 1, 200);
			break;
		case 'T':
			checkParameterRange(name, val, MIN_REPORTED_MOTIFS_NUMBER, MAX_REPORTED_MOTIFS_NUMBER);
			break;
		case 'W':
			checkParameterRange(name, val, MIN_MOTIF_LEN, MAX_MOTIF_LEN);
			break;
		case 'c':
			checkParameterRange(name, val, 1, 128);
			break;
		case 'd':
			checkParameterRange(name, val, 1, 2);
			break;
		case 'e':
			checkParameterRange(name, val, 1, 200);
			break;
		case 'g':
		case 'G':
			checkParameterRange(name, val, 0, 50);
			break;
		case 'm':
		case 's':
			// Any positive float, e.g. 5.134, with no upper bound.
			checkParameterPositiveFloat(name, val);
			break;
		case 'w':
			throw new WrongParameterException("Parameter -" + name + " is forbidden");
		default:
			throw new WrongParameterException("Parameter -" + name + " is unknown");
		}
		// Reached only after the check passed; a repeated letter overwrites its earlier value.
		putParameter(name, val);
	}
	
	public void setParametersAsSingleString(String pS) throws WrongParameterException {
		// Splits at every hyphen, so "-W 5 -n 7" gives "", "W 5 " and "n 7"; a value containing a
		// hyphen would be cut at it.
		String[] tokens = pS.split("-");
		for (String token: tokens) {
			token = token.trim();
			if (!token.equals("")) {
				// Splits at the first whitespace only, so "a0" stays one token, and its two-letter
				// name is rejected below.
				String[] keyVal = token.split("\\s", 2);
				String name = keyVal[0];
				if (name.length() > 1) {
					throw new WrongParameterException("BioProspector parameter's name cannot be longer than 1 (" + name + ")");
				}
				// A flag without a value reaches setParameter with a null value.
				String val = (keyVal.length == 2) ? keyVal[1] : null;
				setParameter(name, val);
			}
		}
	}
	
	public void setMotifLength(int len) throws WrongParameterException {
		// Goes through setParameter, so the width must lie in MIN_MOTIF_LEN to MAX_MOTIF_LEN, i.e.
		// 4 to 50.
		setParameter('W', "" + len);
	}

	/**
	 * Writes d without a check: "2" for both strands, "1" otherwise.
	 */
	public void setSearchBothStrands(boolean both) {
		if (both) {
			putParameter('d', "2");
		} else {
			putParameter('d', "1");
		}
	}
	
	public void setDesiredNumberOfMotifs(int n) throws WrongParameterException {
		setParameter('T', "" + n);
	}
	
}
