/*
 * Copies the SalVersjon selected in the tree under a new name through the remote RemoteSeattool
 * service. valueChanged watches the tree selection and enables the action only while the lead node
 * holds a SalVersjon. actionPerformed asks for the name and runs copySal on a background thread
 * behind a loading page, which is disposed in finally.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.SimpleInputDialog;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.SalVersjon;
import com.dx.net.RemoteHttpProxy;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class CopySalVersjonAction extends GenericAction implements TreeSelectionListener {
	private SalVersjon salVersjon;
	public CopySalVersjonAction() {
		super("Koper versjon", "Kopier salversjonen", null, "F5");
		// Stays disabled until a tree selection supplies a SalVersjon.
		setEnabled(false);
	}
	public void actionPerformed(ActionEvent e) {
		SimpleInputDialog dialog = new SimpleInputDialog(MainFrame.getMainFrame(), "Kopier sal",
				"Gi navn på ny salversjon");
		final String navn = dialog.getInput();
		// A null input skips the copy; otherwise the remote call runs off the event thread, and a
		// RemoteException is shown as an error.
		if (navn != null) {
			new Thread(new Runnable() {

				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Kopierer sal...");
						RemoteSeattool seattool = RemoteHttpProxy.getInstance(RemoteSeattool.class);
						seattool.copySal(salVersjon, navn);
					} catch (RemoteException e1) {
						MainFrame.showError(e1);
					} finally {
						LoadingPage.getInstance().dispose();						
					}
				}
				
			}).start();
		}
	}
	public void valueChanged(TreeSelectionEvent e) {
		// Disables first, so any selection that does not end in a SalVersjon node leaves the
		// action off.
		setEnabled(false);
		TreePath path = e.getNewLeadSelectionPath();
		if (path != null) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (treeNode != null && treeNode.getUserObject() != null &&
					treeNode.getUserObject() instanceof SalVersjon) {
				salVersjon = (SalVersjon) treeNode.getUserObject();
				setEnabled(true);
				
			}
		}
	}
}
