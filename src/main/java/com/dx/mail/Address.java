/*
 * Serializable value that holds an e-mail address and an optional display name. The address has no
 * setter, but the name can be changed.
 */
package com.dx.mail;

import java.io.Serializable;

/** An e-mail address with an optional display name. */
public class Address implements Serializable {
	/**
	 * Package-private, so other classes in this package can read or set it directly.
	 */
	String email;
	private String name;

	public Address(String email, String name) {
		this.email = email;
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
