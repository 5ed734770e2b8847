/*
 * Holds the configuration values of one show, keyed by configuration id, with defaults shared by
 * all instances as the fallback. Defaults come from ixshow_konfigurasjon and are loaded once into
 * a static map. The show's own values come from ixshow_konfigurasjon_verdier for its partner and
 * arr_nr. Values are kept as strings and converted on read by their type, "bool" or "int", or left
 * as text otherwise. setValue creates an override from the default on first write, and save writes
 * every override back.
 */
package com.dx.ebillett.backend.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.models.Show;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShowConfiguration {

    /**
     * Static, so the first instance loads it and later ones reuse it. If the table has no rows,
     * the map stays empty and each new instance queries again.
     */
    private static HashMap<String, ConfigEntry> defaultValues = new HashMap<String, ConfigEntry>();

    private Show show;
    /**
     * Overrides for this show only, taken from stored rows or from setValue.
     */
    private HashMap<String, ConfigEntry> values = new HashMap<String, ConfigEntry>();

    public ShowConfiguration(Show show) throws DatabaseException {
        this.show = show;

        if (defaultValues.size() == 0) {
            List<DefaultDataObject> defaultRows = DataObject.load(DefaultDataObject.class, "select id, type, default_value from ixshow_konfigurasjon", new Object[0]);
            for (int i = 0; i < defaultRows.size(); i++) {
                DefaultDataObject next = defaultRows.get(i);
                defaultValues.put((String)next.getValue("id"), new ConfigEntry((String)next.getValue("id"), (String)next.getValue("type"), (String)next.getValue("default_value")));
            }
        }

        List<DefaultDataObject> showRows = DataObject.load(DefaultDataObject.class, "select ixshow_konfigurasjon_id, type, verdi from ixshow_konfigurasjon_verdier join ixshow_konfigurasjon on ixshow_konfigurasjon_id = ixshow_konfigurasjon.id where partner_id = ? and arr_nr = ?",
                new Object[] {show.getPartnerID(), show.getArrnr()});

        for (int i = 0; i < showRows.size(); i++) {
            DefaultDataObject next = showRows.get(i);
            values.put((String)next.getValue("ixshow_konfigurasjon_id"), new ConfigEntry((String)next.getValue("ixshow_konfigurasjon_id"), (String)next.getValue("type"), (String)next.getValue("verdi")));
        }
    }

    /**
     * An override wins over the default. Returns null when neither exists.
     */
    public Object getValue(String id) {
        ConfigEntry entry = values.get(id);
        if (entry == null) {
            entry = defaultValues.get(id);
        }

        return entry != null ? entry.getValue() : null;
    }

    /**
     * The result is cast, so an id whose type is not "bool" throws ClassCastException. A missing
     * id gives false, just as the integer and string variants give 0 and "".
     */
    public boolean getValueAsBoolean(String id) {
        Object val = getValue(id);
        return val != null ? (Boolean)val : false;
    }

    public int getValueAsInteger(String id) {
        Object val = getValue(id);
        return val != null ? (Integer)val : 0;
    }

    public String getValueAsString(String id) {
        Object val = getValue(id);
        return val != null ? (String)val : "";
    }

    /**
     * The id must exist among the defaults; otherwise the lookup gives null and copy throws
     * NullPointerException. Copying leaves the shared default untouched.
     */
    public void setValue(String id, Object value) {
        ConfigEntry entry = values.get(id);
        if (entry == null) {
            entry = defaultValues.get(id).copy();
            values.put(id, entry);
        }

        entry.setValue(value);
    }

    /**
     * Writes only the overrides, never untouched defaults. MySQL replace into swaps out a row that
     * clashes on a unique key instead of adding a second one.
     */
    public void save() throws SQLException, DatabaseException {
        Collection<ConfigEntry> entries = values.values();
        Iterator<ConfigEntry> itr = entries.iterator();

        while (itr.hasNext()) {
            ConfigEntry next = itr.next();
            Database.execute("replace into ixshow_konfigurasjon_verdier (partner_id, arr_nr, ixshow_konfigurasjon_id, verdi) values (?,?,?,?)",
                    new Object[] { show.getPartnerID(), show.getArrnr(), next.id, next.value });
        }
    }

    private class ConfigEntry {
        private String id;
        private String type;
        private String value;

        private ConfigEntry(String id, String type, String value) {
            this.id = id;
            this.type = type;
            this.value = value;
        }

        /**
         * For "bool", "1" and "0" map directly, and any other text goes through Boolean.valueOf,
         * which is true only for "true" in any case. For "int", non-numeric text throws
         * NumberFormatException.
         */
        private Object getValue() {
            if (type.equals("bool")) {
                if (value.equals("1")) {
                    return true;
                } else if (value.equals("0")) {
                    return false;
                } else {
                    return Boolean.valueOf(value);
                }
            } else if (type.equals("int")) {
                return Integer.valueOf(value);
            } else {
                return value;
            }
        }

        /**
         * Booleans are stored as "1" or "0", anything else via toString, so Integer 5 becomes "5".
         */
        private void setValue(Object val) {
            if (type.equals("bool")) {
                value = ((Boolean)val) ? "1" : "0";
            } else {
                value = val.toString();
            }
        }

        private ConfigEntry copy() {
            return new ConfigEntry(id, type, value);
        }
    }

    /**
     * Copies each stored value row of src to dest as raw text. Rows dest already has for ids that
     * src lacks are left in place.
     */
    public static void copy(Show src, Show dest) throws DatabaseException {
        List<DefaultDataObject> rows = DataObject.load(DefaultDataObject.class, "select * from ixshow_konfigurasjon_verdier where partner_id = ? and arr_nr = ?",
                new Object[] {src.getPartnerID(), src.getArrnr()});

        for (int i = 0; i < rows.size(); i++) {
            DefaultDataObject next = rows.get(i);
            Object value = next.getValue("verdi");
            Database.execute("replace into ixshow_konfigurasjon_verdier (partner_id, arr_nr, ixshow_konfigurasjon_id, verdi) values (?,?,?,?)",
                    new Object[] { dest.getPartnerID(), dest.getArrnr(), next.getValue("ixshow_konfigurasjon_id"), value });

        }

    }

}
