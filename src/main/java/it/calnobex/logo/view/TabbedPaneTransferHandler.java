/*
 * Lets command arrays be dropped onto the tabs of a tabbed pane. It never starts a drag itself.
 * While the drag hovers, it switches to the tab under the pointer. A drop appends clones of the
 * commands to the end of that tab's listing table.
 */
package it.calnobex.logo.view;

import it.calnobex.logo.lang.Command;
import it.calnobex.logo.model.ModelLogic;
import it.calnobex.swing.table.UsnaTableModel;

import java.awt.Point;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.TransferHandler;

public class TabbedPaneTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 1L;
	@Override
    public int getSourceActions(JComponent c) {
        return TransferHandler.NONE;
    }
	@Override
	public boolean canImport(TransferHandler.TransferSupport sup) {
		if(!sup.isDrop()) {return false;}
		if(!sup.isDataFlavorSupported(CommandListTransferHandler.commandDataFlavorArray)) {
			return false;
		}
		final JTabbedPane tp = (JTabbedPane)sup.getComponent();
		final Point location = sup.getDropLocation().getDropPoint();
		final int ind = tp.indexAtLocation(location.x, location.y);
		// The last tab never accepts a drop, and neither does a point that is not over any tab.
		if(ind < 0 || ind >= tp.getTabCount() - 1) {return false;}
		if(ind != tp.getSelectedIndex()) {tp.setSelectedIndex(ind);}
		return true;
	}
	@Override
	public boolean importData(TransferHandler.TransferSupport sup) {
		try {
			// Checking again here also selects the tab under the drop point, so the selected index
			// used below is the target tab.
			if(!canImport(sup)) {return false;}
			Command[] coms = (Command[])sup.getTransferable().getTransferData(CommandListTransferHandler.commandDataFlavorArray);
			final JTabbedPane tp = (JTabbedPane)sup.getComponent();
			UsnaTableModel m = (UsnaTableModel)ModelLogic.getListingTable(tp, tp.getSelectedIndex()).getModel();
			for(int i = 0; i < coms.length; i++) {
				// Clones are added so the dragged instances are not shared with the source
				// listing.
				m.addRow(new Object[]{coms[i].clone()});
			}
			return true;
		} catch (UnsupportedFlavorException | IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
