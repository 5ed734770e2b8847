/*
 * Generates an SQL script that gives every active partner lacking any 'betingelse:' configuration
 * a default set of eight fee settings. main initializes the connection and loads one row per
 * qualifying partner. It turns each row into a Betingelser, whose constructor derives the fee
 * values from the partner's flags and web fee. Each object then prints its replace statements to a
 * fixed file. The script is only written to the file and not executed here.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class ReadNewBetingelser {

	public static void main(String[] args) throws Exception {

		Connection.getInstance().setApplicationValues(new DefaultApplicationValues("ReadNewBetingelser"));
		EBConnect.initialize();

		ArrayList<Betingelser> betingelsers = new ArrayList<Betingelser>();
		Betingelser currentBetingelser = null;

		String sql;

		// The if() expressions reduce every flag and amount to an empty string, 'ja' or number
		// text, so the constructor only has to compare and parse strings; a web fee of 0 or 5 both
		// come back as '' and are restored to 5. The left join plus 'parameter_id is null' keeps
		// only partners with no 'betingelse:%' row at all, so a partner drops out of the result
		// once the generated script has been applied.
		sql =
			"select  ixpartner.partner_id, ixpartner.navn, if(belast_kred_k_avg != 0, 'ja', '') belast_kred_k_avg, " +
			"if(belast_kred_k_avg_kultur = 0 or belast_kred_k_avg_kultur is null, '', 'ja') as belast_kred_k_avg_kultur, \n" +
			"if(ixpartner.web_avgift_pr_billett = 0 or ixpartner.web_avgift_pr_billett = 5, '', cast(ixpartner.web_avgift_pr_billett as char)) as web_avgift_pr_billett, \n" +
			"if(ixpartner.partners_andel_av_web_avgift_pr_billett = 0 or ixpartner.partners_andel_av_web_avgift_pr_billett is null, " +
			"'', cast(ixpartner.partners_andel_av_web_avgift_pr_billett as char)) as partners_andel_av_web_avgift_pr_billett, \n" +
			"if(ixpartner.webavgift_inkludert_i_pris = false or ixpartner.webavgift_inkludert_i_pris is null, '', 'ja') as webavgift_inkludert_i_pris, " +
			"ixpartner.navn, konfigurasjon.parameter_id, konfigurasjon.verdi " +
			"from ixpartner left join konfigurasjon on ixpartner.partner_id = konfigurasjon.partner_id " +
			"and konfigurasjon.parameter_id like 'betingelse:%' where ixpartner.partner_id > 99 and ixpartner.ebillett = 2 and ixpartner.ikke_aktiv = false and " +
			"konfigurasjon.parameter_id is null " +
			"order by ixpartner.partner_id";

		List<DefaultDataObject> betingelser = DataObject.load(DefaultDataObject.class, sql, new Object[] {});

		for (int i = 0; i < betingelser.size(); i++) {
			DefaultDataObject betingelse = betingelser.get(i);

			// Casting through Number accepts whichever integer type the driver returns for
			// partner_id.
			int partner_id = ((Number)betingelse.getValue("partner_id")).intValue();

			// Rows arrive ordered by partner_id, so comparing with the previous partner is enough
			// to skip repeats; with the 'is null' filter each partner normally yields a single
			// row.
			if (currentBetingelser == null || currentBetingelser.partnerID != partner_id) {
				currentBetingelser = new Betingelser(
					partner_id,
					betingelse.getValue("navn").toString(),
					betingelse.getValue("belast_kred_k_avg").toString(),
					betingelse.getValue("belast_kred_k_avg_kultur").toString(),
					betingelse.getValue("web_avgift_pr_billett").toString(),
					betingelse.getValue("partners_andel_av_web_avgift_pr_billett").toString(),
					betingelse.getValue("webavgift_inkludert_i_pris").toString()
				);
				betingelsers.add(currentBetingelser);
			}
		}

		// The path is fixed; if its directory does not exist, FileOutputStream throws and no
		// script is written.
		PrintStream out = new PrintStream(new FileOutputStream("c:\\tmp\\betingelser.sql"));

		for (int i = 0; i < betingelsers.size(); i++) {
			betingelsers.get(i).printSql(out);
		}

		System.exit(0);
	}

    /**
     * Fee settings for one partner: the fields start at the defaults below, and the constructor
     * overrides them from the query's text values.
     */
    private static class Betingelser {

        int partnerID;
        private String navn;
        /**
         * Per-ticket fees (formgebyr) for kunde and publikum, split by kino and kultur; these
         * integers are among the values printSql writes.
         */
        int avgKundeKultur = 5;
        int avgKundeKino = 5;
        int avgPublikumKultur = 5;
        int avgPublikumKino = 5;
        /**
         * Transaction-cost rates: the kunde side always keeps 0.028, and the publikum side stays 0
         * unless one of the belast flags is set.
         */
        float trKundeKultur = 0.028F;
        float trKundeKino = 0.028F;
        float trPublikumKultur = 0.00F;
        float trPublikumKino = 0.00F;
        boolean belastKredKAvg = false;
        boolean belastKredKAvgKultur = false;
        int webAvgift = 5;
        int partnersAndel = 0;
        boolean webAvgiftInkludert = false;

        /**
         * Takes the strings produced by the query, where '' means default and 'ja' means true.
         * parseInt throws NumberFormatException on any non-integer text, which ends main before
         * the output file is opened.
         */
        private Betingelser(int partnerID, String navn, String belastKredKAvg, String belastKredKAvgKultur, String webAvgift, String partnersAndel, String webAvgiftInkludert) {
            if (webAvgift.equals("")) {
            	this.webAvgift = 5;
            } else {
            	this.webAvgift = Integer.parseInt(webAvgift);
            }
            if (partnersAndel.equals("")) {
            	this.partnersAndel = 0;
            } else {
            	this.partnersAndel = Integer.parseInt(partnersAndel);
            }
            if (belastKredKAvg.equals("ja")) {
            	this.belastKredKAvg = true;
            }
            if (belastKredKAvgKultur.equals("ja")) {
            	this.belastKredKAvgKultur = true;
            }

            this.partnerID = partnerID;
            this.navn = navn;
            this.webAvgiftInkludert = webAvgiftInkludert.equals("ja");

            // belastKredKAvg puts the 0.028 rate on publikum for both kino and kultur, while
            // belastKredKAvgKultur below only does it for kultur, so either flag makes publikum
            // kultur 0.028.
            if (this.belastKredKAvg) {
                trPublikumKultur = 0.028F;
                trPublikumKino = 0.028F;
            }

		    if (this.belastKredKAvgKultur) {
                trPublikumKultur = 0.028F;
		    }

            // Only a console notice; it changes no value.
            if (this.webAvgift > 5 && this.partnersAndel == 0) {
            	System.out.println(String.format("%d is paying more", partnerID));
            }

            // When the web fee is included in the price, publikum pays no separate fee; otherwise
            // it pays the full web fee.
            if (this.webAvgiftInkludert) {
                avgPublikumKultur = 0;
                avgPublikumKino = 0;
            } else {
                avgPublikumKultur = this.webAvgift;
                avgPublikumKino = this.webAvgift;
            }

            // The kunde fee is the web fee less the partner's share, with no lower bound: web fee
            // '' (5) and share '3' give 5 - 3 = 2, while a share above the web fee gives a
            // negative fee.
            avgKundeKultur = this.webAvgift - this.partnersAndel;
            avgKundeKino = this.webAvgift - this.partnersAndel;
        }

		/**
		 * Writes eight replace statements, one per betingelse parameter. Every value goes through
		 * %s and is quoted, so ints print as plain digits and floats through Float.toString, e.g.
		 * 0.028 and 0.0.
		 */
		public void printSql(PrintStream out) {
			out.println(String.format("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('%s', %d, '%s');", "betingelse:kunde:formgebyr:kino", partnerID, avgKundeKino));
			out.println(String.format("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('%s', %d, '%s');", "betingelse:kunde:formgebyr:kultur", partnerID, avgKundeKultur));
			out.println(String.format("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('%s', %d, '%s');", "betingelse:kunde:transkost:kino", partnerID, trKundeKino));
			out.println(String.format("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('%s', %d, '%s');", "betingelse:kunde:transkost:kultur", partnerID, trKundeKultur));
			out.println(String.format("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('%s', %d, '%s');", "betingelse:publikum:formgebyr:kino", partnerID, avgPublikumKino));
			out.println(String.format("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('%s', %d, '%s');", "betingelse:publikum:formgebyr:kultur", partnerID, avgPublikumKultur));
			out.println(String.format("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('%s', %d, '%s');", "betingelse:publikum:transkost:kino", partnerID, trPublikumKino));
			out.println(String.format("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('%s', %d, '%s');", "betingelse:publikum:transkost:kultur", partnerID, trPublikumKultur));
		}

        /**
         * Renders the inputs and derived values as one semicolon-separated line, with blanks for
         * false flags, a zero partner share and zero publikum rates.
         */
        @Override public String toString() {
            return String.format(
            		"%d;%s;%s;%s;%d;%s;%s;%s;%d;%s;%d;%s;%d;%s;%d",
                    partnerID,
                    navn,
                    belastKredKAvg ? "ja" : "",
                    belastKredKAvgKultur ? "ja" : "",
                    webAvgift,
                    partnersAndel == 0 ? "" : partnersAndel,
                    webAvgiftInkludert ? "ja" : "",
                    trKundeKultur,
                    avgKundeKultur,
                    trKundeKino,
                    avgKundeKino,
                    trPublikumKultur == 0 ? "" : trPublikumKultur,
                    avgPublikumKultur,
                    trPublikumKino == 0 ? "" : trPublikumKino,
                    avgPublikumKino
            );
        }

        /**
         * Two objects are equal when their partnerID matches, whatever the fee values; hashCode
         * returns partnerID to stay consistent with this.
         */
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Betingelser that = (Betingelser) o;

            if (partnerID != that.partnerID) return false;

            return true;
        }

        @Override public int hashCode() {
            return partnerID;
        }

    }

}
