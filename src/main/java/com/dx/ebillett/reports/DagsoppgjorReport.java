/*
 * Daily settlement report for the connected partner. init shows a date dialog and succeeds only if
 * a date was picked. generateUrl sends the partner ID and that date as p_id and dato.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.util.DXUrl;

import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DagsoppgjorReport extends HtmlReport {
    private Date date;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Created once and reused, so each run reopens the same dialog with its calendar where it was
     * last left.
     */
    private DateSelector dateSelector;

    public DagsoppgjorReport() {
        this.dateSelector = new DateSelector();
    }

    @Override
    protected String generateUrl() throws MalformedURLException {
        // The date is written as a four-digit year, a two-digit month and a two-digit day joined
        // by hyphens.
        return DXUrl.createUrl(String.format("/ebillett/dagsoppgjor.php?p_id=%d&dato=%s", Connection.getInstance().getPartner().getPartnerID(), dateFormat.format(date))).toString();
    }

    @Override
    public boolean init(Show show) {
        dateSelector.display();
        date = dateSelector.getDate();
        // DateSelector yields null when the user cancels, which makes init fail.
        return date != null;
    }

    @Override
    public String getName() {
        return "Dagsoppgjør";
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
        return "Dagsoppjør for en gitt dag";
    }
}
