/*
 * Step that fills through Executor: built with coordinates it calls fill(x, y), while the
 * no-argument constructor stores Double.MAX_VALUE in both as a marker and execute then calls
 * fill() with no point.
 */
package it.calnobex.logo.lang.azione;

import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;

import javax.swing.ImageIcon;

public class CommandPaint extends Command {
	private static final long serialVersionUID = 1L;
	private static final transient ImageIcon ICON = new ImageIcon(Command.class.getResource("/img/medium/cmdPaint.png"));
	
	private final double x;
	private final double y;
		
	public CommandPaint() {
		this.y = Double.MAX_VALUE;
		this.x = Double.MAX_VALUE;
	}

	public CommandPaint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public String getText() {
		return Main.LABELS.getString("paintCmd");
	}

	public ImageIcon getIcon() {
		return ICON;
	}


	public void execute(Executor exe)  {
		// Testing x alone is enough because the no-argument constructor sets both to the marker.
		if(x != Double.MAX_VALUE)
			exe.fill(x, y);
		else
			exe.fill();
	}
}
