/*
 * Stand-in: the TWAIN camera driver. No TWAIN source exists on this machine,
 * so it reports none available and acquires nothing.
 */
package org.scavino.twain;

public class JTwain {

	private static final JTwain INSTANCE = new JTwain();

	public static JTwain getInstance() {
		return INSTANCE;
	}

	public boolean isTwainAvailble() {
		return false;
	}

	public String[] getAvailableSources() {
		return new String[0];
	}

	public String acquire(String source) {
		throw new IllegalStateException("No TWAIN source is available");
	}
}
