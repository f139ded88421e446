/*
 * Checks that JasparDataReader, with class filtering on, groups the small fixture's motifs by
 * lowercased species and keeps one motif per class. The map is built once before any test runs,
 * and every test only reads from it.
 */
package rennetra.mmf.jaspar;

import java.util.Collection;
import java.util.Map;

import rennetra.mmf.util.Logger;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class JasparDataReaderTest {
	/**
	 * The expected counts below hold only for the small JASPAR Core fixture found at this path.
	 */
	static String PATH = "src/test/resources/jaspar/";

	static JasparDataReader jdr;

	static Map<String, Collection<JasparMotif>> motifs;

	/**
	 * @throws java.lang.Exception
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		JasparDataReader jdr = new JasparDataReader(PATH + "MATRIX_INFO.txt",
				PATH + "MATRIX_ANNOTATION.txt", PATH + "MATRIX_DATA.txt");
		// Passing true keeps, for each species and class, only the motif with the highest average
		// information, so a class appears at most once per species.
		motifs = jdr.getMotifs(true);
	}

	/**
	 * @throws java.lang.Exception
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	/**
	 * @throws java.lang.Exception
	 */
	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testNumberOfSpecies() {
		int expected = 2;
		Logger.info("Number of species: %d\n", motifs.size());
		// A motif without a species line is grouped under the empty-string key, which would add to
		// this count.
		Assert.assertEquals(expected, motifs.size());
	}

	@Test
	public void testNumberOfHumanMotifClasses() {
		// Map keys are species names lowercased by the reader, so the lookup must be lowercase.
		Collection<JasparMotif> humanMotifs = motifs.get("homo sapiens");
		Assert.assertNotNull(humanMotifs);
		int expected = 3;
		// Three classes remain for human motifs, with one motif left in each after filtering.
		Assert.assertEquals(expected, humanMotifs.size());
	}

	@Test
	public void testClassMADS() {
		Collection<JasparMotif> humanMotifs = motifs.get("homo sapiens");
		Assert.assertNotNull(humanMotifs);
		String theClass = "mads";
		JasparMotif theOne = null;
		int counter = 0;
		for (JasparMotif m : humanMotifs) {
			// Class strings keep the case written in the annotation file, so the match ignores
			// case.
			if (theClass.equalsIgnoreCase(m.getMotifsClass())) {
				theOne = m;
				counter++;
			}
		}
		// With filtering off, every motif of this class would be listed, and the count could
		// exceed one.
		Assert.assertEquals(1, counter);
		String expectedName = "MEF2A";
		Assert.assertEquals(expectedName, theOne.getName());
	}

	@Test
	public void testSingletonClass() {
		Collection<JasparMotif> humanMotifs = motifs.get("homo sapiens");
		Assert.assertNotNull(humanMotifs);
		String theClass = "runt";
		JasparMotif theOne = null;
		int counter = 0;
		for (JasparMotif m : humanMotifs) {
			if (theClass.equalsIgnoreCase(m.getMotifsClass())) {
				theOne = m;
				counter++;
			}
		}
		// A class with a single motif is stored as soon as it is first met, so it survives
		// filtering unchanged.
		Assert.assertEquals(1, counter);
		String expectedName = "RUNX1";
		Assert.assertEquals(expectedName, theOne.getName());
	}

	@Test
	public void testClassFORKHEAD() {
		Collection<JasparMotif> humanMotifs = motifs.get("homo sapiens");
		Assert.assertNotNull(humanMotifs);
		String theClass = "FORKHEAD";
		JasparMotif theOne = null;
		int counter = 0;
		for (JasparMotif m : humanMotifs) {
			if (theClass.equalsIgnoreCase(m.getMotifsClass())) {
				theOne = m;
				counter++;
			}
		}
		Assert.assertEquals(1, counter);
		String expectedName = "FOXD1";
		Assert.assertEquals(expectedName, theOne.getName());
	}

	/**
	 * @throws java.lang.Exception
	 */
	@After
	public void tearDown() throws Exception {
	}

}
