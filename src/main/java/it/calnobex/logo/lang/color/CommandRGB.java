/*
 * Expert-mode color command whose color is a free-text parameter rather than a constant. The text
 * is kept in col and read and written through getParameter and setParameter. On execution it is
 * handed unparsed to the executor's setColor, which may throw ParseException or LogoExecException.
 */
package it.calnobex.logo.lang.color;

import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.engine.LogoExecException;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.CommandStr;

import java.text.ParseException;

import javax.swing.ImageIcon;

@ColorCommand
public class CommandRGB extends CommandStr {
    private static final long serialVersionUID = 1L;
    private static final transient ImageIcon ICON = new ImageIcon(Command.class.getResource("/img/medium/cmdColorRGB.png"));
    /**
     * This default holds until setParameter replaces it; any string is accepted here and is only
     * checked when the command executes.
     */
    public String col = "120, 90, 70";
    
    @Override
    public String getText() {
        return Main.LABELS.getString("rgbCmd");
    }
    @Override
    public ImageIcon getIcon() {
        return ICON;
    }
    @Override
    public boolean needExpertMode() {
        return true;
    }
    @Override
    public void setParameter(String val) {
        col = val;
    }
    @Override
    public String getParameter() {
        return col;
    }
    @Override
    public void execute(Executor exe) throws ParseException, LogoExecException {
        exe.setColor(col);
    }
}
