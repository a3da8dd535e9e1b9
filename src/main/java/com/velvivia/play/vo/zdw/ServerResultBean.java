/*
 * Mirrors a server reply whose result carries an image and an intro text; toString labels itself
 * ServerRequestBean.
 */
package com.velvivia.play.vo.zdw;

public class ServerResultBean {
	@Override
	public String toString() {
		return "ServerRequestBean [err=" + err + ", errMsg=" + errMsg
				+ ", result=" + result + "]";
	}
	public String err; //0
	public String errMsg; //这是您的个人说明！
	public Results result;
	
	public class Results{
		public String img;
		public String intro;
		@Override
		public String toString() {
			return "Results [img=" + img + ", intro=" + intro + "]";
		}
		
	}
	
}
