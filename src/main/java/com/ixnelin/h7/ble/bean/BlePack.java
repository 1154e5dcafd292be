/*
 * Builds and parses fixed 20-byte BLE frames laid out as head byte, data-length byte, message
 * byte, then data. Outgoing frames are padded with 0xff up to 20 bytes. parsePack reads the same
 * layout back into the public fields.
 */
package com.ixnelin.h7.ble.bean;

import com.ixnelin.h7.common.bean.BaseBean;

import java.nio.ByteBuffer;

/**
 * ble 数据包
 */
public class BlePack extends BaseBean {
    public byte head = (byte) 0xaa;//包头。固定位0xaa
    public byte length;//数据长度，最长17
    public byte msg;//指令消息
    public byte[] data;//数据

    public BlePack() {
        length = 2;
    }

    /**
     * 解析包
     */
    public void parsePack(byte[] rev) {
        ByteBuffer buffer = ByteBuffer.wrap(rev);
        head = buffer.get();//包头。固定位0xaa
        length = buffer.get();//数据长度，最长17
        msg = buffer.get();//指令消息
        // A 20-byte frame leaves 17 bytes after the 3 header bytes, so a larger declared length is
        // capped at 17.
        if (length > 17) {
            data = new byte[17];
        } else {
            data = new byte[length];//数据
        }

        // rev must hold at least 3 + data.length bytes, or ByteBuffer throws
        // BufferUnderflowException.
        buffer.get(data);// data 数据
    }

    private static final int FULL_LENGTH = 20;

    /**
     * 获取构造好的包内容
     *
     * @return 返回20个字节 不足部分填充0xff
     */
    public static byte[] buildPack(byte msg) {
        return buildPack(msg, null);
    }

    public static byte[] buildPack(byte msg, byte data[]) {
        ByteBuffer buffer = ByteBuffer.allocate(FULL_LENGTH);
        buffer.put((byte) 0xaa);
        if (data != null) {
            // The declared length always equals the real data size here; null data is sent as a
            // length of 0 with no payload.
            buffer.put((byte) data.length);//数据长度
        } else {
            buffer.put((byte) 0);//数据长度
        }
        buffer.put(msg);//指令
        if (data != null) {
            // data may hold at most 17 bytes; more overflows the 20-byte buffer and ByteBuffer
            // throws BufferOverflowException.
            buffer.put(data);
        }
        int pos = buffer.position();
        int size = buffer.limit();
        // Fills the rest with 0xff. For example, 5 data bytes leave position 8, so 12 padding
        // bytes are written.
        for (int i = pos; i < size; i++) {
            buffer.put((byte) 0xff);
        }
        return buffer.array();
    }

    /**
     * 获取构造好的包内容
     *
     * @param msg    msg
     * @param data   数据
     * @param length 数据长度
     * @return 返回20个字节 不足部分填充0xff
     */
    public static byte[] buildPack(byte msg, byte data[], byte length) {
        ByteBuffer buffer = ByteBuffer.allocate(FULL_LENGTH);
        buffer.put((byte) 0xaa);
        // The length byte is taken from the caller as given, so it can differ from the number of
        // data bytes actually written.
        buffer.put(length);//数据长度
        buffer.put(msg);//指令
        if (data != null) {
            buffer.put(data);
        }
        int pos = buffer.position();
        int size = buffer.limit();
        for (int i = pos; i < size; i++) {
            buffer.put((byte) 0xff);
        }
        return buffer.array();
    }
}
