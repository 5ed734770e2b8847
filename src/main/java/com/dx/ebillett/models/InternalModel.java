/*
 * Keeps a single in-memory model of partners, their shows and each show's price categories, loaded
 * from ixshow and ixshow_prices and kept current through DatabaseWatcher. The model and its nested
 * PartnerEntry and ShowEntry are DataObjectContainers: DatabaseWatcher reports added, changed or
 * removed rows to them, they update their lists and call the fire methods. Those methods maintain
 * the lookup maps (show to ShowEntry, show to partner, category to show) and then notify
 * registered listeners. initialize must run before getInstance; connect fills the model for the
 * connected partner, and disconnect releases every container and clears all maps.
 */
package com.dx.ebillett.models;

import com.dx.common.ExceptionHandler;
import com.dx.common.Logger;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.MainFrame;
import com.dx.model.Configuration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class InternalModel implements DataObjectContainer, ConnectionListener {
    /**
     * Keys given in order to the first categories of a Dx-customer show, so at most six categories
     * get one; see loadCategories.
     */
    private static final String[] mnemonics = new String[]{"q", "w", "e", "r", "t", "y"};
    /**
     * Set only by initialize; getInstance refuses to return it before that.
     */
    private static InternalModel instance;
    /**
     * One PartnerEntry per partner, each holding that partner's show list and registered with
     * DatabaseWatcher as its own container; this map is also the lock used when entries are read
     * or replaced.
     */
    private HashMap<Partner, PartnerEntry> partners = new HashMap<Partner, PartnerEntry>();
    /**
     * Holds the category container for each loaded show; getCategories, fireShowAdded,
     * fireShowRemoved and disconnect synchronize on this map.
     */
    private HashMap<Show, ShowEntry> shows = new HashMap<Show, ShowEntry>();
    private ArrayList<ShowListener> showListeners = new ArrayList<ShowListener>();
    private ArrayList<CategoryListener> categoryListeners = new ArrayList<CategoryListener>();
    private ArrayList<PartnerListener> partnerListeners = new ArrayList<PartnerListener>();
    /**
     * Reverse lookup filled by loadCategories and fireCategoryAdded and emptied by
     * fireCategoryRemoved and disconnect; getShow(Category) and getCategory read it.
     */
    private HashMap<Category, Show> categoryShowMap = new HashMap<Category, Show>();
    /**
     * Owner of each show, filled by loadShows and fireShowAdded; reloadShow and reloadShows(List)
     * depend on it to find the PartnerEntry to reload.
     */
    private HashMap<Show, Partner> showPartnerMap = new HashMap<Show, Partner>();
    /**
     * Base time for the ferdig_dato bound of the show query; connect sets it to now and setDate
     * replaces it.
     */
    private Date date;
    /**
     * Presale bound used only for the connected partner, so its own shows are listed even before
     * their dato_start_bsalg; set once in initialize.
     */
    private Date sometimeInTheFuture;
    /**
     * Same filters as SHOW_SQL plus the condition that seats is null or below 2; initialize
     * installs it in place of SHOW_SQL when seats is false.
     */
    private static String SHOW_SQL_WITHOUT_SEATS =
            "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id " +
                    "where ixshow.p_id = ? and ferdig_dato >= ? and std_filmnr is null " +
                    "and (dato_start_bsalg is null or dato_start_bsalg <= ?) and (seats is null || seats < 2) " +
                    "order by tittel, dato, kl";

    /**
     * Takes three arguments in order: partner id, lower bound for ferdig_dato, and upper bound for
     * dato_start_bsalg, where a null dato_start_bsalg always passes. The order by tittel, dato, kl
     * sets the order of each PartnerEntry's show list.
     */
    public static String SHOW_SQL =
            "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id " +
                    "where ixshow.p_id = ? and std_filmnr is null and ferdig_dato >= ? " +
                    "and (dato_start_bsalg is null or dato_start_bsalg <= ?) " +
                    "order by tittel, dato, kl";
    private static String SALE_SQL =
            "select frs_id, sum(antall) from ixshow, ixshow_tickets where ixshow.p_id = ? and dato >= ? and (dato_start_bsalg is null or dato_start_bsalg <= ?)";

    /**
     * Choosing seats=false here changes the query text for every later loadShows and setDate call.
     * The new instance is registered as a connection listener, so Connection can call connect and
     * disconnect on it.
     */
    public static void initialize(boolean seats) {
        if (!seats) {
            SHOW_SQL = SHOW_SQL_WITHOUT_SEATS;
        }
        instance = new InternalModel();
        Connection.getInstance().addConnectionListener(instance);
        instance.sometimeInTheFuture = new GregorianCalendar(3000, 12, 31).getTime();
    }

    /**
     * Throws a RuntimeException when initialize has not run; isInitialized lets callers check
     * first.
     */
    public static InternalModel getInstance() {
        if (instance == null) {
            throw new RuntimeException("Intern model er ikke initialisert");
        }
        return instance;
    }

    /**
     * Asks DatabaseWatcher to reload what is registered for the model itself; partner differences
     * come back through objectsAdded, objectsRemoved and objectsChanged.
     */
    public void reloadPartners() throws DatabaseException {
        DatabaseWatcher.getInstance().reload(this);
    }

    /**
     * Reloads the partner's entry, whose show query was registered by DataObject.load in
     * loadShows; show differences come back through PartnerEntry's callbacks.
     */
    public void reloadShows(Partner partner) throws DatabaseException {
        PartnerEntry entry = partners.get(partner);
        DatabaseWatcher.getInstance().reload(entry);
    }

    /**
     * Finds the owning partner through showPartnerMap and returns without reloading if that
     * partner has no entry, for example after disconnect. Only the one ixshow row is queried, so
     * only this show's changes are reported to the entry.
     */
    public void reloadShow(Show show) throws DatabaseException {
        Partner partner = getPartner(show);
        PartnerEntry entry;
        synchronized (partners) {
            entry = partners.get(partner);
            if (entry == null) {
                return;
            }
        }
        DatabaseWatcher.getInstance().reload(entry, Show.class,
                "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id " +
                        "where ixshow.frs_id = ?", show.getShowID());
    }

    /**
     * Groups the shows by owning PartnerEntry so each partner gets one IN query instead of one
     * query per show. Shows whose owner has no entry are skipped. Example: shows 5 and 7 of
     * partner A and show 9 of partner B give two reloads, with "in (5,7)" and "in (9)".
     */
    public void reloadShows(List<Show> shows) throws DatabaseException {
        /* Samle alle showene for hver partner */
        HashMap<PartnerEntry, List<Show>> map = new HashMap<PartnerEntry, List<Show>>();
        for (int i = 0; i < shows.size(); i++) {
            Show show = shows.get(i);
            Partner partner = getPartner(show);
            PartnerEntry entry;
            synchronized (partners) {
                entry = partners.get(partner);
            }
            if (entry != null) {
                List<Show> list = map.get(entry);
                if (list == null) {
                    list = new ArrayList<Show>();
                    map.put(entry, list);
                }
                list.add(show);
            }
        }
        /* Laste inn alle showene for hver partner */
        Set<PartnerEntry> entries = map.keySet();
        Iterator<PartnerEntry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            PartnerEntry entry = iterator.next();
            List<Show> list = map.get(entry);
            // Joins the ids with commas only between items; the list is never empty because an
            // entry is put in the map only together with its first show.
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                Show show = list.get(i);
                buf.append(show.getShowID());
                if (i < list.size() - 1) {
                    buf.append(",");
                }
            }
            DatabaseWatcher.getInstance().reload(entry, Show.class,
                    String.format("select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id " +
                            "where ixshow.frs_id in (%s)", buf.toString()));

        }
    }

    /**
     * Laste inn alle forestillingene for alle partnere
     */
    public void reloadShows() throws DatabaseException {
        // The entries are copied under the lock and reloaded after it is released, so the lock is
        // not held during each database reload and changes to partners cannot disturb the loop.
        // The time of each partner's reload is logged at DEBUG level.
        ArrayList<PartnerEntry> entries = new ArrayList<PartnerEntry>();
        synchronized (partners) {
            entries.addAll(partners.values());
        }
        for (int i = 0; i < entries.size(); i++) {
            PartnerEntry partnerEntry = entries.get(i);
            long start = System.currentTimeMillis();
            reloadShows(partnerEntry.partner);
            Logger.log(Logger.LogType.DEBUG, String.format("Updated shows in %dms\n", System.currentTimeMillis() - start));
        }
    }

    /**
     * Reloads the show's category container, whose query was registered in loadCategories;
     * differences arrive through ShowEntry's callbacks.
     */
    public void reloadCategories(Show show) throws DatabaseException {
        ShowEntry entry = shows.get(show);
        DatabaseWatcher.getInstance().reload(entry);
    }

    /**
     * Returned by getShows for any partner without an entry; every such call gets this same list
     * instance.
     */
    private static final ArrayList<Show> EMPTY_SHOWS = new ArrayList<Show>();

    /**
     * Returns a copy taken under the lock, so callers can iterate it while DatabaseWatcher
     * callbacks change the entry's own list.
     */
    public List<Show> getShows(Partner partner) {
        synchronized (partners) {
            PartnerEntry entry = partners.get(partner);
            if (entry != null) {
                return new ArrayList<Show>(entry.shows);
            }
        }
        return EMPTY_SHOWS;
    }

    /**
     * Returns null for a null show. The show must already have a ShowEntry (see ensureShowExists).
     * With all=true the copy also holds categories marked deleted; otherwise those are filtered
     * out.
     */
    public List<Category> getCategories(Show show, boolean all) {
        if (show != null) {
            synchronized (shows) {
                if (all) {
                    return new ArrayList<Category>(shows.get(show).categories);
                } else {
                    ArrayList<Category> categories = new ArrayList<Category>();

                    List<Category> allCategories = shows.get(show).categories;
                    for (int i = 0; i < allCategories.size(); i++) {
                        Category category = allCategories.get(i);
                        if (!category.isDeleted()) {
                            categories.add(category);
                        }
                    }
                    return categories;
                }
            }
        }
        return null;
    }

    /**
     * The key set is copied inside the lock so the returned list is a snapshot.
     */
    public List<Partner> getPartners() {
        ArrayList<Partner> list;
        synchronized (partners) {
            list = new ArrayList<Partner>(partners.keySet());
        }
        return list;
    }

    /**
     * Listeners in each of the three lists are called in registration order by the matching fire
     * methods.
     */
    public void addShowListener(ShowListener listener) {
        showListeners.add(listener);
    }

    public void removeShowListener(ShowListener listener) {
        showListeners.remove(listener);
    }

    public void addCategoryListener(CategoryListener listener) {
        categoryListeners.add(listener);
    }

    public void removeCategoryListener(CategoryListener listener) {
        categoryListeners.remove(listener);
    }

    public void addPartnerListener(PartnerListener listener) {
        partnerListeners.add(listener);
    }

    public void removePartnerListener(PartnerListener listener) {
        partnerListeners.remove(listener);
    }

    /**
     * Called by DatabaseWatcher for the model's own container, so each object is a Partner. The
     * entry is released here and firePartnerRemoved tries again, where it finds no entry and does
     * nothing.
     */
    public void objectsRemoved(List<DataObject> objects) {
        for (int i = 0; i < objects.size(); i++) {
            Partner partner = (Partner) objects.get(i);
            synchronized (partners) {
                releasePartnerEntry(partner);
            }
            firePartnerRemoved(partner);
        }
    }

    /**
     * Stores an empty entry first; firePartnerAdded then replaces it with one whose shows are
     * loaded. If that load fails, the empty entry stays in the map.
     */
    public void objectsAdded(List<DataObject> objects) {
        for (int i = 0; i < objects.size(); i++) {
            Partner partner = (Partner) objects.get(i);
            synchronized (partners) {
                partners.put(partner, new PartnerEntry(partner));
            }
            firePartnerAdded(partner);
        }
    }

    /**
     * Copies the new data into the existing key object instead of replacing it, so the Partner
     * instance held by other maps and listeners stays the same. The local variable partners
     * shadows the field.
     */
    public void objectsChanged(List<DataObject> objects) {
        for (int i = 0; i < objects.size(); i++) {
            Partner partner = (Partner) objects.get(i);
            synchronized (partners) {
                Set<Partner> partners = this.partners.keySet();
                Iterator<Partner> iterator = partners.iterator();
                while (iterator.hasNext()) {
                    Partner existing = iterator.next();
                    if (partner.equals(existing)) {
                        existing.update(partner);
                        break;
                    }
                }
            }
            firePartnerChanged(partner);
        }
    }

    /**
     * Loads the show's categories into a new ShowEntry. On a DatabaseException the error goes to
     * ExceptionHandler and the show gets no ShowEntry, but its owner is still recorded and
     * listeners are still told.
     */
    public void fireShowAdded(Partner partner, Show show) {
        synchronized (shows) {
            ShowEntry entry = new ShowEntry(show);
            try {
                loadCategories(show, entry);
                shows.put(show, entry);
            } catch (DatabaseException e) {
                ExceptionHandler.handle(e);
            }
        }
        synchronized (showPartnerMap) {
            showPartnerMap.put(show, partner);
        }
        for (int i = 0; i < showListeners.size(); i++) {
            showListeners.get(i).showAdded(partner, show);
        }
    }

    /**
     * Only notifies; PartnerEntry.objectsChanged has already updated the stored show.
     */
    public void fireShowChanged(Partner partner, Show show) {
        for (int i = 0; i < showListeners.size(); i++) {
            showListeners.get(i).showChanged(partner, show);
        }
    }

    /**
     * The ShowEntry container is released from DatabaseWatcher before it is dropped. Listeners run
     * while showPartnerMap still maps the show, so getPartner still answers inside showRemoved.
     */
    public void fireShowRemoved(Partner partner, Show show) {
        synchronized (shows) {
            DatabaseWatcher.getInstance().release(shows.get(show));
            shows.remove(show);
        }
        for (int i = 0; i < showListeners.size(); i++) {
            showListeners.get(i).showRemoved(partner, show);
        }
        synchronized (showPartnerMap) {
            showPartnerMap.remove(show);
        }
    }

    /**
     * Builds and loads the entry while holding the partners lock and replaces any existing entry
     * for the same partner; on a load failure the map is left as it was.
     */
    public void firePartnerAdded(Partner partner) {
        synchronized (partners) {
            PartnerEntry entry = new PartnerEntry(partner);
            try {
                loadShows(partner, entry);
                partners.put(partner, entry);
            } catch (DatabaseException e) {
                ExceptionHandler.handle(e);
            }
        }
        for (int i = 0; i < partnerListeners.size(); i++) {
            partnerListeners.get(i).partnerAdded(partner);
        }
    }

    public void firePartnerChanged(Partner partner) {
        for (int i = 0; i < partnerListeners.size(); i++) {
            partnerListeners.get(i).partnerChanged(partner);
        }
    }

    public void firePartnerRemoved(Partner partner) {
        synchronized (partners) {
            releasePartnerEntry(partner);
        }
        for (int i = 0; i < partnerListeners.size(); i++) {
            partnerListeners.get(i).partnerRemoved(partner);
        }
    }

    /**
     * Callers hold the partners lock. An absent entry is ignored, so calling this twice for one
     * partner is harmless.
     */
    private void releasePartnerEntry(Partner partner) {
        PartnerEntry entry = partners.remove(partner);
        if (entry != null) {
            DatabaseWatcher.getInstance().release(entry);
        }
    }

    /**
     * The owner is recorded before listeners run, so getShow(category) works inside categoryAdded.
     */
    public void fireCategoryAdded(Show show, Category category) {
        synchronized (categoryShowMap) {
            categoryShowMap.put(category, show);
        }
        for (int i = 0; i < categoryListeners.size(); i++) {
            categoryListeners.get(i).categoryAdded(show, category);
        }
    }

    public void fireCategoryChanged(Show show, Category category) {
        for (int i = 0; i < categoryListeners.size(); i++) {
            categoryListeners.get(i).categoryChanged(show, category);
        }
    }

    /**
     * The mapping is dropped before listeners run, so getShow(category) returns null inside
     * categoryRemoved.
     */
    public void fireCategoryRemoved(Show show, Category category) {
        synchronized (categoryShowMap) {
            categoryShowMap.remove(category);
        }
        for (int i = 0; i < categoryListeners.size(); i++) {
            categoryListeners.get(i).categoryRemoved(show, category);
        }
    }

    /**
     * Finne den Showen som er knyttet til kategorien
     */
    public Show getShow(Category category) {
        // Returns null for a category never loaded or already removed.
        synchronized (categoryShowMap) {
            return categoryShowMap.get(category);
        }
    }

    /**
     * Finne den Partneren som eier showen
     */
    public Partner getPartner(Show show) {
        // Returns null for a show not loaded through loadShows or fireShowAdded, for example one
        // added only by ensureShowExists.
        synchronized (showPartnerMap) {
            return showPartnerMap.get(show);
        }
    }

    /**
     * Sette datoen som skal brukes for alle internt lagrede showlister
     */
    public void setDate(Date date) {
        // Only changes the bound arguments of each partner's registered show query; nothing is
        // reloaded here, so the new bounds take effect on the next reload. The query is looked up
        // by its SQL text, which is why this must pass the same SHOW_SQL string that loadShows
        // registered. With the default setting, the ferdig_dato bound is the date moved by -6
        // hours.
        this.date = date;
        synchronized (partners) {
            Collection<PartnerEntry> entries = partners.values();
            Iterator<PartnerEntry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                PartnerEntry partnerEntry = iterator.next();
                long partnerID = partnerEntry.partner.getPartnerID();
                DatabaseWatcher.getInstance().getQuery(partnerEntry, SHOW_SQL).setArgs(partnerEntry.partner.getPartnerID(),
                        new java.sql.Date(Util.getDateOffset(date, Calendar.HOUR_OF_DAY, getHoursStopAfterStart()).getTime()),
                        generateDate(partnerID));
            }
        }
    }

    /**
     * The connected partner gets the far-future date, so its shows appear before presale starts;
     * other partners get the current time, so their shows appear only once dato_start_bsalg has
     * passed.
     */
    private Date generateDate(long partnerID) {
        return isMyPartner(partnerID) ? sometimeInTheFuture : new Date();
    }

    /**
     * Sjekker om denne partneren er den partneren vi er tilkoblet som
     */
    private boolean isMyPartner(long pid) {
        // Compares against the partner of the current connection, so Connection must already have
        // a partner.
        return pid == Connection.getInstance().getPartner().getPartnerID();
    }

    /**
     * Utføres når vi kobles til serveren.
     */
    public void connect() throws Exception {
        // Sets the date bound to now and loads only the connected partner; other partners arrive
        // later through objectsAdded.
        date = new Date();

        Partner partner = Connection.getInstance().getPartner();
        PartnerEntry partnerEntry = new PartnerEntry(partner);
        /* Last inn alle showene */
        loadShows(partner, partnerEntry);

        // The partner is stored only after its shows have loaded; a DatabaseException from
        // loadShows propagates and the partner is not stored.
        partners.put(partner, partnerEntry);

        /* Last inn alle kategoriene for hvert show */
        for (int j = 0; j < partnerEntry.shows.size(); j++) {
            Show show = partnerEntry.shows.get(j);
            ShowEntry showEntry = new ShowEntry(show);
            loadCategories(show, showEntry);
            shows.put(show, showEntry);
        }
    }

    /**
     * Sørge for at denne showen er lagret i datamodellen
     */
    public void ensureShowExists(Show show) {
        // Adds a ShowEntry with categories only; the show is not put in showPartnerMap or in any
        // partner's list. Load errors are shown through MainFrame.showError.
        if (!shows.containsKey(show)) {
            try {
                loadShow(show);
            } catch (DatabaseException e) {
                MainFrame.showError(e);
            }
        }
    }

    private void loadShow(Show show) throws DatabaseException {
        ShowEntry showEntry = new ShowEntry(show);
        loadCategories(show, showEntry);
        shows.put(show, showEntry);
    }

    /**
     * Dx-customer shows select prices by the connected partner id and the show's arrnr; other
     * shows select them by show id. Both keep a row when its auth_level (null counted as 9) is at
     * least the token's level or is 0. Example: with token level 5, a null level passes as 9, 3 is
     * dropped and 0 is kept. The query is registered with showEntry as its container, so later
     * reloads of that entry are compared with this result.
     */
    private void loadCategories(Show show, ShowEntry showEntry) throws DatabaseException {
        List<Category> categories;

        if (show.isDxCustomer()) {
            categories = DataObject.load(Category.class, showEntry,
                    "select price_id, mva_belop, kode_kjop_web, mva_tekst, mva_sats, deleted, " +
                            "stdprice_id, show_id, text, category_id, rank, price, not_on_web, minimum, " +
                            "mnemonic, ifnull(auth_level, 9) as auth_level, warning, confirmation " +
                            "from ixshow_prices " +
                            "where partner_id = ? and arr_nr_dx = ? and (ifnull(auth_level, 9) >= ? or auth_level = 0) " +
                            "order by rank",
                    Connection.getInstance().getPartner().getPartnerID(),
                    show.getArrnr(),
                    Connection.getInstance().getAccessToken().getAuthorizationLevel());
        } else {
            categories = DataObject.load(Category.class, showEntry,
                    "select price_id, mva_belop, kode_kjop_web, mva_tekst, mva_sats, deleted, " +
                            "stdprice_id, show_id, text, category_id, rank, price, not_on_web, minimum, " +
                            "mnemonic, ifnull(auth_level, 9) as auth_level, warning, confirmation " +
                            "from ixshow_prices " +
                            "where show_id = ? and (ifnull(auth_level, 9) >= ? or auth_level = 0) " +
                            "order by rank",
                    show.getShowID(), Connection.getInstance().getAccessToken().getAuthorizationLevel());
        }

        // setCategories appends, so a fresh ShowEntry receives exactly this result.
        showEntry.setCategories(categories);

        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            /* Bare de første kategoriene får en hurtigtast */
            if (show.isDxCustomer() && i < mnemonics.length) {
                category.setMnemonic(mnemonics[i], true);
            }
            // Every loaded category is mapped to its show so getShow(category) and getCategory can
            // find it.
            categoryShowMap.put(category, show);
        }
    }

    /**
     * Registers SHOW_SQL with the entry as its container using the same three bounds that setDate
     * later resets. Each loaded show is mapped to its partner so later single-show reloads can
     * find the entry.
     */
    private void loadShows(Partner partner, PartnerEntry entry) throws DatabaseException {
        List<Show> shows = DataObject.load(Show.class, entry, SHOW_SQL, partner.getPartnerID(),
                new java.sql.Date(Util.getDateOffset(date, Calendar.HOUR_OF_DAY, getHoursStopAfterStart()).getTime()),
                generateDate(partner.getPartnerID()));

        entry.setShows(shows);
        for (int i = 0; i < shows.size(); i++) {
            Show show = shows.get(i);
            synchronized (showPartnerMap) {
                showPartnerMap.put(show, partner);
            }
        }
    }

    /**
     * Reads stopp_timer_etter_start and negates it, for example "4" gives -4; a missing value
     * gives -6. A value that is not an integer makes Integer.valueOf throw NumberFormatException.
     */
    private int getHoursStopAfterStart() {
        String hoursAfterStart = Configuration.getInstance().getValue("stopp_timer_etter_start");
        if (hoursAfterStart == null) {
            return -6;
        }
        return (Integer.valueOf(hoursAfterStart)) * -1;
    }

    /**
     * Hente showet med denne ID-en. Showet må allerede være lagt inn i datamodellen.
     *
     * @see InternalModel#ensureShowExists(com.dx.ebillett.models.Show)
     */
    public Show getShow(long showID) {
        // Scans the shows with a ShowEntry linearly by id and returns null when none matches.
        Set<Show> shows = this.shows.keySet();
        Iterator<Show> iterator = shows.iterator();
        while (iterator.hasNext()) {
            Show show = iterator.next();
            if (show.getShowID() == showID) {
                return show;
            }
        }
        return null;
    }

    /**
     * Utføres ved frakobling fra serveren.
     */
    public void disconnect() {
        // Releases the model's own container first, then each partner entry after clearing its
        // show list, then each show entry, and finally empties both lookup maps. The instance
        // stays in place, so a later connect can fill it again.
        DatabaseWatcher.getInstance().release(this);
        synchronized (partners) {
            Collection<PartnerEntry> entries = partners.values();
            Iterator<PartnerEntry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                PartnerEntry entry = iterator.next();
                DatabaseWatcher.getInstance().release(entry);
                entry.shows.clear();
            }
            partners.clear();
        }
        synchronized (shows) {
            Collection<ShowEntry> entries = shows.values();
            Iterator<ShowEntry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                ShowEntry entry = iterator.next();
                DatabaseWatcher.getInstance().release(entry);
            }
            shows.clear();
        }
        synchronized (categoryShowMap) {
            categoryShowMap.clear();
        }
        synchronized (showPartnerMap) {
            showPartnerMap.clear();
        }
    }

    public String getDescription() {
        return "Intern datamodel";
    }

    /**
     * Runs every show's category reload while the partners lock is held, so other threads that
     * need that lock wait for all reloads to finish.
     */
    public void reloadCategories() throws DatabaseException {
        synchronized (partners) {
            Collection<PartnerEntry> entries = partners.values();
            Iterator<PartnerEntry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                PartnerEntry partnerEntry = iterator.next();
                for (int i = 0; i < partnerEntry.shows.size(); i++) {
                    Show show = partnerEntry.shows.get(i);
                    reloadCategories(show);
                }
            }
        }
    }

    /**
     * Container for one show's categories; its callbacks edit the list and call the outer fire
     * methods, which update categoryShowMap and notify listeners.
     */
    private class ShowEntry implements DataObjectContainer {
        Show show;
        List<Category> categories = new ArrayList<Category>();

        public ShowEntry(Show show) {
            this.show = show;
        }

        public void setCategories(List<Category> categories) {
            this.categories.addAll(categories);
        }

        public void objectsRemoved(List<DataObject> objects) {
            for (int i = 0; i < objects.size(); i++) {
                Category category = (Category) objects.get(i);
                categories.remove(category);
                fireCategoryRemoved(show, category);
            }
        }

        public void objectsAdded(List<DataObject> objects) {
            for (int i = 0; i < objects.size(); i++) {
                Category category = (Category) objects.get(i);
                categories.add(category);
                fireCategoryAdded(show, category);
            }
        }

        /**
         * Matching uses equals through indexOf. A known category now marked deleted is removed and
         * reported as removed; otherwise the stored instance is updated in place, while listeners
         * receive the incoming object. An unknown category is added only if it is not deleted.
         */
        public void objectsChanged(List<DataObject> objects) {
            for (int i = 0; i < objects.size(); i++) {
                Category category = (Category) objects.get(i);
                int index = categories.indexOf(category);
                if (index >= 0) {
                    if (category.isDeleted()) {
                        categories.remove(category);
                        fireCategoryRemoved(show, category);
                    } else {
                        Category oldCategory = categories.get(index);
                        oldCategory.update(category);
                        fireCategoryChanged(show, category);
                    }
                } else {
                    if (!category.isDeleted()) {
                        categories.add(category);
                        fireCategoryAdded(show, category);
                    }
                }
            }
        }
    }

    /**
     * Container for one partner's shows; its callbacks edit the list and call the outer show fire
     * methods.
     */
    private class PartnerEntry implements DataObjectContainer {
        Partner partner;
        List<Show> shows = new ArrayList<Show>();

        public PartnerEntry(Partner partner) {
            this.partner = partner;
        }

        public void setShows(List<Show> shows) {
            this.shows.addAll(shows);
        }

        public void objectsRemoved(List<DataObject> objects) {
            for (int i = 0; i < objects.size(); i++) {
                Show show = (Show) objects.get(i);
                shows.remove(show);
                fireShowRemoved(partner, show);
            }
        }

        public void objectsAdded(List<DataObject> objects) {
            for (int i = 0; i < objects.size(); i++) {
                Show show = (Show) objects.get(i);
                shows.add(show);
                fireShowAdded(partner, show);
            }
        }

        /**
         * The stored show is updated in place when found; listeners are told of the change in
         * either case, with the incoming object.
         */
        public void objectsChanged(List<DataObject> objects) {
            for (int i = 0; i < objects.size(); i++) {
                Show show = (Show) objects.get(i);
                int index = shows.indexOf(show);
                if (index >= 0) {
                    shows.get(index).update(show);
                }
                fireShowChanged(partner, show);
            }
        }
    }

    /**
     * Scans every mapped category for a matching price id; returns null when none matches.
     */
    public Category getCategory(long categoryID) {
        synchronized (categoryShowMap) {
            Set<Category> categories = categoryShowMap.keySet();
            Iterator<Category> iterator = categories.iterator();
            while (iterator.hasNext()) {
                Category category = iterator.next();
                if (category.getPriceID() == categoryID) {
                    return category;
                }
            }
        }
        return null;
    }

    public static boolean isInitialized() {
        return instance != null;
    }


    /**
     * Prints the date built by GregorianCalendar(3000, 11, 31); Calendar months are zero-based, so
     * 11 is December.
     */
    public static void main(String[] args) {
        System.out.println(new GregorianCalendar(3000, 11, 31).getTime());
    }
}
