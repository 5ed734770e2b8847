/*
 * Runs the staff-side sale screen for registering people. Choosing a row in the person table loads
 * that person into the edit panel, the history table and the punch-card and switch actions. The
 * shopping basket is a shared singleton: this frame adds itself as a listener to its model and its
 * events in the constructor to keep the sum label current, and frameClosing must take both away
 * again. Because the frame implements the save, insert and delete proxy interfaces, the toolbar's
 * Insert, Delete and Save buttons act through its can/will/do methods.
 */
package com.dx.topptur;

import com.dx.common.ComponentConfigurator;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.SmoothLabel;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.efestival.model.Person;
import com.dx.gui.DXToolbar;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.proxies.DeleteAction;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.InsertAction;
import com.dx.gui.proxies.InsertProxy;
import com.dx.gui.proxies.Proxies;
import com.dx.gui.proxies.SaveAction;
import com.dx.gui.proxies.SaveProxy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class TopTourSaleFrame extends DXInternalFrame implements SaveProxy, InsertProxy, DeleteProxy, ListSelectionListener, ComponentConfigurator, TableModelListener, TopTourShoppingBasketListener
{
   /**
    * Set to null in frameClosing, and canInsert checks it, so inserting is turned off once the
    * frame has closed.
    */
   private TopTourSaleAction topTourSaleAction;
   private PersonSaleTable personSaleTable;
   private EditPersonPanel editPersonPanel;
   private TopTourHistoryTable historyTable = new TopTourHistoryTable();
   private SmoothLabel lblSum = new SmoothLabel("0,-");
   private SmoothLabel lblLastTransaction = new SmoothLabel("");
   private AddKlippekortAction addKlippekortAction;
   private RemoveKlippekortAction removeKlippekortAction;
   private SwitchRegistrationAction switchActions = new SwitchRegistrationAction();

   public TopTourSaleFrame(TopTourSaleAction topTourSaleAction)
   {
      super("P\u00e5melding");
      DXToolbar toolbar = new DXToolbar();
      toolbar.add(GenericAction.loadAction(InsertAction.class));
      toolbar.add(GenericAction.loadAction(DeleteAction.class));
      toolbar.add(GenericAction.loadAction(SaveAction.class));
      
      // This action is wired to the person table further down, once the table exists; it is not
      // added to the toolbar here.
      AddSchoolAction addSchoolAction = GenericAction.loadAction(AddSchoolAction.class);
      this.addKlippekortAction = new AddKlippekortAction();
      
      toolbar.add(addKlippekortAction);
      this.removeKlippekortAction = new RemoveKlippekortAction();
      toolbar.add(removeKlippekortAction);
      
      toolbar.add(switchActions);
      
      this.topTourSaleAction = topTourSaleAction;
      Container content = getContentPane();
      content.setLayout(new BorderLayout());
      this.editPersonPanel = new EditPersonPanel();
      // The table receives the edit panel, so the panel must be built first.
      this.personSaleTable = new PersonSaleTable(editPersonPanel);

      addSchoolAction.setTable(personSaleTable);
      JPanel main = new JPanel(new SplitLayout(true, 190, true));
      JPanel right = new JPanel(new SplitLayout(true, 190, true));
      
      right.setPreferredSize(new Dimension(600, 10));

      main.add(new StripedScrollPane(personSaleTable), "LEFT");
      main.add(editPersonPanel, "RIGHT");
      
      right.add(new StripedScrollPane(TopTourShoppingBasket.getInstance()), "LEFT");
      right.add(new StripedScrollPane(historyTable), "RIGHT");
      content.add(toolbar, BorderLayout.NORTH);
      content.add(main, BorderLayout.CENTER);
      content.add(right, BorderLayout.EAST);
      Proxies.applyCapabilities(this, this);
      personSaleTable.getSelectionModel().addListSelectionListener(this);
      // configure below sets 14pt fonts; lblSum gets its own bold 24pt font after this call.
      GuiUtil.configure(this, this);
      
      this.lblSum.setFont(lblSum.getFont().deriveFont(Font.BOLD, 24.0f));
      
      // Two rows of four cells, filled row by row, so the eight labels fill the grid exactly.
      JPanel pnlHints = new JPanel(new GridLayout(2, 4));
      pnlHints.add(new JLabel("Skriv navn for \u00e5 s\u00f8ke"));
      pnlHints.add(new JLabel(" | Enter - Velg kategori"));
      pnlHints.add(new JLabel(" | Ctrl-H - Hent registrering"));
      pnlHints.add(new JLabel(" | Ctrl-Enter - Gjennomf\u00f8r salg"));
      pnlHints.add(new JLabel("Esc - Fjern rad fra handlekurv - nullstill s\u00f8k"));
      pnlHints.add(new JLabel(" | Insert - Legg til ny person"));
      pnlHints.add(new JLabel(" | Ctrl-S - Lagre person"));
      pnlHints.add(new JLabel(" | Ctrl-B - Velg skole"));
      
      JPanel bottom = new JPanel(new BorderLayout());
      bottom.setBorder(new EmptyBorder(4, 4, 4, 4));
      bottom.add(pnlHints, BorderLayout.WEST);
      bottom.add(lblSum, BorderLayout.EAST);
      
      
      // Every change to the basket model calls tableChanged, which redraws the total.
      TopTourShoppingBasket.getInstance().getModel().addTableModelListener(this);
      
      content.add(bottom, BorderLayout.SOUTH);
      
      TopTourShoppingBasket.getInstance().addShoppingBasketListener(this);
   }

   /**
    * Undoes what the constructor hooked up. Without removing the two basket listeners, the
    * singleton basket would keep holding and calling this closed frame.
    */
   public void frameClosing()
   {
      topTourSaleAction.frameClosing();
      this.topTourSaleAction = null;
      personSaleTable.cleanup();
      editPersonPanel.cleanup();
      
      TopTourShoppingBasket.getInstance().getModel().removeTableModelListener(this);
      TopTourShoppingBasket.getInstance().removeShoppingBasketListener(this);
   }

   public boolean willSave()
   {
      // Both must hold: the panel has unsaved edits, and the panel itself agrees to save.
      return editPersonPanel.isChanged() && editPersonPanel.willSave();
   }

   public void save() throws DatabaseException
   {
      editPersonPanel.save();
      // Reloading Person lets the watcher refresh views of persons, such as the sale table, with
      // the saved data.
      DatabaseWatcher.getInstance().reload(Person.class);
      // Queued with invokeLater so that focus moves back to the table after the events already
      // pending, not in the middle of the save.
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            personSaleTable.requestFocusInWindow();
         }
      });
   }

   public String getSaveDescription()
   {
      return editPersonPanel.getSaveDescription();

   }

   public void valueChanged(final ListSelectionEvent e)
   {
      // Only settled selections count; a drag produces many adjusting events that would reload the
      // panels each time.
      if (!e.getValueIsAdjusting())
      {
         // Refreshes the enabled state of the proxy actions; canDelete, for one, depends on the
         // selection.
         Proxies.getInstance().update();
         // Null when no row is selected, and null is handed to every dependent component as is.
         Person person = personSaleTable.getSelectedPerson();
         editPersonPanel.select(person);
         historyTable.select(person);
         addKlippekortAction.setPerson(person);
         removeKlippekortAction.setPerson(person);
         switchActions.setPerson(person);
      }
   }

   public boolean canInsert()
   {
      return topTourSaleAction != null;
   }

   public void doInsert(ActionEvent e)
   {
      // Clearing the search filter first keeps the new blank row from being hidden by an active
      // search. The person is only added to the table; it is stored when saved.
      personSaleTable.clearFilter();
      Person person = new Person();
      personSaleTable.add(person);
      editPersonPanel.doFocus();
   }

   public void configure(Component component)
   {
      Font font = component.getFont();
      // Components with no font are skipped. deriveFont(14f) changes only the size and keeps
      // family and style.
      if (font != null)
      {
         component.setFont(font.deriveFont(14f));
      }

   }

   public void tableChanged(TableModelEvent e)
   {
      // For example, a sum of 350 shows as "350,-". %d needs an integer value from getSum.
      lblSum.setText(String.format("%d,-", TopTourShoppingBasket.getInstance().getSum()));
      
   }

   public void transactionCompleted(int amount)
   {
      lblLastTransaction.setText(String.format("Siste: %d,-", amount));
   }

   public void focusPersonTable()
   {
      GuiUtil.requestFocus(personSaleTable);
   }
   
   public boolean canDelete()
   {
      // getSelectedRow returns -1 when nothing is selected.
      return personSaleTable.getSelectedRow() >= 0;
   }

   public void delete()
   {
      // The person is captured before the task starts, so a selection change during the dialog
      // does not change which person is deleted.
      final Person person = personSaleTable.getSelectedPerson();
      new RunnableDialog(GuiUtil.getMainFrame(), "Vent litt", "Vent litt...", new RunnableTask()
      {
         public void run()
         {
            try
            {
               // A person still linked to any aktivitet_person row is refused with an error; only
               // people with no such rows are deleted, and Person is then reloaded so views drop
               // them.
               if (Database.count("select count(*) from aktivitet_person where person_id = ?", new Object[]{person.getId()}) > 0)
                  GuiUtil.showError(getDialog(), new Exception(String.format("%s har aktiviteter/toppturer og kan ikke slettes.", person.getName())));
               else
               {
                  person.delete();
                  DatabaseWatcher.getInstance().reload(Person.class);
               }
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
      Person person = personSaleTable.getSelectedPerson();
      // Null when nothing is selected.
      return person == null ? null : person.getName();
   }

   public String getDeleteActionName()
   {
      return null;
   }


}
