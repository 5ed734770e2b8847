/*
 * Holds a settlement condition row: an id and a base fee read from the id and base_fee columns.
 * Identity for equals and hashCode is the id alone, while isChanged and update compare and copy
 * only the base fee, so a reloaded row with a new fee counts as changed and is merged in place.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *	Modell som representerer et oppgjørsbetingelseobjekt.
 */
public class SettlementCondition extends DataObject
{
	private long id; // Unik ID.
	private int baseFee; // Grunnavgift.

	public SettlementCondition() {
	}

	/**
	 * The id stays 0 until loadData sets it, so any two instances built here compare equal.
	 */
	public SettlementCondition(int baseFee) {
		this.baseFee = baseFee;
	}

	public int getBaseFee()
	{
		return baseFee;
	}

	public long getId() {
		return id;
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException
	{
		id = result.getLong("id");
		baseFee = result.getInt("base_fee");
	}

	@Override
	public boolean isChanged(DataObject other)
	{
		return ((SettlementCondition)other).baseFee != baseFee;
	}

	@Override
	public void update(DataObject other)
	{
		baseFee = ((SettlementCondition)other).baseFee;
	}


	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		SettlementCondition that = (SettlementCondition) o;

		return id == that.id;
	}

	public int hashCode()
	{
		return (int) (id ^ (id >>> 32));
	}
}
