/*
 * Maps one row of the ressurs_booking table to an object that can be read, inserted, updated and
 * deleted through Database.execute. loadData fills it from a query row. The full constructor
 * builds a new booking from an order, a resource and an optional price element, and create then
 * inserts it and keeps the value Database.execute returns as the id that save and delete use.
 * isChanged and update work only on the editable fields plus the resource name. Equality and hash
 * depend on the id alone.
 */
package com.dx.ekultur;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.models.PriceElement;
import com.dx.ebillett.models.PriceElement.PriceType;
import com.dx.efestival.model.Resource;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class ResourceBooking extends DataObject {
	private long id;
	private long resourceID;
	private long ordreID;
	private long showID;
	private long priceElementID;
	private Date from;
	private Date to;
	private Integer number;
	/**
	 * Defaults to fast, but the full constructor overwrites it and may set null; create still
	 * writes fast in that case.
	 */
	private PriceType priceType = PriceType.fast;
	private Float price;
	private String resourceName;

	public ResourceBooking() {}
	
	/**
	 * ordre and resource must be non-null because their ids are read here; showID stays 0, and
	 * priceElementID stays 0 when priceElement is null.
	 */
	public ResourceBooking(Ordre ordre, Resource resource, Date from,
			Date to, Integer number, PriceElement priceElement, PriceType priceType, Float price) {
		this.from = from;
		this.to = to;
		this.number = number;
		this.priceType = priceType;
		this.price = price;
		ordreID = ordre.getOrdreID();
		resourceID = resource.getId();
		if (priceElement != null)
			priceElementID = priceElement.getId();
	}

	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		resourceID = result.getLong("ressurs_id");
		ordreID = result.getLong("ordre_id");
		showID = result.getLong("frs_id");
		priceElementID = result.getLong("priselement_id");
		from = result.getTimestamp("fra");
		to = result.getTimestamp("til");
		// getInt and getFloat return 0 for SQL NULL, so number and price are never null after
		// loading.
		number = result.getInt("antall");
		// Enum.valueOf throws IllegalArgumentException for a name that is not a PriceType constant
		// and NullPointerException for a NULL column.
		priceType = PriceType.valueOf(result.getString("pristype"));
		price = result.getFloat("pris");
		// navn exists only when the query joins ressurs; otherwise the SQLException is swallowed
		// and resourceName stays null.
		try {
			resourceName = result.getString("navn");
		}
		catch (SQLException e) {}
	}

	/**
	 * args are ignored; every value comes from the fields.
	 */
	public void create(Object... args) throws DatabaseException {
		id = Database
				.execute(
						"insert into ressurs_booking (ressurs_id, frs_id, ordre_id, priselement_id, antall, pristype, fra, til, pris) values (?,?,?,?,?,?,?,?,?)",
						resourceID, showID, ordreID, priceElementID, number, priceType != null ? priceType.toString() : PriceType.fast.toString(), from,
						to, price);
	}
	
	/**
	 * Only the editable columns are rewritten, never the resource, show or order id; priceType
	 * must be non-null here because toString is called on it directly.
	 */
	@Override
	public void save() throws DatabaseException {
		Database
				.execute(
						"update ressurs_booking set priselement_id = ?, fra = ?, til = ?, antall = ?, pristype = ?, pris = ? where id = ?",
						priceElementID, from, to, number, priceType.toString(), price, id);
	}

	public void delete() throws DatabaseException {
		Database.execute("delete from ressurs_booking where id = ?", id);
	}

	public Float getPrice() {
		return price;
	}
	

	public void setPrice(float price) {
		this.price = price;
	}

	public void setPriceElementID(long priceElementID) {
		this.priceElementID = priceElementID;
	}

	public void setFrom(Date from) {
		this.from = from;
	}

	public void setTo(Date to) {
		this.to = to;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setPriceType(PriceType priceType) {
		this.priceType = priceType;
	}

	public long getId() {
		return id;
	}

	public long getResourceID() {
		return resourceID;
	}

	public long getOrdreID() {
		return ordreID;
	}

	public long getShowID() {
		return showID;
	}

	public long getPriceElementID() {
		return priceElementID;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}

	public Integer getNumber() {
		return number;
	}

	public PriceType getPriceType() {
		return priceType;
	}

	public String getResourceName() {
		return resourceName;
	}
	
	/**
	 * resourceName is compared too, although save never writes it.
	 */
	public boolean isChanged(DataObject object) {
		ResourceBooking that = (ResourceBooking) object;
		return this.isChanged(new Object[] { this.priceElementID, this.from, this.to, this.number, this.priceType, this.price, this.resourceName },
				new Object[] { that.priceElementID, that.from, that.to, that.number, that.priceType, that.price, that.resourceName });
	}
	
	public void update(DataObject object) {
		ResourceBooking that = (ResourceBooking) object;
		this.priceElementID = that.priceElementID;
		this.from = that.from;
		this.to = that.to;
		this.number = that.number;
		this.priceType = that.priceType;
		this.price = that.price;
		this.resourceName = that.resourceName;
	}
	
	/**
	 * Two unsaved bookings (both id 0) are equal, and a list's contains or indexOf matches rows by
	 * id only.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
        if (!(o instanceof ResourceBooking)) return false;
        
        final ResourceBooking that = (ResourceBooking) o;
        if (this.id != that.id) return false;
        return true;
	}
    
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, keeping it consistent
        // with equals.
        return (int)(id ^ (id >>> 32));
    }
}
