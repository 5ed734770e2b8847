package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Show;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.CalendarActivity;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDefaultComboModel;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class CopyFromProjectDialog extends JDialog implements ActionListener
{
    private JPanel main;
    private JCheckBox chkCopyPersonell;
    private JButton btnOK;
    private JButton btnCancel;
    private DXComboBox cmbProjects;
    private JCheckBox chkCopyTransport;

    public CopyFromProjectDialog() throws HeadlessException
    {
        super(GuiUtil.getMainFrame(), "Kopier fra tidligere prosjekt", true);
        $$$setupUI$$$();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(main, BorderLayout.CENTER);
        cmbProjects.setModel(new Model());
        cmbProjects.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                Object selectedProject = cmbProjects.getSelectedItem();
                btnOK.setEnabled(selectedProject != null && !selectedProject.equals(ProjectSelectionManager.getInstance().getOrdre()));
            }
        });
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
    }

    public void display()
    {
        pack();
        Dimension size = getSize();
        setSize(size.width + 50, size.height + 3);
        GuiUtil.center(this);
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == btnOK)
        {
            new RunnableDialog(this, "Kopierer fra prosjekt", "Kopierer fra prosjekt", new RunnableTask(){

                @Override @SuppressWarnings("unchecked")
                public void run()
                {
                    try
                    {
                        Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
                        Ordre project = (Ordre) cmbProjects.getSelectedItem();
                        if (project != null)
                        {
                            setMessage("Kopierer fra " + project.getName());
                            List<Show> showList = DataObject.load(Show.class, "select * from ixshow, ixshow_sale where ordre_id = ? and ixshow.frs_id = ixshow_sale.ixshow_id", project.getOrdreID());
                            long diff = ordre.getFrom().getTime() - project.getFrom().getTime();
                            DatabaseWatcher.getInstance().stopReloading();
                            boolean copyResources = chkCopyPersonell.isSelected();
                            boolean copyTransport = chkCopyTransport.isSelected();
                            for (int i = 0; i < showList.size(); i++)
                            {
                                Show show = showList.get(i);
                                Show showCopy = show.copy(new Date(show.getDato().getTime() + diff), show.getTidspunkt());
                                showCopy.setOrdreID(ordre.getOrdreID());
                                showCopy.setOrdreNummer(ordre.getOrdreNummer());
                                showCopy.save();
                                List<Activity> activities = DataObject.load(Activity.class, "select * from aktivitet where frs_id = ? and (type is null or type = 'vanlig')", show.getShowID());
                                for (int activityIndex = 0; activityIndex < activities.size(); activityIndex++)
                                {
                                    Activity activity = activities.get(activityIndex);
                                    Activity activityCopy = activity.copy(showCopy, diff, copyResources);
                                    List<ActivityFunction> activityFunctions = DataObject.load(ActivityFunction.class, ActivityFunction.DEFAULT_SQL + " and afu.aktivitet_id = ?", Connection.getInstance().getPartner().getPartnerID(), activity.getId());
                                    for (int j = 0; j < activityFunctions.size(); j++)
                                    {
                                        ActivityFunction activityFunction = activityFunctions.get(j);
                                        activityFunction.copy(diff, activityCopy);
                                    }
                                    if (copyResources)
                                    {
                                        copyPersonell(diff, activityCopy, activity);
                                    }
                                }
                                if (copyTransport)
                                {
                                    List<TransportActivity> transportActivities = DataObject.load(TransportActivity.class, "select * from aktivitet where frs_id = ? and type = 'transport'", show.getShowID());
                                    for (int transportIndex = 0; transportIndex < transportActivities.size(); transportIndex++)
                                    {
                                        TransportActivity activity = transportActivities.get(transportIndex);
                                        activity.copy(showCopy, diff, copyResources);
                                    }
                                }
                                LoadingPage.getInstance().setText("Oppfrisker");
                                DatabaseWatcher.getInstance().reload(Show.class);
                                DatabaseWatcher.getInstance().reload(Activity.class);
                                if (copyResources)
                                {
                                    DatabaseWatcher.getInstance().reload(ActivityPerson.class);
                                }
                            }
                        }
                    }
                    catch (DatabaseException e1)
                    {
                        GuiUtil.showError(e1);
                    }
                    finally
                    {
                        DatabaseWatcher.getInstance().continueReloading();
                    }
                    CopyFromProjectDialog.this.dispose();
                }
            }, true);
        }
        else dispose();
    }

    private void copyPersonell(long diff, Activity newActivity, Activity activity) throws DatabaseException
    {
        List<ActivityPerson> activityPersonList = DataObject.load(ActivityPerson.class, ActivityPerson.DEFAULT_SQL + " and akt.id = ?", Connection.getInstance().getPartner().getPartnerID(), activity.getId());
        ArrayList<Person> busyPeople = new ArrayList<Person>();
        for (int i = 0; i < activityPersonList.size(); i++)
        {
            ActivityPerson activityPerson = activityPersonList.get(i);
            activityPerson.copy(newActivity, diff);
            Person person = activityPerson.getPerson();
            List<CalendarActivity> overlapping = ActivityAddSupport.getOverlappingActivities(person, newActivity);
            if (overlapping != null && overlapping.size() > 0 && !busyPeople.contains(person))
            {
                busyPeople.add(person);
            }
        }
        if (busyPeople.size() > 0)
        {
            StringBuffer buf = new StringBuffer("<html><body>Følgende personer er dobbeltbooket etter kopiering:<ul>");
            for (int i = 0; i < busyPeople.size(); i++)
            {
                Person person = busyPeople.get(i);
                buf.append(String.format("<li>%s</li>", person.getName()));
            }
            buf.append("</ul></body></html>");
            JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), buf.toString(), "Dobbelbooking", JOptionPane.WARNING_MESSAGE);
        }
    }

    private class Model extends DXDefaultComboModel
    {
        private Model()
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        final List<Ordre> data = DataObject.load(Ordre.class, "select * from ordre where p_id = ? order by fra desc", Connection.getInstance().getPartner().getPartnerID());
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                addAll(data);
                            }
                        });
                    }
                    catch (DatabaseException e)
                    {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$()
    {
        main = new JPanel();
        main.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        final JPanel pnlCopyFrom = new JPanel();
        pnlCopyFrom.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(pnlCopyFrom, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlCopyFrom.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Kopier fra prosjekt", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblProject = new JLabel();
        lblProject.setText("Label");
        pnlCopyFrom.add(lblProject, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbProjects = new DXComboBox();
        pnlCopyFrom.add(cmbProjects, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        chkCopyPersonell = new JCheckBox();
        chkCopyPersonell.setText("Kopier personell og ressurser");
        pnlCopyFrom.add(chkCopyPersonell, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        chkCopyTransport = new JCheckBox();
        chkCopyTransport.setText("Kopier transportoppdrag");
        pnlCopyFrom.add(chkCopyTransport, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlButtons = new JPanel();
        pnlButtons.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
        main.add(pnlButtons, new CellConstraints(1, 3, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnOK = new JButton();
        btnOK.setText("OK");
        btnOK.setEnabled(false);
        pnlButtons.add(btnOK, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnCancel = new JButton();
        btnCancel.setText("Avbryt");
        pnlButtons.add(btnCancel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$()
    {
        return main;
    }
}
