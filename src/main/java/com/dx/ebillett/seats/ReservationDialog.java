/*
 * Collects customer details and a pickup deadline for the basket rows that are included and not
 * yet reserved, then creates or reuses a reservation and hands it to the shopping basket. The
 * constructor copies those rows into Entry objects, and getEarliestShowDate and
 * getMaxReservationDays read them to propose the deadline and to bound what verifyDate accepts.
 * The field kunde is shared state. A phone lookup, the Finn chooser or an existing basket
 * reservation fills it, each on a background thread. The OK path then reads it to decide whether
 * to reuse, look up or create a customer before saving.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingDialog;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Kunde;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.models.Show;
import com.dx.gui.DateField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Modal dialog owned by the main frame; the Cancel, OK and Find buttons all route through
 * actionPerformed, which tells them apart by event source.
 */
public class ReservationDialog extends JDialog implements ActionListener {
    private JButton btnCancel;
    private JButton btnOK;
    private JTextField txtNavn;
    private JTextField txtTelefonnummer;
    private JTextField txtAddresse;
    private JPanel mainPanel;
    private JTextField txtEpost;
    private DateField dateField;
    private JButton btnFind;

    /**
     * Customer for the reservation; null until one is found, chosen or loaded, and once set the
     * phone lookups no longer replace it.
     */
    private Kunde kunde;
    private DateFormat dateFormat;

    /**
     * Basket rows copied once in the constructor; later changes to the basket do not reach this
     * list.
     */
    private ArrayList<Entry> data;

    public ReservationDialog() throws HeadlessException {
        super(MainFrame.getMainFrame(), "Reserver", true);
        // Must run first because it creates every component that the rest of the constructor wires
        // up.
        $$$setupUI$$$();
        dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
        data = new ArrayList<Entry>();
        ShoppingBasket shoppingBasket = ShoppingBasket.getInstance();
        int rows = shoppingBasket.getRowCount();
        for (int i = 0; i < rows; i++) {
            // Only rows that are included and not already reserved become entries; with three rows
            // where row 0 is already reserved, only rows 1 and 2 are taken.
            if (!shoppingBasket.isReserved(i) && shoppingBasket.isIncluded(i)) {
                Show show = shoppingBasket.getShow(i);
                int antall = shoppingBasket.getAntall(i);

                Category category = shoppingBasket.getCategory(i);
                data.add(new Entry(show, category, antall));
            }
        }

        GuiUtil.enableEscape(this);
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(mainPanel, BorderLayout.CENTER);

        // The proposed deadline depends on data, so it can only be set after the loop above has
        // filled it.
        dateField.setDate(createPickupDate());
        btnCancel.addActionListener(this);
        btnOK.addActionListener(this);
        btnFind.addActionListener(this);
        getRootPane().setDefaultButton(btnOK);

        // Every edit to the date text runs verifyDate again, so the OK button follows whether the
        // typed date is in range.
        dateField.getTextField().getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                verifyDate();
            }

            public void removeUpdate(DocumentEvent e) {
                verifyDate();
            }

            public void changedUpdate(DocumentEvent e) {
                verifyDate();
            }
        });

        // Enter in the phone field first tries a lookup while no customer is known; otherwise it
        // acts as an OK press by rewriting the event source and calling the dialog's own handler.
        txtTelefonnummer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (kunde == null && txtTelefonnummer.getText().trim().length() > 0) {
                    hentKunde();
                } else {
                    e.setSource(btnOK);
                    ReservationDialog.this.actionPerformed(e);
                }
            }
        });

        // Leaving the phone field for one of the other form fields starts the lookup; moving to a
        // button does not, so OK and Finn keep their own customer handling.
        txtTelefonnummer.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                Component nextComponent = e.getOppositeComponent();
                if (nextComponent == txtNavn || nextComponent == txtAddresse || nextComponent == txtEpost || nextComponent == dateField || nextComponent == dateField.getTextField()) {
                    hentKunde();
                }
            }
        });

        // When the basket already holds a reservation, its customer is loaded by id in the
        // background and shown, so the new seats go under the same customer.
        final Reservation reservation = ShoppingBasket.getInstance().getReservation();
        if (reservation != null) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        List<Kunde> list = DataObject.load(Kunde.class, "select * from kunde where id = ?", new Object[]{reservation.getKundeID()});
                        if (list != null && list.size() > 0) {
                            kunde = list.get(0);
                            updateKundeInfo();
                            txtTelefonnummer.setText(kunde.getTlf());
                        }
                    } catch (DatabaseException e) {
                        MainFrame.showError(e);
                    }
                }
            }).start();
        }
    }

    /**
     * Returns the earliest show date among entries marked reserved, since an earlier date replaces
     * the current one; null when none is reserved.
     */
    public Date getEarliestShowDate() {
        Date d = null;
        for (int i = 0; i < data.size(); i++) {
            Entry entry = data.get(i);
            if (entry.reserved) {
                // Comparing getTime values keeps the earlier date; with reserved shows on the 5th
                // and the 3rd, d ends as the 3rd.
                if (d == null || d.getTime() > entry.show.getDato().getTime()) {
                    d = entry.show.getDato();
                }
            }
        }
        return d;
    }

    /**
     * Returns the largest reservation-day allowance among reserved entries, or 0 when no entry is
     * reserved or every allowance is 0 or less.
     */
    public int getMaxReservationDays() {
        int res = 0;
        for (int i = 0; i < data.size(); i++) {
            Entry entry = data.get(i);
            if (entry.reserved && entry.show.getReservationDays() > res) {
                res = entry.show.getReservationDays();
            }
        }

        return res;
    }

    /**
     * Proposes midnight today plus the longest allowance, capped at the earliest show date: with
     * allowances 2 and 5 and today the 1st, the candidate is the 6th, but a show on the 4th makes
     * the 4th the result.
     */
    private Date createPickupDate() {
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        cal.add(Calendar.DATE, getMaxReservationDays());
        Date date = cal.getTime();
        Date showDate = getEarliestShowDate();
        if (showDate.getTime() < date.getTime()) {
            return showDate;
        } else {
            return date;
        }
    }

    /**
     * Looks up a customer by this partner's id and the typed phone number on a background thread
     * and fills the form from the first match; with no match nothing changes.
     */
    private void hentKunde() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The guard is repeated inside the thread because another path may have set
                    // kunde between the call and the run.
                    if (kunde == null && txtTelefonnummer.getText().trim().length() > 0) {
                        List<Kunde> list = DataObject.load(Kunde.class, "select * from kunde where p_id = ? and telefon = ?", new Object[]{Connection.getInstance().getPartner().getPartnerID(), txtTelefonnummer.getText()});
                        if (list != null && list.size() > 0) {
                            kunde = list.get(0);
                            updateKundeInfo();
                        }
                    }
                } catch (DatabaseException e) {
                    MainFrame.showError(e);
                }
            }
        }).start();
    }

    /**
     * Overwrites all four text fields from kunde, including the phone number, so anything typed
     * there is replaced.
     */
    private void updateKundeInfo() {
        txtTelefonnummer.setText(kunde.getTlf());
        txtNavn.setText(kunde.getName());
        txtAddresse.setText(kunde.getAddresse());
        txtEpost.setText(kunde.getEmail());
    }

    /**
     * Packs and centers before setVisible because the dialog is modal and setVisible does not
     * return until the dialog is closed.
     */
    public void displayDialog() {
        pack();
        GuiUtil.center(this);
        txtTelefonnummer.requestFocusInWindow();

        setVisible(true);
    }

    /**
     * Needs only non-empty phone and name text; text made only of spaces also counts as filled.
     */
    public boolean canSave() {
        return txtTelefonnummer.getText().length() > 0 && txtNavn.getText().length() > 0;
    }

    /**
     * Cancel closes at once; OK and Find do their database work on new threads so this handler
     * returns immediately.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnCancel) {
            dispose();
        } else if (e.getSource() == btnOK) {
            new Thread(new Runnable() {
                public void run() {
                    LoadingDialog loadingDialog = new LoadingDialog("Oppretter reservasjon");
                    try {
                        // Without a known customer the typed phone is tried first. Failing that, a
                        // new customer is created when at least one of the four fields has text.
                        // Otherwise kunde stays null and the reservation is saved with customer id
                        // -1.
                        if (kunde == null) {
                            List<Kunde> list = null;
                            if (txtTelefonnummer.getText().trim().length() > 0) {
                                list = DataObject.load(Kunde.class, "select * from kunde where p_id = ? and telefon = ?", new Object[]{Connection.getInstance().getPartner().getPartnerID(), txtTelefonnummer.getText()});
                            }
                            if (list != null && list.size() > 0) {
                                kunde = list.get(0);
                            } else if (txtNavn.getText().length() > 0 || txtTelefonnummer.getText().length() > 0 || txtAddresse.getText().length() > 0 || txtEpost.getText().length() > 0) {
                                kunde = new Kunde(txtNavn.getText(), txtAddresse.getText(), txtEpost.getText(), txtTelefonnummer.getText());
                                kunde.create();
                            }
                        }

                        Date releaseDate = null;
                        for (int i = 0; i < data.size(); i++) {
                            Entry entry = data.get(i);
                            // An entry whose count no longer fits the show's free seats stops the
                            // save before any reservation is created or the basket is changed.
                            if (!ShoppingBasket.verifyAntall(entry.show, entry.antall)) {
                                throw new Exception(String.format("Det er ikke nok ledige igjen p\u00e5 %s, tell solgt/reserverte", entry.show.getTittel()));
                            }

                            // releaseDate collects the latest show date among reserved entries,
                            // the opposite end from getEarliestShowDate.
                            if (entry.reserved && (releaseDate == null || releaseDate.getTime() < entry.show.getDato().getTime())) {
                                releaseDate = entry.show.getDato();
                            }
                        }

                        // Moves the release one day past that latest show; a last show on the 10th
                        // gives the 11th.
                        GregorianCalendar cal = new GregorianCalendar();
                        cal.setTime(releaseDate);
                        cal.add(Calendar.DATE, 1);
                        releaseDate = cal.getTime();
                        if (releaseDate == null) {
                            releaseDate = dateField.getDate();
                        }

                        Reservation reservation = ShoppingBasket.getInstance().getReservation();
                        // When the partner uses phone numbers as reservation numbers, a still-open
                        // reservation under the customer's phone is reused with its deadline
                        // updated. Otherwise a new one is created with the phone parsed as its
                        // number. A phone with spaces or letters makes Integer.valueOf throw, and
                        // the catch below shows that error.
                        if (reservation == null && kunde != null && Connection.getInstance().getPartner().usePhoneNumberForReservation()) {
                            final String tlf = kunde.getTlf();
                            if (tlf != null && tlf.trim().length() > 0) {
                                // hentefrist >= now() keeps only reservations whose deadline has
                                // not passed, and ordering by id descending picks the newest.
                                List<Reservation> reservations = DataObject.load(Reservation.class, "select * from reservasjon where p_id = ? and res_nr = ? and hentefrist >= now() order by id desc", new Object[]{Connection.getInstance().getPartner().getPartnerID(), kunde.getTlf()});
                                if (reservations != null && reservations.size() > 0) {
                                    reservation = reservations.get(0);
                                    reservation.setExpiration(dateField.getDate());
                                    reservation.save();
                                } else {
                                    reservation = DataObject.create(Reservation.class, new Object[]{releaseDate, dateField.getDate(), kunde.getId(), Integer.valueOf(kunde.getTlf())});
                                }
                            } else {
                                reservation = DataObject.create(Reservation.class, new Object[]{releaseDate, dateField.getDate(), kunde.getId(), ReservationUtil.getReservationNumber()});
                            }
                        }

                        // Any path that left reservation null falls back to a random free number
                        // from ReservationUtil.
                        if (reservation == null) {
                            reservation = DataObject.create(Reservation.class, new Object[]{releaseDate, dateField.getDate(), kunde != null ? kunde.getId() : -1L, ReservationUtil.getReservationNumber()});
                        }
                        // The basket is tied to the reservation only after one exists, so a
                        // failure above leaves the basket rows unreserved.
                        ShoppingBasket.getInstance().reserve(reservation);

                        // The confirmation shows the reservation number and the deadline as a
                        // weekday name followed by the short date.
                        String html = String.format("<html><body><table><tr><td>Reservasjonsnummer</td><td><b>%d</b></td></tr><tr><td>Hentefrist</td><td><b>%s, %s</b></td></tr></table></body></html>",
                                reservation.getReservationNumber(), TextUtil.getDayName(reservation.getExpiration()), dateFormat.format(reservation.getExpiration()));
                        JOptionPane.showMessageDialog(MainFrame.getMainFrame(), html, "Reservasjon er registrert", JOptionPane.INFORMATION_MESSAGE);
                        // After the confirmation the shows are reloaded, reservation listeners are
                        // told of the new reservation and the basket's included flags are reset.
                        InternalModel.getInstance().reloadShows();
                        ReservationUtil.setLastReservation(reservation);
                        ShoppingBasket.getInstance().resetIncluded();
                    } catch (Exception e1) {
                        MainFrame.showError(e1);
                    } finally {
                        loadingDialog.dispose();
                    }
                    // Runs after success and after a reported error alike, so a failed save also
                    // closes the dialog.
                    dispose();
                }
            }).start();
        } else if (e.getSource() == btnFind) {
            // Find opens the customer chooser behind a loading page; a chosen customer replaces
            // kunde and refills the form.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Henter kunder...");

                        VelgKundeDialog kundeDialog = new VelgKundeDialog(false);
                        kundeDialog.display();
                        if (kundeDialog.getKunde() != null) {
                            kunde = kundeDialog.getKunde();
                            updateKundeInfo();
                        }
                    } catch (DatabaseException e1) {
                        MainFrame.showError(e1);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        }
    }

    // Partner 96 skips the pickup-date validation.
    private void verifyDate() {
        if (Connection.getInstance().getPartner().getPartnerID() != 96) {
            // With no reserved entry there is no upper bound, so the text goes back to black and
            // the OK button keeps its current state.
            Date date = getEarliestShowDate();
            Date now = Util.today();
            if (date == null) {
                dateField.getTextField().setForeground(Color.black);
                return;
            }

            Date selectedDate = dateField.getDate();

            // A date before today or after the earliest show date turns the text red and disables
            // OK; a date between the two restores black text and enables OK.
            if (selectedDate.getTime() < now.getTime() || Util.ensureDate(selectedDate).getTime() > Util.ensureDate(date).getTime()) {
                dateField.getTextField().setForeground(Color.red);
                btnOK.setEnabled(false);
            } else {
                dateField.getTextField().setForeground(Color.black);
                btnOK.setEnabled(true);
            }
        }
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // Phone, name, e-mail and address sit in rows 1 to 4 of formPanel; Hentefrist and the date
        // field share row 1 in columns 2 and 3 with Finn below; OK and Avbryt are in buttonPanel.
        mainPanel = new JPanel();
        // mainPanel stacks the form in row 0 above the button row in row 1.
        mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(3, 3, 3, 3), -1, -1, false, false));
        final JPanel formPanel = new JPanel();
        formPanel.setLayout(new GridLayoutManager(5, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(formPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        final JLabel addresseLabel = new JLabel();
        addresseLabel.setText("Addresse");
        formPanel.add(addresseLabel, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        txtAddresse = new JTextField();
        formPanel.add(txtAddresse, new GridConstraints(4, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final Spacer formHorizontalSpacer = new Spacer();
        formPanel.add(formHorizontalSpacer, new GridConstraints(4, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        txtNavn = new JTextField();
        formPanel.add(txtNavn, new GridConstraints(2, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        txtTelefonnummer = new JTextField();
        formPanel.add(txtTelefonnummer, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel navnLabel = new JLabel();
        navnLabel.setText("Navn");
        formPanel.add(navnLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel telefonLabel = new JLabel();
        telefonLabel.setText("Telefonnummer");
        formPanel.add(telefonLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel epostLabel = new JLabel();
        epostLabel.setText("Epost");
        formPanel.add(epostLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        txtEpost = new JTextField();
        formPanel.add(txtEpost, new GridConstraints(3, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel hentefristLabel = new JLabel();
        hentefristLabel.setText("Hentefrist");
        formPanel.add(hentefristLabel, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        dateField = new DateField();
        formPanel.add(dateField, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        btnFind = new JButton();
        btnFind.setText("Finn");
        formPanel.add(btnFind, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer formVerticalSpacer = new Spacer();
        formPanel.add(formVerticalSpacer, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
        final JPanel buttonPanel = new JPanel();
        // The spacer in column 0 takes the free width, pushing OK and Avbryt to the right edge.
        buttonPanel.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(buttonPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        btnCancel = new JButton();
        btnCancel.setText("Avbryt");
        buttonPanel.add(btnCancel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer buttonHorizontalSpacer = new Spacer();
        buttonPanel.add(buttonHorizontalSpacer, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        btnOK = new JButton();
        btnOK.setText("OK");
        buttonPanel.add(btnOK, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer buttonVerticalSpacer = new Spacer();
        buttonPanel.add(buttonVerticalSpacer, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * One basket row with its show, category and seat count; reserved starts true and decides
     * which entries count toward the deadline, the release date and verifyDate.
     */
    private class Entry {
        Show show;
        Category category;
        int antall;
        boolean reserved = true;

        public Entry(Show show, Category category, int antall) {
            this.show = show;
            this.category = category;
            this.antall = antall;
        }
    }
}
