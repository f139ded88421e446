/*
 * Writes a small output file in BioProspector's format to a temp file, parses it against three
 * sequences and checks the parsed motifs. The file holds three motif blocks of width 10, each with
 * a weight table and two ">" occurrence lines. The test expects three motifs, each of length 10
 * with two occurrences, and then deletes the temp file.
 */
package rennetra.mmf.finders.bioprospector;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rennetra.mmf.finders.MMFException;
import rennetra.mmf.motif.Motif;

import org.biojava.bio.BioException;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.symbol.FiniteAlphabet;
import org.biojavax.bio.seq.RichSequence;
import org.junit.Assert;
import org.junit.Test;

public class BioProspectorResultsParserTest {
	
	@Test
	public void testParseFile() throws IOException, MMFException, BioException {
		File fileUnderTest = File.createTempFile("bioprospector-test", ".txt");
		BufferedWriter out = new BufferedWriter(new FileWriter(fileUnderTest));
		Map<String, RichSequence> seqMap = new HashMap<String, RichSequence>();
		FiniteAlphabet dnaAlphabet = (FiniteAlphabet) DNATools.getDNA();
		
		// seqA has 21 bases and seqB and seqC have 22; if the number after f or r is read as a
		// 1-based start, the latest start, f12 on seqC, covers 12 to 21 and stays inside.
		RichSequence seqA = RichSequence.Tools.createRichSequence("seqA", "CGGTGAACACCAAGTGTTCAC", dnaAlphabet);
		RichSequence seqB = RichSequence.Tools.createRichSequence("seqB", "GTGGTGCACACTGGGTGTGCAC", dnaAlphabet);
		RichSequence seqC = RichSequence.Tools.createRichSequence("seqC", "AATGGTGTCCACGTGTGTCCAC", dnaAlphabet);
		
		// Keys are the sequence names, which must match the names after ">" in the occurrence
		// lines.
		seqMap.put(seqA.getName(), seqA);
		seqMap.put(seqB.getName(), seqB);
		seqMap.put(seqC.getName(), seqC);
		
		out.write("The highest scoring 3 motifs are:\n");
		out.write("Motif #1: (GGGTGTCCAC/GTGGACACCC)\n");
		out.write("******************************\n");
		out.write("Width (10, 0); Gap [0, 0]; MotifScore 1.458; Segments 2\n");
		out.write("\n");
		out.write("Blk1    A     C     G     T      Con  rCon Deg  rDeg\n");
		out.write("1     0.17  0.20  0.33  0.30      G    C    K    M\n");
		out.write("2     0.17  0.06  0.59  0.17      G    C    G    C\n");
		out.write("3     0.04  0.06  0.85  0.04      G    C    G    C\n");
		out.write("\n");
		// Fields are tab-separated: name with segment, strand letter plus position, offset and
		// site.
		out.write(">seqA seg 1\tr1\t-1\tCGGTGAACAC\n");
		out.write(">seqB seg 1\tr2\t-2\tTGGTGCACAC\n");
		out.write("******************************\n");
		out.write("\n");
		out.write("Motif #2: (GGGTGTCCAC/GTGGACACCC)\n");
		out.write("******************************\n");
		out.write("Width (10, 0); Gap [0, 0]; MotifScore 1.458; Segments 2\n");
		out.write("\n");
		out.write("Blk1    A     C     G     T      Con  rCon Deg  rDeg\n");
		out.write("1     0.17  0.20  0.33  0.30      G    C    K    M\n");
		out.write("2     0.17  0.06  0.59  0.17      G    C    G    C\n");
		out.write("3     0.04  0.06  0.85  0.04      G    C    G    C\n");
		out.write("\n");
		out.write(">seqB seg 2\tf1\t-13\tGGGTGTGCAC\n");
		out.write(">seqC seg 2\tf12\t-11\tGTGTGTCCAC\n");
		out.write("******************************\n");		
		out.write("\n");		
		out.write("Motif #3: (GGGTGTCCAC/GTGGACACCC)\n");
		out.write("******************************\n");
		out.write("Width (10, 0); Gap [0, 0]; MotifScore 1.458; Segments 2\n");
		out.write("\n");
		out.write("Blk1    A     C     G     T      Con  rCon Deg  rDeg\n");
		out.write("1     0.17  0.20  0.33  0.30      G    C    K    M\n");
		out.write("2     0.17  0.06  0.59  0.17      G    C    G    C\n");
		out.write("3     0.04  0.06  0.85  0.04      G    C    G    C\n");
		out.write("\n");
		out.write(">seqA seg 1\tr1\t-1\tCGGTGAACAC\n");
		// Both occurrences of motif 3 are in seqA, one on each strand, so the expected count of 2
		// counts occurrences, not sequences.
		out.write(">seqA seg 2\tf1\t-12\tAAGTGTTCAC\n");
		out.write("******************************\n");
		out.write("\n");
		out.write("Total time 0:0:0.\n");		
		out.close();
		
		BioProspectorResultsParser parser = new BioProspectorResultsParser(fileUnderTest.getAbsolutePath());
		List<Motif> motifs = parser.parseFile(seqMap);
		
		// Both sides are boxed, so assertEquals compares them as objects.
		Assert.assertEquals(Integer.valueOf(3), Integer.valueOf(motifs.size()));
		
		for (Motif m : motifs) {
			Assert.assertEquals(Integer.valueOf(10), Integer.valueOf(m.length()));
			Assert.assertEquals(Integer.valueOf(2), Integer.valueOf(m.getOccurrences().size()));
		}
		
		// Deletion runs only after every assertion has passed.
		if (!fileUnderTest.delete()) {
			throw new IOException("Failed to delete file: " + fileUnderTest.getAbsolutePath());
		}
	}
}
