/*
 * Callbacks for a show of a given partner being added, changed or removed.
 */
package com.dx.ebillett.models;

public interface ShowListener
{
	void showAdded(Partner partner, Show show);

	void showChanged(Partner partner, Show show);

	void showRemoved(Partner partner, Show show);
}
