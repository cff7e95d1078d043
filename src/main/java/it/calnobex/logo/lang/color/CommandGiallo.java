/*
 * Color command that, when executed, passes the constant Color.YELLOW to the executor's setColor.
 * Its label comes from Main.LABELS under yellowCmd, and its icon is loaded once into a static
 * field that every instance shares.
 */
package it.calnobex.logo.lang.color;

import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;

import java.awt.Color;

import javax.swing.ImageIcon;

@ColorCommand
public class CommandGiallo extends Command {
    private static final long serialVersionUID = 1L;
    private static final transient ImageIcon ICON = new ImageIcon(Command.class.getResource("/img/medium/cmdColorYellow.png"));
    public static final Color COL = Color.YELLOW;
    
    @Override
    public String getText() {
        return Main.LABELS.getString("yellowCmd");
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
