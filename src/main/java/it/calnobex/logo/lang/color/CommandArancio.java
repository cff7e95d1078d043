/*
 * Color command that, when executed, passes the fixed color COL, with components 255, 153 and 0,
 * to the executor's setColor. Its label comes from Main.LABELS under orangeCmd, and its icon is
 * loaded once into a static field.
 */
package it.calnobex.logo.lang.color;

import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;

import java.awt.Color;

import javax.swing.ImageIcon;

@ColorCommand
public class CommandArancio extends Command {
    private static final long serialVersionUID = 1L;
    private static final transient ImageIcon ICON = new ImageIcon(Command.class.getResource("/img/medium/cmdColorOrange.png"));
    public static final Color COL = new Color(0xFF, 0x99, 0x00);
    
    @Override
    public String getText() {
        return Main.LABELS.getString("orangeCmd");
    }
    @Override
    public ImageIcon getIcon() {
        return ICON;
    }
    @Override
    public void execute(Executor exe) {
        exe.setColor(COL);
    }
}
