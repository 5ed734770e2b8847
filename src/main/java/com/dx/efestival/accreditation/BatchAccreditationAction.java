/*
 * Swing action that, after a confirmation prompt, accredits every person currently visible in an
 * AccreditationPersonTable for the order selected in ProjectSelectionManager. The inserts run
 * inside a RunnableTask handed to a RunnableDialog, and the table is notified of each person
 * accredited.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.Database;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.AccreditetPerson;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

public class BatchAccreditationAction extends GenericAction {

    private AccreditationPersonTable table;
    private PrintAccreditCard printAccreditCard = PrintAccreditCard.getInstance();

    public BatchAccreditationAction(AccreditationPersonTable table) {
        super("Akkrediter", "Akkrediterer alle som vises i tabellen");
        this.table = table;

    }

    public void actionPerformed(ActionEvent e) {
        if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
                "Alt personell som vises i listen vil bli akkreditert. Vil du fortsette?",
                "Masseakkreditering",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE)
                == JOptionPane.YES_OPTION) {
            // Both are final so that the anonymous RunnableTask below can read them.
            final java.util.List<AccreditetPerson> list = table.getVisiblePersons();
            final Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
            // With no selected order, or with no visible persons, nothing happens and no dialog
            // opens.
            if (ordre != null && list.size() > 0) {
                new RunnableDialog("Akkrediterer",
                        "Akkrediterer personell",
                        new RunnableTask() {
                            public void run() {
                                try {
                                    for (int i = 0; i < list.size(); i++) {
                                        AccreditetPerson person = list.get(i);
                                        // Persons already marked as accredited are skipped, so
                                        // this loop inserts no further row for them.
                                        if (!person.isAcredited()) {
                                            // The accreditation covers the order's whole from-to
                                            // span and uses the person's own group.
                                            Database.execute("insert into akkreditering " +
                                                    "(ordre_id, person_id, akkreditering_gruppe_id, gyldig_fra, gyldig_til) " +
                                                    "values (?, ?, ?, ?, ?)",
                                                    new Object[] {
                                                        ordre.getOrdreID(), person.getId(), person.getGroupID(),
                                                        ordre.getFrom(), ordre.getTo()
                                                    });
                                            // Marking the person keeps a later run from inserting
                                            // again, and personAccredited notifies the table.
                                            person.setAcredited(true);
                                            table.personAccredited(person);
                                        }
                                    }
                                } catch (Exception e1) {
                                    GuiUtil.showError(e1);
                                }
                            }
                        },
                        true);
            }
        }
    }
}
