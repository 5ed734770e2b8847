package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.gui.DateField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * A modal dialog for the filters of the unique e-mail export: the period the persons took part in
 * and the period they were born in. An empty date leaves that bound out. display returns false if
 * the user cancels.
 */
public class UniqueEmailSetupDialog extends JDialog implements ActionListener {
	private boolean cancelled = true;
	private JButton btnOK = new JButton("OK");
	private JButton btnCancel = new JButton("Avbryt");
	private DateField dfParticipatedFrom = new DateField();
	private DateField dfParticipatedTo = new DateField();
	private DateField dfBornFrom = new DateField();
	private DateField dfBornTo = new DateField();

	public UniqueEmailSetupDialog() {
		super(GuiUtil.getMainFrame(), "Eksporter unike epost-adresser", true);
		JPanel fields = new JPanel(new GridLayout(4, 2, 4, 4));
		fields.setBorder(new EmptyBorder(6, 6, 6, 6));
		DateField[] dateFields = { dfParticipatedFrom, dfParticipatedTo, dfBornFrom, dfBornTo };
		String[] labels = { "Deltatt fra", "Deltatt til", "F\u00f8dt fra", "F\u00f8dt til" };
		for (int i = 0; i < dateFields.length; i++) {
			dateFields[i].setAllowNull(true);
			fields.add(new JLabel(labels[i]));
			fields.add(dateFields[i]);
		}
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
	}

	public boolean display() {
		pack();
		GuiUtil.center(this);
		setVisible(true);
		return !cancelled;
	}

	public void actionPerformed(ActionEvent e) {
		cancelled = e.getSource() != btnOK;
		dispose();
	}

	public Date getParticipatedFrom() {
		return dfParticipatedFrom.getDate();
	}

	public Date getParticipatedTo() {
		return dfParticipatedTo.getDate();
	}

	public Date getBornFrom() {
		return dfBornFrom.getDate();
	}

	public Date getBornTo() {
		return dfBornTo.getDate();
	}
}
