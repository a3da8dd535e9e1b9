// Part of the backend stand-in: an account, sent as the userInfo of the login answer (the passwords stay out of it).
package backend;

public class User {
	public String userId;
	public String phone;
	public transient String password;
	public transient String payPass = "123456";
	public String token;
	public String name;
	public String sex = "1";
	public String age = "0";
	public String img = "";
	public String bgImg = "";
	public String pg = "0";
	public String money = "0";
	public String type = "1";
	public int status = 1;
	public int personStatus = 1;
	public int personType = 1;
	public int payPasstype = 1;
	public String id_card = "";
	public String auth_img = "";
	public String country = "";
	public String city = "";
	public String year = "";
	public String occupation = "";
	public String ancestral_home = "";
	public String language = "";
	public String type_one = "1";
	public String type_two = "1";
	public String type_three = "1";
	public String intro = "";
}
