/*
 * Mirrors the server reply listing a tourist's orders with the quotes received. err and errMsg
 * give the outcome, then result.list holds ResultList entries, each with an order id, type,
 * status, publish time and a reply_list of Reply quotes. Each Reply names the quoting user by id,
 * login name and name, with the proposed money, status, image and pg, all as Strings. The nesting
 * runs YouKeOrderBean, ResultOrder, ResultList, Reply, and the three nested types are inner
 * classes, so each needs an enclosing YouKeOrderBean when created directly.
 */
package com.velvivia.play.vo.zdw;

import java.util.ArrayList;

/** 游客接受的订单
 *
 */
public class YouKeOrderBean {
    public String err;
    public String errMsg;
    public ResultOrder result;
    @Override
    public String toString() {
        return "YouKeOrderBean [err=" + err + ", errMsg=" + errMsg
                + ", result=" + result + "]";
    }
    ///////////////////////////////////////////////////////////////////////
    public class ResultOrder{ // 订单结果
        public ArrayList<ResultList> list;
        @Override
        public String toString() {
            return "ResultOrder [list=" + list + "]";
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////
    public class ResultList{// 订单结果 list 
        public String orderId;  // 订单Id
        public String type; // 订单 类型  = 1
        public String status; //订单类型 状态  = 0
        public String publishTime; //发布时间
        /**
         * Every quote on this order is one Reply here, so an order with no quotes has an empty or
         * missing list.
         */
        public ArrayList<Reply> reply_list;
        @Override
        public String toString() {
            return "ResultList [orderId=" + orderId + ", type=" + type
                    + ", status=" + status + ", publishTime=" + publishTime
                    + ", reply_list=" + reply_list + "]";
        }
    }
    //////////////////////////////////////////////////////////////////////
    public class Reply{ // 报价人 信息
        public String userId; //接单人  Id
        public String login_name; //接到人电话
        public String money; // 提议价格
        public String name;//接单人 姓名
        public String person_status;//1
        public String img;
        public String pg; //用户 等级
        @Override
        public String toString() {
            // Prints all seven quote fields in declaration order.
            return "Reply [userId=" + userId + ", login_name=" + login_name
                    + ", money=" + money + ", name=" + name
                    + ", person_status=" + person_status + ", img=" + img
                    + ", pg=" + pg + "]";
        }
    }
}
