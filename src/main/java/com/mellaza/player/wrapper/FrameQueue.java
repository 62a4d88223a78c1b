/*
 * Process-wide registry that hands incoming frame packets to per-stream queues. A consumer
 * registers a PipedStreamItem under a tag with createConnect, producers call writeFrame, and the
 * consumer drains getFramePacketQueue and later calls disconnect with the same item. writeFrame
 * builds the tag from the packet and appends the packet to that item's queue. While an item is
 * still flagged as first-frame, each write also posts FRAME_NOTIFY_MSG through NativeHandler so
 * listeners learn that data has arrived. The map and the queues are concurrent because writers and
 * readers run on different threads.
 */
package com.mellaza.player.wrapper;

import android.os.Message;

import com.fenlenia.lsplat.core.sapi.log.HSLog;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrameQueue {
    private static final Logger LOG = LoggerFactory.getLogger(FrameQueue.class.getSimpleName());
    /**
     * Keyed by "deviceId:channel", or "255" for channel 255, with one item per tag.
     */
    private Map<String, PipedStreamItem> frameQueueMap = new ConcurrentHashMap();
    
    private FrameQueue() {
    }
    
    public PipedStreamItem createConnect(String ftag, boolean isLive) {
        // The constructor always sets isAlive, so the item is always stored and replaces any
        // earlier item under the same tag.
        PipedStreamItem pipedStreamItem = new PipedStreamItem(isLive);
        if (pipedStreamItem.isAlive) {
            frameQueueMap.put(ftag, pipedStreamItem);
        }
        return pipedStreamItem;
    }
    
    public void disconnect(String ftag, PipedStreamItem pipedStreamItem) {
        PipedStreamItem needRemoveItem = this.frameQueueMap.get(ftag);
        // Identity check, so a stale item that disconnects late cannot remove a newer registration
        // for the same tag; the item is not destroyed here.
        if (needRemoveItem == pipedStreamItem) {
            this.frameQueueMap.remove(ftag);
        }
    }
    
    public void writeFrame(FramePacket packet) {
        if (packet != null) {
            // For example, device "D1" on channel 2 gives "D1:2", and channel 255 gives "255" for
            // any device.
            String ftag = packet.getDeviceId() + ":" + packet.getChannel();
            if (packet.getChannel() == 255) {
                ftag = "255";
            }
            PipedStreamItem pipedStreamItem = this.frameQueueMap.get(ftag);
            HSLog.d("pipe stream debug writeFrame ftag = " + ftag + " start");
            if (pipedStreamItem != null) {
                HSLog.d("pipe stream debug writeFrame ftag = " + ftag + " has pipedStreamItem");
                
                if (pipedStreamItem.isAlive) {
                    try {
                        //notify first frame already write
                        if (pipedStreamItem.isFirstFrame) {
                            // This method never clears isFirstFrame, so a notice is posted for
                            // every frame until setFirstFrame(false) is called on the item.
                            Message message = Message.obtain();
                            message.what = NativeHandler.FRAME_NOTIFY_MSG;
                            // Listeners match the stream by the tag's hashCode, so they must build
                            // the same tag string.
                            message.arg1 = ftag.hashCode();
                            NativeHandler.getInstance().sendMessage(message);
                        }
                        pipedStreamItem.lastFrameTimeMs = packet.getTimeStamp();
                        // The offer runs inside the log argument, so removing this log line would
                        // also stop frames from being queued; the queue is unbounded and offer
                        // returns true.
                        HSLog.d("pipe stream debug writeFrame ftag = " + ftag + " offer packet ret = " + pipedStreamItem.framePacketQueue.offer(packet));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Ignored when no item is registered under the tag, in which case getDuration returns 0.
     */
    public void setDuration(String ftag, int duration) {
        PipedStreamItem pipedStreamItem = this.frameQueueMap.get(ftag);
        if (pipedStreamItem != null) {
            pipedStreamItem.setDuration(duration);
        }
    }
    
    public int getDuration(String ftag) {
        PipedStreamItem pipedStreamItem = this.frameQueueMap.get(ftag);
        if (pipedStreamItem != null) {
            return pipedStreamItem.getDuration();
        }
        return 0;
    }
    
    public static FrameQueue getInstance() {
        return ourInstance;
    }
    
    /**
     * Inner, non-static class, so each item holds a reference to the FrameQueue instance.
     */
    class PipedStreamItem {
        private static final int HANDLE_FRAME_MSG = 246;
        /**
         * Volatile because the writing thread and the consuming thread both read and write these
         * fields.
         */
        private volatile boolean isFirstFrame = true;
        private volatile Queue<FramePacket> framePacketQueue = new ConcurrentLinkedQueue();
        private volatile boolean isAlive = false;
        private long readSize;
        private long lastFrameTimeMs;
        private final boolean isLive;
        /**
         * Cleared on destroy; nothing in this class fills it.
         */
        private final Map<Long, Integer> timeList = new ConcurrentHashMap();
        private int duration = 0;
        
        public PipedStreamItem(boolean isLive) {
            this.isLive = isLive;
            this.isAlive = true;
        }
        
        /**
         * Runs once and later calls return early. It does not remove the item from the map, but
         * writeFrame skips items that are not alive, so no further frames are queued.
         */
        public void destroy() {
            if (!this.isAlive) {
                return;
            }
            this.isAlive = false;
            this.timeList.clear();
            this.framePacketQueue.clear();
        }
        
        public int getDuration() {
            return this.duration;
        }
        
        public Queue<FramePacket> getFramePacketQueue() {
            return this.framePacketQueue;
        }
        
        public long getLastFrameTimeMs() {
            return this.lastFrameTimeMs;
        }
        
        public Map<Long, Integer> getTimeList() {
            return this.timeList;
        }
        
        public boolean isAlive() {
            return this.isAlive;
        }
        
        public void setDuration(int duration) {
            this.duration = duration;
        }
        
        public void setFirstFrame(boolean firstFrame) {
            this.isFirstFrame = firstFrame;
        }
    }
    
    /**
     * Created eagerly during class initialization, so getInstance never returns null.
     */
    private static final FrameQueue ourInstance = new FrameQueue();
}
