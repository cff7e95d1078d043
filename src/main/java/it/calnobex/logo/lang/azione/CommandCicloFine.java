/*
 * Step closing a repeat block: when run it only calls Executor.endCiclo, and since it has no
 * parameter and keeps Command's default, it never needs expert mode.
 */
package it.calnobex.logo.lang.azione;

import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.engine.LogoExecException;
import it.calnobex.logo.lang.Command;

import javax.swing.ImageIcon;

public class CommandCicloFine extends Command {
	private static final long serialVersionUID = 1L;
	private static final transient ImageIcon ICON = new ImageIcon(Command.class.getResource("/img/medium/cmdEndRepeat.png"));

	public  CommandCicloFine() { }
	
	public String getText() {
		return Main.LABELS.getString("forEndCmd");
	}
	
	public ImageIcon getIcon() {
		return ICON;
	}

	public void execute(Executor exe) throws LogoExecException {
		exe.endCiclo();
	}
}
