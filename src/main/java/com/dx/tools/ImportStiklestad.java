/*
 * Imports volunteers for partner 1238 from a semicolon-separated file into the person tables. main
 * first builds lookup maps from the database: order lists keyed by how many years back they reach,
 * plus functions, accreditation groups and suppliers keyed by name. Each data row is then matched
 * by first and last name through getExistingPerson. A new person is inserted with function and
 * project links, while a known one gets address and category updated and its function replaced.
 * Failed lookups are reported on standard error and the row is still written with null links.
 */
package com.dx.tools;

import com.dx.common.CSVStringTokenizer;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Supplier;
import com.dx.net.EBConnect;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImportStiklestad
{
    /**
     * Strips spaces and keeps the result only if Long.parseLong accepts it, so "912 34 567"
     * becomes "91234567", while letters, an empty value or more than 19 digits give "".
     */
    private static String washPhoneNumber(String number)
    {
        number = TextUtil.removeSpaces(number);
        try {
            Long.parseLong(number);
        } catch (NumberFormatException e) {
            return "";
        }
        return number;
    }

    private static boolean exists(String firstname, String lastname) throws DatabaseException
    {
        return Database.count("select count(*) from person where partner_id = 1238 and fornavn = ? and etternavn = ?", new Object[] {firstname, lastname}) == 0;
    }

    /**
     * Returns the id of the first partner 1238 person with exactly this first and last name, or 0
     * when there is none or the load returns null; main treats 0 as not yet imported.
     */
    private static long getExistingPerson(String firstname, String lastname) throws DatabaseException
    {
        List<DefaultDataObject> person = DataObject.load(DefaultDataObject.class, "select id from person where partner_id = 1238 and fornavn = ? and etternavn = ?", new Object[] {firstname, lastname});
        if (person != null && person.size() > 0) {
            return ((Number) person.get(0).getValue("id")).longValue();
        } else {
            return 0L;
        }
    }

	public static void main(String args[]) throws Exception
	{
        try {
            Connection.getInstance().setApplicationValues(new DefaultApplicationValues("ImportStiklestad"));

            EBConnect.initialize();

            // Maps a year count to the orders from the most recent one back to that many years
            // ago.
            HashMap<Integer, List<DefaultDataObject>> projectMap = new HashMap<Integer, List<DefaultDataObject>>();
            HashMap<String, Function> functionMap = new HashMap<String, Function>();
            HashMap<String, AcreditationGroup> categoryMap = new HashMap<String, AcreditationGroup>();
            HashMap<String, Supplier> supplierMap = new HashMap<String, Supplier>();

            List<DefaultDataObject> lastList = new ArrayList<DefaultDataObject>();
            // antall is 2015 minus the order's start year and rows come newest first; with the
            // date filter every year is 2014 or earlier, so antall is at least 1.
            List<DefaultDataObject> projects = DataObject.load(DefaultDataObject.class, "select 2015 - date_format(fra, \"%Y\") as antall, ordre.id from ordre where p_id = 1238 and fra < 20150101 order by fra desc", new Object[0]);
            for (int i = 0; i < projects.size(); i++) {
                DefaultDataObject project = projects.get(i);
                // The map stores the running list under this order's year count, so an entry holds
                // the order and all newer ones; the list is then copied so later additions leave
                // stored lists unchanged. Orders in 2014, 2013 and 2012 give key 1 one order, key
                // 2 two and key 3 three; two orders in 2014 leave key 1 holding both.
                lastList.add(project);
                projectMap.put(((Number) project.getValue("antall")).intValue(), lastList);
                lastList = new ArrayList<DefaultDataObject>(lastList);
            }

            List<Function> functions = DataObject.load(Function.class, "select * from funksjon where partner_id = 1238", new Object[0]);
            for (int i = 0; i < functions.size(); i++) {
                Function function = functions.get(i);
                // Function names are lower-cased so the row's function column matches in any case;
                // groups and suppliers below need an exact name, and for duplicate names the last
                // loaded wins.
                functionMap.put(function.getName().toLowerCase(), function);
            }

            List<AcreditationGroup> categories = DataObject.load(AcreditationGroup.class, "select * from akkrediterings_gruppe where partner_id = 1238", new Object[0]);
            for (int i = 0; i < categories.size(); i++) {
                AcreditationGroup category = categories.get(i);
                categoryMap.put(category.getName(), category);
            }

            List<Supplier> suppliers = DataObject.load(Supplier.class, "select * from leverandor where partner_id = 1238", new Object[0]);
            for (int i = 0; i < suppliers.size(); i++) {
                Supplier supplier = suppliers.get(i);
                supplierMap.put(supplier.getName(), supplier);
            }

            // The file path comes from the first argument, with a fixed default.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(args.length > 0 ? args[0] : "c:\\tmp\\spelet-frivillige.csv")));
            String line = reader.readLine();
            int numPersons = 1;
            while (line != null) {
                // Skips the header row, recognised by its leading "Fornavn;" cell, and empty
                // lines.
                if (!line.startsWith("Fornavn;") && line.length() > 0) {
                    CSVStringTokenizer tokenizer = new CSVStringTokenizer(line, ";");
                    String firstname = tokenizer.nextToken();
                    String lastname = tokenizer.nextToken();
                    String address1 = tokenizer.nextToken();
                    String address2 = tokenizer.nextToken();
                    String postalCode = tokenizer.nextToken();
                    String post = tokenizer.nextToken();
                    // the phone number is read but not stored
                    washPhoneNumber(tokenizer.nextToken());
                    String mobile = washPhoneNumber(tokenizer.nextToken());
                    String email = tokenizer.nextToken();
                    // The tenth column is not used.
                    tokenizer.nextToken();
                    String title = tokenizer.nextToken();
                    String strCategory = tokenizer.nextToken();
                    String strSupplier = tokenizer.nextToken();
                    String notat = tokenizer.nextToken();
                    String strFunction = tokenizer.nextToken();
                    // A missing or non-numeric years column leaves 0, which has no map entry, so
                    // that person gets no project links.
                    int years = 0;
                    try {
                        years = Integer.parseInt(tokenizer.nextToken());
                    } catch (NumberFormatException e) {
                        // do nothing;
                    }
                    List<DefaultDataObject> projectList = projectMap.get(years);
                    // Only a warning: when several orders share a start year the list is longer
                    // than the year count, for example two orders under years 1, and all of them
                    // are still linked.
                    if (projectList != null && projectList.size() != years) {
                        System.err.println(String.format("Error in project/years (%d,%d)", projectList.size(), years));
                    }

                    // An unknown supplier is reported and the person gets no organisation; an
                    // unknown category is not reported and stores a null category.
                    Supplier supplier = supplierMap.get(strSupplier);
                    if (supplier == null && strSupplier != null && !strSupplier.equals("")) {
                        System.err.println(String.format("No supplier for %s (%d) (%s)", strSupplier, numPersons, line));
                    }
                    Function function = null;
                    if (strFunction != null) {
                        function = functionMap.get(strFunction.toLowerCase());
                    }
                    if (function == null && strFunction != null && !strFunction.equals("")) {
                        System.err.println(String.format("No function for %s (%d) (%s)", strFunction, numPersons, line));
                    }
                    AcreditationGroup category = categoryMap.get(strCategory);

                    long existingPersonId = getExistingPerson(firstname, lastname);
                    if (existingPersonId == 0) {
                        System.out.println(String.format("Inserting %s %s (%d)", firstname, lastname, numPersons));
                        // The value returned by the insert is used as the new person's id for the
                        // link rows below.
                        long personID = Database.execute("insert into person (partner_id, fornavn, etternavn, adresse1, adresse2, postnr, poststed, mobil, epost, note, tittel, kategori_id, organisasjon_id) values (1238, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                                new Object[]{
                                        firstname,
                                        lastname,
                                        address1,
                                        address2,
                                        postalCode,
                                        post,
                                        mobile,
                                        email,
                                        notat,
                                        title,
                                        category != null ? category.getId() : null,
                                        supplier != null ? supplier.getId() : null,
                                });
                        if (function != null) {
                            // Functions are linked with order id 0.
                            Database.execute("insert into person_funksjon (person_id, funksjon_id, ordre_id) values (?,?,?)", new Object []{personID, function.getId(), 0});
                        }
                        // Links the person to every order in the list for their year count.
                        if (projectList != null) {
                            for (int i = 0; i < projectList.size(); i++) {
                                DefaultDataObject project = projectList.get(i);
                                Database.execute("insert into person_prosjekt (person_id, prosjekt_id) values (?,?)", new Object []{personID, project.getValue("id")});
                            }
                        }
                    } else {
                        // For a known name only address, postal data and category are overwritten;
                        // mobile, email, note, title and supplier keep their stored values and no
                        // project links are added.
                        System.out.println(String.format("%s %s is duplicate (%d)", firstname, lastname, numPersons));
                        Database.execute("update person set adresse1 = ?, adresse2 = ?, postnr = ?, poststed = ?, kategori_id = ? where id = ?",
                                new Object[]{
                                        address1,
                                        address2,
                                        postalCode,
                                        post,
                                        category != null ? category.getId() : null,
                                        existingPersonId,
                                });
                        if (function != null) {
                            // replace into swaps in a row that clashes on a unique key instead of
                            // failing on it.
                            Database.execute("replace into person_funksjon (person_id, funksjon_id, ordre_id) values (?,?,?)", new Object []{existingPersonId, function.getId(), 0});
                        }
                    }
                    // Counts data rows from 1 for the log messages; skipped lines are not counted.
                    numPersons++;
                }
                line = reader.readLine();
            }

        } catch (Exception e) {
			// Any exception ends the import at that row, and the program still exits with status
			// 0.
			e.printStackTrace();
		}
        System.exit(0);
	}
}
