// Part of the backend stand-in: the Gl endpoints.
package backend;

class GlApi {

	static void register() {
	}
}
