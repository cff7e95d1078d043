/*
 * Step that turns right by its angle string, default 90 degrees, through Executor.turnRight. Its
 * display depends on the mode: expert mode shows the stored angle, otherwise toString rescales it
 * to MainView's full-turn unit.
 */
package it.calnobex.logo.lang.azione;

import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.CommandNum;
import it.calnobex.logo.view.MainView;

import java.text.ParseException;

import javax.swing.ImageIcon;

public class CommandDestra extends CommandNum {
	private static final long serialVersionUID = 1L;
	private static final transient ImageIcon ICON = new ImageIcon(Command.class.getResource("/img/medium/cmdRight.png"));
	private String angolo = "90";

	public  CommandDestra() { }
	
	public String getText() {
		return Main.LABELS.getString("rightCmd");
	}

	public ImageIcon getIcon() {
		return ICON;
	}
	
	public void setParameter(String val) {
		angolo = val;
	}
	public String getParameter() {
		return angolo;
	}
	
	public int getMin() {
		return 0;
	}
	public int getMax() {
		return 360;
	}
	
	public void execute(Executor exe) throws ParseException {
		exe.turnRight(angolo);
	}

	public String toString() {
		if (MainView.getExpertMode())
			return getText() + " " + angolo;
		// Rounds angle times getAngoloGiro over 360: an angle of 90 with getAngoloGiro at 12 shows
		// 3. Integer.parseInt throws NumberFormatException if the angle is not plain integer text.
		return getText() + " " + Math.round(Integer.parseInt(angolo)*MainView.getAngoloGiro()/360f);
	}
}
