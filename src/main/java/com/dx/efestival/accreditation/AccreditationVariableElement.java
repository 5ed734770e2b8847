/*
 * Supplies the text for card variables on an accreditation card, given a person and an optional
 * Accreditation. Each instance offers a fixed set of variable ids with display labels, and
 * getTextForName reads the inherited name field to choose which value to produce. Person fields
 * and validity dates are answered directly. Category, function, group, access level, project,
 * category description and artist are resolved through SQL queries when running on the server, or
 * through EfestivalCache and ProjectSelectionManager on a client. The accreditation and calendar
 * fields are overwritten during calls, so an instance carries state from one call to the next.
 */
package com.dx.efestival.accreditation;

import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.AccessLevel;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.ArtistPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;
import com.dx.net.RemoteObjectRepository;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AccreditationVariableElement extends CardVariableElement {
	
	/**
	 * Maps each variable id to its display label; its key set is also the list of ids the element
	 * offers.
	 */
	private HashMap<String, String> nameMap = new HashMap<String, String>();
	/**
	 * Set from the extra argument at the start of every getTextForName call and read afterwards by
	 * getTextForNameServer, so it reflects only the most recent call.
	 */
	private Accreditation accreditation;
	/**
	 * Reused calendar for stepping an end date back by one day.
	 */
	private GregorianCalendar cal = new GregorianCalendar();
	
    /**
     * Time-of-day cutoff parsed from "04:00"; valid_to_day counts end times earlier than this as
     * part of the previous day.
     */
    public static final Date LIMIT = Util.ensureTime(TextUtil.parseTime("04:00"));

    public AccreditationVariableElement() {
		initMap();
	}
	
	private void initMap() {
		nameMap.put("name", "Navn");	
		nameMap.put("firstname", "Fornavn");
		nameMap.put("lastname", "Etternavn");
		nameMap.put("category", "Kategori");	
		nameMap.put("function", "Funksjon");
		nameMap.put("group", "Bedrift/Organisasjon");
		nameMap.put("title", "Tittel");
		nameMap.put("accessLevel", "Tilgangsnivå");
		nameMap.put("project", "Prosjekt");
		nameMap.put("categorydescription", "Kategori beskrivelse");
        nameMap.put("artist", "Artist");
		nameMap.put("valid_from_day", "Gyldig fra, dag");
		nameMap.put("valid_to_day", "Gyldig til, dag");
		nameMap.put("valid_from", "Gyldig fra");
        nameMap.put("valid_to", "Gyldig til");
	}
	
	/**
	 * Returns null for an id that is not in nameMap, as HashMap.get does.
	 */
	@Override
	public String getName(String id) {
		return nameMap.get(id);
	}

	/**
	 * The array follows HashMap key-set order, so the ids come in no fixed order.
	 */
	@Override
	public String[] getIDs() {
		Set<String> strings = nameMap.keySet();
		return strings.toArray(new String[strings.size()]);
	}

	@Override
	protected CardVariableElement createInstance() {
		return new AccreditationVariableElement();
	}

	/**
	 * Throws IllegalArgumentException when extra is neither null nor an Accreditation; a null
	 * extra is accepted, and the date branches then return "". The name, firstname, lastname and
	 * title ids read the person directly, the date ids read the accreditation, and all other ids
	 * go to the server or client lookup.
	 */
	@Override
	protected String getTextForName(Person person, Object extra) {
		if (extra != null && !(extra instanceof Accreditation)) {
			throw new IllegalArgumentException("Invalid extra, should be Accreditation");
		}
		accreditation = (Accreditation) extra;
		if (name.equals("name")) {
			return person.getName();
			
		} else if (name.equals("firstname")) {
			return person.getFirstName();
			
		} else if (name.equals("lastname")) {
			return person.getLastName();
			
		} else if (name.equals("title")) {
            return person.getTitle();
			
		} else if (name.equals("valid_from_day")) {
			if (accreditation != null && accreditation.getValidFrom() != null) {
				return TextUtil.getDayName(accreditation.getValidFrom());
			} else {
				return "";
			}
			
		} else if (name.equals("valid_to_day")) {
			if (accreditation != null && accreditation.getValidTo() != null) {
				if (accreditation.getValidFrom() == null) {
                    cal.setTime(accreditation.getValidTo());
					return TextUtil.getDayName(accreditation.getValidTo());
				} else {
				
					Date from = Util.ensureDate(accreditation.getValidFrom());
					Date to = Util.ensureDate(accreditation.getValidTo());
					// A same-day accreditation shows no end day, because the start day already
					// covers it.
					if (from.equals(to)) {
						return "";
					} else {
						// an end time before LIMIT counts as belonging to the previous day
						Date validToTime = Util.ensureTime(accreditation.getValidTo());
						// Trace, taking ensureDate as the calendar day and ensureTime as the time
						// of day: Friday 18:00 to Saturday 02:00 gives 02:00 before 04:00, so
						// newTo becomes Friday, equals from, and "" is returned; an end of Sunday
						// 02:00 gives Saturday's name.
						if (validToTime.before(LIMIT)) {
							cal.setTime(to);
							cal.add(GregorianCalendar.DAY_OF_YEAR, -1);
							Date newTo = cal.getTime();
							if (from.equals(newTo)) {
								return "";
                            } else {
								return TextUtil.getDayName(newTo);
							}

                        } else {
							return TextUtil.getDayName(to);
						}
					} 
				}

			} else {
                return "";
            }

        }else if (name.equals("valid_from")) {
            if (accreditation != null && accreditation.getValidFrom() != null) {
                return TextUtil.formatDateTime(accreditation.getValidFrom());
            } else {
                return "";
            }

        } else if (accreditation != null && name.equals("valid_to")) {
            if (accreditation.getValidTo() != null) {
                return TextUtil.formatDateTime(accreditation.getValidTo());
            } else {
                return "";
            }

        } else {
			if (RemoteObjectRepository.isOnServer()) {
				return getTextForNameServer(person);
			} else {
				return getTextForNameClient(person);
			}
		}
	}

	/**
	 * Each id runs one DataObject.loadSingle query, keyed by an id from the person or, for
	 * function and project, by the accreditation's project id; a missing row gives "". A
	 * DatabaseException from any query is caught and gives "". Without an accreditation, function
	 * and project reach the final branch and return "".
	 */
	private String getTextForNameServer(Person person) {
		try {
			if (name.equals("category")) {
				AcreditationGroup category = DataObject.loadSingle(AcreditationGroup.class, "select * from akkrediterings_gruppe where id = ?", new Object[]{person.getCategoryID()});
				return category != null ? category.getName() : "";
				
			} else if (name.equals("function") && accreditation != null) {
				// Finds the person's function that is linked through person_funksjon to the
				// accreditation's project.
				Function function = DataObject.loadSingle(Function.class, "select funksjon.* from funksjon, person_funksjon where person_id = ? and person_funksjon.ordre_id = ? and person_funksjon.ordre_id = ? and person_funksjon.funksjon_id = funksjon.id", new Object[]{person.getId(), accreditation.getProjectID(), accreditation.getProjectID()});
				return function == null ? "" : function.getName();
				
			} else if (name.equals("group")) {
				Supplier supplier = DataObject.loadSingle(Supplier.class, "select * from leverandor where id = ?", new Object[]{person.getOrganizationID()});
				return supplier != null ? supplier.getName() : "";
				
			} else if (name.equals("accessLevel")) {
				AccessLevel accessLevel = DataObject.loadSingle(AccessLevel.class, "select * from tilgang where id = ?", new Object[]{person.getAccessLevelID()});
				return accessLevel != null ? accessLevel.getName() : "";
				
			} else if (name.equals("project") && accreditation != null) {
				Ordre project = DataObject.loadSingle(Ordre.class, "select * from ordre where id = ?", new Object[]{accreditation.getProjectID()});
				return project != null ? project.getName() : "";
				
			} else if (name.equals("categorydescription")) {
				AcreditationGroup category = DataObject.loadSingle(AcreditationGroup.class, "select * from akkrediterings_gruppe where id = ?", new Object[]{person.getCategoryID()});
				return category != null ? category.getDescription() : "";
				
			} else if (name.equals("artist")) {
				DefaultDataObject artist = DataObject.loadSingle(DefaultDataObject.class, "select navn from artist, artist_person where artist_person.person_id = ? and artist_person.artist_id = artist.id", new Object[]{person.getId()});
				return artist != null ? artist.getValue("navn").toString() : "";
				
			} else {
				return "";
			}

		} catch (DatabaseException e) {
			return "";
		}
	}

	/**
	 * Unlike the server path, project and function ignore the accreditation: project is the order
	 * currently selected in ProjectSelectionManager, and function comes from the project functions
	 * when a project is open, otherwise from the person's default functions.
	 */
	private String getTextForNameClient(Person person) {
		if (name.equals("category")) {
			AcreditationGroup category = EfestivalCache.getInstance().getCategory(person);
			return category != null ? category.getName() : "";
		} else if (name.equals("function")) {
			List<Function> list;
			if (ProjectSelectionManager.getInstance().isProjectOpen()) {
				list = EfestivalCache.getInstance().getProjectFunctions(person);
			} else {
				list = EfestivalCache.getInstance().getDefaultFunctions(person);
			}
			// Only the first function in the list is printed; an empty or null list gives "".
			if (list != null && list.size() > 0) {
				return list.get(0).getName();
			} else {
				return "";
			}
			
		} else if (name.equals("group")) {
			Supplier supplier = EfestivalCache.getInstance().getSupplier(person);
			return supplier != null ? supplier.getName() : "";
			
		} else if (name.equals("accessLevel")) {
			AccessLevel accessLevel = EfestivalCache.getInstance().getAccessLevel(person);
			return accessLevel != null ? accessLevel.getName() : "";
			
		} else if (name.equals("project")) {
			Ordre project = ProjectSelectionManager.getInstance().getOrdre();
			return project != null ? project.getName() : "";
			
		} else if (name.equals("categorydescription")) {
			AcreditationGroup category = EfestivalCache.getInstance().getCategory(person);
			return category != null ? category.getDescription() : "";
			
		} else if (name.equals("artist")) {
			ArtistPerson artistPerson = EfestivalCache.getInstance().getArtistPerson(person);
			return artistPerson != null ? artistPerson.getArtistName() : "";
			
		} else {
			return "";
		}
	}

}
