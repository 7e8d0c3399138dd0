package server;

/**
 * Part of the backend replacement (see Backend): private messages.
 */
public class Messages {

	final Backend b;

	Messages(Backend b) {
		this.b = b;
	}
}
