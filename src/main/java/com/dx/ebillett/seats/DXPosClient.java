/*
 * Modal dialog that charges a bank card for a sale through the terminal library, with an optional
 * extra cash amount added on top. The constructor builds the form and shows the base amount, and
 * each edit of the extra field recomputes the total. Pressing the payment button starts run() on a
 * new thread, which starts the purchase, polls the library every 100 ms, prints bank receipts and
 * records a result code in status. display() blocks while the modal dialog is open and returns
 * status once dispose() closes it. The polling loop, cancel() and dispose() all synchronize on the
 * dialog itself.
 */
package com.dx.ebillett.seats;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.NumberTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;

public class DXPosClient extends JDialog implements Runnable, ActionListener {
  private JPanel main;
  private JButton btnOK;
  private JButton btnCancel;
  private JTextField txtAmount;
  private JTextField txtTotalAmount;
  private NumberTextField txtExtra;
  private JEditorPane txtInfo;
  private JLabel lblMessage;
  /**
   * Result code returned by display(): 0 until set, 11 when the user cancels, 9 on an init error
   * or exception, otherwise a code taken from dxPosGetCompleted.
   */
  private int status = 0;
  /**
   * Base amount in hundredths, so 249.5 is stored as 24950; the extra field is in whole units.
   */
  private int amount;
  /**
   * Set by cancel() once the terminal has been asked to cancel, so that a later code 9 is reported
   * as 11.
   */
  private boolean cancel = false;
  private SaleTransaction transaction;
  /**
   * Created only when a positive extra is entered, and it holds the extra as a negative cash
   * payment.
   */
  private Payment cashPayment;
  private long id;

  static {
    // Runs once when the class is loaded and is applied to the class, not to each dialog.
    GuiUtil.disableEscape(DXPosClient.class);
  }

  public DXPosClient(SaleTransaction transaction, double amount, long id) {
    // The dialog is modal, so setVisible in display() blocks the caller until dispose().
    super(GuiUtil.getMainFrame(), "Belaster bankkort", true);

    this.transaction = transaction;
    // Assigns every component field, and the rest of the constructor relies on them.
    $$$setupUI$$$();
    // Set before the listener is attached so the first total is computed by updateTotalAmount
    // below, after amount has been stored.
    this.txtExtra.setText("0");
    this.txtExtra.getDocument().addDocumentListener(new DocumentChangeAdapter() {
      @Override
      public void documentChanged(DocumentEvent e) {
        updateTotalAmount();
      }
    });
    // The displayed base amount is truncated, so 249.5 is shown as 249,-.
    this.txtAmount.setText(String.format("%d,-", (int)amount));
    // The window close button is ignored, so the dialog closes only through Cancel or the payment
    // thread.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    this.id = id;
    // Rounded to hundredths: 249.5 gives 24950 and 99.999 gives 10000.
    this.amount = (int)Math.round(amount * 100);
    updateTotalAmount();
    main.setBorder(new EmptyBorder(4, 4, 4, 4));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(main, BorderLayout.CENTER);
    btnCancel.addActionListener(this);
    btnOK.addActionListener(this);
    txtExtra.setHorizontalAlignment(JTextField.RIGHT);
    txtInfo.setOpaque(false);
    txtInfo.setText("<html><body>Klar til betaling. Legg inn eventuelt ekstra beløp for " +
                    "kontantuttak. Trykk deretter \"Utfør betaling\" for å belaste bankkort" +
                    "</body></html>");
    // Pressing Enter triggers the payment button.
    getRootPane().setDefaultButton(btnOK);

    // Focus and select the extra amount field once the dialog is shown.
    SwingUtilities.invokeLater(
        new Runnable() {
          @Override
          public void run() {
            txtExtra.requestFocusInWindow();
            txtExtra.selectAll();
          }
        });
  }

  /**
   * Called from the constructor and again on every edit of the extra field.
   */
  private void updateTotalAmount() {
    int total = getTotalAmount();
    txtTotalAmount.setText(String.format("%d,-", total));
  }

  /**
   * Works in whole units: the base in hundredths is divided by 100, truncating, and the extra is
   * added, with null counted as 0 and a negative value clamped to 0. Example: amount 24950 and
   * extra 100 give 249 + 100 = 349.
   */
  private int getTotalAmount() {
    Number value = this.txtExtra.getValue();
    if(value == null) {
      value = 0;
    }
    int total = this.amount / 100 + Math.max(0, value.intValue());
    return total;
  }

  /**
   * True only for a positive extra, so zero or a negative entry creates no cash payment.
   */
  private boolean extraPayment() {
    Number value = this.txtExtra.getValue();
    return value != null && value.intValue() > 0;
  }

  /**
   * Uses the same clamping as getTotalAmount: null or a negative value gives 0.
   */
  private int getExtra() {
    Number value = this.txtExtra.getValue();
    return value == null ? 0 : Math.max(0, value.intValue());
  }

  /**
   * Started only from actionPerformed, on its own thread, so the sleeps and polling below do not
   * block the dialog.
   */
  public void run() {
    try {
      DXPosInterface dxPosLib = DXPosLib.getInstance();
      // Wait until the terminal library has finished initializing.
      while (dxPosLib.dxPosGetInitFinished() != 1) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException ignore) {
        }
      }
      int init_err = dxPosLib.dxPosGetInitError();
      // A nonzero init error stops the payment before any purchase starts: status becomes 9 and
      // the dialog closes.
      if (init_err != 0) {
        GuiUtil.showError(this, new Throwable(
            String.format("init got error (%d)", init_err)));
        status = 9;
        dispose();
      } else {
        // The cash record is created before the purchase starts and is kept whatever the terminal
        // reports later; callers read it through getCashPayment.
        if (this.extraPayment()) {
          this.cashPayment =
              DataObject.create(
                  Payment.class,
                  new Object[]{
                      transaction,
                      Payment.PaymentMethod.CASH,
                      (double)(getExtra() * -1)});
        }
        // The base amount and the extra both go to the library in hundredths, so an extra of 100
        // is sent as 10000. The transaction ID is passed as text.
        dxPosLib.dxPosPurchase(
            amount, 0, getExtra() * 100, String.valueOf(transaction.getID()), 0);
        int result = 0;
        // Polls every 100 ms while the library reports 1 or 4, and any other code ends the loop.
        do {
          // Holds the dialog's monitor for one poll, so cancel() cannot set its flag between
          // reading a code and mapping it to status.
          synchronized (this) {
            String info = DXPosLib.getStatus();
            // Empty status text leaves the previous message on screen.
            if (info.length() > 0) {
              setMessage(info);
            }
            result = dxPosLib.dxPosGetCompleted();
            // Code 4 prints a K1 bank receipt from the signature fields of the receipt data, using
            // the base amount without the extra. The loop keeps polling afterwards.
            if (result == 4) {
              String receiptInfo = DXPosLib.getReceiptData();
              Properties props = TextUtil.parseValues(receiptInfo);
              try {
                PrinterManager.getInstance().getPrinter().
                    print(Arrays.asList(new BankReceipt[]{
                        new BankReceipt(
                            "K1",
                            props.getProperty("signature1"),
                            props.getProperty("signature2"),
                            amount / 100.0)}));
              } catch (Exception ex) {
                // A print failure cancels the terminal transaction. cancel() enters this monitor
                // again, which Java allows for the thread that already holds it.
                GuiUtil.showError(ex);
                this.cancel();
              }
            } else if (result == 10) {
              // Code 10 prints a K2 receipt the same way and becomes the final status; a print
              // failure here is only reported.
              String receiptInfo = DXPosLib.getReceiptData();
              Properties props = TextUtil.parseValues(receiptInfo);
              try {
                PrinterManager.getInstance().getPrinter().
                    print(Arrays.asList(new BankReceipt[]{
                        new BankReceipt(
                            "K2",
                            props.getProperty("signature1"),
                            props.getProperty("signature2"),
                            amount / 100.0)}));
              } catch (Exception ex) {
                GuiUtil.showError(ex);
              }
              status = result;
            } else if (result == 9) {
              // Code 9 is reported as 11 when the user has asked to cancel.
              status = cancel ? 11 : result;
            }
          }

          try {
            Thread.sleep(100);
          } catch (InterruptedException ignore) {
          }
        } while (((result == 1) || (result == 4)));
        // The dialog closes in finally, outside the dialog's lock; a code set above stays.
        if (status == 0) {
          // Only 9 and 10 are stored inside the loop, so any other end code is read once more
          // here.
          status = dxPosLib.dxPosGetCompleted();
        }
      }
    } catch (Exception e) {
      // Any exception gives status 9, and finally still closes the dialog before the return
      // completes.
      GuiUtil.showError(e);
      status = 9;
      return;
    } finally {
      // Every path ends here, which releases the blocked display() call.
      dispose();
    }
  }

  /**
   * Null unless a positive extra was entered and the payment thread reached the purchase step.
   */
  public Payment getCashPayment() {
    return cashPayment;
  }

  @Override
  public void dispose() {
    super.dispose();
    // After closing, wakes any thread waiting on this dialog's monitor. notifyAll requires holding
    // that monitor.
    synchronized (this) {
      this.notifyAll();
    }
  }

  private void setMessage(String info) {
    // Invalidates and repaints so the 16-point message text is laid out again.
    lblMessage.setText(info);
    getContentPane().invalidate();
    getContentPane().repaint();
  }

  /**
   * Blocks until the dialog is disposed, because it is modal, then returns the code left in
   * status.
   */
  public int display() throws InterruptedException {
    setSize(420, 200);
    GuiUtil.center(this);
    setVisible(true);
    return status;
  }

  public void actionPerformed(ActionEvent e) {

    // The button disables itself first, so a second press cannot start another payment thread.
    if (e.getSource() == btnOK) {
      btnOK.setEnabled(false);
      new Thread(this).start();
    } else {
      // An enabled payment button means no payment has started, so Cancel just closes the dialog
      // with status 11. Otherwise the terminal is asked to cancel, and the payment thread closes
      // the dialog.
      if(btnOK.isEnabled()) {
        status = 11;
        dispose();
      } else {
        this.cancel();
      }
    }
  }

  /**
   * Disables Cancel so the request is sent only once. The flag is set only if dxPosCancel does not
   * throw, and it is set under the same monitor as the polling loop.
   */
  private void cancel() {
    btnCancel.setEnabled(false);
    synchronized (this) {
      try {
        DXPosLib.getInstance().dxPosCancel();
        cancel = true;
      } catch (DXPosException e1) {
        ExceptionHandler.handle(e1);
      }
    }
  }

  /**
   * Builds the form. Amount, extra and total sit in rows 1, 3 and 5 of column 3, the message spans
   * all five columns in row 7, and the info pane fills column 5 over rows 1 to 6. The two buttons
   * sit right-aligned below the panel.
   */
  private void $$$setupUI$$$() {
    final JPanel main = new JPanel();
    this.main = main;
    main.setLayout(
        new FormLayout("fill:d:grow",
                       "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
    final JPanel paymentPanel = new JPanel();
    paymentPanel.setLayout(new FormLayout(
        "fill:d:noGrow,left:4dlu:noGrow,fill:100px:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow",
        "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:26px:noGrow"));
    main.add(paymentPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP,
                                           new Insets(0, 0, 0, 0)));
    paymentPanel.setBorder(
        BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Betaling",
                                         TitledBorder.DEFAULT_JUSTIFICATION,
                                         TitledBorder.DEFAULT_POSITION, null, null));
    final JLabel amountLabel = new JLabel();
    amountLabel.setText("Beløp");
    paymentPanel.add(amountLabel,
               new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
                                   new Insets(0, 0, 0, 0)));
    final JTextField txtAmount = new JTextField();
    this.txtAmount = txtAmount;
    txtAmount.setEditable(false);
    txtAmount.setHorizontalAlignment(JTextField.RIGHT);
    paymentPanel.add(txtAmount,
               new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT,
                                   new Insets(0, 0, 0, 0)));
    final JLabel extraLabel = new JLabel();
    extraLabel.setText("Ekstra");
    paymentPanel.add(extraLabel,
               new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
                                   new Insets(0, 0, 0, 0)));
    final JLabel totalLabel = new JLabel();
    totalLabel.setText("Totalt");
    paymentPanel.add(totalLabel,
               new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
                                   new Insets(0, 0, 0, 0)));
    final JTextField txtTotalAmount = new JTextField();
    this.txtTotalAmount = txtTotalAmount;
    txtTotalAmount.setText("");
    txtTotalAmount.setEditable(false);
    txtTotalAmount.setHorizontalAlignment(JTextField.RIGHT);
    paymentPanel.add(txtTotalAmount,
               new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT,
                                   new Insets(0, 0, 0, 0)));
    final JLabel lblMessage = new JLabel();
    this.lblMessage = lblMessage;
    lblMessage.setText("Klar for betaling");
    Font lblMessageFont = lblMessage.getFont();
    if (lblMessageFont != null) {
      // Keeps the font's face and style but sets its size to 16.
      lblMessage.setFont(new Font(lblMessageFont.getName(), lblMessageFont.getStyle(), 16));
    }
    paymentPanel.add(lblMessage,
               new CellConstraints(1, 7, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
                                   new Insets(0, 0, 0, 0)));
    final JEditorPane txtInfo = new JEditorPane();
    this.txtInfo = txtInfo;
    txtInfo.setEditable(false);
    txtInfo.setContentType("text/html");
    paymentPanel.add(txtInfo, new CellConstraints(5, 1, 1, 6, CellConstraints.FILL, CellConstraints.FILL,
                                                new Insets(0, 0, 0, 0)));
    final NumberTextField txtExtra = new NumberTextField();
    this.txtExtra = txtExtra;
    paymentPanel.add(txtExtra,
               new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
                                   new Insets(0, 0, 0, 0)));
    final JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(
        new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
    main.add(buttonPanel,
               new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT,
                                   new Insets(0, 0, 0, 0)));
    final JButton btnOK = new JButton();
    this.btnOK = btnOK;
    btnOK.setText("Utfør betaling");
    buttonPanel.add(btnOK,
               new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
                                   new Insets(0, 0, 0, 0)));
    final JButton btnCancel = new JButton();
    this.btnCancel = btnCancel;
    btnCancel.setText("Avbryt");
    buttonPanel.add(btnCancel,
               new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
                                   new Insets(0, 0, 0, 0)));
  }

  /**
   * Returns the top panel built by the setup method.
   */
  public JComponent $$$getRootComponent$$$() {
    return main;
  }

}
