/*
 * Builds and reads text share codes for a square crosshair grid of ARGB ints, checks whether the
 * player holds a ranged weapon, and paints the built-in designs. encode and decode are inverses. A
 * version byte and the grid size go ahead of the big-endian cells; the result is deflated, then
 * base64url-encoded without padding behind a fixed prefix. decode rejects any code whose prefix,
 * stream end, length or header doesn't match. Designs are painted onto a zeroed G×G array by small
 * helpers that all go through set, which drops cells outside the grid.
 */
package com.sollabex.pixelcross;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;

/**
 * The pixel crosshair share code and the built-in designs.
 *
 *   PX1:&lt;base64url-of-deflate&gt;   →   a version byte, the grid size, then
 *   169 ints (13×13, row-major) of ARGB.
 */
public final class PixelCrossShareCode {
  private PixelCrossShareCode() {
  }

  private static final String PREFIX = "PX1:";
  private static final int VERSION = 1;
  // colour of every drawn pixel
  private static final int WHITE = 0xFFFFFFFF;
  /**
   * Grid side. decode expects exactly G*G cells, and C = G/2 is the center cell, which is the
   * exact middle when G is odd (6 on a 13-wide grid).
   */
  private static final int G = PixelCrossConfig.GRID_SIZE;
  private static final int C = G / 2;

  public static String encode(int[] pixels) {
    // Two header bytes plus four per cell. putInt writes big-endian, which decode's getInt reads
    // back. decode accepts only exactly G*G cells, so an array of another length encodes but won't
    // decode.
    ByteBuffer raw = ByteBuffer.allocate(2 + pixels.length * 4);
    raw.put((byte) VERSION).put((byte) G);
    for (int p : pixels) raw.putInt(p);
    Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
    deflater.setInput(raw.array());
    deflater.finish();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Output is drained in 256-byte chunks until the deflater reports the end, so a code of any
    // length is collected.
    byte[] buf = new byte[256];
    while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
    deflater.end();
    return PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(out.toByteArray());
  }

  /** the pixel ints, or null if the code doesn't parse. */
  public static int[] decode(String code) {
    if (code == null) return null;
    // All whitespace is removed, so a code pasted with spaces or line breaks still parses.
    String s = code.trim().replaceAll("\\s+", "");
    if (!s.startsWith(PREFIX)) return null;
    int cells = G * G;
    Inflater inflater = new Inflater();
    try {
      byte[] packed = Base64.getUrlDecoder().decode(s.substring(PREFIX.length()));
      inflater.setInput(packed);
      byte[] raw = new byte[2 + cells * 4];
      int n = 0;
      while (n < raw.length && !inflater.finished()) {
        int got = inflater.inflate(raw, n, raw.length - n);
        // No progress while the inflater needs input or a dictionary means the data ran out;
        // breaking here keeps the loop from spinning forever.
        if (got == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
        n += got;
      }
      // a valid code ends the stream exactly after the last cell — partial or
      // runover inflation is a corrupt share, not a design
      boolean clean = inflater.finished();
      inflater.end();
      // A stream that ends after 100 bytes leaves n short. A stream with bytes past the last cell
      // fills raw but isn't finished. Both return null.
      if (!clean || n != raw.length) return null;
      ByteBuffer in = ByteBuffer.wrap(raw);
      // Both header bytes must match this build, so a code made for another grid size is refused
      // rather than misread.
      if (in.get() != VERSION || in.get() != G) return null;
      int[] pixels = new int[cells];
      for (int i = 0; i < cells; i++) pixels[i] = in.getInt();
      return pixels;
    } catch (IllegalArgumentException | DataFormatException e) {
      // end also runs on this path, so the inflater's native memory is released whether decoding
      // succeeds or fails.
      inflater.end();
      return null; // bad base64 / corrupt deflate → not a code
    }
  }

  // ==================================================================
  // Ranged weapons
  // ==================================================================

  /**
   * whether either hand holds a bow, crossbow or trident.
   */
  public static boolean holdingRangedWeapon() {
    LocalPlayer p = Minecraft.getInstance().player;
    // With no player, such as outside a world, the result is false.
    if (p == null) return false;
    return isRanged(p.getMainHandItem()) || isRanged(p.getOffhandItem());
  }

  private static boolean isRanged(ItemStack s) {
    Item i = s.getItem();
    // These are instanceof checks, so subclasses of these item classes also count.
    return i instanceof BowItem
        || i instanceof CrossbowItem
        || i instanceof TridentItem;
  }

  // ==================================================================
  // The default ranged design
  // ==================================================================

  /**
   * Radius-3 white ring + center dot.
   */
  public static int[] defaultRangedPixels() {
    int[] p = new int[G * G];
    // This draws the same picture as gallery design 7.
    ring(p, 3);
    set(p, C, C);
    return p;
  }

  // ==================================================================
  // The built-in gallery designs
  // ==================================================================

  public static int[][] galleryDesigns() {
    // Each call builds fresh arrays, so callers may change them. Unpainted cells stay 0, which has
    // zero alpha.
    return new int[][] {
      design(p -> set(p, C, C)),                                           //  1 dot
      design(p -> square(p, 1)),                                           //  2 box
      design(p -> plus(p, 0, 2)),                                          //  3 plus
      design(p -> plus(p, 0, 5)),                                          //  4 plus max
      design(p -> plus(p, 2, 3)),                                          //  5 gap plus
      design(p -> { plus(p, 2, 3); set(p, C, C); }),                       //  6 gap + dot
      design(p -> { ring(p, 3); set(p, C, C); }),                          //  7 ring + dot
      design(p -> ring(p, 5)),                                             //  8 ring max
      design(p -> diagonals(p, 1, 3)),                                     //  9 x
      design(p -> corners(p, 3, 2)),                                       // 10 corner brackets
      design(p -> { tShape(p); set(p, C, C); }),                           // 11 T
      design(PixelCrossShareCode::chevron),                                // 12 chevron
      design(p -> squareOutline(p, 3)),                                    // 13 box outline
      design(p -> diamond(p, 3)),                                          // 14 diamond
      design(p -> { plus(p, 1, 2); ring(p, 5); }),                         // 15 plus + wide ring
      design(p -> { diagonals(p, 2, 2); set(p, C, C); }),                  // 16 gap x + dot
    };
  }

  // ==================================================================
  // Drawing helpers — pixels only
  // ==================================================================

  private static int[] design(Painter painter) {
    int[] p = new int[G * G];
    painter.paint(p);
    return p;
  }

  private interface Painter {
    void paint(int[] p);
  }

  private static void set(int[] p, int col, int row) {
    // Cells outside the grid are dropped silently, so oversized shapes just clip. The index is
    // row-major: on a 13-wide grid, column 2 of row 1 is 15.
    if (col < 0 || col >= G || row < 0 || row >= G) return;
    p[row * G + col] = WHITE;
  }

  private static void square(int[] p, int r) {
    // Fills a (2r+1)² block; r = 1 gives 9 cells.
    for (int dy = -r; dy <= r; dy++)
      for (int dx = -r; dx <= r; dx++)
        set(p, C + dx, C + dy);
  }

  private static void plus(int[] p, int gap, int len) {
    // The center is painted only when gap is 0. max(1, gap) keeps the arms off the center. plus(p,
    // 2, 3) paints offsets 2–4 on each arm, 12 cells around an empty middle.
    if (gap == 0) set(p, C, C);
    for (int i = Math.max(1, gap); i < Math.max(1, gap) + len; i++) {
      set(p, C + i, C); set(p, C - i, C); set(p, C, C + i); set(p, C, C - i);
    }
  }

  private static void diagonals(int[] p, int gap, int len) {
    // Paints offsets gap to gap+len-1 along each diagonal, so gap 0 would include the center.
    // diagonals(p, 1, 3) gives 12 cells.
    for (int i = gap; i < gap + len; i++) {
      set(p, C + i, C + i); set(p, C - i, C + i);
      set(p, C + i, C - i); set(p, C - i, C - i);
    }
  }

  private static void ring(int[] p, int r) {
    for (int y = 0; y < G; y++)
      for (int x = 0; x < G; x++) {
        double d = Math.sqrt((x - C) * (x - C) + (y - C) * (y - C));
        // A cell is on the ring when its center lies within half a cell of r. For r = 3, (3,0) at
        // 3.0 and (2,2) at about 2.83 both qualify.
        if (Math.abs(d - r) < 0.5) set(p, x, y);
      }
  }

  /**
   * At each corner, len cells run inward along both edges from (±r, ±r), and i = 0 sets the corner
   * twice. corners(p, 3, 2) gives 3 cells per corner, 12 in all.
   */
  private static void corners(int[] p, int r, int len) {
    for (int sx = -1; sx <= 1; sx += 2)
      for (int sy = -1; sy <= 1; sy += 2)
        for (int i = 0; i < len; i++) {
          set(p, C + sx * (r - i), C + sy * r);
          set(p, C + sx * r, C + sy * (r - i));
        }
  }

  private static void tShape(int[] p) {
    // Paints arms at offsets 2–4 to both sides and toward positive rows only, with no arm toward
    // negative rows.
    for (int i = 2; i < 5; i++) { set(p, C + i, C); set(p, C - i, C); set(p, C, C + i); }
  }

  private static void chevron(int[] p) {
    // diagonal stroke down-left + down-right apex at center
    for (int i = 1; i <= 3; i++) { set(p, C - i, C + i); set(p, C + i, C + i); }
    set(p, C, C);
  }

  private static void squareOutline(int[] p, int r) {
    // Corner cells are set twice. r = 3 paints the 24 border cells of a 7×7 square.
    for (int i = -r; i <= r; i++) {
      set(p, C + i, C - r); set(p, C + i, C + r);
      set(p, C - r, C + i); set(p, C + r, C + i);
    }
  }

  private static void diamond(int[] p, int r) {
    // Paints the cells where |dx| + |dy| = r. The four tips are set twice, so r = 3 yields 12
    // cells.
    for (int i = 0; i <= r; i++) {
      set(p, C + i, C - (r - i)); set(p, C - i, C - (r - i));
      set(p, C + i, C + (r - i)); set(p, C - i, C + (r - i));
    }
  }
}
