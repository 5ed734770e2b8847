/*
 * Converts one table's rows, as described by an XML definition file, into inserts on the current
 * database connection or into printed SQL statements. The constructor reads the target table, a
 * source query and either a list of column definitions or a handler class, then runs the query and
 * can drop rows that repeat a chosen column value. insertTable executes one insert per row, or
 * passes each row to the handler, and counts rows in processed for progress display through
 * Updateable. writeSql prints the same rows as SQL text instead. ColumnEntry changes each value on
 * its way out: value maps, type conversion, numeric offsets, and row and seat renumbering against
 * a hall layout from xsalpl.
 */
package com.dx.tools;

import com.dx.common.ExceptionHandler;
import com.dx.common.TextUtil;
import com.dx.db.DBConnectionName;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.io.File;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ConversionEntry implements Serializable, Updateable {
	transient private String sql;
	/**
	 * Rows returned by the source query; stays null when the query text is blank, in which case
	 * getSize reports 0 and insertTable calls the handler once with null.
	 */
	private List<DefaultDataObject> data;
	
	/**
	 * Column definitions in file order; entry i describes result column i+1 of each row.
	 */
	private ArrayList<ColumnEntry> columns;
	private String table;
	/**
	 * Rows attempted so far by insertTable, read by the progress label through getProcessed; rows
	 * whose insert failed are counted too.
	 */
	transient private int processed = 0;
	/**
	 * Created only when the definition has no columns element; when set, it takes over both the
	 * insert and the SQL text for every row.
	 */
	private Handler handler; 
	private static String rowColumns;
	
	/**
	 * When true, mapseat counts seats from the last byte of a row towards the first.
	 */
	private boolean rightToLeft = true;

	/**
	 * Used by ColumnEntry.mapType to render dates as six-digit year-month-day text for columns of
	 * type "string".
	 */
	transient private DateFormat dateFormat = new SimpleDateFormat("yyMMdd");
	/**
	 * writeSql uses these two formats to wrap date and time values in date2cla('...') and
	 * time2cla('...') calls.
	 */
	transient private DateFormat mysqlDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	transient private DateFormat mysqlTimeFormat = new SimpleDateFormat("HH:mm:ss");
	
	

	
	static {
		// Builds "RADH$1,RADH$2,...,RADH$60"; the comma is skipped after the 60th name so the list
		// has no trailing separator.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i <60; i++) {
			buf.append("RADH$" + (i+1));
			if (i<59) {
				buf.append(",");
			}
		}
		rowColumns = buf.toString();
	}
	
	/**
	 * The root element must have a table attribute and an sql child. Without a columns child, a
	 * handler child with a class attribute is required. Parse errors, class lookup failures and
	 * query errors all propagate to the caller.
	 */
	public ConversionEntry(File file) throws Exception {

        SAXReader reader = new SAXReader();
        Element root = reader.read(file).getRootElement();

        table = root.attributeValue("table");	        
        // The {$fdato} placeholder in the query is replaced with ConverterSqlInsertCreator.DATO
        // before the query is printed and run.
        sql = root.element("sql").getText().replace("{$fdato}", ConverterSqlInsertCreator.DATO);
        System.out.println(sql);
        columns = new ArrayList<ColumnEntry>();
        
        Element element = root.element("columns");
        String unique = null;
        if (element != null) {
        	// Optional name of a result column whose repeated values cause later rows to be
        	// dropped after loading.
        	unique = element.attributeValue("unique");	        	
        	Iterator iterator = element.elementIterator("column");
        	while(iterator.hasNext()){
        		Element column = (Element) iterator.next();
        		columns.add(new ColumnEntry(column));
        	}
        } else {
        	Element handlerElement = root.element("handler");
        	String strClass = handlerElement.attributeValue("class");
        	// The handler class needs an accessible no-argument constructor, and the cast fails if
        	// it does not implement Handler.
        	handler = (Handler) Class.forName(strClass).newInstance();
        	handler.initialize(handlerElement);        	
        }
        
        // A blank query loads nothing and leaves data null.
        if (sql.trim().length() > 0) {	        	
        	data = DataObject.load(DefaultDataObject.class, sql);
        	
        	// Keeps the first row for each value of the unique column. Null and empty-string
        	// values are never treated as duplicates. Example: values A, B, A, "", "" drop only
        	// the third row.
        	if (unique != null) {
        		ArrayList uniqueList = new ArrayList();
        		Iterator<DefaultDataObject> rowIterator = data.iterator();
        		while (rowIterator.hasNext()) {
        			DefaultDataObject dataObject = rowIterator.next();
            		Object value = dataObject.getValue(unique);
            		if (value != null) {
            			if (value instanceof String) {
            				if (((String)value).length() == 0) {
            					continue;
            				}
            			}
            			if (uniqueList.contains(value)) {
            				// Removing through the iterator lets rows be dropped while the list is
            				// being walked.
            				rowIterator.remove();
            			} else {
            				uniqueList.add(value);
            			}
            		}
            	}
        	}
        }        
	}
	
	/**
	 * One column definition, parsed from the attributes name, length, type, add, allownull, map,
	 * maprow and mapseat.
	 */
	private class ColumnEntry implements Serializable {
		private ColumnEntry(Element element) {
			name = element.attributeValue("name");
        	String strLength = element.attributeValue("length");
        	type = element.attributeValue("type");	        	
        	if (strLength != null) {
        		// A non-numeric length or add attribute throws NumberFormatException, which aborts
        		// the whole ConversionEntry constructor.
        		length = Integer.valueOf(strLength);
        	}
        	
        	String strAdd = element.attributeValue("add");
        	if (strAdd != null) {
        		add = Integer.valueOf(strAdd);
        	}
        	
        	String allownull = element.attributeValue("allownull");
        	if (allownull != null){
        		// Only the exact text "true" allows null values; any other value leaves allowNull
        		// false.
        		if (allownull.equals("true")) {
        			allowNull = true;
        		}
        	}
        	
        	String strMap = element.attributeValue("map");
        	if (strMap != null) {
        		// Parses "key=value" pairs separated by commas, splitting each pair at its first
        		// "=". For example, "1=A,2=B" gives {1→A, 2→B}. A pair without "=" makes indexOf
        		// return -1, and substring then throws.
        		StringTokenizer tokenizer = new StringTokenizer(strMap, ",");
        		map = new HashMap<String, String>();
        		while (tokenizer.hasMoreElements()) {
        			String str = tokenizer.nextToken();
        			int index = str.indexOf("=");
        			String key = str.substring(0, index);
        			String value = str.substring(index+1);
        			map.put(key, value);        			
        		}        		
        	}
        	
        	String strMapRow = element.attributeValue("maprow");
        	if (strMapRow != null) {
        		// maprow holds the index of the result column with the hall number, and it
        		// switches on row renumbering.
        		mapSal = Integer.valueOf(strMapRow);
        		doMapRow = true;
        	}
        	
        	String mapSeat = element.attributeValue("mapseat");
        	// mapseat is "hallColumn,rowColumn", and both tokens are required. Once mapRow is set,
        	// map() renumbers seats instead of rows.
        	if (mapSeat != null) {
        		StringTokenizer tokenizer = new StringTokenizer(mapSeat, ",");
        		mapSal = Integer.valueOf(tokenizer.nextToken());
        		mapRow = Integer.valueOf(tokenizer.nextToken());
        	}        	
		}
		String name;
		int length = 0;
		private String type = null;		
		private HashMap<String, String> map;
		private int add = 0;
		private int mapSal = -1;
		private int mapRow = -1;
		private boolean doMapRow = false;
		private boolean allowNull = false;
		
		/**
		 * Hall layouts cached by hall number, so each hall is queried once for each column
		 * definition.
		 */
		private HashMap<Integer, DefaultDataObject> saler = new HashMap<Integer, DefaultDataObject>();

		/**
		 * Applies the value map or renumbering first, then the type conversion, then the add
		 * offset. Example: type long, value "42", add 100 gives 42L and then 142L. An unparsable
		 * string under "long" becomes Integer 0 and still receives add. A Float is truncated by
		 * longValue. Under "string", a date returns formatted text at once and skips add.
		 */
		public Object mapType(Object value, DefaultDataObject object) {
			
			value = map(value, object);
			
			if (type == null) {
				return value;
			}

			try {
				if (type.equals("long")) {
					if (value instanceof String) {
						value = Long.valueOf(value.toString());
					} else if (value instanceof Float) {
						value = ((Float) value).longValue();
					}
				} 
			} catch (NumberFormatException e) {
				value = 0;
			}

			if (type.equals("string")) {
				if (value instanceof java.util.Date) {
					if (dateFormat == null) {
						dateFormat = new SimpleDateFormat("ddMMyy");
					}
					return dateFormat.format((java.util.Date) value);
				}
			}           

			// The add offset applies only to Long and Integer values; other types pass through
			// unchanged.
			if (value instanceof Long) {
				value = ((Long) value) + add;
			}	        	
			if (value instanceof Integer) {
				value = ((Integer) value).intValue() + add;
			}

			return value;
		}
		
		/**
		 * Precedence: value map if one is defined, else seat renumbering, else row renumbering.
		 * With a map, a non-null value returns the mapped text, which is null for keys not in the
		 * map. A null value looks up "null" but then falls through to the checks below.
		 */
		private Object map(Object value, DefaultDataObject object) {
			if (map != null) {
				String key;
				if (value instanceof String) {
					key = (String) value;
				} else {
					key = String.valueOf(value);
				}
				String v = map.get(key);				
				if (value != null) {
					return v;
				}
			} 
			if (mapRow >= 0) {
				return mapseat(value, object);
			}
			if (doMapRow) {
				return maprow(value, object);
			}
			return value;
		}
		
		/**
		 * Turns a seat ordinal (the nth real seat in its row) into a 1-based byte position within
		 * the physical row. maprow first finds that row. Example: with row bytes "  XX X" counted
		 * right to left, seat 1 is position 6 and seat 2 is position 4. The value must be an
		 * Integer. If the seat is not found, or the layout query fails, the original number is
		 * returned.
		 */
		private int mapseat(Object value, DefaultDataObject object) {
			int seat = ((Integer) value).intValue();
			int row = maprow(object.getValue(mapRow), object);
			
			try {
				byte[] seats = (byte[]) getSal(object).getValue("RAD"+row);
				int theSeatNumber = 0;
				if (rightToLeft) {
					for (int i=seats.length-1; i >=0; i--) {
						if (seats[i] != (byte) 32) {
							theSeatNumber++;
						}
						if (theSeatNumber == seat) {
							return i + 1;
						}
					}
				} else {
					for (int i=0; i <seats.length; i++) {
						if (seats[i] != (byte) 32) {
							theSeatNumber++;
						}
						if (theSeatNumber == seat) {
							return i + 1;
						}
					}
				}
			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
			}

			return seat;
		}
		
		/**
		 * Looks up the hall number from result column mapSal and reads its saldata blob from
		 * xsalpl on the "dx" connection. Each row is stored as RADn with its non-space count as
		 * lengthn. A blob shorter than 4100 bytes makes arraycopy throw. If no hall row exists, a
		 * DatabaseException is thrown.
		 */
		private DefaultDataObject getSal(DefaultDataObject object) throws DatabaseException {
			Integer salNr = ((Integer) object.getValue(mapSal)).intValue();
			DefaultDataObject sal = saler.get(salNr);
			if (sal == null) {
				List<DefaultDataObject> rows = DataObject.load(new DBConnectionName("dx"), DefaultDataObject.class, "select saldata from xsalpl where salnr = ?", salNr);
				if (rows.size() > 0) {
					sal = rows.get(0);
					byte[] saldata = (byte[]) sal.getValue("saldata");
					// 60 rows of 60 bytes each, starting at offset 500; a space marks no seat
					for (int i=0; i < 60; i++) {
						byte[] rad = new byte[60];
						System.arraycopy(saldata, 500+i*60, rad, 0, 60);
						sal.setValue(String.format("RAD%d", i+1), rad);
						
						int seats = 0;
						for (int a=0; a < 60; a++) {
							if (rad[a] != 32) {
								seats++;
							}
						}
						sal.setValue(String.format("length%d", i+1), seats);
					}
					saler.put(salNr, sal);
				} else {
					throw new DatabaseException("Finner ikke sal " + salNr);
				}
			}
			return sal;
		}
		
		/**
		 * Turns a row ordinal, which counts only rows that have seats, into a physical row number
		 * from 1 to 60. Example: lengths 0,5,0,7 map row 1 to 2 and row 2 to 4. If the ordinal is
		 * not reached, or the lookup fails, the original value is returned.
		 */
		private int maprow(Object value, DefaultDataObject object) {
			Integer row = (Integer) value;
			try {	
				int theRowNumber = 0;
				DefaultDataObject sal = getSal(object);
				Integer salNr = (Integer) object.getValue(mapSal);
				
				for (int i=1; i <= 60; i++) {
					int length = (Integer) sal.getValue(String.format("length%d", i));
					if (length > 0) {
						theRowNumber++;
					}
					if (row == theRowNumber) {
						return i;
					}
				}				
			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
			}
			return row;
		}
	}

	/**
	 * A DatabaseException on one row is printed and the loop moves on, so one bad row does not
	 * stop the table. With no loaded data, the handler must exist because it is called once with
	 * null.
	 */
	public void insertTable() throws DatabaseException {
		if (data != null) {
			for (int i=0; i < data.size(); i++) {
				try {
					DefaultDataObject dataObject = data.get(i);
					if (handler == null) {
						insertRow(dataObject);
					} else {
						handler.handle(dataObject);
					}
				} catch (DatabaseException e) {
					e.printStackTrace();
				}
				processed++;	        		        
			}
		} else {
			handler.handle(null);
		}
	}
	
	public int getProcessed() {
		return processed;
	}
	
	public String getTable() {
		return table;
	}

	public int getSize() {
		return data == null ? 0 : data.size();
	}
	
	
	/**
	 * Prints one statement per row instead of executing it, so data must not be null here. Handler
	 * statements get a closing ";" when they lack one, and a null statement is skipped.
	 */
	public void writeSql(PrintStream out) {
		for (int r=0; r < data.size(); r++) {
			DefaultDataObject object = data.get(r);
			if (handler != null){
				try {
					String sqlString = handler.getSqlString(object);
					
					if (sqlString != null) {
						if (!sqlString.trim().endsWith(";")) {
							sqlString += ";";
						}
						out.println(new String(sqlString.getBytes("UTF-8")));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				StringBuffer columnNamesBuf = new StringBuffer();
				StringBuffer insertsBuf = new StringBuffer();
				ArrayList<Object> values = new ArrayList<Object>();
				
				for (int i=0; i < columns.size(); i++) {
					Object value = object.getValue(i+1);
					ColumnEntry column = columns.get(i);
					// A null value is left out unless allownull is set, so the column list holds
					// only the columns that were actually emitted.
					if (value != null || column.allowNull) {
						value = column.mapType(value, object);

						columnNamesBuf.append(column.name);
						columnNamesBuf.append(",");
						// An overlong string is trimmed and then cut to length-1 characters. For
						// example, with length 10, "abcdefghijkl" becomes the 9-character
						// "abcdefghi".
						if (value instanceof String && column.length > 0 && ((String) value).length() > column.length) {
							value = value.toString().trim();
							value = ((String)value).substring(0, Math.min(((String)value).length(),column.length - 1));
							System.out.println(String.format("%s: %d, %s, %d (%s)", column.name,column.length, value.toString(), value.toString().length(), value.toString()));
							values.add(value);
						} else {
							// Timestamp and Time values become time2cla('HH:mm:ss') and
							// java.sql.Date values become date2cla('yyyy-MM-dd'); these calls are
							// written unquoted below.
							if (value instanceof Timestamp) {
								value = String.format("time2cla('%s')", mysqlTimeFormat.format((Timestamp)value));
							} else if (value instanceof Time) {
								value = String.format("time2cla('%s')", mysqlTimeFormat.format((Time)value));
							} else if (value instanceof java.sql.Date) {
								value = String.format("date2cla('%s')", mysqlDateFormat.format((java.sql.Date) value));
							} else if (value instanceof String) {
								value = value.toString().trim();
								if (column.length > 0 && ((String) value).length() > column.length) {
									System.out.println(String.format("%s (%d): %s (%d)", value.toString(), column.length, ((String) value).substring(0, column.length-1), ((String)value).substring(0, column.length-1).length()));
									value = ((String)value).substring(0, column.length-1);
								}
							}
							values.add(value);
						}
						
						if (value == null) {
							insertsBuf.append("null");
						} else if (value.toString().startsWith("time2") ||value.toString().startsWith("date2")) {
							insertsBuf.append(String.format("%s", value.toString()));					
						} else {
							// Other values are single-quoted, with embedded quotes escaped as \'.
							insertsBuf.append(String.format("'%s'", value.toString().replace("'", "\\'")));
						}
						insertsBuf.append(",");
					}
				} 
				Object[] arrValues = values.toArray(new Object[values.size()]);
				String columnNames = columnNamesBuf.toString();
				// If no column was emitted, both lists stay empty and the statement reads "insert
				// into t () values ();".
				if (columnNames.endsWith(",")) {
					columnNames = columnNames.substring(0, columnNames.length()-1);
				}
				String inserts = insertsBuf.toString();
				if (inserts.endsWith(",")) {
					inserts = inserts.substring(0, inserts.length()-1);
				}
				String insertSQL = String.format("insert into %s (%s) values (%s);", table, columnNames, inserts);
				try {
					out.println(new String(insertSQL.getBytes("UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}			
		}

	}	
	
	/**
	 * Builds a parameterized insert with one placeholder for each non-null source value; allownull
	 * plays no part here. An overlong string is cut to exactly length characters, one more than
	 * writeSql keeps. Time values are bound as Timestamp. A failed execute is printed to stderr
	 * with the statement and values, and it is not rethrown.
	 */
	private void insertRow(DefaultDataObject object) throws DatabaseException {
		
		StringBuffer columnNamesBuf = new StringBuffer();
		StringBuffer insertsBuf = new StringBuffer();
		ArrayList<Object> values = new ArrayList<Object>();
		for (int i=0; i < columns.size(); i++) {
			Object value = object.getValue(i+1);
			if (value == null) {
				continue;
			}
			// The placeholder is added before mapType runs, so a value that maps to null is still
			// bound, as a null parameter.
			insertsBuf.append("?");

			ColumnEntry column = columns.get(i);

			value = column.mapType(value, object);

			columnNamesBuf.append(column.name);
			columnNamesBuf.append(",");

			insertsBuf.append(",");

			
			if (value instanceof String && column.length > 0 && ((String) value).length() > column.length) {
				values.add(((String)value).substring(0,column.length));
			} else {
				if (value instanceof Timestamp) {
					value = new Timestamp(((Timestamp)value).getTime());
				} else if (value instanceof Time) {
					value = new Timestamp(((Time)value).getTime());
				} else if (value instanceof java.sql.Date) {
					value = new java.sql.Date(((java.sql.Date) value).getTime());
				} else if (value instanceof String) {
					value = value.toString().trim();
				}
				values.add(value);
			}
		} 
		Object[] arrValues = values.toArray(new Object[values.size()]);
		String columnNames = columnNamesBuf.toString();
		if (columnNames.endsWith(",")) {
			columnNames = columnNames.substring(0, columnNames.length()-1);
		}
		String inserts = insertsBuf.toString();
		if (inserts.endsWith(",")) {
			inserts = inserts.substring(0, inserts.length()-1);
		}
		String insertSQL = String.format("insert into %s (%s) values (%s)", table, columnNames, inserts);
		try {
			Database.execute(insertSQL, arrValues);
		} catch (DatabaseException e) {
			System.err.printf("%s (%s): %s\n", insertSQL, TextUtil.list(arrValues), e.getMessage());
		}
		
    }

}
