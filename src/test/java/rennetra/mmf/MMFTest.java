/*
 * Tests MMF end to end by starting its main class in a child JVM and checking the text it prints.
 * setUpBeforeClass fills one temporary directory, shared by every test, with a FASTA file, a user
 * motifs file, a user database and a malformed file. run writes a config.xml into that directory,
 * built from the project's own config.xml, starts the program there with the test's classpath,
 * feeds it stdin and returns its merged output with the exit code. Each test asserts on substrings
 * of that text, and since every run overwrites config.xml, setUpBeforeClass must have run first.
 */
package rennetra.mmf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts MMF as a user does, in a working directory of its own that holds config.xml (the shipped
 * one, with some finders left out and settings added after the rest, which wins) and the inputs:
 * eight sequences, six of them holding CTAAAAATAG, forward or reverse-complemented.
 */
public class MMFTest {

	/**
	 * Absolute and ending with a separator so file names can be appended, because the child
	 * process runs in the temporary directory, where a relative path would not resolve.
	 */
	private static final String JASPAR = new File("src/test/resources/jaspar").getAbsolutePath() + File.separator;

	private static File dir;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		dir = Files.createTempDirectory("mmf").toFile();
		StringBuilder fasta = new StringBuilder();
		// A fixed seed makes the background the same on every run, so the expected counts and
		// distances stay stable.
		Random random = new Random(7);
		for (int i = 0; i < 8; i++) {
			StringBuilder seq = new StringBuilder();
			for (int j = 0; j < 120; j++) {
				seq.append("ACGT".charAt(random.nextInt(4)));
			}
			if (i < 6) {
				// pos ranges over 0..109, so the ten letters always fit; at pos 109 they fill
				// indices 109..118 of the 120.
				int pos = random.nextInt(110);
				// CTATTTTTAG is the reverse complement of CTAAAAATAG, so seq1, seq3 and seq5 carry
				// the word on the forward strand, seq2, seq4 and seq6 on the reverse, and seq7 and
				// seq8 are background only.
				seq.replace(pos, pos + 10, i % 2 == 0 ? "CTAAAAATAG" : "CTATTTTTAG");
			}
			fasta.append(">seq" + (i + 1) + " sample\n" + seq + "\n");
		}
		write(new File(dir, "seqs.fa"), fasta.toString());
		// Two count matrices, one row per position with columns A C G T and a blank line between
		// motifs; the largest count in each row spells ctaaaat and gatc, the labels the Newick
		// tree is later checked for.
		write(new File(dir, "motifs.txt"), "A C G T\n0 10 0 0\n0 0 0 10\n10 0 0 0\n9 0 0 1\n10 0 0 0\n"
				+ "10 0 0 0\n1 0 0 9\n\n0 0 10 0\n10 0 0 0\n0 0 0 10\n0 10 0 0\n");
		StringBuilder database = new StringBuilder();
		String[] words = { "db1", "CTAAA", "db2", "GCGC" };
		for (int m = 0; m < words.length; m += 2) {
			for (int pos = 1; pos <= words[m + 1].length(); pos++) {
				for (char letter : "ACGT".toCharArray()) {
					// Each word becomes a motif named db1 or db2 with one line per position and
					// letter: count 9 for the word's letter and 1 for the others, e.g. db1
					// position 1 gives C 9 and A, G, T 1.
					database.append(words[m] + " " + letter + " " + pos + " "
							+ (words[m + 1].charAt(pos - 1) == letter ? 9 : 1) + "\n");
				}
			}
		}
		write(new File(dir, "database.txt"), database.toString());
		write(new File(dir, "bad.txt"), "1 2 3 4\n1 x 3 4\n");
	}

	public static void write(File file, String text) throws IOException {
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	public static String read(File file) throws IOException {
		return read(new FileReader(file));
	}

	/**
	 * Appends a newline after every line, including a last line that had none, and closes the
	 * reader.
	 */
	static String read(Reader reader) throws IOException {
		BufferedReader in = new BufferedReader(reader);
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = in.readLine()) != null) {
			text.append(line).append('\n');
		}
		in.close();
		return text.toString();
	}

	/**
	 * A null species leaves the species element out, so MMF has to ask for one on standard input;
	 * class filtering is always on.
	 */
	private static String jaspar(String species, String expectedClass) {
		return (species == null ? "" : "<species>" + species + "</species>") + "<jaspar><info>" + JASPAR + "MATRIX_INFO.txt</info>"
				+ "<annotation>" + JASPAR + "MATRIX_ANNOTATION.txt</annotation><data>" + JASPAR
				+ "MATRIX_DATA.txt</data><classFiltering>true</classFiltering><expectedClass>"
				+ expectedClass + "</expectedClass></jaspar>";
	}

	/**
	 * Runs MMF on the given FASTA file (none when null) with the named finders (a regex) and
	 * the given settings ("-name" leaves that setting out), feeding it stdin; returns what it
	 * printed and "exit=" its exit code.
	 */
	private static String run(String fasta, String stdin, String finders, String... settings) throws Exception {
		// Removes each finder element whose name is not exactly one of the alternatives in
		// finders; since .* does not cross line ends, only finder elements written on one line are
		// matched.
		String config = read(new File("config.xml"))
				.replaceAll("\\s*<finder name=\"(?!(" + finders + ")\")[^\"]*\">.*</finder>", "");
		// findersPath goes first among the appended settings, so a findersPath passed in settings
		// comes later and overrides it, because the parser keeps the last value seen for a name.
		StringBuilder extra = new StringBuilder("<findersPath>" + new File("stubs").getAbsolutePath() + "</findersPath>");
		for (String setting : settings) {
			if (setting.startsWith("-")) {
				// Only elements holding plain text are removed, because [^<]* stops at the first
				// tag.
				config = config.replaceAll("<" + setting.substring(1) + ">[^<]*</" + setting.substring(1) + ">", "");
			} else {
				extra.append(setting);
			}
		}
		write(new File(dir, "config.xml"), config.replace("</config>", extra + "</config>"));
		List<String> command = new ArrayList<String>();
		// The same java binary and classpath as the test, so the child runs the classes just
		// built.
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("rennetra.mmf.MMF");
		if (fasta != null) {
			command.add(fasta);
		}
		// Running in dir makes relative names such as seqs.fa resolve there, and merging stderr
		// puts error messages into the checked output.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		if (stdin != null) {
			process.getOutputStream().write(stdin.getBytes());
		}
		// Closing stdin in every case lets a prompt see the end of input instead of waiting.
		process.getOutputStream().close();
		// The output is read to its end before waitFor, so a child that fills the pipe cannot
		// stall.
		String output = read(new InputStreamReader(process.getInputStream()));
		return output + "exit=" + process.waitFor();
	}

	private static void assertContains(String output, String... parts) {
		for (String part : parts) {
			Assert.assertTrue("missing: " + part + "\n" + output, output.contains(part));
		}
	}

	@Test
	public void testHelp() throws Exception {
		// The first call passes no argument; the second passes -h where the FASTA file would go.
		assertContains(run(null, null, "weeder"), "Usage: java MMF <fasta_file>", "exit=0");
		assertContains(run("-h", null, "weeder"), "Usage: java MMF <fasta_file>", "exit=0");
	}

	@Test
	public void testFindersAndClustering() throws Exception {
		String output = run("seqs.fa", null, "weeder|meme|mdscan|bioprospector", "<logLevel>DEBUG</logLevel>");
		// Four finders with three motifs each give twelve motifs, and the first cluster must hold
		// all twelve and draw on all four finders.
		assertContains(output, "WeederFinder found 3 motifs", "MEMEFinder found 3 motifs", "MDscanFinder found 3 motifs",
				"BioProspectorFinder found 3 motifs", "     A     C     G     T", "CLUSTER nr  1 (size: 12",
				"finders: 4)", "Data for WebLogo", "NEWICK FORMAT", "exit=0");
		// Occurrence lines show the sequence name, '@', strand sign and position, then the
		// eight-letter site in lower case.
		Assert.assertTrue(Pattern.compile("seq\\d@[+-]\\d+ [acgt]{8} ").matcher(output).find());
		// aaaaat and attttt are parts of the planted word read on its two strands.
		Assert.assertTrue(Pattern.compile("CONSENSUS: \\w*(aaaaat|attttt)").matcher(output).find());
		// Without motifsReported each finder reports its own default number, five for Weeder.
		assertContains(run("seqs.fa", null, "weeder", "-motifsReported"), "WeederFinder found 5 motifs", "exit=0");
	}

	@Test
	public void testFailingFindersAreSkipped() throws Exception {
		File partial = Files.createTempDirectory(dir.toPath(), "finders").toFile();
		new File(partial, "Weeder1.3").mkdir();
		new File(partial, "meme/bin").mkdirs();
		Files.copy(new File("stubs/FinderStandIn.java").toPath(), new File(partial, "FinderStandIn.java").toPath());
		// COPY_ATTRIBUTES keeps the launcher's executable permission.
		Files.copy(new File("stubs/Weeder1.3/weederlauncher.out").toPath(),
				new File(partial, "Weeder1.3/weederlauncher.out").toPath(), StandardCopyOption.COPY_ATTRIBUTES);
		File meme = new File(partial, "meme/bin/meme");
		write(meme, "#!/bin/sh\nexit 3\n");
		meme.setExecutable(true);
		String output = run("seqs.fa", null, "weeder|meme|mdscan", "<findersPath>" + partial + "</findersPath>");
		assertContains(output, "Program meme failed with return value 3", "Motif finder mdscan failed",
				"WeederFinder found 3 motifs", "CLUSTER nr  1", "exit=0");
	}

	@Test
	public void testRefinement() throws Exception {
		assertContains(run("seqs.fa", null, "weeder", "<refinementThreshold>0.3</refinementThreshold>"),
				"FILTER: removing", "WeederFinder: 2 motifs left after refinement.", "exit=0");
	}

	@Test
	public void testFittingDistance() throws Exception {
		// Weeder alone gives three motifs, and all three must end up in the first cluster under
		// the fitting type and Pearson function.
		assertContains(run("seqs.fa", null, "weeder", "<type>FITTING</type><function>PEARSON</function>"),
				"Type: FITTING", "CLUSTER nr  1 (size: 3", "NEWICK FORMAT", "exit=0");
	}

	@Test
	public void testRelativeThreshold() throws Exception {
		String relative = "<clusteringThresholdType>relative</clusteringThresholdType>";
		// 0.5 times the largest distance among the three human JASPAR motifs, 0.579
		assertContains(run("seqs.fa", null, "weeder", relative, jaspar("Homo sapiens", "MADS")),
				"Clustering (threshold: 0.29)");
		// one mouse JASPAR motif, so the two database motifs, 0.495 apart, set the scale
		assertContains(run("seqs.fa", null, "weeder", relative, jaspar("Mus musculus", "MADS"),
				"<userDatabase>database.txt</userDatabase>"), "Clustering (threshold: 0.25)", "exit=0");
		// Without JASPAR motifs or a database there is nothing to scale the threshold by, so the
		// error message is expected.
		assertContains(run("seqs.fa", null, "weeder", relative),
				"Too few (<= 1) motifs in database to count relative clustering threshold");
	}

	@Test
	public void testJasparMotifs() throws Exception {
		assertContains(run("seqs.fa", null, "weeder", jaspar("Homo sapiens", "MADS")),
				"You've chosen species 'Homo sapiens' from Jaspar ==> clustering 3 extra motifs",
				"MADS clustered with 3 other motifs returned by 1 finders: weeder", "exit=0");
		assertContains(run("seqs.fa", null, "weeder", jaspar("Homo sapiens", "RUNT")), "RUNT not found");
		// A species missing from the JASPAR files adds no motifs but must not stop the run.
		assertContains(run("seqs.fa", null, "weeder", jaspar("Danio rerio", "MADS")),
				"Species Danio rerio not found. No motifs from Jaspar added.", "Adding 0 jaspar motifs", "exit=0");
	}

	/**
	 * The timeout ends the test if the child keeps waiting at the prompt.
	 */
	@Test(timeout = 120000)
	public void testSpeciesPrompt() throws Exception {
		// abc and 9 must draw at least one 'Try again', and 1 then picks the first organism
		// listed; the regex takes that name from the list to check the choice.
		String output = run("seqs.fa", "abc\n9\n1\n", "weeder", jaspar(null, "MADS"));
		assertContains(output, "The following organisms are available", "Try again", "exit=0");
		Matcher listed = Pattern.compile(" 1\\. (.+) \\(\\d+ motifs\\)").matcher(output);
		Assert.assertTrue(listed.find());
		assertContains(output, "You choose species " + listed.group(1) + " ==>");
		// Empty stdin is closed at once, so the prompt meets end of input and the run must not
		// exit with 0.
		output = run("seqs.fa", "", "weeder", jaspar(null, "MADS"));
		assertContains(output, "No species chosen: standard input ended");
		Assert.assertFalse(output.contains("exit=0"));
	}

	@Test
	public void testUserMotifsAndDatabase() throws Exception {
		String output = run("seqs.fa", null, "weeder", "<userMotifsFile>motifs.txt</userMotifsFile>",
				"<userDatabase>database.txt</userDatabase>");
		assertContains(output, "Adding 2 external motifs", "Adding 2 motifs from user's database", "exit=0");
		// Only the tree part is searched, so the names must appear as tree labels: _EX_ for the
		// user motifs file, _DB_ for the database.
		String tree = output.substring(output.indexOf("NEWICK FORMAT"));
		assertContains(tree, "ctaaaat_EX_0", "gatc_EX_1", "ctaaa_DB_", "gcgc_DB_");
	}

	@Test
	public void testZeroMotifsComparesJasparMotifs() throws Exception {
		String output = run("seqs.fa", null, "weeder", "<motifsReported>0</motifsReported>", jaspar("Homo sapiens", "MADS"));
		assertContains(output, "Zero motifs requested - comparing only jaspar motifs", "exit=0");
		Assert.assertFalse(output.contains("findMotifs()"));
		// Distances stand at the start of a line with six decimals and two trailing spaces; the
		// loop checks that they come in non-decreasing order and that there are six.
		Matcher distance = Pattern.compile("\n(\\d+\\.\\d{6})  ").matcher(output);
		double last = 0;
		int pairs = 0;
		while (distance.find()) {
			double d = Double.parseDouble(distance.group(1));
			Assert.assertTrue(d >= last);
			last = d;
			pairs++;
		}
		Assert.assertEquals(6, pairs);
	}

	@Test
	public void testErrors() throws Exception {
		assertContains(run("missing.fa", null, "weeder"), "File not found: missing.fa");
		assertContains(run("seqs.fa", null, "weeder", "<userMotifsFile>bad.txt</userMotifsFile>"),
				"Wrong format of file bad.txt, line 2");
		// Only weeder survives the finder filter, so this appended element alone sets meme's
		// parameters, with a value that MEME's checks must reject.
		assertContains(run("seqs.fa", null, "weeder", "<finder name=\"meme\">-mod foo</finder>"),
				"Unexpected value (foo) for parameter mod in MEME");
		String output = run("seqs.fa", null, "weeder", "<clusteringType>KMEDOIDS</clusteringType>");
		assertContains(output, "K-medoids clustering not yet supported.");
		Assert.assertFalse(output.contains("exit=0"));
	}

}
