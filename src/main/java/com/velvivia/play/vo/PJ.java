/*
 * Holds one evaluation: its id, content, three int level scores with a separate level_sum, and the
 * author's name, image and creation time as text. It can be filled through the nine-argument
 * constructor or built empty and filled through the setters.
 */
package com.velvivia.play.vo;

public class PJ {

	private String evaluateId;
	private String content;
	/**
	 * The level fields are ints, so a PJ built with the no-argument constructor reports 0 for each
	 * level until a setter runs.
	 */
	private int level_one;
	private int level_two;
	private int level_three;
	/**
	 * level_sum is stored as given; nothing here derives it from level_one, level_two or
	 * level_three.
	 */
	private int level_sum;
	private String name;
	private String img;
	private String created;
	public String getEvaluateId() {
		return evaluateId;
	}
	public void setEvaluateId(String evaluateId) {
		this.evaluateId = evaluateId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getLevel_one() {
		return level_one;
	}
	public void setLevel_one(int level_one) {
		this.level_one = level_one;
	}
	public int getLevel_two() {
		return level_two;
	}
	public void setLevel_two(int level_two) {
		this.level_two = level_two;
	}
	public int getLevel_three() {
		return level_three;
	}
	public void setLevel_three(int level_three) {
		this.level_three = level_three;
	}
	public int getLevel_sum() {
		return level_sum;
	}
	public void setLevel_sum(int level_sum) {
		this.level_sum = level_sum;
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
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	/**
	 * Arguments follow the field order, with the four int levels in the middle; content, name, img
	 * and created are all Strings, so swapping two of them still compiles.
	 */
	public PJ(String evaluateId, String content, int level_one, int level_two,
			int level_three, int level_sum, String name, String img,
			String created) {
		super();
		this.evaluateId = evaluateId;
		this.content = content;
		this.level_one = level_one;
		this.level_two = level_two;
		this.level_three = level_three;
		this.level_sum = level_sum;
		this.name = name;
		this.img = img;
		this.created = created;
	}
	/**
	 * Leaves the String fields null and the int fields 0.
	 */
	public PJ() {
		super();
	}
	@Override
	public String toString() {
		// Prints all nine fields in declaration order, with a null String shown as null.
		return "PJ [evaluateId=" + evaluateId + ", content=" + content
				+ ", level_one=" + level_one + ", level_two=" + level_two
				+ ", level_three=" + level_three + ", level_sum=" + level_sum
				+ ", name=" + name + ", img=" + img + ", created=" + created
				+ "]";
	}

}
