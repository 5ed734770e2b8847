package com.dx.notes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.dom4j.Element;

/**
 * One note on the desktop: a yellow sheet with the name in bold over the description. A
 * double-click opens the NoteEditor.
 */
public class NoteComponent extends NotesComponent {
    private final Note note;
    private final JLabel label = new JLabel();
    private boolean selected;

    public NoteComponent(Note note) {
        super();
        this.note = note;
        setLayout(new BorderLayout());
        setBackground(new Color(255, 255, 170));
        label.setVerticalAlignment(SwingConstants.TOP);
        add(label, BorderLayout.CENTER);
        addMouseListener(this);
        addMouseMotionListener(this);
        setSelected(false);
        refresh();
    }

    public Note getNote() {
        return note;
    }

    /** Shows the note's current name and description. */
    public void refresh() {
        label.setText("<html><b>" + html(note.getName()) + "</b><br>" + html(note.getDescription()) + "</html>");
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>");
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            NoteEditor editor = new NoteEditor(note);
            if (editor.display()) {
                editor.getNote();
                refresh();
                Desktop.getInstance().save();
            }
        }
    }

    public NotesComponent getSelected() {
        return selected ? this : null;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        setBorder(new CompoundBorder(new LineBorder(selected ? Color.darkGray : Color.lightGray, selected ? 2 : 1),
                new EmptyBorder(3, 3, 3, 3)));
    }

    public void deleteSelected() {
        Container parent = getParent();
        if (selected && parent != null) {
            parent.remove(this);
            parent.repaint();
        }
    }

    public void save(Element el) {
        Element e = el.addElement("note");
        e.addAttribute("x", String.valueOf(getX()));
        e.addAttribute("y", String.valueOf(getY()));
        e.addAttribute("width", String.valueOf(width));
        e.addAttribute("height", String.valueOf(height));
        if (note.getAlarm() != null) {
            e.addAttribute("alarm", String.valueOf(note.getAlarm().getTime()));
        }
        e.addElement("name").setText(note.getName());
        e.addElement("description").setText(note.getDescription());
    }

    /** The note a save wrote to the element, at its place and size. */
    public static NoteComponent load(Element e) {
        Note note = new Note();
        note.setName(e.elementText("name"));
        note.setDescription(e.elementText("description"));
        String alarm = e.attributeValue("alarm");
        note.setAlarm(alarm == null ? null : new Date(Long.parseLong(alarm)));
        NoteComponent component = new NoteComponent(note);
        component.setWidth(Integer.parseInt(e.attributeValue("width")));
        component.setHeight(Integer.parseInt(e.attributeValue("height")));
        component.setLocation(Integer.parseInt(e.attributeValue("x")), Integer.parseInt(e.attributeValue("y")));
        return component;
    }
}
