package rennetra.mmf.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rennetra.mmf.finders.MMFRuntimeException;
import rennetra.mmf.motif.AbstractMotif;

/**
 * Class for functions that involve aligning more than 2 motifs.
 */
public class AlignmentTools {

	/**
	 * Finds the best alignments of motifs from set, so that the best weighted
	 * consensus of all the alignments is cretaed. The consensus is computed using <b>weights</b>
	 * of finally 1. 
	 *  
	 * @param motifs Motifs that form the alignment.
	 * @param background Background.
	 * @param comp Metric based on the columns distribution comparison used to choose better shift.
	 * @return Consensus made out of possibly best alignment for all motifs.
	 */
	public static double[][] getBestAlignment(List<? extends AbstractMotif> motifs, double[] background, QuickBioTools.ColumnsDistributionComparator comp) {
		Logger.trace(">>getBestAlignment() - aligning the following motifs:\n");
		// Sorts the caller's list in place, most informative first. The list must not be empty,
		// because get(0) throws otherwise.
		sortMotifsByIC(motifs);
		double[][] result = motifs.get(0).getPSPM();
		int position = 1;
		
		// The seed motif is visited again, so it is first averaged with itself. On iteration k
		// (from 1) the motif gets weight 1 against weight k for the accumulated result. With three
		// motifs, the last contributes 1/4 of each column.
		for (AbstractMotif motif: motifs) {
			Logger.trace("%d. %s (%s) IC: %f \n", position, motif.toString(), motif.origin(), motif.avgInfo());
			Logger.trace("SAME STRAND:  ");
			
			Pair<Double, double[][]> p1 = getAlignmentWithBestDistance(motif.getPSPM(), result,
					background, 1, position, comp);
			Logger.trace("REVERSE COMP: ");
			
			Pair<Double, double[][]> p2 = getAlignmentWithBestDistance(motif.getRevCompPSPM(), result,
					background, 1, position, comp);
			
			// The strand with the smaller distance is kept; on a tie the reverse complement wins.
			result = p1.first() < p2.first() ? p1.second() : p2.second();
			position++;
		}
		
		Logger.trace("<<getBestAlignment() - %d motifs aligned\n", position - 1);
		return result;
	}

	/**
	 * Finds a "consensus" motif between the two given. The consensus, for
	 * each position, has (in PSPM) a probability of A consisting of weighted average
	 * of A's from 2 motifs (weights are weight1 and weight2).
	 * 
	 * @param pspm1 First motif.
	 * @param pspm2 Second motif.
	 * @param background Background.
	 * @param weight1 First weight (first motif contributes to the consensus
	 * 		with <code>weight1 / (weight1 + weight2)</code>).
	 * @param weight2 Second weight (second motif contributes to the consensus
	 * 		with <code>weight2 / (weight1 + weight2)</code>).
	 * @return The best average IC and consensus for all shifts in some interval.
	 */
	@Deprecated
	protected static Pair<Double, double[][]> getAlignmentWithBestIC(double[][] pspm1, double[][] pspm2, double[] background,
			double weight1, double weight2) {

		int len1 = pspm1.length;
		int len2 = pspm2.length;
		
		int maxLeftShift = len1 > 1 ? len1 - 1 : 0; 
		int maxRightShift = len2 > 1 ? len2 - 1 : 0;
		int bestShift = maxLeftShift;
		
		// MIN_VALUE is the smallest positive double. If no shift gives a larger IC, null is
		// returned as the alignment.
		double bestIC = Double.MIN_VALUE;
		double[][] bestAlignment = null;
		
		// Covers every offset with at least one overlapping column. For example, len1=3 and len2=2
		// give shifts -1 to 2.
		for (int firstShiftedLeft = -maxRightShift; firstShiftedLeft <= maxLeftShift; firstShiftedLeft++) {
			double[][] alignment = getConsensusPSPM(pspm1, pspm2, background, firstShiftedLeft, weight1, weight2);
			double ic = QuickBioTools.getAvgIC(alignment, background);
			Logger.debug("shift: %d    IC: %f\n", firstShiftedLeft, ic);
			if (ic > bestIC) {
				bestIC = ic;
				bestAlignment = alignment;
				bestShift = firstShiftedLeft;
			}
		}
		Logger.debug("Best shift: %d\n", bestShift);
		return new Pair<Double, double[][]>(bestIC, bestAlignment);
	}
	
	/**
	 * Almost like {@link #getAlignmentWithBestIC(double[][], double[][], double[], double, double)}, but
	 * chooses the shift with the best average column distribution distance given by {@code comp}.
	 * 
	 * @param pspm1 First motif.
	 * @param pspm2 Second motif.
	 * @param background Background.
	 * @param weight1 Weight of the first motif.
	 * @param weight2 Weight of the second motif.
	 * @param comp Comparator of column distributions.
	 * @return The best distance and the consensus for the corresponding shift.
	 */
	protected static Pair<Double, double[][]> getAlignmentWithBestDistance(double[][] pspm1, double[][] pspm2, double[] background,
			double weight1, double weight2, QuickBioTools.ColumnsDistributionComparator comp) {
		Pair<Integer, Double> p = QuickBioTools.getBestAvgColumnsDistributionDistance(
				comp, pspm1, pspm2, background);
		Logger.trace("Shift: %d   dist: %f\n", p.first(), p.second());
		
		// The shift from the comparator is negated because getConsensusPSPM uses the opposite sign
		// convention.
		double[][] alignment = getConsensusPSPM(pspm1, pspm2, background, -p.first(), weight1, weight2);
		return new Pair<Double, double[][]>(p.second(), alignment);
	}
	
	/**
	 * Returns a consensus motif between the two given. The consensus, for
	 * each position, has (in PSPM) a probability of A consisting of weighted average
	 * of A's from 2 motifs (weights are weight1 and weight2).
	 * Positions where only one of the motifs is present are averaged with the background.
	 * 
	 * @param motif1 First motif in PSPM form.
	 * @param motif2 Second motif in PSPM form.
	 * @param background Background.
	 * @param firstShiftedLeft How far the first motif is shifted left relative to the second
	 *        (if negative then the second motif is shifted left).
	 * @param weight1 First weight (first motif contributes to the consensus
	 * 		with <code>weight1 / (weight1 + weight2)</code>).
	 * @param weight2 Second weight (second motif contributes to the consensus
	 * 		with <code>weight2 / (weight1 + weight2)</code>).
	 */
	protected static double[][] getConsensusPSPM(double[][] motif1, double[][] motif2, double[] background,
		int firstShiftedLeft, double weight1, double weight2) {		
		
		// Normalises so that motif1 starts first. Weights are swapped too, so each weight stays
		// with its motif.
		if (firstShiftedLeft < 0) {
			double[][] tmp1 = motif2;
			motif2 = motif1;
			motif1 = tmp1;
			double tmp2 = weight2;
			weight2 = weight1;
			weight1 = tmp2;
			firstShiftedLeft *= -1;
		}
		int size1 = motif1.length;
		int size2 = motif2.length;
		// For example, size1=5, size2=4 and shift 3 give max(7, 5) = 7 columns.
		int size= Math.max(firstShiftedLeft + size2, size1);
		
		double[][] result = new double[size][4];
		double[][] first = new double[size][4];
		double[][] second = new double[size][4];
		
		int i = 0;
		// Columns before motif2 begins pair motif1 with background. The shift must not exceed
		// motif1's length, or motif1[i] is out of bounds.
		while (i < firstShiftedLeft) {
			first[i] = motif1[i];
			second[i] = background;
			i++;
		}
		while (i < size1 && i < size2 + firstShiftedLeft) {
			first[i] = motif1[i];
			second[i] = motif2[i - firstShiftedLeft];
			i++;
		}
		// If motif1 has ended, the tail belongs to motif2; otherwise motif1 is longer and its tail
		// is paired with background. When both end together no tail loop runs.
		if (i == size1) {
			while (i < size) {
				first[i] = background;
				second[i] = motif2[i - firstShiftedLeft];
				i++;
			}
		} else {
			while (i < size) {
				first[i] = motif1[i];
				second[i] = background;
				i++;
			}
		}
		
		for (int pos = 0; pos < size; pos++) {
			result[pos] = getConsensus(first[pos], second[pos], weight1, weight2);
		}
		return result;
	}

	/**
	 * Sorts motifs given by <code>motifs</code> from the best to worst. The
	 * criterium used is average information.
	 * 
	 * @param motifs List of motifs for sorting.
	 */
	protected static void sortMotifsByIC(List<? extends AbstractMotif> motifs) {
		if (motifs.isEmpty())
			return;
		
		// Sorted ascending, then reversed. Ties therefore end up in the reverse of their input
		// order.
		Collections.sort(motifs, new Comparator<AbstractMotif>() {
			public int compare(AbstractMotif o1, AbstractMotif o2) {
				if (o1.avgInfo() < o2.avgInfo())
					return -1;
				if (o1.avgInfo() > o2.avgInfo())
					return 1;
				return 0;
			}
		});
		Collections.reverse(motifs);
	}
	
	/**
	 * Weighted average of two columns.
	 */
    private static double[] getConsensus(double[] p1, double[] p2, double weight1, double weight2) {
    	double[] result = new double[4];
		// For example, weights 1 and 3 give 0.25*p1 + 0.75*p2. Two zero weights give NaN columns.
		double wsum = weight1 + weight2;
    	for (int i = 0; i < 4; i++) {
    		result[i] = weight1 / wsum  * p1[i] + weight2 / wsum * p2[i];
    	}
    	return result;
    }

	/**
	 * Returns core of the motif, so that first and last position have IC at least {@code icThreshold}.
	 */
	public static double[][] getCore(double[][] pspm, double[] background, double icThreshold) {
		int start = 0, end = pspm.length - 1;
		while (start < pspm.length && icThreshold > QuickBioTools.getIC(pspm[start], background))
			start++;
		while (end >= 0 && icThreshold > QuickBioTools.getIC(pspm[end], background))
			end--;
		// With no qualifying column, or only one, the whole input is returned rather than a
		// one-column core.
		if (start >= end) {
			Logger.info("No positions with IC > %.2f in the consensus.\n", icThreshold);
			return pspm;
		}

		double[][] result = new double[end - start + 1][4];
		// Copies row references, so the core shares its columns with pspm.
		System.arraycopy(pspm, start, result, 0, end - start + 1);
		return result;
	}
	
	/**
	 * Returns a PSPM as {@code sequences} aligned sequences, one per line,
	 * whose columns approximate the distributions of the PSPM's positions.
	 */
	public static String getAlignmentAsWeblogoInput(double[][] pspm, int sequences) {
		Logger.trace(">>getAlignmentAsWeblogoInput()\n");
		if (sequences < 1)
			throw new MMFRuntimeException("Can't produce alignment for " + sequences + " sequences");
		
		int seqLen = pspm.length;
		
		String representations[] = new String[seqLen];
		for (int pos = 0; pos < seqLen; pos++) {
			// Each representation must have at least sequences characters, since charAt(pos) reads
			// up to index sequences-1.
			representations[pos] = QuickBioTools.getRepresentation(pspm[pos], sequences);
			Logger.trace("representations[%d]=%s\n", pos, representations[pos]);
		}
		
		StringBuffer buf = new StringBuffer();
		// Here pos indexes the output sequences and seq the motif positions. Line pos takes
		// character pos from every column's representation.
		for (int pos = 0; pos < sequences; pos++) {
			for (int seq = 0; seq < seqLen; seq++) {
				String column = representations[seq];
				buf.append(column.charAt(pos));
			}
			buf.append('\n');
		}			
		Logger.trace("<<getAlignmentAsWeblogoInput()\n");
		return buf.toString();
	}
}
