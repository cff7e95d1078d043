/*
 * Step that passes its free text, default empty, to Executor.writeText when run; as a CommandStr
 * it shows the text after its label and, keeping Command's default, never needs expert mode.
 */
package it.calnobex.logo.lang.azione;

import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.CommandStr;

import java.text.ParseException;

import javax.swing.ImageIcon;

public class CommandText extends CommandStr {
	private static final long serialVersionUID = 1L;
	private static final transient ImageIcon ICON = new ImageIcon(Command.class.getResource("/img/medium/cmdText.png"));
	/**
	 * Kept as the raw string; this class does no parsing of it.
	 */
	private String text = "";

	public  CommandText()  { }
	
	public void setParameter(String val) {
		text = val;
	}
	public String getParameter() {
		return text;
	}
	
	public String getText() {
		return Main.LABELS.getString("textCmd");
	}
	
	public ImageIcon getIcon() {
		return ICON;
	}
	
	public void execute(Executor exe) throws ParseException {
		exe.writeText(text);
	}
}
