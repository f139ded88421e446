package rennetra.mmf.finders;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rennetra.mmf.MMFTest;
import rennetra.mmf.config.ConfigSAXParser;
import rennetra.mmf.finders.bioprospector.BioProspectorFinder;
import rennetra.mmf.finders.mdscan.MDscanFinder;
import rennetra.mmf.finders.meme.MEMEFinder;
import rennetra.mmf.finders.weeder.WeederFinder;
import rennetra.mmf.finders.weeder.WeederMotif;
import rennetra.mmf.finders.weeder.WeederResultsParser;
import rennetra.mmf.motif.Motif;
import rennetra.mmf.motif.MotifOccurrence;
import rennetra.mmf.util.BioTools;
import rennetra.mmf.util.Constants;

import org.biojava.bio.seq.DNATools;
import org.biojava.bio.symbol.SymbolList;
import org.biojavax.bio.seq.RichSequence;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs each finder class through its stand-in in stubs/, as MMF does, on four sequences where
 * ACCGTTGA stands forward in s1 at 5 and in s2 at 20, and reverse-complemented in s3 at 12.
 */
public class StandInFindersTest {

	private static Map<String, RichSequence> seqMap;

	private static File sfaFile;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// The finders take their paths from Constants when their classes load.
		Constants.initialize(ConfigSAXParser.parse("config.xml"));
		File fasta = File.createTempFile("finders", ".fa");
		MMFTest.write(fasta, ">s1\nTTTGACCGTTGAATTCAAAACCATGTCCGTAATGTAGGCG\n"
				+ ">s2\nAAATAGTAAACCATTTTATACCGTTGACCAAATTCCTCCT\n"
				+ ">s3\nTATTCAGGACCTCAACGGTAGTAAACCAGGTCTCTCCGCC\n"
				+ ">s4\nCCCTTATAAAAGCTGTTGCACCTAGCCAAGTTCAACGGCA\n");
		seqMap = BioTools.readFastaSequences(fasta.getPath(), "DNA");
		String path = fasta.getAbsolutePath();
		// The .sfa file is named after the temporary FASTA path without its extension; the FASTA
		// is deleted, while the .sfa is kept until the JVM exits.
		sfaFile = BioTools.prepareSimplifiedFastaFile(path.substring(0, path.lastIndexOf('.')), ".sfa", seqMap);
		fasta.delete();
		sfaFile.deleteOnExit();
	}

	/**
	 * The best motif must be the planted word, at its three places, each read on its own strand.
	 */
	private void checkFinder(MotifFinder finder, String parameters) throws Exception {
		finder.setMotifLength(8);
		finder.setSearchBothStrands(true);
		finder.setDesiredNumberOfMotifs(2);
		finder.setParametersAsSingleString(parameters);
		List<Motif> motifs = finder.findMotifs(sfaFile, seqMap);
		Assert.assertEquals(2, motifs.size());
		Motif best = motifs.get(0);
		Set<String> places = new HashSet<String>();
		for (MotifOccurrence o : best.getOccurrences()) {
			// Positions are 1-based starts on the forward strand, even for reverse occurrences:
			// the reverse complement TCAACGGT begins at letter 12 of s3.
			places.add(o.getSequence().getName() + ":" + o.getPosition());
			// BioJava's subList is 1-based and inclusive at both ends, so position to position + 7
			// covers the eight letters.
			SymbolList site = o.getSequence().subList(o.getPosition(), o.getPosition() + 7);
			String read = (o.isForward() ? site : DNATools.reverseComplement(site)).seqString();
			Assert.assertEquals(best.consensus(), read);
		}
		Set<String> expected = new HashSet<String>();
		expected.add("s1:5");
		expected.add("s2:20");
		expected.add("s3:12");
		Assert.assertEquals(expected, places);
		// The consensus may come out on either strand, so both readings of the word are accepted.
		Assert.assertTrue(best.consensus().equals("accgttga") || best.consensus().equals("tcaacggt"));
	}

	@Test
	public void testWeeder() throws Exception {
		checkFinder(new WeederFinder(), "HS small");
		// Two spaces between the arguments must give the same result as one.
		checkFinder(new WeederFinder(), "HS  small");
	}

	/**
	 * Weeder's layout: the redundant subsequences stand before their count, the occurrences
	 * under a header in braces, and the closing lines of '=' differ in length.
	 */
	@Test
	public void testWeederResultsLayout() throws Exception {
		File results = File.createTempFile("weeder", ".wee");
		MMFTest.write(results, "Sequence 1 : >s1\nSequence 2 : >s2\nSequence 3 : >s3\n\n"
				+ "*** Interesting motifs (highest-ranking) ***\n\n\nACCGTTGA\n"
				+ "Significant subsequences which are redundant to the first word above.\n"
				+ "ACCGTTGC-ACCGTAGA\n\n12 redundant motifs\n\n"
				+ "{ Seq  St  oligo       pos  match            }\n"
				+ "  1  +  ACCGTTGA     5  (100.00)\n  3  -  ACCGTTGA    12  (97.50)\n"
				+ "============================================\n\n"
				+ "===========================================\n");
		// The '-'-joined line must split into the two redundant words, and the two lines under the
		// braces must become two occurrences.
		List<Motif> motifs = new WeederResultsParser(results.getPath()).parseFile(seqMap);
		results.delete();
		Assert.assertEquals(1, motifs.size());
		Assert.assertEquals(Arrays.asList("ACCGTTGC", "ACCGTAGA"),
				((WeederMotif) motifs.get(0)).getRedundantSubsequences());
		Assert.assertEquals(2, motifs.get(0).getOccurrences().size());
	}

	@Test
	public void testMEME() throws Exception {
		checkFinder(new MEMEFinder(), "-mod zoops");
	}

	@Test
	public void testMDscan() throws Exception {
		checkFinder(new MDscanFinder(), "-s 20");
	}

	@Test
	public void testBioProspector() throws Exception {
		checkFinder(new BioProspectorFinder(), "-n 20");
	}

}
