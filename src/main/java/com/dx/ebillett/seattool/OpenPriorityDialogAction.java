/*
 * Action that builds and shows a fresh PriorityDialog on the section editor given to its
 * constructor each time it fires.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class OpenPriorityDialogAction extends GenericAction {
	private SectionEditor editor;

	public OpenPriorityDialogAction(SectionEditor editor) {
		super(
				"Endre prioritet",//
				"Endre prioritet på grupper",//
				ImageLoader.loadImageIcon("dx", "sortDesc.png"));
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
		new PriorityDialog(editor).display();
	}

}
