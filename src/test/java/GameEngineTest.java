/*
 * Calls GameEngine.onKey directly, without the emulator, after setting the piece, its position and
 * board cells by hand, to check which moves and turns are refused.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The engine's move rules, as GameView passes the keys on: 2 LEFT, 5 RIGHT, 8 FIRE.
 */
public class GameEngineTest {

    @Test
    public void wallsAndFilledCellsBlockMovesAndRotations() {
        GameEngine game = new GameEngine();
        game.start();
        game.currentPiece = 1;
        game.boardColumn = 0;
        game.onKey(2);
        assertEquals(0, game.boardColumn);
        game.boardColumn = 8;
        game.onKey(5);
        assertEquals(8, game.boardColumn);
        game.board[0][7] = true;
        game.boardColumn = 5;
        game.onKey(5);
        assertEquals(5, game.boardColumn);
        game.currentPiece = 0;
        game.boardColumn = 4;
        game.board[2][5] = true;
        game.onKey(8);
        assertEquals(0, game.currentPiece);
    }

    @Test
    public void rotationTurnsThroughTheShapesTurnsAndWraps() {
        GameEngine game = new GameEngine();
        game.start();
        game.currentPiece = 2;
        game.boardRow = 3;
        for (int turn = 1; turn <= 4; turn++) {
            game.onKey(8);
            // Shape 2, the T, has four turns kept from bit 4 up, so FIRE gives 0x12, 0x22, 0x32
            // and then wraps to 0x02.
            assertEquals((turn % 4) << 4 | 2, game.currentPiece);
        }
        game.currentPiece = 1;
        // The O has a single rotation, so FIRE keeps it.
        game.onKey(8);
        assertEquals(1, game.currentPiece);
    }
}
