/*
 * Holds what one SQL call returns to JavaScript: an optional cursor, an affected-row count, the
 * last inserted id and an optional exception. Counts and ids are handed out as strings, and the
 * two public setters return the instance so they can be chained after construction. The caller
 * owns the cursor and releases it with closeSqliteCursor.
 */
package com.brasavia.android.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;

public class SqlResultSet {
	/**
	 * Null for statements run without a result set, such as CREATE or DROP.
	 */
	private SQLiteCursor _sqliteCursor;
	private Integer _affectedRows = null;
    /**
     * Defaults to 0, so getLastInsertedId returns "0" when it was never set.
     */
    private Integer _lastInsertedId = 0;
	private SQLException _exception;

	/**
	 * Constructor
	 * @param sqliteCursor - Cursor from a SELECT-statement 
	 */
	public SqlResultSet(SQLiteCursor sqliteCursor, Integer affectedRows){
		this.setSqliteCursor(sqliteCursor);
		this.setAffectedRows(affectedRows);
	}
	
	/**
	 * Close the Cursor associated with this result set
	 */
	public void closeSqliteCursor(){
		if (this._sqliteCursor != null) {
			this._sqliteCursor.close();
		}
	}

	/**
	 * Get Cursor with data
	 */
	public SQLiteCursor getSqliteCursor() {
		return _sqliteCursor;
	}
		
	protected void setSqliteCursor(SQLiteCursor _sqliteCursor) {
		this._sqliteCursor = _sqliteCursor;
	}

	/**
	 * Get integer with affected rows (as a string)
	 * @return affected rows as a string 
	 */
	public String getAffectedRows() {
		// A null count is reported as the text "(null)" rather than throwing.
		return (this._affectedRows != null) ? this._affectedRows.toString() : "(null)";
	}	
	
	protected void setAffectedRows(Integer _affectedRows) {
		this._affectedRows = _affectedRows;
	}

	/**
	 * Get exception if any
	 */
	public SQLException getException() {
		return _exception;
	}

	/**
	 * Set exception
	 */
	public SqlResultSet setException(SQLException exception) {
		this._exception = exception;
		return this;
	}

	/**
	 * Get id for the record just inserted - seen from the result set
	 */
	public String getLastInsertedId() {
		return (this._lastInsertedId.toString());
	}

	/**
	 * Set id for the record inserted - seen from the result set
	 */
	public SqlResultSet setLastInsertedId(Integer _lastInsertedId) {
		this._lastInsertedId = _lastInsertedId;
		return this;
	}
}
