/*
 * Keeps an ordered, growable list of Channel objects and ignores null additions. It offers lookup
 * by position, by equality and by notes code.
 */
package com.rensatec.buzz.model;

import java.util.Vector;

public class ChannelsList {

    protected Vector<Channel> channelList = new Vector<Channel>();

    public int getCount() {
        return channelList.size();
    }

    /**
     * Returns null when position is at or past the end instead of throwing. A negative position
     * goes on to Vector.elementAt, which throws ArrayIndexOutOfBoundsException.
     */
    protected Channel elementAt(int position) {
        Channel channel = null;
        if (position < channelList.size()) {
            channel = channelList.elementAt(position);
        }
        return channel;
    }

    /**
     * indexOf relies on Channel.equals, which Channel does not override, so only the same instance
     * is found; returns -1 when it is absent.
     */
    public int getChannelPosition(Channel channel) {
        return channelList.indexOf(channel);
    }

    public Channel getChannelFromNotesCode(String notesCode) {
        Channel channel = null;
        if (notesCode != null) {
            Channel auxChannel;
            int count = channelList.size();
            // Linear scan that stops at the first channel whose notes code equals the argument, so
            // with duplicate codes the earliest added wins. A null code skips the scan and returns
            // null.
            for (int i = 0; i < count && channel == null; ++i) {
                auxChannel = channelList.elementAt(i);
                if (auxChannel != null) {
                    if (notesCode.equals(auxChannel.getNotesCode())) {
                        channel = auxChannel;
                    }
                }
            }
        }
        return channel;
    }

    public void addChannel(Channel channel) {
        if (channel != null) {
            channelList.addElement(channel);
        }
    }

    public void clearData() {
        channelList.removeAllElements();
    }
}
