/*
 * Holds one web session id for the reports in a lazily created singleton that registers itself as
 * a connection listener. tryLogin posts the access token's username and password to a login page
 * and parses the XML reply. When the root status attribute is OK, it stores the root's message
 * attribute as the session id and records the time. disconnect clears the id, so the next tryLogin
 * logs in again whatever the id's age.
 */
package com.dx.ebillett.reports;

import com.dx.common.IOUtil;
import com.dx.common.Logger;
import com.dx.common.Util;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.util.DXUrl;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class HttpLoginHandler implements ConnectionListener {
    private String ssid = null;
    /**
     * This starting value has no effect on its own, because hasValidSession also requires a
     * non-null ssid.
     */
    private Date lastSessionUpdate = new Date();
    private static HttpLoginHandler instance = null;

    private HttpLoginHandler() {
        Connection.getInstance().addConnectionListener(this);
    }

    public static HttpLoginHandler getInstance() {
        // The first call creates the instance, which registers it with the connection so later
        // disconnects reach it.
        if (instance == null) {
            instance = new HttpLoginHandler();
        }
        return instance;
    }

    public String getSessionID() {
        return ssid;
    }

    public void tryLogin() throws Exception {
        if (!hasValidSession()) {
            HashMap<String, String> params = new HashMap<String, String>();
            AccessToken token = Connection.getInstance().getAccessToken();
            Logger.log(Logger.LogType.DEBUG, "Generating new session for " + token.getUsername());
            params.put("username", token.getUsername());
            params.put("password", token.getPassword());
            String result = new String(IOUtil.readFully(IOUtil.doPost(DXUrl.createUrl("/ebillett/javalogin.php"), params).getInputStream()));

            SAXReader reader = new SAXReader();
            Document doc = reader.read(new ByteArrayInputStream(result.getBytes()));
            Element elm = doc.getRootElement();
            String status = elm.attributeValue("status");
            // On any other status the message attribute becomes the exception text, and the
            // previous ssid and timestamp are kept.
            if (!status.equals("OK")) {
                throw new Exception(elm.attributeValue("message"));
            }
            // On success the message attribute carries the session id itself.
            ssid = elm.attributeValue("message");
            lastSessionUpdate = new Date();
        }
    }

    private boolean hasValidSession() {
        // A session is reused for under 5 minutes after login, then a new login is made.
        return ssid != null && Util.diff(new Date(), lastSessionUpdate, GregorianCalendar.MINUTE) < 5;
    }

    public void connect() throws Exception {
        // do nothing
    }

    public void disconnect() {
        ssid = null;
    }

    public String getDescription() {
        return null;
    }
}
