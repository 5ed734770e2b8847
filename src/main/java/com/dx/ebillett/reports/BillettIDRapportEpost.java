/*
 * HTML report of a show's e-tickets sorted by email. init stores the selected show and always
 * succeeds. generateUrl then appends the show's ID as frs_id, so init must run first.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.models.Show;
import com.dx.ebillett.util.DXUrl;

import java.net.MalformedURLException;

public class BillettIDRapportEpost extends HtmlReport {
    /**
     * Null until init runs, so calling generateUrl earlier would throw a NullPointerException.
     */
    private Show show;

    @Override
    protected String generateUrl() throws MalformedURLException {
        return DXUrl.createUrl("/ebillett/billettid_epost.php?frs_id=" + show.getShowID()).toString();
    }

    @Override
    public boolean init(Show show) {
        this.show = show;
        return true;
    }

    @Override
    public String getName() {
        return "Billett ID - epost";
    }

    @Override
    public boolean needsSelectShow() {
        return true;
    }

    @Override
    public int getAuthorizationLevel() {
        return 3;
    }

    @Override
    public String getDescription() {
        return "Liste over ebilletter - sorter på epost";
    }
}
