/*
 * Mirrors a server reply with a user's full profile: err and errMsg, then result.userinfo, whose
 * UserInfo holds name, phone, age, two images, sex, country, city, year, occupation, home,
 * languages, ID card and three type fields, all as Strings. Results and UserInfo are inner
 * classes, so each needs an enclosing UserInfoBean when created directly.
 */
package com.velvivia.play.vo.zdw;

public class UserInfoBean {
	public String err;
	public String errMsg;
	public Results result;
	@Override
	public String toString() {
		return "UserInfoBean [err=" + err + ", errMsg=" + errMsg + ", result="
				+ result + "]";
	}
	///////////////////////////////////////////////////////////////
	public class Results{
		/**
		 * A null userinfo makes the enclosing toString print userinfo=null rather than fail.
		 */
		public UserInfo userinfo;
		@Override
		public String toString() {
			return "Results [userinfo=" + userinfo + "]";
		}
		
	}
	///////////////////////////////////////////////////////////////////
	public class UserInfo{
		public String name; //姓名
		public String phone; //电话
		public String age; //年龄
		public String img; //头像
		public String auth_img; //个人展示照片
		public String sex; //性别
		public String country; //国家
		public String city; //城市
		public String year; //所在年份
		public String occupation; //当前职业
		public String ancestral_home; //籍贯
		public String language; //所会语言
		public String id_card; //身份证
		public String type_one;
		public String type_two;
		public String type_three;
		@Override
		public String toString() {
			// Prints all sixteen fields in declaration order.
			return "UserInfo [name=" + name + ", phone=" + phone + ", age="
					+ age + ", img=" + img + ", auth_img=" + auth_img
					+ ", sex=" + sex + ", country=" + country + ", city="
					+ city + ", year=" + year + ", occupation=" + occupation
					+ ", ancestral_home=" + ancestral_home + ", language="
					+ language + ", id_card=" + id_card + ", type_one="
					+ type_one + ", type_two=" + type_two + ", type_three="
					+ type_three + "]";
		}
		
		
		
	}

}
