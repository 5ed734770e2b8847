/*
 * Show maps one scheduled event to a row in ixshow and a linked row in ixshow_sale, and keeps its
 * times, seat counters, ticket-sale window and reservation settings in memory. loadData fills the
 * fields from a row of the SQL query at the bottom of the class. When that row has no sale row
 * joined, the show is flagged dxCustomer and its counters come from ixshow columns instead. save
 * inserts through create when showID is still null, then writes every column to both tables. copy
 * writes a time-shifted duplicate to the database at once, and delete refuses while tickets or
 * reservations exist. The same object also serves as a tree node and a calendar activity, built on
 * the merged start and end times.
 */
package com.dx.ebillett.models;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;
import com.dx.ebillett.DXRemote;
import com.dx.ebillett.DXRemoteValues;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.ShowConfiguration;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.util.ActivityLog;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.gui.CalendarActivity;
import com.dx.model.Configuration;
import com.dx.net.RemoteHttpProxy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The natural order is ascending by dato, then tidspunkt, then tittel, while equals and hashCode
 * look only at showID, so two shows that compare as 0 can still be unequal.
 */
public class Show extends DataObject implements Comparable, ActivityTreeNode, CalendarActivity {
    /**
     * Stays null until create or loadData assigns it; save reads null as "not yet inserted", and
     * equals and hashCode are keyed on it.
     */
    private Long showID;
    /**
     * Holds the calendar day; the time fields are joined to it with Util.merge wherever a full
     * date-time is needed.
     */
    private Date dato;
    private long partnerID;
    /**
     * Set through setTidspunkt, so it carries the day of dato and the time of the argument.
     */
    private Date tidspunkt;
    private Date startSalg;
    private Date timeStartSalg;
    /**
     * Can fall on the day after dato when the end time is earlier than the start, because setSlutt
     * rolls it forward.
     */
    private Date slutt;
    private Date inn;
    private Date ut;
    /**
     * When null, getStartSalgLuke falls back to the stop-sale moment.
     */
    private Date startSalgLuke;
    /**
     * When null, getStoppSalg computes one hour before the start instead of reading a stored
     * value.
     */
    private Date stoppSalg;
    private String sal;
    private String tittel = "";
    /**
     * getLedig subtracts solgt and reservert from this; getMaxReservations also falls back to it.
     */
    private int totalt;
    private int solgt;
    private int reservert;
    /**
     * Key of the ixshow_sale row; the counter updates, isOversold, save and delete address that
     * row through it.
     */
    private long saleID;
    private String alder;
    private String billettInfo;
    private String heading;
    private long salID;
    private long ordreID;
    private String ordreNummer;
    /**
     * Stored in the database as 2 for true and 1 for false, and read back as true only when the
     * column is above 1.
     */
    private boolean seats = false;
    private boolean kladd = true;
    /**
     * 0 means "use the partner's value", which getReservationDays resolves on each read.
     */
    private int reservationDays;
    private boolean reservations;
    private Date lastReservationDate;
    /**
     * 0 means no limit of its own, so getMaxReservations returns totalt instead.
     */
    private int maxReservations;
    private boolean mailRequired = false;
    private boolean registration = false;
    /**
     * Set only in loadData, when the joined row has no fsa_id; it chooses which table the counter
     * methods and isOversold work on.
     */
    private boolean dxCustomer = false;
    private int arrnr;
    /**
     * A value above 0 makes loadData fetch remote status for this show.
     */
    private long externalPartner;
    /**
     * Stays null unless the remote fetch in loadData succeeds; getRemoteTotalt returns 0 in that
     * case.
     */
    private DXRemoteValues dxRemoteValues;
    private long showTypeID;
    private boolean freeSelection = false;
    private long categoryID;
    private String filmNr;
    private Ordre.Status status;
    private int salNumber;
    private String note;
    /**
     * Transient, so serialization drops the parent link.
     */
    private transient ActivityTreeNode parentNode;
    private long leietakerNr;
    private String showTypeDesc;
    private Date finishedDate;
    private Long showResponsible;
    /**
     * Lazily built cache for getEndDateTime; setSlutt and setFinishedDate reset it to null so it
     * is rebuilt from the new values.
     */
    private Date finishedDateTime;


    /**
     * Each short constructor delegates to the two-argument one, filling in no parent and the
     * current moment.
     */
    public Show() {
        this(null, new Date());
    }

    public Show(ActivityTreeNode p) {
        this(p, new Date());
    }

    public Show(Date date) {
        this(null, date);
    }

    /**
     * Builds an unsaved show with placeholder times set to the current moment, sale start at
     * midnight and reservations on.
     */
    public Show(ActivityTreeNode p, Date date) {
        super();

        // A new object starts in state 1; loadData moves it to 2 and delete to 4.
        state = 1;
        setParent(p);

        dato = date;

        // When there is no connection this stays 0, and getReservationDays asks the partner again
        // on each read.
        reservationDays = Connection.getInstance().isConnected() ? Connection.getInstance().getPartner().getReservationDays() : 0;
        reservations = true;
        // Defaults the last reservation day to the show's own date.
        lastReservationDate = dato;
        
        tidspunkt = new Date();
        slutt = new Date();
        inn = new Date();
        ut = new Date();

        timeStartSalg = Util.getTime("00:00:00");
        startSalg = new Date();
    }

    public long getSalID() {
        return salID;
    }

    public long getPartnerID() {
        return partnerID;
    }

    public String getBillettInfo() {
        return billettInfo;
    }

    /**
     * Adds antall to the sold count in the database row alone; the in-memory solgt is left
     * unchanged, so a reload is needed to see the new figure. dxCustomer shows change ixshow, all
     * others change their ixshow_sale row.
     */
    public void updateSolgtAntall(int antall) throws DatabaseException {
        if (dxCustomer) {
            Database.execute("update ixshow set ant_solgt = ant_solgt + " + antall + " where frs_id = ?", showID);
        } else {
            Database.execute("update ixshow_sale set solgt_antall = solgt_antall + " + antall + " where fsa_id = ?", saleID);
        }
    }

    /**
     * Works like updateSolgtAntall, but on the reserved count in the same two tables.
     */
    public void updateReservertAntall(int antall) throws DatabaseException {
        if (dxCustomer) {
            Database.execute("update ixshow set ant_reservert = ant_reservert + " + antall + " where frs_id = ?", showID);
        } else {
            Database.execute("update ixshow_sale set reservert_antall = reservert_antall + " + antall + " where fsa_id = ?", saleID);
        }
    }


    public Date getSlutt() {
        return slutt;
    }

    /**
     * With maxReservations 0 and totalt 200 this returns 200; any nonzero value is returned as
     * stored.
     */
    public int getMaxReservations() {
        if (maxReservations == 0) {
            return totalt;
        }
        return maxReservations;
    }

    public void setMaxReservations(int maxReservations) {
        this.maxReservations = maxReservations;
    }

    /**
     * Without its own start, sale at the entrance begins at the same moment as getStoppSalg.
     */
    public Date getStartSalgLuke() {
        if (startSalgLuke == null) {
            return getStoppSalg();
        }

        return startSalgLuke;
    }

    /**
     * Works on new Date objects built from dato and from tidspunkt minus 3600000 ms, which is one
     * hour. For a show starting at 19:30 the result is 18:30 on the show's date. dato and
     * tidspunkt must both be non-null here.
     */
    public Date getStoppSalg() {
        if (stoppSalg == null) {
            Date date = new Date(dato.getTime());
            Date time = new Date(tidspunkt.getTime() - 3600000);

            Util.ensureDate(date);
            Util.ensureTime(time);

            return Util.merge(date, time);
        }

        return stoppSalg;
    }

    /**
     * For example, 100 total, 30 sold and 10 reserved leave 60.
     */
    public int getLedig() {
        return totalt - solgt - reservert;
    }

    public int getReservert() {
        return reservert;
    }

    public long getOrdreID() {
        return ordreID;
    }

    public String getAlder() {
        return alder;
    }

    public Date getStartSalg() {
        return startSalg;
    }

    public void setStartSalg(Date startSalg) {
        this.startSalg = startSalg;
    }

    public void setDato(Date dato) {
        this.dato = dato;
    }

    /**
     * dato must be set before this call, because the new start takes its day from dato. inn
     * receives the argument as given, not the merged value.
     */
    public void setTidspunkt(Date tidspunkt) {
        this.tidspunkt = Util.merge(dato, tidspunkt);
        this.inn = tidspunkt;
    }

    /**
     * Merges the end time with dato and moves it one day forward when it lands before the start. A
     * show from 22:00 to 01:00 therefore ends at 01:00 on the next day. tidspunkt must already be
     * set, and inn and ut follow the rolled value.
     */
    public void setSlutt(Date slutt) {
        Calendar c = Calendar.getInstance();
        c.setTime(Util.merge(dato, slutt));

        if (c.getTime().before(getTidspunkt())) {
            c.add(Calendar.DATE, 1);
        }

        finishedDateTime = null;

        this.slutt = c.getTime();
        this.ut = this.slutt;
    }

    public void setSal(String sal) {
        this.sal = sal;
    }

    public void setAlder(String alder) {
        this.alder = alder;
    }

    public void setOrdreID(long ordreID) {
        this.ordreID = ordreID;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setBillettInfo(String billettInfo) {
        this.billettInfo = billettInfo;
    }

    public void setSolgt(int solgt) {
        this.solgt = solgt;
    }

    public void setTotalt(int totalt) {
        this.totalt = totalt;
    }

    public Long getShowID() {
        return showID;
    }

    public Date getDato() {
        return dato;
    }

    public Date getTidspunkt() {
        return tidspunkt;
    }

    public String getSal() {
        return sal;
    }

    public String getTittel() {
        return tittel;
    }

    public int getTotalt() {
        return totalt;
    }

    public int getSolgt() {
        return solgt;
    }

    public long getSaleID() {
        return saleID;
    }

    public Date getInn() {
        return inn;
    }

    public void setInn(Date inn) {
        this.inn = inn;
    }

    public Date getUt() {
        return ut;
    }

    public void setUt(Date ut) {
        this.ut = ut;
    }

    /**
     * Each step compares the other object to this one and negates the result, which gives
     * ascending order. Objects that are not a Show compare as 0.
     */
    public int compareTo(Object o) {
        if (o instanceof Show) {
            Show show = (Show) o;
            int i = show.dato.compareTo(dato);
            if (i != 0) {
                return i * -1;
            }
            i = show.tidspunkt.compareTo(tidspunkt);

            if (i != 0) {
                return i * -1;
            }

            return show.tittel.compareTo(tittel) * -1;

        }

        return 0;
    }

    public void setTittel(String tittel) {
        this.tittel = tittel;
    }

    public void setStartSalgLuke(Date startSalgLuke) {
        this.startSalgLuke = startSalgLuke;
    }

    public void setStoppSalg(Date stoppSalg) {
        this.stoppSalg = stoppSalg;
    }

    /**
     * Expects a row from the SQL query below. The field order matters: dato is read before the
     * time setters, and tidspunkt before slutt.
     */
    protected void loadData(ResultSet result) throws SQLException {
        state = 2;
        dato = result.getDate("dato");
        startSalg = result.getDate("dato_start_bsalg");

        // A midnight default for timeStartSalg stays in place if the later read of kl_start_bsalg
        // fails.
        if (timeStartSalg == null) {
            timeStartSalg = Util.getTime("00:00:00");
        }

        sal = result.getString("sal");
        showID = result.getLong("frs_id");
        // setTidspunkt must run before setSlutt, because setSlutt compares the end against the
        // start to decide on the next-day roll.
        setTidspunkt(result.getTimestamp("kl"));
        setSlutt(result.getTimestamp("ferdig_kl"));
        setInn(result.getTimestamp("kl_inn"));
        setUt(result.getTimestamp("kl_ut"));
        tittel = result.getString("tittel");

        alder = result.getString("aldersgrense");
        partnerID = result.getLong("p_id");
        saleID = result.getLong("fsa_id");

        // A null fsa_id means the left join found no sale row, so the counters come from ixshow
        // and the total is rebuilt. For example, 50 free, 5 reserved and 20 sold give a total of
        // 75.
        if (result.getObject("fsa_id") != null) {
            reservert = result.getInt("reservert_antall");
            solgt = result.getInt("solgt_antall");
            totalt = result.getInt("totalt_antall_for_salg");
        } else {
            dxCustomer = true;

            reservert = result.getInt("ant_reservert");
            solgt = result.getInt("ant_solgt");
            int ledig = result.getInt("ledig");

            totalt = ledig + reservert + solgt;
        }

        arrnr = result.getInt("arr_nr");
        billettInfo = result.getString("info_bsalg");

        heading = result.getString("heading");

        kladd = result.getBoolean("kladd");
        showResponsible = result.getLong("arrangements_ansvarlig_id");

        // If any of these three columns cannot be read, startSalgLuke and stoppSalg are both
        // cleared, so their getters fall back to computed times. timeStartSalg keeps whatever
        // value it had before the failure.
        try {
            timeStartSalg = result.getTime("kl_start_bsalg");
            startSalgLuke = result.getTimestamp("start_bsalg_i_innslipp");
            stoppSalg = result.getTimestamp("stopp_salg_date_time");
        } catch (SQLException e) {
            // Bruk standardverdier for start/stopp av salg
            setDefaultStopStartSalg();
        }

        try {
            // A missing column leaves status unchanged. Only SQLException is caught here, so a
            // text that matches no Ordre.Status constant passes valueOf's IllegalArgumentException
            // up to the caller.
            status = result.getString("status") == null ? null : Ordre.Status.valueOf(result.getString("status"));
        } catch (SQLException ignored) {
        }

        seats = result.getInt("seats") > 1;
        salID = result.getLong("salversjon_id");
        ordreID = result.getLong("ordre_id");
        reservationDays = result.getInt("res_hentefrist");

        // A null column counts as reservations allowed, the same default the constructor uses.
        if (result.getObject("reservasjoner") == null) {
            reservations = true;
        } else {
            reservations = result.getBoolean("reservasjoner");
        }

        filmNr = result.getString("std_filmnr");
        showTypeID = result.getLong("arr_type_id");
        maxReservations = result.getInt("max_reservasjoner");
        lastReservationDate = result.getDate("res_siste_dag");

        mailRequired = result.getBoolean("mail_required");
        registration = result.getBoolean("registrering");
        externalPartner = result.getLong("ekstern_partner");

        leietakerNr = result.getLong("leietaker_nr");

        // For an external partner, remote status is fetched by partner and arrnr. A failure is
        // shown to the user and loading continues, with dxRemoteValues left as it was.
        if (externalPartner > 0) {
            arrnr = result.getInt("arr_nr");

            try {
                dxRemoteValues = RemoteHttpProxy.getInstance(DXRemote.class).getStatus(externalPartner, arrnr);
            } catch (Exception e) {
                GuiUtil.showError(e);
            }
        }

        freeSelection = result.getBoolean("fritt_setevalg");
        categoryID = result.getLong("kategori_id");
        salNumber = result.getInt("sal_nr");

        finishedDate = result.getDate("ferdig_dato");

        // With no stored end date, the show is taken to end on its start date; the copy keeps the
        // two Date fields separate objects.
        if (finishedDate == null) {
            finishedDate = new Date(dato.getTime());
        }

        note = result.getString("omtale");
    }

    public long getCategoryID() {
        return categoryID;
    }

    /**
     * Whether a show counts as kino or kultur depends only on whether filmNr is null; isKultur is
     * the exact opposite.
     */
    public boolean isKino() {
        return filmNr != null;
    }

    public boolean isKultur() {
        return filmNr == null;
    }

    public String getFilmNr() {
        return filmNr;
    }

    public void setFilmNr(String filmNr) {
        this.filmNr = filmNr;
    }

    public void setCategoryID(long categoryID) {
        this.categoryID = categoryID;
    }

    public void setOrdreNummer(String ordreNummer) {
        this.ordreNummer = ordreNummer;
    }

    public String getOrdreNummer() {
        return ordreNummer;
    }

    public boolean isDxCustomer() {
        return dxCustomer;
    }

    public int getArrnr() {
        return arrnr;
    }

    public int getSalNumber() {
        return salNumber;
    }

    public void setSalNumber(int salNumber) {
        this.salNumber = salNumber;
    }

    /**
     * Compares the database's current sold-plus-reserved figure for the sale row with the
     * in-memory totalt. dxCustomer shows always report false.
     */
    public boolean isOversold() throws DatabaseException {
        if (!dxCustomer) {
            int solgtOgReservert = Database.count("select solgt_antall + reservert_antall from ixshow_sale where fsa_id = ?", saleID);

            if (solgtOgReservert > getTotalt()) {
                return true;
            }

            return false;
        }
        return false;
    }

    public boolean hasRegistration() {
        return registration;
    }

    public void setRegistration(boolean registration) {
        this.registration = registration;
    }

    public boolean isMailRequired() {
        return mailRequired;
    }

    public void setMailRequired(boolean mailRequired) {
        this.mailRequired = mailRequired;
    }

    private void setDefaultStopStartSalg() {
        startSalgLuke = null;
        stoppSalg = null;
    }

    public void setKladd(boolean kladd) {
        this.kladd = kladd;
    }

    public boolean isKladd() {
        return kladd;
    }

    /**
     * Both arrays are compared position by position, so a field added to one must be added at the
     * same index in the other. showID, saleID, partnerID and the counters handled elsewhere are
     * not part of the comparison.
     */
    public boolean isChanged(DataObject object) {
        Util.verifyType(Show.class, object);

        Show that = (Show) object;

        return isChanged(
                new Object[] {this.solgt, this.totalt, this.sal,
                        this.alder, this.dato, this.tittel, this.tidspunkt,
                        this.slutt, this.inn, this.ut, this.billettInfo,
                        this.startSalg, this.startSalgLuke, this.stoppSalg, this.reservert,
                        this.timeStartSalg, this.kladd, this.reservations,
                        this.reservationDays, this.lastReservationDate, this.maxReservations,
                        this.mailRequired, this.registration, this.showTypeID,
                        this.showTypeDesc, this.freeSelection, this.salID, this.status,
                        this.salNumber, this.finishedDate, this.note, this.showResponsible, this.heading
                },
                new Object[] {that.solgt, that.totalt, that.sal,
                        that.alder, that.dato, that.tittel, that.tidspunkt,
                        that.slutt, that.inn, that.ut, that.billettInfo,
                        that.startSalg, that.startSalgLuke, that.stoppSalg, that.reservert,
                        that.timeStartSalg, that.kladd, that.reservations,
                        that.reservationDays, that.lastReservationDate, that.maxReservations,
                        that.mailRequired, that.registration, that.showTypeID,
                        that.showTypeDesc, that.freeSelection, that.salID, that.status,
                        that.salNumber, that.finishedDate, that.note, that.showResponsible, that.heading
                });
    }

    public Long getShowResponsible() {
        return showResponsible;
    }

    public void setShowResponsible(Long showResponsible) {
        this.showResponsible = showResponsible;
    }

    /**
     * Inserts a minimal ixshow row with an empty title, ordre_id -1 and kladd true, then sets
     * arr_nr to the new id. Any sale row already keyed to that id is removed before a fresh one is
     * inserted. save runs its full update right after this, which writes the remaining fields. The
     * partner comes from the current connection, not from partnerID.
     */
    public void create(Object... args) throws DatabaseException {
        partnerID = Connection.getInstance().getPartner().getPartnerID();

        showID = Database.execute("insert into ixshow (tittel, p_id, dato, kl, ferdig_kl, kl_inn, kl_ut, dato_start_bsalg, ordre_id, kladd, salversjon_id, arr_type_id, last_update_stamp) values (?, ?, ?, ?, ?, ?, ?, ?, -1, true, ?, ?, now())", "", partnerID, dato, tidspunkt, slutt, inn, ut, startSalg, salID, showTypeID);
        Database.execute("update ixshow set arr_nr = ? where frs_id = ?", showID, showID);
        arrnr = showID.intValue();

        if (Database.count("select count(*) from ixshow_sale where ixshow_id = ?", showID) > 0) {
            Database.execute("delete from ixshow_sale where ixshow_id = ?", showID);
        }

        // The returned key becomes saleID, which save's second update needs to find the sale row.
        saleID = Database.execute("insert into ixshow_sale (ixshow_id, res_hentefrist, reservasjoner, res_siste_dag) values (?, ?, true, ?)", showID, reservationDays, lastReservationDate);
    }

    /**
     * Falls back to dato when no last reservation day is stored.
     */
    public Date getLastReservationDate() {
        if (lastReservationDate == null) {
            return dato;
        }

        return lastReservationDate;
    }

    public void setLastReservationDate(Date lastReservationDate) {
        this.lastReservationDate = lastReservationDate;
    }

    public void setExternalPartner(long externalPartner) {
        this.externalPartner = externalPartner;
    }

    public void setArrnr(int arrnr) {
        this.arrnr = arrnr;
    }

    /**
     * Calls the connection's partner whenever the stored value is 0, so that path needs a live
     * connection.
     */
    public int getReservationDays() {
        if (reservationDays == 0) {
            return Connection.getInstance().getPartner().getReservationDays();
        }
        return reservationDays;
    }

    public void setReservationDays(int reservationDays) {
        this.reservationDays = reservationDays;
    }

    public boolean isReservations() {
        return reservations;
    }

    public void setReservations(boolean reservations) {
        this.reservations = reservations;
    }

    /**
     * Copies the show under the same partner.
     */
    public Show copy(Date dato, Date tidspunkt) throws DatabaseException {
        return copy(dato, tidspunkt, partnerID);
    }

    /**
     * Writes a new show to the database at the new date and start, with the other times moved by
     * the same offset and the sold and reserved counts reset to 0. For example, an original from
     * 19:00 to 21:30 copied to start at 20:00 ends at 22:30. Both tables get their rows, and then
     * the configuration is copied.
     */
    public Show copy(Date dato, Date tidspunkt, long partner_id) throws DatabaseException {
        Show show = new Show();

        show.tittel = tittel;
        show.partnerID = partner_id;
        show.dato = dato;
        show.tidspunkt = tidspunkt;
        show.slutt = calculateNewTime(tidspunkt, slutt);
        show.inn = tidspunkt;
        show.ut = show.slutt;
        show.startSalg = startSalg;
        show.timeStartSalg = timeStartSalg;

        show.ordreID = ordreID;
        show.ordreNummer = ordreNummer;
        show.leietakerNr = leietakerNr;
        show.sal = sal;
        show.heading = heading;
        show.salID = salID;
        show.kladd = kladd;
        show.reservations = reservations;
        // Moves the last reservation day by the same number of days as the show itself, so two
        // days before the original stays two days before the copy.
        show.lastReservationDate = calculateNewDate(dato, lastReservationDate);
        show.maxReservations = maxReservations;
        show.reservationDays = reservationDays;
        show.freeSelection = freeSelection;
        show.finishedDate = calculateNewDate(dato, finishedDate);

        show.totalt = totalt;
        show.solgt = 0;
        show.reservert = 0;

        // The entrance sale start moves only by the shift in start time, while stoppSalg moves by
        // the combined shift of date and time.
        if (startSalgLuke != null) {
            show.startSalgLuke = calculateNewTime(tidspunkt, startSalgLuke);
        }

        if (stoppSalg != null) {
            show.stoppSalg = calculateNewDateTime(dato, tidspunkt, stoppSalg);
        }

        show.billettInfo = billettInfo;
        show.alder = alder;
        show.seats = seats;
        show.mailRequired = mailRequired;
        show.registration = registration;
        show.note = note;

        // If the copied end would come before the copied start, the end date is set to the day
        // after the new dato.
        if (Util.merge(show.finishedDate, show.slutt).getTime() < Util.merge(show.dato, show.tidspunkt).getTime()) {
            show.finishedDate = Util.add(show.dato, Calendar.DAY_OF_MONTH, 1);
        }

        // The values must match the column list one by one. seats is written as 2 or 1, and
        // ordreID supplies both ordre_id and ordre_nr.
        show.showID = Database.execute("insert into ixshow (tittel, p_id, dato, kl, ferdig_kl, ferdig_dato, kl_inn, kl_ut, dato_start_bsalg, ordre_id, ordre_nr, leietaker_nr, sal, heading, salversjon_id, kl_start_bsalg, kladd, seats, mail_required, registrering, fritt_setevalg, omtale) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                tittel, show.partnerID, dato, tidspunkt, show.slutt, show.finishedDate, show.inn, show.ut, startSalg, ordreID, ordreID, leietakerNr, sal, heading, salID, timeStartSalg, kladd, seats ? 2 : 1, mailRequired, registration, freeSelection, note);

        if (Database.count("select count(*) from ixshow_sale where ixshow_id = ?", show.showID) > 0) {
            Database.execute("delete from ixshow_sale where ixshow_id = ?", show.showID);
        }

        // As in create, arr_nr is set to the show's own id, and the in-memory arrnr follows it.
        Database.execute("update ixshow set arr_nr = ? where frs_id = ?", show.showID, show.showID);
        show.arrnr = show.showID.intValue();

        show.saleID = Database.execute("insert into ixshow_sale (ixshow_id, totalt_antall_for_salg, solgt_antall, start_bsalg_i_innslipp, stopp_salg_date_time, info_bsalg, aldersgrense, reservasjoner, max_reservasjoner, res_hentefrist, res_siste_dag) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                show.showID, totalt, 0, show.startSalgLuke, show.stoppSalg, billettInfo, alder, show.reservations, show.maxReservations, show.reservationDays, show.lastReservationDate);

        // Runs after both inserts, once the new show has its showID.
        ShowConfiguration.copy(this, show);

        return show;
    }

    /**
     * Moves endreTidspunkt by the gap between this show's start and the new start. With a start of
     * 19:00, a new start of 20:00 and an input of 21:30, the result is 22:30.
     */
    public Date calculateNewTime(Date nyttTidspunkt, Date endreTidspunkt) {
        long difference = tidspunkt.getTime() - nyttTidspunkt.getTime();
        return new Date(endreTidspunkt.getTime() - difference);
    }

    /**
     * Works like calculateNewTime but measures the gap from dato; a null input returns null.
     */
    public Date calculateNewDate(Date nyttTidspunkt, Date endreTidspunkt) {
        if (endreTidspunkt == null) {
            return null;
        }

        long difference = dato.getTime() - nyttTidspunkt.getTime();
        return new Date(endreTidspunkt.getTime() - difference);
    }


    /**
     * True when the given date has the same day as this show and start's time of day lies from the
     * show's start up to, but not including, its end.
     */
    public boolean chrashes(Date dato, Date start) {
        return Util.ensureDate(this.dato).equals(Util.ensureDate(dato)) &&
                Util.ensureTime(start, true).compareTo(Util.ensureTime(tidspunkt, true)) >= 0 &&
                Util.ensureTime(start, true).compareTo(Util.ensureTime(slutt, true)) < 0;
    }

    /**
     * Measures the gap between the full merged date-times, old and new, so a stored stop-sale
     * moment keeps its distance from the start.
     */
    private Date calculateNewDateTime(Date nyDato, Date nyttTidspunkt, Date endreDatoKl) {
        long difference = Util.merge(dato, tidspunkt).getTime() - Util.merge(nyDato, nyttTidspunkt).getTime();
        return new Date(endreDatoKl.getTime() - difference);
    }

    /**
     * State is set to 4 before the checks, so it stays 4 even when a check throws. Deletion is
     * refused while any ticket or reservation refers to the show; otherwise it deletes the sale
     * row, the show row and the show's configuration values, then writes a log entry.
     */
    @Override
    public void delete() throws DatabaseException {
        state = 4;

        if (Database.count("select count(*) from ixshow_tickets where show_id = ?", showID) > 0) {
            throw new DatabaseException("Kan ikke slette arrangement det er gjort billettsalg på");
        }

        if (Database.count("select count(*) from reservasjon_detaljer where show_id = ?", showID) > 0) {
            throw new DatabaseException("Kan ikke slette arrangement det er gjort reservasjoner på");
        }

        Database.execute("delete from ixshow_sale where fsa_id = ?", saleID);
        Database.execute("delete from ixshow where frs_id = ?", showID);

        // Configuration values are keyed by partner and by arr_nr, which create and copy set equal
        // to showID.
        Database.execute("delete from ixshow_konfigurasjon_verdier where partner_id = ? and arr_nr = ?", partnerID, showID);

        ActivityLog.getInstance().add(String.format("Slettet %s %s", tittel, TextUtil.format(Util.merge(dato, tidspunkt))));
    }

    public boolean hasSeats() {
        return seats;
    }

    public void setSeats(boolean seats) {
        this.seats = seats;
    }

    /**
     * A new show is inserted first, so that showID and saleID exist for the two updates that
     * follow.
     */
    @Override
    public void save() throws DatabaseException {
        if (showID == null) {
            create();
        }

        // The parameters bind to the placeholders by position. arr_nr is named twice in the column
        // list, fed first by arrnr and then by showID, and type_forest receives showTypeDesc.
        Database.execute("update ixshow set kl = ?, ferdig_kl = ?, kl_inn = ?, kl_ut = ?, sal = ?, tittel = ?, dato = ?, heading = ?, dato_start_bsalg = ?, ordre_id = ?, ordre_nr = ?, salversjon_id = ?, seats = ?, kl_start_bsalg = ?, kladd = ?, registrering = ?, mail_required = ?, arr_nr = ?, ekstern_partner = ?, leietaker_nr = ?, arr_type_id = ?, type_forest = ?, last_update_stamp = now(), fritt_setevalg = ?, arr_nr = ?, sal_nr = ?, ferdig_dato = ?, omtale = ?, arrangements_ansvarlig_id = ?, kategori_id = ? where frs_id = ?",
                tidspunkt, slutt, inn, ut, sal, tittel, dato, heading, startSalg, ordreID, ordreNummer, salID, seats ? 2 : 1, timeStartSalg, kladd, registration, mailRequired, arrnr, externalPartner, leietakerNr, showTypeID, showTypeDesc, freeSelection, showID, salNumber, finishedDate, note, showResponsible, categoryID, showID);
        Database.execute("update ixshow_sale set totalt_antall_for_salg = ?, info_bsalg = ?, aldersgrense = ?, start_bsalg_i_innslipp = ?, stopp_salg_date_time = ?, reservasjoner = ?, res_hentefrist = ?, res_siste_dag = ?, max_reservasjoner = ? where fsa_id = ?",
                totalt, billettInfo, alder, startSalgLuke, stoppSalg, reservations, reservationDays, lastReservationDate, maxReservations, saleID);
    }

    /**
     * Copies editable state from another Show into this one; showID, saleID, partnerID, dxCustomer
     * and the remote fields are left alone. Any object that is not a Show causes a
     * ClassCastException.
     */
    @Override
    public void update(DataObject object) {
        Show updated = (Show) object;

        solgt = updated.solgt;
        totalt = updated.totalt;
        reservert = updated.reservert;
        sal = updated.sal;
        alder = updated.alder;
        dato = updated.dato;
        tittel = updated.tittel;
        tidspunkt = updated.tidspunkt;
        slutt = updated.slutt;
        inn = updated.inn;
        ut = updated.ut;
        billettInfo = updated.billettInfo;
        reservationDays = updated.reservationDays;
        reservations = updated.reservations;
        lastReservationDate = updated.lastReservationDate;
        maxReservations = updated.maxReservations;
        showResponsible = updated.showResponsible;
        timeStartSalg = updated.timeStartSalg;
        startSalg = updated.startSalg;
        stoppSalg = updated.stoppSalg;
        startSalgLuke = updated.startSalgLuke;
        salNumber = updated.salNumber;
        ordreID = updated.ordreID;
        ordreNummer = updated.ordreNummer;
        salID = updated.salID;
        seats = updated.seats;
        kladd = updated.kladd;
        mailRequired = updated.mailRequired;
        registration = updated.registration;
        showTypeID = updated.showTypeID;
        showTypeDesc = updated.showTypeDesc;
        freeSelection = updated.freeSelection;
        status = updated.status;
        finishedDate = updated.finishedDate;
        note = updated.note;
        heading = updated.heading;
    }

    public Date getFinishedDate() {
        return finishedDate;
    }

    /**
     * Resets the cached end date-time so that getEndDateTime rebuilds it.
     */
    public void setFinishedDate(Date finishedDate) {
        this.finishedDateTime = null;
        this.finishedDate = finishedDate;
    }

    public Ordre.Status getStatus() {
        return status;
    }

    public void setStatus(Ordre.Status status) {
        this.status = status;
    }

    public long getShowTypeID() {
        return showTypeID;
    }

    public void setShowTypeID(long showTypeID) {
        this.showTypeID = showTypeID;
    }

    /**
     * Two unsaved shows, both with a null showID, count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Show show = (Show) o;

        if (showID != null ? !showID.equals(show.showID) : show.showID != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return showID != null ? showID.hashCode() : 0;
    }

    /**
     * Requires a non-empty title and non-null start and end times; failures throw
     * DatabaseValidationException with a user-facing message.
     */
    @Override
    public void validate() throws DatabaseException {
        DateFormat.getDateTimeInstance();

        if (tittel == null || tittel.length() == 0) {
            throw new DatabaseValidationException("Tittel må være oppgitt");
        }

        if (tidspunkt == null) {
            throw new DatabaseValidationException("Fra tidspunkt må være oppgitt");
        }

        if (slutt == null) {
            throw new DatabaseValidationException("Til tidspunkt være oppgitt");
        }

        if (parentNode != null) {
        }
    }

    public void setAntall(int antall) {
        this.totalt = antall;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setSalID(long salID) {
        this.salID = salID;
    }

    public Date getTimeStartSalg() {
        return timeStartSalg;
    }

    public void setTimeStartSalg(Date timeStartSalg) {
        this.timeStartSalg = timeStartSalg;
    }

    /**
     * A configuration flag decides whether the tree label is prefixed with the formatted date and
     * start time.
     */
    public String getTreeName() {
        if (Configuration.getInstance().getValueAsBoolean("vis_dato_kl_i_aktivitetsplanlegger")) {
            return String.format("%s %s %s", TextUtil.formatDate(dato), TextUtil.formatTime(tidspunkt), tittel);
        }

        return tittel;
    }

    public String getTreeIconName() {
        return "16x16/2/06.png";
    }

    public Date getStartDateTime() {
        return tidspunkt;
    }

    /**
     * Joins the day of finishedDate to the time of slutt and caches the result; without
     * finishedDate, slutt is used as it stands.
     */
    public Date getEndDateTime() {
        if (finishedDateTime == null) {
            if (finishedDate == null) {
                finishedDateTime = slutt;
            } else {
                finishedDateTime = Util.merge(finishedDate, slutt);
            }
        }

        return finishedDateTime;
    }

    /**
     * A parent that is an Ordre passes its order id to this show. The constructors call this
     * method too, so building a show under an Ordre fills ordreID at once.
     */
    public void setParent(ActivityTreeNode p) {
        this.parentNode = p;

        if (!(parentNode instanceof Partner)) {
            if (parentNode instanceof Ordre) {
                ordreID = ((Ordre)p).getOrdreID();
            }
        }

        if (p != null && state == 1) {
        }
    }

    public ActivityTreeNode getParent() {
        return parentNode;
    }

    @Override
    public String toString() {
        return tittel;
    }

    /**
     * Joins dato's day with tidspunkt's time to give the activity's start moment.
     */
    public Date getActivityStart() {
        return Util.merge(dato, tidspunkt);
    }

    public Date getActivityEnd() {
        return getEndDateTime();
    }

    public String getActivityDescription() {
        return tittel;
    }

    public long getExternalPartner() {
        return externalPartner;
    }

    public long getLeietakerNr() {
        return leietakerNr;
    }

    public void setLeietakerNr(long leietakerNr) {
        this.leietakerNr = leietakerNr;
    }

    /**
     * Returns 0 when no remote status was loaded.
     */
    public int getRemoteTotalt() {
        return dxRemoteValues != null ? dxRemoteValues.getTotalt() : 0;
    }

    public void setShowTypeDesc(String showTypeDesc) {
        this.showTypeDesc = showTypeDesc;
    }

    public boolean isFreeSelection() {
        return freeSelection;
    }

    public void setFreeSelection(boolean freeSelection) {
        this.freeSelection = freeSelection;
    }

    /**
     * Left joins keep shows that have no sale row or no order. The missing sale row is what
     * loadData detects as dxCustomer, and the trailing space lets a further clause be appended.
     */
    public static final String SQL = "select ixshow.*, ixshow_sale.*, ordre.status from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id left join ordre on ixshow.ordre_id = ordre.id ";
}
