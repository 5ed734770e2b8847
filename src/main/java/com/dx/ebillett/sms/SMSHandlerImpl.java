/*
 * Sends SMS messages by making an HTTP GET to a gateway script built from the url template, and
 * reads back a numeric message id. Each send is recorded in two tables: one melding_beskrivelse
 * row from the five-argument log, then one melding row per number from the six-argument log, which
 * stores the long returned by the first insert as melding_beskrivelse_id. The query-based sendSMS
 * writes the description row before sending to each number, while the single-recipient sendSMS
 * sends first and logs afterwards. Every send goes through sendSingleSMS, which looks up the
 * sender name per partner in konfigurasjon.
 */
package com.dx.ebillett.sms;

import com.dx.common.ExceptionHandler;
import com.dx.common.IOUtil;
import com.dx.common.Settings;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class SMSHandlerImpl implements SMSHandler {
    /**
     * String.format fills the slots in this order: phone number, encoded message, sender name and
     * partner id. The partner id goes into %d, so it must be an integral value. The host comes
     * from the sms_host setting and is read once, when the class loads.
     */
    private static final String url = "http://" + Settings.getInstance().getValue("sms_host", "sms.example") + "/ebillett/send_sms.php?u=USERNAME&p=PASSWORD&tlf=%s&melding=%s&sender=%s&gruppe=efestival_%d";
    private static final String SUPPLIER = "media24";

    /**
     * Sends the same text to each number in turn and writes no log rows. description and the flag
     * play no part here. An IOException from one send, or a DatabaseException rethrown as
     * IOException, leaves the loop, so the numbers after it are not sent.
     */
    public void sendSMS(long pid, List<String> recepients, String message, String description, boolean useDescriptionAsMessage) throws IOException {
        for (int i = 0; i < recepients.size(); i++) {
            try {
                sendSingleSMS(recepients.get(i), message, pid);
            }
            catch (DatabaseException e) {
                throw new IOException(e.getMessage());
            }
        }
    }

    /**
     * The sql must return the phone number in column 1 and an id in column 2. When isKunde is true
     * the id is stored as kunde_id, otherwise as person_id. Returns the numbers whose send failed,
     * or null when every send succeeded.
     */
    public List<String> sendSMS(long pid, String message, String description, boolean useDescriptionAsMessage, boolean isKunde, SMSHandler.SMS_CATEGORY category, SMS_TYPE type, String sql, Object... args) throws IOException {
        // Prøv å hente ut mottakerne
        ResultSet result = null;
        ArrayList<String> notReceived = new ArrayList<String>();
        try {
            ArrayList<String> recepients = new ArrayList<String>();
            ArrayList<Long> ids = new ArrayList<Long>();
            result = Database.query(sql, args);
            while (result.next()) {
                recepients.add(result.getString(1));
                ids.add(result.getLong(2));
            }

            // With no rows, nothing is logged or sent. This exception is caught by the outer catch
            // below and rethrown with the lookup-failure prefix.
            if (recepients.size() == 0) throw new IOException("Ingen mottakere funnet");

            // Logg
            long meldingID = log(pid, useDescriptionAsMessage ? description : message, description, category.toString(), type);
            // ids.get(i) belongs to recepients.get(i) because both lists were filled from the same
            // row, in the same order.
            for (int i = 0; i < recepients.size(); i++) {
                String recepient = recepients.get(i);
                try {
                    // Send melding
                    long mid = sendSingleSMS(recepient, message, pid);
                    // Logg mottager
                    log(isKunde ? ids.get(i) : null, isKunde ? null : ids.get(i), meldingID, recepient, useDescriptionAsMessage ? description : message, mid);
                }
                catch (IOException e) {
                    // A failed send (gateway error or non-numeric reply) is collected and the loop
                    // goes on. A DatabaseException is not caught here: it escapes to the outer
                    // catch and ends the batch, after the earlier numbers were already sent.
                    notReceived.add(recepient);
                }
            }
        }
        catch (Exception e) {
            // Every failure in the try block ends up here, including the no-recipients case. The
            // caller then gets a single IOException and no notReceived list.
            throw new IOException("Feil ved henting av mottakere: " + e.getMessage());
        }
        finally {
            // Runs on every path, including the one where Database.query threw and result is still
            // null.
            Database.release(result);
        }

        // Returning null rather than an empty list signals that every recipient was reached.
        return notReceived.size() > 0 ? notReceived : null;
    }

    /**
     * The SMS is sent before anything is logged, so a failed send writes no rows and propagates as
     * IOException. A database failure after a successful send goes to ExceptionHandler and is not
     * thrown. personID and kundeID are stored as given and may be null.
     */
    public void sendSMS(long pid, String recepient, String message, String description, boolean useDescriptionAsMessage, Long personID, Long kundeID, SMS_CATEGORY category, SMS_TYPE type) throws IOException {
        // Send melding
        try {
            long mid = sendSingleSMS(recepient, message, pid);

            // Logg
            long meldingID = log(pid, useDescriptionAsMessage ? description : message, description, category.toString(), type);
            // Logg mottager
            log(kundeID, personID, meldingID, recepient, useDescriptionAsMessage ? description : message, mid);
        }
        catch (DatabaseException e) {
            ExceptionHandler.handle(new Exception("Logging til " + recepient + " failed", e));
        }
    }

    /**
     * After the three TextUtil.strip passes for ' ', ')' and '(', every '+' is replaced by "00".
     */
    private String fixMobile(String mobile) {
        return TextUtil.strip(TextUtil.strip(TextUtil.strip(mobile, ' '), ')'), '(').replace("+",
                        "00");
    }

    /**
     * Returns the id the gateway replies with. The number is passed through TextUtil.strip with '
     * ', and the message is URL-encoded as ISO-8859-1. The sender is put into the URL without
     * encoding.
     */
    private long sendSingleSMS(String recepient, String message, long pid) throws IOException, DatabaseException {
        String sender;

        sender = "eFestival";
        // partner_id in (0, ?) with descending order and limit 1 picks the partner's own
        // originator row over the partner 0 row. If neither row exists, the default set above
        // stays.
        List<DefaultDataObject> originators = DataObject.load(DefaultDataObject.class,
                "select verdi from konfigurasjon where parameter_id = 'efestival_originator' and partner_id in (0, ?) order by partner_id desc limit 1", new Object[]{pid});
        if(originators != null && originators.size() > 0){
            sender = (String) originators.get(0).getValue("verdi");
        }
        // Lag request
        String request = String.format(url, TextUtil.strip(recepient, ' '),
                        URLEncoder.encode(message, "ISO-8859-1"), sender, pid);

        URL requestUrl = new URL(request);
        // Send melding
        URLConnection conn = requestUrl.openConnection();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        IOUtil.copy(conn.getInputStream(), output);
        byte[] bytes = output.toByteArray();

        // Fjern BOM
        if (bytes.length > 0 && bytes[0] == (byte) 0xEF) bytes = Util.subArray(bytes, 3);
        // The bytes are decoded with the platform default charset. A reply of "12345" gives the id
        // 12345; any other text fails to parse.
        String result = new String(bytes);

        try {
            // Prøv å oversette til MID
            return Long.parseLong(result);
        }
        catch (NumberFormatException e) {
            // The reply text itself becomes the exception message, and the query-based sendSMS
            // counts this as a failed recipient.
            throw new IOException(result);
        }

    }

    /**
     * Writes the batch-level row, with SUPPLIER in the leverandor column. Callers keep the long
     * returned by Database.execute as the melding_beskrivelse_id for each recipient row.
     */
    private long log(long partnerID, String message, String description, String category, SMS_TYPE type) throws DatabaseException {
        return Database.execute("insert into melding_beskrivelse (partner_id, melding, beskrivelse, pris_kategori, type, leverandor) values (?, ?, ?, ?, ?, ?)",
                new Object[]{partnerID, message, description, category, type.toString(), SUPPLIER}
        );
    }

    /**
     * Writes one row per sent number, with status sendt and the database's now() as the send time.
     * The query-based path sets exactly one of kundeID and personID.
     */
    private void log(Long kundeID, Long personID, long meldingID, String mobil, String message, long mid) throws DatabaseException {
        Database.execute("insert into melding (kunde_id, person_id, melding_beskrivelse_id, mobil, status, melding, mid, sendt) values (?,?,?,?,?,?,?, now())",
                new Object[]{kundeID, personID, meldingID, mobil, SMS_STATUS.sendt.toString(), message, mid});
    }

    /**
     * Manual check of the gateway: sends fixed sample arguments through the same url template and
     * prints the raw reply after the same three-byte trim.
     */
    public static void main(String[] args) throws Exception {
        URL requestUrl = new URL(String.format(url, "12345678", "hallo", "eFestival", 96));
        URLConnection connection = requestUrl.openConnection();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        IOUtil.copy(connection.getInputStream(), output);
        byte[] bytes = output.toByteArray();
        if (bytes.length > 0 && bytes[0] == (byte) 0xEF) bytes = Util.subArray(bytes, 3);
        System.out.println(new String(bytes));
    }
}
