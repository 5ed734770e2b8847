/*
 * Bold label that shows the total price of the last completed transaction and, as its tooltip, an
 * HTML breakdown per show and category. It learns of completions and rollbacks from
 * TransactionManager and of disconnects from Connection; rollback and disconnect both clear the
 * text and tooltip.
 */
package com.dx.ebillett.gui;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.Transaction;
import com.dx.ebillett.models.TransactionListener;
import com.dx.ebillett.models.TransactionManager;

import java.awt.Dimension;
import java.awt.Font;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;

/**
 * Just a label showing the price of the last transaction.
 *
 */
public class LastTransactionLabel extends JLabel implements TransactionListener, ConnectionListener {

    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    public LastTransactionLabel() {
        setFont(getFont().deriveFont(Font.BOLD, 22f));
        // The default-locale format keeps at most two fraction digits, so a price with three
        // decimals is rounded to two before ",-" is appended.
        numberFormat.setMaximumFractionDigits(2);
        TransactionManager.getInstance().addTransactionListener(this);
        Connection.getInstance().addConnectionListener(this);
    }

    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        // A fixed width keeps the layout steady as the text changes; the height stays the one
        // Swing computes.
        preferredSize.width = 220;
        return preferredSize;
    }

    public void transactionReset() {
    }

    public void transactionCompleted() {
        TransactionManager transactionManager = TransactionManager.getInstance();
        setText("Siste: " +
                numberFormat.format(transactionManager.getLastTransaction().getTotalPrice()) + ",-");

        Transaction transaction = transactionManager.getLastTransaction();
        Collection<Show> shows = transaction.getShows();
        StringBuffer buf = new StringBuffer("<html>");
        // Each category of each show becomes one line "title (count text)"; the count comes from
        // TransactionManager.getAntall for that category.
        for (Iterator<Show> iterator = shows.iterator(); iterator.hasNext();) {
            Show show =  iterator.next();
            List<Category> categories = transaction.getCategories(show);
            for (int i = 0; i < categories.size(); i++) {
                buf.append(show.getTittel()).append(" (");
                Category category = categories.get(i);
                buf.append(TransactionManager.getInstance().getAntall(category))
                        .append(" ").append(category.getTekst()).append(")");
                // A line break follows every line except the last category of the last show, so no
                // empty line appears before the right-aligned total.
                if (i < categories.size() -1 || iterator.hasNext()){
                    buf.append("<br>");
                }
            }
        }
        // The tooltip ends with the same total as the label text, in a right-aligned block.
        buf.append("<div align=\"right\">").append("Totalt: ").append(numberFormat.format(transaction.getTotalPrice())).append(",-");
        buf.append("</div></html>");
        setToolTipText(buf.toString());

    }

    public void lastTransactionRolledBack() {
        clear();
    }

    private void clear(){
        setText("");
        setToolTipText(null);
    }

    public void connect() throws Exception {
    }

    public void disconnect() {
        clear();
    }

    public String getDescription() {
        return null;
    }
}
