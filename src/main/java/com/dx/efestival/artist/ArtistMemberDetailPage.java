/*
 * Shows one artist's members in a table on the left and an editable form for the chosen member on
 * the right. select(Artist) loads the table. Each finished row selection stores the row's member
 * in the member field and fills the form through select(ArtistMember). Edits reach registered
 * listeners through the Change objects, and saveValues writes the form back into the stored
 * member. The table's delete support removes a member's link to the artist. A toolbar action
 * creates travel routes for the selected members, and dragging members onto a room allotment books
 * rooms using the artist's travel times.
 */
package com.dx.efestival.artist;

import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.DefaultDataObject;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.booking.BookingManager;
import com.dx.efestival.booking.RoomAlotment;
import com.dx.efestival.booking.RoomBookingDND;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Person;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.ButtonGroupChange;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXTable;
import com.dx.gui.DXToolbar;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.DateField;
import com.dx.gui.DateFieldChange;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TxtChange;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.Proxies;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Registered as the listener of every field Change and of the table's selection. It is a
 * DetailPage for Artist, but what it edits is single ArtistMember rows.
 */
public class ArtistMemberDetailPage extends JPanel implements DetailPage<Artist>,ChangeListener,ListSelectionListener,DeleteProxy
{
	/**
	 * Holds the form panel built by $$$setupUI$$$. The constructor's local variable of the same
	 * name is a different panel, the split container.
	 */
	private JPanel main;
	private JTextField txtFirstname;
	private JTextField txtLastname;
	private JTextField txtAddr1;
	private JTextField txtAddr2;
	private JTextField txtPostalCode;
	private JTextField txtPost;
	private DateField dfBirth;
	private JTextField txtPhone;
	private JTextField txtMobile;
	private JTextField txtEmail;
	private JRadioButton rdFast;
	private JRadioButton rdGuest;
	private JRadioButton rdCrew;
	private JRadioButton rdMgmt;
	private JTextArea txtNote;
	private DXTable table;
	private ArtistMemberModel model;
	/**
	 * Holds one Change per editable input. isChanged and clearChanges walk this list, so a new
	 * input stays invisible to them unless it is added here.
	 */
	private ArrayList<Change> changes;
	private ArrayList<ChangeListener> listeners;
	/**
	 * Set only by select(Artist). The travel route action and the drag booking read it when they
	 * run.
	 */
	private Artist artist;
	/**
	 * Set on every finished table selection. saveValues writes into this object and does nothing
	 * while it is null.
	 */
	private ArtistMember member;
	/**
	 * Injected through setTravelRouteDetailPane and used without a null check by the travel route
	 * action, so it must be set before that action runs.
	 */
	private TravelRouteDetailPane travelRouteDetailPane;
	
	public ArtistMemberDetailPage()
	{
		// Must run first, because it creates the text fields, radio buttons and date field that
		// the lines below group and wrap in Change objects.
		$$$setupUI$$$();
		changes = new ArrayList<Change>();
		listeners = new ArrayList<ChangeListener>();

		// This local panel splits the page into the member table, added as "LEFT", and the
		// designer form in this.main, added as "RIGHT".
		JPanel main = new JPanel(new SplitLayout(false, 400));
		this.setLayout(new BorderLayout());
		this.add(main, BorderLayout.CENTER);

		DXToolbar toolbar = new DXToolbar();
		add(toolbar, BorderLayout.NORTH);

		// The same action object is registered as a table selection listener further down, which
		// is what enables it.
		AddMemberTravelRouteAction addTravelRouteAction = new AddMemberTravelRouteAction();
		toolbar.add(addTravelRouteAction);
		
		// Liste
		model = new ArtistMemberModel();
		table = new DXTable(model);
		main.add(new StripedScrollPane(table), "LEFT");
		main.add(this.main, "RIGHT");

		table.configureColumn(0, "Fornavn", 150);
		table.configureColumn(1, "Etternavn", 150);
		table.configureColumn(2, "Type", 80);

		// Grouping keeps at most one member type selected. The ButtonGroupChange below watches the
		// whole group rather than each button.
		ButtonGroup group = GuiUtil.groupButtons(new AbstractButton[] { rdFast, rdGuest, rdCrew, rdMgmt });
		
		// Allowing null lets a member with no birth date show an empty field instead of a date.
		dfBirth.setAllowNull(true);
		dfBirth.setDate(null);
		
		// Every Change is given this page as its listener, so an edit in any field ends up in
		// change().
		changes.add(new ButtonGroupChange(group, this));
		changes.add(new TxtChange(txtFirstname,this));
		changes.add(new TxtChange(txtLastname,this));
		changes.add(new TxtChange(txtAddr1,this));
		changes.add(new TxtChange(txtAddr2,this));
		changes.add(new TxtChange(txtPostalCode,this));
		changes.add(new TxtChange(txtPost,this));
		changes.add(new TxtChange(txtPhone,this));
		changes.add(new TxtChange(txtMobile,this));
		changes.add(new TxtChange(txtEmail,this));
		changes.add(new DateFieldChange(dfBirth,this));
		changes.add(new TxtChange(txtNote,this));

		GuiUtil.configureLineWrap(txtNote);
		// Both this page and the travel route action listen to the same selection model. The form
		// is refilled and the action's enabled state is recomputed on each selection change.
		table.getSelectionModel().addListSelectionListener(this);
		table.getSelectionModel().addListSelectionListener(addTravelRouteAction);
		Proxies.applyCapabilities(table,this);

		table.setDragEnabled(true);
		// The handler is built for the booking data flavor. drop always returns false, so the
		// table works only as a drag source.
		table.setTransferHandler(new DXTransferHandler(new AbstractDragAndDrop(EfestivalDataFlavors.BOOKING_DATA_FLAVOR, (DataFlavor)null)
		{
			@Override
			public boolean drop(Point location, DataFlavor flavor, Object object)
			{
				return false;
			}

			@Override
			public Object drag(JComponent c, DataFlavor flavor)
			{
				// Returns a single-person ArtistDND for one selected row and a list for several.
				// It returns null when no row is selected or the component is not this table. For
				// example, rows 2 and 5 selected give a list of model.get(2) and model.get(5).
				if(c == table)
				{
					if(table.getSelectedRowCount() == 1)
					{
						return new ArtistDND(model.get(table.getSelectedRow()));
					}
					else if(table.getSelectedRowCount() > 1)
					{
						ArrayList<Person> list = new ArrayList<Person>();
						int[] rows = table.getSelectedRows();
						for(int i = 0; i < rows.length; i++)
						{
							int row = rows[i];
							list.add(model.get(row));
						}
						return new ArtistDND(list);
					}
				}
				return null;
			}
		}));
	}

	/**
	 * Validation has no checks here and always passes.
	 */
	@Override
	public boolean validateValues() throws DatabaseException
	{
		return true;
	}

	@Override
	public String getName()
	{
		return "Medlemmer";
	}

	public JComponent getComponent()
	{
		return this;
	}

	/**
	 * Reloads the member table for the new artist. The member field is left as it is until the
	 * table selection changes.
	 */
	public void select(Artist object)
	{
		artist = object;
		model.load(object);
	}

	public void changed(Artist object)
	{
		// ikke noe behov.
	}

	/**
	 * Fills every field from the member. The switch maps fast, crew and management to their
	 * buttons, and any other type, such as gjest, selects Gjest.
	 */
	public void select(ArtistMember object)
	{
		if(object != null)
		{
			txtFirstname.setText(object.getFirstName());
			txtLastname.setText(object.getLastName());
			txtAddr1.setText(object.getAddr1());
			txtAddr2.setText(object.getAddr2());
			txtPostalCode.setText(object.getPostalCode());
			txtPost.setText(object.getPost());
			txtPhone.setText(object.getTelephone());
			txtMobile.setText(object.getMobilePhone());
			txtEmail.setText(object.getEmail());
			dfBirth.setDate(object.getBirth());
			txtNote.setText(object.getNote());
			ArtistMember.Type type = object.getType();
			switch(type)
			{
				case fast:
					rdFast.setSelected(true);
					break;
				case crew:
					rdCrew.setSelected(true);
					break;
				case management:
					rdMgmt.setSelected(true);
					break;
				default:
					rdGuest.setSelected(true);
			}
		}
		else
		{
			// With no member, every text field is blanked, the date is set to null and each type
			// button is deselected one by one.
			txtFirstname.setText("");
			txtLastname.setText("");
			txtAddr1.setText("");
			txtAddr2.setText("");
			txtPostalCode.setText("");
			txtPost.setText("");
			txtPhone.setText("");
			txtMobile.setText("");
			txtEmail.setText("");
			dfBirth.setDate(null);
			rdCrew.setSelected(false);
			rdGuest.setSelected(false);
			rdMgmt.setSelected(false);
			rdFast.setSelected(false);
			txtNote.setText("");
		}
		// Resets every Change once the fields hold the loaded values, so those values are not
		// treated as user edits.
		clearChanges();
	}

	/**
	 * Writes the form into the member last chosen in the table. With no member chosen, nothing is saved.
	 * The database save runs on its own thread and this method returns before it finishes. A
	 * failure goes to ExceptionHandler and is not thrown to the caller.
	 */
	public void saveValues() throws DatabaseException
	{
		if (member == null)
		{
			return;
		}
		member.setFirstName(txtFirstname.getText());
		member.setLastName(txtLastname.getText());
		member.setPostalCode(txtPostalCode.getText());
		member.setPost(txtPost.getText());
		member.setAddr1(txtAddr1.getText());
		member.setAddr2(txtAddr2.getText());
		member.setTelephone(txtPhone.getText());
		member.setMobilePhone(txtMobile.getText());
		member.setEmail(txtEmail.getText());
		member.setBirth(dfBirth.getDate());

		member.setNote(txtNote.getText());

		// Reads the radio buttons in a fixed order. If none is selected, the member is saved as
		// gjest.
		if (rdFast.isSelected())
		{
			member.setType(ArtistMember.Type.fast);
		}
		else if (rdCrew.isSelected())
		{
			member.setType(ArtistMember.Type.crew);
		}
		else if (rdMgmt.isSelected())
		{
			member.setType(ArtistMember.Type.management);
		}
		else
		{
			member.setType(ArtistMember.Type.gjest);
		}
		// The member is copied into a final local so the thread saves the object chosen now, even
		// if the selection changes before the thread runs.
		final ArtistMember theMember = member;
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					theMember.save();
					// Reloads ArtistMember after a successful save only. A failed save skips the
					// reload.
					DatabaseWatcher.getInstance().reload(ArtistMember.class);
				}
				catch (DatabaseException e)
				{
					ExceptionHandler.handle(e);
				}
			}
		}).start();
	}

	public String getAdditionalInformation()
	{
		return null;
	}

	public void setEfestivalWindow(EfestivalWindow window)
	{
	}

	public boolean isChanged()
	{
		// Returns true at the first Change that reports an edit. With no edits in any field, the
		// loop ends and false is returned.
		for (int i = 0; i < changes.size(); i++)
		{
			Change change = changes.get(i);
			if (change.isChanged())
			{
				return true;
			}
		}

		return false;
	}

	public void clearChanges()
	{
		for (int i = 0; i < changes.size(); i++)
		{
			Change change = changes.get(i);
			change.clearChanges();
		}
	}

	public void addChangeListener(ChangeListener listener)
	{
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener)
	{
		listeners.remove(listener);
	}

	public void cleanup() {}

	/**
	 * Forwards each field change to every registered listener, passing this page instead of the
	 * field's Change.
	 */
	public void change(Change change)
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			(listeners.get(i)).change(this);
		}
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Events with getValueIsAdjusting true are skipped, so the form is filled once per
		// finished selection rather than on each step of a mouse drag.
		if (!e.getValueIsAdjusting())
		{
			member = model.get(table.getSelectedRow());
			select(member);
		}
	}

	public boolean canDelete()
	{
		// Deletion is offered only while some row is selected.
		return table.getSelectedRow() >= 0;
	}

	public void delete()
	{
		// The member is read before the dialog opens, so the task deletes the row that was
		// selected when delete was called.
		final ArtistMember member = model.get(table.getSelectedRow());
		new RunnableDialog(GuiUtil.getMainFrame(), "Sletter", "Sletter", new RunnableTask(){

			@Override
			public void run()
			{
				try
				{
					// Removes only the artist_person link matching this artist id and person id.
					// Reloading ArtistMember then refreshes views of the members.
					Database.execute("delete from artist_person where artist_id = ? and person_id = ?", new Object[] { member.getArtistID(), member.getId() });
					DatabaseWatcher.getInstance().reload(ArtistMember.class);
				}
				catch (DatabaseException e)
				{
					GuiUtil.showError(e);
				}				
			}
		}, true);
	}
	
	public String getDeleteDescription()
	{
		// Built from the form's name fields, which show the selected member after valueChanged has
		// run.
		return String.format("%s %s", txtFirstname.getText(), txtLastname.getText());
	}

	public String getDeleteActionName()
	{
		return null;
	}
	
	public void setTravelRouteDetailPane(TravelRouteDetailPane travelRouteDetailPane)
	{
		this.travelRouteDetailPane = travelRouteDetailPane;
	}

	/**
	 * Starts disabled. valueChanged enables it once a project is open and a row is selected.
	 */
	private class AddMemberTravelRouteAction extends GenericAction implements ListSelectionListener
	{
		private AddMemberTravelRouteAction()
		{
			super("Reiserute", "Legg til reiserute for medlem", ImageLoader.loadImageIcon("icons", "anchor.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent evt)
		{
			// Collects every selected row's member on the calling thread, before the dialog task
			// starts.
			final ArrayList<ArtistMember> members = new ArrayList<ArtistMember>();
			int[] rows = table.getSelectedRows();
			for(int i = 0; i < rows.length; i++)
			{
				int row = rows[i];
				members.add(model.get(row));
			}
			new RunnableDialog(GuiUtil.getMainFrame(), "Legger til", "Legger til reiserute", new RunnableTask()
			{
				public void run()
				{
					try
					{
						// Loads the travel routes linked to this artist within the open project's
						// order id. The first one returned is used as the template.
						List<TravelRoute> routes = DataObject.load(TravelRoute.class, "select reiserute.* from reiserute, reiserute_artist where reiserute_artist.artist_id = ? and reiserute_artist.reiserute_id = reiserute.id and reiserute.prosjekt_id = ?", new Object[] { artist.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID() });
						// Asks the question only when at least one route exists. With none, the &&
						// stops early, no dialog is shown and copy is false.
						boolean copy = routes.size() > 0 && JOptionPane.showConfirmDialog(getDialog(), "Vil du bruke hovedreiserutensom utgangspunkt?", "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
						// Loads the details of the first route only. When there is no route, an
						// empty list is used so the copy loop below has nothing to do.
						List<TravelRouteDetail> details = routes.size() > 0
								? DataObject.load(TravelRouteDetail.class, "select * from reiserute_detalj where reiserute_id = ?", new Object[] { routes.get(0).getId() })
								: new ArrayList<TravelRouteDetail>();
						// Creates one new route per member and links it to the person through
						// reiserute_person. When copy is true, each template detail is copied into
						// it. For example, 3 members and a template with 4 details give 3 routes
						// and 12 detail copies.
						for(int i = 0; i < members.size(); i++)
						{
							ArtistMember member = members.get(i);
							TravelRoute travelRoute = DataObject.create(TravelRoute.class);
							Database.execute("insert into reiserute_person (reiserute_id, person_id) values (?, ?)", new Object[] { travelRoute.getId(), member.getId() });
							if(copy)
							{
								for(int j = 0; j < details.size(); j++)
								{
									TravelRouteDetail detail = details.get(j);
									detail.copy(travelRoute);
								}
							}
						}
						// The pane is reloaded once, after all members are handled. A
						// DatabaseException partway through skips the reload and shows the error.
						travelRouteDetailPane.reloadMembers();
					}
					catch(DatabaseException e)
					{
						GuiUtil.showError(e);
					}
				}
			}, true);
		}

		public void valueChanged(ListSelectionEvent e)
		{
			// Recomputed on every selection event, so closing the project disables the action only
			// at the next selection change.
			setEnabled(ProjectSelectionManager.getInstance().isProjectOpen() && table.getSelectedRow() >= 0);
		}
	}
	
	/**
	 * Carries the dragged persons. handle books them into the room allotment they are dropped on.
	 */
	class ArtistDND extends RoomBookingDND
	{
		private ArtistDND(List<Person> persons)
		{
			super(persons);
		}

		private ArtistDND(Person person)
		{
			super(person);
		}

		@Override
		public void handle(JComponent target, Object dropObject)
		{
			// The artist is read when the drop happens, so a later select(Artist) does not change
			// which artist's travel times are used.
			final Artist artist = ArtistMemberDetailPage.this.artist;
			Thread t = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						// Booking period is taken from the artist's latest arrival and departure
						Date from = null, to = null;
	
						// Groups the artist's travel route details by type and keeps the latest
						// tidspunkt_til for each type. Only the first two rows are read. An
						// ankomst row sets from and any other type sets to. For example, rows
						// (ankomst, d1) and another type with d2 give from = d1 and to = d2. With
						// no rows, both stay null.
						List<DefaultDataObject> travel = DataObject.load(DefaultDataObject.class, "select type, max(tidspunkt_til) as dato from reiserute_detalj, reiserute_artist where reiserute_artist.artist_id = ? and reiserute_artist.reiserute_id = reiserute_detalj.reiserute_id group by type", new Object[] { artist.getId() });
						if (travel.size() > 0)
						{
							DefaultDataObject row = travel.get(0);
							if (TravelRouteDetail.Type.valueOf((String) row.getValue("type")) == TravelRouteDetail.Type.ankomst)
							{
								// An unset dato gives null instead of a cast of a missing value.
								from = row.isSet("dato") ? (Date) row.getValue("dato") : null;
							}
							else
							{
								to = row.isSet("dato") ? (Date) row.getValue("dato") : null;
							}
						}
						if (travel.size() > 1)
						{
							DefaultDataObject row = travel.get(1);
							if (TravelRouteDetail.Type.valueOf((String) row.getValue("type")) == TravelRouteDetail.Type.ankomst)
							{
								from = row.isSet("dato") ? (Date) row.getValue("dato") : null;
							}
							else
							{
								to = row.isSet("dato") ? (Date) row.getValue("dato") : null;
							}
						}
						// The drop object is cast to RoomAlotment, and the persons come from
						// RoomBookingDND. The period may be partly or wholly null.
						BookingManager.doBooking((RoomAlotment) dropObject, persons, from, to);
					}
					catch(DatabaseException e)
					{
						GuiUtil.showError(e);
					}
				}
			});
			// The thread runs the queries and the booking off the calling thread. Database errors
			// are shown through GuiUtil.
			t.start();
		}
	}

	/**
	 * Method generated by IntelliJ IDEA GUI Designer >>> IMPORTANT!! <<< DO NOT
	 * edit this method OR call it in your code!
	 * 
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$()
	{
		JPanel panel = new JPanel();
		// The root form panel is kept in the field main, so the constructor can place it on the
		// right side of the split.
		main = panel;
		// Three columns and three rows. Details go in column 1 row 1, the type panel in column 1
		// row 3, and the note panel in column 3 spanning rows 1 to 3.
		panel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):grow"));
		JPanel detailsPanel = new JPanel();
		// Labels sit in column 1 and fields in column 3. Name and address fields span columns 3 to
		// 7, while postal code and place, and phone and email, share a row with a second label in
		// column 5.
		detailsPanel.setLayout(new FormLayout("fill:p:noGrow,left:4dlu:noGrow,fill:80px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:6dlu:noGrow,fill:200px:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		panel.add(detailsPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		detailsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JLabel lblFirstname = new JLabel();
		lblFirstname.setText("Fornavn");
		detailsPanel.add(lblFirstname, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblLastname = new JLabel();
		lblLastname.setText("Etternavn");
		detailsPanel.add(lblLastname, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblAddress = new JLabel();
		lblAddress.setText("Adresse");
		detailsPanel.add(lblAddress, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField addr1Field = new JTextField();
		txtAddr1 = addr1Field;
		detailsPanel.add(addr1Field, new CellConstraints(3, 5, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField firstnameField = new JTextField();
		txtFirstname = firstnameField;
		detailsPanel.add(firstnameField, new CellConstraints(3, 1, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField lastnameField = new JTextField();
		txtLastname = lastnameField;
		lastnameField.setText("");
		detailsPanel.add(lastnameField, new CellConstraints(3, 3, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblPostalCode = new JLabel();
		lblPostalCode.setText("Postnummer");
		detailsPanel.add(lblPostalCode, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblBirth = new JLabel();
		lblBirth.setText("Fødselsdato");
		detailsPanel.add(lblBirth, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblPost = new JLabel();
		lblPost.setText("Sted");
		detailsPanel.add(lblPost, new CellConstraints(5, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField postalCodeField = new JTextField();
		txtPostalCode = postalCodeField;
		detailsPanel.add(postalCodeField, new CellConstraints(3, 9, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField postField = new JTextField();
		txtPost = postField;
		detailsPanel.add(postField, new CellConstraints(7, 9, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField addr2Field = new JTextField();
		txtAddr2 = addr2Field;
		detailsPanel.add(addr2Field, new CellConstraints(3, 7, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final DateField birthField = new DateField();
		dfBirth = birthField;
		detailsPanel.add(birthField, new CellConstraints(3, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblPhone = new JLabel();
		lblPhone.setText("Telefon");
		detailsPanel.add(lblPhone, new CellConstraints(1, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblMobile = new JLabel();
		lblMobile.setText("Mobil");
		detailsPanel.add(lblMobile, new CellConstraints(1, 15, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblEmail = new JLabel();
		lblEmail.setText("Epost");
		detailsPanel.add(lblEmail, new CellConstraints(5, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField phoneField = new JTextField();
		txtPhone = phoneField;
		detailsPanel.add(phoneField, new CellConstraints(3, 13, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField mobileField = new JTextField();
		txtMobile = mobileField;
		detailsPanel.add(mobileField, new CellConstraints(3, 15, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField emailField = new JTextField();
		txtEmail = emailField;
		detailsPanel.add(emailField, new CellConstraints(7, 13, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel notePanel = new JPanel();
		notePanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
		panel.add(notePanel, new CellConstraints(3, 1, 1, 3, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		notePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Notat", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JScrollPane noteScrollPane = new JScrollPane();
		notePanel.add(noteScrollPane, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		final JTextArea noteArea = new JTextArea();
		txtNote = noteArea;
		noteScrollPane.setViewportView(noteArea);
		final JPanel typePanel = new JPanel();
		typePanel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
		panel.add(typePanel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		typePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Type", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JRadioButton fastButton = new JRadioButton();
		rdFast = fastButton;
		fastButton.setText("Fast medlem");
		typePanel.add(fastButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JRadioButton guestButton = new JRadioButton();
		rdGuest = guestButton;
		guestButton.setText("Gjest");
		typePanel.add(guestButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JRadioButton crewButton = new JRadioButton();
		rdCrew = crewButton;
		crewButton.setText("Crew");
		typePanel.add(crewButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JRadioButton mgmtButton = new JRadioButton();
		rdMgmt = mgmtButton;
		mgmtButton.setText("Management/byrå");
		typePanel.add(mgmtButton, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$()
	{
		// Returns the designer form panel, not this page itself.
		return main;
	}
}
