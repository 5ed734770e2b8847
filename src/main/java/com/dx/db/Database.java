/*
 * Keeps named database definitions in a static map and gives each thread a lazily opened, reused
 * JDBC connection per database. execute, query, count and the other helpers get that connection
 * through Source.connection and bind the arguments. They turn SQLExceptions into a
 * DatabaseException through fail, which also drops lost connections. execute and count accept a
 * connection name before the SQL; query and the remaining helpers always use the default database.
 * A result set from query keeps its statement open until release is called.
 */
package com.dx.db;

import com.dx.common.Logger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs SQL against the databases set up with initialize. Each thread gets its own connection to
 * each database, opened on first use and kept while the thread lives, so a thread's statements
 * (also those inside obtainConnection/releaseConnection) share one session.
 */
public final class Database {

	/**
	 * Key of the database set up without a name.
	 */
	private static final String DEFAULT = "";
	/** A connection unused this long is checked before it is handed out again. */
	private static final long IDLE_CHECK_MS = 60000;

	/**
	 * Guarded by synchronizing on the map itself; each Source guards its own connection maps.
	 */
	private static final Map<String, Source> sources = new HashMap<String, Source>();
	/**
	 * volatile, so a change made by setCloseResultSet is seen by all threads.
	 */
	private static volatile boolean closeResultSet = true;

	private Database() {
	}

	public static void initialize(String driver, String url) {
		initialize(driver, url, null, null, null);
	}

	public static void initialize(String driver, String url, String user, String password) {
		initialize(driver, url, user, password, null);
	}

	/**
	 * Sets up the database named name (null: the default one). Connections are opened on first
	 * use, so a wrong driver or address shows up as a DatabaseException then.
	 */
	public static void initialize(String driver, String url, String user, String password, String name) {
		Source old;
		synchronized (sources) {
			// A name set up again replaces its Source, and the old Source's connections are closed
			// outside the lock.
			old = sources.put(name == null ? DEFAULT : name, new Source(driver, url, user, password));
		}
		if (old != null) {
			old.closeAll();
		}
	}

	/**
	 * When false, release leaves closing the result set to its statement (for drivers that fail
	 * on an explicit close).
	 */
	public static void setCloseResultSet(boolean close) {
		closeResultSet = close;
	}

	/**
	 * Runs an insert, update or delete. Returns the key the database generated, else the number
	 * of rows changed. Called as execute(name, new Object[] {sql, args...}) with the name of a
	 * connection set up by initialize, it runs sql there.
	 */
	public static long execute(String sql, Object... args) throws DatabaseException {
		// Example: execute("stats", new Object[] {"delete from t where id = ?", 5}) runs on the
		// stats connection with 5 bound; if no connection is named stats, route uses the default
		// one with the arguments as given.
		Target target = route(sql, args);
		Source source = target.source;
		sql = target.sql;
		Connection con = source.connection();
		// Generated keys are asked for on every statement, so an insert into an auto-increment
		// table returns the new key and other writes fall back to the row count.
		try (PreparedStatement statement = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			bind(statement, target.args);
			int rows = statement.executeUpdate();
			try (ResultSet keys = statement.getGeneratedKeys()) {
				if (keys.next()) {
					return keys.getLong(1);
				}
			}
			return rows;
		} catch (SQLException e) {
			throw fail(source, con, e, sql);
		}
	}

	/**
	 * Runs a select. The result set must be handed to release(ResultSet) when read.
	 */
	public static ResultSet query(String sql, Object... args) throws DatabaseException {
		// Unlike execute and count, no connection name is looked for here.
		return query(source(DEFAULT), sql, args);
	}

	static ResultSet query(String name, String sql, Object[] args) throws DatabaseException {
		return query(source(name == null ? DEFAULT : name), sql, args);
	}

	private static ResultSet query(Source source, String sql, Object[] args) throws DatabaseException {
		Connection con = source.connection();
		PreparedStatement statement = null;
		try {
			statement = con.prepareStatement(sql);
			bind(statement, args);
			return statement.executeQuery();
		} catch (SQLException e) {
			// On failure the statement is closed here, since no result set will carry it to
			// release.
			release(statement);
			throw fail(source, con, e, sql);
		}
	}

	public static void release(ResultSet result) {
		if (result == null) {
			return;
		}
		try {
			// The statement is taken before the result set is closed, because a closed JDBC result
			// set no longer answers calls.
			Statement statement = result.getStatement();
			if (closeResultSet) {
				result.close();
			}
			// Closing the statement also closes its result set, which covers the case where
			// closeResultSet is false.
			release(statement);
		} catch (SQLException e) {
			Logger.log(Logger.LogType.WARN, "Could not close result set: %s", e.getMessage());
		}
	}

	public static void release(Statement statement) {
		if (statement == null) {
			return;
		}
		try {
			statement.close();
		} catch (SQLException e) {
			Logger.log(Logger.LogType.WARN, "Could not close statement: %s", e.getMessage());
		}
	}

	/**
	 * The first column of the first row as an int; 0 when there is no row or it is null. Takes
	 * a connection name first as execute does.
	 */
	public static int count(String sql, Object... args) throws DatabaseException {
		Target target = route(sql, args);
		ResultSet result = query(target.source, target.sql, target.args);
		try {
			// getInt gives 0 for an SQL null.
			return result.next() ? result.getInt(1) : 0;
		} catch (SQLException e) {
			throw new DatabaseException(e.getMessage(), e);
		} finally {
			release(result);
		}
	}

	/**
	 * True when the query gives no row, or its first value is null or zero (as for
	 * "select count(*) ..." or "select sum(...) ...").
	 */
	public static boolean isEmpty(String sql, Object... args) throws DatabaseException {
		ResultSet result = query(sql, args);
		try {
			if (!result.next()) {
				return true;
			}
			Object value = result.getObject(1);
			// A boolean result counts as empty when it is false.
			if (value instanceof Boolean) {
				return !(Boolean) value;
			}
			// Any number type works: 0, 0.0 and a zero BigDecimal all count as empty.
			return value == null || (value instanceof Number && ((Number) value).doubleValue() == 0);
		} catch (SQLException e) {
			throw new DatabaseException(e.getMessage(), e);
		} finally {
			release(result);
		}
	}

	/**
	 * This thread's connection to the default database, for statements that must share one
	 * transaction. Give it back with releaseConnection, or destroy when it failed.
	 */
	public static Connection obtainConnection() throws DatabaseException {
		return source(DEFAULT).connection();
	}

	/**
	 * Ends an obtained connection's use: work not committed is rolled back and auto-commit is
	 * switched back on. The connection stays with its thread.
	 */
	public static void releaseConnection(Connection con) {
		try {
			// Only a connection switched to manual commit needs undoing; if the rollback fails,
			// the connection is destroyed so the thread gets a new one.
			if (!con.getAutoCommit()) {
				con.rollback();
				con.setAutoCommit(true);
			}
		} catch (SQLException e) {
			destroy(con);
		}
	}

	/**
	 * Closes a connection that can not be used any more; its thread gets a new one.
	 */
	public static void destroy(Connection con) {
		List<Source> all;
		synchronized (sources) {
			all = new ArrayList<Source>(sources.values());
		}
		for (Source source : all) {
			// The owning Source is not known, so every Source forgets the connection.
			source.forget(con);
		}
		closeQuietly(con);
	}

	/**
	 * The values of an ENUM column, in the order they are declared.
	 */
	public static String[] getEnumTypes(String table, String column) throws DatabaseException {
		// Uses information_schema and database(), so it reads the current schema of the default
		// connection. Example: a column_type of enum('a','it''s') gives a and it's.
		ResultSet result = query("select column_type from information_schema.columns where table_schema = database() and table_name = ? and column_name = ?", table, column);
		try {
			List<String> values = new ArrayList<String>();
			if (result.next()) {
				// The group also matches doubled quotes inside a value; they are turned back into
				// one quote below.
				Matcher matcher = Pattern.compile("'((?:[^']|'')*)'").matcher(result.getString(1));
				while (matcher.find()) {
					values.add(matcher.group(1).replace("''", "'"));
				}
			}
			return values.toArray(new String[values.size()]);
		} catch (SQLException e) {
			throw new DatabaseException(e.getMessage(), e);
		} finally {
			release(result);
		}
	}

	/**
	 * yyyy-MM-dd, the form the database and the web reports take dates in.
	 */
	public static String formatDate(Date date) {
		// A new formatter per call, since SimpleDateFormat must not be shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * The database server's clock.
	 */
	public static Date now() throws DatabaseException {
		ResultSet result = query("select now()");
		try {
			// With no row, getTimestamp throws and the SQLException becomes a DatabaseException.
			result.next();
			return new Date(result.getTimestamp(1).getTime());
		} catch (SQLException e) {
			throw new DatabaseException(e.getMessage(), e);
		} finally {
			release(result);
		}
	}

	/**
	 * An unknown name throws instead of falling back to the default database.
	 */
	private static Source source(String name) throws DatabaseException {
		synchronized (sources) {
			Source source = sources.get(name);
			if (source == null) {
				throw new DatabaseException(name.equals(DEFAULT) ? "Databasen er ikke satt opp" : "Databasen " + name + " er ikke satt opp");
			}
			return source;
		}
	}

	/**
	 * Picks the database: a first argument naming a set-up connection, followed by the SQL text,
	 * selects that connection.
	 */
	private static Target route(String sql, Object[] args) throws DatabaseException {
		// Only a String first argument can be SQL text; in that form, sql holds the connection
		// name.
		if (args != null && args.length > 0 && args[0] instanceof String) {
			Source named;
			synchronized (sources) {
				named = sources.get(sql);
			}
			if (named != null) {
				// The SQL is taken from args[0] and left out of the bound arguments.
				return new Target(named, (String) args[0], Arrays.copyOfRange(args, 1, args.length));
			}
		}
		return new Target(source(DEFAULT), sql, args);
	}

	private static class Target {
		final Source source;
		final String sql;
		final Object[] args;

		Target(Source source, String sql, Object[] args) {
			this.source = source;
			this.sql = sql;
			this.args = args;
		}
	}

	private static void bind(PreparedStatement statement, Object[] args) throws SQLException {
		if (args == null) {
			return;
		}
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			if (arg == null) {
				// Types.NULL leaves the driver to pick the null's type.
				statement.setNull(i + 1, Types.NULL);
			} else if (arg instanceof Date && !(arg instanceof java.sql.Date || arg instanceof java.sql.Time || arg instanceof Timestamp)) {
				// A plain java.util.Date is bound as a Timestamp so its time of day is kept; the
				// java.sql types go through setObject.
				statement.setTimestamp(i + 1, new Timestamp(((Date) arg).getTime()));
			} else if (arg instanceof Enum || arg instanceof Character) {
				// Enums are bound by toString, which is the constant's name unless overridden.
				statement.setString(i + 1, arg.toString());
			} else {
				statement.setObject(i + 1, arg);
			}
		}
	}

	/**
	 * Turns an SQLException into the DatabaseException to throw. A lost connection is dropped so
	 * the next call opens a new one.
	 */
	static DatabaseException fail(Source source, Connection con, SQLException e, String sql) {
		Logger.log(Logger.LogType.WARN, "%s [%s]", e.getMessage(), sql);
		String state = e.getSQLState();
		// SQL state class 08 means a connection exception, so the connection is dropped and closed
		// and the thread's next call opens a new one.
		if (state != null && state.startsWith("08")) {
			source.forget(con);
			closeQuietly(con);
		}
		// Class 23 means an integrity constraint violation; either signal alone is enough.
		if (e instanceof SQLIntegrityConstraintViolationException || (state != null && state.startsWith("23"))) {
			return new ConstraintException(e);
		}
		return new DatabaseException(e.getMessage(), e);
	}

	private static void closeQuietly(Connection con) {
		try {
			con.close();
		} catch (SQLException e) {
			// already unusable
		}
	}

	/**
	 * One database: where it is and the open connection of each thread.
	 */
	static class Source {
		private final String driver;
		private final String url;
		private final String user;
		private final String password;
		private final Map<Thread, Connection> connections = new HashMap<Thread, Connection>();
		private final Map<Connection, Long> lastUse = new HashMap<Connection, Long>();

		Source(String driver, String url, String user, String password) {
			this.driver = driver;
			this.url = url;
			this.user = user;
			this.password = password;
		}

		Connection connection() throws DatabaseException {
			Thread thread = Thread.currentThread();
			Connection con;
			long now = System.currentTimeMillis();
			// The maps are read under this Source's lock, but the validity check and the opening
			// of a connection run outside it, so a slow server blocks only the asking thread.
			synchronized (this) {
				con = connections.get(thread);
				if (con != null) {
					// put returns the previous use time and stamps this one. Example: a connection
					// last used 90 s ago gives idle 90000, which is not under IDLE_CHECK_MS, so it
					// is checked with isValid before reuse.
					long idle = now - lastUse.put(con, now);
					if (idle < IDLE_CHECK_MS) {
						return con;
					}
				} else {
					// A thread without a connection triggers the sweep of connections left by
					// ended threads.
					closeDead();
				}
			}
			if (con != null) {
				try {
					// Waits up to five seconds for the check.
					if (con.isValid(5)) {
						return con;
					}
				} catch (SQLException e) {
					// opened anew below
				}
				// A connection that fails the check is dropped and a new one is opened.
				forget(con);
				closeQuietly(con);
			}
			con = open();
			synchronized (this) {
				connections.put(thread, con);
				lastUse.put(con, now);
			}
			return con;
		}

		private Connection open() throws DatabaseException {
			try {
				// Loading the driver class registers it with DriverManager, which older drivers
				// need.
				Class.forName(driver);
				// With a null user the connection is opened with the URL alone.
				return user == null ? DriverManager.getConnection(url) : DriverManager.getConnection(url, user, password);
			} catch (ClassNotFoundException e) {
				throw new DatabaseException("Fant ikke databasedriveren " + driver, e);
			} catch (SQLException e) {
				throw new DatabaseException("Kunne ikke koble til databasen: " + e.getMessage(), e);
			}
		}

		/** Connections of threads that have ended are closed. */
		private void closeDead() {
			// Called from connection() under this Source's lock, so it may change both maps.
			for (Iterator<Map.Entry<Thread, Connection>> it = connections.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Thread, Connection> entry = it.next();
				if (!entry.getKey().isAlive()) {
					lastUse.remove(entry.getValue());
					closeQuietly(entry.getValue());
					it.remove();
				}
			}
		}

		synchronized void forget(Connection con) {
			// values().remove removes one entry whose value is con, whichever thread it belonged
			// to.
			connections.values().remove(con);
			lastUse.remove(con);
		}

		void closeAll() {
			List<Connection> all;
			synchronized (this) {
				// The connections are copied and cleared under the lock and closed outside it.
				all = new ArrayList<Connection>(connections.values());
				connections.clear();
				lastUse.clear();
			}
			for (Connection con : all) {
				closeQuietly(con);
			}
		}
	}
}
