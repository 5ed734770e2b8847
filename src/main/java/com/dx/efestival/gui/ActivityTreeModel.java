/*
 * Builds a two-column tree table of one project's shows, activities and groupings from the
 * database, and keeps it in step with database change notices. buildModel builds a full tree, held
 * in origRoot, in one of five layouts chosen by modelType. updateFiltering then derives the shown
 * root from it: in the show layout it copies only filter-matched nodes two levels deep, and in the
 * other layouts it uses origRoot itself. add and remove edit the shown tree and mirror the edit in
 * origRoot, parking removed origRoot subtrees in removedOrigNodes so that sorting, which takes out
 * and re-adds every child, gives them back. The objects* callbacks run on the Swing event thread,
 * patch the trees, resort and tell calendar listeners, whose day colors are read from origRoot.
 * setTree must be called first, or sorting does nothing and expand, collaps, getRow and
 * firePathChanged cannot run.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ListMap;
import com.dx.common.Logger;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.Show;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityResource;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.efestival.model.FoodActivity;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.CalendarActivity;
import com.dx.gui.CalendarEventListener;
import com.dx.gui.CalendarEventProducer;
import com.dx.gui.DXDefaultMutableTreeNode;
import com.dx.treetable.AbstractTreeTableModel;
import com.dx.treetable.JTreeTable;
import com.dx.treetable.TreeTableModel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Three roles meet here: as a ProjectListener it rebuilds both trees in projectChanged, as a
 * CalendarEventProducer it answers hasEvent and getColor from origRoot, and as a
 * DataObjectContainer it is passed to every DataObject.load and receives the objectsAdded,
 * objectsRemoved and objectsChanged callbacks.
 */
public class ActivityTreeModel extends AbstractTreeTableModel implements ProjectListener, CalendarEventProducer, DataObjectContainer {
    /**
     * Stays null until setTree. sort, sortNode and expandRoot check it; expand, collaps, getRow,
     * getExpandedPaths and firePathChanged use it without a check.
     */
    private ActivityTree tree;

    /**
     * Each value picks one builder in buildModel; sal has no case of its own and is served by the
     * default branch.
     */
    public enum ModelType {
        show, artist, sal, day, function
    }

    ;

    /**
     * Only the show layout is filtered by updateFiltering; in every other layout the shown root is
     * origRoot itself. A change here takes effect at the next buildModel.
     */
    private ModelType modelType = ModelType.show;

    /**
     * Column 0 holds the tree and column 1 the timeline; the column count and names come straight
     * from this array.
     */
    protected static String[] columnNames = {"Aktiviteter", "Tidslinje"};
    /**
     * Giving column 0 the type TreeTableModel.class is what makes the JTreeTable render the tree
     * in that column; getValueAt returns the ActivityTreeNode itself for column 1.
     */
    protected static Class[] columnTypes = {TreeTableModel.class, String.class};

    /**
     * The full tree as last built by buildModel. In the show layout the shown root is a filtered
     * copy, so this tree and root are different objects, and add and remove keep both in step.
     */
    private TreeNode origRoot;
    /** The origRoot nodes that remove took out, with their subtrees, by user object; add puts them back. */
    private HashMap<Object, DXDefaultMutableTreeNode> removedOrigNodes = new HashMap<Object, DXDefaultMutableTreeNode>();
    /**
     * Filters are combined with OR: a node is copied into the shown tree if any one filter matches
     * it. With no filters, the show layout shows only its root.
     */
    private ArrayList<ActivityTreeFilter> filters = new ArrayList<ActivityTreeFilter>();

    /**
     * Orders nodes by the natural order of their user objects, so every user object compared must
     * be Comparable; when two compare equal, nameComparator decides.
     */
    private Comparator dateComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            Comparable n1 = (Comparable) ((DXDefaultMutableTreeNode) o1).getUserObject();
            Comparable n2 = (Comparable) ((DXDefaultMutableTreeNode) o2).getUserObject();
            // A tie, for example two shows at the same date and time, falls through to the name
            // order, so the result is stable and repeatable.
            int result = n1.compareTo(n2);
            return result != 0 ? result : nameComparator.compare(o1, o2);
        }
    };

    /**
     * Name order, with one type rule checked first: a Show always sorts before an Activity
     * whatever their names. Any other pair is compared on getTreeName without regard to case.
     */
    private Comparator nameComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            ActivityTreeNode n1 = (ActivityTreeNode) ((DXDefaultMutableTreeNode) o1).getUserObject();
            ActivityTreeNode n2 = (ActivityTreeNode) ((DXDefaultMutableTreeNode) o2).getUserObject();
            if (n1 instanceof Activity && n2 instanceof Show) {
                return 1;
            } else if (n1 instanceof Show && n2 instanceof Activity) {
                return -1;
            } else {
                return Util.compareToIgnoreCase(n1.getTreeName(), n2.getTreeName());
            }
        }
    };

    /**
     * The last order chosen by sortByDate or sortByName. sort() and objectsChanged reuse it, so a
     * resort after a database change keeps the user's choice.
     */
    private Comparator currentComparator = dateComparator;
    /**
     * Notified in registration order by fireEventsChanged whenever a removed, added or changed
     * object alters a calendar day.
     */
    private ArrayList<CalendarEventListener> calendarEventListeners = new ArrayList<CalendarEventListener>();

    /**
     * The shown root starts as null. The first build always uses the show layout because modelType
     * still has its default. The project listener added here is removed again in cleanup.
     */
    public ActivityTreeModel() {
        super(null);
        origRoot = buildModel();
        updateFiltering();
        ProjectSelectionManager.getInstance().addProjectListener(this);
    }

    /**
     * Rebuilds the shown root from origRoot. It does nothing while origRoot is null, which happens
     * when no project is selected or a build failed.
     */
    public void updateFiltering() {
        if (origRoot != null) {
            if (modelType == ModelType.show) {
                DXDefaultMutableTreeNode mutableRoot = (DXDefaultMutableTreeNode) origRoot;
                // The new root wraps the same user object as origRoot, so when add looks up this
                // parent in origRoot it finds origRoot itself as the matching parent.
                setRoot(new DXDefaultMutableTreeNode(mutableRoot.getUserObject()));
                for (int i = 0; i < mutableRoot.getChildCount(); i++) {
                    DXDefaultMutableTreeNode treeNode = (DXDefaultMutableTreeNode) mutableRoot.getChildAt(i);
                    // The filters are tried in list order, and the break below stops at the first
                    // match, so a node that matches several filters is copied only once.
                    for (int j = 0; j < filters.size(); j++) {
                        ActivityTreeFilter activityTreeFilter = filters.get(j);
                        if (activityTreeFilter.matches(treeNode)) {
                            DXDefaultMutableTreeNode newNode = new DXDefaultMutableTreeNode(treeNode.getUserObject());
                            add((DXDefaultMutableTreeNode) root, newNode);
                            // Only the second level is copied, and each child is tested against
                            // the filters on its own; the children of these children never reach
                            // the shown tree in this layout.
                            for (int x = 0; x < treeNode.getChildCount(); x++) {
                                DXDefaultMutableTreeNode childNode = (DXDefaultMutableTreeNode) treeNode.getChildAt(x);
                                for (int k = 0; k < filters.size(); k++) {
                                    ActivityTreeFilter treeFilter = filters.get(k);
                                    if (treeFilter.matches(childNode)) {
                                        // Going through add rather than a plain insert fires the
                                        // insertion event, and add's contains check keeps origRoot
                                        // from getting a second copy of a child it already holds.
                                        add(newNode, new DXDefaultMutableTreeNode(childNode.getUserObject()));
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            } else {
                // The other layouts are not filtered: the full built tree is shown as it is, so
                // edits to root are edits to origRoot.
                setRoot(this.origRoot);
            }
            expandRoot();
        }
    }

    /**
     * Undoes the registrations made by the constructor and by the loads in the builders; call it
     * when the model is discarded.
     */
    public void cleanup() {
        DatabaseWatcher.getInstance().release(this);
        ProjectSelectionManager.getInstance().removeProjectListener(this);
    }

    /**
     * Each call rebuilds the whole shown tree at once, so adding n filters one by one rebuilds it
     * n times.
     */
    public void addFilter(ActivityTreeFilter filter) {
        filters.add(filter);
        updateFiltering();
    }

    /**
     * Depth-first search for node below root, matched by equals on the user objects. It returns
     * the nodes from root down to the match, or null when there is none. Every user object on the
     * way must be non-null, because equals is called on it.
     */
    public Object[] findPath(DXDefaultMutableTreeNode root, ActivityTreeNode node) {
        if (root.getUserObject().equals(node)) {
            return new Object[]{root};
        }

        if (root.getChildCount() > 0) {
            int count = root.getChildCount();
            for (int i = 0; i < count; i++) {
                Object[] res = findPath((DXDefaultMutableTreeNode) root.getChildAt(i), node);
                if (res != null) {
                    Object[] ret = new Object[res.length + 1];
                    // Example: root R has children A and B, and B has child C. Searching R for C's
                    // object, A gives null and B gives [B, C], and R is put in front to give [R,
                    // B, C].
                    System.arraycopy(res, 0, ret, 1, res.length);
                    ret[0] = root;
                    return ret;
                }
            }
        }
        return null;
    }

    /**
     * Looks for parent in the shown tree only and does nothing if it is not there; it fires a
     * change event for the child that holds node and does not touch origRoot.
     */
    public void updateChangeNode(ActivityTreeNode parent, ActivityTreeNode node) {
        Object[] path = findPath((DXDefaultMutableTreeNode) getRoot(), parent);
        if (path == null) {
            return;
        }
        DXDefaultMutableTreeNode parentNode = (DXDefaultMutableTreeNode) path[path.length - 1];
        int count = parentNode.getChildCount();
        int ind = -1;
        Object childNodeObject = null;
        // The loop does not stop at a match, so if several children hold equal objects, the index
        // of the last one is reported.
        for (int i = 0; i < count; i++) {
            if (((DXDefaultMutableTreeNode) parentNode.getChildAt(i)).getUserObject().equals(node)) {
                ind = i;
                childNodeObject = parentNode.getChildAt(i);
            }
        }

        fireTreeNodesChanged(this, path, new int[]{ind}, new Object[]{childNodeObject});
    }

    /**
     * Appends a new node for node under parent in the shown tree only; origRoot gets nothing,
     * unlike add. It also sets parent as the model parent of node.
     */
    public void updateAddNode(ActivityTreeNode parent, ActivityTreeNode node) {
        Object[] path = findPath((DXDefaultMutableTreeNode) getRoot(), parent);
        if (path == null) {
            return;
        }
        DXDefaultMutableTreeNode parentNode = (DXDefaultMutableTreeNode) path[path.length - 1];
        DXDefaultMutableTreeNode newNode = new DXDefaultMutableTreeNode(node);
        parentNode.insert(newNode, parentNode.getChildCount());
        node.setParent(parent);

        // The node was appended, so its index is the new child count minus one; for example, a
        // parent that had 3 children reports index 3.
        int ind = parentNode.getChildCount() - 1;

        fireTreeNodesInserted(this, path, new int[]{ind}, new Object[]{newNode});
    }

    /**
     * Collects the paths of parent and of every expanded node below it. The recursion only enters
     * nodes that are expanded, so the subtree of a collapsed node is not visited.
     */
    private void getExpandedPaths(DXDefaultMutableTreeNode parent, ArrayList<TreePath> paths) {
        TreePath path = new TreePath(parent.getPath());
        if (tree.getView().getTree().isExpanded(path)) {
            paths.add(path);
            for (int i = 0; i < parent.getChildCount(); i++) {
                getExpandedPaths((DXDefaultMutableTreeNode) parent.getChildAt(i), paths);
            }
        }
    }

    /**
     * Stores date order as the current order before sorting, so later calls to sort() and
     * objectsChanged keep using it.
     */
    public void sortByDate() {
        currentComparator = dateComparator;
        sort((DXDefaultMutableTreeNode) root, currentComparator);
    }

    /**
     * Stores name order as the current order, then resorts the whole shown tree.
     */
    public void sortByName() {
        currentComparator = nameComparator;
        sort((DXDefaultMutableTreeNode) root, currentComparator);
    }

    /**
     * Does nothing until a view is set. Selection events are turned off while the nodes are taken
     * out and put back, and finally turns them on again even if sorting throws.
     */
    private void sort(DXDefaultMutableTreeNode node, Comparator comparator) {
        if (tree != null) {
            try {
                tree.setFireSelection(false);
                sortNode(node, comparator);
            } finally {
                tree.setFireSelection(true);
            }
        }
    }

    /**
     * Sorts node's subtree in place with the given order. Because the children are removed and
     * re-added, the view loses its expansion and selection, so both are recorded first and put
     * back at the end.
     */
    private void sortNode(DXDefaultMutableTreeNode node, Comparator comparator) {
        if (tree != null) {
            int selectedRow = tree.getSelectedRow();
            // The selected row is resolved to its tree node now, while the row still points at it;
            // after the reordering the same row number may show another node.
            Object selectedObject = selectedRow >= 0 && tree.getTree().getPathForRow(selectedRow) != null ? tree.getTree().getPathForRow(selectedRow).getLastPathComponent() : null;
            ArrayList<TreePath> expandedPaths = new ArrayList<TreePath>();
            // The paths are taken before any removal. They stay valid afterwards because the same
            // node objects are added back, only in a different order.
            getExpandedPaths(node, expandedPaths);
            ArrayList<DXDefaultMutableTreeNode> list = new ArrayList<DXDefaultMutableTreeNode>();
            for (int i = 0; i < node.getChildCount(); i++) {
                DXDefaultMutableTreeNode child = (DXDefaultMutableTreeNode) node.getChildAt(i);
                list.add(child);
                // Each child's own subtree is sorted before this level is reordered, so the whole
                // subtree below node is sorted depth-first.
                sortNode(child, comparator);
            }
            Collections.sort(list, comparator);
            // The count is read once, and index 0 is removed each time because every removal
            // shifts the remaining children down; for example, 3 children take three removals at
            // index 0.
            int children = node.getChildCount();
            for (int i = 0; i < children; i++) {
                // remove also takes the equal node out of origRoot and parks it in
                // removedOrigNodes.
                remove((DXDefaultMutableTreeNode) node.getChildAt(0));
            }
            for (int i = 0; i < list.size(); i++) {
                DXDefaultMutableTreeNode child = list.get(i);
                // In the show layout, add puts each parked origRoot subtree back under its
                // origRoot parent, so origRoot ends up in the same new order without losing
                // grandchildren.
                add(node, child);
            }
            // The removal events collapse the moved nodes in the view, so each path recorded above
            // is expanded again.
            for (int i = 0; i < expandedPaths.size(); i++) {
                tree.getView().getTree().expandPath(expandedPaths.get(i));
            }
            if (selectedObject != null) {
                // Looks the node up again by its user object across the whole shown tree, so the
                // selection follows the object even after it has moved.
                DXDefaultMutableTreeNode path = findPath(((DXDefaultMutableTreeNode) selectedObject).getUserObject());
                if (path != null) {
                    TreePath selectionPath = new TreePath(path.getPath());
                    // The tree dropped its selection with the removed node; put back there, the table follows.
                    tree.getTree().setSelectionPath(selectionPath);
                    int row = tree.getTree().getRowForPath(selectionPath);
                    // The tree-table keeps a row selection of its own, so the row of the restored
                    // path is selected there too.
                    tree.getSelectionModel().setSelectionInterval(row, row);
                }
            }
        }
    }

    /**
     * Releases this model from DatabaseWatcher before building, because each builder loads its
     * data with this as the container again. It returns null when no project tree can be built.
     */
    public DXDefaultMutableTreeNode buildModel() {
        DatabaseWatcher.getInstance().release(this);
        switch (modelType) {
            case show:
                return buildShowModel();
            case artist:
                return buildArtistModel();
            case day:
                return buildDayModel();
            case function:
                return buildFunctionModel();
            default:
                return buildSalModel();
        }
    }

    /**
     * Only stores the layout; the trees are not rebuilt until buildModel runs again, as it does in
     * projectChanged.
     */
    public void setModelType(ModelType modelType) {
        this.modelType = modelType;
    }

    /**
     * Bygger opp treet med saler og tilhørende forestillinger og aktiviteter.
     */
    private DXDefaultMutableTreeNode buildSalModel() {
        try {
            Connection.getInstance().getPartner();
            List<Ordre> ordreList = null;
            List<Show> shows = null;
            List<Activity> activities = null;
            Long pid = Connection.getInstance().getPartner().getPartnerID();
            Ordre selectedOrdre = ProjectSelectionManager.getInstance().getOrdre();
            // Without a selected project there is no tree, and origRoot becomes null.
            if (selectedOrdre == null) {
                return null;
            }
            // Loads the order again, limited to the current partner, so an order that does not
            // belong to this partner gives no tree.
            ordreList = Ordre.load(Ordre.class, "SELECT * FROM ordre WHERE p_id = ? and id = ? ORDER BY navn", new Object[]{pid, selectedOrdre.getOrdreID()});
            if (ordreList == null || ordreList.size() == 0) {
                return null;
            }
            Ordre ordre = ordreList.get(0);

            DXDefaultMutableTreeNode newroot = new DXDefaultMutableTreeNode(ordre);

            // Only the partner's halls marked for calendar display become children of the root,
            // each as one node.
            List<Sal> saler = DataObject.load(Sal.class, this, "select * from Sal where p_id = ? and kalender_visning is true", new Object[]{pid});
            for (int i = 0; i < saler.size(); i++) {
                Sal sal = saler.get(i);
                DXDefaultMutableTreeNode node = new DXDefaultMutableTreeNode(sal);
                newroot.add(node);

                // Shows are matched to a hall through the hall version they use, and only shows
                // that have a sale row are joined in.
                shows = DataObject.load(Show.class, this,
                        "select ixshow.*, ixshow_sale.* from ixshow, ixshow_sale, salversjon where ixshow.ordre_id = ? and ixshow.frs_id = ixshow_sale.ixshow_id and ixshow.salversjon_id = salversjon.id and salversjon.sal_id = ?",
                        new Object[]{selectedOrdre.getOrdreID(), sal.getId()});
                for (int j = 0; j < shows.size(); j++) {
                    Show show = shows.get(j);
                    DXDefaultMutableTreeNode showNode = new DXDefaultMutableTreeNode(show);
                    node.add(showNode);

                    // One query per show, for the regular activities of that show in this hall.
                    List<Activity> showActivities = DataObject.load(Activity.class, this,
                            "select * from aktivitet where frs_id = ? and sal_id = ? and type = 'vanlig'", new Object[]{show.getShowID(), sal.getId()});
                    for (int k = 0; k < showActivities.size(); k++) {
                        Activity activity = showActivities.get(k);
                        showNode.add(new DXDefaultMutableTreeNode(activity));
                    }
                }

                // Regular activities of the order that belong to this hall but to no show are
                // appended after the hall's shows.
                activities = DataObject.load(Activity.class, this,
                        "select * from aktivitet where ordre_id = ? and sal_id = ? and type = 'vanlig' and frs_id is null", new Object[]{selectedOrdre.getOrdreID(), sal.getId()});
                for (int j = 0; j < activities.size(); j++) {
                    Activity activity = activities.get(j);
                    DXDefaultMutableTreeNode activityNode = new DXDefaultMutableTreeNode(activity);
                    node.add(activityNode);
                }
            }

            return newroot;
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
            return null;
        }
    }

    /**
     * Groups the project's activities by function: each function becomes a child of the root, with
     * the activities linked to it below.
     */
    private DXDefaultMutableTreeNode buildFunctionModel() {
        try {
            if (!ProjectSelectionManager.getInstance().isProjectOpen()) {
                return null;
            }

            Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
            DXDefaultMutableTreeNode root = new DXDefaultMutableTreeNode(ordre);
            HashMap<Function, List<Activity>> map = new HashMap<Function, List<Activity>>();
            // The partner ID and the order ID fill the parameters of the shared base query and of
            // the added order condition; rows come ordered by function name and then start time.
            List<ActivityFunction> activityFunctions = DataObject.load(ActivityFunction.class, ActivityFunction.DEFAULT_SQL + " and akt.ordre_id = ? order by fun.navn, akt.tid_fra", new Object[]{Connection.getInstance().getPartner().getPartnerID(), ordre.getOrdreID()});
            for (int i = 0; i < activityFunctions.size(); i++) {
                ActivityFunction activityFunction = activityFunctions.get(i);
                // An activity linked to several functions is added to the list of each, so it
                // shows up under each of those function nodes.
                List<Activity> activityList = map.get(activityFunction.getFunksjon());
                if (activityList == null) {
                    activityList = new ArrayList<Activity>();
                    map.put(activityFunction.getFunksjon(), activityList);
                }
                activityList.add(activityFunction.getAktivitet());
            }

            // The functions come out in HashMap key order, so the name order of the query is not
            // kept at this level; the activities keep their start time order within each function.
            Set<Function> functions = map.keySet();
            for (Iterator<Function> functionIterator = functions.iterator(); functionIterator.hasNext(); ) {
                Function function = functionIterator.next();

                DXDefaultMutableTreeNode node = new DXDefaultMutableTreeNode(new DummyFunctionNode(function));
                root.add(node);
                List<Activity> activities = map.get(function);
                for (int i = 0; i < activities.size(); i++) {
                    Activity activity = activities.get(i);
                    node.add(new DXDefaultMutableTreeNode(activity));
                }
            }
            return root;
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
            return null;
        }
    }

    /**
     * Builds one node per artist linked to the project, each with that artist's shows and
     * activities below it.
     */
    private DXDefaultMutableTreeNode buildArtistModel() {
        try {
            Connection.getInstance().getPartner();
            List<Ordre> ordreList = null;
            List<Show> shows = null;
            List<Activity> activities = null;
            List<TransportActivity> transportActivities = null;
            List<Artist> artists = null;
            Long pid = Connection.getInstance().getPartner().getPartnerID();
            Ordre selectedOrdre = ProjectSelectionManager.getInstance().getOrdre();
            if (selectedOrdre == null) {
                return null;
            }
            ordreList = Ordre.load(Ordre.class, "SELECT * FROM ordre WHERE p_id = ? and id = ? ORDER BY navn", new Object[]{pid, selectedOrdre.getOrdreID()});
            if (ordreList == null || ordreList.size() == 0) {
                return null;
            }
            Ordre ordre = ordreList.get(0);

            // Artists are joined to the project through artist_prosjekt; the null check below
            // leaves the root without children when nothing is returned.
            artists = DataObject.load(Artist.class, this, "select artist.* from artist, artist_prosjekt where artist_prosjekt.prosjekt_id = ? and artist_prosjekt.artist_id = artist.id", new Object[]{selectedOrdre.getOrdreID()});
            DXDefaultMutableTreeNode newroot = new DXDefaultMutableTreeNode(ordre);
            if (artists != null) {
                for (int i = 0; i < artists.size(); i++) {
                    Artist artist = artists.get(i);
                    DXDefaultMutableTreeNode node = new DXDefaultMutableTreeNode(artist);
                    newroot.add(node);

                    // The shows here are leaves: their activities are not loaded under them in
                    // this layout.
                    shows = DataObject.load(Show.class, this,
                            "select ixshow.*, ixshow_sale.* from ixshow, ixshow_sale, artist_show where ixshow.ordre_id = ? and ixshow.frs_id = ixshow_sale.ixshow_id and ixshow.frs_id = artist_show.frs_id and artist_show.artist_id = ?",
                            new Object[]{selectedOrdre.getOrdreID(), artist.getId()});
                    for (int j = 0; j < shows.size(); j++) {
                        Show show = shows.get(j);
                        DXDefaultMutableTreeNode showNode = new DXDefaultMutableTreeNode(show);
                        node.add(showNode);
                    }

                    // Under each artist the children come in this order: shows, then regular, then
                    // transport, then meal activities.
                    activities = DataObject.load(Activity.class, this,
                            "select * from aktivitet where ordre_id = ? and artist_id = ? and type = 'vanlig'", new Object[]{selectedOrdre.getOrdreID(), artist.getId()});
                    for (int j = 0; j < activities.size(); j++) {
                        Activity activity = activities.get(j);
                        DXDefaultMutableTreeNode activityNode = new DXDefaultMutableTreeNode(activity);
                        node.add(activityNode);
                    }

                    transportActivities = DataObject.load(TransportActivity.class, this,
                            "select * from aktivitet where ordre_id = ? and artist_id = ? and type = 'transport'",
                            new Object[]{selectedOrdre.getOrdreID(), artist.getId()});
                    for (int j = 0; j < transportActivities.size(); j++) {
                        Activity activity = transportActivities.get(j);
                        DXDefaultMutableTreeNode activityNode = new DXDefaultMutableTreeNode(activity);
                        node.add(activityNode);
                    }

                    List<FoodActivity> foodActivities = DataObject.load(FoodActivity.class, this,
                            "select * from aktivitet where ordre_id = ? and artist_id = ? and type = 'bespisning'",
                            new Object[]{selectedOrdre.getOrdreID(), artist.getId()});
                    for (int j = 0; j < foodActivities.size(); j++) {
                        Activity activity = foodActivities.get(j);
                        DXDefaultMutableTreeNode activityNode = new DXDefaultMutableTreeNode(activity);
                        node.add(activityNode);
                    }
                }
            }
            return newroot;
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
            return null;
        }
    }

    /**
     * Builds the default layout: the order at the root, its shows below it, each show's activities
     * below that, and after the shows the activities of the order that have no show.
     */
    private DXDefaultMutableTreeNode buildShowModel() {
        try {
            Connection.getInstance().getPartner();
            List<Ordre> ordreList = null;
            List<Show> shows = null;
            List<Activity> activities = null;
            List<FoodActivity> foodActivities = null;
            List<ActivityResource> activityResources = null;
            List<TransportActivity> transportActivities = null;
            Long pid = Connection.getInstance().getPartner().getPartnerID();
            Ordre selectedOrdre = ProjectSelectionManager.getInstance().getOrdre();
            if (selectedOrdre == null) {
                return null;
            }
            ordreList = Ordre.load(Ordre.class, "SELECT * FROM ordre WHERE p_id = ? and id = ? ORDER BY navn", new Object[]{pid, selectedOrdre.getOrdreID()});
            if (ordreList == null || ordreList.size() == 0) {
                return null;
            }
            Ordre ordre = ordreList.get(0);
            DXDefaultMutableTreeNode newroot = new DXDefaultMutableTreeNode(ordre);

            // The LEFT JOIN keeps shows that have no sale row, unlike the hall and artist layouts.
            shows = Show.load(Show.class, this, "SELECT * FROM ixshow LEFT JOIN ixshow_sale ON ixshow.frs_id = ixshow_sale.ixshow_id WHERE ixshow.ordre_id = ? ORDER BY dato, kl", new Object[]{selectedOrdre.getOrdreID()});
            // All activities of the order are loaded in three queries, one per type, instead of
            // one query per show; they are matched to their shows in memory below.
            activities = Activity.load(Activity.class, this, "SELECT * FROM aktivitet WHERE partner_id = ? and type = 'vanlig' and ordre_id = ? ORDER BY tid_fra, navn", new Object[]{pid, selectedOrdre.getOrdreID()});
            transportActivities = DataObject.load(TransportActivity.class, this,
                    "SELECT * FROM aktivitet WHERE partner_id = ? and type = 'transport' and ordre_id = ? ORDER BY tid_fra, navn",
                    new Object[]{pid, selectedOrdre.getOrdreID()});
            foodActivities = DataObject.load(FoodActivity.class, this,
                    "SELECT * FROM aktivitet WHERE partner_id = ? and type = 'bespisning' and ordre_id = ? ORDER BY tid_fra, navn",
                    new Object[]{pid, selectedOrdre.getOrdreID()});
            activityResources = ActivityResource.load(ActivityResource.class, ActivityResource.DEFAULT_SQL, new Object[]{pid});

            ListMap<Long, Show> showMap = new ListMap<Long, Show>();
            // activityShowMap groups activities by the show ID they point to, and activityOrderMap
            // groups the activities that have no show by their order ID.
            ListMap<Long, Activity> activityShowMap = new ListMap<Long, Activity>();
            ListMap<Long, Activity> activityOrderMap = new ListMap<Long, Activity>();
            ListMap<Long, ActivityResource> activityResourceMap = new ListMap<Long, ActivityResource>();

            if (shows != null) {
                for (Show s : shows) {
                    showMap.put(s.getOrdreID() > 0 ? s.getOrdreID() : -1, s);
                }
            }
            if (foodActivities != null) {
                for (int i = 0; i < foodActivities.size(); i++) {
                    Activity foodActivity = foodActivities.get(i);
                    if (foodActivity.getFrsId() != null) {
                        activityShowMap.put(foodActivity.getFrsId(), foodActivity);
                    } else {
                        activityOrderMap.put(foodActivity.getOrdreId(), foodActivity);
                    }
                }
            }

            if (activities != null) {
                for (Activity a : activities) {
                    if (a.getFrsId() != null) {
                        activityShowMap.put(a.getFrsId(), a);
                    } else {
                        // An activity without an order ID is stored under -1. Only the selected
                        // order's ID is read back at the end, so such activities are not placed in
                        // the tree.
                        activityOrderMap.put(a.getOrdreId() != null ? a.getOrdreId() : -1, a);
                    }
                }
            }
            if (transportActivities != null) {
                for (TransportActivity a : transportActivities) {
                    if (a.getFrsId() != null) {
                        activityShowMap.put(a.getFrsId(), a);
                    } else {
                        activityOrderMap.put(a.getOrdreId() != null ? a.getOrdreId() : -1, a);
                    }
                }
            }
            if (activityResources != null) {
                for (ActivityResource ar : activityResources) {
                    activityResourceMap.put(ar.getAktivitet().getId(), ar);
                }
            }

            if (shows != null) {
                for (Show s : shows) {
                    // The model objects are linked to their parents here as well, not only the
                    // tree nodes: each show points to the order and each activity to its show.
                    s.setParent(ordre);
                    DXDefaultMutableTreeNode showNode = new DXDefaultMutableTreeNode(s);
                    newroot.add(showNode);

                    // frsId on an activity holds the show ID, so the activities grouped above are
                    // read back here by getShowID.
                    List<Activity> showActivities = activityShowMap.get(s.getShowID());
                    if (showActivities != null) {
                        for (Activity a : showActivities) {
                            a.setParent(s);
                            DXDefaultMutableTreeNode activityNode = new DXDefaultMutableTreeNode(a);
                            showNode.add(activityNode);
                        }
                    }
                }
            }

            // Activities without a show are added after all the shows, as direct children of the
            // root.
            List<Activity> orderActivities = activityOrderMap.get(ordre.getOrdreID());
            if (orderActivities != null) {
                for (Activity activity : orderActivities) {
                    activity.setParent(ordre);
                    DXDefaultMutableTreeNode activityNode = new DXDefaultMutableTreeNode(activity);
                    newroot.add(activityNode);
                }
            }

            return newroot;
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
            return null;
        }
    }

    /**
     * Like the show layout without meal activities, but with a day node per date between the root
     * and the shows and order-level activities.
     */
    private DXDefaultMutableTreeNode buildDayModel() {
        try {
            List<Ordre> ordreList = null;
            List<Show> shows = null;
            List<Activity> activities = null;
            List<ActivityResource> activityResources = null;
            List<TransportActivity> transportActivities = null;
            Long pid = Connection.getInstance().getPartner().getPartnerID();
            Ordre selectedOrdre = ProjectSelectionManager.getInstance().getOrdre();
            if (selectedOrdre == null) {
                return null;
            }
            ordreList = Ordre.load(Ordre.class, "SELECT * FROM ordre WHERE p_id = ? and id = ? ORDER BY navn", new Object[]{pid, selectedOrdre.getOrdreID()});
            if (ordreList == null || ordreList.size() == 0) {
                return null;
            }
            Ordre ordre = ordreList.get(0);
            DXDefaultMutableTreeNode newroot = new DXDefaultMutableTreeNode(ordre);

            shows = Show.load(Show.class, this, "SELECT * FROM ixshow LEFT JOIN ixshow_sale ON ixshow.frs_id = ixshow_sale.ixshow_id WHERE ixshow.ordre_id = ? ORDER BY dato, kl", new Object[]{selectedOrdre.getOrdreID()});
            activities = Activity.load(Activity.class, this, "SELECT * FROM aktivitet WHERE partner_id = ? and type = 'vanlig' and ordre_id = ? ORDER BY tid_fra, navn", new Object[]{pid, selectedOrdre.getOrdreID()});
            transportActivities = DataObject.load(TransportActivity.class, this,
                    "SELECT * FROM aktivitet WHERE partner_id = ? and type = 'transport' and ordre_id = ? ORDER BY tid_fra, navn",
                    new Object[]{pid, selectedOrdre.getOrdreID()});
            activityResources = ActivityResource.load(ActivityResource.class, ActivityResource.DEFAULT_SQL, new Object[]{pid});

            // Maps each date to its day node, so items that share a date share one node.
            HashMap<Date, DXDefaultMutableTreeNode> dayMap = new HashMap<Date, DXDefaultMutableTreeNode>();

            ListMap<Long, Show> showMap = new ListMap<Long, Show>();
            ListMap<Long, Activity> activityShowMap = new ListMap<Long, Activity>();
            ListMap<Long, Activity> activityOrderMap = new ListMap<Long, Activity>();
            ListMap<Long, ActivityResource> activityResourceMap = new ListMap<Long, ActivityResource>();

            if (shows != null) {
                for (Show s : shows) {
                    showMap.put(s.getOrdreID() > 0 ? s.getOrdreID() : -1, s);
                }
            }
            if (activities != null) {
                for (Activity a : activities) {
                    if (a.getFrsId() != null) {
                        activityShowMap.put(a.getFrsId(), a);
                    } else {
                        activityOrderMap.put(a.getOrdreId() != null ? a.getOrdreId() : -1, a);
                    }
                }
            }
            if (transportActivities != null) {
                for (TransportActivity a : transportActivities) {
                    if (a.getFrsId() != null) {
                        activityShowMap.put(a.getFrsId(), a);
                    } else {
                        activityOrderMap.put(a.getOrdreId() != null ? a.getOrdreId() : -1, a);
                    }
                }
            }
            if (activityResources != null) {
                for (ActivityResource ar : activityResources) {
                    activityResourceMap.put(ar.getAktivitet().getId(), ar);
                }
            }

            if (shows != null) {
                for (Show s : shows) {
                    s.setParent(ordre);
                    DXDefaultMutableTreeNode showNode = new DXDefaultMutableTreeNode(s);

                    // The date from Util.ensureDate is the key, so shows whose converted dates are
                    // equal land under the same day node.
                    Date date = Util.ensureDate(s.getDato());
                    DXDefaultMutableTreeNode dayNode = dayMap.get(date);
                    if (dayNode == null) {
                        // Day nodes are added in the order their dates are first met. Show days
                        // come first in show date order, and a day that has only order-level
                        // activities is added after them.
                        dayNode = new DXDefaultMutableTreeNode(new DayTreeNode(date));
                        newroot.add(dayNode);
                        dayMap.put(date, dayNode);
                    }
                    dayNode.add(showNode);

                    // A show's activities stay under the show, whatever their own dates are.
                    List<Activity> showActivities = activityShowMap.get(s.getShowID());
                    if (showActivities != null) {
                        for (Activity a : showActivities) {
                            a.setParent(s);
                            DXDefaultMutableTreeNode activityNode = new DXDefaultMutableTreeNode(a);
                            showNode.add(activityNode);
                        }
                    }
                }
            }

            List<Activity> orderActivities = activityOrderMap.get(ordre.getOrdreID());
            if (orderActivities != null) {
                for (Activity activity : orderActivities) {
                    activity.setParent(ordre);
                    DXDefaultMutableTreeNode activityNode = new DXDefaultMutableTreeNode(activity);

                    // Order-level activities are grouped by their start date, and reuse a show's
                    // day node when the dates are equal.
                    Date date = Util.ensureDate(activity.getActivityStart());
                    DXDefaultMutableTreeNode dayNode = dayMap.get(date);
                    if (dayNode == null) {
                        dayNode = new DXDefaultMutableTreeNode(new DayTreeNode(date));
                        newroot.add(dayNode);
                        dayMap.put(date, dayNode);
                    }
                    dayNode.add(activityNode);
                }
            }

            return newroot;
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
            return null;
        }
    }

    /**
     * Returns the user object of a tree node as an ActivityTreeNode; if the cast fails, it logs
     * the value and returns null.
     */
    private ActivityTreeNode getActivity(Object node) {
        DXDefaultMutableTreeNode treeNode = null;

        try {
            treeNode = (DXDefaultMutableTreeNode) node;
            return (ActivityTreeNode) treeNode.getUserObject();
        } catch (Exception e) {
            Logger.log(Logger.LogType.ERROR, "not a node: " + node);
            return null;
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Class getColumnClass(int column) {
        return columnTypes[column];
    }

    /**
     * Column 0 gets a fixed text, because the tree renderer draws that column; column 1 gets the
     * node's ActivityTreeNode, and any other column gets null.
     */
    public Object getValueAt(Object node, int column) {
        ActivityTreeNode a = getActivity(node);
        switch (column) {
            case 0:
                return "Object";
            case 1:
                return a;
        }
        return null;
    }

    /**
     * Applies the rule below to the shown root.
     */
    public boolean canDelete() {
        return canDelete((DXDefaultMutableTreeNode) getRoot());
    }

    /**
     * Kan kun slettes om noden ikke har barn og ikke er en partner eller ordre.
     */
    public boolean canDelete(DXDefaultMutableTreeNode node) {
        return node.getChildCount() == 0 && !(node.getUserObject() instanceof Partner) && !(node.getUserObject() instanceof Ordre);
    }

    /**
     * Rebuilds for the newly selected project in the current layout. origRoot and root are both
     * set to the new tree, and updateFiltering then replaces root with a filtered copy in the show
     * layout.
     */
    public void projectChanged(Ordre ordre) {
        origRoot = root = buildModel();
        updateFiltering();
        expandRoot();
    }

    /**
     * Needs setTree to have been called; expands the view at the path of child.
     */
    public void expand(DefaultMutableTreeNode child) {
        JTreeTable view = tree.getView();
        view.getTree().expandPath(new TreePath(child.getPath()));
    }

    /**
     * Needs setTree to have been called; collapses the view at the path of child.
     */
    public void collaps(DefaultMutableTreeNode child) {
        JTreeTable view = tree.getView();
        view.getTree().collapsePath(new TreePath(child.getPath()));
    }

    /**
     * Does nothing until a view is set; the view may still be null when the deferred task runs,
     * which is checked again there.
     */
    public void expandRoot() {
        if (this.tree != null) {
            // expanderer treet litt forsenket, slik at modellen er blitt refresha
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JTreeTable view = tree.getView();
                    if (view != null) {
                        view.getTree().expandRow(0);
                        tree.repaint();
                        tree.getView().repaint();
                    }
                }
            });
        }
    }

    /**
     * Searches the shown tree, not origRoot, so an object hidden by a filter is not found.
     */
    public DXDefaultMutableTreeNode findPath(Activity activity) {
        return find((DXDefaultMutableTreeNode) this.root, activity);
    }

    /**
     * Same search for any user object; the root's own user object is never matched, because find
     * only checks children.
     */
    public DXDefaultMutableTreeNode findPath(Object object) {
        return find((DXDefaultMutableTreeNode) this.root, object);
    }

    /**
     * Depth-first in pre-order: each child is tested, then its subtree, and only then the next
     * sibling, so the first match in display order is returned. A null parent gives null.
     */
    public DXDefaultMutableTreeNode find(DXDefaultMutableTreeNode parent, Object object) {
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            DXDefaultMutableTreeNode childNode = (DXDefaultMutableTreeNode) parent.getChildAt(i);
            Object userObject = childNode.getUserObject();
            if (userObject != null && userObject.equals(object)) {
                return childNode;
            }

            DXDefaultMutableTreeNode res = find(childNode, object);
            if (res != null) {
                return res;
            }
        }

        return null;
    }

    /**
     * Connects the view; sorting, expanding and selection restoring use it from now on.
     */
    public void setTree(ActivityTree tree) {
        this.tree = tree;
    }

    /**
     * Inserts at index and fires the insertion for parent's path; unlike add, nothing is mirrored
     * into the other tree.
     */
    public void insert(DXDefaultMutableTreeNode parent, DXDefaultMutableTreeNode child, int index) {
        parent.insert(child, index);
        fireTreeNodesInserted(this, parent.getPath(), new int[]{index}, new Object[]{child});
    }

    /**
     * Looks at direct children only, comparing user objects with Util.equals.
     */
    public boolean contains(DXDefaultMutableTreeNode parent, Object userObject) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            DXDefaultMutableTreeNode child = (DXDefaultMutableTreeNode) parent.getChildAt(i);
            if (Util.equals(child.getUserObject(), userObject)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Before adding to the shown tree, this finds the node in origRoot that wraps the same user
     * object as parent. It gives that node the origRoot node that remove took out for the child's
     * user object, with its subtree (else a new leaf holding it), unless one of its direct children
     * already holds an equal object. The contains check is what stops
     * updateFiltering and sortNode from doubling origRoot. Preconditions: origRoot is not null,
     * and parent's user object is an ActivityTreeNode.
     */
    public void add(DXDefaultMutableTreeNode parent, DXDefaultMutableTreeNode child) {
        Object[] origRootPath = this.findPath((DXDefaultMutableTreeNode) origRoot, (ActivityTreeNode) parent.getUserObject());
        // When root is origRoot, as in the layouts other than show, the plain add below already
        // changes origRoot, so the mirror step is skipped.
        if (origRoot != root && origRootPath != null && origRootPath.length > 0) {
            final DXDefaultMutableTreeNode origParent = (DXDefaultMutableTreeNode) origRootPath[origRootPath.length - 1];
            if (!contains(origParent, child.getUserObject())) {
                // Taking the parked node out of the map returns the whole subtree that remove took
                // out, and a second add of the same object cannot reuse it.
                DXDefaultMutableTreeNode origChild = removedOrigNodes.remove(child.getUserObject());
                origParent.add(origChild != null ? origChild : new DXDefaultMutableTreeNode(child.getUserObject()));
            }
        }
        // The child is appended, so the index read back below is the last position.
        parent.add(child);

        int index = parent.getIndex(child);
        fireTreeNodesInserted(this, parent.getPath(), new int[]{index}, new Object[]{child});
    }

    /**
     * Maps a view row to the user object at that row; needs a view, and the row must exist.
     */
    public Object getRow(int row) {
        return ((DXDefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
    }

    /**
     * Null is ignored, so callers can pass the result of findPath directly. The path is taken
     * before removal because the removed event must name the parent as it stood. After that, the
     * first node in origRoot whose user object is equal is removed as well, found by depth-first
     * search, and kept with its subtree for add. The node must have a parent, so the root itself
     * cannot be passed.
     */
    public void remove(DXDefaultMutableTreeNode node) {
        if (node != null) {
            DXDefaultMutableTreeNode parent = (DXDefaultMutableTreeNode) node.getParent();
            // The path is taken before removal, because the removed event must name the parent as
            // it stood.
            int index = parent.getIndex(node);
            TreeNode[] pathToNode = parent.getPath();
            if (index >= 0) {
                parent.remove(index);
                fireTreeNodesRemoved(this, pathToNode, new int[]{index}, new Object[]{node});
            }

            // Searches origRoot for the same user object. In layouts where origRoot is root, the
            // node is already gone, so this finds another node with an equal object, or nothing.
            Object[] path = this.findPath((DXDefaultMutableTreeNode) this.origRoot, (ActivityTreeNode) node.getUserObject());
            if (path != null && path.length > 0) {
                DXDefaultMutableTreeNode origNode = (DXDefaultMutableTreeNode) path[path.length - 1];
                DXDefaultMutableTreeNode origParent = (DXDefaultMutableTreeNode) origNode.getParent();
                index = origParent.getIndex(origNode);
                origParent.remove(index);
                // The map is keyed by user object, so removing an equal object again replaces the
                // parked subtree.
                removedOrigNodes.put(origNode.getUserObject(), origNode);
            }
        }
    }

    /**
     * Fires a change event for node and for each of its ancestors up to, but not including, the
     * root, which has no parent. For an activity under a show, this gives one event for the
     * activity under the show and one for the show under the root.
     */
    public void firePathChanged(DXDefaultMutableTreeNode node) {
        if (node != null) {
            int selectedRow = tree.getSelectedRow();
            DXDefaultMutableTreeNode parent = (DXDefaultMutableTreeNode) node.getParent();
            if (parent != null) {
                fireTreeNodesChanged(this, parent.getPath(), new int[]{parent.getIndex(node)}, new Object[]{node});
                firePathChanged(parent);
            }
            // The events can reset the table's selection, so the row recorded at the start is
            // selected again; each level of the recursion does this for itself.
            tree.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
        }
    }

    /**
     * A date has an event when getColor finds a node on that day.
     */
    public boolean hasEvent(Date d) {
        return getColor(d) != null;
    }

    /**
     * Reads origRoot, not the shown tree, so calendar marks do not depend on the filters. There is
     * no color while no tree is built.
     */
    public Color getColor(Date d) {
        if (origRoot == null) {
            return null;
        }
        return getColor((DXDefaultMutableTreeNode) origRoot, d);
    }

    /**
     * Listeners are kept in a list, so registering the same listener twice makes it get two calls
     * per change.
     */
    public void addCalendarCacheListener(CalendarEventListener listener) {
        calendarEventListeners.add(listener);
    }

    public void removeCalendarCacheListener(CalendarEventListener listener) {
        calendarEventListeners.remove(listener);
    }

    /**
     * Tells every calendar listener that day d changed; the listeners then ask hasEvent or
     * getColor again.
     */
    private void fireEventsChanged(Date d) {
        for (int i = 0; i < calendarEventListeners.size(); i++) {
            CalendarEventListener listener = calendarEventListeners.get(i);
            listener.eventChanged(this, d);
        }
    }

    /**
     * Depth-first search that returns red for the first node, the given node included, whose start
     * converted by Util.ensureDate equals d. Every user object must be an ActivityTreeNode, and d
     * must not be null.
     */
    private Color getColor(DXDefaultMutableTreeNode node, Date d) {
        if (d.equals(Util.ensureDate(((ActivityTreeNode) node.getUserObject()).getStartDateTime()))) {
            return Color.red;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            Color color = getColor((DXDefaultMutableTreeNode) node.getChildAt(i), d);
            if (color != null) {
                return color;
            }
        }
        return null;
    }

    /**
     * Runs later on the Swing event thread, since the notice can come from another thread. Only
     * Activity and Show objects are handled; other types are skipped.
     */
    public void objectsRemoved(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    DataObject dataObject = objects.get(i);
                    if (dataObject instanceof Activity) {
                        Activity activity = (Activity) dataObject;
                        // The lookup is in the shown tree; remove accepts the null result, and
                        // also drops the equal node from origRoot.
                        DXDefaultMutableTreeNode path = findPath(activity);
                        remove(path);
                        fireEventsChanged(activity.getTidFra());
                    } else if (dataObject instanceof Show) {
                        Show show = (Show) dataObject;
                        DXDefaultMutableTreeNode path = findPath(show);
                        remove(path);
                        fireEventsChanged(show.getDato());
                    }
                }
            }
        });
    }

    /**
     * Runs on the Swing event thread. Objects already in the shown tree are skipped; new ones go
     * into origRoot, and the shown tree is then derived from it again.
     */
    public void objectsAdded(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    DataObject dataObject = objects.get(i);
                    DXDefaultMutableTreeNode path = findPath(dataObject);
                    if (path == null) {
                        try {
                            if (dataObject instanceof Activity) {
                                System.out.println(String.format("Reloaded %s", ((Activity) dataObject).getNavn()));
                                // The whole batch is passed on so that activities from the same
                                // batch are not used as anchors for positioning each other.
                                insertActivity(dataObject, objects);
                                fireEventsChanged(((Activity) dataObject).getTidFra());
                            } else if (dataObject instanceof Show) {
                                Show show = (Show) dataObject;
                                // A new show goes first among the root's children in origRoot; a
                                // later sort sets its final place.
                                insert((DXDefaultMutableTreeNode) origRoot, new DXDefaultMutableTreeNode(show), 0);
                                fireEventsChanged(show.getDato());
                            }
                        } finally {
                            // The shown tree is rebuilt from origRoot after each inserted object,
                            // and finally makes this happen even when the insertion throws.
                            updateFiltering();
                        }
                    }
                }
            }
        });
    }

    /**
     * Places a new activity in origRoot. The root's children are checked in order and the first
     * fit wins: the show whose ID matches the activity's frsId, or a root-level activity that the
     * new one compares at or before. If neither is found, the activity is appended to the root.
     */
    private void insertActivity(DataObject dataObject, List<DataObject> objects) {
        DXDefaultMutableTreeNode childNode;
        DXDefaultMutableTreeNode activityChildNode;
        Activity activity = (Activity) dataObject;
        for (int a = 0; a < origRoot.getChildCount(); a++) {
            childNode = (DXDefaultMutableTreeNode) origRoot.getChildAt(a);
            Object userObject = childNode.getUserObject();
            if (userObject instanceof Show && activity.getFrsId() != null && ((Show) userObject).getShowID().equals(activity.getFrsId())) {
                for (int b = 0; b < childNode.getChildCount(); b++) {
                    activityChildNode = (DXDefaultMutableTreeNode) childNode.getChildAt(b);
                    // Siblings from the same batch are skipped, because they may not be in their
                    // final places yet.
                    if (activityChildNode.getUserObject() instanceof Activity && !objects.contains(activityChildNode.getUserObject())) {
                        Activity childActivity = (Activity) activityChildNode.getUserObject();
                        // The new activity goes in front of the first older sibling for which the
                        // sibling compares at or before it.
                        if (childActivity.compareTo(activity) <= 0) {
                            insert(childNode, new DXDefaultMutableTreeNode(activity), b);
                            return;
                        }
                    }
                }
                // If no sibling qualifies, the activity is appended at the end of the show.
                insert(childNode, new DXDefaultMutableTreeNode(activity), childNode.getChildCount());
                return;
            } else if (userObject instanceof Activity) {
                // Root-level activities are checked in the same walk, so one that comes before the
                // matching show can take the new activity first.
                if (activity.compareTo(userObject) <= 0) {
                    insert((DXDefaultMutableTreeNode) origRoot, new DXDefaultMutableTreeNode(activity), a);
                    return;
                }
            }
        }
        insert((DXDefaultMutableTreeNode) origRoot, new DXDefaultMutableTreeNode(activity), origRoot.getChildCount());
    }

    private void insertShow(List<DataObject> objects, Activity activity, DXDefaultMutableTreeNode childNode) {
        for (int b = 0; b < childNode.getChildCount(); b++) {
            DXDefaultMutableTreeNode activityChildNode = (DXDefaultMutableTreeNode) childNode.getChildAt(b);
            if (activityChildNode.getUserObject() instanceof Activity && !objects.contains(activityChildNode.getUserObject())) {
                Activity childActivity = (Activity) activityChildNode.getUserObject();
                if (childActivity.compareTo(activity) <= 0) {
                    insert(childNode, new DXDefaultMutableTreeNode(activity), b);
                    return;
                }
            }
        }
        insert(childNode, new DXDefaultMutableTreeNode(activity), childNode.getChildCount());
    }

    /**
     * Runs on the Swing event thread. Each changed object must already be in the shown tree with a
     * parent, because getParent is called without a null check. An Activity whose show link has
     * changed is moved first; then the held object is updated, and the old parent is resorted.
     */
    public void objectsChanged(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    DataObject dataObject = objects.get(i);
                    DXDefaultMutableTreeNode node = findPath(dataObject);
                    DXDefaultMutableTreeNode parentNode = (DXDefaultMutableTreeNode) node.getParent();

                    // Find out what to do: update, remove or add new...
                    if (dataObject instanceof Activity) {
                        Activity activity = (Activity) dataObject;
                        Long frsID = activity.getFrsId();
                        // The activity no longer belongs to a show but still sits under one, so it
                        // is moved to the root level; add also mirrors the move into origRoot.
                        if (frsID == null && parentNode.getUserObject() instanceof Show) {
                            remove(node);
                            add((DXDefaultMutableTreeNode) root, new DXDefaultMutableTreeNode(activity));
                        } else if (frsID != null && !(parentNode.getUserObject() instanceof Show) || frsID != null && parentNode.getUserObject() instanceof Show && !frsID.equals(((Show) parentNode.getUserObject()).getShowID())) {
                            remove(node);
                            DXDefaultMutableTreeNode childNode;
                            DXDefaultMutableTreeNode activityChildNode;
                            showLoop:
                            for (int a = 0; a < root.getChildCount(); a++) {
                                childNode = (DXDefaultMutableTreeNode) root.getChildAt(a);
                                Object userObject = childNode.getUserObject();
                                // Only the root's direct children are checked for the target show.
                                if (userObject instanceof Show && ((Show) userObject).getShowID().equals(frsID)) {
                                    Object[] origShowPath = findPath((DXDefaultMutableTreeNode) origRoot, (Show) userObject);
                                    // insert below does not mirror into origRoot, so in the show
                                    // layout the activity's parked origRoot node, or a new one, is
                                    // added under the matching origRoot show here.
                                    if (origRoot != root && origShowPath != null) {
                                        DXDefaultMutableTreeNode origChild = removedOrigNodes.remove(activity);
                                        ((DXDefaultMutableTreeNode) origShowPath[origShowPath.length - 1]).add(origChild != null ? origChild : new DXDefaultMutableTreeNode(activity));
                                    }
                                    for (int b = 0; b < childNode.getChildCount(); b++) {
                                        activityChildNode = (DXDefaultMutableTreeNode) childNode.getChildAt(b);
                                        if (activityChildNode.getUserObject() instanceof Activity && !objects.contains(activityChildNode.getUserObject())) {
                                            Activity childActivity = (Activity) activityChildNode.getUserObject();
                                            if (childActivity.compareTo(activity) <= 0) {
                                                insert(childNode, new DXDefaultMutableTreeNode(activity), b);
                                                // The labelled break leaves both loops once the
                                                // activity is placed before an existing sibling.
                                                break showLoop;
                                            }
                                        }
                                    }
                                    // No sibling qualified, so the activity is appended to the
                                    // show; the plain break then ends the search for the show.
                                    insert(childNode, new DXDefaultMutableTreeNode(activity), childNode.getChildCount());
                                    break;
                                }
                            }
                        }
                    }
                    // Calendar listeners hear about the activity's start day; other data objects
                    // do not notify them.
                    if (dataObject instanceof CalendarActivity) {
                        fireEventsChanged(((CalendarActivity) dataObject).getActivityStart());
                    }
                    ((DataObject) node.getUserObject()).update(dataObject);
                    // The pages of the shown object take the new values, so a save keeps them.
                    if (tree != null && tree.browser != null) {
                        tree.browser.changed(dataObject);
                    }
                    // The parent read before any move is resorted with the current order, so the
                    // changed object's old siblings are in order again.
                    sort(parentNode, currentComparator);
                }
            }
        });
    }

    /**
     * Resorts the whole shown tree with whichever order was chosen last, date order by default.
     */
    public void sort() {
        sort((DXDefaultMutableTreeNode) root, currentComparator);
    }
}
