/*
 * A tree selection listener enables the action only while a section node is the lead selection.
 * The action then asks for the text on the calling thread and does the database writes on a worker
 * thread behind the loading page.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * "Rename seter": asks for a description and writes it to every seat of the current section. The
 * comparator orders groups by vertical position.
 */
public class AutoPrioritizeGroupAction extends GenericAction implements TreeSelectionListener, Comparator<SeatGroup> {
    private SectionEditor sectionEditor;

    public AutoPrioritizeGroupAction() {
        super("Rename seter", "Gi annen setebeskrivelse", null, "F4");

        setEnabled(false);
    }

    public void setSectionEditor(SectionEditor sectionEditor) {
        this.sectionEditor = sectionEditor;
    }

    public void actionPerformed(ActionEvent e) {
        final String description = new SimpleInputDialog(GuiUtil.getMainFrame(),
                "Beskrivelse", "Skriv inn annen setebeskrivelse").getInput();
        // When the dialog returns null, no thread starts and nothing changes.
        if (description != null) new Thread(new Runnable() {
            public void run() {
                try {
                    LoadingPage.getInstance().showLoading("Endrer beskrivelse");
                    // The section is read from the editor's model when the thread runs, and its
                    // seat list is copied before the loop.
                    ArrayList<Seat> seats = new ArrayList<Seat>(SectionInternalModel.getInstance().getSeats(sectionEditor.getModel().getCurrentSection()));

                    // Seats are saved one at a time. A DatabaseException stops the loop, so seats
                    // saved before it keep the new description while the rest keep the old one.
                    for (int i = 0; i < seats.size(); i++) {
                        Seat seat = seats.get(i);
                        seat.setDescription(description);
                        seat.save();
                    }
                }
                catch (DatabaseException e) {
                    GuiUtil.showError(e);
                }
                finally {
                    LoadingPage.getInstance().dispose();
                }
            }

        }).start();
    }

    public void valueChanged(TreeSelectionEvent e) {
        // Disabled first, so that clearing the selection or picking any node that is not a section
        // leaves the action off.
        setEnabled(false);
        TreePath path = e.getNewLeadSelectionPath();
        if (path != null) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
            if (treeNode != null && treeNode.getUserObject() != null && treeNode.getUserObject() instanceof Section) {
                setEnabled(true);
            }
        }
    }

    /**
     * Compares groups by their first seat, so each group must hold at least one seat; the group
     * whose first seat has the smaller Y sorts first.
     */
    public int compare(SeatGroup o1, SeatGroup o2) {
        Seat s1 = SectionInternalModel.getInstance().getSeats(o1).get(0);
        Seat s2 = SectionInternalModel.getInstance().getSeats(o2).get(0);
        return s1.getY() - s2.getY();
    }
}
