/*
 * Lets an item on the notes desktop have its container select it or shift it by dx, dy.
 */
package com.dx.notes;

/**
 * The component that holds the notes desktop's items and moves and selects them for them.
 */
public interface NoteComponentContainer {
    void select(NotesComponent component);

    void move(NotesComponent component, int dx, int dy);
}
