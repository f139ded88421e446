/*
 * Base for motif finders that run an external program: subclasses check each option with the range
 * helpers below, then store it with putParameter in a shared name-to-value map.
 * getParametersString turns that map into command-line flags for the program call. Names are keyed
 * by their toString form, so a Character 'W' and the String "W" hit the same entry, and a later
 * put overwrites an earlier one.
 */
package rennetra.mmf.finders;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rennetra.mmf.WrongParameterException;
import rennetra.mmf.motif.Motif;
import rennetra.mmf.util.Logger;
import rennetra.mmf.util.Tools;

import org.biojavax.bio.seq.RichSequence;

public abstract class AbstractMotifFinder implements MotifFinder {

	// interface methods which will be implemented by subclasses
	/*
	 * Finds motifs in the sequence file. The motifs conform with the 
	 * run parameters.
	 */
	public abstract List<Motif> findMotifs(File seqFile, Map<String, RichSequence> seqMap) throws MMFException;
	public abstract <T> void setParameter(T name, String val) throws WrongParameterException;
	public abstract void setParametersAsSingleString(String parString) throws WrongParameterException;	
	
	// protected methods providing functionality
	protected <T> void checkParameterRange(T name, String val, int min, int max) throws WrongParameterException {
		// Each check throws WrongParameterException naming the flag and its rejected value, and
		// returns normally otherwise.
		if (!Tools.isIntegerBetween(val, min, max)) {
			throw new WrongParameterException("Wrong value of parameter -" + name + "(" + val + ")");			
		}
	}

	protected <T> void checkParameterPositiveFloat(T name, String val) throws WrongParameterException {
		if (!Tools.isPositiveFloat(val)) {
			throw new WrongParameterException("Wrong value of parameter -" + name + "(" + val + ")");			
		}
	}
	
	protected <T> void checkFloatParameterRange(T name, String val, float min, float max) throws WrongParameterException {
		if (!Tools.isFloatBetween(val, min, max)) {
			throw new WrongParameterException("Wrong value of parameter -" + name + "(" + val + ")");			
		}
	}
	
	// parameter map stuff
	private Map<String, String> paramMap = new HashMap<String, String>();
	
	/**
	 * A null value yields a bare flag, e.g. W=5 and h=null give " -W 5 -h". The pairs come out in
	 * HashMap order, so the flag order is not fixed. The leading space lets callers append the
	 * result straight after other arguments.
	 */
	public String getParametersString() {
		StringBuffer buf = new StringBuffer();
		for (Map.Entry<String, String> e : paramMap.entrySet()) {
			buf.append(" -" + e.getKey());
			if (e.getValue() != null) { 
				buf.append(' ');
				buf.append(e.getValue());
			}
		}
		Logger.debug("paramString: %s\n", buf.toString());
		return buf.toString();
	}
	
	/**
	 * Stores without any check; callers validate first when the value needs it.
	 */
	protected <T> void putParameter(T name, String val) {
		paramMap.put(name.toString(), val);
	}	
	
	protected <T> void removeParameter(T name) {
		paramMap.remove(name.toString());
	}
	
}
