/*
 * Draws learning-mode programs with the current level's module painting beneath and above them and
 * watching each animation step. animetePaint stores the program, drops earlier fills, tells
 * LMainViev the run is starting, then animates. Each repaint clears the image, asks for the module
 * background and executes the listing. While the animation runs it reports the step; afterwards it
 * either enlarges the canvas when the drawing left it or replays fills. The module foreground is
 * drawn last on every paint that doesn't fail.
 */
package it.calnobex.logo.learn;

import it.calnobex.logo.engine.LogoExecException;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.view.MarcoCanvas;
import it.calnobex.logo.view.P2Rectangle;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.text.ParseException;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class LMarcoCanvas extends MarcoCanvas {
	private static final long serialVersionUID = 1L;

	public LMarcoCanvas(LMainViev view, JScrollPane scrollDrawing) {
		super(view, scrollDrawing);
	}

	public void fit() {
		// Sets the preferred size back to the visible viewport, undoing any earlier enlargement.
		Dimension d = scroll.getViewport().getSize();
		setPreferredSize(d);
		revalidate();
	}
	
	@Override
	public  void animetePaint(int delay, boolean showMarkers, List<Command> program) {
		listing = program;
		fills = null;
		fillRemoveAction.setEnabled(false);
		this.showMarkers = showMarkers;
		((LMainViev)mainView).executionStart(listing, exe);
		animate(delay);		
	}

	/**
	 * Draws the module background, the program and the module foreground;
	 * enlarges the canvas when the finished drawing goes out of it.
	 */
	@Override
	protected void doPaintComponent() {
		Dimension d = getSize();
		// A new image is made only when the component size changes; otherwise the old one is
		// reused and repainted in full.
		if(image == null || image.getWidth()!= d.width || image.getHeight() != d.height) {
			image = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
		}
		Graphics2D graphics = image.createGraphics();
		try {
			final int width = scroll.getViewport().getExtentSize().width;
			exe.init(image, graphics, width);
			renderBackground(graphics);
			exe.execute(listing, showMarkers);
			if(exe.animationRunning()) {
				((LMainViev)mainView).executionStep(listing, exe);
			}
			else {
				P2Rectangle bounds = exe.getBounds();
				if(bounds.minX < 0 || bounds.minY < 0 || bounds.maxX > d.width || bounds.maxY > d.height) {
					final Dimension dim = scroll.getViewport().getExtentSize();
					final Dimension nd = bounds.center(dim);
					// Above 8192 * 8192 each side is capped at 8192 and the view isn't recentred. For
					// example, 10000x8000 becomes 8192x8000.
					if((long)nd.width*nd.height > 8192 * 8192) {
						if(nd.width > 8192) {
							nd.width = 8192;
						}
						if(nd.height > 8192) {
							nd.height = 8192;
						}
						setPreferredSize(nd);
						revalidate();
					}
					else {
						setPreferredSize(nd);
						revalidate();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// Centres the view on the enlarged canvas: with nd 1200x900 and an
								// 800x600 viewport, the view starts at (200,150). It runs later so
								// the new preferred size has been laid out first.
								int x = (nd.width - dim.width) / 2;
								int y = (nd.height - dim.height) / 2;
								scroll.getViewport().setViewPosition(new Point(x,y));
							}
						});
					}
				}
				else if(fills != null) {
					// Fills are replayed only when the drawing fits; a ParseException silently
					// skips the remaining fills.
					try { 
						for(Command command: fills) {
							command.execute(exe);
						}
					}  
					catch (@SuppressWarnings("unused") ParseException ignore) { }
				}
			}
			((LMainViev)mainView).canvasRendered(graphics, exe);
		}
		catch(LogoExecException e) { 
			// On an execution error the listing is cleared and the error goes to the view; the
			// module foreground isn't drawn.
			clearListing();
			mainView.exeError( e);
		}
		finally{
			graphics.dispose();
		}
	}
	
	private void  renderBackground(Graphics2D graphics) {
		graphics.setColor(BG_COLOR);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		((LMainViev)mainView).canvasRendering(graphics, exe);
	}
	
	public BufferedImage getImage() {
		return image;
	}
	
	

}
