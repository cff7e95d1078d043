/*
 * Runs a colouring level with four three-point regions, one near each of (-15,15), (-15,-15),
 * (15,-15) and (15,15). Each region must end up in its own pen colour, using at most twenty
 * commands, and subroutines are allowed. drawBG outlines the regions and puts the turtle on the
 * green start point, and drawFG writes each region's colour command name beside it. Before a run,
 * executionStarting swaps every paint command for one LCommandPaint that knows all twelve points.
 * After the run, executionTerminated reads the canvas image, checks the colour at each point, and
 * then checks the command count.
 */
package it.calnobex.logo.learn.module4;

import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.azione.CommandPaint;
import it.calnobex.logo.lang.color.CommandArancio;
import it.calnobex.logo.lang.color.CommandBlu;
import it.calnobex.logo.lang.color.CommandRosso;
import it.calnobex.logo.lang.color.CommandVerde;
import it.calnobex.logo.lang.penna.CommandPennaPiccola;
import it.calnobex.logo.learn.LCommandPaint;
import it.calnobex.logo.learn.LMainViev;
import it.calnobex.logo.learn.LearnModule;
import it.calnobex.logo.view.P2Rectangle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.List;

public class Module extends LearnModule {
	/**
	 * Each array is drawn as one region by drawStep and checked point by point after the run. The
	 * four arrays mirror one another across the axes.
	 */
	private static final Point2D.Double[] RED = new Point2D.Double[] { 
			new Point2D.Double(-15, 15),
			new Point2D.Double(-15, 5),
			new Point2D.Double(-5, 15) 
	};
	private static final Point2D.Double[] GREEN = new Point2D.Double[] { 
			new Point2D.Double(-15, -5),
			new Point2D.Double(-15, -15),
			new Point2D.Double(-5, -15)
	};
	private static final Point2D.Double[] ORANGE = new Point2D.Double[] { 
			new Point2D.Double(5, -15),
			new Point2D.Double(15, -15),
			new Point2D.Double(15, -5)
	};
	private static final Point2D.Double[] BLUE = new Point2D.Double[] { 
			new Point2D.Double(5, 15),
			new Point2D.Double(15, 5),
			new Point2D.Double(15, 15)
	};
	/**
	 * Label font. A null family name makes Font use the default family.
	 */
	private static final Font FONT = new Font(null, Font.BOLD, 14);

	@Override
	public void init(final LMainViev view) {
		super.init(view);
		view.setExpertMode(false);
		view.subEnabled(true);
		view.setListMultiselectionMode(false);
		view.setVisibleCommands();
		this.showMsg(labels.getString("levelName"), labels.getString("msgInit"), null);
	}

	@Override
	public void drawBG(final Graphics2D g, final Executor exe) {
		final P2Rectangle bounds = exe.getBounds();
		g.setStroke(CommandPennaPiccola.STROKE);
		// Each region is drawn with its pen colour paired with a paler tint of the same hue.
		drawStep(RED, bounds, CommandRosso.COL, new Color(0xff, 0xdc, 0xdc), g, exe);
		drawStep(GREEN, bounds, CommandVerde.COL, new Color(0xf0, 0xff, 0xb4), g, exe);
		drawStep(ORANGE, bounds, CommandArancio.COL, new Color(0xff, 0xeb, 0xcc), g, exe);
		drawStep(BLUE, bounds, CommandBlu.COL, new Color(0xe6, 0xff, 0xf7), g, exe);
		g.setColor(DEF_START_COLOR);
		drawX(GREEN[0], bounds, g, exe);
		// The start point is GREEN[0], (-15,-5). The cross is drawn there and the turtle is placed
		// on it.
		exe.setVirtualPosition(GREEN[0]);
	}

	@Override
	public void drawFG(final Graphics2D g, final Executor exe) {
		// Four virtual units converted to pixels. Each label is shifted that far left and down on
		// screen, where y grows downward, from its anchor.
		final int dist = exe.virtualToReal(4.0);
		g.setColor(Color.BLACK);
		g.setFont(FONT);
		// Anchors are each region's outermost point: RED[0] (-15,15), GREEN[1] (-15,-15),
		// ORANGE[1] (15,-15) and BLUE[2] (15,15).
		Point p = exe.virtualToReal(RED[0]);
		g.drawString(Main.LABELS.getString("redCmd"), p.x-dist, p.y+dist);
		p = exe.virtualToReal(GREEN[1]);
		g.drawString(Main.LABELS.getString("greenCmd"), p.x-dist, p.y+dist);
		p = exe.virtualToReal(ORANGE[1]);
		g.drawString(Main.LABELS.getString("orangeCmd"), p.x-dist, p.y+dist);
		p = exe.virtualToReal(BLUE[2]);
		g.drawString(Main.LABELS.getString("bluCmd"), p.x-dist, p.y+dist);
	}

	@Override
	public void executionStarting(final Executor exe, final List<Command> listing) {
		// One shared instance is built with all twelve points, so every paint command in the
		// program works against the same point set.
		final LCommandPaint paint = new LCommandPaint();
		paint.addSteps(RED);
		paint.addSteps(GREEN);
		paint.addSteps(ORANGE);
		paint.addSteps(BLUE);
		// After the base class has handled the run start, the passed list is edited in place. Each
		// CommandPaint becomes the shared instance, and other commands stay as they are.
		super.executionStarting(exe, listing);
		for (int i = 0; i < listing.size(); i++) {
			if (listing.get(i) instanceof CommandPaint) {
				listing.set(i, paint);
			}
		}
	}

	@Override
	public boolean executionTerminated(final Executor exe, final List<Command> listing) {
		// The colour check reads the canvas pixels as they stand at the end of the run.
		final BufferedImage im = view.getCanvas(null).getImage();
		int comCount = countCommands(listing);
		// Using &= rather than && still calls checkStepColor for every point after a miss, and the
		// flag stays false once any point has the wrong colour.
		boolean color = true;
		for(final Point2D.Double p : RED) {
			color &= checkStepColor(p, CommandRosso.COL.getRGB(), im, exe);
		}
		for(final Point2D.Double p : GREEN) {
			color &= checkStepColor(p, CommandVerde.COL.getRGB(), im, exe);
		}
		for(final Point2D.Double p : ORANGE) {
			color &= checkStepColor(p, CommandArancio.COL.getRGB(), im, exe);
		}
		for(final Point2D.Double p : BLUE) {
			color &= checkStepColor(p, CommandBlu.COL.getRGB(), im, exe);
		}
		// Colour is decided before length. For example, 21 commands with every point correct gives
		// msgFailSteps with 21 passed in, while any wrong colour gives msgFailColor whatever the
		// count.
		if (! color) {
			showResultMsg(labels.getString("levelName"), labels.getString("msgInit") + MSG_SEPARATOR_FAIL + labels.getString("msgFailColor"), false);
			return false;
		} else if (comCount > 20) {
			showResultMsg(labels.getString("levelName"), labels.getString("msgInit") + MSG_SEPARATOR_FAIL + MessageFormat.format(labels.getString("msgFailSteps"),comCount), false);
			return false;
		} else {
			showResultMsg(labels.getString("levelName"), labels.getString("msgInit") + MSG_SEPARATOR_OK + MessageFormat.format(labels.getString("msgSuccess"),comCount), true);
			return true;
		}
	}

}
