// Stand-in for Volley's ClientError, which the served Volley (com.mcxiaoke.volley 1.0.19) lacks:
// the error for an answer with a 4xx status.
package com.android.volley;

public class ClientError extends ServerError {

	public ClientError(NetworkResponse networkResponse) {
		super(networkResponse);
	}

	public ClientError() {
		super();
	}
}
