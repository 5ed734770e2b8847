/*
 * Caches the connected partner's halls (Sal), each with its versions (SalVersjon) and a seat count
 * per version, loading them from the database once a connection exists. Creating the instance
 * loads at once if already connected; otherwise it registers for the connect callback, which calls
 * load. Lookups walk the Sal-to-versions map, and the first version in each list counts as the
 * default. Database container callbacks keep the map in step as Sal rows are added, removed or
 * changed, and disconnect clears both maps.
 */
package com.dx.ebillett.backend.models;

import com.dx.common.ExceptionHandler;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Show;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SalCache implements ConnectionListener, DataObjectContainer {

	/**
	 * Each Sal maps to its versions in the order the query returns them. A Sal with no versions
	 * maps to an empty list, not null.
	 */
	private HashMap<Sal, List<SalVersjon>> map = new HashMap<Sal, List<SalVersjon>>();
	private static SalCache instance;
	/**
	 * Seat totals per version, filled by load and loadVersjoner and read by getNumberOfSeats.
	 */
	private HashMap<SalVersjon, Integer> numberSeatMap = new HashMap<SalVersjon, Integer>();

	/**
	 * When not yet connected, loading is deferred: the registered listener's connect call runs
	 * load.
	 */
	private SalCache() {
		if (Connection.getInstance().isConnected()) {
			try {
				load();
			} catch (DatabaseException e) {
				// A load failure goes to ExceptionHandler, leaving the cache empty or partly
				// filled.
				ExceptionHandler.handle(e);
			}
		} else {
			Connection.getInstance().addConnectionListener(this);
		}
	}

	public List<Sal> getSaler() {
		return new ArrayList<Sal>(map.keySet());
	}

	/**
	 * Returns null for a Sal that was never cached.
	 */
	public List<SalVersjon> getSalversjoner(Sal sal) {
		return map.get(sal);
	}

	/**
	 * Finds the cached Sal that owns a version with the same id as sv. Ids are compared rather
	 * than objects, so a separately loaded copy of a version still matches. Returns null when sv
	 * is null or no id matches.
	 */
	public Sal getSal(SalVersjon sv) {

		if (sv == null) {
			return null;
		}

		// The map's monitor is held while iterating, as disconnect holds it while clearing.
		synchronized (map) {
			Set<Sal> keySet = map.keySet();
			Iterator<Sal> it = keySet.iterator();

			while (it.hasNext()) {
				Sal nextSal = it.next();
				List<SalVersjon> versjoner = map.get(nextSal);

				for (int i = 0; i < versjoner.size(); i++) {
					SalVersjon nextSv = versjoner.get(i);
					if (nextSv.getId() == sv.getId()) {
						return nextSal;
					}
				}
			}
		}

		return null;
	}

	/**
	 * The show's getSalID is matched against version ids, so this returns the Sal that owns the
	 * show's version; show must not be null.
	 */
	public Sal getSal(Show show) {

		synchronized (map) {
			Set<Sal> keySet = map.keySet();
			Iterator<Sal> it = keySet.iterator();

			while (it.hasNext()) {
				Sal nextSal = it.next();
				List<SalVersjon> versjoner = map.get(nextSal);

				for (int i = 0; i < versjoner.size(); i++) {
					SalVersjon nextSv = versjoner.get(i);
					if (nextSv.getId() == show.getSalID()) {
						return nextSal;
					}
				}
			}
		}

		return null;
	}

	/**
	 * The default is simply the first version in the list. Returns null when the Sal is unknown or
	 * has no versions.
	 */
	public SalVersjon getDefault(Sal sal) {
		List<SalVersjon> versjoner = map.get(sal);
		if (versjoner != null && versjoner.size() > 0) {
			return versjoner.get(0);
		}

		return null;
	}

	/**
	 * Runs the same search as getSal(Show) but returns the matching version itself.
	 */
	public SalVersjon getSalVersjon(Show show) {
		synchronized (map) {
			Set<Sal> keySet = map.keySet();
			Iterator<Sal> it = keySet.iterator();

			while (it.hasNext()) {
				Sal nextSal = it.next();
				List<SalVersjon> versjoner = map.get(nextSal);

				for (int i = 0; i < versjoner.size(); i++) {
					SalVersjon nextSv = versjoner.get(i);
					if (nextSv.getId() == show.getSalID()) {
						return nextSv;
					}
				}
			}
		}

		return null;
	}

	public SalVersjon getVersjon(Show show) {
		synchronized (map) {
			Set<Sal> keySet = map.keySet();
			Iterator<Sal> it = keySet.iterator();

			while (it.hasNext()) {
				Sal nextSal = it.next();
				List<SalVersjon> versjoner = map.get(nextSal);

				for (int i = 0; i < versjoner.size(); i++) {
					SalVersjon nextSv = versjoner.get(i);
					if (nextSv.getId() == show.getSalID()) {
						return nextSv;
					}
				}
			}
		}

		return null;
	}

	/**
	 * The first call builds the instance, which loads or registers the listener as the constructor
	 * decides.
	 */
	public static SalCache getInstance() {
		if (instance == null) {
			instance = new SalCache();
		}

		return instance;
	}

	public void connect() throws Exception {
		load();
	}

	/**
	 * Loads every version of the partner's halls in one grouped query and buckets them by Sal id.
	 * It then loads the Sal rows and attaches each bucket.
	 */
	private void load() throws DatabaseException {
		long partnerID = Connection.getInstance().getPartner().getPartnerID();

		// In the seat column, a version with no Seksjon or a Seksjon with no Sete still yields one
		// left-joined row; count(Sete.id) skips its null seat, so it counts 0. A version with
		// sections holding 10 and 5 seats gives 15 rows, so 15.
		List<SalVersjon> allV = DataObject
				.load(
						SalVersjon.class,
						"select salversjon.*, if(Seksjon.id is null, 0, count(Sete.id)) as seats from Sal join salversjon on Sal.id = salversjon.sal_id left join Seksjon on salversjon.id = Seksjon.sal_versjon_id left join Sete on Seksjon.id = Sete.seksjon_id where Sal.p_id = ? group by salversjon.id",
						new Object[] { partnerID });

		// Versions are grouped by Sal id here so each Sal row below finds its list with one
		// lookup.
		HashMap<Long, List<SalVersjon>> versjonerBySalId = new HashMap<Long, List<SalVersjon>>();
		for (int i = 0; i < allV.size(); i++) {
			SalVersjon salV = allV.get(i);
			numberSeatMap.put(salV, salV.getNumberOfSeats());
			
			List<SalVersjon> versjoner = versjonerBySalId.get(salV.getSalId());
			if (versjoner == null) {
				versjoner = new ArrayList<SalVersjon>();
				versjonerBySalId.put(salV.getSalId(), versjoner);
			}

			versjoner.add(salV);
		}
		
		// The Sal rows are loaded with this cache as their container, which is why the
		// objectsAdded, objectsRemoved and objectsChanged callbacks cast every object to Sal.
		List<Sal> list = DataObject.load(Sal.class, this, "select * from Sal where p_id = ?", new Object[]{partnerID});
		
		for (int i = 0; i < list.size(); i++) {
			Sal nextSal = list.get(i);
			// A Sal with no version rows is stored with an empty list.
			List<SalVersjon> versjoner = versjonerBySalId.get(nextSal.getId());
			map.put(nextSal, versjoner != null ? versjoner : new ArrayList<SalVersjon>());
		}
	}
	
	/**
	 * Loads the versions of a single Sal, used when a Sal is added after the initial load. The
	 * seat totals stored here come from a separate count per version, not from the query's seats
	 * column.
	 */
	private List<SalVersjon> loadVersjoner(Sal sal) throws DatabaseException {
		List<SalVersjon> versjoner = DataObject
				.load(
						SalVersjon.class,
						"select salversjon.*, if(Seksjon.id is null, 0, count(*)) as seats from Sal join salversjon on Sal.id = salversjon.sal_id left join Seksjon on salversjon.id = Seksjon.sal_versjon_id left join Sete on Seksjon.id = Sete.seksjon_id where Sal.id = ? group by salversjon.id",
						new Object[] { sal.getId() });

		for (int i = 0; i < versjoner.size(); i++) {
			SalVersjon versjon = versjoner.get(i);
			numberSeatMap.put(versjon, loadNumberOfSeats(versjon));
		}

		return versjoner;
	}

	/**
	 * Counts Sete rows joined to the version's Seksjon rows, so sections holding 10 and 5 seats
	 * give 15, and a version without sections gives 0.
	 */
	private int loadNumberOfSeats(SalVersjon versjon) throws DatabaseException {
		return Database
				.count(
						"select count(*) from Sete join Seksjon on Sete.seksjon_id = Seksjon.id where Seksjon.sal_versjon_id = ?",
						new Object[] { versjon.getId() });
	}
	
	/**
	 * Only versions seen by load or loadVersjoner have an entry. For any other version the map
	 * returns null, which cannot be unboxed to int, so a NullPointerException is thrown.
	 */
	public int getNumberOfSeats(SalVersjon salVersjon) {
		return numberSeatMap.get(salVersjon);
	}

	/**
	 * Releases this container from DatabaseWatcher before emptying both maps, so a later connect
	 * rebuilds them from scratch.
	 */
	public void disconnect() {
		DatabaseWatcher.getInstance().release(this);
		
		synchronized (map) {
			map.clear();
		}

		numberSeatMap.clear();
	}

	public String getDescription() {
		return "Laster saler";
	}

	/**
	 * Compares versjon with equals against the first listed version. Returns false for an unknown
	 * Sal, an empty list or a null versjon.
	 */
	public boolean isDefaultVersjon(Sal sal, SalVersjon versjon) {
		List<SalVersjon> versjoner = getSalversjoner(sal);
		if (versjoner != null && versjoner.size() > 0 && versjon != null) {
			return versjoner.get(0).equals(versjon);
		}
		
		return false;
	}

	/**
	 * Drops each removed Sal with its version list; the seat totals for its versions stay in
	 * numberSeatMap.
	 */
	public void objectsRemoved(List<DataObject> objects) {
		for (int i = 0; i < objects.size(); i++) {
			Sal sal = (Sal)objects.get(i);
			
			map.remove(sal);
		}
	}

	/**
	 * Each added Sal gets its versions loaded on its own. If that fails, the error is handled and
	 * that Sal is left out, while the rest are still added.
	 */
	public void objectsAdded(List<DataObject> objects) {
		for (int i = 0; i < objects.size(); i++) {
			Sal sal = (Sal)objects.get(i);
			
			try {
				List<SalVersjon> versjoner = loadVersjoner(sal);
				map.put(sal, versjoner);
			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
			}
		}
	}

	/**
	 * The cached key object is updated in place rather than replaced, so it keeps its map entry
	 * and its attached version list.
	 */
	public void objectsChanged(List<DataObject> objects) {
		
		for(int i = 0; i < objects.size(); i++) {
			Sal sal = (Sal)objects.get(i);
			
			Set<Sal> keySet = map.keySet();
			Iterator<Sal> itr = keySet.iterator();
			while (itr.hasNext()) {
				Sal next = itr.next();
				if (next.equals(sal)) {
					next.update(sal);
				}
			}
			
		}
		
	}

	/**
	 * Hands reloading of this container to DatabaseWatcher.
	 */
	public void reload() throws DatabaseException {
		DatabaseWatcher.getInstance().reload(this);
	}
}
