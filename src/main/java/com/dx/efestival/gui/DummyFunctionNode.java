/*
 * Puts a Function into the activity tree and calendar as a leaf with no parent and no times. Every
 * date getter returns null, and the name and description come from the function. It loads nothing
 * and never reports changes.
 */
package com.dx.efestival.gui;

import com.dx.db.DataObject;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.efestival.model.Function;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class DummyFunctionNode extends DataObject implements ActivityTreeNode, CalendarActivity {

	private Function function;
	
	/**
	 * function must not be null, because the name getters, equals and hashCode all call it.
	 */
	public DummyFunctionNode(Function function) {
		this.function = function;
	}
	
	public String getTreeName() {
		return function.getName();
	}

	public String getTreeIconName() {
		return "wrench_orange.png";
	}
	
	public Date getStartDateTime() {
		return null;
	}
	
	public Date getEndDateTime() {
		return null;
	}


	public void setParent(ActivityTreeNode p) {
	}

	public ActivityTreeNode getParent() {
		return null;
	}

	public Date getActivityStart() {
		return null;
	}

	public Date getActivityEnd() {
		return null;
	}

	public String getActivityDescription() {
		return function.getName();
	}

	protected void loadData(ResultSet result) throws SQLException {
	}

	public boolean isChanged(DataObject object) {
		return false;
	}

	@Override
	public void update(DataObject object) {
	}
	
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (!(o instanceof DummyFunctionNode)) return false;

		final DummyFunctionNode that = (DummyFunctionNode) o;

		// Two nodes are equal exactly when their functions are equal, and the hash code follows
		// the function's, which keeps equals and hashCode consistent.
		if (!function.equals(that.function)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return function.hashCode();
	}
}
