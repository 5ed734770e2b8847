package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.gui.CalendarActivity;
import com.dx.gui.DateTimeField2;
import com.dx.gui.NumberTextField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ActivityAddChangePeriodDialog extends JDialog implements ActionListener {

    private JPanel mainPanel;
    private DateTimeField2 dfFrom;
    private DateTimeField2 dfTo;
    private JComboBox cmbFunction;
    private JButton btnOK;
    private JButton btnCancel;
    private JLabel lblMessage;
    private NumberTextField nbrFee;

    private Person person;
    private Activity activity;


    private ArrayList<MessageEntry> messages;
    private ActivityAddSupport.Status status;
    private ActivityFunction function;
    private List<Function> personFunctions;

    public ActivityAddChangePeriodDialog(Person person, Activity activity) throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Legg til " + activity.getNavn(), true);
        $$$setupUI$$$();

        messages = new ArrayList<MessageEntry>();
        status = ActivityAddSupport.Status.OK;

        this.person = person;
        this.activity = activity;
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.setBorder(new EmptyBorder(3, 3, 3, 3));

        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);

        Date from  = activity.getTidFra();
        Date to = activity.getTidTil();

        dfFrom.setDate(from);
        dfTo.setDate(to);
        btnOK.setEnabled(false);
        nbrFee.setType(NumberTextField.LONG);

        cmbFunction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ActivityFunction activityFunction = (ActivityFunction) cmbFunction.getSelectedItem();
                if (activityFunction != null) {
                    Function function = activityFunction.getFunksjon();
                    if (function.mustHave() && !personFunctions.contains(function)) {
                       int res = JOptionPane.showConfirmDialog(ActivityAddChangePeriodDialog.this, String.format("%s %s er ikke satt til å kunne inneha denne funksjonen. Vil du fortsette?", person.getFirstName(), person.getLastName()), "Ikke kvalifisert", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                        if (res == JOptionPane.YES_OPTION) {
                            ActivityAddChangePeriodDialog.this.function = activityFunction;
                            validateActivity();
                        } else {
                            cmbFunction.setSelectedItem(null);
                            btnOK.setEnabled(false);
                        }
                    } else {
                        status = ActivityAddSupport.Status.OK;
                        validateActivity();
                    }
                }
            }
        });
    }

    private void updateWarningLabel() {
        String message = "<html><body><table>";

        for (int i=0; i<messages.size(); i++) {
            MessageEntry entry = messages.get(i);
           message += String.format("<tr><td valign=\"top\"><img src=\"memimg://classloader/dx/%s\"></td><td valign=\"top\">%s</td></tr>", entry.getIcon(), entry.message);
        }
        message += "</table></body></html>";

        lblMessage.setText(message);
    }

    private void validateActivity() {
        messages.clear();

        if (function != null) {
            status =  ActivityAddSupport.Status.OK;
        } else {
            messages.add(new MessageEntry(ActivityAddSupport.Status.ERR,  String.format("%s %s er ikke kvalifisert til å inneha noen av funksjonene", person.getFirstName(), person.getLastName())));
        }

        List<CalendarActivity> overLapping = ActivityAddSupport.getOverlappingActivities(person, activity);
        if (overLapping != null && overLapping.size() > 0) {
            messages.add(new MessageEntry(ActivityAddSupport.Status.WARN, String.format("%s %s er opptatt i perioden, sjekk tidspunkt", person.getFirstName(), person.getLastName())));
        }

        updateWarningLabel();
        btnOK.setEnabled(status == ActivityAddSupport.Status.OK);
    }

    private ActivityAddSupport.Status getStatus() {
        ActivityAddSupport.Status status = ActivityAddSupport.Status.OK;
        for (int i=0; i<messages.size(); i++) {
            MessageEntry entry = messages.get(i);
            if (entry.status == ActivityAddSupport.Status.ERR) {
                status = ActivityAddSupport.Status.ERR;
            } else if (entry.status == ActivityAddSupport.Status.WARN && status != ActivityAddSupport.Status.ERR) {
                status = ActivityAddSupport.Status.WARN;
            }
        }
        return status;
    }

    private class MessageEntry {
        ActivityAddSupport.Status status;
        String message;

        public MessageEntry(ActivityAddSupport.Status status, String message) {
            this.status = status;
            this.message = message;
        }

        public String getIcon() {
            switch (status) {
                case ERR:
                    return "error.png";
                case OK:
                    return "ok.png";
                default:
                    return "warn.png";
            }
        }


    }


    public void display() {
        setSize(450, 220);
        GuiUtil.center(this);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {

                new RunnableDialog(ActivityAddChangePeriodDialog.this, "Vent litt", "Leser data", new RunnableTask() {
                    public void run() {
                        try {
                            personFunctions = DataObject.load(Function.class, "select funksjon.* from funksjon, person_funksjon where person_funksjon.person_id = ? and person_funksjon.funksjon_id = funksjon.id and (funksjon.inaktiv is null or funksjon.inaktiv is false)", person.getId());
                            List<ActivityFunction> activityFunctions = DataObject.load(ActivityFunction.class, ActivityFunction.DEFAULT_SQL + " and akt.id = ?", Connection.getInstance().getPartner().getPartnerID(), activity.getId());
                            ActivityFunction[] functions = new ActivityFunction[activityFunctions.size()];
                            ActivityFunction maybeFunction = null;
                            int selectIndex = -1;
                            for (int i=0; i<activityFunctions.size(); i++) {
                                ActivityFunction activityFunction = activityFunctions.get(i);
                                functions[i] = activityFunction;
                                if (personFunctions.contains(activityFunction.getFunksjon())) {
                                    function = activityFunction;
                                    selectIndex = i;
                                } else if (function == null && maybeFunction == null && !activityFunction.getFunksjon().mustHave()) {
                                    maybeFunction = activityFunction;
                                    selectIndex = i;
                                }
                            }

                            if (function == null) {
                                if (maybeFunction != null) {
                                    function = maybeFunction;
                                } else {
                                    status = ActivityAddSupport.Status.ERR;
                                    messages.add(new MessageEntry(ActivityAddSupport.Status.ERR, String.format("%s %s er ikke kvalifisert til å inneha noen av funksjonene", person.getFirstName(), person.getLastName())));
                                }
                            }
                            cmbFunction.setModel(new DefaultComboBoxModel(functions));

                            if (selectIndex >= 0) {
                               cmbFunction.setSelectedIndex(selectIndex);
                            } else {
                                cmbFunction.setSelectedItem(null);
                            }

                            updateWarningLabel();
                            btnOK.setEnabled(getStatus() != ActivityAddSupport.Status.ERR);
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }, true);
            }
        });
        setVisible(true);
    }

    public Function getFunction() {
        ActivityFunction af = (ActivityFunction) cmbFunction.getSelectedItem();

        return af.getFunksjon();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOK) {
            new RunnableDialog(GuiUtil.getMainFrame(), "Knytter til aktivitet", "Knytter person til aktivitet", new RunnableTask() {
                public void run() {
                    try {
                        Date from = getFrom();
                        Date to = getTo();
                        Function function = getFunction();


                        ActivityPerson activityPerson = DataObject.create(ActivityPerson.class,  person.getId(), activity.getId(), function.getId(), from);

                        activityPerson.setTilTid(to);
                        activityPerson.setPerson(person);
                        activityPerson.setFunksjon(function);
                        activityPerson.setAktivitet(activity);
                        Number fee = nbrFee.getValue();
                        activityPerson.setFee(fee != null ? fee.longValue() : 0);
                        activityPerson.save();

                        if (function.mustHave() && !personFunctions.contains(function)) {
                           Database.execute("insert into person_funksjon (person_id,funksjon_id) values (?,?)", person.getId(), function.getId());
                           EfestivalCache.getInstance().reloadActivityPersons();
                        }


                        long ordreID = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();


                        if (Database.isEmpty("select count(*) from person_prosjekt where person_id = ? and prosjekt_id = ?", person.getId(), ordreID)) {
                            Database.execute("insert into person_prosjekt (person_id, prosjekt_id) values (?, ?)", person.getId(), ordreID);
                        }

                        EfestivalCache.getInstance().reloadActivityPersons();
                        EfestivalCache.getInstance().reloadPersonProject();
                        EfestivalCache.getInstance().reloadPersonFunctions();

                    } catch(DatabaseException de) {
                        GuiUtil.showError(de);
                    }
                }
            }, true);



        }

        dispose();
    }

    public Date getFrom() {
        return dfFrom.getDate();
    }

    public Date getTo() {
        return dfTo.getDate();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new FormLayout("fill:max(d;4px):grow,left:4dlu:noGrow,fill:205px:noGrow,left:5dlu:noGrow", "top:141px:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        final JPanel pnlDetails = new JPanel();
        pnlDetails.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:140px:noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(pnlDetails, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlDetails.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Opplysninger", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblFra = new JLabel();
        lblFra.setText("Fra");
        pnlDetails.add(lblFra, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfFrom = new DateTimeField2();
        pnlDetails.add(dfFrom, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblTil = new JLabel();
        lblTil.setText("Til");
        pnlDetails.add(lblTil, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfTo = new DateTimeField2();
        pnlDetails.add(dfTo, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbFunction = new JComboBox();
        pnlDetails.add(cmbFunction, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlMessages = new JPanel();
        pnlMessages.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        mainPanel.add(pnlMessages, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlMessages.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Meldinger", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        lblMessage = new JLabel();
        lblMessage.setText("");
        lblMessage.setVerticalAlignment(SwingConstants.TOP);
        pnlMessages.add(lblMessage, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        nbrFee = new NumberTextField();
        pnlDetails.add(nbrFee, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblHonorar = new JLabel();
        lblHonorar.setText("Honorar");
        pnlDetails.add(lblHonorar, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlButtons = new JPanel();
        pnlButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 3, 0));
        mainPanel.add(pnlButtons, new CellConstraints(3, 3, 2, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnOK = new JButton();
        btnOK.setText("OK");
        pnlButtons.add(btnOK);
        btnCancel = new JButton();
        btnCancel.setText("Avbryt");
        pnlButtons.add(btnCancel);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
