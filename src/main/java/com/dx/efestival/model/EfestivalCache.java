/*
 * Keeps in-memory copies of partner-wide and project-specific tables, each held by an inner
 * DataObjectContainer entry that fills itself with DataObject.load and is then called back through
 * objectsAdded, objectsRemoved and objectsChanged. Every callback updates the entry's lists or
 * maps and, for most entries, relays the change to registered EfestivalCacheListeners through
 * fireAdded, fireRemoved and fireChanged. The singleton registers itself for project and
 * connection events: connect loads the partner-wide entries, projectChanged reloads the entries
 * tied to the selected order, and disconnect releases the watcher registrations and empties the
 * caches. Public getters read the cached structures directly, returning live lists or null where
 * nothing is cached.
 */
package com.dx.efestival.model;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.accreditation.AccreditationCount;
import com.dx.efestival.artist.Artist;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Acts as both ProjectListener and ConnectionListener, so the selected project and the connection
 * state drive all loading and clearing.
 */
public class EfestivalCache implements ProjectListener, ConnectionListener {
	/**
	 * Created on the first getInstance call and kept for the life of the program.
	 */
	private static EfestivalCache instance;
	/**
	 * Notified in registration order by the three fire methods.
	 */
	private ArrayList<EfestivalCacheListener> listeners = new ArrayList<EfestivalCacheListener>(); 
	/**
	 * The entries split into partner-wide ones loaded in connect and order-specific ones loaded in
	 * projectChanged; projectPersonFunctionsEntry is loaded in both.
	 */
	private ActivityPersonEntry activityPersonEntry = new ActivityPersonEntry();
	private FunctionEntry functionEntry = new FunctionEntry();  
	private DefaultPersonFunctionsEntry defaultPersonFunctionsEntry = new DefaultPersonFunctionsEntry();
	private ProjectPersonFunctionsEntry projectPersonFunctionsEntry = new ProjectPersonFunctionsEntry();
	private ActivityFunctionActivityEntry activityFunctionActivityEntry = new ActivityFunctionActivityEntry();
	private PersonProjectEntry personProjectEntry = new PersonProjectEntry();
	private PersonBusyEntry personBusyEntry = new PersonBusyEntry();
	private AccessLevelEntry accessLevelEntry = new AccessLevelEntry();
	private CategoryEntry categoryEntry = new CategoryEntry();
	private SupplierEntry supplierEntry = new SupplierEntry();
	private OrganizatonAliasEntry organizatonAliasEntry = new OrganizatonAliasEntry();
	private PersonAccreditationEntry personAccreditationEntry = new PersonAccreditationEntry();
	private ArtistPersonEntry artistPersonEntry = new ArtistPersonEntry();
	private ArtistProjectEntry artistProjectEntry = new ArtistProjectEntry();
	
	/**
	 * Only this constructor registers with the project and connection managers, so no connect,
	 * disconnect or projectChanged callback reaches the cache until getInstance has been called
	 * once.
	 */
	private EfestivalCache() {
		ProjectSelectionManager.getInstance().addProjectListener(this); 
		Connection.getInstance().addConnectionListener(this);		
	}
	
	/**
	 * Get the singleton instance
	 * @return Singleton instance
	 */
	public static EfestivalCache getInstance() {
		// Lazy creation: the first call builds the instance and registers it as a listener.
		if(instance == null) instance = new EfestivalCache();
		return instance;
	}

	/**
	 * Add a listener to the cache
	 * @param listener Listener to add
	 */
	public void addCacheListener(EfestivalCacheListener listener) {
		// No duplicate check, so a listener added twice receives every event twice.
		listeners.add(listener);
	}
	
	/**
	 * Remove a listener from the cache
	 * @param listener Listener to remove
	 */
	public void removeCacheListener(EfestivalCacheListener listener) {
		// ArrayList.remove drops only the first occurrence of the listener.
		listeners.remove(listener);
	}
	
	/**
	 * src is the owning key of the change, which differs by entry: an Activity, a Person, the
	 * current Ordre, the Ordre class object or null; obj is the affected object.
	 */
	private void fireAdded(Object src, Object obj) {
		// The size is re-read on every pass, so a listener added during dispatch is also called
		// for this event.
		for(int i=0; i<listeners.size(); i++) {
			EfestivalCacheListener l = listeners.get(i);
			l.added(src, obj);
		}
	}

	private void fireRemoved(Object src, Object obj) {
		for(int i=0; i<listeners.size(); i++) {
			EfestivalCacheListener l = listeners.get(i);
			l.removed(src, obj);
		}
	}

	private void fireChanged(Object src, Object obj) {
		for(int i=0; i<listeners.size(); i++) {
			EfestivalCacheListener l = listeners.get(i);
			l.changed(src, obj);
		}
	}

	/**
	 * Reload the person functions
	 */
	public void reloadPersonFunctions() {
		// A DatabaseException is shown to the user in an error dialog instead of being thrown; if
		// the first reload fails, the project functions are not reloaded.
		try {
			// Default functions go first, then the functions for the current order.
			DatabaseWatcher.getInstance().reload(defaultPersonFunctionsEntry);
			DatabaseWatcher.getInstance().reload(projectPersonFunctionsEntry);
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		}
	}
	
	/**
	 * Reload the activity persons table
	 */
	public void reloadActivityPersons() {
		// Failures are reported through GuiUtil rather than thrown.
		try {
			DatabaseWatcher.getInstance().reload(activityPersonEntry);
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		}
	}
	
	/**
	 * Reload the activity functions table
	 */
	public void reloadActivityFunctionActivity() {
		// Failures are reported through GuiUtil rather than thrown.
		try {
			DatabaseWatcher.getInstance().reload(activityFunctionActivityEntry);
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		}
	}

	/**
	 * Looks up the alias by its id in the alias map; returns null for an unknown id or after
	 * disconnect.
	 */
	public SupplierAlias getSupplierAlias(long aliasID) {
		return organizatonAliasEntry.getAlias(aliasID);
	}
	
	/* (non-Javadoc)
	 * @see com.dx.efestival.ProjectListener#projectChanged(com.dx.ebillett.backend.models.Ordre)
	 */
	public void projectChanged(Ordre ordre) {
		// Each entry reads the selected order from ProjectSelectionManager itself; the first
		// DatabaseException stops the remaining loads and is shown as an error.
		try {
			activityPersonEntry.load();
			activityFunctionActivityEntry.load();
			personProjectEntry.load();
			personAccreditationEntry.load();
			// reload rather than load, because this entry's load appends to its map without
			// clearing it; reload releases and clears first.
			projectPersonFunctionsEntry.reload();
			artistProjectEntry.load();
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		}
	}

	/**
	 * Get the list of all functions for the current partner
	 * @return List of functions
	 */
	public List<Function> getFunctions() {
		// Returns the live list, so callers see later watcher updates and any change they make
		// alters the cache.
		return functionEntry.functions;
	}
	
	/* (non-Javadoc)
	 * @see com.dx.ebillett.connection.ConnectionListener#connect()
	 */
	public void connect() throws Exception {
		// Exceptions propagate to the connection that called this listener; the list-based entries
		// append on load, so this relies on disconnect having emptied them.
		defaultPersonFunctionsEntry.load();
		functionEntry.load();
		personBusyEntry.load();
		accessLevelEntry.load();
		categoryEntry.load();
		supplierEntry.load();
		organizatonAliasEntry.load();
		// Clears the map first and loads only when a project is open, so connecting without a
		// selected project leaves it empty.
		projectPersonFunctionsEntry.reload();
		artistPersonEntry.load();
	}

	/* (non-Javadoc)
	 * @see com.dx.ebillett.connection.ConnectionListener#disconnect()
	 */
	public void disconnect() {
		// Drops the watcher registration of each entry so no callbacks arrive after the connection
		// is closed.
		DatabaseWatcher.getInstance().release(accessLevelEntry);
		DatabaseWatcher.getInstance().release(activityFunctionActivityEntry);
		DatabaseWatcher.getInstance().release(activityPersonEntry);
		DatabaseWatcher.getInstance().release(categoryEntry);
		DatabaseWatcher.getInstance().release(functionEntry);
		DatabaseWatcher.getInstance().release(organizatonAliasEntry);
		DatabaseWatcher.getInstance().release(personAccreditationEntry);
		DatabaseWatcher.getInstance().release(personBusyEntry);
		DatabaseWatcher.getInstance().release(defaultPersonFunctionsEntry);
		DatabaseWatcher.getInstance().release(personProjectEntry);
		DatabaseWatcher.getInstance().release(supplierEntry);
		DatabaseWatcher.getInstance().release(projectPersonFunctionsEntry);
		DatabaseWatcher.getInstance().release(artistPersonEntry);
		
		// Cleanup all caches
		defaultPersonFunctionsEntry.map.clear();
		functionEntry.functions.clear();
		personBusyEntry.map.clear();
		accessLevelEntry.data.clear();
		categoryEntry.groups.clear();
		supplierEntry.suppliers.clear();
		// Empties the alias map and the per-supplier alias map.
		organizatonAliasEntry.clear();
		artistPersonEntry.map.clear();
		// clear also releases this entry's watcher registration, which is why it is absent from
		// the release calls above.
		artistProjectEntry.clear();
	}

	/**
	 * Get list of all suppliers for the current partner
	 * @return List of suppliers
	 */
	public List<Supplier> getSuppliers() {
		// Live list of all suppliers loaded for the partner.
		return supplierEntry.suppliers;
	}

	/**
	 * Returns if the selected person has been accredited or not
	 * @param person Person to check
	 * @return If the person has an accreditation in the current project
	 */
	public boolean isAccredited(Person person) {
		// True only if the person id has a row in the per-person count map, which holds persons
		// with at least one akkreditering row for the selected order.
		return personAccreditationEntry.map.containsKey(person.getId());
	}
	
	/**
	 * Get the supplier that this person belongs to.
	 * @param person Person to get the supplier of
	 * @return Supplier or <code>null</code>
	 */
	public Supplier getSupplier(Person person) {
		// Linear scan over the supplier list; any negative organization id returns null without
		// scanning, and an id with no matching supplier also yields null.
		long supplierId = person.getOrganizationID();
		if(supplierId >= 0) {
			for(int i=0; i<supplierEntry.suppliers.size(); i++) {
				Supplier s = supplierEntry.suppliers.get(i);
				if(s.getId() == supplierId) return s;
			}
		}
		return null;
	}

	/**
	 * Get a list of all access level for the current partner 
	 * @return List of access levels
	 */
	public List<AccessLevel> getAccessLevels() {
		return accessLevelEntry.data;
	}
	
	/**
	 * Get the access level of the specified person
	 * @param person Person to get the access level of
	 * @return Access level or <code>null</code> if the person is not assigned to an access level
	 */
	public AccessLevel getAccessLevel(Person person) {
		// Same linear scan as getSupplier, over the access level list; a negative id means no
		// access level and returns null.
		long accessId = person.getAccessLevelID();
		if(accessId >= 0) {
			for(int i=0; i<accessLevelEntry.data.size(); i++) {
				AccessLevel a = accessLevelEntry.data.get(i);
				if(a.getId() == accessId) return a;
			}
		}
		return null;
	}
	
	/**
	 * Keyed by person id; at most one ArtistPerson is held per person, and null is returned when
	 * the person has none.
	 */
	public ArtistPerson getArtistPerson(Person p1) {
		return artistPersonEntry.map.get(p1.getId());
	}
	
	/**
	 * Get list of all categories for the current partner
	 * @return List of categories
	 */
	public List<AcreditationGroup> getCategories() {
		return categoryEntry.groups;
	}

	/**
	 * Get the category for the selected person
	 * @param person Person to get the category of
	 * @return Category for the person, or <code>null</code> of the person is not categorized
	 */
	public AcreditationGroup getCategory(Person person) {
		// Delegates to the id lookup, so a negative category id yields null.
		return getCategory(person.getCategoryID());
	}
	
	/**
	 * Get the category for the specified id
	 * @param catId Category id to get
	 * @return Category or <code>null</code>
	 */
	public AcreditationGroup getCategory(long catId) {
		// Linear scan over the loaded categories; only groups that were active at load time or
		// added later can be found.
		if(catId >= 0) {
			for(int i=0; i<categoryEntry.groups.size(); i++) {
				AcreditationGroup g = categoryEntry.groups.get(i);
				if(g.getId() == catId) return g;
			}
		}
		return null;
	}
	
	/**
	 * Get the list of all busy instances for the selected person
	 * @param person Person to get the busy list of
	 * @return List of busy for the person, or <code>null</code> if the person does not have any entry
	 */
	public List<PersonBusy> getPersonBusyList(Person person) {
		// Keyed by person id; holds only rows from today's date onward at load time, plus rows
		// added since.
		return personBusyEntry.map.get(person.getId());
	}

	public String getDescription() {
		return null;
	}

	/**
	 * Get a list of default functions for the person.
	 * @param person Person to get the functions for
	 * @return List of default functions
	 */
	public List<Function> getDefaultFunctions(Person person) {
		// This map is keyed by the Person object, so the lookup relies on Person equals and
		// hashCode, unlike the id-keyed maps.
		return defaultPersonFunctionsEntry.map.get(person);
	}
	
	/**
	 * Functions tied to the selected order; null when the person has none or when no project was
	 * open at the last reload.
	 */
	public List<Function> getProjectFunctions(Person person) {
		return projectPersonFunctionsEntry.map.get(person);
	}
	
	/**
	 * Reload the activity persons and the person functions
	 */
	public void reload() {
		// Activity applications are reloaded before the person functions; each step reports its
		// own error.
		reloadActivityPersons();
		reloadPersonFunctions();
	}

	/**
	 * Get the list of person applications for the specified activity
	 * @param activity Activity to get who applied
	 * @return List of applications for the activity
	 */
	public List<ActivityPerson> getActivities(Activity activity) {
		// Null when nobody has applied for the activity.
		return activityPersonEntry.getActivities(activity);
	}

	/**
	 * Get list of functions that are defined for the activity
	 * @param activity Activity to get the functions of
	 * @return List of activity functions
	 */
	public List<ActivityFunction> getActivityFunctions(Activity activity) {
		// Null when the activity has no functions, when no order is selected, or when the
		// dont-load-functions setting is true.
		return activityFunctionActivityEntry.getActivityFunctions(activity);
	}
	
	/**
	 * Returns if the described person is assigned to the project
	 * @param person Person to check
	 * @return If the person is assigned
	 */
	public boolean isInProject(Person person) {
		// Answered from the person id map filled for the selected order.
		return personProjectEntry.isInProject(person);
	}
	
	/**
	 * Returns if the artist is assigned to the project
	 * @param a Artist to check
	 * @return If the artist is in the project
	 */
	public boolean isInProject(Artist a) {
		// Uses Artist equality against the list of artists linked to the selected order.
		return artistProjectEntry.isInProject(a);
	}
	
	/**
	 * Reload the person project relation table
	 */
	public void reloadPersonProject() {
		// Errors are shown through GuiUtil rather than thrown.
		try {
			DatabaseWatcher.getInstance().reload(personProjectEntry);
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		}
	}
	
	/**
	 * Get the date the person was added to the current project
	 * @param person Person to check
	 * @return Date the person was added to the current project, or <code>null</code> if the
	 * person apparently is not part of the project.
	 */
	public Date getAddedToProject(Person person) {
		return personProjectEntry.getAddedToProject(person);
	}
	
	/**
	 * Get the applicant status for the person.
	 * @param person Person to get applicant status of
	 * @return Person application status, or <code>null</code> if the person is not in the project
	 */
	public PersonProsjekt.Status getApplicantStatus(Person person) {
		return personProjectEntry.getStatus(person);
	}
	
	/**
	 * Holds the partner's functions in one list; loaded rows come sorted by name, while later
	 * additions are appended at the end.
	 */
	private class FunctionEntry implements DataObjectContainer {
		private ArrayList<Function> functions = new ArrayList<Function>();

		public void load() throws DatabaseException {
			// Appends without clearing; only rows whose inaktiv flag is null or false are loaded.
			functions.addAll(DataObject.load(Function.class, this, 
					"select * from funksjon where partner_id = ? and (inaktiv is null or inaktiv is false) order by navn", 
					new Object[] { Connection.getInstance().getPartner().getPartnerID() }));			
		}

		/**
		 * Matches by equals through indexOf and fires removed only when the function was cached.
		 */
		public void objectsRemoved(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				Function function = (Function)objs.get(i);
				int index = functions.indexOf(function);
				if(index >= 0) {
					functions.remove(index);
					fireRemoved(null, function);
				}
			}
		}

		/**
		 * Appends every incoming function without looking for an equal one already in the list,
		 * and fires added for each.
		 */
		public void objectsAdded(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				Function function = (Function)objs.get(i);
				functions.add(function);
				fireAdded(null, function);
			}			
		}

		/**
		 * Updates the cached instance in place, so lists already handed out show the new values;
		 * the event carries the incoming object, not the cached one.
		 */
		public void objectsChanged(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				Function function = (Function)objs.get(i);
				int index = functions.indexOf(function);
				if(index >= 0) {
					functions.get(index).update(function);
					fireChanged(null, function);
				}
			}			
		}
	}

	/**
	 * Groups the activity functions of the selected order by their activity.
	 */
	private class ActivityFunctionActivityEntry implements DataObjectContainer {
		private HashMap<Activity, List<ActivityFunction>> map = new HashMap<Activity, List<ActivityFunction>>();
		
		public void load() throws DatabaseException {
			// Clearing and releasing first drops the previous order's rows and watcher
			// registration before anything new is loaded.
			map.clear();
			DatabaseWatcher.getInstance().release(this);
			// When the setting is true or no order is selected, the map stays empty and
			// getActivityFunctions returns null for every activity.
			if(!Settings.getInstance().getValueAsBoolean("dont-load-functions", false) && ProjectSelectionManager.getInstance().getOrdre() != null) {
				// The parameter array must match the placeholders of DEFAULT_SQL followed by the
				// appended order filter: partner id first, then order id.
				List<ActivityFunction> activityFunctions = DataObject.load(ActivityFunction.class, this, 
					ActivityFunction.DEFAULT_SQL + " and akt.ordre_id = ?", new Object[] { Connection.getInstance().getPartner().getPartnerID(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID() });
				for(int i=0; i<activityFunctions.size(); i++) {
					ActivityFunction af = activityFunctions.get(i);
					
					// Grouping relies on Activity equals and hashCode; a new list is created on
					// the first function of each activity.
					List<ActivityFunction> afs = map.get(af.getAktivitet());
					if(afs == null) {
						afs = new ArrayList<ActivityFunction>();
						map.put(af.getAktivitet(), afs);
					}
					afs.add(af);
				}
			}
		}

		/**
		 * Unlike FunctionEntry, the removed event fires even when the activity had no cached list.
		 */
		public void objectsRemoved(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				ActivityFunction af = (ActivityFunction)objs.get(i);
				List<ActivityFunction> afs = map.get(af.getAktivitet());
				if(afs != null) {
					afs.remove(af);
				}
				// The activity is passed as src so listeners can tell which activity lost the
				// function.
				fireRemoved(af.getAktivitet(), af);
			}
		}

		/**
		 * Creates the activity's list on demand, the same way load does.
		 */
		public void objectsAdded(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				ActivityFunction af = (ActivityFunction)objs.get(i);
				
				List<ActivityFunction> afs = map.get(af.getAktivitet());
				if(afs == null) {
					afs = new ArrayList<ActivityFunction>();
					map.put(af.getAktivitet(), afs);
				}
				afs.add(af);
				fireAdded(af.getAktivitet(), af);
			}
		}

		/**
		 * The cached copy is updated when found, but the changed event fires in every case.
		 */
		public void objectsChanged(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				ActivityFunction af = (ActivityFunction)objs.get(i);
				
				List<ActivityFunction> afs = map.get(af.getAktivitet());
				if(afs != null) {
					int index = afs.indexOf(af);
					if(index >= 0) {
						afs.get(index).update(af);
					}
				}
				
				fireChanged(af.getAktivitet(), af);
			}
		}
		
		/**
		 * Null for an activity with no loaded or added functions.
		 */
		public List<ActivityFunction> getActivityFunctions(Activity activity) {
			return map.get(activity);
		}
	}

	/**
	 * Check if the selected person has an activity or not 
	 * @param p Person to check
	 * @return If the person has at least one activity
	 */
	public boolean hasActivities(Person p) {
		// Null and an empty list are both treated as having no activities.
		List<ActivityPerson> activities = activityPersonEntry.getActivities(p);
		return activities != null && activities.size() > 0;
	}
	
	/**
	 * Get the list of activities for the selected person
	 * @param p Person to get activities of
	 * @return List of activities
	 */
	public List<ActivityPerson> getActivities(Person p) {
		return activityPersonEntry.getActivities(p);
	}
	
	/**
	 * Keeps three indexes over the same ActivityPerson rows: activity to persons, person to
	 * applications, and activity to applications; load, objectsRemoved and objectsAdded each keep
	 * all three in step.
	 */
	private class ActivityPersonEntry implements DataObjectContainer {
		private HashMap<Activity, List<Person>> map = new HashMap<Activity, List<Person>>();
		private HashMap<Person, List<ActivityPerson>> activityMap = new HashMap<Person, List<ActivityPerson>>();
		private HashMap<Activity, List<ActivityPerson>> activityPersonyMap = new HashMap<Activity, List<ActivityPerson>>();
		
		public ActivityPersonEntry() {}
		
		public void load() throws DatabaseException {
			// Releasing first drops the watcher registration for the previous order's rows before
			// the maps are rebuilt.
			DatabaseWatcher.getInstance().release(this);
			
			// Fire removed events for the currently cached persons
			Set<Activity> activities = map.keySet();
			Iterator<Activity> i = activities.iterator();
			while(i.hasNext()) {
				Activity a = i.next();
				List<Person> pers = map.get(a);
				
				for(int j=0; j<pers.size(); j++) {
					Person p = pers.get(j);
					// These events carry the Person with the activity as src, whereas
					// objectsRemoved fires the ActivityPerson, so listeners must handle both
					// kinds.
					fireRemoved(a, p);
				}
			}
			
			// Clear all maps
			map.clear();
			activityMap.clear();
			activityPersonyMap.clear();
			// With no order selected the maps stay empty, no query runs, and the entry stays
			// released.
			if(ProjectSelectionManager.getInstance().getOrdre() == null) return;
			// The parameter array must match the placeholders of DEFAULT_SQL followed by the
			// appended order filter.
			List<ActivityPerson> acts = DataObject.load(ActivityPerson.class, this, ActivityPerson.DEFAULT_SQL + " and akt.ordre_id = ?",
					new Object[] { Connection.getInstance().getPartner().getPartnerID(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID() });
			// Each row goes into all three maps; for rows (A1,P1) and (A2,P1), map becomes
			// {A1:[P1], A2:[P1]}, activityMap gets {P1:[both rows]} and activityPersonyMap gets
			// one row under each activity.
			for(int j=0; j<acts.size(); j++) {
				ActivityPerson ap = acts.get(j);
				
				List<Person> pers = map.get(ap.getAktivitet());
				if(pers == null) {
					pers = new ArrayList<Person>();
					map.put(ap.getAktivitet(), pers);
				}
				
				pers.add(ap.getPerson());

				List<ActivityPerson> persActs = activityMap.get(ap.getPerson());
				if(persActs == null) {
					persActs = new ArrayList<ActivityPerson>();
					activityMap.put(ap.getPerson(), persActs);
				}
				persActs.add(ap);

				List<ActivityPerson> actPers = activityPersonyMap.get(ap.getAktivitet());
				if(actPers == null) {
					actPers = new ArrayList<ActivityPerson>();
					activityPersonyMap.put(ap.getAktivitet(), actPers);
				}
				actPers.add(ap);
			}
		}
		
		/**
		 * Null when the activity has no applications.
		 */
		public List<ActivityPerson> getActivities(Activity activity) {
			return activityPersonyMap.get(activity);
		}
		
		/**
		 * Null when the person has applied for nothing in the selected order.
		 */
		public List<ActivityPerson> getActivities(Person person) {
			return activityMap.get(person);
		}
		
		/**
		 * Null when the activity has no applicants.
		 */
		public List<Person> getPersons(Activity activity) {
			return map.get(activity);
		}
		
		/**
		 * Removes the application from all three indexes; List.remove drops only the first equal
		 * person from the activity's list; the event fires even if nothing was cached.
		 */
		public void objectsRemoved(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				ActivityPerson ap = (ActivityPerson)objs.get(i);
				
				Activity a = ap.getAktivitet();
				Person p = ap.getPerson();
				
				List<Person> pers = map.get(a);
				if(pers != null) {
					pers.remove(p);
				}
				
				List<ActivityPerson> acts = activityMap.get(p);
				if(acts != null) {
					acts.remove(ap);
				}

				List<ActivityPerson> actPers = activityPersonyMap.get(ap.getAktivitet());
				if(actPers != null) {
					actPers.remove(ap);
				}

				
				fireRemoved(a, ap);
			}
		}

		/**
		 * Adds to all three indexes, creating lists on demand, then fires added with the activity
		 * as src.
		 */
		public void objectsAdded(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				ActivityPerson ap = (ActivityPerson)objs.get(i);
				
				Activity a = ap.getAktivitet();
				Person p = ap.getPerson();
				
				List<Person> pers = map.get(a);
				if(pers == null) {
					pers = new ArrayList<Person>();
					map.put(a, pers);
				}
				pers.add(p);
				
				List<ActivityPerson> acts = activityMap.get(p);
				if(acts == null) {
					acts = new ArrayList<ActivityPerson>();
					activityMap.put(p, acts);
				}
				acts.add(ap);

				List<ActivityPerson> actPers = activityPersonyMap.get(ap.getAktivitet());
				if(actPers == null) {
					actPers = new ArrayList<ActivityPerson>();
					activityPersonyMap.put(ap.getAktivitet(), actPers);
				}
				actPers.add(ap);

				
				fireAdded(a, ap);
			}
		}

		/**
		 * Changed applications are not merged, so the cached ActivityPerson objects keep their
		 * loaded values.
		 */
		public void objectsChanged(List<DataObject> objs) {
			// None
		}
	}
	
	/**
	 * Maps each person to the functions linked through person_funksjon rows whose ordre_id is 0,
	 * as opposed to the project entry, which uses the selected order id.
	 */
	private class DefaultPersonFunctionsEntry implements DataObjectContainer {
		private HashMap<Person, List<Function>> map = new HashMap<Person, List<Function>>();

		public void load() throws DatabaseException {
			// Both person and funksjon have id and partner_id columns, so every column is aliased
			// with a pers_ or funk_ prefix to keep the two sets apart in one row.
			List<PersonFunction> pfs = DataObject.load(PersonFunction.class, this, 
					  "select person.id as pers_id, \n"
					+ "person.partner_id as pers_partner_id, \n"
					+ "person.fornavn as pers_fornavn, \n"
					+ "person.etternavn as pers_etternavn, \n"
					+ "person.adresse1 as pers_adresse1, \n"
					+ "person.adresse2 as pers_adresse2, \n"
					+ "person.postnr as pers_postnr, \n"
					+ "person.poststed as pers_poststed, \n"
					+ "person.telefon as pers_telefon, \n"
					+ "person.mobil as pers_mobil, \n"
					+ "person.epost as pers_epost, \n"
					+ "person.password as pers_password, \n"
					+ "person.fodselsdato as pers_fodselsdato, \n"
					+ "person.note as pers_note, \n"
					+ "person.bilde_id as pers_bilde_id, \n"
					+ "person.status as pers_status, \n"
					+ "person.tilgangsniva as pers_tilgangsniva, \n"
					+ "person.kategori_id as pers_kategori_id, \n"
					+ "person.organisasjon_id as pers_organisasjon_id, \n"
					+ "person.organisasjon_alias_id as pers_organisasjon_alias_id, \n"
					+ "person.tittel as pers_tittel, \n"
					+ "person.tilgang_akkreditering_id as pers_tilgang_akkreditering_id, \n"
					+ "person.bruker_note as pers_bruker_note, \n"
					+ "person.created as pers_created, \n"
					+ "funksjon.id as funk_id, \n"
					+ "funksjon.partner_id as funk_partner_id, \n"
					+ "funksjon.navn as funk_navn, \n"
					+ "funksjon.beskrivelse as funk_beskrivelse, \n"
					+ "funksjon.merknad as funk_merknad, \n"
					+ "funksjon.ansvarlig as funk_ansvarlig, \n"
					+ "funksjon.akkrediterings_gruppe_id as funk_akkrediterings_gruppe_id, \n"
					+ "funksjon.absolutt_krav as funk_absolutt_krav, \n"
					+ "funksjon.synlig as funk_synlig, \n"
					+ "funksjon.synlig_kategori as funk_synlig_kategori, \n"
					+ "funksjon.standard_funksjon_id as funk_standard_funksjon_id, funksjon.inaktiv as funk_inaktiv "
					+ "from person, funksjon, person_funksjon where "
					+ "person.partner_id = ? and "
					+ "person.id = person_funksjon.person_id and "
					+ "funksjon.id = person_funksjon.funksjon_id and "
					+ "person_funksjon.ordre_id = 0", new Object[] { Connection.getInstance().getPartner().getPartnerID() });

			// Groups by the Person object, relying on Person equals and hashCode; load appends and
			// does not clear the map first.
			for(int i=0; i<pfs.size(); i++) {
				PersonFunction pf = pfs.get(i);
				
				Person p = pf.getPerson();
				List<Function> funcs = map.get(p);
				if(funcs == null) {
					funcs = new ArrayList<Function>();
					map.put(p, funcs);
				}
				funcs.add(pf.getFunction());
			}
		}

		/**
		 * Fires removed only when the person has a cached list; List.remove drops the first equal
		 * function.
		 */
		public void objectsRemoved(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				PersonFunction pf = (PersonFunction)objs.get(i);
				List<Function> funcs = map.get(pf.getPerson());
				if(funcs != null) {
					funcs.remove(pf.getFunction());
					
					fireRemoved(pf.getPerson(), pf.getFunction());
				}
			}
		}

		/**
		 * Creates the person's list on demand and fires added with the person as src.
		 */
		public void objectsAdded(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				PersonFunction pf = (PersonFunction)objs.get(i);

				Person p = pf.getPerson();
				List<Function> funcs = map.get(p);
				if(funcs == null) {
					funcs = new ArrayList<Function>();
					map.put(p, funcs);
				}
				funcs.add(pf.getFunction());
				
				fireAdded(p, pf.getFunction());
			}
		}

		public void objectsChanged(List<DataObject> objs) {
			// None
		}
	}
	
	/**
	 * Same person-to-functions map as the default entry, but limited to person_funksjon rows for
	 * the selected order.
	 */
	private class ProjectPersonFunctionsEntry implements DataObjectContainer {
		private HashMap<Person, List<Function>> map = new HashMap<Person, List<Function>>();

		/**
		 * Loads only when a project is open; appends without clearing, so reload is the path that
		 * avoids doubled entries.
		 */
		public void load() throws DatabaseException {
			if(ProjectSelectionManager.getInstance().isProjectOpen()) {
				List<PersonFunction> pfs = DataObject.load(PersonFunction.class, this, 
						  "select person.id as pers_id, \n"
						+ "person.partner_id as pers_partner_id, \n"
						+ "person.fornavn as pers_fornavn, \n"
						+ "person.etternavn as pers_etternavn, \n"
						+ "person.adresse1 as pers_adresse1, \n"
						+ "person.adresse2 as pers_adresse2, \n"
						+ "person.postnr as pers_postnr, \n"
						+ "person.poststed as pers_poststed, \n"
						+ "person.telefon as pers_telefon, \n"
						+ "person.mobil as pers_mobil, \n"
						+ "person.epost as pers_epost, \n"
						+ "person.password as pers_password, \n"
						+ "person.fodselsdato as pers_fodselsdato, \n"
						+ "person.note as pers_note, \n"
						+ "person.bilde_id as pers_bilde_id, \n"
						+ "person.status as pers_status, \n"
						+ "person.tilgangsniva as pers_tilgangsniva, \n"
						+ "person.kategori_id as pers_kategori_id, \n"
						+ "person.organisasjon_id as pers_organisasjon_id, \n"
						+ "person.organisasjon_alias_id as pers_organisasjon_alias_id, \n"
						+ "person.tittel as pers_tittel, \n"
						+ "person.tilgang_akkreditering_id as pers_tilgang_akkreditering_id, \n"
						+ "person.bruker_note as pers_bruker_note, \n"
						+ "person.created as pers_created, \n"
						+ "funksjon.id as funk_id, \n"
						+ "funksjon.partner_id as funk_partner_id, \n"
						+ "funksjon.navn as funk_navn, \n"
						+ "funksjon.beskrivelse as funk_beskrivelse, \n"
						+ "funksjon.merknad as funk_merknad, \n"
						+ "funksjon.ansvarlig as funk_ansvarlig, \n"
						+ "funksjon.akkrediterings_gruppe_id as funk_akkrediterings_gruppe_id, \n"
						+ "funksjon.absolutt_krav as funk_absolutt_krav, \n"
						+ "funksjon.synlig as funk_synlig, \n"
						+ "funksjon.synlig_kategori as funk_synlig_kategori, \n"
						+ "funksjon.standard_funksjon_id as funk_standard_funksjon_id, funksjon.inaktiv as funk_inaktiv "
						+ "from person, funksjon, person_funksjon where "
						+ "person.partner_id = ? and "
						+ "person.id = person_funksjon.person_id and "
						+ "funksjon.id = person_funksjon.funksjon_id and "
						+ "person_funksjon.ordre_id = ?", new Object[] { Connection.getInstance().getPartner().getPartnerID(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID() });
	
				for(int i=0; i<pfs.size(); i++) {
					PersonFunction pf = pfs.get(i);
					
					Person p = pf.getPerson();
					List<Function> funcs = map.get(p);
					if(funcs == null) {
						funcs = new ArrayList<Function>();
						map.put(p, funcs);
					}
					funcs.add(pf.getFunction());
				}
			}
		}
		
		/**
		 * Order matters: release the old registration, clear the map, then load, so rows from the
		 * previous order neither stay nor appear twice.
		 */
		public void reload() throws DatabaseException {
			DatabaseWatcher.getInstance().release(this);
			
			map.clear();
			load();
		}

		/**
		 * Same removal rule as the default entry: fires only when the person has a cached list.
		 */
		public void objectsRemoved(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				PersonFunction pf = (PersonFunction)objs.get(i);
				List<Function> funcs = map.get(pf.getPerson());
				if(funcs != null) {
					funcs.remove(pf.getFunction());
					
					fireRemoved(pf.getPerson(), pf.getFunction());
				}
			}
		}

		/**
		 * Same addition rule as the default entry: list on demand, then added with the person as
		 * src.
		 */
		public void objectsAdded(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				PersonFunction pf = (PersonFunction)objs.get(i);

				Person p = pf.getPerson();
				List<Function> funcs = map.get(p);
				if(funcs == null) {
					funcs = new ArrayList<Function>();
					map.put(p, funcs);
				}
				funcs.add(pf.getFunction());
				
				fireAdded(p, pf.getFunction());
			}
		}

		public void objectsChanged(List<DataObject> objs) {
			// None
		}
	}
	
	/**
	 * Entry that keeps track of which persons are assigned
	 * to a current project
	 */
	private class PersonProjectEntry implements DataObjectContainer  {
		/**
		 * Keyed by person id, one PersonProsjekt per person; if two rows share a person id, the
		 * later row loaded wins.
		 */
		private HashMap<Long, PersonProsjekt> persons = new HashMap<Long, PersonProsjekt>();
		
		/**
		 * Clears before releasing and loading; with no order selected the map stays empty and
		 * isInProject is false for everyone.
		 */
		public void load() throws DatabaseException {
			persons.clear();
			
			Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
			
			DatabaseWatcher.getInstance().release(this);
			
			if(ordre != null) {
				// Filters on prosjekt_id only, using the selected order's id.
				List<PersonProsjekt> entries = DataObject.load(PersonProsjekt.class, this,
						"select * from person_prosjekt where prosjekt_id = ?", 
						new Object[] { ordre.getOrdreID() });
				
				for(int i=0; i<entries.size(); i++) {
					PersonProsjekt pp = entries.get(i);
					persons.put(pp.getPersonID(), pp);
				}
			}
		}
		
		/**
		 * Get the status of the specified person
		 * @param person Person to check
		 * @return Status of the applicant
		 */
		public PersonProsjekt.Status getStatus(Person person) {
			PersonProsjekt pp = persons.get(person.getId());
			if(pp != null) return pp.getStatus();
			return null;
		}
		
		/**
		 * Check if a person applied for the current project or not
		 * @param person Person to check
		 * @return If the person applied for the current project
		 */
		public boolean isInProject(Person person) {
			// A null person yields false instead of failing on getId.
			return person != null && persons.containsKey(person.getId());
		}

		/**
		 * Removes by person id and fires removed with the current order as src, whether or not the
		 * person was cached.
		 */
		public void objectsRemoved(List<DataObject> values) {
			for(int i=0; i<values.size(); i++) {
				DataObject value = values.get(i);
				PersonProsjekt pp = (PersonProsjekt)value; 
				persons.remove(pp.getPersonID());
				fireRemoved(ProjectSelectionManager.getInstance().getOrdre(), pp);
			}
		}

		/**
		 * An already present person id is ignored and fires no event, so the first cached row is
		 * kept.
		 */
		public void objectsAdded(List<DataObject> values) {
			for(int i=0; i<values.size(); i++) {
				DataObject value = values.get(i);
				PersonProsjekt pp = (PersonProsjekt)value; 
				if(!persons.containsKey(pp.getPersonID())) {
					persons.put(pp.getPersonID(), pp);
					fireAdded(ProjectSelectionManager.getInstance().getOrdre(), pp);
				}
			}
		}

		/**
		 * Updates the cached row in place; nothing happens for a person id not in the map.
		 */
		public void objectsChanged(List<DataObject> values) {
			for(int i=0; i<values.size(); i++) {
				DataObject value = values.get(i);
				PersonProsjekt pp = (PersonProsjekt)value; 
				
				PersonProsjekt p = persons.get(pp.getPersonID());
				if(p != null) {
					p.update(pp);
					
					fireChanged(ProjectSelectionManager.getInstance().getOrdre(), pp);
				}
			}
		}
		
		/**
		 * Null when the person has no row for the selected order.
		 */
		public Date getAddedToProject(Person person) {
			PersonProsjekt p = persons.get(person.getId());
			if(p == null) return null;
			return p.getAdded();
		}
	}
	
	/**
	 * List of artists linked to the selected order through artist_prosjekt.
	 */
	private class ArtistProjectEntry implements DataObjectContainer {
		private ArrayList<Artist> artists = new ArrayList<Artist>();
		
		public void load() throws DatabaseException {
			// clear releases the watcher registration and empties the list, so a reload starts
			// from nothing.
			clear();
			
			Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
			if(ordre != null) {
				// The local list shadows the field, which is why the field is reached through
				// this.
				List<Artist> artists = DataObject.load(Artist.class, this,
						"select artist.* from artist_prosjekt join artist on artist_prosjekt.artist_id = artist.id where artist_prosjekt.prosjekt_id = ?",
						new Object[] { ordre.getOrdreID() });
				
				this.artists.addAll(artists);
			}
		}
		
		/**
		 * Uses Artist equals, checked by a linear scan.
		 */
		public boolean isInProject(Artist a) {
			return artists.contains(a);
		}

		/**
		 * src is the Ordre class object, not the current Ordre instance as in PersonProjectEntry.
		 */
		public void objectsRemoved(List<DataObject> objects) {
			for(int i=0; i<objects.size(); i++) {
				Artist a = (Artist)objects.get(i);
				artists.remove(a);
				fireRemoved(Ordre.class, a);
			}
		}
		
		/**
		 * Ignores artists already in the list, so no added event fires for them.
		 */
		public void objectsAdded(List<DataObject> objects) {
			for(int i=0; i<objects.size(); i++) {
				Artist a = (Artist)objects.get(i);
				if(!artists.contains(a)) {
					artists.add(a);
					fireAdded(Ordre.class, a);
				}
			}
		}
		
		/**
		 * Updates the cached artist in place but fires no changed event.
		 */
		public void objectsChanged(List<DataObject> objects) {
			for(int i=0; i<objects.size(); i++) {
				Artist a = (Artist)objects.get(i);
				int index = artists.indexOf(a);
				if(index >= 0) {
					artists.get(index).update(a);
				}
			}
		}
		
		/**
		 * Called by load and by disconnect.
		 */
		public void clear() {
			DatabaseWatcher.getInstance().release(this);
			artists.clear();
		}
	}
	
	/**
	 * Maps person id to that person's availability rows.
	 */
	private class PersonBusyEntry implements DataObjectContainer {
		private HashMap<Long, List<PersonBusy>> map = new HashMap<Long, List<PersonBusy>>();
		
		/**
		 * Clears first; only rows whose fra is on or after the database's current date are loaded,
		 * while rows arriving later through objectsAdded are not date-filtered.
		 */
		public void load() throws DatabaseException {
			map.clear();
			
			List<PersonBusy> list = DataObject.load(PersonBusy.class, this, 
					"select person_tilgjengelig.* from person_tilgjengelig, person where "
					+ "person.partner_id = ? and "
					+ "person.id = person_tilgjengelig.person_id and "
					+ "fra >= date(now())", new Object[] { Connection.getInstance().getPartner().getPartnerID() });
			
			for(int i=0; i<list.size(); i++) {
				PersonBusy pb = list.get(i);
				
				List<PersonBusy> busyList = map.get(pb.getPersonID());
				if(busyList == null) {
					busyList = new ArrayList<PersonBusy>();
					map.put(pb.getPersonID(), busyList);
				}
				busyList.add(pb);
			}
		}

		/**
		 * Fires removed only when the person has a cached list.
		 */
		public void objectsRemoved(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				PersonBusy pb = (PersonBusy)objs.get(i);
				
				List<PersonBusy> busyList = map.get(pb.getPersonID());
				if(busyList != null) {
					busyList.remove(pb);
					fireRemoved(null, pb);
				}
			}
		}

		/**
		 * Creates the person's list on demand, then fires added with null src.
		 */
		public void objectsAdded(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				PersonBusy pb = (PersonBusy)objs.get(i);

				List<PersonBusy> busyList = map.get(pb.getPersonID());
				if(busyList == null) {
					busyList = new ArrayList<PersonBusy>();
					map.put(pb.getPersonID(), busyList);
				}
				busyList.add(pb);
				fireAdded(null, pb);
			}
		}

		/**
		 * Updates and fires only when the row is found in the person's list by equals.
		 */
		public void objectsChanged(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				PersonBusy pb = (PersonBusy)objs.get(i);

				List<PersonBusy> busyList = map.get(pb.getPersonID());
				if(busyList != null) {
					int index = busyList.indexOf(pb);
					if(index >= 0) {
						busyList.get(index).update(pb);
						fireChanged(null, pb);
					}
				}
			}
		}
	}

	/**
	 * List of all tilgang rows for the partner; unlike functions and categories, there is no
	 * inaktiv filter.
	 */
	private class AccessLevelEntry implements DataObjectContainer {
		private ArrayList<AccessLevel> data = new ArrayList<AccessLevel>();

		/**
		 * Appends without clearing, so it relies on disconnect having emptied the list.
		 */
		public void load() throws DatabaseException {
			data.addAll(DataObject.load(AccessLevel.class, this,
				"select * from tilgang where partner_id = ?", 
				new Object[] { Connection.getInstance().getPartner().getPartnerID() }));
		}

		/**
		 * Matches by equals and fires removed only when the level was cached.
		 */
		public void objectsRemoved(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				AccessLevel accessLevel = (AccessLevel)objs.get(i);
				int index = data.indexOf(accessLevel);
				if(index >= 0) {
					data.remove(index);
					fireRemoved(null, accessLevel);
				}
			}
		}

		/**
		 * Appends every incoming level and fires added for each.
		 */
		public void objectsAdded(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				AccessLevel accessLevel = (AccessLevel)objs.get(i);
				data.add(accessLevel);
				fireAdded(null, accessLevel);
			}
		}

		/**
		 * Updates the cached instance in place and fires with the incoming object.
		 */
		public void objectsChanged(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				AccessLevel accessLevel = (AccessLevel)objs.get(i);
				int index = data.indexOf(accessLevel);
				if(index >= 0) {
					data.get(index).update(accessLevel);
					fireChanged(null, accessLevel);
				}
			}
		}
	}
	
	/**
	 * Categories for the partner; only rows whose inaktiv flag is null or false are loaded.
	 */
	private class CategoryEntry implements DataObjectContainer {
		private ArrayList<AcreditationGroup> groups = new ArrayList<AcreditationGroup>();
		
		public void load() throws DatabaseException {
			groups.addAll(DataObject.load(AcreditationGroup.class, this,
				"select * from akkrediterings_gruppe where partner_id = ? and (inaktiv is null or inaktiv is false)", 
				new Object[] { Connection.getInstance().getPartner().getPartnerID() }));
		}

		/**
		 * Unlike FunctionEntry, fires removed even if the group was not in the list.
		 */
		public void objectsRemoved(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				DataObject obj = objs.get(i);
				groups.remove(obj);
				fireRemoved(null, obj);
			}
		}

		/**
		 * The cast fails with ClassCastException if the watcher passes anything but
		 * AcreditationGroup.
		 */
		public void objectsAdded(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				DataObject obj = objs.get(i);
				groups.add((AcreditationGroup)obj);
				fireAdded(null, obj);
			}
		}

		/**
		 * Updates the cached group in place, firing only when it is found.
		 */
		public void objectsChanged(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				DataObject obj = objs.get(i);
				int index = groups.indexOf(obj);
				if(index >= 0) {
					groups.get(index).update(obj);
					fireChanged(null, obj);
				}
			}
		}
	}

	/**
	 * Suppliers for the partner, handled with the same add, remove and update rules as
	 * CategoryEntry.
	 */
	public class SupplierEntry implements DataObjectContainer {
		private ArrayList<Supplier> suppliers = new ArrayList<Supplier>();
		
		public void load() throws DatabaseException {
			suppliers.addAll(DataObject.load(Supplier.class, this,
					"select * from leverandor where partner_id = ?",
					new Object[] { Connection.getInstance().getPartner().getPartnerID() }));
		}
		
		/**
		 * Fires removed even if the supplier was not in the list.
		 */
		public void objectsRemoved(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				DataObject obj = objs.get(i);
				suppliers.remove(obj);
				fireRemoved(null, obj);
			}
		}
		
		public void objectsAdded(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				DataObject obj = objs.get(i);
				suppliers.add((Supplier)obj);
				fireAdded(null, obj);
			}
		}
		
		/**
		 * Updates the cached supplier in place, firing only when it is found by equals.
		 */
		public void objectsChanged(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				DataObject obj = objs.get(i);
				int index = suppliers.indexOf(obj);
				if(index >= 0) {
					suppliers.get(index).update(obj);
					fireChanged(null, obj);
				}
			}
		}
	};

	/**
	 * Indexes aliases three ways: alias id to alias, supplier id to its aliases, and alias id to
	 * supplier id.
	 */
	private class OrganizatonAliasEntry implements DataObjectContainer {
		private HashMap<Long, SupplierAlias> map = new HashMap<Long, SupplierAlias>();
		private HashMap<Long, List<SupplierAlias>> supplierAliasMap = new HashMap<Long, List<SupplierAlias>>();
		private HashMap<Long, Long> supplierMap = new HashMap<Long, Long>();
		
		public void load() throws DatabaseException {
			List<SupplierAlias> list = DataObject.load(SupplierAlias.class, this, 
					"select * from leverandor_alias where partner_id = ?", new Object[] { Connection.getInstance().getPartner().getPartnerID() });

			for(int i=0; i<list.size(); i++) {
				SupplierAlias alias = list.get(i);
				map.put(alias.getId(), alias);
				Long supId = alias.getSupplierID();
				// An alias with a null supplier id goes only into the id map.
				if(supId != null) {
					List<SupplierAlias> aliases = supplierAliasMap.get(supId);
					if(aliases == null) {
						aliases = new ArrayList<SupplierAlias>();
						supplierAliasMap.put(supId, aliases);
					}
					aliases.add(alias);
					supplierMap.put(alias.getId(), supId);
				}
			}
		}
		
		/**
		 * Used by disconnect; empties the alias map and the per-supplier list map.
		 */
		public void clear() {
			map.clear();
			supplierAliasMap.clear();
		}

		/**
		 * Removes from all indexes it appears in and fires removed with null src, whether or not
		 * it was cached.
		 */
		public void objectsRemoved(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				SupplierAlias alias = (SupplierAlias)objs.get(i);
				map.remove(alias.getId());
				supplierMap.remove(alias.getId());
				Long supId = alias.getSupplierID();
				if(supId != null) {
					List<SupplierAlias> aliases = supplierAliasMap.get(supId);
					if(aliases != null) {
						aliases.remove(alias);
					}
				}
				fireRemoved(null, alias);
			}
		}

		/**
		 * Indexes the alias the same way load does, then fires added.
		 */
		public void objectsAdded(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				SupplierAlias alias = (SupplierAlias)objs.get(i);
				map.put(alias.getId(), alias);
				Long supId = alias.getSupplierID();
				if(supId != null) {
					List<SupplierAlias> aliases = supplierAliasMap.get(supId);
					if(aliases == null) {
						aliases = new ArrayList<SupplierAlias>();
						supplierAliasMap.put(supId, aliases);
					}
					aliases.add(alias);
					supplierMap.put(alias.getId(), supId);
				}
				fireAdded(null, alias);
			}
		}
		
		public SupplierAlias getAlias(long id) {
			return map.get(id);
		}

		/**
		 * Precondition: the alias id must already be cached, or map.get returns null and update
		 * throws NullPointerException; no changed event is fired.
		 */
		public void objectsChanged(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				SupplierAlias a = (SupplierAlias)objs.get(i);
				
				map.get(a.getId()).update(a);
				
				Long supId = a.getSupplierID();
				if(supId != null) {
					Long prevSupplier = supplierMap.get(a.getId());
				}
			}
			
		}
	}

	/**
	 * Per-person accreditation counts for the selected order, keyed by person id.
	 */
	private class PersonAccreditationEntry implements DataObjectContainer {
		private HashMap<Long, AccreditationCount> map = new HashMap<Long, AccreditationCount>();
		
		/**
		 * Used by load to drop the previous order's registration and counts.
		 */
		public void clear() {
			DatabaseWatcher.getInstance().release(this);
			map.clear();
		}
		
		/**
		 * Loads only when a project is open, so with none open every isAccredited call returns
		 * false.
		 */
		public void load() throws DatabaseException {
			clear();

			if(ProjectSelectionManager.getInstance().isProjectOpen()) {
				// group by person_id yields one row per person, with antall holding its row count;
				// a person with three akkreditering rows gives one AccreditationCount carrying 3.
				List<AccreditationCount> accs = DataObject.load(AccreditationCount.class, this,
					"select *, count(*) as antall from akkreditering where ordre_id = ? group by person_id", 
					new Object[] { ProjectSelectionManager.getInstance().getOrdre().getOrdreID() });
				
				for(int i=0; i<accs.size(); i++) {
					AccreditationCount acc = accs.get(i);
					map.put(acc.getPersonID(), acc);
				}
			}
		}

		/**
		 * Dropping the person's whole entry makes isAccredited false for that person.
		 */
		public void objectsRemoved(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				AccreditationCount acc = (AccreditationCount)objs.get(i);
				map.remove(acc.getPersonID());
				fireRemoved(null, acc);
			}
		}

		/**
		 * Replaces any existing count for the person and fires added.
		 */
		public void objectsAdded(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				AccreditationCount acc = (AccreditationCount)objs.get(i);
				map.put(acc.getPersonID(), acc);
				fireAdded(null, acc);
			}
		}

		public void objectsChanged(List<DataObject> objs) {
			for(int i=0; i<objs.size(); i++) {
				// Matched by person id. The changed event carries the reloaded count.
				AccreditationCount acc = (AccreditationCount)objs.get(i);
				AccreditationCount cached = map.get(acc.getPersonID());
				if(cached != null) {
					cached.update(acc);
					fireChanged(null, acc);
				}
			}
		}
	}
	
	/**
	 * Maps person id to the single artist link held for that person; this entry fires no listener
	 * events.
	 */
	private class ArtistPersonEntry implements DataObjectContainer {
		private HashMap<Long, ArtistPerson> map = new HashMap<Long, ArtistPerson>();
		
		/**
		 * Clears first; the joined rows carry artist id, name, person id and status, and a later
		 * row for the same person overwrites an earlier one.
		 */
		public void load() throws DatabaseException {
			map.clear();
			
			List<ArtistPerson> persons = DataObject.load(ArtistPerson.class, this,
			"select artist.id as artist_id, artist.navn, person.id as person_id, artist.status from artist_person, artist, person where person.partner_id = ? and person.id = artist_person.person_id and artist_person.artist_id = artist.id",
			new Object[] { Connection.getInstance().getPartner().getPartnerID() });
			
			for(int i=0; i<persons.size(); i++) {
				ArtistPerson ap = persons.get(i);
				map.put(ap.getPersonID(), ap);
			}
		}
		
		/**
		 * Removes the person's entry without notifying listeners.
		 */
		public void objectsRemoved(List<DataObject> values) {
			for(int i=0; i<values.size(); i++) {
				DataObject value = values.get(i);
				ArtistPerson ap = (ArtistPerson)value;
				map.remove(ap.getPersonID());
			}
		}
		
		/**
		 * Keeps the first cached link: a person already present is ignored.
		 */
		public void objectsAdded(List<DataObject> values) {
			for(int i=0; i<values.size(); i++) {
				DataObject value = values.get(i);
				ArtistPerson ap = (ArtistPerson)value;
				if(!map.containsKey(ap.getPersonID())) {
					map.put(ap.getPersonID(), ap);
				}
			}
		}
		
		/**
		 * Updates the cached link in place when the person id is found; nothing else changes.
		 */
		public void objectsChanged(List<DataObject> values) {
			for(int i=0; i<values.size(); i++) {
				DataObject value = values.get(i);
				ArtistPerson ap = (ArtistPerson)value;
				
				ArtistPerson cached = map.get(ap.getPersonID());
				if(cached != null) {
					cached.update(ap);
				}
			}
		}
	}
}
