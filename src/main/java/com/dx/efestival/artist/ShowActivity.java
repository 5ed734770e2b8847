/*
 * Extends an activity row with the title of the show it belongs to, read from the tittel column
 * after the base columns. Change detection and updates carry the title with the base fields.
 */
package com.dx.efestival.artist;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.efestival.model.Activity;

import java.sql.ResultSet;
import java.sql.SQLException;

/** An artist's activity with the title of the show it belongs to (from "aktivitet.*, ixshow.tittel"). */
public class ShowActivity extends Activity {
	private String show;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		super.loadData(result);
		show = result.getString("tittel");
	}

	@Override
	public boolean isChanged(DataObject object) {
		// The title is compared only when the other object is also a ShowActivity; otherwise the
		// base comparison alone decides.
		return super.isChanged(object) || object instanceof ShowActivity && !Util.equals(show, ((ShowActivity) object).show);
	}

	@Override
	public void update(DataObject object) {
		super.update(object);
		if (object instanceof ShowActivity) {
			show = ((ShowActivity) object).show;
		}
	}

	/** The show's title; null when the activity is not part of a show. */
	public String getShow() {
		return show;
	}
}
