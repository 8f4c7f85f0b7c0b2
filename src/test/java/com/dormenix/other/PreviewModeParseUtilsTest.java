package com.dormenix.other;

import org.junit.Test;

import static org.junit.Assert.*;

public class PreviewModeParseUtilsTest {

    @Test
    public void theOfferedModesAreListedInOrderAndMapBack() {
        PreviewModeParseUtils modes = new PreviewModeParseUtils();
        // Bits 2 and 4 are set. Only those two modes are listed, lowest bit first, and the array
        // is padded with null to five entries.
        modes.parseCapability(0b10100, 1);
        assertArrayEquals(new String[]{"1280 x 720 30fps 4000kbps", "1920 x 1080 30fps 8000kbps", null, null, null}, modes.getShowArray());
        assertEquals(1, modes.getShowArrayPosition(2, 30, 8000));
        assertEquals(2, modes.getResolution(1));
        assertEquals(30, modes.getFPS(1));
        assertEquals(8000, modes.getBitrate(1));

        modes.parseCapability(0b1, 0);
        assertEquals("640 x 360 30fps 1000kbps", modes.getShowArray()[0]);
        assertEquals(0, modes.getShowArrayPosition(0, 30, 1000));
    }

    @Test
    public void aModeNotOfferedFallsToTheFirstAndNoModeGivesNoList() {
        PreviewModeParseUtils modes = new PreviewModeParseUtils();
        modes.parseCapability(0b11000, 0);
        // A mode the mask does not offer maps to position 0.
        assertEquals(0, modes.getShowArrayPosition(1, 25, 2000));
        modes.parseCapability(0, 0);
        // An empty mask gives a null array, not an empty one.
        assertNull(modes.getShowArray());
    }
}
