/*
 * Keeps a single in-memory cache of one partner's Sal records, their SalVersjon versions, each
 * version's sections, each section's seats and seat groups, and the image entries of each section,
 * all read with DataObject.load from SQL tables. connect fills the cache for the partner of the
 * current Connection in this order: versions, then sals, then each version's sections, images,
 * seats and groups. disconnect hands each container to DatabaseWatcher.release and clears the
 * lists and maps. The outer class and its inner SalEntry and SectionEntry objects are
 * DataObjectContainers. Their objectsAdded, objectsRemoved and objectsChanged callbacks patch the
 * cached lists and maps, then notify the registered SalListener, SectionListener and SeatListener
 * instances. Several lookups are kept as paired tables (group to seats and seat to group, sal to
 * versions and version to sal), so any change has to touch both sides.
 */
package com.dx.ebillett.seattool;

import com.dx.common.ExceptionHandler;
import com.dx.common.ListMap;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalListener;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.SectionListener;
import com.dx.ebillett.models.Show;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SectionInternalModel implements ConnectionListener,DataObjectContainer{
    /**
     * Set only by initialize; the constructor is private, so initialize is the only way to create
     * the instance.
     */
    private static SectionInternalModel instance;
    /**
     * Sals of the connected partner, in name order after connect and in arrival order for sals
     * added later.
     */
    private ArrayList<Sal> saler = new ArrayList<Sal>();
    /**
     * One SalEntry per loaded version, holding that version's section list; getSections and
     * getSection(Seat) read from here.
     */
    private HashMap<SalVersjon, SalEntry> salEntries = new HashMap<SalVersjon, SalEntry>();
    private ArrayList<SalListener> salListeners = new ArrayList<SalListener>();
    private ArrayList<SectionListener> sectionListeners = new ArrayList<SectionListener>();
    private ArrayList<SeatListener> seatListeners = new ArrayList<SeatListener>();
    /**
     * One SectionEntry per loaded section. Once fireSectionRemoved drops a section from this map,
     * getSeats(section) returns null for it.
     */
    private HashMap<Section, SectionEntry> sectionEntries = new HashMap<Section, SectionEntry>();
    private static final List<Seat> EMPTY_SEAT_LIST = new ArrayList<Seat>();
    /**
     * Links each group to its seats; getKey gives the reverse lookup from a seat to its group.
     * getSeat and getSeats(List<Long>) search only the seats stored here.
     */
    private ListMap<SeatGroup,Seat> seatGroupMap = new ListMap<SeatGroup,Seat>();
    /**
     * Groups per section, filled by loadGroups; findGroup reads it, so a section's groups must be
     * loaded before its seats are matched to them.
     */
    private ListMap<Section,SeatGroup> sectionGroupMap = new ListMap<Section,SeatGroup>();
    /**
     * Versions per sal. Index 0 is what getDefault, getSalVersjon(Sal) and getDefaultVersionForSal
     * return. connect stores an empty list for a sal that has no versions.
     */
    private HashMap<Sal, List<SalVersjon>> salVersjonMap = new HashMap<Sal, List<SalVersjon>>();
    /**
     * Reverse of salVersjonMap, used by getSal(SalVersjon) and getSalVersjon(long).
     */
    private HashMap<SalVersjon, Sal> salVersjonSalMap = new HashMap<SalVersjon, Sal>();
    /**
     * One list shared by every caller that asks getSections for an unknown version, so callers
     * must not add to it.
     */
    private static final ArrayList<Section> EMPTY_SECTION_LIST = new ArrayList<Section>();

    /**
     * Container for one section's seats and seat groups; it is the object passed to
     * DataObject.load in loadSeats and loadGroups, and the one given to DatabaseWatcher in
     * reloadSeats, reloadGroups and disconnect.
     */
    private class SectionEntry implements DataObjectContainer {

        Section section;
        ArrayList<Seat> seats = new ArrayList<Seat>();

        public void objectsRemoved(List objects) {
            for (int i = 0; i < objects.size(); i++) {
                DataObject object = (DataObject) objects.get(i);
                if (object instanceof Seat) {
                    Seat seat = (Seat) object;
                    // For a seat removal, the seat leaves this entry's list, its group's seat list
                    // is rebuilt without it, and seat listeners are told.
                    seats.remove(seat);
                    SeatGroup seatGroup = seatGroupMap.getKey(seat);
                    if (seatGroup != null) {
                        // The group's list is copied, the seat removed from the copy, and the copy
                        // stored back under the group, so the seat also drops out of the
                        // seat-to-group lookup.
                        List<Seat> rest = new ArrayList<Seat>(seatGroupMap.get(seatGroup));
                        rest.remove(seat);
                        seatGroupMap.remove(seatGroup);
                        seatGroupMap.put(seatGroup, rest);
                    }
                    fireSeatRemoved(section, seat);
                } else {
                    // Any object that is not a Seat is cast as a SeatGroup; the group loses its
                    // seat mapping and is taken out of this section's group list.
                    SeatGroup group = (SeatGroup) object;
                    seatGroupMap.remove(group);
                    sectionGroupMap.get(section).remove(group);
                }
            }
        }

        /**
         * Items are handled in list order. A new seat is mapped to its group when the section
         * already knows that group, and a new group is matched against the seats already held.
         */
        public void objectsAdded(List objects) {
            for (int i = 0; i < objects.size(); i++) {
                DataObject object = (DataObject) objects.get(i);
                if (object instanceof Seat) {
                    Seat seat = (Seat) object;
                    seats.add(seat);
                    // If the group is not yet in this section's group list, the seat stays
                    // ungrouped until a matching group arrives. Example: given [seat with group id
                    // 7, group 7], the seat is first added without a group, and then the group
                    // step below finds it by id.
                    SeatGroup seatGroup = findGroup(section, seat);
                    if (seatGroup != null) {
                        seatGroupMap.put(seatGroup, seat);
                    }
                    fireSeatAdded(section, seat);
                } else {
                    SeatGroup group = (SeatGroup) object;
                    // The group is stored before the seat scan so it exists as a key even when no
                    // held seat refers to it.
                    seatGroupMap.put(group);
                    sectionGroupMap.put(section, group);
                    for (int j = 0; j < seats.size(); j++) {
                        Seat seat = seats.get(j);
                        if (seat.getGroupID() == group.getId()) {
                            seatGroupMap.put(group, seat);
                        }
                    }
                }
            }
        }

        /**
         * Seat and group changes are not applied here, and seat listeners get no change event from
         * this entry.
         */
        public void objectsChanged(List objects) {
        }
    }

    /**
     * Container for one version's section list; it is passed to DataObject.load in loadSections
     * and to DatabaseWatcher in reloadSections and disconnect.
     */
    private class SalEntry implements DataObjectContainer {

        SalVersjon sal;
        ArrayList<Section> sections = new ArrayList<Section>();

        public void objectsRemoved(List objects) {
            for (int i = 0; i < objects.size(); i++) {
                Section section = (Section) objects.get(i);
                // fireSectionRemoved removes the section from this same list again, which has no
                // effect the second time, and also drops the section's SectionEntry.
                sections.remove(section);
                fireSectionRemoved(sal, section);
            }
        }

        public void objectsAdded(List objects) {
            for (int i = 0; i < objects.size(); i++) {
                Section section = (Section) objects.get(i);
                // fireSectionAdded skips its own add because the section is already present, then
                // loads the section's seats before telling listeners.
                sections.add(section);
                fireSectionAdded(sal, section);
            }
        }

        public void objectsChanged(List objects) {
            for (int i = 0; i < objects.size(); i++) {
                Section section = (Section) objects.get(i);
                int index = sections.indexOf(section);
                // The cached instance takes the new values through update, so anyone holding the
                // list's object sees the change; sections not in the list are still reported to
                // listeners.
                if (index >= 0) {
                    sections.get(index).update(section);
                }
                fireSectionChanged(sal, section);
            }
        }
    }

    private SectionInternalModel() {
    }

    /**
     * Must run before getInstance. Each call replaces the instance and registers the new one as a
     * connection listener.
     */
    public static void initialize() {
        instance = new SectionInternalModel();
        Connection.getInstance().addConnectionListener(instance);
    }

    public static SectionInternalModel getInstance() {
        if (instance == null) {
            throw new RuntimeException("SectionInternalModel was not initialized");
        }
        return instance;
    }

    /**
     * Returns the live list, so later adds and removals show through it.
     */
    public List<Sal> getSals() {
        return saler;
    }

    public List<Section> getSections(SalVersjon sal) {
        SalEntry entry = salEntries.get(sal);
        // Returns the live section list of a known version, in priority order as loaded.
        return entry == null ? EMPTY_SECTION_LIST : entry.sections;
    }

    /**
     * Get all seats that belongs to a specific section
     * @param section
     * @return List of all Seat-instances in <arg>section</arg>, or null if the section is unknown
     */
    public List<Seat> getSeats(Section section) {
        SectionEntry sectionEntry = sectionEntries.get(section);
        if (sectionEntry != null) {
            // Returns the live seat list, ordered by seat number as loaded.
            return sectionEntry.seats;
        }
        return null;
    }
    
    /**
     * Get the seat group that <arg>seat</arg> belongs to
     * @param seat
     * @return null if <arg>seat</arg> does not belong to a group
     */
    public SeatGroup getSeatGroup(Seat seat){
        return seatGroupMap.getKey(seat);
    }

    public List<String> buildDescriptions(List<Seat> seats){
        return buildDescriptions(seats,false);
    }
    /**
     * Converts a list of Seats into a list of Strings
     * describing the seats i.e. Sektor B1 RadA 5-15
     * Groups of seats will be merged into a single line
     * 
     * @param seats
     * @param showCount append the number of seats to each line
     * @return Strings describing the seats
     */
    
    public List<String> buildDescriptions(List<Seat> seats, boolean showCount) {
        // Sorts the seats into per-group lists and one list of ungrouped seats, using the
        // seat-to-group lookup.
        HashMap<SeatGroup,List<Seat>> groupMap = new HashMap<SeatGroup,List<Seat>>();
        ArrayList<Seat> noGroup = new ArrayList<Seat>();
        for(int i=0;i<seats.size();i++){
            Seat seat = seats.get(i);
            SeatGroup seatGroup = getGroup(seat);
            if(seatGroup != null){
                List<Seat> groupSeats = groupMap.get(seatGroup);
                if(groupSeats == null){
                    groupSeats = new ArrayList<Seat>();
                    groupMap.put(seatGroup,groupSeats);
                }
                groupSeats.add(seat);
            }else{
                noGroup.add(seat);
            }
        }
        ArrayList<String> ret = new ArrayList<String>();
        // Groups come out in HashMap order, so the order of the lines is not tied to the input
        // order.
        Set<SeatGroup> groups = groupMap.keySet();
        Iterator<SeatGroup> iterator = groups.iterator();
        while (iterator.hasNext()) {
            SeatGroup group = iterator.next();
            List<Seat> list = groupMap.get(group);
            // A lone seat of a group is described by the group name and that seat's own
            // getSeatDescription, with no count appended.
            if(list.size() == 1){
                    ret.add(group.getName() + ", " + list.get(0).getSeatDescription());
            }else{
                // For several seats, the line uses the group name, the description of the
                // lowest-numbered seat, and the lowest and highest numbers. Example: seats 5, 9
                // and 15 in group "A", whose lowest seat's description is "Rad A", give "A, Rad A
                // 5-15", or "A, Rad A 5-15 (3)" when showCount is true.
                Seat min = null;
                Seat max = null;
                for(int i=0;i<list.size();i++){
                    Seat seat = list.get(i);
                    if(min == null || seat.getNumber() < min.getNumber()){
                        min = seat;
                    }
                    if(max == null || seat.getNumber() > max.getNumber()){
                        max = seat;
                    }
                }
                ret.add(group.getName() + ", " +
                    min.getDescription() + " " + min.getNumber() + "-" + max.getNumber() + (showCount ? String.format(" (%d)",list.size()) : "") );
            }
         }
        // All ungrouped seats go into one line that starts with ", " and has no group name. A
        // single ungrouped seat 4 gives a range like "4-4".
        if(noGroup.size() > 0 ){
            Seat min = null;
            Seat max = null;
            for(int i=0;i<noGroup.size();i++){
                Seat seat = noGroup.get(i);
                if(min == null || seat.getNumber() < min.getNumber()){
                    min = seat;
                }
                if(max == null || seat.getNumber() > max.getNumber()){
                    max = seat;
                }
            }
            ret.add(", " + min.getDescription() + " " + min.getNumber() + "-" + max.getNumber() + (showCount ? String.format(" (%d)",noGroup.size()) : ""));
        }
        return ret;

    }

    /**
     * Add a SalListener to be notified when Sal-instances changes, are added or removed
     * @param listener
     */
    public void addSalListener(SalListener listener) {
        salListeners.add(listener);
    }

    /**
     * Removes <arg>listener</arg>
     * @param listener
     */
    public void removeSalListener(SalListener listener) {
        salListeners.remove(listener);
    }

    /**
     * Add a SectionListener to be notified about section change events of a SalVersjon-instance
     * @param listener
     */
    public void addSectionListener(SectionListener listener) {
        sectionListeners.add(listener);
    }

    /**
     * Remove a SectionListener 
     * @param listener
     */
    public void removeSectionListener(SectionListener listener) {
        sectionListeners.remove(listener);
    }

    /**
     * Add a seat listener
     * @param listener
     */
    public void addSeatListener(SeatListener listener) {
        seatListeners.add(listener);
    }

    /**
     * Remove a seat listener
     * @param listener
     */
    public void removeSeatListener(SeatListener listener) {
        seatListeners.remove(listener);
    }

    /**
     * salEntries must hold an entry for sal. The contains check prevents a second copy when
     * SalEntry.objectsAdded has already added the section.
     */
    private void fireSectionAdded(SalVersjon sal, Section section) {
        SalEntry entry = salEntries.get(sal);
        if (!entry.sections.contains(section)) {
            entry.sections.add(section);
        }
        // A failed seat load is passed to ExceptionHandler and section listeners are still told.
        // In that case the section has no SectionEntry, and getSeats(section) returns null.
        try {
            loadSeats(section);
        } catch (DatabaseException ex) {
            ExceptionHandler.handle(ex);
        }
        for (int i = 0; i < sectionListeners.size(); i++) {
            sectionListeners.get(i).sectionAdded(sal, section);
        }
    }

    private void fireSectionRemoved(SalVersjon sal, Section section) {
        SalEntry entry = salEntries.get(sal);
        if (entry != null) {
            entry.sections.remove(section);
        }
        sectionEntries.remove(section);
        for (int i = 0; i < sectionListeners.size(); i++) {
            sectionListeners.get(i).sectionRemoved(sal, section);
        }
    }

    private void fireSectionChanged(SalVersjon sal, Section section) {
        // salEntries must hold an entry for sal, otherwise this line throws NullPointerException.
        ArrayList<Section> sections = salEntries.get(sal).sections;
        int index = sections.indexOf(section);
        if (index >= 0) {
            sections.get(index).update(section);
        }
        for (int i = 0; i < sectionListeners.size(); i++) {
            SectionListener sectionListener = sectionListeners.get(i);
            sectionListener.sectionChanged(sal, section);
        }
    }

    public void connect() throws Exception {
        // Needs a connected partner. The first query returns every version of the partner's sals,
        // with a seats column that holds the number of joined seat rows per version, or 0 when the
        // version has no section.
        long partnerID = Connection.getInstance().getPartner().getPartnerID();
        List<SalVersjon> list = DataObject.load(
                     SalVersjon.class,"select salversjon.*, if(Seksjon.id is null, 0, count(*)) as seats " +
                     "from Sal " +
                     "join salversjon on Sal.id = salversjon.sal_id " +
                     "left join Seksjon on salversjon.id = Seksjon.sal_versjon_id " +
                     "left join Sete on Seksjon.id = Sete.seksjon_id " +
                     "where Sal.p_id = ? " +
                     "group by salversjon.id",new Object[]{partnerID});
        // Groups the versions by sal id so each sal below can pick up its own list, for example
        // sal 3 gets [version 10, version 11].
        HashMap<java.lang.Long, List<com.dx.ebillett.models.SalVersjon>> sVersions = new HashMap<Long, List<SalVersjon>>();
        for(int i=0;i<list.size();i++){
            SalVersjon s = list.get(i);
            List<SalVersjon> salVersions = sVersions.get(s.getSalId());
            if(salVersions == null){
                salVersions = new ArrayList<SalVersjon>();
                sVersions.put(s.getSalId(), salVersions);
            }
            salVersions.add(s);
        }
        // The sals are loaded with this object as their container, in name order, and appended to
        // saler without clearing it first.
        List<Sal> result = DataObject.load(Sal.class, this, "select * from Sal where p_id = ? order by navn",
                new Object[]{partnerID});
        saler.addAll(result);
        for (int i = 0; i < saler.size(); i++) {
            Sal sal = saler.get(i);
            List<SalVersjon> salVersjoner = sVersions.get(sal.getId());
            if (salVersjoner == null) {
                salVersjoner = new ArrayList<SalVersjon>();
            }
            // Each version's sections, images, seats and groups load here. A DatabaseException
            // stops connect and is thrown to the caller.
            for(int j=0;j<salVersjoner.size();j++){
                SalVersjon salversjon = salVersjoner.get(j);
                loadSections(salversjon);
                salVersjonSalMap.put(salversjon, sal);
            }
            salVersjonMap.put(sal, salVersjoner);
            
        }
    }

    private List loadVersions(Sal sal) throws DatabaseException {
        // Loads the versions of one sal with this object as container. The seats column is filled
        // with the constant 1 instead of a count, and the result replaces any list already stored
        // for the sal.
        List<SalVersjon> res = DataObject.load(SalVersjon.class, this,
                "select salversjon.*, 1 as seats from salversjon " +
                "where sal_id = ?",new Object[]{sal.getId()});
        salVersjonMap.put(sal, res);
        return res;
    }

    private void loadSeats(Section section) throws DatabaseException {
        // The entry is created before the load because it is passed as the container for the
        // seats.
        SectionEntry sectionEntry = new SectionEntry();
        List<Seat> result = DataObject.load(Seat.class, sectionEntry,"select * from Sete where seksjon_id = ? order by number",
                new Object[]{section.getId()});
        // section must be set before loadGroups, which reads sectionEntry.section to build its
        // query and to key sectionGroupMap.
        sectionEntry.section=section;
        sectionEntry.seats.addAll(result);
        loadGroups(sectionEntry);
        
        // Seats are matched to groups only after loadGroups, because findGroup walks this
        // section's group list. Seats whose group id matches no loaded group stay without a group.
        sectionEntries.put(section, sectionEntry);
        for(int i=0;i<result.size();i++){
            Seat seat = result.get(i);
            SeatGroup group = findGroup(section, seat);
            if(group != null){
                seatGroupMap.put(group,seat);
            }
        }
    }
    
    /**
     * Linear search by id through the section's groups; returns null when no group matches. It
     * expects sectionGroupMap to hold a list for the section.
     */
    private SeatGroup findGroup(Section section,Seat seat){
        List<SeatGroup> groups = sectionGroupMap.get(section);
        for(int i=0;i<groups.size();i++){
            SeatGroup group = groups.get(i);
            if(group.getId() == seat.getGroupID()){
                return group;
            }
        }
        return null;
    }

    private void loadSections(SalVersjon salVersjon) throws DatabaseException {
        SalEntry salEntry = new SalEntry();
        // Sections are read in priority order with a new SalEntry as container; the entry is
        // stored before seats are loaded, because fireSectionAdded and the section lookups read
        // salEntries.
        List<Section> sections = DataObject.load(Section.class, salEntry,"select * from Seksjon where sal_versjon_id = ? " +
                "order by priority",
                new Object[]{salVersjon.getId()});
        salEntry.sal = salVersjon;
        salEntry.sections.addAll(sections);
        salEntries.put(salVersjon, salEntry);
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            // Image entries are loaded per section, and a failure here or in loadSeats stops the
            // remaining sections.
            List<ImageEntry> imageEntries = DataObject.load(ImageEntry.class, "select * from sete_grafikk where section_id = ?",
                    new Object[]{section.getId()});
            images.put(section, imageEntries);
            loadSeats(section);
            
        }
    }
    /**
     * Field initializers run when the object is built, wherever they appear, so this map exists
     * before connect runs.
     */
    private HashMap<Section,List<ImageEntry>> images = new HashMap<Section,List<ImageEntry>>();
    public List<ImageEntry> getImages(Section section){
        // Returns null for a section whose images were never loaded.
        return images.get(section);
    }
    
    public SalVersjon getDefaultVersionForSal(Sal sal){
        // The sal must have a version list with at least one entry; otherwise this throws.
        // getDefault and getSalVersjon(Sal) return null in those cases.
        return salVersjonMap.get(sal).get(0);
    }
    
    private void loadGroups(SectionEntry sectionEntry) throws DatabaseException {
        // Only groups that some seat of this section refers to are read, each once because of
        // distinct; a group with no seats in this section is not loaded.
        List<SeatGroup> groups = DataObject.load(SeatGroup.class, sectionEntry,"select distinct Seatgroup.* from Seatgroup, Sete where Sete.seksjon_id = ? and Sete.group_id = Seatgroup.id",new Object[]{sectionEntry.section.getId()});
        for(int i=0;i<groups.size();i++){
            SeatGroup group = groups.get(i);
            seatGroupMap.put(group);
        }
        // Replaces the section's group list with the loaded list.
        sectionGroupMap.put(sectionEntry.section,groups);
    }
    
    public void reloadGroups(Section section) throws DatabaseException {
        // Hands the section's stored SectionEntry to DatabaseWatcher.reload; the section must have
        // been loaded.
        SectionEntry sectionEntry = sectionEntries.get(section);
        DatabaseWatcher.getInstance().reload(sectionEntry);
    }
    
    public void reloadSaler() throws DatabaseException {
        DatabaseWatcher.getInstance().reload(this);
    }
    
    public SeatGroup getGroup(Seat seat){
        return seatGroupMap.getKey(seat);
    }
    
    /**
     * Get the seats that are associated with a seat group
     * @param seatGroup
     * @return List with all Seat-instances related to <arg>seatGroup</arg>
     */
    public List<Seat> getSeats(SeatGroup seatGroup){
        return seatGroupMap.get(seatGroup);
    }
    
    public void disconnect() {
        // Releases this object, then each SalEntry and each SectionEntry, before the maps are
        // cleared; clearing first would lose the entries that need releasing.
        DatabaseWatcher.getInstance().release(this);
        Collection entries = salEntries.values();
        for(Iterator iterator = entries.iterator();iterator.hasNext();){
            SalEntry salEntry = (SalEntry) iterator.next();
            DatabaseWatcher.getInstance().release(salEntry);
            salEntry.sections.clear();
        }
        Collection<SectionEntry> sections = sectionEntries.values();
        for(Iterator<SectionEntry> iterator = sections.iterator();iterator.hasNext();){
            SectionEntry sectionEntry = iterator.next();
            DatabaseWatcher.getInstance().release(sectionEntry);
        }
        saler.clear();
        sectionEntries.clear();
        salEntries.clear();
        seatGroupMap.clear();
        salVersjonMap.clear();
        salVersjonSalMap.clear();
    }
    
    public String getDescription(){
        return "Saler";
    }

    public boolean containsSal(String navn){
        for(int i=0;i<saler.size();i++){
            Sal sal = saler.get(i);
            // Compares names case-insensitively, so "Main" and "MAIN" count as the same.
            if(sal.getName().equalsIgnoreCase(navn)){
                return true;
            }
        }
        return false;
    }

    public void reloadSections(SalVersjon sal)  throws DatabaseException {
        SalEntry salEntry = salEntries.get(sal);
        DatabaseWatcher.getInstance().reload(salEntry);
    }

    public boolean isGroup(List seats) {
        // True only when the list holds exactly as many seats as the first seat's group, and each
        // seat is in that group. An empty list or a first seat with no group gives false.
        if(seats.size() == 0){
            return false;
        }
        Seat seat = (Seat) seats.get(0);
        SeatGroup group = getGroup(seat);
        if(group == null){
            return false;
        }
        List groupSeats = getSeats(group);
        if(seats.size() != groupSeats.size()){
            return false;
        }
        for(int i=0;i<seats.size();i++){
            Seat s = (Seat) seats.get(i);
            if(!groupSeats.contains(s)){
                return false;
            }
        }
        return true;
    }

    public boolean containsSections(SalVersjon sal, String description) {
        SalEntry salEntry = salEntries.get(sal);
        // The version must have a SalEntry. Section descriptions are compared case-insensitively.
        for(int i=0;i<salEntry.sections.size();i++){
            Section section = salEntry.sections.get(i);
            if(section.getDescription().equalsIgnoreCase(description)){
                return true;
            }
        }
        return false;
    }
    
    public boolean containsSections(SalVersjon sal){
        // The version must have a SalEntry, otherwise this throws NullPointerException.
        return salEntries.get(sal).sections.size() > 0;
    }

    public void reloadSeats(Section section) throws DatabaseException {
        // The section must have a SectionEntry for the reload to have a container to work on.
        SectionEntry entry = sectionEntries.get(section);
        DatabaseWatcher.getInstance().reload(entry);
    }

    private void fireSeatChanged(Section section, Seat seat) {
        for (int i = 0; i < seatListeners.size(); i++) {
            seatListeners.get(i).seatChanged(section,seat);
        }
    }
    
    private void fireSeatAdded(Section section, Seat seat) {
        for (int i = 0; i < seatListeners.size(); i++) {
            seatListeners.get(i).seatAdded(section,seat);
        }
    }
    
    private void fireSeatRemoved(Section section, Seat seat) {
        for (int i = 0; i < seatListeners.size(); i++) {
            seatListeners.get(i).seatRemoved(section,seat);
        }
    }

    public Sal getSal(long salID) {
        for(int i=0;i<saler.size();i++){
            Sal sal = saler.get(i);
            if(sal.getId() == salID){
                return sal;
            }
        }
        return null;
    }

    public SalVersjon getSalVersjon(Show show) {
        if(show != null){
            Set<SalVersjon> key = salEntries.keySet();
            for(Iterator<SalVersjon> iterator = key.iterator();iterator.hasNext();){
                SalVersjon sal = iterator.next();
                // The show's getSalID value is compared with version ids, not with Sal ids, and
                // only versions that have a SalEntry are searched.
                if(sal.getId() == show.getSalID()){
                    return sal;
                }
            }
        }
        return null;
    }

    public Sal getSal(Show show) {
        if(show != null){
            SalVersjon salversjon = getSalVersjon(show);
            if(salversjon != null){
                // Uses the version-to-sal map, so only versions mapped there can resolve to a sal.
                return getSal(salversjon);
            }
        }
        return null;
    }

    public SalVersjon getSalVersjon(Sal currentSal) {
        List<SalVersjon> list = salVersjonMap.get(currentSal);
        if(list != null && list.size() > 0){
            // The first version in the sal's list, or null when the sal is unknown or has no
            // versions.
            return list.get(0);
        }
        return null;
    }

    public List<SalVersjon> getSalVersjoner(Sal currentSal) {
        // Returns the live list, or null for a sal that was never loaded.
        return salVersjonMap.get(currentSal);
    }

    public Section getSection(List<Seat> seats) {
        if(seats == null || seats.size()== 0){
            return null;
        }
        // The whole list is assumed to lie in one section, so only the first seat is looked up.
        return getSection(seats.get(0));
    }
    
    public Section getSection(Seat seat){
        if(seat == null) return null;
        // Scans each version's sections in turn and relies on each listed section having a
        // SectionEntry.
        Collection<SalEntry> values = salEntries.values();
        for(Iterator<SalEntry> iterator = values.iterator();iterator.hasNext();){
            SalEntry salEntry = iterator.next();
            for(Iterator<Section> iterator2 = salEntry.sections.iterator(); iterator2.hasNext();){
                Section section = iterator2.next();
                SectionEntry entry = sectionEntries.get(section);
                if(entry.seats.contains(seat)){
                    return section;
                }
            }
        }
        return null;
    }

    public List<Seat> getSeats(SalVersjon salVersjon) {
        ArrayList<Seat> ret = new ArrayList<Seat>();
        List<Section> sections = getSections(salVersjon);
        // Seats are added in section order; sections without a SectionEntry add nothing.
        for(int i=0;i<sections.size();i++){
            Section section = sections.get(i);
            List<Seat> seats = getSeats(section);
            if(seats != null){
                ret.addAll(seats);
            }
        }
        return ret;
    }

    public void objectsRemoved(List<DataObject> objects) {
        for(int i=0;i<objects.size();i++){
            DataObject obj = objects.get(i);
            // Any object that is not a Sal is cast as a SalVersjon. A version whose sal is not in
            // saler is dropped without notice.
            if(obj instanceof Sal){
                Sal sal = (Sal) obj;
                saler.remove(sal);
                fireSalRemoved(sal);
            }else{
                SalVersjon salversjon = (SalVersjon) obj;
                Sal sal = findSal(salversjon);
                if(sal != null){
                    List<SalVersjon> list = salVersjonMap.get(sal);
                    if(list != null){
                        list.remove(salversjon);
                    }
                    salVersjonSalMap.remove(salversjon);
                    fireSalVersjonRemoved(sal,salversjon);
                }
            }
        }
    }

    private void fireSalRemoved(Sal sal) {
        for(int i=0;i<salListeners.size();i++){
            SalListener listener = salListeners.get(i);
            listener.salRemoved(sal);
        }
    }
    
    private void fireSalVersjonRemoved(Sal sal,SalVersjon salVersjon){
        for(int i=0;i<salListeners.size();i++){
            salListeners.get(i).salVersjonRemoved(sal,salVersjon);
        }
    }

    private void fireSalAdded(Sal sal) {
        for(int i=0;i<salListeners.size();i++){
            SalListener listener = salListeners.get(i);
            listener.salAdded(sal);
        }
    }

    public void objectsAdded(List<DataObject> objects) {
        for(int i=0;i<objects.size();i++){
            DataObject obj = objects.get(i);
            if(obj instanceof Sal){
                Sal sal = (Sal) obj;
                // A new sal is announced before its versions, sections and seats are loaded. A
                // DatabaseException during that load goes to ExceptionHandler and leaves the sal
                // with whatever loaded before the failure.
                saler.add(sal);
                fireSalAdded(sal);
                try{
                    List salVersjoner = loadVersions(sal);
                    for(int j=0;j<salVersjoner.size();j++){
                        SalVersjon salVersjon = (SalVersjon) salVersjoner.get(j);
                        loadSections(salVersjon);
                        salVersjonSalMap.put(salVersjon, sal);
                    }
                }catch(DatabaseException e){
                    ExceptionHandler.handle(e);
                }
            }else{
                SalVersjon salversjon = (SalVersjon) obj;
                Sal sal = findSal(salversjon);
                // The new version is added to its sal's list and maps and then announced; its
                // sections are not loaded here.
                if(sal != null){
                    List<SalVersjon> list = salVersjonMap.get(sal);
                    if(list == null){
                        list = new ArrayList<SalVersjon>();
                        salVersjonMap.put(sal, list);
                    }
                    list.add(salversjon);
                    salVersjonSalMap.put(salversjon, sal);
                    fireSalVersjonAdded(sal,salversjon);
                }
            }
        }
    }
    
    private void fireSalVersjonAdded(Sal sal, SalVersjon salVersjon){
        for(int i=0;i<salListeners.size();i++){
            SalListener listener = salListeners.get(i);
            listener.salVersjonAdded(sal,salVersjon);
        }
    }

    private Sal findSal(SalVersjon salVersjon) {
        // Matches on the version's sal id by linear search over saler.
        for(int i=0;i<saler.size();i++){
            Sal sal = saler.get(i);
            if(sal.getId() == salVersjon.getSalId()){
                return sal;
            }
        }
        return null;
    }

    public void objectsChanged(List<DataObject> objects) {
        for(int i=0;i<objects.size();i++){
            DataObject obj = objects.get(i);
            if(obj instanceof Sal){
                Sal sal = (Sal) obj;
                int index = saler.indexOf(sal);
                if(index >= 0){
                    // The cached Sal takes the new values in place, so references held elsewhere
                    // see them.
                    saler.get(index).update(sal);
                }
                fireSalChanged(sal);
            }else{
                SalVersjon salversjon = (SalVersjon) obj;
                Sal sal = findSal(salversjon);
                if(sal != null){
                    // The sal must have a version list here, otherwise indexOf throws
                    // NullPointerException.
                    List<SalVersjon> versions = salVersjonMap.get(sal);
                    int index = versions.indexOf(salversjon);
                    if(index >= 0){
                        versions.get(index).update(salversjon);
                    }
                    fireSalVersjonChanged(sal,salversjon);
                }
            }
        }
    }
    
    private void fireSalVersjonChanged(Sal sal, SalVersjon salVersjon){
        for(int i=0;i<salListeners.size();i++){
            salListeners.get(i).salVersjonChanged(sal,salVersjon);
        }
    }

    private void fireSalChanged(Sal sal) {
        for(int i=0;i<salListeners.size();i++){
            salListeners.get(i).salChanged(sal);
        }
    }

    public boolean containsSalVersjoner(Sal sal) {
        List<SalVersjon> list = salVersjonMap.get(sal);
        return list != null && list.size() > 0;
    }
    
    public List<SeatGroup> getGroups(Section currentSection){
        // Returns the live group list, or whatever ListMap returns for a section with no groups.
        return sectionGroupMap.get(currentSection);
    }
    
    public Section getSection(long sectionID){
        // Searches only sections that have a SectionEntry.
        Set<Section> sections = sectionEntries.keySet();
        for(Iterator<Section> iterator = sections.iterator();iterator.hasNext();){
            Section section = iterator.next();
            if(section.getId() == sectionID){
                return section;
            }
        }
        return null;
    }
    
    public List<Seat> getSeats(List<Long> seatIDs){
        ArrayList<Seat> ret = new ArrayList<Seat>();
        // Only seats that are stored under a group are searched, so ungrouped seats are never
        // returned. Each remaining id is checked with contains, costing one list scan per seat.
        Set<Seat> seats = seatGroupMap.values();
        for(Iterator<Seat> iterator = seats.iterator();iterator.hasNext();){
            Seat seat = iterator.next();
            if(seatIDs.contains(seat.getId())){
                ret.add(seat);
            }
        }
        return ret;
    }
    
    public Seat getSeat(long seatID){
        // Like getSeats(List<Long>), this only finds seats stored under a group and returns null
        // otherwise.
        Set<Seat> seats = seatGroupMap.values();
        for(Iterator<Seat> iterator = seats.iterator();iterator.hasNext();){
            Seat seat = iterator.next();
            if(seat.getId() == seatID){
                return seat;
            }
        }
        return null;
    }

    public SalVersjon getDefault(Sal sal) {
        List<SalVersjon> list = salVersjonMap.get(sal);
        if(list != null && list.size() > 0){
            return list.get(0);
        }
        return null;
    }

    public SalVersjon getSalVersjon(long dataobjectID) {
        // Finds a version by id among those mapped to a sal, by linear search.
        Set<SalVersjon> keys = salVersjonSalMap.keySet();
        for(Iterator<SalVersjon> iterator =  keys.iterator();iterator.hasNext();){
            SalVersjon salVersjon = iterator.next();
            if(salVersjon.getId() == dataobjectID){
                return salVersjon;
            }
        }
        return null;
    }
    
    public Sal getSal(SalVersjon salVersjon){
        return salVersjonSalMap.get(salVersjon);
    }

}
