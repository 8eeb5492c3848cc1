package app.nfc.util;

import static app.nfc.util.DaliParamLayout.*;

import app.device.DaliDeviceType;
import app.device.ParameterKey;
import app.settings.Defaults;
import app.settings.LevelParams;
import app.settings.ParamGroup;
import app.settings.ProfileSettings;
import app.settings.ValueTriplet;
import app.util.BoolMapFactory;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and the class has no fields, so calls share no state beyond the
 * ProfileSettings and arrays passed in. The statically imported DaliParamLayout entries supply
 * each field's code or position through getOffset and its byte length through getSize.
 */
public final class DaliConfigCodec {

    /**
     * Reads tagged 0-10V fields from buf, starting at offset, which parseConfig sets just past the
     * header. Each pass takes one code byte, matches it to a D_10V_* layout, stores the big-endian
     * value in settings, flags the field's ParameterKey and moves past the value. Parsing stops at
     * the end of buf or at the first unrecognised code, keeping whatever was stored before it. An
     * offset of zero or less ends the call at once.
     */
    private static void applyTenVoltPayload(byte[] buf, int offset, ProfileSettings settings) {
        if (buf == null || offset <= 0 || settings == null) {
            return;
        }
        // The toggle map is created and attached when absent so that every field found can be
        // flagged. The encoders and frame builders emit only flagged fields, so a decode followed
        // by an encode writes the same set of fields.
        Map<Integer, Boolean> optionalMap = settings.getToggleMap();
        if (optionalMap == null) {
            optionalMap = BoolMapFactory.newMap();
            settings.setToggleMap(optionalMap);
        }
        while (offset < buf.length) {
            // Masking turns the signed byte into a code from 0 to 255, so a byte that reads as -16
            // compares as 240 against the layout offsets.
            int code = buf[offset] & 0xFF;
            offset += 1;
            int step;
            // In this reader a layout's getOffset serves as the field's tag code rather than a
            // byte position, unlike in the compact readers further down.
            if (D_10V_TARGET_ELECTRICITY.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.TARGET_ELECTRICITY_V10.getIndex());
                step = D_10V_TARGET_ELECTRICITY.getSize();
                // readInt takes four big-endian bytes at offset. The offset only moves past them
                // at the loop end through step, so the read must happen before that addition.
                settings.setScaleLevel(readInt(buf, offset));
            } else if (D_10V_DIMMING_MODE.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.DIMMING_MODE_10V.getIndex());
                step = D_10V_DIMMING_MODE.getSize();
                settings.setHueShift(readInt(buf, offset));
            } else if (D_10V_DIMMING_CURVE.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.DIMMING_CURVE_V10.getIndex());
                step = D_10V_DIMMING_CURVE.getSize();
                settings.setMidLevel(readInt(buf, offset));
            } else if (D_10V_GRADIENT_TIME.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.GRADIENT_TIME_10V.getIndex());
                step = D_10V_GRADIENT_TIME.getSize();
                settings.setCyanLevel(readInt(buf, offset));
            } else if (D_10V_TURNOFF_VOLTAGE.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.TURNOFF_VOLTAGE_10V.getIndex());
                step = D_10V_TURNOFF_VOLTAGE.getSize();
                settings.setMagentaLevel(readInt(buf, offset));
            } else if (D_10V_CLO_OPEN.getOffset() == code) {
                // The open field and the parameter list both flag the same CLO_V10 key, so the
                // encoder writes the two together whenever either was seen.
                markPresent(optionalMap, ParameterKey.CLO_V10.getIndex());
                step = D_10V_CLO_OPEN.getSize();
                // A ParamGroup is created on demand because either CLO code may arrive first, and
                // both codes write into the same group.
                if (settings.getParamGroup() == null) {
                    settings.setParamGroup(new ParamGroup());
                }
                settings.getParamGroup().setGroupId(readInt(buf, offset));
            } else if (D_10V_CLO_PARAM.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.CLO_V10.getIndex());
                // step is 0 because the entry loop below moves offset itself. Each entry has four
                // bytes: third, first, then a big-endian 16-bit second. One byte is skipped
                // between entries but none after the last, so n entries consume 5n - 1 bytes; for
                // n = 3 that is 14.
                step = 0;
                if (settings.getParamGroup() == null) {
                    settings.setParamGroup(new ParamGroup());
                }
                ParamGroup paramGroup = settings.getParamGroup();
                List<ValueTriplet> tripletList = new ArrayList<>();
                // The skipped byte is where the encoders put the next entry's own code byte. The
                // first entry's code was already taken as code above.
                for (int i = 0; i < CLO_PARAM_COUNT.getSize(); i++) {
                    ValueTriplet triplet = new ValueTriplet();
                    triplet.setThird(readByte(buf, offset) & 0xFF);
                    offset += 1;
                    triplet.setFirst(readByte(buf, offset) & 0xFF);
                    offset += 1;
                    triplet.setSecond(readShort(buf, offset) & 0xFFFF);
                    offset += 2;
                    tripletList.add(triplet);
                    // skip the separator byte between entries
                    if (i + 1 < CLO_PARAM_COUNT.getSize()) {
                        offset += 1;
                    }
                }
                // The list is rebuilt from scratch, so setEntries replaces any entries the group
                // already held instead of appending to them.
                paramGroup.setEntries(tripletList);
                settings.setParamGroup(paramGroup);
            } else {
                // An unknown code ends the whole call and the bytes after it are not examined. The
                // settings keep all values and flags stored up to that point.
                return;
            }
            // Only the value is skipped here, because the code byte was already passed when it was
            // read at the top of the loop.
            offset += step;
        }
    }

    /**
     * Reads tagged DT6 fields the same way as the 0-10V reader, starting from the offset
     * parseConfig gives. Several codes share one key: both brightness limits flag
     * BRIGHTNESS_MIN_MAX, and all four gradient codes flag GRADIENT_RATE_TIME. This mirrors
     * encodeDt6Bytes, which writes each such group in full once its key is set.
     */
    private static void applyDt6Payload(byte[] buf, int offset, ProfileSettings settings) {
        if (buf == null || offset <= 0 || settings == null) {
            return;
        }
        Map<Integer, Boolean> optionalMap = settings.getToggleMap();
        if (optionalMap == null) {
            optionalMap = BoolMapFactory.newMap();
            settings.setToggleMap(optionalMap);
        }
        while (offset < buf.length) {
            int code = buf[offset] & 0xFF;
            offset += 1;
            int step;
            if (DT6_TARGET_ELECTRICITY.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.TARGET_ELECTRICITY.getIndex());
                step = DT6_TARGET_ELECTRICITY.getSize();
                settings.setScaleLevel(readInt(buf, offset));
            } else if (DT6_DALI_ADDRESS.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.DALI_ADDRESS.getIndex());
                step = DT6_DALI_ADDRESS.getSize();
                // Each code maps to one ProfileSettings property, and the encode side reads the
                // same property back (here getLightLevel). A change to a mapping must therefore be
                // made in the tagged reader, the compact reader, the encoder and the frame builder
                // together.
                settings.setLightLevel(readInt(buf, offset));
            } else if (DT6_DIMMING_CURVE.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.DIMMING_CURVE.getIndex());
                step = DT6_DIMMING_CURVE.getSize();
                settings.setMidLevel(readInt(buf, offset));
            } else if (DT6_BRIGHTNESS_MIN.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.BRIGHTNESS_MIN_MAX.getIndex());
                step = DT6_BRIGHTNESS_MIN.getSize();
                settings.setDarkLevel(readInt(buf, offset));
            } else if (DT6_BRIGHTNESS_MAX.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.BRIGHTNESS_MIN_MAX.getIndex());
                step = DT6_BRIGHTNESS_MAX.getSize();
                settings.setSoftness(readInt(buf, offset));
            } else if (DT6_INIT_BRIGHTNESS.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.INIT_BRIGHTNESS_COLOR_TEMP.getIndex());
                step = DT6_INIT_BRIGHTNESS.getSize();
                settings.setGrain(readInt(buf, offset));
            } else if (DT6_ERROR_BRIGHTNESS.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.ERR_BRIGHTNESS_COLOR_TEMP.getIndex());
                step = DT6_ERROR_BRIGHTNESS.getSize();
                settings.setRedLevel(readInt(buf, offset));
            } else if (DT6_GRADIENT_SPEED.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.GRADIENT_RATE_TIME.getIndex());
                step = DT6_GRADIENT_SPEED.getSize();
                settings.setBlueLevel(readInt(buf, offset));
            } else if (DT6_GRADIENT_TIME.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.GRADIENT_RATE_TIME.getIndex());
                step = DT6_GRADIENT_TIME.getSize();
                settings.setCyanLevel(readInt(buf, offset));
            } else if (DT6_GRADIENT_EXT_TIME.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.GRADIENT_RATE_TIME.getIndex());
                step = DT6_GRADIENT_EXT_TIME.getSize();
                settings.setYellowLevel(readInt(buf, offset));
            } else if (DT6_GRADIENT_EXT_UNIT.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.GRADIENT_RATE_TIME.getIndex());
                step = DT6_GRADIENT_EXT_UNIT.getSize();
                settings.setWarmth(readInt(buf, offset));
            } else if (DT6_GROUP.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.GROUP.getIndex());
                step = DT6_GROUP.getSize();
                settings.setVibrance(readInt(buf, offset));
            } else if (DT6_SCENE.getOffset() == code) {
                // step is 0 because the loop moves offset itself. Each scene entry spans
                // BLOCK_SIZE bytes, and only the byte at +3 is kept as the input level.
                // encodeDt6Bytes writes the level as a big-endian int, so a level of 200 sits
                // there as 00 00 00 C8 and reads back as 200. Levels above 255 lose their upper
                // bytes.
                markPresent(optionalMap, ParameterKey.SCENE.getIndex());
                step = 0;
                // A fresh map replaces the whole curve map, holding SCENE_COUNT entries keyed from
                // 0 and discarding any earlier map.
                Map<Integer, LevelParams> levelParamsMap = new HashMap<>();
                for (int i = 0; i < SCENE_COUNT.getSize(); i++) {
                    LevelParams levelParams = new LevelParams();
                    int level = readByte(buf, offset + 3) & 0xFF;
                    levelParams.setInputLevel(level);
                    offset += BLOCK_SIZE.getSize();
                    levelParamsMap.put(i, levelParams);
                    // skip the separator byte between entries
                    if (i + 1 < SCENE_COUNT.getSize()) {
                        offset += 1;
                    }
                }
                settings.setCurveMap(levelParamsMap);
            } else if (DT6_CLO_OPEN.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.CLO.getIndex());
                step = DT6_CLO_OPEN.getSize();
                if (settings.getParamGroup() == null) {
                    settings.setParamGroup(new ParamGroup());
                }
                settings.getParamGroup().setGroupId(readInt(buf, offset));
            } else if (DT6_CLO_PARAM.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.CLO.getIndex());
                step = 0;
                if (settings.getParamGroup() == null) {
                    settings.setParamGroup(new ParamGroup());
                }
                ParamGroup paramGroup = settings.getParamGroup();
                List<ValueTriplet> tripletList = new ArrayList<>();
                for (int i = 0; i < CLO_PARAM_COUNT.getSize(); i++) {
                    ValueTriplet triplet = new ValueTriplet();
                    triplet.setThird(readByte(buf, offset) & 0xFF);
                    offset += 1;
                    triplet.setFirst(readByte(buf, offset) & 0xFF);
                    offset += 1;
                    triplet.setSecond(readShort(buf, offset) & 0xFFFF);
                    offset += 2;
                    tripletList.add(triplet);
                    // skip the separator byte between entries
                    if (i + 1 < CLO_PARAM_COUNT.getSize()) {
                        offset += 1;
                    }
                }
                paramGroup.setEntries(tripletList);
                settings.setParamGroup(paramGroup);
            } else {
                // The D4i code is tested last, and any code that still matches nothing ends
                // parsing. encodeDt6Bytes writes this code whenever D4I_PARAMETER is flagged.
                if (DT6_DALI_PS.getOffset() != code) {
                    return;
                }
                markPresent(optionalMap, ParameterKey.D4I_PARAMETER.getIndex());
                step = DT6_DALI_PS.getSize();
                settings.setLensMode(readInt(buf, offset));
            }
            offset += step;
        }
    }

    /**
     * Reads tagged DT8 (CCT) fields like the DT6 reader, plus colour fields. Three codes each
     * carry two big-endian 16-bit values in one four-byte value: initial brightness and colour
     * (edge level, grain), error brightness and colour (green level, red level), and the colour
     * range (tint, shadow tone). Scene entries also carry a 16-bit gamma ahead of the input level.
     */
    private static void applyDt8Payload(byte[] buf, int offset, ProfileSettings settings) {
        if (buf == null || offset <= 0 || settings == null) {
            return;
        }
        Map<Integer, Boolean> optionalMap = settings.getToggleMap();
        if (optionalMap == null) {
            optionalMap = BoolMapFactory.newMap();
            settings.setToggleMap(optionalMap);
        }
        while (offset < buf.length) {
            int code = buf[offset] & 0xFF;
            offset += 1;
            int step;
            if (DT8_TARGET_ELECTRICITY.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.TARGET_ELECTRICITY.getIndex());
                step = DT8_TARGET_ELECTRICITY.getSize();
                settings.setScaleLevel(readInt(buf, offset));
            } else if (DT8_DALI_ADDRESS.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.DALI_ADDRESS.getIndex());
                step = DT8_DALI_ADDRESS.getSize();
                settings.setLightLevel(readInt(buf, offset));
            } else if (DT8_DIMMING_CURVE.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.DIMMING_CURVE.getIndex());
                step = DT8_DIMMING_CURVE.getSize();
                settings.setMidLevel(readInt(buf, offset));
            } else if (DT8_BRIGHTNESS_MIN.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.BRIGHTNESS_MIN_MAX.getIndex());
                step = DT8_BRIGHTNESS_MIN.getSize();
                settings.setDarkLevel(readInt(buf, offset));
            } else if (DT8_BRIGHTNESS_MAX.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.BRIGHTNESS_MIN_MAX.getIndex());
                step = DT8_BRIGHTNESS_MAX.getSize();
                settings.setSoftness(readInt(buf, offset));
            } else if (DT8_INIT_BRIGHTNESS_COLOR.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.INIT_BRIGHTNESS_COLOR_TEMP.getIndex());
                // The two 16-bit values are read one after the other and masked to 0..65535. For
                // bytes 01 F4 0F A0, edge level becomes 500 and grain becomes 4000.
                settings.setEdgeLevel(readShort(buf, offset) & 0xFFFF);
                offset += 2;
                settings.setGrain(readShort(buf, offset) & 0xFFFF);
                offset += 2;
                // continue skips the step addition at the loop end, which this branch never
                // assigns, because offset has already moved past both halves.
                continue;
            } else if (DT8_ERROR_BRIGHTNESS_COLOR.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.ERR_BRIGHTNESS_COLOR_TEMP.getIndex());
                settings.setGreenLevel(readShort(buf, offset) & 0xFFFF);
                offset += 2;
                settings.setRedLevel(readShort(buf, offset) & 0xFFFF);
                offset += 2;
                continue;
            } else if (DT8_COLOR_RANGE.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.COLOR_TEMP_RANGE.getIndex());
                // This uses the same two-halves pattern as above, but with step 0 instead of
                // continue. Both ways reach the next code with offset four bytes further on.
                step = 0;
                settings.setTint(readShort(buf, offset) & 0xFFFF);
                offset += 2;
                settings.setShadowTone(readShort(buf, offset) & 0xFFFF);
                offset += 2;
            } else if (DT8_COLOR_STEP.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.COLOR_TEMP_STEP.getIndex());
                step = DT8_COLOR_RANGE.getSize();
                settings.setHighlightTone(readInt(buf, offset));
            } else if (DT8_GRADIENT_SPEED.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.GRADIENT_RATE_TIME.getIndex());
                step = DT8_GRADIENT_SPEED.getSize();
                settings.setBlueLevel(readInt(buf, offset));
            } else if (DT8_GRADIENT_TIME.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.GRADIENT_RATE_TIME.getIndex());
                step = DT8_GRADIENT_TIME.getSize();
                settings.setCyanLevel(readInt(buf, offset));
            } else if (DT8_GRADIENT_EXT_TIME.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.GRADIENT_RATE_TIME.getIndex());
                step = DT8_GRADIENT_EXT_TIME.getSize();
                settings.setYellowLevel(readInt(buf, offset));
            } else if (DT8_GRADIENT_EXT_UNIT.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.GRADIENT_RATE_TIME.getIndex());
                step = DT8_GRADIENT_EXT_UNIT.getSize();
                settings.setWarmth(readInt(buf, offset));
            } else if (DT8_GROUP.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.GROUP.getIndex());
                step = DT8_GROUP.getSize();
                settings.setVibrance(readInt(buf, offset));
            } else if (DT8_SCENE.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.SCENE.getIndex());
                step = 0;
                Map<Integer, LevelParams> levelParamsMap = new HashMap<>();
                for (int i = 0; i < SCENE_COUNT.getSize(); i++) {
                    LevelParams levelParams = new LevelParams();
                    // Each DT8 scene entry is read as gamma in bytes 0 and 1, then byte 2 is
                    // skipped (the encoders write Defaults.DEFAULT_QUALITY there), then the input
                    // level comes from byte 3. One more byte is skipped before the next entry,
                    // which is where the encoders put that entry's code.
                    levelParams.setGamma(readShort(buf, offset) & 0xFFFF);
                    offset += 2;
                    int level = readByte(buf, offset + 1) & 0xFF;
                    levelParams.setInputLevel(level);
                    offset += 2;
                    levelParamsMap.put(i, levelParams);
                    // skip the separator byte between entries
                    if (i + 1 < SCENE_COUNT.getSize()) {
                        offset += 1;
                    }
                }
                settings.setCurveMap(levelParamsMap);
            } else if (DT8_CLO_OPEN.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.CLO.getIndex());
                step = DT8_CLO_OPEN.getSize();
                settings.getParamGroup().setGroupId(readInt(buf, offset));
            } else if (DT8_CLO_PARAM.getOffset() == code) {
                markPresent(optionalMap, ParameterKey.CLO.getIndex());
                step = 0;
                if (settings.getParamGroup() == null) {
                    settings.setParamGroup(new ParamGroup());
                }
                ParamGroup paramGroup = settings.getParamGroup();
                List<ValueTriplet> tripletList = new ArrayList<>();
                for (int i = 0; i < CLO_PARAM_COUNT.getSize(); i++) {
                    ValueTriplet triplet = new ValueTriplet();
                    triplet.setThird(readByte(buf, offset) & 0xFF);
                    offset += 1;
                    triplet.setFirst(readByte(buf, offset) & 0xFF);
                    offset += 1;
                    triplet.setSecond(readShort(buf, offset) & 0xFFFF);
                    offset += 2;
                    tripletList.add(triplet);
                    // skip the separator byte between entries
                    if (i + 1 < CLO_PARAM_COUNT.getSize()) {
                        offset += 1;
                    }
                }
                paramGroup.setEntries(tripletList);
                settings.setParamGroup(paramGroup);
            } else {
                if (DT8_DALI_PS.getOffset() != code) {
                    return;
                }
                markPresent(optionalMap, ParameterKey.D4I_PARAMETER.getIndex());
                step = DT8_DALI_PS.getSize();
                settings.setLensMode(readInt(buf, offset));
            }
            offset += step;
        }
    }

    public static ProfileSettings decodeString(String encoded) {
        if (encoded == null || encoded.length() <= 0 || !encoded.startsWith("dalinfc://")) {
            return null;
        }
        byte[] decoded = encoded.replace("dalinfc://", "")
                .getBytes(StandardCharsets.UTF_8);
        byte[] data = Base64.getDecoder().decode(decoded);
        if (data != null) {
            return parseConfig(data);
        }
        return null;
    }

    /**
     * Only ever stores TRUE, so decoding adds flags and never clears one that was set before. A
     * null map or a negative key is ignored.
     */
    private static void markPresent(Map<Integer, Boolean> optionalMap, int key) {
        if (optionalMap != null && key >= 0) {
            optionalMap.put(key, Boolean.TRUE);
        }
    }

    /**
     * Writes high as bytes offset and offset+1 and low as offset+2 and offset+3, both big-endian.
     * For high 0x0102 and low 0x0304 the four bytes are 01 02 03 04, the order in which the DT8
     * readers and the output-voltage readers take them back.
     */
    private static void writeShortPair(short high, short low, byte[] dest, int offset) {
        writeShort(high, dest, offset);
        writeShort(low, dest, offset + 2);
    }

    /**
     * Writes CLO entry i of the settings' ParamGroup (a new ValueTriplet past the list's end) as
     * third, first, then the 16-bit second: the order the readers take it in.
     */
    private static void writeCloEntry(ProfileSettings settings, int i, byte[] dest, int offset) {
        List<ValueTriplet> entries = settings.getParamGroup().getEntries();
        // A missing entry is written from a newly constructed ValueTriplet, whereas the frame
        // builders fill missing entries from the Defaults constants. The byte stream and the
        // frames can therefore differ when the entry list is short.
        ValueTriplet triplet = i < entries.size() ? entries.get(i) : new ValueTriplet();
        dest[offset] = (byte) (triplet.getThird() & 0xFF);
        dest[offset + 1] = (byte) (triplet.getFirst() & 0xFF);
        writeShort((short) (triplet.getSecond() & 0xFFFF), dest, offset + 2);
    }

    /**
     * Writes the 16-bit value big-endian, so 0xABCD becomes AB at offset and CD at offset+1. A
     * null dest writes nothing, and an offset past length - 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void writeShort(short value, byte[] dest, int offset) {
        if (dest != null) {
            int intValue = value & 0xFFFF;
            int highByte = intValue & 0xFF00;
            int lowByte = intValue & 0xFF;
            dest[offset] = (byte) (highByte >> 8 & 0xFF);
            dest[offset + 1] = (byte) (lowByte & 0xFF);
        }
    }

    /**
     * Each block is zero-filled on creation, so any byte a frame builder does not set goes out as
     * 0.
     */
    private static byte[] newBlock() {
        return new byte[DaliParamLayout.BLOCK_SIZE.getSize()];
    }

    /**
     * Returns 0 for a null array, but an index outside the array still throws. The byte stays
     * signed, so callers mask it with 0xFF to get 0..255.
     */
    private static byte readByte(byte[] data, int offset) {
        return data != null ? data[offset] : (byte) 0;
    }

    /**
     * Assembles four bytes big-endian: 00 00 01 2C gives 300, and FF FF FF FE gives -2 because the
     * top bit lands in the int's sign. A null array yields 0.
     */
    private static int readInt(byte[] data, int offset) {
        int value = 0;
        if (data != null) {
            value |= ((data[offset] & 0xFF) << 24) & 0xFF000000;
            value |= ((data[offset + 1] & 0xFF) << 16) & 0xFF0000;
            value |= ((data[offset + 2] & 0xFF) << 8) & 0xFF00;
            value |= (data[offset + 3] & 0xFF) & 0xFF;
        }
        return value & 0xFFFFFFFF;
    }

    /**
     * Builds a value from six big-endian bytes in the low 48 bits of a long. writeBaseInfo shifts
     * the end time left by 16 before writing eight bytes, so the first six hold its low 48 bits.
     * For example, 0x123456789ABC is written as 12 34 56 78 9A BC 00 00 and read back here
     * unchanged, while any higher bits are lost.
     */
    private static long readLong48(byte[] data, int offset) {
        long value = 0L;
        if (data != null) {
            value |= ((long) (data[offset] & 0xFF)) << 40;
            value |= ((long) (data[offset + 1] & 0xFF)) << 32;
            value |= ((long) (data[offset + 2] & 0xFF)) << 24;
            value |= ((long) (data[offset + 3] & 0xFF)) << 16;
            value |= ((long) (data[offset + 4] & 0xFF)) << 8;
            value |= ((long) (data[offset + 5] & 0xFF));
        }
        return value;
    }

    /**
     * Reads two bytes big-endian as a signed short, so FF FE gives -2, which callers masking with
     * 0xFFFF turn into 65534. The header readers cast the short straight to int, so there a stored
     * 40000 comes back as -25536.
     */
    private static short readShort(byte[] data, int offset) {
        int value = 0;
        if (data != null) {
            value |= ((data[offset] & 0xFF) << 8) & 0xFFFF;
            value |= (data[offset + 1] & 0xFF) & 0xFF;
        }
        return (short) (value & 0xFFFF);
    }

    /**
     * A null dest is ignored; otherwise the byte is stored exactly as given.
     */
    private static void writeByte(byte value, byte[] dest, int offset) {
        if (dest != null) {
            dest[offset] = value;
        }
    }

    /**
     * Writes value big-endian at offset..offset+3. Each >> keeps the sign, but the & 0xFF after it
     * leaves only the wanted byte, so -2 is written as FF FF FF FE.
     */
    private static void writeInt(int value, byte[] dest, int offset) {
        if (dest != null) {
            dest[offset] = (byte) ((value & 0xFF000000) >> 24 & 0xFF);
            dest[offset + 1] = (byte) ((value & 0xFF0000) >> 16 & 0xFF);
            dest[offset + 2] = (byte) ((value & 0xFF00) >> 8 & 0xFF);
            dest[offset + 3] = (byte) (value & 0xFF);
        }
    }

    /**
     * Returns true only for a key mapped to Boolean.TRUE. A null map, an absent key or FALSE all
     * give false, which leaves that field out of every encoded form.
     */
    private static boolean isPresent(Map<Integer, Boolean> optionalMap, int key) {
        if (optionalMap != null) {
            Boolean value = optionalMap.get(key);
            if (value != null) {
                return value;
            }
        }
        return false;
    }

    /**
     * Writes all eight bytes big-endian at offset..offset+7. Its only caller is writeBaseInfo, for
     * the GTIN field.
     */
    private static void writeLong(long value, byte[] dest, int offset) {
        if (dest != null) {
            dest[offset] = (byte) ((value & 0xFF00000000000000L) >> 56 & 0xFFL);
            dest[offset + 1] = (byte) ((value & 0xFF000000000000L) >> 48 & 0xFFL);
            dest[offset + 2] = (byte) ((value & 0xFF0000000000L) >> 40 & 0xFFL);
            dest[offset + 3] = (byte) ((value & 0xFF00000000L) >> 32 & 0xFFL);
            dest[offset + 4] = (byte) ((value & 0xFF000000L) >> 24 & 0xFFL);
            dest[offset + 5] = (byte) ((value & 0xFF0000L) >> 16 & 0xFFL);
            dest[offset + 6] = (byte) ((value & 0xFF00L) >> 8 & 0xFFL);
            dest[offset + 7] = (byte) (value & 0xFFL);
        }
    }

    /**
     * Builds the 0-10V frame list with one ParamValue per flagged field. Each pairs the field's
     * layout offset with a BLOCK_SIZE block whose first four bytes hold the value big-endian; the
     * blocks carry no code bytes and there is no header. A final update-flag frame holding 1 is
     * appended for any non-null settings, so the list then has at least one element; null settings
     * gives null.
     */
    private static List<ParamValue> buildTenVoltFrames(ProfileSettings settings) {
        List<ParamValue> frameList = null;
        if (settings != null) {
            frameList = new ArrayList<>();
            Map<Integer, Boolean> optionalMap = settings.getToggleMap();
            if (isPresent(optionalMap, ParameterKey.TARGET_ELECTRICITY_V10.getIndex())) {
                int code = D_10V_TARGET_ELECTRICITY.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getScaleLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.DIMMING_MODE_10V.getIndex())) {
                int code = D_10V_DIMMING_MODE.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getHueShift(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.DIMMING_CURVE_V10.getIndex())) {
                int code = D_10V_DIMMING_CURVE.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getMidLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.GRADIENT_TIME_10V.getIndex())) {
                int code = D_10V_GRADIENT_TIME.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getCyanLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.TURNOFF_VOLTAGE_10V.getIndex())) {
                int code = D_10V_TURNOFF_VOLTAGE.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getMagentaLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.CLO_V10.getIndex())) {
                int code = D_10V_CLO_OPEN.getOffset();
                byte[] block = newBlock();
                // When CLO_V10 is flagged, getParamGroup() and its entry list must be non-null,
                // since both are dereferenced here without a check.
                writeInt(settings.getParamGroup().getGroupId(), block, 0);
                frameList.add(new ParamValue(code, block));
                // Parameter frames follow the open frame, one per CLO_PARAM_COUNT entry, each code
                // BLOCK_SIZE above the last. With a start of 100 and a block size of 4, three
                // entries would get codes 100, 104 and 108.
                int paramOffset = D_10V_CLO_PARAM.getOffset();
                for (int i = 0; i < CLO_PARAM_COUNT.getSize(); i++) {
                    ValueTriplet triplet;
                    if (i < settings.getParamGroup().getEntries().size()) {
                        triplet = settings.getParamGroup().getEntries().get(i);
                    } else {
                        triplet = new ValueTriplet();
                        triplet.setThird(Defaults.DEFAULT_YELLOW);
                        triplet.setSecond(Defaults.DEFAULT_ORIENTATION);
                        triplet.setFirst(Defaults.DEFAULT_SIZE);
                    }
                    byte[] paramBlock = newBlock();
                    // The block layout matches writeCloEntry and the readers: third in byte 0,
                    // first in byte 1, and second big-endian in bytes 2 and 3.
                    paramBlock[0] = (byte) (triplet.getThird() & 0xFF);
                    paramBlock[1] = (byte) (triplet.getFirst() & 0xFF);
                    writeShort((short) (triplet.getSecond() & 0xFFFF), paramBlock, 2);
                    frameList.add(new ParamValue(paramOffset, paramBlock));
                    paramOffset += DaliParamLayout.BLOCK_SIZE.getSize();
                }
            }
            // The update flag is appended after every field frame, so it is always the last
            // element of the list.
            int flagCode = D_10V_UPDATE_FLAG.getOffset();
            byte[] flagBlock = newBlock();
            writeInt(1, flagBlock, 0);
            frameList.add(new ParamValue(flagCode, flagBlock));
        }
        return frameList;
    }

    /**
     * Builds the DT6 frame list the same way as the 0-10V builder. A key that covers a group emits
     * every frame of the group: BRIGHTNESS_MIN_MAX gives two frames and GRADIENT_RATE_TIME gives
     * four, in the same order encodeDt6Bytes writes them.
     */
    private static List<ParamValue> buildDt6Frames(ProfileSettings settings) {
        List<ParamValue> frameList = null;
        if (settings != null) {
            frameList = new ArrayList<>();
            Map<Integer, Boolean> optionalMap = settings.getToggleMap();
            if (isPresent(optionalMap, ParameterKey.TARGET_ELECTRICITY.getIndex())) {
                int code = DT6_TARGET_ELECTRICITY.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getScaleLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.DALI_ADDRESS.getIndex())) {
                int code = DT6_DALI_ADDRESS.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getLightLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.DIMMING_CURVE.getIndex())) {
                int code = DT6_DIMMING_CURVE.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getMidLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.BRIGHTNESS_MIN_MAX.getIndex())) {
                int code = DT6_BRIGHTNESS_MIN.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getDarkLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
                code = DT6_BRIGHTNESS_MAX.getOffset();
                block = newBlock();
                writeInt(settings.getSoftness(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.INIT_BRIGHTNESS_COLOR_TEMP.getIndex())) {
                int code = DT6_INIT_BRIGHTNESS.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getGrain(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.ERR_BRIGHTNESS_COLOR_TEMP.getIndex())) {
                int code = DT6_ERROR_BRIGHTNESS.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getRedLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.GRADIENT_RATE_TIME.getIndex())) {
                int code = DT6_GRADIENT_SPEED.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getBlueLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
                code = DT6_GRADIENT_TIME.getOffset();
                block = newBlock();
                writeInt(settings.getCyanLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
                code = DT6_GRADIENT_EXT_TIME.getOffset();
                block = newBlock();
                writeInt(settings.getYellowLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
                code = DT6_GRADIENT_EXT_UNIT.getOffset();
                block = newBlock();
                writeInt(settings.getWarmth(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.GROUP.getIndex())) {
                int code = DT6_GROUP.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getVibrance(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.SCENE.getIndex())) {
                // Scene frames take consecutive codes BLOCK_SIZE apart, starting at DT6_SCENE's
                // offset, one per scene index from 0 to SCENE_COUNT - 1. Only byte 3 of each block
                // is set: to the input level, or to Defaults.DEFAULT_FRAME_TYPE when the scene or
                // its level is missing.
                int code = DT6_SCENE.getOffset();
                for (int i = 0; i < SCENE_COUNT.getSize(); i++) {
                    byte[] block = newBlock();
                    // getCurveMap() must be non-null when SCENE is flagged. Lookups use Integer
                    // keys from 0 upward, the same keys the decoders store.
                    LevelParams levelParams = settings.getCurveMap().get(i);
                    if (levelParams != null && levelParams.getInputLevel() != null) {
                        // Only the low eight bits of the input level survive, so 300 would go out
                        // as 44.
                        block[3] = (byte) (levelParams.getInputLevel() & 0xFF);
                    } else {
                        block[3] = (byte) (Defaults.DEFAULT_FRAME_TYPE & 0xFF);
                    }
                    frameList.add(new ParamValue(code, block));
                    code += DaliParamLayout.BLOCK_SIZE.getSize();
                }
            }
            if (isPresent(optionalMap, ParameterKey.CLO.getIndex())) {
                int code = DT6_CLO_OPEN.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getParamGroup().getGroupId(), block, 0);
                frameList.add(new ParamValue(code, block));
                int paramOffset = DT6_CLO_PARAM.getOffset();
                for (int i = 0; i < CLO_PARAM_COUNT.getSize(); i++) {
                    ValueTriplet triplet;
                    if (i < settings.getParamGroup().getEntries().size()) {
                        triplet = settings.getParamGroup().getEntries().get(i);
                    } else {
                        triplet = new ValueTriplet();
                        triplet.setThird(Defaults.DEFAULT_YELLOW);
                        triplet.setSecond(Defaults.DEFAULT_ORIENTATION);
                        triplet.setFirst(Defaults.DEFAULT_SIZE);
                    }
                    byte[] paramBlock = newBlock();
                    paramBlock[0] = (byte) (triplet.getThird() & 0xFF);
                    paramBlock[1] = (byte) (triplet.getFirst() & 0xFF);
                    writeShort((short) (triplet.getSecond() & 0xFFFF), paramBlock, 2);
                    frameList.add(new ParamValue(paramOffset, paramBlock));
                    paramOffset += DaliParamLayout.BLOCK_SIZE.getSize();
                }
            }
            // The D4i frame needs both a D4i depth, as DaliDeviceType.isD4iDevice judges it, and
            // the D4I_PARAMETER flag. encodeDt6Bytes checks only the flag.
            if (DaliDeviceType.isD4iDevice(settings.getDepth()) && isPresent(optionalMap, ParameterKey.D4I_PARAMETER.getIndex())) {
                int code = DT6_DALI_PS.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getLensMode(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            int flagCode = DT6_UPDATE_FLAG.getOffset();
            byte[] flagBlock = newBlock();
            writeInt(1, flagBlock, 0);
            frameList.add(new ParamValue(flagCode, flagBlock));
        }
        return frameList;
    }

    /**
     * Builds the DT8 frame list like the DT6 builder. The paired 16-bit colour fields go into one
     * block each through writeShortPair, and the scene blocks also carry gamma.
     */
    private static List<ParamValue> buildDt8Frames(ProfileSettings settings) {
        List<ParamValue> frameList = null;
        if (settings != null) {
            frameList = new ArrayList<>();
            Map<Integer, Boolean> optionalMap = settings.getToggleMap();
            if (isPresent(optionalMap, ParameterKey.TARGET_ELECTRICITY.getIndex())) {
                int code = DT8_TARGET_ELECTRICITY.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getScaleLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.DALI_ADDRESS.getIndex())) {
                int code = DT8_DALI_ADDRESS.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getLightLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.DIMMING_CURVE.getIndex())) {
                int code = DT8_DIMMING_CURVE.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getMidLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.BRIGHTNESS_MIN_MAX.getIndex())) {
                int code = DT8_BRIGHTNESS_MIN.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getDarkLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
                code = DT8_BRIGHTNESS_MAX.getOffset();
                block = newBlock();
                writeInt(settings.getSoftness(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.INIT_BRIGHTNESS_COLOR_TEMP.getIndex())) {
                int code = DT8_INIT_BRIGHTNESS_COLOR.getOffset();
                byte[] block = newBlock();
                // Edge level fills bytes 0-1 and grain fills bytes 2-3, the order applyDt8Payload
                // reads them back in. Masking to 16 bits drops anything above 65535.
                writeShortPair((short) (settings.getEdgeLevel() & 0xFFFF), (short) (settings.getGrain() & 0xFFFF), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.ERR_BRIGHTNESS_COLOR_TEMP.getIndex())) {
                int code = DT8_ERROR_BRIGHTNESS_COLOR.getOffset();
                byte[] block = newBlock();
                writeShortPair((short) (settings.getGreenLevel() & 0xFFFF), (short) (settings.getRedLevel() & 0xFFFF), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.COLOR_TEMP_RANGE.getIndex())) {
                int code = DT8_COLOR_RANGE.getOffset();
                byte[] block = newBlock();
                writeShortPair((short) (settings.getTint() & 0xFFFF), (short) (settings.getShadowTone() & 0xFFFF), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.COLOR_TEMP_STEP.getIndex())) {
                int code = DT8_COLOR_STEP.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getHighlightTone(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.GRADIENT_RATE_TIME.getIndex())) {
                int code = DT8_GRADIENT_SPEED.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getBlueLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
                code = DT8_GRADIENT_TIME.getOffset();
                block = newBlock();
                writeInt(settings.getCyanLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
                code = DT8_GRADIENT_EXT_TIME.getOffset();
                block = newBlock();
                writeInt(settings.getYellowLevel(), block, 0);
                frameList.add(new ParamValue(code, block));
                code = DT8_GRADIENT_EXT_UNIT.getOffset();
                block = newBlock();
                writeInt(settings.getWarmth(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.GROUP.getIndex())) {
                int code = DT8_GROUP.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getVibrance(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            if (isPresent(optionalMap, ParameterKey.SCENE.getIndex())) {
                int code = DT8_SCENE.getOffset();
                for (int i = 0; i < SCENE_COUNT.getSize(); i++) {
                    byte[] block = newBlock();
                    LevelParams levelParams = settings.getCurveMap().get(i);
                    // A scene is written from its own values only when it exists and has both an
                    // input level and a gamma. Otherwise both are replaced: gamma by
                    // DEFAULT_SCENE_COLOR_TEMP and level by DEFAULT_FRAME_TYPE. Byte 2 holds
                    // DEFAULT_QUALITY either way.
                    if (levelParams != null && levelParams.getInputLevel() != null && levelParams.getGamma() != null) {
                        writeShort((short) (levelParams.getGamma() & 0xFFFF), block, 0);
                        block[2] = (byte) (Defaults.DEFAULT_QUALITY & 0xFF);
                        block[3] = (byte) (levelParams.getInputLevel() & 0xFF);
                    } else {
                        writeShort((short) (Defaults.DEFAULT_SCENE_COLOR_TEMP & 0xFFFF), block, 0);
                        block[2] = (byte) (Defaults.DEFAULT_QUALITY & 0xFF);
                        block[3] = (byte) (Defaults.DEFAULT_FRAME_TYPE & 0xFF);
                    }
                    frameList.add(new ParamValue(code, block));
                    code += DaliParamLayout.BLOCK_SIZE.getSize();
                }
            }
            if (isPresent(optionalMap, ParameterKey.CLO.getIndex())) {
                int code = DT8_CLO_OPEN.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getParamGroup().getGroupId(), block, 0);
                frameList.add(new ParamValue(code, block));
                int paramOffset = DT8_CLO_PARAM.getOffset();
                for (int i = 0; i < CLO_PARAM_COUNT.getSize(); i++) {
                    ValueTriplet triplet;
                    if (i < settings.getParamGroup().getEntries().size()) {
                        triplet = settings.getParamGroup().getEntries().get(i);
                    } else {
                        triplet = new ValueTriplet();
                        triplet.setThird(Defaults.DEFAULT_YELLOW);
                        triplet.setSecond(Defaults.DEFAULT_ORIENTATION);
                        triplet.setFirst(Defaults.DEFAULT_SIZE);
                    }
                    byte[] paramBlock = newBlock();
                    paramBlock[0] = (byte) (triplet.getThird() & 0xFF);
                    paramBlock[1] = (byte) (triplet.getFirst() & 0xFF);
                    writeShort((short) (triplet.getSecond() & 0xFFFF), paramBlock, 2);
                    frameList.add(new ParamValue(paramOffset, paramBlock));
                    paramOffset += DaliParamLayout.BLOCK_SIZE.getSize();
                }
            }
            // Uses the same two-part D4i condition as the DT6 builder: a D4i depth and the
            // D4I_PARAMETER flag.
            if (DaliDeviceType.isD4iDevice(settings.getDepth()) && isPresent(optionalMap, ParameterKey.D4I_PARAMETER.getIndex())) {
                int code = DT8_DALI_PS.getOffset();
                byte[] block = newBlock();
                writeInt(settings.getLensMode(), block, 0);
                frameList.add(new ParamValue(code, block));
            }
            int flagCode = DT8_UPDATE_FLAG.getOffset();
            byte[] flagBlock = newBlock();
            writeInt(1, flagBlock, 0);
            frameList.add(new ParamValue(flagCode, flagBlock));
        }
        return frameList;
    }

    /**
     * Chooses the builder by settings.getDepth(), testing DT6 first, then CCT, then 0-10V. A depth
     * that more than one DaliDeviceType test accepts goes to the first match. Null settings, or a
     * depth none of the tests accepts, gives null.
     */
    public static List<ParamValue> buildFrames(ProfileSettings settings) {
        if (settings != null) {
            int deviceType = settings.getDepth();
            if (DaliDeviceType.isDt6Device(deviceType)) {
                return buildDt6Frames(settings);
            }
            if (DaliDeviceType.isCctDeviceCode(deviceType)) {
                return buildDt8Frames(settings);
            }
            if (DaliDeviceType.isZeroToTenVoltCode(deviceType)) {
                return buildTenVoltFrames(settings);
            }
        }
        return null;
    }

    /**
     * Dispatches to the byte-stream encoders in the same order as buildFrames. Null settings, or a
     * depth none of the three tests accepts, gives null.
     */
    public static byte[] encodeConfig(ProfileSettings settings) {
        if (settings != null) {
            if (DaliDeviceType.isDt6Device(settings.getDepth())) {
                return encodeDt6Bytes(settings);
            }
            if (DaliDeviceType.isCctDeviceCode(settings.getDepth())) {
                return encodeDt8Bytes(settings);
            }
            if (DaliDeviceType.isZeroToTenVoltCode(settings.getDepth())) {
                return encodeTenVoltBytes(settings);
            }
        }
        return null;
    }

    /**
     * Encodes a 0-10V profile as the writeBaseInfo header followed by the flagged fields, and
     * returns only the bytes written. Each field is its code byte then its value, in the order and
     * sizes applyTenVoltPayload expects.
     */
    private static byte[] encodeTenVoltBytes(ProfileSettings settings) {
        byte[] result = null;
        byte[] buffer = null;
        int length = 0;
        if (settings != null) {
            // The scratch buffer has a fixed size: two blocks per BLOCK_NUMBER plus 64 bytes. A
            // header plus field set longer than that throws ArrayIndexOutOfBoundsException, so any
            // added fields must still fit within it.
            buffer = new byte[(DaliParamLayout.BLOCK_SIZE.getSize() + DaliParamLayout.BLOCK_SIZE.getSize())
                    * DaliParamLayout.BLOCK_NUMBER.getSize() + 64];
            Map<Integer, Boolean> optionalMap = settings.getToggleMap();
            length = writeBaseInfo(settings, buffer);
            if (length > 0) {
                int offset = length;
                if (isPresent(optionalMap, ParameterKey.TARGET_ELECTRICITY_V10.getIndex())) {
                    writeByte((byte) (D_10V_TARGET_ELECTRICITY.getOffset() & 0xFF), buffer, offset);
                    offset += 1;
                    writeInt(settings.getScaleLevel(), buffer, offset);
                    offset += D_10V_TARGET_ELECTRICITY.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.DIMMING_MODE_10V.getIndex())) {
                    writeByte((byte) (D_10V_DIMMING_MODE.getOffset() & 0xFF), buffer, offset);
                    offset += 1;
                    writeInt(settings.getHueShift(), buffer, offset);
                    offset += D_10V_DIMMING_MODE.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.DIMMING_CURVE_V10.getIndex())) {
                    writeByte((byte) (D_10V_DIMMING_CURVE.getOffset() & 0xFF), buffer, offset);
                    offset += 1;
                    writeInt(settings.getMidLevel(), buffer, offset);
                    offset += D_10V_DIMMING_CURVE.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.GRADIENT_TIME_10V.getIndex())) {
                    writeByte((byte) (D_10V_GRADIENT_TIME.getOffset() & 0xFF), buffer, offset);
                    offset += 1;
                    writeInt(settings.getCyanLevel(), buffer, offset);
                    offset += D_10V_GRADIENT_TIME.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.TURNOFF_VOLTAGE_10V.getIndex())) {
                    writeByte((byte) (D_10V_TURNOFF_VOLTAGE.getOffset() & 0xFF), buffer, offset);
                    offset += 1;
                    writeInt(settings.getMagentaLevel(), buffer, offset);
                    offset += D_10V_TURNOFF_VOLTAGE.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.CLO_V10.getIndex())) {
                    writeByte((byte) (D_10V_CLO_OPEN.getOffset() & 0xFF), buffer, offset);
                    offset += 1;
                    writeInt(settings.getParamGroup().getGroupId(), buffer, offset);
                    offset += D_10V_CLO_OPEN.getSize();
                    // Each CLO entry goes out as its own code byte plus the four-byte entry, with
                    // codes rising by BLOCK_SIZE from D_10V_CLO_PARAM's offset. The readers take
                    // the first code as the field tag and skip each later one as the byte between
                    // entries. The position also advances by BLOCK_SIZE per entry.
                    int paramCode = D_10V_CLO_PARAM.getOffset() & 0xFF;
                    for (int i = 0; i < CLO_PARAM_COUNT.getSize(); i++) {
                        writeByte((byte) paramCode, buffer, offset);
                        offset += 1;
                        writeCloEntry(settings, i, buffer, offset);
                        offset += DaliParamLayout.BLOCK_SIZE.getSize();
                        paramCode += DaliParamLayout.BLOCK_SIZE.getSize();
                    }
                }
                length = offset;
            }
        }
        // The result is a copy trimmed to the bytes actually written. It is null only when
        // settings is null or the header length is not positive.
        if (buffer != null && length > 0) {
            result = new byte[length];
            System.arraycopy(buffer, 0, result, 0, length);
        }
        return result;
    }

    /**
     * Writes the six header fields, each as a code byte plus its value, in a fixed order:
     * identifier, product id, name, GTIN, output-voltage pair and max electricity. It returns the
     * position just after the last field. parseBaseInfo accepts the fields in any order but stops
     * after max electricity, so that field must stay last.
     */
    private static int writeBaseInfo(ProfileSettings settings, byte[] buf) {
        DaliParamLayout layout = DaliParamLayout.BASE_INFO_IDENTIFIER;
        writeByte((byte) (layout.getOffset() & 0xFF), buf, 0);
        // fixed header identifier
        writeInt(1380533071, buf, 1);
        // The identifier's code is at byte 0 and its value starts at byte 1, so the next code goes
        // at the identifier size plus 1.
        int position = layout.getSize() + 1;
        layout = DaliParamLayout.BASE_INFO_PRODUCT_ID;
        writeByte((byte) (layout.getOffset() & 0xFF), buf, position);
        position += 1;
        // The product id field carries settings.getDepth() as a full four-byte int. parseBaseInfo
        // reads it back into depth to pick the payload reader.
        writeInt(settings.getDepth(), buf, position);

        position += layout.getSize();
        layout = DaliParamLayout.BASE_INFO_PRODUCT_NAME;
        writeByte((byte) (layout.getOffset() & 0xFF), buf, position);
        position += 1;
        int size = layout.getSize();
        byte[] tmp = new byte[size];
        // getBytes() encodes the name with the platform's default charset, while both header
        // readers decode it as UTF-8.
        byte[] name = settings.getProfileName().getBytes();
        if (name != null) {
            // A name longer than the field is cut to the field's size, and a shorter one is padded
            // with the zeros tmp starts with. With a 16-byte field, a 20-byte name keeps only its
            // first 16 bytes.
            System.arraycopy(name, 0, tmp, 0, Math.min(name.length, size));
        }
        System.arraycopy(tmp, 0, buf, position, size);
        position += layout.getSize();

        layout = DaliParamLayout.BASE_INFO_GTIN;
        writeByte((byte) (layout.getOffset() & 0xFF), buf, position);
        position += 1;
        size = layout.getSize();
        byte[] gtin = new byte[size];
        // The readers take the GTIN from the field's first 6 bytes.
        writeLong(settings.getEndTime() != null ? settings.getEndTime() << 16 : 0L, gtin, 0);
        System.arraycopy(gtin, 0, buf, position, size);
        position += layout.getSize();

        layout = DaliParamLayout.BASE_INFO_OUTPUT_VOLTAGE;
        writeByte((byte) (layout.getOffset() & 0xFF), buf, position);
        position += 1;
        // Bias and offset levels go out as two big-endian 16-bit halves, each 0 when null. The
        // header readers read them back as signed shorts.
        writeShortPair((short) (settings.getBiasLevel() != null ? settings.getBiasLevel() & 0xFFFF : 0),
                (short) (settings.getOffsetLevel() != null ? settings.getOffsetLevel() & 0xFFFF : 0), buf, position);
        position += layout.getSize();

        layout = DaliParamLayout.BASE_INFO_MAX_ELECTRICITY;
        writeByte((byte) (layout.getOffset() & 0xFF), buf, position);
        position += 1;
        // getGainBoost is written as a four-byte int. This is the field after which parseBaseInfo
        // stops and returns the payload offset.
        writeInt(settings.getGainBoost(), buf, position);
        position += layout.getSize();
        return position;
    }

    /**
     * Encodes a DT6 profile the same way as the 0-10V encoder: the header, then each flagged field
     * or group as code bytes and values, trimmed to the length written. The order and sizes here
     * are what applyDt6Payload reads.
     */
    private static byte[] encodeDt6Bytes(ProfileSettings settings) {
        byte[] result = null;
        byte[] buffer = null;
        int length = 0;
        if (settings != null) {
            buffer = new byte[(DaliParamLayout.BLOCK_SIZE.getSize() + DaliParamLayout.BLOCK_SIZE.getSize())
                    * DaliParamLayout.BLOCK_NUMBER.getSize() + 64];
            Map<Integer, Boolean> optionalMap = settings.getToggleMap();
            length = writeBaseInfo(settings, buffer);
            if (length > 0) {
                int position = length;
                if (isPresent(optionalMap, ParameterKey.TARGET_ELECTRICITY.getIndex())) {
                    writeByte((byte) (DT6_TARGET_ELECTRICITY.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getScaleLevel(), buffer, position);
                    position += DT6_TARGET_ELECTRICITY.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.DALI_ADDRESS.getIndex())) {
                    writeByte((byte) (DT6_DALI_ADDRESS.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getLightLevel(), buffer, position);
                    position += DT6_DALI_ADDRESS.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.DIMMING_CURVE.getIndex())) {
                    writeByte((byte) (DT6_DIMMING_CURVE.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getMidLevel(), buffer, position);
                    position += DT6_DIMMING_CURVE.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.BRIGHTNESS_MIN_MAX.getIndex())) {
                    writeByte((byte) (DT6_BRIGHTNESS_MIN.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getDarkLevel(), buffer, position);
                    position += DT6_BRIGHTNESS_MIN.getSize();
                    writeByte((byte) (DT6_BRIGHTNESS_MAX.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getSoftness(), buffer, position);
                    position += DT6_BRIGHTNESS_MAX.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.INIT_BRIGHTNESS_COLOR_TEMP.getIndex())) {
                    writeByte((byte) (DT6_INIT_BRIGHTNESS.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getGrain(), buffer, position);
                    position += DT6_INIT_BRIGHTNESS.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.ERR_BRIGHTNESS_COLOR_TEMP.getIndex())) {
                    writeByte((byte) (DT6_ERROR_BRIGHTNESS.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getRedLevel(), buffer, position);
                    position += DT6_ERROR_BRIGHTNESS.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.GRADIENT_RATE_TIME.getIndex())) {
                    writeByte((byte) (DT6_GRADIENT_SPEED.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getBlueLevel(), buffer, position);
                    position += DT6_GRADIENT_SPEED.getSize();
                    writeByte((byte) (DT6_GRADIENT_TIME.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getCyanLevel(), buffer, position);
                    position += DT6_GRADIENT_TIME.getSize();
                    writeByte((byte) (DT6_GRADIENT_EXT_TIME.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getYellowLevel(), buffer, position);
                    position += DT6_GRADIENT_EXT_TIME.getSize();
                    writeByte((byte) (DT6_GRADIENT_EXT_UNIT.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getWarmth(), buffer, position);
                    position += DT6_GRADIENT_EXT_UNIT.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.GROUP.getIndex())) {
                    writeByte((byte) (DT6_GROUP.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getVibrance(), buffer, position);
                    position += DT6_GROUP.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.SCENE.getIndex())) {
                    // Each scene goes out as a code byte plus the input level as a four-byte int,
                    // with codes rising by BLOCK_SIZE from DT6_SCENE's offset. applyDt6Payload
                    // keeps only the last of those four bytes.
                    int code = DT6_SCENE.getOffset() & 0xFF;
                    for (int i = 0; i < SCENE_COUNT.getSize(); i++) {
                        // getCurveMap() must be non-null when SCENE is flagged. A missing scene is
                        // replaced by a new LevelParams, and writeInt unboxes whatever level that
                        // object or a stored scene holds, so the level must not be null.
                        LevelParams levelParams = settings.getCurveMap().get(i);
                        if (levelParams == null) {
                            levelParams = new LevelParams();
                        }
                        writeByte((byte) code, buffer, position);
                        position += 1;
                        writeInt(levelParams.getInputLevel(), buffer, position);
                        position += DaliParamLayout.BLOCK_SIZE.getSize();
                        code += DaliParamLayout.BLOCK_SIZE.getSize();
                    }
                }
                if (isPresent(optionalMap, ParameterKey.CLO.getIndex())) {
                    writeByte((byte) (DT6_CLO_OPEN.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getParamGroup().getGroupId(), buffer, position);
                    position += DT6_CLO_OPEN.getSize();
                    int paramCode = DT6_CLO_PARAM.getOffset() & 0xFF;
                    for (int i = 0; i < CLO_PARAM_COUNT.getSize(); i++) {
                        writeByte((byte) paramCode, buffer, position);
                        position += 1;
                        writeCloEntry(settings, i, buffer, position);
                        position += DaliParamLayout.BLOCK_SIZE.getSize();
                        paramCode += DaliParamLayout.BLOCK_SIZE.getSize();
                    }
                }
                // Unlike buildDt6Frames, this writes the D4i field on the flag alone, whatever
                // isD4iDevice would say of the depth.
                if (isPresent(optionalMap, ParameterKey.D4I_PARAMETER.getIndex())) {
                    writeByte((byte) (DT6_DALI_PS.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getLensMode(), buffer, position);
                    position += DT6_DALI_PS.getSize();
                }
                length = position;
            }
        }
        if (buffer != null && length > 0) {
            result = new byte[length];
            System.arraycopy(buffer, 0, result, 0, length);
        }
        return result;
    }

    /**
     * Encodes a DT8 profile the same way, with the colour pairs written through writeShortPair and
     * scenes carrying gamma. applyDt8Payload reads the result.
     */
    private static byte[] encodeDt8Bytes(ProfileSettings settings) {
        byte[] result = null;
        byte[] buffer = null;
        int length = 0;
        if (settings != null) {
            buffer = new byte[(DaliParamLayout.BLOCK_SIZE.getSize() + DaliParamLayout.BLOCK_SIZE.getSize())
                    * DaliParamLayout.BLOCK_NUMBER.getSize() + 64];
            Map<Integer, Boolean> optionalMap = settings.getToggleMap();
            length = writeBaseInfo(settings, buffer);
            if (length > 0) {
                int position = length;
                if (isPresent(optionalMap, ParameterKey.TARGET_ELECTRICITY.getIndex())) {
                    writeByte((byte) (DT8_TARGET_ELECTRICITY.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getScaleLevel(), buffer, position);
                    position += DT8_TARGET_ELECTRICITY.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.DALI_ADDRESS.getIndex())) {
                    writeByte((byte) (DT8_DALI_ADDRESS.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getLightLevel(), buffer, position);
                    position += DT8_DALI_ADDRESS.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.DIMMING_CURVE.getIndex())) {
                    writeByte((byte) (DT8_DIMMING_CURVE.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getMidLevel(), buffer, position);
                    position += DT8_DIMMING_CURVE.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.BRIGHTNESS_MIN_MAX.getIndex())) {
                    writeByte((byte) (DT8_BRIGHTNESS_MIN.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getDarkLevel(), buffer, position);
                    position += DT8_BRIGHTNESS_MIN.getSize();
                    writeByte((byte) (DT8_BRIGHTNESS_MAX.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getSoftness(), buffer, position);
                    position += DT8_BRIGHTNESS_MAX.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.INIT_BRIGHTNESS_COLOR_TEMP.getIndex())) {
                    writeByte((byte) (DT8_INIT_BRIGHTNESS_COLOR.getOffset() & 0xFF), buffer, position);
                    position++;
                    // Edge level and grain share one four-byte value as two 16-bit halves, and the
                    // position then moves by the layout's size.
                    writeShortPair((short) (settings.getEdgeLevel() & 0xFFFF), (short) (settings.getGrain() & 0xFFFF), buffer, position);
                    position += DT8_INIT_BRIGHTNESS_COLOR.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.ERR_BRIGHTNESS_COLOR_TEMP.getIndex())) {
                    writeByte((byte) (DT8_ERROR_BRIGHTNESS_COLOR.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeShortPair((short) (settings.getGreenLevel() & 0xFFFF), (short) (settings.getRedLevel() & 0xFFFF), buffer, position);
                    position += DT8_ERROR_BRIGHTNESS_COLOR.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.COLOR_TEMP_RANGE.getIndex())) {
                    writeByte((byte) (DT8_COLOR_RANGE.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeShortPair((short) (settings.getTint() & 0xFFFF), (short) (settings.getShadowTone() & 0xFFFF), buffer, position);
                    position += DT8_COLOR_RANGE.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.COLOR_TEMP_STEP.getIndex())) {
                    writeByte((byte) (DT8_COLOR_STEP.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getHighlightTone(), buffer, position);
                    position += DT8_COLOR_STEP.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.GRADIENT_RATE_TIME.getIndex())) {
                    writeByte((byte) (DT8_GRADIENT_SPEED.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getBlueLevel(), buffer, position);
                    position += DT8_GRADIENT_SPEED.getSize();
                    writeByte((byte) (DT8_GRADIENT_TIME.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getCyanLevel(), buffer, position);
                    position += DT8_GRADIENT_TIME.getSize();
                    writeByte((byte) (DT8_GRADIENT_EXT_TIME.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getYellowLevel(), buffer, position);
                    position += DT8_GRADIENT_EXT_TIME.getSize();
                    writeByte((byte) (DT8_GRADIENT_EXT_UNIT.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getWarmth(), buffer, position);
                    position += DT8_GRADIENT_EXT_UNIT.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.GROUP.getIndex())) {
                    writeByte((byte) (DT8_GROUP.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getVibrance(), buffer, position);
                    position += DT8_GROUP.getSize();
                }
                if (isPresent(optionalMap, ParameterKey.SCENE.getIndex())) {
                    // Each scene is five bytes: a code byte, a big-endian 16-bit gamma,
                    // DEFAULT_QUALITY, then the low byte of the input level. The code rises by
                    // BLOCK_SIZE per scene. Gamma and input level must be non-null, since both are
                    // unboxed here.
                    int code = DT8_SCENE.getOffset() & 0xFF;
                    for (int i = 0; i < SCENE_COUNT.getSize(); i++) {
                        LevelParams levelParams = settings.getCurveMap().get(i);
                        if (levelParams == null) {
                            levelParams = new LevelParams();
                        }
                        writeByte((byte) code, buffer, position);
                        position += 1;
                        writeShort((short) (levelParams.getGamma() & 0xFFFF), buffer, position);
                        position += 2;
                        buffer[position] = (byte) (Defaults.DEFAULT_QUALITY & 0xFF);
                        position += 1;
                        buffer[position] = (byte) (levelParams.getInputLevel() & 0xFF);
                        position += 1;
                        code += DaliParamLayout.BLOCK_SIZE.getSize();
                    }
                }
                if (isPresent(optionalMap, ParameterKey.CLO.getIndex())) {
                    writeByte((byte) (DT8_CLO_OPEN.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getParamGroup().getGroupId(), buffer, position);
                    position += DT8_CLO_OPEN.getSize();
                    int paramCode = DT8_CLO_PARAM.getOffset() & 0xFF;
                    for (int i = 0; i < CLO_PARAM_COUNT.getSize(); i++) {
                        writeByte((byte) paramCode, buffer, position);
                        position += 1;
                        writeCloEntry(settings, i, buffer, position);
                        position += DaliParamLayout.BLOCK_SIZE.getSize();
                        paramCode += DaliParamLayout.BLOCK_SIZE.getSize();
                    }
                }
                if (isPresent(optionalMap, ParameterKey.D4I_PARAMETER.getIndex())) {
                    writeByte((byte) (DT8_DALI_PS.getOffset() & 0xFF), buffer, position);
                    position++;
                    writeInt(settings.getLensMode(), buffer, position);
                    position += DT8_DALI_PS.getSize();
                }
                length = position;
            }
        }
        if (buffer != null && length > 0) {
            result = new byte[length];
            System.arraycopy(buffer, 0, result, 0, length);
        }
        return result;
    }

    public static String encodeString(ProfileSettings settings) {
        String encoded = "";
        byte[] raw = encodeConfig(settings);
        if (raw != null) {
            encoded = new String(Base64.getEncoder().encode(raw), StandardCharsets.UTF_8);
            if (encoded.length() > 0) {
                encoded = "dalinfc://" + encoded;
            }
        }
        return encoded;
    }

    /**
     * Reads the untagged 0-10V layout used by readFromBuffer, where each layout's getOffset is the
     * byte position of its value in buf and no code bytes appear. It starts at the first field's
     * position and steps by each field's size, so every field must sit exactly where the previous
     * one ends. A position that matches no field, or the end of buf, stops parsing, and no toggle
     * flags are set.
     */
    private static void applyTenVoltPayloadCompact(byte[] buf, ProfileSettings settings) {
        if (buf == null || settings == null) {
            return;
        }
        // The scan starts at the first 0-10V field's position; the header bytes before it are read
        // separately by parseDeviceInfo.
        int offset = D_10V_TARGET_ELECTRICITY.getOffset();
        while (offset < buf.length) {
            int step;
            if (D_10V_TARGET_ELECTRICITY.getOffset() == offset) {
                step = D_10V_TARGET_ELECTRICITY.getSize();
                settings.setScaleLevel(readInt(buf, offset));
            } else if (D_10V_DIMMING_MODE.getOffset() == offset) {
                step = D_10V_DIMMING_MODE.getSize();
                settings.setHueShift(readInt(buf, offset));
            } else if (D_10V_DIMMING_CURVE.getOffset() == offset) {
                step = D_10V_DIMMING_CURVE.getSize();
                settings.setMidLevel(readInt(buf, offset));
            } else if (D_10V_GRADIENT_TIME.getOffset() == offset) {
                step = D_10V_GRADIENT_TIME.getSize();
                settings.setCyanLevel(readInt(buf, offset));
            } else if (D_10V_TURNOFF_VOLTAGE.getOffset() == offset) {
                step = D_10V_TURNOFF_VOLTAGE.getSize();
                settings.setMagentaLevel(readInt(buf, offset));
            } else if (D_10V_CLO_OPEN.getOffset() == offset) {
                step = D_10V_CLO_OPEN.getSize();
                if (settings.getParamGroup() == null) {
                    settings.setParamGroup(new ParamGroup());
                }
                settings.getParamGroup().setGroupId(readInt(buf, offset));
            } else if (D_10V_CLO_PARAM.getOffset() == offset) {
                // The CLO entries here are packed four bytes apart with no byte between them,
                // unlike in the tagged reader, so n entries take 4n bytes.
                step = 0;
                if (settings.getParamGroup() == null) {
                    settings.setParamGroup(new ParamGroup());
                }
                ParamGroup paramGroup = settings.getParamGroup();
                List<ValueTriplet> tripletList = new ArrayList<>();
                for (int i = 0; i < CLO_PARAM_COUNT.getSize(); i++) {
                    ValueTriplet triplet = new ValueTriplet();
                    triplet.setThird(readByte(buf, offset) & 0xFF);
                    offset += 1;
                    triplet.setFirst(readByte(buf, offset) & 0xFF);
                    offset += 1;
                    triplet.setSecond(readShort(buf, offset) & 0xFFFF);
                    offset += 2;
                    tripletList.add(triplet);
                }
                paramGroup.setEntries(tripletList);
                settings.setParamGroup(paramGroup);
            } else {
                return;
            }
            offset += step;
        }
    }

    /**
     * Reads the untagged header at fixed positions, each layout offset being a byte position. A
     * buffer too short to hold the max electricity field returns a ProfileSettings with no header
     * fields set, not null. A wrong identifier, or a position that starts no header field, returns
     * null.
     */
    public static ProfileSettings parseDeviceInfo(byte[] buf) {
        ProfileSettings settings = null;
        if (buf != null) {
            settings = new ProfileSettings();
            DaliParamLayout layout = DaliParamLayout.BASE_INFO_MAX_ELECTRICITY;
            // The minimum length is the end of the max electricity field, the last header field,
            // so every header read below stays in bounds.
            int length = layout.getOffset() + layout.getSize();
            if (buf.length < length) {
                return settings;
            }
            int position = 0;
            while (position < buf.length) {
                int step = 0;
                layout = DaliParamLayout.BASE_INFO_IDENTIFIER;
                if (layout.getOffset() == position) {
                    step = layout.getSize();
                    int id = readInt(buf, position);
                    // The identifier must equal the same constant writeBaseInfo writes; any other
                    // value means the buffer does not have this layout.
                    if (id != 1380533071) {
                        return null;
                    }
                } else {
                    layout = DaliParamLayout.BASE_INFO_PRODUCT_ID;
                    if (layout.getOffset() == position) {
                        step = layout.getSize();
                        // Product id comes from the field's first byte and depth from its fourth,
                        // both as signed bytes widened to int, so a stored C8 becomes -56. The
                        // tagged reader instead takes depth from all four bytes.
                        settings.setProductId((int) readByte(buf, position));
                        settings.setDepth((int) readByte(buf, position + 3));
                    } else {
                        layout = DaliParamLayout.BASE_INFO_PRODUCT_NAME;
                        if (layout.getOffset() == position) {
                            int size = layout.getSize();
                            byte[] tmp = new byte[size];
                            System.arraycopy(buf, position, tmp, 0, layout.getSize());
                            // The whole field, trailing padding included, is handed to
                            // TextCodec.decode with UTF-8.
                            settings.setProfileName(TextCodec.decode(tmp, "UTF-8"));
                            step = size;
                        } else if (DaliParamLayout.BASE_INFO_GTIN.getOffset() == position) {
                            layout = DaliParamLayout.BASE_INFO_GTIN;
                            step = layout.getSize();
                            byte[] tmp = new byte[layout.getSize()];
                            System.arraycopy(buf, position, tmp, 0, layout.getSize());
                            settings.setEndTime(readLong48(tmp, 0));
                        } else if (DaliParamLayout.BASE_INFO_OUTPUT_VOLTAGE.getOffset() == position) {
                            // step stays 0 here because position is moved past both 16-bit halves
                            // directly. The values are signed shorts widened to int.
                            short biasLevel = readShort(buf, position);
                            position += 2;
                            short offsetLevel = readShort(buf, position);
                            position += 2;
                            settings.setBiasLevel((int) biasLevel);
                            settings.setOffsetLevel((int) offsetLevel);
                        } else if (DaliParamLayout.BASE_INFO_MAX_ELECTRICITY.getOffset() == position) {
                            int boost = readInt(buf, position);
                            settings.setGainBoost(boost);
                            // break ends the header scan at max electricity. Payload fields are
                            // left to the compact readers, which start at their own first field
                            // position.
                            break;
                        } else {
                            // Any position between fields that does not start a header field
                            // returns null, so the header fields must lie back to back.
                            return null;
                        }
                    }
                }
                position += step;
            }
        }
        return settings;
    }

    /**
     * The untagged DT6 counterpart of applyDt6Payload. It reads each field at its layout position,
     * steps by the field's size, and stops at the first position that matches no field. No toggle
     * flags are set.
     */
    private static void applyDt6PayloadCompact(byte[] buf, ProfileSettings settings) {
        if (buf == null || settings == null) {
            return;
        }
        int offset = DT6_TARGET_ELECTRICITY.getOffset();
        while (offset < buf.length) {
            int step;
            if (DT6_TARGET_ELECTRICITY.getOffset() == offset) {
                step = DT6_TARGET_ELECTRICITY.getSize();
                settings.setScaleLevel(readInt(buf, offset));
            } else if (DT6_DALI_ADDRESS.getOffset() == offset) {
                step = DT6_DALI_ADDRESS.getSize();
                settings.setLightLevel(readInt(buf, offset));
            } else if (DT6_DIMMING_CURVE.getOffset() == offset) {
                step = DT6_DIMMING_CURVE.getSize();
                settings.setMidLevel(readInt(buf, offset));
            } else if (DT6_BRIGHTNESS_MIN.getOffset() == offset) {
                step = DT6_BRIGHTNESS_MIN.getSize();
                settings.setDarkLevel(readInt(buf, offset));
            } else if (DT6_BRIGHTNESS_MAX.getOffset() == offset) {
                step = DT6_BRIGHTNESS_MAX.getSize();
                settings.setSoftness(readInt(buf, offset));
            } else if (DT6_INIT_BRIGHTNESS.getOffset() == offset) {
                step = DT6_INIT_BRIGHTNESS.getSize();
                settings.setGrain(readInt(buf, offset));
            } else if (DT6_ERROR_BRIGHTNESS.getOffset() == offset) {
                step = DT6_ERROR_BRIGHTNESS.getSize();
                settings.setRedLevel(readInt(buf, offset));
            } else if (DT6_GRADIENT_SPEED.getOffset() == offset) {
                step = DT6_GRADIENT_SPEED.getSize();
                settings.setBlueLevel(readInt(buf, offset));
            } else if (DT6_GRADIENT_TIME.getOffset() == offset) {
                step = DT6_GRADIENT_TIME.getSize();
                settings.setCyanLevel(readInt(buf, offset));
            } else if (DT6_GRADIENT_EXT_TIME.getOffset() == offset) {
                step = DT6_GRADIENT_EXT_TIME.getSize();
                settings.setYellowLevel(readInt(buf, offset));
            } else if (DT6_GRADIENT_EXT_UNIT.getOffset() == offset) {
                step = DT6_GRADIENT_EXT_UNIT.getSize();
                settings.setWarmth(readInt(buf, offset));
            } else if (DT6_GROUP.getOffset() == offset) {
                step = DT6_GROUP.getSize();
                settings.setVibrance(readInt(buf, offset));
            } else if (DT6_SCENE.getOffset() == offset) {
                step = 0;
                Map<Integer, LevelParams> levelParamsMap = new HashMap<>();
                // Scenes here are BLOCK_SIZE bytes each with no byte between them, and the input
                // level is again the fourth byte of each.
                for (int i = 0; i < SCENE_COUNT.getSize(); i++) {
                    LevelParams levelParams = new LevelParams();
                    int level = readByte(buf, offset + 3) & 0xFF;
                    levelParams.setInputLevel(level);
                    offset += DaliParamLayout.BLOCK_SIZE.getSize();
                    levelParamsMap.put(i, levelParams);
                }
                settings.setCurveMap(levelParamsMap);
            } else if (DT6_CLO_OPEN.getOffset() == offset) {
                step = DT6_CLO_OPEN.getSize();
                if (settings.getParamGroup() == null) {
                    settings.setParamGroup(new ParamGroup());
                }
                settings.getParamGroup().setGroupId(readInt(buf, offset));
            } else if (DT6_CLO_PARAM.getOffset() == offset) {
                step = 0;
                if (settings.getParamGroup() == null) {
                    settings.setParamGroup(new ParamGroup());
                }
                ParamGroup paramGroup = settings.getParamGroup();
                List<ValueTriplet> tripletList = new ArrayList<>();
                for (int i = 0; i < CLO_PARAM_COUNT.getSize(); i++) {
                    ValueTriplet triplet = new ValueTriplet();
                    triplet.setThird(readByte(buf, offset) & 0xFF);
                    offset += 1;
                    triplet.setFirst(readByte(buf, offset) & 0xFF);
                    offset += 1;
                    triplet.setSecond(readShort(buf, offset) & 0xFFFF);
                    offset += 2;
                    tripletList.add(triplet);
                }
                paramGroup.setEntries(tripletList);
                settings.setParamGroup(paramGroup);
            } else if (DT6_DALI_PS.getOffset() == offset) {
                step = DT6_DALI_PS.getSize();
                settings.setLensMode(readInt(buf, offset));
            } else {
                return;
            }
            offset += step;
        }
    }

    /**
     * The untagged DT8 counterpart of applyDt8Payload. It reads fields at their layout positions,
     * with the same paired 16-bit colour fields and scene contents.
     */
    private static void applyDt8PayloadCompact(byte[] buf, ProfileSettings settings) {
        if (buf == null || settings == null) {
            return;
        }
        int offset = DT8_TARGET_ELECTRICITY.getOffset();
        while (offset < buf.length) {
            int step;
            if (DT8_TARGET_ELECTRICITY.getOffset() == offset) {
                step = DT8_TARGET_ELECTRICITY.getSize();
                settings.setScaleLevel(readInt(buf, offset));
            } else if (DT8_DALI_ADDRESS.getOffset() == offset) {
                step = DT8_DALI_ADDRESS.getSize();
                settings.setLightLevel(readInt(buf, offset));
            } else if (DT8_DIMMING_CURVE.getOffset() == offset) {
                step = DT8_DIMMING_CURVE.getSize();
                settings.setMidLevel(readInt(buf, offset));
            } else if (DT8_BRIGHTNESS_MIN.getOffset() == offset) {
                step = DT8_BRIGHTNESS_MIN.getSize();
                settings.setDarkLevel(readInt(buf, offset));
            } else if (DT8_BRIGHTNESS_MAX.getOffset() == offset) {
                step = DT8_BRIGHTNESS_MAX.getSize();
                settings.setSoftness(readInt(buf, offset));
            } else if (DT8_INIT_BRIGHTNESS_COLOR.getOffset() == offset) {
                settings.setEdgeLevel(readShort(buf, offset) & 0xFFFF);
                offset += 2;
                settings.setGrain(readShort(buf, offset) & 0xFFFF);
                offset += 2;
                continue;
            } else if (DT8_ERROR_BRIGHTNESS_COLOR.getOffset() == offset) {
                settings.setGreenLevel(readShort(buf, offset) & 0xFFFF);
                offset += 2;
                settings.setRedLevel(readShort(buf, offset) & 0xFFFF);
                offset += 2;
                continue;
            } else if (DT8_COLOR_RANGE.getOffset() == offset) {
                step = 0;
                settings.setTint(readShort(buf, offset) & 0xFFFF);
                offset += 2;
                settings.setShadowTone(readShort(buf, offset) & 0xFFFF);
                offset += 2;
            } else if (DT8_COLOR_STEP.getOffset() == offset) {
                step = DT8_COLOR_RANGE.getSize();
                settings.setHighlightTone(readInt(buf, offset));
            } else if (DT8_GRADIENT_SPEED.getOffset() == offset) {
                step = DT8_GRADIENT_SPEED.getSize();
                settings.setBlueLevel(readInt(buf, offset));
            } else if (DT8_GRADIENT_TIME.getOffset() == offset) {
                step = DT8_GRADIENT_TIME.getSize();
                settings.setCyanLevel(readInt(buf, offset));
            } else if (DT8_GRADIENT_EXT_TIME.getOffset() == offset) {
                step = DT8_GRADIENT_EXT_TIME.getSize();
                settings.setYellowLevel(readInt(buf, offset));
            } else if (DT8_GRADIENT_EXT_UNIT.getOffset() == offset) {
                step = DT8_GRADIENT_EXT_UNIT.getSize();
                settings.setWarmth(readInt(buf, offset));
            } else if (DT8_GROUP.getOffset() == offset) {
                step = DT8_GROUP.getSize();
                settings.setVibrance(readInt(buf, offset));
            } else if (DT8_SCENE.getOffset() == offset) {
                step = 0;
                Map<Integer, LevelParams> levelParamsMap = new HashMap<>();
                // Each scene is four bytes here: gamma in bytes 0-1, byte 2 skipped, and the input
                // level in byte 3, with no gap between scenes.
                for (int i = 0; i < SCENE_COUNT.getSize(); i++) {
                    LevelParams levelParams = new LevelParams();
                    levelParams.setGamma(readShort(buf, offset) & 0xFFFF);
                    offset += 2;
                    int level = readByte(buf, offset + 1) & 0xFF;
                    levelParams.setInputLevel(level);
                    offset += 2;
                    levelParamsMap.put(i, levelParams);
                }
                settings.setCurveMap(levelParamsMap);
            } else if (DT8_CLO_OPEN.getOffset() == offset) {
                step = DT8_CLO_OPEN.getSize();
                settings.getParamGroup().setGroupId(readInt(buf, offset));
            } else if (DT8_CLO_PARAM.getOffset() == offset) {
                step = 0;
                if (settings.getParamGroup() == null) {
                    settings.setParamGroup(new ParamGroup());
                }
                ParamGroup paramGroup = settings.getParamGroup();
                List<ValueTriplet> tripletList = new ArrayList<>();
                for (int i = 0; i < CLO_PARAM_COUNT.getSize(); i++) {
                    ValueTriplet triplet = new ValueTriplet();
                    triplet.setThird(readByte(buf, offset) & 0xFF);
                    offset += 1;
                    triplet.setFirst(readByte(buf, offset) & 0xFF);
                    offset += 1;
                    triplet.setSecond(readShort(buf, offset) & 0xFFFF);
                    offset += 2;
                    tripletList.add(triplet);
                }
                paramGroup.setEntries(tripletList);
                settings.setParamGroup(paramGroup);
            } else if (DT8_DALI_PS.getOffset() == offset) {
                step = DT8_DALI_PS.getSize();
                settings.setLensMode(readInt(buf, offset));
            } else {
                return;
            }
            offset += step;
        }
    }

    /**
     * Reads from index 0 of buffer.array(), the whole backing array, ignoring the buffer's
     * position, limit and arrayOffset; a direct or read-only buffer makes array() throw. The
     * header comes first, and its depth picks the untagged payload reader. A depth no test accepts
     * returns the header fields alone.
     */
    public static ProfileSettings readFromBuffer(ByteBuffer buffer) {
        ProfileSettings settings = null;
        if (buffer != null) {
            byte[] buf = buffer.array();
            settings = parseDeviceInfo(buf);
            if (settings != null) {
                int depth = settings.getDepth();
                if (DaliDeviceType.isDt6Device(depth)) {
                    applyDt6PayloadCompact(buf, settings);
                } else if (DaliDeviceType.isCctDeviceCode(depth)) {
                    applyDt8PayloadCompact(buf, settings);
                } else if (DaliDeviceType.isZeroToTenVoltCode(depth)) {
                    applyTenVoltPayloadCompact(buf, settings);
                }
            }
        }
        return settings;
    }

    /**
     * Reads the tagged header from the start of buf into settings and returns the offset where
     * payload fields begin, just past max electricity. It returns -1 for a null or empty buf, null
     * settings, or a wrong identifier. An unrecognised code returns the offset just past that code
     * byte instead.
     */
    private static int parseBaseInfo(byte[] buf, ProfileSettings settings) {
        int offset = -1;
        if (buf != null && buf.length > 0 && settings != null) {
            offset = 0;
            while (offset < buf.length) {
                int code = buf[offset] & 0xFF;
                offset++;
                int step = 0;
                if (BASE_INFO_IDENTIFIER.getOffset() == code) {
                    step = BASE_INFO_IDENTIFIER.getSize();
                    // readInt's int result is widened to long. The constant is positive, so the
                    // comparison gives the same result as an int comparison would.
                    long profileId = readInt(buf, offset);
                    if (profileId != 1380533071L) {
                        return -1;
                    }
                } else if (BASE_INFO_PRODUCT_ID.getOffset() == code) {
                    step = BASE_INFO_PRODUCT_ID.getSize();
                    // Depth takes all four bytes of the product id field, matching writeBaseInfo's
                    // writeInt of getDepth().
                    settings.setDepth(readInt(buf, offset));
                } else if (BASE_INFO_PRODUCT_NAME.getOffset() == code) {
                    step = BASE_INFO_PRODUCT_NAME.getSize();
                    byte[] temp = new byte[step];
                    System.arraycopy(buf, offset, temp, 0, BASE_INFO_PRODUCT_NAME.getSize());
                    settings.setProfileName(TextCodec.decode(temp, "UTF-8"));
                } else if (BASE_INFO_GTIN.getOffset() == code) {
                    step = BASE_INFO_GTIN.getSize();
                    byte[] temp = new byte[BASE_INFO_GTIN.getSize()];
                    System.arraycopy(buf, offset, temp, 0, BASE_INFO_GTIN.getSize());
                    settings.setEndTime(readLong48(temp, 0));
                } else if (BASE_INFO_OUTPUT_VOLTAGE.getOffset() == code) {
                    // Both halves are read by moving offset directly, with step left at 0.
                    short init = readShort(buf, offset);
                    offset += 2;
                    short max = readShort(buf, offset);
                    offset += 2;
                    settings.setBiasLevel((int) init);
                    settings.setOffsetLevel((int) max);
                } else if (BASE_INFO_MAX_ELECTRICITY.getOffset() == code) {
                    step = BASE_INFO_MAX_ELECTRICITY.getSize();
                    int maxElectricity = readInt(buf, offset);
                    settings.setGainBoost(maxElectricity);
                    // Adding the step before returning places the returned offset on the first
                    // payload code byte.
                    offset += step;
                    return offset;
                } else {
                    return offset;
                }
                offset += step;
            }
        }
        // Reached with -1 when the inputs were rejected, or with a positive offset when buf ends
        // before max electricity. In the second case parseConfig still calls a payload reader from
        // that offset, whose loop then reads nothing if the offset equals buf.length.
        return offset;
    }

    /**
     * Parses a decoded tagged stream: the header first, then the DT6, CCT or 0-10V payload reader
     * chosen by the depth the header set, starting at the returned offset. A non-positive offset,
     * meaning the header failed, gives null. A depth no test accepts gives settings holding only
     * the header fields.
     */
    public static ProfileSettings parseConfig(byte[] data) {
        // settings is created before parsing because parseBaseInfo fills it in place; it is
        // discarded at the end if the header fails.
        ProfileSettings settings = new ProfileSettings();
        int offset = parseBaseInfo(data, settings);
        if (offset > 0) {
            int deviceType = settings.getDepth();
            if (DaliDeviceType.isDt6Device(deviceType)) {
                applyDt6Payload(data, offset, settings);
            } else if (DaliDeviceType.isCctDeviceCode(deviceType)) {
                applyDt8Payload(data, offset, settings);
            } else if (DaliDeviceType.isZeroToTenVoltCode(deviceType)) {
                applyTenVoltPayload(data, offset, settings);
            }
        } else {
            settings = null;
        }
        return settings;
    }
}
