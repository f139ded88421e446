/*
 * Runs the external MDscan program on a sequence file and turns its output into motifs. findMotifs
 * adds the input path, a fixed results path and -g 1 to the stored parameters, builds the command
 * line, runs it, drains its output streams, waits for it to end and then hands the results file
 * and the sequence map to MDscanResultsParser. The setters check option letters and value ranges
 * before storing them with putParameter, which findMotifs calls directly and so bypasses those
 * checks.
 */
package rennetra.mmf.finders.mdscan;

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
import rennetra.mmf.util.StreamGobbler;

import org.biojavax.bio.seq.RichSequence;

/**
 * <p>Klasa zajmująca się wywołaniem i obsługą programu MDscan.</p> 
 */
public class MDscanFinder extends AbstractMotifFinder {

	public static final String MDSCAN_PATH = Constants.FINDERS_PATH + "MDscan/MDscan.linux";
	public static final String IDENTIFIER = "mdscan";
	
	/**
	 * @see rennetra.mmf.finders.AbstractMotifFinder#findMotifs(java.io.File, java.util.Map)
	 */
	@Override
	public List<Motif> findMotifs(File seqFile, Map<String, RichSequence> seqMap)
			throws WrongValueReturnedException, MMFException {
		Logger.trace(">>FinderMDscan.run()");
		List<Motif> result = null;
		StringBuffer cmd = new StringBuffer(100);
		
		// The file name is fixed, so each call writes and then parses the same path.
		String tmpFile = Constants.TMP_RESULTS_DIR + "results.mdscan";
		Runtime rt = Runtime.getRuntime();
		
		putParameter("i", seqFile.getAbsolutePath());
		putParameter("o", tmpFile);
		putParameter("g", "1"); //then ignore first line with #ycol params from the output file 
		
		cmd.append(MDSCAN_PATH).append(getParametersString());
		
		try {
			Logger.info("MDscanFinder.findMotifs() - command: \n\t%s\n", cmd);
			Process proc = rt.exec(cmd.toString());

			// Both streams are read on their own threads so the child process cannot stall on a
			// full pipe buffer before waitFor returns.
			StreamGobbler errorGobbler  = new StreamGobbler(proc.getErrorStream(), "ERROR");            
	        StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT");
	            
	        errorGobbler.start();
	        outputGobbler.start();
	       
	        int exitVal = proc.waitFor();
	        Logger.trace("ExitValue: %d\n", exitVal);	

	        // A nonzero exit stops the call before any parsing, so a results file left from an
	        // earlier run is not read.
	        if (exitVal != 0) throw new WrongValueReturnedException(exitVal, getProgramIdentifier());
	        AbstractResultsParser parser = new MDscanResultsParser(tmpFile);
	        result = parser.parseFile(seqMap);
		} catch (IOException e) {
			throw new MDscanException(e);
		} catch (InterruptedException e) {
			throw new MDscanException(e);
		} 
		Logger.trace("<<FinderMDscan.run()");
		return result;
	}

	/*
	 * @see rennetra.mmf.finders.AbstractMotifFinder#getProgramIdentifier()
	 */
	public String getProgramIdentifier() {
		return IDENTIFIER;
	}	
	
	/*
	 * @see rennetra.mmf.finders.AbstractMotifFinder#setParameter(java.lang.Object, java.lang.String)
	 */
	@Override
	public <T> void setParameter(T name, String val)
			throws WrongParameterException {
		
		// Names are compared through toString, so the char 'r' from setDesiredNumberOfMotifs
		// passes as "r".
		if (name.toString().length() != 1) throw new WrongParameterException(
				"MDscan: Parameter name of length 1 required for each parameter (found " + name + ")");
		
		// Letters not listed, such as 'i', pass without a check and are stored unchanged.
		switch (name.toString().charAt(0)) {
		case 'o' : case 'g' : case 'b' : case 'f' : 
			throw new WrongParameterException("Parameter -" + name + " is forbidden in the parameters file");
			
		case 'c' : checkParameterRange(name, val, 1, 1000);
			break;
		case 'n' : checkParameterRange(name, val, 1, 100);
			break;
		case 'r' : checkParameterRange(name, val, MIN_REPORTED_MOTIFS_NUMBER, MAX_REPORTED_MOTIFS_NUMBER);
			break;
		case 's' : checkParameterRange(name, val, 1, 1000);
			break;
		case 't' : checkParameterRange(name, val, 1, 1000);
			break;
		case 'w' : checkParameterRange(name, val, MIN_MOTIF_LEN, MAX_MOTIF_LEN);
			break;
				
		} //switch
		
		putParameter(name, val);
	}	

	/*
	 * @see rennetra.mmf.finders.AbstractMotifFinder#setParametersAsSingleString(java.lang.String)
	 */
	@Override
	public void setParametersAsSingleString(String pS)
			throws WrongParameterException {
		// For "-w 8 -r 5" the split gives "", "w 8 " and "r 5"; the empty token is skipped and
		// each other token splits at its first whitespace into a name and a value.
		String[] tokens = pS.split("-"); 
		
		for (String token : tokens) {
			token = token.trim();
			if (!token.equals("")) {
				String[] keyVal = token.split("\\s", 2);		
				String name = keyVal[0];
				
				if (name.length() > 1) throw new WrongParameterException(
						"MDscan parameter's name cannot be longer than 1 (" + name + ")");
				
				String val = null;
				// A token that is only a name, such as "w", passes a null value to setParameter.
				if (keyVal.length == 2) val = keyVal[1];
				
				setParameter(name, val);
			}
		}			
	}
	
	/*
	 * @see rennetra.mmf.finders.AbstractMotifFinder#setMotifLength(int)
	 */
	public void setMotifLength(int len) throws WrongParameterException {
		// Goes through setParameter, so the MIN_MOTIF_LEN to MAX_MOTIF_LEN check applies.
		setParameter("w", ""+len);
	}

	/* (non-Javadoc)
	 * @see rennetra.mmf.finders.AbstractMotifFinder#setSearchBothStrands(boolean)
	 */
	public void setSearchBothStrands(boolean both)
			throws WrongParameterException {
		// Passing true is accepted and changes nothing.
		if (!both) throw new WrongParameterException("MDscan always looks for motifs ON BOTH strands");
	}

	/*
	 * @see rennetra.mmf.finders.AbstractMotifFinder#setDesiredNumberOfMotifs(int)
	 */
	public void setDesiredNumberOfMotifs(int n) throws WrongParameterException {
		setParameter('r', "" + n);
	}
}
