/*
 * Groups the partner's active functions by their standard function id so callers can get every
 * function, or the first one, under a standard id. The single instance registers itself as a
 * connection listener when created. connect loads active functions from funksjon and fills the
 * map, the objectsAdded, objectsRemoved and objectsChanged callbacks adjust it, and disconnect
 * releases the instance from DatabaseWatcher and empties the map. Functions without a standard id
 * are never stored.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holder styr på alle standard-funksjoner vi har.
 * Flere funksjoner kan være knyttet til en og samme standard-funksjon.
 */
public class StandardFunctions implements DataObjectContainer, ConnectionListener {
	/**
	 * Created lazily by getInstance on the first call and reused after that.
	 */
	private static StandardFunctions instance;
	/**
	 * Key is a standard function id; each list holds the functions pointing at it, in load or add
	 * order.
	 */
	private HashMap<Long, List<Function>> map = new HashMap<Long, List<Function>>();
	
	private StandardFunctions() {
		Connection.getInstance().addConnectionListener(this);
	}
	
	public static StandardFunctions getInstance() {
		if (instance == null) instance = new StandardFunctions();
		return instance;
	}
	
	public void objectsRemoved(List<DataObject> objects) {
		for (int i = 0; i < objects.size(); i++) {
			Function function = (Function) objects.get(i);
			Long standardFunctionId = function.getStandardFunctionId();
			if (standardFunctionId == null) continue;
			List<Function> functions = map.get(standardFunctionId);
			functions.remove(function);
		}
	}

	public void objectsAdded(List<DataObject> objects) {
		for (int i = 0; i < objects.size(); i++) {
			Function function = (Function) objects.get(i);
			Long standardFunctionId = function.getStandardFunctionId();
			if (standardFunctionId == null) continue;
			List<Function> functions = map.get(standardFunctionId);
			if (functions == null) {
				functions = new ArrayList<Function>();
				map.put(standardFunctionId, functions);
			}
			functions.add(function);
		}
	}

	/**
	 * Scans every list and returns the first key whose list contains the function by equals, or
	 * null if none does; this finds where a function sits even after its own standard id has
	 * changed.
	 */
	private Long getStandardFunctionID(Function function) {
		Set<Long> keys = map.keySet();
		for (Iterator<Long> i = keys.iterator(); i.hasNext(); ) {
			Long key = i.next();
			List<Function> functions = map.get(key);
			if (functions.contains(function)) return key;
		}
		return null;
	}
	
	/**
	 * Henter alle funksjoner knyttet til en standard-funksjon.
	 */
	public List<Function> getFunctions(Long standardFunctionID) {
		// Returns the stored list itself, or null when no function has this standard id.
		return map.get(standardFunctionID);
	}
	
	/**
	 * Henter den første funksjonen fra en standardgruppe.
	 */
	public Function getFunction(Long standardFunctionID) {
		List<Function> functions = map.get(standardFunctionID);
		if (functions != null && functions.size() > 0) return functions.get(0);
		return null;
	}
	
	/**
	 * A changed function is found where it is currently stored, not by its current standard id,
	 * and removed from that list, then added again under its current standard id.
	 */
	public void objectsChanged(List<DataObject> objects) {
		// The first pass removes each function from the list it sits in; objectsAdded then files
		// it under its current id, so a function moved from standard id 1 to 2 ends up only in
		// list 2, and one whose id became null ends up in none.
		for (int i = 0; i < objects.size(); i++) {
			Function function = (Function) objects.get(i);
			Long standardFunctionID = getStandardFunctionID(function);
			if (standardFunctionID != null) {
				List<Function> functions = map.get(standardFunctionID);
				functions.remove(function);
			}
		}
		objectsAdded(objects);
	}
	
	public void connect() throws Exception {
		// Only functions whose inaktiv is null or false are loaded, and this instance is passed as
		// the container for the loaded objects.
		List<Function> functions = DataObject.load(Function.class, this, "select * from funksjon where partner_id = ? and (inaktiv is null or inaktiv is false)", 
				new Object[] {Connection.getInstance().getPartner().getPartnerID()});
		for (int i = 0; i < functions.size(); i++) {
			Function function = functions.get(i);
			Long standardFunctionId = function.getStandardFunctionId();
			if (standardFunctionId == null) continue;
			List<Function> list = map.get(standardFunctionId);
			if (list == null) {
				list = new ArrayList<Function>();
				map.put(standardFunctionId, list);
			}
			list.add(function);
		}	
	}
	
	public void disconnect() {
		DatabaseWatcher.getInstance().release(this);
		// Clearing lets a later connect rebuild the map without duplicate entries.
		map.clear();
	}

	public String getDescription() {
		return "Standard funksjoner";
	}
	
}
