/*
 * Holds the counter state of one loop: doLoop moves index on and reports whether it is still below
 * max, while varName and startPos are only stored and returned.
 */
package it.calnobex.logo.engine;

public class LoopDescriptor {
	private int index;
	private final int max;
	private final String varName;
	private final int startPos;
	
	public LoopDescriptor(final int min, final int max, final String varName, final int pos) {
		index = min;
		this.max = max;
		this.varName = varName;
		startPos = pos;
	}
	/**
	 * Pre-increments, so with min 0 and max 3 the calls give true, true, false and index ends at
	 * 3.
	 */
	public boolean doLoop() {
		return ++index < max;
	}
	public int getIteration() {
		return index;
	}
	public int getPos() {
		return startPos;
	}
	public String getVarName() {
		return varName;
	}
}
