package com.sb.qrcode.decoder;

/**
 * The 15 format information bits of a QR Code: two error-correction level bits and three data mask
 * bits, protected by a BCH (15,5) code and masked with 101010000010010 (ISO/IEC 18004 7.9).
 */
final class FormatInformation {

  private static final int FORMAT_GENERATOR = 0x537;

  private static final int FORMAT_MASK = 0x5412;

  private final ErrorCorrectionLevel ecLevel;

  private final int dataMask;

  private FormatInformation(int data) {
    ecLevel = ErrorCorrectionLevel.forBits(data >> 3);
    dataMask = data & 0x07;
  }

  /**
   * @param copy1 one copy of the format information bits, most significant first
   * @param copy2 the other copy
   * @return the format whose code word differs from a copy in at most 3 bits, or null
   */
  static FormatInformation decode(int copy1, int copy2) {
    int best = -1;
    int bestDifference = 4;
    for (int data = 0; data < 32; data++) {
      int code = Version.withBch(data, FORMAT_GENERATOR) ^ FORMAT_MASK;
      int difference = Math.min(Integer.bitCount(copy1 ^ code), Integer.bitCount(copy2 ^ code));
      if (difference < bestDifference) {
        best = data;
        bestDifference = difference;
      }
    }
    return best < 0 ? null : new FormatInformation(best);
  }

  ErrorCorrectionLevel getErrorCorrectionLevel() {
    return ecLevel;
  }

  int getDataMask() {
    return dataMask;
  }

}
