/*
 * Runs the partner tools in separate processes through ToolRun and checks the rows, SQL or text
 * they produce. Each test creates its own partners with names that start with a per-run prefix,
 * and cleanUp later finds every row through those names. Input files are written into the tool's
 * working directory and their paths passed as arguments. Tools that take no arguments are checked
 * through the database, through a SQL file they write or through their printed output.
 */
package com.dx.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;
import com.dx.net.EBConnect;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tools that set partners' terms and configuration, and copy their tenants.
 */
class PartnerToolsTest {

	/**
	 * Every partner name starts with this prefix so cleanUp can match them with like.
	 */
	private static final String PREFIX = "partnertools" + System.nanoTime() % 100000000 + "-";

	@BeforeAll
	static void connect() {
		EBConnect.initialize();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// The dependent tables are cleared before ixpartner because this subquery finds the
		// partners by name; deleting ixpartner first would leave their rows unmatched.
		String partners = "(select partner_id from ixpartner where navn like ?)";
		Database.execute("delete from konfigurasjon where partner_id in " + partners, PREFIX + "%");
		Database.execute("delete from ixshow where p_id in " + partners, PREFIX + "%");
		Database.execute("delete from leietaker where p_id in " + partners, PREFIX + "%");
		Database.execute("delete from ixleietaker where p_id in " + partners, PREFIX + "%");
		Database.execute("delete from ixpartner where navn like ?", PREFIX + "%");
	}

	private static long partner() throws Exception {
		// The value returned by Database.execute serves as the new partner_id, and nanoTime keeps
		// the names unique within the run.
		return Database.execute("insert into ixpartner (navn, ebillett) values (?, 2)", PREFIX + System.nanoTime());
	}

	private static String konfigurasjon(long partnerID, String parameter) throws Exception {
		DefaultDataObject row = DataObject.loadSingle(DefaultDataObject.class, "select verdi from konfigurasjon where partner_id = ? and parameter_id = ?", partnerID, parameter);
		// Gives null when the partner has no row for that parameter.
		return row == null ? null : (String) row.getValue("verdi");
	}

	@Test
	void fixPartnerBetingelserSetsTheWebFeeAndShareFromTheFile() throws Exception {
		long partnerID = partner();
		ToolRun tool = new ToolRun();
		// The file line holds only the partner id and the fee 15; the share of 10 asserted below
		// does not come from the file.
		tool.run(FixPartnerBetingelser.class, tool.write("partner-update.csv", partnerID + ";15\n"));
		assertEquals(0, tool.exit, tool.output);
		DefaultDataObject row = DataObject.loadSingle(DefaultDataObject.class, "select web_avgift_pr_billett, partners_andel_av_web_avgift_pr_billett from ixpartner where partner_id = ?", partnerID);
		assertEquals(15, ((Number) row.getValue(1)).intValue());
		assertEquals(10, ((Number) row.getValue(2)).intValue());
	}

	@Test
	void insertPartnerBetingelserWritesOneRowPerGivenFee() throws Exception {
		long partnerID = partner();
		ToolRun tool = new ToolRun();
		// Four header lines come before the data line; the partner id is its third field, 10 its
		// ninth, 250 its tenth and 1 its sixteenth, and the columns between are empty.
		String file = tool.write("betingelser.csv", "head\nhead\nhead\nhead\na;b;" + partnerID + ";c;d;e;f;g;10;250;;;;;;1\n");
		tool.run(InsertPartnerBetingelser.class, file);
		assertEquals(0, tool.exit, tool.output);
		assertEquals("10", konfigurasjon(partnerID, "betingelse:kunde:formgebyr:kino"));
		// Traced values: 250 in the file becomes "2.5" and 1 becomes "0.01", a hundredth each,
		// while 10 is stored as given.
		assertEquals("2.5", konfigurasjon(partnerID, "betingelse:kunde:transkost:kino"));
		assertEquals("0.01", konfigurasjon(partnerID, "betingelse:publikum:transkost:kultur"));
		// Exactly three rows are expected, so the empty columns must produce none.
		assertEquals(3, Database.count("select count(*) from konfigurasjon where partner_id = ?", partnerID));
	}

	@Test
	void readNewBetingelserWritesTermsForPartnersWithoutThem() throws Exception {
		long partnerID = partner();
		Database.execute("update ixpartner set web_avgift_pr_billett = 10, partners_andel_av_web_avgift_pr_billett = 3, belast_kred_k_avg = 1 where partner_id = ?", partnerID);
		long done = partner();
		// This partner already has a betingelse row, so the tool has to leave it out; the last
		// assertion checks that its id appears nowhere in the SQL.
		Database.execute("insert into konfigurasjon (parameter_id, partner_id, verdi) values ('betingelse:kunde:formgebyr:kino', ?, '5')", done);
		ToolRun tool = new ToolRun();
		tool.run(ReadNewBetingelser.class);
		assertEquals(0, tool.exit, tool.output);
		// The tool writes SQL to a file instead of the database, and the test reads that file by
		// this name from the working directory.
		String sql = tool.read("c:\\tmp\\betingelser.sql");
		assertTrue(sql.contains("values ('betingelse:kunde:formgebyr:kino', " + partnerID + ", '7');"), sql);
		assertTrue(sql.contains("values ('betingelse:publikum:formgebyr:kultur', " + partnerID + ", '10');"), sql);
		assertTrue(sql.contains("values ('betingelse:publikum:transkost:kino', " + partnerID + ", '0.028');"), sql);
		assertTrue(!sql.contains(", " + done + ", "), sql);
	}

	@Test
	void generateKonfigurasjonPrintsTheTypeOfEachPartnersComingShows() throws Exception {
		long both = partner();
		long culture = partner();
		// Partner "both" has a film (a std_filmnr) and a concert today and is expected as 'B';
		// "culture" has only a concert tomorrow and is expected as 'KU'.
		Database.execute("insert into ixshow (p_id, tittel, dato, std_filmnr) values (?, 'Film', curdate(), 12), (?, 'Konsert', curdate(), null), (?, 'Konsert', curdate() + interval 1 day, null)", both, both, culture);
		ToolRun tool = new ToolRun();
		tool.run(GenerateKonfigurasjon.class);
		assertEquals(0, tool.exit, tool.output);
		assertTrue(tool.output.contains("values ('ebillett_type', " + both + ", 'B')"), tool.output);
		assertTrue(tool.output.contains("values ('ebillett_type', " + culture + ", 'KU')"), tool.output);
	}

	@Test
	void copyLeietakereCopiesTenantsWithTheirNumber() throws Exception {
		long partnerID = partner();
		long id = Database.execute("insert into leietaker (p_id, navn, epost) values (?, 'Kulturhuset', 'post@kultur.example')", partnerID);
		ToolRun tool = new ToolRun();
		tool.run(CopyLeietakere.class);
		assertEquals(0, tool.exit, tool.output);
		DefaultDataObject copy = DataObject.loadSingle(DefaultDataObject.class, "select * from ixleietaker where p_id = ?", partnerID);
		// The copy keeps the original leietaker id in leietaker_nr_dx.
		assertEquals(id, ((Number) copy.getValue("leietaker_nr_dx")).longValue());
		assertEquals("Kulturhuset", copy.getValue("navn"));
		assertEquals("post@kultur.example", copy.getValue("epost"));
	}
}
