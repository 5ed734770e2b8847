/*
 * Loads an import template from XML, holds the field list and file options that DataImport reads
 * and changes, and writes them back as XML with toXml. Missing attributes get defaults, so a
 * template may list only field names.
 */
package com.dx.csv;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The fields an import fills and which file column each one is read from, with the file's
 * separator and whether its first line is a header. Kept as XML:
 * &lt;importtemplate separator=";" header="true"&gt;&lt;field name="FORNAVN" title="Fornavn" column="0"/&gt;...
 * The form given a class reads the resource &lt;SimpleName&gt;.xml beside that class.
 */
public class ImportTemplate {
	/**
	 * One template field: name keys the values given to the handler, title labels it in the
	 * dialog, and column is the zero-based file column, or -1 for none.
	 */
	static class Field {
		final String name;
		final String title;
		int column;

		Field(String name, String title, int column) {
			this.name = name;
			this.title = title;
			this.column = column;
		}
	}

	final List<Field> fields = new ArrayList<Field>();
	String separator;
	boolean header;

	public ImportTemplate(Class<?> owner) throws DocumentException {
		// getResourceAsStream gives null when the resource is missing, which the other constructor
		// turns into a DocumentException.
		this(owner.getResourceAsStream(owner.getSimpleName() + ".xml"));
	}

	public ImportTemplate(InputStream in) throws DocumentException {
		if (in == null) {
			throw new DocumentException("Finner ikke importmalen");
		}
		Element root = new SAXReader().read(in).getRootElement();
		// Defaults are separator ';', header true, title equal to the name and column -1
		// (unmapped); a column that is not a number makes parseInt throw NumberFormatException.
		separator = root.attributeValue("separator", ";");
		header = Boolean.parseBoolean(root.attributeValue("header", "true"));
		for (Element e : root.elements("field")) {
			fields.add(new Field(e.attributeValue("name"), e.attributeValue("title", e.attributeValue("name")), Integer.parseInt(e.attributeValue("column", "-1"))));
		}
	}

	/** True when the other template has other fields (names or titles); the column choices don't count. */
	public boolean isChanged(ImportTemplate other) {
		if (other.fields.size() != fields.size()) {
			return true;
		}
		// Fields are compared in order, so the same fields in another order also count as changed.
		for (int i = 0; i < fields.size(); i++) {
			if (!fields.get(i).name.equals(other.fields.get(i).name) || !fields.get(i).title.equals(other.fields.get(i).title)) {
				return true;
			}
		}
		return false;
	}

	public String toXml() {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("importtemplate").addAttribute("separator", separator).addAttribute("header", String.valueOf(header));
		for (Field field : fields) {
			// column is written too, so the user's choices survive a round trip through the
			// InputStream constructor.
			root.addElement("field").addAttribute("name", field.name).addAttribute("title", field.title).addAttribute("column", String.valueOf(field.column));
		}
		return doc.asXML();
	}
}
