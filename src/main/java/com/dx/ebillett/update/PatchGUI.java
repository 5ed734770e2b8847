/*
 * Modal dialog that shows the installed and latest versions with the change log and asks whether
 * to download the update. shoudPatch must be called from a thread other than the Swing event
 * thread. It shows the dialog on a helper thread and waits on the dialog's monitor until a button
 * handler sets the choice and notifies. It then queues disposal and returns the choice. For a
 * required update, the cancel button is replaced by one that exits the application.
 */
package com.dx.ebillett.update;

import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.version.Version;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class PatchGUI extends JDialog 
{
	/**
	 * Guarded by the dialog's monitor: written by the button handlers on the event thread and read
	 * by shoudPatch after its wait returns.
	 */
	private boolean shouldPatch;
	
	public PatchGUI(ChangeLog changeLog) throws HeadlessException 
	{
		super(MainFrame.getMainFrame(), "Ny oppdatering tilgjengelig", true);
		shouldPatch = false;
		
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		
		StringBuffer buf = new StringBuffer("<html><body>");
		buf.append("Din versjon er <i>").append(Version.getInstance().getVersionString()).append("</i> siste versjon er <i>");
		buf.append(changeLog.getLatestVersion()).append("</i><br>");
		// A required update gets a mandatory notice; an optional one warns that the user will be
		// asked again at next start.
		if ( changeLog.isRequired() ) buf.append("<b>Denne oppdateringen er obligatorisk</b></body></html>");
		else
		{
			buf.append("Hvis du velger å avbryte vil du bli spurt igjen ved neste oppstart.<br>");
			buf.append("<b>MERK! Hvis du velger å avbryte denne oppdateringen kan du gå glipp av viktige endringer!</b></body></html>");
		}
		
		JLabel label = new JLabel(buf.toString());
		label.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "En ny oppdatering er tilgjengelig"));
		content.add(label, BorderLayout.NORTH);
		
		JTextArea textArea = new JTextArea(changeLog.toString());
		textArea.setEditable(false);
		
		content.add(new JScrollPane(textArea), BorderLayout.CENTER);
		
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton btnOK = new JButton("Last ned");
		JButton btnCancel = new JButton("Avbryt");
		JButton btnExit = new JButton("Avslutt");
		
		panel.add(btnOK);
		// Exactly one of cancel or exit is shown, so a required update cannot be skipped.
		if ( ! changeLog.isRequired() ) panel.add(btnCancel);
		else panel.add(btnExit);
		
		btnOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Locking the dialog and calling notify wakes the thread blocked in shoudPatch;
				// wait there has released this same lock.
				synchronized ( PatchGUI.this )
				{
					shouldPatch = true;
					PatchGUI.this.notify();
				}
			}
		});
		
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				synchronized ( PatchGUI.this )
				{
					shouldPatch = false;
					PatchGUI.this.notify();
				}
			}
		});
		
		btnExit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				System.exit(0);
			}
		});
		
		content.add(panel, BorderLayout.SOUTH);
		
		// Closing the window does nothing, so only a button can release the waiting thread or end
		// the program.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setSize(400, 300);
	}
	
	public boolean shoudPatch()
	{
		synchronized ( this )
		{
			// setVisible on a modal dialog blocks its caller, so it runs on its own thread while
			// this thread holds the monitor and waits; called on the event thread, the wait would
			// stop the buttons from ever firing.
			new Thread(new Runnable() {
				public void run() {
					GuiUtil.centerOn(PatchGUI.this, MainFrame.getMainFrame());
					PatchGUI.this.setVisible(true);
				}
			}).start();
			
			boolean return_value;
			try
			{
				wait();
				// Disposal is queued to the event thread, which also unblocks the helper thread's
				// setVisible call.
				SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run()
					{
						PatchGUI.this.dispose();
					}
				});
				return_value = shouldPatch;
			}
			catch (Exception e)
			{
				// An interrupt or any other failure while waiting becomes an unchecked exception.
				throw new RuntimeException("Avbrutt under venting for bruker input");
			}
			return return_value;
		}
	}
}
