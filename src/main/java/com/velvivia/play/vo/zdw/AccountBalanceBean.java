/*
 * Mirrors a server reply with err and errMsg texts and a result holding the balance as a String;
 * ReusltPrice is an inner class, so creating one needs an enclosing AccountBalanceBean.
 */
package com.velvivia.play.vo.zdw;

/** 账户余额 bean
 *
 */
public class AccountBalanceBean {
    public String err; //0
    public String errMsg;  //操作成功
    public ReusltPrice result;
    @Override
    public String toString() {
        return "AccountBalanceBean [err=" + err + ", errMsg=" + errMsg
                + ", result=" + result + "]";
    }
    ////////////////////////////////////////////////
    public class ReusltPrice{
        public String money; //100
        @Override
        public String toString() {
            return "ReusltPrice [money=" + money + "]";
        }
    }
}
