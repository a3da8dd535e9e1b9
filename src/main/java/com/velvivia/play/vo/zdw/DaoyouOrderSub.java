/*
 * Holds one guide-side order as flat Strings: from and end times, country, city, type, head count,
 * traffic, requirements, the publisher's id and phone, the quoted money and the quote's replyId.
 */
package com.velvivia.play.vo.zdw;

/** 导游订单
 *
 */
public class DaoyouOrderSub {
    public String orderId;//订单Id
    public String fromTime;  // 开始时间
    public String endTime; //结束时间
    public String country; //国家
    public String city; //城市
    public String type; // = 0
    public String num; // 人数
    public String traffic; // 交通
    public String remark; // 需求
    public String userId;  // 发单人 Id
    public String login_name; // 发单人电话
    public String money; // 报价金额
    public String replyId; //报价单id
    @Override
    public String toString() {
        // Lists the fields largely in reverse order and leaves out replyId.
        return "DaoyouOrderSub [login_name=" + login_name + ", remark="
                + remark + ", traffic=" + traffic + ", userId=" + userId
                + ", num=" + num + ", type=" + type + ", country=" + country
                + ", city=" + city + ", endTime=" + endTime + ", fromTime="
                + fromTime + ", orderId=" + orderId + ", money=" + money + "]";
    }
}
