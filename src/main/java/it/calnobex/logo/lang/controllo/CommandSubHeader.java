/*
 * Control command that marks a named sub. It keeps the name given to its constructor for
 * getSubName, shows the text sub with no icon, and does nothing when executed.
 */
package it.calnobex.logo.lang.controllo;

import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;

import javax.swing.ImageIcon;

public class CommandSubHeader extends Command {
    private static final long serialVersionUID = 1L;
    final String subName;
    
    public CommandSubHeader(String n) {
        subName = n;
    }
    @Override
    public String getText() {
        return "sub";
    }
    @Override
    public ImageIcon getIcon() {
        return null;
    }
    public String getSubName() {
        return subName;
    }
    @Override
    public void execute(Executor exe) {
    }
}
