package com.dx.efestival.gui;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.gui.Change;

import javax.swing.JComponent;

/**
 * One page of a detail view for a DataObject of type T. Change supplies the change tracking.
 */
public interface DetailPage<T extends DataObject> extends Change {
	
	public boolean validateValues() throws DatabaseException;
	public String getName();
	public JComponent getComponent();
	public void select(T object);
	public void saveValues() throws DatabaseException;
	public String getAdditionalInformation();
	// hand over the efestival window
	public void setEfestivalWindow(EfestivalWindow efestivalWindow);

	public void cleanup();

	public void changed(T object);

	// what is being edited, for "Vil du lagre ..."
	default String getDescription() { return null; }

	// puts the focus in the page's first field
	default void doRequestFocus() { }
}
