/*
 * Command-line tool that loads default texts into the tekst table from a semicolon-separated file.
 * After connecting, it reads each line as a text id followed by texts for the language codes no
 * and en. It hands each text to insertLang, which writes rows with partner_id 0, and the process
 * exits once the file is read.
 */
package com.dx.ebillett.util;

import com.dx.common.DXStringTokenizer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class InsertLanguages {

	public static void main(String[] args) throws IOException, DatabaseException {

        Connection.getInstance().setApplicationValues(new DefaultApplicationValues("insertlang"));
        EBConnect.initialize();

        // The first argument, if given, names the input file; otherwise a fixed default path is
        // used.
        File file = new File(args.length > 0 ? args[0] : "c:\\tmp\\languages.csv");

        System.out.printf("Reading from file %s\n", file.getAbsolutePath());

        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            DXStringTokenizer tokenizer = new DXStringTokenizer(line, ";");

            // Tokens are taken in the order id, no text, en text.
            String textID = tokenizer.nextToken();
            String no = tokenizer.nextToken();
            String en = tokenizer.nextToken();

            insertLang("no", textID, no);
            insertLang("en", textID, en);
        }

        System.out.println("Finished!");
        System.exit(0);
    }

	public static void insertLang(String lang, String id, String text) throws DatabaseException {
        // A row is inserted only when the text is non-empty and no partner 0 row exists for that
        // id and language; every other case runs the update. An empty text therefore overwrites an
        // existing row's text with the empty string, and changes nothing when no row exists.
        if (text.length() > 0 && Database.count("select count(*) from tekst where tekst_id = ? and sprak = ? and partner_id = 0",
                new Object[]{id, lang}) == 0) {
            System.out.printf("inserting %s for language %s\n", id, lang);
            Database.execute("insert into tekst (tekst_id, sprak, partner_id, tekst) values (?, ?, 0, ?)",
                    new Object[]{id, lang, text});
        } else {
            System.out.printf("Updating %s for language %s\n", id, lang);
            Database.execute("update tekst set tekst = ? where tekst_id = ? and partner_id = 0 and sprak = ?", new Object[] {text, id, lang});
        }
    }
}
