/*
 * Base CardTransceiver for NFC tags. It holds the Android Tag, the mode, the retry count and the
 * list of recorded commands. Its stub transceive and length methods are overridden by subclasses.
 * detectTagType classifies a Tag from its NDEF type and tech list. create uses that type to choose
 * a subclass, then sets the new tag's tagType and TagHolder. Switching into a recording mode
 * through setMode clears earlier records.
 */
package nfc.tag;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Looper;

import nfc.core.CardTransceiver;
import nfc.core.ReaderException;
import nfc.core.TagInfo.TagType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for all tags.
 */
public class NfcTag implements CardTransceiver {
  /**
   * Set only by create, after construction; a tag built with a constructor directly keeps null
   * here.
   */
  public TagType tagType;
  public TagHolder tagHolder;

  /**
   * With 0, NfcARetryTag makes a single attempt per command.
   */
  protected int retries = 0;                // num of retries for each command
  protected TagMode mode = TagMode.NORMAL;
  protected Tag tag;

  // list of nfc-commands when RECORD or EVAL_RECORD are used as mode
  protected List<byte[]> records;

  public NfcTag(Tag tag) {
    this.tag = tag;
    records = new ArrayList<>();
  }

  @Override
  public TagMode getMode() {
    return mode;
  }

  public Tag getTag() {
    return tag;
  }

  @Override
  public byte[] transceive(Object logger, String commandName, byte[] commandBytes) throws ReaderException {
    return null;
  }

  @Override
  public int getMaxTransceiveLength() {
    return 0;
  }

  @Override
  public int getMaxRecordLength() {
    return 0;
  }

  @Override
  public byte getStatusCode(byte[] data) {
    return 0;
  }

  @Override
  public byte getDefaultFlags(byte[] data) {
    // Type 2 gives 0; every other type, including a null tagType, gives 32.
    return this.tagType == TagType.NFC_TAG_TYPE_2 ? (byte) 0 : (byte) 32;
  }

  @Override
  public byte getFlagByte(byte[] data) {
    return 0;
  }

  @Override
  public TagType getTagType(byte[] commandBytes) {
    // commandBytes is ignored; the type is recomputed from the Tag on each call.
    return detectTagType(tag);
  }

  @Override
  public void setTimeout(int timeout) {
  }

  /**
   * @return true if it was called from UI Thread
   */
  public boolean isMainThread() {
    // True when the calling thread is the main looper's thread.
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

  @Override
  public void setMode(TagMode mode) {
    this.mode = mode;
    // Entering a recording mode starts a fresh list; switching to any other mode keeps what was
    // recorded.
    if (mode == TagMode.RECORD || mode == TagMode.EVAL_RECORD) {
      records.clear();
    }
  }

  public static TagType detectTagType(Tag tag) {
    TagType type = TagType.NFC_TAG_TYPE_UNKNOWN;
    // The tech list holds fully qualified class names, which is why the checks below compare with
    // getName().
    List<String> techs = Arrays.asList(tag.getTechList());

    Ndef ndef = Ndef.get(tag);
    if (ndef != null) {
      if (ndef.getType().equals("org.nfcforum.ndef.type1")) {
        type = TagType.NFC_TAG_TYPE_1;
      }
      else if (ndef.getType().equals("org.nfcforum.ndef.type2")) {
        type = TagType.NFC_TAG_TYPE_2;
      }
      else if (ndef.getType().equals("org.nfcforum.ndef.type3")) {
        type = TagType.NFC_TAG_TYPE_3;
      }
      else if (ndef.getType().equals("org.nfcforum.ndef.type4")) {
        // An NDEF type 4 tag with neither NfcA nor NfcB stays UNKNOWN.
        if (techs.contains(NfcA.class.getName())) {
          type = TagType.NFC_TAG_TYPE_4A;
        }

        else if (techs.contains(NfcB.class.getName())) {
          type = TagType.NFC_TAG_TYPE_4B;
        }

      }
      else if (techs.contains(NfcV.class.getName())) {
        type = TagType.NFC_TAG_TYPE_V;
      }
    }
    else {
      // Without NDEF, IsoDep takes priority, so an IsoDep tag over NfcA is 4A, not a raw type A.
      if (IsoDep.get(tag) != null) {
        if (techs.contains(NfcA.class.getName())) {
          type = TagType.NFC_TAG_TYPE_4A;
        }
        else if (techs.contains(NfcB.class.getName())) {
          type = TagType.NFC_TAG_TYPE_4B;
        }
      }
      else if (techs.contains(NfcA.class.getName())) {
        // NfcA without IsoDep or NDEF is a raw type A tag.
        type = TagType.NFC_TAG_TYPE_A;
      }
      else if (techs.contains(NfcB.class.getName())) {
        type = TagType.NFC_TAG_TYPE_B;
      }
      else if (techs.contains(NfcF.class.getName())) {
        type = TagType.NFC_TAG_TYPE_F;
      }
      else if (techs.contains(NfcV.class.getName())) {
        type = TagType.NFC_TAG_TYPE_V;
      }
    }

    return type;
  }

  /**
   * Create a tag by given type.
   *
   * @param tag tag
   * @return tag, or null for an unsupported type
   */
  public static NfcTag create(Tag tag) {
    NfcTag t;
    TagType type = detectTagType(tag);

    // Types 1, 3, F and UNKNOWN have no subclass and return null, with no tagType or holder set.
    switch (type) {
      case NFC_TAG_TYPE_4A:
      case NFC_TAG_TYPE_4B:
        t = new IsoDepTag(tag);
        break;
      case NFC_TAG_TYPE_2:
        t = new NfcARetryTag(tag);
        break;
      case NFC_TAG_TYPE_V:
        t = new NfcVTag(tag);
        break;
      case NFC_TAG_TYPE_A:
        t = new NfcATag(tag);
        break;
      case NFC_TAG_TYPE_B:
        t = new NfcBTag(tag);
        break;
      default:
        return null;
    }

    // Assigned after the subclass constructor has run, so constructors still see a null tagType.
    t.tagType = type;
    t.tagHolder = TagHolder.wrap(t);

    return t;
  }
}
