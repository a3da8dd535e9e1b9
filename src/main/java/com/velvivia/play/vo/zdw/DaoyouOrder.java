package com.velvivia.play.vo.zdw;

public class DaoyouOrder {
	public String orderId;// 订单Id
	public String name;  // 用户 名
	public String img;
	public String person_status; //用户 职业认证
	public String pg; // 用户等级
	public String money; // 提议价格
	public String publishTime; //发布时间
	public String type; //  0: 关闭 1 ：发布 2 ：接单3 ：完成 4 没接单
	
	/**
	 * Prints six fields; money and type are left out of this text.
	 */
	@Override
	public String toString() {
		return "DaoyouOrder [orderId=" + orderId + ", name=" + name + ", img="
				+ img + ", person_status=" + person_status + ", pg=" + pg
				+ ", publishTime=" + publishTime + "]";
	}
}
