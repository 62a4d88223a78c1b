/*
 * Plain holder for one media frame received from a device channel: its frame type, encoding,
 * timestamp, frame rate, header buffers and payload. FrameQueue routes each packet by its device
 * id and channel.
 */
package com.mellaza.player.wrapper;

public class FramePacket {
    // 设备ID
    private String deviceId;
    // 通道号
    private int channel;
    // 帧类型
    private int frameType;
    // 编码类型
    private int encodeType;
    // 时间戳
    private long timeStamp;
    // 帧率
    private int framerate;
    // 头buf
    private byte[] headBuf;
    // 自定义
    private byte[] customHeadBuf;
    // 数据
    private byte[] bytes;
    
    @Override
    public String toString() {
        // The payload array must be set before this is called, because its length is read directly
        // and a null array throws NullPointerException; the header buffers are left out of the
        // text.
        return "FramePacket{deviceId='" + deviceId + "', channel=" + channel + ", frameType=" + frameType + ", encodeType=" + encodeType + ", timeStamp=" + timeStamp + ", framerate=" + framerate + ", bytes.length=" + bytes.length + '}';
    }
    
    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this packet.
     */
    public byte[] getBytes() {
        return bytes;
    }
    
    /**
     * Together with the device id this forms the FrameQueue routing key; channel 255 is routed to
     * the single key "255" whatever the device.
     */
    public int getChannel() {
        return channel;
    }
    
    public byte[] getCustomHeadBuf() {
        return customHeadBuf;
    }
    
    public String getDeviceId() {
        return deviceId;
    }
    
    public int getEncodeType() {
        return encodeType;
    }
    
    public int getFrameType() {
        return frameType;
    }
    
    public int getFramerate() {
        return framerate;
    }
    
    public byte[] getHeadBuf() {
        return headBuf;
    }
    
    public long getTimeStamp() {
        return timeStamp;
    }
    
    /**
     * Keeps the caller's array reference without copying it.
     */
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
    
    public void setChannel(int channel) {
        this.channel = channel;
    }
    
    public void setCustomHeadBuf(byte[] customHeadBuf) {
        this.customHeadBuf = customHeadBuf;
    }
    
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    
    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }
    
    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }
    
    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }
    
    public void setHeadBuf(byte[] headBuf) {
        this.headBuf = headBuf;
    }
    
    /**
     * FrameQueue.writeFrame copies this value into the stream item's lastFrameTimeMs.
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
