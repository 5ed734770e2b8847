/*
 * Maps one tekst row, where id, partner and language identify the row and only the text can change
 * between loads.
 */
package com.dx.tools;

import com.dx.common.Util;
import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One row of the tekst table: a text by id, partner and language.
 */
public class Tekst extends DataObject {

	private String id;
	private long partnerID;
	private String sprak;
	private String text;

	protected void loadData(ResultSet result) throws SQLException {
		id = result.getString("tekst_id");
		partnerID = result.getLong("partner_id");
		sprak = result.getString("sprak");
		text = result.getString("tekst");
	}

	/** The tekst_id. */
	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	/**
	 * The key fields are neither compared nor copied: isChanged and update look only at the text.
	 */
	public boolean isChanged(DataObject object) {
		Util.verifyType(Tekst.class, object);
		return isChanged(new Object[] {text}, new Object[] {((Tekst) object).text});
	}

	public void update(DataObject object) {
		Util.verifyType(Tekst.class, object);
		text = ((Tekst) object).text;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Tekst)) {
			return false;
		}
		Tekst other = (Tekst) o;
		return id.equals(other.id) && partnerID == other.partnerID && sprak.equals(other.sprak);
	}

	public int hashCode() {
		// Hashing by id alone agrees with equals, since equal rows share an id.
		return id.hashCode();
	}

	public String toString() {
		return id;
	}
}
