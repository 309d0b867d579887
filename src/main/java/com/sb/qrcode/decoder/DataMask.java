package com.sb.qrcode.decoder;

/**
 * The eight data mask patterns of ISO/IEC 18004 (table 10). A masked module is inverted.
 */
final class DataMask {

  private DataMask() {
  }

  /**
   * @param pattern the mask pattern reference, 0..7
   * @param i row of the module
   * @param j column of the module
   */
  static boolean isMasked(int pattern, int i, int j) {
    switch (pattern) {
      case 0: return (i + j) % 2 == 0;
      case 1: return i % 2 == 0;
      case 2: return j % 3 == 0;
      case 3: return (i + j) % 3 == 0;
      case 4: return (i / 2 + j / 3) % 2 == 0;
      case 5: return (i * j) % 2 + (i * j) % 3 == 0;
      case 6: return ((i * j) % 2 + (i * j) % 3) % 2 == 0;
      default: return ((i + j) % 2 + (i * j) % 3) % 2 == 0;
    }
  }

}
