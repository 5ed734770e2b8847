/*
 * Sortable, searchable table of e-receipts for the current partner. search() turns the filter
 * fields into one SQL query, runs it on the calling thread and hands the rows to the model on the
 * Swing event thread, where a queued clear runs first. getValueAt formats twelve columns, the
 * renderer aligns them, and getSelectedReceipt maps the selection back to a model row.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Show;
import com.dx.gui.SearchAndSortTable;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class EbreceiptTable extends SearchAndSortTable {
  private Model model;

  /**
   * These column indexes must match the cases in getValueAt and in the renderer.
   */
  public EbreceiptTable() {
    super();
    model = new Model();
    setModel(model);
    configureColumn(0, "Ref", 50);
    configureColumn(1, "Tittel", 140);
    configureColumn(2, "Dato", 50);
    configureColumn(3, "Kl", 40);
    configureColumn(4, "Kjøpt", 50);
    configureColumn(5, "Kl", 40);
    configureColumn(6, "", 40);
    configureColumn(7, "#", 40);
    configureColumn(8, "Beløp", 50);
    configureColumn(9, "Kortnummer", 100);
    configureColumn(10, "Epost", 200);
    configureColumn(11, "Mobilnr", 200);

    setRenderer(new Renderer());
  }

  public void search(
      Show show,
      String ccPre,
      String ccPost,
      String epost,
      Date date,
      boolean history,
      String refNr,
      SearchEbreceipt.SelectionParameter parameter) {
    model.search(show, ccPre, ccPost, epost, date, history, refNr, parameter);
  }

  /**
   * Sets the alignment on every call, because DefaultTableCellRenderer reuses one component for
   * all cells: dates and times are centered, status, count and amount are right-aligned, and the
   * rest are left-aligned.
   */
  private class Renderer extends DefaultTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column) {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      switch (column) {
        case 2:
        case 3:
        case 4:
        case 5:
          {
            setHorizontalAlignment(JLabel.CENTER);
            break;
          }
        case 6:
        case 7:
        case 8:
          {
            setHorizontalAlignment(JLabel.RIGHT);
            break;
          }
        default:
          setHorizontalAlignment(JLabel.LEFT);
      }
      return this;
    }
  }

  private class Model extends AbstractTableModel {
    private ArrayList<Ebreceipt> data = new ArrayList<Ebreceipt>();
    /**
     * Short locale-dependent formats are used for display, while dbDateFormat produces the
     * yyyy-MM-dd text for the date filter.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
    private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
    private DateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public int getRowCount() {
      return data.size();
    }

    public int getColumnCount() {
      return 12;
    }

    /**
     * The clear and the fill are both queued with invokeLater, in that order, so the old rows are
     * removed before the new ones arrive. The query itself blocks the caller.
     */
    public void search(
        Show show,
        String ccPre,
        String ccPost,
        String epost,
        Date date,
        boolean history,
        String refNr,
        final SearchEbreceipt.SelectionParameter parameter) {
      SwingUtilities.invokeLater(
          new Runnable() {
            public void run() {
              int size = data.size();
              if (size > 0) {
                data.clear();
                fireTableDataChanged();
              }
            }
          });

      String showAppend = show != null ? " and frs_id = " + show.getShowID() : "";
      String ccAppend = "";
      // Card number value bound as a query parameter
      String ccValue = null;
      // Both card parts give an exact match on the joined form, so 1234 and 5678 give 1234...5678.
      // One part alone gives a prefix or suffix LIKE pattern.
      if (ccPre != null && ccPre.trim().length() > 0 && ccPost != null && ccPost.trim().length() > 0) {
        ccAppend = " and c_no =  ? ";
        ccValue = ccPre + "..." + ccPost;
      } else if (ccPre != null && ccPre.trim().length() > 0) {
        ccAppend = " and c_no like ? ";
        ccValue = ccPre + "%";
      } else if (ccPost != null && ccPost.trim().length() > 0) {
        ccAppend = " and c_no like ? ";
        ccValue = "%" + ccPost;
      }
      String dateAppend = "";
      if (date != null) {
        // The date is inserted as literal text rather than as a parameter, so it does not count
        // among the bound values.
        dateAppend = String.format(" and dato = '%s' ", dbDateFormat.format(date));
      }
      // The reference is read as hexadecimal to match column 0, so "1F" filters id = 31. Non-hex
      // text throws NumberFormatException, which the DatabaseException handler does not catch.
      String refAppned =
          refNr != null && refNr.trim().length() > 0
              ? String.format(" and id = %d", Long.valueOf(refNr, 16))
              : "";
      // Without history or a date, only rows with fdato from today onward are shown.
      String historyAppend = !history && date == null ? " and fdato >= date(now()) " : "";
      // The email text matches anywhere in mailadr.
      String epValue =
          epost != null && epost.trim().length() > 0 ? ("%" + epost + "%")
                                                     : null;
      String epAppend = epValue != null ? " and mailadr like ? " : "";

      String statusAppend = "";

      // Any other selection parameter adds no status filter.
      switch (parameter) {
        case PAYMENT:
          {
            statusAppend = " and (t_status = 23 or t_status >= 100) ";
            break;
          }
        case BOUGHT:
          {
            statusAppend = " and t_status = 23 ";
            break;
          }
      }

      // Placeholders appear in the order partner, card, email, and the params list below is built
      // in the same order. Any new bound filter must keep the two in step.
      String sql =
          String.format(
              "select * from ebreceipt where partner_id = ? and antall > 0 %s %s %s %s %s %s %s" +
              " order by id desc",
              refAppned,
              showAppend,
              dateAppend,
              historyAppend,
              statusAppend,
              ccAppend,
              epAppend);

      try {
        List<Object> params = new ArrayList<Object>();
        params.add(Connection.getInstance().getPartner().getPartnerID());
        if (ccValue != null) {
          params.add(ccValue);
        }
        if (epValue != null) {
          params.add(epValue);
        }
        final List<Ebreceipt> receipts =
            DataObject.load(
                Ebreceipt.class,
                sql,
                params.toArray());

        SwingUtilities.invokeLater(
            new Runnable() {
              public void run() {
                data.addAll(receipts);
                fireTableDataChanged();
              }
            });

      } catch (DatabaseException e) {
        // A failed query shows an error and leaves the table empty.
        GuiUtil.showError(e);
      }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      Ebreceipt ebreceipt = data.get(rowIndex);
      switch (columnIndex) {
        case 0:
          // Shows the ID in hex, the same form the reference filter parses.
          return String.format("%X", ebreceipt.getId());
        case 1:
          return ebreceipt.getShow();
        case 2:
          return dateFormat.format(ebreceipt.getFdato());
        case 3:
          return timeFormat.format(ebreceipt.getFtidspunkt());
        case 4:
          return dateFormat.format(ebreceipt.getDato());
        case 5:
          return timeFormat.format(ebreceipt.getTidspunkt());
        case 6:
          return ebreceipt.getStatus();
        case 7:
          return ebreceipt.getAntall();
        case 8:
          return TextUtil.format(ebreceipt.getTotam());
        case 9:
          return ebreceipt.getCc();
        case 10:
          return ebreceipt.getMailAddr();
        default:
          // Column 11 and any higher index land here.
          return ebreceipt.getMobileNumber();
      }
    }
  }

  /**
   * Returns null when nothing is selected; otherwise the view row is passed through getOrigRow
   * before it indexes the model's data.
   */
  public Ebreceipt getSelectedReceipt() {
    int i = getSelectedRow();
    return i >= 0 ? model.data.get(getOrigRow(i)) : null;
  }
}
