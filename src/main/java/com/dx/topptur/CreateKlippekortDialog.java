/*
 * Modal dialog that links a person to an activity. The left list is filled on a background thread
 * with the current partner's shows, and each show is rendered as its year. Selecting a show clears
 * the right list and loads that show's activities on another thread. OK is enabled only while both
 * lists have a selection; it inserts an aktivitet_person row on a worker thread and then reloads
 * TopTourHistoryEntry through DatabaseWatcher. Callers open the dialog with display().
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Person;
import com.dx.gui.SplitLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CreateKlippekortDialog extends JDialog implements ActionListener, ListSelectionListener
  {
	  /**
	   * A custom model is kept so the activity list can be cleared and refilled whenever the show
	   * selection changes.
	   */
	  private ActivityModel activityModel;
	  private JList lstActivities, lstShows;
	  private JButton btnOK, btnCancel;
	  private Person person;
	 
	  public CreateKlippekortDialog(final Person person) throws HeadlessException
	    {
	      super(GuiUtil.getMainFrame(), "Legg til klippekort", true);
	      this.person = person;
	      
	      Container content = getContentPane();
	      content.setLayout(new BorderLayout());
	      
	      JPanel pnlMain = new JPanel(new SplitLayout(true, 0.5f));
	      activityModel = new ActivityModel();
	      lstActivities = new JList(activityModel);
	      lstShows = new JList();
	      
	      // One renderer serves both lists and branches on the value's type.
	      Renderer renderer = new Renderer();
	      lstShows.setCellRenderer(renderer);
	      lstActivities.setCellRenderer(renderer);
	      
	      pnlMain.add(new JScrollPane(lstShows), "LEFT");
	      pnlMain.add(new JScrollPane(lstActivities), "RIGHT");
	      
	      content.add(pnlMain, BorderLayout.CENTER);
	      content.add(new JLabel("<html><body>" +
	      		"Velg år, velg deretter tur og trykk OK for å legge til klippekort" +
	      		"</body></html>"), BorderLayout.NORTH);
	      
	      JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
	      btnOK = new JButton("OK");
	      pnlButtons.add(btnOK);
	      btnCancel = new JButton("Avbryt");
	      pnlButtons.add(btnCancel);
	      
	      btnOK.addActionListener(this);
	      btnCancel.addActionListener(this);
	      content.add(pnlButtons, BorderLayout.SOUTH);
	      
	      // OK starts disabled; valueChanged turns it on once both lists have a selection.
	      btnOK.setEnabled(false);
	      lstShows.addListSelectionListener(this);
	      lstActivities.addListSelectionListener(this);
	      // The database query runs off the event thread, so the dialog can open at once while
	      // lstShows stays empty.
	      new Thread(new Runnable() {
					public void run()
					  {
					    try
              {
                // Load all shows:
                final List<Show> shows = DataObject.load(Show.class, "" +
                    "select * from ixshow, ixshow_sale where ixshow.p_id = ? and " +
                    "ixshow.registrering is true and ixshow.frs_id = " +
                    "ixshow_sale.ixshow_id order by ixshow.dato desc", 
                    Connection.getInstance().getPartner().getPartnerID());
                
                // The model is built and swapped on the event dispatch thread, because Swing
                // components must only be touched there.
                SwingUtilities.invokeLater(new Runnable() {
                  public void run()
                    {
                      DefaultListModel model = new DefaultListModel();
                      for(int i=0;i<shows.size();i++)
                        {
                          Show show = shows.get(i);
                          model.addElement(show);
                        }
                      lstShows.setModel(model);
                    }
                });
              }
            catch(DatabaseException e)
              {
                GuiUtil.showError(e);
              }
					  }
	      }).start();
	    }

    public void actionPerformed(ActionEvent e)
      {
        if(e.getSource() == btnOK)
	        {
            // Both selections are read on the event thread before the worker starts; OK is
            // clickable only when neither is null.
            final Person person = this.person;
            final Activity activity = (Activity)lstActivities.getSelectedValue();
            final Show show = (Show)lstShows.getSelectedValue();
            new Thread(new Runnable() {
              public void run()
                {
                  try
                    {
                    	// tid_fra and tid_til both get the value Util.merge builds from the show's
                    	// date and the time 13:00:00.
                    	Database.execute("" +
                    	  "insert into aktivitet_person " +
                    	  "(person_id, aktivitet_id, funksjon_id, tid_fra, tid_til) " +
                    	  "values (?, ?, ?, ?, ?)", 
                    	  person.getId(), activity.getId(), 
                    	  TopTourConstants.DELTAKER_FUNKSJON_ID, Util.merge(show.getDato(), Util.getTime("13:00:00")), 
                    	  Util.merge(show.getDato(), Util.getTime("13:00:00")));
                    	// The reload runs only if the insert did not throw.
                    	DatabaseWatcher.getInstance().reload(TopTourHistoryEntry.class);
                    }
                  catch(DatabaseException e1)
                    {
                      GuiUtil.showError(e1);
                    }
                }
            }).start();
	        }
        // Both buttons reach dispose(), and only OK writes anything. The dialog closes before the
        // insert finishes, and any database error is still reported through GuiUtil.showError.
        dispose();
      }
    
    private class Renderer extends DefaultListCellRenderer
      {
			  /**
			   * A single calendar is reused for every cell; rendering happens on the event thread.
			   */
			  private GregorianCalendar cal = new GregorianCalendar();
			  
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
          {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // A show is rendered as its year, for example a date in 2019 shows "2019". Any other
            // value is cast to Activity, so these lists must hold only Show or Activity objects.
            if(value instanceof Show)
              {
                cal.setTime(((Show)value).getDato());
                setText(String.valueOf(cal.get(GregorianCalendar.YEAR)));
              }
            else setText(((Activity)value).getNavn());
            return this;
          }
      }

    public void valueChanged(ListSelectionEvent e)
      {
        // Activities reload only on the final selection event, but the OK state is refreshed on
        // every event from either list.
        if(!e.getValueIsAdjusting())
          { 
            Object source = e.getSource();
            if(source == lstShows)
              {
                activityModel.load((Show)lstShows.getSelectedValue());
              }
          }
        btnOK.setEnabled(lstShows.getSelectedValue() != null && 
          lstActivities.getSelectedValue() != null);
      }
    
    public void display()
      {
        // The dialog gets a fixed 400x300 size and is centred. Because it is modal, setVisible
        // blocks the caller until it is disposed.
        setSize(400,300);
        GuiUtil.center(this);
        setVisible(true);
      }
    
    private class ActivityModel extends AbstractListModel
      {
        /**
         * The list is changed only on the event thread: clear is called from valueChanged, and put
         * is called through invokeLater.
         */
        private ArrayList<Activity> data = new ArrayList<Activity>();
        
        public int getSize()
          {
            return data.size();
          }

        public Object getElementAt(int index)
          {
            return data.get(index);
          }
        
        public void clear()
          {
            // Removal is fired only when the list is non-empty, because an empty list would give
            // an invalid interval ending at -1.
            if(data.size() > 0)
              {
                int lastIndex = data.size()-1;
                data.clear();
                fireIntervalRemoved(this, 0, lastIndex);
              }
          }
        
        /**
         * This replaces the contents. With 3 old items, clear fires removed 0..2; adding 2 new
         * activities then fires added 0..1.
         */
        public void put(List<Activity> activities)
          {
            clear();
            if(activities.size() > 0)
              {
                data.addAll(activities);
                fireIntervalAdded(this, 0, data.size()-1);
              }
          }
        
        public void load(final Show show)
          {
            clear();
            // A null show, such as after the selection is cleared, leaves the list empty and runs
            // no query.
            if(show != null)
              {
                new Thread(new Runnable() {
                  public void run()
                    {
                      try
                        {
                          final List<Activity> activities = DataObject.load(Activity.class,
                            "select * from aktivitet where frs_id = ?", show.getShowID());
                          SwingUtilities.invokeLater(new Runnable() {
                            public void run()
                              {
                                // This drops stale results: if another show was selected while the
                                // query ran, the activities are discarded. An identity comparison
                                // works because the list holds the same Show objects.
                                if(lstShows.getSelectedValue() == show)
                                  put(activities);
                              }
                          });
                        }
                      catch(DatabaseException e)
                        {
                          GuiUtil.showError(e);
                        }
                    }
                }).start();
              }
          }
      }
  }
