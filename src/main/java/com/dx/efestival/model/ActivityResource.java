/*
 * Links one resource to one activity with its own quantity, note, description and optional time
 * span, stored as a row of aktivitet_ressurs keyed by the activity and resource ids. Rows come
 * from DEFAULT_SQL, where loadData fills a prefixed Resource and Activity from the same joined row
 * and then reads the link's own columns. The object sits in an activity tree. setParent copies the
 * parent's start and end while the object is new, the date getters fall back to the parent when no
 * own time is set, and validate keeps the times inside the parent's span.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

public class ActivityResource extends DataObject implements ActivityTreeNode
{
	private Activity aktivitet;
	private Resource ressurs;
	private java.util.Date fraTid;
	private java.util.Date tilTid;
	private Float antall;
	private String merknad;
	private String beskrivelse;
	private ActivityTreeNode parentNode;
	
    /**
     * Starts from ressurs and left-joins the link, so every resource of the partner given as the
     * single parameter yields a row even when it has no activity; the aktivitet_ressurs and
     * aktivitet columns are then null. Resource and activity columns carry ressurs_ and aktivitet_
     * aliases so they don't clash with unprefixed are.* columns such as tid_fra and antall.
     */
    public static String DEFAULT_SQL = 
    		  "SELECT "
    		+ "    are.*, "
    		+ "    res.id AS ressurs_id,"
    		+ "    res.partner_id AS ressurs_partner_id,"
    		+ "    res.ressurs_gruppe_id AS ressurs_ressurs_gruppe_id,"
    		+ "    res.leverandor_id AS ressurs_leverandor_id,"
    		+ "    res.navn AS ressurs_navn,"
    		+ "    res.tilgjengelig_fra AS ressurs_tilgjengelig_fra,"
    		+ "    res.tilgjengelig_til AS ressurs_tilgjengelig_til,"
    		+ "    res.enhet AS ressurs_enhet,"
    		+ "    res.antall AS ressurs_antall,"
    		+ "    res.beskrivelse AS ressurs_beskrivelse,"
    		+ "    res.merknad AS ressurs_merknad,"
    		+ "    reg.navn AS ressurs_gruppe_navn,"
    		+ "    rle.navn AS ressurs_leverandor_navn,"
    		+ " "
    		+ "    akt.id AS aktivitet_id,"
    		+ "    akt.partner_id AS aktivitet_partner_id,"
    		+ "    akt.frs_id AS aktivitet_frs_id,"
    		+ "    akt.ordre_id AS aktivitet_ordre_id,"
    		+ "    akt.avhengig_aktivitet_id AS aktivitet_avhengig_aktivitet_id,"
    		+ "    akt.navn AS aktivitet_navn,"
    		+ "    akt.tid_fra AS aktivitet_tid_fra,"
    		+ "    akt.tid_til AS aktivitet_tid_til,"
    		+ "    akt.beskrivelse AS aktivitet_beskrivelse,"
    		+ "    akt.beslaglegger_sal AS aktivitet_beslaglegger_sal,"
    		+ "    akt.lokasjon AS aktivitet_lokasjon,"
    		+ "    akt.pris AS aktivitet_pris,"
    		+ "    akt.sal_id AS aktivitet_sal_id,"
    		+ "    akt.tilbakemelding AS aktivitet_tilbakemelding,"
    		+ " "
    		+ "    akt.artist_id AS aktivitet_artist_id "    		
    		+ "FROM ressurs res "
    		+ "LEFT JOIN aktivitet_ressurs are ON "
    		+ "    res.id = are.ressurs_id "
    		+ "LEFT JOIN aktivitet akt ON "
    		+ "    akt.id = are.aktivitet_id "
    		+ "LEFT JOIN ressurs_gruppe reg ON "
    		+ "    reg.id = res.ressurs_gruppe_id "
    		+ "LEFT JOIN leverandor rle ON "
    		+ "    rle.id = res.leverandor_id "
    		+ "WHERE "
    		+ "    res.partner_id = ?";	
    
	public ActivityResource()
	{
		this(null);
	}
	
	public ActivityResource(ActivityTreeNode p)
	{
		// state is 1 after construction, becomes 2 in loadData and 4 in delete; setParent copies
		// the parent's times only while it is still 1.
		state = 1;
		setParent(p);
	}
	
	@Override
	protected void loadData(ResultSet result) throws SQLException
	{
		state = 2;
	
		// The prefixes make each child read only its aliased columns, matching the aliases in
		// DEFAULT_SQL.
		ressurs = new Resource("ressurs_");
		ressurs.loadData(result);
		aktivitet = new Activity("aktivitet_");
		aktivitet.loadData(result);
		
		fraTid = result.getTimestamp("tid_fra");
		tilTid = result.getTimestamp("tid_til");
		// Read as Object so SQL NULL stays null, where getFloat would give 0; a stored 2 becomes
		// 2.0f.
		Number ant = (Number)result.getObject("antall");
		antall = ant != null ? ant.floatValue(): null;
		merknad = result.getString("merknad");
		beskrivelse = result.getString("beskrivelse");
	}

	public boolean isChanged(DataObject object)
	{
		if(!(object instanceof ActivityResource))
			return false;
		
		ActivityResource that = (ActivityResource)object;
		// The linked activity and resource are compared by id only, together with the link's own
		// fields.
		return isChanged(new Object[] {aktivitet.getId(), ressurs.getId(), fraTid, tilTid, antall, merknad, beskrivelse},
						 new Object[]{that.aktivitet.getId(), that.ressurs.getId(), that.fraTid, that.tilTid, that.antall, that.merknad, that.beskrivelse});
	}

	@Override
	public void update(DataObject object)
	{
		ActivityResource that = (ActivityResource)object;
		// References are taken over, so both objects then share the same Activity and Resource
		// instances.
		aktivitet = that.aktivitet;
		ressurs = that.ressurs;
		fraTid = that.fraTid;
		tilTid = that.tilTid;
		antall = that.antall;
		merknad = that.merknad;
		beskrivelse = that.beskrivelse;
	}

	@Override
	public void create(Object... args) throws DatabaseException
	{
		// Expects args[0] as the activity id and args[1] as the resource id, both Long; the link's
		// other columns are not set by this insert.
		Long aid = (Long)args[0];
		Long rid = (Long)args[1];
		
		Database.execute("INSERT INTO aktivitet_ressurs (aktivitet_id, ressurs_id) VALUES ( ?, ? )", new Object[]{aid, rid});
	}
	
	@Override
	public void save() throws DatabaseException
	{
		// MySQL REPLACE writes all seven columns and replaces an existing row that clashes on a
		// unique key instead of failing.
		Database.execute("REPLACE aktivitet_ressurs SET aktivitet_id = ?, ressurs_id = ?, tid_fra = ?, tid_til = ?, antall = ?, merknad = ?, beskrivelse = ?"
				, new Object[]{aktivitet.getId(), ressurs.getId(), fraTid, tilTid, antall, merknad, beskrivelse});
	}

	@Override
	public void delete() throws DatabaseException
	{
		Database.execute("DELETE FROM aktivitet_ressurs WHERE aktivitet_id = ? AND ressurs_id = ?", new Object[]{aktivitet.getId(), ressurs.getId()});
		state = 4;
	}

	@Override
	public boolean equals(Object obj)
	{	
		if(obj instanceof ActivityResource)
		{
			ActivityResource pa = (ActivityResource)obj;
			// Identity is the pair of activity id and resource id; times, quantity and texts play
			// no part.
			return (aktivitet.getId() == pa.aktivitet.getId() && ressurs.getId() == pa.ressurs.getId());
		}
		
		return false;
	}

	public Activity getAktivitet()
	{
		return aktivitet;
	}

	public void setAktivitet(Activity aktivitet)
	{
		this.aktivitet = aktivitet;
	}

	public Resource getRessurs()
	{
		return ressurs;
	}

	public void setRessurs(Resource ressurs)
	{
		this.ressurs = ressurs;
	}

	public java.util.Date getFraTid()
	{
		return fraTid;
	}

	public void setFraTid(java.util.Date fraTid)
	{
		this.fraTid = fraTid;
	}

	public java.util.Date getTilTid()
	{
		return tilTid;
	}

	public void setTilTid(java.util.Date tilTid)
	{
		this.tilTid = tilTid;
	}

	public Float getAntall()
	{
		return antall;
	}

	public void setAntall(Float antall)
	{
		this.antall = antall;
	}

	public String getMerknad()
	{
		return merknad;
	}

	public void setMerknad(String merknad)
	{
		this.merknad = merknad;
	}

	public String getBeskrivelse()
	{
		return beskrivelse;
	}

	public void setBeskrivelse(String beskrivelse)
	{
		this.beskrivelse = beskrivelse;
	}

	@Override
	public String getTreeName()
	{
		// Example: resource "Scene", antall 3.0 and note "x" give "Scene (3.0)*"; antall null with
		// an empty note gives "Scene (0)".
		return ressurs.getName() + " (" + (getAntall() != null ? getAntall() : 0) + ")" + ((getMerknad() != null && getMerknad().length() > 0) ? "*" : "");
	}

	@Override
	public String getTreeIconName()
	{
		return "16x16/2/36.png";
	}

	public java.util.Date getStartDateTime()
	{
		// An own time wins; otherwise the parent is asked, and it may fall back further up the
		// tree.
		return fraTid != null ? fraTid : parentNode.getStartDateTime();
	}

	public java.util.Date getEndDateTime()
	{
		return tilTid != null ? tilTid : parentNode.getEndDateTime();
	}

	@Override
	public void setParent(ActivityTreeNode p)
	{
		this.parentNode = p;
		
		// An Activity parent also becomes the linked activity, so a link built under an activity
		// node needs no separate setAktivitet call.
		if(parentNode instanceof Activity)
			aktivitet = (Activity)p;
		
		// New objects take their time span from the parent node
		if(p != null && state == 1)
		{
			fraTid = p.getStartDateTime();
			tilTid = p.getEndDateTime();
		}		
	}

	public ActivityTreeNode getParent()
	{
		return parentNode;
	}
	
    @Override
    public void validate() throws DatabaseException
    {
        DateFormat df = DateFormat.getDateTimeInstance();
        
        if(ressurs == null)
            throw new DatabaseValidationException("Ressurs må være valgt");

        if(aktivitet == null)
            throw new DatabaseValidationException("Aktivitet må være valgt");
        
        // Checks run in order and stop at the first failure. Example: with a parent span of
        // 10:00–12:00, fraTid 09:30 fails here, while fraTid and tilTid both at 10:00 pass this
        // check and the order check below.
        if(fraTid.before(parentNode.getStartDateTime()))
            throw new DatabaseValidationException("Fra tid (" + df.format(fraTid) + ") kan ikke settes tidligere enn " + df.format(parentNode.getStartDateTime()));
          
        if(tilTid.after(parentNode.getEndDateTime()))
            throw new DatabaseValidationException("Til tid (" + df.format(tilTid) + ") kan ikke settes senere enn " + df.format(parentNode.getEndDateTime()));
        
        if(fraTid.after(tilTid))
            throw new DatabaseValidationException("Til tid (" + df.format(tilTid) + ") må være satt senere enn fra tid (" + df.format(fraTid) + ")");

        // Quantity must be set and above zero: 0.5 passes, 0 and null fail.
        if(getAntall() == null || getAntall() <= 0)
            throw new DatabaseValidationException("Antall må være større enn 0");
    }
}
