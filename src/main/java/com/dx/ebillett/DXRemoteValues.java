/*
 * Immutable seat counts that can travel by Java serialization.
 */
package com.dx.ebillett;

import java.io.Serializable;

/** Sold, reserved and free seats of a show on a partner's DX box office. */
public class DXRemoteValues implements Serializable {
	private final int solgt;
	private final int reservert;
	private final int ledig;

	public DXRemoteValues(int solgt, int reservert, int ledig) {
		this.solgt = solgt;
		this.reservert = reservert;
		this.ledig = ledig;
	}

	/**
	 * Capacity is the sum: 10 sold, 5 reserved and 85 free give 100.
	 */
	public int getTotalt() {
		return solgt + reservert + ledig;
	}
}
