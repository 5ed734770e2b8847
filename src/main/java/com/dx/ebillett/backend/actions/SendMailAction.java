/*
 * Lets the user write an email that goes to the buyers of the show selected in a ShowContainer.
 * actionPerformed opens a MailClientDialog with the To, Cc and Bcc fields hidden, using the
 * partner's address. The dialog then calls back sendMail or cancel on this action as its
 * MailClientListener. sendMail builds a SqlMail whose Bcc recipients come from a query over
 * ebreceipt and hands it to the remote MailSender.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.Query;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.mail.Address;
import com.dx.mail.MailClient;
import com.dx.mail.MailClientDialog;
import com.dx.mail.MailClientListener;
import com.dx.mail.MailSender;
import com.dx.mail.SqlMail;
import com.dx.net.RemoteHttpProxy;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SendMailAction extends GenericAction implements ListSelectionListener, MailClientListener {

    private ShowContainer showContainer;
    /**
     * Holds the dialog from the latest click; sendMail and cancel dispose it, so they rely on
     * actionPerformed having run first.
     */
    private MailClientDialog dialog;

    public SendMailAction() {
        super("Send epost", "Send epost til kjøpere av ebillett", GuiUtil.resize(ImageLoader.loadImageIcon("dx", "mail.png"), 16, 16));
        setEnabled(false);
    }

    public void setShowContainer(ShowContainer showContainer) {
        this.showContainer = showContainer;
        showContainer.addListSelectionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        dialog = new MailClientDialog(this, Connection.getInstance().getPartner().getEpost());
        
        MailClient mailClient = dialog.getMailClient();
        // Recipients are not typed in; the Bcc list is built from the query in sendMail.
        mailClient.setShowBcc(false);
        mailClient.setShowCc(false);
        mailClient.setShowTo(false);
        
        dialog.display();
    }

    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            setEnabled(showContainer.getSelectedShow() != null);
        }
    }
    
    public void sendMail(final MailClient source) {
        new RunnableDialog("Sender epost", "Vent litt... sender epost", new RunnableTask() {
            
            @Override
            public void run() {
                SqlMail mail = new SqlMail();
                // The sender name and the reply-to name are both set to the partner's description.
                mail.getFrom().setName(Connection.getInstance().getPartner().getPartnerDescription());
                
                Address replyTo = mail.getReplyTo();
                replyTo.setName(Connection.getInstance().getPartner().getPartnerDescription());
                mail.setReplyTo(replyTo);
                
                // Selects the distinct mail addresses of receipts with status 23 for the selected
                // show's id; the selection is read when the task runs, not when the dialog opened.
                mail.setQueryBcc(new Query("select distinct mailadr from ebreceipt where t_status = 23 and frs_id = ?", 
                        new Object[]{showContainer.getSelectedShow().getShowID()}));
                mail.configure(source);
                
                try {
                    RemoteHttpProxy.getInstance(MailSender.class).sendMail(mail);
                    // The dialog closes only after a successful send; on an error it stays open
                    // with the text still in it.
                    dialog.dispose();
                } catch (Exception e) {
                    GuiUtil.showError(e);
                }
            }
        }, true);
    }

    public void cancel(MailClient source) {
        dialog.dispose();
    }
}
