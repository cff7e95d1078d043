package it.calnobex.logo;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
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
		final AbstractButton b = find(dlg.get(), AbstractButton.class, x -> button.equals(x.getText()));
		run(b::doClick);
		return shown.get();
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
