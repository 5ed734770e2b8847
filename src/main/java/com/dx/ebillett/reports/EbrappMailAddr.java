/*
 * Builds the address of a per-show email-address report. init must be called with a show before
 * generateUrl, because the URL embeds that show's ID together with the partner ID and password
 * from the shared connection.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.util.DXUrl;

import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class EbrappMailAddr extends HtmlReport {
    private Show selectedShow;

    @Override
    protected String generateUrl() throws MalformedURLException {
        // Only the password is URL-encoded as UTF-8, so characters such as & or = in it cannot
        // split the query string; the partner ID and show ID are appended as they are.
        return DXUrl.createUrl("/ebillett/ebrapp03.php?pid=" +
                Connection.getInstance().getAccessToken().getPartnerID() + "" +
                "&pwd=" + URLEncoder.encode(Connection.getInstance().getPartner().getPassord(), StandardCharsets.UTF_8) + "&fid=" + selectedShow.getShowID()).toString();
    }

    @Override
    public boolean init(Show selectedShow) {
        // Always reports success; a null show is stored as given and makes generateUrl throw a
        // NullPointerException.
        this.selectedShow = selectedShow;
        return true;
    }

    @Override
    public boolean needsSelectShow() {
        return true;
    }

    @Override
    public String getName() {
        return "Epostaddresser";
    }

    @Override
    public int getAuthorizationLevel() {
        return 1;
    }

    @Override
    public String getDescription() {
        return "Epostaddresser";
    }
}
