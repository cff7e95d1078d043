/*
 * Runs a colouring level in which four 10-by-10 squares, one per quadrant between ±5 and ±15, must
 * each be filled with their own pen colour using at most twenty commands, and subroutines are
 * allowed. Before a run, every paint command is swapped for one LCommandPaint holding all sixteen
 * corners. After the run, the canvas colour is checked at each corner, and only then is the
 * command count checked. The turtle starts at ORANGE[0]. A help action is offered in the opening
 * message and in both failure messages, and it loads a ready-made hint program into the editor.
 */
package it.calnobex.logo.learn.module5;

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
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

public class Module extends LearnModule {
	/**
	 * Corners of each square in drawing order. RED runs (-15,15), (-15,5), (-5,5), (-5,15), which
	 * bounds x from -15 to -5 and y from 5 to 15; the other squares are its mirror images in the
	 * other quadrants.
	 */
	private static final Point2D.Double[] RED = new Point2D.Double[] { 
			new Point2D.Double(-15, 15),
			new Point2D.Double(-15, 5),
			new Point2D.Double(-5, 5),
			new Point2D.Double(-5, 15) 
	};
	private static final Point2D.Double[] GREEN = new Point2D.Double[] { 
			new Point2D.Double(-15, -5),
			new Point2D.Double(-15, -15),
			new Point2D.Double(-5, -15),
			new Point2D.Double(-5, -5)
	};
	private static final Point2D.Double[] ORANGE = new Point2D.Double[] { 
			new Point2D.Double(5, -5),
			new Point2D.Double(5, -15),
			new Point2D.Double(15, -15),
			new Point2D.Double(15, -5)
	};
	private static final Point2D.Double[] BLUE = new Point2D.Double[] { 
			new Point2D.Double(5, 15),
			new Point2D.Double(5, 5),
			new Point2D.Double(15, 5),
			new Point2D.Double(15, 15)
	};
	private static final Font FONT = new Font(null, Font.BOLD, 14);
	
	/**
	 * Set in init and handed on by executionTerminated to the failure messages, so it is null
	 * there if init has not run.
	 */
	private Action helpBtn;
	
	@Override
	public void init(final LMainViev view) {
		super.init(view);
		view.setExpertMode(false);
		view.subEnabled(true);
		view.setListMultiselectionMode(false);
		view.setVisibleCommands();
		// Inside the anonymous action, getClass() resolves resources against that class. The icon
		// uses an absolute path from the resource root.
		helpBtn = new AbstractAction(Main.LABELS.getString("helpBtn")) {
			private static final long serialVersionUID = 1L;
			{ 
				putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/img/medium/button-help.png")));
			}
			@Override
			public void actionPerformed(ActionEvent ae) {
				// loads the bundled hint program into the editor
				try(final ObjectInputStream in = new ObjectInputStream(getClass().getResourceAsStream("hint.mfl"))){
					// The hint is a Java-serialized command list found by a relative resource
					// name, so it is looked up in this class's package.
					List<Command> list = (List<Command>) in.readObject();
					view.setProgram(list);
					// Once the program is replaced, the editor is switched to subroutine 1.
					view.setSelectedSub(1);
				} catch (IOException | ClassNotFoundException e) {
					// Read and class errors only print a stack trace, and the editor keeps its
					// current program because setProgram is not reached.
					e.printStackTrace();
				}
			}
		};
		// Passing helpBtn makes the hint reachable from the opening message.
		this.showMsg(labels.getString("levelName"), labels.getString("msgInit"), null, helpBtn);
	}

	@Override
	public void drawBG(final Graphics2D g, final Executor exe) {
		final P2Rectangle bounds = exe.getBounds();
		g.setStroke(CommandPennaPiccola.STROKE);
		drawStep(RED, bounds, CommandRosso.COL, new Color(0xff, 0xdc, 0xdc), g, exe);
		drawStep(GREEN, bounds, CommandVerde.COL, new Color(0xf0, 0xff, 0xb4), g, exe);
		drawStep(ORANGE, bounds, CommandArancio.COL, new Color(0xff, 0xeb, 0xcc), g, exe);
		drawStep(BLUE, bounds, CommandBlu.COL, new Color(0xe6, 0xff, 0xf7), g, exe);
		g.setColor(DEF_START_COLOR);
		// The run starts at ORANGE[0], (5,-5), the corner of the orange square nearest the origin.
		drawX(ORANGE[0], bounds, g, exe);
		exe.setVirtualPosition(ORANGE[0]);
	}

	@Override
	public void drawFG(final Graphics2D g, final Executor exe) {
		final int dist = exe.virtualToReal(4.0);
		g.setColor(Color.BLACK);
		g.setFont(FONT);
		Point p = exe.virtualToReal(RED[0]);
		g.drawString(Main.LABELS.getString("redCmd"), p.x-dist, p.y+dist);
		p = exe.virtualToReal(GREEN[1]);
		g.drawString(Main.LABELS.getString("greenCmd"), p.x-dist, p.y+dist);
		// Labels sit at each square's outer corner: RED[0] (-15,15), GREEN[1] (-15,-15), ORANGE[2]
		// (15,-15) and BLUE[3] (15,15). Each label is moved four virtual units left and down on
		// screen.
		p = exe.virtualToReal(ORANGE[2]);
		g.drawString(Main.LABELS.getString("orangeCmd"), p.x-dist, p.y+dist);
		p = exe.virtualToReal(BLUE[3]);
		g.drawString(Main.LABELS.getString("bluCmd"), p.x-dist, p.y+dist);
	}

	@Override
	public void executionStarting(final Executor exe, final List<Command> listing) {
		// One shared instance holds all sixteen corners, so whichever paint command runs, it knows
		// every square.
		final LCommandPaint paint = new LCommandPaint();
		paint.addSteps(RED);
		paint.addSteps(GREEN);
		paint.addSteps(ORANGE);
		paint.addSteps(BLUE);
		super.executionStarting(exe, listing);
		// Every CommandPaint in the passed list is replaced in place by the same instance, after
		// the base class has handled the run start.
		for (int i = 0; i < listing.size(); i++) {
			if (listing.get(i) instanceof CommandPaint) {
				listing.set(i, paint);
			}
		}
	}

	@Override
	public boolean executionTerminated(final Executor exe, final List<Command> listing) {
		final BufferedImage im = view.getCanvas(null).getImage();
		int comCount = countCommands(listing);
		// Using &= calls checkStepColor on all sixteen corners even after one fails, and a single
		// miss keeps the flag false.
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
		// Both failure messages carry the help action and the success message does not. A wrong
		// colour is reported even when the program is also too long.
		if (! color) {
			showResultMsg(labels.getString("levelName"), labels.getString("msgInit") + MSG_SEPARATOR_FAIL + labels.getString("msgFailColor"), false, helpBtn);
			return false;
		} else if (comCount > 20) {
			showResultMsg(labels.getString("levelName"), labels.getString("msgInit") + MSG_SEPARATOR_FAIL + MessageFormat.format(labels.getString("msgFailSteps"),comCount), false, helpBtn);
			return false;
		} else {
			// For example, a correct fill in 18 commands reports success with 18 passed into
			// msgSuccess.
			showResultMsg(labels.getString("levelName"), labels.getString("msgInit") + MSG_SEPARATOR_OK + MessageFormat.format(labels.getString("msgSuccess"),comCount), true);
			return true;
		}
	}

}
