package rennetra.mmf.motif;

import rennetra.mmf.clusterers.Weighable;
import rennetra.mmf.finders.MMFException;
import rennetra.mmf.finders.MMFRuntimeException;
import rennetra.mmf.util.BioTools;
import rennetra.mmf.util.QuickBioTools;

import org.biojava.bio.BioException;
import org.biojava.bio.dist.Count;
import org.biojava.bio.dist.Distribution;
import org.biojava.bio.dist.DistributionTools;
import org.biojava.bio.seq.Sequence;
import org.biojava.bio.symbol.FiniteAlphabet;

/**
 * Abstract motif instance - contains some basic data and computations on it,
 * namely counts per position, distribution, PSPM.
 */
public abstract class AbstractMotif implements Weighable {

	// length of the motif
	protected int length;

	// counts per position
	private Count[] counts;

	// distributions per position
	private Distribution[] distributions;

	// probability scoring matrices
	private double[][] pspm;

	private double[][] revCompPspm;

	// average information per base in this motif
	private double avgInfo;

	// the consensus sequence of this motif
	private String consensus;

	// array of probabilities for motif scoring function at each place in
	// concatenated sequence database
	private double[] fittingProbabilities;

	// array of probabilities for motif scoring function at each place in
	// concatenated sequence database, reverse complement motif
	private double[] fittingProbabilitiesRevComp;

	// sum of probabilities calculated above
	private double sumOfFittingProbabilities = 0;
	private double sumOfFittingProbabilitiesRevComp = 0;

	/**
	 * Leaves every field unset; a subclass using this constructor must call init() before any
	 * getter or scoring method is used.
	 */
	public AbstractMotif() {
	}

	/**
	 * Constructor for Motif instances from file with data
	 * 
	 * @param counts
	 *            array of data instances for each base
	 * @param bg
	 *            background distribution
	 */
	public AbstractMotif(Count[] counts, Distribution bg) {
		init(counts, bg);
	}

	/**
	 * Performs some computations on given counts
	 */
	protected void init(Count[] counts, Distribution bg) {
		try {
			// The length is taken from the counts array, replacing any value a subclass set
			// earlier.
			this.length = counts.length;
			this.counts = counts;
			this.distributions = new Distribution[length()];
			for (int i = 0; i < distributions.length; i++) {
				// Laplace correction keeps a symbol that was never seen at a position from getting
				// zero probability.
				distributions[i] = BioTools.applyLaplaceCorrection(counts[i], bg);
			}
			// Must follow filling the distributions array, because countAverageInformation() reads
			// it.
			this.avgInfo = countAverageInformation();
			this.pspm = QuickBioTools.toPSPMArray(distributions);
			// The reverse-complement matrix comes from the same distributions, so both strands
			// share one set of counts.
			this.revCompPspm = QuickBioTools.toPSPMArrayRevComp(distributions);
			this.consensus = BioTools.getConsensusSequence(distributions);
		} catch (BioException e) {
			throw new MMFRuntimeException(e);
		}
	}

	/**
	 * Each motif must have origin - for example MEME, or some other tool.
	 * 
	 * @return finder which discovered this motif
	 */
	public abstract String origin();

	/**
	 * @return length of this motif
	 */
	public int length() {
		return length;
	}

	// getters...
	public abstract double getWeight();

	/**
	 * Getters return the internal arrays themselves, so changes made by callers alter this motif.
	 */
	public Count[] getCounts() {
		return counts;
	}

	public Distribution[] getDistributions() {
		return distributions;
	}

	public String consensus() {
		return consensus;
	}

	public double avgInfo() {
		return avgInfo;
	}

	public abstract FiniteAlphabet getAlphabet();

	public double[][] getPSPM() {
		return pspm;
	}

	public double[][] getRevCompPSPM() {
		return revCompPspm;
	}

	private double countAverageInformation() {
		double avgInfo = 0.0;
		for (Distribution d : getDistributions()) {
			avgInfo += DistributionTools.bitsOfInformation(d);
		}
		// A motif with no positions divides 0.0 by 0 and yields NaN.
		avgInfo /= getDistributions().length;
		return avgInfo;
	}

	public void prepareFittingProbabilities(Sequence concatSeq)
			throws MMFException {
		// Any failure, including runtime exceptions, is rethrown as MMFException.
		try {
			// perform all expensive scoring on the sequence database
			fittingProbabilities = QuickBioTools.getMotifProbsOnSingleSequence(
					getPSPM(), concatSeq);
			// If scoring the reverse strand fails, the forward array stays set but the reverse one
			// stays null.
			fittingProbabilitiesRevComp = QuickBioTools
					.getMotifProbsOnSingleSequence(getRevCompPSPM(), concatSeq);
			sumOfFittingProbabilities = 0.0;
			sumOfFittingProbabilitiesRevComp = 0.0;
			for (double p : fittingProbabilities)
				sumOfFittingProbabilities += p;
			for (double p : fittingProbabilitiesRevComp)
				sumOfFittingProbabilitiesRevComp += p;
		} catch (Exception e) {
			throw new MMFException(e);
		}
	}

	public double[] fittingProbabilities() throws NotInitializedException {
		if (fittingProbabilities == null)
			throw new NotInitializedException(
					"Must call prepareFittingProbabilities() first");
		else
			return fittingProbabilities;
	}

	public double getSumOfFittingProbabilities() throws NotInitializedException {
		if (fittingProbabilities == null)
			throw new NotInitializedException(
					"Must call prepareFittingProbabilities() first");
		else
			return sumOfFittingProbabilities;
	}

	public double getSumOfFittingProbabilitiesRevComp()
			throws NotInitializedException {
		if (fittingProbabilitiesRevComp == null)
			throw new NotInitializedException(
					"Must call prepareFittingProbabilities() first");
		else
			return sumOfFittingProbabilitiesRevComp;
	}

	public double[] getFittingProbabilitiesRevComp()
			throws NotInitializedException {
		if (fittingProbabilitiesRevComp == null)
			throw new NotInitializedException(
					"Must call prepareFittingProbabilities() first");
		else
			return fittingProbabilitiesRevComp;
	}

	/**
	 * Package-private accessor without the readiness check; it returns null before preparation.
	 */
	double[] getFittingProbabilities() {
		return fittingProbabilities;
	}

	/**
	 * Replaces the scores only; the stored sum keeps its previous value.
	 */
	void setFittingProbabilities(double[] fittingProbabilities) {
		this.fittingProbabilities = fittingProbabilities;
	}
}
