/*
 * Swing table that lists the payments of a sale transaction together with those of transactions
 * whose ref_id points to it, showing time, method and amount. `load` clears the table on the event
 * thread and queries on a background thread. The rows are added on the event thread only if no
 * newer load has started since, which a generation counter tracks. The renderer blanks the time on
 * rows that continue the previous row's transaction and right-aligns the amount.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

public class PaymentTable extends DXTable
{
  private Model model;
  private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
  public PaymentTable()
  {
    this.model = new Model();
    setModel(model);
    configureColumn(0, "Tidspunkt", 100);
    configureColumn(1, "Betalt med", 100);
    configureColumn(2, "Beløp", 100);
    this.setRenderer(new Renderer());
  }
  
  public void load(SaleTransaction transaction)
  {
    model.load(transaction);
  }
  
  private class Renderer extends DefaultTableCellRenderer
  {


    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      // The time is hidden when this row has the same transaction id as the row above, so each
      // group shows it once.
      if (column == 0 && model.isSuppressed(row))
      {
        value = "";
      }
      
      // Only column 2, the amount, is right-aligned.
      setHorizontalAlignment(column > 1 ? SwingConstants.RIGHT : SwingConstants.LEFT);
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      return this;
    }
  }
  
  private class Model extends DXAbstractTableModel<Payment>
  {
    /**
     * Incremented by the caller of `load` and read on the event thread.
     */
    private volatile int loadCount;

    public int getColumnCount()
    {
      return 3;
    }

    public boolean isSuppressed(final int row)
    {
      if (row == 0)
      {
        return false;
      }
      return data.get(row).getTransaksjonsID() == data.get(row - 1).getTransaksjonsID();
    }
    
    public void load(final SaleTransaction transaction)
    {
      // If `load` is called twice quickly, the first query's result is dropped. A null transaction
      // still bumps the counter, so a pending result is discarded and the table stays empty.
      final int generation = ++loadCount;
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          clear();
        }
      });
      if (transaction == null)
      {
        return;
      }
      
      new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            //load related transactions
            final List<Payment> list = DataObject.load(Payment.class, "select eb_betaling.*, eb_transaksjoner.tidspunkt from eb_betaling, eb_transaksjoner where eb_betaling.trans_id in " +
            		"(select id from eb_transaksjoner where  eb_transaksjoner.id = ? or eb_transaksjoner.ref_id = ?) and eb_betaling.trans_id = eb_transaksjoner.id", 
                transaction.getID(), transaction.getID());
            SwingUtilities.invokeLater(new Runnable()
            {
              public void run()
              {
                if (generation == loadCount)
                {
                  addAll(list);
                }
              }
            });
            
          }
          catch (DatabaseException ex)
          {
            // On a database failure the table stays cleared and the error is shown.
            GuiUtil.showError(ex);
          }
          
          
        }
      }).start();
    }
    
    /**
     * Column 0 is the formatted time, column 1 the method text, and any other column the amount.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      Payment payment = data.get(rowIndex);
      switch (columnIndex)
      {
        case 0:
          return dateFormat.format(payment.getDateTime());
        case 1:
          return payment.getPaymentMethodStr();
      }
      return payment.getAmount();
    }
    
  }
}
