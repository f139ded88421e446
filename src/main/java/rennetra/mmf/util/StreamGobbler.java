package rennetra.mmf.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

import rennetra.mmf.finders.MMFRuntimeException;

/**
 * A thread that reads a child process's stream to its end, so that the
 * process never blocks on a full pipe. Each line goes to the Logger and,
 * when an output stream is given, into that stream, which is flushed and
 * closed when the input ends.
 */
public class StreamGobbler extends Thread {

	private final InputStream input;

	private final String type;

	private final OutputStream output;

	/**
	 * @param input stream to be read
	 * @param type label of the stream in the log, e.g. "ERROR" or "OUTPUT"
	 */
	public StreamGobbler(InputStream input, String type) {
		this(input, type, null);
	}

	/**
	 * @param input stream to be read
	 * @param type label of the stream in the log, e.g. "ERROR" or "OUTPUT"
	 * @param output stream every line is copied to, or null
	 */
	public StreamGobbler(InputStream input, String type, OutputStream output) {
		this.input = input;
		this.type = type;
		this.output = output;
	}

	@Override
	public void run() {
		PrintStream copy = output == null ? null : new PrintStream(output);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			String line;
			while ((line = reader.readLine()) != null) {
				Logger.debug("%s> %s\n", type, line);
				if (copy != null) {
					copy.println(line);
				}
			}
		} catch (IOException e) {
			throw new MMFRuntimeException("I/O problem while reading the " + type + " stream", e);
		} finally {
			if (copy != null) {
				copy.close();
			}
		}
	}

}
