package it.calnobex.swing;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;

/**
 * Popup menu shown at the point of the platform's popup trigger.
 */
public class UsnaPopupMenu extends JPopupMenu {
	private static final long serialVersionUID = 1L;
	/**
	 * Where the menu was last asked for, in the coordinates of the clicked component.
	 */
	protected Point invocationPoint;

	protected void doPopup(MouseEvent e) {
		invocationPoint = e.getPoint();
		show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * The trigger is tested on press and on release, since platforms differ on which one it is.
	 */
	public MouseListener getMouseListener() {
		return new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if(e.isPopupTrigger()) {
					doPopup(e);
				}
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				if(e.isPopupTrigger()) {
					doPopup(e);
				}
			}
		};
	}
}
