/*
 * Abstract form for editing one DataObject. select loads an object and keeps a clone of it as the
 * working copy. save has the subclass fill that copy, validates it, copies it onto the original
 * and persists it. Subclasses register Change items with addChange; isChanged and clearChanges
 * poll and reset them, and change events are forwarded to a single listener that callers swap in.
 */
package com.dx.efestival.gui;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.EfestivalCache;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;

import java.util.ArrayList;

import javax.swing.JPanel;

public abstract class ReferenceDataEditor <T extends DataObject> extends JPanel implements ChangeListener {

	protected T object;
	protected T origObject;
	private ArrayList<Change> changes = new ArrayList<Change>();
	private ChangeListener changeListener;;
	private Class<T> clazz;
	
	protected ReferenceDataEditor() {
		
	}
	
	public void setClazz(Class<T> clazz) {
		this.clazz = clazz;
	}
	
	public void select(T object) {
		origObject = object;
		if(object == null) {
			this.object = null;
			resetForm();
		}
		else {
			try {
				this.object = (T)origObject.clone();
			}
			catch (Exception e) {
				// Do nothing for now
			}
			doSelect(object);
		}
		// Runs after the form is filled, so values loaded by doSelect or resetForm do not count as
		// user changes.
		clearChanges();
	}
	
	protected abstract void doSelect(T object);
	
	protected abstract void resetForm();
	
	public abstract void doSave() throws DatabaseException;
	
	public void save() throws DatabaseException {
		// With nothing selected, a fresh instance of the type given to setClazz is created for
		// doSave to fill.
		if(object == null && clazz != null)
			object = DataObject.create(clazz);
		doSave();
		object.validate();
		// When an existing object is being edited, the original is updated from the edited clone
		// so holders of the original see the new values; the clone itself is then saved.
		if(origObject != null)
			origObject.update(object);
		object.save();
		clearChanges();
		EfestivalCache.getInstance().reload();
		saved();
	}
	
	public void saved() {}
		
	public void change(Change change) {
		if(changeListener != null) {
			changeListener.change(change);
		}
	}
	
	public void setChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}
	
	/**
	 * True as soon as any registered Change reports a change; false when none are registered.
	 */
	protected boolean isChanged() {
		for(int i = 0; i < changes.size(); i++) {
			Change change = changes.get(i);
			if(change.isChanged())
				return true;
		}
		return false;
	}
	
	protected void addChange(Change change) {
		changes.add(change);
	}
	
	protected void clearChanges() {
		for(int i = 0; i < changes.size(); i++) {
			changes.get(i).clearChanges();
		}
	}

	public T getObject() {
		return object;
	}
	
	public abstract String getDescription();


}
