/*
 * Uses the same launcher as its superclass, with its own texts and program name.
 */
package com.dx.help;

/** Starts the NTR remote-support program (found on the PATH). */
public class NtrSupportAction extends TeamViewerSupport {
	public NtrSupportAction() {
		super("Fjernhjelp (NTR)", "Start NTR-support så kundestøtte kan hjelpe deg", "ntrsupport");
	}
}
