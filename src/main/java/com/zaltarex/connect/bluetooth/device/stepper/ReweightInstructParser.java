/*
 * Decodes one response packet from the stepper into a string map keyed "type", "id", "weight" and
 * "mac", then passes it to the listener. receive copies the bytes into a ByteBuffer and runs four
 * record steps. Each step looks up its byte range by name in the shared Instruct layout, reads
 * that range at an absolute position, and converts it with the Instruct helpers. Each step catches
 * its own exceptions, so a bad or short packet leaves out only that key, and the listener is still
 * called with the keys that were filled. The map is a field that is reused across packets and
 * never cleared.
 */
package com.zaltarex.connect.bluetooth.device.stepper;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * <p> 反馈体重指令解析器</p>
 */
public class ReweightInstructParser extends InstructParser {

    private final static String SONG_TAG = ReweightInstructParser.class.getName();

    // 解析结果
    Map<String, String> result = new HashMap<String, String>();

    public ReweightInstructParser(Instruct instruct, Parser.ParserListener listener) {
        super(instruct, listener);
    }

    @Override
    public void receive(byte[] source) {
        ByteBuffer buffer = ByteBuffer.allocate(source.length);
        buffer.put(source);
        // flip sets the limit to the packet length and the position to zero, so the absolute
        // position() calls below stay inside the copied bytes. A segment that reaches past the end
        // makes get throw, and that step's catch handles it.
        buffer.flip();

        recordType(buffer);
        recordId(buffer);
        recordWeight(buffer);
        // 记录Mac
        recordMac(buffer);

        if (listener != null) {
            // The type reported comes from the Instruct this parser was built with, not from the
            // decoded "type" field.
            listener.success(instruct.getType(), result);
        }
    }

    // 记录类型
    private void recordType(ByteBuffer buffer) {
        try {
            Segment segment = this.instruct.get("type");

            // 当前指令里的数据域
            int from = segment.getFrom();
            int to = segment.getTo();

            // The end index is exclusive: a segment from 2 to 8 reads six bytes, positions 2
            // through 7.
            byte[] rsource = new byte[to - from];
            buffer.position(from);
            buffer.get(rsource);

            String temp = this.instruct.byte2HexString(rsource);
            this.result.put("type", temp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 记录ID
    private void recordId(ByteBuffer buffer) {
        try {
            Segment segment = this.instruct.get("id");

            // 当前指令里的数据域
            int from = segment.getFrom();
            int to = segment.getTo();

            byte[] rsource = new byte[to - from];
            buffer.position(from);
            buffer.get(rsource);
            // With fewer than six bytes, "id" is left out of the map. Each of the first six bytes
            // is converted on its own and zero-padded to two digits, so byte values 1,2,3,4,5,6
            // give "010203040506". A value above 99 makes that part wider, and any bytes after the
            // sixth are ignored.
            if (rsource.length >= 6) {
                int index = 0;
                // 年
                byte[] ybyte = new byte[]{rsource[index++]};
                int year = this.instruct.bytesToInt(ybyte);

                // 月
                byte[] mbyte = new byte[]{rsource[index++]};
                int month = this.instruct.bytesToInt(mbyte);

                // 日
                byte[] dbyte = new byte[]{rsource[index++]};
                int day = this.instruct.bytesToInt(dbyte);

                // 时
                byte[] hbyte = new byte[]{rsource[index++]};
                int hour = this.instruct.bytesToInt(hbyte);

                // 分
                byte[] minbyte = new byte[]{rsource[index++]};
                int minute = this.instruct.bytesToInt(minbyte);

                // 秒
                byte[] sbyte = new byte[]{rsource[index++]};
                int second = this.instruct.bytesToInt(sbyte);

                StringBuffer sb = new StringBuffer();
                sb.append(String.format("%02d", year));
                sb.append(String.format("%02d", month));
                sb.append(String.format("%02d", day));
                sb.append(String.format("%02d", hour));
                sb.append(String.format("%02d", minute));
                sb.append(String.format("%02d", second));

                this.result.put("id", sb.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 记录体重数据
    private void recordWeight(ByteBuffer buffer) {
        try {
            Segment segment = this.instruct.get("weight");

            // 当前指令里的数据域
            int from = segment.getFrom();
            int to = segment.getTo();

            byte[] rsource = new byte[to - from];
            buffer.position(from);
            buffer.get(rsource);

            int weight = this.instruct.bytesToInt(rsource);
            // The raw integer is divided by ten and stored as a float string, so a raw 655 becomes
            // "65.5" and 600 becomes "60.0".
            this.result.put("weight", String.valueOf(weight * 1.0f / 10));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 记录Mac
    private void recordMac(ByteBuffer buffer) {
        try {
            Segment segment = this.instruct.get("mac");

            // 当前指令里的数据域
            int from = segment.getFrom();
            int to = segment.getTo();

            byte[] rsource = new byte[to - from];
            buffer.position(from);
            buffer.get(rsource);

            // The MAC is kept as the hex string produced by the Instruct helper; no separators are
            // added here.
            String temp = this.instruct.byte2HexString(rsource);
            this.result.put("mac", temp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
