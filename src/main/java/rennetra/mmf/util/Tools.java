/*
 * Static helpers used around the program: reading identifier-to-parameter maps from a file or a
 * string, copying a text file to a stream, waiting on a started process while both its output
 * pipes are drained into Logger, drawing a random subset of a list, range-checking numeric strings
 * and taking logarithms in any base. The file readers are closed in finally blocks, so they are
 * released even when reading throws.
 */
package rennetra.mmf.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import rennetra.mmf.WrongParameterException;

public class Tools {

    /**
     * Shared, unseeded generator open to any caller. sublist builds its own Random, so seeding
     * this one does not make sublist repeatable.
     */
    public static Random random = new Random();

    /**
     * If file of given name contains lines of the form
     * "programIdentifier1 param11 param12 ..."
     * "programIdentifier2 param21 param22 ..."
     * put lower-cased programIdentifiers with params into result map.
     * Lines starting with "#" and blank lines are skipped.
     */
    @Deprecated
    public static Map<String, String> readParametersFile(String filename)
            throws FileNotFoundException, IOException {

        Map<String, String> result = new HashMap<String, String>();
        String line;

        BufferedReader bufRead = new BufferedReader(new FileReader(filename));
        try {
            while ((line = bufRead.readLine()) != null) {
                if (line.trim().startsWith("#") || line.trim().equals(""))
                    continue;
                // Splits at the first single whitespace character only, so "finder -n 3" maps
                // "finder" to "-n 3". With two spaces after the identifier, the value keeps a
                // leading space. A repeated identifier keeps only its last line, and an identifier
                // alone on its line maps to the empty string.
                String[] tokens = line.split("\\s", 2);
                String programIdentifier = tokens[0].toLowerCase();
                String paramStr = (tokens.length < 2) ? "" : tokens[1];
                result.put(programIdentifier, paramStr);
            }
        } finally {
            bufRead.close();
        }
        return result;
    }

    @Deprecated
    public static Map<String, String> splitParametersString(String s, String delim) {
        // delim is a regular expression. Each piece splits at its first whitespace into key and
        // value, so "x 1;y" with ";" gives x mapped to "1" and y mapped to null. A later duplicate
        // key overwrites an earlier one.
        String [] tokens = s.split(delim);
        Map<String, String> result = new HashMap<String, String>();

        for (String token : tokens) {
            String [] keyVal = token.split("\\s", 2);
            String val = (keyVal.length == 2) ? keyVal[1] : null;
            result.put(keyVal[0], val);
        }
        return result;
    }

    public static void writeFileToStream(String filename, PrintStream stream) throws IOException {
        // println ends every copied line with the stream's own line separator, and a last line
        // without one gains it.
        BufferedReader bufRead = new BufferedReader(new FileReader(filename));
        String line;

        try {
            while ((line = bufRead.readLine()) != null)
                stream.println(line);
        } finally {
            bufRead.close();
        }
    }


    /**
     * Waits for the already started process proc to finish while
     * appending its outputs to Logger.
     * Intended use:
     *
     *    Process prog = new ProcessBuilder(command).start();
     * int exitValue = Tools.executeProcessAndFlushStreams(prog);
     *
     * @param proc already started process
     * @return exit value
     * @throws InterruptedException if interrupted while waiting
     */
    public static int executeProcessAndFlushStreams(Process proc) throws InterruptedException {
        // Both pipes are drained by separately started threads. A process that fills an undrained
        // pipe can block, and waitFor would then never return.
        StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "ERROR");
        StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT");

        errorGobbler.start();
        outputGobbler.start();
        int exitVal = proc.waitFor();
        // Joining after waitFor ensures all remaining output has been read and logged before the
        // exit value is returned.
        errorGobbler.join();
        outputGobbler.join();
        Logger.debug("ExitValue: %d\n", exitVal);
        return exitVal;
    }

    /**
     * Returns size elements drawn at random without replacement, in draw order, from a copy, so
     * the input list is unchanged. A size of zero or below gives an empty list.
     */
    public static <T> List<T> sublist(int size, List<T> objects) throws WrongParameterException {
        if (size > objects.size())
            throw new WrongParameterException("Input data set too small (" + objects.size() +
                    ", required randoms: " + size + ")");

        List<T> o = new ArrayList<T>(objects);
        List<T> result = new ArrayList<T>();

        Random rand = new Random();
        int index;
        while (size > 0) {
            index = rand.nextInt(o.size());
            result.add(o.get(index));
            // Removes by equality, which with duplicate elements may take out an earlier equal
            // copy rather than the one at index; the pool keeps the same values either way.
            o.remove(o.get(index));
            size--;
        }
        return result;

    }


    /**
     * Bounds are inclusive, so "5" passes for min 5 and max 5. Text that does not parse as an int,
     * including numbers outside the int range, gives false.
     */
    public static boolean isIntegerBetween(String value, int min, int max) {
        try {
            int intval = new Integer(value);
            if (intval < min || intval > max) return false;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isFloatBetween(String value, float min, float max) {
        try {
            float fval = new Float(value);
            if (fval < min || fval > max) return false;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isPositiveFloat(String value) {
        // Also accepts "0", since the range is inclusive. "Infinity" is above Float.MAX_VALUE and
        // is rejected.
        return isFloatBetween(value, 0, Float.MAX_VALUE);
    }

    public static double log(double d, double base) {
        // Change of base: log(8, 2) is ln 8 / ln 2, about 3, subject to floating-point rounding.
        return Math.log(d) / Math.log(base);
    }

    public static double log10(double d) {
        return log(d, 10);
    }

}
