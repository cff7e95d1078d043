/*
 * Edits a numeric command's parameter inside a table cell. getTableCellEditorComponent builds a
 * fresh panel with the command's label and a text field and keeps both in fields;
 * getCellEditorValue later reads that field, writes the parameter into the same command object and
 * returns it. Expert mode keeps the raw text; otherwise a NumericTextField bounds the value, and
 * for CommandDestra and CommandSinistra a stored 360 is shown as getAngoloGiro().
 */
package it.calnobex.logo.view;

import it.calnobex.logo.Main;
import it.calnobex.logo.lang.CommandNum;
import it.calnobex.logo.lang.azione.CommandDestra;
import it.calnobex.logo.lang.azione.CommandSinistra;
import it.calnobex.swing.NumericTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.text.ParseException;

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

public class CommandTableNumCellEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 1L;
	private JTextField tf;
	private CommandNum command;
	
	/**
	 * Must follow getTableCellEditorComponent, which sets tf and command.
	 */
	public Object getCellEditorValue() {
		try {
			if(tf instanceof NumericTextField) {
				((NumericTextField)tf).commitEdit();
				if(command instanceof CommandDestra || command instanceof CommandSinistra) {
					// Converts back to the 360 scale: with getAngoloGiro() at 12, a shown 3
					// becomes 3*360/12 = 90.
					command.setParameter(Math.round(((NumericTextField)tf).getIntValue()*360.0/MainView.getAngoloGiro()) + "");
				} else {
					command.setParameter(Math.round(((NumericTextField)tf).getIntValue()) + "");
				}
			} else { // ExpertMode
				// Expert text is trimmed but not checked.
				command.setParameter(tf.getText().trim());
			}
		} catch (ParseException e) { 
			// command.setParameter uguale a prima
		}
		return command;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		final JPanel pan = new JPanel(new BorderLayout(4, 0));
		pan.setBackground(Main.BG_COLOR);
		command = (CommandNum)value;
		final JLabel label = new JLabel(command.getText(), command.getIcon(), SwingConstants.LEFT);
		if(MainView.getExpertMode()) {
			tf = new JTextField(command.getParameter());
		} else if(command instanceof CommandDestra || command instanceof CommandSinistra) {
			// A stored 90 with getAngoloGiro() at 12 shows as 3; outside expert mode the parameter
			// must parse as an integer.
			int val = Math.round(Integer.valueOf(command.getParameter())*MainView.getAngoloGiro()/360.0F);
			// The range runs from the command's minimum to one full turn, getAngoloGiro().
			tf = new NumericTextField(val, command.getMin(), MainView.getAngoloGiro());
		} else {
			tf =  new NumericTextField(Integer.valueOf(command.getParameter()), command.getMin(), command.getMax());
		}
		tf.setBorder(new CompoundBorder(new LineBorder(Main.BG_COLOR, 3), new EmptyBorder(0, 2, 0, 1)));
		
		// Each new field gets its own text-only handler so that dropped commands are not pasted
		// into it as text.
		tf.setTransferHandler(new CustomTransferHandler());
		pan.add(label, BorderLayout.WEST);
		pan.add(tf, BorderLayout.CENTER);
		int indent = ((ListingTable)table).getIndent(row);
		// Same indent rule as the renderer, so the editor lines up with the row.
		pan.setBorder(BorderFactory.createEmptyBorder(0, (Math.max(indent, 0)) * 20 + 3, 0, 0));
		return pan;
		
	}
	
	/**
	 * Works on the current tf: drags its selected text and, on MOVE, deletes that text from the
	 * field.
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
			// CommandTransferable also offers plain text, so data that carries the command flavor
			// is refused here.
			return ts.isDataFlavorSupported(DataFlavor.stringFlavor) && !ts.isDataFlavorSupported(CommandListTransferHandler.commandDataFlavorArray);
		}

		public boolean importData(final TransferSupport ts) {
			try {
				if(ts.isDataFlavorSupported(DataFlavor.stringFlavor) && !ts.isDataFlavorSupported(CommandListTransferHandler.commandDataFlavorArray)) {
					tf.replaceSelection((String)ts.getTransferable().getTransferData(DataFlavor.stringFlavor));
					return true;
				} else {
					// When command data is offered, editing stops and nothing is inserted.
					stopCellEditing();
					return false;
				}
			} catch (UnsupportedFlavorException | IOException e) {
				return false;
			}
		}
	}
}
