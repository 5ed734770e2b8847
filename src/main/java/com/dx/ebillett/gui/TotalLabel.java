/*
 * Large, bold, right-aligned label showing the running total of the current transaction in
 * TransactionManager. Each category change formats getTotalPrice with at most two decimals and a
 * ,- suffix; e.g. 125.456 becomes 125.46,- in a locale that uses a period. A reset or a completed
 * transaction restores the zero text.
 */
package com.dx.ebillett.gui;

import com.dx.ebillett.models.CategoryChangeEvent;
import com.dx.ebillett.models.CategoryChangeListener;
import com.dx.ebillett.models.TransactionListener;
import com.dx.ebillett.models.TransactionManager;

import java.awt.Dimension;
import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class TotalLabel extends JLabel implements CategoryChangeListener, TransactionListener
{
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();
    private String defaultText;

    private TransactionManager transactionManager;

    public TotalLabel()
    {
        super();

        numberFormat.setMaximumFractionDigits(2);
        // Built with the same formatter as the totals, so the zero text matches their locale
        // style.
        defaultText = numberFormat.format(0.00) + ",-";
        
        setText(defaultText);
        setFont(getFont().deriveFont(Font.BOLD, 22f));

        transactionManager = TransactionManager.getInstance();

        transactionManager.addCategoryChangeListener(this);
        transactionManager.addTransactionListener(this);

        Dimension ps = getPreferredSize();
        setHorizontalAlignment(SwingConstants.RIGHT);
        // The width is fixed at 70 pixels, while the height computed for the 22 point font is
        // kept.
        ps.width = 70;
        setPreferredSize(ps);
    }

    public void categoryChanged(CategoryChangeEvent event)
    {
        setText(numberFormat.format(transactionManager.getTotalPrice()) + ",-");
    }

    public void transactionReset()
    {
        setText(defaultText);
    }

    public void transactionCompleted()
    {
        setText(defaultText);
    }

    public void lastTransactionRolledBack()
    {
    }
}
