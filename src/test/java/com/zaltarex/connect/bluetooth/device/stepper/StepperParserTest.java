package com.zaltarex.connect.bluetooth.device.stepper;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The stepper's notifications go through the parser the app builds from its descriptor asset. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StepperParserTest {
    private Parser parser;
    private final List<String> types = new ArrayList<String>();
    private final List<Map<String, String>> results = new ArrayList<Map<String, String>>();

    @Before
    public void setUp() {
        parser = ParserFactory.createDefaultParser(RuntimeEnvironment.getApplication());
        assertNotNull(parser);
        parser.setParserListener(new Parser.ParserListener() {
            @Override
            public void success(String type, Map<String, String> result) {
                types.add(type);
                results.add(new HashMap<String, String>(result));
            }
        });
    }

    /** Instant-data reply to 'D': id (yy MM dd HH mm ss), weight x10, seconds, steps, low byte first. */
    private static byte[] instantFrame(int step, int lastByte) {
        return new byte[]{(byte) 0xAA, 'D', 24, 5, 10, 8, 30, 0,
                (byte) 0x8F, 0x02, 0x2C, 0x01,
                (byte) step, (byte) (step >> 8), (byte) (step >> 16), (byte) (step >> 24),
                (byte) 0xAF, (byte) 0xFA, (byte) lastByte};
    }

    @Test
    public void instantFrameGivesStepCount() {
        parser.receive(2, instantFrame(1234, 0x04));

        assertEquals(1, results.size());
        assertEquals(Descriptor.Type.INSTANT, types.get(0));
        Map<String, String> result = results.get(0);
        assertEquals("1234", result.get("step"));
        assertEquals("300", result.get("time"));
        assertEquals("65.5", result.get("weight"));
        assertEquals("240510083000", result.get("id"));
    }

    @Test
    public void frameWithoutEndMarkerIsRejected() {
        parser.receive(2, instantFrame(1234, 0x05));

        assertTrue(results.isEmpty());
    }
}
