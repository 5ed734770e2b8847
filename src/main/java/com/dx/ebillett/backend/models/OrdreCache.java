/*
 * Holds a process-wide cache of the connected partner's orders (Ordre) and tenants (Leietaker),
 * linked by matching an order's leietakerID to a tenant's leietakerNR. connect loads the tenants
 * first and then the orders, building two maps: tenant to order list and order to tenant.
 * objectsAdded, objectsRemoved and objectsChanged keep the lists and maps in step under the
 * instance lock. After each object they notify the registered listeners outside the lock.
 * disconnect releases the cache from DatabaseWatcher and clears everything, and synch asks
 * DatabaseWatcher to reload it.
 */
package com.dx.ebillett.backend.models;

import com.dx.common.ExceptionHandler;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Show;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class OrdreCache implements ConnectionListener, DataObjectContainer {
	private ArrayList<Ordre> ordrer = new ArrayList<Ordre>();
	private ArrayList<Leietaker> leietakere = new ArrayList<Leietaker>();
	/**
	 * Tenant to its linked orders; a list is created the first time a tenant gets an order and can
	 * become empty after removals.
	 */
	private HashMap<Leietaker, List<Ordre>> map = new HashMap<Leietaker, List<Ordre>>();
	/**
	 * Order to its tenant; connect also stores null for an order with no matching tenant, while
	 * other paths simply leave such orders out.
	 */
	private HashMap<Ordre, Leietaker> leietakerMap = new HashMap<Ordre, Leietaker>();
	private ArrayList<LeietakerListener> leietakerListeners = new ArrayList<LeietakerListener>();
	private ArrayList<OrdreListener> ordreListeners = new ArrayList<OrdreListener>();
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static OrdreCache instance;

	private OrdreCache() {
		Connection.getInstance().addConnectionListener(this);
	}

	public static OrdreCache getInstance() {
		if(instance == null) instance = new OrdreCache();
		return instance;
	}

	/**
	 * Returns the live list, so callers see later changes and must not change it outside the
	 * cache's lock.
	 */
	public ArrayList<Ordre> getOrdrer() {
		return ordrer;
	}

	public ArrayList<Leietaker> getLeietakere() {
		return leietakere;
	}
	
	public void connect() throws Exception {
		// Tenants must be loaded before the orders, because the linking loop below searches
		// this.leietakere.
		List<Leietaker> leietakere = DataObject
			.load(Leietaker.class, this, "select * from ixleietaker where p_id = ?", Connection.getInstance().getPartner().getPartnerID());
		this.leietakere.addAll(leietakere);
	
		this.ordrer.addAll(
			DataObject.load(Ordre.class, this, "select * from ordre where p_id = ?", Connection.getInstance().getPartner().getPartnerID()));
		
		for(int i = 0; i < this.ordrer.size(); i++) {
			Ordre ordre = this.ordrer.get(i);
			// An order with leietaker_id 57 links to the tenant whose leietakerNR is 57.
			Leietaker leietaker = findLeietaker(ordre.getLeietakerID());
			if(leietaker != null) {
				List<Ordre> list = map.get(leietaker);
				if(list == null) {
					list = new ArrayList<Ordre>();
					map.put(leietaker, list);
				}
				list.add(ordre);
			}
			this.leietakerMap.put(ordre, leietaker);
		}
	}
	
	private Leietaker findLeietaker(long leietakerID) {
		// Negative IDs, such as the -1 stored by Ordre.create without arguments, return null at
		// once.
		if(leietakerID < 0) return null;
		for(int i = 0; i < leietakere.size(); i++) {
			Leietaker leietaker = leietakere.get(i);
			if(leietaker.getLeietakerNR() == leietakerID) return leietaker;
		}
		return null;
	}

	public void disconnect() {
		// Releases the cache from the watcher before clearing, and clears under the same lock the
		// update methods use.
		DatabaseWatcher.getInstance().release(this);
		synchronized(this) {
			map.clear();
			leietakerMap.clear();
			ordrer.clear();
			leietakere.clear();
		}
	}

	public String getDescription() {
		return "Laster ordrer";
	}
	
	public void addLeietakerListener(LeietakerListener listener) {
		leietakerListeners.add(listener);
	}
	public void removeLeietakerListener(LeietakerListener listener) {
		leietakerListeners.remove(listener);
	}
	
	public void addOrdreListener(OrdreListener listener) {
		ordreListeners.add(listener);
	}
	public void removeOrdreListener(OrdreListener listener) {
		ordreListeners.remove(listener);
	}
	
	public void objectsRemoved(List<DataObject> objects) {
		for(int i = 0; i < objects.size(); i++) {
			DataObject dataObject = objects.get(i);
			if(dataObject instanceof Ordre) {
				Ordre ordre = (Ordre)dataObject;
				synchronized(this) {
					// The tenant is found by scanning the map's lists; the order is then dropped
					// from that list, from the order map and from the main list.
					List<Ordre> ordrer = map.get(getLeietaker(ordre));
					if(ordrer != null) ordrer.remove(ordre);
					leietakerMap.remove(ordre);
					this.ordrer.remove(ordre);
				}
				fireOrdreRemoved(ordre);
			} else if(dataObject instanceof Leietaker) {
				Leietaker leietaker = (Leietaker)dataObject;
				synchronized (this) {
					leietakere.remove(leietaker);
					// Removing a tenant unlinks its orders in the order map but leaves them in the
					// main order list.
					List<Ordre> list = map.remove(leietaker);
					if(list != null) {
						for(int j = 0; j < list.size(); j++) {
							Ordre ordre = list.get(j);
							leietakerMap.remove(ordre);
						}
					}
				}
				// Listeners run after the lock is released for this object.
				fireLeietakerRemoved(leietaker);
			}
		}
	}
	
	private void fireLeietakerRemoved(Leietaker leietaker) {
		for(int i = 0; i < leietakerListeners.size(); i++) {
			leietakerListeners.get(i).leietakerRemoved(leietaker);
		}
	}
	
	private void fireOrdreRemoved(Ordre ordre) {
		for(int i = 0; i < ordreListeners.size(); i++) {
			ordreListeners.get(i).ordreRemoved(ordre);
		}
	}
	
	public void objectsAdded(List<DataObject> objects) {
		for(int i = 0; i < objects.size(); i++) {
			DataObject dataObject = objects.get(i);
			if(dataObject instanceof Ordre) {
				Ordre ordre = (Ordre)dataObject;
				synchronized(this) {
					ordrer.add(ordre);
					// Only a new order is linked here. A newly added tenant is just appended, and
					// orders already cached are not relinked to it.
					Leietaker leietaker = findLeietaker(ordre);
					if(leietaker != null) {
						List<Ordre> list = map.get(leietaker);
						if(list == null) {
							list = new ArrayList<Ordre>();
							map.put(leietaker, list);
						}
						list.add(ordre);
						leietakerMap.put(ordre, leietaker);
					}
				}
				fireOrdreAdded(ordre);
			} else if(dataObject instanceof Leietaker) {
				Leietaker leietaker = (Leietaker)dataObject;
				synchronized (this) {
					leietakere.add(leietaker);
				}
				fireLeietakerAdded(leietaker);
			}
		}
	}
	
	private void fireLeietakerAdded(Leietaker leietaker) {
		for(int i = 0; i < leietakerListeners.size(); i++) {
			leietakerListeners.get(i).leietakerAdded(leietaker);
		}
	}
	
	private void fireOrdreAdded(Ordre ordre) {
		for(int i = 0; i < ordreListeners.size(); i++) {
			ordreListeners.get(i).ordreAdded(ordre);
		}
	}
	
	/**
	 * Same match as the ID overload but without the negative check; it scans the tenants without
	 * taking the lock itself.
	 */
	private Leietaker findLeietaker(Ordre ordre) {
		for(int i = 0; i < leietakere.size(); i++) {
			Leietaker leietaker = leietakere.get(i);
			if(leietaker.getLeietakerNR() == ordre.getLeietakerID()) return leietaker;
		}
		return null;
	}
	
	public void objectsChanged(List<DataObject> objects) {
		for(int i = 0; i < objects.size(); i++) {
			DataObject dataObject = objects.get(i);
			if(dataObject instanceof Ordre) {
				Ordre ordre = (Ordre)dataObject;
				synchronized(this) {
					// Copies the new values into the cached instance that equals the incoming one
					// by ordreID. An order not in the cache gives index -1 and throws
					// IndexOutOfBoundsException.
					ordrer.get(ordrer.indexOf(ordre)).update(ordre);
					// The current tenant is read from the map before any relinking, so it can be
					// compared with the tenant now named by leietakerID.
					Leietaker origLeietaker = getLeietaker(ordre);
					// Three outcomes: a different matching tenant moves the order, no matching
					// tenant unlinks it, and a negative leietakerID unlinks it.
					if(ordre.getLeietakerID() >= 0) {
						Leietaker leietaker = findLeietaker(ordre.getLeietakerID());
						if(leietaker != null) {
							if(!leietaker.equals(origLeietaker)) {
								// Ordren er flyttet til en ny leietaker
								removeOrdreFromLeietaker(origLeietaker, ordre);
								List<Ordre> list = map.get(leietaker);
								if(list == null) {
									list = new ArrayList<Ordre>();
									map.put(leietaker, list);
								}
								list.add(ordre);
								leietakerMap.put(ordre, leietaker);
							}
						} else if(origLeietaker != null) {
							// Leietakeren er fjernet
							removeOrdreFromLeietaker(origLeietaker, ordre);
						}
					} else if(origLeietaker != null) {
						removeOrdreFromLeietaker(origLeietaker, ordre);
					}
				}

				fireOrdreChanged(ordre);
			} else if(dataObject instanceof Leietaker) {
				Leietaker leietaker = (Leietaker)dataObject;
				synchronized (this) {
					// Updates the cached tenant in place, so the map keys stay the same objects.
					leietakere.get(leietakere.indexOf(leietaker)).update(leietaker);
				}

				fireLeietakerChanged(leietaker);
			}
		}
	}
	
	/**
	 * A null tenant is tolerated: its list lookup gives null and only the order-map entry is
	 * removed.
	 */
	private void removeOrdreFromLeietaker(Leietaker origLeietaker, Ordre ordre) {
		List<Ordre> list = map.get(origLeietaker);
		if(list != null) list.remove(ordre);
		leietakerMap.remove(ordre);
	}
	
	private void fireLeietakerChanged(Leietaker leietaker) {
		for(int i = 0; i < leietakerListeners.size(); i++) {
			leietakerListeners.get(i).leietakerChanged(leietaker);
		}
	}
	
	private void fireOrdreChanged(Ordre ordre) {
		for(int i = 0; i < ordreListeners.size(); i++) {
			ordreListeners.get(i).ordreChanged(ordre);
		}
	}
	
	public void synch() {
		try {
			// A reload failure is passed to ExceptionHandler instead of being thrown to the
			// caller.
			DatabaseWatcher.getInstance().reload(this);
		} catch (DatabaseException e) {
			ExceptionHandler.handle(e);
		}
	}
	
	public Leietaker getLeietaker(Ordre ordre) {
		synchronized (this) {
			// Linear scan over every tenant's list; the first list containing an order equal by
			// ordreID wins, and an unlinked order gives null.
			Set<Leietaker> leietakere = map.keySet();
			for(Leietaker leietaker : leietakere) {
				if(map.get(leietaker).contains(ordre)) {
					return leietaker;
				}
			}
			return null;
		}
	}
	
	public Ordre getOrdre(Show show) {
		if(show != null) {
			long ordreID = show.getOrdreID();
			// An ordreID of zero or less means the show has no order, so the list is not searched.
			if(ordreID <= 0) return null;
			
			synchronized (this) {
				for(int i = 0; i < ordrer.size(); i++) {
					Ordre ordre = ordrer.get(i);
					if(ordre.getOrdreID() == ordreID) return ordre; 
				}
			}
		}
		return null;
	}
}
