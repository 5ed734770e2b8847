/*
 * Two command-line routines work over the same fixed selection of ebreceipt rows: one partner, two
 * fixed date values, status 23, no mail send status recorded yet, and five excluded addresses.
 * smain only prints the matching mail addresses. main asks the payment site's sendmail endpoint to
 * send the mail for each receipt and prints the address together with the response body. Both
 * catch any exception, print its stack trace and exit with status 0.
 */
package com.dx.tools;

import com.dx.common.IOUtil;
import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class ResendTickets {

    /**
     * Not the JVM entry point; it runs only when called explicitly.
     */
    public static void smain(String[] args) {
        try {

            Connection.getInstance().setApplicationValues(new DefaultApplicationValues("ResendTickets"));
            EBConnect.initialize();

            List<DefaultDataObject> loaded = DataObject.load(
                        DefaultDataObject.class,
                        "select mailadr from ebreceipt where partner_id = 1003 and fdato = 20130816 and dato = 20130805 and t_status = 23 and mail_send_status is null and mailadr not in ('customer1@mail.example','customer2@mail.example', 'customer3@mail.example','customer4@mail.example','customer5@mail.example')",
                        new Object[] {}
            );

            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < loaded.size(); i++) {
                DefaultDataObject object = loaded.get(i);
                // Each address is followed by a semicolon, including the last one.
                buf.append(String.format("%s;", object.getValue("mailadr").toString()));
            }
            System.out.println(buf.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

    public static void main(String[] args) {
        try {

            Connection.getInstance().setApplicationValues(new DefaultApplicationValues("ResendTickets"));
            EBConnect.initialize();

            List<DefaultDataObject> loaded = DataObject.load(
                        DefaultDataObject.class,
                        "select partner_id, id, sess_id, mailadr from ebreceipt where partner_id = 1003 and fdato = 20130816 and dato = 20130805 and t_status = 23 and mail_send_status is null and mailadr not in ('customer1@mail.example','customer2@mail.example', 'customer3@mail.example','customer4@mail.example','customer5@mail.example')",
                        new Object[] {}
            );
            for (int i = 0; i < loaded.size(); i++) {
                DefaultDataObject object = loaded.get(i);

                // The base URL comes from the pay_url setting, with a built-in default;
                // partner_id, receipt id and sess_id fill the path segments in that order.
                String url = String.format(Settings.getInstance().getValue("pay_url", "https://pay.ticketing.example") + "/index.php/communications/sendmail/%d/%d/%s",
                        ((Number)object.getValue("partner_id")).intValue(),
                        ((Number)object.getValue("id")).intValue(),
                        object.getValue("sess_id").toString()
                );

                URLConnection urlConnection = new URL(url).openConnection();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // Reading the input stream performs the request; the whole body is kept in memory
                // and decoded with the platform default charset.
                IOUtil.copy(urlConnection.getInputStream(), output);
                String result = new String(output.toByteArray());

                System.out.println(String.format("%s: %s", object.getValue("mailadr").toString(), result));

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

}
