/*
 * Runs a multiplication-table level: a 10 by 10 grid of steps is drawn, and on each step the
 * student must print the product of its row and column. drawBG fills points with the step
 * positions that update needs, so the background must be drawn before a run. executionStarting
 * wraps text commands in LCommandText observers and resets the flags, update records each print,
 * and executionTerminated reports the first failure found.
 */
package it.calnobex.logo.learn.module9;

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
import it.calnobex.logo.view.P2Rectangle;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Module extends LearnModule implements CommandObserver {
	private static final Pattern NUM_P = Pattern.compile("\\d+");
	/**
	 * Step positions indexed row * 10 + column; for example row 2, column 3 (zero-based) is index
	 * 23 at (-6, -10).
	 */
	private final Point2D.Double[] points = new Point2D.Double[100];
	/**
	 * printOut is set when a text is printed outside every step, and printValErr when a printed
	 * number differs from its step's product.
	 */
	private boolean printOut, printValErr;
	/**
	 * One flag per step, set once any number is printed on it, right or wrong.
	 */
	private final boolean[] steps = new boolean[100];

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
	public void drawBG(final Graphics2D g, final Executor exe) {
		final P2Rectangle bounds = exe.getBounds();
		for(int i = 0; i < 10; i++) {
			for(int j = 0; j < 10; j++) {
				// A spacing of 4 starting from -18 gives x and y values -18, -14, and so on up to
				// 18.
				final Point2D.Double p = new Point2D.Double(j * 4 - 18, i * 4 - 18);
				points[i * 10 + j] = p;
				drawStep(p, 4, bounds, DEF_STEP_COLOR, DEF_STEP_COLOR, g, exe);
			}
		}
		g.setColor(DEF_START_COLOR);
		drawX(new Point2D.Double(-19.3, -17.2), bounds, g ,exe);
		exe.setVirtualPosition(new Point2D.Double(-19.3, -17.2));
	}

	@Override
	public void executionStarting(final Executor exe, final List<Command> listing) {
		super.executionStarting(exe, listing);
		for(int i = 0; i < listing.size(); i++) {
			if(listing.get(i) instanceof CommandText) {
				listing.set(i, new LCommandText((CommandText)listing.get(i), this));
			}
		}
		printValErr = false;
		printOut = false;
		for(int i = 0; i < steps.length; i++) {
			steps[i] = false;
		}
	}

	@Override
	public boolean executionTerminated(final Executor exe, final List<Command> listing) {
		boolean values = true;
		for(final boolean b : steps) {
			if(!b) {
				values = false;
				break;
			}
		}
		// The checks run in a fixed order, so printing outside the grid is reported before missing
		// steps, and missing steps before wrong values.
		if(printOut) {
			showResultMsg(labels.getString("levelName"), labels.getString("msgInit") + MSG_SEPARATOR_FAIL + labels.getString("msgFailOut"), false);
			return false;
        } else if(!values) {
			showResultMsg(labels.getString("levelName"), labels.getString("msgInit") + MSG_SEPARATOR_FAIL + labels.getString("msgFailFull"), false);
			return false;
        } else if(printValErr) {
			showResultMsg(labels.getString("levelName"), labels.getString("msgInit") + MSG_SEPARATOR_FAIL + labels.getString("msgFailPos"), false);
			return false;
        } else {
			showResultMsg(labels.getString("levelName"), labels.getString("msgInit") + MSG_SEPARATOR_OK + labels.getString("msgSuccess"), true);
			return true;
        }
	}

	@Override
	public void update(final Command c, final Executor exe) {
		if(c instanceof CommandText) {
			try {
				// A negative index means the position is inside none of the steps.
				final int stepInd = insideStep(exe.getVirtualPosition(), 4, points);
				if(stepInd >= 0) {
					final String valS = exe.parseString(((CommandText)c).getParameter());
					final Matcher m = NUM_P.matcher(valS);
					// A text with no digits on a step neither covers it nor flags an error.
					if(m.find()) {
						final int val = Integer.parseInt(m.group());
						// expected value: product of row and column (1-based)
						final int v = (stepInd / 10 + 1) * (stepInd % 10 + 1);
						if(val != v) {
							printValErr = true;
						}
						// The step counts as covered even when the value was wrong, which is why
						// completeness is checked before value errors.
						steps[stepInd] = true;
					}
				} else {
					printOut = true;
				}
			} catch (final Exception e) {
			}
		}
	}
}
