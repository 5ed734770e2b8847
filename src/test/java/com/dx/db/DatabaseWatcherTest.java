/*
 * Checks how DatabaseWatcher keeps a container up to date after DataObject.load has registered it
 * with its SQL and arguments. A reload runs the stored query again and reports the difference from
 * the objects the container holds as added, changed or removed lists. Reloads happen in three
 * ways: explicitly by class or by container, by the watcher's own periodic round after another
 * connection writes, and held back by stopReloading until continueReloading. Each test uses its
 * own sub-prefix of PREFIX so its query never sees another test's rows, and it releases its
 * Recorder so later writes do not reach it.
 */
package com.dx.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.ebillett.models.SeatGroup;
import com.dx.net.EBConnect;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What DatabaseWatcher reports to a registered container after writes.
 */
class DatabaseWatcherTest {

	private static final String PREFIX = "dbwatch-" + System.nanoTime() + "-";
	/**
	 * The single like-argument decides which rows a container holds; "order by id" gives the
	 * reported lists a fixed order.
	 */
	private static final String SQL = "select * from Seatgroup where name like ? order by id";

	/** Keeps what it is told, as names. */
	static class Recorder implements DataObjectContainer {
		final List<String> added = new ArrayList<String>();
		final List<String> changed = new ArrayList<String>();
		final List<String> removed = new ArrayList<String>();
		/**
		 * A latch of one, opened by the first objectsChanged call, lets the timing tests wait for
		 * a report coming from another thread instead of sleeping a fixed time.
		 */
		final CountDownLatch changedLatch = new CountDownLatch(1);

		public void objectsAdded(List<DataObject> objects) {
			// Names are read when the report arrives, so a later rename does not change what was
			// recorded.
			objects.forEach(o -> added.add(((SeatGroup) o).getName()));
		}

		public void objectsChanged(List<DataObject> objects) {
			objects.forEach(o -> changed.add(((SeatGroup) o).getName()));
			changedLatch.countDown();
		}

		public void objectsRemoved(List<DataObject> objects) {
			objects.forEach(o -> removed.add(((SeatGroup) o).getName()));
		}

		boolean heardNothing() {
			return added.isEmpty() && changed.isEmpty() && removed.isEmpty();
		}
	}

	@BeforeAll
	static void connect() {
		EBConnect.initialize();
	}

	@AfterAll
	static void cleanUp() throws DatabaseException {
		Database.execute("delete from Seatgroup where name like ?", PREFIX + "%");
	}

	private static SeatGroup insert(String name) throws DatabaseException {
		return DataObject.create(SeatGroup.class, name, 1);
	}

	@Test
	void reloadReportsAddedChangedAndRemoved() throws DatabaseException {
		String p = PREFIX + "a-";
		SeatGroup kept = insert(p + "kept");
		SeatGroup edited = insert(p + "edited");
		SeatGroup gone = insert(p + "gone");
		Recorder recorder = new Recorder();
		// Passing the recorder registers it with the watcher; the three loaded objects are the
		// baseline the next reload is compared with.
		assertEquals(3, DataObject.load(SeatGroup.class, recorder, SQL, p + "%").size());

		insert(p + "new");
		edited.setName(p + "edited2");
		edited.save();
		gone.delete();
		// Against the baseline, "new" is added, "edited2" is changed and "gone" is removed; "kept"
		// did not change and is not reported.
		DatabaseWatcher.getInstance().reload(SeatGroup.class);
		assertEquals(List.of(p + "new"), recorder.added);
		assertEquals(List.of(p + "edited2"), recorder.changed);
		assertEquals(List.of(p + "gone"), recorder.removed);

		Recorder second = new Recorder();
		DataObject.load(SeatGroup.class, second, SQL, p + "%");
		// A container loaded after all the writes already matches the database, so its reload
		// finds no difference.
		DatabaseWatcher.getInstance().reload(second);
		assertTrue(second.heardNothing(), "nothing changed since the load");

		DatabaseWatcher.getInstance().release(recorder);
		DatabaseWatcher.getInstance().release(second);
		kept.delete();
		DatabaseWatcher.getInstance().reload(SeatGroup.class);
		// The released recorder still has only "gone" in removed, although "kept" has now been
		// deleted as well.
		assertEquals(List.of(p + "gone"), recorder.removed, "a released container hears nothing");
	}

	@Test
	void queryArgsAndOtherSqlChangeWhatIsReloaded() throws DatabaseException {
		String p = PREFIX + "b-";
		SeatGroup one = insert(p + "one");
		insert(PREFIX + "c-two");
		Recorder recorder = new Recorder();
		DataObject.load(SeatGroup.class, recorder, SQL, p + "%");

		// getQuery returns the query stored for this container and SQL; setArgs swaps its
		// argument, so the reload now matches c- rows: "c-two" is added and "one" is removed.
		DatabaseWatcher.getInstance().getQuery(recorder, SQL).setArgs(PREFIX + "c-%");
		DatabaseWatcher.getInstance().reload(recorder);
		assertEquals(List.of(PREFIX + "c-two"), recorder.added);
		assertEquals(List.of(p + "one"), recorder.removed);

		Database.execute("update Seatgroup set priority = 5 where name = ?", PREFIX + "c-two");
		// Reloading with explicit SQL and arguments replaces the query. The container holds only
		// "c-two", whose priority was changed, so it is reported as changed, and "one" matches
		// again and comes as added. removed still holds the single entry from the earlier reload.
		DatabaseWatcher.getInstance().reload(recorder, SeatGroup.class, "select * from Seatgroup where name like ? or name like ? order by id", p + "%", PREFIX + "c-%");
		assertEquals(List.of(PREFIX + "c-two"), recorder.changed);
		assertEquals(List.of(PREFIX + "c-two", p + "one"), recorder.added, "rows the container lacks come as added");
		assertEquals(1, recorder.removed.size());
		DatabaseWatcher.getInstance().release(recorder);
		one.delete();
	}

	@Test
	void stoppedReloadsRunOnContinue() throws DatabaseException {
		String p = PREFIX + "d-";
		Recorder recorder = new Recorder();
		DataObject.load(SeatGroup.class, recorder, SQL, p + "%");
		// While stopped, reloads are held. Two reloads give a single report of "x" once
		// continueReloading is called, and that report has already arrived when continueReloading
		// returns.
		DatabaseWatcher.getInstance().stopReloading();
		insert(p + "x");
		DatabaseWatcher.getInstance().reload(SeatGroup.class);
		DatabaseWatcher.getInstance().reload(SeatGroup.class);
		assertTrue(recorder.heardNothing());
		DatabaseWatcher.getInstance().continueReloading();
		assertEquals(List.of(p + "x"), recorder.added);
		DatabaseWatcher.getInstance().release(recorder);
	}

	@Test
	void aRowChangedBehindItsBackIsReportedWithoutAReload() throws Exception {
		String p = PREFIX + "f-";
		SeatGroup group = insert(p + "row");
		Recorder recorder = new Recorder();
		DataObject.load(SeatGroup.class, recorder, SQL, p + "%");
		renameOnAnotherConnection(group, p + "renamed");
		// one round of the watcher, with room for a slow database
		assertTrue(recorder.changedLatch.await(2 * DatabaseWatcher.INTERVAL, TimeUnit.MILLISECONDS), "told within the interval");
		assertEquals(List.of(p + "renamed"), recorder.changed);
		DatabaseWatcher.getInstance().release(recorder);
	}

	@Test
	void nothingIsReportedBetweenStopAndContinue() throws Exception {
		String p = PREFIX + "g-";
		SeatGroup group = insert(p + "row");
		Recorder recorder = new Recorder();
		DataObject.load(SeatGroup.class, recorder, SQL, p + "%");
		DatabaseWatcher.getInstance().stopReloading();
		try {
			renameOnAnotherConnection(group, p + "renamed");
			// This await must run its full time to pass; the finally block restarts reloading even
			// if an assertion fails, so later tests do not meet a stopped watcher.
			assertFalse(recorder.changedLatch.await(2 * DatabaseWatcher.INTERVAL, TimeUnit.MILLISECONDS), "nothing while stopped");
			assertTrue(recorder.heardNothing());
		} finally {
			DatabaseWatcher.getInstance().continueReloading();
		}
		assertTrue(recorder.changedLatch.await(2 * DatabaseWatcher.INTERVAL, TimeUnit.MILLISECONDS), "told after continueReloading");
		assertEquals(List.of(p + "renamed"), recorder.changed);
		DatabaseWatcher.getInstance().release(recorder);
	}

	/** Plain SQL from another thread, which has its own connection, as another program would. */
	private static void renameOnAnotherConnection(SeatGroup group, String name) throws Exception {
		// join makes the update finish before the caller starts waiting. A DatabaseException only
		// ends the other thread, so the caller sees the failure later as a missing report.
		Thread other = new Thread(() -> {
			try {
				Database.execute("update Seatgroup set name = ? where id = ?", name, group.getId());
			} catch (DatabaseException e) {
				throw new RuntimeException(e);
			}
		});
		other.start();
		other.join();
	}

	@Test
	void changesToALockedObjectWaitForUnlock() throws Exception {
		String p = PREFIX + "e-";
		SeatGroup group = insert(p + "locked");
		Recorder recorder = new Recorder();
		DataObject.load(SeatGroup.class, recorder, SQL, p + "%");
		// While the object is locked, its change is held back. The reload runs on its own thread
		// because this thread must go on to unlock; 300 ms without a report shows the hold, and
		// after unlock the change arrives within 5 s.
		group.lock();
		try {
			group.setName(p + "renamed");
			group.save();
			Thread reloader = new Thread(() -> {
				try {
					DatabaseWatcher.getInstance().reload(recorder);
				} catch (DatabaseException e) {
					throw new RuntimeException(e);
				}
			});
			reloader.start();
			assertFalse(recorder.changedLatch.await(300, TimeUnit.MILLISECONDS), "held back while locked");
		} finally {
			// Unlocking in finally releases the waiting reload even if the assertion above fails.
			group.unlock();
		}
		assertTrue(recorder.changedLatch.await(5, TimeUnit.SECONDS));
		assertEquals(List.of(p + "renamed"), recorder.changed);
		DatabaseWatcher.getInstance().release(recorder);
	}
}
