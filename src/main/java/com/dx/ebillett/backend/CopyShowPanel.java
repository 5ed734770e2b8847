/*
 * Builds a window for copying one show: the user picks a date and start time, adds them to a list
 * model, removes selected entries, and finally sends every entry with the show in one remote call.
 * actionPerformed dispatches on the event source. Adding goes through a clash check against the
 * cached shows of that date. Copying runs on a background thread behind a loading page, then syncs
 * the show cache. After every button action the copy button is enabled only when entries exist.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.ShowCache;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Show;
import com.dx.gui.DateField;
import com.dx.gui.TimeField;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Copies a show to new dates and start times: the user collects the dates in a list, and Kopier
 * has the server make one copy per entry with the show's prices, seat plan and logo
 * (BackendRemoteInterface.copyShow).
 */
public class CopyShowPanel extends DXInternalFrame implements ActionListener {

    private final Show show;
    final DateField dfDato = new DateField();
    final TimeField tfStart = new TimeField();
    final DefaultListModel entries = new DefaultListModel();
    private final JList list = new JList(entries);
    private final JButton btnAdd = new JButton("Legg til");
    private final JButton btnRemove = new JButton("Fjern");
    private final JButton btnCopy = new JButton("Kopier");
    private final JButton btnCancel = new JButton("Avbryt");

    public CopyShowPanel(Show show) {
        super("Kopier " + show.getTittel(), true, true, false, false);
        this.show = show;
        // The fields start at the show's own date and time, so a copy on another day needs only
        // the date changed.
        dfDato.setDate(show.getDato());
        tfStart.setDate(show.getTidspunkt());
        tfStart.setColumns(5);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The model only ever receives CopyShowEntry objects (from add), so this cast
                // holds for every row.
                CopyShowEntry entry = (CopyShowEntry) value;
                return super.getListCellRendererComponent(list, TextUtil.format(Util.merge(entry.getDate(), entry.getStart())),
                        index, isSelected, cellHasFocus);
            }
        });

        JPanel pnlInput = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlInput.add(new JLabel("Dato"));
        pnlInput.add(dfDato);
        pnlInput.add(new JLabel("Kl"));
        pnlInput.add(tfStart);
        pnlInput.add(btnAdd);
        pnlInput.add(btnRemove);
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnCopy);
        pnlButtons.add(btnCancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(pnlInput, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);
        btnAdd.addActionListener(this);
        btnRemove.addActionListener(this);
        btnCopy.addActionListener(this);
        btnCancel.addActionListener(this);
        // The list starts empty, and copying nothing would still call the server.
        btnCopy.setEnabled(false);
    }

    public void display() {
        display(480, 360);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnAdd) {
            // A blank date or time makes Legg til do nothing, with no message.
            if (dfDato.getDate() != null && tfStart.getDate() != null) {
                add(dfDato.getDate(), tfStart.getDate());
            }
        } else if (e.getSource() == btnRemove) {
            // removeElement drops the first equal element, so each selected value removes one
            // entry even when two entries are equal.
            Object[] selected = list.getSelectedValues();
            for (Object o : selected) {
                entries.removeElement(o);
            }
        } else if (e.getSource() == btnCopy) {
            // The remote call runs off the event thread so the loading page can paint meanwhile;
            // the window closes only after copy returns without an exception.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Kopierer " + show.getTittel());
                        copy();
                        dispose();
                    } catch (Exception ex) {
                        GuiUtil.showError(ex);
                        // Re-enabling is needed because the last line of actionPerformed switched
                        // the button off when Kopier was pressed.
                        btnCopy.setEnabled(true);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        } else {
            // Any other source is Avbryt, which closes the window without copying.
            dispose();
        }
        // A copy that is running keeps the button off until it fails.
        btnCopy.setEnabled(entries.size() > 0 && e.getSource() != btnCopy);
    }

    /**
     * Adds a copy at this date and time, after asking when it clashes with a show of the same hall.
     */
    void add(Date date, Date time) {
        // A null list from the cache counts as no shows that day, so the entry is added without
        // asking.
        List<Show> shows = ShowCache.getInstance().getShows(date);
        for (int i = 0; shows != null && i < shows.size(); i++) {
            Show other = shows.get(i);
            // Only shows in the same hall are checked, and the dialog appears only on a clash;
            // each clash asks separately, and one "no" drops the whole entry.
            if (other.getSalID() == show.getSalID() && other.chrashes(date, time)
                    && JOptionPane.showConfirmDialog(this, String.format("Kolliderer med \"%s\". Legge til likevel?", other.getTittel()),
                    "Kollisjon", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
        }
        // The start is stored as the date merged with the time, so it is a full timestamp rather
        // than a bare clock time.
        entries.addElement(new CopyShowEntry(Util.ensureDate(date), Util.merge(date, time)));
    }

    void copy() throws DatabaseException, IOException {
        List<CopyShowEntry> copies = new ArrayList<CopyShowEntry>();
        // The untyped model elements are copied into a typed list for the remote interface.
        for (Object o : Collections.list(entries.elements())) {
            copies.add((CopyShowEntry) o);
        }
        RemoteHttpProxy.getInstance(BackendRemoteInterface.class).copyShow(show, copies);
        // The cache is synced afterwards so later clash checks see the new copies.
        ShowCache.getInstance().sync();
    }
}
