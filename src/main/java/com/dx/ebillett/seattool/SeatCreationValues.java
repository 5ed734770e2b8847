/*
 * The one shared holder of the settings for newly drawn seats. The defaults are auto-numbering
 * off, a start number of 1, Numbering.UP_DOWN and no automatic groups. It only stores values;
 * every reader and writer uses the instance from getInstance.
 */
package com.dx.ebillett.seattool;

/**
 * What happens to newly drawn seats (SectionModel.addNewSeats): numbered from a start value in a
 * direction, and put in a new group, as AutoNumberAction and AutoGroupAction set it.
 */
public class SeatCreationValues
{
	private static final SeatCreationValues instance = new SeatCreationValues();
	private boolean autoNumber;
	private int autoNumberStart = 1;
	private SelectNumberingDialog.Numbering numbering = SelectNumberingDialog.Numbering.UP_DOWN;
	private boolean autoCreateGroup;

	/**
	 * The constructor is private, so the instance above is the only one.
	 */
	private SeatCreationValues()
	{
	}

	public static SeatCreationValues getInstance()
	{
		return instance;
	}

	public boolean isAutoNumber()
	{
		return autoNumber;
	}

	public void setAutoNumber(boolean autoNumber)
	{
		this.autoNumber = autoNumber;
	}

	public int getAutoNumberStart()
	{
		return autoNumberStart;
	}

	public void setAutoNumberStart(int autoNumberStart)
	{
		this.autoNumberStart = autoNumberStart;
	}

	public SelectNumberingDialog.Numbering getNumbering()
	{
		return numbering;
	}

	/**
	 * The setter's name differs from its getter, getNumbering.
	 */
	public void setAutoNumbering(SelectNumberingDialog.Numbering numbering)
	{
		this.numbering = numbering;
	}

	public boolean isAutoCreateGroup()
	{
		return autoCreateGroup;
	}

	public void setAutoCreateGroup(boolean autoCreateGroup)
	{
		this.autoCreateGroup = autoCreateGroup;
	}

	/** Name of automatically created groups; the model appends the group's number. */
	public String getGroupName()
	{
		// This always returns the same fixed name.
		return "Rad";
	}
}
