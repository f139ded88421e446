package rennetra.mmf.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import rennetra.mmf.WrongParameterException;
import rennetra.mmf.clusterers.DistanceCounter;
import rennetra.mmf.finders.MMFRuntimeException;
import rennetra.mmf.motif.AbstractMotif;
import rennetra.mmf.motif.NotInitializedException;

import org.biojava.bio.BioException;
import org.biojava.bio.dist.Distribution;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.seq.RNATools;
import org.biojava.bio.seq.Sequence;
import org.biojava.bio.symbol.AtomicSymbol;
import org.biojava.bio.symbol.FiniteAlphabet;
import org.biojava.bio.symbol.IllegalAlphabetException;
import org.biojava.bio.symbol.IllegalSymbolException;
import org.biojava.bio.symbol.Symbol;

/**
 * a set of static methods oriented towards quick comparing of nucleotide distributions
 * 
 */
public class QuickBioTools {
    
    /**
     * Interface covering common functionality of comparators comparing
     * *columns* distribution of nucleotide probability of given motifs 
     * or DPMs. 
     * 
     */
    public interface ColumnsDistributionComparator {
        /**
         * If given distributions are different size, then only the common
         * part will be compared.
         * 
         * @param p
         *            - first distribution (in quickArray format - sum less
         *            or equal 1 (we allow for 0s), where the order of symbols
         *            match the order in DNATools.dnaSymbols())
         * @param q
         *            - second distribution (in quickArray format - sum less
         *            or equal 1 (we allow for 0s), where the order of symbols
         *            match the order in DNATools.dnaSymbols())
         * @return distance between given distributions.
         */
        public double distance(double[] p, double[] q);
    }
    
    /**
     * Interface covering common functionality of comparators 
     * comparing *fitting* distribution of nucleotide probability
     * in given motifs or DPMs on the given part of a positive set. 
     * 
     * For example: if the motives have length 6 and 5 respectively,
     * then there is 6 possible placements of motif 1 in motif 2, 
     * and 5 possible placements of motif 2 in motif 1, in all 
     * these placements average distance between similar parts of the
     * motives is compared and the best score is returned.
     * 
     */
    public interface FittingOnSequenceComparator {

        /**
         * Returns distance between fitting comparing motives indicated by parameters. 
         * For details look at {@link QuickBioTools}.
         * @param p - fitting probabilities on sequence of first motif/DPM,
         *                                                in array represenation.
         * @param q - fitting probabilities on sequence of second motif,
         *                               (possibly combined - see {@link AbstractMotif})
         *                                               in array representation.
         * @param pRightShift - indicates the shift of the first motif/DPM, 
         *                             for example: shift to the left means, that 
         *                             left part of the first motif/DPM was "cut".
         * @return distance (the less the more similar fitting distributions are)
         */
        public double distance(double[] p, double[] q, int pRightShift);
    }
    
    /**
     * Implementation of {@link ColumnsDistributionComparator} using the
     * standard relative entropy distance between probabilities of columns
     * in two motifs/DPMs. 
     * 
     * This implementation does not take into account neither potential shifts 
     * of motifs (shorter motif is moved over longer one to find the best 
     * alignment) or the possible reverse complement representation of the
     * second motif. 
     * 
     * For the details look at {@link AbstractMotif}.  
     * 
     */
    public static class CRECounter implements ColumnsDistributionComparator {

        /**
         * @see ColumnsDistributionComparator 
         */
        public double distance(double[] p, double[] q) {
            // Shift 0 compares the common prefix of p and q. Relative entropy is asymmetric, so p
            // stays the first argument.
            return relativeEntropy(p, q, 0);
        }
    }
    
    /**
     * Implementation of {@link ColumnsDistributionComparator} using the Dpq 
     * distance between probabilities of columns in two motifs/DPMs. 
     * 
     * <br /><br />This implementation does not take into account neither potential shifts
     * of motifs (shorter motif is moved over longer one to find the best
     * alignment) or the possible reverse complement representation of the
     * second motif. 
     * 
     * <br /><br />For the details of the Dpq distance look at {@link AbstractMotif}.
     * 
     */
    public static class CDpqCounter implements ColumnsDistributionComparator {

        /**
         * @see ColumnsDistributionComparator 
         */
        public double distance(double[] p, double[] q) {
            return quickDpqDistance(p, q, 0);
        }
    }
    
    /**
     * Implementation of {@link ColumnsDistributionComparator} using the
     * Pearsons correlation distance between probabilities of columns
     * in two motifs/DPMs.
     * 
     * <br /><br />See {@link FittingOnSequenceComparator} for further details 
     *             on fitting sequence comparators.
     * 
     * <br /><br />This implementation does not take into account neither potential shifts 
     * of motifs (shorter motif is moved over longer one to find the best 
     * alignment) or the possible reverse complement representation of the
     * second motif. 
     * 
     */
    public static class CPCCounter implements ColumnsDistributionComparator {

        /**
         * @see ColumnsDistributionComparator
         */
        public double distance(double[] p, double[] q) {
            try {
                // distance declares no checked exception, so WrongParameterException is wrapped in
                // the unchecked MMFRuntimeException.
                return PearsonsCorrelationToDistance(PearsonsCorrelation(p, q, 0));
            } catch (WrongParameterException e) {
                throw new MMFRuntimeException(e);
            }
        }
    }
    
    
    /**
     * Implementation of {@link FittingOnSequenceComparator} using the Pearsons 
     * correlation distance between probabilities.
     * 
     * <br /><br />See {@link FittingOnSequenceComparator} for further details 
     *             on fitting sequence comparators.
     * 
     */
    public static class PPCCounter implements FittingOnSequenceComparator {

        /**
         * @see {@link FittingOnSequenceComparator} 
         */
        public double distance(double[] d1, double[] d2, int d1ShiftRight) {
            try {
                // The checked exception is wrapped for the same reason as in CPCCounter.
                return PearsonsCorrelationToDistance(
                    PearsonsCorrelation(d1, d2, d1ShiftRight));
            } catch (WrongParameterException e) {
                throw new MMFRuntimeException(e);
            }
        }   
    }
    
    /**
     * Implementation of {@link FittingOnSequenceComparator} using the Relative
     * Entropy distance between probabilities.
     * 
     * <br /><br />See {@link FittingOnSequenceComparator} for further details
     *             on fitting sequence comparators.
     * 
     */
    public static class PRECounter implements FittingOnSequenceComparator {

        /**
         * @see {@link FittingOnSequenceComparator} 
         */
        public double distance(double[] d1, double[] d2, int shiftRight) {
            return relativeEntropy(d1, d2, shiftRight);
        }   
    }
    
    /**
     * Implementation of {@link FittingOnSequenceComparator} using the Dpq 
     * distance between probabilities.
     * 
     * <br /><br />See {@link FittingOnSequenceComparator} for further details 
     *             on fitting sequence comparators.
     * 
     */
    public static class PDpqCounter implements FittingOnSequenceComparator {

        /**
         * @see {@link FittingOnSequenceComparator} 
         */
        public double distance(double[] d1, double[] d2, int shiftRight) {
            return quickDpqDistance(d1, d2, shiftRight);
        }   
    }
    
    public static final int MINIMAL_OVERLAP = 1;
    
    /**
     * @deprecated
     * Slower version of {@link #quickDpqDistance(double[], double[], int)}.
     * Arguments are column-representation of two distributions.
     * Arguments must be both the same length, and they always represent whole distributions
     * (whereas {@link #quickDpqDistance(double[], double[], int)} takes
     * parts of distribution to compare).
     * 
     * For a detailed explanation on Dpq look at {@link AbstractMotif}.
     * 
     * @param p
     *            - first distribution (as an array of single distributions
     *            on all positions).
     * @param q
     *            - second distribution (as an array of single distributions
     *            on all positions)
     * @return Dpq distance between given distributions.
     */
    @Deprecated
    protected static double DpqDistance(double[] p, double[] q) throws WrongParameterException {
        if (p == q) return 0.0;
        // relativeEntropy would compare only the common prefix of arrays of different length, so
        // unequal lengths are rejected here.
        if (p.length != q.length)
            throw new WrongParameterException("Arrays of same length expected (got " + p.length + ", " + q.length +")");
        double[] r = new double[p.length];
        for ( int i=0; i < p.length; i++) {
            // r is the midpoint of p and q. The result is the square root of the relative entropy
            // of p to r plus that of q to r.
            r[i] = (p[i] + q[i]) / 2.0;
        }
        double DpqSquare = 0;
      
        DpqSquare += relativeEntropy(p, r, 0);
        DpqSquare += relativeEntropy(q, r, 0);
        return Math.sqrt(DpqSquare);
    }
    
    /**
     * Computes a distance necessary for the optimal shift to work.
     * 
     * <br /> TODO: search for Dpq's definition in the docs.
     * 
     * @param p
     *            - first distribution (in quickArray format - sum less
     *            or equal 1 (we allow for 0s), where the order of symbols
     *            match the order in DNATools.dnaSymbols())
     * @param q
     *            - second distribution (in quickArray format - sum less
     *            or equal 1 (we allow for 0s), where the order of symbols
     *            match the order in DNATools.dnaSymbols())
     * @param pRightShift
     *            - indicates by what value p is shifted to right, compared
     *            to q. In fact this value is just the difference between
     *            starting positions of given intervals on p and q.
     *            Negative values for pRightShift simply shifts p to the left.
     *            
     * @return distance on Dpq.
     */
    protected static double quickDpqDistance(double[] p, double[] q, int pRightShift) {
        
        // The identity shortcut holds only without a shift; the same array compared with itself at
        // an offset pairs different entries.
        if (pRightShift == 0 && p == q) return 0.0;
        
        int pi = 0;
        int qi = 0;
        
        // set appropriate shift for p (and q) indexes
        double DpqSquare = 0.0;
        // A positive shift moves p right, so p[0] lines up with q[pRightShift]. A negative shift
        // skips the first -pRightShift entries of p. Only the overlapping part is summed.
        if (pRightShift > 0) qi = pRightShift;
        else pi = -pRightShift;
        
        for ( ; pi < p.length && qi < q.length; pi++, qi++) {
            
            double ps = p[pi];
            double qs = q[qi];
            
            // filter out the cases it does't pay off to compare 
            if (Math.abs(qs - ps) > BioTools.EPSILON) {
                // When ps equals qs both log arguments are 1, so both terms are 0 and skipping the
                // pair loses nothing. Skipping also avoids the 0/0 argument when both are 0.
                // Example: ps = 0.5, qs = 0.25 adds 0.5 * log2(4/3) + 0.25 * log2(2/3) = 0.2075 -
                // 0.1462 = 0.0613, so a single such column gives Dpq 0.2475. A zero entry adds
                // nothing, taking 0 * log 0 as 0.
                if (ps != 0.0)
                    DpqSquare += ps * Tools.log((2 * ps) / (ps + qs), 2);
                if (qs != 0.0)
                    DpqSquare += qs * Tools.log((2 * qs) / (ps + qs), 2);
            }
        }
        
        // Single terms can be negative, so the sum is checked. A negative value would make the
        // square root NaN, and it is reported instead.
        if (DpqSquare < 0.0) 
            throw new MMFRuntimeException("Dpq has to be >0, but was: " + DpqSquare);
        
        return Math.sqrt(DpqSquare);
    }
    

    /**
     * Computes a relative entropy between given two distributions, where
     * the first one is shifted to right by given value. 
     * 
     * Note that relative entropy definition does not take rightShift 
     * parameter into account to indicate the "best match", this has to 
     * be done manually by passing some arguments.
     * 
     * Relative entropy is not symmetric, so the order of arguments does 
     * matter.
     * 
     * @param p 
     *            distribution to be treated as first one in relative 
     *            entropy. 
     * @param q 
     *            distribution to be treated as second one in relative 
     *            entropy.
     * @param pRightShift
     *            - as in {@link #quickDpqDistance(double[], double[], int)}
     *            
     * @return relative entropy on given two distributions.
     */
    protected static double relativeEntropy(double[] p, double[] q, int pRightShift) {

        // As in quickDpqDistance, identity gives 0 only without a shift.
        if (pRightShift == 0 && p == q) return 0.0;
        
        int pi = 0;
        int qi = 0;

        double resultHuge = 0.0;
        double resultTiny = 0.0;
        
        if (pRightShift > 0) qi = pRightShift;
        else pi = -pRightShift;

        for ( ; pi < p.length && qi < q.length; pi++, qi++) {
            
            double ps = p[pi];
            double qs = q[qi];
            
            // A term is negative wherever qs exceeds ps, so the tiny sum also collects all
            // negative terms. A zero ps adds nothing, taking 0 * log 0 as 0.
            double current = ps != 0.0 ? ps * Tools.log(ps / qs, 2) : 0.0;
            
            // large and small terms are summed separately to limit rounding error
            if (current > 0.1) {
                resultHuge += current;
            }
            else {
                resultTiny += current;
            }
        }
        
        double result = resultHuge + resultTiny;
        
        // The check applies to the combined sum only; single terms may be negative.
        if (result < 0.0) 
            throw new MMFRuntimeException("Relative entropy has to be >0, but was: " + result);

        return result;
    }

    /**
     * Sums the column distances between two PSPMs, where the first one is
     * shifted right by the given value. Columns without a counterpart in
     * the other PSPM are compared with the background.
     * 
     * @param counter - object counting the distance between two columns.
     * @param first - first PSPM.
     * @param firstShiftedRight - shift of the first PSPM to the right
     *        (negative values shift it to the left).
     * @param second - second PSPM.
     * @param background probabilities of occurence of each nucleotide.
     * @return the sum of distances between given two distributions.
     */
    private static double getSumOfColumnsDistributionDistances(
                                    ColumnsDistributionComparator counter,
                                    double[][] first,
                                    int firstShiftedRight,
                                    double[][] second,
                                    double[] background){
        // the sum of similarities for two motives with given shift
        double result = 0.0;
        
        int indexFirst = 0;
        int indexSecond = 0;
        
        int firstLen = first.length;
        int secondLen = second.length;
        
        // Allowed shifts are -firstLen..secondLen. The caller stays within -(len1 - 1)..len2 - 1,
        // so at least one column overlaps. Example: first of length 3, second of length 5, shift
        // 1: second[0] is compared with background, first[0..2] with second[1..3], and second[4]
        // with background, five terms in all.
        if (-firstShiftedRight > firstLen) {
            throw new MMFRuntimeException("Motif shifted too far left (" + firstShiftedRight + ")");
        } else if (firstShiftedRight > secondLen) {
            throw new MMFRuntimeException("Motif shifted too far right (" + firstShiftedRight + ")");
        }
        
        if (firstShiftedRight < 0) {
            
            // first distribution begins to late - compare with background
            for ( ; indexFirst < -firstShiftedRight; indexFirst++) {
                // A column of first always goes in the p slot and a column of second in the q
                // slot, with background taking the missing side. This keeps the argument order
                // fixed for asymmetric counters such as relative entropy.
                result += counter.distance(first[indexFirst], background);
            }
        } else {
            
            // first distribution is too early - compare with background
            for ( ; indexSecond < firstShiftedRight; indexSecond++) {
                result += counter.distance(background, second[indexSecond]);
            }
        }
        
        // indexes now matches, just compare as long as it's possible
        for ( ; indexFirst < firstLen && indexSecond < secondLen; indexFirst++, indexSecond++) {
            result += counter.distance(first[indexFirst], second[indexSecond]);
        }
        
        // if any pointer did not reach the end, still compare
        // with background
        for ( ; indexFirst < firstLen; indexFirst++) {
            result += counter.distance(first[indexFirst], background);
        }
        
        for ( ; indexSecond < secondLen; indexSecond++) {
            result += counter.distance(background, second[indexSecond]);
        }
        
        return result;
    }

    /**
     * Finds the shift of the first PSPM over the second one giving the
     * smallest average column distance.
     * 
     * @param counter - object implementing similarity counting between two double[], 
     *                  both representing distribution on single position.
     * @param first
     *            - first PSPM
     * @param second
     *            - second PSPM
     * @param background - background probabilities of occuring of each nucleotide.
     * @return the best shift of the first PSPM to the right and the
     *         average distance for that shift.
     */
    protected static Pair<Integer, Double> getBestAvgColumnsDistributionDistance(
                                                    ColumnsDistributionComparator counter,
                                                    double[][] first,
                                                    double[][] second,
                                                    double[] background) {
        // contains the best found score during trying to shift the first
        // above the second
        double bestScore = Double.MAX_VALUE;
        
        int len1 = first.length;
        int len2 = second.length;
        
        // Shifts run from -(len1 - 1) to len2 - 1, so at least one column always overlaps. A
        // length of 0 or 1 gives a bound of 0.
        int maxLeftShift = len1 > 1 ? len1 - 1 : 0;
        int maxRightShift = len2 > 1 ? len2 - 1 : 0;
        
        
        // This starting value is replaced by the first shift whose average is below
        // Double.MAX_VALUE.
        int bestShift = maxLeftShift;
        for (int firstShiftedRight = -maxLeftShift; 
                        firstShiftedRight <= maxRightShift; 
                        firstShiftedRight++) {
            // Example: len1 = 3, len2 = 5: shift -1 gives min(2, 5) = 2 overlapping columns, and
            // shift 3 gives min(3, 2) = 2.
            int overlapLength = firstShiftedRight < 0 ? 
                                        Math.min( len1 + firstShiftedRight, len2 ) : 
                                        Math.min( len1, len2 - 
                                                        firstShiftedRight );
            int outsideLength = (len1 + len2) - (2 * overlapLength);
              
            double current = getSumOfColumnsDistributionDistances(counter,
                                                      first, firstShiftedRight, 
                                                      second, 
                                                      background);
            
            // overlapLength + outsideLength equals len1 + len2 - overlapLength, which is exactly
            // the number of distance terms summed for this shift. Example: len1 = 3, len2 = 5,
            // shift -2 gives overlap 1 and outside 6, so 7 terms: first[0..1] against background,
            // first[2] against second[0], and second[1..4] against background.
            double avg = current / (overlapLength + outsideLength);
            
            // Strict comparison keeps the leftmost shift among equal averages.
            if (avg < bestScore) {
                bestScore = avg;
                bestShift = firstShiftedRight;
            }
        }

        return new Pair<Integer, Double>(bestShift, bestScore); 
    }

    /**
     * Comparing two motifs using the comparator given as parameter.
     * 
     * @param m1 - one motif to be compared
     * @param m2 - other motif to be compared
     * @param counter - one of {@link QuickBioTools}'s inner classes used to 
     *                  count distances between columns.
     * @param background - background probabilities of occuring of each
     *                     nucleotide.
     *  
     * @return distance between two motives (score of the best score between
     *         the motives)
     * @see AbstractMotif
     */
    public static double getColumnsDistributionDistance(AbstractMotif m1, AbstractMotif m2, 
                                                ColumnsDistributionComparator counter,
                                                Distribution background){

        // shifting first distribution to left is equivalent to shifting second one to right.

        double[][] d1 = null;
        double[][] d2 = null;
        double[][] d2Rev = null;
        
        try {
            d1 = m1.getPSPM();
            d2 = m2.getPSPM();
            // Only m2 is reverse-complemented. The score is the better of the forward and the
            // reverse-complement alignment of d1 against m2.
            d2Rev = m2.getRevCompPSPM();
            
            double[] bg = QuickBioTools.toQuickArray(background);
            
            Pair<Integer, Double> d1ToD2 = QuickBioTools.getBestAvgColumnsDistributionDistance(
                                                        counter,
                                                        d1,
                                                        d2,
                                                        bg);
        
            Pair<Integer, Double> d1ToD2Rev = QuickBioTools.getBestAvgColumnsDistributionDistance(
                                                        counter,
                                                        d1,
                                                        d2Rev,
                                                        bg);
            
            // A negative shift is logged as L (first moved left), any other as R.
            Logger.debug("   FWD Shift: %2d %c (%.2f)  REVCOMP Shift: %2d %c, Score: %.2f", 
                       Math.abs(d1ToD2.first()), d1ToD2.first() < 0 ? 'L' : 'R', d1ToD2.second(),
                       Math.abs(d1ToD2Rev.first()), d1ToD2Rev.first() < 0 ? 'L' : 'R', d1ToD2Rev.second());

        
            
            return Math.min(d1ToD2.second(), d1ToD2Rev.second());
        } catch (BioException e) {
            // BioException from the PSPM getters or toQuickArray becomes the unchecked
            // MMFRuntimeException, so this method declares no checked exception.
            throw new MMFRuntimeException(e);
        }
        
    }
    
    /**
     * Returns the distance between two MMFs (especially with different lengths),
     * using the comparator given as parameter.
     * 
     * This one compares only best fittings - so the scale of alphabet probabilities
     * in homogeneous background and motives have no importance.
     * 
     * This one is much more time-consuming, since actually it "applies the motif
     * on whole positive set" and compares the result (that's why it needs sum of
     * fitting probabilities - it is needed to scale the compared distribution).
     * 
     * For the details look at {@link AbstractMotif}.
     * 
     * @param m1 - one motif to be compared
     * @param m2 - other motif to be compared
     * @param comparator - one of {@link QuickBioTools}'s inner classes used to 
     *                  count distances between distributions.
     * @return distance between two motives (score of the best score between
     *         the motives).
     * @throws WrongParameterException should not be thrown
     *                  (only when parameters of method are wrong).
     * @throws NotInitializedException 
     * @see AbstractMotif
     */
    public static double getFittingOnSequenceDistance(AbstractMotif m1, AbstractMotif m2, 
                                              FittingOnSequenceComparator comparator) 
                                                    throws WrongParameterException, NotInitializedException {
        // maximal shifts between two motives
        int maxRightShift = m1.length() > 1 ? m1.length() - 1 : 0;
        // Left shifts of m1 are bounded by m2's length and right shifts by m1's own length, each
        // bound at least 0.
        int maxLeftShift = m2.length() > 1 ? m2.length() - 1 : 0;
        
        double d1ToD2 = getBestFittingResult(
                                     m1.fittingProbabilities(),
                                     m1.getSumOfFittingProbabilities(),
                                     m2.fittingProbabilities(),
                                     m2.getSumOfFittingProbabilities(),
                                     maxLeftShift,
                                     maxRightShift,
                                     comparator);
        
        // m2 is used here in reverse-complement form, with its own reverse-complement fitting sum
        // for normalisation.
        double d1ToD2Rev = getBestFittingResult(
                                     m1.fittingProbabilities(),
                                     m1.getSumOfFittingProbabilities(),
                                     m2.getFittingProbabilitiesRevComp(),
                                     m2.getSumOfFittingProbabilitiesRevComp(),
                                     maxLeftShift,
                                     maxRightShift,
                                     comparator);
        
        return Math.min(d1ToD2, d1ToD2Rev);
    }
    
    /**
     * "Cuts out" the distribution from given array, assuming that the
     * target array is array composed of smaller arrays representing
     * single positions. 
     * 
     * @param dist 
     *            the array, part of which is to be cut out.
     * @param from
     *            the starting position (singular) in the target array.
     * @param to
     *            the ending position (singular) in the target array.
     * @return part of given distribution array, from "from" to "to"
     *               (inclusive), normalized to sum up to 1.0.
     * @throws WrongParameterException
     *               if given parameters make no sense.
     */
    public static double[] normalize(double[] dist, int from, int to)
                                                    throws WrongParameterException {
        int len = dist.length;
        
        if (from < 0 || from >= len) 
            throw new WrongParameterException("Parameter 'from' value: " + 
                                    from + ", size of double[]: " + len);
        if (to < 0 || to >= len)
            throw new WrongParameterException("Parameter 'to' value: " + 
                                    to + ", size of double[]: " + len);
        if (from > to)
            throw new WrongParameterException("Parameter 'from' value: " + 
                                    from + ", 'to': " + to);
        
        // Bounds are inclusive. Example: dist = {0.1, 0.2, 0.3, 0.4}, from 1, to 2: sum 0.5,
        // result {0.4, 0.6}. An all-zero slice gives 0.0/0.0, that is NaN entries.
        double sum = 0.0;
        double[] result = new double[to - from + 1];
        
        // get the sum of the cut-out part
        for (int i = from; i <= to; i++) sum += dist[i];
        
        // normalize 
        for (int i = from; i <= to; i++) result[i - from] = dist[i] / sum;
        
        return result;
    }
    
    /**
     * "Cuts out" the distribution from given array, assuming that the
     * target array is array composed of smaller arrays representing
     * single positions. 
     * 
     * This implementation assumes sum of given distribution is passed
     * as parameter - it makes possible to use cut out and normalized 
     * distribution without recalculating the sum. 
     * 
     * @param dist 
     *            the array, part of which is to be cut out.
     * @param distSum
     *            sum of given distribution (or well a probability that
     *            given distribution represents (in case it's not the 
     *            whole motif probability).
     * @param from
     *            the starting position (singular) in the target array.
     * @param to
     *            the ending position (singular) in the target array.
     * @return part of given distribution array, from "from" to "to"
     *               (itself is normalized, so the probabilities sum 
     *                up to 1.0). 
     * @throws WrongParameterException
     *               if given parameters make no sense.
     */
    public static double[] normalize(double[] dist, double distSum, int from, int to)
                                                    throws WrongParameterException {
        int len = dist.length;
        
        if (from < 0 || from >= len) 
            throw new WrongParameterException("Parameter 'from' value: " + 
                                    from + ", size of double[]: " + len);
        if (to < 0 || to >= len)
            throw new WrongParameterException("Parameter 'to' value: " + 
                                    to + ", size of double[]: " + len);
        if (from > to)
            throw new WrongParameterException("Parameter 'from' value: " + 
                                    from + ", 'to': " + to);
        
        // distSum is a local copy, so the subtraction leaves the caller's value untouched. The
        // result sums to 1 only when distSum equals the sum of dist. Example: dist = {0.1, 0.2,
        // 0.3, 0.4}, distSum 1.0, from 1, to 2: 1.0 - 0.1 - 0.4 = 0.5, result {0.4, 0.6}.
        double[] result = new double[to - from + 1];
        
        // subtract the out-of-scope sum
        for (int i = 0; i < from; i++) distSum -= dist[i];
        for (int i = to + 1; i < dist.length; i++) distSum -= dist[i];
        
        // normalize 
        for (int i = from; i <= to; i++) result[i - from] = dist[i] / distSum;
        
        return result;
    }
    
    /**
     * Tries every shift of d1 from -maxShiftFirstLeft to maxShiftFirstRight. For each it cuts out
     * the two parts, renormalises each against its own total and keeps the smallest comparator
     * distance. The cuts are already aligned, so the comparator gets shift 0.
     */
    private static double getBestFittingResult(double[] d1, double d1Sum, 
                                              double[] d2, double d2Sum, 
                                              int maxShiftFirstLeft, int maxShiftFirstRight, 
                                              FittingOnSequenceComparator comparator)
                                                    throws WrongParameterException {
        double result = Double.MAX_VALUE;
        int from1, to1, from2, to2, bestShift = 0, len1 = d1.length, len2 = d2.length;
        
        // "fixed starting point" for fitting round is d1[0] here
        for (int firstShiftedRight = -maxShiftFirstLeft; 
                firstShiftedRight <= maxShiftFirstRight; 
                    firstShiftedRight++) {
            
            from1 = firstShiftedRight <= 0 ? -firstShiftedRight : 0;
            from2 = firstShiftedRight <= 0 ? 0 : firstShiftedRight;
            
            // assume the cutout is OK
            // TODO: think about testing
            // Both cuts have the same length, for any shift. Example: len1 = 5, len2 = 4,
            // shift -2: d1[2..4] is compared with d2[0..2].
            to1 = len2 >= len1 + firstShiftedRight ? len1 - 1 :
                                                     len2 - firstShiftedRight - 1;
            to2 = len2 >= len1 + firstShiftedRight ? len1 - 1 + firstShiftedRight: 
                                                     len2 - 1; 
            
            // TODO: think about testing
            double[] d1Cut = normalize(d1, d1Sum, from1, to1);
            double[] d2Cut = normalize(d2, d2Sum, from2, to2);
            
            double current = comparator.distance(d1Cut, d2Cut, 0);
            
            // Strict comparison keeps the first, most negative shift among equal distances.
            if (current < result) {
                result = current;
                bestShift = firstShiftedRight;
            }
        }
           
        Logger.debug("\tShift first: %2d %c (Score: %.4f)",
                Math.abs(bestShift),
                bestShift > 0 ? 'R' : 'L',
                result                    
        );
        
        return result;
    }
    
    /**
     * Returns a "distance" derived from given Pearson's correlation (the 
     * smaller distance, the higher correlation):
     * 
     * <br /><br />D = (1 - P)/2, where P == Pearson's correlation. 
     * 
     * @param p - Pearson's correlation that is to be converted into distance.
     * @return Pearson's correlation, in form of distance.
     * @throws WrongParameterException if given correlation has not allowed value.
     */
    protected static double PearsonsCorrelationToDistance(double p) 
                                    throws WrongParameterException {
        // The tolerance of 1e-11 lets rounding push the correlation slightly past -1 or 1 without
        // throwing. A NaN correlation passes this check, since comparisons with NaN are false, and
        // it yields NaN.
        if (Math.abs(p) > 1.00000000001) {
            throw new WrongParameterException("Parameter has to be " +
                    "between -1 and 1, was: " + p);
        }
        // Maps correlation 1 to distance 0, correlation 0 to 0.5, and correlation -1 to 1.
        return (1.0 - p) / 2;
    }
    
    /**
     * Calculates the value of Pearson's linear correlation between given DPs/MPs.
     * 
     * @param d1
     *            - first measured DP/MP (we assume DPs/MPs have the same length,
     *            without this, math error might occur).
     * @param d2
     *            - second measured DP/MP (we assume DPs/MPs have the same length,
     *            without this, math error might occur).
     * @param d1ShiftRight
     *            - if the distributions are shifted to get the best result, it has 
     *            to be taken into account in formula. 
     * @return Pearson's linear correlation.
     */
    protected static double PearsonsCorrelation(double[] d1, double[] d2, int d1ShiftRight) {
        // sum (x_i y_i) / (x_sd y_sd) = 
        //  = (n sum (x_i * y_i) - sum(x_i) sum(y_i)) / sqrt((n sum(x_i^2) - sum(x_i)^2) (n sum(y_i^2) - sum(y_i)^2)
        double sumX = 0.0;
        double sumY = 0.0;
        double sumXY = 0.0;
        double sumX2 = 0.0;
        double sumY2 = 0.0;
        
        int x; 
        int y;
        
        if (d1ShiftRight > 0) {
            x = 0; 
            y = d1ShiftRight;
        } else {
            x = -d1ShiftRight; 
            y = 0;
        }
        
        for ( ; x < d1.length && y < d2.length; x++, y++) {
            
            sumX += d1[x];
            sumY += d2[y];
            sumXY += d1[x] * d2[y];
            sumX2 += d1[x] * d1[x];
            sumY2 += d2[y] * d2[y];
        }
        
        // One of x and y started at 0, so the smaller end index is the number of overlapping
        // pairs. Example: d1 of length 4, d2 of length 6, shift 2: x runs 0..4 and y 2..6, so n =
        // 4.
        int n = Math.min(x, y);    // overlap length

        double numerator = n * sumXY - sumX * sumY;
        double denominator = Math.sqrt((n * sumX2 - sumX * sumX) * (n * sumY2 - sumY * sumY));
        
        // A slice with constant values makes both variance factors 0, so the result is 0.0/0.0,
        // which is NaN.
        return numerator / denominator;
    }
    
    /**
     * Returns probabilities of occurrence of given (which should be PSPM)
     * motive in the given sequence, for all corresponding positions.
     * This means that the length of result is (seq.length() - motif.length() + 1)
     * <br /><br />
     * Motif's probabilities should be in the same order as nucleotides in DNATools, 
     * that is, now: A, C, G, T // TODO: check if transition is lacking! 
     * 
     * @param motif
     *            - motif to be applied on the sequence (motif's length has to 
     *                                              be not greater than sequence length).
     * @param seq
     *            - sequence to apply motif.
     * @return array of probabilities as described above.
     * @throws WrongParameterException 
     *           if motif is longer than sequence.
     */
    public static double[] getMotifProbsOnSingleSequence(final double[][] motif, 
                                                            final Sequence seq) 
                                                    throws WrongParameterException{
        int diff = seq.length() - motif.length;

        if (diff < 0) {
            throw new WrongParameterException("Motif longer than the sequence");
        }

        // BioJava sequences are indexed from 1, so start positions run 1..diff + 1 and are stored
        // at index posInSeq - 1. Example: a sequence of length 10 and a motif of length 3 give 8
        // results, for starts 1..8.
        double[] result = new double[diff + 1];
        for (int posInSeq = 1; posInSeq <= diff + 1; posInSeq++) {
            result[posInSeq - 1] = 
                countMotifsProbabilityAtPosition(motif, seq, posInSeq);
        }

        return result;
    }

    /**
     * Helper method for {@link #getMotifProbsOnSingleSequence(double[][], Sequence)}.
     *  
     * @param motif 
     *            - motif to be applied on the sequence.
     * @param seq
     *            - the processed sequence (motif's length must be <= seq's length). 
     * @param posInSeq
     *            - 1-based position in sequence from which we start to apply the motif.
     * 
     * @return the probability of occurrence of given motif in the given sequence.
     */
    private static double countMotifsProbabilityAtPosition(final double[][] motif,
                                                           final Sequence seq,
                                                           Integer posInSeq) {

        // The motif occupies positions posInSeq..posInSeq + motif.length - 1, which must end at or
        // before seq.length().
        if (seq.length() < posInSeq - 1 + motif.length || posInSeq < 1) {
            throw new MMFRuntimeException("Cannot apply given motif on position "
                    + posInSeq + " of sequence "
                    + seq.getName());
        }

        // The probability is the product of the motif's column probabilities for the symbols read.
        // A 0 in any used entry makes the whole result 0.
        double result = 1.0;
        int last = posInSeq + motif.length - 1;
        int posInMotif = 0; // 0 based position in motif

        // posInSeq serves as the loop cursor. Reassigning the parameter does not reach the caller.
        for ( ; posInSeq <= last; posInSeq++) {

            Symbol symbol = seq.symbolAt(posInSeq);
            double localProb = motif[posInMotif++][nucleotideToPos(symbol)];
            result *= localProb;
        }

        return result;
    }

    /**
     * Converts given nucleotide to its position in an array of frequencies
     * - in this way counting of PSPMs is eased (by using dimensional arrays). 
     * @param s - {@link Symbol} representing the nucleotide.
     * @return position in probability[] of given nucleotide.
     */
    private static int nucleotideToPos (Symbol s) {
        // Fixed layout A = 0, C = 1, G = 2, T = 3. U shares slot 3, so DNA and RNA columns use the
        // same arrays. Any other symbol throws.
        if (s.equals(BioTools.a)) return 0;
        else if (s.equals(BioTools.c)) return 1;
        else if (s.equals(BioTools.g)) return 2;
        else if (s.equals(BioTools.t) || s.equals(BioTools.u)) return 3;
        else throw new MMFRuntimeException("Unrecognized symbol: " + s.getName());
    }

    /**
     * Converts given {@link Distribution} d to the {@link QuickBioTools} representation 
     * - it adds probabilities as in {@link BioTools#dnaSymbols}.
     * 
     * @param d source distribution (elements width 1).
     * @return {@link QuickBioTools} representation of 
     *          distribution d.
     * 
     * @throws IllegalAlphabetException should not be thrown - 
     *        it means that Alphabet of {@link Distribution} d
     *        is not yet implemented. 
     * @throws IllegalSymbolException if caused by 
     *        {@link IllegalSymbolException} from 
     *        {@link Distribution#getWeight(Symbol)} 
     */
    private static double[] toQuickArray(Distribution d) 
            throws IllegalAlphabetException, IllegalSymbolException {
        
        double[] result = new double[4];
        
        // maybe both dna and rna is too much - one should do the job
        // TODO: think and come up with better solution
        AtomicSymbol[] symbols = null;
        // Only the DNA and RNA alphabets are accepted. Slots are filled through nucleotideToPos,
        // so the order of the symbol arrays does not change the layout.
        if (d.getAlphabet().equals(BioTools.dna)) {
            symbols = BioTools.dnaSymbols;
        } else if (d.getAlphabet().equals(BioTools.rna)) {
            symbols = BioTools.rnaSymbols;
        } else {
            throw new IllegalAlphabetException("Unsupported alphabet: " + 
                                            d.getAlphabet().getName());
        }

        for (AtomicSymbol s : symbols) {
            result[nucleotideToPos(s)] = d.getWeight(s);
        }
        
        return result;
    }
    
    /**
     * Converts the given array of {@link Distribution} to a more simple
     * representation - that adds all single distributions into array.
     *  
     * @param d source distributions (elements length 1).
     * @return {@link QuickBioTools} representation of 
     *          distributions d.
     * 
     * @throws IllegalAlphabetException should not be thrown - 
     *          sign, that {@link Distribution}'s alphabet
     *          is not yet implemented. 
     * @throws IllegalSymbolException if caused by 
     *        {@link IllegalSymbolException} while creation
     *        of each array.
     *        
     */
    public static double[][] toPSPMArray(Distribution[] d)
                            throws IllegalAlphabetException, IllegalSymbolException{
        double[][] quickDistribution = new double[d.length][4];
        
        for (int i=0; i < d.length; i++) {
            quickDistribution[i] = QuickBioTools.toQuickArray(d[i]);
        }
        
        return quickDistribution;
    }
    
    /**
     * Converts the given array of {@link Distribution} to a more simple
     * representation - adds all single distributions into array, where
     * "upon that":
     * 
     * 1) nucleotides (usually in four-elem. array) have probabilities
     *    in the order of complementary pair (A-T; C-G)
     * 
     * 2) positions of each single distribution are in reverse order
     *    (it corresponds to the shift of nucleotides within complement
     *     pair).
     * 
     * @param d source PSPM of any motif/DP/etc.
     * @return reverse-completed PSPM of given source distribution.
     * @throws IllegalSymbolException 
     */
    public static double[][] toPSPMArrayRevComp(Distribution[] d) 
                throws IllegalSymbolException {
        
        double[][] quickRevCompDistribution = new double[d.length][4];
        
        for (int i=0; i < d.length; i++) {
            // Column i lands at index d.length - i - 1, and within it each slot takes the weight
            // of the complementary base. Example: a first column {A 0.7, C 0.1, G 0.1, T 0.1} of a
            // 3-column PSPM becomes column 2 holding {0.1, 0.1, 0.1, 0.7}.
            double[] revPos = quickRevCompDistribution[d.length - i - 1];
            
            if (d[i].getAlphabet().equals(DNATools.getDNA())) {
                revPos[0] = d[i].getWeight(DNATools.t());
            } else {
                revPos[0] = d[i].getWeight(RNATools.u());
            }
            revPos[1] = d[i].getWeight(DNATools.g());
            revPos[2] = d[i].getWeight(DNATools.c());
            revPos[3] = d[i].getWeight(DNATools.a());
        }

        return quickRevCompDistribution;
    }
    
    /**
     * Counts the information content of distribution dist in relation
     * to its background in given position symbol, that is:
     * 
     * pointIC(b) = sum_a (dist(a|b) * log(dist(a|b)/background(a)).
     * 
     * The bigger information content, the more meaningful the 
     * distribution dist is, assuming it somehow is different from
     * background. In fact it is equal to Relative Entropy Distance
     * between given character distribution and background.
     * 
     * Both distributions have to be of the same length.
     * 
     * @param dist - probabilities aligned to character's alphabet.
     * @param background - background probabilities.
     * @return information content of this single position.
     */
    public static double getIC(final double[] dist, final double[] background){
        
        if (background.length != dist.length)
            throw new MMFRuntimeException("Different lengths of arrays - " +
                            "impossible to count the IC");
        
        double result = 0;
        
        for (int pos=0; pos < background.length; pos++) {
            double freq = dist[pos];
            
            // Zero frequencies are skipped, taking 0 * log 0 as 0. Example: dist {1, 0, 0, 0}
            // against a uniform background of 0.25 gives 1 * log2(4) = 2 bits.
            if (freq != 0.0)
                result += freq * Tools.log(freq / background[pos], 2);
        }
        
        return result;
    }
    
    /**
     * Counts the average Information Content in given distribution
     * of symbols (average of ICs on all positions).
     * 
     * @param d - all the distributions (for each position)
     * @param bg - given background probabilities.
     * 
     * @return average information content on each position.
     * 
     * @see #getIC(double[], double[])
     */
    public static double getAvgIC(double[][] d, double[] bg) {

        double sum = 0.0;
        
        for (int i=0; i < d.length; i++) {
            sum += getIC(d[i], bg);
        }
        
        // An empty d gives 0.0 / 0, which is NaN.
        return sum / d.length;
    }

    /**
     * Counts the distances between all pairs of given objects, using the
     * given {@link DistanceCounter}, and sorts the pairs by distance.
     * 
     * @param objects - objects to be compared.
     * @param distanceCounter - a counter to be used to count distances
     *                          between given objects.
     * @return a sorted list of counted distances.
     */
    public static <T> List<Pair<Pair<T, T>, Double>> sort(List<? extends T> objects,
                                                           DistanceCounter<T> distanceCounter) {

        int size = objects.size();
        
        double[][] distances = new double[size][size];
        List<Pair<Pair<T, T>, Double>> list = new ArrayList<Pair<Pair<T, T>, Double>>();
        
        for (int i = 0; i < size; i++) {
            
            T obj1 = objects.get(i);
            Logger.info("Comparing %s to:\n", obj1.toString());
            
            // Both orders (i, j) and (j, i) are computed and listed, so each unordered pair
            // appears twice. The diagonal is computed but left out of the list.
            for (int j = 0; j < size; j++) {
                
                T obj2 = objects.get(j);
                
                double dist = distanceCounter.distance(obj1, obj2);

                Logger.info("  to %s\n", obj2.toString());
                
                distances[i][j] = dist;
                
                if (i != j) 
                    list.add(new Pair<Pair<T, T>, Double>(
                                                new Pair<T, T>(obj1, obj2),
                                                dist));
            }
        }
        
        // Order the elements by ascending distance
        Collections.sort(list, new Comparator<Pair<Pair<T, T>, Double>>() {

            // Ascending by distance. Collections.sort is stable, so equal distances keep the
            // row-major order in which pairs were added.
            public int compare(Pair<Pair<T, T>, Double> o1, Pair<Pair<T, T>, Double> o2) {
                if (o1.second() > o2.second()) {
                    return 1;
                } else if ( o1.second() < o2.second() ) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        
        return list;
    }
    
    /**
     * Enters and creates the sequence (just starting from this and expanding)
     * that can represent best each of probabilities in apssed 
     * array of probabilities of each position. Sequence longer that one
     * by one will contain some potentially non-meaningful characters.
     * More explanation in implementation (now each position counted separately).
     * 
     * @param pspm
     *            - Position Specific Probability Matrix.
     * 
     * @return potential best representation of given PSPM, in BioTools alphabet.
     */
    public static String getConsensusSequence(final double[][] pspm){
        // One character per PSPM row, so the result has pspm.length characters.
        StringBuffer buf = new StringBuffer();
        
        for ( double[] row : pspm) {
            buf.append(getMainSymbol(row));
        }
        
        return buf.toString();
    }
    
    /**
     * Gets the "main" symbol, that is the symbol with the highest probability
     * ('n' if no probability is positive).
     * 
     * @param d - distribution on a single position.
     * @return symbol that is represented by double array d with
     *          maximal probability.
     */
    private static char getMainSymbol(double[] d) {
        FiniteAlphabet alphabet = BioTools.dna;
        Iterator<?> iter = alphabet.iterator();
        
        char result = 'n';
        double p = 0.0;
        
        while (iter.hasNext()) {
            AtomicSymbol s = (AtomicSymbol) iter.next();
            int pos = nucleotideToPos(s);
            // Strict comparison keeps the first symbol in alphabet iteration order among equal
            // maxima. 'n' remains when no entry is above 0.
            if (d[pos] > p) { 
                p = d[pos];
                result = BioTools.asChar(s);
            }
        }
        return result;
    }
    
    /**
     * Returns the string representation of given distribution d, with exactly
     * given amount of elements (ie. nucleotides overall). Probabilities are aligned 
     * to nucleotides in dnaSymbols ({@link BioTools#dnaSymbols}.
     * 
     * TODO: this is O(N^2) - it should be faster.
     * 
     * @param d - distribution to be represented by a string.
     * @param elemNb - length of the string.
     * 
     * @return string representation of given distribution.
     */
    protected static String getRepresentation(double[] d, int elemNb) {
        
        StringBuffer buf = new StringBuffer();
        int[] counts = QuickBioTools.toCounts(d, elemNb);
        
        // Letters are grouped by symbol in BioTools.dnaSymbols order, with counts[pos] copies of
        // each, elemNb letters in total.
        for (AtomicSymbol s : BioTools.dnaSymbols) {
            int pos = nucleotideToPos(s);
            // add s as counts[pos] copies 
            for (int copy = 0; copy < counts[pos]; copy++) {
                buf.append(BioTools.asChar(s));
            }
        }
        
        return buf.toString();
    }
    
    // returns the counts of each nucleotide in position, assuming there are
    // max elemNb elements contributing.
    private static int[] toCounts(double[] d, int elemNb) {

        double step = 1.0 / elemNb;
        
        // The copy is decremented below, so the caller's array stays unchanged.
        d = d.clone();   // so we can change it without worrying 
        
        int[] result = new int[d.length]; 
        
        // take subsequently max elements and add 1 / elemNb to the target vect.
        for (int i=0; i < elemNb; i++) {
            // Each round gives one element to the currently largest entry and lowers it by
            // 1/elemNb, so the counts sum to elemNb. Example: d = {0.5, 0.25, 0.25, 0}, elemNb 4
            // gives counts {2, 1, 1, 0}.
            int greatest = findMax(d);
            result[greatest] += 1;
            d[greatest] -= step;
        }
        
        return result;
    }
    
    private static int findMax(double[] arr) {
        // Double.MIN_VALUE is the smallest positive double, so only positive entries can win. With
        // none positive the result is 0. Ties go to the lowest index.
        double greatest = Double.MIN_VALUE;
        int result = 0;
        for (int i=0; i < arr.length; i++) {
            if (arr[i] > greatest) {
                result = i;
                greatest = arr[i];
            }
        }
        
        return result;
    }
    
    /**
     * Returns an array with four elements (corresponding to nucleotide
     * order) that have values corresponding to the given gcContent.
     * 
     * @param gcContent - expected gcContent of the result.
     * @return array of probabilities of an array of nucleotides.
     */
    public static double[] getDistribution(double gcContent) {
        
        // GC content is split evenly between C and G, the rest between A and T. Example: 0.4 gives
        // A 0.3, C 0.2, G 0.2, T 0.3. There is no range check, so values outside [0, 1] give
        // negative entries.
        double[] result = new double[4];
        
        // DNATools.a(), DNATools.c(), ... - have the same sequence here
        result[QuickBioTools.nucleotideToPos(DNATools.a())] = (1 - gcContent) / 2.0;
        result[QuickBioTools.nucleotideToPos(DNATools.c())] = gcContent / 2.0;
        result[QuickBioTools.nucleotideToPos(DNATools.g())] = gcContent / 2.0;
        result[QuickBioTools.nucleotideToPos(DNATools.t())] = (1 - gcContent) / 2.0;
        
        return result;
    }
    
    
    /**
     * Returns Object's and its specified distances maximal value.
     * @param motifs - all motifs
     * @param distances - distances between specified motifs
     * @param origin - motif distinguishing condition
     * 
     * @return max. distance in specified parts for given motif
     */
    public static double getMaxDistanceBetweenSpecifiedMotifs(List<AbstractMotif> motifs,
                                                           List<List<Double>> distances,
                                                           String origin) {

        // Returns the largest distances.get(pos1).get(pos2) over distinct positions whose motifs
        // both have the given origin. distances is indexed in parallel with motifs.
        // 0.0 comes back when fewer than two motifs match.
        double result = 0.0;
        
        for (int pos1 = 0; pos1 < motifs.size(); pos1++) {

            AbstractMotif m1 = motifs.get(pos1);

            if (m1.origin().equals(origin)) {
                
                for (int pos2 = 0; pos2 < motifs.size(); pos2++) {

                    AbstractMotif m2 = motifs.get(pos2);

                    if (pos1 != pos2 && m2.origin().equals(origin)) {

                        result = Math.max(result, distances.get(pos1).get(pos2));
                    }
                }
            }
        }

        return result;
    }
}
