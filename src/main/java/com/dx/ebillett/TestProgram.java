/*
 * Small Swing demo panel: its button opens a SimpleInputDialog asking for a favourite animal, and
 * a non-null answer goes to settNavn, which rewrites the label. main shows the panel in a 400 by
 * 300 frame through GuiUtil.createFrame.
 */
package com.dx.ebillett;

import com.dx.common.GuiUtil;
import com.dx.common.SimpleInputDialog;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TestProgram extends JPanel {
	private JLabel label;
	
	public TestProgram() {
		super(new FlowLayout());
		label = new JLabel("Hvem er du?");
		add(label);
		JButton knapp = new JButton("Trykk på meg");
		add(knapp);
		knapp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SimpleInputDialog dialog = 
					new SimpleInputDialog(GuiUtil.getFrame(TestProgram.this), 
										  "",
										  "Hva er ditt yndlingsdyr?");
				String navn = dialog.getInput();
				if(navn != null)
					settNavn(navn);
			}
		});
	}

	/**
	 * The lowercased answer is checked for "hest", "hund" and "katt" in that order, and the first
	 * hit picks the text, so "Hestehund" gets the first reply; any other answer gets the fallback
	 * text.
	 */
	public void settNavn(String dyr) {
		if(dyr.toLowerCase().contains("hest"))
			label.setText("Det er morsomt å ri");
		else if(dyr.toLowerCase().contains("hund"))
			label.setText("De er veldig søte");
		else if(dyr.toLowerCase().contains("katt"))
			label.setText("De er veldig lekne");
		else
			label.setText("Er mest glad i katter jeg da");
	}
	
	public static void main(String[] args) {
		TestProgram program = new TestProgram();
		GuiUtil.createFrame(program, 400, 300);
	}
}
