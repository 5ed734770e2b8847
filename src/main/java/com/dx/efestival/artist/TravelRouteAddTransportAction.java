/*
 * Action that gathers what is needed to set up transport for one artist and opens
 * ArtistArrivalTransportDialog with it. setArtist chooses the artist and enables the action.
 * actionPerformed runs a task in a progress dialog that loads the artist's arrival and departure
 * route details, a booked accommodation place and the member persons. It then shows the transport
 * dialog, or shows the error if a query fails.
 */
package com.dx.efestival.artist;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.booking.BookingPlace;
import com.dx.efestival.model.Person;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.util.List;

public class TravelRouteAddTransportAction
  extends GenericAction
{
  /**
   * Set by setArtist and read when the task runs, so it must be non-null by then.
   */
  private Artist artist;
  
  public TravelRouteAddTransportAction()
  {
    super("Transport", "Sette opp transportoppdrag", ImageLoader.loadImageIcon("icons", "lorry.png"));
  }
  
  public void actionPerformed(ActionEvent e)
  {
    new RunnableDialog(GuiUtil.getMainFrame(), "Sjekker reiserute", "Sjekker reiserute", new RunnableTask()
    {
      public void run()
      {
        try
        {
          // Arrivals are sorted by tidspunkt_til descending and departures ascending, and only the
          // first of each is kept. That gives the latest arrival and the earliest departure, or
          // null when the artist has none in this project.
          List<TravelRouteDetail> arrivals = 
          
            DataObject.load(TravelRouteDetail.class, "select reiserute_detalj.* from reiserute_detalj, reiserute, reiserute_artist where reiserute_artist.artist_id = ? and reiserute_artist.reiserute_id = reiserute.id and reiserute.prosjekt_id = ? and reiserute.id = reiserute_detalj.reiserute_id and type = 'ankomst' order by tidspunkt_til desc", new Object[] {
            
            Long.valueOf(TravelRouteAddTransportAction.this.artist.getId()), 
            
            Long.valueOf(ProjectSelectionManager.getInstance().getOrdre().getOrdreID()) });
          List<TravelRouteDetail> departures = 
          
            DataObject.load(TravelRouteDetail.class, "select reiserute_detalj.* from reiserute_detalj, reiserute, reiserute_artist where reiserute_artist.artist_id = ? and reiserute_artist.reiserute_id = reiserute.id and reiserute.prosjekt_id = ? and reiserute.id = reiserute_detalj.reiserute_id and type = 'avgang' order by tidspunkt_til asc", new Object[] {
            
            Long.valueOf(TravelRouteAddTransportAction.this.artist.getId()), 
            
            Long.valueOf(ProjectSelectionManager.getInstance().getOrdre().getOrdreID()) });
          TravelRouteDetail arrival = arrivals.size() > 0 ? arrivals.get(0) : null;
          TravelRouteDetail departure = departures.size() > 0 ? departures.get(0) : null;
          

          // Changes the progress dialog's text for the accommodation step.
          setMessage("Sjekker overnatting");
          // First looks for places through rooms booked directly for the artist via
          // rombooking_artist.
          List<BookingPlace> places = DataObject.load(BookingPlace.class, "select distinct overnattingssted.* from overnattingssted, romtildeling, rombooking, rombooking_artist, rom where rombooking.ordre_id = ? and rombooking.id = rom.rombooking_id and rom.romtildeling_id = romtildeling.id and romtildeling.overnattingssted_id = overnattingssted.id and rombooking_artist.artist_id = ? and rombooking_artist.rombooking_id = rombooking.id", new Object[] {
          
            Long.valueOf(ProjectSelectionManager.getInstance().getOrdre().getOrdreID()), 
            Long.valueOf(TravelRouteAddTransportAction.this.artist.getId()) });
          // Falls back to rooms booked for persons linked to the artist in this project; if both
          // queries find nothing, bookingPlace is null. Only the first place is passed on, even
          // when several match.
          if (places.size() == 0) {
            places = DataObject.load(BookingPlace.class, "select distinct overnattingssted.* from overnattingssted, romtildeling, rombooking, rombooking_person, rom, artist_person where rombooking.ordre_id = ? and rombooking.id = rom.rombooking_id and rom.romtildeling_id = romtildeling.id and romtildeling.overnattingssted_id = overnattingssted.id and rombooking_person.rombooking_id = rombooking.id and rombooking_person.person_id = artist_person.person_id and artist_person.artist_id = ? and artist_person.prosjekt_id = rombooking.ordre_id", new Object[] {
            
              Long.valueOf(ProjectSelectionManager.getInstance().getOrdre().getOrdreID()), 
              Long.valueOf(TravelRouteAddTransportAction.this.artist.getId()) });
          }
          BookingPlace bookingPlace = places.size() > 0 ? places.get(0) : null;
          

          // The first query takes the artist's persons for this project whose type is not 'fast'.
          // A null type fails that comparison in SQL, so the second query adds persons whose
          // artist_person type is 'fast' or null, with no project condition.
          List<Person> members = DataObject.load(Person.class, "select person.* from person, artist_person where artist_person.artist_id = ? and artist_person.prosjekt_id = ? and artist_person.person_id = person.id and type != 'fast'", new Object[] {
          
            Long.valueOf(TravelRouteAddTransportAction.this.artist.getId()), 
            
            Long.valueOf(ProjectSelectionManager.getInstance().getOrdre().getOrdreID()) });
          members.addAll(DataObject.load(Person.class, "select person.* from person, artist_person where artist_person.artist_id = ? and artist_person.person_id = person.id and (artist_person.type = 'fast' or artist_person.type is null)", new Object[] {
          
            Long.valueOf(TravelRouteAddTransportAction.this.artist.getId()) }));
          
          // The dialog receives both the loaded person list and the artist's own getMembers
          // result.
          new ArtistArrivalTransportDialog(TravelRouteAddTransportAction.this.artist, arrival, departure, bookingPlace, members, TravelRouteAddTransportAction.this.artist.getMembers()).display();
        }
        catch (DatabaseException ex)
        {
          GuiUtil.showError(ex);
        }
      }
    }, true);
  }
  
  public void setArtist(Artist artist)
  {
    this.artist = artist;
    
    // Enabled only with an artist and an open project; passing null disables it.
    setEnabled((artist != null) && (ProjectSelectionManager.getInstance().isProjectOpen()));
  }
}
