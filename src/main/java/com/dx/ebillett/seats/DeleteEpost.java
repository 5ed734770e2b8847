/*
 * Command-line job that deletes kunde rows with p_id 207 whose epost matches a line of a text
 * file, running one parameterized delete per line. The file path comes from the first argument, or
 * from a default path when none is given.
 */
package com.dx.ebillett.seats;

import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class DeleteEpost {

  public static void main(String[] args) throws Exception {
    Connection.getInstance().setApplicationValues(new DefaultApplicationValues("Test"));
    EBConnect.initialize();
    FileInputStream fis = new FileInputStream(args.length > 0 ? args[0] : "c:\\tmp\\epostadresser.txt");
    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
    // Each line is used exactly as read, including blank lines.
    for(String line = in.readLine(); line != null; line = in.readLine()) {
      String sql = "delete from kunde where p_id = 207 and epost = ?";
      System.out.println("Deleting " + line);
      Database.execute(sql, new Object[]{line});
    }
    fis.close();
    System.exit(0);
  }
}
