/*
 * Report for one date that can be narrowed to one user and one cash register of the current
 * partner. init starts a background thread that loads both lists, puts a leading null entry
 * standing for "all" in each combo box, preselects the logged-in user and the manager's current
 * register, and enables the boxes. getParameters always sends the partner id and the date. It adds
 * a user or register id only when a real entry, not the leading null, is selected.
 */
package com.dx.ebillett.reports;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.CashRegister;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.User;
import com.dx.gui.DXListRenderer;
import com.dx.gui.DateField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class KontantOppgjorReport extends PdfReport {
    private JComboBox cmbKasse = new JComboBox();
    private JComboBox cmbBruker = new JComboBox();
    private DateField dfDate;
    private ArrayList<JComponent> components = new ArrayList<JComponent>();

    public KontantOppgjorReport() {
        dfDate = new DateField();
        components.add(dfDate);
        components.add(cmbBruker);
        components.add(cmbKasse);
        // Both boxes stay disabled until the background load has filled their models.
        cmbBruker.setEnabled(false);
        cmbKasse.setEnabled(false);
        cmbKasse.setRenderer(new DXListRenderer("Alle kasser"));
        cmbBruker.setRenderer(new DXListRenderer("Alle brukere"));
    }

    public boolean init(Show show) {
        new Thread(new Runnable() { // load data in own thread to not block user
            public void run() {
                try {
                    ArrayList<User> users = new ArrayList<User>();
                    users.add(null); // accommodate for 'All'
                    long pid = Connection.getInstance().getPartner().getPartnerID();
                    users.addAll(DataObject.load(User.class, "select * from ixusers where p_id = ?", new Object[]{pid}));
                    // Stays 0, the "all" entry, when the logged-in user is not among the partner's
                    // users. With users [null, id 3, id 7] and token user 7, it becomes 2.
                    int userIndex = 0;
                    for (int i = 0; i < users.size(); i++) {
                        User user = users.get(i);
                        if (user != null && user.getBrukerID() == Connection.getInstance().getAccessToken().getUserID()) {
                            userIndex = i;
                            break;
                        }
                    }
                    ArrayList<CashRegister> registers = new ArrayList<CashRegister>();
                    registers.add(null);
                    registers.addAll(DataObject.load(CashRegister.class, "select * from eb_kasse where p_id = ?", new Object[]{pid}));
                    cmbBruker.setModel(new DefaultComboBoxModel(users.toArray(new User[users.size()])));
                    cmbBruker.setSelectedIndex(userIndex);
                    // More than one entry means at least one register was loaded. Otherwise the
                    // box keeps its empty model and stays disabled, its selected index is -1, and
                    // no kasse_id is sent.
                    if (registers.size() > 1) {
                        CashRegister cashRegister = CashRegisterManager.getInstance().getCashRegister();
                        // If the manager has no current register (null), indexOf matches the
                        // leading null, so index 0 ("all") is selected.
                        int index = registers.indexOf(cashRegister);
                        cmbKasse.setModel(new DefaultComboBoxModel(registers.toArray(new CashRegister[registers.size()])));
                        if (index >= 0) {
                            cmbKasse.setSelectedIndex(index);
                        }
                        cmbKasse.setEnabled(true);
                    }
                    cmbBruker.setEnabled(true);
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                }
            }
        }).start();
        // Returns before loading finishes, so the boxes may still be empty and disabled when first
        // shown.
        return true;
    }

    public String getName() {
        return "Kontantoppgjør";
    }

    public boolean needsSelectShow() {
        return false;
    }

    public int getAuthorizationLevel() {
        return 9;
    }

    public String getDescription() {
        return "Kontantoppgjør for en dag";
    }

    public List<JComponent> getSearchComponents() {
        return components;
    }

    protected Map<String, String> getParameters() {
        Map<String,String> map = new HashMap<String,String>();
        map.put("p_id", String.valueOf(Connection.getInstance().getPartner().getPartnerID()));
        map.put("dato", formatDate(dfDate.getDate()));

        int index = cmbBruker.getSelectedIndex();
        // Index 0 is the null "all" entry and -1 means nothing is selected. Either way no user
        // filter is sent.
        if (index > 0) {
            map.put("user_id", String.valueOf(((User) cmbBruker.getSelectedItem()).getBrukerID()));
        }

        index = cmbKasse.getSelectedIndex();
        if (index > 0) {
            map.put("kasse_id", String.valueOf(((CashRegister) cmbKasse.getSelectedItem()).getId()));
        }

        return map;
    }

    protected String getReportPath() {
        return "/reports/kontantoppgjor.xml";
    }
}
