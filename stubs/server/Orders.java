package server;

/**
 * Part of the backend replacement (see Backend): carts, orders, returns, logistics, balance payment.
 */
public class Orders {

	final Backend b;

	Orders(Backend b) {
		this.b = b;
	}
}
