/*
 * Backs a table where resources are picked and priced for one order, then turns those picks into
 * booking records. The constructor loads price elements, the order's existing bookings, resource
 * groups and resources on a worker thread. It then switches to the Swing event thread and adds
 * each group row followed by its Entry rows to the shared row list. Cell edits change Entry state
 * in memory only. save walks the rows, asks before overbooking, and then creates, updates or
 * deletes each booking.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.PriceElement;
import com.dx.ebillett.models.PriceElement.PriceType;
import com.dx.efestival.model.Resource;
import com.dx.efestival.model.ResourceGroup;
import com.dx.gui.DXAbstractTableModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ResourceSelecterModel extends DXAbstractTableModel {

	/**
	 * Supplies the default period for newly selected rows and the order id used to load and attach
	 * bookings.
	 */
	private Ordre ordre;
	/**
	 * One resource row holding the edited choice, period, count, price element, price type and
	 * price, plus the stored booking it was built from, if any.
	 */
	class Entry {
		Resource resource;
		private Date from;
		private Date to;
		private Integer antall;
		private Float price;
		
		PriceElement priceElement;
		PriceType priceType;
		
		private boolean selected;
		private ResourceBooking booking;
		
		/**
		 * A non-null booking makes the row start selected with the booking's values; without one,
		 * every edit field stays null and the row is unselected.
		 */
		private Entry(Resource resource,ResourceBooking booking,List<PriceElementResource> priceElementResources) {
			this.resource = resource;
			if (booking != null) {
				this.booking = booking;
				selected = true;
				from = booking.getFrom();
				to = booking.getTo();
				antall = booking.getNumber();
				price = booking.getPrice();
				priceType = booking.getPriceType();
				if (priceElementResources != null) {
					// The price element is matched by id among this resource's elements; if none
					// matches it stays null, and column 6 shows an empty string.
					long priceElementID = booking.getPriceElementID();
					for (int i=0;i<priceElementResources.size();i++) {
						PriceElementResource priceElementResource = priceElementResources.get(i);
						if (priceElementResource.getId().longValue()==priceElementID) {
							priceElement = priceElementResource;
							break;
						}
					}
				}
			}
		}
		
		/**
		 * Copies the booking's values but leaves selected and priceElement as they were.
		 */
		public void select(ResourceBooking booking) {
			from = booking.getFrom();
			to = booking.getTo();
			antall = booking.getNumber();
			price = booking.getPrice();
			priceType = booking.getPriceType();
			this.booking = booking;
		}
		
		/**
		 * The existing booking's count is taken off both sides. Example: resource number 5, stored
		 * booking 2, antall 4 gives ant 3 and booked 2, so the result is false. With antall 7 the
		 * result is true, because 5 > 3.
		 */
		public boolean isOverBooked() {
			int ant = (int)(resource.getNumber()-
			((booking!=null)?booking.getNumber():0));
			int booked = (antall!=null)?antall:0;
			booked -= (booking!=null)?booking.getNumber():0;
			return booked>ant;
		}
	}
	
	/**
	 * Maps resource id to that resource's price elements; a resource with none has no key, so
	 * lookups return null.
	 */
	private HashMap<Long, List<PriceElementResource>> priceElementMap;
	
	public ResourceSelecterModel(Ordre ordre) {		
		this.ordre = ordre;
		
		// The database reads run off the event thread; only the final row insertion goes back to
		// it.
		new Thread(new Runnable() {
			public void run() {
				try {
					
					String sql = "select priselement.*, priselement_ressurs.ressurs_id " +
							"from priselement, priselement_ressurs, ressurs " +
							"where ressurs.partner_id = ? " +
							"and ressurs.id = priselement_ressurs.ressurs_id " +
							"and priselement_ressurs.priselement_id = priselement.id";
				
					// Each row pairs a price element with one resource id, so the same element can
					// appear in several resources' lists.
					List<PriceElementResource> priceElements = DataObject.load(PriceElementResource.class, sql, new Object[] {Connection.getInstance().getPartner().getPartnerID()});

					priceElementMap = new HashMap<Long, List<PriceElementResource>>();
					for (int i=0;i<priceElements.size();i++) {
						PriceElementResource priceElement = priceElements.get(i);
						List<PriceElementResource> prices = priceElementMap.get(priceElement.getResourceID());
						if (prices == null) {
							prices = new ArrayList<PriceElementResource>();
							priceElementMap.put(priceElement.getResourceID(), prices);
						}
						prices.add(priceElement);
					}
					
					List<ResourceBooking> bookings = DataObject.load(ResourceBooking.class, "select * from ressurs_booking where ordre_id = ?", new Object[] {ordre.getOrdreID()});
					
					// Keyed by resource id, so if the order has two bookings for one resource, the
					// later one in the result replaces the earlier.
					HashMap<Long, ResourceBooking> bookingMap = new HashMap<Long, ResourceBooking>();
					for (int i=0;i<bookings.size();i++) {
						ResourceBooking booking = bookings.get(i);
						bookingMap.put(booking.getResourceID(), booking);
					}
					final HashMap<ResourceGroup, List<Entry>> entriesByGroup = new HashMap<ResourceGroup, List<Entry>>();

					List<ResourceGroup> groups = DataObject.load(ResourceGroup.class, "select * from ressurs_gruppe where partner_id = ?", new Object[] {Connection.getInstance().getPartner().getPartnerID()});
					
					Date from = ordre.getFrom();
					Date to = ordre.getTo();
													
					// The order's period and the partner id are bound in the positional order the
					// query expects.
					List<Resource> resources = DataObject.load(Resource.class, Resource.sql_with_booking, new Object[] {from, from, to, to, from, to, Connection.getInstance().getPartner().getPartnerID()});
					for (int i=0;i<resources.size();i++) {
						Resource resource = resources.get(i);
						// Resources without a group id, or whose group is not among the partner's
						// groups, get no row at all.
						ResourceGroup group = resource.getResourceGroupID() != null ? getGroup(groups, resource.getResourceGroupID()) : null;
						if (group!=null) {
							List<Entry> mappedResources = entriesByGroup.get(group);
							if (mappedResources == null) {
								mappedResources = new ArrayList<Entry>();
								entriesByGroup.put(group, mappedResources);
							}
							mappedResources.add(new Entry(resource, bookingMap.get(resource.getId()), priceElementMap.get(resource.getId())));
						}
					}

					// Rows are added on the event thread because the table reads the shared list
					// there; groups come out in HashMap iteration order, which is not defined.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							Set<ResourceGroup> groups = entriesByGroup.keySet();
							Iterator<ResourceGroup> iterator = groups.iterator();
							while (iterator.hasNext()) {
								ResourceGroup resourceGroup = iterator.next();
								add(resourceGroup);
								addAll(entriesByGroup.get(resourceGroup));
							}
						}
					});
				} catch (DatabaseException ex) {
					// On a load error the model stays empty.
					GuiUtil.showError(ex);
					return;
				}	
			}
		}).start();
	}
	
	/**
	 * Returns null for a resource without price elements; PriceModel treats that as an empty list.
	 */
	public List<PriceElementResource> getPriceElements(Resource resource) {
		return priceElementMap.get(resource.getId());
	}
	
	public boolean isCellEditable(int rowIndex,int columnIndex) {
		// Group rows are never editable, so setValueAt only ever receives Entry rows.
		Object o = data.get(rowIndex);
		if (!(o instanceof Entry))
			return false;
		// Columns 1 to 7 open only after the row is ticked in column 0, which itself is always
		// editable.
		if (columnIndex>0&&columnIndex<8)
			return ((Entry)o).selected;
		if (columnIndex==8) {
			Object priceType = getValueAt(rowIndex, 7);
			// Column 7's value is the type's string, so the manual price in column 8 opens only
			// when the type is fast.
			return priceType!=null&&PriceElement.PriceType.fast.toString().equals(priceType);
		}
		return true;
	}

	public void setValueAt(Object aValue,int rowIndex,int columnIndex) {
		ResourceSelecterModel.Entry entry = (Entry) data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			// Ticking resets the period to the order's and the count to 1; unticking clears them
			// so the row carries no booking data.
			entry.selected = (Boolean)aValue;
			if (entry.selected) {
				entry.from = ordre.getFrom();
				entry.to = ordre.getTo();
				entry.antall = 1;
			} else {
				entry.from = null;
				entry.to = null;
				entry.antall = null;
			}
			break;	
		case 3:
			entry.antall = ((Number)aValue).intValue();
			break;	
		case 4:
			entry.from = (Date)aValue;
			break;
		case 5:
			entry.to = (Date)aValue;
			break;
		case 6:
			// Picking a price element does not change the price; the price is derived only when a
			// type is chosen in column 7.
			entry.priceElement = (PriceElement)aValue;
			break;
		case 7:
			entry.priceType = (PriceType)aValue;
			// For time and dag the price becomes the element's unit rate; for fast it takes the
			// element's fixed price only when one exists, otherwise it keeps the current price.
			if (entry.priceType!=null&&entry.priceElement!=null) {
				switch (entry.priceType) {
				case time :
					entry.price = entry.priceElement.getHourPrice();
					break;					
				case dag :
					entry.price = entry.priceElement.getDayPrice();
					break;					
				case fast :
					if (entry.priceElement.getFixedPrice()!=null) {
						entry.price = entry.priceElement.getFixedPrice();
					}
					break;
				}
			}
			break;
		case 8:
			// A cleared price cell (null) leaves the previous price in place.
			if (aValue!=null)
				entry.price = ((Number)aValue).floatValue();
			break;
		}
		// The other cells of the row (period, count, price) may have changed with this one.
		fireTableRowsUpdated(rowIndex, rowIndex);
	}
	
	/**
	 * Linear search by id; returns null when no group matches.
	 */
	private ResourceGroup getGroup(List<ResourceGroup> groups, long groupID) {
		for (int i=0;i<groups.size();i++) {
			ResourceGroup resourceGroup = groups.get(i);
			if (resourceGroup.getId()==groupID)
				return resourceGroup;
		}
		return null;
	}
	
	public int getColumnCount() {
		return 9;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Object o = data.get(rowIndex);
		// A group row returns the group object for every column, which the group renderer draws
		// across the row.
		if (o instanceof ResourceGroup)
			return o;
		Entry entry = (Entry)o;
		switch (columnIndex) {
		case 0:
			return entry.selected;
		case 1:
			return entry.resource.getName();
		case 2:
			return entry.resource.getAvailable();
		case 3:
			return entry.antall;
		case 4:
			return entry.from;
		case 5:
			return entry.to;
		case 6:
			return (entry.priceElement!=null)?entry.priceElement.getName():"";
		case 7:
			return (entry.priceType!=null)?entry.priceType.toString():"";
		default:
			// Column 8 shows a price only for fast rows; other types get their total computed in
			// save.
			return (entry.priceType!=PriceType.fast)?null:entry.price;
		}
	}
	
	/**
	 * Nothing is written if the user declines the overbooking prompt. Otherwise each selected row
	 * without a booking is created, each selected row with one is updated, and each unselected row
	 * with one is deleted.
	 */
	public void save() throws DatabaseException {
		List<Entry> overbooked = new ArrayList<Entry>();
		{
			for (int i=0;i<data.size();i++) {
				Object o = data.get(i);
				if (o instanceof Entry) {
					ResourceSelecterModel.Entry entry = (ResourceSelecterModel.Entry)o;
					if (entry.isOverBooked())
						overbooked.add(entry);
				}
			}
		}
		
		if (overbooked.size()>0) {
			// Builds a comma-separated list of the overbooked resource names for the warning.
			StringBuffer buffer = new StringBuffer();
			for (int i=0;i<overbooked.size();i++) {
				ResourceSelecterModel.Entry entry = overbooked.get(i);
				buffer.append(entry.resource.getName());
				if (i<overbooked.size()-1)
					buffer.append(",");
			}
			
			// Any answer other than Yes, including closing the dialog, returns before any database
			// write.
			if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
					String.format("Følgende ressurser er opptatt i perioden: %s. Vil du likevel fortsette (Gir overbooking av disse)?",
							new Object[] {buffer.toString()}), "Overbooking", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)
							!=JOptionPane.YES_OPTION)
				return;
		}
		
		for (int i=0;i<data.size();i++) {
			Object object = data.get(i);
			if (object instanceof ResourceSelecterModel.Entry) {
				ResourceSelecterModel.Entry entry = (ResourceSelecterModel.Entry) object;
				if (entry.selected) {
					if (entry.booking==null) {					
						Float price = entry.price;
						int days;
						int hours;
						// A null type is treated as fast, so the edited price is kept as is.
						// Example for dag: day price 100, 3 days, antall 2 gives 600.
						switch (entry.priceType != null ? entry.priceType : PriceType.fast) {
						case dag:
							days = Util.getDays(entry.from, entry.to);
							price = entry.priceElement.getDayPrice()*days*entry.antall;
							break;
						case time:
							hours = Util.getHours(entry.from, entry.to);
							price = entry.priceElement.getHourPrice()*hours*entry.antall;
							break;
						}
						ResourceBooking booking = new ResourceBooking(ordre, entry.resource, entry.from, entry.to, entry.antall, 
								entry.priceElement, entry.priceType, price);
						booking.create();				
					} else {
						// Updates the existing booking in place rather than creating a new one,
						// recomputing the price the same way as for a new booking.
						entry.booking.setFrom(entry.from);
						entry.booking.setTo(entry.to);
						entry.booking.setNumber(entry.antall);
						Float price = entry.price;
						int days;
						int hours;
						switch (entry.priceType != null ? entry.priceType : PriceType.fast) {
						case dag:
							days = Util.getDays(entry.from, entry.to);
							price = entry.priceElement.getDayPrice()*days*entry.antall;
							break;
						case time:
							hours = Util.getHours(entry.from, entry.to);
							price = entry.priceElement.getHourPrice()*hours*entry.antall;
							break;
						}
						
						entry.booking.setPrice(price);
						// The stored price element id is replaced only when a price element is
						// chosen; a null element leaves it as it was.
						if (entry.priceElement!=null)
							entry.booking.setPriceElementID(entry.priceElement.getId());
						entry.booking.setPriceType(entry.priceType != null ? entry.priceType : PriceType.fast);
						entry.booking.save();
					}
				} else {
					// Unticking a row that was loaded with a booking removes that booking from the
					// database.
					if (entry.booking!=null)
						entry.booking.delete();
				}
			}
		}
	}
}
