/*
 * Wraps an execution failure with an int position, kept in pos and returned by getLocation,
 * alongside the message and cause.
 */
package it.calnobex.logo.engine;

public class LogoExecException extends Exception {
	private static final long serialVersionUID = 1L;
	final int pos;
	public LogoExecException(String msg, Throwable cause, int pos) {
		super(msg, cause);
		this.pos = pos;
	}
	public LogoExecException(Throwable cause, int pos) {
		super(cause);
		this.pos = pos;
	}
	public int getLocation() {
		return pos;
	}
}
