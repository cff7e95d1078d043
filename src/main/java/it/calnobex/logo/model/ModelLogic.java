/*
 * Static helpers that read a tabbed pane as a program: tab 0 holds the main listing, tabs 1 up to
 * the one before last hold subroutines titled by their tab, and the last tab is never read. Each
 * tab's ListingTable keeps one Command per row in column 0. getExeProgram flattens all tabs into
 * one runnable list, and selectExeCommand maps a position in that list back to a tab and row.
 */
package it.calnobex.logo.model;

import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.azione.CommandCallSub;
import it.calnobex.logo.lang.controllo.CommandEnd;
import it.calnobex.logo.lang.controllo.CommandSubHeader;
import it.calnobex.logo.view.ListingTable;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.table.TableModel;

public class ModelLogic {
	
	private ModelLogic() {}
	
	/**
	 * Returns the first command, by tab then by row, that reports needing expert mode, or null if
	 * none does.
	 */
	public static CommandPos needExpertMode(final JTabbedPane tabs) {
		for(int tab=0; tab<tabs.getTabCount() -1; tab++) {
			TableModel m = getListingTable(tabs, tab).getModel();
			for(int row=0; row<m.getRowCount(); row++) {
				Command c = (Command)m.getValueAt(row, 0);
				if(c.needExpertMode()) {
					return new CommandPos(tab, row);
				}
			}
		}
		return null;
	}

	/**
	 * Picks the smallest n from 1 for which "F"+n is not a subroutine title, restarting the scan
	 * after each clash; titles F1 and F2 give F3.
	 */
	public static String newFunctionName(final JTabbedPane tabs) {
		int n=1;
		finito:
		while(true) {
			String nome = "F" +n;
			for(int i=1; i< tabs.getTabCount()-1; i++) {
				if(tabs.getTitleAt(i).equals(nome)) {
					n++;
					continue finito;
				}
			}
			return nome;
		}
	}
	
	/**
	 * Tries desired, then desired_1, desired_2 and so on; with quad and quad_1 taken, the result
	 * is quad_2.
	 */
	public static String newFunctionName(final JTabbedPane tabs, final String desired) {
		String name = desired;
		int progr = 1;
		finito:
		while(true) {
			for(int i=1; i< tabs.getTabCount()-1; i++) {
				if(tabs.getTitleAt(i).equals(name)) {
					name = desired + '_' + progr;
					progr++;
					continue finito;
				}
			}
			return name;
		}
	}
	
	public static void selectExeCommand(final JTabbedPane tabs, int exePos) {
		// Any exception raised while locating or selecting the row is swallowed.
		try {
			for(int tab=0; tab<tabs.getTabCount() -1; tab++) {
				ListingTable list = getListingTable(tabs, tab);
				if(exePos<list.getRowCount()) {
					selectCommand(tabs, new CommandPos(tab, exePos));
					return;
				}
				// Each tab adds one end marker and the next tab one header, so two slots are
				// skipped per tab: with 3 rows in tab 0, position 5 is row 0 of tab 1.
				exePos -= (list.getRowCount() + 2);
			}
		} catch(Exception e) {
			return;
		}
	}

	/**
	 * Immutable pair of a tab index and a row index within that tab's listing.
	 */
	public static class CommandPos {
		public final int tabIndex;
		public final int index;
		
		public CommandPos(int tabIndex, int index) {
			this.tabIndex = tabIndex;
			this.index = index;
		}
	}
	
	public static void selectCommand(final JTabbedPane functionsTabPane, final CommandPos pos) {
		functionsTabPane.setSelectedIndex(pos.tabIndex);
		ListingTable list = getListingTable(functionsTabPane, pos.tabIndex);
		list.setRowSelectionInterval(pos.index, pos.index);
		list.scrollRectToVisible(list.getCellRect(pos.index, 0, true));
	}
	
	/**
	 * Commands are cloned so that running the list leaves the objects shown in the tables
	 * untouched.
	 */
	public static List<Command> getExeProgram(final JTabbedPane functionsTabPane) {
		final List<Command> program = new ArrayList<Command>();
		ListingTable l = getListingTable(functionsTabPane, 0);
		for(int i=0; i<l.getRowCount(); i++) {
			program.add(((Command)l.getValueAt(i,0)).clone());
		}
		program.add(new CommandEnd());
		final HashMap<String, Integer> jumpMap = new HashMap<>();
		final int nf = functionsTabPane.getTabCount()-1;
		for(int t=1; t< nf;  t++) {
			final String subName = functionsTabPane.getTitleAt(t);
			// A sub's call target is the index of its header, recorded before the header is added.
			jumpMap.put(subName, program.size());
			program.add(new CommandSubHeader(subName));
			l = getListingTable(functionsTabPane, t);
			for(int r=0; r<l.getRowCount(); r++) {
				program.add(((Command)l.getValueAt(r,0)).clone());
			}
			program.add(new CommandEnd());
		}
		// Calls are resolved only after every sub is placed, so a call may name a sub that comes
		// later.
		for(final Command c:program) {
			if(c instanceof CommandCallSub) {
				((CommandCallSub)c).setSubIndex(jumpMap.get(((CommandCallSub)c).getSubName()));
			}
		}
		return program;
	}
	
	/**
	 * The tab component is either the scroll pane itself or a container whose first JScrollPane
	 * child holds the listing.
	 */
	public static ListingTable getListingTable(final JTabbedPane functionsTabPane, final int index) {
		Component c = functionsTabPane.getComponentAt(index);
		if(!(c instanceof JScrollPane)) {
			for(int i=0, count = ((Container)c).getComponentCount(); i<count; i++) {
				if(((Container)c).getComponent(i) instanceof JScrollPane) {
					c = ((Container)c).getComponent(i);
					break;
				}
			}
		}
		return (ListingTable)(((JScrollPane)c).getViewport().getView());
	}
	
	/**
	 * Adds no end markers and makes no clones: the list holds the tables' own commands, with a sub
	 * header before each subroutine's rows.
	 */
	public static List<Command> getSaveProgram(final JTabbedPane subsTabPane) {
		final List<Command> program = new ArrayList<Command>();
		for(int t=0; t<subsTabPane.getTabCount()-1; t++) {
			if(t>0) {
				program.add(new CommandSubHeader(subsTabPane.getTitleAt(t)));
			}
			final ListingTable l = getListingTable(subsTabPane, t);
			for(int r=0; r<l.getRowCount(); r++) {
				program.add((Command)l.getValueAt(r,0));
			}
		}
		return program;
	}
}
