/*
 * Moves and copies commands by drag and by clipboard: palette labels and listing tables export a
 * Command[] array, and listing tables insert clones of whatever arrives. A label named binBtn
 * accepts a move so that the source deletes the dragged rows. Moves finish in exportDone, which
 * removes whatever rows are still selected in the source table after the import.
 */
package it.calnobex.logo.view;

import it.calnobex.logo.lang.Command;
import it.calnobex.swing.table.UsnaTableModel;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/** 
 * Comandi: Tabella to Tabella
 *          Etichetta to Tabella
 *          Tabella to Pannello button Cancella
*/
public class CommandListTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 1L;
	/**
	 * A JVM-local flavor, so the array object itself is handed over; the canvas and the cell
	 * editors test for it too.
	 */
	public static final DataFlavor commandDataFlavorArray = new DataFlavor(Command[].class, DataFlavor.javaJVMLocalObjectMimeType);
	
	@Override
	public int getSourceActions(JComponent c) {
		// Palette labels only copy; tables may copy or move.
		if(c instanceof CommandLabel) {
			return COPY;
		} else {
			return COPY_OR_MOVE;
		}
	}
	
	@Override
	protected Transferable createTransferable(final JComponent c) {
		if(c instanceof CommandLabel) {
			final Command com = ((CommandLabel)c).getCommand();
			setDragImage(com.getIcon().getImage());
			return new CommandTransferable(com); 
		} else { 
			final JTable table = (JTable)c;
			final int[] rows = table.getSelectedRows();
			// Sorted so the commands keep their listing order whatever order the selection reports
			// them in.
			Arrays.sort(rows);
			final Command[] comList = new Command[rows.length];
			for(int i=0; i<rows.length; i++) {
				comList[i] = (Command)table.getValueAt(rows[i], 0);
			}
			setDragImage(rows.length == 1 ? comList[0].getIcon().getImage() : null);
			return new CommandTransferable(comList);
		}
	}
	
	@Override
	protected void exportDone(JComponent source, Transferable t, int action) {
		if(action==MOVE) {
			final ListingTable table = (ListingTable)source;
			table.stopCellEditing();
	    	final UsnaTableModel tableModel = (UsnaTableModel)table.getModel();
			// On MOVE, the rows still selected in the source are deleted after the import.
			final int[] rows = table.getSelectedRows();
			tableModel.removeRows(rows);
		}
	}
	
	@Override
	public boolean canImport(final TransferSupport sup) {
		// Tables take any command data; a label takes it only when the source allows MOVE, as the
		// bin needs.
		return sup.isDataFlavorSupported(commandDataFlavorArray) &&
				(sup.getComponent() instanceof JTable ||
					(sup.getComponent() instanceof JLabel && (sup.getSourceDropActions() & MOVE) == MOVE));
	}
	
	@Override
	public boolean importData(final TransferSupport sup) {
		if(!canImport(sup)) {
			return false;
		}
		final Component dest = sup.getComponent();
		try {
			if(dest instanceof ListingTable) {
				final ListingTable table = (ListingTable)dest;
				table.stopCellEditing();
		    	final UsnaTableModel tableModel = (UsnaTableModel)table.getModel();
				final Command[] coms = (Command[])sup.getTransferable().getTransferData(commandDataFlavorArray);
				if(sup.isDrop()) {
					final int row = ((JTable.DropLocation)sup.getDropLocation()).getRow();
					for(int i=0; i<coms.length; i++) { 
						tableModel.insertRow(row+i, new Object[]{coms[i].clone()});
						// Deselecting each inserted row keeps exportDone from deleting it after a
						// move within one table.
						table.getSelectionModel().removeSelectionInterval(row+i, row+i);
					}
					return true;
				} else { // paste da appunti
					// Paste goes below the last selected row, or at the end when nothing is
					// selected: getMaxSelectionIndex gives -1, so insRow is 0 and becomes the row
					// count.
					int insRow = table.getSelectionModel().getMaxSelectionIndex() +1;
					if(insRow<=0) {
						insRow = table.getRowCount();
					}
					for(int i=0; i<coms.length; i++) {
						tableModel.insertRow(insRow+i, new Object[]{coms[i].clone()});
					}
					return true;
				}
			} else if(dest instanceof JLabel) { // deve essere binBtn per copy or move
					// Accepting the drop reports success so that a MOVE drag's exportDone deletes
					// the dragged rows; nothing is inserted.
					if(sup.isDrop() && "binBtn".equals(dest.getName())) {
						return true;
					}
					return false;
			}
		} catch (UnsupportedFlavorException | IOException e) {
			e.printStackTrace();
			return false;
		} 
		return false;
	}
	
	/**
	 * Wraps the command array as it is; the string flavor gives each command's toString on its own
	 * line.
	 */
	private static class CommandTransferable implements Transferable {
		private Command[] com;
		
		public CommandTransferable(Command ... com) {
			this.com = com;
		}
		
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] {commandDataFlavorArray, DataFlavor.stringFlavor};
		}
		
		public boolean isDataFlavorSupported(final DataFlavor flavor) {
			return flavor.equals(commandDataFlavorArray) || flavor.equals(DataFlavor.stringFlavor);
		}
		
		public Object getTransferData(DataFlavor flavor) {
			if(flavor.equals(commandDataFlavorArray)) {
				return com;
			} else {
				String res = "";
				for(Command c: com) {
					res += (c.toString() + '\n');
				}
				return res;
			}
		}
	}
}
