package task;

import android.nfc.Tag;
import android.os.AsyncTask;
import android.util.Log;

import app.nfc.Type4NdefTag;
import app.nfc.Type4Tag;
import nfc.commands.Iso15693RawCommands;
import nfc.core.ByteUtils;
import nfc.core.NfcTag;
import nfc.core.ReaderException;
import nfc.type5.NfcType5Tag;
import tag.ProductCatalog.ProductType;

/**
 * Identifies a tag handed over by Android, off the main thread: builds its transport, finds the
 * product and builds the tag model for it, then tells the listener on the main thread.
 * <p>
 * ISO15693 tags are identified by the UID's manufacturer code (0x02: STMicroelectronics) and the
 * IC reference from their system information (ST25DV 16K/64K by their block count); other tags by
 * their technology.
 */
public class TagDiscoverTask extends AsyncTask<Tag, Void, ProductType> {

    private static final String TAG = "TagDiscoverTask";
    private static final byte ST_MANUFACTURER_CODE = 0x02;
    /** Blocks of 4 bytes in an ST25DV16K(C); the 64K(C) has more. */
    private static final int ST25DV16K_BLOCKS = 512;

    public interface Listener {
        /** type is not null when cause is null; tag may be null for tags without a model. */
        void onTagDiscovered(NfcTag tag, ProductType type, ReaderException cause);
    }

    private final Listener listener;
    private NfcTag model;
    private ReaderException cause;

    public TagDiscoverTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected ProductType doInBackground(Tag... tags) {
        try {
            ProductType type = discover(tags[0]);
            if (model != null) {
                model.typeName = type.name().substring("PRODUCT_".length());
            }
            return type;
        } catch (ReaderException e) {
            Log.w(TAG, "Tag discovery failed", e);
            cause = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ProductType type) {
        listener.onTagDiscovered(model, type, cause);
    }

    private ProductType discover(Tag tag) throws ReaderException {
        nfc.tag.NfcTag transport = nfc.tag.NfcTag.create(tag);
        if (transport == null) {
            return ProductType.PRODUCT_UNKNOWN;
        }
        switch (transport.tagType) {
            case NFC_TAG_TYPE_V:
                return discoverType5(transport, ByteUtils.normalizeId(tag.getId()));
            case NFC_TAG_TYPE_4A:
                model = new Type4NdefTag(transport, tag.getId());
                return type4Product(tag.getId(), ProductType.PRODUCT_GENERIC_TYPE4A);
            case NFC_TAG_TYPE_4B:
                model = new Type4Tag(transport, tag.getId());
                return type4Product(tag.getId(), ProductType.PRODUCT_GENERIC_TYPE4B);
            case NFC_TAG_TYPE_A:
            case NFC_TAG_TYPE_2:
                return ProductType.PRODUCT_GENERIC_TYPE2;
            case NFC_TAG_TYPE_B:
                return ProductType.PRODUCT_GENERIC_ISO14443B;
            default:
                return ProductType.PRODUCT_UNKNOWN;
        }
    }

    /** ST M24SR04 by its product code, the UID's second byte (M24SR04-Y/-G datasheet). */
    private static ProductType type4Product(byte[] id, ProductType generic) {
        if (id != null && id.length > 1 && id[0] == ST_MANUFACTURER_CODE) {
            if (id[1] == (byte) 0x86) {
                return ProductType.PRODUCT_ST_M24SR04_Y;
            }
            if (id[1] == (byte) 0x8E) {
                return ProductType.PRODUCT_ST_M24SR04_G;
            }
        }
        return generic;
    }

    private ProductType discoverType5(nfc.core.CardTransceiver transport, byte[] uid) throws ReaderException {
        NfcType5Tag type5 = new NfcType5Tag(transport, uid);
        model = type5;
        if (uid[1] != ST_MANUFACTURER_CODE) {
            return ProductType.PRODUCT_GENERIC_TYPE5;
        }
        int icReference = readIcReference(new Iso15693RawCommands(transport, uid).readSystemInfo());
        switch (icReference) {
            // ST25DV: open drain GPO (I) 0x24/0x26, CMOS GPO (J) 0x25/0x27
            case 0x24:
                return ProductType.PRODUCT_ST_ST25DV04K_I;
            case 0x25:
                return ProductType.PRODUCT_ST_ST25DV04K_J;
            case 0x26:
                return type5.getBlockCount() > ST25DV16K_BLOCKS
                        ? ProductType.PRODUCT_ST_ST25DV64K_I : ProductType.PRODUCT_ST_ST25DV16K_I;
            case 0x27:
                return type5.getBlockCount() > ST25DV16K_BLOCKS
                        ? ProductType.PRODUCT_ST_ST25DV64K_J : ProductType.PRODUCT_ST_ST25DV16K_J;
            // ST25DVxxKC: open drain 0x50/0x51, CMOS 0x52/0x53
            case 0x50:
                return ProductType.PRODUCT_ST_ST25DV04KC_I;
            case 0x52:
                return ProductType.PRODUCT_ST_ST25DV04KC_J;
            case 0x51:
                return type5.getBlockCount() > ST25DV16K_BLOCKS
                        ? ProductType.PRODUCT_ST_ST25DV64KC_I : ProductType.PRODUCT_ST_ST25DV16KC_I;
            case 0x53:
                return type5.getBlockCount() > ST25DV16K_BLOCKS
                        ? ProductType.PRODUCT_ST_ST25DV64KC_J : ProductType.PRODUCT_ST_ST25DV16KC_J;
            default:
                break;
        }
        // LRi and M24LR: the IC reference's upper six bits
        switch (icReference & 0xFC) {
            case 0x04:
                return ProductType.PRODUCT_ST_LRi512;
            case 0x20:
                return ProductType.PRODUCT_ST_LRi2K;
            case 0x28:
                return ProductType.PRODUCT_ST_LRiS2K;
            case 0x40:
                return ProductType.PRODUCT_ST_LRi1K;
            case 0x44:
                return ProductType.PRODUCT_ST_LRiS64K;
            case 0x2C:
                return ProductType.PRODUCT_ST_M24LR64_R;
            case 0x4C:
                return ProductType.PRODUCT_ST_M24LR16E_R;
            case 0x58:
                return ProductType.PRODUCT_ST_M24LR04E_R;
            case 0x5C:
                return ProductType.PRODUCT_ST_M24LR64E_R;
            default:
                return ProductType.PRODUCT_GENERIC_TYPE5;
        }
    }

    /**
     * The IC reference of a Get System Info response ([status, info, UID, DSFID?, AFI?, memory
     * size?, IC reference?]), or -1 when the tag gives none.
     */
    private static int readIcReference(byte[] response) {
        int info = response[1];
        int at = 10;
        if ((info & 0x01) != 0) {
            at++;
        }
        if ((info & 0x02) != 0) {
            at++;
        }
        if ((info & 0x04) != 0) {
            at += 2;
        }
        if ((info & 0x08) == 0 || at >= response.length) {
            return -1;
        }
        return response[at] & 0xFF;
    }
}
