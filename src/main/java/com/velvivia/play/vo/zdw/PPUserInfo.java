/*
 * Holds a user's public profile as Strings: id, image, sex and status codes, guide name, intro,
 * name, city, age and login name. toString is labelled SearchUser and prints only the first six
 * fields.
 */
package com.velvivia.play.vo.zdw;

public class PPUserInfo {
    public String userId;
    public String img;
    public String sex; //0
    public String person_status;//1
    public String guideName;
    public String intro;
    public String name;
    public String city;
    public String age; //22
    public String login_name;
    
    @Override
    public String toString() {
        return "SearchUser [userId=" + userId + ", img=" + img + ", sex=" + sex
                + ", person_status=" + person_status + ", guideName=" + guideName
                + ", intro=" + intro + "]";
    }
    
}
