/*
 * Pen command that, when executed, gives the executor a shared BasicStroke of width 7 through
 * setPen, between the widths 3 and 11 of the other pen commands. Its label uses the mediumPenCmd
 * key, and its icon loads once.
 */
package it.calnobex.logo.lang.penna;

import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;

import java.awt.BasicStroke;
import java.awt.Stroke;

import javax.swing.ImageIcon;

public class CommandPennaMedia extends Command {
    private static final long serialVersionUID = 1L;
    private static final transient ImageIcon ICON = new ImageIcon(Command.class.getResource("/img/medium/cmdPenMedium.png"));
    public static final Stroke STROKE = new BasicStroke(7);
    
    @Override
    public String getText() {
        return Main.LABELS.getString("mediumPenCmd");
    }
    @Override
    public ImageIcon getIcon() {
        return ICON;
    }
    @Override
    public void execute(Executor exe) {
        exe.setPen(STROKE);
    }
}
