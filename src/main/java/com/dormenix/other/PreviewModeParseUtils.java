package com.dormenix.other;

/**
 * 能力值解析: bit i of the capability the device reports offers mode i of MODES (resolution, fps, bitrate in kbps);
 * type 0 is the live video, type 1 the recording, which has twice the bitrate.
 */
public class PreviewModeParseUtils {
    // resolution 0: 640 x 360, 1: 1280 x 720, 2: 1920 x 1080
    static final int[][] MODES = {{0, 30, 1000}, {1, 25, 2000}, {1, 30, 2000}, {2, 25, 4000}, {2, 30, 4000}};
    static final String[] RESOLUTIONS = {"640 x 360", "1280 x 720", "1920 x 1080"};

    private int[][] showModes = new int[0][];
    private String[] showArray;

    public void parseCapability(int capability, int type) {
        showModes = new int[MODES.length][];
        showArray = new String[MODES.length];
        int n = 0;
        for (int i = 0; i < MODES.length; i++) {
            if ((capability & (1 << i)) != 0) {
                showModes[n] = new int[]{MODES[i][0], MODES[i][1], MODES[i][2] << type};
                showArray[n] = RESOLUTIONS[MODES[i][0]] + " " + MODES[i][1] + "fps " + showModes[n][2] + "kbps";
                n++;
            }
        }
        if (n == 0) {
            showArray = null;
        }
    }

    public int getShowArrayPosition(int resolution, int fps, int bitrate) {
        for (int i = 0; i < showModes.length && showModes[i] != null; i++) {
            if (showModes[i][0] == resolution && showModes[i][1] == fps && showModes[i][2] == bitrate) {
                return i;
            }
        }
        return 0;
    }

    public String[] getShowArray() {
        return showArray;
    }

    public int getResolution(int position) {
        return showModes[position][0];
    }

    public int getFPS(int position) {
        return showModes[position][1];
    }

    public int getBitrate(int position) {
        return showModes[position][2];
    }
}
