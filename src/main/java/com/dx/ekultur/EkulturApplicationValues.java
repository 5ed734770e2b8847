/*
 * Passes the eKultur executable name and title to the EfestivalApplicationValues constructor;
 * everything else is inherited.
 */
package com.dx.ekultur;

import com.dx.efestival.EfestivalApplicationValues;

/**
 * The application values of eKultur: the culture-house client ("ekultur.exe"), which shares the
 * eFestival windows in their reduced form.
 */
public class EkulturApplicationValues extends EfestivalApplicationValues {
	public EkulturApplicationValues() {
		super("ekultur.exe", "eKultur");
	}
}
