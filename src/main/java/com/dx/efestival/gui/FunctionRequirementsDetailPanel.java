/*
 * Shows and edits the personnel requirements of one activity as a table, where each row pairs a
 * function with a head count, a time span and a supplier, followed by one blank row for adding a
 * new function. select loads the rows on a background thread: the ActivityFunction records plus a
 * per-function count of persons already assigned. It installs them on the Swing thread only if the
 * same activity is still selected. Editor feeds values into Model.setValueAt, which saves or
 * deletes at once for added or removed functions, and otherwise marks the Entry changed so
 * saveValues writes it later. Model also mirrors objectsAdded, objectsRemoved and objectsChanged
 * callbacks into the rows, and DragNDrop assigns dropped persons to the function of the row they
 * land on.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.ConstraintException;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.util.ActivityLog;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;
import com.dx.gui.AbstractChange;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.CalendarActivity;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DXTable;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.DateTimeField2;
import com.dx.gui.DateTimeRendererPane;
import com.dx.gui.NumberTextField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.StripedScrollPane;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class FunctionRequirementsDetailPanel implements DetailPage
{
	/**
	 * Listeners told by Entry.fireChange whenever a row's values are edited or saved.
	 */
	private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
	/**
	 * The last row is the blank entry used to add a function; Model, Renderer, Editor and
	 * DragNDrop all treat only the rows before it as real requirements.
	 */
	private Model model = new Model();
	private DXTable table;
	private StripedScrollPane scrollPane;
	private Editor editor;
	/**
	 * Activity currently shown; background loads compare against it to discard results that belong
	 * to an earlier selection.
	 */
	private Activity activity;
	/**
	 * Must be set through setEfestivalWindow before select runs, since select's Swing callbacks
	 * call window.updateTitle.
	 */
	private EfestivalWindow window;
	
	public FunctionRequirementsDetailPanel()
	{
		// Column indexes 0 to 5 set here are the same indexes that Model, Renderer and Editor
		// switch on; column 5 holds the person-picking button.
		table = new DXTable(model);
		table.configureColumn(0, "Funksjon", 200);
		table.configureColumn(1, "Antall", 40);
		table.configureColumn(2, "Fra", 120);
		table.configureColumn(3, "Til", 120);
		table.configureColumn(4, "Bedr/org", 200);
		table.configureColumn(5, "", 20);

		table.setRenderer(new Renderer());
		table.setTransferHandler(new DXTransferHandler(new DragNDrop()));
		editor = new Editor();
		table.setEditor(editor);
		
		scrollPane = new StripedScrollPane(table);
	}
	
	/**
	 * Performs no checks and returns true; validateValues below does the same.
	 */
	public boolean validate() throws DatabaseException
	{
		return true;
	}

	@Override
	public boolean validateValues() throws DatabaseException
	{
		return true;
	}
	
	@Override
	public String getName()
	{
		return "Personellbehov";
	}

	@Override
	public JComponent getComponent()
	{
		return scrollPane;
	}

	@Override
	public void select(DataObject object)
	{
		// Cancelling first keeps an open editor from writing its value into a row index of the
		// newly loaded activity.
		if (table.isEditing())
			editor.cancelCellEditing();
		
		activity = (Activity)object;
		if (activity != null)
		{
			final Activity theActivity = activity;
			// The model is passed as container to DataObject.load below, so it is released from
			// the watcher before the reload.
			DatabaseWatcher.getInstance().release(model);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Maps function id to the number of persons already assigned to that
						// function in this activity; functions with nobody assigned are absent and
						// default to 0 below.
						HashMap<Long, Integer> antallMap = new HashMap<Long, Integer>();
						ResultSet result = null;
						try
						{
							result = Database.query("select funksjon_id, count(*) as antall from aktivitet_person where aktivitet_id = ? group by funksjon_id", theActivity.getId());
							while (result.next())
								antallMap.put(result.getLong(1), result.getInt(2));
						}
						finally
						{
							// Runs even when the query or iteration throws, so the result set is
							// released on failure too.
							Database.release(result);
						}
						
						// Parameters bind in order: the partner id first, then the activity id for
						// the appended filter.
						List<ActivityFunction> list = DataObject.load(ActivityFunction.class, model, ActivityFunction.DEFAULT_SQL + " and aktivitet_id = ?", new Object[]{Connection.getInstance().getPartner().getPartnerID(), theActivity.getId()});
						final ArrayList<Entry> entries = new ArrayList<Entry>();
						
						for (int i=0;i<list.size();i++)
						{
							ActivityFunction activityFunction = list.get(i);
							Integer antall = antallMap.get(activityFunction.getFunksjon().getId());
							Entry entry = new Entry(activityFunction, antall == null ? 0 : antall);
							entries.add(entry);
						}

						SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								// Reads activity on the Swing thread; if the user picked another
								// activity while this load ran, these stale rows are dropped
								// instead of replacing the newer ones.
								if (activity != theActivity)
									return;
								model.clear();
								model.addAll(entries);
								// Appends the blank row that every other part of the panel expects
								// at the bottom.
								model.add(new Entry());
								window.updateTitle(FunctionRequirementsDetailPanel.this);
							}
						});
					}
					catch (Exception e)
					{
						GuiUtil.showError(e);
					}
				}
			}).start();	
		}
		else
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					// With no activity the table is emptied and gets no blank row, so
					// getAdditionalInformation then formats 0 - 1 = -1.
					model.clear();
					window.updateTitle(FunctionRequirementsDetailPanel.this);
				}
			});
	}

	@Override
	public void saveValues() throws DatabaseException
	{
		// Commits a value still being typed into its Entry before the changed-row check reads it.
		if (table.isEditing())
			editor.stopCellEditing(); 
		
		// Only changed rows are written. The blank row is normally skipped: it starts with start
		// equal to origStart, end equal to origEnd, and both functions null, so isChanged is
		// false.
		for (int i=0;i<model.getRowCount();i++)
		{
			if (model.get(i).isChanged())
			{
				model.get(i).save();
				model.get(i).fireChange();
			}
		}
	}
	
	@Override
	public String getAdditionalInformation()
	{
		// Excludes the blank row from the count; three functions plus the blank row gives "(3)".
		return String.format("(%d)", model.getRowCount() - 1);
	}
	
	/**
	 * One table row: the current values, plus an orig copy of each that isChanged compares
	 * against. activityFunction stays null until the row is first saved.
	 */
	private class Entry extends AbstractChange
	{
		Function origFunction;
		Function function;
		long antall;
		boolean newEntry;
		private long origAntall;
		private ActivityFunction activityFunction;
		private Date start;
		private Date origStart;
		private Date end;
		private Date origEnd;
		/**
		 * Persons already assigned to this function, shown in parentheses in column 1.
		 */
		private int included = 0;
		private Supplier supplier;
		private Supplier origSupplier;
		
		/**
		 * Blank row constructor; start and end default to the activity's times on both sides, so
		 * an untouched blank row reports no change.
		 */
		public Entry()
		{
			newEntry = true;
			if (activity != null)
				start = origStart = activity.getTidFra();
			if (activity != null)
				end = origEnd = activity.getTidTil();
		}
		
		public void save() throws DatabaseException
		{
			if (activityFunction == null)
			{
				// The first save creates the record, keyed by activity id, function id and start
				// time.
				activityFunction = DataObject.create(ActivityFunction.class, activity.getId(), function.getId(), start);
				activityFunction.setFunksjon(function);
				activityFunction.setAktivitet(activity);
			}
			
			activityFunction.setSupplier(supplier);
			activityFunction.setFunksjon(function);
			activityFunction.setFraTid(start);
			activityFunction.setTilTid(end);
			activityFunction.setAntall(antall);
			try
			{
				activityFunction.save();
			}
			catch (ConstraintException e)
			{
				// On a collision the method returns before logging, shifting persons or clearing
				// changes, so the row still counts as changed and will be tried again on the next
				// save.
				JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), String.format("%s ligger allerede inne %s", function.getName(), TextUtil.formatDateTime(start)), "Kollisjon", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// Offsets in seconds between the saved times and the last saved or loaded ones. Moving
			// a start from 10:00 to 10:30 gives diffFrom = 1800, and diffFrom is then added to
			// tid_fra of the assigned persons below.
			long diffFrom = (activityFunction.getActivityStart().getTime() - origStart.getTime()) / 1000;
			long diffTo = (activityFunction.getActivityEnd().getTime() - origEnd.getTime()) / 1000;
			if (diffFrom != 0 || diffTo != 0)
				ActivityLog.getInstance().add(String.format("FunctionRequirementsDetailPanel: flyttet %s:%d.%d fra %s-%s, til %s-%s", activity.getNavn(), activity.getId(), function.getId(), origStart.toString(), activityFunction.getActivityStart().toString(), origEnd.toString(), activityFunction.getActivityEnd()));
			
			// Shift the assigned personnel times by the same offsets
			Database.execute("update aktivitet_person set tid_fra = date_add(tid_fra, INTERVAL ? SECOND), tid_til = date_add(tid_til, INTERVAL ? SECOND) where aktivitet_id = ? and funksjon_id = ? and tid_fra = ?", diffFrom, diffTo, activity.getId(), activityFunction.getFunksjon().getId(), origStart);
			// Makes the saved values the new baseline, so the next save computes its offsets from
			// here.
			clearChanges();
		}
		
		/**
		 * A row never saved has no record, so there is nothing to delete.
		 */
		public void delete() throws DatabaseException
		{
			if (activityFunction != null)
				activityFunction.delete();
		}

		@Override
		protected void fireChange()
		{
			for (int i=0;i<listeners.size();i++)
			{
				ChangeListener changeListener = listeners.get(i);
				changeListener.change(this);
			}
		}
	
		/**
		 * Row for a loaded record; a null count becomes 0.
		 */
		public Entry(ActivityFunction activityFunction, int included)
		{
			this.activityFunction = activityFunction;
			this.included = included;
			origFunction = function = activityFunction.getFunksjon();
			Long lAntall = activityFunction.getAntall();
			origAntall = antall = lAntall == null ? 0 : lAntall.longValue();
			origStart = start = activityFunction.getActivityStart();
			origEnd = end = activityFunction.getActivityEnd();
			origSupplier = supplier = activityFunction.getSupplier();
			
			newEntry = false;
		}

		@Override
		public boolean isChanged()
		{
			// Any single difference in count, function, start, end or supplier marks the row
			// changed. The times are compared only after both are passed through Util.nullOut on
			// the millisecond field.
			return origAntall != antall || !Util.equals(function, origFunction) || !Util.equals(Util.nullOut(origStart, Calendar.MILLISECOND), Util.nullOut(start, Calendar.MILLISECOND)) || !Util.equals(Util.nullOut(origEnd, Calendar.MILLISECOND), Util.nullOut(end, Calendar.MILLISECOND)) || !Util.equals(supplier, origSupplier);
		}

		@Override
		public void clearChanges()
		{
			origAntall = antall;
			origFunction = function;
			origStart = start;
			origEnd = end;
			origSupplier = supplier;
		}
		
		/**
		 * Applied when a changed-record callback arrives; it overwrites both current and orig
		 * values, so unsaved edits on this row are dropped and the row reads as unchanged.
		 */
		public void update(ActivityFunction activityFunction)
		{
			origFunction = function = activityFunction.getFunksjon();
			Long lAntall = activityFunction.getAntall();
			origAntall = antall = lAntall == null ? 0 : lAntall.longValue();
			origStart = start = activityFunction.getStartDateTime();
			origEnd = end = activityFunction.getEndDateTime();
			origSupplier = supplier = activityFunction.getSupplier();
		}
	}
	
	/**
	 * Uses itself as a label for text columns, the shared DateTimeRendererPane for dates, and the
	 * button in column 5.
	 */
	private class Renderer extends DefaultTableCellRenderer
	{
		private DateTimeRendererPane dateTimeRendererPane = new DateTimeRendererPane();
		private JButton btnPersons = new JButton("..");
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			switch (column)
			{
				case 0:
					setHorizontalAlignment(LEFT);
					setText(value.toString());
					break;
				case 1:
					setHorizontalAlignment(RIGHT);
					Entry entry = model.get(row);
					// Shows the requested count with the assigned count, e.g. a count of 3 with 2
					// persons assigned renders "3 (2)".
					setText(String.format("%s (%d)", value.toString(), entry.included));
					break;
				case 5:
					// The blank row gets the plain label instead of a button, since it has no
					// record to pick persons for.
					return row < model.getRowCount() - 1 ? btnPersons : this;
				default:
					if (value instanceof Date)
					{
						// Copies the label's opacity and colours so the selection highlight set by
						// the super call carries over to the date pane.
						dateTimeRendererPane.setOpaque(isOpaque());
						dateTimeRendererPane.setBackground(getBackground());
						dateTimeRendererPane.setForeground(getForeground());
						dateTimeRendererPane.setDateTime((Date)value);
						return dateTimeRendererPane;
					}
					else
						setText((String)value);
					break;
			}
			
			return this;
		}
	}
	
	/**
	 * Table model over the Entry rows; it also acts as the container receiving record callbacks
	 * for the loaded ActivityFunction objects.
	 */
	private class Model extends DXAbstractTableModel<Entry> implements DataObjectContainer
	{
		public int getColumnCount()
		{
			return 6;
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// Real rows are editable in every column, the blank row only in column 0. With 4 rows,
			// row 3 is blank and only cell (3,0) can be edited.
			return rowIndex < data.size() - 1 || columnIndex == 0;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			// Column 5 is the button column and carries no value.
			if (columnIndex == 5)
				return;
			
			// Choosing a function on the blank row saves a new requirement at once, instead of
			// waiting for saveValues.
			if (rowIndex == data.size() - 1)
			{
				// String values are ignored here; anything else is taken as the chosen Function.
				if (!(aValue instanceof String))
				{
					final Entry entry = data.get(rowIndex);
					
					// Find previous entry end time (for the same funksjon) or activity start time
					Date start = activity.getStartDateTime();
					Function function = (Function)aValue;
					
					for (int i=0;i<data.size()-1;i++)
					{
						Entry dataEntry = data.get(i);
						if (dataEntry.function.equals(function))
							start = dataEntry.end;
					}
					final Date f_start = start;						
					
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// Saved on a worker thread with a count of 1 and the activity end as
							// end time.
							try
							{
								entry.function = (Function)aValue;
								entry.antall = 1;
								entry.start = f_start;
								entry.end = activity.getEndDateTime();
								entry.save();

								SwingUtilities.invokeLater(new Runnable()
								{
									@Override
									public void run()
									{
										// Back on the Swing thread the row, now real, is
										// repainted, and a new blank row is appended at the
										// bottom.
										int index = data.indexOf(entry);
										fireTableRowsUpdated(index, index);
										entry.fireChange();
										
										data.add(new Entry());
										fireTableRowsInserted(data.size()-1, data.size()-1);
										updateTitle();
									}
								});
								// Runs right after scheduling the Swing update, without waiting
								// for it.
								EfestivalCache.getInstance().reloadActivityFunctionActivity();
							}
							catch (DatabaseException e)
							{
								GuiUtil.showError(e);
							}
						}
					}).start();
				}
			}
			else
			{
				switch (columnIndex)
				{
					case 0:
						// A null choice removes a real row from the table at once and deletes its
						// record on a worker thread.
						if (aValue == null)
						{
							final Entry entry = data.remove(rowIndex);
							if (entry != null)
							{
								fireTableRowsDeleted(rowIndex, rowIndex);
								new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										try
										{
											entry.delete();
										}
										catch (DatabaseException e)
										{
											GuiUtil.showError(e);
										}
									}
								}).start();
							}
						}
						else
						{
							// For a saved row, a String choice deletes the record on a worker
							// thread; for an unsaved row it removes the row directly.
							if (aValue instanceof String)
							{
								updateTitle();
								final Entry entry = data.get(rowIndex);
								if (entry.activityFunction != null)
									new Thread(new Runnable()
									{
										@Override
										public void run()
										{
											try
											{
												// Counts persons by function and activity, not by
												// time slot, so any assigned person of this function
												// blocks the deletion, whichever row they came from.
												if (Database.count("select count(*) from aktivitet_person where funksjon_id = ? and aktivitet_id = ?", entry.function.getId(), activity.getId()) > 0)
													GuiUtil.showError("Det er personell knyttet til denne aktiviteten med denne funksjonen", "Kan ikke slette");
												else
												{
													entry.activityFunction.delete();

													SwingUtilities.invokeLater(new Runnable()
													{
														@Override
														public void run()
														{
															// The index is looked up again because rows may have
															// moved while the delete ran.
															int index = data.indexOf(entry);
															data.remove(index);
															fireTableRowsDeleted(index, index);
														}
													});
													EfestivalCache.getInstance().reloadActivityFunctionActivity();
												}
											}
											catch (DatabaseException e)
											{
												GuiUtil.showError(e);
											}
										}
									}).start();
								else
								{
									// Clears pending edits and notifies listeners before the row
									// disappears, so they no longer see changes for it.
									if (data.get(rowIndex).isChanged())
									{
										data.get(rowIndex).clearChanges();
										data.get(rowIndex).fireChange();
									}
									
									fireTableRowsDeleted(rowIndex, rowIndex);
									data.remove(rowIndex);
								}
							}
							else
							{
								// The new function is detected by isChanged against origFunction
								// and written by saveValues.
								data.get(rowIndex).function = (Function)aValue;
								fireTableRowsUpdated(rowIndex, rowIndex);
							}
						}
						break;
					case 1:
						Entry entry = data.get(rowIndex);
						// The value comes from the editor's NumberTextField as a Long.
						entry.antall = (Long)aValue;
						entry.fireChange();
						fireTableRowsUpdated(rowIndex, rowIndex);
						break;
					case 2:
						data.get(rowIndex).start = (Date)aValue;
						data.get(rowIndex).fireChange();
						fireTableRowsUpdated(rowIndex, rowIndex);
						break;
					case 3:
						data.get(rowIndex).end = (Date)aValue;
						data.get(rowIndex).fireChange();
						fireTableRowsUpdated(rowIndex, rowIndex);
						break;
					case 4:
						// The selection from supplierCombo; getValueAt shows its name.
						data.get(rowIndex).supplier = (Supplier)aValue;
						fireTableRowsUpdated(rowIndex, rowIndex);
						break;
				}
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Entry entry = get(rowIndex);
			// Rows without a function, including the blank row, show a placeholder in column 0 and
			// empty strings elsewhere.
			if (entry.function == null)
				return columnIndex == 0 ? "Velg funksjon" : "";
				
			switch (columnIndex)
			{
				case 0:
					return entry.function.getName();
				case 1:
					return entry.antall;
				case 2:
					return entry.start;
				case 3:
					return entry.end;
				case 4:
					return entry.supplier != null ? entry.supplier.getName() : "";
			}
			// Column 5 and any other index have no value.
			return null;
		}

		@Override
		public void objectsRemoved(List<DataObject> objects)
		{
			final List<DataObject> finalObjects = objects;
			// Matching rows are removed on the Swing thread through invokeLater.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					for (int i=0;i<finalObjects.size();i++)
					{
						ActivityFunction removed = (ActivityFunction)finalObjects.get(i);
						for (int j=0;j<data.size();j++)
						{
							Entry entry = data.get(j);
							if (entry.activityFunction != null && entry.activityFunction.equals(removed))
								remove(entry);
						}
					}
				}
			});
		}

		@Override
		public void objectsAdded(List<DataObject> objects)
		{
			final List<DataObject> finalObjects = objects;
			// A record not already shown is inserted just before the blank row with an assigned
			// count of 0; with two real rows plus the blank one (size 3), it goes in at index 2.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					for (int i=0;i<finalObjects.size();i++)
					{
						ActivityFunction added = (ActivityFunction)finalObjects.get(i);
						boolean found = false;
						for (int j=0;j<data.size();j++)
						{
							Entry entry = data.get(j);
							if (entry.activityFunction != null && entry.activityFunction.equals(added))
								found = true;
						}
						if (!found)
							insert(data.size() - 1, new Entry(added, 0));
					}
				}
			});
		}

		@Override
		public void objectsChanged(List<DataObject> objects)
		{
			final List<DataObject> finalObjects = objects;
			// Each matching row takes the record's new values, and its table row is refreshed.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					for (int i=0;i<finalObjects.size();i++)
					{
						ActivityFunction added = (ActivityFunction)finalObjects.get(i);
						for (int j=0;j<data.size();j++)
						{
							Entry entry = data.get(j);
							if (entry.activityFunction != null && entry.activityFunction.equals(added))
							{
								entry.update(added);
								update(entry);
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * When the combo is closed with nothing selected it shows the placeholder, and the list item
	 * at index 0 always shows the remove label, whatever its value.
	 */
	private class ComboRenderer extends DefaultListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			if (value == null && index < 0)
				setText("Velg funksjon");
			else if (index == 0)
				setText("Ta bort funksjon");
			
			return this;
		}
	}
	
	/**
	 * A single editor serves every column; editingColumn records which widget getCellEditorValue
	 * should read.
	 */
	private class Editor implements TableCellEditor, ActionListener
	{
		private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();
		private DXComboBox comboEditor = new DXComboBox();
		private int editingColumn;
		private NumberTextField numberTextField;
		private DateTimeField2 dateTimeField;
		private DXDataObjectComboModel model;
		private DXDataObjectComboModel supplierModel;
		private DXComboBox supplierCombo = new DXComboBox();
		private JButton btnSelectPersonell = new JButton("..");
		
		public Editor()
		{
			numberTextField = new NumberTextField(0L);
			numberTextField.setHorizontalAlignment(SwingConstants.RIGHT);
			dateTimeField = new DateTimeField2();
			
			model = new DXDataObjectComboModel();
			// Only the current partner's active functions, sorted by name.
			model.load(Function.class, "select * from funksjon where partner_id = ? and (funksjon.inaktiv is null or funksjon.inaktiv is false) order by navn", Connection.getInstance().getPartner().getPartnerID());
			comboEditor.setModel(model);

			supplierModel = new DXDataObjectComboModel();
			supplierModel.load(Supplier.class, "select * from leverandor where partner_id = ? and ikke_leverandor is true", Connection.getInstance().getPartner().getPartnerID());
			supplierCombo.setModel(supplierModel);
			// The combos and the button all report to actionPerformed, which stops editing, so a
			// choice commits without pressing Enter.
			supplierCombo.addActionListener(this);
			
			comboEditor.setRenderer(new ComboRenderer());
			comboEditor.addActionListener(this);
			
			btnSelectPersonell.addActionListener(this);
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			editingColumn = column;
			
			switch (column)
			{
				case 0:
					// Real rows preselect their saved function; the blank row starts with none.
					if (row < FunctionRequirementsDetailPanel.this.model.getRowCount() - 1)
					{
						Entry entry = FunctionRequirementsDetailPanel.this.model.get(row);
						Function funksjon = entry.activityFunction.getFunksjon();
						comboEditor.setSelectedItem(funksjon);
					}
					else
						comboEditor.setSelectedItem(null);
					return comboEditor;
				case 1:
					numberTextField.setValue((Long)value);
					// Deferred so the selection happens after the field is shown, letting typed
					// digits replace the old count.
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							numberTextField.selectAll();
						}
					});
					return numberTextField;
				case 2:
				case 3:
					dateTimeField.setDate((Date)value);
					return dateTimeField;
				case 4:
					if (row < FunctionRequirementsDetailPanel.this.model.getRowCount() - 1)
					{
						Entry entry = FunctionRequirementsDetailPanel.this.model.get(row);
						supplierCombo.setSelectedItem(entry.supplier);
					}
					else
						supplierCombo.setSelectedItem(null);
					return supplierCombo;
				default:
					// Column 5 gets the button; its click is handled in actionPerformed.
					return btnSelectPersonell;
			}
		}

		@Override
		public Object getCellEditorValue()
		{
			switch (editingColumn)
			{
				case 0:
					return comboEditor.getSelectedItem();
				case 1:
					return numberTextField.getValue();
				case 2:
				case 3:
					return dateTimeField.getDate();
				case 4:
					return supplierCombo.getSelectedItem();
				default:
					return null;
			}
		}

		@Override
		public boolean isCellEditable(EventObject anEvent)
		{
			return true;
		}

		@Override
		public boolean shouldSelectCell(EventObject anEvent)
		{
			return true;
		}

		@Override
		public boolean stopCellEditing()
		{
			ChangeEvent event = new ChangeEvent(this);
			for (int i=0;i<listeners.size();i++)
			{
				listeners.get(i).editingStopped(event);
			}
	
			return true;
		}

		@Override
		public void cancelCellEditing()
		{
			ChangeEvent event = new ChangeEvent(this);
			for (int i=0;i<listeners.size();i++)
			{
				listeners.get(i).editingCanceled(event);
			}
		}

		@Override
		public void addCellEditorListener(CellEditorListener l)
		{
			listeners.add(l);
		}

		@Override
		public void removeCellEditorListener(CellEditorListener l)
		{
			listeners.remove(l);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == btnSelectPersonell)
			{
				// The row is read from the table's editing row while editing is still active.
				final Entry entry = FunctionRequirementsDetailPanel.this.model.get(table.getEditingRow());
				
				PickPersonDialog dialog = new PickPersonDialog(entry.activityFunction);
				dialog.display();
				final List<Person> persons = dialog.getSelectedPersons();
				// Nothing is inserted when the dialog yields null.
				if (persons != null)
				{
					new RunnableDialog(GuiUtil.getMainFrame(), "Legger til", "Legger til personell", new RunnableTask()
					{
						@Override
						public void run()
						{
							try
							{
								for (int i=0;i<persons.size();i++)
								{
									Person person = persons.get(i);
									Database.execute("insert into aktivitet_person (person_id, aktivitet_id, funksjon_id, tid_fra, tid_til) values (?, ?, ?, ?, ?)", person.getId(), entry.activityFunction.getAktivitet().getId(), entry.activityFunction.getFunksjon().getId(), entry.activityFunction.getFraTid(), entry.activityFunction.getTilTid());
								}
								// One reload after all inserts rather than one per person.
								DatabaseWatcher.getInstance().reload(ActivityPerson.class);
							}
							catch (DatabaseException e)
							{
								GuiUtil.showError(e);
							}
						}
					}, true);
				}
			}
			stopCellEditing();
		}
	}
	
	private void updateTitle()
	{
		window.updateTitle(this);
	}
	
	@Override
	public void cleanup()
	{
		// Releases the two combo models and the table model from the watcher.
		DatabaseWatcher.getInstance().release(editor.model);
		DatabaseWatcher.getInstance().release(editor.supplierModel);
		DatabaseWatcher.getInstance().release(model);
	}
	
	@Override
	public void changed(DataObject object)
	{
	}
	
	@Override
	public boolean isChanged()
	{
		for (int i=0;i<model.getRowCount();i++)
		{
			if (model.get(i).isChanged())
				return true;
		}
		
		return false;
	}

	@Override
	public void clearChanges()
	{
		for (int i=0;i<model.getRowCount();i++)
		{
			model.get(i).clearChanges();
		}
	}
	
	@Override
	public void addChangeListener(ChangeListener listener)
	{
		listeners.add(listener);
	}
	
	@Override
	public void removeChangeListener(ChangeListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public void setEfestivalWindow(EfestivalWindow window)
	{
		this.window = window;
	}
	
	/**
	 * Accepts person drops only; nothing can be dragged out, since the export flavors are empty
	 * and drag returns null.
	 */
	private class DragNDrop extends AbstractDragAndDrop
	{
		private DragNDrop()
		{
			super(new DataFlavor[0], new DataFlavor[]{EfestivalDataFlavors.PERSON_DATA_FLAVOR});
		}

		@Override
		public Object drag(JComponent c, DataFlavor flavor)
		{
			return null;
		}

		@Override
		public boolean drop(Point location, DataFlavor flavor, Object object)
		{
			final Person person = (Person)object;
			int row = GuiUtil.getRowForY(table, location.y);
			// Drops outside the rows or on the blank row are rejected by returning false.
			if (row >= 0 && row < model.getRowCount() - 1)
			{
				final Entry entry = model.get(row);
				new RunnableDialog(GuiUtil.getMainFrame(), "Legger til person", String.format("Legger til %s", person.getName()), new RunnableTask()
				{
					@Override
					public void run()
					{
						try
						{
							List<CalendarActivity> overLapping = ActivityAddSupport.getOverlappingActivities(person, activity);
							// If the person is busy in overlapping activities the user must
							// confirm; any answer but yes aborts.
							if (overLapping != null && overLapping.size() > 0 && JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("%s er opptatt i perioden. Vil du legge til likevel?", person.getName()), "Opptatt", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
								return;

							// If the function must be held and the person lacks it, the user must
							// confirm. On yes the person is also recorded as holding the function,
							// so later drops skip this prompt.
							if (entry.function.mustHave() && Database.count("select count(*) from person_funksjon where person_id = ? and funksjon_id = ?", person.getId(), entry.function.getId()) == 0)
							{
								if (JOptionPane.showConfirmDialog(getDialog(), String.format("%s er innehar ikke funksjonen %s. Vil du fortsette likevel?", person.getName(), entry.function.getName()), "Ikke kvalifisert", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
									return;
								
								Database.execute("insert into person_funksjon (person_id, funksjon_id) values (?,?)", person.getId(), entry.activityFunction.getFunksjon().getId());
							}
							
							// Keyed by person, activity, function and the requirement's start
							// time.
							ActivityPerson activityPerson = DataObject.create(ActivityPerson.class, person.getId(), entry.activityFunction.getAktivitet().getId(), entry.activityFunction.getFunksjon().getId(), entry.activityFunction.getFraTid());
							activityPerson.setTilTid(entry.activityFunction.getTilTid());
							activityPerson.setPerson(person);
							activityPerson.setAktivitet(entry.activityFunction.getAktivitet());
							activityPerson.setFunksjon(entry.activityFunction.getFunksjon());
							activityPerson.save();
							
							DatabaseWatcher.getInstance().reload(ActivityPerson.class);
						}
						catch (DatabaseException e)
						{
							GuiUtil.showError(e);
						}
					}
				}, true);

				// Returns true once the task is handed to RunnableDialog; failures inside it are
				// reported through showError, not through this result.
				return true;
			}
			else
				return false;
		}

		@Override
		public boolean drop(Point location, DataFlavor flavor, List list)
		{
			final List theList = list;
			int row = GuiUtil.getRowForY(table, location.y);
			if (row >= 0 && row < model.getRowCount() - 1)
			{
				final Entry entry = model.get(row);
				new RunnableDialog(GuiUtil.getMainFrame(), "Legger til personell", "Legger til person", new RunnableTask()
				{
					@Override
					public void run()
					{
						try
						{
							// Declining the qualification prompt skips only that person, and the
							// remaining persons are still added.
							for (int i=0;i<theList.size();i++)
							{
								Person person = (Person)theList.get(i);
								
								setMessage(String.format("Legger til %s", person.getName()));
								
								ActivityPerson activityPerson = DataObject.create(ActivityPerson.class, person.getId(), entry.activityFunction.getAktivitet().getId(), entry.activityFunction.getFunksjon().getId(), entry.activityFunction.getFraTid());
		
								if (entry.function.mustHave() && Database.count("select count(*) from person_funksjon where person_id = ? and funksjon_id = ?", person.getId(), entry.function.getId()) == 0)
								{
									if (JOptionPane.showConfirmDialog(getDialog(), String.format("%s er innehar ikke funksjonen %s. Vil du fortsette likevel?", person.getName(), entry.function.getName()), "Ikke kvalifisert", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
										continue;
									
									Database.execute("insert into person_funksjon (person_id, funksjon_id) values (?,?)", person.getId(), entry.activityFunction.getFunksjon().getId());
								}
								
								activityPerson.setTilTid(entry.activityFunction.getTilTid());
								activityPerson.setPerson(person);
								activityPerson.setAktivitet(entry.activityFunction.getAktivitet());
								activityPerson.setFunksjon(entry.activityFunction.getFunksjon());
								activityPerson.save();
							}
							
							// One reload after the whole list is processed.
							DatabaseWatcher.getInstance().reload(ActivityPerson.class);
						}
						catch (DatabaseException e)
						{
							GuiUtil.showError(e);
						}
					}
				}, true);

				return true;
			}
			else
				return false;
		}
	}
}
