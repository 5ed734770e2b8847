/*
 * Checks whether a hall is taken at a given date and start time and names whatever takes it. Two
 * queries run for the connected partner. The first finds show titles in the same hall, and the
 * second finds activities that occupy the hall. Both result sets go into one list, which is merged
 * into a readable string, or null when neither query matched.
 */
package com.dx.efestival.gui;

import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EfestivalTools
{
  // Returns the names of shows and activities occupying the hall at the given time, or null if it is free
  public static String isSalAvailable(Date dato, Date kl, long salID, long frsID, long aktivitetID) throws DatabaseException
  {
    // This stays null until a query returns rows, so the final return yields null when nothing
    // conflicts.
    List<String> result = null;
    
    // The time is matched exactly as formatTime(kl) with ":00" seconds, so only a show starting at
    // that same minute counts, not an overlapping one. Rows whose frs_id equals frsID are
    // excluded.
    List<DefaultDataObject> loaded = 
      DataObject.load(DefaultDataObject.class,
                      String.format("select tittel from ixshow join salversjon on ixshow.salversjon_id = salversjon.id where p_id = ? and dato = ? and kl = '%s:00' and salversjon.sal_id = ? and frs_id != ?", TextUtil.formatTime(kl)),
                      Connection.getInstance().getPartner().getPartnerID(), dato, salID, frsID);
    if (loaded.size() > 0)
    {
      result = new ArrayList<String>();
      for (int i = 0; i < loaded.size(); i++)
      {
        DefaultDataObject defaultDataObject = loaded.get(i);
        result.add((String)defaultDataObject.getValue("tittel"));
      }
    }
    
    // Activities match on tid_fra equal to the date and the minute-precise time. Only rows flagged
    // beslaglegger_sal count, and the row with id aktivitetID is excluded.
    loaded = 
      DataObject.load(DefaultDataObject.class,
                      String.format("select navn from aktivitet where partner_id = ? and tid_fra = '%s %s:00' and beslaglegger_sal is true and aktivitet.sal_id = ? and id != ?", 
                                    TextUtil.dbFormat(dato), TextUtil.formatTime(kl)),
                      Connection.getInstance().getPartner().getPartnerID(), salID, aktivitetID);
    if (loaded.size() > 0)
    {
      if (result == null)
        result = new ArrayList<String>();
      for (int i = 0; i < loaded.size(); i++)
      {
        DefaultDataObject defaultDataObject = loaded.get(i);
        result.add((String)defaultDataObject.getValue("navn"));
      }
    }
  
    // For example, if one show and one activity match, both names are passed to mergeReadable in
    // query order.
    return result == null || result.size() == 0 ? null : TextUtil.mergeReadable(result);
  }
}
