package it.calnobex.swing;

import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Text field for a whole number in min..max; other text is refused by commitEdit. Enter is left
 * to the container, so that in a table cell it ends the edit.
 */
public class NumericTextField extends JFormattedTextField {
	private static final long serialVersionUID = 1L;

	public NumericTextField(int value, final int min, final int max) {
		super(new DefaultFormatterFactory(new AbstractFormatter() {
			private static final long serialVersionUID = 1L;
			@Override
			public Object stringToValue(String text) throws ParseException {
				try {
					final int val = Integer.parseInt(text.trim());
					if(val >= min && val <= max) {
						return val;
					}
				} catch(NumberFormatException e) { }
				throw new ParseException(text, 0);
			}
			@Override
			public String valueToString(Object value) {
				return (value == null) ? "" : value.toString();
			}
		}), value);
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
	}

	public int getIntValue() {
		return ((Number)getValue()).intValue();
	}
}
