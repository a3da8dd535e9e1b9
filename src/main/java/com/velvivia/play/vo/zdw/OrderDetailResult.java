/*
 * Mirrors a server reply for one order's details: err and errMsg, then result, whose list field
 * holds a single ListOrder rather than a collection. ListOrder carries the from and end times,
 * country, city, head count, traffic and remark as Strings.
 */
package com.velvivia.play.vo.zdw;

/**
 *  订单的信息
 *
 */
public class OrderDetailResult {
    public String err;
    public String errMsg;
    public ResultStr result;
    
    @Override
    public String toString() {
        // The printed prefix is VisaDetailResult, so log lines from this class carry that label.
        return "VisaDetailResult [err=" + err + ", errMsg=" + errMsg
                + ", result=" + result + "]";
    }

    ////////////////////////////////////////////////////////////////
    public class ResultStr{
        public ListOrder list;
		@Override
		public String toString() {
			return "ResultStr [list=" + list + "]";
		}
    }
    

	/**
	 * Inner class, so it needs an enclosing OrderDetailResult when created directly.
	 */
	public class ListOrder {
    	public String fromTime;
    	public String endTime;
    	public String country;
    	public String city;
		public String num;
    	public String traffic;
    	public String remark;
		@Override
		public String toString() {
			return "ListOrder [fromTime=" + fromTime + ", endTime=" + endTime
					+ ", country=" + country + ", city=" + city + ", num="
					+ num + ", traffic=" + traffic + ", remark=" + remark + "]";
		}
    	
    	
    }
}
