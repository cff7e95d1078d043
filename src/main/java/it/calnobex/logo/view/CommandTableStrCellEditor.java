/*
 * Edits a text command's parameter in a table cell: getTableCellEditorComponent builds a panel
 * with the command's label and a plain text field, and getCellEditorValue writes the field's text,
 * untrimmed, back into that same command and returns it.
 */
package it.calnobex.logo.view;

import it.calnobex.logo.Main;
import it.calnobex.logo.lang.CommandStr;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;

public class CommandTableStrCellEditor  extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 1L;
	private JTextField tf;
	private CommandStr command;
	
	/**
	 * Relies on tf and command set by the last getTableCellEditorComponent call.
	 */
	public Object getCellEditorValue() {
		command.setParameter(tf.getText());
		return command;
	}

	
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {	
		final JPanel pan = new JPanel(new BorderLayout(4, 0));
		pan.setBackground(Main.BG_COLOR);
		command = (CommandStr)value;
		final JLabel label = new JLabel(command.getText(), command.getIcon(), SwingConstants.LEFT);
		tf = new JTextField(command.getParameter());
		tf.setBorder(new CompoundBorder(new LineBorder(Main.BG_COLOR, 3), new EmptyBorder(0, 2, 0, 1)));
		// A fresh text-only handler for each field keeps command drags from landing in it as text.
		tf.setTransferHandler(new CustomTransferHandler());
		pan.add(label, BorderLayout.WEST);
		pan.add(tf, BorderLayout.CENTER);
		int indent = ((ListingTable)table).getIndent(row);
		// Negative indents count as 0; each level adds 20 pixels on a 3-pixel base, matching the
		// renderer.
		pan.setBorder(BorderFactory.createEmptyBorder(0, (Math.max(indent, 0)) * 20 + 3, 0, 0));
		return pan;
	}
	
	/**
	 * Copies or moves the field's selected text; a MOVE deletes the selection once the drop
	 * completes.
	 */
	private class CustomTransferHandler extends TransferHandler { 
		private static final long serialVersionUID = 1L;
		public int getSourceActions(JComponent c) {
			return COPY_OR_MOVE;
		}

		public Transferable createTransferable(JComponent c) {
			return new StringSelection(tf.getSelectedText());
		}

		public void exportDone(JComponent c, Transferable t, int action) {
			if(action==MOVE) {
				tf.replaceSelection("");
			}
		}
		
		public boolean canImport(final TransferSupport ts) {
			// Command drags also offer plain text, so anything carrying the command flavor is
			// refused.
			return ts.isDataFlavorSupported(DataFlavor.stringFlavor) && !ts.isDataFlavorSupported(CommandListTransferHandler.commandDataFlavorArray);
		}

		public boolean importData(final TransferSupport ts) {
			try {
				if(ts.isDataFlavorSupported(DataFlavor.stringFlavor) && !ts.isDataFlavorSupported(CommandListTransferHandler.commandDataFlavorArray)) {
					tf.replaceSelection((String)ts.getTransferable().getTransferData(DataFlavor.stringFlavor));
					return true;
				} else {
					// Command data ends the edit instead of being pasted.
					stopCellEditing();
					return false;
				}
			} catch (UnsupportedFlavorException | IOException e) {
				return false;
			}
		}
	}
}
