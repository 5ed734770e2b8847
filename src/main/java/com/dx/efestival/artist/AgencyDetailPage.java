/*
 * Detail page for the agency of an Artist, stored as a Supplier record linked through the artist's
 * agency ID. select(artist) clears the form and looks up the supplier on a background thread. It
 * then fills the fields on the event thread, but only if that artist is still selected. saveValues
 * copies the fields into the supplier, first creating and linking a new supplier if none is
 * loaded, and saves it on another thread. Toolbar actions either create a blank agency or pick one
 * through SelectSupplierDialog, and both relink the artist. Each field is wrapped in a TxtChange,
 * so edits reach registered ChangeListeners and can be reset after loading.
 */
package com.dx.efestival.artist;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Supplier;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXToolbar;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.TxtChange;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class AgencyDetailPage extends JPanel implements DetailPage<Artist>, ChangeListener {

	private JTextField txtName;
	private JTextField txtAdr1;
	private JTextField txtAdr2;
	private JTextField txtPostalCode;
	private JTextField txtPost;
	private JTextField txtContact;
	private JTextField txtPhone;
	private JTextField txtEmail;
	private JTextArea txtNote;
	private JPanel main;
	
	/**
	 * Holds one TxtChange per form field; isChanged and clearChanges walk this list.
	 */
	private ArrayList<Change> 			changes;
	/**
	 * Each listener is told about an edit in any field, with this page passed as the argument.
	 */
	private ArrayList<ChangeListener>	listeners;
	
	/**
	 * The agency currently shown. It is null when the artist has no agency ID or the lookup found
	 * nothing, and saveValues then creates one.
	 */
	private Supplier					supplier;
	/**
	 * While null, AddAction is disabled and both saveValues and the search action do nothing.
	 */
	private Artist						artist;
	
	private AddAction					addAction;
	
	public AgencyDetailPage() {
		super(new BorderLayout());
		
		// Do init code from gui editor
		this.$$$setupUI$$$();
		
		// $$$setupUI$$$ must run before this point, because it creates main and every text field
		// that the TxtChange wrappers below attach to.
		changes = new ArrayList<Change>();
		listeners = new ArrayList<ChangeListener>();
		
		add(main, BorderLayout.CENTER);
		
		// Setup listeners
		changes.add(new TxtChange(txtName, this));
		changes.add(new TxtChange(txtAdr1, this));
		changes.add(new TxtChange(txtAdr2, this));
		changes.add(new TxtChange(txtPostalCode, this));
		changes.add(new TxtChange(txtPost, this));
		changes.add(new TxtChange(txtContact, this));
		changes.add(new TxtChange(txtPhone, this));
		changes.add(new TxtChange(txtEmail, this));
		changes.add(new TxtChange(txtNote, this));
	
		// Turns on line wrapping in the note area.
		GuiUtil.configureLineWrap(txtNote);
		
		DXToolbar toolbar = new DXToolbar();
		addAction = new AddAction();
		// Kept in a field so that select can enable it only while an artist is selected.
		toolbar.add(addAction);
		toolbar.add(new SearchSupplierAction());
		add(toolbar, BorderLayout.NORTH);
	}
	
	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void select(final Artist object) {
		// Assigned before the lookup thread starts, so the callback can compare against it and
		// drop results for an artist the user has already left.
		artist = object;
		
		// Creating an agency needs an artist to link it to.
		addAction.setEnabled(object != null);

		// Clear values
		txtName.setText("");
		txtAdr1.setText("");
		txtAdr2.setText("");
		txtPostalCode.setText("");
		txtPost.setText("");
		txtContact.setText("");
		txtPhone.setText("");
		txtEmail.setText("");
		txtNote.setText("");
		
		// An agency ID above 0 means a supplier is linked; with 0 or less, supplier is cleared at
		// once and the fields stay empty.
		if(object != null && object.getAgencyID() > 0)
			// Get data from database
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The lookup runs off the event thread; the result is handed back to it
						// via invokeLater and used only if the artist is still selected.
						final List<Supplier> suppliers = DataObject.load(Supplier.class, "select * from leverandor where id = ?", new Object[] { object.getAgencyID() } );
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								if(artist != object)
									return;
								// An empty result leaves the fields blank and supplier null, so
								// the next save creates a new agency.
								if(suppliers.size() > 0) {
									supplier = suppliers.get(0);
									select();
								} else {
									supplier = null;
								}
							}
						});
						
						
					} catch (DatabaseException e) {
						// The error is reported from the background thread, not the event thread.
						GuiUtil.showError(e);
					}
				}
			}).start();
		else 
			supplier = null;
		
		// This runs right after the fields are cleared, possibly before the async load finishes;
		// select() clears the changes again after filling the fields.
		clearChanges();
	}

	/**
	 * Copies every supplier value into its field, then clears changes so that these setText calls
	 * are not counted as user edits.
	 */
	private void select() {
		txtName.setText(supplier.getName());
		txtAdr1.setText(supplier.getAddr1());
		txtAdr2.setText(supplier.getAddr2());
		txtPostalCode.setText(supplier.getPostalCode());
		txtPost.setText(supplier.getPost());
		txtContact.setText(supplier.getContactPerson());
		txtPhone.setText(supplier.getTlf());
		txtEmail.setText(supplier.getEmail());	
		txtNote.setText(supplier.getNote());
		
		clearChanges();
	}
	
	@Override
	public void saveValues() throws DatabaseException {
		if(artist != null) {
			// With no supplier loaded, a new one is created and its ID is saved on the artist
			// right away, before the field values are copied in.
			if(supplier == null) {
				supplier = DataObject.create(Supplier.class);
				artist.setAgencyID(supplier.getId());
				artist.save();
			}
		
			supplier.setName(txtName.getText());
			supplier.setAddr1(txtAdr1.getText());
			supplier.setAddr2(txtAdr2.getText());
			supplier.setPostalCode(txtPostalCode.getText());
			supplier.setPost(txtPost.getText());
			supplier.setContactPerson(txtContact.getText());
			supplier.setTlf(txtPhone.getText());
			supplier.setEmail(txtEmail.getText());
			supplier.setNote(txtNote.getText());
	
			// The final local makes the thread save this exact object, even if the supplier field
			// is replaced before the thread runs.
			final Supplier theSupplier = supplier;
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						theSupplier.save();
						// Reloading Artist lets views that watch artists refresh.
						DatabaseWatcher.getInstance().reload(Artist.class);
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
	}

	@Override
	public String getAdditionalInformation() {
		return null;
	}

	@Override
	public void setEfestivalWindow(EfestivalWindow window) {
	}

	@Override
	public boolean isChanged() {
		// Returns true as soon as any field reports a change; with no changes tracked it returns
		// false.
		for(int i = 0; i < this.changes.size(); i++)	{
			Change change = this.changes.get(i);
			
			if(change.isChanged()) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void clearChanges() {
		for(int i = 0; i < this.changes.size(); i++)	{
			Change change = this.changes.get(i);
			
			change.clearChanges();
		}
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void cleanup() {
	}

	@Override
	public void changed(Artist object) {
	}

	@Override
	public void change(Change change) {
		// Forwards an edit in any field to every listener, passing this page instead of the
		// individual field's change.
		for(int i = 0; i < listeners.size(); i++)
			listeners.get(i).change(this);
	}

	@Override
	public boolean validateValues() throws DatabaseException {

		// Accepts any input; no field is checked.
		return true;
	}

	@Override
	public String getName() {
		return "Byr\u00e5";
	}
	
	private class AddAction extends GenericAction {
		private AddAction() {
			super("Byrå", "Legg til nytt byrå", ImageLoader.loadImageIcon("icons", "add.png"));
			// Starts disabled; select enables it once it receives a non-null artist.
			this.setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			new RunnableDialog(GuiUtil.getMainFrame(), "Oppretter", "Oppretter byrå", new RunnableTask() {
				@Override
				public void run() {
					try {
						// A new, empty supplier replaces the current one and blanks the form. Its
						// ID is then stored on the artist, which is saved so that the artist
						// points at the new record.
						supplier = DataObject.create(Supplier.class);
						select();
	
						artist.setAgencyID(supplier.getId());
						artist.save();
	
						DatabaseWatcher.getInstance().reload(Artist.class);
					} catch(DatabaseException ex) {
						GuiUtil.showError(ex);
					}
				}
			}, true);
		}
	}
	
	private class SearchSupplierAction extends GenericAction {
		private SearchSupplierAction() {
			super("Byrå", "Finn byrå", ImageLoader.loadImageIcon("icons", "magnifier.png"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Without a selected artist there is nothing to link, so the dialog is not shown.
			if(artist == null)
				return;
			SelectSupplierDialog dialog = new SelectSupplierDialog();
			// display() returns true only when the user confirmed a choice; otherwise the current
			// agency is left unchanged.
			if(dialog.display()) {
				supplier = dialog.getSelected();
				select();
			
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The artist is relinked and saved off the event thread, after the form
						// already shows the chosen supplier.
						artist.setAgencyID(supplier.getId());
						try {
							artist.save();
							DatabaseWatcher.getInstance().reload(Artist.class);
						} catch (DatabaseException ex) {
							GuiUtil.showError(ex);
						}
					}
				}).start();
			}
		}
	}

	// Builds the form components and layout
	private void $$$setupUI$$$() {
		main = new JPanel();
		// Column 4 grows, so the note panel takes the spare width, while the details panel spans
		// the fixed columns 1 to 3.
		main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:405px:noGrow,fill:max(d;4px):grow", "center:max(d;4px):grow"));
		final JPanel detailsPanel;
		detailsPanel = new JPanel();
		// Odd rows hold labels and fields, and even rows are 4dlu gaps. Labels sit in column 1 and
		// fields start in column 3. On row 7, the postal code uses column 3 and the "Sted" label
		// and field use columns 5 and 7.
		detailsPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:80px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:200px:noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		main.add(detailsPanel, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		detailsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JLabel lblName;
		lblName = new JLabel();
		lblName.setText("Navn");
		detailsPanel.add(lblName, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblAddress;
		lblAddress = new JLabel();
		lblAddress.setText("Adresse");
		detailsPanel.add(lblAddress, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblPostalCode;
		lblPostalCode = new JLabel();
		lblPostalCode.setText("Postnummer");
		detailsPanel.add(lblPostalCode, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField nameField;
		nameField = new JTextField();
		txtName = nameField;
		detailsPanel.add(nameField, new CellConstraints(3, 1, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblContact;
		lblContact = new JLabel();
		lblContact.setText("Kontaktperson");
		detailsPanel.add(lblContact, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblPost;
		lblPost = new JLabel();
		lblPost.setText("Sted");
		detailsPanel.add(lblPost, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField postField;
		postField = new JTextField();
		txtPost = postField;
		detailsPanel.add(postField, new CellConstraints(7, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField adr1Field;
		adr1Field = new JTextField();
		txtAdr1 = adr1Field;
		detailsPanel.add(adr1Field, new CellConstraints(3, 3, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField adr2Field;
		adr2Field = new JTextField();
		txtAdr2 = adr2Field;
		detailsPanel.add(adr2Field, new CellConstraints(3, 5, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField postalCodeField;
		postalCodeField = new JTextField();
		txtPostalCode = postalCodeField;
		detailsPanel.add(postalCodeField, new CellConstraints(3, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField contactField;
		contactField = new JTextField();
		txtContact = contactField;
		detailsPanel.add(contactField, new CellConstraints(3, 9, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblPhone;
		lblPhone = new JLabel();
		lblPhone.setText("Telefon");
		detailsPanel.add(lblPhone, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblEmail;
		lblEmail = new JLabel();
		lblEmail.setText("Epost");
		detailsPanel.add(lblEmail, new CellConstraints(1, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField phoneField;
		phoneField = new JTextField();
		txtPhone = phoneField;
		detailsPanel.add(phoneField, new CellConstraints(3, 11, 4, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField emailField;
		emailField = new JTextField();
		txtEmail = emailField;
		detailsPanel.add(emailField, new CellConstraints(3, 13, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel notePanel;
		notePanel = new JPanel();
		notePanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
		main.add(notePanel, new CellConstraints(4, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		notePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Notat", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JScrollPane noteScrollPane;
		noteScrollPane = new JScrollPane();
		notePanel.add(noteScrollPane, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		final JTextArea noteArea;
		noteArea = new JTextArea();
		txtNote = noteArea;
		// The text area sits inside a scroll pane, so long notes scroll instead of stretching the
		// panel.
		noteScrollPane.setViewportView(noteArea);
	}

	/**
	 * Returns main, the panel this page adds to its centre.
	 */
	public JComponent $$$getRootComponent$$$() {
		return main;
	}


}
