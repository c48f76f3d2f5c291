/*
 * Orders channels by a sort key. The channel number, or its id when the number is 0 or both
 * numbers are equal, counts only for two specific app names; for every other app the base is 0.
 * The key then grows by 20,000,000 when the user lacks the channel and by 10,000,000 when the
 * channel is unavailable. A first argument with id 0 or below always sorts after the second.
 */
package ru.ag.a24htv;

import java.util.Comparator;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.User;

public class ChannelComparator implements Comparator<Channel>{
    @Override
    public int compare(Channel one, Channel two) {
        if(one.id <= 0)
            return 1;

        int one_num = one.num;

        if(one.num == 0)
            one_num = one.id;

        if (one.num == two.num)
            one_num = one.id;

        // other apps order channels by availability only
        if(!Application24htv.app_name.equals("ufa") && !Application24htv.app_name.equals("greenpoint"))
            one_num = 0;

        if(!User.hasChannel(one.id)) {
            // Example: for the two named apps, an owned available channel numbered 5 gets key 5
            // and a channel the user lacks, numbered 3, gets 20000003, so the first sorts ahead.
            one_num += 20000000;
        }
        else if(!User.getChannel(one.id).isAvailable)
            one_num += 10000000;

        int two_num = two.num;

        if(two.num == 0)
            two_num = two.id;

        if (one.num == two.num)
            two_num = two.id;

        if(!Application24htv.app_name.equals("ufa") && !Application24htv.app_name.equals("greenpoint"))
            two_num = 0;

        if (!User.hasChannel(two.id)) {

            two_num += 20000000;
        } else if (!User.getChannel(two.id).isAvailable)
            two_num += 10000000;

        if (one_num > two_num)
            return 1;
        else if (one_num == two_num)
            return 0;
        else return -1;
    }
}
