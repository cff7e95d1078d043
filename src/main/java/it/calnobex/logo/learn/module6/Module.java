/*
 * Shows this level's intro as a completed result, then deserializes a command list from the
 * resource fiore3.mfl beside this class and runs it, so the student just watches; no command
 * classes are passed to the palette and every run is accepted.
 */
package it.calnobex.logo.learn.module6;

import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.learn.LMainViev;
import it.calnobex.logo.learn.LearnModule;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class Module extends LearnModule {
	@Override
	public void init(final LMainViev view) {
		super.init(view);
		view.setExpertMode(false);
		view.subEnabled(true);
		view.setListMultiselectionMode(false);
		view.setVisibleCommands();
		view.levelCompleted();
		showResultMsg(labels.getString("levelName"), labels.getString("msgInit"), true);
		// On a read or class failure the stack trace is printed and nothing is loaded or run.
		try (ObjectInputStream in = new ObjectInputStream(getClass().getResourceAsStream("fiore3.mfl"))) {
			final List<Command> list = (List<Command>)in.readObject();
			view.setProgram(list);
			view.runProgram();
		} catch (final IOException | ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean executionTerminated(final Executor exe, final List<Command> listing) {
		return true;
	}
}
