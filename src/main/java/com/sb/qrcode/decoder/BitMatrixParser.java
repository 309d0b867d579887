package com.sb.qrcode.decoder;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;

/**
 * Reads the format information, version and codewords from a QR Code module grid (ISO/IEC 18004
 * 7.7 to 7.9). The grid itself is left unchanged.
 */
final class BitMatrixParser {

  private final BitMatrix bits;

  private final int dimension;

  private Version version;

  private FormatInformation format;

  BitMatrixParser(BitMatrix bits) throws FormatException {
    dimension = bits.getHeight();
    if (dimension < 21 || (dimension & 0x03) != 1 || bits.getWidth() != dimension) {
      throw FormatException.getFormatInstance();
    }
    this.bits = bits;
  }

  /** The format information, from whichever of its two copies is readable. */
  FormatInformation readFormatInformation() throws FormatException {
    if (format != null) {
      return format;
    }
    int copy1 = 0;
    int copy2 = 0;
    for (int i = 0; i < 15; i++) {
      // Most significant bit first. Copy 1 runs along row 8 past the timing column, then up
      // column 8; copy 2 runs up column 8 from the bottom, then along row 8 to the right edge.
      int x1 = i < 6 ? i : i < 8 ? i + 1 : 8;
      int y1 = i < 8 ? 8 : i == 8 ? 7 : 14 - i;
      copy1 = (copy1 << 1) | bit(x1, y1);
      copy2 = (copy2 << 1) | (i < 7 ? bit(8, dimension - 1 - i) : bit(dimension - 15 + i, 8));
    }
    format = FormatInformation.decode(copy1, copy2);
    if (format == null) {
      throw FormatException.getFormatInstance();
    }
    return format;
  }

  /** The version: from the size up to version 6, from the version information above that. */
  Version readVersion() throws FormatException {
    if (version != null) {
      return version;
    }
    Version provisional = Version.forDimension(dimension);
    if (provisional.getNumber() <= 6) {
      return version = provisional;
    }
    int copy1 = 0;
    int copy2 = 0;
    for (int k = 17; k >= 0; k--) {
      // Bit k sits in row k / 3 of the top-right block and in column k / 3 of the bottom-left one.
      copy1 = (copy1 << 1) | bit(dimension - 11 + k % 3, k / 3);
      copy2 = (copy2 << 1) | bit(k / 3, dimension - 11 + k % 3);
    }
    Version read = Version.decodeVersionInformation(copy1, copy2);
    if (read == null || read.getDimension() != dimension) {
      throw FormatException.getFormatInstance();
    }
    return version = read;
  }

  /**
   * Reads the codewords in placement order: two-module-wide columns from the right edge, upwards
   * and downwards in turn, skipping function patterns and the vertical timing pattern.
   */
  byte[] readCodewords() throws FormatException {
    int mask = readFormatInformation().getDataMask();
    Version version = readVersion();
    BitMatrix function = version.buildFunctionPattern();
    byte[] codewords = new byte[version.getTotalCodewords()];
    int count = 0;
    int current = 0;
    int bitCount = 0;
    boolean upward = true;
    for (int right = dimension - 1; right > 0; right -= 2) {
      if (right == 6) {
        right--;
      }
      for (int n = 0; n < dimension; n++) {
        int y = upward ? dimension - 1 - n : n;
        for (int x = right; x > right - 2; x--) {
          if (!function.get(x, y)) {
            boolean dark = bits.get(x, y) ^ DataMask.isMasked(mask, y, x);
            current = (current << 1) | (dark ? 1 : 0);
            // Remainder bits after the last codeword never make up a whole byte.
            if (++bitCount == 8) {
              codewords[count++] = (byte) current;
              bitCount = 0;
              current = 0;
            }
          }
        }
      }
      upward = !upward;
    }
    if (count != codewords.length) {
      throw FormatException.getFormatInstance();
    }
    return codewords;
  }

  private int bit(int x, int y) {
    return bits.get(x, y) ? 1 : 0;
  }

}
