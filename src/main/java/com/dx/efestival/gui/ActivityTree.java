/*
 * Displays a selected order's shows, activities and assigned persons as a tree table whose second
 * part draws each row as a Gantt bar, and keeps that tree in step with the shared cache.
 * SplitTreeTable supplies the inner view; this class gives it one shared selection model and a
 * time resolution that the header renderer and the bar renderer both read. Selecting a single row
 * builds SMS and email recipient queries for the browser. The popup menu's actions create shows or
 * activities on a worker thread, save them, then add and select the new node on the event thread.
 * Drag and drop assigns persons or artists to the row under the pointer.
 */
package com.dx.efestival.gui;

import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.Query;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.sms.SMSInputHandler;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.EfestivalCacheListener;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.CalendarActivity;
import com.dx.gui.ControlableSelectionModel;
import com.dx.gui.DXDefaultMutableTreeNode;
import com.dx.gui.DXDropTarget;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.GantHeaderRenderer;
import com.dx.gui.GantRenderer;
import com.dx.gui.GantRendererResolution;
import com.dx.gui.KeyboardManager;
import com.dx.model.Configuration;
import com.dx.treetable.JTreeTable;
import com.dx.treetable.SplitTreeTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class ActivityTree extends SplitTreeTable implements ConnectionListener,
		SMSInputHandler, EfestivalCacheListener {
	/**
	 * Receives recipient queries on selection changes and is asked to reset its current root
	 * whenever the table model changes.
	 */
	ActivityBrowser browser;
	/**
	 * The same model passed to the superclass, kept typed so that tree-specific operations such as
	 * findPath and updateAddNode can be reached.
	 */
	private ActivityTreeModel activityModel;

	// Listeners
	private ArrayList<ListSelectionListener> selectionListeners = new ArrayList<ListSelectionListener>();

	/**
	 * One mutable object shared by the GantHeaderRenderer and every bar drawn by CellRenderer2, so
	 * a resolution or date change shows in both header and rows after a repaint.
	 */
	private GantRendererResolution resolution = new GantRendererResolution(
			GantRendererResolution.Resolution.DAY, new Date());

	/**
	 * Width of column 0, recorded by CellRenderer2 while the table auto-resizes its last column;
	 * setZoomLevel adds to this value.
	 */
	private int gantColumnWidth = 0;

	public JTreeTable getView() {
		return view;
	}

	/**
	 * Changes the shared resolution in place, then repaints both the rows and the header because
	 * each renders from it.
	 */
	public void setResolution(GantRendererResolution.Resolution resolution) {
		this.resolution.setResolution(resolution);
		repaint();
		getTableHeader().repaint();
	}

	public ActivityTree(ActivityTreeModel activityModel, ActivityBrowser browser) {
		super(activityModel, 1);
		// The same ControlableSelectionModel is later installed on the inner view, so this table
		// and the view share one row selection.
		setSelectionModel(this.theSelectionModel);
		// Registers for cache events handled in added, removed and changed.
		EfestivalCache.getInstance().addCacheListener(this);
		this.activityModel = activityModel;
		this.browser = browser;
		setTreeCellRenderer(new Renderer());

		// Column 0 fills the remaining width until setZoomLevel switches resizing off.
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		getTableHeader().setDefaultRenderer(new GantHeaderRenderer(resolution));

		// Every cell goes through CellRenderer2, which draws CalendarActivity values as Gantt
		// bars.
		setDefaultRenderer(Object.class, new CellRenderer2());
		// Columns are not rebuilt on model structure changes, so widths set by zooming or by the
		// configuration flag are kept.
		setAutoCreateColumnsFromModel(false);

		Connection.getInstance().addConnectionListener(this);

		// Any table model change, such as filtering or added nodes, asks the browser to reset its
		// current root.
		getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				if (ActivityTree.this.browser != null) {
					ActivityTree.this.browser.setCurrentRoot();
				}
			}
		});
	}

	/**
	 * Runs when the table is placed in a scroll pane and wires the inner view: width, shared
	 * selection, drag and drop, mouse handling and the recipient-query listener.
	 */
	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane();
		// When this configuration flag is set, column 0 gets a preferred width of 350 so the date
		// and time text fits.
		if (Configuration.getInstance().getValueAsBoolean(
				"vis_dato_kl_i_aktivitetsplanlegger")) {
			this.view.getColumnModel().getColumn(0).setPreferredWidth(350);
		}
		// Installs the shared selection model on the view as well, so selecting there also selects
		// here.
		view.setSelectionModel(theSelectionModel);
		// Root handles are hidden; row 0 is expanded further down so the top-level nodes are
		// visible without one.
		view.getTree().setShowsRootHandles(false);
		view.setDragEnabled(true);
		view.setTransferHandler(new DXTransferHandler(new ActivityDragAndDrop()) {
			// Accepts a person over a row whose node holds an Activity and an artist over a Show.
			// The first of those flavours found decides; a pointer outside any row refuses.
			public boolean willImport(JComponent comp, Point location,DataFlavor[] transferable) {
				int row = GuiUtil.getRowForY(view, location.y);
				if (row >= 0) {
					TreePath path = view.getTree().getPathForRow(row);
					Object userObject = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
					for (int i = 0; i < transferable.length; i++) {
						DataFlavor dataFlavor = transferable[i];
						if (dataFlavor.equals(EfestivalDataFlavors.PERSON_DATA_FLAVOR)) {
							return userObject instanceof Activity;
						}
						if (dataFlavor.equals(EfestivalDataFlavors.ARTIST_DATA_FLAVOR)) {
							return userObject instanceof Show;
						}
					}
				}
				return false;
			}
		});
		// Hovering during a drag is watched by a separate listener that opens collapsed rows; see
		// ExpandTreeDropTargetListener.
		DXDropTarget dropTarget = new DXDropTarget(view);
		try {
			dropTarget.addDropTargetListener(new ExpandTreeDropTargetListener());
		} catch (TooManyListenersException e) {
			ExceptionHandler.handle(e);
		}
		view.setDropTarget(dropTarget);
		// The upper-left corner gets a white panel only when this table is directly the viewport's
		// view; when it is not, the early return also leaves the listeners, the expansion of row 0
		// and the selection handling below unset.
		Container parent = getParent();
		if (parent instanceof JViewport) {
			Container gp = parent.getParent();
			if (gp instanceof JScrollPane) {
				JScrollPane scrollPane = (JScrollPane) gp;
				// Make certain we are the viewPort's view.
				JViewport viewport = scrollPane.getViewport();
				// Another component is shown in the viewport, so the corner is left untouched.
				if (viewport == null || viewport.getView() != this) {
					return;
				}

				JPanel pnlUpperLeft = new JPanel();
				pnlUpperLeft.setOpaque(true);
				pnlUpperLeft.setBackground(Color.white);
				scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER,
						pnlUpperLeft);
			}
		}
		// Only listeners registered through addListSelectionListener before this method runs are
		// attached to the view's selection model.
		for (ListSelectionListener listener : selectionListeners) {
			view.getSelectionModel().addListSelectionListener(listener);
		}
		// A double left click toggles the selected row between expanded and collapsed; a right
		// click first selects the row under the pointer so a popup menu acts on it.
		view.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					if (e.getClickCount() == 2) {
						int selectedRow = getSelectedRow();
						if (selectedRow != -1 && !tree.isExpanded(selectedRow)) {
							view.getTree().expandRow(selectedRow);
						} else {
							view.getTree().collapseRow(selectedRow);
						}
					}
				} else if (SwingUtilities.isRightMouseButton(e)) {
					// Uses the y coordinate only, so clicking anywhere across a row selects it.
					int row = getRowForY(e.getY());
					view.getSelectionModel().setSelectionInterval(row, row);
				}
			}
		});

		// Opens the root so that its children, the top-level nodes, are shown as rows.
		tree.expandRow(0);
		// Builds the browser's recipient queries from the selected node; the query depends on what
		// kind of object that node holds.
		view.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						// While a selection is still changing, and for zero or several selected
						// rows, both queries are cleared, so recipients exist only for exactly one
						// settled row.
						if (!e.getValueIsAdjusting()) {
							if (view.getSelectedRowCount() == 1) {
								TreePath selectionPath = view.getTree()
										.getPathForRow(view.getSelectedRow());
								if (selectionPath != null) {
									Object node = ((DefaultMutableTreeNode) selectionPath
											.getLastPathComponent())
											.getUserObject();
									// For a show, recipients are the distinct persons linked to
									// any activity whose frs_id is the show's id; the email query
									// also drops persons with a blank address.
									if (node instanceof Show) {
										browser.updateSmsQuery(new Query(
												"select distinct person.mobil, person.id from person, aktivitet_person, aktivitet where aktivitet.frs_id = ? and aktivitet_person.aktivitet_id = aktivitet.id  and aktivitet_person.person_id = person.id",
												new Object[] { ((Show) node)
														.getShowID(), }));
										browser.updateEmailQuery(new Query(
												"select distinct person.epost from person, aktivitet_person, aktivitet where person.epost is not null and length(ltrim(person.epost)) > 0 and aktivitet.frs_id = ? and aktivitet_person.aktivitet_id = aktivitet.id  and aktivitet_person.person_id = person.id",
												new Object[] { ((Show) node)
														.getShowID(), }));
									} else if (node instanceof Ordre) {
										// The order id fills two parameters: activities tied to
										// the order directly, and activities tied to a show of the
										// order through ixshow.
										long ordreID = ((Ordre) node)
												.getOrdreID();
										browser.updateSmsQuery(new Query(
												"select distinct person.mobil, person.id from person, aktivitet_person, aktivitet, ixshow where ((aktivitet.ordre_id = ?) or (ixshow.ordre_id = ? and ixshow.frs_id = aktivitet.frs_id)) and aktivitet_person.aktivitet_id = aktivitet.id  and aktivitet_person.person_id = person.id",
												new Object[] { ordreID, ordreID, }));
										browser.updateEmailQuery(new Query(
												"select distinct person.epost from person, aktivitet_person, aktivitet, ixshow where person.epost is not null and length(ltrim(person.epost)) > 0 and ((aktivitet.ordre_id = ?) or (ixshow.ordre_id = ? and ixshow.frs_id = aktivitet.frs_id)) and aktivitet_person.aktivitet_id = aktivitet.id  and aktivitet_person.person_id = person.id",
												new Object[] { ordreID, ordreID, }));
									} else if (node instanceof Activity) {
										// For an activity, recipients are only the persons linked
										// to that activity id.
										browser.updateSmsQuery(new Query(
												"select distinct person.mobil, person.id from person, aktivitet_person where aktivitet_person.aktivitet_id = ? and aktivitet_person.person_id = person.id",
												new Object[] { ((Activity) node)
														.getId(), }));
										browser.updateEmailQuery(new Query(
												"select distinct person.epost from person, aktivitet_person where person.epost is not null and length(ltrim(person.epost)) > 0 and aktivitet_person.aktivitet_id = ? and aktivitet_person.person_id = person.id",
												new Object[] { ((Activity) node)
														.getId(), }));
									} else if (node instanceof ActivityPerson) {
										// For an assigned person only the SMS query is replaced
										// with that single person, and the email query keeps its
										// earlier value; node types not listed here leave both
										// queries as they were.
										browser.updateSmsQuery(new Query(
												"select mobil, id from person where id = ?",
												new Object[] { ((ActivityPerson) activityModel.getRow(view.getSelectedRow()))
														.getPerson().getId(), }));
									}
								} else {
									// The selected row has no tree path, so there is nothing to
									// address.
									browser.updateSmsQuery(null);
									browser.updateEmailQuery(null);
								}
							} else {
								browser.updateSmsQuery(null);
								browser.updateEmailQuery(null);
							}
						} else {
							browser.updateSmsQuery(null);
							browser.updateEmailQuery(null);
						}
					}
				});
	}

	/**
	 * Created once per tree and shared with the view; setFireSelection toggles whether it reports
	 * selection changes.
	 */
	private ControlableSelectionModel theSelectionModel = new ControlableSelectionModel(
			this);

	public void setFireSelection(boolean fireSelection) {
		theSelectionModel.setFireSelectionChange(fireSelection);
	}

	/**
	 * Level 0 returns to automatic last-column sizing; any other level freezes sizing and widens
	 * column 0 by 10 pixels per level from the last recorded width, so 600 at level 3 gives 630.
	 */
	public void setZoomLevel(int zoomLevel) {
		if (zoomLevel == 0) {
			setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		} else {
			setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			getColumnModel().getColumn(0).setPreferredWidth(gantColumnWidth + zoomLevel * 10);
		}
	}

	/**
	 * The tree model's root node, which getMenu uses as the default target.
	 */
	public DXDefaultMutableTreeNode getProjectNode() {
		return (DXDefaultMutableTreeNode) getView().getTree().getModel().getRoot();
	}
	
	/**
	 * Builds a popup for a node, or for the root when none is given; the new-show entry appears
	 * only when the target holds an Ordre.
	 */
	public JPopupMenu getMenu(DXDefaultMutableTreeNode target) {
		JPopupMenu pop = new JPopupMenu();
		if (target == null) {
			target = getProjectNode();
		}

		if (target.getUserObject() instanceof Ordre) {
			pop.add(newShowAction);
		}
		// The action instances are shared fields, so each call overwrites their target and the
		// most recently built menu decides where new activities go.
		newActivityAction.setTarget(target);
		pop.add(newActivityAction);
		newTransportActivityAction.setTarget(target);
		pop.add(newTransportActivityAction);
		return pop;
	}

	private NewShowAction newShowAction = new NewShowAction();
	private NewActivityAction newActivityAction = new NewActivityAction();
	private NewTransportActivityAction newTransportActivityAction = new NewTransportActivityAction();

	/**
	 * Creates a show for the currently selected order and adds it directly under the root node.
	 */
	public class NewShowAction extends GenericAction {
		public NewShowAction() {
			super("Nytt arrangement", "Legg til nytt arrangement");
		}

		public void actionPerformed(final ActionEvent e) {
			// Saving runs off the event thread; every tree change is handed back through
			// invokeLater.
			new Thread(new Runnable() {
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Legger til arrangement");
						final Show show = new Show();
						show.create();
						// Depends on ProjectSelectionManager already having a selected order.
						Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();

						show.setOrdreID(ordre.getOrdreID());
						show.setOrdreNummer(ordre.getOrdreNummer());

						// The show takes the order's start date, with times fixed at 12:00 to
						// 13:00.
						Date startDateTime = ordre.getStartDateTime();
						show.setDato(Util.ensureDate(startDateTime));
						show.setFinishedDate(startDateTime);
						show.setTidspunkt(Util.getTime("12:00"));
						show.setSlutt(Util.getTime("13:00"));
						show.save();
						// On the event thread the new node is added under the root, row 0 is
						// expanded if closed, and the new row is selected and scrolled into view.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								DXDefaultMutableTreeNode newNode = new DXDefaultMutableTreeNode(show);
								activityModel.add((DXDefaultMutableTreeNode) activityModel.getRoot(), newNode);
								TreePath treePath = new TreePath(newNode.getPath());
								if (!getTree().isExpanded(0)) {
									getView().getTree().expandRow(0);
								}
								int index = getView().getTree().getRowForPath(treePath);
								getView().getSelectionModel().setSelectionInterval(index, index);
								GuiUtil.scrollVerticallyTo(ActivityTree.this, index);
								browser.selectFirstTab();
							}
						});
						// Tells the database watcher that Show data changed.
						DatabaseWatcher.getInstance().reload(Show.class);
					} catch (DatabaseException e1) {
						GuiUtil.showError(e1);
					} finally {
						// Closes the loading page on success and on failure alike.
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}
	}

	/**
	 * Popup action that inserts an activity under whichever node getMenu last assigned as its
	 * target.
	 */
	private class NewActivityAction extends GenericAction {
		private DXDefaultMutableTreeNode target;

		public NewActivityAction() {
			super("Ny aktivitet", "Legg til en ny aktivitet");
		}

		public void actionPerformed(ActionEvent e) {
			insertActivity(target);
		}

		public void setTarget(DXDefaultMutableTreeNode target) {
			this.target = target;
		}
	}

	/**
	 * Same as NewActivityAction but creates a transport activity.
	 */
	private class NewTransportActivityAction extends GenericAction {
		private DXDefaultMutableTreeNode target;

		public NewTransportActivityAction() {
			super("Nytt transportoppdrag",
					"Legg til en nytt transportoppdrag");
		}

		public void actionPerformed(ActionEvent e) {
			insertTransportActivity(target);
		}

		public void setTarget(DXDefaultMutableTreeNode target) {
			this.target = target;
		}
	}

	/**
	 * Creates and saves an activity for the current order under the given node, which must not be
	 * null; timing and location come from the node's show when it holds one, otherwise from the
	 * order.
	 */
	public void insertActivity(final DXDefaultMutableTreeNode parent) {
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Legger til aktivitet");

					final Activity activity = new Activity();
					activity.create();

					Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
					activity.setOrdreId(ordre.getOrdreID());

					// Only a Show parent supplies data; an Ordre or root parent falls through to
					// the order-based defaults.
					Show show = null;
					if (parent.getUserObject() instanceof Show) {
						show = ((Show) parent.getUserObject());
					}

					// The activity copies the show's id, the show's date merged with its start and
					// end times, and the show's hall.
					if (show != null) {
						activity.setFrsId(show.getShowID());
						activity.setTidFra(Util.merge(show.getDato(), show.getTidspunkt()));
						activity.setTidTil(Util.merge(show.getDato(), show.getSlutt()));
						activity.setLokasjon(show.getSal());

						// The hall id is looked up through SectionInternalModel only when the show
						// has a positive hall id and a SalVersjon is found; otherwise only the
						// hall name is set.
						long salID = show.getSalID();
						if (salID > 0) {
							SalVersjon salVersjon = SectionInternalModel.getInstance().getSalVersjon(show);
							if (salVersjon != null) {
								activity.setLokasjonID(salVersjon.getSalId());
							}
						}
					} else {
						// Without a show, the activity is placed on the order's start date from
						// 12:00 to 13:00.
						activity.setTidFra(Util.merge(ordre.getStartDateTime(), Util.getTime("12:00")));
						activity.setTidTil(Util.merge(ordre.getStartDateTime(), Util.getTime("13:00")));
					}
					activity.save();
					// The new node is added on the event thread, and a show parent is expanded so
					// the new row has a valid row index before it is selected.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							DXDefaultMutableTreeNode newNode = new DXDefaultMutableTreeNode(activity);
							activityModel.add(parent, newNode);
							TreePath treePath = new TreePath(newNode.getPath());

							Show show = null;
							if (parent.getUserObject() instanceof Show) {
								show = ((Show) parent.getUserObject());
							}

							// An expanded path is needed here because getRowForPath gives no row
							// for a node inside a collapsed parent.
							if (show != null) {
								getView().getTree().expandPath(new TreePath(parent.getPath()));
							}
							int index = getView().getTree().getRowForPath(
									treePath);
							getView().getSelectionModel().setSelectionInterval(
									index, index);
							GuiUtil.scrollVerticallyTo(ActivityTree.this, index);
							browser.selectFirstTab();
						}
					});
					DatabaseWatcher.getInstance().reload(Activity.class);
				} catch (DatabaseException e1) {
					GuiUtil.showError(e1);
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}

	/**
	 * Transport counterpart of insertActivity, using its own time defaults.
	 */
	public void insertTransportActivity(final DXDefaultMutableTreeNode parent) {
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Legger til aktivitet");

					final TransportActivity activity = new TransportActivity();
					activity.create();

					Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
					activity.setOrdreId(ordre.getOrdreID());

					Show show = null;
					if (parent.getUserObject() instanceof Show) {
						show = ((Show) parent.getUserObject());
					}

					if (show != null) {
						activity.setFrsId(show.getShowID());
						activity.setTidFra(Util.merge(show.getDato(), show.getTidspunkt()));
						// The end time comes from Util.add applied to the show's start time with
						// 12 and 30, merged with the show's date; the hall id is copied directly
						// from the show, without a SalVersjon lookup.
						activity.setTidTil(Util.merge(show.getDato(), Util.add(show.getTidspunkt(), 12, 30)));
						activity.setLokasjon(show.getSal());
						activity.setLokasjonID(show.getSalID());
					} else {
						// Without a show the trip runs from 09:00 to 09:30 on the order's start
						// date.
						activity.setTidFra(Util.merge(ordre.getStartDateTime(), Util.getTime("09:00")));
						activity.setTidTil(Util.merge(ordre.getStartDateTime(), Util.getTime("09:30")));
					}
					activity.save();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							DXDefaultMutableTreeNode newNode = new DXDefaultMutableTreeNode(activity);
							activityModel.add(parent, newNode);
							TreePath treePath = new TreePath(newNode.getPath());

							Show show = null;
							if (parent.getUserObject() instanceof Show) {
								show = ((Show) parent.getUserObject());
							}

							if (show != null) {
								getView().getTree().expandPath(new TreePath(parent.getPath()));
							}
							int index = getView().getTree().getRowForPath(treePath);
							getView().getSelectionModel().setSelectionInterval(index, index);
							GuiUtil.scrollVerticallyTo(ActivityTree.this, index);
							browser.selectFirstTab();
						}
					});
					DatabaseWatcher.getInstance().reload(TransportActivity.class);
				} catch (DatabaseException e1) {
					GuiUtil.showError(e1);
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}


	/**
	 * Draws each tree cell with the node's name and icon and, when isOK fails, a red dashed
	 * underline under the text.
	 */
	private class Renderer extends DefaultTreeCellRenderer {
		/**
		 * Set during getTreeCellRendererComponent and read by the following paint; for Ordre nodes
		 * it is not recomputed and keeps its previous value.
		 */
		boolean ok = true;

		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded,
					leaf, row, hasFocus);
			// The background is made opaque in both states so paint can fill the whole cell.
			if (sel) {
				setOpaque(true);
				setBackground(Util.background);
				setForeground(Color.white);
			} else {
				setOpaque(true);
				setBackground(Color.white);
				setForeground(Color.black);
			}
			// Assumes every tree value is a DefaultMutableTreeNode.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object userObject = node.getUserObject();
			if (userObject instanceof ActivityTreeNode) {
				setText(((ActivityTreeNode) userObject).getTreeName());
				setIcon(ImageLoader.loadImageIcon("icons",
						((ActivityTreeNode) userObject).getTreeIconName()));
				// Ordre nodes are not checked; every other ActivityTreeNode is checked through
				// isOK, which descends through child nodes.
				if (!(userObject instanceof Ordre)) {
					ok = isOK(node);
				}
			} else {
				// Beskrivende tekst istedet for kundenavn
				setText("Kundenavn her");
				setIcon(ImageLoader.loadImageIcon("dx", "copy.png"));
			}
			return this;
		}

		/**
		 * Clears the clip area before normal painting, then draws the warning marks when the last
		 * prepared node failed isOK.
		 */
		public void paint(Graphics g) {
			Rectangle rectangle = g.getClip().getBounds();
			g.clearRect(rectangle.x, rectangle.y, rectangle.width,
					rectangle.height);
			super.paint(g);

			if (!ok) {
				Color orig = g.getColor();

				FontMetrics fontMetrics = g.getFontMetrics();
				String text = getText();
				if (text == null)
					text = "";
				// The dash line lies one pixel below the text's descent line, using the text's
				// height minus the font's maximum descent.
				Rectangle2D bounds = fontMetrics.getStringBounds(text, g);
				Rectangle stringBounds = bounds.getBounds();
				if (bounds != null) {
					g.setColor(Color.red);
					// The dash count is the width divided by 7 plus the remainder; text 50 pixels
					// wide gives 7 plus 1, so 8 dashes.
					int iterations = stringBounds.width / 7;
					iterations = iterations + (stringBounds.width % 7);
					// Dashes start 20 pixels in, past the icon, each 4 pixels long at a 7-pixel
					// pitch, and none extends beyond 20 plus the text width.
					int nextX = 20;
					for (int i = 0; i < iterations; i++) {
						g.drawLine(nextX, stringBounds.height
								- fontMetrics.getMaxDescent() + 1, Math.min(
								nextX + 4, stringBounds.width + 20),
								stringBounds.height - fontMetrics.getMaxDescent() + 1);
						nextX += 7;
					}
					g.setColor(orig);
				}
			}
		}
	}

	/**
	 * Reports whether an activity has enough people for every function it requires; any other node
	 * is fine only when all its descendants are fine, and a leaf that is not an activity is fine.
	 */
	private boolean isOK(DefaultMutableTreeNode node) {
		if (node.getUserObject() instanceof Activity) {
			// Key: Function, Value: Quantitiy
			Activity activity = (Activity) node.getUserObject();
			List<ActivityPerson> activityPersons = EfestivalCache.getInstance()
					.getActivities(activity);
			// Counts the assigned persons per function; an activity with nobody assigned leaves
			// this map empty.
			HashMap<Function, Integer> map = new HashMap<Function, Integer>();
			if (activityPersons != null) {
				for (int i = 0; i < activityPersons.size(); i++) {
					ActivityPerson activityPerson = activityPersons.get(i);
					Integer antall = map.get(activityPerson.getFunksjon());
					if (antall == null) {
						map.put(activityPerson.getFunksjon(), 1);
					} else {
						map.remove(activityPerson.getFunksjon());
						map.put(activityPerson.getFunksjon(), antall + 1);
					}
				}
			}
			// Without required functions from the cache the activity counts as staffed.
			List<ActivityFunction> activityFunctions = EfestivalCache
					.getInstance().getActivityFunctions(activity);
			if (activityFunctions == null) {
				return true;
			}
			for (int i = 0; i < activityFunctions.size(); i++) {
				ActivityFunction activityFunction = activityFunctions.get(i);
				// A required function with nobody assigned fails at once.
				if (!map.containsKey(activityFunction.getFunksjon())) {
					return false;
				} else {
					// Fails when fewer persons hold the function than it requires, for example 2
					// assigned against 3 needed.
					if (map.get(activityFunction.getFunksjon()) < activityFunction
							.getAntall()) {
						return false;
					}
				}
			}
		} else {
			// Stops at the first child that fails, so one understaffed activity marks every
			// ancestor as understaffed.
			for (int i = 0; i < node.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) node
						.getChildAt(i);
				if (!isOK(child)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Renders table cells through a single GantRenderer, so cells holding CalendarActivity values
	 * appear as bars.
	 */
	private class CellRenderer2 extends DefaultTableCellRenderer {
		private GantRenderer renderer = new GantRenderer();

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// The value is replaced by an empty string so the default label text never shows; the
			// component is used only for its colours and opacity.
			super.getTableCellRendererComponent(table, "", isSelected,
					hasFocus, row, column);

			renderer.setOpaque(isOpaque());
			if (value instanceof CalendarActivity) {
				Component owner = KeyboardManager.getInstance().getFocusOwner();

				renderer.prepareRenderer((CalendarActivity) value,
						resolution, isSelected);
				if (isSelected) {
					// Evaluates as: the table lacks focus, focus is not on the view and the focus
					// owner is another table or tree; or there is no focus owner at all. In either
					// case the selection uses a lighter shade.
					if (!(table.hasFocus())
							&& (owner != getView())
							&& ((owner instanceof JTable) || (owner instanceof JTree))
							|| (owner == null)) {
						renderer.setBackground(GuiUtil.brighter(Util.background, 30));
					} else {
						renderer.setBackground(Util.background);
					}
				} else {
					renderer.setBackground(Color.white);
				}
			}
			// Records the current width of column 0 while it is auto-sized, giving setZoomLevel
			// its base width.
			if (getAutoResizeMode() == JTable.AUTO_RESIZE_LAST_COLUMN) {
				gantColumnWidth = getColumnModel().getColumn(0).getWidth();
			}

			return renderer;
		}
	}

	/**
	 * Stores the listener for configureEnclosingScrollPane, which attaches it to the view;
	 * listeners added after that call are stored but not attached.
	 */
	public void addListSelectionListener(ListSelectionListener listener) {
		selectionListeners.add(listener);
	}

	/**
	 * Connection events do not affect the tree, so connect and disconnect do nothing.
	 */
	public void connect() throws Exception {
	}

	public void disconnect() {
	}

	public String getDescription() {
		return null;
	}

	public String getText() {
		return "yo";
	}

	/**
	 * Applies cache additions: a new activity or show is inserted under the node of its order, and
	 * an activity under the node of its show; a new person assignment only triggers a change so
	 * the staffing mark is evaluated again.
	 */
	public void added(Object parent, Object child) {
		if (parent instanceof Ordre && child instanceof Activity) {
			Ordre ordre = (Ordre) parent;
			Activity activity = (Activity) child;
			DefaultMutableTreeNode activityNode = activityModel
					.findPath(ordre);
			activityModel.updateAddNode(
					(ActivityTreeNode) (activityNode)
							.getUserObject(), activity);
		} else if (parent instanceof Ordre && child instanceof Show) {
			Ordre ordre = (Ordre) parent;
			Show show = (Show) child;
			DefaultMutableTreeNode activityNode = activityModel.findPath(ordre);
			activityModel.updateAddNode(
					(ActivityTreeNode) (activityNode)
							.getUserObject(), show);
		} else if (parent instanceof Show && child instanceof Activity) {
			Show show = (Show) parent;
			Activity activity = (Activity) child;
			DefaultMutableTreeNode activityNode = activityModel.findPath(show);
			activityModel.updateAddNode(
					(ActivityTreeNode) (activityNode)
							.getUserObject(), activity);
		} else if (parent instanceof Activity && child instanceof ActivityPerson) {
			// A new ActivityPerson does not add a row here; the activity's path is announced as
			// changed instead.
			activityModel
					.firePathChanged(activityModel.findPath((Activity) parent));
		}
	}

	/**
	 * Removing a required function or an assigned person changes the isOK result, so the
	 * activity's path is announced as changed.
	 */
	public void removed(Object parent, Object child) {
		if (parent instanceof Activity && child instanceof ActivityFunction) {
			activityModel
					.firePathChanged(activityModel.findPath((Activity) parent));
		} else if (parent instanceof Activity && child instanceof ActivityPerson) {
			activityModel
					.firePathChanged(activityModel.findPath((Activity) parent));
		}
	}

	/**
	 * Changes on an activity announce its path as changed, except changes to a required function.
	 */
	public void changed(Object parent, Object child) {
		if (parent instanceof Activity) {
			if (!(child instanceof ActivityFunction)) {
				Activity activity = (Activity) parent;
				DXDefaultMutableTreeNode path = activityModel
						.findPath(activity);
				activityModel.firePathChanged(path);
			}
		}
	}

	/**
	 * Moves the date of the shared resolution and repaints the rows and header.
	 */
	public void setDate(Date date) {
		resolution.setDate(date);
		repaint();
		getTableHeader().repaint();
	}

	public GantRendererResolution.Resolution getResolution() {
		return resolution.getResolution();
	}

	/**
	 * Returns the selected node's user object, which must be a DataObject, or null when no row is
	 * selected or the row has no path.
	 */
	public DataObject getSelectedObject() {
		int index = getSelectedRow();
		if (index >= 0) {
			TreePath path = getPathForRow(index);
			if (path != null) {
				final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
				return (DataObject) treeNode.getUserObject();
			}
		}
		return null;
	}

	/**
	 * Returns the selected node, or null when nothing is selected.
	 */
	public DXDefaultMutableTreeNode getSelectedNode() {
		int index = getSelectedRow();
		if (index >= 0) {
			DXDefaultMutableTreeNode treeNode = (DXDefaultMutableTreeNode) getPathForRow(index)
					.getLastPathComponent();
			return treeNode;
		}
		return null;
	}

	/**
	 * Hands a changed object, together with the user object of its parent node, to the model;
	 * objects with no node in the tree are ignored.
	 */
	public void objectChanged(DataObject object) {
		DefaultMutableTreeNode node = activityModel.findPath(object);
		if (node != null) {
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node
					.getParent();
			activityModel
					.updateChangeNode(
							(ActivityTreeNode) parentNode.getUserObject(),
							(ActivityTreeNode) node.getUserObject());
		}
	}

	/**
	 * Expands a collapsed row with children when a drag pointer rests on it for more than two
	 * seconds.
	 */
	private class ExpandTreeDropTargetListener implements DropTargetListener {
		private Point point = new Point(0, 0);
		private long lastTimestamp = 0;

		public void dragEnter(DropTargetDragEvent dtde) {
		}

		/**
		 * Called repeatedly during a drag; a moved pointer resets the timer, and a pointer still
		 * at the same point after more than 2000 ms expands the row under it.
		 */
		public void dragOver(DropTargetDragEvent dtde) {
			Point location = dtde.getLocation();
			final long now = System.currentTimeMillis();
			if (location.equals(point)) {
				// Example: the pointer has rested since t=0; an event at t=2100 at the same point
				// expands the row, and later events at that point find it already expanded.
				if (now - lastTimestamp > 2000) {
					int row = view.getRowForY(location.y);
					TreePath path = view.getTree().getPathForRow(row);
					// Only nodes with children are expanded; a leaf is left alone.
					if (path != null
							&& ((DefaultMutableTreeNode) path
									.getLastPathComponent()).getChildCount() > 0) {
						if (!view.getTree().isExpanded(row)) {
							view.getTree().expandRow(row);
						}
					}
				}
			} else {
				// The pointer moved, so the stillness period restarts here.
				lastTimestamp = now;
			}
			// Stores this position for the comparison on the next event.
			point.setLocation(location);
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
		}

		public void dragExit(DropTargetEvent dte) {
		}

		public void drop(DropTargetDropEvent dtde) {
		}
	}

	/**
	 * Adds a show directly under the root, reapplies the model's filtering, and selects the
	 * root-to-show path.
	 */
	public void add(Show show) {
		DXDefaultMutableTreeNode root = (DXDefaultMutableTreeNode) activityModel
				.getRoot();
		DXDefaultMutableTreeNode newNode = new DXDefaultMutableTreeNode(show);
		activityModel.add(root, newNode);
		// Filtering is reapplied after the insert, so the new node passes through the same filter
		// as the rest.
		activityModel.updateFiltering();
		TreePath treePath = new TreePath(new Object[] { root, newNode });
		getTree().setSelectionPath(treePath);
	}

	/**
	 * Passes each direct child of the root to the model's expand; the root itself is not passed.
	 */
	public void expandAll() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) activityModel
				.getRoot();
		if (root != null) {
			for (int i = 0; i < root.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) root
						.getChildAt(i);
				activityModel.expand(child);
			}
		}
	}

	/**
	 * Passes each direct child of the root to the model's collaps.
	 */
	public void collapsAll() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) activityModel
				.getRoot();
		if (root != null) {
			for (int i = 0; i < root.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) root
						.getChildAt(i);
				activityModel.collaps(child);
			}
		}
	}

	public ActivityTreeModel getActivityModel() {
		return activityModel;
	}

	/**
	 * Connects tree rows to the transfer handler: drag returns the selected row's object, and the
	 * drop methods assign persons to activities or artists to shows.
	 */
	private class ActivityDragAndDrop extends AbstractDragAndDrop {
		/**
		 * Two flavour sets: activities, projects and shows; and persons, resources and artists,
		 * the flavours the drop methods handle.
		 */
		public ActivityDragAndDrop() {
			super(new DataFlavor[] { EfestivalDataFlavors.ACTIVITY_DATA_FLAVOR,
					EfestivalDataFlavors.PROJECT_DATA_FLAVOR,
					EfestivalDataFlavors.SHOW_DATA_FLAVOR },
					new DataFlavor[] { EfestivalDataFlavors.PERSON_DATA_FLAVOR,
							EfestivalDataFlavors.RESOURCE_DATA_FLAVOR,
							EfestivalDataFlavors.ARTIST_DATA_FLAVOR });
		}
		
		/**
		 * Handles one dropped object at the row under the pointer; combinations not matched below
		 * do nothing, and the method still returns true.
		 */
		public boolean drop(Point location, DataFlavor flavor, Object object) {
			int row = GuiUtil.getRowForY(view, location.y);
			Object dropOnObject = ((DefaultMutableTreeNode)view.getTree().getPathForRow(row).getLastPathComponent()).getUserObject();
			// Persons go only to ordinary activities; a transport activity never accepts them.
			if (dropOnObject instanceof Activity && !(dropOnObject instanceof TransportActivity) && flavor.equals(EfestivalDataFlavors.PERSON_DATA_FLAVOR)) {
				Person person = (Person)object;
				Activity activity = (Activity)dropOnObject;
				// Only an activity that ends later than now can take a person; one that has
				// already ended shows an error message instead.
				if (activity.getTidTil().getTime() > System.currentTimeMillis()) {
					new ActivityAddChangePeriodDialog(person, activity).display();
				} else {
					JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Aktiviteten har v\u00e6rt", "For sent", JOptionPane.ERROR_MESSAGE);
				}
			} else if (dropOnObject instanceof Show && flavor.equals(EfestivalDataFlavors.ARTIST_DATA_FLAVOR)) {
				// Artist dropped on a show: the assignment dialog opens on a new thread.
				final Artist artist = (Artist)object;
				final Show show = (Show)dropOnObject;
				new Thread(new Runnable() {
					public void run() {
						new AddArtistShowDialog(artist, show).display();
					}
				}).start();
			}
			return true;
		}

		/**
		 * Handles a dropped list; only persons are used, and they go to one ordinary,
		 * still-running activity through ActivityAddManyDialog.
		 */
		public boolean drop(Point location, DataFlavor flavor, List objects) {
			int row = GuiUtil.getRowForY(view, location.y);
			if (flavor.equals(EfestivalDataFlavors.PERSON_DATA_FLAVOR)) {
				Object dropOnObject = ((DefaultMutableTreeNode)view.getTree().getPathForRow(row).getLastPathComponent()).getUserObject();
				if (dropOnObject instanceof Activity && !(dropOnObject instanceof TransportActivity)) {
					Activity activity = (Activity)dropOnObject;
					if (activity.getTidTil().getTime() > System.currentTimeMillis()) {
						ArrayList<Person> persons = new ArrayList<Person>();
						// Assumes every element in the dropped list is a Person.
						persons.addAll(objects);
						new ActivityAddManyDialog(persons, activity).display();
					} else {
						JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Aktiviteten har v\u00e6rt", "For sent", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
			return true;
		}

		/**
		 * The dragged value is the user object of the currently selected row, ignoring the
		 * flavour.
		 */
		public Object drag(JComponent c, DataFlavor flavor) {
			TreePath path = tree.getPathForRow(getSelectedRow());
			return ((DefaultMutableTreeNode) path.getLastPathComponent())
					.getUserObject();
		}
	}
}
