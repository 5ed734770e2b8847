/*
 * Computes a contestant's points and years from their activity rows on shows with registration
 * enabled. Each row counts as one year. A tour named "7 topper" earns 1 point, and "3 topper"
 * earns 1 or 0.5 depending on the tour year and the person's age.
 */
package com.dx.topptur;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TopTourUtil {
	
	/**
	 * Shared by every call to the four-argument-free getPoints overload that takes a tour name.
	 */
	private static GregorianCalendar cal = new GregorianCalendar();
	
	/**
	 * Every matching activity row counts as a year and adds the points its tour earns.
	 */
	public static ContestantResult getPoints(Long personID) throws DatabaseException {
		
		GregorianCalendar gc = new GregorianCalendar();
		float points = 0;
		int years = 0;
		
		List<DefaultDataObject> activities = DataObject.load(DefaultDataObject.class, 
				"select person.fodselsdato, aktivitet.*, ixshow.dato from aktivitet, aktivitet_person, person, ixshow " +
				"where ixshow.registrering is true " +
				"and ixshow.frs_id = aktivitet.frs_id " +
				"and aktivitet.id = aktivitet_person.aktivitet_id " +
				"and aktivitet_person.person_id = ? " +
				"and aktivitet_person.person_id = person.id", 
				new Object[] { personID });
		
		for (int i = 0; i < activities.size(); i++) {
			
			DefaultDataObject activity = activities.get(i);
			// Any activity name other than the two tours adds a year but no points.
			years++;
			
			if (activity.getValue("navn").equals("7 topper"))
				points += 1f;
			
			else if (activity.getValue("navn").equals("3 topper"))
				points += getPoints("3 topper", activity.getValue("dato"), activity.getValue("fodselsdato"));
		}
		
		return new ContestantResult(points, years);
	}
	
	/**
	 * Returns 0 for an empty tour name, for dates that are not Date objects, and for unknown
	 * tours.
	 */
	public static float getPoints(String tour, Object date, Object fodselsdato) {
		if (tour == null || tour.equals(""))
			return 0;
		
		if (!(fodselsdato instanceof Date))
			return 0;
		
		if (!(date instanceof Date))
			return 0;
		
		if (tour.equals("7 topper"))
			return 1f;
		
		if (tour.equals("3 topper")) {
			cal.setTime((Date)date);
			int year = cal.get(Calendar.YEAR);
			
			Date d = (Date)fodselsdato;
			cal.setTime(d);
			int birthyear = cal.get(Calendar.YEAR);
			
			// A tour in year 2005 earns 1 point whatever the age.
			if (year == 2005)
				return 1f;
			
			// Age at the time of the tour
			if ((year - birthyear) > 14 && (year - birthyear) < 65)
				return 0.5f;
			
			// Example: someone born in year B on a tour in year B+30 gets 0.5, while someone aged
			// 14 or 65 gets 1.
			return 1f;
		}
			
		return 0;
	}
}
