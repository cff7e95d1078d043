/*
 * Sets up a level where the student traces a square spiral using forward, turn, text and loop
 * commands. drawBG paints the spiral from LINE as a guide, marks its start with an X and places
 * the executor there. executionTerminated then checks the canvas image against the path, and a
 * failure offers a help button that loads a hint program into the editor.
 */
package it.calnobex.logo.learn.module7;

import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.azione.CommandAvanti;
import it.calnobex.logo.lang.azione.CommandCicloFine;
import it.calnobex.logo.lang.azione.CommandCicloInizio;
import it.calnobex.logo.lang.azione.CommandDestra;
import it.calnobex.logo.lang.azione.CommandSinistra;
import it.calnobex.logo.lang.azione.CommandText;
import it.calnobex.logo.learn.LMainViev;
import it.calnobex.logo.learn.LearnModule;
import it.calnobex.logo.view.P2Rectangle;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

public class Module extends LearnModule {
	/**
	 * Vertices of the guide spiral: consecutive points give 14 segments whose lengths grow by one
	 * from 1 to 14, each turning the same way as the one before; for example (0,-1) to (2,-1) is 2
	 * long and (2,-1) to (2,2) is 3 long.
	 */
	private static final Point2D.Double[] LINE = new Point2D.Double[]{
		new Point2D.Double(0, 0), new Point2D.Double(0, -1), new Point2D.Double(2, -1), new Point2D.Double(2, 2), new Point2D.Double(-2, 2), new Point2D.Double(-2, -3), new Point2D.Double(4, -3), new Point2D.Double(4, 4),
		new Point2D.Double(-4, 4), new Point2D.Double(-4, -5), new Point2D.Double(6, -5), new Point2D.Double(6, 6), new Point2D.Double(-6, 6), new Point2D.Double(-6, -7), new Point2D.Double(8, -7)
	};

    /**
     * Kept as a field so the same action is offered both in the intro message and again after a
     * failed run.
     */
    private Action helpBtn;
	@Override
	public void init(final LMainViev view) {
		super.init(view);
		view.setExpertMode(true);
		view.subEnabled(true);
		view.setListMultiselectionMode(false);
		view.setVisibleCommands(CommandAvanti.class, CommandDestra.class, CommandSinistra.class, CommandText.class, CommandCicloInizio.class, CommandCicloFine.class);
        helpBtn = new AbstractAction(Main.LABELS.getString("helpBtn")) {
			private static final long serialVersionUID=1L;
            {
				putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/img/medium/button-help.png")));
			}

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Here getClass() is the anonymous action class, which is in this package, so
                // hint.mfl resolves beside this module; the hint only replaces the program and is
                // not run.
                try (ObjectInputStream in = new ObjectInputStream(getClass().getResourceAsStream("hint.mfl"))) {
                    final List<Command> list = (List) in.readObject();
                    view.setProgram(list);
                }
				catch (final IOException | ClassNotFoundException e) {
					e.printStackTrace();
				}
            }

        };
        showMsg(labels.getString("levelName"), labels.getString("msgInit"), null, helpBtn);
	}
	
	@Override
	public void drawBG(final Graphics2D g, final Executor exe) {
		final P2Rectangle bounds = exe.getBounds();
		g.setStroke(new BasicStroke(2));
		g.setColor(DEF_GUIDE_COLOR);
		// Starts at 1 so each pass joins a point to its predecessor, drawing 14 segments for 15
		// points.
		for(int i = 1; i < LINE.length; i++) {
			drawLine(LINE[i - 1], LINE[i], bounds, g, exe);
		}
		g.setColor(DEF_START_COLOR);
		drawX(LINE[0], 0.4, bounds, g, exe);
		exe.setVirtualPosition(LINE[0]);
	}
	
	@Override
	public boolean executionTerminated(final Executor exe, final List<Command> listing) {
		if(!checkPath(view.getCanvas(null).getImage())) {
			showResultMsg(labels.getString("levelName"), labels.getString("msgInit") + MSG_SEPARATOR_FAIL + labels.getString("msgFail"), false, helpBtn);
			return false;
        } else {
			showResultMsg(labels.getString("levelName"), labels.getString("msgInit") + MSG_SEPARATOR_OK + labels.getString("msgSuccess"), true);
			return true;    
        }
	}
}
