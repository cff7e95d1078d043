/*
 * A label showing a command's text and icon with a 12-pixel right margin, wired to the caller's
 * mouse listeners and transfer handler; getCommand exposes the command so the handler can drag it.
 */
package it.calnobex.logo.view;

import it.calnobex.logo.lang.Command;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;

public class CommandLabel  extends JLabel {
	private static final long serialVersionUID = 1L;
	private final static EmptyBorder MARGIN = new EmptyBorder(0, 0, 0, 12);
	private final Command c;
	
	public CommandLabel(Command c, MouseListener ml, MouseMotionListener mml, TransferHandler th) {
		super(c.getText(), c.getIcon(), SwingConstants.LEADING);
		this.c = c;
		setBorder(MARGIN);
		setTransferHandler(th);
		addMouseListener(ml);
		addMouseMotionListener(mml);
	}
	
	public Command getCommand() {
		return c;
	}
}
