/*
 * A price element tied to a single function through the link table priselement_funksjon. The
 * function id is set by the constructor or setFunctionID, or read from the funksjon_id column when
 * a joined row is loaded. create first runs the superclass insert and then writes the link row
 * using the id that insert leaves behind. delete removes the element and then its link row. load
 * returns a function's elements by joining the element table with the link table.
 */
package com.dx.ekultur;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.PriceElement;
import com.dx.efestival.model.Function;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PriceElementFunction extends PriceElement {

	private long functionID;
	
	public PriceElementFunction(Function function, String navn, Float hourPrice, Float dayPrice, Float fixedPrice) {
		this.functionID = function.getId();
		setName(navn);
		setHourPrice(hourPrice);
		setDayPrice(dayPrice);
		setFixedPrice(fixedPrice);
	}

	public PriceElementFunction() {
		super();
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		super.loadData(result);
		functionID = result.getLong("funksjon_id");
	}

	public void setFunctionID(long functionID) {
		this.functionID = functionID;
	}
	public void delete() throws DatabaseException {
		super.delete();
		Database.execute("delete from priselement_funksjon where funksjon_id = ? and priselement_id = ?", new Object[] {
				Long.valueOf(functionID), Long.valueOf(id)
		});
	}
	public void create(Object...args) throws DatabaseException {
		super.create(args);
		Database.execute("insert into priselement_funksjon (priselement_id, funksjon_id) values (?,?)", 
			new Object[] { Long.valueOf(id), Long.valueOf(functionID) });		
	}
	
	public static List<PriceElementFunction> load(Function function) throws DatabaseException {
		return DataObject.load(PriceElementFunction.class, 
			"select * from priselement, priselement_funksjon " +
			"where priselement_funksjon.funksjon_id = ? " +
			"and priselement_funksjon.priselement_id = priselement.id", new Object[] { Long.valueOf(function.getId())});
	}
}
