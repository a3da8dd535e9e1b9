/*
 * Mirrors a server reply for a personal profile: err and errMsg, then a result that bundles the
 * user's PPUserInfo, PPJudge rating tallies and one PPBbs post. Result is an inner class, so it
 * needs an enclosing instance when created directly.
 */
package com.velvivia.play.vo.zdw;

/**
 *  个人档案 
 *
 */
public class PersonalProfileInfo {

	public String err;
	public String errMsg;
	public Result result;
	@Override
	public String toString() {
		return "PersonalProfileInfo [err=" + err + ", errMsg=" + errMsg
				+ ", result=" + result + "]";
	}
	
	///////////////////////////////////////////////////////////////////
	public class Result{
		public PPUserInfo userInfo;
		
		public PPJudge judge;
		public PPBbs bbs;
		@Override
		public String toString() {
			return "Result [bbs=" + bbs + ", judge=" + judge
					+ ", userInfo=" + userInfo + "]";
		}
		
	}


}
