/*
 * Data object whose loading, change check and update do nothing, and whose equals returns false
 * for every argument, itself included.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SalgsLog extends DataObject
{

	@Override
	protected void loadData(ResultSet result) throws SQLException
	{

	}

	@Override
	public boolean isChanged(DataObject other)
	{
		return false;
	}

	@Override
	public void update(DataObject other)
	{

	}


	@Override
	public boolean equals(Object obj)
	{
		return false;
	}
}
