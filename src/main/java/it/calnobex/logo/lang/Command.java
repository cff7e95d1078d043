/*
 * Base type for one program step: each subclass supplies its label, its icon and the Executor call
 * it makes, and toString shows the label. clone returns a shallow field copy, or null if cloning
 * fails.
 */
package it.calnobex.logo.lang;

import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.engine.LogoExecException;

import java.io.Serializable;
import java.text.ParseException;

import javax.swing.ImageIcon;

public abstract class Command implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	public Command() { }
	public abstract String getText();
	public abstract ImageIcon getIcon();
	public abstract void execute(Executor exe) throws ParseException, LogoExecException;
	
	public boolean needExpertMode() {
		return false;
	}
	
	public String toString() {
		return getText();
	}
	public Command clone() {
		try {
			return (Command)super.clone();
		} catch (CloneNotSupportedException e) { }
		return null;
	}
	
}
