package it.calnobex.mvc.singlewindow;

import it.calnobex.util.AppProperties;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JFrame;

/**
 * Application frame that keeps its bounds and maximized state in the application properties.
 */
public class MainWindow extends JFrame {
	private static final long serialVersionUID = 1L;
	private static final Dimension DEF_SIZE = new Dimension(1100, 760);

	/**
	 * Restores the stored bounds; with nothing stored the frame gets its preferred size, at least
	 * a default size and at most the screen, centred.
	 */
	public void loadProperties(AppProperties prop) {
		final int w = prop.getIntProperty("WIN_WIDTH");
		final int h = prop.getIntProperty("WIN_HEIGHT");
		if(w > 0 && h > 0) {
			setBounds(prop.getIntProperty("WIN_X"), prop.getIntProperty("WIN_Y"), w, h);
		} else {
			pack();
			final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			setSize(Math.min(Math.max(DEF_SIZE.width, getWidth()), screen.width), Math.min(Math.max(DEF_SIZE.height, getHeight()), screen.height));
			setLocationRelativeTo(null);
		}
		if(prop.getBoolProperty("WIN_MAXIMIZED", false)) {
			setExtendedState(getExtendedState() | Frame.MAXIMIZED_BOTH);
		}
	}

	/**
	 * A maximized frame keeps the bounds stored before it was maximized.
	 */
	public void storeProperties(AppProperties prop) {
		final boolean maximized = (getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
		prop.setBoolProperty("WIN_MAXIMIZED", maximized);
		if(!maximized) {
			final Rectangle r = getBounds();
			prop.setIntProperty("WIN_X", r.x);
			prop.setIntProperty("WIN_Y", r.y);
			prop.setIntProperty("WIN_WIDTH", r.width);
			prop.setIntProperty("WIN_HEIGHT", r.height);
		}
	}
}
