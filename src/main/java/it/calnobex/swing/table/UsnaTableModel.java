package it.calnobex.swing.table;

import java.util.Arrays;

import javax.swing.table.DefaultTableModel;

/**
 * Table model that starts empty and can remove several rows at once.
 */
public class UsnaTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	public UsnaTableModel(int columnCount) {
		super(0, columnCount);
	}

	/**
	 * Rows are removed from the highest index down, so the others keep their index.
	 */
	public void removeRows(int[] rows) {
		final int[] sorted = rows.clone();
		Arrays.sort(sorted);
		for(int i = sorted.length - 1; i >= 0; i--) {
			removeRow(sorted[i]);
		}
	}

	public void clear() {
		setRowCount(0);
	}
}
