package com.dx.mail;

import com.dx.db.Query;

/** A mail whose Bcc recipients are the first column of a query that the server runs. */
public class SqlMail extends Mail {
	private Query queryBcc;

	public Query getQueryBcc() {
		return queryBcc;
	}

	public void setQueryBcc(Query queryBcc) {
		this.queryBcc = queryBcc;
	}
}
