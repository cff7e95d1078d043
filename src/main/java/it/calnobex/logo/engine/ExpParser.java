package it.calnobex.logo.engine;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class ExpParser {
	private int pos;
	private char ch;
	private String str;
	private Map<String, Number> vars = new HashMap<String, Number>();
	public static final String ERR_DIV0 = "Division by 0";
	public static final String ERR_SQRT = "negative operand for sqrt";
	
	private void nextChar() {
		// Past the end, ch becomes (char)0, which acts as the end-of-input marker for every check
		// below.
		ch = (++pos < str.length()) ? str.charAt(pos) : (char)0;
	}

	private boolean eat(char charToEat) {
		while (ch == ' ') nextChar();
		if (ch == charToEat) {
			nextChar();
			return true;
		}
		return false;
	}

	public double parse(String expr) throws ParseException {
		// Starting at -1 makes the first nextChar land on index 0.
		pos = -1;
		str = expr;
		nextChar();
		double x = parseExpression();
		// Any text left after a full expression is rejected; the error carries its position.
		if (pos < str.length()) 
			throw new ParseException("Unexpected: " + ch, pos);
		return x;
	}

	// Grammar:
	// expression = term | expression `+` term | expression `-` term
	// term = power | term `*` power | term `/` power | term `%` power
	// power = factor | factor `^` power
	// factor = [`+`] (`-` factor | `(` expression `)` | number | functionName factor | variableName)

	private double parseExpression() throws ParseException {
		double x = parseTerm();
		for (;;) {
			if	  (eat('+')) x += parseTerm(); // addition
			else if (eat('-')) x -= parseTerm(); // subtraction
			else return x;
		}
	}

	private double parseTerm() throws ParseException {
		double x = parsePower();
		for (;;) {
			// '^' binds tighter than '*', '/' and '%', so 2*3^2 gives 18.
			if	  (eat('*')) x *= parsePower(); // multiplication
			else if (eat('/')) {
				double divisor = parsePower();
				// A zero divisor raises an error here rather than producing infinity or NaN.
				if(divisor == 0d)
					throw new ArithmeticException(ERR_DIV0);
				x /= divisor; // division
			} else if (eat('%')) {
				double divisor = parsePower();
				if(divisor == 0d)
					throw new ArithmeticException(ERR_DIV0);
				// The remainder keeps its fraction: 7.5 % 2 is 1.5.
				x = x % divisor;
			} else return x;
		}
	}

	private double parsePower() throws ParseException {
		double x = parseFactor();
		// Right to left: 2^3^2 is 2^9.
		if (eat('^')) x = Math.pow(x, parsePower()); // exponentiation
		return x;
	}

	private double parseFactor() throws ParseException {
		eat('+'); // unary plus
		if (eat('-')) return -parseFactor(); // unary minus

		double x;
		// The two eat calls above have skipped spaces, so startPos is the first character of the
		// number or name.
		int startPos = this.pos;
		if (eat('(')) { // parentheses
			x = parseExpression();
			if (!eat(')'))
				throw new ParseException("Unexpected: " + ((ch != 0) ? ch  : "end of line"), pos);
		} else if ((ch >= '0' && ch <= '9') || ch == '.') { // numbers
			while ((ch >= '0' && ch <= '9') || ch == '.') nextChar();
			try {
				x = Double.parseDouble(str.substring(startPos, this.pos));
			} catch (NumberFormatException e) { // a lone dot or a second decimal point
				throw new ParseException("Unexpected: " + str.substring(startPos, this.pos), startPos);
			}
		} else if (Character.isLetter(ch)) { // functions and variables
			do{
				nextChar();
			} while (Character.isLetterOrDigit(ch) || ch == '_'); // names as let and repeat take them
			String func = str.substring(startPos, this.pos);
			// A function takes the next factor as its argument, so "sin 30" and "sin(30)" both
			// work. Angles are in degrees.
			if (func.equals("sqrt")) {
				double v = parseFactor();
				if(v < 0)
					throw new ArithmeticException(ERR_SQRT);
				x = Math.sqrt(v);
			} else if (func.equals("sin"))
				x = Math.sin(Math.toRadians(parseFactor()));
			else if (func.equals("cos"))
				x = Math.cos(Math.toRadians(parseFactor()));
			else if (func.equals("tan"))
				 x = Math.tan(Math.toRadians(parseFactor()));
			else x = getVal(func);
		} else {
			throw new ParseException("Unexpected: " + ((ch != 0) ? ch  : "end of line"), pos);
		}
		return x;
	}
	
	public void setVal(final String varName, final double val) {
		vars.put(varName, val);
	}

	public double getVal(final String varName) {
		Number val = vars.get(varName);
		// A variable that was never set reads as 0.
		return (val == null) ? 0d : vars.get(varName).doubleValue();
	}
	
	public void clear() {
		vars.clear();
	}
}
