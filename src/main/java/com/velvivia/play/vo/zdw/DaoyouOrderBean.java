/*
 * Mirrors the server reply listing a guide's orders: err and errMsg give the outcome and result
 * wraps a list of ResultList entries. Each entry joins the order's times, place, head count,
 * traffic and remark with the taker's id, login name and proposed money, the publisher's name,
 * image, status and pg, and the quote's replyId. Every value is a String, so times, counts and
 * money must be parsed by whoever reads them. ResultOrders and ResultList are inner classes, so
 * each needs an enclosing DaoyouOrderBean when created directly.
 */
package com.velvivia.play.vo.zdw;

import java.util.ArrayList;

/** 导游接受的订单
 *
 */
public class DaoyouOrderBean {
    public String err;
    public String errMsg;
    public ResultOrders result;
    @Override
    public String toString() {
        return "DaoyouOrderBean [err=" + err + ", errMsg=" + errMsg
                + ", result=" + result + "]";
    }
    ////////////////////////////////////////////////////////////////
    public class ResultOrders{
        /**
         * Holds the entries for this reply; ResultOrders has no toString, so printing the outer
         * bean shows only this object's default identity text.
         */
        public ArrayList<ResultList> list;
    }
    ////////////////////////////////////////////////////////////////
    public class ResultList{
        public String orderId;//订单Id
        public String fromTime;  // 开始时间
        public String endTime; //结束时间
        public String country; //国家
        public String city; //城市
        public String type; // = 0
        public String num; // 人数
        public String traffic; // 交通
        public String remark; // 需求
        public String userId;  // 接单人 Id
        public String login_name; // 接单人 名
        public String money; // 提议价格
        public String publishTime; //发布时间

        public String name; // 发单人姓名
        public String img;
        public String person_status; //用户 职业认证
        public String pg;
		/**
		 * Ties this entry to a specific quote; it is left out of the toString output below.
		 */
		public String replyId; //报价id
        @Override
        public String toString() {
            // Builds a debug string of the entry's fields, with city and money appended after the
            // rest.
            return "ResultList [orderId=" + orderId + ", fromTime=" + fromTime
                    + ", endTime=" + endTime + ", country=" + country
                    + ", type=" + type + ", num=" + num + ", traffic="
                    + traffic + ", remark=" + remark + ", userId=" + userId
                    + ", login_name=" + login_name + ", publishTime="
                    + publishTime + ", name=" + name + ", img=" + img
                    + ", person_status=" + person_status + ", pg=" + pg
                    + "], city=" + city + "], money=" + money + "]";
        }
    }
}
