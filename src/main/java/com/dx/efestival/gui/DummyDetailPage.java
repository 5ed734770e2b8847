/*
 * A DetailPage placeholder that carries only a name. Validation always passes, and selecting,
 * saving and change notifications do nothing. It never reports changes and returns itself as its
 * component.
 */
package com.dx.efestival.gui;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.gui.ChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Implements the raw DetailPage type, so the methods that take an object accept any DataObject.
 */
public class DummyDetailPage extends JPanel implements DetailPage {

	private String name;
	
	public DummyDetailPage(final String name) {
		this.name = name;
	}
	
	@Override
	public boolean validateValues() throws DatabaseException {
		return true;
	}

	/**
	 * This also overrides Component.getName, so calling setName on the panel does not change what
	 * it returns.
	 */
	@Override
	public String getName() {
		return name;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void select(DataObject object) {
	}

	@Override
	public void saveValues() throws DatabaseException {
	}

	@Override
	public String getAdditionalInformation() {
		return null;
	}

	@Override
	public void setEfestivalWindow(EfestivalWindow efestivalWindow) {
	}

	@Override
	public void cleanup() {
	}

	@Override
	public void changed(DataObject object) {
	}

	@Override
	public boolean isChanged() {
		return false;
	}

	@Override
	public void clearChanges() {
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
	}
}
