/*
 * Tracks the bounding box of drawn points. After clear, min is MAX_VALUE and max is MIN_VALUE, so
 * the first add sets all four edges.
 */
package it.calnobex.logo.view;

import java.awt.Dimension;
import java.awt.Point;

public class P2Rectangle {
	public int minX;
	public int maxX;
	public int minY;
	public int maxY;
	public P2Rectangle() {
		clear();
	}
	public void add(Point p) {
		add(p.x, p.y);
	}
	public void add(int x, int y) {
		if(x < minX) {minX = x;}
		if(y < minY) {minY = y;}
		if(x > maxX) {maxX = x;}
		if(y > maxY) {maxY = y;}
	}
	public void clear() {
		minY = minX = Integer.MAX_VALUE;
		maxY = maxX = Integer.MIN_VALUE;
	}
	/**
	 * Grows the size by twice the larger overflow on each axis, so the original area stays
	 * centred. Example: width 800, minX -50, maxX 900 gives 800 + 2 * 100 = 1000.
	 */
	public Dimension center(Dimension d) {
		int plusLX = 0;
		if(minX < 0) {plusLX = -minX;}
		int plusRX = 0;
		if(maxX > d.width) {plusRX = maxX - d.width;}
		int plusLY = 0;
		if(minY < 0) {plusLY = -minY;}
		int plusRY = 0;
		if(maxY > d.height) {plusRY = maxY - d.height;}
		return new Dimension(d.width + Math.max(plusLX, plusRX) * 2, d.height + Math.max(plusLY, plusRY) * 2);
	}
	@Override
	public String toString() {
		return "(" + minX + " * " + minY + ")(" + maxX + " * " + maxY + ")";
	}
}
