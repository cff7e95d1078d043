/*
 * Step that hands its free text, default empty, to Executor.letVar when run. needExpertMode
 * returns true whatever the text holds, so this step always counts as expert.
 */
package it.calnobex.logo.lang.azione;

import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.engine.LogoExecException;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.CommandStr;

import java.text.ParseException;

import javax.swing.ImageIcon;

public class CommandLetVar extends CommandStr {
	private static final long serialVersionUID = 1L;
	private static final transient ImageIcon ICON = new ImageIcon(Command.class.getResource("/img/medium/cmdLet.png"));
	/**
	 * Starts empty, so a new step passes an empty string to letVar until setParameter is called.
	 */
	private String text = "";

	public  CommandLetVar()  { }
	
	public void setParameter(String val) {
		text = val;
	}
	public String getParameter() {
		return text;
	}
	
	public String getText() {
		return Main.LABELS.getString("letCmd");
	}
	
	public ImageIcon getIcon() {
		return ICON;
	}
	
	public boolean needExpertMode() {
		return true;
	}

	public void execute(Executor exe) throws ParseException, LogoExecException {
		exe.letVar(text);
	}
}
