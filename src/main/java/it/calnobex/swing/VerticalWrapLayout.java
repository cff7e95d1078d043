package it.calnobex.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Lays components out top to bottom at their preferred size and starts a new column when the
 * visible height is used up. Columns that would not fit the visible width are not made: the
 * columns get taller instead, so that a vertical scroll bar can reach every component.
 */
public class VerticalWrapLayout implements LayoutManager {
	private final int hgap, vgap, hmargin, vmargin;
	private int breakHeight;

	public VerticalWrapLayout(int hgap, int vgap, int hmargin, int vmargin) {
		this.hgap = hgap;
		this.vgap = vgap;
		this.hmargin = hmargin;
		this.vmargin = vmargin;
	}

	/**
	 * Lays the panel out again whenever the scroll pane around it is resized.
	 */
	public static void listenJScrollPane(final JPanel panel) {
		final Component scroll = SwingUtilities.getAncestorOfClass(JScrollPane.class, panel);
		if(scroll != null) {
			scroll.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					panel.revalidate();
				}
			});
		}
	}

	@Override
	public void addLayoutComponent(String name, Component comp) { }

	@Override
	public void removeLayoutComponent(Component comp) { }

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return arrange(parent, false);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return arrange(parent, false);
	}

	@Override
	public void layoutContainer(Container parent) {
		arrange(parent, true);
	}

	/**
	 * Starts from the visible height and makes the columns taller while they are wider than the
	 * visible width; places the components if asked and returns the size taken.
	 */
	private Dimension arrange(Container parent, boolean place) {
		synchronized(parent.getTreeLock()) {
			final Insets in = parent.getInsets();
			final Dimension visible = (parent.getParent() instanceof JViewport) ? ((JViewport)parent.getParent()).getExtentSize() : parent.getSize();
			final int extraW = in.left + in.right + 2 * hmargin;
			final int extraH = in.top + in.bottom + 2 * vmargin;
			int maxHeight = visible.height - extraH;
			Dimension size = columns(parent, maxHeight, false);
			while(size.width > visible.width - extraW && breakHeight < Integer.MAX_VALUE) {
				maxHeight = breakHeight;
				size = columns(parent, maxHeight, false);
			}
			if(place) {
				columns(parent, maxHeight, true);
			}
			return new Dimension(size.width + extraW, size.height + extraH);
		}
	}

	/**
	 * Fills columns no taller than maxHeight (a column always takes at least one component) and
	 * sets breakHeight to the lowest height that would keep one more component in its column.
	 */
	private Dimension columns(Container parent, int maxHeight, boolean place) {
		final Insets in = parent.getInsets();
		final int x0 = in.left + hmargin;
		final int y0 = in.top + vmargin;
		int x = x0, y = 0, colWidth = 0, width = 0, height = 0;
		breakHeight = Integer.MAX_VALUE;
		for(Component c : parent.getComponents()) {
			if(!c.isVisible()) {
				continue;
			}
			final Dimension d = c.getPreferredSize();
			if(y > 0 && y + vgap + d.height > maxHeight) {
				breakHeight = Math.min(breakHeight, y + vgap + d.height);
				x += colWidth + hgap;
				y = 0;
				colWidth = 0;
			}
			if(y > 0) {
				y += vgap;
			}
			if(place) {
				c.setBounds(x, y0 + y, d.width, d.height);
			}
			y += d.height;
			colWidth = Math.max(colWidth, d.width);
			width = x - x0 + colWidth;
			height = Math.max(height, y);
		}
		return new Dimension(width, height);
	}
}
