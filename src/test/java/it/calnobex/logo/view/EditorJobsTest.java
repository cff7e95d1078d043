/*
 * Drives the full editor window end to end, as a user would. Each test prepares a home with
 * Gui.home, starts a MainView and works it through clicks, drags, shortcut keys, popup menus and
 * dialogs. It then checks the listing tables' models, the canvas pixels and the stored settings
 * file. The helpers reach tab n's listing through ModelLogic, add commands to its model on the
 * event thread, edit cells and run a program to its end. tearDown calls Gui.disposeAll after every
 * test, and the settings test replaces view when it restarts the editor.
 */
package it.calnobex.logo.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.calnobex.logo.Gui;
import it.calnobex.logo.Main;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.CommandNum;
import it.calnobex.logo.lang.azione.CommandAvanti;
import it.calnobex.logo.lang.azione.CommandCallSub;
import it.calnobex.logo.lang.azione.CommandCicloFine;
import it.calnobex.logo.lang.azione.CommandCicloInizio;
import it.calnobex.logo.lang.azione.CommandDestra;
import it.calnobex.logo.lang.azione.CommandLetVar;
import it.calnobex.logo.lang.color.CommandNullColor;
import it.calnobex.logo.learn.LMainViev;
import it.calnobex.logo.model.ModelLogic;
import it.calnobex.swing.table.UsnaTableModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the full editor, each driven through the real window as a user does it.
 */
class EditorJobsTest {
	/**
	 * Directory returned by Gui.home; saved programs and the .logomf settings file are resolved
	 * against it.
	 */
	private Path home;
	/**
	 * The editor under test; reassigned when a test closes and restarts it.
	 */
	private MainView view;

	@BeforeEach
	void start() throws Exception {
		// The home, with learning at start switched off, is prepared before the editor is started.
		home = Gui.home("LEARN_DEF=false");
		view = Gui.start(MainView.class);
	}

	@AfterEach
	void tearDown() throws Exception {
		Gui.disposeAll();
	}

	/**
	 * Looks up the same label text the window shows, so buttons, blocks and dialogs are found by
	 * their visible text.
	 */
	private static String L(String key) {
		return Main.LABELS.getString(key);
	}

	/**
	 * Tab 0 is the main program; the tabs after it hold subroutines, with the last tab used to add
	 * a new one.
	 */
	private ListingTable listing(int tab) {
		return ModelLogic.getListingTable(view.subsTabPane, tab);
	}

	private UsnaTableModel model(int tab) {
		return (UsnaTableModel)listing(tab).getModel();
	}

	/**
	 * Each row of a listing holds one Command in column 0.
	 */
	private Command row(int tab, int row) {
		return (Command)model(tab).getValueAt(row, 0);
	}

	private CommandLabel label(String text) throws Exception {
		return Gui.find(view, CommandLabel.class, l -> text.equals(l.getText()));
	}

	/**
	 * Rows go straight into the model on the event thread, skipping the palette; a call to a
	 * missing sub added this way still creates that sub, as subroutines() checks.
	 */
	private void add(int tab, Command... commands) throws Exception {
		Gui.run(() -> {
			for(Command c : commands) {
				model(tab).addRow(new Object[] {c});
			}
		});
	}

	/** Types the text in the cell's editor and ends the edit; returns the command's parameter. */
	private String edit(ListingTable t, int row, String text) throws Exception {
		// The whole edit runs as one task on the event thread, and the first text field inside the
		// editor gets the text. The returned parameter shows whether the value was accepted: an
		// out-of-range entry leaves the old one.
		return Gui.edt(() -> {
			t.editCellAt(row, 0);
			Gui.findAll((JComponent)t.getEditorComponent(), JTextField.class, x -> true).get(0).setText(text);
			t.getCellEditor().stopCellEditing();
			return ((CommandNum)t.getValueAt(row, 0)).getParameter();
		});
	}

	/**
	 * Run and fast-forward are clicked in one task. The run button is hidden while a program runs,
	 * so waiting for it to show again waits for the end of the run.
	 */
	private void runAndFinish() throws Exception {
		Gui.run(() -> {
			view.runBtn.doClick();
			Gui.button(view, L("ffBtn")).doClick();
		});
		Gui.waitFor(() -> view.runBtn.isVisible());
	}

	private int count(Color color) throws Exception {
		return Gui.edt(() -> EditorStartTest.count(EditorStartTest.canvas(view), color));
	}

	/**
	 * Selecting the last tab creates a new subroutine tab, named F1 for the first one.
	 */
	private void addSub() throws Exception {
		Gui.run(() -> view.subsTabPane.setSelectedIndex(view.subsTabPane.getTabCount() - 1));
	}

	/**
	 * A subroutine's name field is the first LogoFormattedTextField inside its tab.
	 */
	private JTextField nameField(int tab) throws Exception {
		return Gui.find((JComponent)view.subsTabPane.getComponentAt(tab), LogoFormattedTextField.class, x -> true);
	}

	private void rename(int tab, String name) throws Exception {
		final JTextField tf = nameField(tab);
		Gui.run(() -> {
			// commitEdit applies the text as a confirmed edit; an empty name is refused and the
			// field keeps the old name.
			tf.setText(name);
			((LogoFormattedTextField)tf).commitEdit();
		});
	}

	@Test
	void buildAProgram() throws Exception {
		final CommandLabel forward = label(L("forwardCmd"));
		Gui.doubleClick(forward, 5, 5);
		Gui.doubleClick(label(L("rightCmd")), 5, 5);
		// Dropping at y=3 lands above the two rows already added, so pen up becomes row 0, forward
		// row 1 and right row 2. Each block placed is a new command, not the palette's own.
		Gui.drag(label(L("penUpCmd")), new Point(5, 5), listing(0), new Point(20, 3));
		assertEquals(3, model(0).getRowCount());
		assertInstanceOf(CommandNullColor.class, row(0, 0));
		assertNotSame(forward.getCommand(), row(0, 1));

		assertEquals("10", edit(listing(0), 1, "150"), "out of range: the old value stays");
		assertEquals("35", edit(listing(0), 1, "35"));
		// With a full turn of 100, the default right turn of 180 on a 360 turn, as the later edit
		// shows, reads as 25: 90 * 100 / 360.
		Gui.run(() -> view.setAngoloGiro(100));
		assertEquals(L("rightCmd") + " 25", row(0, 2).toString());
		assertEquals("180", edit(listing(0), 2, "50"), "half of a turn of 100");
		// In expert mode an expression such as 2*x is kept as the parameter.
		Gui.run(() -> view.setExpertMode(true));
		assertEquals("2*x", edit(listing(0), 1, "2*x"));
	}

	@Test
	void runStopFinishMarkersAndErrors() throws Exception {
		add(0, Gui.num(new CommandAvanti(), "20"), new CommandDestra(), Gui.num(new CommandAvanti(), "20"), new CommandDestra(), Gui.num(new CommandAvanti(), "20"));
		Gui.run(() -> {
			view.setShowMarkers(true);
			// Markers on and a slow delay keep the run going long enough to catch a DARK_GRAY
			// marker before stopping.
			view.setAnimationDelay(70);
		});
		Gui.key(view.runBtn, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_R, MainView.SHORTCUT_KEY);
		assertFalse(view.runBtn.isVisible());
		Gui.waitFor(() -> EditorStartTest.count(EditorStartTest.canvas(view), Color.DARK_GRAY) > 0);
		Gui.run(() -> Gui.button(view, L("stopBtn")).doClick());
		Gui.waitFor(() -> view.runBtn.isVisible());
		assertEquals(0, count(Color.BLUE), "stop clears the drawing");

		runAndFinish();
		// Three forward segments of 20 units, converted to pixels, bound the blue line from below.
		assertTrue(count(Color.BLUE) > 3 * EditorStartTest.canvas(view).exe.virtualToReal(20.0));
		assertEquals(0, count(Color.DARK_GRAY), "no marker once the drawing is finished");

		addSub();
		add(1, new CommandAvanti(), new CommandCicloFine());
		add(0, new CommandCallSub("F1"));
		// The run is clicked later so that the modal error dialog can be answered here. Afterwards
		// the editor shows tab 1 with row 1, the loop end that has no start, selected.
		Gui.later(view.runBtn::doClick);
		Gui.answer(L("err_endloop"), "OK");
		assertEquals(1, (int)Gui.edt(view.subsTabPane::getSelectedIndex));
		assertEquals(1, (int)Gui.edt(listing(1)::getSelectedRow));
	}

	@Test
	void subroutines() throws Exception {
		addSub();
		assertEquals("F1", view.subsTabPane.getTitleAt(1));
		add(1, new CommandDestra());
		Gui.run(() -> view.subsTabPane.setSelectedIndex(0));
		Gui.doubleClick(label("F1"), 5, 5);
		assertEquals("F1", ((CommandCallSub)row(0, 0)).getSubName());

		// Renaming a sub renames the calls to it and its palette block, which label finds under
		// the new name.
		rename(1, "Sq");
		assertEquals("Sq", view.subsTabPane.getTitleAt(1));
		assertEquals("Sq", row(0, 0).toString());
		label("Sq");
		addSub();
		rename(2, "Sq");
		// A duplicate name gets the suffix _1 instead of clashing.
		assertEquals("Sq_1", view.subsTabPane.getTitleAt(2));
		assertEquals("Sq", row(0, 0).toString(), "the other sub's calls keep their name");
		rename(2, "");
		assertEquals("Sq_1", nameField(2).getText());

		final Point tab2 = Gui.edt(() -> view.subsTabPane.getBoundsAt(2).getLocation());
		// Moving tab 2 left swaps it with Sq, so Sq is now tab 2.
		Gui.choose(Gui.popup(view.subsTabPane, tab2.x + 5, tab2.y + 5), L("toLeftTab"));
		assertEquals("Sq_1", view.subsTabPane.getTitleAt(1));
		assertEquals("Sq", view.subsTabPane.getTitleAt(2));

		Gui.run(() -> listing(0).setRowSelectionInterval(0, 0));
		Gui.doubleClick(listing(0), 5, 5);
		assertEquals(2, (int)Gui.edt(view.subsTabPane::getSelectedIndex), "double-clicking a call opens its sub");
		add(0, new CommandAvanti());
		Gui.run(() -> view.subsTabPane.setSelectedIndex(0));
		// Sq holds one right turn and main then goes forward 10, the default length. Starting at
		// the origin, the turtle ends at (10, 0).
		runAndFinish();
		final Point2D.Double end = Gui.edt(EditorStartTest.canvas(view).exe::getVirtualPosition);
		assertEquals(10, end.x, 1e-6, "the call turned right, then main went forward");
		assertEquals(0, end.y, 1e-6);

		Gui.run(() -> view.subsTabPane.setSelectedIndex(2));
		// The delete button is found by its tooltip and clicked later, since the confirmation is
		// modal. Three tabs remain: main, Sq_1 and the last one.
		Gui.later(() -> Gui.find((JComponent)view.subsTabPane.getComponentAt(2), JButton.class, b -> L("deleteTab.tooltip").equals(b.getToolTipText())).doClick());
		Gui.answer(String.format(L("deleteTab.msg"), "Sq"), "OK");
		assertEquals(3, view.subsTabPane.getTabCount());
		assertEquals(1, model(0).getRowCount(), "its call is gone");

		add(0, new CommandCallSub("G"));
		assertEquals("G", view.subsTabPane.getTitleAt(2), "a call to a missing sub creates it");
		Gui.run(() -> view.subsTabPane.setSelectedIndex(0));
		Gui.drag(label(L("forwardCmd")), new Point(5, 5), view.subsTabPane, Gui.edt(() -> view.subsTabPane.getBoundsAt(2).getLocation()));
		assertInstanceOf(CommandAvanti.class, row(2, 0), "a block dropped on a tab is appended there");
	}

	@Test
	void saveAndLoad() throws Exception {
		// Main calls F1 and F1 holds a right turn, so the file carries a subroutine.
		add(0, new CommandAvanti(), new CommandCallSub("F1"));
		add(1, new CommandDestra());
		Gui.later(() -> Gui.button(view, L("saveBtn")).doClick());
		// The name chosen without an extension is saved as prog.mfl, and the title shows the
		// file's full path.
		Gui.choose(home.resolve("prog").toFile());
		final File saved = home.resolve("prog.mfl").toFile();
		assertTrue(saved.isFile());
		assertEquals(saved.getAbsolutePath(), Gui.edt(view::getTitle));

		Gui.run(view::cleanListing);
		Gui.later(() -> Gui.button(view, L("loadBtn")).doClick());
		Gui.choose(saved);
		// Loading may finish after the dialog closes, so the test waits for the three tabs.
		Gui.waitFor(() -> view.subsTabPane.getTabCount() == 3);
		assertEquals("F1", view.subsTabPane.getTitleAt(1));
		assertInstanceOf(CommandCallSub.class, row(0, 1));
		assertInstanceOf(CommandDestra.class, row(1, 0));

		// Plain text and a serialized list of points are both rejected with the same load error
		// dialog.
		Files.writeString(home.resolve("bad.mfl"), "not a program");
		try(ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(home.resolve("points.mfl")))) {
			out.writeObject(new ArrayList<>(List.of(new Point(1, 2))));	// other Java objects
		}
		for(String bad : new String[] {"bad.mfl", "points.mfl"}) {
			Gui.later(() -> Gui.button(view, L("loadBtn")).doClick());
			Gui.choose(home.resolve(bad).toFile());
			Gui.answer(L("fileSelector_loadError"), "OK");
		}
	}

	@Test
	void editTheListing() throws Exception {
		add(0, new CommandAvanti(), new CommandDestra(), new CommandCicloInizio(), new CommandCicloFine());
		final ListingTable t = listing(0);
		final int h = t.getRowHeight();
		// Rows are Avanti, Destra, CicloInizio and CicloFine; a popup at h+3 acts on row 1.
		// Pasting from a popup on row 2 inserts after it, so the copy lands at row 3.
		Gui.choose(Gui.popup(t, 5, h + 3), L("menu_copy"));
		Gui.choose(Gui.popup(t, 5, 2 * h + 3), L("menu_paste"));
		assertInstanceOf(CommandDestra.class, row(0, 3), "pasted after the selection");
		assertNotSame(row(0, 1), row(0, 3));
		Gui.run(() -> t.clearSelection());
		Gui.key(t, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, KeyEvent.VK_V, MainView.SHORTCUT_KEY);
		// Six rows now exist, so the end is row 5.
		assertInstanceOf(CommandDestra.class, row(0, 5), "with no selection, pasted at the end");

		// Cutting row 0 removes Avanti; the shortcut then deletes the new row 0, leaving 4.
		Gui.choose(Gui.popup(t, 5, 3), L("menu_cut"));
		assertInstanceOf(CommandDestra.class, row(0, 0));
		Gui.run(() -> t.setRowSelectionInterval(0, 0));
		Gui.key(t, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_E, MainView.SHORTCUT_KEY);
		assertEquals(4, model(0).getRowCount(), "deleted");

		Gui.choose(Gui.popup(t, 5, 3), L("menu_select_all"));
		assertEquals(4, t.getSelectedRowCount());
		// Select all also switches on the multiple-selection toggle; clicking it off returns the
		// table to single selection.
		assertTrue(view.tglbtnSelezione.isSelected());
		final JLabel bin = Gui.find(view, JLabel.class, l -> "binBtn".equals(l.getName()));
		Gui.drag(t, new Point(20, h + 3), bin, new Point(5, 5));
		assertEquals(0, model(0).getRowCount(), "rows dropped on the bin are deleted");

		Gui.run(view.tglbtnSelezione::doClick);
		assertEquals(ListSelectionModel.SINGLE_SELECTION, t.getSelectionModel().getSelectionMode());

		add(0, new CommandAvanti());
		addSub();
		add(1, new CommandAvanti());
		Gui.later(() -> Gui.choose(Gui.popup(bin, 5, 5), L("binMenu.DeleteSub")));
		Gui.answer(L("binMenu.DeleteSub.confirm.msg"), "OK");
		assertEquals(0, model(1).getRowCount());
		// Delete-sub clears tab 1, the listing on show after addSub.
		assertEquals(1, model(0).getRowCount(), "only the listing on show is cleared");
		Gui.later(() -> Gui.choose(Gui.popup(bin, 5, 5), L("binMenu.DeleteAll")));
		Gui.answer(L("binMenu.DeleteAll.confirm.msg"), "OK");
		// Delete-all leaves the main tab and the last tab, with main empty.
		assertEquals(2, view.subsTabPane.getTabCount());
		assertEquals(0, model(0).getRowCount());
	}

	@Test
	void canvasFillsCopiesAndZooms() throws Exception {
		add(0, new CommandCicloInizio(), Gui.num(new CommandAvanti(), "20"), new CommandDestra(), new CommandCicloFine());
		runAndFinish();
		final MarcoCanvas canvas = EditorStartTest.canvas(view);
		// The virtual point (10, -10) lies inside the closed figure the loop draws, so a colour
		// dropped there fills it red.
		final Point inside = Gui.edt(() -> canvas.exe.virtualToReal(new Point2D.Double(10, -10)));
		Gui.drag(label(L("redCmd")), new Point(5, 5), canvas, inside);
		Gui.waitFor(() -> canvas.image.getRGB(inside.x, inside.y) == Color.RED.getRGB());

		Gui.choose(Gui.popup(canvas, 5, 5), L("menu_copy"));
		// Copy puts the canvas image on the system clipboard, where it keeps the red fill.
		final BufferedImage copied = (BufferedImage)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
		assertEquals(Color.RED.getRGB(), copied.getRGB(inside.x, inside.y));
		Gui.choose(Gui.popup(canvas, 5, 5), L("menu_remove_fill"));
		Gui.waitFor(() -> canvas.image.getRGB(inside.x, inside.y) == MarcoCanvas.BG_COLOR.getRGB());

		final JSlider zoom = Gui.find(view, JSlider.class, x -> true);
		Gui.wheel(canvas, new Point(20, 20), -2);
		assertEquals(40, (int)Gui.edt(zoom::getValue), "two notches of 5");
		final int side = Gui.edt(() -> canvas.exe.virtualToReal(20.0));
		Gui.run(() -> zoom.setValue(100));
		// Slider values 40 and 100 give scales 0.8 and 2, so a 20-unit segment grows 2.5 times,
		// within 5%.
		assertEquals(2.0 / 0.8, Gui.edt(() -> canvas.exe.virtualToReal(20.0)) / (double)side, 0.05, "from 0.8 to 2 times");

		// A drawing far bigger than the view, some 55000 pixels a side: the canvas stops at 8192.
		final String n = 28000 / Gui.edt(() -> canvas.exe.virtualToReal(100.0)) + "";
		Gui.run(view::cleanListing);
		add(0, Gui.num(new CommandCicloInizio(), n), Gui.num(new CommandAvanti(), "100"), new CommandCicloFine(), new CommandDestra(),
				Gui.num(new CommandCicloInizio(), n), Gui.num(new CommandAvanti(), "100"), new CommandCicloFine());
		runAndFinish();
		Gui.waitFor(() -> canvas.getPreferredSize().equals(new Dimension(8192, 8192)));
	}

	@Test
	void settingsApplyOnOkAndComeBackAtTheNextStart() throws Exception {
		final DLGSettings dlg = settings();
		Gui.run(() -> {
			Gui.button(dlg, "100").doClick();
			Gui.button(dlg, L("dlgSettings_speed_Slow")).doClick();
			final List<JCheckBox> checks = Gui.findAll(dlg, JCheckBox.class, x -> true);
			// Indices follow the dialog's checkbox order; index 3 below is learning at start.
			checks.get(1).doClick();	// multiple selection at start
			checks.get(2).doClick();	// markers
			Gui.button(dlg, L("dlgOK")).doClick();
		});
		// OK applies the values at once: the Slow speed gives a 70 ms delay.
		assertEquals(100, MainView.getAngoloGiro());
		assertEquals(70, view.getAnimationDelay());
		assertTrue(view.getShowMarkers() && view.getMultiselectionDefault());

		Gui.waitFor(() -> !dlg.isShowing());
		final DLGSettings again = settings();
		Gui.run(() -> {
			Gui.button(again, L("dlgSettings_speed_fast")).doClick();
			// Cancel drops the fast speed, so the delay stays 70.
			Gui.button(again, L("dlgCancel")).doClick();
		});
		assertEquals(70, view.getAnimationDelay());

		Gui.close(view);
		// The full turn is static, so it is reset before restarting; the 100 read back must come
		// from the stored settings.
		Gui.run(() -> view.setAngoloGiro(360));
		view = Gui.start(MainView.class);
		assertEquals(100, MainView.getAngoloGiro());
		assertEquals(70, view.getAnimationDelay());
		// The multiple-selection default shows as the toggle already selected.
		assertTrue(view.getShowMarkers() && view.tglbtnSelezione.isSelected());

		final DLGSettings learn = settings();
		Gui.run(() -> {
			Gui.findAll(learn, JCheckBox.class, x -> true).get(3).doClick();	// learning at start
			Gui.button(learn, L("dlgOK")).doClick();
		});
		final DLGSettings go = settings();
		// Going to learning opens the learning window and closes the editor; that window is closed
		// and the learning view is then started again.
		Gui.run(() -> Gui.button(go, L("dlgSettings_golearn")).doClick());
		Gui.close(Gui.window(LMainViev.class));
		assertFalse(view.isDisplayable(), "the editor is closed");
		Gui.start(LMainViev.class);
	}

	private DLGSettings settings() throws Exception {
		// The dialog is modal, so it is opened later and fetched as a window.
		Gui.later(() -> Gui.button(view, L("optionsBtn")).doClick());
		return Gui.window(DLGSettings.class);
	}

	@Test
	void expertMode() throws Exception {
		assertFalse(label(L("letCmd")).isVisible());
		// Adding an expert-only block asks before switching expert mode on, and reveals the hidden
		// expert blocks.
		add(0, new CommandLetVar());
		Gui.answer(L("msg_going_expert"), "OK");
		assertTrue(MainView.getExpertMode());
		assertTrue(label(L("letCmd")).isVisible() && label(L("rgbCmd")).isVisible());

		add(0, new CommandAvanti());
		Gui.run(() -> listing(0).setRowSelectionInterval(1, 1));
		// Leaving expert mode is refused while row 0 holds the let block; that row is then
		// selected even though row 1 was.
		Gui.later(() -> view.setExpertMode(false));
		Gui.answer(L("msg_remain_expert"), "OK");
		assertTrue(MainView.getExpertMode());
		assertEquals(0, (int)Gui.edt(listing(0)::getSelectedRow), "the block that needs it is selected");
		Gui.close(view);
		assertTrue(Files.readString(home.resolve(".logomf")).contains("EXPERT_MODE=true"));
	}

	@Test
	void about() throws Exception {
		Gui.later(() -> Gui.button(view, L("infoAppBtn")).doClick());
		// The dialog's text carries the application name and version.
		assertTrue(Gui.answer(L("aboutAppTitle"), "OK").contains(Main.APP_NAME + " " + Main.VERSION));
	}
}
