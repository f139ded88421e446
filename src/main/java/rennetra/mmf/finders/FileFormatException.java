/*
 * Unchecked parse error that records the file name and the parser's line count at the point of
 * failure, alongside the usual message and cause.
 */
package rennetra.mmf.finders;

public class FileFormatException extends MMFRuntimeException {

	private static final long serialVersionUID = 3331151696899472357L;

	/**
	 * AbstractResultsParser passes its count field here, i.e. the 1-based number of the last line
	 * read.
	 */
	private int line;
	private String fileName;
	
	public FileFormatException(int line, String fileName) {
		this.line = line;
		this.fileName = fileName;
	}
	public FileFormatException(String message, int line, String fileName) {
		super(message);
		this.line = line;
		this.fileName = fileName;
	}

	public FileFormatException(Throwable cause, int line, String fileName) {
		super(cause);
		this.line = line;
		this.fileName = fileName;
	}

	public FileFormatException(String message, Throwable cause, int line, String fileName) {
		super(message, cause);
		this.line = line;
		this.fileName = fileName;
	}
	
	public int getLineNumber() {
		return line;
	}
	
	public String getFileName() {
		return fileName;
	}

}
