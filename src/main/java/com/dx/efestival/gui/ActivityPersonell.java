/*
 * Shows the people booked on festival activities as a table for one selected order, show or
 * activity, and lets the user set their answer status, times and fee. The class given to the
 * constructor fixes the layout: an Activity page hides the show and activity columns, a Show page
 * hides the show column, and any other class shows all nine columns. select loads rows on a
 * background thread and passes them to the Swing thread only if the selection has not changed in
 * the meantime. Cache callbacks and the model's container callbacks then keep the rows current.
 * Edits and status changes save on a background thread and ask DatabaseWatcher to reload
 * ActivityPerson.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.EfestivalCacheListener;
import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXToolbar;
import com.dx.gui.DateTimeField2;
import com.dx.gui.DateTimeRendererPane;
import com.dx.gui.NumberTextField;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.proxies.Proxies;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Listens to the cache for added, removed or changed rows, to table focus and settled selection
 * changes to refresh Proxies, and to the three status check boxes to refilter.
 */
public class ActivityPersonell extends JPanel implements DetailPage, EfestivalCacheListener, FocusListener, ListSelectionListener, ActionListener {

	private Model model;
	private DateFormat dateFormat = SimpleDateFormat.getDateInstance( SimpleDateFormat.SHORT );
	private DateFormat timeFormat = SimpleDateFormat.getTimeInstance( SimpleDateFormat.SHORT );
	/**
	 * Number of visible columns: 7, 8 or 9, set by clazz. The model, renderer and editor shift a
	 * visible index by 9 minus this count (2, 1 or 0) to reach the full nine-column layout.
	 */
	private int columnCount;
	private Class clazz;
	/**
	 * The object last passed to select, or null before the first call. It is compared by identity
	 * to drop stale loads and by equals to filter cache events.
	 */
	private DataObject object;
	private SearchAndSortTable table;
	/**
	 * Popup with the accept and reject actions, built on the first right click that finds a
	 * selected row.
	 */
	private JPopupMenu menu;
	private JCheckBox chkAccepted = new JCheckBox( "Godtatt" );
	private JCheckBox chkRejected = new JCheckBox( "Avslått" );
	private JCheckBox chkNoAnswer = new JCheckBox( "Ikke svart" );

	public ActivityPersonell( Class clazz ) {
		this.clazz = clazz;

		model = new Model();
		// For the status column, the tooltip is the row's reason. The view row under the mouse is
		// turned into a model row with getOrigRow, because sorting and filtering reorder the view.
		table = new SearchAndSortTable( model ) {
			@Override
			public String getToolTipText( MouseEvent event ) {
				int column = GuiUtil.getColumnForX( this, event.getX() );
				if ( column == 0 ) {
					int row = GuiUtil.getRowForY( this, event.getY() );
					return model.get( getOrigRow( row ) ).getReason();
				} else {
					return null;
				}
			}
		};
		ToolTipManager.sharedInstance().registerComponent( table ); // Needed because getToolTipText is overridden
		table.setRenderer( new Renderer() );
		table.addFocusListener( this );
		// Index of the column just before Funksjon; the six shared columns follow it.
		int nextColumn = 0;
		// The table was built while columnCount was still zero, so its columns are created from
		// the model only after the count is set here, before any configureColumn call.
		if ( clazz == Activity.class ) {
			columnCount = 7;
			table.createDefaultColumnsFromModel();
		} else if ( clazz == Show.class ) {
			columnCount = 8;
			table.createDefaultColumnsFromModel();
			table.configureColumn( 1, "Aktivitet", 120 );
			nextColumn = 1;
		} else {
			columnCount = 9;
			table.createDefaultColumnsFromModel();
			table.configureColumn( 1, "Forestilling", 120 );
			table.configureColumn( 2, "Aktivitet", 120 );
			nextColumn = 2;
		}

		EfestivalCache.getInstance().addCacheListener( this );
		table.configureColumn( 0, "", 20 );
		// Example: on a Show page nextColumn is 1, so Funksjon lands at column 2 and Honorar at
		// column 7, the last of its eight columns.
		table.configureColumn( nextColumn + 1, "Funksjon", 120 );
		table.configureColumn( nextColumn + 2, "Fornavn", 120 );
		table.configureColumn( nextColumn + 3, "Etternavn", 120 );
		table.configureColumn( nextColumn + 4, "Fra", 120 );
		table.configureColumn( nextColumn + 5, "Til", 120 );
		table.configureColumn( nextColumn + 6, "Honorar", 80 );

		setLayout( new BorderLayout() );
		add( new StripedScrollPane( table ), BorderLayout.CENTER );

		table.getSelectionModel().addListSelectionListener( this );

		// A right click acts on the current selection and does nothing when no row is selected; it
		// does not select the row under the mouse.
		table.addMouseListener( new MouseAdapter(){
			@Override public void mouseClicked( MouseEvent e ) {
				if ( SwingUtilities.isRightMouseButton( e ) ) {
					if ( table.getSelectedRow() >= 0 ) {
						if ( menu == null ) {
							 menu = new JPopupMenu();
							 menu.add( new ApproveAction( true ) );
							 menu.add( new ApproveAction( false ) );
						}
						menu.show( table, e.getX(), e.getY() );
					}
				}
			}
		} );
		table.addFilter( new CheckBoxFilter() );
		table.setEditor( new Editor() );

		DXToolbar toolbar = new DXToolbar();
		toolbar.add( chkNoAnswer );
		toolbar.add( chkAccepted );
		toolbar.add( chkRejected );
		add( toolbar, BorderLayout.NORTH );
		// Each check box click reruns filtering through actionPerformed.
		chkAccepted.addActionListener( this );
		chkNoAnswer.addActionListener( this );
		chkRejected.addActionListener( this );
	}

	public boolean hasSelection() {
		return table.getSelectedRow() >= 0;
	}

	public boolean validateValues() throws DatabaseException {
		return true;
	}

	@Override
	public String getName() {
		return "Personell";
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	/**
	 * Releases the model from DatabaseWatcher, then queries on a new thread. An Ordre is matched
	 * by ordre_id, a Show by frs_id and an Activity by id, each scoped by the partner ID and
	 * sorted by order, show, activity and function. For any other type no query runs and the
	 * current rows stay.
	 */
	public void select( final DataObject object ) {
		this.object = object;
		DatabaseWatcher.getInstance().release( model );
		new Thread( new Runnable(){
			public void run() {
				try {
					if ( object instanceof Ordre ) {
						// The model is passed to the load as its container; cleanup and the next
						// select release this same model from DatabaseWatcher.
						List<ActivityPerson> list = DataObject.load( ActivityPerson.class, model, ActivityPerson.DEFAULT_SQL + " and akt.ordre_id = ? order by akt.ordre_id, akt.frs_id, akt.id, fun.id", Connection.getInstance().getPartner().getPartnerID(), ((Ordre)object).getOrdreID() );
						applyLoaded( object, list );
					} else if ( object instanceof Show ) {
						List<ActivityPerson> list = DataObject.load( ActivityPerson.class, model, ActivityPerson.DEFAULT_SQL + " and akt.frs_id = ? order by akt.ordre_id, akt.frs_id, akt.id, fun.id", Connection.getInstance().getPartner().getPartnerID(), ((Show)object).getShowID() );
						applyLoaded( object, list );
					} else if ( object instanceof Activity ) {
						List<ActivityPerson> list = DataObject.load( ActivityPerson.class, model, ActivityPerson.DEFAULT_SQL + " and akt.id = ? order by akt.ordre_id, akt.frs_id, akt.id, fun.id", Connection.getInstance().getPartner().getPartnerID(), ((Activity)object).getId() );
						applyLoaded( object, list );
					}
				} catch ( DatabaseException e ) {
					GuiUtil.showError( e );
				}
			}
		} ).start();
	}

	/**
	 * Runs on the Swing thread and keeps the rows only if requested is still the selected object
	 * by identity. If the user picked another object while the query ran, the result is dropped,
	 * so an older, slower load cannot replace a newer one.
	 */
	private void applyLoaded( final DataObject requested, final List<ActivityPerson> list ) {
		SwingUtilities.invokeLater( new Runnable(){
			public void run() {
				if ( requested == object ) {
					model.setData( list );
				}
			}
		} );
	}

	public void saveValues() throws DatabaseException {
	}

	public String getAdditionalInformation() {
		return null;
	}

	public void setEfestivalWindow( EfestivalWindow window ) {
	}

	public void cleanup() {
		DatabaseWatcher.getInstance().release( model );
	}

	public void changed( DataObject object ) {
	}

	public boolean isChanged() {
		return false;
	}

	public void clearChanges() {
	}

	public void addChangeListener( ChangeListener changeListener ) {
	}

	public void removeChangeListener( ChangeListener changeListener ) {
	}

	/**
	 * Walks from parent up through getParent until it reaches null, comparing each node with
	 * equals. A null object never matches, so no row is added before the first select.
	 */
	private boolean isInPath( ActivityTreeNode parent, Object object ) {
		if ( parent == null ) {
			return false;
		} else if ( parent.equals( object ) ) {
			return true;
		}
		return isInPath( parent.getParent(), object );
	}

	public void added( final Object parent, final Object child ) {
		// A child is taken when the selected object is its parent or one of its parent's ancestors.
		// Rows already present are skipped.
		if ( child instanceof ActivityPerson && isInPath( (ActivityTreeNode) parent, object ) ) {
			if ( model.indexOf( (ActivityPerson) child ) < 0 ) {
				model.add((ActivityPerson) child);
			}
		}
	}

	/**
	 * Unlike added, removals and changes apply only when the selected object is the direct parent,
	 * not a further ancestor.
	 */
	public void removed( Object parent, Object child ) {
		if ( object != null && object.equals( parent ) && child instanceof ActivityPerson ) {
			model.remove( (ActivityPerson) child );
		}
	}

	public void changed( Object parent, Object child ) {
		if ( object != null && object.equals( parent ) && child instanceof ActivityPerson ) {
			model.update( (ActivityPerson) child );
		}
	}

	/**
	 * Describes the first selected row, mapped to its model index.
	 */
	public String getDescription() {
		return model.get( table.getOrigSelectedRow() ).toString();
	}

	/**
	 * Focus changes and settled selection changes both ask Proxies to update, so the actions tied
	 * to this page follow its state.
	 */
	public void focusGained( FocusEvent e ) {
		Proxies.getInstance().update();
	}

	public void focusLost( FocusEvent e ) {
		Proxies.getInstance().update();
	}

	public boolean isFocused() {
		return table.hasFocus();
	}

	public void valueChanged( ListSelectionEvent e ) {
		if ( !e.getValueIsAdjusting() ) {
			Proxies.getInstance().update();
		}
	}

	/**
	 * Deletes the selected record on the calling thread. The model row index is taken before the
	 * delete, the row is removed later on the Swing thread, and the cache reload is started after
	 * that removal is queued.
	 */
	public void deleteSelected() throws DatabaseException {
		final int row = table.getOrigSelectedRow();
		ActivityPerson activityPerson = model.get( row );
		activityPerson.delete();
		SwingUtilities.invokeLater( new Runnable(){
			public void run() {
				model.remove( row );
			}
		} );
		EfestivalCache.getInstance().reloadActivityPersons();
	}

	/**
	 * Holds the ActivityPerson rows in load order. The container callbacks run on the Swing thread
	 * and skip rows that are already present or already absent, so repeated notices neither
	 * duplicate nor fail.
	 */
	private class Model extends DXAbstractTableModel<ActivityPerson> implements DataObjectContainer {
		@Override public int getColumnCount() {
			return columnCount;
		}
		/**
		 * Only the last three columns (from, to and fee) are editable. For example, on an Activity
		 * page with 7 columns these are columns 4, 5 and 6.
		 */
		@Override public boolean isCellEditable( int rowIndex, int columnIndex ) {
			return columnIndex >= getColumnCount() - 3;
		}
		/**
		 * Shifts the visible column into the nine-column layout: on an Activity page, column 4
		 * becomes 6 (from), 5 becomes 7 (to) and 6 becomes 8 (fee). The value is set on the row at
		 * once, then saved on a new thread with an ActivityPerson reload, so the table shows the
		 * edit before the save finishes.
		 */
		@Override public void setValueAt( Object aValue, int rowIndex, int columnIndex ) {
			if ( clazz == Show.class ) {
				columnIndex++;
			} else if ( clazz == Activity.class ) {
				columnIndex += 2;
			}
			if ( columnIndex >= 6 ) {
				final ActivityPerson activityPerson = data.get( rowIndex );
				switch ( columnIndex ) {
					case 6: activityPerson.setFraTid( (Date)aValue ); break;
					case 7: activityPerson.setTilTid( (Date)aValue ); break;
					// Column 8 is the fee; the editor must hand back a Long here and a Date for
					// columns 6 and 7.
					default: activityPerson.setFee( (Long)aValue ); break;
				}
				new Thread( new Runnable(){
					public void run() {
						try {
							activityPerson.save();
							DatabaseWatcher.getInstance().reload( ActivityPerson.class );
						} catch ( DatabaseException e ) {
							GuiUtil.showError( e );
						}
					}
				} ).start();
			}
		}
		/**
		 * Column 0, the status, is never shifted; the others move by 9 minus columnCount. On a
		 * Show page, for example, column 1 reads as 2, the activity name.
		 */
		public Object getValueAt( int rowIndex, int columnIndex ) {
			ActivityPerson activityPerson = get( rowIndex );
			if ( columnIndex > 0 ) {
				if ( clazz == Show.class ) {
					columnIndex++;
				} else if ( clazz == Activity.class ) {
					columnIndex += 2;
				}
			}

			switch ( columnIndex ) {
				case 0: return activityPerson.getStatus();
				case 1: return activityPerson.getShowTitle();
				case 2: return isSuppressed( rowIndex, columnIndex ) ? "" : activityPerson.getAktivitet().getNavn();
				case 3: return isSuppressed( rowIndex, columnIndex ) ? "" : activityPerson.getFunksjon().getName();
				case 4: return activityPerson.getPerson().getFirstName();
				case 5: return activityPerson.getPerson().getLastName();
				case 6: return activityPerson.getFraTid();
				case 7: return activityPerson.getTilTid();
				default: return activityPerson.getFee();
			}
		}

		private boolean isSuppressed( int row, int col ) {
			if ( row == 0 ) {
				return false;
			}
			if ( col > 1 ) {
				return false;
			}
			ActivityPerson prev = get( row - 1 );
			ActivityPerson curr = get( row );
			switch ( col ) {
				case 1: if ( !prev.getFunksjon().equals( curr.getFunksjon() ) ) {
							return false;
						}
				case 0: return prev.getAktivitet().equals( curr.getAktivitet() );
			}
			return false;
		}
		/**
		 * Clears and refills on the Swing thread, replacing all rows in one step.
		 */
		public void setData( final List<ActivityPerson> list ) {
			SwingUtilities.invokeLater( new Runnable(){
				public void run() {
					clear();
					addAll( list );
				}
			} );
		}
		public void objectsRemoved( final List<DataObject> objects ) {
			SwingUtilities.invokeLater( new Runnable(){
				public void run() {
					for ( int i = 0; i < objects.size(); i++ ) {
						ActivityPerson activityPerson = (ActivityPerson)objects.get(i);
						if ( data.contains( activityPerson ) ) {
							remove( activityPerson );
						}
					}
				}
			} );
		}
		public void objectsAdded( final List<DataObject> objects ) {
			SwingUtilities.invokeLater( new Runnable(){
				public void run() {
					for ( int i = 0; i < objects.size(); i++ ) {
						ActivityPerson activityPerson = (ActivityPerson)objects.get(i);
						if ( !data.contains( activityPerson ) ) {
							add( activityPerson );
						}
					}
				}
			} );
		}
		/**
		 * Copies the new values into the instance the table already holds, keeping its identity,
		 * then refreshes that row.
		 */
		public void objectsChanged( final List<DataObject> objects ) {
			SwingUtilities.invokeLater( new Runnable(){
				public void run() {
					for ( int i = 0; i < objects.size(); i++ ) {
						ActivityPerson activityPerson = (ActivityPerson)objects.get(i);
						int index = data.indexOf( activityPerson );
						if ( index >= 0 ) {
							data.get( index ).update( activityPerson );
							update( activityPerson );
						}
					}
				}
			} );
		}
	}

	/**
	 * Maps columns the same way as getValueAt, so column 8 is always the fee whatever the page
	 * type.
	 */
	private class Renderer extends DefaultTableCellRenderer {
		private DateTimeRendererPane dateTimeRendererPane = new DateTimeRendererPane();
		@Override
		public Component getTableCellRendererComponent( JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column ) {
			super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
			if ( column > 0 ) {
				if ( clazz == Show.class ) {
					column++;
				} else if ( clazz == Activity.class ) {
					column += 2;
				}
			}
			if ( column == 8 ) {
				// A fee of zero shows as an empty cell rather than 0.
				if ( (Long)value == 0 ) {
					setText( "" ); // Ikke null
				}
				setHorizontalAlignment( SwingConstants.RIGHT );
			} else {
				setHorizontalAlignment( SwingConstants.LEFT );
			}

			Component cmp = this;
			// Date cells are drawn by the shared DateTimeRendererPane instead of this label, and
			// the colors below are then set on that pane.
			if ( value instanceof Date ) {
				cmp = dateTimeRendererPane;
				dateTimeRendererPane.setDateTime( (Date)value );
			}
			// Status cells are color blocks without text: unconfirmed is yellow, yes is green and
			// no is red, and their color stays the same when selected. A null status falls through
			// to the normal selected or white coloring.
			if ( column == 0 && value != null ) {
				setText( "" );
				ActivityPerson.Status status = (ActivityPerson.Status)value;
				switch ( status ) {
					case ubekreftet: setBackground( Color.yellow ); break;
					case ja: setBackground( Color.green ); break;
					case nei: setBackground( Color.red ); break;
				}
			} else if ( isSelected ) {
				cmp.setBackground( table.getSelectionBackground() );
				cmp.setForeground( table.getSelectionForeground() );
			} else {
				cmp.setBackground( Color.white );
				cmp.setForeground( table.getForeground() );
			}
			return cmp;
		}
	}

	/**
	 * One instance per direction; each instance listens to the selection itself to keep its
	 * enabled state current.
	 */
	private class ApproveAction extends GenericAction implements ListSelectionListener {
		private boolean approve;
		private ApproveAction( boolean approve ) {
			super ( approve ? "Godta" : "Avslå",
					 approve ? "Godta deltakelse" : "Avslå deltakelse",
					 approve ? ImageLoader.loadImageIcon( "dx", "ok.png" ) : ImageLoader.loadImageIcon( "dx", "error.png" )
					);
			this.approve = approve;
			updateEnabled();
			table.getSelectionModel().addListSelectionListener( this );
		}

		@Override
		public void actionPerformed( ActionEvent e ) {
			// The row is resolved on the Swing thread before the worker starts, so a later
			// selection change does not redirect it. The worker then sets status ja or nei, saves,
			// and reloads ActivityPerson.
			final ActivityPerson activityPerson = model.get( table.getOrigSelectedRow() );
			new Thread( new Runnable(){ public void run() {
				ActivityPerson.Status status = approve ? ActivityPerson.Status.ja : ActivityPerson.Status.nei;
				activityPerson.setStatus( status );
				try {
					activityPerson.save();
					DatabaseWatcher.getInstance().reload( ActivityPerson.class );
				} catch ( DatabaseException e ) {
					GuiUtil.showError( e );
				}
			} } ).start();
		}
		public void valueChanged( ListSelectionEvent e ) {
			if ( !e.getValueIsAdjusting() ) {
				updateEnabled();
			}
		}
		/**
		 * Disabled when nothing is selected. Approving is allowed for any selected row; rejecting
		 * is allowed only when the row already has a non-null status.
		 */
		private void updateEnabled() {
			setEnabled( false );
			if ( table.getSelectedRow() >= 0 ) {
				ActivityPerson activityPerson = model.get( table.getOrigSelectedRow() );
				if ( activityPerson.getStatus() != null || approve ) {
					setEnabled( true );
				}
			}
		}
	}

	/**
	 * With no box checked, every row passes; otherwise a row passes if its status matches any
	 * checked box. For example, with Godtatt and Avslått checked, ja and nei rows show and
	 * ubekreftet rows are hidden. A row with a null status is hidden whenever any box is checked.
	 */
	private class CheckBoxFilter implements TableSearchFilter {
		public boolean matches( int row, SearchAndSortTableModel model ) {
			// The outer model is named explicitly because the parameter named model shadows it.
			ActivityPerson activityPerson = ActivityPersonell.this.model.get( row );
			if ( !chkAccepted.isSelected() && !chkNoAnswer.isSelected() && !chkRejected.isSelected() ) {
				return true;
			}
			boolean match = false;
			if ( chkAccepted.isSelected() ) {
				match |= activityPerson.getStatus() == ActivityPerson.Status.ja;
			}
			if ( chkNoAnswer.isSelected() ) {
				match |= activityPerson.getStatus() == ActivityPerson.Status.ubekreftet;
			}
			if ( chkRejected.isSelected() ) {
				match |= activityPerson.getStatus() == ActivityPerson.Status.nei;
			}
			return match;
		}
	}

	public void actionPerformed( ActionEvent e ) {
		table.updateFiltering();
	}

	/**
	 * Maps each selected view row to its model row, so the list follows the order of the view.
	 */
	public List<ActivityPerson> getSelected() {
		ArrayList<ActivityPerson> list = new ArrayList<ActivityPerson>();
		int[] rows = table.getSelectedRows();
		for ( int i = 0; i < rows.length; i++ ) {
			list.add( model.get( table.getOrigRow( rows[i] ) ) );
		}
		return list;
	}

	private class Editor extends AbstractTableCellEditor {
		private DateTimeField2 dateTimeField = new DateTimeField2();
		private NumberTextField nbrField = new NumberTextField( NumberTextField.LONG );
		/**
		 * The last column opened, after shifting; getCellEditorValue uses it to choose which field
		 * to read.
		 */
		private int lastEditedColunm;

		private Editor() {
			nbrField.setHorizontalAlignment( SwingConstants.RIGHT );
		}

		/**
		 * Shifts the column like setValueAt. Only editable columns reach this method, so after the
		 * shift it is 6, 7 or the fee column. Columns 6 and 7 share one date field, loaded from
		 * the row's from or to time.
		 */
		public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ) {
			if ( clazz == Show.class ) {
				column++;
			} else if ( clazz == Activity.class ) {
				column += 2;
			}

			lastEditedColunm = column;
			ActivityPerson activityPerson = model.get( ActivityPersonell.this.table.getOrigRow( row ) );
			switch( column ) {
				case 6: dateTimeField.setDate( activityPerson.getFraTid() );
						return dateTimeField;
				case 7: dateTimeField.setDate( activityPerson.getTilTid() );
						return dateTimeField;
			}

			nbrField.setValue( activityPerson.getFee() );
			// selectAll is deferred until after the current event, once the field is in place, so
			// that typing replaces the old fee.
			SwingUtilities.invokeLater( new Runnable(){ public void run() { nbrField.selectAll(); } } );
			return nbrField;
		}
		public Object getCellEditorValue() {
			switch( lastEditedColunm ) {
				case 6:
				case 7: return dateTimeField.getDate();
			}
			return nbrField.getValue();
		}
		/**
		 * Any event, including a single click, starts editing; the model's isCellEditable decides
		 * which columns can be edited.
		 */
		public boolean isCellEditable( EventObject anEvent ) {
			return true;
		}
		/**
		 * Returning false keeps the clicked cell from becoming the selection when editing starts.
		 */
		public boolean shouldSelectCell( EventObject anEvent ) {
			return false;
		}
	}
}
