/*
 * Builds a Desktop on a temporary XML file, adds a note whose text needs escaping and which has an
 * alarm, and drags the note. It then loads a second Desktop from the same file to check that the
 * name, description, alarm, moved location and size came back.
 */
package com.dx.notes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The notes desktop keeps its notes in its XML file.
 */
class DesktopTest {

	@TempDir
	Path dir;

	@Test
	void movedNoteIsSavedAndLoadedBack() {
		File file = dir.resolve("notes.xml").toFile();
		Desktop desktop = new Desktop(file);
		Note note = new Note();
		note.setName("Handle");
		// The ampersand, angle brackets and newline must survive being stored as XML.
		note.setDescription("Melk & <brød>\nEgg");
		Date alarm = new Date(1700000000000L);
		note.setAlarm(alarm);
		NoteComponent component = new NoteComponent(note);
		component.setWidth(200);
		component.setHeight(120);
		component.setLocation(40, 60);
		desktop.add(component);

		// A drag from the middle of the note moves it, and the move is saved at once.
		component.mousePressed(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, 0, 0, 50, 50, 1, false));
		component.mouseDragged(new MouseEvent(component, MouseEvent.MOUSE_DRAGGED, 0, 0, 60, 70, 0, false));

		// No save is called explicitly, so reading the file back proves that the drag itself saved
		// it.
		Desktop loaded = new Desktop(file);
		assertEquals(1, loaded.getComponentCount());
		NoteComponent copy = (NoteComponent) loaded.getComponent(0);
		assertEquals("Handle", copy.getNote().getName());
		assertEquals("Melk & <brød>\nEgg", copy.getNote().getDescription());
		assertEquals(alarm, copy.getNote().getAlarm());
		assertEquals(new Point(50, 80), copy.getLocation());
		// The width and height set on the component come back as its preferred size.
		assertEquals(new Dimension(200, 120), copy.getPreferredSize());
	}
}
