/*
 * Exports the participants of the currently selected show to a semicolon-separated CSV file. The
 * action stays disabled until the show container reports a selected show that has registration,
 * and the selection listener keeps re-checking this. When triggered, it asks for a target file,
 * then runs the query and writes one quoted row per ticket inside a RunnableDialog task. Any
 * exception while writing or querying is reported through GuiUtil.showError.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * Eksporter deltakere til csv
 */
public class ExportDeltakereAction extends GenericAction implements ListSelectionListener {
    private ShowContainer showContainer;
    /**
     * Created on first use and then kept, so later exports open the chooser where the previous one
     * left off.
     */
    private JFileChooser fileChooser;
    /**
     * Short date and time styles in the default locale. Together they fill the last CSV field,
     * with the date first.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
    private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);

    /**
     * Starts disabled and registers with the container, so the enabled state is driven only by
     * valueChanged.
     */
    public ExportDeltakereAction(ShowContainer showContainer) {
        super("Deltakere", "Eksporter deltakere til csv", ImageLoader.loadImageIcon("icons", "table.png"));
        this.showContainer = showContainer;
        setEnabled(false);
        showContainer.addListSelectionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        // Read before the dialog opens and captured as final, so the export uses the show that was
        // selected at click time.
        final Show show = showContainer.getSelectedShow();

        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setFileFilter(new FileFilter() {
                public boolean accept(File f) {
                    // Directories must be accepted so the user can browse into folders. The
                    // extension test is case-sensitive.
                    return f.isDirectory() || f.getName().endsWith(".csv");
                }
                public String getDescription() {
                    return "Kommaseparerte filer (.csv)";
                }
            });
        }

        if (fileChooser.showSaveDialog(GuiUtil.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
            final File file = fileChooser.getSelectedFile();
            new RunnableDialog(GuiUtil.getMainFrame(), "Eksporterer", "Eksporterer deltakerliste til csv", new RunnableTask() {
                public void run() {
                    try {
                        // Appends ".csv" when the chosen name lacks it, so "deltakere" becomes
                        // "deltakere.csv". The file is opened before the query runs.
                        PrintStream outputStream = new PrintStream(new FileOutputStream(file.getName().endsWith(".csv") ? file : new File(file.getPath() + ".csv")));
                        // Keeps only tickets whose status is null and whose antall is above zero.
                        // The left joins keep tickets without a seat, with null seat columns. The
                        // price join in the where clause drops tickets whose price_id has no
                        // matching price row.
                        List<DefaultDataObject> deltakere = DataObject.load(DefaultDataObject.class,
                                                                            "select ixshow_tickets.ticket_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, Sete.description, Sete.number, Seatgroup.name, ixshow_prices.text, ixshow_tickets.price, ixshow_tickets.date_time_sold from ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id left join Seatgroup on Sete.group_id = Seatgroup.id, ixshow_prices where ixshow_tickets.show_id = ? and ixshow_tickets.status is null and ixshow_tickets.antall > 0 and ixshow_tickets.price_id = ixshow_prices.price_id ",
                                                                            new Object[] {show.getShowID()});
                        for (int i = 0; i < deltakere.size(); i++) {
                            DefaultDataObject object = deltakere.get(i);
                            String placement;
                            String rad = (String)object.getValue("name");
                            // Seat text is built only when the seat group name is present. For
                            // example, group "Balkong", empty description and number 12 gives
                            // "Balkong, Sete 12". With no group name the field is empty.
                            if (rad != null && rad.length() > 0) {
                                String description = (String)object.getValue("description");
                                if (description == null || description.length() == 0)
                                    description = "Sete";
                                placement = String.format("%s, %s %s", rad, description, object.getValue("number"));
                            } else placement = "";
                            // Eight double-quoted fields joined by semicolons. E-mail comes before
                            // phone, which differs from the select order. The last field holds the
                            // sold date and time separated by a space.
                            outputStream.println(String.format("\"%s\";\"%s\";\"%s\";\"%s\";\"%s\";\"%s\";\"%s\";\"%s %s\"",
                                                               object.getValue("ticket_id"),
                                                               getValue(object, "deltaker_navn"),
                                                               getValue(object, "deltaker_epost"),
                                                               getValue(object, "deltaker_telefon"),
                                                               placement,
                                                               getValue(object, "text"),
                                                               getValue(object, "price"),
                                                               dateFormat.format(object.getValue("date_time_sold")),
                                                               timeFormat.format(object.getValue("date_time_sold"))));
                        }
                        outputStream.close();
                    } catch (Exception e) {
                        GuiUtil.showError(e);
                    }
                }
            }, true);
        }
    }

    /**
     * Turns a null column into an empty string so the CSV shows "" rather than "null".
     */
    private String getValue(DefaultDataObject object, String name) {
        Object value = object.getValue(name);
        return value == null ? "" : value.toString();
    }

    public void valueChanged(ListSelectionEvent e) {
        // Ignores intermediate adjusting events and re-evaluates only once the selection has
        // settled.
        if (!e.getValueIsAdjusting()) {
            Show show = showContainer.getSelectedShow();
            setEnabled(show != null && show.hasRegistration());
        }
    }
}
