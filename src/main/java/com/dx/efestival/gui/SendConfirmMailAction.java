/*
 * Asks the people assigned to activities to confirm them, by e-mail or SMS. setSelected records
 * the chosen order, show or activity node and enables the action only for those types.
 * actionPerformed asks for channel and recipients, then inside a RunnableDialog groups
 * ActivityPerson rows per Person, either from the browser's current selection or from fetchData,
 * and sends one message per person through sendMail or sendSMS. Each sender marks that person's
 * rows ubekreftet and saves them before sending; people lacking the chosen contact are listed
 * afterwards and ActivityPerson data is reloaded.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Logger;
import com.dx.common.SimpleInputDialog;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.sms.SMSHandler;
import com.dx.ebillett.util.ActivityLog;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.efestival.model.Person;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.VerticalFlowLayout;
import com.dx.mail.Address;
import com.dx.mail.Mail;
import com.dx.mail.MailSender;
import com.dx.net.RemoteHttpProxy;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

public class SendConfirmMailAction extends GenericAction {
    /**
     * The node last passed to setSelected; fetchData branches on its type and the activity log
     * uses its tree name.
     */
    private DataObject selected = null;
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
    private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
    private ActivityBrowser activityBrowser;

    public SendConfirmMailAction(ActivityBrowser activityBrowser) {
        super("Bekreftelse av aktivitet", "Send epost til personell for å få bekretet aktiviteter", ImageLoader.loadImageIcon("icons", "calendar_link.png"));
        this.activityBrowser = activityBrowser;
        setEnabled(false);
    }

    public void setSelected(DataObject selected) {
        this.selected = selected;
        // Any other DataObject, or null, disables the action; fetchData relies on this by treating
        // every value that is not an Ordre or Show as an Activity.
        setEnabled(selected != null && (selected instanceof Ordre || selected instanceof Show || selected instanceof Activity));
    }

    public void actionPerformed(ActionEvent e) {
        JRadioButton rdEmail = new JRadioButton("Epost", true);
        JRadioButton rdSMS = new JRadioButton("SMS");
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(rdEmail);
        buttonGroup.add(rdSMS);
        JPanel content = new JPanel(new GridLayout(2, 1));

        JPanel pnlMethod = new JPanel(new VerticalFlowLayout());
        pnlMethod.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "Forsendelsesmåte"));
        pnlMethod.add(new JLabel("Velg hvilken forsendelsesmåte du vil bruke for å be om bekreftelse"));
        pnlMethod.add(rdEmail);
        pnlMethod.add(rdSMS);
        content.add(pnlMethod);

        JPanel pnlRecepients = new JPanel(new VerticalFlowLayout());
        pnlRecepients.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "Mottakere"));
        pnlRecepients.add(new JLabel("Velg hvordan mottakere skal velges ut"));
        JRadioButton rdNotReplied = new JRadioButton("De som ikke har svart", true);
        JRadioButton rdSelected = new JRadioButton("De som er valgt");
        // Both recipient choices form one group, defaulting to the people who have not answered.
        GuiUtil.groupButtons(new AbstractButton[] { rdSelected, rdNotReplied });
        pnlRecepients.add(rdNotReplied);
        pnlRecepients.add(rdSelected);
        content.add(pnlRecepients);

        SimpleInputDialog inputDialog = new SimpleInputDialog(GuiUtil.getMainFrame(), content, "Bekreftelsesmelding", "OK", "Avbryt", false);
        // This local list shadows the `selected` field; it carries the browser-selected rows into
        // the background task.
        final ArrayList<ActivityPerson> selected = new ArrayList<ActivityPerson>();
        // Blocks until the dialog closes; a null value counts as cancellation, and then nothing is
        // sent.
        Object value = inputDialog.getValue(400, 250);
        // The browser's selection is copied here, on the event thread, before the task starts.
        if (rdSelected.isSelected()) {
            selected.addAll(activityBrowser.getSelectedActivityPersonell());
        }

        if (value != null) {
            final boolean sendEmail = rdEmail.isSelected();
            ActivityLog.getInstance().add(String.format("Ba om bekreftelse for %s", ((ActivityTreeNode)this.selected).getTreeName()));
            final String type = sendEmail ? "epost" : "sms";
            new RunnableDialog(GuiUtil.getMainFrame(), String.format("Sender %s", type), String.format("Sender %s, vennligst vent.", type), new RunnableTask() {
                public void run() {
                    try {
                        ArrayList<Person> notSendt = new ArrayList<Person>();
                        Map<Person, List<ActivityPerson>> map;
                        // Hand-picked rows are grouped by Person the same way fetchData groups
                        // loaded rows, so both paths give one list per person; grouping depends on
                        // Person's equals and hashCode as HashMap keys.
                        if (rdSelected.isSelected()) {
                            map = new HashMap<Person, List<ActivityPerson>>();
                            for (int i = 0; i < selected.size(); i++) {
                                ActivityPerson activityPerson = selected.get(i);
                                List<ActivityPerson> activityPersons = map.get(activityPerson.getPerson());
                                if (activityPersons == null) {
                                    activityPersons = new ArrayList<ActivityPerson>();
                                    map.put(activityPerson.getPerson(), activityPersons);
                                }
                                activityPersons.add(activityPerson);
                            }
                        } else {
                            map = fetchData();
                        }


                        // Each person gets one message covering all of their rows; HashMap
                        // iteration gives no particular order.
                        Set<Person> persons = map.keySet();
                        Iterator<Person> personIterator = persons.iterator();
                        while (personIterator.hasNext()) {
                            Person person = personIterator.next();
                            String email = person.getEmail();
                            String mobile = person.getMobilePhone();
                            if (sendEmail) {
                                // A missing or blank value, checked after trim, skips the person
                                // and records them for the warning instead of sending.
                                if (email == null || email.trim().length() == 0) {
                                    notSendt.add(person);
                                    continue;
                                }
                                sendMail(person, map.get(person));
                            } else {
                                if (mobile == null || mobile.trim().length() == 0) {
                                    notSendt.add(person);
                                    continue;
                                }
                                sendSMS(person, map.get(person));
                            }

                        }

                        // The warning names every skipped person in an HTML list shown over the
                        // task's dialog.
                        if (notSendt.size() > 0) {
                            StringBuffer buf = new StringBuffer(String.format("<html><body>Følgende personer hadde ikke registrert %s:<br><ul>", sendEmail ? "epost" : "mobilnummer"));
                            for (int i = 0; i < notSendt.size(); i++) {
                                Person person = notSendt.get(i);
                                buf.append(String.format("<li>%s</li>", person.getName()));
                            }
                            buf.append("</body></html>");
                            JOptionPane.showMessageDialog(getDialog(), buf, "Ikke sendt til", JOptionPane.WARNING_MESSAGE);
                        }

                        // Reloads ActivityPerson so open views pick up the statuses the senders
                        // saved.
                        DatabaseWatcher.getInstance().reload(ActivityPerson.class);
                    } catch (Exception e1) {
                        GuiUtil.showError(e1);
                    }
                }
            }, true);
        }
    }

    private void sendSMS(Person person, List<ActivityPerson> activityPersons) throws Exception {
        // The text states how many rows the person has, with TextUtil.multi choosing the word form
        // for that count; the link uses the partner's host id.
        String message = String.format("Du har %d %s til godkjenning. Vennligst gå inn på http://%s.minside.eventportal.example for å godkjenne.",
                activityPersons.size(),
                TextUtil.multi("aktivitet", activityPersons.size()),
                Connection.getInstance().getPartner().getHostID());

        for (int i = 0; i < activityPersons.size(); i++) {
            ActivityPerson activityPerson = activityPersons.get(i);
            if (person.getMobilePhone() != null && person.getMobilePhone().trim().length() > 0) {
                // Statuses are saved before the SMS is sent, so a failed send still leaves the
                // rows as ubekreftet.
                activityPerson.setStatus(ActivityPerson.Status.ubekreftet);
                activityPerson.save();
            }
        }

        // The same text is passed for both message arguments, tagged with the person's id under
        // the system SMS type.
        RemoteHttpProxy.getInstance(SMSHandler.class).sendSMS(Connection.getInstance().getPartner().getPartnerID(),
                person.getMobilePhone(),
                message,
                message,
                false,
                person.getId(),
                null,
                SMSHandler.SMS_CATEGORY.sms,
                SMSHandler.SMS_TYPE.system);
    }

    private void sendMail(Person person, List<ActivityPerson> activityPersons) throws Exception {
        final String secret = "CHANGE_ME_SECRET";
        // Token that lets the confirmation page verify the person id
        String auth = TextUtil.md5(secret + person.getId());
        // The link carries the person id and the token, with the partner's host id as the
        // subdomain.
        String url = String.format("http://%s.minside.eventportal.example/index.php?page=confirm&pid=%d&auth=%s",
                Connection.getInstance().getPartner().getHostID(),
                person.getId(), auth);

        // The token is replaced by asterisks before the URL reaches the debug log.
        Logger.log(Logger.LogType.DEBUG, url.replace(auth, "***"));

        for (int i = 0; i < activityPersons.size(); i++) {
            ActivityPerson activityPerson = activityPersons.get(i);
            if (person.getEmail() != null && person.getEmail().trim().length() > 0) {
                activityPerson.setStatus(ActivityPerson.Status.ubekreftet);
                activityPerson.save();
            }
        }

        // Subject and body name the order currently open in ProjectSelectionManager and are signed
        // with the partner description.
        String mailText = String.format("Hei\n" +
                "Du er satt opp på aktiviteter i %s.\n\n" +
                "Vennligst gå inn på følgende link for å bekrefte at du kan delta:\n" +
                "%s\n\n" +
                "Med vennlig hilsen\n" +
                "%s",
                ProjectSelectionManager.getInstance().getOrdre().getName(),
                url,
                Connection.getInstance().getPartner().getPartnerDescription());
        Mail mail = new Mail(person.getEmail(),
                String.format("Bekreftelse av oppgaver - %s", ProjectSelectionManager.getInstance().getOrdre().getName()),
                mailText);

        String email = Connection.getInstance().getPartner().getEpost();
        // Replies go to the partner's address when one is set, otherwise to the fixed no-reply
        // address, which is always the sender.
        if (email == null || email.trim().length() == 0) {
            email = "noreply@eventportal.example";
        }
        mail.setReplyTo(new Address(email, Connection.getInstance().getPartner().getPartnerDescription()));
        mail.setFrom(new Address("noreply@eventportal.example", Connection.getInstance().getPartner().getPartnerDescription()));
        RemoteHttpProxy.getInstance(MailSender.class).sendMail(mail);
    }

    private Map<Person, List<ActivityPerson>> fetchData() throws DatabaseException {
        HashMap<Person, List<ActivityPerson>> map = new HashMap<Person, List<ActivityPerson>>();
        List<ActivityPerson> list;

        // All three queries extend ActivityPerson.DEFAULT_SQL, binding the partner id first and
        // then the node's id, and keep only rows whose bekreftelse_status is null or ubekreftet,
        // so people who already answered are not asked again.
        if (selected instanceof Ordre) {
            list = DataObject.load(ActivityPerson.class, ActivityPerson.DEFAULT_SQL + " and akt.ordre_id = ? and (bekreftelse_status is null or bekreftelse_status = 'ubekreftet')", new Object[]{Connection.getInstance().getPartner().getPartnerID(),
                    ((Ordre) selected).getOrdreID()});
        } else if (selected instanceof Show) {
            list = DataObject.load(ActivityPerson.class, ActivityPerson.DEFAULT_SQL + " and akt.frs_id = ? and (bekreftelse_status is null or bekreftelse_status = 'ubekreftet')", new Object[]{Connection.getInstance().getPartner().getPartnerID(),
                    ((Show) selected).getShowID()});
        } else {
            list = DataObject.load(ActivityPerson.class, ActivityPerson.DEFAULT_SQL + " and akt.id = ? and (bekreftelse_status is null or bekreftelse_status = 'ubekreftet')", new Object[]{Connection.getInstance().getPartner().getPartnerID(),
                    ((Activity) selected).getId()});
        }

        // Groups the rows per Person; rows for persons A, B, A yield A with two rows and B with
        // one.
        for (int i = 0; i < list.size(); i++) {
            ActivityPerson activityPerson = list.get(i);
            List<ActivityPerson> activityList = map.get(activityPerson.getPerson());
            if (activityList == null) {
                activityList = new ArrayList<ActivityPerson>();
                map.put(activityPerson.getPerson(), activityList);
            }
            activityList.add(activityPerson);
        }
        return map;
    }
}
