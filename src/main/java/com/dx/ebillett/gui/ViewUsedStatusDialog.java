/*
 * Non-modal table of sold, used, reserved and total counts per show. Its Model loads one
 * ShowStatus per show with a single query on a background thread and adds placeholder rows for
 * shows the query did not return. It then refreshes matching rows when objectsAdded or
 * objectsChanged is called. Every change to the row list runs in an invokeLater runnable on the
 * event thread, which is also where the table reads it. Disposing the dialog releases the model
 * from DatabaseWatcher.
 */
package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowStatus;
import com.dx.gui.DXTable;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class ViewUsedStatusDialog extends JDialog
{
    /**
     * Kept so that dispose can release it.
     */
    private Model model;

    public ViewUsedStatusDialog(List<Show> shows) throws HeadlessException
    {
        super(GuiUtil.getMainFrame(), "Status innslipp", false);
        // Closing disposes, so the model is released and no longer reloaded.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);


        Container content = getContentPane();
        content.setLayout(new BorderLayout());

        model = new Model(shows);

        DXTable table = new DXTable(model);
        table.setRenderer(new Renderer());
        table.configureColumn(0, "Tittel", 230);
        table.configureColumn(1, "Solgt", 40);
        table.configureColumn(2, "Brukt", 40);
        table.configureColumn(3, "Res", 40);
        table.configureColumn(4, "Totalt", 40);

        content.add(new StripedScrollPane(table));
        
    }

    public void dispose()
    {
        // Runs on every dispose, including the one triggered by closing the window.
        model.disconnect();
        super.dispose();
    }

    public void display()
    {
        setSize(400, 300);
        GuiUtil.center(this);
        setVisible(true);
    }


    private class Renderer extends DefaultTableCellRenderer
    {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);


            // The title column is left-aligned and the four count columns are right-aligned.
            setHorizontalAlignment(column > 0 ? SwingConstants.RIGHT : SwingConstants.LEFT);

            return this;
        }
    }


    private class Model extends AbstractTableModel implements DataObjectContainer
    {
        /**
         * The %s receives one ? per show from the loader thread. Only tickets marked used are
         * summed into brukt, so a show with no used ticket yields no row here.
         */
        private static final String showSQL =
     "select ixshow.frs_id, ixshow_sale.fsa_id, ixshow.tittel, " +
     "ixshow_sale.totalt_antall_for_salg, ixshow_sale.solgt_antall, ixshow_sale.reservert_antall, " +
     "ixshow.ant_solgt, ixshow.ant_reservert, ledig, sum(ixshow_tickets.antall) as brukt\n" +

"from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, " +
"ixshow_tickets \n" +

"where ixshow_tickets.show_id in (%s)\n" +
"and ixshow.frs_id = ixshow_tickets.show_id\n" +
"and ixshow_tickets.used\n" +

"group by ixshow_tickets.show_id";

        /**
         * Rows in display order: loaded statuses first, then placeholders for shows without one.
         */
        private ArrayList<ShowStatus> data = new ArrayList<ShowStatus>();

        public void disconnect()
        {
            // Called from the dialog's dispose to detach this model from DatabaseWatcher.
            DatabaseWatcher.getInstance().release(this);
        }

        public Model(final List<Show> shows)
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    // Builds the placeholder list and the matching id array in one pass; e.g.
                    // three shows give ?,?,? and their three IDs in the same order.
                    StringBuffer placeholders = new StringBuffer();

                    Long[] ids = new Long[shows.size()];

                    for (int i = 0; i < shows.size(); i++)
                    {
                        Show show = shows.get(i);
                        ids[i] = show.getShowID();
                        placeholders.append("?");

                        if (i < shows.size() - 1)
                            placeholders.append(",");
                    }

                    try
                    {
                        // Runs on the loader thread; the result reaches data only inside the
                        // invokeLater runnable below.
                        final List<ShowStatus> loaded = DataObject.load(ShowStatus.class, Model.this, String.format(showSQL, placeholders.toString()), ids);

                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                // Padding runs after the loaded rows are in. Each show gets a
                                // linear search by show ID, and a ShowStatus built from the Show
                                // is added when none matched. E.g. shows 5, 6 and 7 with rows
                                // returned for 5 and 7 give those two rows followed by one for 6.
                                data.addAll(loaded);

                                // Add shows that do not have tickets/status

                                for (int i = 0; i < shows.size(); i++)
                                {
                                    Show show = shows.get(i);
                                    ShowStatus status = null;

                                    for (int j = 0; j < data.size(); j++)
                                    {
                                        ShowStatus showStatus = data.get(j);

                                        if (show.getShowID().longValue() == showStatus.getShowID())
                                        {
                                            status = showStatus;
                                            break;
                                        }
                                    }

                                    if (status == null)
                                    {
                                        data.add(new ShowStatus(show));
                                    }
                                }

                                // The list was empty before, so one insert event covers every row.
                                fireTableRowsInserted(0, data.size() - 1);
                            }
                        });
                    }
                    catch (DatabaseException e)
                    {
                        // A failed load leaves the table empty and reports the error.
                        GuiUtil.showError(e);
                    }
                }
            }).start();

        }

        public int getRowCount()
        {
            return data.size();
        }

        public int getColumnCount()
        {
            // Five columns: title, sold, used, reserved and total, matching the headers set in the
            // dialog constructor.
            return 5;
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            ShowStatus showStatus = data.get(rowIndex);

            switch(columnIndex)
            {
                case 0: return showStatus.getTitle();
                case 1: return showStatus.getSold();
                case 2: return showStatus.getUsed();
                case 3: return showStatus.getReserved();
            }


            // Column 4, and any index not handled above, returns the total.
            return showStatus.getTotal();
        }

        public void objectsRemoved(List<DataObject> objects)
        {
        }

        public void objectsAdded(List<DataObject> objects)
        {
            update(objects);
        }

        /**
         * Copies new values into rows found by indexOf, so matching depends on ShowStatus
         * equality; objects with no matching row are skipped rather than added.
         */
        private void update(final List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        ShowStatus showStatus = (ShowStatus) objects.get(i);

                        int index = data.indexOf(showStatus);

                        if (index >= 0)
                        {
                            data.get(index).update(showStatus);
                            // Only the changed row is repainted.
                            fireTableRowsUpdated(index, index);
                        }
                    }
                }
            });
        }

        public void objectsChanged(List<DataObject> objects)
        {
            update(objects);
        }
    }
}
