/*
 * Checks that readUserMotifs turns matrix files into motifs. Each test writes a temporary file of
 * rows, reads it back, and checks the number of motifs and their consensus strings. The cases are
 * a header row, two matrices split by a blank line, and rows with no position column and with
 * fractional counts.
 */
package rennetra.mmf.motif.external;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class ExternalMotifsReaderTest {

	@Test
	public void testReadTransfac() throws IOException {
		File fileUnderTest = File.createTempFile("external-test", ".txt\n");
		BufferedWriter out = new BufferedWriter(new FileWriter(fileUnderTest));
		// This header has five tokens with "A" second, so the reader skips it instead of parsing
		// it as counts.
		out.write("PO      A      C      G      T\n");
		// Six tokens give a shift of one, so the position number and the trailing letter are
		// ignored and only the four middle values are read.
		out.write("01      0      3      1      1      C\n");
		out.write("02      0      0      1      4      T\n");
		out.write("03      0      4      0      1      C\n");
		out.write("04      0      0      0      5      T\n");
		out.write("05      5      0      0      0      A\n");
		out.close();
		
		ExternalMotifsReader reader = new ExternalMotifsReader();
		List<ExternalMotif> motifs = reader.readUserMotifs(fileUnderTest.getAbsolutePath());
		Assert.assertEquals(1, motifs.size());
		// The expected letters follow the largest count in each row. The file has no closing blank
		// line, so this motif is only built after the read loop ends.
		Assert.assertEquals("ctcta", motifs.get(0).consensus());
	}

	@Test
	public void testReadTransfacWithoutFirstLines() throws IOException {
		File fileUnderTest = File.createTempFile("external-test", ".txt\n");
		BufferedWriter out = new BufferedWriter(new FileWriter(fileUnderTest));
		out.write("01      0      3      1      1      C\n");
		out.write("02      0      0      1      4      T\n");
		out.write("03      0      4      0      1      C\n");
		out.write("04      0      0      0      5      T\n");
		out.write("05      5      0      0      0      A\n");
		// The blank line closes the first matrix, so the following rows start a second motif.
		out.write("\n");
		out.write("01      3      0      1      1      C\n");
		out.write("02      4      0      1      0      T\n");
		out.write("03      0      0      5      0      C\n");
		out.write("04      0      0      0      5      T\n");
		out.write("05      1      3      1      0      A\n");
		out.close();
		
		ExternalMotifsReader reader = new ExternalMotifsReader();
		List<ExternalMotif> motifs = reader.readUserMotifs(fileUnderTest.getAbsolutePath());
		Assert.assertEquals(2, motifs.size());
		Assert.assertEquals("ctcta", motifs.get(0).consensus());
		Assert.assertEquals("aagtc", motifs.get(1).consensus());
	}
	
	@Test
	public void testReadTransfacWithoutFirstColumn() throws IOException {
		File fileUnderTest = File.createTempFile("external-test", ".txt\n");
		BufferedWriter out = new BufferedWriter(new FileWriter(fileUnderTest));
		// A leading blank line comes before any counts are collected, so it creates no motif.
		out.write("\n");
		// Four tokens mean no shift, so all four values are read as counts for A, C, G and T.
		out.write("3      0      1      1\n");
		out.write("4      0      1      0\n");
		out.write("0      0      5      0\n");
		out.write("0      0      0      5\n");
		// Counts are parsed as doubles, so 3.5 for C is accepted and makes C the last letter.
		out.write("1      3.5    0.5    0\n");
		out.close();
		
		ExternalMotifsReader reader = new ExternalMotifsReader();
		List<ExternalMotif> motifs = reader.readUserMotifs(fileUnderTest.getAbsolutePath());
		Assert.assertEquals(1, motifs.size());
		Assert.assertEquals("aagtc", motifs.get(0).consensus());
	}
}
