/*
 * Maps one row of a person-to-function join into a pair of a Person and a Function. SQL selects
 * every person column under the "pers_" alias prefix and every function column under "funk_",
 * linked through person_funksjon. loadData hands the same row to a Person and a Function built
 * with those prefixes, so each reads only its own aliased columns. Nothing is saved from here, and
 * equality depends on both parts of the pair.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PersonFunction extends DataObject {
	private Person person;
	private Function function;
	/**
	 * Takes one parameter, the partner id, matched against person.partner_id; a person linked to
	 * several functions yields one row per function.
	 */
	public static final String SQL = "select person.id as pers_id, \n" +
			"person.partner_id as pers_partner_id, \n" +
			"person.fornavn as pers_fornavn, \n" +
			"person.etternavn as pers_etternavn, \n" +
			"person.adresse1 as pers_adresse1, \n" +
			"person.adresse2 as pers_adresse2, \n" +
			"person.postnr as pers_postnr, \n" +
			"person.poststed as pers_poststed, \n" +
			"person.telefon as pers_telefon, \n" +
			"person.mobil as pers_mobil, \n" +
			"person.epost as pers_epost, \n" +
			"person.password as pers_password, \n" +
			"person.fodselsdato as pers_fodselsdato, \n" +
			"person.note as pers_note, \n" +
			"person.bilde_id as pers_bilde_id, \n" +
			"person.status as pers_status, \n" +
			"person.tilgangsniva as pers_tilgangsniva, \n" +
			"person.kategori_id as pers_kategori_id, \n" +
			"person.organisasjon_id as pers_organisasjon_id, \n" +
			"person.organisasjon_alias_id as pers_organisasjon_alias_id, \n" +
			"person.tittel as pers_tittel, \n" +
			"person.tilgang_akkreditering_id as pers_tilgang_akkreditering_id, \n" +
			"person.bruker_note as pers_bruker_note, \n" +
			"person.created as pers_created, \n" +
			"funksjon.id as funk_id, \n" +
			"funksjon.partner_id as funk_partner_id, \n" +
			"funksjon.navn as funk_navn, \n" +
			"funksjon.beskrivelse as funk_beskrivelse, \n" +
			"funksjon.merknad as funk_merknad, \n" +
			"funksjon.ansvarlig as funk_ansvarlig, \n" +
			"funksjon.akkrediterings_gruppe_id as funk_akkrediterings_gruppe_id, \n" +
			"funksjon.absolutt_krav as funk_absolutt_krav, \n" +
			"funksjon.synlig as funk_synlig, \n" +
			"funksjon.synlig_kategori as funk_synlig_kategori, \n" +
			"funksjon.standard_funksjon_id as funk_standard_funksjon_id, funksjon.inaktiv as funk_inaktiv from person, funksjon, person_funksjon where person.partner_id = ? and person.id = person_funksjon.person_id and funksjon.id = person_funksjon.funksjon_id";

	/**
	 * The prefixes passed here must match the column aliases in SQL, or the nested loadData calls
	 * will look up columns the row does not have.
	 */
	protected void loadData(ResultSet result) throws SQLException {
		person = new Person("pers_");
		person.loadData(result);
		function = new Function("funk_");
		function.loadData(result);
	}

	/**
	 * Reports no change for any object, so a reloaded pair is never treated as modified.
	 */
	public boolean isChanged(DataObject object) {
		return false;
	}

	@Override
	public void update(DataObject object) {

	}

	/**
	 * Two pairs are equal when both their persons and their functions are equal, with a null part
	 * matching only null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PersonFunction that = (PersonFunction) o;

		if (function != null ? !function.equals(that.function) : that.function != null) return false;
		if (person != null ? !person.equals(that.person) : that.person != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Starts from the person's hash and folds in the function's with factor 31, using 0 for a
		// null part.
		int result = person != null ? person.hashCode() : 0;
		result = 31 * result + (function != null ? function.hashCode() : 0);
		return result;
	}

	public Person getPerson() {
		return person;
	}

	public Function getFunction() {
		return function;
	}
}
