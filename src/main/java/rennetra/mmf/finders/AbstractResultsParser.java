/*
 * Shared line reader for parsers of finder result files. The constructor opens the file, and
 * readln moves one line into the shared line field and bumps count. parseFile reads the first
 * line, then calls the subclass's parseMotif until it returns null, collecting each motif.
 * Subclasses inspect line directly and report errors through the wrongFormat helpers, each of
 * which throws. parseFile closes the reader when it finishes, so a later read on the same instance
 * fails with an IOException.
 */
package rennetra.mmf.finders;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rennetra.mmf.motif.Motif;
import rennetra.mmf.util.Logger;

import org.biojavax.bio.seq.RichSequence;

public abstract class AbstractResultsParser implements ResultsParserI {

	protected String fileName;
	protected BufferedReader bufRead;
	/**
	 * Number of readln calls so far, which is the 1-based number of the line now in line; the call
	 * that hits end of file still increments it.
	 */
	protected int count;
	protected String line = null;
	/**
	 * Index for the next motif; subclasses read it and increment it themselves.
	 */
	protected int motifIndex = 0;

	protected AbstractResultsParser(String resultsFile) throws MMFException {
		count = 0;
		try {
			bufRead = new BufferedReader(new FileReader(resultsFile));
			fileName = resultsFile;
		} catch (FileNotFoundException e) {
			throw new MMFException("Temporary file " + resultsFile + " not found.", e);	
		}
	}

	/**
	 * @return returns last read line or null on EOF
	 */
	protected String readln() {
		try {
			line = bufRead.readLine();
		} catch (IOException e) {
			throw new MMFRuntimeException("I/O problem while reading line from " + fileName, e);
		}
		count++;
		return line;
	}

	protected abstract Motif parseMotif(Map<String, RichSequence> seqMap) throws MMFException;

	public List<Motif> parseFile(Map<String, RichSequence> seqMap) throws MMFException {
		Logger.info("Parsing file: %s\n", fileName);
		List<Motif> motifsList = new ArrayList<Motif>();
		// Fills line before the first parseMotif call, which expects a current line already in
		// place.
		readln();
		Motif motif;
		try {
			while ((motif = parseMotif(seqMap)) != null) {
				motifsList.add(motif);
			}
		} finally {
			// Runs even when parseMotif throws; if closing fails, its MMFRuntimeException replaces
			// any exception already propagating.
			clean();
		}
		return motifsList;
	}

	protected void wrongFormat() throws FileFormatException  {
		throw new FileFormatException(count, fileName);
	}

	protected void wrongFormat(String expected) throws FileFormatException  {
		throw new FileFormatException("Expected: " + expected, count, fileName);
	}

	protected void wrongFormat(String expected, String found) throws FileFormatException  {
		throw new FileFormatException("Expected: " + expected + ", found: " + found, count, fileName);
	}

	private void clean() {
		if (bufRead != null) {
			try {
				bufRead.close();
			} catch (IOException e) {
				throw new MMFRuntimeException("I/O problem while closing file " + fileName, e);
			}
		}
	}

}
