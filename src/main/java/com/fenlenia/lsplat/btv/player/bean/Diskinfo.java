/*
 * Holds one disk's port, state and available and total capacity as plain fields with a getter and
 * setter each; ints stay 0 and capacities 0.0 until set.
 */
package com.fenlenia.lsplat.btv.player.bean;

/**
 * One disk of a recorder as its parameter reply lists it.
 */
public class Diskinfo {
    private int DiskPort;
    private int DiskStat;
    /**
     * Stored as given; nothing checks that the available capacity stays within the total.
     */
    private double DiskAvlCap;
    private double DiskTotalCap;

    public int getDiskPort() {
        return DiskPort;
    }

    public void setDiskPort(int diskPort) {
        DiskPort = diskPort;
    }

    public int getDiskStat() {
        return DiskStat;
    }

    public void setDiskStat(int diskStat) {
        DiskStat = diskStat;
    }

    public double getDiskAvlCap() {
        return DiskAvlCap;
    }

    public void setDiskAvlCap(double diskAvlCap) {
        DiskAvlCap = diskAvlCap;
    }

    public double getDiskTotalCap() {
        return DiskTotalCap;
    }

    public void setDiskTotalCap(double diskTotalCap) {
        DiskTotalCap = diskTotalCap;
    }
}
