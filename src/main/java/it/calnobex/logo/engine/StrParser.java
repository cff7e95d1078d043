/*
 * Turns a line into text by splitting it at double quotes: quoted runs are copied as they are, and
 * unquoted runs holding more than blanks are evaluated by the shared ExpParser and formatted with
 * the default-locale NumberFormat. readChar and parse share pos, str and sub, so readChar only
 * works inside parse's loop.
 */
package it.calnobex.logo.engine;

import java.text.NumberFormat;
import java.text.ParseException;

public class StrParser {
	private int pos;
	private String str, sub;
	private final ExpParser expParser;
	private static final NumberFormat NF = NumberFormat.getInstance();

	public StrParser(final ExpParser expParser) {
		this.expParser = expParser;
	}
	
	//return true = ", false = char
	private boolean readChar() {
		// Returns true only for an unescaped quote; an escaped quote or backslash adds one char to
		// sub and skips the escape.
		char c = str.charAt(pos);
		if(c == '\\') {
			// A backslash at the end has no next char, so it stays a plain character.
			char nextChar = (pos + 1 < str.length()) ? str.charAt(pos + 1) : (char)0;
			if(nextChar == '"') {
				sub += '"';
				pos++;
				return false;
			} else if(nextChar == '\\') {
				sub += '\\';
				pos++;
				return false;
			}
		}
		if(c == '"')
			return true;
		sub += c;
		return false;
	}

	public String parse(final String expr) throws ParseException {
		str = expr;
		StringBuilder res = new StringBuilder();
		boolean inside = false;
		sub = "";
		pos = 0;
		while(pos < str.length()) {
			// Each quote toggles inside: a closing one appends sub verbatim, an opening one first
			// evaluates what came before, so x"cm" with x at 3 gives 3cm.
			if(readChar()) {
				if(inside) {
					inside = false;
					res.append(sub);
					sub = "";
				} else {
					inside = true;
					if(sub.trim().length() > 0)
						res.append(NF.format(expParser.parse(sub)));
					sub = "";
				}
			}	
			pos++;
		}
		// A quote that is opened but never closed fails here.
		if(inside)
			throw new ParseException("Unexpected end of line", pos);
		// Unquoted text after the last quote is evaluated too.
		if(sub.trim().length() > 0)
			res.append(NF.format(expParser.parse(sub)));
		return res.toString();
	}
}
