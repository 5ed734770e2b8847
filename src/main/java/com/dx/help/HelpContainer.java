package com.dx.help;

/** A component with its own help topic. */
public interface HelpContainer {
	/** The help topic, e.g. "oversikt.forestillinger". */
	String getID();
}
