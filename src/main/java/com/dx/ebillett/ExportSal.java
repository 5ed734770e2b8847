/*
 * Command-line export that reads seat sections and their seats from the database and writes them
 * as an XML file. For each Seksjon row whose sal_versjon_id is 8, it adds a section element with
 * position, name and id. It then loads that section's Sete rows and adds a seat element for each,
 * with position, rotation and id. The document is pretty-printed with four-space indents in
 * ISO-8859-1 to seats.xml in the working directory.
 */
package com.dx.ebillett;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.ConnectionException;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.net.EBConnect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Export seats
 */
public class ExportSal {

    public static void main(String[] args) throws ConnectionException, DatabaseException, IOException {
        String url = "jdbc:mysql://db.example/ebillett?dontTrackOpenResources=false";
        EBConnect.initialize();
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("root");
        List<Section> sections = DataObject.load(Section.class, "select * from Seksjon where sal_versjon_id = 8");
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            // Prints each section description to standard output as it is processed.
            System.out.println(section.getDescription());
            Element sectionElement = root.addElement("section");
            sectionElement.addAttribute("x", String.valueOf(section.getX()));
            sectionElement.addAttribute("y", String.valueOf(section.getY()));
            sectionElement.addAttribute("name", section.getDescription());
            sectionElement.addAttribute("id", String.valueOf(section.getId()));
            // The section id is bound to the ? placeholder, so each query returns only that
            // section's seats.
            List<Seat> seats = DataObject.load(Seat.class, "select * from Sete where seksjon_id = ?", section.getId());
            for (int j = 0; j < seats.size(); j++) {
                Seat seat = seats.get(j);
                Element seatElement = sectionElement.addElement("seat");
                seatElement.addAttribute("x", String.valueOf(seat.getX()));
                seatElement.addAttribute("y", String.valueOf(seat.getY()));
                seatElement.addAttribute("rotation", String.valueOf(seat.getRotation()));
                seatElement.addAttribute("id", String.valueOf(seat.getId()));
            }
        }
        OutputFormat outputFormat = OutputFormat.createPrettyPrint();
        outputFormat.setIndentSize(4);
        outputFormat.setEncoding("ISO-8859-1");
        // Creates or overwrites seats.xml in the current working directory.
        FileOutputStream fos = new FileOutputStream("seats.xml");
        XMLWriter writer = new XMLWriter(fos, outputFormat);
        writer.write(document);
        // The stream is flushed and closed after the writer has written the whole document.
        fos.flush();
        fos.close();
    }
}
