/*
 * Step opening a repeat block: it passes its count string, default 4, to Executor.startCiclo,
 * while CommandCicloFine is the step that calls endCiclo at the other end.
 */
package it.calnobex.logo.lang.azione;

import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.engine.LogoExecException;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.CommandNum;

import java.text.ParseException;

import javax.swing.ImageIcon;

public class CommandCicloInizio extends CommandNum {
	private static final long serialVersionUID = 1L;
	private static final transient ImageIcon ICON = new ImageIcon(Command.class.getResource("/img/medium/cmdRepeat.png"));
	/**
	 * Kept as text; startCiclo receives it unparsed.
	 */
	private String iterazioni = "4";

	public  CommandCicloInizio() { }
	
	public String getText() {
		return Main.LABELS.getString("forInitCmd");
	}

	public ImageIcon getIcon() {
		return ICON;
	}
	
	public String getParameter() {
		return iterazioni;
	}
	public void setParameter(String val) {
		iterazioni = val;
	}
	
	public int getMin() {
		return 1;
	}
	/**
	 * Counts from 1 to 999 stay in normal mode; 0, 1000 or a non-integer text make needExpertMode
	 * true.
	 */
	public int getMax() {
		return 999;
	}
	
	public void execute(Executor exe) throws ParseException, LogoExecException {
		exe.startCiclo(iterazioni);
	}
}
