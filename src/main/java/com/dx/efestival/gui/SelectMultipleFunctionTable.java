/*
 * Lists every function from EfestivalCache with a checkbox, where a ticked box means the function
 * belongs to the current team. setTeam loads the team's active function links on a background
 * thread into FunctionChange. FunctionChange then records checkbox edits as added and removed
 * lists measured against that loaded set. save writes those changes to team_funksjon. The model
 * reads each row's ticked state from FunctionChange.isIncluded, and edits go back through
 * setValueAt to add or remove.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Team;
import com.dx.gui.AbstractChange;
import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.SearchAndSortTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * En table som lager en liste av alle Function-objektene
 * og hvor flere av dem kan velges.
 */
public class SelectMultipleFunctionTable extends SearchAndSortTable {

	/**
	 * Holds the team's functions and the pending edits. The table model, the editor's commits and
	 * callers of getFunctionChange all share this one instance.
	 */
	private FunctionChange		functionChange = new FunctionChange();
	/**
	 * The row list is a copy of the cache taken when the table is built.
	 */
	private FunctionListLoader	functionListLoader = new FunctionListLoader();
	private Team				team;

	public SelectMultipleFunctionTable()
	{
		setModel(functionListLoader);
		setEditor(new Editor());
		setRenderer(new FunctionRenderer());
		// Checkbox column, 20 pixels wide, with an empty header. Headers are hidden anyway by
		// showHeader.
		configureColumn(0,"",20);
		configureColumn(1,"",300);
	}

	protected boolean showHeader()
	{
		return false;
	}

	public Team getTeam()
	{
		return team;
	}

	/**
	 * A null team only clears the field. The loaded functions and pending changes stay as they
	 * were.
	 */
	public void setTeam(final Team team)
	{
		this.team = team;
		if (team != null)
		{
			new Thread(new Runnable() {
				public void run()
				{
					try
					{
						// Only functions linked to this team and not marked inaktiv are loaded.
						List<Function> functions = DataObject.load(Function.class,"select funksjon.* from funksjon, team_funksjon where team_funksjon.team_id = ? and team_funksjon.funksjon_id = funksjon.id and inaktiv is false",team.getId());
						// Called from the loader thread, but setFunctions queues its work on the
						// event thread.
						functionChange.setFunctions(functions);
					} catch (DatabaseException e)
					{
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
	}

	public FunctionChange getFunctionChange()
	{
		return functionChange;
	}

	private class FunctionListLoader extends AbstractTableModel
	{

		private ArrayList<Function> functions = new ArrayList<Function>();

		public FunctionListLoader()
		{
			functions.addAll(EfestivalCache.getInstance().getFunctions());
		}

		/**
		 * Drops a top-level Function (parent is null) from the rows and fires a deletion for the
		 * index it had. Anything else is ignored.
		 */
		public void removed(Object parent, Object child)
		{
			if (parent == null && child instanceof Function)
			{
				int index = functions.indexOf(child);
				if (index >= 0)
				{
					functions.remove(child);
					fireTableRowsDeleted(index,index);
				}
			}
		}

		public List<Function> exclude(List<Function> exclude)
		{
			// Works on a copy, so the rows are untouched. removeAll drops every occurrence of each
			// excluded function.
			ArrayList<Function> excluded = new ArrayList<Function>(functions);
			excluded.removeAll(exclude);
			return excluded;
		}

		public int getRowCount()
		{
			return functions.size();
		}

		public int getColumnCount()
		{
			return 2;
		}


		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Function	function = functions.get(rowIndex);

			if (columnIndex == 0)
			{
			    // A Boolean for the checkbox column.
			    return functionChange.isIncluded(function);
			} else
			{
			    return function.getName();
			}
		}
		
		@SuppressWarnings("boxing")
		@Override
		public void setValueAt(Object aValue,int rowIndex,int columnIndex) {
	        Function   function = functions.get(rowIndex);
	        // Unboxing needs a non-null Boolean, which the Editor always supplies.
	        boolean selected = (Boolean) aValue; 

	        if (selected) {
	            functionChange.add(function);
	        } else {
	            functionChange.remove(function);
	        }
		}
	
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// Only the checkbox column can be edited.
			return columnIndex == 0;
		}
	}


	/**
	 * Kontrollerer om en funksjon er en del av teamet
	 *
	 */
	class FunctionChange extends AbstractChange
	{

		private ArrayList<Function>		functions = new ArrayList<Function>();
		private ArrayList<Function>		removed = new ArrayList<Function>();
		private ArrayList<Function>		added = new ArrayList<Function>();

		/**
		 * Sjekker om en funksjon er inkludert i teamet enda
		 */
		public boolean isIncluded(Function function)
		{
			// Evaluates as (loaded and not removed) or added. For example, a loaded f that was
			// removed gives false, and a later add(f) takes it out of removed, so it gives true
			// again.
			return functions.contains(function) && !removed.contains(function) || added.contains(function);
		}

		public boolean isChanged()
		{
			return removed.size() > 0 || added.size() > 0;
		}

		public void clearChanges()
		{
			removed.clear();
			added.clear();
			// Listeners are told that the changes are gone.
			fireChange();
		}


		/**
		 * Setter alle funksjonene et teamet har
		 *
		 * @param functions
		 */
		public void setFunctions(final List<Function> functions)
		{
			// The lists are reset on the event thread, which is also where the table reads them,
			// so a load never swaps lists during a repaint.
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					FunctionChange.this.functions.clear();
					added.clear();
					removed.clear();
					// With a null list the lists stay empty and no table or change event is fired.
					if (functions != null)
					{
						FunctionChange.this.functions.addAll(functions);
						functionListLoader.fireTableDataChanged();
						fireChange();
					}
				}
			});
		}

		/**
		 * Fjerner en funksjon fra teamet
		 *
		 * @param function
		 */
		public void remove(Function function)
		{
			// Unticking a function that was only ticked in this session cancels the add instead of
			// recording a removal. For example, add(g) then remove(g) leaves both lists empty and
			// isChanged false.
			if (added.contains(function))
			{
				added.remove(function);
			} else
			{
				removed.add(function);
			}
			fireChange();
		}

		/**
		 * Legger til en funksjon til teamet
		 *
		 * @param function
		 */
		public void add(Function function)
		{
			// The mirror of remove: re-ticking a function that was unticked cancels the removal.
			if (removed.contains(function))
			{
				removed.remove(function);
			} else
			{
				added.add(function);
			}
			fireChange();
		}


		/**
		 * Lagrer endringene til alle representerte funksjoner
		 * til team
		 *
		 * @param team
		 * @throws DatabaseException
		 */
		public void save(Team team) throws DatabaseException
		{
			// Legger til alle nye
			for (int i=0;i < added.size();i++)
			{
				Function	function = added.get(i);
				// "replace into" inserts the link, or overwrites it if it already exists.
				Database.execute("replace into team_funksjon (team_id,funksjon_id) values (?,?)", team.getId(), function.getId());
			}

			// Fjerner de som skal fjernes
			if (removed.size() > 0)
			{
				// Builds the id list for the IN clause, for example "(3,7)" for ids 3 and 7. It
				// runs only when removed is non-empty, so the clause never becomes "()".
				StringBuffer	buf = new StringBuffer("(");
				for (int i=0;i < removed.size();i++)
				{
					Function	function = removed.get(i);
					buf.append(function.getId());
					if (i < removed.size()-1)
					{
						buf.append(",");
					}
				}
				buf.append(")");
				Database.execute("delete from team_funksjon where team_id = ? and funksjon_id in " + buf.toString(),team.getId());
			}

			// Skvetter til neste "state" ved å legge all
			// informasjon inn i listene av eksisterende
			// som "remove" og "added" peker til
			for (int i=0; i < added.size();i++)
			{
				Function function = added.get(i);
				if (!functions.contains(function))
				{
					functions.add(function);
				}
			}
			functions.removeAll(removed);

			// Skriver hele listen av functioner til databasen
			for (int i=0; i < functions.size();i++)
			{
				Function function = functions.get(i);
				Database.execute("replace into team_funksjon (team_id,funksjon_id) values (?,?)", team.getId(), function.getId());
			}

			// Unlike clearChanges, this reset fires no change event.
			removed.clear();
			added.clear();
		}
	}

	/**
	 * Checkbox editor whose click ends editing at once, so each click commits through setValueAt
	 * without needing another focus change.
	 */
	private class Editor extends AbstractTableCellEditor implements ActionListener
	{
		private JCheckBox	checkBox = new JCheckBox("",false);

		public Editor()
		{
			checkBox.addActionListener(this);
		}

		@SuppressWarnings("boxing")
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			// The value is the Boolean from isIncluded.
			checkBox.setSelected((Boolean)value);
			return checkBox;
		}

		public Object getCellEditorValue()
		{
			return Boolean.valueOf(checkBox.isSelected());
		}

		public boolean isCellEditable(EventObject anEvent)
		{
			return true;
		}


		public boolean shouldSelectCell(EventObject anEvent)
		{
			return true;
		}

		public void actionPerformed(ActionEvent e)
		{
			stopCellEditing();
		}
	}

	/**
	 * Draws column 0 as a checkbox and leaves column 1 as the default label. A null value is shown
	 * as unticked.
	 */
	private class FunctionRenderer extends DefaultTableCellRenderer
	{
		private JCheckBox	chkBox = new JCheckBox("",false);

		@Override
        public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
		{
			super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
			if (column == 0)
			{
				chkBox.setSelected((value!=null) && ((Boolean)value).booleanValue());
				chkBox.setOpaque(true);
				// Takes the background the superclass chose for this cell, so selection and stripe
				// colours match the rest of the row.
				chkBox.setBackground(getBackground());
				return chkBox;
			} else
			{
				return this;
			}
		}
	}

}
