package com.dx.notes;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * The notes desktop: notes lie where they were put, at their own size, and are kept in an XML file
 * (~/.dx/notes.xml). A double-click on the free desktop writes a new note, Delete removes the
 * selected one, and a note's alarm is shown when its time has come.
 */
public class Desktop extends JPanel implements NoteComponentContainer {
    private static Desktop instance;

    private final File file;
    private NotesComponent selected;

    Desktop(File file) {
        super(null);
        this.file = file;
        setBackground(new Color(90, 110, 140));
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                select(null);
            }

            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    newNote(e.getPoint());
                }
            }
        });
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
        getActionMap().put("delete", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                deleteSelected();
            }
        });
        load();
        new Timer(30 * 1000, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                checkAlarms();
            }
        }).start();
    }

    public static synchronized Desktop getInstance() {
        if (instance == null) {
            instance = new Desktop(new File(Util.getDataStoragePath(), "notes.xml"));
        }
        return instance;
    }

    /** Each item gets the size it asks for; the place is its own. */
    public void doLayout() {
        for (Component c : getComponents()) {
            c.setSize(c.getPreferredSize());
        }
    }

    private void newNote(Point point) {
        NoteEditor editor = new NoteEditor(new Note());
        if (editor.display()) {
            NoteComponent component = new NoteComponent(editor.getNote());
            component.setLocation(point);
            add(component, 0);
            revalidate();
            repaint();
            select(component);
            save();
        }
    }

    public void select(NotesComponent component) {
        if (selected != null) {
            selected.setSelected(false);
        }
        selected = component;
        if (component != null) {
            component.setSelected(true);
            setComponentZOrder(component, 0);
            repaint();
        }
    }

    public void move(NotesComponent component, int dx, int dy) {
        component.setLocation(component.getX() + dx, component.getY() + dy);
        save();
    }

    void deleteSelected() {
        for (Component c : getComponents()) {
            ((NotesComponent) c).deleteSelected();
        }
        selected = null;
        save();
    }

    public void save() {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("notes");
        for (Component c : getComponents()) {
            ((NotesComponent) c).save(root);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            XMLWriter writer = new XMLWriter(out, new OutputFormat("  ", true, "UTF-8"));
            writer.write(document);
            writer.flush();
        } catch (IOException e) {
            ExceptionHandler.handle(e);
        }
    }

    private void load() {
        if (!file.exists()) {
            return;
        }
        try {
            for (Element e : new SAXReader().read(file).getRootElement().elements("note")) {
                add(NoteComponent.load(e));
            }
        } catch (DocumentException e) {
            ExceptionHandler.handle(e);
        }
    }

    /** Shows each note whose alarm time has passed, once: the alarm is cleared. */
    private void checkAlarms() {
        for (Component c : getComponents()) {
            Note note = c instanceof NoteComponent ? ((NoteComponent) c).getNote() : null;
            if (note != null && note.getAlarm() != null && !note.getAlarm().after(new Date())) {
                note.setAlarm(null);
                save();
                GuiUtil.showInfo(note.getName(), note.getDescription());
            }
        }
    }

    public static void main(String[] args) {
        JFrame frame = GuiUtil.createFrame(getInstance(), 800, 600);
        frame.setTitle("Notater");
        GuiUtil.setMainFrame(frame);
    }
}
