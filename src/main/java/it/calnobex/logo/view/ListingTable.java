/*
 * Shows a Logo program as a one-column, headerless table of commands and handles editing,
 * drag-and-drop, clipboard actions and a context menu for it. A model listener reacts to row
 * insertions from any source: it scrolls to the new rows, turns on expert mode when an inserted
 * command needs it, and registers any subroutine that an inserted call names but that does not
 * exist yet. Callers doing bulk loads detach that listener with loading(true) and reattach it with
 * loading(false). Copy, cut, delete, paste and select-all are built once in addUserActions and
 * shared by the popup menu and a window-wide delete key binding.
 */
package it.calnobex.logo.view;

import it.calnobex.logo.Main;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.CommandNum;
import it.calnobex.logo.lang.CommandStr;
import it.calnobex.logo.lang.azione.CommandAvanti;
import it.calnobex.logo.lang.azione.CommandCallSub;
import it.calnobex.logo.lang.azione.CommandCicloFine;
import it.calnobex.logo.lang.azione.CommandCicloInizio;
import it.calnobex.swing.UsnaPopupMenu;
import it.calnobex.swing.table.UsnaTableModel;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

public class ListingTable extends JTable {
	private static final long serialVersionUID = 1L;
	/**
	 * Width of one command icon, used when estimating whether a cell's text is cut off.
	 */
	private static final int ICON_WIDTH = new CommandAvanti().getIcon().getIconWidth();
	private final MainView mainView;
	/**
	 * Kept in a field so loading() can remove and re-add this same listener instance.
	 */
	private final TableModelListener modelListener;
	public ListingTable(final MainView mw) {
		mainView = mw;
		final UsnaTableModel model = new UsnaTableModel(1);
		setModel(model);
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		setDragEnabled(true);
		setDropMode(DropMode.INSERT_ROWS);
		setTableHeader(null);
		setRowSelectionAllowed(true);
		setColumnSelectionAllowed(false);
		setCellSelectionEnabled(true);
		setDefaultEditor(CommandNum.class, new CommandTableNumCellEditor());
		setDefaultEditor(CommandStr.class, null);
		// The listing lives in column 0, so the renderer and every getValueAt(row, 0) call below
		// depend on the model having that single column.
		getColumnModel().getColumn(0).setCellRenderer(new CommandTableCellRenderer());
		// Rows are exactly one command icon tall.
		setRowHeight(new CommandAvanti().getIcon().getIconHeight());
		setFillsViewportHeight(true);
		setOpaque(true);
		setToolTipText(Main.LABELS.getString("listingTootip"));
		setBackground(Main.BG_LIST_COLOR);
		modelListener = new TableModelListener() {
			@Override
			public void tableChanged(final TableModelEvent e) {
				// Only insertions are handled, so edits and removals never trigger scrolling,
				// expert mode or subroutine creation.
				if(e.getType() == TableModelEvent.INSERT) {
					// Scrolling is deferred so it runs after the table has processed this model
					// event and knows the new row geometry.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							scrollRectToVisible(getCellRect(e.getLastRow(), 0, true));
						}
					});
					for(int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
						final Command c = (Command) model.getValueAt(i, 0);
						// An inserted command that requires expert mode switches the view into it;
						// the notice is shown later so the dialog does not block the model event.
						if(!MainView.getExpertMode() && c.needExpertMode()) {
							mainView.setExpertMode(true);
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									JOptionPane.showMessageDialog(mainView, Main.LABELS.getString("msg_going_expert"),
											 						Main.LABELS.getString("warning_title"), JOptionPane.INFORMATION_MESSAGE);
								}
							});
						}
						// Inserting a call to a subroutine that does not exist yet creates it, so
						// pasted or dropped calls never point at a missing subroutine.
						if(c instanceof CommandCallSub) {
							final String sName = ((CommandCallSub)c).getSubName();
							if(!mw.subExists(sName)) {
								mw.addSub(sName);
							}
						}
					}
				}
			}
		};
		model.addTableModelListener(modelListener);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click on a subroutine call jumps to that subroutine.
				if(e.getClickCount() > 1) {
					int row;
					if((row  = ListingTable.this.getSelectedRow()) >= 0) {
						final Object selected = getValueAt(row , 0);
						if(selected instanceof CommandCallSub) {
							mw.setSelectedSub(((CommandCallSub) selected).getSubName());
						}
					}
				}
			}
		});
		addUserActions();
	}
	/**
	 * Pass true before filling the model in bulk and false afterwards; calls must alternate,
	 * because two false calls in a row would register the listener twice and every insertion would
	 * be handled twice.
	 */
	public void loading(boolean loading) {
		if(loading) {
			getModel().removeTableModelListener(modelListener);
		} else {
			getModel().addTableModelListener(modelListener);
		}
	}
	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		if(getValueAt(row, column) instanceof CommandNum) {
			return new CommandTableNumCellEditor();
		}
		return new CommandTableStrCellEditor();
	}
	@Override
	public boolean isCellEditable(int row, int column) {
		final Object val = getValueAt(row, column);
		return val instanceof CommandNum || val instanceof CommandStr;
	}
	/**
	 * Nesting depth of a row: loop starts strictly above it add one and loop ends up to and
	 * including it subtract one, so both the start and end lines sit at the outer level. Example
	 * for rows [CicloInizio, Avanti, CicloFine]: row 0 gives 0, row 1 gives 1, row 2 gives 1 - 1 =
	 * 0. Unbalanced loops can give a negative value.
	 */
	public int getIndent(int row) {
		int ind = 0;
		for(int i = 0; i <= row; i++) {
			final Object o = getValueAt(i, 0);
			if(o instanceof CommandCicloInizio && i < row) {
				ind++;
			} else if(o instanceof CommandCicloFine) {
				ind--;
			}
		}
		return ind;
	}
	@Override
	public String getToolTipText(MouseEvent evt) {
		if(((Component)evt.getSource()).isVisible()) {
			int r, c;
			Object value;
			// Off any cell, or over a null value, the component's general listing tooltip is used
			// instead.
			if((r = rowAtPoint(evt.getPoint())) < 0 || (c = columnAtPoint(evt.getPoint())) < 0 || (value = getValueAt(r, c)) == null) {
				return super.getToolTipText();
			}
			final int strWidth = SwingUtilities.computeStringWidth(getGraphics().getFontMetrics(), value.toString());
			// A negative indent from unbalanced loops is clamped to zero.
			final int indent = Math.max(getIndent(r), 0) * 20 + 3;
			final int w = ICON_WIDTH + indent + strWidth;
			if(getCellRect(r, c, false).width <= w) {
				return value.toString();
			}
		}
		return null;
	}
	/**
	 * Commits any cell edit in progress so that row changes do not leave an editor pointing at a
	 * moved or removed row.
	 */
	public void stopCellEditing() {
		final TableCellEditor editor = getCellEditor();
		if(editor != null) {
			editor.stopCellEditing();
		}
	}
	private void addUserActions() {
		// The system clipboard is shared by the copy, paste and flavor-listener code below.
		final Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
		final Action copyAction = new AbstractAction(Main.LABELS.getString("menu_copy")) {
			private static final long serialVersionUID = 1L;
			{
				putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/img/medium/documents_small.png")));
				putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, MainView.SHORTCUT_KEY));
				// Copy, cut and delete start disabled and are switched on by the selection
				// listener once a row is selected.
				setEnabled(false);
			}
			@Override
			public void actionPerformed(ActionEvent e) {
				getTransferHandler().exportToClipboard(ListingTable.this, clpbrd, TransferHandler.COPY);
			}
		};
		final Action deleteAction = new AbstractAction(Main.LABELS.getString("menu_delete")) {
			private static final long serialVersionUID = 1L;
			{
				putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/img/medium/bin_small.png")));
				putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, MainView.SHORTCUT_KEY));
				setEnabled(false);
			}
			@Override
			public void actionPerformed(ActionEvent e) {
				// Editing is committed first so an open editor does not write back into a row that
				// is about to be removed.
				stopCellEditing();
				final int[] rows = getSelectedRows();
				if(rows.length > 0) {
					((UsnaTableModel)getModel()).removeRows(rows);
				}
			}
		};
		final Action cutAction = new AbstractAction(Main.LABELS.getString("menu_cut")) {
			private static final long serialVersionUID = 1L;
			{
				putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/img/medium/scissors_small.png")));
				putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, MainView.SHORTCUT_KEY));
				setEnabled(false);
			}
			@Override
			public void actionPerformed(ActionEvent e) {
				// Copy has to run before delete, because delete clears the rows that copy reads
				// from the selection.
				copyAction.actionPerformed(e);
				deleteAction.actionPerformed(e);
			}
		};
		Action pasteAction = new AbstractAction(Main.LABELS.getString("menu_paste")) {
			private static final long serialVersionUID = 1L;
			{
				putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/img/medium/clipboard_small.png")));
				putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, MainView.SHORTCUT_KEY));
				// Paste is enabled only while the clipboard holds command data; the flavor
				// listener keeps this current.
				setEnabled(clpbrd.isDataFlavorAvailable(CommandListTransferHandler.commandDataFlavorArray));
			}
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					if(clpbrd.isDataFlavorAvailable(CommandListTransferHandler.commandDataFlavorArray)) {
						final Command[] coms = (Command[])clpbrd.getData(CommandListTransferHandler.commandDataFlavorArray);
						// Pasted rows go after the last selected row; with no selection the
						// maximum index is -1, giving 0, so they are appended at the end. Example:
						// rows 2 to 4 selected puts three pasted commands at rows 5, 6 and 7.
						int row = getSelectionModel().getMaxSelectionIndex() + 1;
						if(row <= 0) {row = getRowCount();}
						final UsnaTableModel tableModel = ((UsnaTableModel)getModel());
						for(int i = 0; i < coms.length; i++) {
							// Each command is cloned so that pasting the same clipboard twice does
							// not put one shared instance in two rows.
							tableModel.insertRow(row + i, new Object[]{coms[i].clone()});
						}
					}
				} catch (UnsupportedFlavorException | IOException e1) {
					e1.printStackTrace();
				}
			}
		};
		final Action selectAllAction = new AbstractAction(Main.LABELS.getString("menu_select_all")) {
			private static final long serialVersionUID = 1L;
			{
				putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/img/medium/database.png")));
			}
			@Override
			public void actionPerformed(ActionEvent e) {
				mainView.setListMultiselectionMode(true);
				// setRowSelectionInterval(0, -1) would throw on an empty table, hence the
				// row-count check.
				if(getRowCount() > 0) {
					ListingTable.this.setRowSelectionInterval(0, getRowCount() - 1);
					// Because cell selection is on, column 0 is selected explicitly so whole rows
					// appear selected.
					ListingTable.this.setColumnSelectionInterval(0, 0);
				}				
			}
		};
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				final boolean sel = getSelectedRowCount() > 0;
				copyAction.setEnabled(sel);
				cutAction.setEnabled(sel);
				deleteAction.setEnabled(sel);				
			}
		});
		clpbrd.addFlavorListener(new FlavorListener() {
			@Override
			public void flavorsChanged(FlavorEvent e) {
				try {
					// isDataFlavorAvailable throws IllegalStateException while another application
					// holds the clipboard; the paste action then keeps its previous state.
					pasteAction.setEnabled(clpbrd.isDataFlavorAvailable(CommandListTransferHandler.commandDataFlavorArray));
				} catch(IllegalStateException ee) {}
			}
		});
		final UsnaPopupMenu listContMenu = new UsnaPopupMenu() {
			private static final long serialVersionUID = 1L;
			@Override
			protected void doPopup(MouseEvent e) {
				super.doPopup(e);
				// A right-click on a row outside the selection selects just that row, while a
				// right-click inside an existing multi-row selection keeps it, so the menu actions
				// apply to all selected rows.
				ListingTable.this.stopCellEditing();
				final int row = ListingTable.this.rowAtPoint(invocationPoint);
				if(row >= 0) {
					if(!ListingTable.this.getSelectionModel().isSelectedIndex(row)) {
						ListingTable.this.setRowSelectionInterval(row, row);
					}
				}
			}
		};
		listContMenu.add(copyAction);
		listContMenu.add(pasteAction);
		listContMenu.add(cutAction);
		listContMenu.add(deleteAction);
		listContMenu.add(selectAllAction);
		addMouseListener(listContMenu.getMouseListener());
		// Delete is bound for the whole focused window, so its shortcut works even when focus is
		// outside the table.
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_E, MainView.SHORTCUT_KEY), "menu_delete");
		getActionMap().put("menu_delete", deleteAction);
	}
}
