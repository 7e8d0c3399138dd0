package server;

/**
 * Part of the backend replacement (see Backend): SMS codes, sign-up, login, passwords, user settings and info, contacts upload and friend list.
 */
public class Accounts {

	final Backend b;

	Accounts(Backend b) {
		this.b = b;
	}
}
