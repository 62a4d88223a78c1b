/*
 * Holds one day's list of alarm time ranges, each an AlarmTime with a start (motst) and an end
 * (motet) kept as plain strings with no parsing or order check.
 */
package com.fenlenia.lsplat.btv.player.bean;

import java.util.List;

/**
 * Motion-detection schedule of one week day: its [start, end] times.
 */
public class Motdata {
    private List<AlarmTime> time;

    /**
     * Returns the list itself, so changes through it change this schedule.
     */
    public List<AlarmTime> getTime() {
        return time;
    }

    public void setTime(List<AlarmTime> time) {
        this.time = time;
    }

    public static class AlarmTime {
        private String motst;
        private String motet;

        public String getMotst() {
            return motst;
        }

        public void setMotst(String motst) {
            this.motst = motst;
        }

        public String getMotet() {
            return motet;
        }

        public void setMotet(String motet) {
            this.motet = motet;
        }
    }
}
