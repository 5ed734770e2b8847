/*
 * Modal dialog that asks whether new anonymous members of an artist should be booked into the
 * artist's hotel, transport, activities and meals, and which name prefix to use. The constructor
 * builds the form and prefills the prefix with the artist's name. When a project is open, it also
 * starts a background thread whose run loads the artist's room allotment, room booking and three
 * activity lists and enables the matching checkboxes. display blocks until a button closes the
 * dialog. The caller then reads the should* answers and the loaded data through the getters.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.booking.RoomAlotment;
import com.dx.efestival.booking.RoomBooking;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.FoodActivity;
import com.dx.efestival.model.TransportActivity;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class NewAnonymousMembersDialog
  extends JDialog
  implements ActionListener, Runnable
{
  private JTextPane txtInfo;
  private JPanel main;
  private JCheckBox chkHotell;
  private JCheckBox chkTransport;
  private JCheckBox chkActivities;
  private JCheckBox chkFood;
  private JTextField txtNamePrefix;
  private JButton btnOK;
  private JButton btnCancel;
  /**
   * Starts true, so closing the window any way other than the OK button, such as the title-bar
   * close, counts as cancelled.
   */
  private boolean cancelled = true;
  private Artist artist;
  /**
   * These five fields are filled only by run. They stay null when no project is open, when the
   * queries find nothing (alotment and booking), or when a DatabaseException stops run before it
   * reaches them.
   */
  private RoomAlotment alotment;
  private List<FoodActivity> foodActivities;
  private List<TransportActivity> transportActivities;
  private List<Activity> activities;
  private RoomBooking booking;
  
  public NewAnonymousMembersDialog(Artist artist)
    throws HeadlessException
  {
    super(GuiUtil.getMainFrame(), "Nye medlemmer", true);
    this.artist = artist;
    
    // Must run before the content pane is laid out, because it creates main and every checkbox and
    // text component the following lines use.
    $$$setupUI$$$();
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(this.main, "Center");
    
    JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    getContentPane().add(pnlButtons, "South");
    
    this.btnOK = new JButton("OK");
    this.btnCancel = new JButton("Avbryt");
    pnlButtons.add(this.btnOK);
    pnlButtons.add(this.btnCancel);
    
    this.btnOK.addActionListener(this);
    this.btnCancel.addActionListener(this);
    
    // The default prefix is the artist's name; the info text says a running counter is added to it
    // to form each member's name.
    this.txtNamePrefix.setText(artist.getName());
    

    // Non-opaque so the read-only text pane shows the panel background rather than an edit-field
    // background.
    this.txtInfo.setOpaque(false);
    // Without an open project the thread never runs, so every checkbox keeps the disabled state
    // set in $$$setupUI$$$ and all the lists stay null.
    if (ProjectSelectionManager.getInstance().isProjectOpen()) {
      new Thread(this).start();
    }
  }
  
  public void actionPerformed(ActionEvent e)
  {
    // Any source other than btnCancel, which here can only be btnOK, marks the dialog as
    // confirmed.
    this.cancelled = (e.getSource() == this.btnCancel);
    dispose();
  }
  
  public boolean display()
  {
    setSize(400, 400);
    GuiUtil.center(this);
    // The dialog is modal, so setVisible blocks until actionPerformed calls dispose; cancelled is
    // final by the time it is read.
    setVisible(true);
    return !this.cancelled;
  }
  
  public String getNamePrefix()
  {
    return this.txtNamePrefix.getText();
  }
  
  /**
   * Runs on the thread started by the constructor. Every query is bound to the open project's
   * order id and, except the booking query, also to the artist id.
   */
  public void run()
  {
    try
    {
      Ordre project = ProjectSelectionManager.getInstance().getOrdre();
      
      // Finds room allotments in this project whose rooms are booked for persons linked to the
      // artist, one row per allotment, with count(*) returned as brukt.
      List<RoomAlotment> alotments = DataObject.load(RoomAlotment.class, "select distinct romtildeling.*, count(*) as brukt, rom.id as dummy from romtildeling, rom, rombooking_person, artist_person where romtildeling.ordre_id = ? and romtildeling.id = rom.romtildeling_id and rom.rombooking_id = rombooking_person.rombooking_id and rombooking_person.person_id = artist_person.person_id and artist_person.artist_id = ? group by romtildeling.id", new Object[] {
      
        Long.valueOf(project.getOrdreID()), Long.valueOf(this.artist.getId()) });
      if (alotments.size() > 0)
      {
        // Only the first allotment is used, even if the artist's persons hold rooms in several.
        this.alotment = alotments.get(0);
        
        List<RoomBooking> bookings = DataObject.load(RoomBooking.class, "select distinct rombooking.* from rombooking, rom where rom.romtildeling_id = ? and rom.rombooking_id = rombooking.id", new Object[] {
        
          Long.valueOf(this.alotment.getId()) });
        // The hotel checkbox is enabled only when both an allotment and a booking on one of its
        // rooms exist; nothing in this class disables it again.
        if (bookings.size() > 0)
        {
          this.booking = bookings.get(0);
          this.chkHotell.setEnabled(true);
        }
      }
      // The three activity queries differ only in the aktivitet.type value and the target class.
      // Each checkbox is enabled only when its list has at least one row, so an empty list leaves
      // that option unselectable.
      this.foodActivities = DataObject.load(FoodActivity.class, "select * from aktivitet where ordre_id = ? and artist_id = ? and type = 'bespisning'", new Object[] {
        
        Long.valueOf(project.getOrdreID()), Long.valueOf(this.artist.getId()) });
      this.chkFood.setEnabled(this.foodActivities.size() > 0);
      
      this.transportActivities = DataObject.load(TransportActivity.class, "select * from aktivitet where ordre_id = ? and artist_id = ? and type = 'transport'", new Object[] {
      
        Long.valueOf(project.getOrdreID()), Long.valueOf(this.artist.getId()) });
      this.chkTransport.setEnabled(this.transportActivities.size() > 0);
      
      this.activities = DataObject.load(Activity.class, "select * from aktivitet where ordre_id = ? and artist_id = ? and type = 'vanlig'", new Object[] {
      
        Long.valueOf(project.getOrdreID()), Long.valueOf(this.artist.getId()) });
      this.chkActivities.setEnabled(this.activities.size() > 0);
    }
    catch (DatabaseException e)
    {
      // A failure here leaves the remaining lists null and their checkboxes disabled.
      GuiUtil.showError(e);
    }
  }
  
  /**
   * A disabled checkbox cannot be ticked by the user, so in this code a true answer from these
   * four means the matching data was loaded: booking and allotment for the hotel, the list for the
   * others.
   */
  public boolean shouldAddRoomBooking()
  {
    return this.chkHotell.isSelected();
  }
  
  public boolean shouldAddTransport()
  {
    return this.chkTransport.isSelected();
  }
  
  public boolean shouldAddActivities()
  {
    return this.chkActivities.isSelected();
  }
  
  public boolean shouldAddFood()
  {
    return this.chkFood.isSelected();
  }
  
  public List<FoodActivity> getFoodActivities()
  {
    return this.foodActivities;
  }
  
  public List<TransportActivity> getTransportActivities()
  {
    return this.transportActivities;
  }
  
  public List<Activity> getActivities()
  {
    return this.activities;
  }
  
  public RoomAlotment getAlotment()
  {
    return this.alotment;
  }
  
  public RoomBooking getBooking()
  {
    return this.booking;
  }
  
  /**
   * Builds the form. main is a one-column FormLayout whose odd rows hold the Info, Bookinger and
   * Navn prefix panels and whose even rows are 4dlu gaps. The checkboxes sit in rows 3, 5, 7 and 9
   * of the bookings panel. In the prefix panel, the label and field are in columns 1 and 3, with a
   * 4dlu gap column between them.
   */
  private void $$$setupUI$$$()
  {
    JPanel pnlMain = new JPanel();
    this.main = pnlMain;pnlMain.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
    JPanel pnlInfo = new JPanel();
    pnlInfo.setLayout(new FormLayout("fill:d:grow", "center:d:grow,top:4dlu:noGrow,center:d:grow"));
    this.main.add(pnlInfo, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    
    // The two zeros are the default title justification and position of a titled border.
    pnlInfo.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Info", 0, 0, null, null));
    JTextPane pane = new JTextPane();
    this.txtInfo = pane; pane.setEditable(false);
    pane.setText("Nye anonyme medlemmer legges til. Kryss av for om de skal bookes inn p\u00e5 hotell, transport, aktiviteter og m\u00e5ltider.\n\nNavnprefix brukes i tillegg til l\u00f8pende teller som navn.");
    pnlInfo.add(pane, new CellConstraints(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    JPanel pnlBookings = new JPanel();
    pnlBookings.setLayout(new FormLayout("fill:d:grow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
    this.main.add(pnlBookings, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    
    pnlBookings.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Bookinger", 0, 0, null, null));
    JCheckBox hotellBox = new JCheckBox();
    this.chkHotell = hotellBox; hotellBox.setText("Hotell");
    // All four checkboxes start disabled; only run enables them.
    hotellBox.setEnabled(false);
    pnlBookings.add(hotellBox, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JCheckBox transportBox = new JCheckBox();
    this.chkTransport = transportBox; transportBox.setText("Transport");
    transportBox.setEnabled(false);
    pnlBookings.add(transportBox, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JCheckBox activitiesBox = new JCheckBox();
    this.chkActivities = activitiesBox; activitiesBox.setText("Aktiviteter");
    activitiesBox.setEnabled(false);
    pnlBookings.add(activitiesBox, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JCheckBox foodBox = new JCheckBox();
    this.chkFood = foodBox; foodBox.setText("M\u00e5ltider");
    foodBox.setEnabled(false);
    pnlBookings.add(foodBox, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JPanel pnlNamePrefix = new JPanel();
    pnlNamePrefix.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
    this.main.add(pnlNamePrefix, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    
    pnlNamePrefix.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Navn prefix", 0, 0, null, null));
    JLabel nameLabel = new JLabel();
    nameLabel.setText("Navn");
    pnlNamePrefix.add(nameLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JTextField namePrefixField = new JTextField();
    this.txtNamePrefix = namePrefixField; pnlNamePrefix.add(namePrefixField, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
  }
  
  /**
   * Returns the same main panel the constructor places in the centre of the content pane.
   */
  public JComponent $$$getRootComponent$$$()
  {
    return this.main;
  }
}
