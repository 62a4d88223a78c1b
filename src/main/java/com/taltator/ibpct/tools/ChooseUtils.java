package com.taltator.ibpct.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Multi-choice state of a list: positions are toggled on and off, and only positions below the
 * max length can be chosen.
 */
public class ChooseUtils {

    private final List<Integer> choosePosition = new ArrayList<>();
    private int maxLength = Integer.MAX_VALUE;

    public void clearChoose() {
        choosePosition.clear();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Toggles a position. Positions outside 0..maxLength-1 are ignored.
     */
    public void action(int position) {
        if (position < 0 || position >= maxLength) {
            return;
        }
        if (choosePosition.contains(position)) {
            choosePosition.remove(Integer.valueOf(position));
        } else {
            choosePosition.add(position);
            Collections.sort(choosePosition);
        }
    }

    public boolean isChoose(int position) {
        return choosePosition.contains(position);
    }

    /**
     * The chosen positions in ascending order.
     */
    public List<Integer> getChoosePosition() {
        return choosePosition;
    }
}
