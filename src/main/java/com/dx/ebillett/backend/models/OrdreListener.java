/*
 * The order counterpart of LeietakerListener, with one callback for each kind of change.
 */
package com.dx.ebillett.backend.models;

/**
 * Told by OrdreCache when an order of the current partner is added, removed or changed.
 */
public interface OrdreListener {
	void ordreAdded(Ordre ordre);

	void ordreRemoved(Ordre ordre);

	void ordreChanged(Ordre ordre);
}
