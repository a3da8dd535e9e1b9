// Part of the backend stand-in: the Bbs endpoints.
package backend;

class BbsApi {

	static void register() {
	}
}
