/*
 * Browser for Team reference data, pairing a TeamEditor with a TeamTableModel; unlike the other
 * browsers, its constructor declares no DatabaseException.
 */
package com.dx.efestival.gui;

import com.dx.efestival.model.Team;

/** Grunndata > Team: the partner's teams with their leader and functions. */
public class TeamBrowser extends ReferenceDataBrowser<Team> {
	public TeamBrowser() {
		super(Team.class, new TeamEditor(), new TeamTableModel());
	}
}
