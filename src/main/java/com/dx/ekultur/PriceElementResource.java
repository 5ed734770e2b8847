package com.dx.ekultur;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.PriceElement;
import com.dx.efestival.model.Resource;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * A price element tied to one resource through priselement_ressurs. The resource id comes from the
 * constructor or from the ressurs_id column of a joined row. The superclass runs first in both
 * create and delete, and the link row is written or deleted afterwards by resource id and element
 * id. load fetches one resource's elements through the same join.
 */
public class PriceElementResource extends PriceElement {

	private long resourceID;
	
	public PriceElementResource(Resource resource, String navn, Float hourPrice, Float dayPrice, Float fixedPrice) {
		this.resourceID = resource.getId();
		setName(navn);
		setHourPrice(hourPrice);
		setDayPrice(dayPrice);
		setFixedPrice(fixedPrice);
	}

	public PriceElementResource() {
		super();
	}
	public long getResourceID() {
		return resourceID;
	}
	
	@Override
	protected void loadData(ResultSet result) throws SQLException {
		super.loadData(result);
		resourceID = result.getLong("ressurs_id");
	}
	
	public void delete() throws DatabaseException {
		super.delete();
		Database.execute("delete from priselement_ressurs where ressurs_id = ? and priselement_id = ?", new Object[] {
				Long.valueOf(resourceID), Long.valueOf(id)
		});
	}
	public void create(Object...args) throws DatabaseException {
		super.create(args);
		Database.execute("insert into priselement_ressurs (priselement_id, ressurs_id) values (?,?)", 
			new Object[] { Long.valueOf(id), Long.valueOf(resourceID) });		
	}

	public static List<PriceElementResource> load(Resource resource) throws DatabaseException {
		return DataObject.load(PriceElementResource.class, 
			"select * from priselement, priselement_ressurs " +
			"where priselement_ressurs.ressurs_id = ? " +
			"and priselement_ressurs.priselement_id = priselement.id", new Object[] { Long.valueOf(resource.getId())});
	}
	
}
