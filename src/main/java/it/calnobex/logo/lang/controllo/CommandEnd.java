/*
 * Control command shown as the plain text end, with no icon. Executing it calls the executor's
 * endProgram, which may throw LogoExecException.
 */
package it.calnobex.logo.lang.controllo;

import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.engine.LogoExecException;
import it.calnobex.logo.lang.Command;

import javax.swing.ImageIcon;

public class CommandEnd extends Command {
    private static final long serialVersionUID = 1L;
    
    @Override
    public String getText() {
        return "end";
    }
    @Override
    public ImageIcon getIcon() {
        return null;
    }
    @Override
    public void execute(Executor exe) throws LogoExecException {
        exe.endProgram();
    }
}
