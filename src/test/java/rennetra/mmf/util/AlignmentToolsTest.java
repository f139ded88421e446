/*
 * Tests the static helpers of AlignmentTools: merging two position-specific probability matrices
 * at an offset with weights, choosing an alignment for a list of motifs built from occurrences in
 * small DNA sequences, trimming flanking columns against a background, and writing a probability
 * matrix as weblogo text rows. Each test builds its own inputs inline and shares no state with the
 * others, so they can run in any order. testGetBestAlignment only prints its result, so it fails
 * only if the call throws.
 */
package rennetra.mmf.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rennetra.mmf.finders.MMFException;
import rennetra.mmf.motif.AbstractMotif;
import rennetra.mmf.motif.Motif;
import rennetra.mmf.motif.MotifOccurrence;

import org.biojava.bio.BioException;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.symbol.Alphabet;
import org.biojavax.bio.seq.RichSequence;
import org.junit.Assert;
import org.junit.Test;

/**
 * 
 * Class implementing JUnit tests for class AlignmentTools
 */


public class AlignmentToolsTest{

	@Test
	public void testGetConsensusPSPM() {
		double background[] = {0.27, 0.23, 0.27, 0.23};
		double m1[][] = {{0.5, 0.1, 0.1, 0.3}, {0.1, 0.1, 0.1, 0.7}};
		double m2[][] = {{0.01, 0.09, 0.1, 0.8}, {0.4, 0.3, 0.2, 0.1}};
		int alignment = 1; // the first pspm is shifted one position left, so
		// the second column of m1 matches the first column of m2
		double wm1 = 3; // m1 has weight 3
		double wm2 = 1; // m2 has weight 1		
		// The weights are normalised by their sum, so a matched column takes 3/4 of m1 and 1/4 of
		// m2. For nucleotide index 3 that is 0.7*0.75 + 0.8*0.25 = 0.725.
		double wsum = wm1 + wm2;
		// in the alignment there will be one column matched, and two left unmatched  
		double[][] align = AlignmentTools.getConsensusPSPM(m1, m2, background,alignment, wm1, wm2);
				
		// check the length
		Assert.assertEquals(Integer.valueOf(3), Integer.valueOf(align.length));
		// check a single probability of condensed pspm
		Assert.assertEquals(Double.valueOf(m1[alignment][3]*wm1/wsum + m2[0][3]*wm2/wsum), Double.valueOf(align[1][3]));
		
		// print the alignment
		for(int i = 0; i < align.length; ++i)
		{
			// Prints one row per alignment column, four probability values each, for manual
			// inspection only.
			System.out.printf("\n alignment[%d]:\t", i);
			for(int j = 0; j < 4; ++j)
			{
				System.out.printf("%.4f\t", align[i][j]);
			}
		}
		System.out.println();
	}
	
	@Test
	public void testGetBestAlignment() throws BioException, MMFException
	{
		Alphabet alphabet = DNATools.getDNA();
        double background[] = {0.3, 0.2, 0.2, 0.3};
		Map<String, RichSequence> map = new HashMap<String, RichSequence>();
		// The lowercase flanks and uppercase cores only change the letter case. The same AGTTCA
		// stretch sits at different offsets in seqA and seqB, and seqC repeats seqA with a longer
		// tail.
		RichSequence seqA = RichSequence.Tools.createRichSequence("seqA", "tAGTTCAcacc", alphabet);
		RichSequence seqB = RichSequence.Tools.createRichSequence("seqB", "gggAGTTCAccaa", alphabet);
		RichSequence seqC = RichSequence.Tools.createRichSequence("seqC", "tAGTTCAcaccgtgtgtc", alphabet);
		map.put(seqA.getName(), seqA);
		map.put(seqB.getName(), seqB);
		map.put(seqC.getName(), seqC);
		
		List<MotifOccurrence> occurrences = new LinkedList<MotifOccurrence>();
		
		// m1 has positions $AGTTC and (at least) 4 occurrenes
        for(int i=0; i<2; i++){
            // The loop runs twice and adds three occurrences per pass, so m1 holds six
            // occurrences, two per sequence.
            occurrences.add(new MotifOccurrence(seqA, 3, true, 6));
            occurrences.add(new MotifOccurrence(seqB, 5, true, 6));
            occurrences.add(new MotifOccurrence(seqC, 3, true, 6));
        }
		Motif m1 = new Motif(6, occurrences, "testingFinder", 1);
		
		occurrences = new LinkedList<MotifOccurrence>();
		// m2 has positions A$AGTT and (at least) 4 occurrences
        for(int i=0; i<2; i++){
            // Positions one less than m1's in seqA and one less in seqB, so m2 covers an
            // overlapping window of the same core.
            occurrences.add(new MotifOccurrence(seqA, 2, true, 6));
            occurrences.add(new MotifOccurrence(seqB, 4, true, 6));
            occurrences.add(new MotifOccurrence(seqC, 4, true, 6));
        }
		Motif m2 = new Motif(6, occurrences, "testingFinder", 2);
		
		occurrences = new LinkedList<MotifOccurrence>();
		// m3 has length 5 and (at least) 2 occurrences
        for(int i=0; i<2; i++){
            // m3 is one column shorter and has no occurrence in seqB. This gives the alignment
            // search motifs of unequal length.
            occurrences.add(new MotifOccurrence(seqA, 1, true, 5));
            occurrences.add(new MotifOccurrence(seqC, 1, true, 5));
        }
		Motif m3 = new Motif(5, occurrences, "testingFinder", 3);

		List<AbstractMotif> motifs = new ArrayList<AbstractMotif>();
		motifs.add(m1);
		motifs.add(m2);
		motifs.add(m3);
		
		// The result is only printed below. No value is asserted.
		double[][] alignment = AlignmentTools.getBestAlignment(motifs, background, new QuickBioTools.CRECounter());
		System.out.printf("Results:\n%s\n",BioTools.toString(alignment));
	}

	@Test
	public void testGetCore() {
		
		double[] background = {0.25,0.25,0.25,0.25};
		
		double[][] pspm1 = {background,
				{0.6,0.1,0.1,0.2},
				{0.1,0.1,0.1,0.7},
				background,
				{0.1,0.1,0.2,0.6},
				background,
				background};
		double[][] corePspm1 = {{0.6,0.1,0.1,0.2},
				{0.1,0.1,0.1,0.7},
				background,
				{0.1,0.1,0.2,0.6}};
		
		// With a 0.4 threshold the expected core drops the single leading background column and
		// the two trailing ones but keeps the interior background column at index 3. A matrix of 7
		// columns therefore shrinks to 4, trimmed at the ends only.
		double[][] result = AlignmentTools.getCore(pspm1, background, 0.4);
		Assert.assertEquals("Wrong size of PSPM core",Integer.valueOf(corePspm1.length), Integer.valueOf(result.length));
		for(int i=0; i < result.length; i++){
			for(int j=0; j<4; j++){
				Assert.assertEquals(Double.valueOf(corePspm1[i][j]), Double.valueOf(result[i][j]));
			}
		}
	}

	@Test
	public void testGetAlignment() {
		// Column order is a, c, g, t: column 0 is certain c, column 1 uniform, column 2 split
		// evenly between a and g, column 3 certain a, column 4 certain t.
		double[][] probs = {{0,1,0,0},
				{0.25,0.25,0.25,0.25},
				{0.5,0,0.5,0},
				{1,0,0,0},
				{0,0,0,1}};
		int motifsAmount=4;
		
		// motifsAmount sets how many sequences are emitted. The assertions below expect exactly 4
		// rows, each with one letter per matrix column.
		String weblogoInput = AlignmentTools.getAlignmentAsWeblogoInput(probs, motifsAmount);
		String[] weblogoRows = weblogoInput.split("\n");
		
		// iteration var
		String[] wws = weblogoRows;
		// wws refers to the same array as weblogoRows, so the sort below reorders wws as well.
		Assert.assertEquals(Integer.valueOf(4), Integer.valueOf(weblogoRows.length));
		//sort the rows to avoid equal probability model randomness
		Arrays.sort(weblogoRows);

		// check the first nucleotides in each row
		Assert.assertTrue(wws[0].charAt(0)=='c');
		Assert.assertTrue(wws[1].charAt(0)=='c');
		Assert.assertTrue(wws[2].charAt(0)=='c');
		Assert.assertTrue(wws[3].charAt(0)=='c');
		
		// Column 1 is uniform over four rows, so the test expects each nucleotide exactly once.
		int pos = 1;
		int tAcounter=0, tCcounter=0, tGcounter=0, tTcounter=0;
		for(int w=0; w<4; w++){
			switch(wws[w].charAt(pos)){
			case 'a':
				tAcounter++;break;
			case 'c':
				tCcounter++;break;
			case 'g':
				tGcounter++;break;
			case 't':
				tTcounter++;break;
			}
		}
		Assert.assertEquals(Integer.valueOf(1), Integer.valueOf(tAcounter));
		Assert.assertEquals(Integer.valueOf(1), Integer.valueOf(tCcounter));
		Assert.assertEquals(Integer.valueOf(1), Integer.valueOf(tGcounter));
		Assert.assertEquals(Integer.valueOf(1), Integer.valueOf(tTcounter));
		
		// Column 2 has probability 0.5 for a and for g, so across four rows each appears twice and
		// c and t never appear.
		pos = 2;
		tAcounter=0;
		tCcounter=0;
		tGcounter=0;
		tTcounter=0;
		for(int w=0; w<4; w++){
			switch(wws[w].charAt(pos)){
			case 'a':
				tAcounter++;break;
			case 'c':
				tCcounter++;break;
			case 'g':
				tGcounter++;break;
			case 't':
				tTcounter++;break;
			}
		}
		Assert.assertEquals(Integer.valueOf(2), Integer.valueOf(tAcounter));
		Assert.assertEquals(Integer.valueOf(0), Integer.valueOf(tCcounter));
		Assert.assertEquals(Integer.valueOf(2), Integer.valueOf(tGcounter));
		Assert.assertEquals(Integer.valueOf(0), Integer.valueOf(tTcounter));
		// last nucleotides in each row
		Assert.assertTrue(wws[0].charAt(3)=='a');
		// Columns 3 and 4 have probability 1 for a single nucleotide, so every row must carry that
		// letter.
		Assert.assertTrue(wws[1].charAt(3)=='a');
		Assert.assertTrue(wws[2].charAt(3)=='a');
		Assert.assertTrue(wws[3].charAt(3)=='a');
		
		Assert.assertTrue(wws[0].charAt(4)=='t');
		Assert.assertTrue(wws[1].charAt(4)=='t');
		Assert.assertTrue(wws[2].charAt(4)=='t');
		Assert.assertTrue(wws[3].charAt(4)=='t');		
		
	}
}
