/*
 * Contract for screens that can show a purchase dialog for a list of packets, and a
 * parental-control dialog for a channel, a channel id, a program or video episode, or a profile.
 */
package ru.ag.a24htv;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;

public interface HasBuyDialog {
    void showDialog(ArrayList<Packet> packets, String title, int itemId);
    void showParentalDialog(Channel channel);
    void showParentalDialog(int channel_id);
    void showParentalDialog(Program.Episode episode);
    void showParentalDialog(UserProfile profile);
    void showParentalDialog(Video.Episode episode);
}
