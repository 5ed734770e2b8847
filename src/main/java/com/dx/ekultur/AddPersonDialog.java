/*
 * Shows a modal dialog that books one or more persons onto a function of an Ordre for a time span
 * and prices that booking. The constructor builds the form, routes the buttons, radio buttons and
 * combo boxes to one actionPerformed dispatcher, and starts run() on a background thread. run()
 * fills the dates from the earliest show and lists only the functions that all chosen persons
 * share. Choosing a function calls functionSelected, which loads price elements and any existing
 * activity function off the event thread, then applies them to the form. OK starts a task that
 * checks for double booking, computes the price, reuses or creates the activity records, and then
 * disposes the dialog.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.DefaultDataObject;
import com.dx.db.Query;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.PriceElement;
import com.dx.ebillett.models.Show;
import com.dx.efestival.gui.ActivityAddSupport;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.gui.CalendarActivity;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DateTimeField2;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.VerifyNumberTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * One actionPerformed serves every wired control by comparing the event source. The class is also
 * a Runnable, so the instance itself is the background loader that the constructor starts.
 */
public class AddPersonDialog extends JDialog implements ActionListener, Runnable {
    private JButton btnOK;
    private JPanel main;
    private JButton btnCancel;
    /**
     * Holds Function items. Its selection enables OK and drives functionSelected.
     */
    private JComboBox cmbFunctions;
    private DateTimeField2 dfFrom;
    private DateTimeField2 dfTo;
    private JRadioButton rdFast;
    private JRadioButton rdHour;
    private JRadioButton rdDay;
    /**
     * Holds PriceElementFunction items, cast back from getSelectedItem wherever a rate is needed.
     * It is null when the chosen function has no price elements.
     */
    private JComboBox cmbPrices;
    /**
     * Fixed price typed by the user. It is editable only while rdFast is selected, and its value
     * becomes the saved price for the fixed type.
     */
    private VerifyNumberTextField txtPrice;
    /**
     * Read-only display of the rate for the selected price type. It is filled by the radio button
     * handlers.
     */
    private JTextField txtSats;
    private DXDataObjectComboModel model;
    /**
     * Private copy of the caller's list, so later changes to that list do not alter who gets
     * booked.
     */
    private ArrayList<Person> persons;
    private Ordre ordre;
    private DXDataObjectComboModel priceModel;
    /**
     * Shared between functionSelected, which clears it and then fills it on the event thread, and
     * the OK task, which overwrites it with its own lookup or a newly created record. The OK task
     * reuses it only when its function and start time match the form.
     */
    private ActivityFunction activityFunction;

    /**
     * persons must not be null, because its size is read for the title before the copy is made. An
     * empty list gives a zero count and books nobody.
     */
    public AddPersonDialog(List<Person> persons, Ordre ordre) throws HeadlessException {
        super(GuiUtil.getMainFrame(), String.format("Legg til %s", TextUtil.multi("person", persons.size())), true);
        $$$setupUI$$$();
        this.persons = new ArrayList<>();
        this.persons.addAll(persons);
        this.ordre = ordre;
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(main, BorderLayout.CENTER);

        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);

        // OK stays disabled until the function combo reports a selection.
        btnOK.setEnabled(false);
        model = new DXDataObjectComboModel();
        cmbFunctions.setModel(model);

        priceModel = new DXDataObjectComboModel();
        cmbPrices.setModel(priceModel);

        // Grouping makes the three price types mutually exclusive, and Fast is the starting
        // choice.
        GuiUtil.groupButtons(new AbstractButton[]{rdHour, rdDay, rdFast});
        rdFast.setSelected(true);

        rdHour.addActionListener(this);
        rdDay.addActionListener(this);
        rdFast.addActionListener(this);

        // A JComboBox fires an action event when its selection is changed in code as well. So the
        // setSelectedIndex calls made later by the loaders also reach actionPerformed.
        cmbFunctions.addActionListener(this);
        cmbPrices.addActionListener(this);
        // The loader starts only after both combo models are installed, because run() writes into
        // model and into the date fields.
        new Thread(this).start();
        main.setBorder(new EmptyBorder(3, 3, 3, 3));
        rdHour.addActionListener(this);
        rdDay.addActionListener(this);
        rdFast.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any selected index (0 or higher) enables OK. functionSelected then replaces the price
        // list and the cached activity function for the new choice.
        if (e.getSource() == cmbFunctions) {
            System.out.println("yo");
            btnOK.setEnabled(cmbFunctions.getSelectedIndex() >= 0);
            functionSelected((Function) cmbFunctions.getSelectedItem());

        } else if (e.getSource() == btnOK) {
            // The save work runs as a RunnableTask inside RunnableDialog. getDialog() is used
            // below as the parent of the prompts that the task shows.
            new RunnableDialog(this, "Legger til", String.format("Legger til %s", TextUtil.multi("person", persons.size())), new RunnableTask() {
                @Override
                public void run() {
                    try {
                        // lag en liste over hvilke personer som allerede er opptatt i perioden
                        ArrayList<Person> busyPersons = new ArrayList<>();
                        // A person counts as busy when the overlap lookup for the chosen from–to
                        // span returns a non-empty list. A null result counts as free.
                        for (int i = 0; i < persons.size(); i++) {
                            Person person = persons.get(i);
                            List<CalendarActivity> overLapping = ActivityAddSupport.getOverlappingActivities(person, dfFrom.getDate(), dfTo.getDate());
                            // bare legg til i listen hvis det overlapper
                            if (overLapping != null && overLapping.size() > 0)
                                busyPersons.add(person);
                        }

                        // spor i tilfelle at minst en person er busy
                        if (busyPersons.size() > 0) {
                            // lag streng med alle personer som er opptatt
                            StringBuffer buffer = new StringBuffer();
                            // Joins the busy names with commas and no spaces; for example, Ann and
                            // Per give "Ann,Per".
                            for (int i = 0; i < busyPersons.size(); i++) {
                                Person person = busyPersons.get(i);
                                buffer.append(person.getName());
                                if (i < busyPersons.size() - 1)
                                    buffer.append(",");
                            }

                            // Only Yes goes on. No or closing the prompt returns before anything is saved,
                            // and the dialog stays open.
                            if (JOptionPane.showConfirmDialog(getDialog(), String.format("F\u00f8lgende personer er opptatt i perioden: %s. Vil du likevel fortsette (Gir dobbelbooking av disse)?", buffer.toString()), "Dobbelbooking", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
                                return;
                        }

                        // sjekk om det er oprettet en aktivitet for funksjonen
                        Function function = (Function) cmbFunctions.getSelectedItem();
                        // Looks for an existing activity function with this Ordre, function and
                        // exact start timestamp. Arguments bind by position, so the partner ID
                        // stays first, ahead of the values for the three appended conditions. When
                        // nothing matches, the field keeps whatever functionSelected stored.
                        List<ActivityFunction> activityFunctions = DataObject.load(ActivityFunction.class, ActivityFunction.DEFAULT_SQL + " and akt.ordre_id = ? and fun.id = ? and afu.tid_fra = ?",
                                new Object[]{Long.valueOf(Connection.getInstance().getPartner().getPartnerID()), Long.valueOf(ordre.getOrdreID()), Long.valueOf(function.getId()), new Timestamp(dfFrom.getDate().getTime())});
                        if (activityFunctions.size() > 0)
                            activityFunction = activityFunctions.get(0);

                        PriceElementFunction priceElementFunction = (PriceElementFunction) cmbPrices.getSelectedItem();
                        // The price starts as the typed fixed value, or 0 when the field is empty.
                        // It is replaced below for day and hour pricing.
                        float price = 0;
                        if (txtPrice.getValue() != null) price = txtPrice.getValue().floatValue();

                        // Counts persons already booked on this Ordre for the same function and
                        // start time, so that day and hour rates are charged for the whole
                        // headcount.
                        Query query = new Query("select count(*) from aktivitet, aktivitet_person where aktivitet.ordre_id = ? and aktivitet.id = aktivitet_person.aktivitet_id and aktivitet_person.funksjon_id = ? and aktivitet_person.tid_fra = ?",
                                new Object[]{ordre.getOrdreID(), function.getId(), new Timestamp(dfFrom.getDate().getTime())});
                        PriceElement.PriceType priceType;
                        int antall;
                        int days;
                        int hours;
                        // Day pricing multiplies headcount by days by the day rate. For example, 2
                        // already booked plus 3 new is 5, and 5 × 2 days × 500 gives 5000.
                        if (rdDay.isSelected()) {
                            // Without a price element or a day rate, a warning is shown and the
                            // task returns before anything is saved, so the dialog stays open.
                            if (priceElementFunction == null || priceElementFunction.getDayPrice() == null) {
                                JOptionPane.showMessageDialog(getDialog(), "Valgt pris har ingen dagsats.", "Pris", JOptionPane.WARNING_MESSAGE);
                                return;
                            }
                            priceType = PriceElement.PriceType.dag;
                            antall = Database.count(query.sql, query.args) + persons.size();
                            days = Util.getDays(dfFrom.getDate(), dfTo.getDate());
                            price = antall * days * priceElementFunction.getDayPrice();
                        } else if (rdHour.isSelected()) {
                            // Same guard as for day pricing, applied to the hour rate.
                            if (priceElementFunction == null || priceElementFunction.getHourPrice() == null) {
                                JOptionPane.showMessageDialog(getDialog(), "Valgt pris har ingen timesats.", "Pris", JOptionPane.WARNING_MESSAGE);
                                return;
                            }
                            priceType = PriceElement.PriceType.time;
                            antall = Database.count(query.sql, query.args) + persons.size();
                            // Hour pricing works the same way, with the hour count between from
                            // and to; for example, 4 persons × 3 hours × 200 gives 2400.
                            hours = Util.getHours(dfFrom.getDate(), dfTo.getDate());
                            price = antall * hours * priceElementFunction.getHourPrice();
                        } else
                            priceType = PriceElement.PriceType.fast;

                        // ta frem en eksisterende aktivitet, for denne ordren
                        if (activityFunction != null && activityFunction.getFunksjon()
                                .equals(function) && activityFunction.getActivityStart().getTime() == dfFrom
                                .getDate().getTime()) {
                            for (int i = 0; i < persons.size(); i++) {
                                Person person = persons.get(i);
                                // legg til personen/personene for aktiviteten
                                ActivityPerson activityPerson = new ActivityPerson();
                                // Each new person is linked to the record's activity and function
                                // at the chosen start, with the chosen end time.
                                activityPerson.create(person, activityFunction
                                        .getAktivitet(), function, dfFrom.getDate());
                                activityPerson.setTilTid(dfTo.getDate());
                                activityPerson.save();
                            }

                            // opdater aktivitetsfunksjonen med den valgte informasjonen
                            if (priceElementFunction != null)
                                activityFunction.setPriceElementID(priceElementFunction.getId());
                            // The record's price and type are overwritten with the newly computed
                            // total. The price element ID is changed only when one is selected.
                            activityFunction.setPrice(price);
                            activityFunction.setPriceType(priceType);
                            activityFunction.save();

                            // opdater aktivitetsfunksjonen med riktig antall personer
                            activityFunction.updateAntall(persons.size());
                        } else {
                            // det eksisterer ænnå ikke en aktivitet for denne ordren og dato, og den må derfor opprettes
                            // hvis det finnes en aktivitet for denne funksjonen havner personen under denne, ellers oprettes.
                            List<Activity> activities = DataObject.load(Activity.class, "select distinct aktivitet.* from aktivitet, aktivitet_funksjon where aktivitet.ordre_id = ? and aktivitet.id = aktivitet_funksjon.aktivitet_id and aktivitet_funksjon.funksjon_id = ?",
                                    new Object[]{Long.valueOf(ordre.getOrdreID()), Long.valueOf(function.getId())});

                            // bruk aktivitet dersom den eksisterer
                            Activity activity;
                            if (activities.size() > 0)
                                activity = activities.get(0);
                            else {
                                // opprett aktivitet som ikke finnes
                                activity = new Activity();
                                // The Ordre ID is set before create(), and the name and times are
                                // set after it. The activity is named after the function and spans
                                // the chosen period.
                                activity.setOrdreId(ordre.getOrdreID());
                                activity.create();
                                activity.setNavn(function.getName());
                                activity.setTidFra(dfFrom.getDate());
                                activity.setTidTil(dfTo.getDate());
                                activity.save();
                            }

                            // opprett funksjonen
                            activityFunction = new ActivityFunction();
                            // The new activity function starts at the form's start, and its count
                            // is the number of persons added now.
                            activityFunction.create(activity.getId(), Long.valueOf(function.getId()), dfFrom.getDate());
                            activityFunction.setAntall((long) persons.size());
                            activityFunction.setAktivitet(activity);
                            activityFunction.setFunksjon(function);
                            activityFunction.setTilTid(dfTo.getDate());
                            activityFunction.setPrice(price);
                            activityFunction.setPriceType(priceType);
                            if (priceElementFunction != null)
                                activityFunction.setPriceElementID(priceElementFunction.getId());
                            // The function record is saved before the persons are linked. Each
                            // link uses the activity just attached to it.
                            activityFunction.save();

                            // gå tilbake og legg inn personen/personene for aktiviteten
                            for (int i = 0; i < persons.size(); i++) {
                                Person person = persons.get(i);

                                // legg til personen/personene for aktiviteten
                                ActivityPerson activityPerson = new ActivityPerson();
                                activityPerson.create(person, activityFunction.getAktivitet(), function, dfFrom.getDate());
                                activityPerson.setTilTid(dfTo.getDate());
                                activityPerson.save();
                            }
                        }
                        // Runs after either path so that views watching ActivityPerson reload the
                        // new bookings.
                        DatabaseWatcher.getInstance().reload(ActivityPerson.class);

                        // The dialog is disposed only on success. On a DatabaseException the error
                        // is shown and the dialog stays open, and records saved before the failure
                        // are not undone here.
                        AddPersonDialog.this.dispose();
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }, true);
        } else if (e.getSource() == btnCancel) {
            // Closes the dialog without saving.
            dispose();
        } else if (e.getSource() == cmbPrices) {
            // sett default verdier i sats og type
            PriceElementFunction priceElementFunction = (PriceElementFunction) cmbPrices.getSelectedItem();
            if (priceElementFunction != null) {
                if (priceElementFunction.getHourPrice() != null) {
                    rdHour.setSelected(true);
                    actionPerformed(new ActionEvent(rdHour, 0, null));
                } else if (priceElementFunction.getDayPrice() != null) {
                    rdDay.setSelected(true);
                    actionPerformed(new ActionEvent(rdDay, 0, null));
                } else {
                    rdFast.setSelected(true);
                    actionPerformed(new ActionEvent(rdFast, 0, null));
                }

                // Rate types that the element lacks are disabled. Fixed always stays enabled.
                rdHour.setEnabled(priceElementFunction.getHourPrice() != null);
                rdDay.setEnabled(priceElementFunction.getDayPrice() != null);
            }
        } else if (e.getSource() == rdHour) {
            // Shows the hour rate, or an empty field when the element has none.
            PriceElementFunction priceElementFunction = (PriceElementFunction) cmbPrices.getSelectedItem();
            if (priceElementFunction != null)
                txtSats.setText(priceElementFunction.getHourPrice() == null ? "" : TextUtil.format(priceElementFunction.getHourPrice().floatValue()));
        } else if (e.getSource() == rdDay) {
            // Shows the day rate, or an empty field when the element has none.
            PriceElementFunction priceElementFunction = (PriceElementFunction) cmbPrices.getSelectedItem();
            if (priceElementFunction != null)
                txtSats.setText(priceElementFunction.getDayPrice() == null ? "" : TextUtil.format(priceElementFunction.getDayPrice().floatValue()));
        } else if (e.getSource() == rdFast) {
            // Shows the fixed rate, or an empty field when the element has none.
            PriceElementFunction priceElementFunction = (PriceElementFunction) cmbPrices.getSelectedItem();
            if (priceElementFunction != null)
                txtSats.setText(priceElementFunction.getFixedPrice() == null ? "" : TextUtil.format(priceElementFunction.getFixedPrice().floatValue()));
        }

        // Runs after every event, so txtPrice is editable exactly while Fast is selected.
        txtPrice.setEnabled(rdFast.isSelected());
    }

    /**
     * Clears the price list and the cached activity function at once on the calling thread. The
     * queries run on a new thread, and their results are applied through invokeLater. A null
     * function leaves the list empty.
     */
    private void functionSelected(final Function function) {
        priceModel.clear();
        activityFunction = null;

        if (function != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Loads the price elements linked to this function through the link table.
                        final List<PriceElementFunction> prices = DataObject.load(PriceElementFunction.class, "select * from priselement, priselement_funksjon where priselement_funksjon.funksjon_id = ? and priselement_funksjon.priselement_id = priselement.id", new Object[]{Long.valueOf(function.getId())});
                        // Same lookup as in the save task, but without the start-time condition,
                        // so a record at any start can prefill the form.
                        final List<ActivityFunction> activityFunctions = DataObject.load(ActivityFunction.class, ActivityFunction.DEFAULT_SQL + " and akt.ordre_id = ? and fun.id = ?",
                                new Object[]{Long.valueOf(Connection.getInstance().getPartner().getPartnerID()), Long.valueOf(ordre.getOrdreID()), Long.valueOf(function.getId())});

                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // Selecting the first price fires the price combo handler, which
                                // sets the default rate type and the rate text.
                                if (prices.size() > 0) {
                                    priceModel.addAll(prices);
                                    cmbPrices.setSelectedIndex(0);
                                }

                                // The first existing record prefills the dates and the price type.
                                // Only the fixed type also restores the stored price into
                                // txtPrice.
                                if (activityFunctions.size() > 0) {
                                    activityFunction = activityFunctions.get(0);
                                    dfFrom.setDate(activityFunction.getFraTid());
                                    dfTo.setDate(activityFunction.getTilTid());

                                    switch (activityFunction.getPriceType()) {
                                        case dag:
                                            rdDay.setSelected(true);
                                            break;
                                        case time:
                                            rdHour.setSelected(true);
                                            break;
                                        case fast:
                                            rdFast.setSelected(true);
                                            txtPrice.setValue(activityFunction.getPrice());
                                            break;
                                    }

                                    // Reselects the stored price element by matching IDs. The loop
                                    // index equals the combo index because the model was cleared
                                    // and refilled from prices in the same order.
                                    if (activityFunction.getPriceElementID() != null && prices.size() > 0) {
                                        for (int i = 0; i < prices.size(); i++) {
                                            PriceElementFunction priceElementFunction = prices.get(i);
                                            if (priceElementFunction.getId().equals(activityFunction.getPriceElementID())) {
                                                cmbPrices.setSelectedIndex(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }
    }

    /**
     * Uses a fixed 370×200 size. The dialog is modal, so setVisible blocks the caller until the
     * dialog is disposed.
     */
    public void display() {
        setSize(370, 200);

        GuiUtil.center(this);
        setVisible(true);
    }

    public void run() {
        try {
            // Shows of this Ordre that have sale rows, ordered by date and time, so the first one
            // is the earliest.
            List<Show> shows = DataObject.load(Show.class, "select * from ixshow, ixshow_sale where ixshow.ordre_id = ? and ixshow.frs_id = ixshow_sale.ixshow_id order by dato, kl", new Object[]{Long.valueOf(ordre.getOrdreID())});
            final Date from, to;
            if (shows.size() > 0) {
                Show show = shows.get(0);
                // Combines the show's date with its start time and end time to get the default
                // period.
                from = Util.merge(show.getDato(), show.getTidspunkt());
                to = Util.merge(show.getDato(), show.getEndDateTime());
            } else {
                // Without shows, the default period is today from 19:00 to 21:00.
                from = Util.merge(new Date(), Util.getTime("19:00"));
                to = Util.merge(new Date(), Util.getTime("21:00"));
            }
            // The date fields are set on the event thread, because this method runs on a
            // background thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    dfFrom.setDate(from);
                    dfTo.setDate(to);
                }
            });

            // finn alle funksjoner dersom personene er av samme funksjon
            StringBuffer ids = new StringBuffer();
            // Builds a comma list of person IDs; for example, IDs 4 and 7 give "4,7".
            for (int i = 0; i < persons.size(); i++) {
                Person person = persons.get(i);
                ids.append(String.valueOf(person.getId()));
                if (i < persons.size() - 1) ids.append(",");
            }

            // Keeps a function only when the number of its links with ordre_id 0 among these
            // persons equals the person count. For example, with persons 4 and 7, a function
            // linked to both counts 2 and is kept, while one linked only to 4 counts 1 and is
            // dropped. A duplicate link row for one person would count twice.
            List<DefaultDataObject> functionList = DataObject.load(DefaultDataObject.class, String.format("select funksjon.id, count(*) as antall from funksjon, person_funksjon where person_funksjon.person_id in (%s) and person_funksjon.ordre_id = 0 and person_funksjon.funksjon_id = funksjon.id group by person_funksjon.funksjon_id having antall = ?", ids.toString()), new Object[]{persons.size()});
            if (functionList.size() > 0) {
                StringBuffer fids = new StringBuffer();
                // Collects the IDs of the shared functions into a comma list for the follow-up
                // query.
                for (int i = 0; i < functionList.size(); i++) {
                    DefaultDataObject object = functionList.get(i);
                    fids.append(String.valueOf(object.getValue("id")));
                    if (i < functionList.size() - 1) fids.append(",");
                }

                // Loads the full Function records for those IDs.
                final List<Function> functions = DataObject.load(Function.class, String.format("select * from funksjon where id in (%s)", fids.toString()), new Object[]{});
                if (functions.size() > 0) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // Selecting index 0 fires the function combo handler, which enables OK
                            // and starts functionSelected for the first function.
                            model.addAll(functions);
                            cmbFunctions.setSelectedIndex(0);
                        }
                    });
                }
            }
        } catch (DatabaseException e) {
            // A query failure is reported. The combo then stays empty, and OK stays disabled.
            GuiUtil.showError(e);
        }
    }

    /**
     * Builds the form components and layout.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        final JPanel panel;
        panel = new JPanel();
        main = panel;
        // The outer form has the info panel at the left and the price panel at the right, both in
        // row 1. The button panel spans all columns in row 3.
        panel.setLayout(new FormLayout("fill:d:grow,left:5dlu:noGrow,fill:max(d;4px):grow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        final JPanel infoPanel;
        infoPanel = new JPanel();
        // Rows 1, 3 and 5 hold the function combo, From and To. The function row has no label.
        infoPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        panel.add(infoPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        infoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Opplysninger", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblFrom;
        lblFrom = new JLabel();
        lblFrom.setText("Fra");
        infoPanel.add(lblFrom, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblTo;
        lblTo = new JLabel();
        lblTo.setText("Til");
        infoPanel.add(lblTo, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JComboBox functionBox;
        functionBox = new JComboBox();
        cmbFunctions = functionBox;
        infoPanel.add(functionBox, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final DateTimeField2 fromField;
        fromField = new DateTimeField2();
        dfFrom = fromField;
        infoPanel.add(fromField, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final DateTimeField2 toField;
        toField = new DateTimeField2();
        dfTo = toField;
        infoPanel.add(toField, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pricePanel;
        pricePanel = new JPanel();
        // The Pris label is in column 1. Columns 3, 5 and 7 hold the price combo, the three radio
        // buttons, the rate field and the fixed price field, in rows 1, 3, 5 and 7.
        pricePanel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        panel.add(pricePanel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pricePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Priser", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JRadioButton fastButton;
        fastButton = new JRadioButton();
        rdFast = fastButton;
        fastButton.setText("Fast");
        pricePanel.add(fastButton, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton hourButton;
        hourButton = new JRadioButton();
        rdHour = hourButton;
        hourButton.setText("Time");
        pricePanel.add(hourButton, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton dayButton;
        dayButton = new JRadioButton();
        rdDay = dayButton;
        dayButton.setText("Dag");
        pricePanel.add(dayButton, new CellConstraints(7, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JComboBox priceBox;
        priceBox = new JComboBox();
        cmbPrices = priceBox;
        pricePanel.add(priceBox, new CellConstraints(3, 1, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final VerifyNumberTextField priceField;
        priceField = new VerifyNumberTextField();
        txtPrice = priceField;
        pricePanel.add(priceField, new CellConstraints(3, 7, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPrice;
        lblPrice = new JLabel();
        lblPrice.setText("Pris");
        pricePanel.add(lblPrice, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblRate;
        lblRate = new JLabel();
        lblRate.setText("Sats");
        pricePanel.add(lblRate, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField rateField;
        rateField = new JTextField();
        txtSats = rateField;
        // Read-only and right-aligned, because only the radio button handlers write the rate here.
        rateField.setEditable(false);
        rateField.setHorizontalAlignment(JTextField.RIGHT);
        pricePanel.add(rateField, new CellConstraints(3, 5, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel buttonPanel;
        buttonPanel = new JPanel();
        // Right-aligned pair with OK in column 1 and Cancel in column 3.
        buttonPanel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        panel.add(buttonPanel, new CellConstraints(1, 3, 3, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton cancelButton;
        cancelButton = new JButton();
        btnCancel = cancelButton;
        cancelButton.setText("Avbryt");
        buttonPanel.add(cancelButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton okButton;
        okButton = new JButton();
        btnOK = okButton;
        okButton.setText("OK");
        buttonPanel.add(okButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel that the constructor places in the content pane.
        return main;
    }

}
