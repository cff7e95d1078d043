package it.calnobex.logo.view;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Text field of a sub's name: Enter, or leaving the field, commits the text and fires the "value"
 * property change. Typed text is inserted, not written over the old one.
 */
public class LogoFormattedTextField extends JFormattedTextField {
	private static final long serialVersionUID = 1L;

	public LogoFormattedTextField(String name) {
		final DefaultFormatter formatter = new DefaultFormatter();
		formatter.setOverwriteMode(false);
		setFormatterFactory(new DefaultFormatterFactory(formatter));
		setValue(name);
	}
}
