package com.dx.topptur;

import com.dx.common.ApplicationValues;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;

/**
 * The application values of the TopTour programs (the counter client and the self-registration
 * kiosk). The title names the partner once connected.
 */
public class TopTourApplicationValues extends ApplicationValues
{
  private final String executable;
  private final String applicationName;

  public TopTourApplicationValues(String executable, String applicationName)
  {
    this.executable = executable;
    this.applicationName = applicationName;
  }

  public String getApplicationName()
  {
    return applicationName;
  }

  public String getTitle()
  {
    Connection connection = Connection.getInstance();
    if (connection.isConnected() && connection.getPartner() != null)
      return applicationName + " - " + connection.getPartner().getPartnerDescription();
    return applicationName;
  }

  public String getExecutable()
  {
    return executable;
  }

  public String getApplicationDirectory()
  {
    return applicationName.toLowerCase();
  }

  public boolean canLogin()
  {
    return true;
  }

  public boolean shouldPatch()
  {
    return !Util.isDevel();
  }
}
