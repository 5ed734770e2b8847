/*
 * Opens a SendSMSDialog for the stored query, and stays disabled until setQuery receives a
 * non-null query.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.Query;

import java.awt.event.ActionEvent;

public class SendSMSAction extends GenericAction {
    private Query query;

    public SendSMSAction() {
        super("Send SMS", "Send SMS", ImageLoader.loadImageIcon("dx", "mobile.png"));
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        new SendSMSDialog(query).display();
    }

    public void setQuery(Query query) {
        this.query = query;
        setEnabled(query != null);
    }
}
