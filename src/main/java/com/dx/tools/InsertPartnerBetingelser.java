/*
 * Loads partner fee settings from a semicolon-separated file into the konfigurasjon table. Each
 * data row names a partner and eight fees: customer and public handling and transaction fees, each
 * for cinema and culture. Every non-empty fee becomes one row whose parameter id is built from
 * those three choices. Handling fees are stored as given, and transaction fees pass through
 * formatTransactionFee first.
 */
package com.dx.tools;

import com.dx.common.CSVStringTokenizer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * InsertPartnerBetingelser
 */
public class InsertPartnerBetingelser
{
    public static void main(String args[]) throws Exception
    {
        Connection.getInstance().setApplicationValues(new DefaultApplicationValues("InsertPartnerBetingelser"));
        EBConnect.initialize();

        // The file path comes from the first argument, with a fixed default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(args.length > 0 ? args[0] : "c:\\tmp\\partnere-betingelser-ny-lagring.csv")));
        String line = reader.readLine();
        // The test below compares before incrementing, so the line seen with lineNumber 5 is the
        // first data row.
        int lineNumber = 1;
        while (line != null) {
            // the first four lines are skipped
            if (lineNumber++ > 4) {
                CSVStringTokenizer tokenizer = new CSVStringTokenizer(line, ";");
                // unused columns
                tokenizer.nextToken();
                tokenizer.nextToken();
                // The third column is the partner id; a non-numeric value throws and, since main
                // declares Exception, ends the run.
                int partnerID = Integer.valueOf(tokenizer.nextToken());
                // The five columns after the partner id are not used; the eight fee columns follow
                // in the order read below.
                tokenizer.nextToken();
                tokenizer.nextToken();
                tokenizer.nextToken();
                tokenizer.nextToken();
                tokenizer.nextToken();
                String cinemaCustomerHandlingFee = tokenizer.nextToken();
                String cinemaCustomerTransFee = tokenizer.nextToken();
                String cinemaPurchaseHandlingFee = tokenizer.nextToken();
                String cinemaPurchaseTransFee = tokenizer.nextToken();
                String cultureCustomerHandlingFee = tokenizer.nextToken();
                String cultureCustomerTransFee = tokenizer.nextToken();
                String culturePurchaseHandlingFee = tokenizer.nextToken();
                String culturePurchaseTransFee = tokenizer.nextToken();
                // An empty fee writes no row for that parameter.
                if (cinemaCustomerHandlingFee.length() > 0) {
                    insert("betingelse:kunde:formgebyr:kino", partnerID, cinemaCustomerHandlingFee);
                }
                if (cultureCustomerHandlingFee.length() > 0) {
                    insert("betingelse:kunde:formgebyr:kultur", partnerID, cultureCustomerHandlingFee);
                }
                if (cinemaCustomerTransFee.length() > 0) {
                    // Transaction fees are converted before storing, for example "250" becomes
                    // "2.5".
                    insert("betingelse:kunde:transkost:kino", partnerID, formatTransactionFee(cinemaCustomerTransFee));
                }
                if (cultureCustomerTransFee.length() > 0) {
                    insert("betingelse:kunde:transkost:kultur", partnerID, formatTransactionFee(cultureCustomerTransFee));
                }


                if (cinemaPurchaseHandlingFee.length() > 0) {
                    insert("betingelse:publikum:formgebyr:kino", partnerID, cinemaPurchaseHandlingFee);
                }
                if (culturePurchaseHandlingFee.length() > 0) {
                    insert("betingelse:publikum:formgebyr:kultur", partnerID, culturePurchaseHandlingFee);
                }
                if (cinemaPurchaseTransFee.length() > 0) {
                    insert("betingelse:publikum:transkost:kino", partnerID, formatTransactionFee(cinemaPurchaseTransFee));
                }
                if (culturePurchaseTransFee.length() > 0) {
                    insert("betingelse:publikum:transkost:kultur", partnerID, formatTransactionFee(culturePurchaseTransFee));
                }

            }
            line = reader.readLine();
        }
        System.exit(0);

    }

    /**
     * Divides by 100 and prints at most three decimals with no trailing zeros, always with a dot
     * separator whatever the default locale; "1" gives "0.01", "12345" gives "123.45", and an
     * empty value gives "". A comma decimal makes Double.parseDouble throw NumberFormatException.
     */
    private static String formatTransactionFee(String transactionFee)
    {
        return transactionFee.length() > 0 ?
            new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.ENGLISH)).format(Double.parseDouble(transactionFee) / 100d) : "";
    }

    /**
     * Adds one konfigurasjon row per call, with no check for an existing row.
     */
    private static void insert(String parameterID, int partnerID, String value) throws DatabaseException
    {
        Database.execute("insert into konfigurasjon (parameter_id, partner_id, verdi) values (?, ?, ?)", new Object[] {parameterID, partnerID, value});
    }
}
