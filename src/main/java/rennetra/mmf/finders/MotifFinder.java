package rennetra.mmf.finders;

import java.io.File;
import java.util.List;
import java.util.Map;

import rennetra.mmf.WrongParameterException;
import rennetra.mmf.motif.Motif;

import org.biojavax.bio.seq.RichSequence;

public interface MotifFinder {

	/**
	 * Motif width bounds; the finders check their width parameters against them.
	 */
	public static final int MIN_MOTIF_LEN = 4;
	public static final int MAX_MOTIF_LEN = 50;
	
	/**
	 * Bounds of the number of reported motifs; the finders check their count parameters against them.
	 */
	public static final int MIN_REPORTED_MOTIFS_NUMBER = 1;
	public static final int MAX_REPORTED_MOTIFS_NUMBER = 100;

	public String getProgramIdentifier();
	
	/*
	 * Takes care of all motif finder options.
	 * MotifFinder should parse a single string of options, eg. -a 0 -n 200, and assign them properly 
	 */
	public void setParametersAsSingleString(String parString) throws WrongParameterException;
	
	/*
	 * Finds motifs in the sequence file. The motifs conform with the 
	 * run parameters.
	 */
	List<Motif> findMotifs(File seqFile, Map<String, RichSequence> seqMap) throws MMFException;

	/*
	 * Sets typical parameters of any Motif Finder
	 */
	void setMotifLength(int len) throws WrongParameterException;
	void setSearchBothStrands(boolean both) throws WrongParameterException;
	void setDesiredNumberOfMotifs(int n) throws WrongParameterException;

}
