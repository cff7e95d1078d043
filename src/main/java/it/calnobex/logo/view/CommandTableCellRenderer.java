/*
 * Draws a command cell with the command's icon, black text and a background that marks selection
 * or alternates by row, indented by the table's nesting level.
 */
package it.calnobex.logo.view;

import it.calnobex.logo.Main;
import it.calnobex.logo.lang.Command;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class CommandTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	private static final Color ALTERNATE = UIManager.getColor("Table.alternateRowColor");
	
	public CommandTableCellRenderer() {
		super();
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setIcon(((Command)value).getIcon());	// sovrascrive icona da value.tostring
		setForeground(Color.BLACK);
		if(table.isRowSelected(row)) {
			setBackground(Main.BG_COLOR);
		} else if(row % 2 == 1){
			setBackground(ALTERNATE);
		} else {
			setBackground(Color.WHITE);
		}
		int indent = ((ListingTable)table).getIndent(row);
		// Negative indents count as 0; each level adds 20 pixels on a 3-pixel base, so level 2
		// gives 43.
		setBorder(BorderFactory.createEmptyBorder(0, (Math.max(indent, 0)) * 20 + 3, 0, 0));
		return this;
	}
}
