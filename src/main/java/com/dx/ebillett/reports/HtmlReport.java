/*
 * Base for reports whose content is fetched from a URL built by the subclass. save copies the
 * response into a file, and view logs in over HTTP before asking the operating system to open the
 * URL with partner, user and session parameters added. Both run init first and return false
 * without fetching anything when init refuses. The date helpers build zero-padded date strings for
 * use in those URLs.
 */
package com.dx.ebillett.reports;

import com.dx.common.Logger;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class HtmlReport implements Report {
    public boolean save(File file, Show selectedShow) throws Exception {
        if (!init(selectedShow)) {
            return false;
        }
        URL url = new URL(generateUrl());
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));
        PrintStream ps = new PrintStream(new FileOutputStream(file));
        // Copying line by line with println ends every line, including the last, with the
        // platform's line separator.
        for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
            ps.println(line);
        }
        ps.close();
        bufferedReader.close();
        return true;
    }

    protected abstract String generateUrl() throws MalformedURLException;

    public boolean view(Show selectedShow) throws Exception {
        // Login comes before init and URL building, so the session id appended below is no older
        // than the reuse limit in HttpLoginHandler.
        HttpLoginHandler.getInstance().tryLogin();
        if (!init(selectedShow)) {
            return false;
        }
        // The parameters are joined with '&', so generateUrl must return a URL that already has a
        // query string.
        String url = generateUrl() + "&pid=" + Connection.getInstance().getPartner().getPartnerID() + "&uid=" + Connection.getInstance().getAccessToken().getUserID() + "&PHPSESSID=" + HttpLoginHandler.getInstance().getSessionID();
        // log the url without the session id
        Logger.log(Logger.LogType.DEBUG, url.substring(0, url.lastIndexOf("&PHPSESSID=")));
        // On Windows the URL is passed to rundll32's FileProtocolHandler; on every other system it
        // is passed to the open command.
        if (Util.isWindows()) {
            Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
        } else {
            Runtime.getRuntime().exec("open " + url);
        }
        return true;
    }

    protected String formatDate(Date date) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        // Calendar months start at 0, hence the +1. Month index 2 and day 5 give "-03-05", each
        // padded to two digits.
        return cal.get(GregorianCalendar.YEAR) + "-" + TextUtil.format(cal.get(GregorianCalendar.MONTH) + 1, '0', 2) + "-" + TextUtil.format(cal.get(GregorianCalendar.DAY_OF_MONTH), '0', 2);
    }

    protected String timestamp(Date date) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        // Same date layout, then an already escaped space (%20) and a 24-hour time. Hour 9, minute
        // 4, second 0 give "09:04:00".
        return cal.get(GregorianCalendar.YEAR) + "-" + TextUtil.format(cal.get(GregorianCalendar.MONTH) + 1, '0', 2) + "-" + TextUtil.format(cal.get(GregorianCalendar.DAY_OF_MONTH), '0', 2) + "%20" + TextUtil.format(cal.get(GregorianCalendar.HOUR_OF_DAY), '0', 2) + ":" + TextUtil.format(cal.get(GregorianCalendar.MINUTE), '0', 2) + ":" + TextUtil.format(cal.get(GregorianCalendar.SECOND), '0', 2);
    }

    public String toString() {
        return getName();
    }

    public String getSuffix() {
        return ".html";
    }
}
