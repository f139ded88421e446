/*
 * Gathers the project's test classes into one suite. The JUnit 4 Suite runner takes the seven
 * classes listed in the annotation, and a JUnit 3 style suite() method is also provided.
 */
package rennetra.mmf;

import junit.framework.Test;
import junit.framework.TestSuite;

import rennetra.mmf.clusterers.hierarchical.HierarchicalClustererTest;
import rennetra.mmf.finders.bioprospector.BioProspectorFinderTest;
import rennetra.mmf.finders.bioprospector.BioProspectorResultsParserTest;
import rennetra.mmf.jaspar.JasparDataReaderTest;
import rennetra.mmf.util.AlignmentToolsTest;
import rennetra.mmf.util.BioToolsTest;
import rennetra.mmf.util.QuickBioToolsTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

@RunWith(Suite.class)
@SuiteClasses({
	AlignmentToolsTest.class,
	BioProspectorFinderTest.class,
	BioProspectorResultsParserTest.class,
	BioToolsTest.class,
	HierarchicalClustererTest.class,
	JasparDataReaderTest.class,
	QuickBioToolsTest.class
})
public class AllTests {

	public static Test suite() {
		// The suite built here has no tests added to it, so callers of suite() get an empty suite.
		TestSuite suite = new TestSuite("Test for rennetra.mmf.util");
		return suite;
	}

}
