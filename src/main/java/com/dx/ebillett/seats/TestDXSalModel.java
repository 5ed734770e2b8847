/*
 * Builds a seat map component from seat data fetched through DXRemote and paints it. The
 * constructor makes three callDxFunction(99, ...) calls in a fixed order. The first uses a session
 * id and returns a "ref". The second uses that ref to fetch per-row seat data, which becomes one
 * SeatGroup per row, a positioned Seat per seat and a SeatStatus per seat id. The third closes the
 * exchange with cause=CANCEL. paint draws every seat through SeatRenderer with its looked-up
 * status, and main shows the component in a 640x480 frame.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.ebillett.DXRemote;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.net.RemoteHttpProxy;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;

public class TestDXSalModel extends JComponent {
	private ArrayList<SeatGroup> rows = new ArrayList<SeatGroup>();
	private HashMap<SeatGroup, List<Seat>> dataModel = new HashMap<SeatGroup, List<Seat>>();
	private HashMap<Long, SeatStatus> statuses = new HashMap<Long,SeatStatus>();
	private SeatRenderer renderer = new SeatRenderer();
	
	public TestDXSalModel() throws Exception {
		setOpaque(true);
		setBackground(Color.white);
		
		DXRemote dxRemote = RemoteHttpProxy.getInstance(DXRemote.class);
		
		String session_id = TextUtil.md5(String.valueOf(System.currentTimeMillis()).getBytes());
		// The reply's "ref" property links the next two calls to this exchange; session_id, an MD5
		// hex of the current time in milliseconds, is sent with every call.
		Properties kk = dxRemote.callDxFunction(99, String.format("f01%s%08db%03d%02d%04d&arrnr=%d", session_id, 0, 1, 2, 85, 19050), true);
		
		String ref = kk.getProperty("ref");
		String utref = String.format("%08d", 112342);
		
		// Get seat data
		Properties response = dxRemote.callDxFunction(99, String.format("f04%s%s&ref=%s", session_id, utref, ref), true);
		
		Integer maxRows = getRowCount(response);
		for (int i = 0; i < maxRows; i++) {
			String row = response.getProperty(String.format("rad[%d]", i));
			System.out.println(row);
			SeatGroup group = new SeatGroup(i, String.format("Rad %d",i+1), 1, 1);
			rows.add(group);
			
			// Positions step by 15 pixels: stkol[i] = 3 gives offset 45, so seat n = 2 is drawn at
			// x = 75, and row i always sits at y = 10 + 15*i.
			int offset = 15 * Integer.valueOf(response.getProperty(String.format("stkol[%d]", i)));
			
			int numberSeats = Integer.valueOf(response.getProperty(String.format("astr[%d]", i)));
			ArrayList<Seat> seats = new ArrayList<Seat>();
			for (int n = 0; n < numberSeats; n++) {
				// The id is the row index followed by the seat index padded to four digits, e.g.
				// row 2, seat 7 gives "20007" and so 20007, while row 0 yields just n; the row
				// string needs at least numberSeats characters, one status code per seat.
				long id = Long.valueOf(String.format("%d%04d", i, n));
				Seat seat = new Seat(id,offset + n * 15, 10 + i*15, 0);
				statuses.put(id,getStatus(row.charAt(n)));
				seats.add(seat);
			}
			
			dataModel.put(group, seats);
		}
		
		// Sent only after all rows are parsed, so any exception above skips it.
		dxRemote.callDxFunction(99, String.format("f99%s%s&ref=%s&cause=CANCEL", session_id, utref, ref), false);
	}
	
	/**
	 * Any character not listed maps to AVAILABLE.
	 */
	private SeatStatus getStatus(char seat) {
		switch (seat) {
		case 'v': // under salg
			return SeatStatus.UNDER_SALE;
		case 'e': // utestengt fra nett
			return SeatStatus.LOCKED;
		case 'R': // Reservert
			return SeatStatus.RESERVED;
		case '*': // Solgt
			return SeatStatus.SOLD;
		default:
			return SeatStatus.AVAILABLE;
		}
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// The white fill runs after super.paint, so it covers whatever the superclass drew before
		// the seats are rendered on top.
		g.setColor(Color.white);
		Rectangle size = getBounds();
		g.fillRect(0, 0, size.width, size.height);
		
		for (int i = 0; i < rows.size(); i++) {
			SeatGroup row = rows.get(i);
			List<Seat> seats = dataModel.get(row);
			for (int p = 0; p < seats.size(); p++) {
				Seat seat = seats.get(p);
				renderer.paint((Graphics2D) g, seat, statuses.get(seat.getId()));
			}
		}
	}
	
	/**
	 * Probes rad[0], rad[1], ... and returns the index of the first missing key, so rows must be
	 * numbered contiguously from 0; a gap hides all later rows, and the count is capped at 100.
	 */
	private int getRowCount(Properties p) {
		for (int i = 0; i < 100; i++) {
			Object o = p.get(String.format("rad[%d]", i));
			if (o == null) {
				return i;
			}
		}
		
		return 100;
	}
	
	public static void main(String[] args) throws Exception {
		TestDXSalModel model = new TestDXSalModel();
		GuiUtil.createFrame(model, 640, 480);
	}

}
