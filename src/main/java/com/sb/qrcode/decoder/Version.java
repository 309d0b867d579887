package com.sb.qrcode.decoder;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.Mode;

/**
 * A QR Code version (1..40). Sizes, alignment pattern centres and block structure come from zxing's
 * public version tables; the version information and function pattern layout follow ISO/IEC 18004.
 */
final class Version {

  /** Generator of the BCH (18,6) code protecting the version information. */
  private static final int VERSION_GENERATOR = 0x1F25;

  private static final Version[] VERSIONS = new Version[40];

  static {
    for (int i = 0; i < VERSIONS.length; i++) {
      VERSIONS[i] = new Version(com.google.zxing.qrcode.decoder.Version.getVersionForNumber(i + 1));
    }
  }

  private final com.google.zxing.qrcode.decoder.Version tables;

  private Version(com.google.zxing.qrcode.decoder.Version tables) {
    this.tables = tables;
  }

  static Version forNumber(int number) {
    if (number < 1 || number > VERSIONS.length) {
      throw new IllegalArgumentException();
    }
    return VERSIONS[number - 1];
  }

  /** The version whose symbol is dimension modules wide (17 + 4 * version). */
  static Version forDimension(int dimension) throws FormatException {
    if (dimension % 4 != 1 || dimension < 21 || dimension > 177) {
      throw FormatException.getFormatInstance();
    }
    return forNumber((dimension - 17) / 4);
  }

  /**
   * @param copy1 one copy of the 18 version information bits, most significant first
   * @param copy2 the other copy
   * @return the version whose code word differs from a copy in at most 3 bits, or null
   */
  static Version decodeVersionInformation(int copy1, int copy2) {
    Version best = null;
    int bestDifference = 4;
    for (int number = 7; number <= VERSIONS.length; number++) {
      int code = withBch(number, VERSION_GENERATOR);
      int difference = Math.min(Integer.bitCount(copy1 ^ code), Integer.bitCount(copy2 ^ code));
      if (difference < bestDifference) {
        best = forNumber(number);
        bestDifference = difference;
      }
    }
    return best;
  }

  /** data followed by the remainder of data * x^degree divided by the generator polynomial. */
  static int withBch(int data, int generator) {
    int degree = 31 - Integer.numberOfLeadingZeros(generator);
    int value = data << degree;
    for (int i = 31 - Integer.numberOfLeadingZeros(value); i >= degree; i--) {
      if ((value & (1 << i)) != 0) {
        value ^= generator << (i - degree);
      }
    }
    return (data << degree) | value;
  }

  int getNumber() {
    return tables.getVersionNumber();
  }

  int getDimension() {
    return tables.getDimensionForVersion();
  }

  int getTotalCodewords() {
    return tables.getTotalCodewords();
  }

  int getCharacterCountBits(Mode mode) {
    return mode.getCharacterCountBits(tables);
  }

  com.google.zxing.qrcode.decoder.Version.ECBlocks getECBlocks(ErrorCorrectionLevel ecLevel) {
    // Both enums number the levels by their two format bits.
    return tables.getECBlocksForLevel(
        com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.forBits(ecLevel.getBits()));
  }

  /**
   * Marks the modules that carry no data: finder patterns, separators, format and version
   * information, timing and alignment patterns.
   */
  BitMatrix buildFunctionPattern() {
    int dimension = getDimension();
    BitMatrix function = new BitMatrix(dimension);
    // Finder patterns with their separators and format information (and the dark module bottom left)
    function.setRegion(0, 0, 9, 9);
    function.setRegion(dimension - 8, 0, 8, 9);
    function.setRegion(0, dimension - 8, 9, 8);
    // Alignment patterns, except the three that would overlap a finder pattern
    int[] centers = tables.getAlignmentPatternCenters();
    for (int x : centers) {
      for (int y : centers) {
        if (!function.get(x, y)) {
          function.setRegion(x - 2, y - 2, 5, 5);
        }
      }
    }
    // Timing patterns
    function.setRegion(6, 9, 1, dimension - 17);
    function.setRegion(9, 6, dimension - 17, 1);
    if (getNumber() >= 7) {
      // Version information: 6 x 3 above the bottom-left finder, 3 x 6 left of the top-right finder
      function.setRegion(dimension - 11, 0, 3, 6);
      function.setRegion(0, dimension - 11, 6, 3);
    }
    return function;
  }

}
