package com.sb.qrcode.decoder;

import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitSource;
import com.google.zxing.common.CharacterSetECI;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.StringUtils;
import com.google.zxing.qrcode.decoder.Mode;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the error-corrected data codewords of a QR Code into text, segment by segment
 * (ISO/IEC 18004 7.4).
 */
final class DecodedBitStreamParser {

  private static final String ALPHANUMERIC = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";

  private DecodedBitStreamParser() {
  }

  static DecoderResult decode(byte[] bytes, Version version, ErrorCorrectionLevel ecLevel,
      Map<DecodeHintType,?> hints) throws FormatException {
    BitSource bits = new BitSource(bytes);
    StringBuilder text = new StringBuilder(50);
    List<byte[]> byteSegments = new ArrayList<>(1);
    Charset eciCharset = null;
    boolean fnc1 = false;
    int saSequence = -1;
    int saParity = -1;
    try {
      Mode mode;
      do {
        // Fewer than four bits left stand for a shortened terminator.
        mode = bits.available() < 4 ? Mode.TERMINATOR : Mode.forBits(bits.readBits(4));
        switch (mode) {
          case TERMINATOR:
            break;
          case FNC1_FIRST_POSITION:
            fnc1 = true;
            break;
          case FNC1_SECOND_POSITION:
            // Followed by the 8-bit application indicator
            fnc1 = true;
            bits.readBits(8);
            break;
          case STRUCTURED_APPEND:
            // Symbol position and total (4 bits each), then the parity byte
            saSequence = bits.readBits(8);
            saParity = bits.readBits(8);
            break;
          case ECI:
            CharacterSetECI eci = CharacterSetECI.getCharacterSetECIByValue(readEciDesignator(bits));
            if (eci == null) {
              throw FormatException.getFormatInstance();
            }
            eciCharset = eci.getCharset();
            break;
          case NUMERIC:
          case ALPHANUMERIC:
          case BYTE:
          case KANJI:
            int count = bits.readBits(version.getCharacterCountBits(mode));
            if (mode == Mode.NUMERIC) {
              decodeNumeric(bits, text, count);
            } else if (mode == Mode.ALPHANUMERIC) {
              decodeAlphanumeric(bits, text, count, fnc1);
            } else if (mode == Mode.BYTE) {
              byte[] segment = new byte[count];
              for (int i = 0; i < count; i++) {
                segment[i] = (byte) bits.readBits(8);
              }
              Charset charset = eciCharset != null ? eciCharset : StringUtils.guessCharset(segment, hints);
              text.append(new String(segment, charset));
              byteSegments.add(segment);
            } else {
              decodeKanji(bits, text, count);
            }
            break;
          default:
            throw FormatException.getFormatInstance();
        }
      } while (mode != Mode.TERMINATOR);
    } catch (IllegalArgumentException e) {
      // An unknown mode indicator, or a segment running past the end of the data
      throw FormatException.getFormatInstance();
    }
    return new DecoderResult(bytes, text.toString(), byteSegments.isEmpty() ? null : byteSegments,
        ecLevel.toString(), saSequence, saParity);
  }

  /** Three digits in 10 bits, a last two in 7, a last one in 4. */
  private static void decodeNumeric(BitSource bits, StringBuilder text, int count)
      throws FormatException {
    while (count > 0) {
      int digits = Math.min(count, 3);
      int limit = digits == 3 ? 1000 : digits == 2 ? 100 : 10;
      int value = bits.readBits(digits * 3 + 1);
      if (value >= limit) {
        throw FormatException.getFormatInstance();
      }
      text.append(Integer.toString(limit + value).substring(1));
      count -= digits;
    }
  }

  /** Two characters in 11 bits (45 * first + second), a last one in 6. */
  private static void decodeAlphanumeric(BitSource bits, StringBuilder text, int count, boolean fnc1)
      throws FormatException {
    int start = text.length();
    while (count > 0) {
      if (count >= 2) {
        int value = bits.readBits(11);
        if (value >= 45 * 45) {
          throw FormatException.getFormatInstance();
        }
        text.append(ALPHANUMERIC.charAt(value / 45)).append(ALPHANUMERIC.charAt(value % 45));
        count -= 2;
      } else {
        int value = bits.readBits(6);
        if (value >= 45) {
          throw FormatException.getFormatInstance();
        }
        text.append(ALPHANUMERIC.charAt(value));
        count--;
      }
    }
    if (fnc1) {
      // In FNC1 modes "%" stands for the GS separator and "%%" for a literal "%".
      for (int i = start; i < text.length(); i++) {
        if (text.charAt(i) == '%') {
          if (i + 1 < text.length() && text.charAt(i + 1) == '%') {
            text.deleteCharAt(i + 1);
          } else {
            text.setCharAt(i, (char) 0x1D);
          }
        }
      }
    }
  }

  /** Each Shift JIS character in 13 bits: its offset from 0x8140 or 0xC140, as high * 0xC0 + low. */
  private static void decodeKanji(BitSource bits, StringBuilder text, int count) {
    byte[] sjis = new byte[2 * count];
    for (int i = 0; i < count; i++) {
      int value = bits.readBits(13);
      int code = ((value / 0xC0) << 8) | (value % 0xC0);
      code += code < 0x1F00 ? 0x8140 : 0xC140;
      sjis[2 * i] = (byte) (code >> 8);
      sjis[2 * i + 1] = (byte) code;
    }
    text.append(new String(sjis, StringUtils.SHIFT_JIS_CHARSET));
  }

  /** An ECI designator of one, two or three bytes, marked by leading 0, 10 or 110. */
  private static int readEciDesignator(BitSource bits) throws FormatException {
    int first = bits.readBits(8);
    if ((first & 0x80) == 0) {
      return first;
    }
    if ((first & 0xC0) == 0x80) {
      return ((first & 0x3F) << 8) | bits.readBits(8);
    }
    if ((first & 0xE0) == 0xC0) {
      return ((first & 0x1F) << 16) | bits.readBits(16);
    }
    throw FormatException.getFormatInstance();
  }

}
