/*
 * Handles each line that DataImport parses from a person import file and turns it into a person
 * row. On the first line it caches the partner's active accreditation groups and all suppliers,
 * keyed by lower-case name. A line whose first and last name already exist for the partner is
 * skipped. Otherwise any category or organisation not in the cache is created, the person is
 * inserted, and the person is linked to the chosen project when there is one.
 */
package com.dx.efestival;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.csv.DataImport;
import com.dx.csv.ImportHandler;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Supplier;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonImportHandler implements ImportHandler{
    /**
     * Keys are lower-cased names, so "Crew" and "crew" find the same group. Inactive groups are
     * not loaded, so a name matching only an inactive group gets a new group.
     */
    private HashMap<String, AcreditationGroup> categories;
    private HashMap<String, Supplier> suppliers;
    /**
     * The project chosen by PersonImportAction, or null when imported people should not be linked
     * to a project.
     */
    private Ordre project;

    public PersonImportHandler(Ordre project){
        this.project = project;
    }

    public boolean lineParsed(String line, Map<String, String> result) {
        // Loaded lazily on the first line. If the load fails, the field stays null and the next
        // line tries again.
        if (categories == null){
            try{
                List<AcreditationGroup> lst = DataObject.load(AcreditationGroup.class, "select * from akkrediterings_gruppe where partner_id = ? and (inaktiv is null or inaktiv is false)", new Object[]{Connection.getInstance().getPartner().getPartnerID()});
                categories = new HashMap<String, AcreditationGroup>();
                for (int i=0;i<lst.size();i++){
                    AcreditationGroup category = lst.get(i);
                    categories.put(category.getName().toLowerCase(), category);
                }
            }
            catch(DatabaseException ex){
                ExceptionHandler.handle(ex);
            }
        }

        if (suppliers == null){
            try{
                List<Supplier> lst = DataObject.load(Supplier.class, "select * from leverandor where partner_id = ?", new Object[]{Connection.getInstance().getPartner().getPartnerID()});
                suppliers = new HashMap<String, Supplier>();
                for (int i=0;i<lst.size();i++){
                    Supplier supplier = lst.get(i);
                    suppliers.put(supplier.getName().toLowerCase(), supplier);
                }
            }
            catch(DatabaseException ex){
                ExceptionHandler.handle(ex);
            }
        }

        // Values are looked up by upper-case column keys. Any key the line does not supply comes
        // back as null and is stored as null.
        String firstName = result.get("FORNAVN");
        String lastName = result.get("ETTERNAVN");
        String mobile = result.get("MOBIL");
        String addr1 = result.get("ADDRESSE1");
        String addr2 = result.get("ADDRESSE2");
        String postnr = result.get("POSTNR");
        String poststed = result.get("POSTSTED");
        String telefon = result.get("TELEFON");
        String epost = result.get("EPOST");
        String fodselsdato = result.get("FODSELSDATO");

        try {
            // Persons with the same first and last name are skipped
            int duplicate = Database.count("select count(*) from person where partner_id = ? and fornavn = ? and etternavn = ?", new Object[]{Connection.getInstance().getPartner().getPartnerID(), firstName, lastName});
            // A skipped duplicate still returns true, so it is not reported as a failure.
            if (duplicate == 0){
                Date dt = null;
                // A null or blank birth date leaves dt null without trying to parse it.
                if (fodselsdato != null && fodselsdato.trim().length() > 0) {
                    try {
                        dt = DataImport.dateFormat.parse(fodselsdato);
                    } catch (ParseException e) {
                        // An unreadable birth date is left empty
                    }
                }
                String tittel = result.get("TITTEL");
                String kategori = result.get("KATEGORI");
                String org = result.get("ORG");
                String notat = result.get("NOTAT");

                AcreditationGroup category = null;
                // A whitespace-only category counts as absent. The lookup lower-cases the
                // untrimmed value, so " Crew" and "Crew" are different keys.
                if (kategori != null && kategori.trim().length() > 0){
                    category = categories.get(kategori.toLowerCase());
                    if (category == null){
                        category = new AcreditationGroup();
                        category.setName(kategori);
                        category.create();
                        // New groups are cached under the same key, so later lines with that
                        // category reuse the group instead of creating another.
                        categories.put(kategori.toLowerCase(), category);
                    }
                }

                Supplier supplier = null;
                if (org != null && org.trim().length() > 0){
                    supplier = suppliers.get(org.toLowerCase());
                    if (supplier == null){
                        // A supplier created here gets the category from the line that created it.
                        // Later lines with the same organisation reuse the cached supplier without
                        // changing its category.
                        supplier = DataObject.create(Supplier.class);
                        supplier.setName(org);
                        supplier.setSupplierOnly(false);
                        if (category != null){
                            supplier.setCategoryID(category.getId());
                        }
                        supplier.save();
                        suppliers.put(org.toLowerCase(), supplier);
                    }
                }

                // The value returned by the insert is used as the new person's id for the project
                // link below.
                long id = Database.execute("insert into person (partner_id, fornavn, etternavn, mobil, adresse1, adresse2, postnr, poststed, telefon, epost, fodselsdato, note, tittel, organisasjon_id, kategori_id) values (?,?,?,?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{Connection.getInstance().getPartner().getPartnerID(), firstName, lastName, mobile, addr1, addr2, postnr, poststed, telefon, epost, dt, notat, tittel, supplier != null ? supplier.getId() : null, category != null ? category.getId() : null});

                // The link is made with status 'godkjent' only when a project was chosen.
                if (project != null){
                    Database.execute("insert into person_prosjekt (person_id, prosjekt_id, status) values (?, ?, 'godkjent')", new Object[]{id, project.getOrdreID()});
                }
            }

        } catch (DatabaseException e) {
            // A database error on this line is shown to the user and reported to the caller by
            // returning false.
            GuiUtil.showError(e);
            return false;
        }
        return true;
    }
}
