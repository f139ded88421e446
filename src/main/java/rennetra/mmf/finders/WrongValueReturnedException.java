/*
 * Checked error for an external finder program that exits with a nonzero status, carrying that
 * status and the program identifier.
 */
package rennetra.mmf.finders;

public class WrongValueReturnedException extends MMFException {

	private static final long serialVersionUID = 7223715943614320500L;

	private final int retVal;
	private final String program;
	
	public WrongValueReturnedException(int retVal, String program) {
		this.retVal = retVal;
		this.program = program;
	}
	
	public int getRetVal() {
		return retVal;
	}
	
	public String getProgram() {
		return program;
	}

}
