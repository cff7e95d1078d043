/*
 * Runs a beginner level in which the program must trace the square with corners at (±5, ±5) and
 * come back to where it began, using at most four commands. init limits the palette to movement,
 * paint and loop commands, and drawBG draws the square and puts the turtle on its first corner.
 * executionStarting resets the corner counter, executionStep advances it as corners are reached in
 * order, and executionTerminated judges the run from that counter and the command count.
 */
package it.calnobex.logo.learn.module3;

import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.azione.CommandAvanti;
import it.calnobex.logo.lang.azione.CommandCicloFine;
import it.calnobex.logo.lang.azione.CommandCicloInizio;
import it.calnobex.logo.lang.azione.CommandDestra;
import it.calnobex.logo.lang.azione.CommandPaint;
import it.calnobex.logo.lang.azione.CommandSinistra;
import it.calnobex.logo.lang.color.CommandVerde;
import it.calnobex.logo.lang.penna.CommandPennaPiccola;
import it.calnobex.logo.learn.LMainViev;
import it.calnobex.logo.learn.LearnModule;
import it.calnobex.logo.view.P2Rectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.List;

public class Module extends LearnModule {
	/**
	 * Progress along the route: 0 to 3 means corner STEPS[step] is awaited next, 4 means all four
	 * corners were reached and the return to STEPS[0] is awaited, and 5 means the loop was closed.
	 */
	private int step;
	/**
	 * Corners in the order they must be reached; the first one is both the start and the end of
	 * the route.
	 */
	private static final Point2D.Double[] STEPS = new Point2D.Double[] {
			new Point2D.Double(-5, 5),
			new Point2D.Double(-5, -5),
			new Point2D.Double(5, -5),
			new Point2D.Double(5, 5)
	};
	
	@Override
	public void init(final LMainViev view) {
		super.init(view);
		view.setExpertMode(false);
		view.subEnabled(false);
		view.setListMultiselectionMode(false);
		view.setVisibleCommands(CommandAvanti.class, CommandDestra.class, CommandSinistra.class, 
				CommandPaint.class, CommandCicloInizio.class, CommandCicloFine.class);
		showMsg(labels.getString("levelName"), labels.getString("msgInit"),null);
	}

	@Override
	public void drawBG(final Graphics2D g, final Executor exe) {
		final P2Rectangle bounds = exe.getBounds();
		// The turtle is put on STEPS[0] both before and after drawStep, so the run starts on the
		// first corner whatever position drawStep leaves behind.
		exe.setVirtualPosition(STEPS[0]);
		g.setStroke(CommandPennaPiccola.STROKE);
		g.setColor(DEF_STEP_COLOR);
		drawStep(STEPS, bounds, CommandVerde.COL, DEF_STEP_COLOR, g, exe);
		exe.setVirtualPosition(STEPS[0]);
		g.setColor(Color.RED);
		// The red cross marks the start corner.
		drawX(STEPS[0], bounds, g, exe);
	}

	@Override
	public void executionStarting(final Executor exe, final List<Command> listing) {
		super.executionStarting(exe, listing);
		// Without this reset, a second run would keep the previous run's progress and could pass
		// without tracing anything.
		step = 0;
	}

	@Override
	public void executionStep(final Executor exe, final List<Command> listing) {
		// after all corners have been visited in order, the path must come back to the first one
		if(step == 4 && insideStep(exe.getVirtualPosition(), STEPS[0]) >=0) {
			step++;
		} else if(step < STEPS.length && insideStep(exe.getVirtualPosition(), STEPS[step]) >= 0) {
			step++;
		}
	}

	@Override
	public boolean executionTerminated(final Executor exe, final List<Command> listing) {
		// The length limit is checked first, so a program with more than four commands fails on
		// length even if it closed the square.
		if(countCommands(listing) > 4) {
			showResultMsg(labels.getString("levelName"), labels.getString("msgInit") + MSG_SEPARATOR_FAIL + labels.getString("msgFailSteps"), false);
			return false;
		} else if(step < 5) {
			showResultMsg(labels.getString("levelName"), labels.getString("msgInit") + MSG_SEPARATOR_FAIL + labels.getString("msgFailTarget"), false);
			return false;
		} else {
			showResultMsg(labels.getString("levelName"), labels.getString("msgInit") + MSG_SEPARATOR_OK + labels.getString("msgSuccess"), true);
			return true;
		}
	}
}
