/*
 * Runs command lists directly on an Executor over a fresh 400x400 image, then checks the pixels,
 * the turtle's virtual position or the LogoExecException thrown. The run helper appends the
 * closing end command, and fails captures the exception. The expression test parses without
 * running anything, and the text test first starts the main window with expert mode stored as on.
 */
package it.calnobex.logo.engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import it.calnobex.logo.Gui;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.azione.CommandAvanti;
import it.calnobex.logo.lang.azione.CommandCallSub;
import it.calnobex.logo.lang.azione.CommandCicloFine;
import it.calnobex.logo.lang.azione.CommandCicloInizio;
import it.calnobex.logo.lang.azione.CommandDestra;
import it.calnobex.logo.lang.azione.CommandLetVar;
import it.calnobex.logo.lang.azione.CommandPaint;
import it.calnobex.logo.lang.azione.CommandText;
import it.calnobex.logo.lang.color.CommandNullColor;
import it.calnobex.logo.lang.color.CommandRGB;
import it.calnobex.logo.lang.color.CommandRosso;
import it.calnobex.logo.lang.controllo.CommandEnd;
import it.calnobex.logo.lang.controllo.CommandSubHeader;
import it.calnobex.logo.view.MainView;
import it.calnobex.logo.view.MarcoCanvas;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The language as the canvas runs it: Executor.init on an image, then execute on a program that
 * ends in CommandEnd, in the layout of ModelLogic.getExeProgram.
 */
class LanguageTest {
	private static final int BLUE = Color.BLUE.getRGB(), RED = Color.RED.getRGB(), WHITE = MarcoCanvas.BG_COLOR.getRGB();
	private BufferedImage img;

	/** Runs the program on a 400x400 image where a unit is 2 pixels; the turtle starts at (200, 200). */
	private Executor run(Command... program) throws LogoExecException {
		img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = img.createGraphics();
		g.setColor(MarcoCanvas.BG_COLOR);
		g.fillRect(0, 0, 400, 400);
		final Executor exe = new Executor();
		exe.init(img, g, 200);
		// List.of is immutable, so the commands are copied before the end command is appended;
		// each command keeps its argument index, which error locations and sub indexes refer to.
		final List<Command> list = new ArrayList<>(List.of(program));
		list.add(new CommandEnd());
		exe.execute(list, false);
		return exe;
	}

	private LogoExecException fails(Command... program) {
		return assertThrows(LogoExecException.class, () -> run(program));
	}

	private static Command fwd(String d) {
		return Gui.num(new CommandAvanti(), d);
	}

	/**
	 * The index is that of the sub's CommandSubHeader in the same list.
	 */
	private static Command call(String name, int header) {
		final CommandCallSub c = new CommandCallSub(name);
		c.setSubIndex(header);
		return c;
	}

	@Test
	void expressionRules() throws ParseException {
		final ExpParser p = new ExpParser();
		// Power binds tighter than product and groups to the right: 2*3^2 is 2*9=18, and 2^3^2 is
		// 2^9=512, not 8^2=64.
		assertEquals(18, p.parse("2*3^2"));
		assertEquals(512, p.parse("2^3^2"));
		assertEquals(1.5, p.parse("7.5 % 2"));
		assertEquals(7, p.parse("1 + 2*3"));
		assertEquals(-6, p.parse("2*-3"));
		assertEquals(-5, p.parse("-(2+3)"));
		// sin takes degrees, and an unset name reads as 0, which the loop test relies on.
		assertEquals(0.5, p.parse("sin 30"), 1e-12);
		assertEquals(4, p.parse("sqrt(16)"));
		assertEquals(0, p.parse("never_set"));
		p.setVal("x_1", 3);
		assertEquals(10, p.parse("x_1*x_1+1"));
		assertThrows(ParseException.class, () -> p.parse("2 3"));
		assertThrows(ParseException.class, () -> p.parse("(1+"));

		final StrParser s = new StrParser(p);
		p.setVal("x", 2);
		// A quoted literal followed by an expression: with x=2 the result is "x=" followed by 3.
		assertEquals("x=3", s.parse("\"x=\" x+1"));
		assertThrows(ParseException.class, () -> s.parse("\"open"));
	}

	@Test
	void errorsCarryTheirCauseOrKeyAndTheFailingCommand() {
		// The location is the failing command's index, here 1, the forward after the turn; errors
		// from the parser keep the parser's exception as their cause.
		LogoExecException e = fails(new CommandDestra(), fwd("1/0"));
		assertEquals(1, e.getLocation());
		assertEquals(ExpParser.ERR_DIV0, assertInstanceOf(ArithmeticException.class, e.getCause()).getMessage());
		e = fails(fwd("sqrt(-4)"));
		assertEquals(ExpParser.ERR_SQRT, assertInstanceOf(ArithmeticException.class, e.getCause()).getMessage());
		assertInstanceOf(ParseException.class, fails(fwd("2+")).getCause());

		// These errors carry only a key and an index. In the last case the call at 0 enters F1 at
		// index 2, whose own call at 3 recurses until the stack fills.
		final Object[][] cases = {
			{"err_loopsyntax", 1, new Command[] {fwd("1"), Gui.num(new CommandCicloInizio(), "3 4")}},
			{"err_endloop", 0, new Command[] {new CommandCicloFine()}},
			{"err_unclosedloop", 1, new Command[] {fwd("1"), new CommandCicloInizio(), fwd("1")}},
			{"err_assignsyntax", 0, new Command[] {Gui.str(new CommandLetVar(), "x")}},
			{"err_colorrange", 0, new Command[] {Gui.str(new CommandRGB(), "300, 0, 0")}},
			{"err_stackfull", 3, new Command[] {call("F1", 2), new CommandEnd(), new CommandSubHeader("F1"), call("F1", 2)}},
		};
		for(Object[] c : cases) {
			e = fails((Command[])c[2]);
			assertNull(e.getCause());
			assertArrayEquals(new Object[] {c[0], c[1]}, new Object[] {e.getMessage(), e.getLocation()});
		}
	}

	@Test
	void aSquareDrawnByARepeatLandsWhereExpected() throws LogoExecException {
		run(new CommandCicloInizio(), fwd("20"), new CommandDestra(), new CommandCicloFine());
		// Up 40 pixels from (200, 200), then right, down and back.
		for(int[] p : new int[][] {{200, 180}, {220, 160}, {240, 180}, {220, 200}}) {
			// Each point is the middle of one side of the square running from (200,160) to
			// (240,200).
			assertEquals(BLUE, img.getRGB(p[0], p[1]));
		}
		assertEquals(WHITE, img.getRGB(220, 180));
		assertEquals(WHITE, img.getRGB(180, 180));
	}

	@Test
	void aSubCallReturnsToTheCommandAfterIt() throws LogoExecException {
		// The call at 0 runs the right turn in F1 at index 4, comes back to the forward at 1 and
		// stops at the end at 2, so the turtle is at (10, 0) instead of (0, -10).
		final Executor exe = run(call("F1", 3), fwd("10"), new CommandEnd(), new CommandSubHeader("F1"), new CommandDestra());
		assertEquals(new Point2D.Double(10, 0), exe.getVirtualPosition());
	}

	@Test
	void aLoopVariableTakesEachValueOfItsRange() throws LogoExecException {
		// s grows to 1, 12 and 123 over n=1..3; going forward moves towards negative virtual y,
		// hence -123.
		final Executor exe = run(Gui.num(new CommandCicloInizio(), "n=1..3"), Gui.str(new CommandLetVar(), "s=s*10+n"), new CommandCicloFine(), fwd("s"));
		assertEquals(-123, exe.getVirtualPosition().y, 1e-9);
	}

	@Test
	void fillColoursTheClosedAreaTheTurtleStandsIn() throws LogoExecException {
		// After the square the pen is lifted and the turtle moves 5 units up and to the right into
		// it, so the paint starts inside.
		run(new CommandCicloInizio(), fwd("20"), new CommandDestra(), new CommandCicloFine(),
				new CommandNullColor(), Gui.num(new CommandDestra(), "45"), fwd("5"), new CommandRosso(), new CommandPaint());
		// (237,163) is just inside the corner at (240,160); the blue border stays as it was.
		assertEquals(RED, img.getRGB(220, 180));
		assertEquals(RED, img.getRGB(237, 163));
		assertEquals(BLUE, img.getRGB(200, 180));
		assertEquals(WHITE, img.getRGB(180, 180));
	}

	@Test
	void penUpDrawsNothing() throws LogoExecException {
		final Executor exe = run(new CommandNullColor(), fwd("20"));
		assertEquals(-20, exe.getVirtualPosition().y, 1e-9);
		for(int y = 0; y < 400; y++) {
			assertEquals(WHITE, img.getRGB(200, y));
		}
	}

	@Test
	void textIsEvaluatedInExpertMode() throws Exception {
		Gui.home("LEARN_DEF=false", "EXPERT_MODE=true");
		final MainView view = Gui.start(MainView.class);
		try {
			// The window is open only for its stored mode; the commands still draw on this test's
			// own image.
			run(Gui.str(new CommandLetVar(), "x=2"), Gui.str(new CommandText(), "\"x=\" x+1"));
		} finally {
			Gui.run(() -> view.setExpertMode(false));
			Gui.disposeAll();
		}
		// The expected image repeats the drawing by hand, "x=3" in blue, plain 18 point, drawn
		// from (200,200), and every pixel must match.
		final BufferedImage expected = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = expected.createGraphics();
		g.setColor(MarcoCanvas.BG_COLOR);
		g.fillRect(0, 0, 400, 400);
		g.setColor(Color.BLUE);
		g.setFont(new Font(null, Font.PLAIN, 18));
		g.drawString("x=3", 200, 200);
		for(int x = 0; x < 400; x++) {
			for(int y = 0; y < 400; y++) {
				assertEquals(expected.getRGB(x, y), img.getRGB(x, y));
			}
		}
	}
}
