package com.sb.qrcode.decoder;

/**
 * <p>This enum encapsulates the four error correction levels
 * defined by the QR code standard.</p>
 *
 */
public enum ErrorCorrectionLevel {

  L(0x01),
  M(0x00),
  Q(0x03),
  H(0x02);

  /**
   * Indexed by the two format bits: 0=M, 1=L, 2=H, 3=Q. This order must match each constant's bits
   * value.
   */
  private static final ErrorCorrectionLevel[] FOR_BITS = {M, L, H, Q};

  private final int bits;

  private ErrorCorrectionLevel(int bits) {
    this.bits = bits;
  }

  /**
   * @param bits int containing the two bits encoding a QR Code's error correction level
   * @return {@link ErrorCorrectionLevel} representing the encoded error correction level
   */
  public static ErrorCorrectionLevel forBits(int bits) {
    // Only the values 0..3 are accepted.
    if (bits < 0 || bits >= FOR_BITS.length) {
      throw new IllegalArgumentException();
    }
    return FOR_BITS[bits];
  }

  
  public int getBits() {
    return bits;
  }

}
