/*
 * Contract for a report that is initialised with a show, then viewed or saved to a file, and that
 * describes itself for selection.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.SecureObject;
import com.dx.ebillett.models.Show;

import java.io.File;

public interface Report extends SecureObject {
	boolean save(File file, Show show) throws Exception;
	boolean view(Show show) throws Exception;
	boolean init(Show show);
	String getName();
	boolean needsSelectShow();
	String getDescription();
	String getSuffix();
}
