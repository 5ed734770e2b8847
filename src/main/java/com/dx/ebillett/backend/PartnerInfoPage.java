/*
 * Edits the logged-in partner's name, reservation deadline in days and phone-number reservation
 * flag, and shows the partner number, e-mail and account number read-only. select loads these
 * values from Connection's partner, and save writes the edited fields back onto that same object
 * and saves it. The three editable fields are registered as changes with the base page, and the
 * page's change state decides whether select may reload.
 */
package com.dx.ebillett.backend;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Partner;
import com.dx.gui.ChangeListener;
import com.dx.gui.CheckboxChange;
import com.dx.gui.NumberTextField;
import com.dx.gui.TxtChange;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Grunnopplysninger: the logged-in partner's name and reservation rules (ixpartner), with the
 * partner's number, e-mail and account shown for reference.
 */
public class PartnerInfoPage extends BasicInfoPage {

    private final JTextField txtNavn = new JTextField(20);
    private final NumberTextField txtReservasjonsfrist = new NumberTextField(NumberTextField.INTEGER);
    private final JCheckBox chkTlfRes = new JCheckBox("Bruk telefonnummer ved reservasjon");
    private final JLabel lblPartnerID = new JLabel();
    private final JLabel lblEpost = new JLabel();
    private final JLabel lblKonto = new JLabel();
    /**
     * Set by select and used by save, so select must run before save.
     */
    private Partner partner;

    public PartnerInfoPage(ChangeListener listener) {
        super(listener);
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, fill:pref:grow"));
        builder.setDefaultDialogBorder();
        builder.append("Partnernummer", lblPartnerID);
        builder.append("Navn", txtNavn);
        builder.append("Reservasjonsfrist (dager)", txtReservasjonsfrist);
        builder.append("", chkTlfRes);
        builder.append("Epost", lblEpost);
        builder.append("Kontonummer", lblKonto);
        setLayout(new BorderLayout());
        add(builder.getPanel(), BorderLayout.NORTH);
        addChange(new TxtChange(txtNavn));
        addChange(new TxtChange(txtReservasjonsfrist));
        addChange(new CheckboxChange(chkTlfRes, null));
    }

    public String getName() {
        return "Grunnopplysninger";
    }

    public String getDescription() {
        return "Navn og reservasjonsregler";
    }

    public void save() throws Exception {
        partner.setNavn(txtNavn.getText());
        Number days = txtReservasjonsfrist.getValue();
        // An empty deadline field gives null, which is stored as 0 days.
        partner.setReservationDays(days == null ? 0 : days.intValue());
        partner.setUsePhoneNumberForReservation(chkTlfRes.isSelected());
        partner.save();
    }

    public void select() {
        // Reloads only on first use or when there are no unsaved edits, so returning to the page
        // keeps the user's pending changes.
        if (partner == null || !isChanged()) {
            partner = Connection.getInstance().getPartner();
            lblPartnerID.setText(String.valueOf(partner.getPartnerID()));
            // The name field is filled from the partner description but saved through setNavn.
            txtNavn.setText(partner.getPartnerDescription());
            txtReservasjonsfrist.setValue(partner.getReservationDays());
            chkTlfRes.setSelected(partner.usePhoneNumberForReservation());
            lblEpost.setText(partner.getEpost());
            lblKonto.setText(partner.getKontonummer());
            // Resets the change state so the values just loaded do not count as user edits.
            clearChanges();
        }
    }
}
