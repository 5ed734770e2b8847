/*
 * Adds the persons selected in a person table to the currently selected project order. configure
 * must run before the action is used: it stores the table, its model and a function-change
 * handler, and subscribes to the table's selection so that each selection change recomputes
 * whether the action is enabled. When triggered, the selected rows are mapped to model rows and
 * the link records are created on a background thread. After that, the project cache is reloaded
 * and the table is refiltered on the Swing event thread.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.PersonProsjekt;
import com.dx.gui.SearchAndSortTable;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddToProjectAction extends GenericAction implements ListSelectionListener {
    private SearchAndSortTable table;
    private PersonTableModel model;
    private EditPersonForm.FunctionChange functionChange;

    public AddToProjectAction() {
        super("Legg til prosjekt", "Legg person til prosjekt", ImageLoader.loadImageIcon("icons", "layout_add.png"));
        // Starts disabled; only updateEnabled turns it on, after a selection event.
        setEnabled(false);
    }

    /**
     * Must be called before any click or selection event, since both dereference table and model.
     */
    public void configure(SearchAndSortTable table, PersonTableModel model, EditPersonForm.FunctionChange functionChange) {
        this.table = table;
        this.model = model;
        this.functionChange = functionChange;
        table.getSelectionModel().addListSelectionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        if (table.getSelectedRow() >= 0) {
            final ArrayList<Person> persons = new ArrayList<Person>();
            int[] rows = table.getSelectedRows();
            for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                // Selected rows are view indices, and getOrigRow maps each one back to its model
                // index, so sorting or filtering does not pick the wrong person.
                int origRow = table.getOrigRow(row);
                Person person = model.get(origRow);
                persons.add(person);
            }

            new Thread(new Runnable() {
                public void run() {
                    for (int i = 0; i < persons.size(); i++) {
                        Person person = persons.get(i);
                        try {
                            // Persons already in the project are skipped, so no duplicate link is
                            // created; a database failure is shown and the loop continues with the
                            // next person.
                            if (!EfestivalCache.getInstance().isInProject(person)) {
                                DataObject.create(PersonProsjekt.class, person, ProjectSelectionManager.getInstance().getOrdre());
                                DatabaseWatcher.getInstance().reload(PersonProsjekt.class);
                                functionChange.save();
                            }
                        } catch (DatabaseException e1) {
                            GuiUtil.showError(e1);
                        }
                    }
                    // Runs once after the whole batch, so isInProject sees the new links before
                    // the table is refiltered.
                    EfestivalCache.getInstance().reloadPersonProject();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            table.updateFiltering();
                        }
                    });
                    setEnabled(false);
                }
            }).start();
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        updateEnabled();
    }

    private void updateEnabled() {
        if (ProjectSelectionManager.getInstance().getOrdre() == null) {
            setEnabled(false);
        } else {
            // Enabled only when at least one row is selected and none of the selected persons is
            // already in the project; for example, selecting two persons where one is already
            // linked disables the action.
            boolean enabled = table.getSelectedRow() >= 0;
            if (table.getSelectedRow() >= 0) {
                int[] rows = table.getSelectedRows();
                for (int i = 0; i < rows.length; i++) {
                    int row = rows[i];
                    int origRow = table.getOrigRow(row);
                    Person person = model.get(origRow);
                    if (EfestivalCache.getInstance().isInProject(person)) {
                        enabled = false;
                    }
                }
            }
            setEnabled(enabled);
        }
    }
}
