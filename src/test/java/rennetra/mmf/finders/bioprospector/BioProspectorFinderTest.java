/*
 * Unit tests for BioProspectorFinder's identifier and option parsing, each with a fresh finder.
 * One flag string with several valid options must be accepted without error. The others must raise
 * WrongParameterException: a value out of range or not a number, a flag with no space before its
 * value, a forbidden letter, or an unknown letter.
 */
package rennetra.mmf.finders.bioprospector;

import rennetra.mmf.WrongParameterException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BioProspectorFinderTest {

	BioProspectorFinder finder;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
		finder = new BioProspectorFinder();
	}

	@After
	public void tearDown() {
		finder.clean();
	}
	
	@Test
	public void checkIdentifier() {
		Assert.assertEquals("bioprospector", finder.getProgramIdentifier());
	}
	
	@Test
	public void testCorrectParameters() throws WrongParameterException {
		// Leading and doubled spaces are harmless because each token is trimmed; every value lies
		// inside its letter's range.
		finder.setParametersAsSingleString("   -W 5 -n 7  -p 1 -a 0  -m 5.134 -d 1 -G 32");
	}

	@Test(expected = WrongParameterException.class)
	public void testNoSpaceParameters() throws WrongParameterException {
		// "a0" is read as a two-letter name and rejected before any value check.
		finder.setParametersAsSingleString("   -a0  ");
	}
	
	@Test(expected = WrongParameterException.class)
	public void testWrongParametern() throws WrongParameterException {
		// -n accepts 1 to 200, so 201 is one past the top.
		finder.setParametersAsSingleString("-n 201");
	}

	@Test(expected = WrongParameterException.class)
	public void testWrongParametere() throws WrongParameterException {
		// 0 is below -e's minimum of 1.
		finder.setParametersAsSingleString("-e 0");
	}

	@Test(expected = WrongParameterException.class)
	public void testWrongParameterG() throws WrongParameterException {
		// 51 is one above -G's maximum of 50.
		finder.setParametersAsSingleString("-G 51");
	}

	@Test(expected = WrongParameterException.class)
	public void testWrongParameterd() throws WrongParameterException {
		// -d allows only 1 or 2.
		finder.setParametersAsSingleString("-d 3");
	}

	@Test(expected = WrongParameterException.class)
	public void testWrongParameterr() throws WrongParameterException {
		// A non-numeric value fails the integer range check.
		finder.setParametersAsSingleString("-r abc");
	}
	
	@Test(expected = WrongParameterException.class)
	public void testProhibitedParameterw() throws WrongParameterException {
		finder.setParametersAsSingleString("-w 13");
	}

	@Test(expected = WrongParameterException.class)
	public void testProhibitedParametero() throws WrongParameterException {
		finder.setParametersAsSingleString("-o abc.txt");
	}

	@Test(expected = WrongParameterException.class)
	public void testProhibitedParameterf() throws WrongParameterException {
		finder.setParametersAsSingleString("-f file.zzz");
	}

	@Test(expected = WrongParameterException.class)
	public void testProhibitedParameterb() throws WrongParameterException {
		finder.setParametersAsSingleString("-b /tmp/void.txt");
	}
	
	@Test(expected = WrongParameterException.class)
	public void testProhibitedParametert() throws WrongParameterException {
		// Lowercase t has no case in the switch, unlike T, so it falls to the unknown-parameter
		// branch.
		finder.setParametersAsSingleString("-t 1");
	}
	
}
