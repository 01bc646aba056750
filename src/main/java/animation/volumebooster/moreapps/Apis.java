/*
 * Static settings and shared lists for a more-apps feature: a service base address, an app id, two
 * lists of MoreHolder entries, and six drawable resources.
 */
package animation.volumebooster.moreapps;

import animation.volumebooster.R;

import java.util.ArrayList;

public class Apis {

    public static String Host = "http://moreapps.example/diversity/service/app_link/";
    public static String GLOB_ID = "YOUR_APP_ID";
    /**
     * Both lists are static and start empty, so entries added anywhere are seen process-wide.
     */
    public static ArrayList<MoreHolder> apps_list = new ArrayList<>();
    public static ArrayList<MoreHolder> apps_exitmid = new ArrayList<>();
    public static String PRIVACY_POLICY = "";
    public static String MORE_APPS = "";
    public static int cnt = 0;
    public static int[] garr = {R.drawable.g1, R.drawable.g2, R.drawable.g3,
            R.drawable.g4, R.drawable.g5, R.drawable.g6};

}
