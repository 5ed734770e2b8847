/*
 * Shows a modal dialog that creates a new project order (Ordre). The order can be empty, copied
 * from one of the current partner's projects, or built from a template order owned by partner
 * MAL_PARTNER. Two combo boxes are filled by background threads, and their listeners clear each
 * other; the selectingProject and selectingMal flags stop the clearing from bouncing back.
 * Pressing OK runs a task that saves the order and then copies shows, activities and activity
 * functions, with every date shifted by the gap between the new start and the source's start. The
 * caller reads the created order through getOrdre once the modal display returns.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.CalendarActivity;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDefaultComboModel;
import com.dx.gui.DateField;
import com.dx.gui.DateTimeListener;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;

public class NewProjectDialog extends JDialog implements ActionListener
{
	/**
	 * Used as the partner id when loading the template combo, the template accreditation groups
	 * and the template activity functions.
	 */
	public static final int MAL_PARTNER = 80; // partner holding the templates
	private JTextField txtName;
	private JPanel mainPanel;
	private DateField dfFrom;
	private DateField dfTo;
	private JButton btnOK;
	private JButton btnCancel;
	private DXComboBox cmbProjects;
	private JCheckBox chkCopyPersons;
	private JCheckBox chkCopyTransport;
	private DXComboBox cmbMaler;
	private JTextPane txtMalDescription;
	/**
	 * Stays null unless OK is pressed, so a caller that gets null from getOrdre knows the dialog
	 * was cancelled.
	 */
	private Ordre ordre;
	/**
	 * The project chosen last in cmbProjects, used to tell whether the name field still holds a
	 * name that was filled in automatically; choosing a template resets it to null.
	 */
	private Ordre lastSelected;
	/**
	 * Each combo listener sets its own flag while it clears the other combo, so the event that
	 * clearing fires returns at once instead of clearing the first combo in turn.
	 */
	private boolean selectingProject = false;
	private boolean selectingMal = false;
	
	public NewProjectDialog() throws HeadlessException
	{
		// Modal and owned by the main frame, so display() blocks until dispose() is called.
		super(GuiUtil.getMainFrame(), "Opprett nytt prosjekt", true);
		
      // Must run first, since every component field used below is created there.
      $$$setupUI$$$();
		
		mainPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		
		Date today = new Date();
		dfFrom.setDate(today);
		
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(today);
		// The end date defaults to one calendar month after today's start date.
		cal.add(GregorianCalendar.MONTH, 1);
		dfTo.setDate(cal.getTime());
		
		btnOK.addActionListener(this);
		// Stays disabled until the name field holds text; the document listener below switches it.
		btnOK.setEnabled(false);
		btnCancel.addActionListener(this);
		
		// Makes the read-only description pane show the panel background behind it.
		txtMalDescription.setOpaque(false);
		
		cmbProjects.setModel(new Model());
		cmbProjects.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				if (!selectingMal)
					try {
						selectingProject = true;
						// Projects and templates are mutually exclusive; selectingProject is
						// already true here, so the template listener ignores the event this
						// causes.
						cmbMaler.setSelectedItem(null);
						
						// The copy options only apply when copying from a project, so they are
						// enabled only while one is selected.
						chkCopyPersons.setEnabled(cmbProjects.getSelectedItem() != null);
						chkCopyTransport.setEnabled(cmbProjects.getSelectedItem() != null);
						
						Ordre project = (Ordre) cmbProjects.getSelectedItem();
						// Since && binds tighter than ||, the name is replaced only when it is
						// empty or still equals the previous project's name. Picking "A" then "B"
						// changes the name from "A" to "B", but a name the user typed is kept.
						if (txtName.getText().length() == 0 || lastSelected != null && lastSelected.getName().equals(txtName.getText()))
							txtName.setText(project != null ? project.getName() : "");
						lastSelected = project;
					} finally {
						selectingProject = false;
					}
			}
		});
		
		cmbMaler.setModel(new MalModel());
		cmbMaler.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				if (!selectingProject)
					try {
						selectingMal = true;
						// Unchecks as well as disables the copy options, since the template path
						// never reads them.
						cmbProjects.setSelectedItem(null);
						
						chkCopyPersons.setEnabled(false);
						chkCopyTransport.setEnabled(false);
						
						chkCopyPersons.setSelected(false);
						chkCopyTransport.setSelected(false);
						
						Ordre mal = (Ordre) cmbMaler.getSelectedItem();
						if (mal != null) {
							// The note is split at width 60 and joined with <br> tags inside HTML,
							// so a long template note shows as a multi-line tooltip.
							cmbMaler.setToolTipText(String.format("<html><body>%s</body></html>", TextUtil.merge(TextUtil.split(mal.getNote(), 60), "<br>")));
							txtMalDescription.setText(mal.getNote());
						} else {
							cmbMaler.setToolTipText(null);
							txtMalDescription.setText("");
						}
						
						// With this null, a later project choice overwrites the name only if the
						// name field is empty.
						lastSelected = null;
					} finally {
						selectingMal = false;
					}
			}
		});
		
		txtName.getDocument().addDocumentListener(new DocumentChangeAdapter() {
			public void documentChanged(DocumentEvent e)
			{
				// Any text counts, whitespace included.
				btnOK.setEnabled(txtName.getText().length() > 0);
			}
		});
		
		dfFrom.addDateTimeListener(new DateTimeListener() {
			public void dateTimeChanged(Object source)
			{
				// When a source project is chosen, moving the start keeps the source's length. A
				// source running 3 days gives an end of new start + 3 × 86,400,000 ms. With no
				// project selected the end date is left alone.
				Ordre project = (Ordre) cmbProjects.getSelectedItem();
				if (project != null) {
					// calculate differense btw. start and end date
					long diff = project.getTo().getTime() - project.getFrom().getTime();
					dfTo.setDate(new Date(dfFrom.getDate().getTime() + diff));
				}
			}
		});
		
	}
	
	public void display()
	{
		pack();
// widen the packed dialog by 200 pixels
		setSize(new Dimension(getSize().width + 200, getSize().height));
		// setVisible blocks here because the dialog is modal.
		GuiUtil.center(this);
		setVisible(true);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Any other source (Cancel) just disposes, leaving ordre null.
		if (e.getSource() == btnOK) {
			ordre = new Ordre();
			// The work runs as a RunnableTask under a RunnableDialog; setMessage below changes the
			// text that dialog shows.
			new RunnableDialog(this, "Oppretter prosjekt", "Opretter prosjekt", new RunnableTask() {
				public void run()
				{
					try {
						// The order's fields are set and saved before copying, because the copied
						// shows are linked by this order's id and number.
						ordre.create();
						
						ordre.setName(txtName.getText());
						ordre.setFrom(dfFrom.getDate());
						ordre.setTo(dfTo.getDate());
						
						ordre.save();
						
					// copy elements from old project
						Ordre project = (Ordre) cmbProjects.getSelectedItem();
						// The copied shows are created under the current partner.
						long partnerID = Connection.getInstance().getPartner().getPartnerID();
						
						if (project != null) {
							setMessage("Kopierer fra " + project.getName());
							
							// Loads the source project's shows, joined with their sale rows
							// through frs_id.
							List<Show> showList = DataObject.load(Show.class, "select * from ixshow, ixshow_sale where ordre_id = ? and ixshow.frs_id = ixshow_sale.ixshow_id", new Object[]{project.getOrdreID()});
							// calculate differense btw. old start date and new star date
							long diff = dfFrom.getDate().getTime() - project.getFrom().getTime();
							
							// Pauses DatabaseWatcher reloading while many rows are written; the
							// finally block below resumes it. A source starting on day 1 with a
							// new start on day 8 gives diff = 7 × 86,400,000 = 604,800,000 ms.
							DatabaseWatcher.getInstance().stopReloading();
							// Read once so every show in the loop uses the same choices.
							boolean copyResources = chkCopyPersons.isSelected();
							boolean copyTransport = chkCopyTransport.isSelected();
							for (int i = 0; i < showList.size(); i++) {
								Show show = showList.get(i);
								
								// Keeps the same time of day and moves only the date by diff.
								Show showCopy = show.copy(new Date(show.getDato().getTime() + diff), show.getTidspunkt(), partnerID);
								showCopy.setOrdreID(ordre.getOrdreID());
								showCopy.setOrdreNummer(ordre.getOrdreNummer());
								showCopy.save();
								
							// copy activities assosiated with the event
								List<Activity> activities = DataObject.load(Activity.class, "select * from aktivitet where frs_id = ? and (type is null or type = 'vanlig')", new Object[]{show.getShowID()});
								// Only regular activities (type null or 'vanlig') are copied here;
								// transport activities are handled separately below.
								for (int j = 0; j < activities.size(); j++) {
									Activity activity = activities.get(j);
									Activity activityCopy = activity.copy(showCopy, diff, copyResources);
									
								// copy functions required for the activity
									List<ActivityFunction> activityFunctions = DataObject.load(ActivityFunction.class, ActivityFunction.DEFAULT_SQL + " and afu.aktivitet_id = ?", new Object[]{Connection.getInstance().getPartner().getPartnerID(),activity.getId()});
									for (int k = 0; k < activityFunctions.size(); k++) {
										ActivityFunction activityFunction = activityFunctions.get(k);
										
										// The function requirement is attached to the new
										// activity, with its times shifted by diff.
										activityFunction.copy(diff, activityCopy);
									}
									
								// copy personell if required
									if (copyResources) {
										// Copies the people assigned to this activity and warns
										// about any double bookings it creates.
										copyPersonell(diff, activityCopy, activity);
									}
								}
							
							// copy transport activities
								if (copyTransport) {
									// Transport activities are copied only when their checkbox is
									// on, and they receive the personnel flag too.
									List<TransportActivity> transportActivities = DataObject.load(TransportActivity.class, "select * from aktivitet where frs_id = ? and type = 'transport'", new Object[]{show.getShowID()});
									for (int j = 0; j < transportActivities.size(); j++) {
										TransportActivity activity = transportActivities.get(j);
										activity.copy(showCopy, diff, copyResources);
									}
								}
								
								// Runs once per copied show, inside the loop.
								LoadingPage.getInstance().setText("Oppfrisker");
								DatabaseWatcher.getInstance().reload(Show.class);
								DatabaseWatcher.getInstance().reload(Activity.class);
								if (copyResources)
									DatabaseWatcher.getInstance().reload(ActivityPerson.class);
							}
						} else if (cmbMaler.getSelectedItem() != null) {
							Ordre mal = (Ordre) cmbMaler.getSelectedItem();
							// The partner's own functions are keyed by lower-case name, so
							// template functions match them regardless of case.
							List<Function> functions = DataObject.load(Function.class, "select * from funksjon where partner_id = ?", new Object[]{Connection.getInstance().getPartner().getPartnerID()});
							HashMap<String, Function> functionMap = new HashMap<String, Function>();
							for (int i = 0; i < functions.size(); i++) {
								Function function = functions.get(i);
								functionMap.put(nameKey(function.getName()), function);
							}
							
							List<AcreditationGroup> categories = DataObject.load(AcreditationGroup.class, "select * from akkrediterings_gruppe where partner_id = ?", new Object[]{Connection.getInstance().getPartner().getPartnerID()});
							HashMap<String, AcreditationGroup> categoryMap = new HashMap<String, AcreditationGroup>();
							for (int i = 0; i < categories.size(); i++) {
								AcreditationGroup category = categories.get(i);
								categoryMap.put(nameKey(category.getName()), category);
							}
							
							// Template groups are keyed by id, because a template function refers
							// to its group by id.
							List<AcreditationGroup> malCategories = DataObject.load(AcreditationGroup.class, "select * from akkrediterings_gruppe where partner_id = ?", new Object[]{MAL_PARTNER});
							HashMap<Long, AcreditationGroup> malCategoryMap = new HashMap<Long, AcreditationGroup>();
							for (int i = 0; i < malCategories.size(); i++) {
								AcreditationGroup malCategory = malCategories.get(i);
								malCategoryMap.put(malCategory.getId(), malCategory);
							}
							
							setMessage("Oppretter fra mal");
							List<Show> showList = DataObject.load(Show.class, "select * from ixshow, ixshow_sale where ordre_id = ? and ixshow.frs_id = ixshow_sale.ixshow_id", new Object[]{mal.getOrdreID()});
							// calculate differense btw. old start date and new star date
							long diff = dfFrom.getDate().getTime() - mal.getFrom().getTime();
							
							DatabaseWatcher.getInstance().stopReloading();
							for (int i = 0; i < showList.size(); i++) {
								Show show = showList.get(i);
								
								Show showCopy = show.copy(new Date(show.getDato().getTime() + diff), show.getTidspunkt(), Connection.getInstance().getPartner().getPartnerID());
								showCopy.setOrdreID(ordre.getOrdreID());
								showCopy.setOrdreNummer(ordre.getOrdreNummer());
								showCopy.save();
								
							// copy activities assosiated with the event
								List<Activity> activities = DataObject.load(Activity.class, "select * from aktivitet where frs_id = ? and (type is null or type = 'vanlig')", new Object[]{show.getShowID()});
								for (int j = 0; j < activities.size(); j++) {
									Activity activity = activities.get(j);
									// Personnel are never copied from a template.
									Activity activityCopy = activity.copy(showCopy, diff, false);
									
								// copy functions required for the activity
									List<ActivityFunction> activityFunctions = DataObject.load(ActivityFunction.class, ActivityFunction.DEFAULT_SQL + " and afu.aktivitet_id = ?", new Object[]{MAL_PARTNER,activity.getId()});
									for (int k = 0; k < activityFunctions.size(); k++) {
										ActivityFunction activityFunction = activityFunctions.get(k);
										Function malFunction = activityFunction.getFunksjon();
										// A template function with no same-named partner function
										// is copied once and added to the map. Later activities
										// then reuse that copy, so no duplicate is created.
										Function function = functionMap.get(nameKey(malFunction.getName()));
										if (function == null) {
											function = malFunction.copy();
											functionMap.put(nameKey(function.getName()), function);
										}
										
										long categoryID = malFunction.getAccreditationGroup();
										// The template group id is turned into the partner's group
										// of the same name, which is copied first if it is
										// missing. If the id is not among the template groups, the
										// function's group is left as it is and the function is
										// not saved here.
										AcreditationGroup malCategory = malCategoryMap.get(categoryID);
										if (malCategory != null) {
											AcreditationGroup category = categoryMap.get(nameKey(malCategory.getName()));
											if (category == null) {
												category = malCategory.copy();
												categoryMap.put(nameKey(category.getName()), category);
											}
											
											function.setAccreditationGroup(category.getId());
											function.save();
										}
										
										// The copy points at the partner's function rather than
										// the template's.
										activityFunction.copy(diff, activityCopy, function);
									}
								}
								
								LoadingPage.getInstance().setText("Oppfrisker");
								DatabaseWatcher.getInstance().reload(Show.class);
								DatabaseWatcher.getInstance().reload(Activity.class);
							}
						}
					} catch (DatabaseException e) {
						// The error is shown, but the dialog still closes below.
						GuiUtil.showError(e);
					} finally {
						// Runs on every path, including when nothing was copied and reloading was
						// never paused.
						DatabaseWatcher.getInstance().continueReloading();
					}
					
					// Closes even after an error, so getOrdre can return an order whose copying
					// stopped part-way.
					NewProjectDialog.this.dispose();
				}
			}, true);
		} else {
			dispose();
		}
	}

   /**
    * Copies every person assignment of the source activity to newActivity, shifted by diff. Once
    * each copy is made it checks that person's overlapping activities. Everyone overlapping is
    * gathered into one warning per activity.
    */
   private void copyPersonell(long diff, Activity newActivity, Activity activity) throws DatabaseException
   {
      List<ActivityPerson> activityPersonList = DataObject.load(ActivityPerson.class, ActivityPerson.DEFAULT_SQL + " and akt.id = ?", new Object[]{Connection.getInstance().getPartner().getPartnerID(),activity.getId()});
      
      ArrayList<Person> busyPeople = new ArrayList<Person>();
      for (int k = 0; k < activityPersonList.size(); k++) {
				ActivityPerson activityPerson = activityPersonList.get(k);
				activityPerson.copy(newActivity, diff);
				
			// check timings of the new occurance against the current person
				Person person = activityPerson.getPerson();
				List<CalendarActivity> overlapping = ActivityAddSupport.getOverlappingActivities(person, newActivity);
				if (overlapping != null && overlapping.size() > 0) {
					// A person with several assignments on one activity is listed only once.
					if (!busyPeople.contains(person))
						busyPeople.add(person);
				}
      }
      if (busyPeople.size() > 0)  {
      	StringBuffer buf = new StringBuffer("<html><body>Følgende personer er dobbeltbooket etter kopiering:<ul>");
      	for (int k = 0; k < busyPeople.size(); k++) {
				Person person = busyPeople.get(k);
				buf.append(String.format("<li>%s</li>", person.getName()));
			}
      	buf.append("</ul></body></html>");
      	// Shown once for each activity that has at least one double booking.
      	JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), buf.toString(), "Dobbelbooking", JOptionPane.WARNING_MESSAGE);
      }
   }
	
	public Ordre getOrdre()
	{
		return ordre;
	}

	/**
	 * The key a function or group is matched by: its name in lower case, or null when it has none.
	 */
	private static String nameKey(String name)
	{
		// "Stage" and "STAGE" both give "stage". Names that are null all share the null key in the
		// HashMap.
		return name != null ? name.toLowerCase() : null;
	}

   /**
    * Builds the form. In pnlInfo, row 1 holds the name, row 3 the project combo, row 5 the
    * template combo, rows 7 and 9 the two copy checkboxes, and row 11 the start and end dates.
    */
   private void $$$setupUI$$$() {
      JPanel pnlButtons;
      mainPanel = new JPanel();
      // The info panel and the description panel share row 1 in columns 2 and 5; the buttons fill
      // row 3 across columns 2–5, aligned right.
      mainPanel.setLayout(new FormLayout("left:4dlu:noGrow,fill:d:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:23dlu:noGrow"));
      pnlButtons = new JPanel();
      pnlButtons.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
      mainPanel.add(pnlButtons, new CellConstraints(2, 3, 4, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      btnCancel = new JButton();
      btnCancel.setText("Avbryt");
      pnlButtons.add(btnCancel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      btnOK = new JButton();
      btnOK.setText("OK");
      // OK sits in column 1 of the button panel, to the left of Cancel.
      pnlButtons.add(btnOK, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JPanel pnlInfo = new JPanel();
      pnlInfo.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:116px:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
      mainPanel.add(pnlInfo, new CellConstraints(2, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      pnlInfo.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Info", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
      final JLabel lblNavn = new JLabel();
      lblNavn.setText("Navn");
      pnlInfo.add(lblNavn, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      txtName = new JTextField();
      txtName.setColumns(25);
      pnlInfo.add(txtName, new CellConstraints(3, 1, 5, 1, CellConstraints.FILL, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
      final JLabel lblStart = new JLabel();
      lblStart.setText("Start");
      pnlInfo.add(lblStart, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      dfFrom = new DateField();
      pnlInfo.add(dfFrom, new CellConstraints(3, 11, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JLabel lblSlutt = new JLabel();
      lblSlutt.setText("Slutt");
      pnlInfo.add(lblSlutt, new CellConstraints(5, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      dfTo = new DateField();
      pnlInfo.add(dfTo, new CellConstraints(7, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JLabel lblKopierFra = new JLabel();
      lblKopierFra.setText("Kopier fra");
      pnlInfo.add(lblKopierFra, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      cmbProjects = new DXComboBox();
      pnlInfo.add(cmbProjects, new CellConstraints(3, 3, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      chkCopyPersons = new JCheckBox();
      // Both copy checkboxes start disabled until a project is selected.
      chkCopyPersons.setEnabled(false);
      chkCopyPersons.setText("Kopier personell og ressurser");
      pnlInfo.add(chkCopyPersons, new CellConstraints(3, 7, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      chkCopyTransport = new JCheckBox();
      chkCopyTransport.setEnabled(false);
      chkCopyTransport.setText("Kopier transportoppdrag");
      pnlInfo.add(chkCopyTransport, new CellConstraints(3, 9, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JLabel lblBrukMal = new JLabel();
      lblBrukMal.setText("Bruk mal");
      pnlInfo.add(lblBrukMal, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      cmbMaler = new DXComboBox();
      pnlInfo.add(cmbMaler, new CellConstraints(3, 5, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      final JPanel pnlMalDescription = new JPanel();
      pnlMalDescription.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
      mainPanel.add(pnlMalDescription, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
      pnlMalDescription.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Beskrivelse mal", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
      txtMalDescription = new JTextPane();
      // Read-only, so it only displays the note of the selected template.
      txtMalDescription.setEditable(false);
      pnlMalDescription.add(txtMalDescription, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
   }

   /** @noinspection ALL */
   public JComponent $$$getRootComponent$$$() {
      // Returns the panel the constructor puts in the content pane's centre.
      return mainPanel;
   }

   /**
    * Lists the current partner's orders, newest start date first. Rows are loaded on a separate
    * thread and added on the event thread through invokeLater, so the combo is empty until the
    * load finishes. A load error is shown and leaves the combo empty.
    */
   private class Model extends DXDefaultComboModel
	{
		private Model()
		{
			new Thread(new Runnable() {
				public void run()
				{
					try {
						final List<Ordre> data = DataObject.load(Ordre.class, "select * from ordre where p_id = ? order by fra desc", new Object[]{Connection.getInstance().getPartner().getPartnerID()});
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								addAll(data);
							}
						});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Lists the template orders of MAL_PARTNER sorted by name, loaded in the same
	 * background-then-invokeLater way as Model.
	 */
	private class MalModel extends DXDefaultComboModel
	{
		private MalModel()
		{
			new Thread(new Runnable() {
				public void run()
				{
					try {
						final List<Ordre> data = DataObject.load(Ordre.class, "select * from ordre where p_id = ? order by navn", new Object[]{MAL_PARTNER});
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								addAll(data);
							}
						});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
	}
}
