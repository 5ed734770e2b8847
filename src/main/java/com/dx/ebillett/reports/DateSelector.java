/*
 * Modal dialog for choosing a single date from a DXCalendar. display clears any previous choice
 * and blocks until the dialog closes. getDate then returns the calendar's date if OK was pressed,
 * and null otherwise, including when the window is closed some other way.
 */
package com.dx.ebillett.reports;

import com.dx.common.GuiUtil;
import com.dx.gui.DXCalendar;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class DateSelector extends JDialog implements ActionListener {
    private Date date;
    private DXCalendar calendar;
    private JButton btnOK, btnCancel;

    public DateSelector() throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Velg dato", true);
        Container content = getContentPane();
        content.setLayout(new BorderLayout());

        calendar = new DXCalendar(true);
        GregorianCalendar cal = new GregorianCalendar();
        // yesterday
        cal.add(GregorianCalendar.DATE, -1);
        calendar.setDate(cal.getTime());
        content.add(calendar, BorderLayout.CENTER);

        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnOK = new JButton("OK");
        pnlButtons.add(btnOK);
        btnCancel = new JButton("Avbryt");
        pnlButtons.add(btnCancel);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        content.add(pnlButtons, BorderLayout.SOUTH);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both buttons end up here, but only OK copies the date, so Avbryt leaves it null.
        if (e.getSource() == btnOK) {
            date = calendar.getDate();
        }
        dispose();
    }

    public void display() {
        // Reset first, so a cancel after an earlier OK does not return the old date.
        date = null;
        pack();
        GuiUtil.center(this);
        // The dialog is modal, so this call returns only after the dialog has been disposed or
        // hidden.
        setVisible(true);
    }

    public Date getDate() {
        return date;
    }
}
