package rennetra.mmf.util;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import rennetra.mmf.MMFTest;

import org.junit.Assert;
import org.junit.Test;

public class FileConverterTest {

	/**
	 * The .sfa file lands beside the input, under its name without the extension, with each
	 * non-empty sequence on one line.
	 */
	@Test
	public void testWritesSimplifiedFasta() throws Exception {
		File fasta = File.createTempFile("converter", ".fa");
		FileWriter out = new FileWriter(fasta);
		out.write(">a first\nACGT\nAC\n>empty\n>b\nGGCC\n");
		out.close();
		FileConverter.main(fasta.getPath());
		File sfa = new File(fasta.getPath().replaceAll("\\.fa$", ".sfa"));
		String[] lines = MMFTest.read(sfa).split("\n");
		fasta.delete();
		sfa.delete();
		Assert.assertEquals(4, lines.length);
		Map<String, String> written = new HashMap<String, String>();
		written.put(lines[0], lines[1]);
		written.put(lines[2], lines[3]);
		Assert.assertEquals("acgtac", written.get(">a"));
		Assert.assertEquals("ggcc", written.get(">b"));
	}

}
