// Part of the backend stand-in: the Member endpoints.
package backend;

class MemberApi {

	static void register() {
	}
}
