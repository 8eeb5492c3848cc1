/*
 * Groups fixed lookup data for a device: an ascending 254-entry level table from 0.1 to 100.0, two
 * 16-entry string label tables, a default 8-byte payload and integer mode constants. The two
 * static accessors read the level table and the first label table by index. They clamp any
 * out-of-range index to the nearest end instead of throwing.
 */
package app.device;

import java.util.List;

import app.util.ListUtils;

public class ColorTempTable {
    
    // 0xE0, 0x02, 其余为 0x00
    public static final byte[] defaultPayload = {(byte)0xE0, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    
    // 各等级对应的数值（254 级）
    private static final List<Double> levelTable = ListUtils.listOf(
        0.1, 0.103, 0.106, 0.109, 0.112, 0.115, 0.118, 0.121,
        0.124, 0.128, 0.131, 0.135, 0.139, 0.143, 0.147, 0.151,
        0.155, 0.159, 0.163, 0.168, 0.173, 0.177, 0.182, 0.187,
        0.193, 0.198, 0.203, 0.209, 0.215, 0.221, 0.227, 0.233,
        0.24, 0.246, 0.253, 0.26, 0.267, 0.275, 0.282, 0.29,
        0.298, 0.306, 0.315, 0.324, 0.332, 0.342, 0.351, 0.361,
        0.371, 0.381, 0.392, 0.402, 0.414, 0.425, 0.437, 0.449,
        0.461, 0.474, 0.487, 0.501, 0.515, 0.529, 0.543, 0.559,
        0.574, 0.59, 0.606, 0.623, 0.64, 0.658, 0.676, 0.695,
        0.714, 0.734, 0.754, 0.775, 0.796, 0.819, 0.841, 0.864,
        0.888, 0.913, 0.938, 0.964, 0.991, 1.018, 1.047, 1.076,
        1.105, 1.136, 1.167, 1.2, 1.233, 1.267, 1.302, 1.338,
        1.375, 1.413, 1.452, 1.492, 1.534, 1.576, 1.62, 1.665,
        1.711, 1.758, 1.807, 1.857, 1.908, 1.961, 2.015, 2.071,
        2.128, 2.187, 2.248, 2.31, 2.374, 2.44, 2.507, 2.577,
        2.648, 2.721, 2.797, 2.874, 2.954, 3.035, 3.119, 3.206,
        3.294, 3.386, 3.479, 3.576, 3.675, 3.776, 3.881, 3.988,
        4.099, 4.212, 4.329, 4.449, 4.572, 4.698, 4.828, 4.962,
        5.099, 5.24, 5.385, 5.535, 5.688, 5.845, 6.007, 6.173,
        6.344, 6.52, 6.7, 6.886, 7.076, 7.272, 7.473, 7.68,
        7.893, 8.111, 8.336, 8.567, 8.804, 9.047, 9.298, 9.555,
        9.82, 10.091, 10.371, 10.658, 10.953, 11.256, 11.568, 11.888,
        12.217, 12.555, 12.902, 13.26, 13.627, 14.004, 14.391, 14.79,
        15.199, 15.62, 16.052, 16.496, 16.953, 17.422, 17.905,  18.4,
        18.909, 19.433, 19.971, 20.524, 21.092,  21.675, 22.275, 22.892,
        23.526,  24.177, 24.846, 25.534, 26.241, 26.967, 27.713, 28.48,
        29.269, 30.079, 30.911,  31.767, 32.646, 33.55, 34.479, 35.433,
        36.414,  37.422, 38.457, 39.522, 40.616, 41.74, 42.895, 44.083,
        45.303, 46.557, 47.846,  49.17, 50.531, 51.93, 53.367, 54.844,
        56.362,  57.922, 59.526, 61.173, 62.866, 64.607, 66.395, 68.233,
        70.121, 72.062,  74.057, 76.107, 78.213, 80.378, 82.603, 84.889,
        87.239, 89.654,  92.135, 94.686, 97.307, 100.0);
    /**
     * Sixteen display labels read through labelAt. Index 0 is a text entry and indices 1 to 15
     * hold numeric strings, so the usable index range is 0 to 15.
     */
    private static final List<String> labelTable = ListUtils.listOf(
        "无渐变",
        "0.7", "1.0", "1.4", "2.0", "2.8", "4.0", "5.7",
        "8.0", "11.3", "16.0",
        "22.6", "32.0", "45.3", "64.0", "90.5");
    /**
     * Has the same 16-entry layout as labelTable: a text entry at index 0 followed by 15 numeric
     * strings.
     */
    private static final List<String> altLabelTable = ListUtils.listOf(
        "不适用",
        "358", "253", "179", "127", "89.4", "63.3", "44.7",
        "31.6", "22.4", "15.8",
        "11.2", "7.9", "5.6", "4", "2.8");
    public static final Integer DEFAULT_MODE = 0;
    public static final Integer MODE_ONE = 1;
    public static final Integer MODE_TWO = 2;
    
    /**
     * These aliases refer to the same Integer objects as DEFAULT_MODE and MODE_ONE, so they hold 0
     * and 1. There is no alias for MODE_TWO.
     */
    public static final Integer ALT_DEFAULT_MODE = DEFAULT_MODE;
    public static final Integer ALT_MODE_ONE = MODE_ONE;
    
    /**
     * Clamps the index instead of throwing. labelAt(-3) returns the entry at 0, and labelAt(20)
     * returns "90.5", the last of the 16 entries.
     */
    public static String labelAt(int index) {
        if (index < 0) {
            index = 0;
        }
        if (index >= labelTable.size()) {
            index = labelTable.size() - 1;
        }
        return labelTable.get(index);
    }
    
    /**
     * Clamps like labelAt, but against the 254-entry level table, so indices run 0 to 253.
     * levelAt(0) is 0.1, and levelAt(253) and levelAt(500) both return 100.0.
     */
    public static Double levelAt(int index) {
        if (index < 0) {
            index = 0;
        }
        if (index >= levelTable.size()) {
            index = levelTable.size() - 1;
        }
        return levelTable.get(index);
    }
    
}
