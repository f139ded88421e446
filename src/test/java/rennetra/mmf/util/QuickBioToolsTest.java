/*
 * JUnit 4 tests for QuickBioTools covering Pearson correlation, the Dpq distance and relative
 * entropy, per-position motif probabilities on DNA, the fitting-on-sequence distance,
 * normalization, information content and the letter representation of a distribution. Motifs are
 * built from MotifOccurrence lists over sequences made with the shared DNA alphabet. Several tests
 * print scores or timings instead of asserting on them. Column entries are read in a, c, g, t
 * order throughout, as the expected values below bear out.
 */
package rennetra.mmf.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import rennetra.mmf.WrongParameterException;
import rennetra.mmf.finders.MMFException;
import rennetra.mmf.motif.Motif;
import rennetra.mmf.motif.MotifOccurrence;

import org.biojava.bio.BioException;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.seq.Sequence;
import org.biojava.bio.symbol.FiniteAlphabet;
import org.biojava.utils.ChangeVetoException;
import org.biojavax.bio.seq.RichSequence;
import org.junit.Ignore;
import org.junit.Test;

public class QuickBioToolsTest {
/**
 * JUnit builds a new test instance for each test method, so each test gets this field afresh.
 * Every sequence here is created over it.
 */
private FiniteAlphabet dnaAlphabet = 
  DNATools.getDNA();  

  @Test
  public void testPearsonsCorrelation1()
  {
    // d2 is exactly three times d1, a perfect positive linear relation, so the correlation must be
    // 1.
    double [] d1 = new double [] {1d, 2d, 4d, 6.6};
    double [] d2 = new double [] {3d, 6d, 12d, 19.8};
    double result = QuickBioTools.PearsonsCorrelation(d1, d2, 0);
    double expected = 1d;
    assertEquals(expected, result, 0.00000000001d);
  }

  @Test
  public void testPearsonsCorrelation2()
  {
    // d2 is constant, so it has zero variance.
    double [] d1 = new double [] {0.3, 0.2, 0.3};
    double [] d2 = new double [] {0.24, 0.24, 0.24};
    double result = QuickBioTools.PearsonsCorrelation(d1, d2, 0);
    System.out.printf("CPC between almost uniform and uniform: %f\n", result);
  }

  @Test
  public void testPearsonsCorrelationMinus1()
  {
    // d2 is the negation of d1, so the correlation must be -1.
    double [] d1 = new double [] {1d, 2d, 4d, 8d};
    double [] d2 = new double [] {-1d, -2d, -4d, -8d};
    double result = QuickBioTools.PearsonsCorrelation(d1, d2, 0);
    double expected = -1d;
    assertEquals(expected, result, 0.00000000001d);
  }

  @Test
  public void testPearsonsCorrelationDiff()
  {
    double [] d1 = new double [] {3.3d, 8.1d, 4.5d, 0.7d, 5.5d};
    double [] d2 = new double [] {9.2d, 4.2d, 3.9d, 2.4d, 6.8d};
    double result = QuickBioTools.PearsonsCorrelation(d1, d2, 0);
    // TODO zrobic tu assert
  }

  @Test
  public void testCompareMotifsOnSequences() throws BioException, MMFException, WrongParameterException
  {
    Map<String, RichSequence> seqMap = new HashMap<String, RichSequence>();

    // Counting from 1, the uppercase AGTGCA starts at 2, 4 and 2 in the three sequences, which are
    // the occurrence starts given to m1.
    RichSequence seqA = RichSequence.Tools.createRichSequence("seqA", "aAGTGCAcacc", dnaAlphabet);
    RichSequence seqB = RichSequence.Tools.createRichSequence("seqB", "gggAGTGCAccaa", dnaAlphabet);
    RichSequence seqC = RichSequence.Tools.createRichSequence("seqC", "tAGTGCAcaccgtgtgtc", dnaAlphabet);
    seqMap.put(seqA.getName(), seqA);
    seqMap.put(seqB.getName(), seqB);
    seqMap.put(seqC.getName(), seqC);
 
    List<MotifOccurrence> occurrences = new LinkedList<MotifOccurrence>();
    MotifOccurrence mo = new MotifOccurrence(seqA, 2, true, 6);
    occurrences.add(mo); 
    mo = new MotifOccurrence(seqB, 4, true, 6);
    occurrences.add(mo);  
    mo = new MotifOccurrence(seqC, 2, true, 6);
    occurrences.add(mo);
    Motif m1 = new Motif(6, occurrences, "testingFinder", 1);

    occurrences = new LinkedList<MotifOccurrence>();
    mo = new MotifOccurrence(seqA, 2, true, 6);
    occurrences.add(mo); 
    mo = new MotifOccurrence(seqB, 4, true, 6);
    occurrences.add(mo);  
    // m2 differs from m1 only here: from position 4, seqC reads TGCACA instead of AGTGCA.
    mo = new MotifOccurrence(seqC, 4, true, 6);
    occurrences.add(mo);
    Motif m2 = new Motif(6, occurrences, "testingFinder", 2);

    System.out.printf("Motif m1: \n%s", BioTools.toString(m1.getDistributions()));
    System.out.printf("Motif m2: \n%s", BioTools.toString(m2.getDistributions()));
    
    // Both motifs are scored on seqA, which holds one of the shared AGTGCA occurrences, and the
    // values are printed one per index.
    double [] pm = QuickBioTools.getMotifProbsOnSingleSequence(m1.getPSPM(), seqA);
    double [] pm2 = QuickBioTools.getMotifProbsOnSingleSequence(m2.getPSPM(), seqA);
    System.out.printf("Scores of motif m1 on sequence %s:\n", seqA.getName());
    for (int i = 0; i < pm.length; i++)
        System.out.printf("%d: %.8f   ", i, pm[i]);
    System.out.println();
    System.out.printf("Scores of motif m2 on sequence %s:\n", seqA.getName());
    for (int i = 0; i < pm2.length; i++)
        System.out.printf("%d: %.8f   ", i, pm2[i]);
    System.out.println();

  }

  @Test
  public void testFittingDistanceIsSymmetric() throws Exception
  {
    // m2 is two letters longer and starts two letters later than m1, so one order of the pair
    // needs the shift to the left and the other the shift to the right.
    Random rand = new Random(3);
    List<RichSequence> seqs = new LinkedList<RichSequence>();
    List<MotifOccurrence> o1 = new LinkedList<MotifOccurrence>();
    List<MotifOccurrence> o2 = new LinkedList<MotifOccurrence>();
    // Each of the six 80-letter random sequences gets the fixed block ctaaaaatag at 0-based
    // indices 20 to 29, positions 21 to 30 counting from 1. So in every sequence m1 covers ctaaaa
    // from 21 and m2 covers aaaaatag from 23. Seed 3 makes the random letters the same on every
    // run.
    for (int i = 0; i < 6; i++) {
      StringBuilder seq = new StringBuilder();
      for (int j = 0; j < 80; j++) seq.append("acgt".charAt(rand.nextInt(4)));
      seq.replace(20, 30, "ctaaaaatag");
      RichSequence s = RichSequence.Tools.createRichSequence("s" + i, seq.toString(), dnaAlphabet);
      seqs.add(s);
      o1.add(new MotifOccurrence(s, 21, true, 6));
      o2.add(new MotifOccurrence(s, 23, true, 8));
    }
    Motif m1 = new Motif(6, o1, "testingFinder", 1);
    Motif m2 = new Motif(8, o2, "testingFinder", 2);
    // Both motifs prepare their fitting probabilities on the same concatenation of all six
    // sequences before the distance is taken, so each order of the pair works from identical data.
    Sequence all = BioTools.concatenate(seqs, "all", true);
    m1.prepareFittingProbabilities(all);
    m2.prepareFittingProbabilities(all);
    QuickBioTools.FittingOnSequenceComparator dpq = new QuickBioTools.PDpqCounter();
    assertEquals(QuickBioTools.getFittingOnSequenceDistance(m1, m2, dpq),
        QuickBioTools.getFittingOnSequenceDistance(m2, m1, dpq), 1e-12);
  }

  @Test
  public void testCountMotifsProbabilityAtPosition() 
    throws BioException, ChangeVetoException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
      double [] d0 = { 0.1, 0.1, 0.8, 0.0 };
      double [] d1 = { 0.05, 0.9, 0.03, 0.02 };

      double [][] d = { d0, d1 };

    // Counting from 1, position 5 of ACGTGC is G and position 6 is C. The two columns give d0[g] ·
    // d1[c] = 0.8 · 0.9, which in double arithmetic is 0.7200000000000001.
    Sequence seq = RichSequence.Tools.createRichSequence("sequenceTested", "ACGTGC", dnaAlphabet);
    int position = 5;

    // getDeclaredMethod matches parameter types exactly, so the boxed Integer.class must match the
    // private method's declared third parameter; int.class would not find it.
    Class[] paramClasses = new Class[] {double [][].class, Sequence.class, Integer.class};

    Method methodToTest = QuickBioTools.class.getDeclaredMethod("countMotifsProbabilityAtPosition", paramClasses);

    // Make the method accessible. The method has the private access modifier so it
    // is not visible by the default.
    methodToTest.setAccessible(true);

    Object [] params = new Object [] {d, seq, position};
    // The null receiver works because the method is static. The int position was autoboxed into
    // the Integer the method expects.
    Double result = (Double) methodToTest.invoke(null, params);

    // Clearing the flag affects only this Method object.
    methodToTest.setAccessible(false);

    double expected = 0.7200000000000001;
    assertEquals(Double.valueOf(expected), result);
  }
  
  @Test
  public void testDpq() throws WrongParameterException {
      System.out.println("Testing Dpq");
      // d1 has a zero where d0 has 0.28, so a zero entry appears in one argument only.
      double [] d0 = new double [] { 0.01, 0.59, 0.28, 0.12 };
      double [] d1 = new double [] { 0.25, 0.16, 0.0, 0.59 };

      double relent = QuickBioTools.relativeEntropy(d0, d1, 0);
      double result = QuickBioTools.DpqDistance(d0, d1);
      double result2 = QuickBioTools.quickDpqDistance(d0, d1, 0);
      double pearson = QuickBioTools.PearsonsCorrelationToDistance(QuickBioTools.PearsonsCorrelation(d1, d0, 0));
      System.out.printf("RelEnt: %f, Dpq: %f, %f, Pearson's: %f\n", relent, result, result2, pearson);
      // assertEquals on boxed Doubles uses Double.equals, so the two Dpq implementations must
      // agree bit for bit here, with no tolerance.
      assertEquals(Double.valueOf(result), Double.valueOf(result2));
  }
  
  @Test
  public void testZeroEntriesAddNothing() throws WrongParameterException {
      // 0 * log 0 is taken as 0, so each half of p and q that the other lacks adds one bit.
      double [] p = new double [] { 0.5, 0.5, 0.0, 0.0 };
      double [] q = new double [] { 0.0, 0.0, 0.5, 0.5 };
      assertEquals(Math.sqrt(2), QuickBioTools.quickDpqDistance(p, q, 0), 1e-12);
      assertEquals(Math.sqrt(2), QuickBioTools.DpqDistance(p, q), 1e-12);
      // The first term is 0 · log 0, taken as 0, and the second is 1 · log2(1 / 0.5) = 1, giving
      // the expected 1.0.
      assertEquals(1.0, QuickBioTools.relativeEntropy(new double [] { 0.0, 1.0 }, new double [] { 0.5, 0.5 }, 0), 1e-12);
  }
  
  @Test
  public void testDpqSymmetry() throws WrongParameterException {
      System.out.println("Testing Dpq symmetry");
      double [] d0 = new double [] { 0.01, 0.59, 0.28, 0.12 };
      // Unlike testDpq, d1 has no zero entry. Swapping the arguments must give exactly the same
      // value.
      double [] d1 = new double [] { 0.25, 0.16, 0.02, 0.57 };
      
      double result1 = QuickBioTools.quickDpqDistance(d0, d1, 0);
      double result2 = QuickBioTools.quickDpqDistance(d1, d0, 0);
      assertEquals(Double.valueOf(result1), Double.valueOf(result2));
  }
  
  @Test
  @Ignore
  public void testGetMotifsProbs() throws BioException, WrongParameterException {
      double [] d0 = new double [] {1.0, 0.0, 0.0, 0.0};
      double [] d1 = new double [] {0.0, 0.6, 0.4, 0.0};
      double [] d2 = new double [] {0.0, 1.0, 0.0, 0.0};
      double [] d3 = new double [] {0.8, 0.0, 0.0, 0.2};
      double [] d4 = new double [] {0.0, 0.0, 1.0, 0.0};      
      double [] d5 = new double [] {0.0, 0.0, 0.0, 1.0};
      double [][] motif = new double[][] {d0, d1, d2, d3, d4, d5};
      
      // Each column of motif2 is (20·d + 1) / 24 of the same column of motif, rounded to three
      // places: 1.0 gives 0.875, 0.6 gives 0.542 and 0.0 gives 0.042, so motif2 has no zero
      // entries.
      double [] e0 = new double[] {0.875,0.042,0.042,0.042};
      double [] e1 = new double[] {0.042,0.542,0.375,0.042};
      double [] e2 = new double[] {0.042,0.875,0.042,0.042};
      double [] e3 = new double[] {0.708,0.042,0.042,0.208};
      double [] e4 = new double[] {0.042,0.042,0.875,0.042};
      double [] e5 = new double[] {0.042,0.042,0.042,0.875};
      double [][] motif2 = new double[][] {e0, e1, e2, e3, e4, e5};

      // The uppercase ACCAGTAG starts with ACCAGT, whose column probabilities under motif multiply
      // to 1 · 0.6 · 1 · 0.8 · 1 · 1 = 0.48. Read from their first letters, TCCGGAAG and ACACCTGC
      // each meet a zero entry of motif but none of motif2.
      RichSequence seqA = RichSequence.Tools.createRichSequence("seqA", 
              "ggaccagccggtctacgtcatctctcatagaggattctaacTCCGGAAGatttggatgctacgta"+
              "attctcatgtttattgagacccgggaggtcggaggtctagatatgctaaatactccacgcacggg"+
              "attatacACACCTGCccgggggttttaaaatgtcgggtctctactgttctcaaccgcagttgatatg"+
              "caattacggcctccgacccaagctaagcatgctgacgcgcactctaaaatgttgtgtcagttatcg"+
              "cgcaACACCTGCacctgtctccaaatctgctcagtagaagctggtgACCAGTAGtgattcctcgaggtgg"+
              "actacgatgcaacatactttgcgtctcatgccattaaacaggctcctatgccatggtctatcgcgattgtaa", 
              dnaAlphabet);

      double [] probs = QuickBioTools.getMotifProbsOnSingleSequence(motif, seqA);
      int i = 0;
      for (double pr : probs) {
          System.out.printf("%d %.4f\n", ++i, pr);
      }
      System.out.println("\n\n");
      i=0;
      probs = QuickBioTools.getMotifProbsOnSingleSequence(motif2, seqA);
      for (double pr : probs) {
          System.out.printf("%d %.6f\n", ++i, pr);
      }
      System.out.println();
  }
  
  @Test
  public void testBothDpqs() throws WrongParameterException {
      // The inputs are unseeded random numbers and are not normalized, so the two Dpq versions
      // must agree for arbitrary data, up to the rounding of sums taken in different orders.
      // Timings are only printed.
      int SIZE = 1000000;
      Random rand = new Random();
      double [] motif1 = new double[SIZE];
      double [] motif2 = new double[SIZE];
      
      for (int i = 0; i < SIZE; i++) {
          motif1[i] = rand.nextDouble();
          motif2[i] = rand.nextDouble();
      }
      // currentTimeMillis gives wall-clock milliseconds, so the printed timings are coarse and
      // vary between runs.
      long time0 = System.currentTimeMillis();
      double res1 = QuickBioTools.DpqDistance(motif1, motif2);
      long time1 = System.currentTimeMillis();
      double res2 = QuickBioTools.quickDpqDistance(motif1, motif2, 0);
      long time2 = System.currentTimeMillis();
      double resultPC = QuickBioTools.PearsonsCorrelationToDistance(QuickBioTools.PearsonsCorrelation(motif1, motif2, 0));
      long time3 = System.currentTimeMillis();
      
      System.out.printf("DPQ time: %d, DPQ2: %d  PC: %d\n", 
              (time1-time0), (time2-time1), (time3-time2));      
      System.out.printf("Results DPQ: %.2f, DPQ2: %.2f, PC: %.2f\n",
              res1, res2, resultPC);
      assertEquals(res1, res2, 1e-9 * res1);
  }
  
  @Test
  public void testNormalize() throws WrongParameterException {
    // The ten values sum to 50, so over the full range 0 to 9 the first becomes 1/50 = 0.02 and
    // the last 5/50 = 0.1.
    double [] d = new double [] {1, 2, 5, 4, 10, 2, 7, 9, 5, 5};
    double [] result = QuickBioTools.normalize(d, 0, d.length-1);
    
    assertEquals(Double.valueOf(result[0]), Double.valueOf(0.02));
    assertEquals(Double.valueOf(result[9]), Double.valueOf(0.1));

    // The end index is inclusive: range 8 to 9 yields two entries, 5 and 5 summing to 10, so each
    // becomes 0.5.
    result = QuickBioTools.normalize(d, 8, 9);
    assertEquals(Integer.valueOf(result.length), Integer.valueOf(2));
    assertEquals(Double.valueOf(result[1]), Double.valueOf(0.5));
  }
  @Test
  public void testNormalize2() throws WrongParameterException {
    double [] d = new double [] {1, 2, 5, 4, 10, 2, 7, 9, 5, 5};
    // 50.0 is the sum of all ten values. The expected results are the same as in testNormalize,
    // including 0.5 for the range 8 to 9.
    double [] result = QuickBioTools.normalize(d, 50.0, 0, d.length-1);
    
    assertEquals(Double.valueOf(result[0]), Double.valueOf(0.02));
    assertEquals(Double.valueOf(result[9]), Double.valueOf(0.1));

    result = QuickBioTools.normalize(d, 50.0, 8, 9);
    assertEquals(Integer.valueOf(result.length), Integer.valueOf(2));
    assertEquals(Double.valueOf(result[1]), Double.valueOf(0.5));
  }
  
  @Test
  public void testIC()
  {
      double [] bg = new double[] {0.3, 0.2, 0.2, 0.3};
      // A distribution equal to its background carries no information, so the result must be
      // exactly 0.
      double ic = QuickBioTools.getIC(bg, bg);
      assertEquals(0.0, ic, 0.0);
  }
  
  @Test
  public void testIC2()
  {
      double [] bg = new double[] {0.3, 0.2, 0.2, 0.3};
      double [] d = new double[] {0.0, 0.8, 0.2, 0.0};
      // The expected 1.6 matches 0.8 · log2(0.8 / 0.2) = 1.6 plus 0.2 · log2(0.2 / 0.2) = 0, with
      // the zero entries adding nothing.
      double ic = QuickBioTools.getIC(d, bg);
      System.out.printf("InfC: %f\n", ic);
      assertEquals(Double.valueOf(1.6d), Double.valueOf(ic));
  }
  
  @Test
  public void testAvgIC()
  {
      double [] bg = new double[] {0.3, 0.2, 0.2, 0.3};
      double [][] pspm = new double[2][4];
      pspm[0] = bg;
      pspm[1] = new double[] {0.0, 0.8, 0.2, 0.0};
      // The first column equals the background and scores 0, and the second scores 1.6 as in
      // testIC2, so the average over two columns is 0.8.
      double ic = QuickBioTools.getAvgIC(pspm, bg);
      System.out.printf("IC: %f\n", ic);
      assertEquals(Double.valueOf(0.8d), Double.valueOf(ic));
  }
  
  @Test
  public void testGetRepresentation()
  {
      double [] d = new double [] {0.3d, 0.1d, 0.5d, 0.1d};
      int size = 10;
      String expected = "aaacgggggt";
      // Letters come in a, c, g, t order with counts proportional to d: size 10 gives 3, 1, 5 and
      // 1.
      String actual = QuickBioTools.getRepresentation(d, size);
      assertEquals(expected, actual);

      size = 5;
      expected = "acggt";
      // At size 5 the shares 1.5, 0.5, 2.5 and 0.5 are not whole. The expected string takes 1, 1,
      // 2 and 1, still five letters.
      actual = QuickBioTools.getRepresentation(d, size);
      assertEquals(expected, actual);
      
      size = 20;
      expected = "aaaaaaccggggggggggtt";
      // Size 20 gives exactly 6, 2, 10 and 2 letters.
      actual = QuickBioTools.getRepresentation(d, size);
      assertEquals(expected, actual);
  }
}
