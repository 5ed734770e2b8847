package com.dx.model;

import com.dx.common.ExceptionHandler;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Partner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The configuration values (table konfigurasjon) of the partner logged in: its own rows override
 * those of partner 0, which hold the defaults. Before login only the defaults apply. Read on first
 * use for each partner.
 */
public class Configuration {

	private static Configuration instance;

	private long partnerID = -1;
	private Map<String, String> values = new HashMap<String, String>();

	public static synchronized Configuration getInstance() {
		if (instance == null) {
			instance = new Configuration();
		}
		return instance;
	}

	public synchronized String getValue(String key) {
		Partner partner = Connection.getInstance().getPartner();
		long current = partner == null ? 0 : partner.getPartnerID();
		if (current != partnerID) {
			try {
				values = load(current);
				partnerID = current;
			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
			}
		}
		return values.get(key);
	}

	/** "1" and "true" (any case) are true; anything else, or no value, is false. */
	public boolean getValueAsBoolean(String key) {
		String value = getValue(key);
		return value != null && (value.trim().equals("1") || Boolean.parseBoolean(value.trim()));
	}

	private static Map<String, String> load(long partnerID) throws DatabaseException {
		Map<String, String> values = new HashMap<String, String>();
		List<DefaultDataObject> rows = DataObject.load(DefaultDataObject.class,
				"select parameter_id, verdi from konfigurasjon where partner_id in (0, ?) order by partner_id", partnerID);
		for (DefaultDataObject row : rows) {
			values.put((String) row.getValue("parameter_id"), (String) row.getValue("verdi"));
		}
		return values;
	}
}
