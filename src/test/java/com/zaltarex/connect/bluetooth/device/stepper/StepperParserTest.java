/*
 * Feeds raw notification bytes to the parser that ParserFactory builds and records what its
 * listener receives. An empty record means no frame was accepted; in the second test each expected
 * string joins a frame's reported type with its "step" value.
 */
package com.zaltarex.connect.bluetooth.device.stepper;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The parser the app builds from its descriptor asset refuses a frame without its end marker and splits frames that arrive together (good frames: BluetoothDevicesTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StepperParserTest {

    @Test
    public void frameWithoutEndMarkerIsRejected() {
        Parser parser = ParserFactory.createDefaultParser(RuntimeEnvironment.getApplication());
        // The list is final so the anonymous listener can add to it.
        final List<String> parsed = new ArrayList<String>();
        parser.setParserListener(new Parser.ParserListener() {
            @Override
            public void success(String type, Map<String, String> result) {
                parsed.add(type);
            }
        });
        // instant data ('D'): id (yy MM dd HH mm ss), weight x10, seconds, steps, then AF FA and 05 for 04
        parser.receive(2, new byte[]{(byte) 0xAA, 'D', 24, 5, 10, 8, 30, 0, (byte) 0x8F, 0x02, 0x2C, 0x01,
                (byte) 0xD2, 0x04, 0, 0, (byte) 0xAF, (byte) 0xFA, 0x05});

        // The listener is never called for this frame.
        assertTrue(parsed.isEmpty());
    }

    @Test
    public void twoFramesInOneNotificationAreBothParsed() {
        Parser parser = ParserFactory.createDefaultParser(RuntimeEnvironment.getApplication());
        final List<String> parsed = new ArrayList<String>();
        parser.setParserListener(new Parser.ParserListener() {
            @Override
            public void success(String type, Map<String, String> result) {
                // The time-sync reply has no "step" entry, so it records null.
                parsed.add(type + ":" + result.get("step"));
            }
        });
        // time-sync reply ('T', "OK") and instant data ('D', 1234 steps), each ending AF FA 04
        parser.receive(2, new byte[]{(byte) 0xAA, 'T', 'O', 'K', (byte) 0xAF, (byte) 0xFA, 0x04,
                (byte) 0xAA, 'D', 24, 5, 10, 8, 30, 0, (byte) 0x8F, 0x02, 0x2C, 0x01,
                (byte) 0xD2, 0x04, 0, 0, (byte) 0xAF, (byte) 0xFA, 0x04});

        // The order follows the bytes. The types 54 and 44 are the type bytes 'T' and 'D' in hex,
        // and the step bytes D2 04, read low byte first, make 0x04D2 = 1234.
        assertEquals(Arrays.asList("54:null", "44:1234"), parsed);
    }
}
