/*
 * Holds the four edges of one face frame, filled only through setters and read back only through
 * toString, which prints all four; an edge never set prints as 0.
 */
package com.fenlenia.lsplat.btv.player.bean;

/**
 * Frame of one face in a face_framework_point report.
 */
public class FaceParseInfo {

    private int top;
    private int bottom;
    private int left;
    private int right;

    public void setTop(int top) {
        this.top = top;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setRight(int right) {
        this.right = right;
    }

    @Override
    public String toString() {
        return "FaceParseInfo{top=" + top + ", bottom=" + bottom + ", left=" + left + ", right=" + right + '}';
    }
}
