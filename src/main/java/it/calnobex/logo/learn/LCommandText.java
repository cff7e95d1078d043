/*
 * Text command that copies the parameter of an existing text command. After running the normal
 * text command, it notifies the observer, if one was given, passing itself and the executor.
 */
package it.calnobex.logo.learn;

import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.azione.CommandText;

import java.text.ParseException;

public class LCommandText extends CommandText {
    private static final long serialVersionUID = 1L;
    private final CommandObserver observer;

    public LCommandText(CommandText c, CommandObserver o) {
        setParameter(c.getParameter());
        observer = o;
    }
    
    @Override
    public void execute(Executor exe) throws ParseException {
        super.execute(exe);
        if (observer != null) {
            observer.update(this, exe);
        }
    }
}
