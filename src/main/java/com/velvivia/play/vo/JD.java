/*
 * Holds one post as plain strings: an image, a name, a time, notes on food, lodging, getting
 * around and other matters, and a complaint text. The no-argument constructor leaves every field
 * null for the setters to fill one at a time, while the eight-argument constructor sets them all
 * at once.
 */
package com.velvivia.play.vo;

public class JD {

	@Override
	public String toString() {
		// Prints all eight fields in declaration order; a field never set appears as the text
		// null.
		return "JD [image=" + image + ", name=" + name + ", time=" + time
				+ ", chi=" + chi + ", zhu=" + zhu + ", xing=" + xing
				+ ", qita=" + qita + ", text=" + text + "]";
	}

	private String image;// 图片
	private String name;// 名字
	private String time;// 时间
	private String chi;// 吃得
	private String zhu;// 住的
	private String xing;// 行的
	private String qita;// 其他
	private String text;// 吐槽内容

	public JD() {
		super();
	}

	/**
	 * Arguments follow the field order image, name, time, chi, zhu, xing, qita, text; since all
	 * are Strings, two swapped arguments still compile.
	 */
	public JD(String image, String name, String time, String chi, String zhu,
			String xing, String qita, String text) {
		super();
		this.image = image;
		this.name = name;
		this.time = time;
		this.chi = chi;
		this.zhu = zhu;
		this.xing = xing;
		this.qita = qita;
		this.text = text;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getChi() {
		return chi;
	}

	public void setChi(String chi) {
		this.chi = chi;
	}

	public String getZhu() {
		return zhu;
	}

	public void setZhu(String zhu) {
		this.zhu = zhu;
	}

	public String getXing() {
		return xing;
	}

	public void setXing(String xing) {
		this.xing = xing;
	}

	public String getQita() {
		return qita;
	}

	public void setQita(String qita) {
		this.qita = qita;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
