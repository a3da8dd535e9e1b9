// Stand-in for the Umeng UpdateResponse: the newer version, its download path and its change log.
package com.umeng.update;

public class UpdateResponse {

	public final String version;
	public final String path;
	public final String updateLog;

	public UpdateResponse(String version, String path, String updateLog) {
		this.version = version;
		this.path = path;
		this.updateLog = updateLog;
	}
}
