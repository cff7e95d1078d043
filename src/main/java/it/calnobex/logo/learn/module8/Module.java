/*
 * Runs a level that is passed when the program's text commands print every digit from 0 to 9.
 * executionStarting wraps each text command in LCommandText with this module as observer and
 * clears the flags. update, the observer callback, marks the first number found in each printed
 * text. executionTerminated requires all ten marks and picks the success message by whether any
 * forward command was used.
 */
package it.calnobex.logo.learn.module8;

import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.azione.CommandAvanti;
import it.calnobex.logo.lang.azione.CommandCicloFine;
import it.calnobex.logo.lang.azione.CommandCicloInizio;
import it.calnobex.logo.lang.azione.CommandDestra;
import it.calnobex.logo.lang.azione.CommandPaint;
import it.calnobex.logo.lang.azione.CommandSinistra;
import it.calnobex.logo.lang.azione.CommandText;
import it.calnobex.logo.learn.CommandObserver;
import it.calnobex.logo.learn.LCommandText;
import it.calnobex.logo.learn.LMainViev;
import it.calnobex.logo.learn.LearnModule;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Module extends LearnModule implements CommandObserver {
	private static final Pattern NUM_P = Pattern.compile("\\d+");
	/**
	 * One flag per value from 0 to 9, indexed by the number printed.
	 */
	private final boolean[] values = new boolean[10];
	@Override
	public void init(final LMainViev view) {
		super.init(view);
		view.setExpertMode(true);
		view.subEnabled(true);
		view.setListMultiselectionMode(false);
		view.setVisibleCommands(CommandAvanti.class, CommandDestra.class, CommandSinistra.class, CommandPaint.class, CommandText.class, CommandCicloInizio.class, CommandCicloFine.class);
		showMsg(labels.getString("levelName"), labels.getString("msgInit"), null);
	}
	
	@Override
	public void executionStarting(final Executor exe, final List<Command> listing) {
		super.executionStarting(exe, listing);
		// Only direct elements of the listing are replaced, and the list passed in is changed in
		// place.
		for(int i = 0; i < listing.size(); i++) {
			if(listing.get(i) instanceof CommandText) {
				listing.set(i, new LCommandText((CommandText)listing.get(i), this));
			}
		}
		for(int i = 0; i < values.length; i++) {
			values[i] = false;
		}
	}
	
	@Override
	public boolean executionTerminated(final Executor exe, final List<Command> listing) {
		boolean res = true;
		for(final boolean b : values) {
			if(!b) {
				res = false;
				break;
			}
		}
		if(res) {
			boolean avanti =false;
			// A forward command only changes which success message is shown; it does not affect
			// the result.
			for(final Command c : listing) {
				if(c instanceof CommandAvanti) {
					avanti =true;
					break;
				}
			}
			if(avanti) {
				showResultMsg(labels.getString("levelName"), labels.getString("msgInit") + MSG_SEPARATOR_OK + labels.getString("msgSuccess"), true);
			} else {
				showResultMsg(labels.getString("levelName"), labels.getString("msgInit") + MSG_SEPARATOR_OK + labels.getString("msgSuccessNoAvanti"), true);
			}
        } else {
			showResultMsg(labels.getString("levelName"), labels.getString("msgInit") + MSG_SEPARATOR_FAIL + labels.getString("msgFail"), false);
        }
		return res;
	}
	
	@Override
	public void update(final Command c, final Executor exe) {
		if(c instanceof CommandText) {
			// Any failure, such as evaluating the parameter or a digit run too long for an int, is
			// swallowed and leaves the flags unchanged.
			try {
				final String valS = exe.parseString(((CommandText)c).getParameter());
				final Matcher m = NUM_P.matcher(valS);
				// Only the first run of digits counts: "a7b12" marks 7, "12" is out of range and
				// ignored, and text with no digits marks nothing.
				if(m.find()) {
					final int val = Integer.parseInt(m.group());
					if(val >= 0 && val < values.length) {
						values[val] = true;
					}
				}
			} catch (final Exception e) {
			}
		}
	}
}
