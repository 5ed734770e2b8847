/*
 * Holds one result row twice, by label and by position, both filled from the ResultSet metadata in
 * loadData. Label lookups tolerate letter case, and comparison goes by the label map.
 */
package com.dx.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A row of any query: every column's value by label (getValue("navn")) and by 1-based position
 * (getValue(1)), as the JDBC driver gives it.
 */
public class DefaultDataObject extends DataObject {

	private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
	private final List<Object> columns = new ArrayList<Object>();

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		ResultSetMetaData meta = result.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			Object value = result.getObject(i);
			columns.add(value);
			// With two columns of one label the first counts, as with ResultSet.getObject(label).
			if (!values.containsKey(meta.getColumnLabel(i))) {
				values.put(meta.getColumnLabel(i), value);
			}
		}
	}

	/** The value of the column with that label (in any letter case), null when absent. */
	public Object getValue(String name) {
		// An exact key is tried first; otherwise labels are scanned in column order, so with NAVN
		// and Navn both present getValue("navn") gives the first.
		if (values.containsKey(name)) {
			return values.get(name);
		}
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(name)) {
				return entry.getValue();
			}
		}
		return null;
	}

	/** The value of the index'th column of the query, counted from 1. */
	public Object getValue(int index) {
		// Index 0 or past the column count throws IndexOutOfBoundsException.
		return columns.get(index - 1);
	}

	public void setValue(String name, Object value) {
		// Touches only the label map; getValue(int) still gives the loaded value.
		values.put(name, value);
	}

	public boolean isSet(String name) {
		return getValue(name) != null;
	}

	/**
	 * The live map, so changes made through it change this object.
	 */
	public Map<String, Object> getValues() {
		return values;
	}

	@Override
	public boolean isChanged(DataObject other) {
		DefaultDataObject that = (DefaultDataObject) other;
		// Different label sets count as changed; otherwise the values are compared pairwise in
		// column order. A non-DefaultDataObject argument fails the cast.
		return !values.keySet().equals(that.values.keySet()) || isChanged(values.values().toArray(), that.values.values().toArray());
	}

	@Override
	public void update(DataObject other) {
		DefaultDataObject that = (DefaultDataObject) other;
		values.clear();
		values.putAll(that.values);
		columns.clear();
		columns.addAll(that.columns);
	}
}
