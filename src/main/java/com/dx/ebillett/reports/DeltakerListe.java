/*
 * HTML list of the registered participants of a show. init stores the show and returns false when
 * the show has no registration, so the report only proceeds for shows that take registrations. The
 * URL passes the show ID as frs_id.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.models.Show;
import com.dx.ebillett.util.DXUrl;

import java.net.MalformedURLException;

public class DeltakerListe extends HtmlReport {
    private Show show;

    @Override
    protected String generateUrl() throws MalformedURLException {
        return DXUrl.createUrl("/ebillett/deltakerliste.php?frs_id=" + show.getShowID()).toString();
    }

    @Override
    public boolean init(Show show) {
        this.show = show;
        return show.hasRegistration();
    }

    @Override
    public String getName() {
        return "Deltakerliste";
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
        return "Liste over registrerte deltakere";
    }
}
