/*
 * One method; any failure comes back as a PatchException wrapping its cause.
 */
package com.dx.ebillett.update;

/**
 * Downloads and installs a patch for the platform; the program ends to let it be installed.
 */
public interface PatchHandler
{
	void installPatch() throws PatchException;
}
