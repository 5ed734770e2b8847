/*
 * Read-only entry of an SMS log: message text, mobile number, send time and a numeric delivery
 * status. loadData fills it from a row, isChanged reports no change for any object, and
 * getMessageForCode turns a status into readable text using a small fixed table.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

public class SMSLogEntry extends DataObject {
	private long id;
	private String melding;
	private String mobil;
	private Date sendt;
	private Integer status;
	/**
	 * Status codes with known text; any code missing here is shown as its number.
	 */
	private static final HashMap<Integer, String> codesAndMessages = new HashMap<Integer, String>();
	static {
		codesAndMessages.put(200, "OK");
		codesAndMessages.put(706, "Deleted by SMSC. Message cannot be delivered to this subscriber.");
		codesAndMessages.put(804, "Delivery failed. Validity period expired.");		
	}
	
	/**
	 * Gir en tekst for SMS-statuskoden, eller selve koden hvis den er ukjent.
	 */
	public static String getMessageForCode(Integer code) {
		// For example, 804 gives its stored text, 999 gives "999", and null gives null.
		if (code == null) return null;
		if (codesAndMessages.containsKey(code)) {
			return codesAndMessages.get(code);
		}
		return String.valueOf(code);
	}
	
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		melding = result.getString("melding");
		mobil = result.getString("mobil");
		sendt = result.getTimestamp("sendt");
		// delivery_status must come back as a String holding an integer; a non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		String strStatus = (String) result.getObject("delivery_status");
		status = strStatus == null ? null : Integer.valueOf(strStatus);
	}

	public boolean isChanged(DataObject object) {
		return false;
	}

	@Override
	public void update(DataObject object) {
	}

	public String getMelding() {
		return melding;
	}

	public String getMobil() {
		return mobil;
	}

	public Date getSendt() {
		return sendt;
	}

	public Integer getStatus() {
		return status;
	}	
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SMSLogEntry that = (SMSLogEntry) o;

		if (id != that.id) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
