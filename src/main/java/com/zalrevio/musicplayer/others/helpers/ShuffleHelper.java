package com.zalrevio.musicplayer.others.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A random play order over the queue positions 0..size-1. It starts at the song playing when
 * shuffle was turned on, and every other song follows once in random order.
 */
public class ShuffleHelper {

    /**
     * The queue position playing when this order was built; playback returns there when shuffle
     * is turned off.
     */
    public int lastPlayedIndexBeforeShuffle;
    private List<Integer> order = new ArrayList<>();
    private int position = 0;

    public ShuffleHelper(int size, int currentIndex) {
        lastPlayedIndexBeforeShuffle = currentIndex;
        for (int i = 0; i < size; i++) {
            if (i != currentIndex) order.add(i);
        }
        Collections.shuffle(order);
        order.add(0, currentIndex);
    }

    /**
     * After the last song of the order, it starts again from the first.
     */
    public int getNextIndex() {
        position = (position + 1) % order.size();
        return order.get(position);
    }

    /**
     * Going back from the first song of the order stays on it.
     */
    public int getPreviousIndex() {
        if (position > 0) position--;
        return order.get(position);
    }
}
