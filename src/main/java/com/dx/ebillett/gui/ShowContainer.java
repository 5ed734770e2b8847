/*
 * Lets actions work on whichever show list, table or calendar is on screen. An action asks for the
 * selected show or shows, or a show by index. It registers a selection listener to react when the
 * user's choice moves.
 */
package com.dx.ebillett.gui;

import com.dx.ebillett.models.Show;

import java.util.List;

import javax.swing.event.ListSelectionListener;

/**
 * A list, table or calendar of shows the user selects from; actions work on its selected show.
 */
public interface ShowContainer
{
	Show getSelectedShow();

	/** The show the container works on; the selected one unless the container has a fixed show. */
	default Show getShow()
	{
		return getSelectedShow();
	}

	List<Show> getSelectedShows();

	int[] getSelectedShowCount();

	Show getShowAt(int index);

	void addListSelectionListener(ListSelectionListener listener);
}
