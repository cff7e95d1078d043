/*
 * Draws a Logo program into an off-screen image, then paints that image onto the panel. Each paint
 * clears the image and replays the whole listing through the shared Executor. animetePaint
 * installs a program and starts a Swing timer that repaints until the executor reports the
 * animation has ended. Once a drawing is finished, a panel that is too small is enlarged and
 * re-centred; otherwise the user's paint-bucket fills are replayed on top. The popup menu copies
 * the image or removes the latest fill.
 */
package it.calnobex.logo.view;

import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.engine.LogoExecException;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.azione.CommandPaint;
import it.calnobex.logo.lang.controllo.CommandEnd;
import it.calnobex.swing.TransferableImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class MarcoCanvas extends JPanel {
	private static final long serialVersionUID = 1L;
	public static final Color BG_COLOR = Color.WHITE;
	protected final MainView mainView;
	protected final JScrollPane scroll;
	protected final Executor exe;
	protected boolean showMarkers;
	/**
	 * Holds a lone CommandEnd when there is no program; clearListing restores that state by
	 * clearing this list in place.
	 */
	protected List<Command> listing;
	/**
	 * Stored as pairs: a colour command followed by a CommandPaint at virtual coordinates.
	 * removeFill depends on this pairing.
	 */
	protected List<Command> fills = null;
	protected final Action fillRemoveAction;
	protected BufferedImage image = null;	
	public MarcoCanvas(MainView view, JScrollPane sp) {
		sp.getVerticalScrollBar().setUnitIncrement(10);
        sp.getVerticalScrollBar().setBlockIncrement(30);
		sp.getHorizontalScrollBar().setUnitIncrement(10);
        sp.getHorizontalScrollBar().setBlockIncrement(30);
		mainView = view;
		scroll = sp;
		exe = new Executor();
		listing = new ArrayList<>(1);
		listing.add(new CommandEnd());
		scroll.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// The canvas's preferred size follows the visible viewport area, so a resize fills
				// the view again.
				final Dimension d = scroll.getViewport().getExtentSize();
				setPreferredSize(d);
				revalidate();
			}
		});
		final Action copyAction = new AbstractAction(Main.LABELS.getString("menu_copy")) {
			private static final long serialVersionUID = 1L;
			{
				putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/img/medium/documents_small.png")));
			}
			@Override
			public void actionPerformed(ActionEvent e) {
				final Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
				// Copies whatever image the last paint left, so it reflects the drawing at that
				// moment.
				final TransferableImage trans = new TransferableImage(image);
                c.setContents(trans, null);
			}
		};
		fillRemoveAction = new AbstractAction(Main.LABELS.getString("menu_remove_fill")) {
			private static final long serialVersionUID = 1L;
			{
				putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/img/medium/paint-bucket-no.png")));
				setEnabled(false);
			}
			@Override
			public void actionPerformed(ActionEvent e) {
				removeFill();
			}
		};
		final JPopupMenu listContMenu = new JPopupMenu();
		listContMenu.add(copyAction);
		listContMenu.add(fillRemoveAction);
		setComponentPopupMenu(listContMenu);
	}
	public void animetePaint(final int delay, final boolean showMarkers, final List<Command> program) {
		// The caller's list is kept as is, not copied, so a later clearListing empties that same
		// list object.
		listing = program;
		// Fills belong to the previous drawing and are dropped.
		fills = null;
		fillRemoveAction.setEnabled(false);
		this.showMarkers = showMarkers;
		final Dimension d = scroll.getViewport().getSize();
		setPreferredSize(d);
		revalidate();
		animate(delay);
	}
	public void immediatePaint() {
		exe.stopAnimation();
		repaint();
	}
	public void stopPaint() {
		exe.stopAnimation();
		clearListing();
	}
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		doPaintComponent();
		g.drawImage(image, 0, 0, this);
	}
	protected void doPaintComponent() {
		final Dimension d = getSize();
		// The image is reallocated only when the panel size changes and is otherwise reused.
		if(image == null || image.getWidth() != d.width || image.getHeight() != d.height) {
			image = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
		}
		final Graphics2D graphics = image.createGraphics();
		try {
			graphics.setColor(BG_COLOR);
			graphics.fillRect(0, 0, d.width, d.height);
			final int width = scroll.getViewport().getExtentSize().width;
			exe.init(image, graphics, width);
			exe.execute(listing, showMarkers);
			// Bounds are checked, and fills applied, only after the animation has ended, when the
			// whole drawing is in the image.
			if(!exe.animationRunning()) {
				final P2Rectangle bounds = exe.getBounds();
				// Fills are replayed only when the drawing fits inside the panel; a ParseException
				// from one fill stops the rest from being replayed.
				if(bounds.minX >= 0 && bounds.minY >= 0 && bounds.maxX <= d.width && bounds.maxY <= d.height) {
					if(fills != null) {
						try {
						    for(Command command : fills) {
							    command.execute(exe);
						    }
						} catch(ParseException e1) {}
					}
				} else {
					final Dimension dim = scroll.getViewport().getExtentSize();
					// Example: with an 800-pixel-wide viewport and x bounds -50 to 900, the
					// overflow is 50 on the left and 100 on the right, so the width becomes 800 +
					// 2 * 100 = 1000 and the view is scrolled to x = (1000 - 800) / 2 = 100.
					final Dimension nd = bounds.center(dim);
					// Above 8192 * 8192 each side is capped at 8192 and the view is not re-centred.
					if((long)nd.width * nd.height <= 8192 * 8192) {
						setPreferredSize(nd);
						revalidate();
						// Scrolling is deferred until revalidate has laid the panel out at its new
						// size.
						SwingUtilities.invokeLater(() -> {
							int x = (nd.width - dim.width) / 2;
							int y = (nd.height - dim.height) / 2;
							scroll.getViewport().setViewPosition(new Point(x, y));
						});
					} else {
						if(nd.width > 8192) {
							nd.width = 8192;
						}
						if(nd.height > 8192) {
							nd.height = 8192;
						}
						setPreferredSize(nd);
						revalidate();
					}
				}
			}
		} catch(LogoExecException e) {
			// The listing is cleared so the next repaint does not hit the same error, and the view
			// is told about the failure.
			clearListing();
			mainView.exeError(e);
			return;
		} finally {
			graphics.dispose();
		}
	}
	public void clearListing() {
		listing.clear();
		listing.add(new CommandEnd());
		fills = null;
		fillRemoveAction.setEnabled(false);
		repaint();
	}
	protected void animate(int delay) {
		exe.startAnimation();
        final Timer timer = new Timer(delay, null);
        // Each tick repaints one step. The tick that finds the animation over stops the timer and
        // reports the finished listing before its final repaint.
        timer.addActionListener(e -> {
        	if(!exe.animationRunning()) {
				timer.stop();
				mainView.executionTerminated(listing, exe);
			}
        	repaint();
        });
        timer.start();
	}
	public void setZoom(int zoom) {
		// Resets any earlier enlargement before the new zoom applies; while an animation runs, the
		// timer does the repainting.
		final Dimension d = scroll.getViewport().getExtentSize();
		setPreferredSize(d);
		exe.setZoom(zoom);
		if(!exe.animationRunning()) {
			repaint();
		}
		revalidate();
	}
	/**
	 * Ignored during animation. The clicked panel point is converted to virtual coordinates by the
	 * executor and stored after the colour command.
	 */
	public void addFill(Point rp, Command color) {
		if(!exe.animationRunning()) {
			if(fills == null) {
				fills = new ArrayList<Command>();
			}
			fills.add(color);
			final Point2D.Double p = exe.realToVirtual(rp);
			fills.add(new CommandPaint(p.x, p.y));
			fillRemoveAction.setEnabled(true);
			repaint();
		}
	}
	public void removeFill() {
		// Removes the latest colour and paint pair; the last index goes first so the
		// second-to-last index is still valid. Example: size 4 removes indices 3 and 2 and stays
		// enabled; size 2 leaves the list empty and disables the action.
		final int listSize = fills.size();
		if(listSize > 0) {
			fills.remove(listSize - 1);
			fills.remove(listSize - 2);
			fillRemoveAction.setEnabled(listSize > 2);
			repaint();
		}
	}
}
