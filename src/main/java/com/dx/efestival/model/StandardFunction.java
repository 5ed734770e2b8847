/*
 * Gives each standard function its fixed id; getId returns the number stored in the column, so
 * these ids must match the rows in the table.
 */
package com.dx.efestival.model;

/**
 * The standard functions (funksjon.standard_funksjon_id) the programs look for: the partner's own
 * functions are linked to one of these.
 */
public enum StandardFunction {
	/** Drivers of transport tasks. */
	SJAFOR(1),
	/** Participants (TopTour). */
	DELTAKER(2),
	/** The person responsible for a show. */
	ARRANGEMENTSANSVARLIG(3),
	/** Team leaders. */
	LAGLEDER(4);

	private final long id;

	StandardFunction(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
