/*
 * Lets the user write an e-mail whose BCC recipients come from a database query. setQuery stores
 * the query and enables the action; actionPerformed wraps it in a SqlMail and opens MailWindow,
 * whose MailClient calls back sendMail or cancel. sendMail fills the mail from the client on a
 * background thread and sends it through MailSender.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.Query;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.mail.Address;
import com.dx.mail.Mail;
import com.dx.mail.MailClient;
import com.dx.mail.MailClientListener;
import com.dx.mail.MailSender;
import com.dx.mail.SqlMail;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;

public class SendMailAction extends GenericAction {
    private Query query;

    public SendMailAction() {
        super("Send epost", "Send epost", GuiUtil.resize(ImageLoader.loadImageIcon("dx", "mail.png"), 16, 16));
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        SqlMail mail = new SqlMail();
        try {
            // Any failure setting the query or opening the window is shown as an error, and no
            // window appears.
            mail.setQueryBcc(query);
            new MailWindow(mail).display(640, 480);
        } catch (Exception e1) {
            GuiUtil.showError(e1);
        }
    }

    public void setQuery(Query query) {
        this.query = query;
        setEnabled(query != null);
    }

    private class MailWindow extends DXInternalFrame implements MailClientListener {
        private Mail mail;

        public MailWindow(Mail mail) {
            super("Send epost");
            this.mail = mail;
            Container content = getContentPane();
            content.setLayout(new BorderLayout());
            MailClient mailClient = new MailClient(this, Connection.getInstance().getPartner().getEpost());
            mailClient.setShowBcc(false);
            mailClient.setShowCc(false);
            // The To, Cc and Bcc fields are hidden because recipients come only from the query.
            mailClient.setShowTo(false);
            content.add(mailClient);
        }

        /**
         * Runs off the event thread behind a loading page that the finally block always dismisses;
         * the window closes only when sending succeeded, otherwise it stays open with the error
         * shown.
         */
        public void sendMail(final MailClient source) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Sender epost");
                        mail.configure(source);
                        // From and reply-to must be set once configure has run, since their names
                        // are overwritten directly with the partner description.
                        Address from = mail.getFrom();
                        String partner = Connection.getInstance().getPartner().getPartnerDescription();
                        from.setName(partner);
                        mail.setFrom(from);
                        Address replyTo = mail.getReplyTo();
                        replyTo.setName(partner);
                        mail.setReplyTo(replyTo);
                        RemoteHttpProxy.getInstance(MailSender.class).sendMail(mail);
                        dispose();
                    } catch (Exception e) {
                        GuiUtil.showError(e);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        }

        public void cancel(MailClient source) {
            dispose();
        }
    }
}
