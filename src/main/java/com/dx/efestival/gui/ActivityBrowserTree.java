/*
 * An activity tree for an ActivityBrowser that, once its scroll pane is configured, listens for
 * row selection changes in the browser's tree view. On each final selection event, unless the
 * browser is rolling back, it refreshes the browser's actions and passes the event to the
 * browser's registered listeners.
 */
package com.dx.efestival.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ActivityBrowserTree extends ActivityTree {

	final ActivityBrowser browser;

	ActivityBrowserTree(ActivityBrowser browser, ActivityTreeModel model,
			ActivityBrowser activityBrowser) {
		super(model, activityBrowser);
		this.browser = browser;
	}

	@Override
	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane();

		browser.activityTree.getView().getSelectionModel()
				.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						// Only final selection events are handled.
						if (!e.getValueIsAdjusting()) {
							if (!browser.isRollingBack) {
								browser.updateActions();
								for (int i = 0; i < browser.selectionListeners
										.size(); i++) {
									ListSelectionListener listSelectionListener = browser.selectionListeners
											.get(i);
									listSelectionListener.valueChanged(e);
								}
							}
							// lastIndex is updated even during a rollback, so it always holds the
							// row selected after the latest final event.
							browser.lastIndex = browser.activityTree.getView().getSelectedRow();
						}
					}
				});
	}

}
