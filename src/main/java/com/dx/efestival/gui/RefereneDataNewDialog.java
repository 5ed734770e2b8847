/*
 * Modal dialog that creates a new object up front, lets the editor fill it, and returns it from
 * display, or null if the user cancels. Each button click runs save or delete on a new thread,
 * which then calls dispose. display waits on this dialog's monitor until dispose has set disposed.
 * Closing the window is routed to the cancel button.
 */
package com.dx.efestival.gui;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class RefereneDataNewDialog <T extends DataObject> extends JDialog implements ActionListener {

	private ReferenceDataEditor<T> editor;
	private JButton btnOK;
	private JButton btnCancel;
	private T object;
	// Set once dispose has run, so display does not wait for a notify that already happened
	private boolean disposed;
	
	public RefereneDataNewDialog(String tittel, Class<T> clazz, ReferenceDataEditor<T> editor) throws HeadlessException, DatabaseException {
		super(GuiUtil.getMainFrame(), tittel, true);
		this.editor = editor;
		
		// The object exists before the user sees the form, which is why cancelling deletes it
		// rather than just dropping it.
		this.object = DataObject.create(clazz, new Object[] {false});
		editor.select(this.object);
		btnOK = new JButton("OK");
		btnCancel = new JButton("Avbryt");
	
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(editor, BorderLayout.CENTER);
		
		JPanel pnlButtons = new JPanel(new FlowLayout());
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		// Closing the window counts as Avbryt: the object is deleted and display returns.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				btnCancel.doClick();
			}
		});
		
		content.add(pnlButtons, BorderLayout.SOUTH);
	}
	
	@Override
	public void dispose() {
		// The flag is set under the lock before notify, so a display call that reaches its wait
		// loop later still sees disposed and returns.
		synchronized (this) {
			disposed = true;
			notify();
		}
		super.dispose();
	}
	
	/**
	 * Viser dialogen.
	 * @param width
	 * @param height
	 * @return Det nye objektet eller null om brukeren valgte å avbryte
	 */
	public T display(int width, int height) {
		setSize(width, height);
		GuiUtil.center(this);
		setVisible(true);
		synchronized(this) {
			try {
				// Looping on the flag guards against a spurious wakeup; if the thread is
				// interrupted, the exception is handled and object is returned as it stands.
				while(!disposed)
					wait();
			} catch (InterruptedException e) {
				ExceptionHandler.handle(e);
			}
		}
		return object;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Both buttons are disabled together so a second click cannot start another save or
		// delete.
		btnOK.setEnabled(false);
		btnCancel.setEnabled(false);
		new Thread(new Runnable() {
			public void run() {
				try {
					if(e.getSource() == btnOK) {
						editor.save();
						// The editor copies its working clone onto this object and saves the
						// clone, and this object is then saved as well.
						object.save();
					}
					else {
						// avbryt - slett objekt
						object.delete();
						// Cleared so that display returns null for a cancel.
						object = null;
					}	
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				} finally {
					// Always disposes, so a waiting display returns after an error as well.
					dispose();
				}
			}
		}).start();
	}
}
