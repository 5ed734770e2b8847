/*
 * Runs ConverterSqlInsertCreator through ToolRun with a settings file and an XML definition. The
 * definition reads this run's prefixed konfigurasjon rows and maps them onto tekst. Setup seeds
 * those rows and a scratch database holding one hall layout row, and cleanup removes both. The
 * first test checks the rows inserted, the second the SQL file written with -sql, and the third a
 * definition whose output comes from XForplHandler.
 */
package com.dx.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;
import com.dx.net.EBConnect;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ConverterSqlInsertCreator running an XML definition (ConversionEntry) from rows of konfigurasjon
 * into tekst: inserted directly, and written as SQL text.
 */
class ConversionTest {

	/**
	 * nanoTime mod 10^8 gives a suffix of up to eight digits, keeping this run's keys apart from
	 * others'.
	 */
	private static final String PREFIX = "convtest" + System.nanoTime() % 100000000 + "-";
	/**
	 * Built from the db_host, db_port and db_schema settings, with port 3306 when none is set.
	 */
	private static final String DB_URL = "jdbc:mysql://" + Settings.getInstance().getValue("db_host") + ":"
			+ Settings.getInstance().getValue("db_port", "3306") + "/" + Settings.getInstance().getValue("db_schema");
	private static final String SETTINGS = "convert_url=" + DB_URL + "\ndx_db_url=" + DB_URL + "\n";
	/** A DX database of this run, holding the hall layouts (xsalpl). */
	private static final String DX = "convtestdx" + System.nanoTime() % 100000000;
	/**
	 * The select yields rows only if {$fdato} becomes 2001-02-03, which the tests get by passing
	 * -dato 2001-02-03. Columns map by position: parameter_id → tekst_id, partner_id + 100 →
	 * partner_id, verdi → tekst with ja→yes and nei→no. unique="verdi" drops later repeats: a(ja),
	 * b(nei), c(ja) keeps a and b.
	 */
	private static final String DEFINITION = "<conversion table=\"tekst\">\n"
			+ "  <sql>select parameter_id, partner_id, verdi from konfigurasjon where parameter_id like '" + PREFIX + "%' and '{$fdato}' = '2001-02-03' order by parameter_id</sql>\n"
			+ "  <columns unique=\"verdi\">\n"
			+ "    <column name=\"tekst_id\"/>\n"
			+ "    <column name=\"partner_id\" type=\"long\" add=\"100\"/>\n"
			+ "    <column name=\"tekst\" map=\"ja=yes,nei=no\"/>\n"
			+ "  </columns>\n"
			+ "</conversion>\n";

	@BeforeAll
	static void setUp() throws Exception {
		EBConnect.initialize();
		// Rows a and c share the value 'ja', so c is the repeat the unique column drops.
		Database.execute("insert into konfigurasjon (parameter_id, partner_id, verdi) values (?, 7, 'ja'), (?, 7, 'nei'), (?, 8, 'ja')",
				PREFIX + "a", PREFIX + "b", PREFIX + "c");
		Database.execute("create database " + DX);
		Database.execute("create table " + DX + ".xsalpl (salnr int primary key, saldata blob)");
		// Hall 31's layout is 4100 spaces; the third test's source row names hall 31.
		Database.execute("insert into " + DX + ".xsalpl (salnr, saldata) values (31, repeat(' ', 4100))");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		Database.execute("delete from konfigurasjon where parameter_id like ?", PREFIX + "%");
		Database.execute("delete from tekst where tekst_id like ?", PREFIX + "%");
		Database.execute("drop database if exists " + DX);
	}

	@Test
	void insertsMappedRowsAndDropsRepeatsOfTheUniqueColumn() throws Exception {
		ToolRun tool = new ToolRun();
		tool.write("settings.properties", SETTINGS);
		// write returns the definition's path, passed as the last argument.
		tool.run(ConverterSqlInsertCreator.class, "-dato", "2001-02-03", tool.write("tekst.xml", DEFINITION));
		assertEquals(0, tool.exit, tool.output);
		List<DefaultDataObject> rows = DataObject.load(DefaultDataObject.class, "select tekst_id, partner_id, tekst from tekst where tekst_id like ? order by tekst_id", PREFIX + "%");
		assertEquals(2, rows.size(), tool.output);
		assertEquals(PREFIX + "a", rows.get(0).getValue("tekst_id"));
		// Source partner 7 plus the column's add of 100 gives 107.
		assertEquals(107, ((Number) rows.get(0).getValue("partner_id")).intValue());
		assertEquals("yes", rows.get(0).getValue("tekst"));
		assertEquals("no", rows.get(1).getValue("tekst"));
	}

	@Test
	void writesTheStatementsInsteadWithSql() throws Exception {
		ToolRun tool = new ToolRun();
		tool.write("settings.properties", SETTINGS);
		tool.run(ConverterSqlInsertCreator.class, "-sql", "out.sql", "-dato", "2001-02-03", tool.write("tekst.xml", DEFINITION));
		assertEquals(0, tool.exit, tool.output);
		String sql = tool.read("out.sql");
		// With -sql the values are written as quoted literals in column order.
		assertTrue(sql.contains("insert into tekst (tekst_id,partner_id,tekst) values ('" + PREFIX + "a','107','yes');"), sql);
		// Two lines means two statements: the repeat was dropped here too.
		assertEquals(2, sql.trim().split("\n").length, sql);
		// With -sql nothing reaches tekst itself.
		assertEquals(0, Database.count("select count(*) from tekst where tekst_id like ?", PREFIX + "%"));
	}

	/** A handler definition: the show's seat rows statement carries the source row's values and the hall's layout. */
	@Test
	void writesAHallsSeatRowsStatementWithTheValuesOfTheSourceRow() throws Exception {
		ToolRun tool = new ToolRun();
		// replaceFirst swaps the URL's last path segment, the schema, for the scratch database, so
		// only dx_db_url points at the hall layout.
		tool.write("settings.properties", "convert_url=" + DB_URL + "\ndx_db_url=" + DB_URL.replaceFirst("/[^/]*$", "/" + DX) + "\n");
		tool.run(ConverterSqlInsertCreator.class, "-sql", "out.sql", tool.write("xforpl.xml", "<conversion table=\"xforpl\">\n"
				+ "  <sql>select 4242 as p_id, '2001-02-03' as dato, '19:30' as kl, 31 as sal, 98765 as arr_nr</sql>\n"
				+ "  <handler class=\"com.dx.tools.XForplHandler\"/>\n"
				+ "</conversion>\n"));
		assertEquals(0, tool.exit, tool.output);
		String sql = tool.read("out.sql");
		// The handler writes the date and time through date2cla and time2cla and adds the hall's
		// layout as the raden value.
		assertTrue(sql.startsWith("insert into xforpl (p_id, dato, kl, sal, arr_nr, raden) values ('4242', date2cla('2001-02-03'), time2cla('19:30'), '31', '98765', '"), sql);
		// No '?' placeholder may be left: every value is written into the statement text.
		assertFalse(sql.contains("?"), sql);
	}
}
