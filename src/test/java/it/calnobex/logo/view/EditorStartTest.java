/*
 * Starts the editor from a prepared home and checks what happens at start and at close. The checks
 * cover the logo playing and being replaced by a program's drawing, settings and window bounds
 * coming back at the next start, and the palette wrapping its blocks within its width. The static
 * canvas, run and count helpers are shared with EditorJobsTest. tearDown disposes the windows
 * after each test.
 */
package it.calnobex.logo.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.calnobex.logo.Gui;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.azione.CommandAvanti;
import it.calnobex.logo.learn.LMainViev;
import it.calnobex.logo.model.ModelLogic;
import it.calnobex.swing.table.UsnaTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JSplitPane;
import javax.swing.JViewport;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EditorStartTest {
	@AfterEach
	void tearDown() throws Exception {
		Gui.disposeAll();
	}

	static MarcoCanvas canvas(MainView view) throws Exception {
		return Gui.find(view, MarcoCanvas.class, c -> true);
	}

	/** Adds the commands to the listing on show, runs the program and finishes its animation. */
	static MarcoCanvas run(MainView view, Command... program) throws Exception {
		final MarcoCanvas canvas = canvas(view);
		Gui.run(() -> {
			final UsnaTableModel model = (UsnaTableModel)ModelLogic.getListingTable(view.subsTabPane, view.subsTabPane.getSelectedIndex()).getModel();
			for(Command c : program) {
				model.addRow(new Object[] {c});
			}
			view.runBtn.doClick();
		});
		Gui.waitFor(() -> view.runBtn.isVisible());
		return canvas;
	}

	@Test
	void editorStartsPlaysTheLogoAndDrawsAProgram() throws Exception {
		Gui.home("LEARN_DEF=false");
		final MainView view = Gui.start(MainView.class);
		assertFalse(view instanceof LMainViev);
		final MarcoCanvas canvas = canvas(view);
		// The logo is playing as soon as the window starts; the test waits for it to stop before
		// counting red pixels.
		assertTrue(Gui.edt(() -> canvas.exe.animationRunning()), "logo.mfl is playing");
		Gui.waitFor(() -> !canvas.exe.animationRunning());
		assertTrue(Gui.edt(() -> count(canvas, Color.RED) > 100), "the logo is drawn in red");

		run(view, Gui.num(new CommandAvanti(), "20"));
		Gui.run(() -> {
			// The turtle starts at the image centre facing up. After forward 20, the point half a
			// line above the centre is blue and the one half a line below is still background.
			final int x = canvas.image.getWidth() / 2, y = canvas.image.getHeight() / 2;
			final int len = canvas.exe.virtualToReal(20.0);
			assertEquals(Color.BLUE.getRGB(), canvas.image.getRGB(x, y - len / 2), "the line goes up from the centre");
			assertEquals(MarcoCanvas.BG_COLOR.getRGB(), canvas.image.getRGB(x, y + len / 2));
			assertEquals(0, count(canvas, Color.RED), "the new program replaced the logo");
		});
	}

	@Test
	void settingsAndBoundsAreKeptWhenTheWindowCloses() throws Exception {
		final Path home = Gui.home("LEARN_DEF=false");
		final MainView first = Gui.start(MainView.class);
		final Rectangle bounds = new Rectangle(30, 20, 900, 650);
		Gui.run(() -> {
			first.setBounds(bounds);
			first.setAnimationDelay(70);
			first.setShowMarkers(true);
		});
		Gui.close(first);
		final String stored = Files.readString(home.resolve(".logomf"));
		// Closing the window writes the delay and width to .logomf under these keys; the stored
		// text is the failure message.
		assertTrue(stored.contains("ANIMAZION_DELAY=70") && stored.contains("WIN_WIDTH=900"), stored);

		final MainView second = Gui.start(MainView.class);
		// The second start restores the exact bounds and settings of the first.
		assertEquals(bounds, Gui.edt(second::getBounds));
		assertEquals(70, second.getAnimationDelay());
		assertTrue(second.getShowMarkers());
	}

	@Test
	void aShortPaletteWrapsItsBlocksIntoColumnsWithinItsWidth() throws Exception {
		Gui.home("LEARN_DEF=false", "WIN_WIDTH=1270", "WIN_HEIGHT=900");
		final MainView view = Gui.start(MainView.class);
		final JSplitPane split = Gui.find(view, JSplitPane.class, p -> p.getOrientation() == JSplitPane.VERTICAL_SPLIT);
		// Leaves 130 pixels for the command palette below the divider.
		Gui.run(() -> split.setDividerLocation(split.getHeight() - 130));
		// Seven blocks do not fit three columns of three rows: they take two columns and a
		// vertical scroll bar, never a column beyond the visible width.
		Gui.waitFor(() -> {
			view.validate();
			final List<CommandLabel> blocks = Gui.findAll(view.commandsPalette, CommandLabel.class, Component::isVisible);
			final JViewport port = (JViewport)view.commandsPalette.getParent();
			return blocks.size() == 7 && blocks.stream().allMatch(b -> b.getX() + b.getWidth() <= port.getWidth())
					&& blocks.stream().map(Component::getX).distinct().count() == 2 && view.commandsPalette.getHeight() > port.getHeight();
		});
	}

	/**
	 * Scans every pixel and compares full ARGB values, so only pixels of exactly that colour
	 * count.
	 */
	static int count(MarcoCanvas canvas, Color color) {
		int n = 0;
		for(int x = 0; x < canvas.image.getWidth(); x++) {
			for(int y = 0; y < canvas.image.getHeight(); y++) {
				if(canvas.image.getRGB(x, y) == color.getRGB()) {
					n++;
				}
			}
		}
		return n;
	}
}
