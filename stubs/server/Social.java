package server;

/**
 * Part of the backend replacement (see Backend): follows, fans, friends, search, user pages.
 */
public class Social {

	final Backend b;

	Social(Backend b) {
		this.b = b;
	}
}
