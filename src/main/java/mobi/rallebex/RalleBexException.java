/*
 * Unchecked exception whose four constructors pass straight to RuntimeException; ShellExecutor
 * throws it, wrapping the cause, when waiting on a root shell is interrupted.
 */
package mobi.rallebex;

public class RalleBexException extends RuntimeException {

	private static final long serialVersionUID = 4932881161991589725L;

	public RalleBexException() {
		super();
	}

	public RalleBexException(String detailMessage) {
		super(detailMessage);
	}

	public RalleBexException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public RalleBexException(Throwable throwable) {
		super(throwable);
	}
}
