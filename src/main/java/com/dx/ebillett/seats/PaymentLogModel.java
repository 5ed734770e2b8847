/*
 * Abstract table model that fixes eight log columns, giving each column index a header label and a
 * preferred width. Subclasses supply the rows and the action for selecting an `Ebreceipt`.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Ebreceipt;
import com.dx.gui.ColumnModelCreator;
import com.dx.gui.DXAbstractTableModel;

public abstract class PaymentLogModel<T> extends DXAbstractTableModel<T> implements ColumnModelCreator
{

  public int getColumnCount()
  {
    return 8;
  }

  /**
   * Only indices 0–6 have their own label; index 7 and any other index get "ccvn".
   */
  public String getHeaderValue(int column)
  {
    switch (column)
    {
    case 0 :
      return "Forespørsel";
    case 1 :
      return "Svar";
    case 2 :
      return "Sendt";
    case 3 :
      return "Beløp";
    case 4 :
      return "Mottatt";
    case 5 :
      return "Kode";
    case 6 :
      return "Melding";
    default :
      return "ccvn";
    }
  }

  /**
   * Index 7 and any higher index fall to the default width of 120.
   */
  public int getPrefferedWith(int column)
  {
    switch (column)
    {
    case 0 :
      return 80;
    case 1 :
      return 100;
    case 2 :
      return 80;
    case 3 :
      return 80;
    case 4 :
      return 80;
    case 5 :
      return 50;
    case 6 :
      return 120;
    default :
      return 120;
    }
  }

  public abstract void select(Ebreceipt record);
  
}
