package com.fenlenia.lsplat.btv.player.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One recording of a record search reply, start and end in epoch ms.
 */
public class RecordTimeBean {

    private long startTime;
    private long endTime;
    private long totalTime;
    private int fileType;

    /**
     * Reads the reply's "data" array of {ST, ET, TT, file_type}. ST and ET come in seconds; a
     * value that would lie in the future once multiplied was already in ms and is kept (the same
     * rule as HsSdkSource). Entries without ST or ET are dropped.
     */
    public static List<RecordTimeBean> SyncRecordTime(String data) {
        List<RecordTimeBean> list = new ArrayList<>();
        try {
            JSONArray dataArray = new JSONArray(data);
            long currentTimeMs = System.currentTimeMillis();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject item = dataArray.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                long startTime = item.optLong("ST") * 1000;
                long endTime = item.optLong("ET") * 1000;
                if (startTime == 0 || endTime == 0) {
                    continue;
                }
                if (startTime > currentTimeMs) {
                    startTime = startTime / 1000;
                }
                if (endTime > currentTimeMs) {
                    endTime = endTime / 1000;
                }
                RecordTimeBean bean = new RecordTimeBean();
                bean.startTime = startTime;
                bean.endTime = endTime;
                bean.totalTime = item.optLong("TT");
                bean.fileType = item.optInt("file_type", 4);
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFileType() {
        return fileType;
    }

    @Override
    public String toString() {
        return "RecordTimeBean{startTime=" + startTime + ", endTime=" + endTime + ", totalTime=" + totalTime + ", fileType=" + fileType + '}';
    }
}
