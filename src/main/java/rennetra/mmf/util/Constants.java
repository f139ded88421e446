/*
 * Keeps application-wide settings in mutable static fields. The three paths stay null until
 * initialize copies them from a ConfigData, so it must run before they are read. The weeder flag
 * and the background distribution start with defaults that initialize replaces.
 */
package rennetra.mmf.util;

import rennetra.mmf.config.ConfigData;

import org.biojava.bio.dist.Distribution;

public class Constants {

    public static final String CONFIG_PATH = "config.xml";

    public static String FINDERS_PATH;

    public static String TMP_RESULTS_DIR;

    public static String VERBOSE_HELP_FILE;

    public static boolean WEEDER_CONSIDER_ONLY_BEST_HALF = true;

    private static Distribution bgDist = BioTools.getDNADistribution(0.499);

    public static void initialize(ConfigData data) {
        FINDERS_PATH = data.getFindersData().getFindersPath();
        TMP_RESULTS_DIR = data.getAppData().getTmpResultsPath();
        VERBOSE_HELP_FILE = data.getAppData().getVerboseHelpPath();
        WEEDER_CONSIDER_ONLY_BEST_HALF = data.getFindersData().isWeederOnlyBestHalf();
        bgDist = BioTools.getDNADistribution(data.getAppData().getGcContent());
    }

    public static Distribution getBgDist() {
        return bgDist;
    }

}
