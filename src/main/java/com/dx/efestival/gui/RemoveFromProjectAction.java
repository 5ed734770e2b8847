/*
 * Toolbar action that removes the selected persons from the project currently chosen in
 * ProjectSelectionManager. configure must be called before use: it supplies the table and model
 * and registers the action for selection events. Those events enable it only when a project is
 * chosen and every selected person is in it. Running it deletes each person's project and function
 * rows on a new thread, then reloads the cache's person-project data and refreshes the table
 * filter on the event thread.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Person;
import com.dx.gui.SearchAndSortTable;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RemoveFromProjectAction extends GenericAction implements ListSelectionListener {

	private SearchAndSortTable table;
	private PersonTableModel model;
	
	public RemoveFromProjectAction() {
		super("Fjern fra prosjekt", "Fjern person fra prosjekt", ImageLoader.loadImageIcon("icons", "layout_delete.png"));
		// Starts disabled until configure has been called and a qualifying selection arrives.
		setEnabled(false);
	}
	
	public void configure(SearchAndSortTable table, PersonTableModel model) {
		this.table = table;
		this.model = model;
		table.getSelectionModel().addListSelectionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(table.getSelectedRow() >= 0) {
			// Persons are collected before the work moves to a new thread, so later selection
			// changes do not affect the batch.
			final ArrayList<Person> persons = new ArrayList<Person>();
			int[] rows = table.getSelectedRows();
			for(int i = 0; i < rows.length; i++) {
				int row = rows[i];
				// Selected rows are view indexes of a sortable, filterable table, so each one is
				// mapped back to its model row before the person is read.
				int origRow = table.getOrigRow(row);
				Person person = model.get(origRow);
				persons.add(person);
			}
			new Thread(new Runnable() {
				public void run() {
					Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
					for(int i = 0; i < persons.size(); i++) {
						Person person = persons.get(i);
						try {
							// Persons no longer in the project are skipped; a failed delete for
							// one person is shown and the loop continues with the next.
							if(EfestivalCache.getInstance().isInProject(person)) {
								Database.execute("delete from person_prosjekt where person_id = ? and prosjekt_id = ?", person.getId(), ordre.getOrdreID());
								Database.execute("delete from person_funksjon where person_id = ? and ordre_id = ?", person.getId(), ordre.getOrdreID());
							}
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
					EfestivalCache.getInstance().reloadPersonProject();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							table.updateFiltering();
						}
					});
					// Disabled after the run; the next selection event recomputes it.
					setEnabled(false);
				}
			}).start();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		updateEnabled();
	}

	private void updateEnabled() {
		if(ProjectSelectionManager.getInstance().getOrdre() == null) {
			setEnabled(false);
		}
		else {
			// For example, three selected persons with one of them outside the project leave the
			// action disabled.
			boolean enabled = table.getSelectedRow() >= 0;
			if(table.getSelectedRow() >= 0) {
				int[] rows = table.getSelectedRows();
				for(int i = 0; i < rows.length; i++) {
					int row = rows[i];
					int origRow = table.getOrigRow(row);
					Person person = model.get(origRow);
					if(!EfestivalCache.getInstance().isInProject(person))
						enabled = false;
				}
			}
			setEnabled(enabled);
		}
	}
}
