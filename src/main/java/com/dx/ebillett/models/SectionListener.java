/*
 * Callbacks for sections of a hall version being added, changed or removed.
 */
package com.dx.ebillett.models;

public interface SectionListener
{
	void sectionAdded(SalVersjon sal, Section section);

	void sectionChanged(SalVersjon sal, Section section);

	void sectionRemoved(SalVersjon sal, Section section);
}
