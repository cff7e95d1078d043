/*
 * Exercises the learning mode through real starts of the program. open writes the level reached
 * into a fresh home and waits for that level's opening message. prog turns short text blocks into
 * commands, and run hands a program to the view and starts it on the event thread. Results are
 * read from the message dialog, whose text waitForMessage matches against the level's bundle text,
 * and from the view's highest level; all windows are disposed after each test.
 */
package it.calnobex.logo.learn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.calnobex.logo.Gui;
import it.calnobex.logo.Main;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.azione.CommandAvanti;
import it.calnobex.logo.lang.azione.CommandCallSub;
import it.calnobex.logo.lang.azione.CommandCicloFine;
import it.calnobex.logo.lang.azione.CommandCicloInizio;
import it.calnobex.logo.lang.azione.CommandDestra;
import it.calnobex.logo.lang.azione.CommandLetVar;
import it.calnobex.logo.lang.azione.CommandPaint;
import it.calnobex.logo.lang.azione.CommandSinistra;
import it.calnobex.logo.lang.azione.CommandText;
import it.calnobex.logo.lang.color.CommandArancio;
import it.calnobex.logo.lang.color.CommandBlu;
import it.calnobex.logo.lang.color.CommandGiallo;
import it.calnobex.logo.lang.color.CommandRosso;
import it.calnobex.logo.lang.color.CommandVerde;
import it.calnobex.logo.lang.controllo.CommandSubHeader;
import it.calnobex.logo.model.ModelLogic;
import it.calnobex.logo.view.MainView;
import it.calnobex.logo.view.MarcoCanvas;

import java.awt.Dimension;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The learning window with the real modules: programs run by the run button's action, animated to
 * their end and judged by the level.
 */
class LearnTest {
	@AfterEach
	void tearDown() throws Exception {
		Gui.disposeAll();
	}

	/** A program from blocks written as text: F10 R90 L90 "rep 4" end paint red... "sub:NAME" starts a sub. */
	static List<Command> prog(String... blocks) {
		final List<Command> p = new ArrayList<>();
		for(String b : blocks) {
			// The first word picks the command and the rest, spaces included, is its parameter:
			// "rep n=1..14" gives a repeat with "n=1..14", while a lone word such as "end" has
			// none.
			final String[] w = b.split(" ", 2);
			final String arg = w.length > 1 ? w[1] : null;
			switch(w[0]) {
				case "F": p.add(Gui.num(new CommandAvanti(), arg)); break;
				case "R": p.add(Gui.num(new CommandDestra(), arg)); break;
				case "L": p.add(Gui.num(new CommandSinistra(), arg)); break;
				case "rep": p.add(Gui.num(new CommandCicloInizio(), arg)); break;
				case "end": p.add(new CommandCicloFine()); break;
				case "paint": p.add(new CommandPaint()); break;
				case "text": p.add(Gui.str(new CommandText(), arg)); break;
				case "let": p.add(Gui.str(new CommandLetVar(), arg)); break;
				case "call": p.add(new CommandCallSub(arg)); break;
				case "sub": p.add(new CommandSubHeader(arg)); break;
				case "red": p.add(new CommandRosso()); break;
				case "green": p.add(new CommandVerde()); break;
				case "yellow": p.add(new CommandGiallo()); break;
				case "orange": p.add(new CommandArancio()); break;
				case "blue": p.add(new CommandBlu()); break;
				default: throw new IllegalArgumentException(b);
			}
		}
		return p;
	}

	/**
	 * Bodies of the subs T and S, joined after a main program so that the header follows the main
	 * part.
	 */
	private static final String[] SUB4 = {"sub T", "paint", "F 10", "paint", "R 90", "F 10", "paint"};
	private static final String[] SUB5 = {"sub S", "rep 4", "paint", "F 10", "R 90", "end", "R 180", "F 10", "L 90"};

	/**
	 * Each row holds a level, a program that passes it, one that fails it and the key the failure
	 * must show. Mostly one thing changes: the block order at 0, the last step at 2 (32 against
	 * 10), the colours before the calls at 4, the repeat counts at 7, 8 and 10, and r*c made r+c
	 * at 9. At 3 and 5 the same moves are written out without a repeat.
	 */
	static Stream<Arguments> levels() {
		return Stream.of(
			Arguments.of(0, prog("R 90", "F 10"), prog("F 10", "R 90"), "msgFail"),
			Arguments.of(1, prog("R 90", "F 20", "L 90", "F 10", "R 90", "F 10"), prog("F 30"), "msgFailOut"),
			Arguments.of(2, prog("F 10", "red", "paint", "R 135", "F 20", "green", "paint", "L 90", "F 20", "yellow", "paint", "R 54", "F 32"),
					prog("F 10", "red", "paint", "R 135", "F 20", "green", "paint", "L 90", "F 20", "yellow", "paint", "R 54", "F 10"), "msgFailTarget"),
			Arguments.of(3, prog("rep 4", "F 10", "R 90", "end"), prog("F 10", "R 90", "F 10", "R 90", "F 10", "R 90", "F 10"), "msgFailSteps"),
			Arguments.of(4, join(prog("green", "call T", "F 10", "orange", "call T", "F 10", "blue", "call T", "F 10", "red", "call T"), prog(SUB4)),
					join(prog("green", "call T", "F 10", "call T", "F 10", "call T", "F 10", "call T"), prog(SUB4)), "msgFailColor"),
			Arguments.of(5, join(prog("orange", "call S", "blue", "call S", "red", "call S", "green", "call S"), prog(SUB5)),
					join(prog("orange", "call S", "blue", "call S", "red", "call S", "green", "call S", "sub S"),
							prog("paint", "F 10", "R 90", "paint", "F 10", "R 90", "paint", "F 10", "R 90", "paint", "F 10", "R 90", "R 180", "F 10", "L 90")), "msgFailSteps"),
			Arguments.of(7, prog("rep n=1..14", "F n", "R 90", "end"), prog("rep n=1..10", "F n", "R 90", "end"), "msgFail"),
			Arguments.of(8, prog("rep 10", "text i", "F 5", "end"), prog("rep 5", "text i", "F 5", "end"), "msgFail"),
			Arguments.of(9, prog("R 90", "rep r=1..10", "rep c=1..10", "text r*c", "F 4", "end", "F -40", "R 90", "F 4", "L 90", "end"),
					prog("R 90", "rep r=1..10", "rep c=1..10", "text r+c", "F 4", "end", "F -40", "R 90", "F 4", "L 90", "end"), "msgFailPos"),
			Arguments.of(10, prog("let l=5", "rep 3", "rep 4", "F l", "R 90", "end", "let l=l*2", "end"),
					prog("let l=5", "rep 2", "rep 4", "F l", "R 90", "end", "let l=l*2", "end"), "msgFail"));
	}

	/**
	 * Appends b to a and returns a; each prog call builds a new list, so no other row is touched.
	 */
	private static List<Command> join(List<Command> a, List<Command> b) {
		a.addAll(b);
		return a;
	}

	/** Starts the program with the level stored as the highest reached, so that it opens on it. */
	static LMainViev open(int level) throws Exception {
		// The home is written before the start so the program reads the level from .logomf; the
		// level name showing proves it opened on that level.
		Gui.home("LEARN_MAX_LEVEL=" + level);
		final LMainViev view = Gui.start(LMainViev.class);
		waitForMessage(level, "levelName");
		return view;
	}

	static String L(int level, String key) {
		return ResourceBundle.getBundle("it.calnobex.logo.learn.module" + level + ".LabelsBundle").getString(key);
	}

	/** The text without tags and spaces, as both the bundle and the dialog give it. */
	private static String plain(String html) {
		// Tags and all whitespace are dropped, so markup and line breaks in the bundle or in the
		// dialog's document do not affect the match.
		return html.replaceAll("<[^>]*>", "").replaceAll("\\s+", "");
	}

	/** Waits until the level's message dialog shows the text of the key (up to any {0}). */
	static DLGMessage waitForMessage(int level, String key) throws Exception {
		String expected = plain(L(level, key));
		// Only the text before the first brace is matched, since the shown text may differ from
		// there on: "Done in {0} steps" leaves "Donein".
		expected = expected.contains("{") ? expected.substring(0, expected.indexOf('{')) : expected;
		// A final copy, because the lambda below cannot capture the reassigned expected.
		final String text = expected;
		final DLGMessage dlg = Gui.window(DLGMessage.class);
		final JEditorPane pane = Gui.find(dlg, JEditorPane.class, x -> true);
		Gui.waitFor(() -> dlg.isShowing() && plain(dlg.getTitle() + pane.getDocument().getText(0, pane.getDocument().getLength())).contains(text));
		return dlg;
	}

	static void run(LMainViev view, List<Command> program) throws Exception {
		run(view, program, 1);
	}

	/**
	 * The delay, the program and the start go in one task on the event thread; the default delay
	 * of 1 keeps the animation short.
	 */
	static void run(LMainViev view, List<Command> program, int delay) throws Exception {
		Gui.run(() -> {
			view.setAnimationDelay(delay);
			view.setProgram(program);
			view.runProgram();
		});
	}

	@ParameterizedTest
	@MethodSource("levels")
	void aLevelIsPassedOnlyByAProgramThatMeetsItsGoal(int level, List<Command> pass, List<Command> fail, String failKey) throws Exception {
		// The failing program must show its key and leave the highest level unchanged; the passing
		// one must then raise it by one and show success with a visible Next button.
		final LMainViev view = open(level);
		run(view, fail);
		waitForMessage(level, failKey);
		assertEquals(level, view.getMaxLevel());
		run(view, pass);
		final DLGMessage dlg = waitForMessage(level, "msgSuccess");
		assertEquals(level + 1, view.getMaxLevel());
		assertTrue(Gui.button(dlg, Main.LABELS.getString("dlgNext")).isVisible());
	}

	@Test
	void theFirstStartOpensLevelZeroAndTheLevelReachedComesBack() throws Exception {
		// No lines are given, so there is no .logomf: the first start opens level 0, and of the
		// level buttons 0 to 11 only 0 is enabled.
		final Path home = Gui.home();
		final LMainViev first = Gui.start(LMainViev.class);
		waitForMessage(0, "msgInit");
		for(int l = 0; l < 12; l++) {
			assertEquals(l == 0, Gui.button(first, l + "").isEnabled());
		}
		// A slow run shows Finish beside Stop, wide enough to be pressed, and Finish ends it.
		run(first, prog("R 90", "F 10"), 1000);
		// With a delay of 1000 the two-block run is still animating when Finish is looked up, so
		// the button can be found showing and pressed.
		final AbstractButton finish = Gui.button(first, Main.LABELS.getString("ffBtn"));
		Gui.waitFor(finish::isShowing);
		assertTrue(Gui.edt(finish::getWidth) > 0);
		Gui.run(finish::doClick);
		waitForMessage(0, "msgSuccess");
		// Closing through the window's close path must leave the level reached in .logomf, and the
		// next start must open on level 1.
		Gui.close(first);
		assertTrue(Files.readString(home.resolve(".logomf")).contains("LEARN_MAX_LEVEL=1"));
		final LMainViev view = Gui.start(LMainViev.class);
		waitForMessage(1, "levelName");
		assertEquals(1, view.getMaxLevel());
	}

	@Test
	void levelsSixAndElevenRunTheirProgramAndTheHelpButtonsLoadAHint() throws Exception {
		// Levels 6 and 11 open with a program already in the first listing and run it until the
		// execute button hides; the highest level becomes 7 after level 6 and stays 11 after level
		// 11.
		for(int level : new int[] {6, 11}) {
			final LMainViev view = open(level);
			assertTrue(Gui.edt(() -> ModelLogic.getListingTable(subs(view), 0).getRowCount() > 0));
			Gui.waitFor(() -> !Gui.button(view, Main.LABELS.getString("executeBtn")).isVisible());
			assertEquals(level == 6 ? 7 : 11, view.getMaxLevel());
			if(level == 11) {	// a drawing far bigger than the view, some 55000 pixels a side: the canvas stops at 8192
				final MarcoCanvas canvas = Gui.find(view, MarcoCanvas.class, x -> true);
				// The repeat count follows the canvas width: a width of 700 gives 28000/700 = 40.
				final String n = 28000 / Gui.edt(canvas::getWidth) + "";
				run(view, prog("rep " + n, "F 100", "end", "R 90", "rep " + n, "F 100", "end"));
				Gui.waitFor(() -> canvas.getPreferredSize().equals(new Dimension(8192, 8192)));
			}
			Gui.disposeAll();
		}
		// At levels 5 and 7 the help button of the message dialog must load a program; at level 5
		// it goes into the second tab, which is selected and starts with a repeat.
		for(int level : new int[] {5, 7}) {
			final LMainViev view = open(level);
			Gui.run(() -> Gui.button(Gui.window(DLGMessage.class), Main.LABELS.getString("helpBtn")).doClick());
			assertTrue(Gui.edt(() -> ModelLogic.getListingTable(subs(view), 0).getRowCount() > 0));
			if(level == 5) {
				assertEquals(1, (int)Gui.edt(subs(view)::getSelectedIndex));
				assertInstanceOf(CommandCicloInizio.class, ModelLogic.getListingTable(subs(view), 1).getValueAt(0, 0));
			}
			Gui.disposeAll();
		}
	}

	private static JTabbedPane subs(LMainViev view) throws Exception {
		return Gui.find(view, JTabbedPane.class, x -> true);
	}

	@Test
	void levelButtonsResetAndFreeDrawing() throws Exception {
		final LMainViev view = open(2);
		// Level 1's button opens its starting message; after the dialog is hidden, a second press
		// must show the same dialog again.
		Gui.run(() -> Gui.button(view, "1").doClick());
		final DLGMessage dlg = waitForMessage(1, "msgInit");
		Gui.run(() -> dlg.setVisible(false));
		Gui.run(() -> Gui.button(view, "1").doClick());
		Gui.waitFor(dlg::isShowing);

		Gui.run(() -> view.setProgram(prog("F 10")));
		Gui.run(() -> Gui.button(view, Main.LABELS.getString("learn_reset")).doClick());
		assertEquals(0, (int)Gui.edt(() -> ModelLogic.getListingTable(subs(view), 0).getRowCount()));

		// The button opens a modal dialog, so it is pressed later on the event thread and answered
		// with OK from here; a run would block until the dialog closed.
		Gui.later(() -> Gui.button(view, Main.LABELS.getString("learn_prod_mode")).doClick());
		Gui.answer(Main.LABELS.getString("learn_gotoprod.msg"), "OK");
		final MainView editor = Gui.window(MainView.class);
		Gui.waitFor(() -> !view.isDisplayable());
		// Makes sure the window found is the editor and not the learning view.
		assertFalse(editor instanceof LMainViev);
	}
}
