/*
 * A callback interface that separates picking a section from merely focusing one on a hall
 * overview; both calls carry the hall version.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Section;

/**
 * Told when a section of a hall overview is picked (double click) or focused (single click; null
 * when the click hit no section).
 */
public interface SectionSelectionListener
{
	void sectionSelected(SalVersjon salVersjon, Section section);

	void sectionFocused(SalVersjon salVersjon, Section section);
}
