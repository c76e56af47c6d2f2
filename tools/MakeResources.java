// Writes the game's resources to the folder given (src/main/resources/res): font glyph atlases
// drawn from DejaVu Sans, placeholder images, sprite frame data, layouts, int arrays, track lists
// and small MIDI songs. Run: java tools/MakeResources.java src/main/resources/res
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import javax.imageio.ImageIO;

public class MakeResources {
    /**
     * Output folder, set once by main before any write; every file path is resolved against it.
     */
    static File dir;

    /**
     * Builds the file name from the id as eight lowercase hex digits plus the extension, e.g.
     * 0x02000200 with ".png" gives "02000200.png".
     */
    static String name(int id, String ext) {
        return String.format("%08x", id) + ext;
    }

    /**
     * Overwrites any file of the same name; try-with-resources closes the stream even when the
     * write fails.
     */
    static void write(int id, String ext, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name(id, ext)))) {
            out.write(data);
        }
    }

    static void png(int id, BufferedImage img) throws IOException {
        ImageIO.write(img, "png", new File(dir, name(id, ".png")));
    }

    /**
     * Solid rectangle with a one-pixel white border; drawRect takes w - 1 and h - 1 so the border
     * stays inside the image.
     */
    static BufferedImage box(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawRect(0, 0, w - 1, h - 1);
        return img;
    }

    /** A bitmap font: glyph cells one line high, laid out in one row; space is an extra char. */
    static void font(long ids, Font f) throws IOException {
        // A 1x1 image exists only to get FontMetrics before the atlas size is known.
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = probe.createGraphics().getFontMetrics(f);
        // Cell height is ascent plus descent; leading is left out, so glyph cells hold nothing but
        // the glyph's vertical extent.
        int height = fm.getAscent() + fm.getDescent();
        StringBuilder chars = new StringBuilder();
        // Glyphs are the 94 printable ASCII codes 33 to 126; space gets no cell and is written
        // separately at the end.
        for (char c = 33; c < 127; c++) chars.append(c);
        int total = 0;
        // Atlas width is the sum of advance widths, so each glyph gets a cell exactly its advance
        // wide, with no padding.
        for (int i = 0; i < chars.length(); i++) total += fm.charWidth(chars.charAt(i));
        BufferedImage img = new BufferedImage(total, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(f);
        g.setColor(Color.WHITE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Header: int 0, ascent, height, bytes 1 and 0, glyph count, short 1, then the glyph
        // string; writeByte keeps only the low 8 bits, so an ascent or height above 255 would
        // wrap.
        out.writeInt(0);
        out.writeByte(fm.getAscent());
        out.writeByte(height);
        out.writeByte(1);
        out.writeByte(0);
        out.writeShort(chars.length());
        out.writeShort(1);
        out.writeUTF(chars.toString());
        int x = 0;
        for (int i = 0; i < chars.length(); i++) {
            int w = fm.charWidth(chars.charAt(i));
            // Drawing at y = ascent puts the baseline on the ascent line, so the glyph fills its
            // cell from row 0 to height.
            g.drawString(String.valueOf(chars.charAt(i)), x, fm.getAscent());
            // Eight fields per glyph: x, y 0, width, height, two zero bytes, advance (equal to
            // width) and a zero byte; x is written as 16 bits, so an atlas wider than 65535 would
            // wrap.
            out.writeShort(x);
            out.writeShort(0);
            out.writeByte(w);
            out.writeByte(height);
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(w);
            out.writeByte(0);
            x += w;
        }
        // The space entry has no atlas cell, only a width one pixel wider than the space advance.
        out.writeUTF(" ");
        out.writeByte(0);
        out.writeByte(fm.charWidth(' ') + 1);
        // The long id packs two ints: the high 32 bits name the PNG atlas and the low 32 bits the
        // .bin metrics file.
        png((int) (ids >>> 32), img);
        write((int) ids, ".bin", bytes.toByteArray());
    }

    /** Frame data and atlas of a sprite group; frames[a] = {count, w, h, durationMs, dx, dy, kind}. */
    static void group(int g, int[][] anims) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each animation gets its own row: atlas width is the widest count times frame width,
        // height the sum of row heights; e.g. {21, 10, 60, ...} alone needs 210 by 60.
        int width = 0, height = 0;
        for (int[] a : anims) {
            width = Math.max(width, a[0] * a[1]);
            height += a[2];
        }
        // Math.max(1, ...) keeps the size positive, since BufferedImage throws on a zero width or
        // height.
        BufferedImage img = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D gr = img.createGraphics();
        // Animation count as one byte, then per animation a frame-count byte and seven shorts per
        // frame: dx, dy, w, h, atlas x, atlas y, duration.
        out.writeByte(anims.length);
        int y = 0;
        for (int[] a : anims) {
            out.writeByte(a[0]);
            for (int f = 0; f < a[0]; f++) {
                int x = f * a[1];
                out.writeShort(a[4]);
                out.writeShort(a[5]);
                out.writeShort(a[1]);
                out.writeShort(a[2]);
                out.writeShort(x);
                out.writeShort(y);
                out.writeShort(a[3]);
                // All frames of an animation share size, offset and duration; only the atlas x and
                // the frame index passed to draw differ.
                draw(gr, a[6], x, y, a[1], a[2], f, a[0]);
            }
            y += a[2];
        }
        // Metrics and atlas share the offset 0x20 + g under two prefixes, e.g. g = 2 gives
        // 03000022.bin and 02000022.png.
        write(0x03000020 + g, ".bin", bytes.toByteArray());
        png(0x02000020 + g, img);
    }

    /** kind 0 nothing, 1 panel, 2 vertical fill bar, 3 horizontal bar emptying, 4 left arrow, 5 right arrow, 6 dot. */
    static void draw(Graphics2D g, int kind, int x, int y, int w, int h, int f, int n) {
        // Kind 0 and any unlisted kind draw nothing, leaving the cell transparent; kind 7 fills
        // light gray.
        switch (kind) {
            // Blue rises by 30 per frame from 0x70; Color throws above 255, so kind 1 allows
            // frames 0 to 4 only.
            case 1: g.setColor(new Color(0x40, 0x40, 0x70 + 30 * f)); g.fillRect(x, y, w, h); g.setColor(Color.WHITE); g.drawRect(x, y, w - 1, h - 1); break;
            // Fill grows from the bottom with the frame: h 60 and n 21 give 58 * 10 / 20 = 29
            // pixels at frame 10; red while f * 3 < n (frames 0 to 6), yellow to 13, then green;
            // Math.max(1, n - 1) avoids dividing by zero for one frame.
            case 2: { int fill = (h - 2) * f / Math.max(1, n - 1); g.setColor(Color.DARK_GRAY); g.fillRect(x, y, w, h); g.setColor(f * 3 < n ? Color.RED : f * 3 < 2 * n ? Color.YELLOW : Color.GREEN); g.fillRect(x + 1, y + h - 1 - fill, w - 2, fill); g.setColor(Color.WHITE); g.drawRect(x, y, w - 1, h - 1); break; }
            // Fill shrinks with the frame: w 60 and n 11 give 58 at f 0, 58 * 5 / 10 = 29 at f 5
            // and 0 at f 10; no border is drawn here.
            case 3: { int fill = (w - 2) * (n - 1 - f) / Math.max(1, n - 1); g.setColor(Color.DARK_GRAY); g.fillRect(x, y, w, h); g.setColor(Color.CYAN); g.fillRect(x + 1, y + 1, fill, h - 2); break; }
            // Kind 4 points left and kind 5 right; the colour alternates each frame, so a
            // two-frame animation blinks.
            case 4: g.setColor(f % 2 == 0 ? Color.ORANGE : Color.YELLOW); g.fillPolygon(new int[] { x + w - 1, x, x + w - 1 }, new int[] { y, y + h / 2, y + h - 1 }, 3); break;
            case 5: g.setColor(f % 2 == 0 ? Color.ORANGE : Color.YELLOW); g.fillPolygon(new int[] { x, x + w - 1, x }, new int[] { y, y + h / 2, y + h - 1 }, 3); break;
            // fillOval with w - 1 and h - 1 keeps the dot inside the cell.
            case 6: g.setColor(Color.YELLOW); g.fillOval(x, y, w - 1, h - 1); break;
            case 7: g.setColor(Color.LIGHT_GRAY); g.fillRect(x, y, w, h); break;
        }
    }

    /**
     * Two header bytes, item count and content, then five bytes per item; each value keeps only
     * its low 8 bits, so a count above 255 wraps and negatives become two's-complement bytes.
     */
    static void layout(int id, int content, int[][] items) throws IOException {
        byte[] data = new byte[2 + items.length * 5];
        data[0] = (byte) items.length;
        data[1] = (byte) content;
        for (int i = 0; i < items.length; i++)
            for (int k = 0; k < 5; k++) data[2 + i * 5 + k] = (byte) items[i][k];
        write(id, ".bin", data);
    }

    /**
     * Short count, then each value as a big-endian int, as DataOutputStream writes them.
     */
    static void ints(int id, int... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(values.length);
        for (int v : values) out.writeInt(v);
        write(id, ".bin", bytes.toByteArray());
    }

    /** A track list in ItemStore's layout: {id, bits, kind, group} with title and artist. */
    static void tracks(int id, Object[][] list) throws IOException {
        // Each row must be {Integer, Integer, Integer, String, String} or the casts throw; per
        // track: int id, byte t[1], zero byte, byte t[2], byte 4, title, artist and two empty
        // strings.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(list.length);
        for (Object[] t : list) {
            out.writeInt((Integer) t[0]);
            out.writeByte((Integer) t[1]);
            out.writeByte(0);
            out.writeByte((Integer) t[2]);
            out.writeByte(4);
            out.writeUTF((String) t[3]);
            out.writeUTF((String) t[4]);
            out.writeUTF("");
            out.writeUTF("");
        }
        write(id, ".bin", bytes.toByteArray());
    }

    /**
     * MIDI variable-length number: 7 bits a byte, most significant first, high bit set on all but
     * the last; 48 is the single byte 0x30, 200 is 0x81 0x48.
     */
    static void varLen(ByteArrayOutputStream out, int v) {
        if (v >= 0x80) varLen7(out, v >> 7);
        out.write(v & 0x7f);
    }

    /**
     * Writes only the leading groups, each carrying the continuation bit 0x80.
     */
    static void varLen7(ByteArrayOutputStream out, int v) {
        if (v >= 0x80) varLen7(out, v >> 7);
        out.write(0x80 | (v & 0x7f));
    }

    /** A one-track MIDI: notes of 1/8 at 96 ticks a quarter, tempo 120, then tempoB from noteB on. */
    static byte[] midi(int[] pitches, int tempoBFrom, int tempoB) throws IOException {
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        // Delta 0 tempo meta event; 0x07A120 is 500000 microseconds a quarter, i.e. 120 beats a
        // minute.
        t.write(new byte[] { 0, (byte) 0xff, 0x51, 3, 0x07, (byte) 0xa1, 0x20 });
        // Program change on channel 0 at delta 0, set once before any note, so every note uses
        // that instrument.
        t.write(new byte[] { 0, (byte) 0xc0, 29 });
        for (int i = 0; i < pitches.length; i++) {
            // A tempoBFrom of -1 or past the last note never matches, so no second tempo is
            // written; tempoB fills three bytes, so it must stay below 2^24, and 400000 gives 150
            // beats a minute.
            if (i == tempoBFrom) {
                t.write(new byte[] { 0, (byte) 0xff, 0x51, 3, (byte) (tempoB >> 16), (byte) (tempoB >> 8), (byte) tempoB });
            }
            // Each note on has delta 0 and its note off comes 48 ticks later, an eighth at 96
            // ticks a quarter, so notes follow back to back without rests.
            t.write(0);
            t.write(new byte[] { (byte) 0x90, (byte) pitches[i], 100 });
            varLen(t, 48);
            t.write(new byte[] { (byte) 0x80, (byte) pitches[i], 0 });
        }
        // End-of-track meta event, which closes the track chunk.
        t.write(new byte[] { 0, (byte) 0xff, 0x2f, 0 });
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(m);
        // Header chunk: length 6, format 0, one track, 96 ticks a quarter; the track was built
        // first because its byte length goes before it.
        d.writeBytes("MThd");
        d.writeInt(6);
        d.writeShort(0);
        d.writeShort(1);
        d.writeShort(96);
        d.writeBytes("MTrk");
        d.writeInt(t.size());
        d.write(t.toByteArray());
        return m.toByteArray();
    }

    /**
     * Deterministic, so the same seed and n always give the same tune; the index steps by seed + 2
     * and drifts one more every four notes: seed 1 gives index 1 (62) at i 0 and (12 + 1 + 1) % 8
     * = 6 (71) at i 4.
     */
    static int[] melody(int seed, int n) {
        int[] p = new int[n];
        int[] scale = { 60, 62, 64, 65, 67, 69, 71, 72 };
        for (int i = 0; i < n; i++) p[i] = scale[(i * (seed + 2) + seed + i / 4) % scale.length];
        return p;
    }

    public static void main(String[] args) throws Exception {
        // The result of mkdirs is ignored; if the folder cannot be made, the first write throws.
        dir = new File(args[0]);
        dir.mkdirs();
        // Each call writes two files, named from the high and low halves of the long id.
        font(144117189580947960L, new Font("DejaVu Sans", Font.PLAIN, 13));
        font(144117077911798146L, new Font("DejaVu Sans", Font.BOLD, 12));
        font(144116863163433404L, new Font("DejaVu Sans", Font.BOLD, 18));
        png(0x020001AD, box(120, 60, 0xa03000));
        png(0x02000200, box(176, 120, 0x204080));
        png(0x02000201, box(176, 120, 0x802040));
        png(0x0200010F, box(16, 16, 0x606060));
        png(0x02000110, box(16, 16, 0xe0a000));
        // These int lists hold ids this tool writes: the two 176x120 boxes, the 120x60 box and the
        // two track lists below.
        ints(0x250F0123, 0x02000200, 0x02000201);
        ints(0x250F0124, 0x020001AD);
        ints(0x250F0125, 0x0300019E, 0x03000133);
        // One 1x1 frame that draws nothing, used as filler for slots a group must have but shows
        // blank; sharing one array is fine since group only reads it.
        int[] none = { 1, 1, 1, 100, 0, 0, 0 };
        group(2, new int[][] { { 21, 10, 60, 100, 0, 0, 2 }, none, none, { 1, 60, 20, 100, 0, 0, 1 }, none,
                { 4, 60, 20, 150, 0, 0, 1 }, { 11, 60, 8, 100, 0, 0, 3 }, { 1, 12, 12, 100, 0, 0, 6 }, none, none,
                { 25, 10, 40, 100, 0, 0, 2 }, { 1, 100, 10, 100, 0, 0, 1 }, { 1, 90, 6, 100, 5, 2, 7 }, { 1, 4, 6, 100, 0, 0, 6 } });
        // 35 slots, where indices 0 to 30 are filler and only 31 to 34 are drawn.
        int[][] arrows = new int[35][];
        for (int i = 0; i < 31; i++) arrows[i] = none;
        arrows[31] = new int[] { 4, 12, 12, 100, -6, -6, 5 };
        arrows[32] = new int[] { 4, 12, 12, 100, -6, -6, 4 };
        arrows[33] = new int[] { 2, 10, 10, 200, -5, -5, 6 };
        arrows[34] = new int[] { 2, 10, 10, 200, -5, -5, 7 };
        group(3, arrows);
        group(5, new int[][] { { 2, 12, 12, 300, 0, 0, 4 }, { 2, 12, 12, 300, 0, 0, 5 } });
        // A single all-zero item.
        int[][] plain = { { 0, 0, 0, 0, 0 } };
        layout(0x03000104, 0, plain);
        layout(0x03000105, 0, plain);
        layout(0x03000106, 0, plain);
        layout(0x03000109, 3, new int[][] { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 1, 5, 45, 90, 40 },
                { 1, 0, 33, 100, 8 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 1, 0, 12, 100, 18 } });
        // 16 items, all zero except those set below.
        int[][] chapters = new int[16][];
        for (int i = 0; i < 16; i++) chapters[i] = new int[] { 0, 0, 0, 0, 0 };
        chapters[1] = new int[] { 1, 0, 14, 100, 52 };
        chapters[2] = new int[] { 1, 45, 70, 10, 8 };
        chapters[4] = new int[] { 1, 30, 70, 10, 8 };
        chapters[5] = new int[] { 1, 60, 70, 10, 8 };
        chapters[6] = new int[] { 1, 15, 70, 10, 8 };
        chapters[7] = new int[] { 1, 75, 70, 10, 8 };
        chapters[8] = new int[] { 1, 0, 80, 100, 8 };
        chapters[11] = new int[] { 1, 0, 38, 10, 8 };
        chapters[12] = new int[] { 1, 90, 38, 10, 8 };
        chapters[14] = new int[] { 0, 0, 70, 10, 8 };
        chapters[15] = new int[] { 1, 45, 70, 10, 8 };
        layout(0x0300010A, 1, chapters);
        // Rows follow the order tracks() reads: id, t[1], t[2], title, artist.
        Object[][] base = { { 1, 2, 0, "Placeholder Overture", "The Test Tones" }, { 2, 2, 0, "Square Wave Sunrise", "Midi Machine" },
                { 3, 2, 0, "Eight Bit Highway", "Chiptune Avenue" }, { 4, 0, 0, "Pentatonic Panic", "The Scale Runners" },
                { 5, 0, 0, "Tempo Shift Blues", "Ninety Six Ticks" }, { 6, 0, 0, "Final Chord", "Open Source Band" } };
        tracks(0x0300019E, base);
        Object[][] ext = { { 1, 2, 0, "Placeholder Overture", "The Test Tones" }, { 2, 2, 0, "Square Wave Sunrise", "Midi Machine" },
                { 3, 2, 0, "Eight Bit Highway", "Chiptune Avenue" }, { 4, 2, 1, "Pentatonic Panic", "The Scale Runners" },
                { 5, 0, 1, "Tempo Shift Blues", "Ninety Six Ticks" }, { 6, 0, 1, "Final Chord", "Open Source Band" },
                { 7, 0, 2, "Encore One", "The Extended Set" }, { 8, 0, 2, "Encore Two", "The Extended Set" } };
        tracks(0x03000133, ext);
        // Songs 1 to 8 get 24 + 4i notes, 28 to 56, so the second tempo at note 16 always falls
        // inside the song.
        for (int i = 1; i <= 8; i++) write(0x0B000000 + i, ".mid", midi(melody(i, 24 + 4 * i), 16, 400000));
        // Short fixed phrases at one tempo; -1 skips the tempo change.
        write(0x0B0001D5, ".mid", midi(new int[] { 60, 64, 67, 72 }, -1, 0));
        write(0x0B000135, ".mid", midi(new int[] { 72, 67, 64, 60, 64, 67, 72, 76 }, -1, 0));
        write(0x0B00015B, ".mid", midi(new int[] { 76 }, -1, 0));
    }
}
