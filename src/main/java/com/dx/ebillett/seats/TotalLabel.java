/*
 * Shows the current sale total as bold right-aligned text ending in ",-" and keeps it in step with
 * the shared ShoppingBasket. Each basket change recomputes the total from the basket's row prices,
 * and a completed transaction resets the text to the formatted zero.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;

import java.awt.Dimension;
import java.awt.Font;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JLabel;

/**
 * TotalLabel displays the total amount of a sale.
 */
public class TotalLabel extends JLabel implements TransactionListener, ShoppingBasketListener {


    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    private String defaultText;

    /**
     * Creates a new TotalLabel.
     */
    public TotalLabel() {
        // Allows up to two decimals, though the totals summed below are ints and so format without
        // a fraction.
        numberFormat.setMaximumFractionDigits(2);
        defaultText = numberFormat.format(0) + ",-";
        setText(numberFormat.format(0) + ",-");
        setFont(getFont().deriveFont(Font.BOLD, 22.0f));
        // The preferred height comes from the enlarged bold font set just above; only the width is
        // then forced to 170 so the label does not resize as the total changes.
        Dimension ps = getPreferredSize();
        setHorizontalAlignment(RIGHT);

        // Registers with the singleton basket both as basket and transaction listener, so this
        // label receives both kinds of events for its whole lifetime.
        ShoppingBasket.getInstance().addShoppingBasketListener(this);
        ShoppingBasket.getInstance().addTransactionListener(this);

        ps.width = 170;

        setPreferredSize(ps);

    }

    /**
     * Notifies the label that the sale is completed
     */
    public void transactionCompleted(int total) {
        setText(defaultText);
    }

    public void transactionRolledBack() {
        
    }

    /**
     * The show and seats arguments are not used; the total is summed over every basket row, for
     * example prices 150 and 99 give 249 shown as "249,-".
     */
    public void shoppingBasketChanged(Show show, List<Seat> seats) {

        ShoppingBasket shoppingBasket = ShoppingBasket.getInstance();

        int total = 0;
        for (int i = 0; i < shoppingBasket.getRowCount(); i++) {
            total += shoppingBasket.getPrice(i);
        }

        setText(numberFormat.format(total) + ",-");
    }
}
