package com.sb.qrcode.decoder;

import com.google.zxing.qrcode.decoder.Version.ECB;
import com.google.zxing.qrcode.decoder.Version.ECBlocks;

/**
 * One error-correction block of a QR Code: its data codewords followed by its error-correction
 * codewords.
 */
final class DataBlock {

  private final int numDataCodewords;

  private final byte[] codewords;

  private DataBlock(int numDataCodewords, byte[] codewords) {
    this.numDataCodewords = numDataCodewords;
    this.codewords = codewords;
  }

  /**
   * Splits the interleaved codewords of a symbol into its blocks (ISO/IEC 18004 7.6): data
   * codewords are taken one per block in turn, the longer blocks last, then the error-correction
   * codewords in the same way.
   */
  static DataBlock[] getDataBlocks(byte[] rawCodewords, Version version, ErrorCorrectionLevel ecLevel) {
    ECBlocks ecBlocks = version.getECBlocks(ecLevel);
    int ecPerBlock = ecBlocks.getECCodewordsPerBlock();
    DataBlock[] blocks = new DataBlock[ecBlocks.getNumBlocks()];
    int n = 0;
    int maxData = 0;
    for (ECB group : ecBlocks.getECBlocks()) {
      int data = group.getDataCodewords();
      maxData = Math.max(maxData, data);
      for (int i = 0; i < group.getCount(); i++) {
        blocks[n++] = new DataBlock(data, new byte[data + ecPerBlock]);
      }
    }
    int offset = 0;
    for (int i = 0; i < maxData; i++) {
      for (DataBlock block : blocks) {
        if (i < block.numDataCodewords) {
          block.codewords[i] = rawCodewords[offset++];
        }
      }
    }
    for (int i = 0; i < ecPerBlock; i++) {
      for (DataBlock block : blocks) {
        block.codewords[block.numDataCodewords + i] = rawCodewords[offset++];
      }
    }
    return blocks;
  }

  byte[] getCodewords() {
    return codewords;
  }

  int getNumDataCodewords() {
    return numDataCodewords;
  }

}
