/*
 * Partner settlement report for a chosen period. init takes a from and a to date from a
 * FromToSelector and fails on cancel. generateUrl sends the partner ID together with either one
 * date or a date range.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.util.DXUrl;

import java.net.MalformedURLException;
import java.util.Date;

public class EbillettPeriodeOppgjorRapport extends HtmlReport {
    private Date from, to;

    @Override
    protected String generateUrl() throws MalformedURLException {
        // Equal dates send a single dato parameter; otherwise both fra and til are sent.
        return DXUrl.createUrl(String.format("/ebillett/frs_oppgjor.php?p_id=%d&%s", Connection.getInstance().getPartner().getPartnerID(), dateEquals() ? "dato=" + formatDate(from) : "fra=" + formatDate(from) + "&til=" + formatDate(to))).toString();
    }

    private boolean dateEquals() {
        // Date.equals compares exact milliseconds, so two values on the same day but at different
        // times count as a range.
        return from.equals(to);
    }

    @Override
    public boolean init(Show show) {
        final FromToSelector fromToSelector = new FromToSelector();
        fromToSelector.display();
        if (!fromToSelector.wasCancelled()) {
            from = fromToSelector.getFrom();
            to = fromToSelector.getTo();
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return "eBillett - periodeoppgjør";
    }

    @Override
    public boolean needsSelectShow() {
        return false;
    }

    @Override
    public int getAuthorizationLevel() {
        return 1;
    }

    @Override
    public String getDescription() {
        return "Viser salg/utbetaling ebillett for arrangement i periode";
    }
}
