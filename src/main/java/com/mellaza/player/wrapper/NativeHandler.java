/*
 * Process-wide message bus for player events. Producers post Messages with one of the codes below
 * through sendMessage or sendMessageDelay, which queue them on a dedicated HandlerThread. On that
 * thread each message is copied and handed to every registered NativeMsgListener. notifyMessage
 * instead delivers at once on the caller's thread and recycles the message afterwards.
 */
package com.mellaza.player.wrapper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeHandler {
    //通知消息
    public final static int NOTIFICATION_MSG = 0x01;
    //帧数据消息
    public final static int FRAME_PACKET_MSG = 0x02;
    //播放结束消息
    public final static int CLOSE_MSG = 0x05;
    //播放时间
    public final static int PLAY_TIME_MSG = 0x04;
    //跳转请求
    public final static int SEEK_REQUEST_MSG = 0x03;
    
    /**
     * Posted by FrameQueue with arg1 set to the hashCode of the stream tag.
     */
    public final static int FRAME_NOTIFY_MSG = 0x06;
    
    public final static int CLOSED_NOTIFY_MSG = 0x07;
    
    public final static int RATE_CHANGED_NOTIFY_MSG = 0x08;
    
    //请求修改音频播放倍率
    public final static int IPC_AUDIO_SAMPLE_RATE_REQUEST_MSG = 0x09;
    
    //响应请求
    public final static int IPC_AUDIO_SAMPLE_RATE_RESPONSE_MSG = 0x0A;
    
    //播放音频倍率
    public final static int PLAYBACK_RATE_MSG = 0x0B;
    
    /**
     * Copy-on-write, so listeners can be added or removed while a dispatch loop is iterating.
     */
    private List<NativeMsgListener> listeners = new CopyOnWriteArrayList();
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private HandlerThread handlerThread = new HandlerThread("HsPlayerMsgThread");
    private final Handler handler;
    
    private NativeHandler() {
        // The thread must be started before getLooper is called, or there is no looper to bind the
        // handler to.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (listeners != null && listeners.size() > 0) {
                    // The Looper recycles msg once handleMessage returns, so listeners get a copy;
                    // all listeners share that one copy, so a change one listener makes is seen by
                    // the rest.
                    Message copy = Message.obtain(msg);
                    for (NativeMsgListener listener : listeners) {
                        if (listener != null) {
                            listener.onHandleMsg(copy);
                        }
                    }
                }
            }
        };
    }
    
    /**
     * Returns at once; listeners run later on HsPlayerMsgThread, in posting order.
     */
    public void sendMessage(Message message) {
        if (handler != null) handler.sendMessage(message);
    }
    
    public void sendMessageDelay(Message message, long delayMillis) {
        if (handler != null) handler.sendMessageDelayed(message, delayMillis);
    }
    
    /**
     * 向监听者分发消息
     */
    public void notifyMessage(Message msg) {
        // Listeners run synchronously on the calling thread and the message is recycled
        // afterwards, so a listener must not keep it or post it.
        if (msg != null) {
            for (NativeMsgListener listener : listeners) {
                if (listener != null) {
                    listener.onHandleMsg(msg);
                }
            }
            msg.recycle();
        }
    }
    
    /**
     * 添加消息监听
     *
     * @param listener
     */
    public void addHandleMsgListener(NativeMsgListener listener) {
        // Duplicates are ignored, so a listener is called once per message.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    /**
     * 移除消息监听
     *
     * @param listener
     */
    public void removeHandleMsgListener(NativeMsgListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
    
    private static final NativeHandler ourInstance = new NativeHandler();
    
    public static NativeHandler getInstance() {
        return ourInstance;
    }
    
    public Handler getHandler() {
        return handler;
    }
    
    public interface NativeMsgListener {
        /**
         * 通知广播
         *
         * @param message
         */
        public void onHandleMsg(Message message);
    }
}
