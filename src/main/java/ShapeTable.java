/**
 * The nine pieces and their rotations. Each grid is 4 by 4, packed into 16 bits row by row, with
 * the top left cell in the highest bit.
 */
public final class ShapeTable {

    private static final int[][] SHAPES = {
        {0xF000, 0x4444},                 // I
        {0xCC00},                         // O
        {0xE400, 0x4C40, 0x4E00, 0x8C80}, // T
        {0x6C00, 0x8C40},                 // S
        {0xC600, 0x4C80},                 // Z
        {0x88C0, 0xE800, 0xC440, 0x2E00}, // L
        {0x44C0, 0x8E00, 0xC880, 0xE200}, // J
        {0xE000, 0x4440},                 // three-cell bar
        {0x8C00, 0xC800, 0xC400, 0x4C00}  // three-cell corner
    };

    private ShapeTable() {
    }

    /**
     * The grid of a shape at a rotation, indexed [row][col].
     */
    public static boolean[][] getShape(byte shape, byte rotation) {
        int bits = SHAPES[shape][rotation];
        boolean[][] grid = new boolean[4][4];
        for (int i = 0; i < 16; i++) {
            grid[i >> 2][i & 3] = (bits & (0x8000 >> i)) != 0;
        }
        return grid;
    }

    /**
     * The grid of the rotation after the given one, wrapping to the first.
     */
    public static boolean[][] getRotatedShape(byte shape, byte rotation) {
        return getShape(shape, (byte) ((rotation + 1) % getRotationCount(shape)));
    }

    public static int getRotationCount(byte shape) {
        return SHAPES[shape].length;
    }
}
