/*
 * One callback with the Ordre that is now open; implementers must handle null.
 */
package com.dx.efestival;

import com.dx.ebillett.backend.models.Ordre;

/**
 * Told by ProjectSelectionManager when another project (order) is opened; null when none is.
 */
public interface ProjectListener {
	void projectChanged(Ordre ordre);
}
