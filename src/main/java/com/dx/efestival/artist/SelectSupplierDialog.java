/*
 * Modal dialog for picking one supplier of the connected partner from a searchable table. Model
 * loads the suppliers on a background thread and adds them on the event thread. Each edit of the
 * search field reapplies Filter, after which the table selects the first remaining row. A
 * selection enables OK, display returns whether OK closed the dialog, and getSelected reads the
 * chosen supplier.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.Supplier;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectSupplierDialog
  extends JDialog
  implements ActionListener, ListSelectionListener
{
  private JTextField txtSearch = new JTextField();
  private Model model = new Model();
  private JButton btnOK = new JButton("OK");
  private JButton btnCancel = new JButton("Avbryt");
  private boolean cancelled = true;
  /**
   * Selecting row 0 after every filter pass lets the user type a search and press Enter to take
   * the top match, since OK is the default button.
   */
  private SearchAndSortTable table = new SearchAndSortTable(this.model)
  {
    public void updateFiltering()
    {
      super.updateFiltering();
      if (getModel().getRowCount() > 0) {
        getSelectionModel().setSelectionInterval(0, 0);
      }
    }
  };
  
  public SelectSupplierDialog()
    throws HeadlessException
  {
    super(GuiUtil.getMainFrame(), "", true);
    
    Container content = getContentPane();
    content.setLayout(new BorderLayout());
    
    JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
    pnlButtons.add(this.btnOK);
    pnlButtons.add(this.btnCancel);
    
    content.add(this.txtSearch, "North");
    content.add(new StripedScrollPane(this.table), "Center");
    content.add(pnlButtons, "South");
    
    this.table.addFilter(new Filter());
    
    // Stays disabled until valueChanged sees a selected row, so the default button cannot confirm
    // an empty choice.
    this.btnOK.setEnabled(false);
    this.btnOK.addActionListener(this);
    this.btnCancel.addActionListener(this);
    
    getRootPane().setDefaultButton(this.btnOK);
    
    // Posted to the event queue so the request is made after the constructor has finished, letting
    // typing go straight to the search field.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        SelectSupplierDialog.this.txtSearch.requestFocusInWindow();
      }
    });
    this.table.getSelectionModel().addListSelectionListener(this);
    
    this.table.configureColumn(0, "Navn", 300);
    
    this.txtSearch.getDocument().addDocumentListener(new DocumentChangeAdapter()
    {
      public void documentChanged(DocumentEvent e)
      {
        SelectSupplierDialog.this.table.updateFiltering();
      }
    });
  }
  
  public boolean display()
  {
    setSize(400, 600);
    GuiUtil.center(this);
    setVisible(true);
    
    return !this.cancelled;
  }
  
  /**
   * Only meaningful after display returned true. It reads the model at the row given by
   * getOrigSelectedRow, not at the view's selected row.
   */
  public Supplier getSelected()
  {
    return this.model.get(this.table.getOrigSelectedRow());
  }
  
  public void actionPerformed(ActionEvent e)
  {
    this.cancelled = e.getSource() == this.btnCancel;
    dispose();
  }
  
  /**
   * Adjusting events are skipped, so OK is toggled once per finished selection change.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    if (!e.getValueIsAdjusting()) {
      this.btnOK.setEnabled(this.table.getSelectedRow() >= 0);
    }
  }
  
  private class Model
    extends DXAbstractTableModel<Supplier>
  {
    private Model()
    {
      // The constructor returns at once and rows appear when the load finishes. addAll is posted
      // back to the event thread because the table reads the model there.
      new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            // Only suppliers of the connected partner, ikke_leverandor not set.
            final List<Supplier> suppliers = DataObject.load(Supplier.class, "select * from leverandor where partner_id = ? and ikke_leverandor is false", new Object[] {
            
              Long.valueOf(Connection.getInstance().getPartner().getPartnerID()) });
            SwingUtilities.invokeLater(new Runnable()
            {
              public void run()
              {
                SelectSupplierDialog.Model.this.addAll(suppliers);
              }
            });
          }
          catch (DatabaseException e)
          {
            GuiUtil.showError(e);
          }
        }
      })
      
        .start();
    }
    
    public int getColumnCount()
    {
      return 1;
    }
    
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      // The single column shows the supplier name for every row.
      return this.data.get(rowIndex).getName();
    }
  }
  
  private class Filter
    implements TableSearchFilter
  {
    public boolean matches(int row, SearchAndSortTableModel model)
    {
      // Matching is a case-insensitive substring test on the trimmed search text. For example, "
      // nord " becomes "nord" and matches a supplier named "Nordlys Lyd", while an empty or blank
      // field keeps every row.
      String text = SelectSupplierDialog.this.txtSearch.getText().trim();
      if (text.length() == 0) {
        return true;
      }
      return SelectSupplierDialog.this.model.get(row).getName().toLowerCase().contains(text.toLowerCase());
    }
  }
}
