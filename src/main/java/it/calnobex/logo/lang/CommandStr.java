/*
 * Adds a free-text parameter to a step and shows it after the label in toString.
 */
package it.calnobex.logo.lang;

public abstract class CommandStr extends Command {
	private static final long serialVersionUID = 1L;

	public CommandStr() { }
	public abstract void setParameter(String val);
	public abstract String getParameter();
	
	public String toString() {
		return getText() + " " + getParameter();
	}
}
