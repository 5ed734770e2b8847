/*
 * Assembles the activity window. The tree model and tree are built first, then detail pages are
 * registered per object class. Toolbar actions and filter controls are collected in lists returned
 * by getActions and getFilters. Project switches from ProjectSelectionManager reach
 * projectChanged, which loads the model and then, on the event thread, refreshes the date, title
 * and actions. updateActions enables actions by the type of the selected node. Deleting, copying
 * and cache reloads run on new threads, and changes to the tree model are handed back to the event
 * thread with invokeLater.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.Query;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.Separator;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.PdfReportViewer;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.ActivityResource;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.FoodActivity;
import com.dx.efestival.model.Resource;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXDefaultMutableTreeNode;
import com.dx.gui.DXEventTextField;
import com.dx.gui.DateField;
import com.dx.gui.GantRendererResolution;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.InsertProxy;
import com.dx.gui.proxies.Proxies;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

/**
 * "Aktiviteter": the open project as a tree of shows, activities, staffing and resources with a
 * Gantt time line, and the detail tabs of the selected node. The tree can be laid out by show,
 * artist, day, function or hall; shows and activities are made from the tree's menu or the insert
 * action and persons are dropped onto activities.
 */
public class ActivityBrowser extends EfestivalWindow implements EfestivalMainComponent<DataObject>, ProjectListener {
	ActivityBrowserTree activityTree;
	ActivityTreeModel activityModel;
	SelectModelTypeCombo selectModelTypeCombo = new SelectModelTypeCombo();
	List<ListSelectionListener> selectionListeners = new ArrayList<ListSelectionListener>();
	/**
	 * The row that rollbackSelection selects again; it starts at -1.
	 */
	int lastIndex = -1;
	/**
	 * True only while rollbackSelection changes the selection, so code that reads it can tell that
	 * change from a user's.
	 */
	boolean isRollingBack = false;

	/**
	 * Holds GenericActions mixed with Separator objects, and the filter list below holds labels
	 * and controls, hence the Object element type.
	 */
	private final ArrayList<Object> actions = new ArrayList<Object>();
	private final ArrayList<Object> filters = new ArrayList<Object>();
	/**
	 * Every page made by personell, kept so getSelectedActivityPersonell can find the one on
	 * screen and cleanupMain can release each page's proxy.
	 */
	private final ArrayList<ActivityPersonell> personellPages = new ArrayList<ActivityPersonell>();
	private final DXEventTextField txtSearch;
	private final DateField dfDate = new DateField();
	private final JComboBox cmbResolution = new JComboBox(new DefaultComboBoxModel(new String[] { "Dag", "Uke" }));
	private final SendSMSAction sendSMSAction = new SendSMSAction();
	private final SendMailAction sendMailAction = new SendMailAction();
	private final SendConfirmMailAction sendConfirmMailAction = new SendConfirmMailAction(this);
	private final VaktlisteAction vaktlisteAction = new VaktlisteAction();
	private final ProductionPlanAction productionPlanAction = new ProductionPlanAction();
	private final CopyShowAction copyShowAction = new CopyShowAction();
	private final NewResourceAction newResourceAction = new NewResourceAction();

	public ActivityBrowser() {
		super("Aktiviteter");
		activityModel = new ActivityTreeModel();
		activityTree = new ActivityBrowserTree(this, activityModel, this);
		activityModel.setTree(activityTree);
		// The search filter reads txtSearch, which is only created further down in this
		// constructor; the filter guards against it being null until then.
		activityModel.addFilter(new SearchFilter());

		ProjectDetailPanel projectDetailPanel = new ProjectDetailPanel();
		addDetailPage(Ordre.class, projectDetailPanel);
		addDetailPage(Ordre.class, personell(Ordre.class));
		addDetailPage(Show.class, new ShowDetailPanel());
		addDetailPage(Show.class, personell(Show.class));
		addDetailPage(Show.class, new ApplicantPanel());
		addDetailPage(Activity.class, new ActivityDetailPanel());
		addDetailPage(Activity.class, new FunctionRequirementsDetailPanel());
		addDetailPage(Activity.class, personell(Activity.class));
		// FoodActivity gets its own page instances of the Activity kinds, without the function
		// requirements tab; TransportActivity gets no personnel tab, but the transport tab
		// instead.
		addDetailPage(FoodActivity.class, new ActivityDetailPanel());
		addDetailPage(FoodActivity.class, personell(Activity.class));
		addDetailPage(TransportActivity.class, new ActivityDetailPanel());
		addDetailPage(TransportActivity.class, new TransportFulfillDetailPane());
		addDetailPage(ActivityResource.class, new ResourcePage());

		actions.add(sendSMSAction);
		actions.add(sendMailAction);
		actions.add(sendConfirmMailAction);
		actions.add(new Separator());
		actions.add(vaktlisteAction);
		actions.add(productionPlanAction);
		actions.add(new Separator());
		actions.add(copyShowAction);
		actions.add(newResourceAction);
		actions.add(new ExpandAction(true));
		actions.add(new ExpandAction(false));

		// Zoom runs from 0 to 100 and starts at 0.
		JSlider slider = new JSlider(0, 100, 0);
		slider.addChangeListener(new ActivityBrowserZoomListener(this, slider));
		selectModelTypeCombo.addActionListener(new ActivityBrowserModelTypeListener(this));
		// Each update of the search text reapplies the model's filters, including SearchFilter.
		txtSearch = new DXEventTextField(15) {
			@Override
			public void handleUpdate() {
				activityModel.updateFiltering();
			}
		};
		dfDate.setDate(new Date());
		// Clearing the date field leaves the Gantt line on its last date.
		dfDate.addDateTimeListener(source -> {
			if (dfDate.getDate() != null) {
				activityTree.setDate(dfDate.getDate());
			}
		});
		// Index 1 is week; any other index, including 0, means day.
		cmbResolution.addActionListener(e -> activityTree.setResolution(cmbResolution.getSelectedIndex() == 1
				? GantRendererResolution.Resolution.WEEK : GantRendererResolution.Resolution.DAY));
		filters.add(selectModelTypeCombo);
		filters.add(new JLabel(" Søk "));
		filters.add(txtSearch);
		filters.add(new JLabel(" Dato "));
		filters.add(dfDate);
		filters.add(cmbResolution);
		filters.add(new JLabel(" Zoom "));
		filters.add(slider);

		setMainComponent(this);
		TreeProxy treeProxy = new TreeProxy();
		// The same proxy goes on both the tree's view and the tree, so insert and delete behave
		// the same whichever of the two has the focus.
		Proxies.applyCapabilities(activityTree.getView(), treeProxy);
		Proxies.applyCapabilities(activityTree, treeProxy);
		activityTree.getView().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// The menu appears only while a project is open, and it belongs to the selected
				// node, not necessarily the node under the mouse.
				if (SwingUtilities.isRightMouseButton(e) && ProjectSelectionManager.getInstance().isProjectOpen()) {
					activityTree.getMenu(activityTree.getSelectedNode()).show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
		// Registered before the first load so later switches are followed; the project open right
		// now, if any, is loaded at once.
		ProjectSelectionManager.getInstance().addProjectListener(this);
		projectChanged(ProjectSelectionManager.getInstance().getOrdre());
	}

	private ActivityPersonell personell(Class clazz) {
		final ActivityPersonell page = new ActivityPersonell(clazz);
		// Kept in personellPages so the page can be found and released later.
		personellPages.add(page);
		// While its table has the focus, the delete action takes the selected persons off.
		Proxies.applyCapabilities(page, new DeleteProxy() {
			public boolean canDelete() {
				// Delete is offered only while rows are selected in this page.
				return page.hasSelection();
			}

			public String getDeleteActionName() {
				return "fjerne";
			}

			public String getDeleteDescription() {
				return "valgt personell fra aktiviteten";
			}

			public void delete() {
				try {
					page.deleteSelected();
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		});
		return page;
	}

	/**
	 * Shown on the event thread: the login thread opens the browser while the project's tree, loaded
	 * in the constructor, is put into its fields there, and laying it out on both threads at once
	 * locks them against each other.
	 */
	@Override
	public void display(final int width, final int height, final boolean fitToDesktop) {
		if (SwingUtilities.isEventDispatchThread()) {
			super.display(width, height, fitToDesktop);
		} else {
			SwingUtilities.invokeLater(() -> super.display(width, height, fitToDesktop));
		}
	}

	/** Loads the new project's tree (off the event thread when called on it). */
	public void projectChanged(final Ordre ordre) {
		Runnable load = new Runnable() {
			public void run() {
				activityModel.projectChanged(ordre);
				// The title, date and actions are refreshed on the event thread only after the
				// model holds the new project.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// A project without a start date leaves the date field as it was.
						if (ordre != null && ordre.getFrom() != null) {
							dfDate.setDate(ordre.getFrom());
						}
						setCurrentRoot();
						updateActions();
					}
				});
			}
		};
		// On the event thread the load moves to a new thread so the window stays responsive; from
		// any other thread it runs right there, so the caller waits for the load.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(load).start();
		} else {
			load.run();
		}
	}

	/** Follows the tree's root: the window title and the project of the duty roster. */
	void setCurrentRoot() {
		// A root that is not a node holding an Ordre gives the plain title.
		Object root = activityModel.getRoot() instanceof DXDefaultMutableTreeNode ? ((DXDefaultMutableTreeNode) activityModel.getRoot()).getUserObject() : null;
		Ordre project = root instanceof Ordre ? (Ordre) root : null;
		setTitle(project != null ? "Aktiviteter - " + project.getName() : "Aktiviteter");
	}

	/** Points the actions at the selected node. */
	void updateActions() {
		// With no selected row, selected is null: every selection-bound action is disabled and the
		// duty roster action is left with no target.
		DataObject selected = activityTree.getSelectedRow() >= 0 ? getSelectedObject() : null;
		sendConfirmMailAction.setSelected(selected);
		copyShowAction.setEnabled(selected instanceof Show);
		productionPlanAction.setEnabled(selected instanceof Show);
		// Resources can be added to activities, but not to transport activities.
		newResourceAction.setEnabled(selected instanceof Activity && !(selected instanceof TransportActivity));
		// The duty roster action gets exactly one target, a show, an activity or the project; the
		// other two are cleared each time, so it never keeps one from an earlier selection.
		if (selected instanceof Show) {
			vaktlisteAction.setSelectedActivity(null);
			vaktlisteAction.setSelectedProject(null);
			vaktlisteAction.setSelectedShow((Show) selected);
		} else if (selected instanceof Activity) {
			vaktlisteAction.setSelectedShow(null);
			vaktlisteAction.setSelectedProject(null);
			vaktlisteAction.setSelectedActivity((Activity) selected);
		} else {
			vaktlisteAction.setSelectedShow(null);
			vaktlisteAction.setSelectedActivity(null);
			vaktlisteAction.setSelectedProject(selected instanceof Ordre ? (Ordre) selected : null);
		}
		Proxies.getInstance().update();
	}

	void updateSmsQuery(Query query) {
		sendSMSAction.setQuery(query);
	}

	void updateEmailQuery(Query query) {
		sendMailAction.setQuery(query);
	}

	/** The rows selected in the personnel tab on screen (none when no such tab is shown). */
	List<ActivityPerson> getSelectedActivityPersonell() {
		// The first page that is on screen wins.
		for (ActivityPersonell page : personellPages) {
			if (page.isShowing()) {
				return page.getSelected();
			}
		}
		return new ArrayList<ActivityPerson>();
	}

	public Component getWestComponent() {
		return null;
	}

	public void addSelectionListener(ListSelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionListener(ListSelectionListener listener) {
		selectionListeners.remove(listener);
	}

	public Component getComponent() {
		// A new StripedScrollPane is made on each call.
		return new StripedScrollPane(activityTree);
	}

	public DataObject getSelectedObject() {
		return activityTree.getSelectedObject();
	}

	public void rollbackSelection() {
		isRollingBack = true;
		activityTree.getSelectionModel().setSelectionInterval(lastIndex, lastIndex);
		isRollingBack = false;
	}

	public boolean hasMultipleSelection() {
		return activityTree.getSelectedRowCount() > 1;
	}

	/** Redraws the saved node and tells the other views. */
	public void saved(final DataObject object) {
		// The node is redrawn at once on the calling thread; the reloads of the saved object's
		// class and of the activity persons hit the database, so they run on a new thread.
		activityTree.objectChanged(object);
		new Thread(new Runnable() {
			public void run() {
				try {
					DatabaseWatcher.getInstance().reload(object.getClass());
					EfestivalCache.getInstance().reloadActivityPersons();
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	public int getPrefferedHeight() {
		return 350;
	}

	public List getFilters() {
		return filters;
	}

	public List getActions() {
		return actions;
	}

	public void focusMain() {
		activityTree.getView().requestFocusInWindow();
	}

	public void cleanupMain() {
		// Removes this browser and its tree from the project manager, the cache and the
		// connection, cleans up the model, and releases every proxy applied in the constructor and
		// in personell.
		ProjectSelectionManager.getInstance().removeProjectListener(this);
		EfestivalCache.getInstance().removeCacheListener(activityTree);
		Connection.getInstance().removeConnectionListener(activityTree);
		activityModel.cleanup();
		Proxies.release(activityTree.getView());
		Proxies.release(activityTree);
		for (ActivityPersonell page : personellPages) {
			Proxies.release(page);
		}
	}

	public String getSaveDescription() {
		DataObject selected = getSelectedObject();
		// Nodes that are not ActivityTreeNode give null, which is also what the delete proxy shows
		// as its description.
		return selected instanceof ActivityTreeNode ? ((ActivityTreeNode) selected).getTreeName() : null;
	}

	/**
	 * In the show layout: a node is shown when the search text is empty, or the node, its parent or
	 * one of its children has a name containing it.
	 */
	private class SearchFilter implements ActivityTreeFilter {
		public boolean matches(DXDefaultMutableTreeNode node) {
			// The null guard covers calls made while the constructor is still running, before
			// txtSearch exists.
			String text = txtSearch == null ? "" : txtSearch.getText().trim().toLowerCase();
			// Matching ignores case and the text's outer spaces. Example: searching "sound" keeps
			// a show whose child activity "Soundcheck" matches, the activity itself, and that
			// activity's children through the parent test, but not the show's other activities.
			if (text.length() == 0 || contains(node, text) || contains((DXDefaultMutableTreeNode) node.getParent(), text)) {
				return true;
			}
			for (int i = 0; i < node.getChildCount(); i++) {
				if (contains((DXDefaultMutableTreeNode) node.getChildAt(i), text)) {
					return true;
				}
			}
			return false;
		}

		private boolean contains(DXDefaultMutableTreeNode node, String text) {
			Object userObject = node != null ? node.getUserObject() : null;
			String name = userObject instanceof ActivityTreeNode ? ((ActivityTreeNode) userObject).getTreeName() : null;
			// A node whose object is not an ActivityTreeNode, or has no tree name, never matches.
			return name != null && name.toLowerCase().contains(text);
		}
	}

	/** Insert makes an activity under the selected show (or the project); delete removes a leaf. */
	private class TreeProxy implements InsertProxy, DeleteProxy {
		public boolean canInsert() {
			// Needs both an open project and a loaded root.
			return ProjectSelectionManager.getInstance().isProjectOpen() && activityModel.getRoot() != null;
		}

		public void doInsert(ActionEvent e) {
			DXDefaultMutableTreeNode node = activityTree.getSelectedNode();
			// Walks up from the selection to the nearest show or project node, so inserting while
			// an activity or resource is selected puts the new activity under its show; with no
			// selection, or no such ancestor, the project node is used.
			while (node != null && !(node.getUserObject() instanceof Show) && !(node.getUserObject() instanceof Ordre)) {
				node = (DXDefaultMutableTreeNode) node.getParent();
			}
			activityTree.insertActivity(node != null ? node : activityTree.getProjectNode());
		}

		public boolean canDelete() {
			DXDefaultMutableTreeNode node = activityTree.getSelectedNode();
			// Only a single selected node that the model allows to be deleted.
			return node != null && !hasMultipleSelection() && activityModel.canDelete(node);
		}

		public String getDeleteActionName() {
			return null;
		}

		public String getDeleteDescription() {
			return getSaveDescription();
		}

		public void delete() {
			// The node and its object are read on the event thread before the worker starts, so a
			// later change of selection does not change what gets deleted.
			final DXDefaultMutableTreeNode node = activityTree.getSelectedNode();
			final Object object = node.getUserObject();
			new Thread(new Runnable() {
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Sletter...");
						if (object instanceof Show) {
							Show show = (Show) object;
							// A show is refused while it has ticket sales or open reservations
							// (not deleted, used, dropped or cleared), and then while activities
							// still point at it through frs_id; both checks run before anything is
							// deleted.
							if (!Database.isEmpty("select sum(antall) from ixshow_tickets where show_id = ?", show.getShowID())
									|| !Database.isEmpty("select count(*) from reservasjon_detaljer where show_id = ? and deleted is null and brukt is null and not dropped and not cleared", show.getShowID())) {
								JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Det finnes salg/reservasjoner på denne forestillingen. Kan ikke slette", "Kan ikke slette", JOptionPane.WARNING_MESSAGE);
								// Returning here still runs the finally block, so the loading page
								// is closed.
								return;
							}
							if (!Database.isEmpty("select count(*) from aktivitet where frs_id = ?", show.getShowID())) {
								JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), String.format("%s har aktiviteter under seg", show.getTittel()), "Kan ikke slette", JOptionPane.WARNING_MESSAGE);
								return;
							}
							show.delete();
						} else if (object instanceof Activity) {
							Activity activity = (Activity) object;
							// Rows in aktivitet_person, aktivitet_funksjon, aktivitet_ressurs and
							// transport_transportmiddel_sjafor that point at the activity through
							// aktivitet_id are removed before the activity itself.
							Database.execute("delete from aktivitet_person where aktivitet_id = ?", activity.getId());
							Database.execute("delete from aktivitet_funksjon where aktivitet_id = ?", activity.getId());
							Database.execute("delete from aktivitet_ressurs where aktivitet_id = ?", activity.getId());
							Database.execute("delete from transport_transportmiddel_sjafor where aktivitet_id = ?", activity.getId());
							activity.delete();
						} else if (object instanceof DataObject) {
							((DataObject) object).delete();
						}
						// The node is removed from the model on the event thread, while the
						// reloads after it continue on this worker thread.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								activityModel.remove(node);
							}
						});
						DatabaseWatcher.getInstance().reload(((DataObject) object).getClass());
						EfestivalCache.getInstance().reloadActivityPersons();
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					} finally {
						// The loading page is closed after success, refusal and error alike.
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}
	}

	/** The production plan PDF of the selected show. */
	private class ProductionPlanAction extends GenericAction {
		ProductionPlanAction() {
			super("Produksjonsplan", "Vis produksjonsplan for arrangementet", ImageLoader.loadImageIcon("icons", "page_white_acrobat.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			ProductionPlanReport report = new ProductionPlanReport();
			// The action is enabled only while a Show is selected (see updateActions), so the cast
			// holds.
			report.init((Show) getSelectedObject());
			new DXInternalFrame("Produksjonsplan", new PdfReportViewer(report)).display(1060, 600, true);
		}
	}

	/**
	 * Copies the selected show to a new date and time, in this or another project, with its
	 * activities and staffing needs, and optionally its personnel and transport.
	 */
	private class CopyShowAction extends GenericAction {
		CopyShowAction() {
			super("Kopier arrangement", "Kopier arrangementet med aktiviteter", ImageLoader.loadImageIcon("icons", "page_copy.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			final Show show = (Show) getSelectedObject();
			final CopyShowDialog dialog = new CopyShowDialog(show);
			// Nothing is copied if the dialog is cancelled or lacks a date or target project; a
			// missing time falls back to the original show's time.
			if (!dialog.display() || dialog.getDate() == null || dialog.getProject() == null) {
				return;
			}
			new Thread(new Runnable() {
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Kopierer arrangement");
						copyShow(show, dialog.getShowTitle(), dialog.getDate(), dialog.getTime() != null ? dialog.getTime() : show.getTidspunkt(),
								dialog.getProject(), dialog.getCopyResources(), dialog.getCopyTransport());
						DatabaseWatcher.getInstance().reload(Show.class);
						DatabaseWatcher.getInstance().reload(Activity.class);
						EfestivalCache.getInstance().reloadActivityPersons();
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					} finally {
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}
	}

	/**
	 * The copy of the show is saved first so the copied activities can be attached to it. diff is
	 * the shift from the old start to the new one, and it is handed to every copy call. Example: a
	 * show on the 1st at 20:00 copied to the 3rd at 19:00 gives a diff of 47 hours.
	 */
	static Show copyShow(Show show, String title, Date date, Date time, Ordre project, boolean copyResources, boolean copyTransport) throws DatabaseException {
		Show copy = show.copy(date, time);
		copy.setTittel(title);
		copy.setOrdreID(project.getOrdreID());
		copy.setOrdreNummer(project.getOrdreNummer());
		copy.save();
		long diff = Util.merge(date, time).getTime() - Util.merge(show.getDato(), show.getTidspunkt()).getTime();
		long partnerID = Connection.getInstance().getPartner().getPartnerID();
		// Only ordinary activities (type null or 'vanlig') are copied here; transport activities
		// come from their own query below, and only when copyTransport is set.
		List<Activity> activities = DataObject.load(Activity.class, "select * from aktivitet where frs_id = ? and (type is null or type = 'vanlig')", show.getShowID());
		for (Activity activity : activities) {
			Activity activityCopy = activity.copy(copy, diff, copyResources);
			// Function requirements are always copied with each activity; assigned persons are
			// copied only when copyResources is set.
			for (ActivityFunction activityFunction : DataObject.load(ActivityFunction.class, ActivityFunction.DEFAULT_SQL + " and afu.aktivitet_id = ?", partnerID, activity.getId())) {
				activityFunction.copy(diff, activityCopy);
			}
			if (copyResources) {
				for (ActivityPerson activityPerson : DataObject.load(ActivityPerson.class, ActivityPerson.DEFAULT_SQL + " and akt.id = ?", partnerID, activity.getId())) {
					activityPerson.copy(activityCopy, diff);
				}
			}
		}
		if (copyTransport) {
			for (TransportActivity activity : DataObject.load(TransportActivity.class, "select * from aktivitet where frs_id = ? and type = 'transport'", show.getShowID())) {
				// Transport copies also get copyResources, which decides whether their assignments
				// come along.
				activity.copy(copy, diff, copyResources);
			}
		}
		return copy;
	}

	/** Puts a picked resource on the selected activity; it is timed and counted in the resource tab. */
	private class NewResourceAction extends GenericAction {
		NewResourceAction() {
			super("Ny ressurs", "Legg en ressurs til aktiviteten", ImageLoader.loadImageIcon("icons", "brick_add.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			// Enabled only for an Activity that is not a TransportActivity, so the selected node
			// holds an Activity.
			DXDefaultMutableTreeNode parent = activityTree.getSelectedNode();
			// The resource is picked first: the tree names the node by it and its row is keyed by it.
			JComboBox cmbResource;
			try {
				cmbResource = new JComboBox(DataObject.load(Resource.class, Resource.sql, Connection.getInstance().getPartner().getPartnerID()).toArray());
			} catch (DatabaseException ex) {
				GuiUtil.showError(ex);
				return;
			}
			if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), cmbResource, "Velg ressurs", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION || cmbResource.getSelectedItem() == null) {
				return;
			}
			// The resource exists only in the tree until the resource tab saves it; nothing is
			// written to the database here.
			ActivityResource resource = new ActivityResource((Activity) parent.getUserObject());
			resource.setRessurs((Resource) cmbResource.getSelectedItem());
			DXDefaultMutableTreeNode node = new DXDefaultMutableTreeNode(resource);
			// After adding it, the parent is expanded so the new node has a row, that row is
			// selected, and the first tab is shown for its details.
			activityModel.add(parent, node);
			activityTree.getView().getTree().expandPath(new javax.swing.tree.TreePath(parent.getPath()));
			int row = activityTree.getView().getTree().getRowForPath(new javax.swing.tree.TreePath(node.getPath()));
			activityTree.getSelectionModel().setSelectionInterval(row, row);
			selectFirstTab();
		}
	}

	private class ExpandAction extends GenericAction {
		private final boolean expand;

		ExpandAction(boolean expand) {
			super(expand ? "Vis alle" : "Lukk alle", expand ? "Utvid alle noder" : "Lukk alle noder",
					ImageLoader.loadImageIcon("icons", expand ? "arrow_out.png" : "arrow_in.png"));
			this.expand = expand;
		}

		public void actionPerformed(ActionEvent e) {
			if (expand) {
				activityTree.expandAll();
			} else {
				activityTree.collapsAll();
			}
		}
	}

	/** The "Ressurs" tab: ActivityResourceEdit for a resource on an activity. */
	private static class ResourcePage implements DetailPage<ActivityResource>, ChangeListener {
		/**
		 * Wraps ActivityResourceEdit as the resource detail page and registers itself with the
		 * editor through setChangeListener, so every change the editor reports is passed on to
		 * this page's own listeners.
		 */
		private final ActivityResourceEdit editor = new ActivityResourceEdit();
		private final ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

		ResourcePage() {
			editor.setChangeListener(this);
		}

		/**
		 * No checks before saving: validation always passes.
		 */
		public boolean validateValues() throws DatabaseException {
			return true;
		}

		public String getName() {
			return "Ressurs";
		}

		public JComponent getComponent() {
			return editor;
		}

		public void select(ActivityResource object) {
			editor.select(object);
		}

		public void saveValues() throws DatabaseException {
			editor.save();
		}

		public String getAdditionalInformation() {
			return null;
		}

		public void setEfestivalWindow(EfestivalWindow efestivalWindow) {
		}

		public void cleanup() {
		}

		public void changed(ActivityResource object) {
		}

		public String getDescription() {
			return editor.getDescription();
		}

		public boolean isChanged() {
			return editor.isChanged();
		}

		public void clearChanges() {
			editor.clearChanges();
		}

		public void addChangeListener(ChangeListener listener) {
			listeners.add(listener);
		}

		public void removeChangeListener(ChangeListener listener) {
			listeners.remove(listener);
		}

		public void change(Change change) {
			// Iterates over a copy so a listener may add or remove listeners while it is being
			// told.
			for (ChangeListener listener : new ArrayList<ChangeListener>(listeners)) {
				listener.change(change);
			}
		}
	}
}
