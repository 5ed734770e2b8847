/*
 * Swing panel that shows an Updateable's table name and "processed/total (delta)" text, refreshed
 * every second by a timer started in the constructor; delta is the rows processed since the
 * previous refresh.
 */
package com.dx.tools;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class ConversionInsertUI extends JPanel implements ActionListener{
	
	private JLabel lblTable = new JLabel();
	private JLabel progress = new JLabel();
	private Updateable entry;
	private long lastUpdate;
	private long lastProgressed = 0;
		
	public ConversionInsertUI() {
		super(new FlowLayout());

		add(lblTable);
		
		add(progress);
		progress.setHorizontalAlignment(JLabel.RIGHT);
		lastUpdate = System.currentTimeMillis();
		Timer timer = new Timer(1000, this);
		timer.start();
	}
	
	public void setEntry(Updateable entry) {
		this.entry = entry;
		// Refreshes the text at once instead of waiting up to a second for the timer.
		actionPerformed(null);
		lblTable.setText(entry.getTable());
	}

	public void actionPerformed(ActionEvent e) {
		if (entry!=null) {
			long now = System.currentTimeMillis();
			float elapsed = ((float) now - lastUpdate)/1000f;
			lastUpdate = now;
			
			int processed = entry.getProcessed();
			// Rows handled since the previous tick, so at the timer's one-second rate this is
			// roughly rows per second.
			long progressed = (processed - lastProgressed);
			lastProgressed = processed;
			
			progress.setText(String.format("%d/%d (%d)", processed, entry.getSize(), progressed));
		}
	}



}
