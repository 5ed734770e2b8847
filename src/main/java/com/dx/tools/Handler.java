package com.dx.tools;

import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import org.dom4j.Element;

/**
 * Takes over the rows of a conversion whose XML definition has a handler element instead of a
 * column list (ConversionEntry). The class named by the element's "class" attribute is made with
 * its no-argument constructor.
 */
public interface Handler {

	/** Called once with the handler element, which may hold param children. */
	void initialize(Element element);

	/** The statement for one source row when the conversion is written as SQL text; null writes none. */
	String getSqlString(DefaultDataObject object);

	/** Converts one source row directly (null when the definition has no source query). */
	void handle(DefaultDataObject object) throws DatabaseException;
}
