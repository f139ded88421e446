package rennetra.mmf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rennetra.mmf.clusterers.ClusterTools;
import rennetra.mmf.clusterers.DistanceCounter;
import rennetra.mmf.clusterers.WeighableClustersComparator;
import rennetra.mmf.clusterers.hierarchical.HierarchicalCluster;
import rennetra.mmf.clusterers.hierarchical.HierarchicalClusterer;
import rennetra.mmf.config.ApplicationData;
import rennetra.mmf.config.ConfigData;
import rennetra.mmf.config.ConfigSAXParser;
import rennetra.mmf.config.JasparData;
import rennetra.mmf.finders.FileFormatException;
import rennetra.mmf.finders.MMFException;
import rennetra.mmf.finders.MMFRuntimeException;
import rennetra.mmf.finders.MotifFinder;
import rennetra.mmf.finders.WrongValueReturnedException;
import rennetra.mmf.finders.bioprospector.BioProspectorFinder;
import rennetra.mmf.finders.mdscan.MDscanFinder;
import rennetra.mmf.finders.meme.MEMEFinder;
import rennetra.mmf.finders.weeder.WeederFinder;
import rennetra.mmf.jaspar.JasparDataReader;
import rennetra.mmf.jaspar.JasparMotif;
import rennetra.mmf.motif.AbstractMotif;
import rennetra.mmf.motif.Motif;
import rennetra.mmf.motif.MotifOccurrence;
import rennetra.mmf.motif.external.ExternalMotif;
import rennetra.mmf.motif.external.ExternalMotifsReader;
import rennetra.mmf.util.AlignmentTools;
import rennetra.mmf.util.BioTools;
import rennetra.mmf.util.Constants;
import rennetra.mmf.util.Logger;
import rennetra.mmf.util.Pair;
import rennetra.mmf.util.QuickBioTools;
import rennetra.mmf.util.SimilarityFilter;

import org.biojava.bio.BioException;
import org.biojava.bio.dist.Distribution;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.seq.Sequence;
import org.biojava.bio.symbol.SymbolList;
import org.biojavax.bio.seq.RichSequence;
import org.xml.sax.SAXParseException;

/**
 * MMF is main class of
 * <em>Multiple Motif Finder</em> Application.
 * It takes one command line argument: path to a fasta file with
 * nucleotidic sequences.<br>
 * The main method of this class
 * handles the program.
 * <ul>
 * <li> Reads the specified fasta file;
 * <li> runs motif finders; there is quite easy way
 * to add or remove finders from this process,
 * see <code>findMotifs</code> method;
 * <li> performs hierarchical clustering;
 * <li> optionally, it adds to the found motifs
 * jaspar motifs selected by user, and
 * does clustering on them;
 * <li> logs results to the terminal
 * 
 * </ul>
 */

public class MMF {

	////////////////////////////////////////////
	///////////       constants    /////////////
	////////////////////////////////////////////
	
	public static enum DISTRIBUTION_DISTANCE_FUNCTION {
		/**
		 * getCDC and getFoSC map each of these to a comparator.
		 */
		DPQ,
		RELENT,
		PEARSON
	}


	/**
	 * COLUMNS compares column distributions against a GC background. FITTING compares fitting
	 * distributions.
	 */
	public static enum DISTRIBUTION_TYPE {
		COLUMNS,
		FITTING
	}
	

	/**
	 * Only HIERARCHICAL is implemented. KMEDOIDS makes run throw WrongParameterException.
	 */
	public static enum CLUSTERING_TYPE {
		HIERARCHICAL,
		KMEDOIDS
	}
	
	
	
	////////////////////////////////////////////
	///////////       MMF part     /////////////
	////////////////////////////////////////////
	
	private class MotifFinderEntry {
		
		private MotifFinder finder;
		
		/**
		 * True only after setParams has configured this finder. findMotifs skips unmarked entries.
		 */
		private boolean registered;
		
		private MotifFinderEntry(MotifFinder f) {
			finder = f;
			registered = false;
		}
		
		
		private void register() {
			registered = true;
		}
		
		private boolean isRegistered() {
			return registered;
		}
		
		private MotifFinder getFinder() {
			return finder;
		}
		
	}

	

	private Map<String, MotifFinderEntry> finders = new HashMap<String, MotifFinderEntry>();
	
	private File tmpFastaFile;
	
	/** background distribution of nucleotides */
	private double[] background;
	
	/** Non parametrized constructor */
	private MMF() {}
	
	
	/**
	 * Finders are keyed by program identifier, so a second finder with the same identifier
	 * replaces the first. New entries start unmarked and are not run.
	 */
	private void register(MotifFinder f) {
		finders.put(f.getProgramIdentifier(), new MotifFinderEntry(f));
	}
	

	/**
	 * Every key must name a finder added by register, or MMFException is thrown, so register calls
	 * must come first. The common length, strand and count settings apply only when non-null. The
	 * finder's own parameter string is set after them.
	 */
	private void setParams(ConfigData config, Map<String, String> parametersStringsMap) throws MMFException, WrongParameterException {
		for (String finderId : parametersStringsMap.keySet()) {
			MotifFinderEntry mfe = finders.get(finderId);
			if (mfe == null) {
				throw new MMFException("Unrecognized entry - '" + finderId + "' - as program name");
			}
			MotifFinder finder = mfe.getFinder();
			// The same common values are applied to every finder named in the map.
			Integer len = config.getFindersData().getMotifLength();
			Boolean both = config.getFindersData().getBothStrands();
			Integer rep = config.getFindersData().getMotifsReported();
			if (len != null) {
				finder.setMotifLength(len);
			}
			if (both != null) {
				finder.setSearchBothStrands(both);
			}
			if (rep != null) {
				finder.setDesiredNumberOfMotifs(rep);
			}
			finder.setParametersAsSingleString(parametersStringsMap.get(finderId));
			
			mfe.register();
		}
	}
	
	
	private void reportSuccess(HierarchicalCluster<AbstractMotif> c, 
							   int clustersIndex, 
							   int numberOfFindersInvolved,
							   String classOfExpectedJasparMotif) {
		// This counts the motifs in the cluster that are not jaspar motifs.
		int motifsInExpectedCluster = ClusterTools.getNumberOfNonJasparMotifs(c);
		String findersToString = ClusterTools.getFindersNamesAsString(c);
		
		if (clustersIndex > 0) {
			Logger.auto("%d unexpected clusters preceed the one correct.", clustersIndex);
		}
		Logger.auto("%s clustered with %d other motifs returned by %d finders: %s\n",
				classOfExpectedJasparMotif, 
				motifsInExpectedCluster, 
				numberOfFindersInvolved, 
				findersToString);
	}
	
	
	/**
	 * Does clustering, reports results.
	 * The result is a hierarchical structure, printed in
	 * NEWICK Format.
	 * It also calculates consensus sequences for each clusters
	 * which have at least one <code>AbstractMotif</code> as its element.
	 * @param allMotifs list of <code>Motif</code>
	 * @param clusterer object from class extending <code>HierarchicalClusterer</code>
	 * which we want to use
	 * 
	 */
	private void doClustering(List<AbstractMotif> allMotifs, 
			                 HierarchicalClusterer<AbstractMotif> clusterer, 
			                 ConfigData config) {
		long start = System.currentTimeMillis();
		
		Logger.info("Clustering (threshold: %.2f)...\n", clusterer.threshold());
		ApplicationData appData = config.getAppData();
		String classOfExpectedJasparMotif = 
			config.useJaspar() 
				? config.getJasparData().getExpectedClass()
				: null;
		clusterer.performClustering();
		List<HierarchicalCluster<AbstractMotif>> clusters = clusterer.getClusters();
		// The sort and reverse put clusters in descending comparator order, so the heaviest
		// cluster is reported first.
		Collections.sort(clusters, new WeighableClustersComparator());
		Collections.reverse(clusters);
		boolean success = false;
		
		
		
		// This numbers only the clusters that are printed, so the shown numbers stay consecutive.
		int clustersWithFoundMotifs = 0;
		
		Logger.info("***************\n*** RESULTS ***\n***************\n");
		// i counts every preceding cluster in the sorted list, including skipped ones.
		// reportSuccess gets that count, not the printed cluster number.
		for (int i = 0; i < clusters.size(); i++) {
			HierarchicalCluster<AbstractMotif> c = clusters.get(i);
			
			try {
				int findersCount = ClusterTools.getFindersNames(c).size();
				// Clusters with no finder names, such as those holding only jaspar, external or
				// database motifs, are neither printed nor checked for success.
				if (findersCount > 0) {
					clustersWithFoundMotifs++;
					// find consensus
					double avgClusterInfo = ClusterTools.getAverageInfo(c);
					QuickBioTools.ColumnsDistributionComparator cdc = getCDC(appData.getConsensusFunction());
					double[][] clusterPSPM = 
						AlignmentTools.getBestAlignment(c.getObjects(), background, cdc);
					double icThreshold = appData.getIcThreshold();
					double[][] clusterCorePSPM = 
						icThreshold > 0.0
						?
						AlignmentTools.getCore(clusterPSPM, background, icThreshold)
						:
						clusterPSPM;
					String clusterConsensus = QuickBioTools.getConsensusSequence(clusterCorePSPM);
	
					Logger.info("\nCLUSTER nr %2d (size: %d   avg info: %.2f   finders: %d)\n%s\n", 
							clustersWithFoundMotifs, 
							c.size(), 
							avgClusterInfo,
							findersCount, 
							c);
					Logger.info("CONSENSUS: %s\n", clusterConsensus);
					if (appData.logPspmConsensus()) {
						String pspmString = BioTools.toString(clusterCorePSPM); 
						Logger.info("%s", pspmString);
					}
					Integer alignmentSize = appData.getAlignmentSize();
					// A null or zero size turns off WebLogo output.
					if ((alignmentSize != null) && (alignmentSize != 0)) {
						String clusterAlignment = 
							AlignmentTools.getAlignmentAsWeblogoInput(clusterCorePSPM, alignmentSize);
						Logger.info("Data for WebLogo:\n%s\n", clusterAlignment);
					}
					
					// Several clusters may hold the expected class. Each one is reported, and any
					// one of them counts as success.
					if (classOfExpectedJasparMotif != null) {
						if (ClusterTools.containsJasparMotif(c, classOfExpectedJasparMotif)) {
							success = true;
							reportSuccess(c, i, findersCount, classOfExpectedJasparMotif);
						}
					}
				}
				
			} catch (WrongParameterException e) {
				throw new MMFRuntimeException(e);
			}
		}
		
		
		if (classOfExpectedJasparMotif != null) {
			if (!success) {
				Logger.auto("%s not found\n", classOfExpectedJasparMotif);
			}
		}
		
		// finally print the whole tree in newick format
		HierarchicalCluster<AbstractMotif> c = clusterer.clusterToTheEnd();
		// The trailing semicolon ends the Newick tree string.
		Logger.info("\nMAIN CLUSTER (weight: %.2f), NEWICK FORMAT:\n%s;\n", ClusterTools.getTotalWeight(c), c.fullNewickFormat());
		
		Logger.info("\n%d ms total (clustering)\n", System.currentTimeMillis() - start);
	}
	
	
	private List<ExternalMotif> getExternalMotifs(ConfigData configData) throws IOException, BioException {
		String userMotifsFilePath = configData.getAppData().getUserMotifsFile();
		// With no file configured, the result is an empty list, so the later loops and addAll
		// calls need no null check.
		if (userMotifsFilePath == null) {
			 return new LinkedList<ExternalMotif>();
		}
		ExternalMotifsReader reader = new ExternalMotifsReader();
		return reader.readUserMotifs(userMotifsFilePath);
	}
	
	
	private List<ExternalMotif> getMotifsFromDatabase(ConfigData configData) throws IOException, BioException {
		String dbPath = configData.getAppData().getUserDatabase();
		// With no database configured, the result is an empty list. A relative threshold then
		// needs at least two jaspar motifs.
		if (dbPath == null) {
			return new LinkedList<ExternalMotif>();
		}
		ExternalMotifsReader reader = new ExternalMotifsReader();
		return reader.readExternalDatabase(dbPath);
	}
	
	
	/**
	 * Returns jaspar motifs of the species given in the configuration;
	 * if no species is given, asks the user to choose one
	 * of the available species.
	 * @param configData object containing data for MMF properties
	 * @return list of <code>JasparMotif</code>s that should be added to found
	 * motifs and clustered with them; empty if jaspar is not used
	 * @throws IOException
	 * @throws BioException
	 */
	private List<JasparMotif> getJasparMotifs(ConfigData configData) throws IOException, BioException {
		// With jaspar off, the result is an empty list, and the user is never asked to pick a
		// species.
		if (!configData.useJaspar()) {
			return new LinkedList<JasparMotif>();
		}

		JasparData jasparData = configData.getJasparData();
		ApplicationData appData = configData.getAppData();
		JasparDataReader jdr = new JasparDataReader(jasparData.getInfo(),
												    jasparData.getAnnotation(),
												    jasparData.getData());
		Map<String, Collection<JasparMotif>> motifsMap = jdr.getMotifs(jasparData.isClassFiltering());
		// The lookup uses the lower-cased species name, so it matches only map keys stored in
		// lower case.
		if (configData.getAppData().getSpecies() != null) {
			Collection<JasparMotif> jasparMotifs = motifsMap.get(appData.getSpecies().toLowerCase());
			
			if (jasparMotifs == null) {
				Logger.warn("Species %s not found. No motifs from Jaspar added.\n", appData.getSpecies());
				return new LinkedList<JasparMotif>();
			}
			Logger.info("You've chosen species '%s' from Jaspar ==> clustering %d extra motifs\n\n", 
					appData.getSpecies(), jasparMotifs.size());
			
			return new LinkedList<JasparMotif>(jasparMotifs);
		}
		
		
		Logger.info("The following organisms are available: \n");
		// Numbers are fixed during the single pass that prints them, so the chosen number maps to
		// the printed entry.
		Map<Integer, Map.Entry<String, Collection<JasparMotif>>> indexedMap = new HashMap<Integer, Map.Entry<String, Collection<JasparMotif>>>();
		int i = 1;
		int speciesCount = motifsMap.size();
		for (Map.Entry<String, Collection<JasparMotif>> entry : motifsMap.entrySet()) {
			Logger.info("  %2d. %s (%d motifs)\n", i, entry.getKey(), entry.getValue().size());
			indexedMap.put(i, entry);
			i += 1;
		}
		Logger.info("\n Please enter a number between %d and %d: ", 1, speciesCount);
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		Integer index = null;
		// This repeats until a number from 1 to speciesCount is read. An out-of-range number is
		// discarded without a prompt. The end of standard input stops the run.
		while (index == null) {
			try {
				String line = br.readLine();
				if (line == null) {
					throw new MMFRuntimeException("No species chosen: standard input ended");
				}
				index = new Integer(line);
				if (index < 1 || index > speciesCount) {
					index = null;
				}
			} catch (NumberFormatException e) {
				System.out.print("\nTry again: ");
			}
		}
		Map.Entry<String, Collection<JasparMotif>> chosenEntry = indexedMap.get(index);
		Logger.info("You choose species %s ==> clustering %d extra motifs\n\n", chosenEntry.getKey(), chosenEntry.getValue().size());
		return new LinkedList<JasparMotif>(chosenEntry.getValue());

	}	
	
	
	/**
	 * Finds motifs using all <code>MotifFinder</code>s
	 * registered via <code>register</code> method
	 * and named in the parameters map of the configuration.
	 * A finder is made available with one line, e.g.<br>
	 * <code>        register(new WeederFinder());</code>
	 * <br>
	 * @param config configuration data
	 * @param seqMap Map (sequence name) -> (sequence)
	 * @param concatSeq sequence built of sequences in seqMap
	 * @param sequenceFile fasta file with sequences
	 * @param filter filtering object used to refine motifs of each finder, or null
	 * @return List of <code>Motif</code> (List<Motif>) found by registered finders
	 * @throws BioException 
	 * @throws IOException 
	 * @throws MMFException 
	 * @throws WrongParameterException 
	 */
	private List<Motif> findMotifs(ConfigData config,
								   Map<String, RichSequence> seqMap,  
			                       Sequence concatSeq,
			                       String sequenceFile,
			                       String alphabetType,
			                       SimilarityFilter<AbstractMotif> filter) 
		throws BioException, IOException, MMFException, WrongParameterException {
		File sf =  new File(sequenceFile);
		// Only the last extension is cut off. For example, /data/seqs.fa gives the prefix
		// /data/seqs, which is passed with the suffix .sfa. A path whose file name has no dot is
		// used whole.
		int lastDotIndex = sf.getAbsolutePath().lastIndexOf('.');
		if (lastDotIndex < sf.getAbsolutePath().lastIndexOf(File.separatorChar)) {
			lastDotIndex = -1;
		}
		String tmpPath = 
			lastDotIndex == -1 
			? 
			sf.getAbsolutePath()	
			:
			sf.getAbsolutePath().substring(0, lastDotIndex);
		// This is kept in a field so clean() can delete it when run finishes.
		tmpFastaFile = BioTools.prepareSimplifiedFastaFile(tmpPath, ".sfa", seqMap);

		// make finders available; only those named in the parameters map are run
		register(new WeederFinder());
		register(new MEMEFinder());
		register(new MDscanFinder());
		register(new BioProspectorFinder());
		
		// set parameters (length, strands, number of motifs, parameters string)
		// of finders named in the configuration and mark them to be run
		setParams(config, config.getFindersData().getParamMap());
		
		// Only entries marked by setParams are run. finders is a HashMap, so the order in which
		// finders run, and in which their motifs are appended, is not fixed.
		List<Motif> allMotifs = new LinkedList<Motif>();
		for (MotifFinderEntry mfe : finders.values()) {
			if (!mfe.isRegistered()) {
				continue;
			}
			
			MotifFinder f = mfe.getFinder();
			
			// A finder that fails is logged and skipped, and the remaining finders still run.
			try {  
				Logger.info("****************************************\n");
				long start = System.currentTimeMillis();
				List<Motif> motifs = f.findMotifs(tmpFastaFile, seqMap);
				long end = System.currentTimeMillis();
				// Whole seconds, truncated, so 1999 ms shows as 1 s.
				Logger.info("%s found %d motifs (time: %d s).%n", f.getClass().getSimpleName(), motifs.size(), (end - start) / 1000);
				int i = 0;
				for (Motif m : motifs) {
					i += 1;
					// The same preparation is applied to jaspar, external and database motifs in
					// run, so every motif that is clustered has it.
					m.prepareFittingProbabilities(concatSeq);
					Logger.info("Motif nr %d\n%s   avg info: %.4f bits/pos   occs: %d\n", i, m.toString(), m.avgInfo(), m.getOccurrences().size());
					if (config.getAppData().logPspmMotifs()) {
						Logger.info(BioTools.toString(m.getDistributions()));
					}
					
					
					for (MotifOccurrence o : m.getOccurrences()) {
						char direction = o.isForward() ? '+' : '-';
						// BioJava symbol lists are 1-based with an inclusive end, so this range
						// spans exactly m.length() symbols from the occurrence position. A
						// reverse-strand hit is reverse-complemented so it reads like the forward
						// motif.
						SymbolList list = o.getSequence().subList(o.getPosition(), o.getPosition() + m.length() - 1);
						if (!o.isForward()) {
							list = DNATools.reverseComplement(list);
						}
						Logger.debug("%s@%c%d %s  ", o.getSequence().getName(), direction, o.getPosition(), list.seqString());
					}
					Logger.debug("\n");
				}
				// filter motifs before adding them to the whole set
				if (filter != null) {
					// The filter changes the list in place, so the count logged next and the
					// motifs added below are what remain after refinement.
					filter.filter(motifs);
					Logger.info("\n%s: %d motifs left after refinement.\n", f.getClass().getSimpleName(), motifs.size());
				}
				// add all of them
				allMotifs.addAll(motifs);
				Logger.info("****************************************\n");
			} catch (WrongValueReturnedException e) {
				Logger.err("\nProgram %s failed with return value %d. No results from this program.\n\n", e.getProgram(), e.getRetVal());
			} catch (MMFException e) {
				Logger.err("Motif finder %s failed because of the following exception:", f.getProgramIdentifier());
				e.printStackTrace();
			} catch (FileFormatException e) {
				Logger.err("File: %s, line: %d, problem: %s", e.getFileName(), e.getLineNumber(), e.getMessage());
				e.printStackTrace();
			} catch (MMFRuntimeException er) {
				Logger.err("Motif finder %s failed because of the following runtime exception:", f.getProgramIdentifier());
				er.printStackTrace();
			}
		}
		
		Logger.info("Found %d motifs total.\n", allMotifs.size());
		return allMotifs;
	}
	
	
	/**
	 * tmpFastaFile is null when findMotifs was never reached. A failed deletion is only logged.
	 */
	private void clean() {
		if (tmpFastaFile == null) {
			return;
		}
		if (tmpFastaFile.exists()) {
			boolean deleted = tmpFastaFile.delete();
			if (!deleted) {
				Logger.warn("Failed to delete file: %s.\n", tmpFastaFile.getAbsolutePath());
			} else {
				Logger.info("Temporary file: %s deleted.\n", tmpFastaFile.getAbsolutePath());
			}
		}
	}	
	
	
	private QuickBioTools.ColumnsDistributionComparator getCDC(DISTRIBUTION_DISTANCE_FUNCTION function) throws WrongParameterException {
		// A null function throws NullPointerException at the switch rather than
		// WrongParameterException.
		switch (function) {
		case DPQ:
			return new QuickBioTools.CDpqCounter();
		case RELENT:
			return new QuickBioTools.CRECounter();
		case PEARSON:
			return new QuickBioTools.CPCCounter();
		default:
			throw new WrongParameterException("Unsupported function (" + function + ") for comparing columns distributions");
		}
	}
	
	
	private QuickBioTools.FittingOnSequenceComparator getFoSC(DISTRIBUTION_DISTANCE_FUNCTION function) throws WrongParameterException {
		
		switch (function) {
		case DPQ:
			return new QuickBioTools.PDpqCounter();
		case RELENT:
			return new QuickBioTools.PRECounter();
		case PEARSON:
			return new QuickBioTools.PPCCounter();
		default:
			throw new WrongParameterException("Unsupported function "
												+ "(" + function + ") for comparing motifs' fitting distributions");
		}
	}
	
	
	private DistanceCounter<AbstractMotif> getDistanceCounter(final 
																DISTRIBUTION_DISTANCE_FUNCTION function,
						                                      DISTRIBUTION_TYPE type, 
						                                      Map<String, RichSequence> seqMap,
						                                      double gcContent) throws WrongParameterException {
		switch (type) {
		case COLUMNS:
			final QuickBioTools.ColumnsDistributionComparator comparator = getCDC(function);
			// This builds a symmetric background from GC content. For example, gcContent 0.4 gives
			// a = t = 0.3 and g = c = 0.2.
			double a = (1 - gcContent) / 2.0;
			double t = a;
			double g = gcContent / 2.0;
			double c = g;
			final Distribution bg = BioTools.getDNADistribution(a, c, g, t);
			return new DistanceCounter<AbstractMotif>() {
				public double distance(AbstractMotif m1, AbstractMotif m2) {
					return QuickBioTools.getColumnsDistributionDistance(m1, m2, comparator, bg);
				}
			};

		case FITTING:
			final QuickBioTools.FittingOnSequenceComparator fittingComparator = getFoSC(function);
			return new DistanceCounter<AbstractMotif>() {
				public double distance(AbstractMotif m1, AbstractMotif m2) {
					try {
						return QuickBioTools.getFittingOnSequenceDistance(m1, m2, fittingComparator);
					} catch (Exception e) {
						// The anonymous distance method declares no checked exceptions, so
						// failures from the fitting distance are rethrown wrapped.
						throw new MMFRuntimeException(e);
					}
				}
			};
		}
		
		// Reached only if type matches neither case. A null type throws NullPointerException at
		// the switch.
		return null;
	}
	
	
	private double compareMotifsEachWithEach(List<? extends AbstractMotif> motifs, DistanceCounter<AbstractMotif> motifDistanceCounter) {
		List<Pair<Pair<AbstractMotif, AbstractMotif>, Double>> l = 
			QuickBioTools.sort(motifs, motifDistanceCounter);
		
		Logger.info("\n");
		for (Pair<Pair<AbstractMotif, AbstractMotif>, Double> p : l) {
			Logger.info("%.6f  %s  %s\n", p.second(), p.first().first(), p.first().second());
		}
		// This returns the distance of the first pair in the order given by QuickBioTools.sort.
		// With fewer than two motifs the list is empty and get(0) throws.
		return l.get(0).second();
	}
	
	
	/**
	 * Runs the entire analysis: reads the specified fasta file; 
	 * builds necessary structures;
	 * runs motif finders; 
	 * performs hierarchical clustering; 
	 * logs results to the terminal.
	 * @param seqFile path to fasta file containing sequences we want to find motifs in
	 */
	private void run(String seqFile) {
		try {
			ConfigData configData = ConfigSAXParser.parse(Constants.CONFIG_PATH);
			ApplicationData appData = configData.getAppData();
			// The log level is set first, so every later message obeys it.
			Logger.setLogLevel(appData.getLogLevel());
			Constants.initialize(configData);
			// This must be set before clustering, because doClustering aligns clusters against it.
			background = QuickBioTools.getDistribution(appData.getGcContent());
			Logger.info("Length: %d   Reported: %d\n", 
					configData.getFindersData().getMotifLength(),
					configData.getFindersData().getMotifsReported());
			Logger.info("Metric: %s   Type: %s   Threshold: %.2f (%s)   Filter: %s\n", 
				    appData.getFunction().toString(),
				    appData.getType(),
				    appData.getClusteringThresholdValue(),
				    appData.getClusteringThresholdType(),
				    configData.useJaspar() ? configData.getJasparData().isClassFiltering() : "<no jaspar>");
			Map<String, RichSequence> seqMap = BioTools.readFastaSequences(seqFile, "DNA");
			//get concatenated sequence
			Sequence concatSeq =
				BioTools.concatenate(new LinkedList<RichSequence>(seqMap.values()), "Concatenated:" + seqMap.size(), true);
			
			List<JasparMotif> jasparMotifs = getJasparMotifs(configData);
			for (JasparMotif m : jasparMotifs) {
				m.prepareFittingProbabilities(concatSeq);
			}
			
			List<ExternalMotif> externalMotifs = getExternalMotifs(configData);
			for (ExternalMotif m : externalMotifs) {
				m.prepareFittingProbabilities(concatSeq);
			}
			
			List<ExternalMotif> databaseMotifs = getMotifsFromDatabase(configData);
			for (ExternalMotif m : databaseMotifs) {
				m.prepareFittingProbabilities(concatSeq);
			}
			
			DistanceCounter<AbstractMotif> motifDistanceCounter = 
				getDistanceCounter(appData.getFunction(), appData.getType(), seqMap, appData.getGcContent());
			// zero motifs from finders
			if (Integer.valueOf(0).equals(configData.getFindersData().getMotifsReported())) {
				Logger.info("Zero motifs requested - comparing only jaspar motifs\n");
				compareMotifsEachWithEach(jasparMotifs, motifDistanceCounter);
				// The finally block still runs clean(), which does nothing here because no
				// temporary file was made.
				return;
			}
			
			// prepare refining filter if necessary
			SimilarityFilter<AbstractMotif> filter = null;
			Double refinementThreshold = appData.getRefinementThreshold();
			// Refinement happens only when a threshold is configured. It uses the same distance as
			// clustering.
			if (refinementThreshold != null) {
				filter = new SimilarityFilter<AbstractMotif>(motifDistanceCounter, refinementThreshold);
			}
			
			List<Motif> foundMotifs = findMotifs(configData, 
					                             seqMap, 
					                             concatSeq, 
					                             seqFile, 
					                             "DNA",
					                             filter);
			// join all found motifs
			List<AbstractMotif> allMotifs = new ArrayList<AbstractMotif>();
			// The order is found, jaspar, external, then database motifs. listsOfDistances is
			// indexed in the same order, so allMotifs must not be reordered or changed after
			// countDistances.
			allMotifs.addAll(foundMotifs);
			Logger.info("Adding %d jaspar motifs...\n", jasparMotifs.size());
			allMotifs.addAll(jasparMotifs);
			Logger.info("Adding %d external motifs...\n", externalMotifs.size());
			allMotifs.addAll(externalMotifs);
			Logger.info("Adding %d motifs from user's database...\n", databaseMotifs.size());
			allMotifs.addAll(databaseMotifs);
			
			// count distances for all pairs of motifs	
			List<List<Double>> listsOfDistances = 
				ClusterTools.countDistances(allMotifs, motifDistanceCounter);
			// set the clustering threshold
			double clusteringThreshold;
			if (appData.getClusteringThresholdType() == HierarchicalClusterer.THRESHOLD_TYPE.absolute) {
				clusteringThreshold = appData.getClusteringThresholdValue();
			} else {
				// relative threshold: scaled by the max distance between jaspar (or database) motifs
				double maxDist;
				// A relative threshold is the configured value times the largest distance among
				// jaspar motifs, or among database motifs when there are fewer than two jaspar
				// ones. For example, 0.5 * 2.4 gives 1.2. External motifs never set the scale.
				if (jasparMotifs.size() > 1) {
					maxDist = QuickBioTools.getMaxDistanceBetweenSpecifiedMotifs(allMotifs, 
							                                                     listsOfDistances, 
							                                                     JasparMotif.IDENTIFIER);
				} else {
					if (databaseMotifs.size() > 1) {
						maxDist = QuickBioTools.getMaxDistanceBetweenSpecifiedMotifs(allMotifs, 
								                                                     listsOfDistances, 
						                                                             ExternalMotifsReader.EXTERNAL_DATABASE_MOTIFS);
					} else {
						throw new WrongParameterException("Too few (<= 1) motifs in " + 
									"database to count relative clustering threshold");
					}
				}
				clusteringThreshold = appData.getClusteringThresholdValue() * maxDist;
			}

			switch (appData.getClusteringType()) {
			case HIERARCHICAL:
				HierarchicalClusterer<AbstractMotif> clusterer = 
					new HierarchicalClusterer<AbstractMotif>(allMotifs, listsOfDistances, clusteringThreshold);
				// perform clustering
				if (allMotifs.size() > 1) {
					doClustering(allMotifs, clusterer, configData);
				}
				break;
			case KMEDOIDS:
				// This is caught by the generic handler below, which prints the stack trace and
				// exits with -1.
				throw new WrongParameterException("K-medoids clustering not yet supported.");
			}
		} catch (FileFormatException e) {
			Logger.err("Wrong format of file %s, line %d %s\n", 
					e.getFileName(), 
			        e.getLineNumber(), 
			        e.getMessage() == null ? "" : "(" + e.getMessage() + ")");
			Logger.err("Stacktrace:\n");
			e.printStackTrace();
			System.exit(-1);
		} catch (SAXParseException e) {
			// Exits with status -1 without logging anything here.
			System.exit(-1);
		} catch (FileNotFoundException e) {
			Logger.err("File not found: %s\n", e.getMessage());
			System.exit(-1);
		} catch (Exception e) {
			e.printStackTrace();
			// System.exit skips the finally block, so the temporary file is deleted here.
			clean();
			System.exit(-1);
		} finally {
			// This runs when run returns normally, including the early return for zero requested
			// motifs.
			clean();
		}
	}

	
	
	/**
	 * Main method; start the whole process
	 * <br><br>
	 * <b>Example of usage:</b><br>
	 * <i>java MMF myFastaFile</i>
	 * @param args command line arguments: path to fasta file
	 */
	public static void main(String[] args) {
		// No arguments, or a single -h, prints help. help() itself exits, so the next line is not
		// reached. Only args[0] is used.
		if (args.length == 0 || (args.length == 1 && "-h".equals(args[0]))) {
			help();
			System.exit(0);
		}
		
		long start = System.currentTimeMillis();
		MMF application = new MMF();
		String fastaFilePath = args[0];
		application.run(fastaFilePath);
		long end = System.currentTimeMillis();
		// Printed only when run returns normally. On error, run exits the JVM first.
		Logger.info("\nEntire time: %d ms\n", end - start);
	}
	
	public static void help() {
		System.out.println("Usage: java MMF <fasta_file>");
		System.out.println("\tfasta_file:\tfile containing the sequences (in FASTA format)");
		System.exit(0);
	}
	
}
