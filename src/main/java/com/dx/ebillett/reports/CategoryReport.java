/*
 * Ticket category statistics for a period. init asks for a from and a to date in a FromToSelector
 * dialog and returns false if the user cancels. generateUrl passes both dates, through the
 * inherited formatDate, as fdato and tdato.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.models.Show;
import com.dx.ebillett.util.DXUrl;

import java.net.MalformedURLException;
import java.util.Date;

public class CategoryReport extends HtmlReport {
    private Date from, to;

    @Override
    protected String generateUrl() throws MalformedURLException {
        return DXUrl.createUrl("/ebillett/ebkat.php?fdato=" + formatDate(from) + "&tdato=" + formatDate(to)).toString();
    }

    @Override
    public boolean init(Show show) {
        FromToSelector selector = new FromToSelector();
        selector.display();
        // On cancel, from and to keep whatever values an earlier successful run set.
        if (selector.wasCancelled()) {
            return false;
        }
        from = selector.getFrom();
        to = selector.getTo();
        return true;
    }

    @Override
    public String getName() {
        return "Kategorier";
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
        return "Viser statistikk over kategorier for periode";
    }
}
