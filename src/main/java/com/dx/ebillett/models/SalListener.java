/*
 * Callbacks for halls and their versions being added, changed or removed.
 */
package com.dx.ebillett.models;

/**
 * Told when halls (Sal) and their versions are added, changed or removed.
 */
public interface SalListener
{
	void salAdded(Sal sal);

	void salChanged(Sal sal);

	void salRemoved(Sal sal);

	void salVersjonAdded(Sal sal, SalVersjon versjon);

	void salVersjonChanged(Sal sal, SalVersjon versjon);

	void salVersjonRemoved(Sal sal, SalVersjon versjon);
}
