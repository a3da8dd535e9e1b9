// Stand-in for the Umeng UmengUpdateListener: the outcome of an update check (0 newer version, 1 none, 2 not on Wi-Fi, 3 failed).
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
