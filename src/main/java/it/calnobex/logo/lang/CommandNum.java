/*
 * Adds a string parameter with an int range to a step; needExpertMode is true when the parameter
 * does not parse as an int or lies outside getMin to getMax, such as 150 for a range 1 to 100.
 */
package it.calnobex.logo.lang;

public abstract class CommandNum extends Command {
	private static final long serialVersionUID = 1L;

	public CommandNum() { }
	public abstract void setParameter(String val);
	public abstract String getParameter();
	public abstract int getMin();
	public abstract int getMax();

	public boolean needExpertMode() {
		try {
			int valInt = Integer.parseInt(getParameter());
			return valInt < getMin() || valInt > getMax();
		} catch(Exception e) {
			return true;
		}
	}
	
	public String toString() {
		return getText() + " " + getParameter();
	}
}
