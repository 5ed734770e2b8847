/*
 * Internal frame that hosts a standard category page under a toolbar: a save button first, then
 * the page's own actions. The frame is the page's change listener, and it enables save only while
 * the page reports unsaved changes. Saving runs inside a RunnableDialog and disables the button
 * once the page has saved.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.backend.StandardCategoryPage;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXToolbar;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;

public class StandardCategoryManager extends DXInternalFrame implements ChangeListener {

	private StandardCategoryPage standardCategoryPage = new StandardCategoryPage();
	private SaveAction saveAction;
	
	public StandardCategoryManager() {
		super("Standard kategorier");
		standardCategoryPage.setListener(this);
		standardCategoryPage.select();
		List<Action> actions = standardCategoryPage.getActions();
		DXToolbar toolbar = new DXToolbar();
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(toolbar,BorderLayout.NORTH);
		contentPane.add(standardCategoryPage,BorderLayout.CENTER);
		// save
		saveAction = new SaveAction();
		toolbar.add(saveAction);
		for (int i=0;i<actions.size();i++)
			toolbar.add(actions.get(i));
	}


	public void change(Change change) {
		saveAction.setEnabled(standardCategoryPage.isChanged());
	}

	
	private class SaveAction extends GenericAction {
		
		private SaveAction() {
			super("Lagre","Lagre kategorier",ImageLoader.loadImageIcon("dx","save.png"));
			// The button starts disabled; only change() or a successful save alters it afterwards.
			setEnabled(false);
		}
		
		public void actionPerformed(ActionEvent e) {
			new RunnableDialog(GuiUtil.getMainFrame(),"Lagrer","Lagrer kategorier",new RunnableTask() {
				public void run() {
					try {
						standardCategoryPage.save();
						// The button is disabled only after save() returns normally; on an
						// exception it stays enabled so the user can try again.
						SaveAction.this.setEnabled(false);
					} catch (Exception e) {
						GuiUtil.showError(e);
					}
				}
			},true);
		}
		
	}
	
}
