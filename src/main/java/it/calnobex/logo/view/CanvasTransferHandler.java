/*
 * Lets the drawing canvas accept, but never start, a drop of exactly one command whose class
 * carries the ColorCommand annotation, and passes it with the drop point to MarcoCanvas.addFill.
 */
package it.calnobex.logo.view;

import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.color.ColorCommand;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class CanvasTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public int getSourceActions(JComponent c) {
		return NONE;
	}

	@Override
	public boolean canImport(final TransferSupport sup) {
		Command[] c;
		try {
			// The array is read and assigned only after the flavor and COPY checks pass; a failed
			// read counts as not importable.
			return sup.isDataFlavorSupported(CommandListTransferHandler.commandDataFlavorArray) &&
					((sup.getSourceDropActions() & COPY) == COPY) &&
					(c = (Command[])sup.getTransferable().getTransferData(CommandListTransferHandler.commandDataFlavorArray)).length == 1 && 
					c[0].getClass().isAnnotationPresent(ColorCommand.class);
		} catch (UnsupportedFlavorException | IOException e) {
			return false;
		}
	}

	@Override
	public boolean importData(final TransferSupport sup) {
		if(canImport(sup) && sup.isDrop()) {
			try {
				final Command[] coms = (Command[])sup.getTransferable().getTransferData(CommandListTransferHandler.commandDataFlavorArray);
				// Repeats the single-command rule of canImport on the freshly read data.
				if(coms.length != 1) {
					return false;
				}
				// The drop target is expected to be a MarcoCanvas.
				final MarcoCanvas canvas = (MarcoCanvas)sup.getComponent();
				canvas.addFill(sup.getDropLocation().getDropPoint(), coms[0]);
				return true;
			} catch (UnsupportedFlavorException | IOException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}
}
