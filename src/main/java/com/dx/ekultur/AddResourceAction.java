/*
 * Adds a resource booking to the order selected in the OrdreManager. A selection listener enables
 * the action only while an order is selected. A plain click opens the resource selector dialog. A
 * Ctrl-click opens a single-resource dialog, checks the requested quantity against overlapping
 * bookings, asks before overbooking, creates the booking inside a progress dialog and reloads
 * ResourceBooking watchers.
 */
package com.dx.ekultur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.model.Resource;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddResourceAction extends GenericAction implements ListSelectionListener {

    private OrdreManager manager;

    public AddResourceAction(OrdreManager manager) {

        super("Ressurs", "Legg til ressurs", ImageLoader.loadImageIcon("icons", "cut_red.png"));
        this.manager = manager;
        // Stays disabled until valueChanged sees a selected order.
        setEnabled(false);
        manager.addSelectionListener(this);
    }

    public void actionPerformed(ActionEvent e) {

        // With Ctrl held, book a single resource directly; otherwise open the selector dialog
        if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {

            final Ordre ordre = manager.getSelectedObject();
            final ResourceDialogPane resourceDialog = new ResourceDialogPane(ordre);
            // Booking proceeds only when display() returns true.
            if (resourceDialog.display()) {

                new RunnableDialog(GuiUtil.getMainFrame(), "Ressurs", "Legger til ressurs", new RunnableTask() {

                    public void run() {

                        try {

                            Resource resource = resourceDialog.getResource();
                            int number = resourceDialog.getNumber();
                            Date from = resourceDialog.getFrom();
                            Date to = resourceDialog.getTo();
                            // Sums the quantities of this resource's bookings that overlap the
                            // window. A booking overlaps when it covers from, covers to, or lies
                            // inside from–to. For example, an existing booking 10–14 against a
                            // request 12–16 matches the first clause.
                            int booked = Database.count("select sum(antall) from ressurs_booking where ressurs_id = ? and ((fra <= ? and til >= ?) or (fra <= ? and til >= ?) or (fra >= ? and til <= ?))", resource.getId(), from, from, to, to, from, to);
                            boolean doBooking = true;
                            // For example, a capacity of 10 with 8 already booked and 3 requested
                            // gives 11 > 10, so the user is asked to confirm.
                            if ((booked + number) > resource.getNumber()) {

                                doBooking = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Denne ressursen vil bli overbooket om du fortsetter. Vil du fortsette?", "Overbooking", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
                            }
                            if (doBooking) {

                                new ResourceBooking(ordre, resource, from, to, number, resourceDialog.getPriceElement(), resourceDialog.getPriceType(), resourceDialog.getPrice()).create();
                                // Notifies DatabaseWatcher listeners of ResourceBooking so open
                                // views reload.
                                DatabaseWatcher.getInstance().reload(ResourceBooking.class);
                            }
                        } catch (DatabaseException e) {

                            GuiUtil.showError(e);
                        }
                    }
                }, true);
            }
        } else {

            new ResourceSelecterDialog(manager.getSelectedObject()).display();
        }
    }

    public void valueChanged(ListSelectionEvent e) {

        // Intermediate selection events are ignored; only the settled selection updates the
        // enabled state.
        if (!e.getValueIsAdjusting()) {

            setEnabled(manager.getSelectedObject() != null);
        }
    }
}
