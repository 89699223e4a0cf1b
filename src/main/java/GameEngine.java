/*
 * Runs the falling-block rules on their own thread. run loops every 50 ms until
 * SkyScraper_N40.quit, applying soft drops, timed drops and the demolition ball, while onKey on
 * the input thread shifts and rotates the piece. Moves and checks are synchronized on this object.
 * The board is 11 rows of 10 cells with row 0 at the top. The active piece is a 4x4 ShapeTable
 * grid whose top-left sits at boardRow and boardColumn. When rows fill, checkLines records them in
 * clearedRows and blocks until another thread calls wake, then shifts the board, adds to the score
 * and recomputes the level and dropDelay. start must run before run.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class GameEngine implements Runnable
{

	/**
	 * Indexed [row][column]; start allocates 11x10.
	 */
	boolean board[][];
    /**
     * Packs the shape type in bits 0-3 and the rotation index in bits 4-7.
     */
    int currentPiece;
    int nextPiece;
    int ballColumn;
    int ballY;
    public boolean linesCleared = false;
    public boolean ballActive;
    public boolean ballRising;
    Random random = new Random();
    /**
     * Set when a piece locks. The next processKey drops the pending key, so a held DOWN does not
     * soft-drop the new piece.
     */
    boolean spawnPending;
    private boolean softDrop;
    /**
     * Milliseconds between automatic drops: 1000 at level 1, scaled by 0.8 per level.
     */
    public long dropDelay;
    public long lastDropTime;
    /**
     * Indices of the completed rows, copied in reverse of the scan, so the highest row index comes
     * first.
     */
    int clearedRows[];
    int boardColumn;
    int boardRow;
    int clearedCount;
    /**
     * Last key reported by onKey; processKey and clearKey reset it to 0.
     */
    private int pendingKey;

    public GameEngine()
    {
    }

    public final void run()
    {
        while(!SkyScraper_N40.quit) 
        {
            try
            {
                processKey();
                Thread.sleep(50L);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
            // Once the score passes 25, each pass has a 1 in 1024 chance of sending the demolition
            // ball down. This check ignores pause.
            if(SkyScraper_N40.score > 25 && !ballActive && (random.nextInt() & 0x3ff) == 0)
            {
                ballActive = true;
                ballRising = false;
            }
            // While paused, neither the ball nor the piece moves.
            if(!SkyScraper_N40.paused)
                if(ballActive)
                {
                    if(!ballRising)
                    {
                        // The ball picks a random column 0..9 and moves ballY down 5 per
                        // pass to 110, clearing any filled cell it passes. It then moves back up 5
                        // per pass and ends at 0. Normal dropping is suspended meanwhile.
                        if(ballY == 0)
                        {
                            // Masking clears the sign bit, so % 10 gives a column from 0 to 9.
                            ballColumn = (random.nextInt() & 0x7ffffff) % 10;
                            ballY += 5;
                        } else
                        
                        if(ballY < 108)
                        {
                            ballY += 5;
                            try
                            {
                                // The row index is (ballY + 2) / 15, so ballY 50 gives row
                                // 3. Out-of-range indices throw and are ignored.
                                if(board[(ballY + 2) / 15][ballColumn])
                                    board[(ballY + 2) / 15][ballColumn] = false;
                            }
                            catch(Exception exception) { }
                        } else
                        {
                            ballRising = true;
                        }
                    } else
                    if(ballY > 0)
                        ballY -= 5;
                    else
                        ballActive = false;
                } else
                if(System.currentTimeMillis() - lastDropTime > dropDelay || softDrop)
                {
                    tick();
                    softDrop = false;
                }
            // While rows are still marked cleared, the loop blocks on this object until wake is
            // called.
            if(linesCleared && !ballActive)
                synchronized(this)
                {
                    try
                    {
                        wait();
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * Restarts the drop timer, then moves the piece down one row or, if it is blocked, locks it
     * and marks a spawn.
     */
    private void tick()
    {
        lastDropTime = System.currentTimeMillis();
        if(canMoveDown())
            moveDown();
        else
        {
            lockPiece();
            spawnPending = true;
        }
    }

    /**
     * Tests the shape one row lower, bottom row first. A filled shape cell that hits a filled
     * board cell or falls off the board blocks the move; empty shape cells may hang outside the
     * board.
     */
    private synchronized boolean canMoveDown()
    {
        boolean shape[][] = ShapeTable.getShape((byte)(currentPiece & 0xf), (byte)((currentPiece >> 4) & 0xf));
        for(int counter = 3; counter >= 0; counter--)
        {
            for(int counter2 = 0; counter2 <= 3; counter2++)
                try
                {
                    if(shape[counter][counter2] & board[counter + boardRow + 1][counter2 + boardColumn])
                        return false;
                }
                catch(ArrayIndexOutOfBoundsException array)
                {
                    if(shape[counter][counter2])
                        return false;
                }

        }

        return true;
    }

    private synchronized void moveDown()
    {
        boardRow++;
    }

    /**
     * A piece that is blocked while still at row 0 ends the game, and nothing is written to the
     * board.
     */
    private synchronized void lockPiece()
    {
        if(boardRow == 0)
            SkyScraper_N40.quit = true;
        if(SkyScraper_N40.quit)
            return;
        boolean shape[][] = ShapeTable.getShape((byte)(currentPiece & 0xf), (byte)((currentPiece >> 4) & 0xf));
        for(int counter = boardRow; counter <= boardRow + 3; counter++)
        {
            for(int counter2 = boardColumn; counter2 <= boardColumn + 3; counter2++)
                try
                {
                    // ORs the 4x4 shape into the board and skips cells that fall outside it.
                    board[counter][counter2] |= shape[counter - boardRow][counter2 - boardColumn];
                }
                catch(ArrayIndexOutOfBoundsException exception) { }

        }

        checkLines();
        currentPiece = nextPiece;
        // randomPiece also resets boardColumn to 4 and boardRow to 0, which places the piece that
        // just became current at the spawn point.
        nextPiece = randomPiece();
        lastDropTime = System.currentTimeMillis();
    }

    /**
     * Checks at most four rows from boardRow, below 12, for a full row. Full rows wait for wake
     * before the board shifts down and the score rises by the number cleared.
     */
    private synchronized void checkLines()
    {
        int clearedLines[] = new int[4];
        linesCleared = false;
        try
        {
            for(int counter = boardRow; counter < boardRow + 4 && counter < 12; counter++)
            {
                boolean set = true;
                // The loop body is empty; the condition ANDs each cell into set and stops at the
                // first empty one.
                for(int counter2 = 0; counter2 < 10 && (set &= board[counter][counter2]); counter2++);
                if(set)
                {
                    clearedLines[clearedCount] = counter;
                    clearedCount++;
                    linesCleared = true;
                }
            }

        }
        catch(ArrayIndexOutOfBoundsException exception) { }
        if(linesCleared)
        {
            for(int number = 0; number < clearedCount; number++)
                clearedRows[number] = clearedLines[clearedCount - 1 - number];

            // Wait until the cleared rows have been shown
            synchronized(this)
            {
                try
                {
                    // wait releases this object's lock, so another thread can call wake while
                    // checkLines is blocked.
                    wait();
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            linesCleared = false;
            // Every row moves down by clearedCount, starting from the bottom. With 2 cleared,
            // board[10] = board[8] down to board[2] = board[0], so the bottom two rows are
            // dropped.
            for(int number = board.length - clearedCount - 1; number >= 0; number--)
                board[number + clearedCount] = board[number];

            // The top rows still share arrays with the rows they were copied into, so they get
            // fresh empty arrays.
            for(int number = 0; number < clearedCount; number++)
                board[number] = new boolean[board[number].length];

            SkyScraper_N40.score += clearedCount;
            clearedCount = 0;
            clearedRows = new int[4];
        }
        // Level is score / 20 + 1 and only changes while below 10. The delay is 1000 * 8^(level-1)
        // / 10^(level-1), so level 2 gives 800 ms and level 3 gives 640 ms.
        if(SkyScraper_N40.level < 10 && SkyScraper_N40.level != SkyScraper_N40.score / 20 + 1)
        {
            SkyScraper_N40.level = SkyScraper_N40.score / 20 + 1;
            dropDelay = (1000L * GameCanvas.power(8, SkyScraper_N40.level - 1)) / GameCanvas.power(10, SkyScraper_N40.level - 1);
        }
    }

    public final int getNextPieceType()
    {
        return nextPiece;
    }

    /**
     * Key codes here are internal: 1 moves right, 2 moves left and 0 requests a soft drop.
     */
    private synchronized void shift(int key)
    {
        if(SkyScraper_N40.paused)
            return;
        switch (key)
        {
         default:
                break;

            case 1:
                if(canShift(1))
                    boardColumn++;
                break;

            case 2:
                if(canShift(-1))
                    boardColumn--;
                break;

            case 0:
                softDrop = true;
                break;
        }
    }

    private synchronized void rotate()
    {
        if(!SkyScraper_N40.paused && canRotate())
        {
            int rotationIndex = (currentPiece >> 4) & 0xf;
            // The rotation advances modulo the count for this type, so with four rotations, index
            // 3 becomes 0.
            rotationIndex = (rotationIndex + 1) % ShapeTable.getRotationCount((byte)(currentPiece & 0xf));
            currentPiece = currentPiece & 0xf | rotationIndex << 4;
        }
    }

    /**
     * Same rule as canMoveDown, applied to the next rotation at the current row.
     */
    private synchronized boolean canRotate()
    {
        boolean shape[][] = ShapeTable.getRotatedShape((byte)(currentPiece & 0xf), (byte)((currentPiece >> 4) & 0xf));
        for(int counter = 3; counter >= 0; counter--)
        {
            for(int counter2 = 0; counter2 <= 3; counter2++)
                try
                {
                    if(shape[counter][counter2] & board[counter + boardRow][counter2 + boardColumn])
                        return false;
                }
                catch(ArrayIndexOutOfBoundsException array)
                {
                    if(shape[counter][counter2])
                        return false;
                }

        }

        return true;
    }

    /**
     * Releases one thread waiting on this object, either in checkLines or at the bottom of run.
     */
    public final void wake()
    {
        synchronized(this)
        {
            notify();
        }
    }

    /**
     * Same rule as canMoveDown, applied to the piece shifted by increment columns.
     */
    private synchronized boolean canShift(int increment)
    {
        boolean shape[][] = ShapeTable.getShape((byte)(currentPiece & 0xf), (byte)((currentPiece >> 4) & 0xf));
        for(int counter = 0; counter <= 3; counter++)
        {
            for(int counter2 = 0; counter2 <= 3; counter2++)
                try
                {
                    if(shape[counter][counter2] & board[counter + boardRow][counter2 + boardColumn + increment])
                        return false;
                }
                catch(ArrayIndexOutOfBoundsException array)
                {
                    if(shape[counter][counter2])
                        return false;
                }

        }

        return true;
    }

    private int randomPiece()
    {
        boardColumn = 4;
        boardRow = 0;
        // The new type is 0 to 8 with rotation 0, since bits 4-7 are left clear.
        return (random.nextInt() & 0x7fffffff) % 9;
    }

    /**
     * Only clears the key if it is still the pending one, so releasing an older key does not
     * cancel a newer press.
     */
    public final void clearKey(int key)
    {
        if(pendingKey == key)
            pendingKey = 0;
    }

    /**
     * Unpausing and waking let a thread blocked on this object return to the loop test and see
     * quit.
     */
    public final void endGame()
    {
        SkyScraper_N40.quit = true;
        SkyScraper_N40.paused = false;
        wake();
    }

    /**
     * Stores the key so processKey can repeat a held DOWN. Left, right and fire act at once unless
     * cleared rows are pending.
     */
    public final void onKey(int key)
    {
        pendingKey = key;
        if(!linesCleared)
        {
            if(key == Canvas.LEFT)
                shift(2);
            else
            if(key == Canvas.RIGHT)
                shift(1);
            else
            if(key == Canvas.FIRE)
                rotate();
        }
    }

    public final void start()
    {
        lastDropTime = System.currentTimeMillis();
        // 11 rows of 10 cells, all empty.
        board = new boolean[11][10];
        currentPiece = randomPiece();
        nextPiece = randomPiece();
        clearedRows = new int[4];
        clearedCount = 0;
        ballActive = false;
        SkyScraper_N40.level = 1;
        SkyScraper_N40.score = 0;
        dropDelay = 1000L;
        SkyScraper_N40.quit = false;
    }

    private void processKey()
    {
        // With no key pending, or right after a lock, the key is dropped; otherwise a held DOWN
        // requests one soft drop per pass.
        if(pendingKey == 0 || spawnPending)
        {
            pendingKey = 0;
            spawnPending = false;
        } else
        if(!linesCleared && pendingKey == Canvas.DOWN)
            shift(0);
    }

    /**
     * Swaps a row with the one below it and returns false for the bottom row, where there is
     * nothing to swap with.
     */
    public final boolean swapRows(int rowIndex)
    {
        if(rowIndex < board.length - 1)
        {
            boolean tmpRow[] = board[rowIndex];
            board[rowIndex] = board[rowIndex + 1];
            board[rowIndex + 1] = tmpRow;
            return true;
        } else
        {
            return false;
        }
    }
}
