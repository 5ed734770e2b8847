/*
 * Imports a CSV of participants and links each row to a person and one of two tour activities. The
 * constructor loads the project id, title, both activity ids and the start date that every line
 * reuses. For each line, lineParsed looks up the person with getPerson, which makes the search
 * looser step by step. A person found is written into aktivitet_person and person_prosjekt. Rows
 * with no match are appended to a local CSV file named after the project title. main connects,
 * opens a frame and hands this handler and a template to DataImport.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.Logger;
import com.dx.csv.DataImport;
import com.dx.csv.ImportHandler;
import com.dx.csv.ImportTemplate;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Person;
import com.dx.net.EBConnect;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class TourImportHandler implements ImportHandler {
    /**
     * Function id written into every aktivitet_person row this handler creates.
     */
    private long functionID = 286;
    /**
     * Key for both the aktivitet query and the ixshow query in the constructor.
     */
    private long frsID = 3333571;
    private String title;
    /**
     * Id of the first activity in name order; lines whose TOUR value is 3 go here.
     */
    private long threeID;
    /**
     * Id of the second activity in name order; lines with any TOUR number other than 3 go here.
     */
    private long sevenID;
    /**
     * Start time of the first activity, written as both tid_fra and tid_til.
     */
    private Date date;
    private long projectID;

    public TourImportHandler() throws Exception {
        // Exactly two activities must come back, and their order by navn decides which id becomes
        // threeID and which becomes sevenID.
        List<Activity> activityList = DataObject.load(Activity.class, "select * from aktivitet where frs_id = ? order by navn", frsID);
        if (activityList.size() != 2) {
            throw new RuntimeException("Finner ikke turer");
        }
        ResultSet result = null;
        try {
            // Only the first ixshow row is read; it supplies the project id and the title, and the
            // title also names the file of unmatched rows.
            result = Database.query("select ordre_id, tittel from ixshow where frs_id = ?", frsID);
            if (!result.next()) {
                throw new RuntimeException("Finner ikke tur");
            }
            projectID = result.getLong("ordre_id");
            title = result.getString("tittel");
        } finally {
            // Runs in finally, so the result set is released even when no row was found and the
            // constructor throws.
            Database.release(result);
        }

        threeID = activityList.get(0).getId();
        sevenID = activityList.get(1).getId();
        this.date = activityList.get(0).getStartDateTime();
    }

    /**
     * Returns true on every path, including a blank tour and a database error that is shown to the
     * user.
     */
    public boolean lineParsed(String line, Map<String, String> result) {
        String firstName = getValue(result, "FORNAVN");
        String lastName = getValue(result, "ETTERNAVN");
        // Birth date and tour are read raw, not through getValue: they are not trimmed, and their
        // unreadable characters are not turned into wildcards.
        String birthDate = result.get("FODSELSDATO");
        String strTour = result.get("TOUR");
        if (strTour.trim().length() == 0) {
            Logger.log(Logger.LogType.WARN, "Ingen tur registrert for %s %s", firstName, lastName);
            return true;
        }
        // The value is trimmed before parsing, so " 7 " gives 7, which selects sevenID below.
        int tour = Integer.parseInt(strTour.trim());

        String postalCode = result.get("POSTALCODE");

        try {
            // An empty birth date is passed as null, so the first search in getPerson does not
            // filter on the year.
            Person person = getPerson(firstName, lastName, postalCode, birthDate.length() > 0 ? birthDate : null);

            if (person == null) {
                // Opened in append mode, so unmatched rows pile up in title + ".csv" over lines
                // and runs, one semicolon-separated row each.
                PrintStream printStream = new PrintStream(new FileOutputStream(title + ".csv", true));
                printStream.println(String.format("%s;%s;%s;%s;%d", firstName, lastName, birthDate, postalCode, tour));
                printStream.close();
            } else {
                Database.execute("replace into aktivitet_person (person_id, aktivitet_id, funksjon_id, tid_fra, tid_til) values (?, ?, ?, ?, ?)",
                                 person.getId(), tour == 3 ? threeID : sevenID, functionID, date, date);
                Database.execute("replace into person_prosjekt (person_id, prosjekt_id) values (?, ?)", person.getId(), projectID);
            }
        } catch (Exception e) {
            GuiUtil.showError(e);
        }

        return true;
    }

    /**
     * The key must be in the map, because the value from get is trimmed at once.
     */
    private String getValue(Map<String, String> result, String key) {
        return undecodableToWildcard(result.get(key).trim());
    }

    /**
     * Turns each char equal to 65533 into '%', which the LIKE searches in getPerson read as any
     * run of characters, so a name with one unreadable letter can still match.
     */
    private String undecodableToWildcard(String s) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == 65533) {
                buf.append('%');
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Searches step by step. For "Ola Per" with year "1980": name and year; on no hit, the same
     * without the year; still none, the first name is cut to "Ola" and the search repeats. Each
     * recursion either drops the year or shortens the name at a space, so it ends.
     */
    private Person getPerson(String firstName, String lastName, String postalCode, String birthYear) throws DatabaseException {
        List<Person> personList;
        if (birthYear != null) {
            personList = DataObject.load(Person.class, "select * from person where partner_id = 1066 and fornavn like ? and etternavn like ? and date_format(fodselsdato, '%Y') = ?", "%" + firstName + "%", "%" + lastName + "%", birthYear);
        } else {
            personList = DataObject.load(Person.class, "select * from person where partner_id = 1066 and fornavn like ? and etternavn like ?", "%" + firstName + "%", "%" + lastName + "%");
        }
        // No hits: with a year, retry without it; without a year, cut the first name at its first
        // space, or give up when it has none.
        if (personList == null || personList.size() == 0) {
            if (birthYear != null) {
                return getPerson(firstName, lastName, postalCode, null);
            } else {
                int index = firstName.indexOf(" ");
                if (index > 0) {
                    firstName = firstName.substring(0, index);
                    return getPerson(firstName, lastName, postalCode, birthYear);
                } else {
                    return null;
                }
            }
        } else if (personList.size() > 1) {
            if (birthYear != null) {
                personList = DataObject.load(Person.class, "select * from person where partner_id = 1066 and fornavn like ? and etternavn like ? and postnr = ? and date_format(fodselsdato, '%Y') = ?", "%" + firstName + "%", "%" + lastName + "%", postalCode, birthYear);
            } else {
                personList = DataObject.load(Person.class, "select * from person where partner_id = 1066 and fornavn like ? and etternavn like ? and postnr = ?", "%" + firstName + "%", "%" + lastName + "%", postalCode);
            }
            // If the postal code leaves nothing, the name is cut at its space with the year kept;
            // with no space, null is returned even though the broader search had hits.
            if (personList == null || personList.size() == 0) {
                int index = firstName.indexOf(" ");
                if (index > 0) {
                    firstName = firstName.substring(0, index);
                    return getPerson(firstName, lastName, postalCode, birthYear);
                } else {
                    return null;
                }
            }
        }
        // Reached with one hit, or with one or more after narrowing by postal code; the first one
        // is taken.
        return personList.get(0);
    }

    public static void main(String[] args) throws Exception {
        // Runs first, because the TourImportHandler constructor below already queries the
        // database.
        EBConnect.initialize();

        JFrame frame = GuiUtil.createFrame(new JPanel(), 400, 300);
        new DataImport(frame, new TourImportHandler(), new ImportTemplate(TourImportHandler.class)).display();
    }
}
