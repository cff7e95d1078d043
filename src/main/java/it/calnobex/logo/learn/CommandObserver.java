/*
 * Callback that receives a command together with the executor that ran it.
 */
package it.calnobex.logo.learn;

import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;

public interface CommandObserver {
    public void update(Command c, Executor exe);
}
