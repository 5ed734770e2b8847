/*
 * Modal dialog over the main frame that lists cash registers under a message and lets the user
 * pick one. OK stays disabled until a register is selected; pressing it stores the choice, writes
 * its id to the "kassenummer" setting and closes the dialog, while cancel closes it and leaves the
 * selection null. Callers construct it, call display, which blocks because the dialog is modal,
 * then read getSelectedRegister.
 */
package com.dx.ebillett;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.ebillett.models.CashRegister;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectCashRegisterDialog extends JDialog implements ListSelectionListener, ActionListener{

    private JButton btnOk = new JButton("OK");
    private JButton btnCancel = new JButton("Avbryt");
    private JList list;
    private CashRegister selectedRegister;
    
    public SelectCashRegisterDialog(List<CashRegister> registers, String message) throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Velg salgspunkt", true);
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        // Wrapping the message in HTML lets the label break long text over several lines.
        JLabel label = new JLabel(String.format("<html><body>%s</body></html>", message));
        label.setBorder(new EmptyBorder(3, 3, 3, 3));
        content.add(label, BorderLayout.NORTH);
        
        list = new JList(registers.toArray(new CashRegister[registers.size()]));
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        list.addListSelectionListener(this);
        
        // Keeps the OK branch of actionPerformed from running with no selected value; valueChanged
        // turns it on and off as the selection changes.
        btnOk.setEnabled(false);
        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnOk);
        pnlButtons.add(btnCancel);
        content.add(pnlButtons, BorderLayout.SOUTH);
    }
    
    public void display() {
        setSize(180, 300);
        GuiUtil.center(this);
        // Blocks until dispose is called, since the dialog was created modal.
        setVisible(true);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if(!e.getValueIsAdjusting()) {
            btnOk.setEnabled(this.list.getSelectedValue() != null);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
       if(e.getSource() == btnCancel) {
           dispose();
       }
       else {
           selectedRegister = (CashRegister)list.getSelectedValue();
           // The id is cast to int before it is stored in the shared settings.
           Settings.getInstance().setValue("kassenummer", (int)selectedRegister.getId());
           dispose();
       }
    }

    /**
     * Null if the dialog was cancelled or closed without pressing OK.
     */
    public CashRegister getSelectedRegister() {
        return selectedRegister;
    }
    
}
