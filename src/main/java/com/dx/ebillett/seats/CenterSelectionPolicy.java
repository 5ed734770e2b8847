/*
 * Chooses a block of seats near the middle of a seat group. SeatSelectionUtil supplies a map of
 * available start indexes for the requested number of seats. The policy picks the middle entry in
 * the key set's iteration order, then places the block within what that entry allows, as close to
 * the group's center index as it can. It returns null when no entry exists.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Show;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CenterSelectionPolicy implements SelectionPolicy {

	@Override
	public List<Seat> tryToSelect(Show show, int number, SeatGroup group,
			int startPosition, List<Seat> origSelected, List<Seat> skip,
			boolean allowSingleSeats) {
		
		SeatSelectionUtil selectionUtil = new SeatSelectionUtil(show, group, origSelected, skip);
		
		Map<Integer, Integer> map = selectionUtil.getAvailableIndexes(number);
		if(map.size()==0) {
			return null;
		}
		
		Set<Integer> indexes = map.keySet();
		
		int center = selectionUtil.getNumberOfSeats()/2;
		
		// Picks the middle entry; with an even count it takes the lower middle. For example, 4
		// entries give index 2, reduced to 1.
		int index = indexes.size()/2;
		
		if(indexes.size()%2==0) {
			
			index = Math.max(0, index-1);
		}
		
		int i=0;
		
		for (Iterator<Integer> iterator = indexes.iterator(); iterator.hasNext();) {

			int mapIndex = iterator.next();

			if(i==index) {
				
				// An entry starting at or after the center is used from its start.
				if(mapIndex>=center) {
					
					return selectionUtil.getSeats(mapIndex, number);
				} else {
					
					// Otherwise the latest start the entry's value permits is used, if that still
					// lies at or before the center.
					if(mapIndex + (map.get(mapIndex)-number) <= center) {
						
						return selectionUtil.getSeats(mapIndex + (map.get(mapIndex)-number), number);
					}
					
					// Failing that, the block is centered on the center index but never starts
					// before the entry. For example, center 10 and 4 seats give start 8.
					int accordingToCenter = center-(number/2);
					
					return selectionUtil.getSeats(Math.max(mapIndex, accordingToCenter), number);
				}
			}
			
			i++;
		}
		
		return null;
	}
}
