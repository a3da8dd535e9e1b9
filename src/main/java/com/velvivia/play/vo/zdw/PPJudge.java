package com.velvivia.play.vo.zdw;

/**
 * Holds rating tallies as Strings: pg_sum, one count per level one to five, and a total count;
 * nothing here adds them up or checks they agree.
 */
public class PPJudge {
    public String pg_sum;//5
    public String pg_one;//1
    public String pg_two;//1
    public String pg_three;//1
    public String pg_four;//1
    public String pg_five;//1
    public String count;//5
    
    @Override
    public String toString() {
        return "JudgeInfo [pg_sum=" + pg_sum + ", pg_one=" + pg_one
                + ", pg_two=" + pg_two + ", pg_three=" + pg_three
                + ", pg_four=" + pg_four + ", pg_five=" + pg_five + ", count="
                + count + "]";
    }
    
}
