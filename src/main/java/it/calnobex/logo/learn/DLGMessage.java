/*
 * Dialog that shows HTML message text above a centered row holding OK, Next and at most one extra
 * button supplied by the caller. setText replaces the content with a paragraph whose id is
 * body_par, and appendText inserts into that same paragraph, so setText must run first. Both pass
 * their text through analisiTesto, which turns the custom usna:img tag into a real image tag
 * pointing at the image resources. OK disposes the dialog, while Next only calls the owner's
 * gotoNextLevel.
 */
package it.calnobex.logo.learn;

import it.calnobex.logo.Main;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

/* Dialog con messaggio */
public class DLGMessage extends JDialog {
    private static final long serialVersionUID = 1L;
    private JEditorPane msgPane;
    private JPanel buttonPane = new JPanel();
    private JButton nextButton;
    private JButton addedButton;

    public DLGMessage(LMainViev owner) {
        super(owner);
        nextButton = new JButton(Main.LABELS.getString("dlgNext"),
                new ImageIcon(DLGMessage.class.getResource("/img/medium/button-play_green.png")));
        setSize(600, 500);
        BorderLayout borderLayout = new BorderLayout();
        getContentPane().setLayout(borderLayout);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        JButton okButton = new JButton(Main.LABELS.getString("dlgOK"),
                new ImageIcon(DLGMessage.class.getResource("/img/medium/button-check.png")));
        okButton.addActionListener(e -> this.dispose());
        nextButton.addActionListener(e -> owner.gotoNextLevel());
        buttonPane.add(okButton);
        buttonPane.add(nextButton);
        msgPane = new JEditorPane("text/html", null);
        msgPane.setEditable(false);
        HTMLDocument doc = (HTMLDocument)msgPane.getDocument();
        // Relative URLs in the HTML resolve against the image resource location named by
        // Main.IMG_POS.
        doc.setBase(getClass().getResource(Main.IMG_POS));
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(msgPane);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        setLocationRelativeTo(owner);
    }

    public void nextBtnActive(boolean active) {
        nextButton.setVisible(active);
    }
    /**
     * The scrollTo argument names an anchor to jump to; when it is null the caret moves to 0, so
     * the view starts at the top. Any extra button is dropped here, so call addButton after this
     * method.
     */
    public void setText(String text, String scrollTo) {
        msgPane.setText("<p align='justify' id='body_par'>" + analisiTesto(text) + "</p>");
        if (scrollTo != null) {
            msgPane.scrollToReference(scrollTo);
        } else {
            msgPane.setCaretPosition(0);
        }
        removeAddedButton();
        revalidate();
        repaint();
    }

    /**
     * This needs the body_par paragraph that setText creates. Document errors are printed, not
     * thrown.
     */
    public void appendText(String text, String scrollTo) {
        HTMLDocument doc = (HTMLDocument)msgPane.getDocument();
        try {
            Element body = doc.getElement("body_par");
            doc.insertBeforeEnd(body, analisiTesto(text));
            if (scrollTo != null) {
                msgPane.scrollToReference(scrollTo);
            } else {
                msgPane.setCaretPosition(0);
            }
        } catch (BadLocationException | IOException e) {
            e.printStackTrace();
        }
        System.out.println(msgPane.getText());
    }
    /**
     * This replaces any earlier extra button rather than adding a second one; the button takes its
     * text, icon and handler from the Action.
     */
    public void addButton(Action btn) {
        if (addedButton != null) {
            buttonPane.remove(addedButton);
        }
        addedButton = new JButton(btn);
        buttonPane.add(addedButton);
    }

    public void removeAddedButton() {
        if (addedButton != null) {
            buttonPane.remove(addedButton);
        }
    }

    /**
     * Each usna:img tag, written with a quoted file name and optional attributes, is rewritten
     * into an img tag whose src is the image resource URL followed by that name. The attributes
     * are kept and a closing tag is added. For example, usna:img 'a.png' width=20 gets its src set
     * to the resource URL plus a.png.
     */
    private static String analisiTesto(String msg) {
        msg = msg.replaceAll("<usna:img\\s*'([^']*)'([^>]*)>", "<img src='" + DLGMessage.class.getResource(Main.IMG_POS) + "$1'$2></img>");
        return msg;
    }
}
