/*
 * Shows one order's shows, activities and activity functions as a three-column tree table.
 * buildModel runs the database queries on a background thread and then adds the nodes on the Swing
 * event thread. Shows go under the root. Each activity goes under the show whose ID equals its frs
 * ID, or under the root when no show matches. Each activity function goes under the activity it
 * equals. setTree must be called before clear, buildModel or get, because those methods use the
 * JTree to expand paths and to map rows to nodes. getValueAt prints names and short date-times,
 * and leaves a child's times blank when they repeat its parent's.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.gui.CalendarActivity;
import com.dx.treetable.AbstractTreeTableModel;
import com.dx.treetable.TreeTableModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ActivityTreeTableModel extends AbstractTreeTableModel implements DataObjectContainer {

    /**
     * The order most recently passed to buildModel.
     */
    private Ordre ordre;
    private JTree tree;
    /**
     * Short date plus short time in the default locale, used by getValueAt for the from and to
     * columns.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    public ActivityTreeTableModel() {

        // The root holds the plain string "root", so getValueAt renders it with toString.
        super(new DefaultMutableTreeNode("root"));
    }

    public void setTree(JTree tree) {

        this.tree = tree;
        // Expanding the root makes its children visible as rows.
        tree.expandPath(new TreePath(getRoot()));
    }

    public int getColumnCount() {

        return 3;
    }

    /**
     * Maps a visible row to the user object of that row's last path component. It returns null
     * when the index has no path, for example when it is past the last visible row.
     */
    public ActivityTreeNode get(int index) {

        TreePath path = tree.getPathForRow(index);
        if (path == null) {

            return null;
        }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        return (ActivityTreeNode) node.getUserObject();
    }

    public void clear() {

        // Each call installs a new root object. buildModel relies on this identity to detect stale
        // loads.
        setRoot(new DefaultMutableTreeNode("root"));
        tree.expandPath(new TreePath(getRoot()));
    }

    /**
     * Searches only the root's direct children for a Show with an equal ID. It returns null for a
     * null ID or when nothing matches. For example, with shows 5 and 7 under the root, frsID 7
     * returns the second child.
     */
    private DefaultMutableTreeNode getShow(Long frsID) {

        if (frsID == null) {

            return null;
        }
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {

            DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
            Object userObject = child.getUserObject();
            if (userObject instanceof Show && ((Show) userObject).getShowID().equals(frsID)) {

                return child;
            }
        }
        return null;
    }

    public void buildModel(final Ordre ordre) {

        this.ordre = ordre;
        // Unregisters this model from the DatabaseWatcher before rebuilding. The change callbacks
        // below do nothing anyway.
        DatabaseWatcher.getInstance().release(this);
        clear();
        // Captures the fresh root so the event-thread step can tell whether clear or another
        // buildModel has replaced it since.
        final Object loadRoot = getRoot();
        // A null order leaves only the empty root.
        if (ordre != null) {

            // The three queries run off the event thread so the UI stays responsive while they
            // load.
            new Thread(new Runnable() {

                public void run() {

                    try {

                        final List<Show> shows = DataObject.load(Show.class, "select ixshow.*, ixshow_sale.*, ordre.status from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id left join ordre on ixshow.ordre_id = ordre.id  where ixshow.ordre_id = ? order by dato, kl", ordre.getOrdreID());
                        final List<Activity> activities = DataObject.load(Activity.class, "select * from aktivitet where ordre_id = ? order by tid_fra", ordre.getOrdreID());
                        // Binds the partner ID first and the order ID second, matching the
                        // placeholder order of DEFAULT_SQL followed by the appended ordre_id
                        // clause.
                        final List<ActivityFunction> activityFunctions = DataObject.load(
                                ActivityFunction.class,
                                ActivityFunction.DEFAULT_SQL + " and akt.ordre_id = ?",
                                Connection.getInstance().getPartner().getPartnerID(),
                                ordre.getOrdreID());

                        // All tree mutation and insert events happen on the event thread.
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {

                                DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
                                // Drops stale results. For example, if order A is selected and
                                // then order B, A's late results find B's root and are discarded.
                                if (root != loadRoot) {

                                    return;
                                }
                                for (int i = 0; i < shows.size(); i++) {

                                    Show show = shows.get(i);
                                    DefaultMutableTreeNode node = new DefaultMutableTreeNode(show);
                                    root.add(node);
                                    // The new node was just appended, so its index is childCount -
                                    // 1.
                                    fireTreeNodesInserted(this, root.getPath(), new int[]{root.getChildCount() - 1}, new Object[]{node});
                                }
                                // Activities are placed only after all shows are added, because
                                // getShow can find only shows that are already under the root.
                                for (int i = 0; i < activities.size(); i++) {

                                    Activity activity = activities.get(i);
                                    DefaultMutableTreeNode node = getShow(activity.getFrsId());
                                    if (node != null) {

                                        DefaultMutableTreeNode child = new DefaultMutableTreeNode(activity);
                                        node.add(child);
                                        fireTreeNodesInserted(this, node.getPath(), new int[]{node.getChildCount() - 1}, new Object[]{child});

                                        addActivityFunctions(activityFunctions, activity, child);
                                    } else {

                                        // An activity with no matching show, or with a null frs
                                        // ID, is appended at the top level after the shows.
                                        DefaultMutableTreeNode child = new DefaultMutableTreeNode(activity);
                                        root.add(child);
                                        fireTreeNodesInserted(this, root.getPath(), new int[]{root.getChildCount() - 1}, new Object[]{child});
                                        addActivityFunctions(activityFunctions, activity, child);
                                    }
                                }
                                tree.expandPath(new TreePath(root));
                            }
                        });
                    } catch (DatabaseException e) {

                        // On failure the error is reported from the background thread and the tree
                        // keeps its empty root.
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }
    }

    /**
     * Scans the whole function list for each activity and appends, in list order, every function
     * whose activity equals this one. It fires one insert event per appended node.
     */
    private void addActivityFunctions(List<ActivityFunction> activityFunctions, Activity activity, DefaultMutableTreeNode child) {

        for (int j = 0; j < activityFunctions.size(); j++) {

            ActivityFunction activityFunction = activityFunctions.get(j);
            if (activityFunction.getAktivitet().equals(activity)) {

                DefaultMutableTreeNode activityFunctionNode = new DefaultMutableTreeNode(activityFunction);
                child.add(activityFunctionNode);
                fireTreeNodesInserted(this, child.getPath(), new int[]{child.getChildCount() - 1}, new Object[]{activityFunctionNode});
            }
        }
    }

    @Override
    public String getColumnName(int column) {

        // Column 0 is the name, 1 is from, and every other index is treated as to.
        switch (column) {

            case 0:
                return "Navn";
            case 1:
                return "Fra";
            default:
                return "Til";
        }
    }

    @Override
    public Class getColumnClass(int column) {

        // Column 0 is reported as the tree column; the other columns hold formatted text.
        return column == 0 ? TreeTableModel.class : String.class;
    }

    public Object getValueAt(Object node, int column) {

        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
        Object object = treeNode.getUserObject();
        // The root string and any user object that is not a CalendarActivity show its toString in
        // every column.
        if (object instanceof CalendarActivity) {

            CalendarActivity calendarActivity = (CalendarActivity) object;
            switch (column) {

                case 0:
                    return calendarActivity.getActivityDescription();
                case 1: {

                    Date start = calendarActivity.getActivityStart();
                    if (start != null) {

                        // The start is blanked only when the parent is a CalendarActivity with an
                        // equal start and an equal end. For example, a 10:00–12:00 function under
                        // a 10:00–12:00 activity shows blank from and to. If only its end differs,
                        // both are shown.
                        if ((treeNode.getParent() != null) && (((DefaultMutableTreeNode) treeNode.getParent()).getUserObject() instanceof CalendarActivity)) {

                            Date parentStart = ((CalendarActivity) ((DefaultMutableTreeNode) treeNode.getParent()).getUserObject()).getActivityStart();
                            return Util.equals(parentStart, start) && Util.equals(((CalendarActivity) ((DefaultMutableTreeNode) treeNode.getParent()).getUserObject()).getActivityEnd(), calendarActivity.getActivityEnd()) ? "" : dateFormat.format(start);
                        } else {

                            return dateFormat.format(start);
                        }
                    } else {

                        // A null start shows as an empty cell.
                        return "";
                    }
                }
                default: {

                    Date end = calendarActivity.getActivityEnd();
                    if (end != null) {

                        if ((treeNode.getParent() != null) && (((DefaultMutableTreeNode) treeNode.getParent()).getUserObject() instanceof CalendarActivity)) {

                            Date parentEnd = ((CalendarActivity) ((DefaultMutableTreeNode) treeNode.getParent()).getUserObject()).getActivityEnd();
                            // Same rule as the from column: the end is blank only when both the
                            // parent's end and start match.
                            return Util.equals(parentEnd, end) && Util.equals(((CalendarActivity) ((DefaultMutableTreeNode) treeNode.getParent()).getUserObject()).getActivityStart(), calendarActivity.getActivityStart()) ? "" : dateFormat.format(end);
                        } else {

                            return dateFormat.format(end);
                        }
                    } else {

                        return "";
                    }
                }
            }
        } else {

            return object != null ? object.toString() : "";
        }
    }

    /**
     * The DataObjectContainer callbacks are empty, so database changes refresh this model only
     * through buildModel.
     */
    public void objectsChanged(List<DataObject> changes) {

    }

    public void objectsAdded(List<DataObject> objects) {
    }

    public void objectsRemoved(List<DataObject> objects) {
    }
}
