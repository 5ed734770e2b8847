/*
 * Prints replace statements, without running them, that set each partner's ebillett_type from its
 * shows dated today or later. The query counts shows per partner and type: K when std_filmnr is
 * set and KU when it is not. One Entry per partner records which types were seen, and getType
 * turns that into B for both, K for K only, or KU otherwise.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GenerateKonfigurasjon {
	public static void main(String[] args) throws DatabaseException {
		Connection.getInstance().setApplicationValues(new DefaultApplicationValues("Copy Sal"));
		EBConnect.initialize();
		HashMap<Long, Entry> map = new HashMap<Long, Entry>();
		List<DefaultDataObject> types = DataObject.load(DefaultDataObject.class, "select p_id, count(*), if(std_filmnr is null, 'KU', 'K') as type from ixshow where dato >= curdate() group by p_id, type", new Object[]{});
		for (int i = 0; i < types.size(); i++) {
			DefaultDataObject type = types.get(i);
			String strType = type.getValue("type").toString();
			Long pid = ((Number) type.getValue("p_id")).longValue();
			Entry entry = map.get(pid);
			if (entry == null) {
				entry = new Entry(strType);
				map.put(pid, entry);
			}
			entry.update(strType);
		}
		Set<Long> partnerIDs = map.keySet();
		Iterator<Long> iterator = partnerIDs.iterator();
		while (iterator.hasNext()) {
			Long partnerID = iterator.next();
			String sql = String.format("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('ebillett_type', %d, '%s')", partnerID, map.get(partnerID).getType());
			System.out.println(sql);
		}
		System.exit(0);
	}

	/**
	 * Both flags only ever change from false to true, so repeating update with the same type
	 * changes nothing.
	 */
	private static class Entry {
		boolean kultur = false;
		boolean kino = false;

		private Entry(String type) {
			// The loop calls update again with the same type right after construction, which has
			// no further effect.
			update(type);
		}

		public void update(String type) {
			if (type.equals("K")) kino = true; else if (type.equals("KU")) kultur = true;
		}

		public String getType() {
			// For a partner with one K row and one KU row, the two updates set both flags, and the
			// result is B.
			if (kino && kultur) {
				return "B";
			} else if (kino) {
				return "K";
			} else {
				return "KU";
			}
		}
	}
}
