/*
 * Step that passes its distance string, default 10, to Executor.drawLine when run. The range 1 to
 * 100 only steers needExpertMode: a value such as 150 or a non-integer text is kept unchanged but
 * marks the step as expert.
 */
package it.calnobex.logo.lang.azione;

import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.CommandNum;

import java.text.ParseException;

import javax.swing.ImageIcon;

public class CommandAvanti extends CommandNum {
	private static final long serialVersionUID = 1L;
	private static final transient ImageIcon ICON = new ImageIcon(Command.class.getResource("/img/medium/cmdForward.png"));
	/**
	 * Kept as text, so drawLine receives it without parsing here.
	 */
	private String distanza = "10";

	public  CommandAvanti() { }
	
	public String getText() {
		return Main.LABELS.getString("forwardCmd");
	}

	public ImageIcon getIcon() {
		return ICON;
	}
	
	public String getParameter() {
		return distanza;
	}
	public void setParameter(final String distanza) {
		this.distanza = distanza;
	}
	
	public int getMin() {
		return 1;
	}
	public int getMax() {
		return 100;
	}
	
	public void execute(Executor exe) throws ParseException {
		exe.drawLine(distanza);
	}
}
