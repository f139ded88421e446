package rennetra.mmf.finders;

import java.io.File;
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
			places.add(o.getSequence().getName() + ":" + o.getPosition());
			SymbolList site = o.getSequence().subList(o.getPosition(), o.getPosition() + 7);
			String read = (o.isForward() ? site : DNATools.reverseComplement(site)).seqString();
			Assert.assertEquals(best.consensus(), read);
		}
		Set<String> expected = new HashSet<String>();
		expected.add("s1:5");
		expected.add("s2:20");
		expected.add("s3:12");
		Assert.assertEquals(expected, places);
		Assert.assertTrue(best.consensus().equals("accgttga") || best.consensus().equals("tcaacggt"));
	}

	@Test
	public void testWeeder() throws Exception {
		checkFinder(new WeederFinder(), "HS small");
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
