/*
 * Unit tests for BioTools. They cover building DNA distributions and counts, relative entropy and
 * the Dpq distance, and the total and best-average distance between two arrays of column
 * distributions. They also cover Laplace correction against a background and the reverse
 * complement of sequences and of distribution arrays. setUp rebuilds the DNA alphabet and a
 * uniform background before every test, and most tests compare against that background.
 */
package rennetra.mmf.util;

import rennetra.mmf.WrongParameterException;
import rennetra.mmf.util.BioTools.DistributionDistanceCounter;
import rennetra.mmf.util.BioTools.DpqCounter;
import rennetra.mmf.util.BioTools.RelativeEntropyCounter;

import org.biojava.bio.BioException;
import org.biojava.bio.dist.Count;
import org.biojava.bio.dist.Distribution;
import org.biojava.bio.dist.IndexedCount;
import org.biojava.bio.dist.UniformDistribution;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.symbol.FiniteAlphabet;
import org.biojava.bio.symbol.IllegalAlphabetException;
import org.biojava.bio.symbol.IllegalSymbolException;
import org.biojava.bio.symbol.SymbolList;
import org.biojava.utils.ChangeVetoException;
import org.biojavax.bio.seq.RichSequence;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class BioToolsTest {

    private FiniteAlphabet dnaAlphabet;
    
    Distribution uniformDNABackground;

    @Before
    public void setUp() {
        dnaAlphabet = DNATools.getDNA();
        uniformDNABackground = new UniformDistribution(dnaAlphabet);
    }

    /**
     * Holds no assertion: it passes whenever getBestAvgDistance returns without throwing for
     * arrays of six and three columns under relative entropy.
     */
    @Test
    public void testGetDistance() {
        Distribution first0 = BioTools.getDNADistribution(0.5, 0.1, 0.3, 0.1);
        Distribution first1 = uniformDNABackground;
        Distribution first2 = BioTools.getDNADistribution(0.1, 0.7, 0.1, 0.1);
        Distribution first3 = BioTools.getDNADistribution(0.3, 0.06, 0.6, 0.04);

        Distribution first4 = BioTools.getDNADistribution(0.14, 0.26, 0.5, 0.1);
        Distribution first5 = BioTools.getDNADistribution(0.34, 0.56, 0.06, 0.04);

        Distribution second0 = uniformDNABackground;
        Distribution second1 = BioTools.getDNADistribution(0.15, 0.61, 0.08, 0.16);
        Distribution second2 = BioTools.getDNADistribution(0.3, 0.05, 0.57, 0.08);

        Distribution[] first = { first0, first1, first2, first3, first4, first5 };
        Distribution[] second = { second0, second1, second2 };
        DistributionDistanceCounter counter = new RelativeEntropyCounter();

        double result = BioTools.getBestAvgDistance(counter, first, second, uniformDNABackground);
    }

    @Test
    public void testGetBestAvgDistance() throws BioException, ChangeVetoException {
        Distribution first0 = BioTools.getDNADistribution(0.5, 0.1, 0.3, 0.1);
        Distribution first1 = uniformDNABackground;

        Distribution second0 = BioTools.getDNADistribution(0.3, 0.2, 0.3, 0.2);
        Distribution second1 = BioTools.getDNADistribution(0.45, 0.11, 0.32, 0.12);
        Distribution second2 = uniformDNABackground;

        Distribution[] first = { first0, first1 };
        Distribution[] second = { second0, second1, second2 };
        DistributionDistanceCounter counter = new RelativeEntropyCounter();

        // The expected value builds the alignment at offset 1. There first0 meets the close
        // second1, the uniform first1 meets the uniform second2, and second0 faces the background.
        // That span has three columns, hence the division by 3 before applyPenalty.
        double result = BioTools.getBestAvgDistance(counter, first, second, uniformDNABackground);
        double expected = BioTools.getTotalDistance(counter, first, 1, second, uniformDNABackground);
        expected = BioTools.applyPenalty(expected / 3, 2, 1);

        // Exact Double equality with no tolerance, so the result must match this expression bit
        // for bit.
        Assert.assertEquals(Double.valueOf(expected), Double.valueOf(result));
    }

    private void testGetTotalDistance(DistributionDistanceCounter counter) throws BioException {
        Distribution first0 = BioTools.getDNADistribution(0.5, 0.1, 0.3, 0.1);
        Distribution first1 = uniformDNABackground;

        Distribution second0 = BioTools.getDNADistribution(0.3, 0.2, 0.3, 0.2);
        Distribution second1 = BioTools.getDNADistribution(0.1, 0.4, 0.2, 0.3);
        // second2 is the same object as second0, so one column appears twice in the second array.
        Distribution second2 = second0;

        Distribution[] first = { first0, first1 };
        Distribution[] second = { second0, second1, second2 };

        // With offset -1, first[i] faces second[i - 1]. first0 sticks out on the left and meets
        // the background, and first1 meets second0. second1 and second2, past the end of first,
        // meet the background, giving one term for each of the four columns of the combined span.
        double result = BioTools.getTotalDistance(counter, first, -1, second, uniformDNABackground);
        // Each term keeps first-side values as the left argument and second-side values as the
        // right, which matters for relative entropy since it is not symmetric.
        double expected = counter.distance(first0, uniformDNABackground) +
                counter.distance(first1, second0) +
                counter.distance(uniformDNABackground, second1) +
                counter.distance(uniformDNABackground, second2);
        Assert.assertEquals(Double.valueOf(expected), Double.valueOf(result));
    }

    @Test
    public void testGetTotalDistanceRelativeEntropy() throws BioException {
        DistributionDistanceCounter relEntCounter = new RelativeEntropyCounter();
        testGetTotalDistance(relEntCounter);
    }

    @Test
    public void testGetTotalDistanceDpq() throws BioException {
        DistributionDistanceCounter DpqCounter = new DpqCounter();
        testGetTotalDistance(DpqCounter);
    }

    @Test
    public void testApplyLaplaceCorrection() throws BioException {
        Count count = new IndexedCount(dnaAlphabet);

        double a = 3, c = 3, g = 0, t = 4;
        double sum = a + c + g + t;
        sum += 1; // 0.25*4 = 1.0
        count.setCount(DNATools.a(), a);
        count.setCount(DNATools.c(), c);
        count.setCount(DNATools.g(), g);
        count.setCount(DNATools.t(), t);
        // Each weight should be (count + background weight) / (total + 1). With the counts 3, 3,
        // 0, 4 the total is 10, so a gets (3 + 0.25) / 11 ≈ 0.2955 and the zero-count g still gets
        // 0.25 / 11 ≈ 0.0227.
        Distribution corrected = BioTools.applyLaplaceCorrection(count, uniformDNABackground);

        Assert.assertEquals(Double.valueOf((a + 0.25) / sum), Double.valueOf(corrected.getWeight(DNATools.a())));
        Assert.assertEquals(Double.valueOf((c + 0.25) / sum), Double.valueOf(corrected.getWeight(DNATools.c())));
        Assert.assertEquals(Double.valueOf((g + 0.25) / sum), Double.valueOf(corrected.getWeight(DNATools.g())));
        Assert.assertEquals(Double.valueOf((t + 0.25) / sum), Double.valueOf(corrected.getWeight(DNATools.t())));
    }

    @Test
    public void testRelativeEntropyForSameDistributions() throws IllegalSymbolException, ChangeVetoException, IllegalAlphabetException {
        Distribution p = BioTools.getDNADistribution(0.5, 0.1, 0.3, 0.1);
        double relEnt = BioTools.relativeEntropy(p, p);
        // Prints only when the log level has been lowered to DEBUG or TRACE; at the default INFO
        // nothing appears.
        Logger.debug("Relative entropy: %.5f\n", relEnt);
        Assert.assertEquals(Double.valueOf(0d), Double.valueOf(relEnt));
    }

    @Test
    public void testRelativeEntropyForDifferentDistributions() throws IllegalSymbolException, ChangeVetoException, IllegalAlphabetException {
        Distribution p = BioTools.getDNADistribution(0.5, 0.1, 0.3, 0.1);
        Distribution q = BioTools.getDNADistribution(0.2, 0.2, 0.2, 0.4);

        // 0.5 * log2(0.5/0.2) + 0.1 * log2(0.1/0.2) + .. C/G 
        double expected = 0.5 * Tools.log(0.5 / 0.2, 2) + 0.1 * Tools.log(0.1 / 0.2, 2) + 0.3 * Tools.log(0.3 / 0.2, 2) + 0.1 * Tools.log(0.1 / 0.4, 2);
        // The four terms add up to about 0.6610 - 0.1 + 0.1755 - 0.2 ≈ 0.5365 bits.
        double relEnt = BioTools.relativeEntropy(p, q);
        Logger.debug("Relative entropy: %.5f\n", relEnt);

        // Both sides are cast to float, so differences in the last double digits between this sum
        // and relativeEntropy's own summation do not fail the test.
        Assert.assertEquals(Float.valueOf((float) expected), Float.valueOf((float) relEnt));
    }

    @Test
    public void testRelativeEntropyWithZeroWeight() {
        // The zero weights of p add nothing, taking 0 * log 0 as 0: 2 * 0.5 * log2(0.5 / 0.25).
        Distribution p = BioTools.getDNADistribution(0.5, 0.5, 0.0, 0.0);
        Assert.assertEquals(1.0, BioTools.relativeEntropy(p, uniformDNABackground), 1e-12);
    }

    @Test
    public void testDpqSymmetry() {
        Distribution p = BioTools.getDNADistribution(0.5, 0.1, 0.3, 0.1);
        Distribution q = BioTools.getDNADistribution(0.2, 0.2, 0.2, 0.4);

        double pq = BioTools.DpqDistance(p, q);
        double qp = BioTools.DpqDistance(q, p);
        Assert.assertEquals(Double.valueOf(pq), Double.valueOf(qp));
    }

    @Test
    public void testRelativeEntropyNoSymmetry() {
        Distribution p = BioTools.getDNADistribution(0.5, 0.1, 0.3, 0.1);
        Distribution q = BioTools.getDNADistribution(0.2, 0.2, 0.2, 0.4);

        double pq = BioTools.relativeEntropy(p, q);
        double qp = BioTools.relativeEntropy(q, p);
        // Relative entropy depends on argument order. p against q is about 0.5365 bits, while q
        // against p is about -0.2644 + 0.2 - 0.1170 + 0.8 ≈ 0.6186.
        Assert.assertFalse(pq == qp);
    }

    @Test
    public void testMotifThatFailed() throws BioException {
        final int LEN = 10;
        Count[] counts = new Count[LEN];
        counts[0] = BioTools.getDNACount(0, 5, 1, 0);
        counts[1] = BioTools.getDNACount(4, 1, 0, 1);
        counts[2] = BioTools.getDNACount(4, 0, 0, 2);
        counts[3] = BioTools.getDNACount(1, 1, 4, 0);
        counts[4] = BioTools.getDNACount(2, 0, 1, 3);
        counts[5] = BioTools.getDNACount(2, 3, 1, 0);
        counts[6] = BioTools.getDNACount(3, 2, 0, 1);
        counts[7] = BioTools.getDNACount(1, 1, 4, 0);
        counts[8] = BioTools.getDNACount(3, 0, 3, 0);
        counts[9] = BioTools.getDNACount(0, 3, 0, 3);

        Distribution dists[] = new Distribution[LEN];
        // Each column holds six observations. Correction with the uniform background leaves no
        // zero weight, so counts 0, 5, 1, 0 become 0.25/7, 5.25/7, 1.25/7, 0.25/7.
        for (int i = 0; i < counts.length; i++) {
            dists[i] = BioTools.applyLaplaceCorrection(counts[i], uniformDNABackground);
        }

        DistributionDistanceCounter counter1 = new DpqCounter();
        // The array is compared with itself, so the alignment at offset 0 pairs every column with
        // an identical copy. The test demands an exact 0.0 from the best average under Dpq.
        double dist = BioTools.getBestAvgDistance(counter1, dists, dists, uniformDNABackground);

        Assert.assertEquals(Double.valueOf(0.0), Double.valueOf(dist));
    }

    @Test
    public void testReverseComplementSeq() throws BioException, WrongParameterException {
        RichSequence seqA = RichSequence.Tools.createRichSequence("seqA", "aAGTGCAcacc", dnaAlphabet);
        // The input mixes upper and lower case, yet the result is all lower case. Reversed, it
        // reads ccacACGTGAa, and complementing each base gives ggtgtgcactt.
        SymbolList rev = BioTools.reverseComplement(seqA);
        Assert.assertEquals(rev.seqString(), "ggtgtgcactt");
    }

    @Test
    public void testReverseComplementDists() throws WrongParameterException {
        Distribution[] p = { BioTools.getDNADistribution(0.5, 0.1, 0.3, 0.1),
                BioTools.getDNADistribution(0.3, 0.3, 0.3, 0.1) };
        Distribution[] pRev = { BioTools.getDNADistribution(0.1, 0.3, 0.3, 0.3),
                BioTools.getDNADistribution(0.1, 0.3, 0.1, 0.5) };

        // pRev holds p's columns in reverse order, each with its first and last weights swapped
        // and its middle two swapped. For example, p[1] = (0.3, 0.3, 0.3, 0.1) becomes pRev[0] =
        // (0.1, 0.3, 0.3, 0.3).
        Assert.assertEquals(pRev, BioTools.reverseComplement(p));
    }
}
