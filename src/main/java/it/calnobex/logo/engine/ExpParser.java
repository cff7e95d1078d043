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
	// term = factor | term `*` factor | term `/` factor | term `%` factor | term `^` factor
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
		double x = parseFactor();
		for (;;) {
			// '^' shares precedence with '*' and '/' and is applied left to right: 2*3^2 gives 36.
			if	  (eat('*')) x *= parseFactor(); // multiplication
			else if (eat('/')) {
				double divisor = parseFactor();
				// A zero divisor raises an error here rather than producing infinity or NaN.
				if(divisor == 0d)
					throw new ArithmeticException(ERR_DIV0);
				x /= divisor; // division
			} else if (eat('%')) {
				double divisor = parseFactor();
				if(divisor == 0d)
					throw new ArithmeticException(ERR_DIV0);
				// The remainder is rounded to a whole number: 7.5 % 2 is 1.5, which becomes 2.
				x = Math.round(x % divisor);
			} else if (eat('^')) x = Math.pow(x, parseFactor()); // exponentiation
			else return x;
		}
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
			eat(')');
		} else if ((ch >= '0' && ch <= '9') || ch == '.') { // numbers
			while ((ch >= '0' && ch <= '9') || ch == '.') nextChar();
			x = Double.parseDouble(str.substring(startPos, this.pos));
		} else if (Character.isLetter(ch)) { // functions and variables
			do{
				nextChar();
			} while (Character.isLetterOrDigit(ch));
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
