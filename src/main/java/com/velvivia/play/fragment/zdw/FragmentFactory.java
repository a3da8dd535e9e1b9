/*
 * Creates one fragment per tab position and keeps it in a static map, so later calls for positions
 * 0, 1 or 2 return the same instance. Any other position returns null and nothing is cached.
 */
package com.velvivia.play.fragment.zdw;

import java.util.HashMap;
import java.util.Map;

public class FragmentFactory {

    private static Map<Integer, BaseFragmnets> factoryMap = new HashMap<Integer, BaseFragmnets>();

    public static BaseFragmnets createFragmnet(int position) {
        BaseFragmnets f = factoryMap.get(position);

        if (f == null) {//没有缓存

            if (position == 0) {
                f = new MissCustomOrders();
            } else if (position == 1) {
                f = new ReceivedCustomOrders();
            } else if (position == 2) {
                f = new CompleteCustomOrders();
            }
        }

        if (f != null) {
            factoryMap.put(position, f);
        }

        return f;
    }

}
