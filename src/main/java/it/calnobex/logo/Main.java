/*
 * Starts the Swing application and provides the dialogs shared by the other classes. main switches
 * to the Nimbus look and feel on the event thread, or to the system look and feel if that fails,
 * and only then builds Main. The constructor reads the saved properties through a DiskIO and opens
 * one window, either the learning window or the main view, handing that DiskIO to it. The static
 * helpers show the about box and error dialogs, and they read their text from LABELS.
 */
package it.calnobex.logo;

import it.calnobex.logo.learn.LMainViev;
import it.calnobex.logo.view.MainView;
import it.calnobex.util.AppProperties;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

/**
 * A programmable drawing system.<br/>
 * <p>The program is made of several elementary drawing commands.
 *  Some of them draw a simple picture, other are used to control the program flow.</p>
 */

public class Main {
    public static final String APP_NAME = "LOGO MF";
    public static final String VERSION = "3.2.1e";
    public static final String ICON = "/img/usna16.gif";
    public static final String IMG_POS = "/img/medium/";
    public static final Color BG_COLOR = new Color(40, 252, 86);
    public static final Color BORDER_COLOR = new Color(83,85,190);
    public static final Color BG_LIST_COLOR = new Color(252, 248, 131);
    /**
     * Loaded once when the class is initialised; every localized string, here and in DiskIO, is
     * read from this bundle.
     */
    public static final ResourceBundle LABELS = ResourceBundle.getBundle("LabelsBundle");
    
    /**
     * Only one window in opened at start time: the learning windows or the main program window
     */
    public Main() {
        DiskIO diskIO = new DiskIO();
        // loadProperties ignores a missing properties file, so on a first start LEARN_DEF falls
        // back to true and the learning window opens.
        AppProperties prop = diskIO.loadProperties();
        if(prop.getBoolProperty("LEARN_DEF", true)) {
            new LMainViev(diskIO).setVisible(true);
        } else {
            new MainView(diskIO).setVisible(true);
        }
    }

    public static void main(final String ... args) {
        // The look and feel is set before any window exists, so the window created at the end
        // picks it up.
        SwingUtilities.invokeLater(() -> {
            try {
                for(UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                    // If Nimbus is not installed, the loop ends without a change and the default
                    // look and feel stays; only an exception switches to the system look and feel.
                    if("Nimbus".equals(info.getName())) {
                        UIManager.setLookAndFeel(info.getClassName());
                        UIManager.put("nimbusBlueGrey", BORDER_COLOR);
                        break;
                    }
                }
            } catch(Exception e) {
                try {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch(Exception ex) {
                    errorMsg(ex);
                }
            }
            new Main();
        });
    }

    /**
     * Release information access
     * @param win the owner window of the about dialog
     */
    public static void infoMsg(final Window win) {
        final JEditorPane ep = new JEditorPane("text/html", "<html><h1><font color=#00005a>" + APP_NAME + " " + VERSION + "</h1></font><p>" + LABELS.getString("aboutApp") + "</html>");
        // A JEditorPane delivers hyperlink events only when it is not editable, so this line is
        // what makes the links in the about text work.
        ep.setEditable(false);
        ep.addHyperlinkListener((final HyperlinkEvent ev) -> {
            try {
                if(ev.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                        // Failures to open the link are dropped without any message.
                        Desktop.getDesktop().browse(new URI(ev.getURL().toString()));
                    } else {
                        JOptionPane.showMessageDialog(win, ev.getURL(), "", JOptionPane.PLAIN_MESSAGE);
                        
                    }
                }
            } catch(IOException | URISyntaxException e) {
            }
        });
        JOptionPane.showMessageDialog(win, ep, LABELS.getString("aboutAppTitle"), JOptionPane.PLAIN_MESSAGE, new ImageIcon(Main.class.getResource("/img/logoMF90.png")));
    }

    /**
     * Error dialog raised by all the components
     * @param t a source error
     */
    public static void errorMsg(final Throwable t) {
        String message = t.getMessage();
        // When no window has focus, this is null and the dialog has no owner.
        final Component win = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
        // An exception with a null or empty message shows toString instead, for example a bare
        // NullPointerException shows its class name.
        JOptionPane.showMessageDialog(win, (message != null && message.length() > 0) ? message : t.toString(), "Errore", JOptionPane.ERROR_MESSAGE);
        t.printStackTrace(System.err);
    }

    /**
     * Error dialog raised by all the components
     * @param msg the error message
     */
    public static void errorMsg(final String msg) {
        // Same owner lookup as the Throwable version, but nothing is printed to standard error.
        final Component win = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
        JOptionPane.showMessageDialog(win, msg, "Errore", JOptionPane.ERROR_MESSAGE);
    }
}
