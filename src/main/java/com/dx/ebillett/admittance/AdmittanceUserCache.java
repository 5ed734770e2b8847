/*
 * Keeps a map from user id to user name for the connected partner, so admittance entries can show
 * who used a ticket. connect fills the map, and disconnect releases the watcher registration and
 * empties it. Between those calls, the DataObjectContainer callbacks keep the map in step with
 * added, changed and removed users. getInstance creates the single instance lazily, and
 * setInstance can replace it.
 */
package com.dx.ebillett.admittance;

import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.User;

import java.util.HashMap;
import java.util.List;

public class AdmittanceUserCache implements ConnectionListener, DataObjectContainer {
	private static AdmittanceUserCache instance;
	/**
	 * Filled only between connect and disconnect; lookups outside that window fall back to the id.
	 */
	private HashMap<Long, String> userMap = new HashMap<Long, String>();
	
	private AdmittanceUserCache() {
		
	}

	public static AdmittanceUserCache getInstance() {
		if(instance == null)
			instance = new AdmittanceUserCache();
		return instance;
	}

	public static void setInstance(AdmittanceUserCache instance) {
		AdmittanceUserCache.instance = instance;
	}

	@Override
	public void connect() throws Exception {
		// Loads only the users whose p_id is the connected partner, and registers with
		// DatabaseWatcher for later changes.
		List<User> users = DataObject.load(User.class, this, "select * from ixusers where p_id = ?", new Object[] { Connection.getInstance().getPartner().getPartnerID() });
		for(int i=0; i<users.size(); i++) {
			User user = users.get(i);
			userMap.put(user.getBrukerID(), user.getBrukerNavn());
		}
	}

	@Override
	public void disconnect() {
		DatabaseWatcher.getInstance().release(this);
		userMap.clear();
	}
	
	@Override
	public String getDescription() {
		return "Brukercache";
	}

	@Override
	public void objectsRemoved(List<DataObject> objects) {
		for(int i=0; i<objects.size(); i++) {
			User user = (User)objects.get(i);
			if(userMap.containsKey(user.getBrukerID()))
				userMap.remove(user.getBrukerID());
		}		
	}

	@Override
	public void objectsAdded(List<DataObject> objects) {
		for(int i=0; i<objects.size(); i++) {
			User user = (User)objects.get(i);
			// An id already present is left as it is, so an add never overwrites a cached name.
			if(!userMap.containsKey(user.getBrukerID()))
				userMap.put(user.getBrukerID(), user.getBrukerNavn());
		}		
	}

	@Override
	public void objectsChanged(List<DataObject> objects) {
		for(int i=0; i<objects.size(); i++) {
			User user = (User)objects.get(i);
			// Only users already cached are refreshed; a changed user missing from the map is not
			// added.
			if(userMap.containsKey(user.getBrukerID())) {
				userMap.remove(user.getBrukerID());
				userMap.put(user.getBrukerID(), user.getBrukerNavn());
			}
		}		
	}

	/**
	 * Returns the cached name, or the id as text for an unknown id (e.g. 42 gives "42"), so the
	 * result is never null.
	 */
	public String getUser(long userid) {
		String username = userMap.get(userid);
		if(username == null)
			username = String.valueOf(userid);
		return username;
	}	
	
	
}
