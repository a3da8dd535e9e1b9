/*
 * Mirrors a user-search reply: err and errMsg, then result holding the matched SearchUser list and
 * the searchInfo string. Both nested types are inner classes, so each needs an enclosing
 * SearchResultInfo when created directly.
 */
package com.velvivia.play.vo.zdw;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResultInfo {
    public String err;
    public String errMsg;
    public ReusltUserInfo result;
    
    
    public class ReusltUserInfo{
        public ArrayList<SearchUser> list;
        /**
         * Carried beside the matches as a single String.
         */
        public String searchInfo;
        @Override
        public String toString() {
            return "ReusltUserInfo [list=" + list + ", searchInfo=" + searchInfo
                    + "]";
        }
    }
    
    /**
     * Carries one match's id, image, sex and status codes, name, guide name and intro, all as
     * Strings.
     */
    public class SearchUser implements Serializable{
        public String userId;
        public String img;
        public String sex; //0
        public String person_status;//1
        public String name;
        public String guideName;
        public String intro;
        
        @Override
        public String toString() {
            // Prints name last, after the other six fields.
            return "SearchUser [userId=" + userId + ", img=" + img + ", sex="
                    + sex + ", person_status=" + person_status + ", guideName="
                    + guideName + ", intro=" + intro + "], name=" + name + "]";
        }
        
        
    }


}
