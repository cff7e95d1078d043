/*
 * Base for level modules. It holds the level number, the owning LMainViev and the module's labels,
 * and provides message dialogs with sounds plus drawing and checking helpers in virtual
 * coordinates. LMainViev creates a module, calls setlevel and then init, and routes
 * executionStarting, executionStep, executionTerminated, drawBG and drawFG to it. Only
 * executionTerminated must be implemented; its result says whether the level was passed. Drawing
 * helpers convert virtual points through the Executor and widen the P2Rectangle they are given by
 * the pixels they touch.
 */
package it.calnobex.logo.learn;

import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.controllo.CommandEnd;
import it.calnobex.logo.lang.controllo.CommandSubHeader;
import it.calnobex.logo.view.P2Rectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.ResourceBundle;

import javafx.scene.media.AudioClip;

import javax.swing.Action;

public abstract class LearnModule {
	/**
	 * Side, in virtual units, of the square steps the step helpers draw and test.
	 */
	protected static final double DEF_STEP_SIZE = 10;
	protected static final Color DEF_STEP_COLOR = new Color(230, 255, 204);
	protected static final Color DEF_START_COLOR = new Color(255, 51, 0);
	protected static final Color DEF_TARGET_COLOR = new Color(64, 224, 208);
	protected static final Color DEF_GUIDE_COLOR = new Color(68, 226, 210);
	protected static final double DEF_TARGET_RADIUS = 1.75;
	/**
	 * Open a padded HTML div with a coloured background to end a message; success and failure use
	 * different colours.
	 */
	protected static final String MSG_SEPARATOR_OK = "<br><br><div style='background-color: #cef8da; padding: 8px;'>";
	protected static final String MSG_SEPARATOR_FAIL = "<br><br><div style='background-color: #f0fd44; padding: 8px;'>";

	/**
	 * Looked up from the concrete module's package, so each module package supplies its own
	 * LabelsBundle.
	 */
	protected final ResourceBundle labels = ResourceBundle.getBundle(getClass().getPackage().getName() + ".LabelsBundle");
	protected LMainViev view;
	private int level;
	
	protected LearnModule() {
	}
	
	public void setlevel(int lev) {
		level = lev;
	}
	
	public int getlevel() {
		return level;
	}
	
	public void init(LMainViev view) {
	    try {
			// Any failure to load or play the sound is ignored, and the level starts silently.
			AudioClip plonkSound = new AudioClip(LearnModule.class.getResource("sounds/init.mp3").toString());
			plonkSound.play();
	    } catch (Throwable e) { }
		// view is set only here, so the message methods need init to have run; a subclass that
		// overrides init must call super.init.
		this.view = view;
		view.cleanListing();
		view.getCanvas(null).clearListing();
		view.getCanvas(null).fit();
	}
	
	public final void showMsg(String title, String msg, String scrollTo) {
		// The dialog is shared, so each show replaces the title, the text and any button added by
		// the previous one.
		DLGMessage msgDlg = alterMsg(title, msg, scrollTo);
		msgDlg.setVisible(true);
	}
	
	public final void showMsg(String title, String msg, String scrollTo, Action btn) {
		DLGMessage msgDlg = alterMsg(title, msg, scrollTo);
		msgDlg.addButton(btn);
		msgDlg.setVisible(true);
	}
	
	public final void showResultMsg(String title, String msg, boolean success) {
		showResultMsg(title, msg, success, null);
	}
	
	public final void showResultMsg(String title, String msg, boolean success, Action btn) {
	    try {
	    		// Unlike in init, a sound failure here is printed. The text is scrolled to "ok" or
	    		// "ko", and a pass enables the next button regardless of maxLevel.
	    		AudioClip plonkSound = new AudioClip(LearnModule.class.getResource(success ? "sounds/success.mp3" : "sounds/fail.mp3").toString());
	    		plonkSound.play();
	    } catch (Throwable e) { 
	    		e.printStackTrace(); }
		DLGMessage msgDlg = alterMsg(title, msg, success ? "ok" : "ko");
		if(btn != null) {
			msgDlg.addButton(btn);
		}
		if(success) {
			msgDlg.nextBtnActive(true);
		}
		msgDlg.setVisible(true);
	}

	
	public final void showMsg() {
		// Reopens the dialog with whatever it last held.
		DLGMessage msgDlg = view.getDLGMessage();
		msgDlg.setVisible(true);
	}
	
	private DLGMessage alterMsg(String title, String msg, String scrollTo) {
		DLGMessage msgDlg = view.getDLGMessage();
		msgDlg.removeAddedButton();
		msgDlg.setTitle(title);
		msgDlg.setText(msg, scrollTo);
		return msgDlg;
	}
		
	public void executionStarting(Executor exe, List<Command> listing) {
		// Resets the dialog to the level's intro text without showing it, so a later showMsg()
		// shows that text.
		alterMsg(labels.getString("levelName"), labels.getString("msgInit"), null);
	}

	public void executionStep(Executor exe, List<Command> listing) { }

	public abstract boolean executionTerminated(Executor exe, List<Command> listing);
	
	public void drawBG(Graphics2D g, Executor exe) { }
	
	public void drawFG(Graphics2D g, Executor exe) { }

	protected static void drawStep(Point2D.Double p, P2Rectangle bounds, Color fg, Color bg, Graphics g, Executor exe) {
		drawStep(p, DEF_STEP_SIZE, bounds, fg, bg, g, exe);
	}

	protected static void drawStep(Point2D.Double p, double stepSize, P2Rectangle bounds, Color fg, Color bg, Graphics g, Executor exe) {
		// For stepSize 10, the square starts 4.8 units up and left of p, is 9.6 units wide, and
		// has corner arcs of about 3.03 units, so it is centred on p with a small gap between
		// neighbouring steps.
		Point2D.Double pOrig = new Point2D.Double(p.x - (stepSize / 2 - .2), p.y - (stepSize / 2 - .2));
		Point p1 = exe.virtualToReal(pOrig);
		int size = exe.virtualToReal(stepSize - .4);
		int radious = exe.virtualToReal(stepSize / 3.3);
		g.setColor(bg);
		g.fillRoundRect(p1.x, p1.y, size, size, radious, radious); 
		g.setColor(fg);
		g.drawRoundRect(p1.x, p1.y, size, size, radious, radious);
		// bounds gets a 2-pixel margin: the top-left corner moved up and left by 2, then the
		// bottom-right corner plus 2.
		p1.translate(-2, -2);
		bounds.add(p1);
		p1.translate(size + 4, size + 4);
		bounds.add(p1);
	}

	protected static  void drawStep(Point2D.Double[] ps, P2Rectangle bounds, Color fg, Color bg, Graphics g, Executor exe) {
		for (Point2D.Double p : ps) {
			drawStep(p, bounds, fg, bg, g, exe);
		}
	}

	protected static void drawX(Point2D.Double p, P2Rectangle bounds, Graphics2D g, Executor exe) {
		drawX(p, 1, bounds, g, exe);
	}

	protected static void drawX(Point2D.Double p, double size, P2Rectangle bounds, Graphics2D g, Executor exe) {
		// Two diagonals from p - size to p + size; the default size 1 gives a cross 2 units wide.
		drawLine(new Point2D.Double(p.x - size, p.y - size), new Point2D.Double(p.x + size, p.y + size), bounds, g, exe);
		drawLine(new Point2D.Double(p.x + size, p.y - size), new Point2D.Double(p.x - size, p.y + size), bounds, g, exe);
	}

	protected static void drawCircle(Point2D.Double p, double rad, P2Rectangle bounds, Graphics2D g, Executor exe) {
		Point pc = exe.virtualToReal(p);
		int diam = exe.virtualToReal(rad * 2);
		pc.translate(-diam / 2, -diam / 2);
		// Fills with the Graphics' current colour. Only the two outer corners of the disc's square
		// go into bounds.
		g.fillOval(pc.x, pc.y, diam, diam);
		bounds.add(pc);
		pc.translate(diam, diam);
		bounds.add(pc);
	}

	protected static void drawLine(Point2D.Double p1v, Point2D.Double p2v, P2Rectangle bounds, Graphics g, Executor exe) {
		Point p1 = exe.virtualToReal(p1v);
		Point p2 = exe.virtualToReal(p2v);
		g.drawLine(p1.x, p1.y, p2.x, p2.y);
		bounds.add(p1);
		bounds.add(p2);
	}
	
	protected static int countCommands(List<Command> listing) {
		int count = 0;
		for (Command c : listing) {
			// End and sub-header markers aren't counted: a sub header, three commands and an end
			// give 3.
			if (c instanceof CommandEnd || c instanceof CommandSubHeader) {
				continue;
			}
			count++;
		}
		return count;
	}

	protected static boolean checkStepColor(Point2D.Double p, int colorRGB, BufferedImage im, Executor exe) {
		int col = 0;
		Point2D.Double pOrig = new Point2D.Double(p.x - (DEF_STEP_SIZE / 2 - .2), p.y - (DEF_STEP_SIZE / 2 - .2));
		Point p1 = exe.virtualToReal(pOrig);
		// Samples the square drawStep paints, less one pixel, and needs strictly more than half
		// the samples to match exactly. If size is 19, that is 361 samples, so 181 must match.
		int size = exe.virtualToReal(DEF_STEP_SIZE - .4) - 1;
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				if (im.getRGB(p1.x + x, p1.y + y) == colorRGB) {
					col++;
				}
			}
		}
		return col > ((size * size) / 2);
	}

	protected static boolean checkPath(BufferedImage im) {
		int guidaRGB = DEF_GUIDE_COLOR.getRGB();
		int pix = 0;
		for (int x = 0; x < im.getWidth(); x++) {
			for (int y = 0; y < im.getHeight(); y++) {
				// Counts pixels exactly equal to DEF_GUIDE_COLOR and returns false at the 11th, so
				// true means at most 10 are left.
				if (im.getRGB(x, y) == guidaRGB && ++pix > 10) {
					return false;
				}
			}
		}
		return true;
	}
	
	public static int insideStep(Point2D.Double pos, Point2D.Double ... ps) {
		return insideStep(pos, DEF_STEP_SIZE, ps);
	}
	
	public static int insideStep(Point2D.Double pos, double stepSize, Point2D.Double ...ps) {
		for(int i=0; i<ps.length; i++) {
			Point2D.Double p = ps[i];
			// Edges are inclusive: for a step at (0,0) of size 10, pos (5,-5) matches. The index
			// of the first matching step is returned, or -1 if none matches.
			if(pos.x >= p.x - stepSize/2 && pos.x <= p.x + stepSize/2 && pos.y >= p.y - stepSize/2 && pos.y <= p.y + stepSize/2) {
				return i;
			}
		}
		return -1;
	}
}
