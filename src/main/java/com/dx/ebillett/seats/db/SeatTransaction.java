/*
 * Static helpers that change the status of seats for one show in sete_salg inside a manual-commit
 * transaction and record changes in sete_log. lockSeats moves seats to a new status only when
 * every listed seat is in one of the allowed previous statuses, and returns false otherwise.
 * unlockSeats sets seats available with no check. Both drop excepted seats first, build the same
 * id-list where clause and restore auto-commit in a finally block. Log entries carry the user
 * taken from the current access token.
 */
package com.dx.ebillett.seats.db;

import com.dx.common.ThreadLocalMap;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatLog;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seats.SeatStatus;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class SeatTransaction {
	public static boolean lockSeats(List<Seat> seats, long show_id, SeatStatus newStatus, List<Seat> exceptions) 
			throws SQLException, DatabaseException {
		// Defaults the allowed previous status to AVAILABLE, so only free seats can be moved.
		return lockSeats(seats, show_id, newStatus, exceptions, SeatStatus.AVAILABLE);
	}

	public static void unlockSeats(List<Seat> seats, long show_id, List<Seat> exceptions, boolean expecedLocked) 
			throws SQLException, DatabaseException {
		
		if (seats != null && seats.size() > 0) {
			if (exceptions != null && exceptions.size() > 0) {
				// The list is copied before removeAll so the caller's list is left unchanged.
				seats = new ArrayList<>(seats);
				
				seats.removeAll(exceptions);
			}
			
			// If every seat was an exception, no connection is opened.
			if (seats.size() > 0) {
				Connection con = null;
				Statement statement = null;
				
				try {
					con = Database.obtainConnection();
					con.setAutoCommit(false);
					statement = con.createStatement();
				
					// For show 12 and seats 4 and 7 the clause becomes " show_id = 12 and sete_id
					// in (4,7)".
					StringBuffer where = 
						new StringBuffer(" show_id = ").append(show_id).append(" and sete_id in (");
					
					for (int i = 0; i < seats.size(); i++) {
						Seat s = seats.get(i);
						
						where.append(s.getId());
						
						if (i < seats.size() - 1) {
							where.append(",");
						}
					}
					
					where.append(")");
					
					con.setSavepoint();
					
					statement.execute("update sete_salg set status = " +
							SoldSeat.mapStatus(SeatStatus.AVAILABLE) +" where " + where.toString());
	
					// A log entry is written only when the seats were not expected to be merely
					// locked.
					if (!expecedLocked) {
						for (int i = 0; i < seats.size(); i++) {
							Seat s = seats.get(i);
	
							DataObject.create(SeatLog.class, show_id, s.getId(), 
									SeatStatus.AVAILABLE, getUsername());
						}
					}
					
					con.commit();				
				} finally {
					if (con != null) {
						resetConnection(con, statement);
					}
				}
			}
		}
	}

	/**
	 * The application-wide connection's token wins; the token stored for the current thread is the
	 * fallback, and null is returned when neither exists.
	 */
	private static String getUsername() {
		AccessToken at = com.dx.ebillett.connection.Connection.getInstance().getAccessToken();
		
		if (at != null) {
			return at.getUsername();
		}
		
		at = ThreadLocalMap.get(AccessToken.class);
		
		if (at != null) {
			return at.getUsername();
		}
		
		return null;
	}

	/**
	 * If auto-commit cannot be restored, the connection is destroyed rather than returned for
	 * reuse.
	 */
	private static void resetConnection(Connection con, Statement statement) {
		try {
			con.setAutoCommit(true);
			
			if (statement != null) {
				Database.release(statement);
			}
		} catch (SQLException e) {
			Database.destroy(con);
		}
	}

	private static void resetConnection(Connection con, ResultSet rs) {
		try {
			con.setAutoCommit(true);
			
			if (rs != null) {
				Database.releaseConnection(con);
			}
		} catch (SQLException e) {
			Database.destroy(con);
		}
	}
	
	public static void main(String[] args) throws DatabaseException, SQLException {
	}
	
	public static boolean lockSeats(List<Seat> seats, long show_id, 
			SeatStatus newStatus, List<Seat> exceptions, SeatStatus... previousStatuses) 
					throws SQLException, DatabaseException {
		
		if (seats != null && seats.size() > 0) {
			if (exceptions != null && exceptions.size() > 0) {
				seats = new ArrayList<>(seats);
				
				seats.removeAll(exceptions);
			}
			
			if (seats.size() > 0) {
				Connection con = null;
				ResultSet rs = null;
				ResultSet seatLogRs = null;
				
				try {
					con = Database.obtainConnection();
					con.setAutoCommit(false);
					Statement statement = con.createStatement();
				
					StringBuffer where = 
						new StringBuffer(" show_id = ").append(show_id).append(" and sete_id in (");
					
					for (int i = 0; i < seats.size(); i++) {
						Seat s = seats.get(i);
						
						where.append(s.getId());
						
						if (i < seats.size() - 1) {
							where.append(",");
						}
					}
					
					where.append(")");
					
					con.setSavepoint();
					
					// For the single default AVAILABLE status this yields one mapped code in
					// parentheses.
					StringBuffer whereStatus = new StringBuffer("(");
					
					for (int i = 0; i < previousStatuses.length; i++) {
						whereStatus.append(SoldSeat.mapStatus(previousStatuses[i]));
						
						if (i < previousStatuses.length - 1) {
							whereStatus.append(",");
						}
					}
					
					whereStatus.append(")");
					
					// Every target row is written inside the still-open transaction before the
					// status check and the final update.
					statement.execute("update sete_salg set flag=flag+1 where  " +
							where.toString());
	
					// Counts targeted rows whose status is outside the allowed set. Seat ids with
					// no row in sete_salg are not counted.
					rs = statement.executeQuery("select count(*) from sete_salg where " +
						"status not in " + whereStatus.toString() + " and " + where.toString());
					rs.next();
					
					if (rs.getInt(1) == 0) {						
						// Locking from a status other than SOLD also requires that each seat's
						// newest log entry says AVAILABLE. Seats with no log rows pass this check.
						if (newStatus == SeatStatus.LOCKED && 
								previousStatuses[0] != SeatStatus.SOLD) {
							long lastId = -1;
							
							// the newest log entry of every seat must say it is available
							seatLogRs = Database.query("select sete_id, status from sete_log " +
								"where " + where.toString() + " order by sete_id, id desc");

							while (seatLogRs.next()) {
								long id = seatLogRs.getLong(1);
								
								// Rows are ordered by seat id and then by newest log id, so the
								// first row seen for each seat is its latest entry.
								if (id != lastId) {
									lastId = id;
	
									int status = seatLogRs.getInt(2);
									
									if (status != SoldSeat.mapStatus(SeatStatus.AVAILABLE)) {
										return false;
									}
								}
							}
							
							Database.release(seatLogRs);
							seatLogRs = null;
						}
						
						statement.execute("update sete_salg set status = " +
								SoldSeat.mapStatus(newStatus) +", time = now() where " + 
								where.toString());
	
						// Log entries are written only after the status change has been committed.
						con.commit();
						
						switch (newStatus) {
							case RESERVED:
							case SOLD:
							case REMOVED:
							case AVAILABLE:
								for (int i = 0; i < seats.size(); i++) {
									Seat s = seats.get(i);
			
									DataObject.create(SeatLog.class, show_id, s.getId(), 
											newStatus, getUsername());
								}
								break;
							// A lock logs nothing, except when it moves a sold seat back: the log
							// then records the seat as available.
							case LOCKED:
								if (previousStatuses != null && previousStatuses.length > 0 &&
										previousStatuses[0] == SeatStatus.SOLD) {
									for (int i = 0; i < seats.size(); i++) {
										Seat s = seats.get(i);
				
										DataObject.create(SeatLog.class, show_id, s.getId(), 
												SeatStatus.AVAILABLE, getUsername());
									}
								}
								break;
						}
						
						return true;						
					} else {
						// Any seat outside the allowed statuses undoes the flag update, and no
						// seat changes.
						con.rollback();
						
						return false;
					}				
				} finally {
					Database.release(seatLogRs);

					if (con != null) {
						resetConnection(con, rs);
					}
				}
			}
		}
		
		// A null or empty list, or one with every seat excepted, counts as success and touches no
		// data.
		return true;
	}
}
