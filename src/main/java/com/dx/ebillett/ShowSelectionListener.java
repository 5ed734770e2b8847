/*
 * Callback taking the chosen show and the object that chose it.
 */
package com.dx.ebillett;

import com.dx.ebillett.models.Show;

public interface ShowSelectionListener
{
	void showSelected(Object source, Show show);
}
