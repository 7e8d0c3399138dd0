package server;

/**
 * Part of the backend replacement (see Backend): addresses, regions, points and balance.
 */
public class Profile {

	final Backend b;

	Profile(Backend b) {
		this.b = b;
	}
}
