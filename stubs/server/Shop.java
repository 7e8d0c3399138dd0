package server;

/**
 * Part of the backend replacement (see Backend): the catalogue (shops, products, SKUs, stock), group buys, favourites.
 */
public class Shop {

	final Backend b;

	Shop(Backend b) {
		this.b = b;
	}
}
