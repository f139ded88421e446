package rennetra.mmf.jaspar;

import java.io.Serializable;
import java.util.Formatter;
import java.util.List;

import rennetra.mmf.motif.AbstractMotif;
import rennetra.mmf.util.Constants;
import rennetra.mmf.util.Logger;

import org.biojava.bio.BioException;
import org.biojava.bio.dist.IndexedCount;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.symbol.FiniteAlphabet;

/**
 * A class for motifs read from JASPAR Core flat files.
 */
public class JasparMotif extends AbstractMotif implements Serializable {

	private static final long serialVersionUID = -3356494756225920704L;

	public static final String IDENTIFIER = "jaspar";

	/**
	 * As in JASPAR.
	 */
	private final String id;

	/**
	 * A name of a motif. Can be shared with another motif, they do not have to
	 * have all names different.
	 */
	private final String name;

	/**
	 * Class of a motif as it is written in JASPAR file. Not unique for motifs.
	 */
	private final String motifsClass;

	/**
	 * The value of a field "species" for this motif. Equals "" when does not
	 * appear in the file.
	 */
	private final String species;

	/**
	 * Finite alphabet with symbols A,C,G and T.
	 */
	private final FiniteAlphabet alphabet;

	public JasparMotif(String id, String name, String theClass, String species,
			List<IndexedCount> tmpCounts) throws BioException {
		super(tmpCounts.toArray(new IndexedCount[tmpCounts.size()]), Constants
				.getBgDist());
		this.id = id;
		this.name = name;
		this.motifsClass = theClass;
		// A null species becomes "" so that grouping by lower-cased species in the reader never
		// meets null.
		if (species == null) {
			species = "";
		}
		this.species = species;
		this.alphabet = DNATools.getDNA();

		// Short statistics line for this motif, logged as debugging.
		Logger.debug(
				"JASPAR  %-16.16s   %-15.15s   %-15.15s    %.3f    %s\n",
				getSpecies(), getMotifsClass(), getName(), avgInfo(),
				consensus());
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSpecies() {
		return species;
	}

	public String getMotifsClass() {
		return motifsClass;
	}

	@Override
	@Deprecated
	public double getWeight() {
		// For example, an avgInfo of 1.5 gives a weight of 1.05.
		return 0.7 * avgInfo();
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		Formatter formatter = new Formatter(buff);
		// origin() is "jaspar", so the tag is "ja", and commas in the class become '+'. For
		// example, consensus "TGACG", name "X" and class "a,b" give "TGACG_ja[X_a+b]". A null
		// class throws NullPointerException here.
		formatter.format("%s_%s[%s_%s]", consensus(), origin().substring(0, 2), name,
				motifsClass.replace(',', '+'));
		return buff.toString();
	}

	@Override
	public String origin() {
		return IDENTIFIER;
	}

	@Override
	public FiniteAlphabet getAlphabet() {
		return this.alphabet;
	}

}
