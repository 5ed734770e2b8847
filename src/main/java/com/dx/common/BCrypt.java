/*
 * Static pass-throughs to jBCrypt; only checkpw changes its input before delegating.
 */
package com.dx.common;

/**
 * Password hashing, handed on to jBCrypt. Hashes from PHP ($2y$) are the same algorithm as $2a$,
 * which is the only revision jBCrypt 0.4 reads, so they are checked as $2a$.
 */
public class BCrypt {

	public static String gensalt() {
		return org.mindrot.jbcrypt.BCrypt.gensalt();
	}

	public static String hashpw(String password, String salt) {
		return org.mindrot.jbcrypt.BCrypt.hashpw(password, salt);
	}

	public static boolean checkpw(String password, String hashed) {
		// Only the four-character prefix is rewritten. The cost, salt and hash after it stay as
		// they are.
		if (hashed.startsWith("$2y$")) {
			hashed = "$2a$" + hashed.substring(4);
		}
		return org.mindrot.jbcrypt.BCrypt.checkpw(password, hashed);
	}
}
