// Part of the backend stand-in: the Order endpoints.
package backend;

class OrderApi {

	static void register() {
	}
}
