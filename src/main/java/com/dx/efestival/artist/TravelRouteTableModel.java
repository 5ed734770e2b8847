/*
 * Holds the travel route details of one artist or person as a table model with two sections,
 * arrivals and then departures. Each section has a title row, and row 0 is left for the column
 * titles. The select methods fetch rows with SQL on a background thread and apply them on the
 * Swing event thread. A token in currentLoad makes results from an older select be dropped.
 * DataObjectContainer callbacks and the add, delete and remove methods keep the two lists and the
 * row events in step, using the same row arithmetic as indexOf and get.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Person;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class TravelRouteTableModel extends AbstractTableModel  implements DataObjectContainer {
	
	private ArrayList<TravelRouteDetail> departures = new ArrayList<TravelRouteDetail>();
	
	private ArrayList<TravelRouteDetail> arrivals = new ArrayList<TravelRouteDetail>();
	
	private DateFormat dateFormat = SimpleDateFormat.getDateInstance( SimpleDateFormat.SHORT );
	
	private DateFormat timeFormat = SimpleDateFormat.getTimeInstance( SimpleDateFormat.SHORT );
	
	/**
	 * Token of the latest select; each background load compares its own token against it before
	 * touching the lists.
	 */
	private volatile Object currentLoad;
	
	public int getRowCount() {
		// Three fixed rows: the column title row and the two section title rows. For 2 arrivals
		// and 1 departure this gives 6 rows: 0 titles, 1 "Ankomst", 2–3 arrivals, 4 "Avgang", 5
		// departure.
		return 3 + departures.size() + arrivals.size();
	}

	public int getColumnCount() {
		return 7;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		switch (rowIndex) {
		  // Row 0 has no values; TableHeaderRenderer draws the column titles there.
		  case 0:
			  return null;
		  case 1:
			  return "Ankomst";
		  default: {
			  TravelRouteDetail detail;
			  // Rows from 2 up to 2 + arrivals.size() - 1 are arrivals. The next row is the
			  // "Avgang" title, and the departures follow it, so row 5 with 2 arrivals is
			  // departures.get(5 - 2 - 3) = departures.get(0).
			  if (rowIndex - 2 < arrivals.size())
				detail = arrivals.get( rowIndex - 2 );
			  else if (rowIndex == arrivals.size() + 2)
				return "Avgang";
			  else
				detail = departures.get( rowIndex - arrivals.size() - 3 );
		      Date departure = detail.getDeparture();
			  switch (columnIndex) {
			    case 0:
				  // The date and time columns show the departure moment, and empty text when it is
				  // not set.
				  return departure == null ? "" : dateFormat.format( departure );
			    case 1:
			      return departure == null ? "" : timeFormat.format( departure );
			    case 2:
				  return detail.getFrom();
				case 3:
				  Date arrival = detail.getArrival();
				  return arrival == null ? "" : timeFormat.format(arrival);
				case 4:
				  return detail.getTo();
				case 5:
				  return detail.getRouteNumber();
				default:
					return detail.getNote();
			  }
		  }
		}
	}
	
	/**
	 * Rows 1 and arrivals.size() + 2 are the "Ankomst" and "Avgang" titles; they shift down as
	 * arrivals are added.
	 */
	public boolean isHeaderRow(int row) {
		return row == 1 || row == arrivals.size() + 2;
	}
	
	public int getDepartures() {
		return departures.size();
	}
	
	public int getArrivals() {
		return arrivals.size();
	}
	
	/**
	 * The last entry in load and add order; null when that section is empty.
	 */
	public TravelRouteDetail getLast(TravelRouteDetail.Type type) {
		if (type == TravelRouteDetail.Type.ankomst)
		  return arrivals.size() == 0 ? null : arrivals.get( arrivals.size() - 1);
		else
		  return departures.size() == 0 ? null : departures.get( departures.size() - 1);
	}

	public void select(final Person person) {
        // A fresh token per call marks this load as the current one, so any earlier load still
        // running discards its results.
        final Object load = new Object();
        currentLoad = load;
        DatabaseWatcher.getInstance().release(this);	    
        // The clear is queued before the load's result runnable, and the event queue runs them in
        // that order, so old rows are gone before new ones arrive.
        SwingUtilities.invokeLater( new Runnable() {
          public void run() {
            clear();
          }
        });
	    // With no person or no open project, nothing is loaded and the table keeps only its three
	    // fixed rows.
	    if (person != null && ProjectSelectionManager.getInstance().isProjectOpen()) (new Thread( new Runnable() {
		  public void run() {
			try {
              // Fetches all route details linked to the person in the selected project's routes,
              // ordered by tidspunkt_fra, so each section lists them in that order.
              final List<TravelRouteDetail> details = DataObject.load(TravelRouteDetail.class, TravelRouteTableModel.this, "select reiserute_detalj.* from reiserute_detalj, reiserute, reiserute_person where reiserute_person.person_id = ? and reiserute_person.reiserute_id = reiserute.id and reiserute.prosjekt_id = ? and reiserute.id = reiserute_detalj.reiserute_id order by tidspunkt_fra", new Object[] {person.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID()} );
			  SwingUtilities.invokeLater( new Runnable() {
				public void run() {
				  // A newer select has started since this load began, so these results are
				  // dropped.
				  if (load != currentLoad)
				    return;
				  for (int i = 0; i < details.size(); ++i) {
				    TravelRouteDetail detail = details.get(i);
				    if (detail.getType() == TravelRouteDetail.Type.ankomst)
				      arrivals.add(detail);
				    else
					  departures.add(detail);
				  } 
				  fireTableRowsInserted(2, 2 + arrivals.size());
				  fireTableRowsInserted(3 + arrivals.size(), 3 + arrivals.size() + departures.size());
	            }
	          });
			}
			catch (DatabaseException e) {
		      GuiUtil.showError(e);
			}
		  }
	    } )).start();
	}

	/**
	 * Works the same way as select(Person), but the query joins through reiserute_artist on the
	 * artist id.
	 */
	public void select(final Artist artist) {
        final Object load = new Object();
        currentLoad = load;
        DatabaseWatcher.getInstance().release(this);	    
        SwingUtilities.invokeLater( new Runnable() {
          public void run() {
            clear();
          }
        });
	    if (artist != null && ProjectSelectionManager.getInstance().isProjectOpen()) (new Thread( new Runnable() {
		  public void run() {
			try {
              final List<TravelRouteDetail> details = DataObject.load(TravelRouteDetail.class, TravelRouteTableModel.this, "select reiserute_detalj.* from reiserute_detalj, reiserute, reiserute_artist where reiserute_artist.artist_id = ? and reiserute_artist.reiserute_id = reiserute.id and reiserute.prosjekt_id = ? and reiserute.id = reiserute_detalj.reiserute_id order by tidspunkt_fra", new Object[] {artist.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID()} );
			  SwingUtilities.invokeLater( new Runnable() {
				public void run() {
				  if (load != currentLoad)
				    return;
				  for (int i = 0; i < details.size(); ++i) {
				    TravelRouteDetail detail = details.get(i);
				    if (detail.getType() == TravelRouteDetail.Type.ankomst)
				      arrivals.add(detail);
				    else
					  departures.add(detail);
				  } 
				  fireTableRowsInserted(2, 2 + arrivals.size());
				  fireTableRowsInserted(3 + arrivals.size(), 3 + arrivals.size() + departures.size());
	            }
	          });
			}
			catch (DatabaseException e) {
		      GuiUtil.showError(e);
			}
		  }
	    } )).start();
	}

	public void clear() {
		// Departures are removed first, while arrSize still gives their row positions; removing
		// the bottom block first also leaves the arrival rows at the positions the second event
		// names.
		if (getRowCount() > 3 ) {
		  int depSize = departures.size();
		  int arrSize = arrivals.size();
		  departures.clear();
		  // With 2 arrivals and 1 departure this deletes row 5, then rows 2 to 3.
		  fireTableRowsDeleted(arrSize + 3, arrSize + depSize + 2);
		  arrivals.clear();
		  fireTableRowsDeleted(2, arrSize + 1);
		}
	}

	/**
	 * The watcher's callbacks are moved onto the event thread, and objects not shown here (index
	 * -1) are ignored.
	 */
	public void objectsRemoved(final List<DataObject> objects) {
      SwingUtilities.invokeLater( new Runnable() {
        public void run() {
          for (int i = 0; i < objects.size(); ++i) {
		    TravelRouteDetail detail = (TravelRouteDetail)objects.get(i);
		    int index = indexOf(detail);
		    if (index >= 0)
		      remove(index);
		  }
        }
      });
	}
	
	/**
	 * Finds the table row of a detail by List.indexOf, so equals decides the match; an arrival at
	 * list position i is row i + 2, and a departure at position i is row i + arrivals.size() + 3.
	 */
	private int indexOf(TravelRouteDetail detail) {
      if (detail.getType() == TravelRouteDetail.Type.ankomst) {
        int i = arrivals.indexOf(detail);
        return i < 0 ? -1 : i + 2;
      } else {
        int i = departures.indexOf(detail);
        return i < 0 ? -1 : i + arrivals.size() + 3;
      }
	}

	public void objectsAdded(final List<DataObject> objects) {
      // Each object goes through add, so one already listed is skipped rather than shown twice.
      SwingUtilities.invokeLater( new Runnable() {
        public void run() {
          for (int i = 0; i < objects.size(); ++i) {
		    TravelRouteDetail detail = (TravelRouteDetail)objects.get(i);
		    add(detail);
		  }
        }
      });
	}
	
	public void objectsChanged(final List<DataObject> objects) {
      SwingUtilities.invokeLater( new Runnable() {
        public void run() {
          for (int i = 0; i < objects.size(); ++i) {
		    TravelRouteDetail detail = (TravelRouteDetail)objects.get(i);
		    // Only rows that are shown are repainted; a changed detail keeps its section and
		    // position.
		    int index = indexOf(detail);
		    if (index >= 0)
		      fireTableRowsUpdated(index, index);
		  }
        }
      });
	}

	/**
	 * The row must be a detail row; rows 0 and 1 would give a negative list index, and the title
	 * row between the sections is read as the arrival just past the end.
	 */
	public TravelRouteDetail get(int selectedRow) {
		if (selectedRow < 0)
	      return null;
	    if (selectedRow > arrivals.size() + 2)
	      return departures.get(selectedRow - arrivals.size() - 3);
	    else
		  return arrivals.get(selectedRow - 2);
	}

	/**
	 * Appends at the end of its section unless an equal detail is there already, and returns the
	 * new row index or -1.
	 */
	public int add(TravelRouteDetail travelRouteDetail) {
	    if (travelRouteDetail.getType() == TravelRouteDetail.Type.ankomst && !arrivals.contains(travelRouteDetail)) {
	      arrivals.add(travelRouteDetail);
	      // With 3 arrivals after the add, the new arrival is row 4; the "Avgang" title and the
	      // departures all move down one row.
	      int index = 2 + arrivals.size() - 1;
	      fireTableRowsInserted(index, index);
	      return index;
	    }
	    if (travelRouteDetail.getType() == TravelRouteDetail.Type.avgang && !departures.contains(travelRouteDetail)) {
	      departures.add(travelRouteDetail);
	      // With 2 arrivals and 2 departures after the add, the new departure is row 3 + 2 + 2 - 1
	      // = 6.
	      int index = 3 + arrivals.size() + departures.size() - 1;
	      fireTableRowsInserted(index, index);
	      return index;
	    }
	    return -1;
	}

	/**
	 * The detail is taken from the row now, before the thread starts, so a later change to the
	 * rows cannot change which detail is deleted.
	 */
	public void delete(final int selectedRow) {
		if (selectedRow < 0)
		  return;
		
		final TravelRouteDetail routeDetail = get(selectedRow);
		
	    (new Thread( new Runnable() {
		  public void run() {
			try {
	          routeDetail.delete();
	          SwingUtilities.invokeLater( new Runnable() {
	            public void run() {
	    	      // The row is looked up again, because rows may have moved while the database
	    	      // call ran; remove ignores -1 if the detail is already gone.
	    	      remove(indexOf(routeDetail));
	            }
	          } );
			}
			catch (DatabaseException e) {
			  GuiUtil.showError(e);
			}
		  }
	    } )).start();		
		
	}
	
	/**
	 * Uses the same split as get: rows above the "Avgang" title are arrivals, and rows below it
	 * are departures.
	 */
	private void remove(int row) {
        if (row >= 0) {
          if (row > arrivals.size() + 2)
            departures.remove(row - arrivals.size() - 3);
          else
    	    arrivals.remove(row - 2);
  	      fireTableRowsDeleted(row, row);
        }
	}
}
