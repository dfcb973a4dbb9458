/*
 * Decodes the stepper's hello reply into a string map keyed "type", "id", "weight", "mac" and
 * "battery", then passes it to the listener; StepperModel reads "id" and "weight" from it to
 * decide whether to sync time or start a session. receive copies the packet into a ByteBuffer, and
 * five record steps each fetch their byte range by name from the Instruct layout and convert it
 * with the Instruct helpers. Each step catches its own failure, so a missing or out-of-range field
 * only drops that key while the listener is still called. The result map is a field kept across
 * packets and is not cleared between them.
 */
package com.zaltarex.connect.bluetooth.device.stepper;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * <p> 与蓝牙设备打招呼指令解析器</p>
 */
public class SayHelloInstructParser extends InstructParser {

    private final static String SONG_TAG = SayHelloInstructParser.class.getName();

    // 解析结果
    Map<String, String> result = new HashMap<String, String>();

    public SayHelloInstructParser(Instruct instruct, Parser.ParserListener listener) {
        super(instruct, listener);
    }

    @Override
    public void receive(byte[] source) {
        ByteBuffer buffer = ByteBuffer.allocate(source.length);
        buffer.put(source);
        // After flip, the buffer spans exactly the packet bytes starting at zero, which the
        // absolute reads in each step rely on.
        buffer.flip();

        // Each step sets the buffer position itself, so reordering these calls does not change
        // what is read.
        recordType(buffer);
        recordId(buffer);
        recordWeight(buffer);
        recordMac(buffer);
        recordBattery(buffer);
        if (listener != null) {
            // The reported type is the one configured on the Instruct, not the decoded "type"
            // bytes.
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

            // The end index is exclusive, so the array holds bytes from through to minus one;
            // reading past the packet end throws and is caught below.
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
            // At least six bytes are needed; otherwise "id" is not written. Each byte becomes a
            // two-digit decimal part, so bytes 1,2,3,4,5,6 give "010203040506". StepperModel later
            // parses this as a long and checks its first six digits against today's yyMMdd.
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

    // 记录体重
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
            // The raw value is divided by ten, so 655 is reported as "65.5".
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

            String temp = this.instruct.byte2HexString(rsource);
            // The MAC is stored as the hex text from the Instruct helper, unchanged.
            this.result.put("mac", temp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 记录电池电量
    private void recordBattery(ByteBuffer buffer) {
        try {
            Segment segment = this.instruct.get("battery");

            // 当前指令里的数据域
            int from = segment.getFrom();
            int to = segment.getTo();

            byte[] rsource = new byte[to - from];
            buffer.position(from);
            buffer.get(rsource);

            // The battery value is passed on as the plain integer, with no scaling, unlike weight.
            int battery = this.instruct.bytesToInt(rsource);
            this.result.put("battery", String.valueOf(battery));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
