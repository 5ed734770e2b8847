/*
 * Imports three CSV lines through DataImport with PersonImportHandler and PersonImportAction's
 * template, after Festival.start and a newly opened project. importLines is private, so it is
 * called by reflection with the text as a Reader. Its returned counts are checked together with
 * the person, category, organisation and project rows it left.
 */
package com.dx.efestival;

import static com.dx.efestival.Festival.PREFIX;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.csv.DataImport;
import com.dx.csv.ImportTemplate;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.model.Person;

import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

/**
 * Importing persons from a file with PersonImportAction's template: persons are created with
 * their category and organisation (made when missing), linked to the project, and a name already
 * in the register is skipped.
 */
class PersonImportTest {

	@Test
	void importCreatesPersonsCategoriesAndOrganisations() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Ordre project = Festival.openProject("Import", f.parse("2033-05-01"), f.parse("2033-05-02"));
		// A person with the same names as the third line exists beforehand, so that line must not
		// add a second one.
		Database.execute("insert into person (partner_id, fornavn, etternavn) values (?,?,?)", partnerID, "Per", PREFIX + "Finnes");
		// Columns follow the header order; the second line gives the category in lower case, which
		// must still match the first line's category.
		String csv = "Fornavn;Etternavn;Mobil;Adresse 1;Adresse 2;Postnr;Poststed;Telefon;Epost;Fødselsdato;Tittel;Kategori;Org;Notat\n"
				+ "Anne;" + PREFIX + "Import;4791111111;Gata 1;;7010;Trondheim;;anne@example.org;24.12.1990;Leder;" + PREFIX + "Frivillig;" + PREFIX + "Lag;Hei\n"
				+ "Bjørn;" + PREFIX + "Import;4792222222;;;;;;;;;" + PREFIX + "frivillig;" + PREFIX + "Lag;\n"
				+ "Per;" + PREFIX + "Finnes;4793333333;;;;;;;;;;;\n";

		DataImport dataImport = new DataImport(null, new PersonImportHandler(project), new ImportTemplate(PersonImportAction.class));
		Method importLines = DataImport.class.getDeclaredMethod("importLines", Reader.class);
		importLines.setAccessible(true);
		assertArrayEquals(new int[] { 3, 0 }, (int[]) importLines.invoke(dataImport, new StringReader(csv)));

		Person anne = DataObject.loadSingle(Person.class, "select * from person where partner_id = ? and fornavn = 'Anne' and etternavn = ?", partnerID, PREFIX + "Import");
		assertEquals("4791111111", anne.getMobilePhone());
		assertEquals("Leder", anne.getTitle());
		// The birth date column is read in day.month.year order.
		assertEquals(f.parse("1990-12-24"), anne.getBirth());
		// lower on both sides: the two spellings must yield a single category row.
		assertEquals(1, Database.count("select count(*) from akkrediterings_gruppe where partner_id = ? and lower(navn) = lower(?)", partnerID, PREFIX + "Frivillig"));
		// The organisation is created as a leverandor row marked ikke_leverandor.
		assertEquals(1, Database.count("select count(*) from leverandor where partner_id = ? and navn = ? and ikke_leverandor", partnerID, PREFIX + "Lag"));
		// Both imported persons share the first one's category and organisation ids.
		assertEquals(2, Database.count("select count(*) from person where partner_id = ? and etternavn = ? and kategori_id = ? and organisasjon_id = ?",
				partnerID, PREFIX + "Import", anne.getCategoryID(), anne.getOrganizationID()));
		// Only the two new persons are linked to the project, each with status godkjent.
		assertEquals(2, Database.count("select count(*) from person_prosjekt, person where person.id = person_id and prosjekt_id = ? and person_prosjekt.status = 'godkjent'",
				project.getOrdreID()));
		assertEquals(1, Database.count("select count(*) from person where partner_id = ? and etternavn = ?", partnerID, PREFIX + "Finnes"));
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}
}
