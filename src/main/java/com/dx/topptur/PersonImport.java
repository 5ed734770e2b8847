/*
 * Imports people from a CSV file and saves one Person for each parsed line. main connects, opens a
 * frame and shows a DataImport driven by this handler, with a template taken from this class.
 * lineParsed receives each line's values in a map under the keys read below.
 */
package com.dx.topptur;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.csv.DataImport;
import com.dx.csv.ImportHandler;
import com.dx.csv.ImportTemplate;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.Person;
import com.dx.net.EBConnect;

import java.util.Date;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.dom4j.DocumentException;

public class PersonImport implements ImportHandler
{
    public boolean lineParsed(String line, Map<String, String> result)
    {
        String firstName = result.get("FORNAVN");
        String lastName = result.get("ETTERNAVN");
        String address = result.get("ADDRESSE");
        String postalCode = result.get("POSTNR");
        String post = result.get("POSTSTED");
        String birthYear = result.get("FODSELSDATO");

        // Only a birth year is expected, so the date becomes the first of January of that year:
        // '1985' is passed to Util.getDate as '01.01.1985'.
        Date date = Util.getDate(String.format("01.01.%s", birthYear));

        Person person = new Person();

        try
        {
            // create runs before the setters, and save runs after them.
            person.create(firstName, new Long(1123));
            person.setFirstName(firstName);
            person.setLastName(lastName);
            person.setAddr1(address);
            person.setPost(post);
            person.setPostalCode(postalCode);
            person.setBirth(date);
            person.setCategoryID(TopTourConstants.DELTAKER_KATEGORI_ID);
            person.save();
        }
        catch (DatabaseException e)
        {
            // A failed create or save goes to ExceptionHandler; the line is still printed and
            // reported as handled.
            ExceptionHandler.handle(e);
        }

        System.out.printf("%s %s %s %s %s %s\n",
                          firstName,
                          lastName,
                          address,
                          postalCode,
                          post,
                          date.toString());

        // Returns true for every line, including lines whose save failed.
        return true;
    }

    public static void main(String[] args) throws DocumentException
    {
        EBConnect.initialize();
        JFrame frame = GuiUtil.createFrame(new JPanel(), 400, 300);
        new DataImport(frame, new PersonImport(), new ImportTemplate(PersonImport.class)).display();
    }
}
