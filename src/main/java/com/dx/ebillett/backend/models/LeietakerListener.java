/*
 * LeietakerTable's model implements these callbacks and applies each one to its copied tenant list
 * on the event thread.
 */
package com.dx.ebillett.backend.models;

/**
 * Told by OrdreCache when a tenant of the current partner is added, removed or changed.
 */
public interface LeietakerListener {
	void leietakerAdded(Leietaker leietaker);

	void leietakerRemoved(Leietaker leietaker);

	void leietakerChanged(Leietaker leietaker);
}
