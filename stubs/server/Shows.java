package server;

/**
 * Part of the backend replacement (see Backend): shows, comments, likes, feeds, show upload.
 */
public class Shows {

	final Backend b;

	Shows(Backend b) {
		this.b = b;
	}
}
