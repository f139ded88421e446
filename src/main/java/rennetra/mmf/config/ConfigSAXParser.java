package rennetra.mmf.config;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import rennetra.mmf.MMF;
import rennetra.mmf.WrongParameterException;
import rennetra.mmf.clusterers.hierarchical.HierarchicalClusterer;
import rennetra.mmf.util.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the MMF configuration file with the JDK's SAX parser. Each setting
 * is an element holding its value as text; a <code>finder</code> element
 * names a motif finder in its <code>name</code> attribute and holds that
 * finder's parameter string. A <code>jaspar</code> element turns JASPAR
 * motifs on. An absent optional setting is null.
 */
public class ConfigSAXParser extends DefaultHandler {

	/** setting name -&gt; trimmed text of its element */
	private final Map<String, String> values = new HashMap<String, String>();

	/** finder identifier -&gt; parameter string, in file order */
	private final Map<String, String> paramMap = new LinkedHashMap<String, String>();

	private final StringBuilder text = new StringBuilder();

	private String finderName;

	private ConfigSAXParser() {
	}

	/**
	 * Reads the configuration file.
	 * @param path path of the XML file
	 * @return configuration data
	 * @throws WrongParameterException if a required setting is missing or a value is wrong
	 */
	public static ConfigData parse(String path) 
		throws IOException, ParserConfigurationException, SAXException, WrongParameterException {
		ConfigSAXParser handler = new ConfigSAXParser();
		SAXParserFactory.newInstance().newSAXParser().parse(new File(path), handler);
		return handler.toConfigData();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if ("finder".equals(qName)) {
			finderName = attributes.getValue("name");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if ("finder".equals(qName)) {
			paramMap.put(finderName, text.toString().trim());
		} else {
			values.put(qName, text.toString().trim());
		}
		text.setLength(0);
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXParseException {
		Logger.err("Configuration file, line %d: %s\n", e.getLineNumber(), e.getMessage());
		throw e;
	}

	private ConfigData toConfigData() throws WrongParameterException {
		ApplicationData app = new ApplicationData();
		app.logLevel = toEnum(Logger.LOG_LEVEL.class, "logLevel");
		app.gcContent = Double.parseDouble(required("gcContent"));
		app.function = toEnum(MMF.DISTRIBUTION_DISTANCE_FUNCTION.class, "function");
		app.consensusFunction = toEnum(MMF.DISTRIBUTION_DISTANCE_FUNCTION.class, "consensusFunction");
		app.type = toEnum(MMF.DISTRIBUTION_TYPE.class, "type");
		app.clusteringType = toEnum(MMF.CLUSTERING_TYPE.class, "clusteringType");
		app.clusteringThresholdType = toEnum(HierarchicalClusterer.THRESHOLD_TYPE.class, "clusteringThresholdType");
		app.clusteringThresholdValue = Double.parseDouble(required("clusteringThresholdValue"));
		app.icThreshold = Double.parseDouble(required("icThreshold"));
		String refinement = values.get("refinementThreshold");
		app.refinementThreshold = refinement == null ? null : Double.valueOf(refinement);
		app.alignmentSize = toInteger("alignmentSize");
		app.logPspmMotifs = Boolean.parseBoolean(values.get("logPspmMotifs"));
		app.logPspmConsensus = Boolean.parseBoolean(values.get("logPspmConsensus"));
		app.species = values.get("species");
		app.userMotifsFile = values.get("userMotifsFile");
		app.userDatabase = values.get("userDatabase");
		app.tmpResultsPath = asDirectory(required("tmpResultsPath"));
		app.verboseHelpPath = values.get("verboseHelpPath");

		FindersData finders = new FindersData();
		finders.motifLength = toInteger("motifLength");
		finders.motifsReported = toInteger("motifsReported");
		String both = values.get("bothStrands");
		finders.bothStrands = both == null ? null : Boolean.valueOf(both);
		finders.paramMap = paramMap;
		// Weeder starts in its own folder, so the finders' path is made absolute.
		finders.findersPath = asDirectory(new File(required("findersPath")).getAbsolutePath());
		finders.weederOnlyBestHalf = Boolean.parseBoolean(values.get("weederOnlyBestHalf"));

		JasparData jaspar = null;
		if (values.containsKey("jaspar")) {
			jaspar = new JasparData();
			jaspar.info = required("info");
			jaspar.annotation = required("annotation");
			jaspar.data = required("data");
			jaspar.classFiltering = Boolean.parseBoolean(values.get("classFiltering"));
			jaspar.expectedClass = values.get("expectedClass");
		}
		return new ConfigData(app, finders, jaspar);
	}

	private String required(String name) throws WrongParameterException {
		String value = values.get(name);
		if (value == null) {
			throw new WrongParameterException("Setting " + name + " missing in the configuration file");
		}
		return value;
	}

	private Integer toInteger(String name) {
		String value = values.get(name);
		return value == null ? null : Integer.valueOf(value);
	}

	private <E extends Enum<E>> E toEnum(Class<E> type, String name) throws WrongParameterException {
		String value = required(name);
		try {
			return Enum.valueOf(type, value);
		} catch (IllegalArgumentException e) {
			throw new WrongParameterException("Wrong value of setting " + name + ": " + value, e);
		}
	}

	/** Paths are joined to file names as they are, so they end with a separator. */
	private static String asDirectory(String path) {
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

}
