package rennetra.mmf.jaspar;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rennetra.mmf.finders.FileFormatException;
import rennetra.mmf.motif.TemporaryDatabaseMotif;
import rennetra.mmf.util.Logger;

import org.biojava.bio.BioException;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.symbol.AtomicSymbol;
import org.biojava.bio.symbol.IllegalSymbolException;
import org.biojava.utils.ChangeVetoException;

/**
 * A class for reading JASPAR Core matrices from flat files. It reads from 3
 * files. The same as to be called to correctly create a JasparDataReader
 * instance is e.g. JasparDataReader jdr = new
 * JasparDataReader("/path/MATRIX_INFO.txt",
 * "/path/MATRIX_ANNOTATION.txt","/path/MATRIX_DATA.txt"); It is necessary for
 * the files to exist and be a part of JASPAR Core dataset.
 */
public class JasparDataReader {

	/**
	 * Information file, it contains first lines of the rows lying in the file.
	 * For each motif its id as in JASPAR.
	 */
	private final String infoFile;

	/**
	 * Annotation file, it contains more data about motifs, like its class,
	 * genus species, name.
	 */
	private final String annotationFile;

	/**
	 * Data file, it contains The following information takes the form of a
	 * matrix.
	 * 
	 * ID nuc pos val
	 * 
	 * ID corresponds to the identifier in the FlatFile PFM Id This fields
	 * contains the identifier of the corresponding PFM in the FlatFile Pfm Id
	 * will be the same for each line and identical for all lines corresponding
	 * to this PFM, so grouping can be easily made by their value
	 * 
	 * nuc corresponds to the name of the nucleotide or more generally of the
	 * character usually it will be ACGT matrices with IUPAC letters are
	 * theoretically possible, this field will help having a more generic way of
	 * representing the PFM
	 * 
	 * pos corresponds to the position in the PFM (starting from 1)
	 * 
	 * val corresponds to the value found in the PFM for the character nuc at
	 * position pos.
	 * 
	 * In case the PFM has a background frequency the content is in different
	 * lines (one for each nucleotide) and corresponds to the IUPAC letter B pos
	 * takes value 0 This allows to keep a unique format for different types of
	 * PFM.
	 */
	private final String dataFile;

	/**
	 * A private subclass of TemporaryDatabaseMotif which allows to gather the
	 * pieces of information about a motif from 3 files, and join them at the
	 * end by calling toJasparMotif().
	 */
	private class TemporaryJasparMotif extends TemporaryDatabaseMotif {

		private static final long serialVersionUID = -3452805088498594579L;

		private String name;

		private String theClass;

		private String species;

		private TemporaryJasparMotif(String id) {
			super(id);
		}

		private void setSpecies(String species) {
			this.species = species;
		}

		private void setTheClass(String theClass) {
			this.theClass = theClass;
		}

		private void setName(String name) {
			this.name = name;
		}

		/**
		 * Name, class and species stay null unless the annotation file set them; JasparMotif turns
		 * a null species into "".
		 */
		private JasparMotif toJasparMotif() throws BioException {
			return new JasparMotif(getId(), name, theClass, species,
					getTmpCounts());
		}
	}

	/**
	 * Only stores the three paths; no file is opened or checked until getMotifs is called.
	 */
	public JasparDataReader(String infoFile, String annotationFile,
			String dataFile) {
		this.infoFile = infoFile;
		this.annotationFile = annotationFile;
		this.dataFile = dataFile;
	}

	/**
	 * Reads from the information file and fills the IDs of motifs.
	 * 
	 * @param filename
	 *            Information file name.
	 * @return map from motif IDs to motifs, without other information set.
	 * @throws IOException
	 */
	private Map<String, TemporaryJasparMotif> readInfoFile(String filename)
			throws IOException {
		BufferedReader bufRead = new BufferedReader(new FileReader(filename));
		Map<String, TemporaryJasparMotif> result = new HashMap<String, TemporaryJasparMotif>();
		String line;
		int lineNumber = 0;
		try {
			while ((line = bufRead.readLine()) != null) {
				lineNumber++;
				if (line.trim().equals("")) // not valid to split empty line
					continue;
				// "\\s" splits on every single whitespace character, so the two fields must be
				// separated by exactly one; a double space or a trailing tab changes the token
				// count and raises FileFormatException. Only the first field is kept.
				String[] tokens = line.split("\\s");
				if (tokens.length != 2) {
					throw new FileFormatException(lineNumber, filename);
				}
				String id = tokens[0];
				// A repeated id replaces the earlier entry with a fresh, empty motif.
				result.put(id, new TemporaryJasparMotif(id));
			}
		} finally {
			bufRead.close();
		}

		return result;
	}

	/**
	 * Reads from the annotation file, adding more specific data to motifs.
	 * 
	 * @param filename
	 * @param motifs
	 * @throws IOException
	 */
	private void readAnnotationFile(String filename,
			Map<String, TemporaryJasparMotif> motifs) throws IOException {
		BufferedReader bufRead = new BufferedReader(new FileReader(filename));

		String line;
		int lineNumber = 0;
		try {
			while ((line = bufRead.readLine()) != null) {
				lineNumber++;
				if (line.trim().equals("")) // not valid to split empty line
					continue;
				// The limit of 3 keeps spaces inside the value, so "MA0001 species Homo sapiens"
				// yields "Homo sapiens". The id and the key must still be separated by single
				// whitespace characters.
				String[] tokens = line.split("\\s", 3);
				if (tokens.length != 3) {
					throw new FileFormatException(lineNumber, filename);
				}
				String id = tokens[0];

				// Unknown keys are ignored, and a repeated key overwrites the earlier value. The
				// id must already come from the info file; otherwise get returns null and the
				// setter call throws NullPointerException.
				if (tokens[1].equals("species")) {
					motifs.get(id).setSpecies(tokens[2]);
				} else if (tokens[1].equals("name")) {
					motifs.get(id).setName(tokens[2]);
				} else if (tokens[1].equals("class")) {
					motifs.get(id).setTheClass(tokens[2]);
				}
			}
		} finally {
			bufRead.close();
		}

	}

	/**
	 * Reads from the data file, adding data about frequencies to TemporaryDatabaseMotifs
	 * 
	 * @param filename
	 * @param motifs
	 * @throws ChangeVetoException
	 * @throws IOException
	 */
	private <M extends TemporaryDatabaseMotif> void readDataFile(
			String filename, Map<String, M> motifs) throws ChangeVetoException,
			IOException {
		// Generic, so any map of TemporaryDatabaseMotif can be filled. Unlike the annotation
		// reader, an id not read from the info file is reported as FileFormatException.
		BufferedReader bufRead = new BufferedReader(new FileReader(filename));

		String line;
		int lineNumber = 0;
		try {
			while ((line = bufRead.readLine()) != null) {
				lineNumber++;
				if (line.trim().equals("")) // not valid to split empty line
					continue;
				String[] tokens = line.split("\\s");
				if (tokens.length != 4) {
					throw new FileFormatException(lineNumber, filename);
				}
				String id = tokens[0];
				M m = motifs.get(id);
				if (m == null) {
					throw new FileFormatException("Motif of given id not found",
							lineNumber, filename);
				}

				// The nucleotide column must be a single letter.
				if (tokens[1].length() != 1) {
					throw new FileFormatException(lineNumber, filename);
				}
				
				// Errors in the symbol, position or count are rethrown as FileFormatException with
				// the line number. A ChangeVetoException from addData propagates unchanged.
				try {
					// Only a symbol that is atomic in the DNA alphabet passes this cast.
					AtomicSymbol symbol = (AtomicSymbol) DNATools
							.forSymbol(tokens[1].charAt(0));
					int pos = Integer.parseInt(tokens[2]);
					double count = Double.parseDouble(tokens[3]);
					m.addData(symbol, pos, count);
				} catch (IllegalSymbolException e) {
					throw new FileFormatException(lineNumber, filename);
				} catch (ClassCastException e) {
					throw new FileFormatException(lineNumber, filename);
				} catch (NumberFormatException e) {
					throw new FileFormatException(lineNumber, filename);
				}

			}
		} finally {
			bufRead.close();
		}
		
	}

	/**
	 * Just converts list of JasparMotifs into map, key in this map is a species
	 * name in lowercase and value is a collection of JasparMotifs.
	 * 
	 * @param motifs
	 * @return
	 */
	private Map<String, Collection<JasparMotif>> convertIntoMapWithSpeciesAsKey(
			List<JasparMotif> motifs) {
		Map<String, Collection<JasparMotif>> result = new HashMap<String, Collection<JasparMotif>>();
		Collection<JasparMotif> speciesStructure;
		for (JasparMotif motif : motifs) {
			// Species keys are lower-cased, so names differing only in case share one group.
			// Motifs without a species all fall under "".
			speciesStructure = result.get(motif.getSpecies().toLowerCase());
			if (speciesStructure == null) {
				speciesStructure = new LinkedList<JasparMotif>();
				result.put(motif.getSpecies().toLowerCase(), speciesStructure);
			}
			speciesStructure.add(motif);
		}
		return result;
	}

	/**
	 * For each lower-cased species, keeps one motif per class: the one with the highest avgInfo.
	 * Class names are compared exactly, including case, and motifs without a class share a single
	 * null key.
	 */
	private Map<String, Map<String, JasparMotif>> toMapFromSpeciesToMapFromClassToBestMotif(
			List<JasparMotif> motifs) {
		Map<String, Map<String, JasparMotif>> result = new HashMap<String, Map<String, JasparMotif>>();
		Map<String, JasparMotif> speciesStructure;
		JasparMotif bestMotifOfThisClass;
		for (JasparMotif motif : motifs) {
			speciesStructure = result.get(motif.getSpecies().toLowerCase());
			if (speciesStructure == null) {
				speciesStructure = new HashMap<String, JasparMotif>();
				speciesStructure.put(motif.getMotifsClass(), motif);
				result.put(motif.getSpecies().toLowerCase(), speciesStructure);
			} else {
				bestMotifOfThisClass = speciesStructure.get(motif
						.getMotifsClass());
				// keep the motif with the highest average information per class
				if (bestMotifOfThisClass == null
						|| motif.avgInfo() > (bestMotifOfThisClass.avgInfo())) {
					speciesStructure.put(motif.getMotifsClass(), motif);
				}
			}
		}
		return result;
	}

	/**
	 * Each species ends up listing at most one motif per class.
	 */
	private Map<String, Collection<JasparMotif>> flattenToMapFromSpeciesToMotifs(
			Map<String, Map<String, JasparMotif>> motifs) {
		Map<String, Collection<JasparMotif>> result = new HashMap<String, Collection<JasparMotif>>();
		Collection<JasparMotif> speciesSet;
		String speciesLowercase;
		for (Map.Entry<String, Map<String, JasparMotif>> entry : motifs
				.entrySet()) {
			speciesLowercase = entry.getKey();
			speciesSet = new LinkedList<JasparMotif>();
			for (JasparMotif m : entry.getValue().values()) {
				speciesSet.add(m);
			}
			result.put(speciesLowercase, speciesSet);
		}
		return result;
	}

	public Map<String, Collection<JasparMotif>> getMotifs(
			boolean classFiltering) throws IOException, BioException {
		// The info file must be read first, because it creates the motifs that the other two
		// readers look up.
		Map<String, TemporaryJasparMotif> motifsMap = readInfoFile(infoFile);
		readAnnotationFile(annotationFile, motifsMap);
		readDataFile(dataFile, motifsMap);

		List<JasparMotif> motifsList = new ArrayList<JasparMotif>(
				motifsMap.size());

		for (TemporaryJasparMotif m : motifsMap.values()) {
			motifsList.add(m.toJasparMotif());
		}

		Logger.debug("Number of all motifs: %d\n", motifsList.size());

		Map<String, Collection<JasparMotif>> result;

		// Either way, keys are lower-cased species names; filtering only reduces each species to
		// one motif per class.
		if (classFiltering) {
			Map<String, Map<String, JasparMotif>> mapToRefine = toMapFromSpeciesToMapFromClassToBestMotif(motifsList);
			result = flattenToMapFromSpeciesToMotifs(mapToRefine);
		} else {
			result = convertIntoMapWithSpeciesAsKey(motifsList);
		}

		return result;
	}

}
