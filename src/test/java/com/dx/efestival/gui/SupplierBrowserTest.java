/*
 * Sets up two organisations and one web alias that has no organisation. It opens a SupplierBrowser
 * and links the first organisation both to that alias and to a new alias name. After checking that
 * the stored alias rows point to the organisation, it types each alias into the browser's search
 * field. Each search must narrow the table to exactly that organisation, and an unknown name must
 * empty it.
 */
package com.dx.efestival.gui;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.efestival.Festival;
import com.dx.efestival.model.Supplier;
import com.dx.efestival.model.SupplierAlias;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Grunndata > Bedrifter/Organisasjoner: the name a volunteer gave for their organisation on the
 * web (an alias without an organisation) and a new alias are linked to the organisation, which the
 * search field then finds by either alias.
 */
class SupplierBrowserTest {

	@Test
	void organisationIsFoundByItsAliases() throws Exception {
		long partnerID = Festival.start();
		long korpsID = insert("insert into leverandor (partner_id, navn, ikke_leverandor) values (?,?,1)", partnerID, PREFIX + "Byens Musikkorps");
		insert("insert into leverandor (partner_id, navn, ikke_leverandor) values (?,?,1)", partnerID, PREFIX + "Idrettslaget");
		// An alias row with no leverandor_id stands for a name that a volunteer gave on the web.
		long webAliasID = insert("insert into leverandor_alias (partner_id, alias) values (?,?)", partnerID, PREFIX + "BMK");

		SupplierBrowser browser = new SupplierBrowser(false);
		Festival.waitFor(() -> browser.table.getRowCount() >= 2);
		Supplier korps = DataObject.loadSingle(Supplier.class, "select * from leverandor where id = ?", korpsID);
		// link takes either an existing alias object or a new name; afterwards the web alias must
		// point to the organisation and the organisation must have exactly two aliases.
		browser.link(korps, DataObject.loadSingle(SupplierAlias.class, "select * from leverandor_alias where id = ?", webAliasID));
		browser.link(korps, PREFIX + "Korpset");
		assertEquals(korpsID, ((Number) DataObject.loadSingle(com.dx.db.DefaultDataObject.class, "select leverandor_id from leverandor_alias where id = ?", webAliasID)
				.getValue("leverandor_id")).longValue());
		assertEquals(2, Database.count("select count(*) from leverandor_alias where leverandor_id = ?", korpsID));

		JTextField search = Festival.field(browser, "txtSearch");
		// The lowercase bmk must still find the stored BMK, so the search doesn't depend on case;
		// each search must leave exactly one row, and that row must be the organisation.
		for (String alias : new String[] { PREFIX + "bmk", PREFIX + "Korpset" }) {
			SwingUtilities.invokeAndWait(() -> search.setText(alias));
			Festival.flush();
			assertEquals(1, browser.table.getRowCount(), alias);
			SwingUtilities.invokeAndWait(() -> browser.table.getSelectionModel().setSelectionInterval(0, 0));
			assertEquals(korps, browser.table.getSelectedObject());
		}
		// A name matching no alias or organisation must leave the table with no rows.
		SwingUtilities.invokeAndWait(() -> search.setText(PREFIX + "Ukjent"));
		assertEquals(0, browser.table.getRowCount());
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}
}
