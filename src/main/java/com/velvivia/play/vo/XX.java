/*
 * Carries one record keyed by replyId that joins a person's profile (images, name, home, country,
 * city, occupation, language) with the money text, userId and int codes for pg, personType, read
 * and orderStatus. Four overloaded constructors fill ever-longer prefixes of this field list, and
 * every field also has a getter and a setter, so callers may instead build an empty XX and fill
 * it. Fields a constructor does not take keep Java defaults: null for Strings, 0 for ints.
 */
package com.velvivia.play.vo;

public class XX {

	private String replyId;
	private String authImg;
	private String name;
	private String img;
	private String ancestralHome;
	private String country;
	private String city;
	private String occupation;
	private String language;
	/**
	 * Money is kept as text, so any arithmetic needs the caller to parse it first.
	 */
	private String money;
	private String userId;
	/**
	 * The int codes pg and personType default to 0 when the chosen constructor does not take them.
	 */
	private int pg;
	private int personType;
	
	/**
	 * read and orderStatus are set only by the fifteen-argument constructor or their setters;
	 * every other constructor leaves them 0.
	 */
	private int read;
	private int orderStatus;

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getAuthImg() {
		return authImg;
	}
	
	
	
	public int getPersonType() {
		return personType;
	}

	/**
	 * Takes the first thirteen fields, ending with personType; read and orderStatus stay 0.
	 */
	public XX(String replyId, String authImg, String name, String img,
			String ancestralHome, String country, String city,
			String occupation, String language, String money, String userId,
			int pg, int personType) {
		super();
		this.replyId = replyId;
		this.authImg = authImg;
		this.name = name;
		this.img = img;
		this.ancestralHome = ancestralHome;
		this.country = country;
		this.city = city;
		this.occupation = occupation;
		this.language = language;
		this.money = money;
		this.userId = userId;
		this.pg = pg;
		this.personType = personType;
	}
	
	

	/**
	 * The only constructor that sets all fifteen fields, adding read and orderStatus after
	 * personType.
	 */
	public XX(String replyId, String authImg, String name, String img,
			String ancestralHome, String country, String city,
			String occupation, String language, String money, String userId,
			int pg, int personType, int read, int orderStatus) {
		super();
		this.replyId = replyId;
		this.authImg = authImg;
		this.name = name;
		this.img = img;
		this.ancestralHome = ancestralHome;
		this.country = country;
		this.city = city;
		this.occupation = occupation;
		this.language = language;
		this.money = money;
		this.userId = userId;
		this.pg = pg;
		this.personType = personType;
		this.read = read;
		this.orderStatus = orderStatus;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setPersonType(int personType) {
		this.personType = personType;
	}

	public void setAuthImg(String authImg) {
		this.authImg = authImg;
	}

	/**
	 * Takes the first twelve fields, ending with pg; personType, read and orderStatus stay 0.
	 */
	public XX(String replyId, String authImg, String name, String img,
			String ancestralHome, String country, String city,
			String occupation, String language, String money, String userId,
			int pg) {
		super();
		this.replyId = replyId;
		this.authImg = authImg;
		this.name = name;
		this.img = img;
		this.ancestralHome = ancestralHome;
		this.country = country;
		this.city = city;
		this.occupation = occupation;
		this.language = language;
		this.money = money;
		this.userId = userId;
		this.pg = pg;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getPg() {
		return pg;
	}

	public void setPg(int pg) {
		this.pg = pg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getAncestralHome() {
		return ancestralHome;
	}

	public void setAncestralHome(String ancestralHome) {
		this.ancestralHome = ancestralHome;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Leaves every String null and every int 0, for callers that fill the record through setters.
	 */
	public XX() {
		super();
	}

	/**
	 * Takes only the nine profile fields from replyId through language; money and userId stay
	 * null, and pg, personType, read and orderStatus stay 0.
	 */
	public XX(String replyId, String authImg, String name, String img,
			String ancestralHome, String country, String city,
			String occupation, String language) {
		super();
		this.replyId = replyId;
		this.authImg = authImg;
		this.name = name;
		this.img = img;
		this.ancestralHome = ancestralHome;
		this.country = country;
		this.city = city;
		this.occupation = occupation;
		this.language = language;
	}

	@Override
	public String toString() {
		// Prints all fifteen fields in declaration order, including those no constructor argument
		// filled, which show as null or 0.
		return "XX [replyId=" + replyId + ", authImg=" + authImg + ", name="
				+ name + ", img=" + img + ", ancestralHome=" + ancestralHome
				+ ", country=" + country + ", city=" + city + ", occupation="
				+ occupation + ", language=" + language + ", money=" + money
				+ ", userId=" + userId + ", pg=" + pg + ", personType="
				+ personType + ", read=" + read + ", orderStatus="
				+ orderStatus + "]";
	}

	

}
