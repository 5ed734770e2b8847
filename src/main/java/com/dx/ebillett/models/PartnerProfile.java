/*
 * Keeps a partner's user_profile XML from ixpartner as a dom4j document. loadData parses the
 * stored text into document and root. When parsing fails it falls back to an empty document with a
 * partnerprofile root. save serialises the whole document back to the same row, so callers edit
 * the tree through getRoot and then call save.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class PartnerProfile extends DataObject {
    private Element root;
    private Document document;
    private long partnerID;

    public Element getRoot() {
        return this.root;
    }

    /**
     * Standalone entry point that parses build.xml from the working directory and prints it; the
     * rest of the class does not use it.
     */
    public static void main(String[] args) throws Exception {
        SAXReader reader = new SAXReader();
        Document doc = reader.read(new FileInputStream("build.xml"));
        System.out.println(doc.asXML());

    }

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        SAXReader reader = new SAXReader();
        // Stored profiles must not pull in external entities or DTDs
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
        }

        this.partnerID = result.getLong("partner_id");
        try {
            this.document = reader.read(result.getCharacterStream("user_profile"));
            this.root = document.getRootElement();
        } catch (DocumentException e) {
            this.document = DocumentHelper.createDocument();
            this.root = document.addElement("partnerprofile");
        }
    }

    @Override
    public void save() throws DatabaseException {
        Database.execute("update ixpartner set user_profile = ? where partner_id = ?", this.document.asXML(), this.partnerID);
    }

    @Override
    public boolean isChanged(DataObject object) {
        return false;
    }

    @Override
    public void update(DataObject object) {
    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }
}
