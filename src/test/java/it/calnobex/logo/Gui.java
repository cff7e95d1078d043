package it.calnobex.logo;

import static org.junit.jupiter.api.Assertions.fail;

import it.calnobex.logo.lang.CommandNum;
import it.calnobex.logo.lang.CommandStr;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Drives the real windows from a test thread: a temporary home, the start through Main, and
 * dialogs answered as a user would.
 */
public final class Gui {
	private Gui() {}

	/** A new empty home for DiskIO, with the given lines in ~/.logomf (none: no file). */
	public static Path home(String... props) throws Exception {
		final Path home = Files.createTempDirectory("logomf");
		if(props.length > 0) {
			Files.write(home.resolve(".logomf"), List.of(props));
		}
		System.setProperty("user.home", home.toString());
		return home;
	}

	/** The command with its parameter set, as the cell editor leaves it. */
	public static <C extends CommandNum> C num(C c, String param) {
		c.setParameter(param);
		return c;
	}

	public static <C extends CommandStr> C str(C c, String param) {
		c.setParameter(param);
		return c;
	}

	/** Starts the program as its main does and returns its window once it shows. */
	public static <T extends Window> T start(Class<T> type) throws Exception {
		Main.main();
		return window(type);
	}

	public static <T extends Window> T window(Class<T> type) throws Exception {
		final AtomicReference<T> found = new AtomicReference<>();
		waitFor(() -> {
			for(Window w : Window.getWindows()) {
				if(type.isInstance(w) && w.isShowing()) {
					found.set(type.cast(w));
					return true;
				}
			}
			return false;
		});
		return found.get();
	}

	/** Closes the window as its close button does, without ending the test's JVM. */
	public static void close(Window w) throws Exception {
		run(() -> {
			((javax.swing.JFrame)w).setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
		});
	}

	public static void disposeAll() throws Exception {
		run(() -> {
			for(Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	public interface Task { void run() throws Exception; }

	public static void run(Task t) throws Exception {
		edt(() -> { t.run(); return null; });
	}

	public static <T> T edt(Callable<T> c) throws Exception {
		if(SwingUtilities.isEventDispatchThread()) {
			return c.call();
		}
		final AtomicReference<T> res = new AtomicReference<>();
		final AtomicReference<Exception> err = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				res.set(c.call());
			} catch(Exception e) {
				err.set(e);
			}
		});
		if(err.get() != null) {
			throw err.get();
		}
		return res.get();
	}

	/** Runs the task later on the event thread, for actions that open a modal dialog. */
	public static void later(Task t) {
		SwingUtilities.invokeLater(() -> {
			try {
				t.run();
			} catch(Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Waits until the condition, evaluated on the event thread, holds. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		final long end = System.currentTimeMillis() + 15000;
		while(!edt(cond)) {
			if(System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(50);
		}
	}

	public static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> cond) {
		final List<T> res = new ArrayList<>();
		for(Component c : root.getComponents()) {
			if(type.isInstance(c) && cond.test(type.cast(c))) {
				res.add(type.cast(c));
			}
			if(c instanceof Container) {
				res.addAll(findAll((Container)c, type, cond));
			}
		}
		return res;
	}

	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> cond) throws Exception {
		final List<T> all = edt(() -> findAll(root, type, cond));
		if(all.isEmpty()) {
			fail(type.getSimpleName() + " not found");
		}
		return all.get(0);
	}

	/**
	 * Waits for a dialog that shows the given text, presses its button with the given label and
	 * returns the dialog's whole text.
	 */
	public static String answer(String text, String button) throws Exception {
		final AtomicReference<JDialog> dlg = new AtomicReference<>();
		final AtomicReference<String> shown = new AtomicReference<>();
		waitFor(() -> {
			for(Window w : Window.getWindows()) {
				if(w instanceof JDialog && w.isShowing()) {
					final String all = text((JDialog)w);
					if(all.contains(text)) {
						dlg.set((JDialog)w);
						shown.set(all);
						return true;
					}
				}
			}
			return false;
		});
		final AbstractButton b = button(dlg.get(), button);
		run(b::doClick);
		waitFor(() -> !dlg.get().isShowing());
		run(() -> {});
		return shown.get();
	}

	/** Presses the popup trigger on the component at the point and returns the menu that shows. */
	public static JPopupMenu popup(Component c, int x, int y) throws Exception {
		run(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3)));
		final AtomicReference<JPopupMenu> menu = new AtomicReference<>();
		waitFor(() -> {
			for(Window w : Window.getWindows()) {
				for(JPopupMenu m : findAll(w, JPopupMenu.class, JPopupMenu::isShowing)) {
					menu.set(m);
				}
			}
			return menu.get() != null;
		});
		return menu.get();
	}

	/** Clicks the menu item with the given text, closing the menu. */
	public static void choose(JPopupMenu menu, String item) throws Exception {
		final JMenuItem i = find(menu, JMenuItem.class, x -> item.equals(x.getText()));
		run(() -> {
			menu.setVisible(false);
			i.doClick();
		});
	}

	public static AbstractButton button(Container c, String text) throws Exception {
		return find(c, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Double-clicks the component at the point. */
	public static void doubleClick(Component c, int x, int y) throws Exception {
		run(() -> {
			for(int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 2, false, MouseEvent.BUTTON1));
			}
		});
	}

	/** Drags with the real mouse from a point of one component to a point of another. */
	public static void drag(Component from, Point a, Component to, Point b) throws Exception {
		final Point pa = edt(() -> screen(from, a)), pb = edt(() -> screen(to, b));
		final Robot robot = new Robot();
		robot.setAutoDelay(15);
		robot.mouseMove(pa.x, pa.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for(int i = 1; i <= 20; i++) {
			robot.mouseMove(pa.x + (pb.x - pa.x) * i / 20, pa.y + (pb.y - pa.y) * i / 20);
		}
		robot.delay(300);
		robot.mouseMove(pb.x + 1, pb.y);
		robot.delay(300);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		Thread.sleep(300);
		run(() -> {});
	}

	/** Turns the real mouse wheel over a point of the component. */
	public static void wheel(Component c, Point p, int notches) throws Exception {
		final Point at = edt(() -> screen(c, p));
		final Robot robot = new Robot();
		robot.mouseMove(at.x, at.y);
		robot.delay(100);
		robot.mouseWheel(notches);
		robot.waitForIdle();
		run(() -> {});
	}

	private static Point screen(Component c, Point p) {
		final Point res = new Point(p);
		SwingUtilities.convertPointToScreen(res, c);
		return res;
	}

	/** Waits for a file chooser dialog and approves the file in it. */
	public static void choose(File file) throws Exception {
		final AtomicReference<JFileChooser> chooser = new AtomicReference<>();
		waitFor(() -> {
			for(Window w : Window.getWindows()) {
				if(w.isShowing()) {
					for(JFileChooser fc : findAll(w, JFileChooser.class, x -> true)) {
						chooser.set(fc);
					}
				}
			}
			return chooser.get() != null;
		});
		final Window dlg = SwingUtilities.getWindowAncestor(chooser.get());
		run(() -> {
			chooser.get().setSelectedFile(file);
			chooser.get().approveSelection();
		});
		waitFor(() -> !dlg.isShowing());
	}

	/** Performs the action that the key is bound to in the component's input map. */
	public static void key(JComponent c, int condition, int key, int modifiers) throws Exception {
		run(() -> {
			final Object name = c.getInputMap(condition).get(KeyStroke.getKeyStroke(key, modifiers));
			c.getActionMap().get(name).actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, null));
		});
	}

	private static String text(Container c) {
		final StringBuilder sb = new StringBuilder(c instanceof JDialog ? ((JDialog)c).getTitle() + "\n" : "");
		for(javax.swing.JLabel l : findAll(c, javax.swing.JLabel.class, x -> x.getText() != null)) {
			sb.append(l.getText()).append('\n');
		}
		for(javax.swing.text.JTextComponent t : findAll(c, javax.swing.text.JTextComponent.class, x -> true)) {
			sb.append(t.getText()).append('\n');
		}
		return sb.toString();
	}
}
