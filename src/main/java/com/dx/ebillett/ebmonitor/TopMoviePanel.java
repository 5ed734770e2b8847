/*
 * Shows a two-column list of titles and ticket counts for the last `hours` hours, loading once at
 * construction and again on each tick of a Swing Timer. Each load starts on a new thread through
 * TopMovieLoader, so the query stays off the event thread. Model.load hands the rows back to the
 * event thread, where they replace the table contents.
 */
package com.dx.ebillett.ebmonitor;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows the five films with most tickets sold in the last `hours` hours, as TopCulturePanel does
 * for culture (rows with a filmnummer not starting with 'KUL'). Loads run through TopMovieLoader.
 */
public class TopMoviePanel extends JPanel implements ActionListener {
    final Model model = new Model();
    private final int hours;

    public TopMoviePanel(int hours, int updateMinutes) {
        super(new BorderLayout());
        this.hours = hours;
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), String.format("Topp 5 film siste %d %s", hours, TextUtil.multi("time", hours))));
        DXTable table = new DXTable();
        table.setModel(model);
        table.setShowGrid(false);
        table.configureColumn(0, "", 290);
        table.configureColumn(1, "", 42);
        add(table, BorderLayout.CENTER);
        new Thread(new TopMovieLoader(this)).start();
        // The delay is in milliseconds: 5 minutes gives 5 * 1000 * 60 = 300000.
        new Timer(updateMinutes * 1000 * 60, this).start();
    }

    public void actionPerformed(ActionEvent e) {
        // The timer fires on the event thread, so the reload is moved to its own thread.
        new Thread(new TopMovieLoader(this)).start();
    }

    class Model extends DXAbstractTableModel<TopMovie> {
        public int getColumnCount() {
            return 2;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            TopMovie topMovie = data.get(rowIndex);
            return columnIndex == 0 ? topMovie.getTitle() : topMovie.getNumber();
        }

        public void load() {
            try {
                // Counts tickets per title for rows dated today or yesterday whose wait start time
                // lies within the last `hours` hours; with 24, a run at 10:00 covers yesterday
                // 10:00 onward. Because of the date test, rows dated before yesterday never count,
                // whatever `hours` is. The single parameter fills the ? in the interval.
                final List<TopMovie> topMovies = DataObject.load(TopMovie.class, "select ebreceipt.tittel, sum(ebreceipt.antall) as antall from ebreceipt where (ebreceipt.dato = date(now()) or ebreceipt.dato = date(date_add(now(), INTERVAL -1 DAY))) and ebreceipt.receipt_wait_start_time >= date_add(now(), INTERVAL -? HOUR) and ebreceipt.t_status = 23 and ebreceipt.filmnummer is not null and substring(ebreceipt.filmnummer, 1, 3) <> 'KUL' group by ebreceipt.tittel order by antall desc limit 5", new Object[]{hours});
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Clearing and adding run together on the event thread, so the table never
                        // shows a half-loaded list.
                        clear();
                        addAll(topMovies);
                    }
                });
            } catch (DatabaseException e) {
                // When the query fails, the table keeps its previous rows.
                GuiUtil.showError(e);
            }
        }
    }
}
