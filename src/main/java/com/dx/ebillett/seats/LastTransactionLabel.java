/*
 * Bold label showing the total of the last completed transaction as "Siste: <amount>,-". It
 * registers itself with the ShoppingBasket and Connection singletons when built, and clears its
 * text and tooltip on disconnect or rollback.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;

import java.awt.Dimension;
import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.JLabel;

/**
 * Labelen som viser totalbeløpet for siste fullførte transaksjon.
 */
public class LastTransactionLabel extends JLabel implements TransactionListener, ConnectionListener
{
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    public LastTransactionLabel()
    {
        setFont(getFont().deriveFont(Font.BOLD, 22f));
        // The total is an int, so no decimals appear; the default locale's grouping separators are
        // used.
        numberFormat.setMaximumFractionDigits(2);
        ShoppingBasket.getInstance().addTransactionListener(this);
        Connection.getInstance().addConnectionListener(this);
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();
        // The width is fixed at 220 so the layout does not shift as the text length changes; the
        // height still comes from the font.
        size.width = 220;
        return size;
    }

    private void clear()
    {
        setText("");
        setToolTipText(null);
    }

    @Override
    public void connect() throws Exception
    {
    }

    @Override
    public void disconnect()
    {
        clear();
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public void transactionCompleted(int total)
    {
        setText("Siste: " + numberFormat.format(total) + ",-");
    }

    @Override
    public void transactionRolledBack()
    {
        clear();
    }
}
