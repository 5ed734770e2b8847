/*
 * Keeps one shared, ordered list of accreditation cards of a single type for the connected
 * partner, and reports each list change to registered Swing ListDataListeners as interval events.
 * initiate must run before getInstance. It registers the model with the connection and, if already
 * connected, loads the cards on a background thread through connect. Database watcher callbacks
 * and connect hand their list changes to the Swing event thread through invokeLater, so those
 * changes and their events happen there. disconnect releases the model from the watcher and
 * empties both the cards and the listeners.
 */
package com.dx.efestival.accreditation;

import com.dx.common.ExceptionHandler;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.efestival.model.AcreditationGroup;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class AccreditationCardModel implements DataObjectContainer,ConnectionListener {
    /**
     * Positions in this list are the indexes carried by every ListDataEvent, so listeners can map
     * events straight to rows.
     */
    private ArrayList<Card> cards = new ArrayList<Card>();
    private ArrayList<ListDataListener> listeners = new ArrayList<ListDataListener>();
    /**
     * Each initiate call replaces this; getInstance throws IllegalStateException until the first
     * call.
     */
    private static AccreditationCardModel instance = null;
    private Card.Type type;

    private AccreditationCardModel(Card.Type type) {
        this.type = type;
    }

    public static void initiate(Card.Type type) {
        instance = new AccreditationCardModel(type);
        Connection.getInstance().addConnectionListener(instance);
        if(Connection.getInstance().isConnected()) {
            // Loads on a separate thread so the database query does not block the caller; failures
            // go to ExceptionHandler instead of reaching the caller.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        instance.connect();
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                }
            }).start();
        }
    }

    public static AccreditationCardModel getInstance() {
        if(instance == null) throw new IllegalStateException("Model is not initiated");
        return instance;
    }

    public void addListener( ListDataListener listener ) {
        listeners.add(listener);
    }

    public void removeListener( ListDataListener listener ) {
        listeners.remove(listener);
    }

    public void reload() throws DatabaseException {
        DatabaseWatcher.getInstance().reload(this);
    }

    /**
     * Cards already held (by equals) are ignored; a new card is appended, so with 3 cards held it
     * lands at index 3 and listeners get the interval 3..3.
     */
    public void add(Card card) {
        if(!cards.contains(card)) {
            cards.add(card);
            int index = cards.size() - 1;
            cardAdded(index,index);
        }
    }

    /**
     * The event carries the index the card had before removal, so listeners can drop that row.
     */
    public void remove(Card card) {
        int index = cards.indexOf(card);

        if(index >= 0) {
            cards.remove(index);
            cardRemoved(index, index);
        }
    }

    public int getSize() {
        return cards.size();
    }

    public Card getCardAt(int index) {
        return cards.get(index);
    }

    /**
     * Returns null when the group has no card ID or no held card has that ID.
     */
    public Card getCard(AcreditationGroup category) {
        Long accreditationCardID = category.getAccreditationCardID();

        if(accreditationCardID != null) {
            return getCard(accreditationCardID);
        }

        return null;
    }

    /**
     * Linear scan that compares each card's ID with the argument; null when none match.
     */
    public Card getCard(long categoryID) {
        for(int i=0;i<cards.size();i++) {
            Card card = cards.get(i);

            if(card.getId() == categoryID) {
                return card;
            }
        }

        return null;
    }

    private void cardRemoved(int from, int to) {
        ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, from, to);

        for(int i=0;i<listeners.size();i++) {
            ListDataListener listener = listeners.get(i);
            listener.intervalRemoved(event);
        }
    }

    private void cardAdded(int from, int to) {
        ListDataEvent event = new ListDataEvent( this, ListDataEvent.INTERVAL_ADDED, from, to);

        for(int i=0;i<listeners.size();i++) {
            ListDataListener listener = listeners.get(i);
            listener.intervalAdded(event);
        }
    }

    /**
     * A single-row CONTENTS_CHANGED event, with index as both ends of the interval.
     */
    private void cardChanged(int index) {
        ListDataEvent event = new ListDataEvent( this, ListDataEvent.CONTENTS_CHANGED, index, index);

        for(int i=0;i<listeners.size();i++) {
            ListDataListener listener = listeners.get(i);
            listener.contentsChanged(event);
        }
    }

    /**
     * Cards are removed one by one, each with its own event, so every index refers to the list
     * after the earlier removals. Removing the cards at 1 and 2 from four cards gives 1..1 and
     * then 1..1.
     */
    public void objectsRemoved( final List<DataObject> objects) {
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                for(int i=0;i<objects.size();i++) {
                    Card card = (Card) objects.get(i);

                    int index = cards.indexOf(card);

                    if(index >= 0) {
                        cards.remove(index);

                        cardRemoved(index,index);
                    }
                }
            }
        });

    }

    /**
     * Only cards not yet held are appended, each one firing its own single-row event at the new
     * last index.
     */
    public void objectsAdded(final List<DataObject> objects)  {
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                for(int i=0;i<objects.size();i++) {
                    Card card = (Card) objects.get(i);

                    int index = cards.indexOf(card);

                    if(index < 0) {
                        cards.add(card);
                        index = cards.size() - 1;
                        cardAdded(index,index);
                    }
                }
            }
        });
    }

    /**
     * Listeners are notified for every held card in the batch, even when isChanged found nothing
     * to copy.
     */
    public void objectsChanged(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for(int i=0;i<objects.size();i++) {
                    Card card = (Card) objects.get(i);

                    int index = cards.indexOf(card);

                    if(index >= 0) {
                        // The card held takes the new values (a design saved in another program).
                        if(cards.get(index).isChanged(card)) cards.get(index).update(card);
                        cardChanged(index);
                    }
                }
            }
        });

    }

    /**
     * The parameters bind in order: the partner ID, then the type's string form. The whole batch
     * is appended at once with one event from 0 to the last index. For example, 5 cards loaded
     * into an empty list give 0..4. Nothing is fired when no rows come back.
     */
    public void connect() throws Exception {
        final  List<Card> loadedCards =
                DataObject.load(Card.class, this, "select * from akkrediterings_kort where partner_id = ? and type = ?",
                        new Object[]{Connection.getInstance().getPartner().getPartnerID(),type.toString()} );

        if(loadedCards.size() > 0) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    cards.addAll(loadedCards);
                    cardAdded(0,cards.size() - 1);
                }
            });
        }
    }

    /**
     * The watcher is released at once. The removal event for all rows fires before the list is
     * cleared, and listeners are then dropped, so they must register again with a later model.
     */
    public void disconnect() {
        DatabaseWatcher.getInstance().release(this);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {

                if(cards.size() > 0) {
                    cardRemoved(0,cards.size() - 1);
                }

                cards.clear();
                listeners.clear();
            }
        });
    }

    /**
     * This container gives no description; callers always get null.
     */
    public String getDescription() {
        return null;
    }
}
