/*
 * Mirrors the server reply to a tourist publishing an order: err and errMsg, plus a result holding
 * the publishing user's id.
 */
package com.velvivia.play.vo.zdw;

/**  游客 发单动同时也是购买 导游  
 *   
 */
public class YoukeOrder {
    public String err;
    public String errMsg;
    public Result result;
    public class Result{
        public String userId;//当前发单用户 Id
    }
    @Override
    public String toString() {
        return "YoukeOrder [err=" + err + ", errMsg=" + errMsg + ", result="
                + result + "]";
    }
    
}
