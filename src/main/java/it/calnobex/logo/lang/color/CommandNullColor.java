/*
 * Command marked as a color command that sets no color: executing it only calls the executor's
 * penUp. Its label uses the penUpCmd key, and its icon is loaded once into a static field.
 */
package it.calnobex.logo.lang.color;

import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;

import javax.swing.ImageIcon;

@ColorCommand
public class CommandNullColor extends Command {
    private static final long serialVersionUID = 1L;
    private static final transient ImageIcon icon = new ImageIcon(Command.class.getResource("/img/medium/cmdColorNull.png"));
    
    @Override
    public String getText() {
        return Main.LABELS.getString("penUpCmd");
    }
    @Override
    public ImageIcon getIcon() {
        return icon;
    }
    @Override
    public void execute(Executor exe) {
        exe.penUp();
    }
}
