/*
 * Round-trips text through ZXing's QRCodeWriter and the app's own Decoder. Each sample text, at
 * its fixed version, is encoded at all four error-correction levels and must decode to the same
 * text and level. Other tests flip modules to check correction within and beyond the code's
 * capacity. The last test checks that ErrorCorrectionLevel.forBits rejects values outside 0 to 3.
 */
package com.sb.qrcode.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;

public class DecoderTest {

  /**
   * The samples are numeric, alphanumeric, byte text with non-Latin characters, and a long mixed
   * text. Each version holds its sample even at level H.
   */
  private static final String[][] SAMPLES = {
      // text, version
      {"01234567890123456", "1"},
      {"HELLO WORLD $%*+-./: 42", "3"},
      {"Grüße aus Köln, 日本語テキスト €", "8"},
      {"https://example.com/path?query=value&x=1 " + "0123456789".repeat(20), "22"},
  };

  /** A code from QRCodeWriter, one array entry per module, without quiet zone. */
  private static boolean[][] grid(String text, String level, int version) throws Exception {
    Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
    hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
    hints.put(EncodeHintType.ERROR_CORRECTION, level);
    hints.put(EncodeHintType.QR_VERSION, version);
    hints.put(EncodeHintType.MARGIN, 0);
    // Width and height of 0 with margin 0 give the smallest output, one matrix cell per module.
    BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
    boolean[][] grid = new boolean[matrix.getHeight()][matrix.getWidth()];
    for (int y = 0; y < grid.length; y++) {
      // The code is square, so the row count bounds both loops.
      for (int x = 0; x < grid.length; x++) {
        grid[y][x] = matrix.get(x, y);
      }
    }
    return grid;
  }

  @Test
  public void decodesEachModeVersionAndLevel() throws Exception {
    for (String level : new String[] {"L", "M", "Q", "H"}) {
      for (String[] sample : SAMPLES) {
        boolean[][] code = grid(sample[0], level, Integer.parseInt(sample[1]));
        // Size in modules is 17 + 4 × version, so version 3 gives 29.
        assertEquals(17 + 4 * Integer.parseInt(sample[1]), code.length);
        DecoderResult result = new Decoder().decode(code);
        assertEquals(sample[0], result.getText());
        assertEquals(level, result.getECLevel());
      }
    }
  }

  @Test
  public void correctsAFewWrongModules() throws Exception {
    boolean[][] code = grid(SAMPLES[1][0], "M", 3);
    for (int k = 0; k < 6; k++) {
      // Six flips along a slant, from row 10 column 9 to row 20 column 24, which level M must
      // still correct.
      code[10 + 2 * k][9 + 3 * k] ^= true;
    }
    assertEquals(SAMPLES[1][0], new Decoder().decode(code).getText());
  }

  @Test(expected = ChecksumException.class)
  public void tooManyWrongModulesFailTheChecksum() throws Exception {
    boolean[][] code = grid(SAMPLES[0][0], "L", 1);
    // Version 1 is 21 modules. Rows 9 to 12 and columns 9 to 20 give 48 inverted modules, more
    // than level L can correct.
    for (int y = 9; y < code.length - 8; y++) {
      for (int x = 9; x < code.length; x++) {
        code[y][x] ^= true;
      }
    }
    new Decoder().decode(code);
  }

  @Test
  public void forBitsRejectsValuesOutsideTwoBits() {
    for (int bits : new int[] {-1, 4}) {
      try {
        ErrorCorrectionLevel.forBits(bits);
        fail();
      } catch (IllegalArgumentException expected) {
        // only 0..3 name a level
      }
    }
  }

}
