// Stand-in for the EaseMob EMCallBack: the outcome of a login, send or download.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
