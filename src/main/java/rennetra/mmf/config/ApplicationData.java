package rennetra.mmf.config;

import rennetra.mmf.MMF;
import rennetra.mmf.clusterers.hierarchical.HierarchicalClusterer;
import rennetra.mmf.util.Logger;

/**
 * General settings: logging, background, distances, clustering, output and
 * the user's input files.
 */
public class ApplicationData {

	Logger.LOG_LEVEL logLevel;

	double gcContent;

	MMF.DISTRIBUTION_DISTANCE_FUNCTION function;

	MMF.DISTRIBUTION_DISTANCE_FUNCTION consensusFunction;

	MMF.DISTRIBUTION_TYPE type;

	MMF.CLUSTERING_TYPE clusteringType;

	HierarchicalClusterer.THRESHOLD_TYPE clusteringThresholdType;

	double clusteringThresholdValue;

	double icThreshold;

	Double refinementThreshold;

	Integer alignmentSize;

	boolean logPspmMotifs;

	boolean logPspmConsensus;

	String species;

	String userMotifsFile;

	String userDatabase;

	String tmpResultsPath;

	String verboseHelpPath;

	public Logger.LOG_LEVEL getLogLevel() {
		return logLevel;
	}

	public double getGcContent() {
		return gcContent;
	}

	/** @return function comparing motifs for clustering */
	public MMF.DISTRIBUTION_DISTANCE_FUNCTION getFunction() {
		return function;
	}

	/** @return function comparing columns when a cluster's consensus is built */
	public MMF.DISTRIBUTION_DISTANCE_FUNCTION getConsensusFunction() {
		return consensusFunction;
	}

	public MMF.DISTRIBUTION_TYPE getType() {
		return type;
	}

	public MMF.CLUSTERING_TYPE getClusteringType() {
		return clusteringType;
	}

	public HierarchicalClusterer.THRESHOLD_TYPE getClusteringThresholdType() {
		return clusteringThresholdType;
	}

	public double getClusteringThresholdValue() {
		return clusteringThresholdValue;
	}

	public double getIcThreshold() {
		return icThreshold;
	}

	/** @return refinement threshold, or null for no refinement */
	public Double getRefinementThreshold() {
		return refinementThreshold;
	}

	/** @return size of the WebLogo alignment; null or 0 for none */
	public Integer getAlignmentSize() {
		return alignmentSize;
	}

	public boolean logPspmMotifs() {
		return logPspmMotifs;
	}

	public boolean logPspmConsensus() {
		return logPspmConsensus;
	}

	/** @return JASPAR species, or null to ask the user */
	public String getSpecies() {
		return species;
	}

	/** @return path of the user motifs file, or null */
	public String getUserMotifsFile() {
		return userMotifsFile;
	}

	/** @return path of the user database file, or null */
	public String getUserDatabase() {
		return userDatabase;
	}

	/** @return folder for the finders' results files, ending with a separator */
	public String getTmpResultsPath() {
		return tmpResultsPath;
	}

	public String getVerboseHelpPath() {
		return verboseHelpPath;
	}

}
