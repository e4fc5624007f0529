/*
 * Loads resmap14.bin once in the static initializer into a resource table and a category, group
 * and index table of sprites. Each sprite is a run of triples {resource index, dx, dy}. parts
 * keeps the resources whose first value is non-negative as image regions, and rect picks out the
 * negative ones as layout boxes.
 */
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The sprites of the shipped resmap14.bin, read as shared/sprites.md describes the file.
 */
final class Sprites {

    private static short[][] resources;
    private static short[][][][] table;

    static {
        // Every value is a big-endian short, and each array is preceded by its length.
        try (DataInputStream in = new DataInputStream(Sprites.class.getResourceAsStream("/resmap14.bin"))) {
            resources = new short[in.readShort()][];
            for (int i = 0; i < resources.length; i++) {
                resources[i] = new short[in.readShort()];
                for (int j = 0; j < resources[i].length; j++)
                    resources[i][j] = in.readShort();
            }
            table = new short[in.readShort()][][][];
            for (int c = 0; c < table.length; c++) {
                table[c] = new short[in.readShort()][][];
                for (int g = 0; g < table[c].length; g++) {
                    table[c][g] = new short[in.readShort()][];
                    for (int i = 0; i < table[c][g].length; i++) {
                        table[c][g][i] = new short[in.readShort()];
                        for (int j = 0; j < table[c][g][i].length; j++)
                            table[c][g][i][j] = in.readShort();
                    }
                }
            }
        } catch (Exception e) {
            // Any read failure fails class initialisation, so every test that uses Sprites errors.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The sprite's image parts, each {sx, sy, w, h, dx, dy}. */
    static List<int[]> parts(int category, int group, int index) {
        List<int[]> parts = new ArrayList<>();
        short[] s = table[category][group][index];
        // The sprite array is read in steps of 3 because each entry is a triple.
        for (int k = 0; k < s.length; k += 3) {
            short[] r = resources[s[k]];
            if (r[0] >= 0)
                parts.add(new int[] { r[1], r[2], r[3], r[4], s[k + 1], s[k + 2] });
        }
        return parts;
    }

    /** Layout rect n of the sprite, {x, y, w, h} in screen pixels. */
    static int[] rect(int category, int group, int index, int n) {
        short[] s = table[category][group][index];
        for (int k = 0; k < s.length; k += 3) {
            short[] r = resources[s[k]];
            // n counts only layout entries: n-- == 0 selects the zero-based nth one. The centre
            // offset becomes a top-left corner on the 240x320 screen, so dx=0 with width 40 gives
            // x=100.
            if (r[0] < 0 && n-- == 0)
                return new int[] { s[k + 1] - (r[4] >> 1) + 120, s[k + 2] - (r[5] >> 1) + 160, r[4], r[5] };
        }
        // Returns null when the sprite has fewer than n+1 layout boxes.
        return null;
    }

    static int count(int category, int group) {
        return table[category][group].length;
    }
}
