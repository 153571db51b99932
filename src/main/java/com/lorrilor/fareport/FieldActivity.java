/*
 * Holds one field activity record as public fields and turns its status code into a display label.
 */
package com.lorrilor.fareport;

import java.text.DecimalFormat;

public class FieldActivity {
    public int ActivityID, commentCount;
    public String CategoryID, Category, nmKegiatan, address, latlong, cli_info, cli_time, appver, docstatus,docstatus_txt;
    public String pic1, pic2, pic3;
    /**
     * Shows negatives in parentheses with two decimals, e.g. -1234.5 formats as (1,234.50).
     */
    DecimalFormat df = new DecimalFormat("#,##0.00;(#,##0.00)");

    public FieldActivity(){

    }
    public int getActivityID(){
        return this.ActivityID;
    }

    /**
     * docstatus must be non-null; matching ignores case, and any unrecognised code sets an empty
     * label.
     */
    public void parseDocStatusText(){
        switch (docstatus.toLowerCase()){
            case "rejected":
            case "rj":
                docstatus_txt = "rejected";
                break;
            case "dr":
            case "draft":
                docstatus_txt = "draft";
                break;
            default:
                docstatus_txt = "";
        }
    }
}
