/*
 * A one-method callback: implementers are handed a Section object through setSection.
 */
package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Section;

/** Given the section chosen in the hall tree (see EditorArea). */
public interface SectionHolder
{
	void setSection(Section section);
}
