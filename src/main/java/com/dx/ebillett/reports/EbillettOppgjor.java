/*
 * Settlement report for a period picked with MonthSelector. init stores its from and to dates only
 * when displayDialog returns true, and returns false otherwise. generateUrl sends both dates as
 * fdato and tdato through formatDate. The description simply reuses the name.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.models.Show;
import com.dx.ebillett.util.DXUrl;

import java.net.MalformedURLException;
import java.util.Date;

public class EbillettOppgjor extends HtmlReport {
    /**
     * Unset until init succeeds, so generateUrl needs a successful init first.
     */
    private Date from, to;

    @Override
    protected String generateUrl() throws MalformedURLException {
        return DXUrl.createUrl("/ebillett/ebsin1.php?fdato=" + formatDate(from) + "&tdato=" + formatDate(to)).toString();
    }


    @Override
    public boolean init(Show show) {
        MonthSelector selector = new MonthSelector();
        if (selector.displayDialog()) {
            from = selector.getFrom();
            to = selector.getTo();
            return true;
        }
        return false;
    }
    
    @Override
    public String getName() {
        return "Oppgjør Ebillett";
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
        return getName();
    }
}
