/*
 * Renders a 128-pixel-wide tower-building game and passes key input to a GameEngine that runs on
 * its own thread. paint translates the Graphics by scrollY, so scenery given in scene coordinates
 * scrolls. The board, the falling piece, the ball and the score bar are drawn at a y minus
 * getTranslateY(), which keeps them fixed on screen. The phase field picks the board drawing for
 * each frame: drawBoard during play, drawSettling while cleared rows are swapped down one step per
 * frame, and drawRising while stack and scene move 5 pixels per frame until the engine is woken.
 * Images for play, menu and game over are loaded on the first paint of each screen and dropped by
 * the unload methods, which clear the matching loaded flag. Pause, quit, score and screen state
 * are shared through static fields of SkyScraper_N40 and GameCanvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * View object of the game, responsible for drawing the scenery, the board and
 * the menus, and for passing user input on to the game.
 */
public final class GameView {

    public boolean enabled = true;

    /**
     * Screen positions of the background stars, paired as X and Y. drawStars subtracts the
     * translation, so the stars keep their screen spot while the scenery scrolls. Stars 3, 8, 9, A
     * and B are 2 by 2 pixels and the rest are 1 by 1.
     */
    private static final int BG_STAR_X1 = 105;
    private static final int BG_STAR_Y1 = 25;
    private static final int BG_STAR_X2 = 25;
    private static final int BG_STAR_Y2 = 15;
    private static final int BG_STAR_X3 = 55;
    private static final int BG_STAR_Y3 = 75;
    private static final int BG_STAR_X4 = 46;
    private static final int BG_STAR_Y4 = 48;
    private static final int BG_STAR_X5 = 89;
    private static final int BG_STAR_Y5 = 90;
    private static final int BG_STAR_X6 = 115;
    private static final int BG_STAR_Y6 = 125;
    private static final int BG_STAR_X7 = 65;
    private static final int BG_STAR_Y7 = 89;
    private static final int BG_STAR_X8 = 125;
    private static final int BG_STAR_Y8 = 21;
    private static final int BG_STAR_X9 = 114;
    private static final int BG_STAR_Y9 = 148;
    private static final int BG_STAR_XA = 27;
    private static final int BG_STAR_YA = 157;
    private static final int BG_STAR_XB = 19;
    private static final int BG_STAR_YB = 98;

    /**
     * 0 while a piece is falling, 1 while cleared rows settle, 2 while the
     * board scrolls up.
     */
    private int phase;

    /**
     * The total distance the scene is translated.
     */
    private int scrollY;

    /**
     * Animation counter, counting down from 100 to 0 and then starting over.
     */
    private int animTick;

    /**
     * A two dimensional array holding the shape of the piece currently being
     * used.
     */
    private boolean[][] pieceShape;

    /**
     * Reference to the instance of the game running.
     */
    private GameEngine game;

    /**
     * Runs the game on a separate thread.
     */
    private Thread gameThread;

    TextRenderer buffer;

    /**
     * The engine is created once here. Every later call to start reuses this same instance and
     * only runs a new thread on it.
     */
    public GameView(SkyScraper_N40 midlet) {
        this.buffer = new TextRenderer(128, 128);

        this.game = new GameEngine();
    }

    /**
     * Takes a value that mixes raw key codes (the negative values) with Canvas game action
     * constants. The negative codes are tested first and return early, so they never reach the
     * engine.
     */
    public final void handleKey(int key) {

        // Key -6 pauses, switches to screen state 12 and releases the game images.
        if (key == -6) {
            SkyScraper_N40.paused = true;
            GameCanvas.screenState = 12;
            // Clearing the images also clears gameLoaded, so paint reloads them on its next call.
            unloadGameImages();
            return;
        }

        // Key -7 toggles the pause flag.
        if (key == -7) {
            SkyScraper_N40.paused = !SkyScraper_N40.paused;
            return;
        }

        // Only UP, DOWN, FIRE, LEFT and RIGHT reach the engine; any other value is ignored.
        if (key == Canvas.UP || key == Canvas.DOWN || key == Canvas.FIRE || key == Canvas.LEFT
                || key == Canvas.RIGHT) {
            game.onKey(key);
        }
    }

    /**
     * Passes the value on to the engine's clearKey without the filtering that handleKey applies,
     * so any value gets through.
     */
    public final void handleAction(int action) {

        game.clearKey(action);
    }

    /**
     * Draws the scrolling background scenery.
     */
    private void drawScenery(Graphics g) {
        // only what lies within the visible 128 pixels is drawn

        for (int i = 0; i < skyBands.length; i++) {
            // A band is drawn only if it overlaps screen rows 0 to 127 after translation: its top
            // must lie above 128 - translateY and its bottom below -translateY. At the start value
            // translateY -3356, a band must begin before 3484 and end after 3356. No sky band
            // does, because the last one ends at 2387 + 293 = 2680.
            if (skyBands[i][0] < (128 - g.getTranslateY())
                    && (skyBands[i][0] + skyBands[i][1]) > (-g.getTranslateY())) {
                GradientRenderer.fillGradient(g, 0, skyBands[i][0], 128,
                        skyBands[i][1], skyBands[i][2], skyBands[i][3], 0);
            }
        }

        // Stars appear only once scrollY has climbed above -1427. From the start value -3356, that
        // takes 386 rising steps of 5 pixels.
        if (scrollY > -1427) {
            drawStars(g);
        }

        // Each of the four rectangle layers sets one fill color and uses the same overlap test,
        // with index 1 as y and index 3 as height. Later layers cover earlier ones where they
        // overlap.
        g.setColor(8105398);

        for (int i = 0; i < shadowRects.length; i++) {
            if (shadowRects[i][1] < (128 - g.getTranslateY())
                    && (shadowRects[i][1] + shadowRects[i][3]) > (-g
                            .getTranslateY())) {
                g.fillRect(shadowRects[i][0], shadowRects[i][1],
                        shadowRects[i][2], shadowRects[i][3]);
            }
        }

        g.setColor(8040123);

        for (int i = 0; i < mountainRects.length; i++) {
            if (mountainRects[i][1] < (128 - g.getTranslateY())
                    && (mountainRects[i][1] + mountainRects[i][3]) > (-g
                            .getTranslateY())) {
                g.fillRect(mountainRects[i][0], mountainRects[i][1],
                        mountainRects[i][2], mountainRects[i][3]);
            }
        }

        g.setColor(4425109);

        for (int i = 0; i < buildingRects.length; i++) {
            if (buildingRects[i][1] < (128 - g.getTranslateY())
                    && (buildingRects[i][1] + buildingRects[i][3]) > (-g
                            .getTranslateY())) {
                g.fillRect(buildingRects[i][0], buildingRects[i][1],
                        buildingRects[i][2], buildingRects[i][3]);
            }
        }

        g.setColor(6462634);

        for (int i = 0; i < towerRects.length; i++) {
            if (towerRects[i][1] < (128 - g.getTranslateY())
                    && (towerRects[i][1] + towerRects[i][3]) > (-g
                            .getTranslateY())) {
                g.fillRect(towerRects[i][0], towerRects[i][1],
                        towerRects[i][2], towerRects[i][3]);
            }
        }

        // Each stage array repeats one stageImages entry at every position it lists. That image's
        // height is the height used in the overlap test.
        for (int i = 0; i < stage1Positions.length; i++) {
            if (stage1Positions[i][1] < (128 - g.getTranslateY())
                    && (stage1Positions[i][1] + stageImages[0].getHeight()) > (-g
                            .getTranslateY())) {
                g.drawImage(stageImages[0], stage1Positions[i][0],
                        stage1Positions[i][1],
                        Graphics.LEFT | Graphics.TOP);
            }
        }

        for (int i = 0; i < stage2Positions.length; i++) {
            if (stage2Positions[i][1] < (128 - g.getTranslateY())
                    && (stage2Positions[i][1] + stageImages[1].getHeight()) > (-g
                            .getTranslateY())) {
                g.drawImage(stageImages[1], stage2Positions[i][0],
                        stage2Positions[i][1],
                        Graphics.LEFT | Graphics.TOP);
            }
        }

        for (int i = 0; i < stage3Positions.length; i++) {
            if (stage3Positions[i][1] < (128 - g.getTranslateY())
                    && (stage3Positions[i][1] + stageImages[2].getHeight()) > (-g
                            .getTranslateY())) {
                g.drawImage(stageImages[2], stage3Positions[i][0],
                        stage3Positions[i][1],
                        Graphics.LEFT | Graphics.TOP);
            }
        }

        for (int i = 0; i < stage4Positions.length; i++) {
            if (stage4Positions[i][1] < (128 - g.getTranslateY())
                    && (stage4Positions[i][1] + stageImages[3].getHeight()) > (-g
                            .getTranslateY())) {
                g.drawImage(stageImages[3], stage4Positions[i][0],
                        stage4Positions[i][1],
                        Graphics.LEFT | Graphics.TOP);
            }
        }

        for (int i = 0; i < stage5Positions.length; i++) {
            if (stage5Positions[i][1] < (128 - g.getTranslateY())
                    && (stage5Positions[i][1] + stageImages[4].getHeight()) > (-g
                            .getTranslateY())) {
                g.drawImage(stageImages[4], stage5Positions[i][0],
                        stage5Positions[i][1],
                        Graphics.LEFT | Graphics.TOP);
            }
        }

        // Unlike the stage arrays, blockPositions pairs index by index with blockImages, so both
        // arrays need the same 14 entries.
        for (int i = 0; i < blockPositions.length; i++) {
            if (blockPositions[i][1] < (128 - g.getTranslateY())
                    && (blockPositions[i][1] + blockImages[i].getHeight()) > (-g
                            .getTranslateY())) {
                g.drawImage(blockImages[i], blockPositions[i][0],
                        blockPositions[i][1],
                        Graphics.LEFT | Graphics.TOP);
            }
        }

        // banners bob up and down with the animation counter

        for (int i = 0; i < bannerPositions.length; i++) {
            // The y offset is ((animTick >> 4) & 1) + (i & 1). Bit 4 of the counter flips every 16
            // ticks, and odd banners sit one pixel lower. At animTick 20, banner 3 drops 2 pixels;
            // at animTick 40 it drops only 1.
            if ((bannerPositions[i][1] + ((animTick >> 4) & 1) + (i & 1)) < (128 - g
                    .getTranslateY())
                    && (bannerPositions[i][1] + ((animTick >> 4) & 1)
                            + (i & 1) + bannerImages[i].getHeight()) > (-g
                        .getTranslateY())) {
                g.drawImage(bannerImages[i], bannerPositions[i][0],
                        bannerPositions[i][1] + ((animTick >> 4) & 1)
                                + (i & 1),
                        Graphics.LEFT | Graphics.TOP);
            }
        }

        // Players pair with playerImages by index. Player 0 is shifted by 2 * animTick, so it
        // slides from +200 toward 0 as the counter falls. The others are shifted by 200 - 2 *
        // animTick and slide the other way. The visibility test uses only the y value.
        for (int i = 0; i < playerPositions.length; i++) {
            if (playerPositions[i][1] < (128 - g.getTranslateY())
                    && (playerPositions[i][1] + playerImages[i].getHeight()) > (-g
                            .getTranslateY())) {
                if (i == 0) {
                    g.drawImage(playerImages[i], playerPositions[i][0]
                            + (animTick << 1), playerPositions[i][1],
                            Graphics.LEFT | Graphics.TOP);
                } else {
                    g
                            .drawImage(playerImages[i],
                                    playerPositions[i][0]
                                            + (200 - (animTick << 1)),
                                    playerPositions[i][1],
                                    Graphics.LEFT | Graphics.TOP);
                }
            }
        }

        // two rows of boxes below the board

        for (int r = 0; r < 2; r++) {
            for (int c = 0; c < 10; c++) {
                // These rows sit at screen y 109 and 119, directly under the board, whose last row
                // starts at screen y 99.
                g.drawImage(boxImage, 15 + 10 * c,
                        109 + 10 * r
                                - g.getTranslateY(), Graphics.LEFT
                                | Graphics.TOP);
            }
        }

        // Draws 67 bar pairs spaced 50 pixels apart, from scene y 3415 up to 3415 - 66 * 50 = 115.
        // The left copy ends at x 15 and the right copy starts at x 114, framing the ten board
        // columns between them.
        for (int i = 0; i < 67; i++) {
            if ((3414 - (i * 50)) < (128 - g.getTranslateY())
                    && (3414 - (i * 50) + barImage.getHeight()) > (-g
                            .getTranslateY())) {
                // repeated image of bars on the left and right side of the
                // board
                g.drawImage(barImage, 15, 3415
                        - (i * 50), Graphics.RIGHT | Graphics.TOP);
                g.drawImage(barImage, 114, 3415
                        - (i * 50), Graphics.LEFT | Graphics.TOP);
            }
        }

        // The counter moves once per drawScenery call. Banners, players and the cars in paint all
        // share its cycle of 101 values, from 100 down to 0.
        if (animTick > 0) {
            animTick--;
        } else {
            animTick = 100;
        }
    }

    /**
     * Draws the Board of the game.
     * 
     * @param g
     *            Graphics object to draw upon.
     */
    private void drawBoard(Graphics g) {

        // Board rows 10 down to 0 and columns 0 to 9 are drawn at 10-pixel spacing, starting at x
        // 15 and screen y -1. Subtracting getTranslateY cancels the scroll. board therefore needs
        // at least 11 rows of 10 cells.
        for (int i = 10; i >= 0; i--) {

            for (int j = 0; j < 10; j++) {

                if (game.board[i][j]) {

                    g.drawImage(boxImage, 15 + (10 * j),
                            -1 + (10 * i) - g.getTranslateY(),
                            Graphics.LEFT | Graphics.TOP);
                }

            }

        }

        // currentPiece packs two 4-bit values: the low nibble is passed first and the high nibble
        // second, so 0x23 becomes getShape(3, 2). The 4 by 4 result is drawn with its top-left
        // cell at boardColumn, boardRow.
        pieceShape = ShapeTable.getShape((byte) (game.currentPiece & 0xF),
                (byte) ((game.currentPiece >> 4) & 0xF));

        for (int i = 0; i < 4; i++) {

            for (int j = 0; j < 4; j++) {

                if (pieceShape[i][j]) {

                    g.drawImage(boxImage, 15 + (10 * game.boardColumn)
                            + (10 * j), -1 + (10 * game.boardRow)
                            + (10 * i) - g.getTranslateY(),
                            Graphics.LEFT | Graphics.TOP);
                }

            }

        }

        if (game.ballActive) {
            // ballY is used as a pixel y from the screen top, with the image bottom-anchored
            // there. x is 10 * ballColumn + 19, so column 3 gives 49.
            g.drawImage(ballImage, game.ballColumn * 10
                    + 14 + 5, game.ballY
                    - g.getTranslateY(), Graphics.BOTTOM
                    | Graphics.HCENTER);

            // The segment count is ballY divided by the chain height, rounded down. ballY 45
            // with height 10 gives 4 segments, with bottoms at screen y 0, 10, 20 and 30.
            for (int i = 0; i < game.ballY
                    / chainImage.getHeight(); i++) {
                g.drawImage(chainImage, game.ballColumn
                        * 10 + 14 + 5,
                        i * chainImage.getHeight()
                                - g.getTranslateY(),
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

        // The engine's flag is consumed here. Setting phase 1 and then clearing the flag starts
        // drawSettling once per clear, from the next paint on.
        if (game.linesCleared) {
            phase = 1;
            game.linesCleared = false;
        }

    }

    /**
     * Draws one game frame. Images are reloaded here after unloadGameImages. While paused, only
     * the pause box is drawn, and the method returns before translating, so neither the scene nor
     * the board is redrawn.
     */
    public final void paint(Graphics g) {

        if (!gameLoaded) {
            loadGameImages();
        }

        if (SkyScraper_N40.paused) {
            g.setColor(0, 0, 0);
            g.fillRect(5, 44, 118, 20);
            g.setColor(255, 255, 255);
            g.drawString("- PAUSE -", 64, 46, Graphics.HCENTER
                    | Graphics.TOP);
            return;
        }

        // scroll screen
        g.translate(0, scrollY);

        // From here on getTranslateY includes scrollY. Each later "y - g.getTranslateY()" is
        // therefore a fixed screen position rather than a scene position.
        drawScenery(g);

        // drawSettling switches to phase 2 and drawRising switches back to 0, so each paint
        // advances the clear animation by one frame.
        if (phase == 0) {
            drawBoard(g);
        } else if (phase == 1) {
            drawSettling(g);
        } else {
            drawRising(g);
        }

        // start sets scrollY to -3356, which places the road at screen y 3465 - 3356 = 109. After
        // four rising steps of 5, the translation reaches -3336, which is no longer below the
        // limit, so the road stops being drawn.
        if (g.getTranslateY() < (-3336)) {
            g.drawImage(roadImage, 0, 3465,
                    Graphics.LEFT | Graphics.TOP);
        }

        // The grid, the crane and the board picture use the same overlap test as the scenery, with
        // their own image heights.
        if (3410 < (128 - g.getTranslateY())
                && 3410
                        + gridImage.getHeight() > (-g.getTranslateY())) {
            g.drawImage(gridImage, 64, 3410,
                    Graphics.TOP | Graphics.HCENTER);
        }

        if (3344 < (128 - g.getTranslateY())
                && 3344 + craneImage.getHeight() > (-g
                        .getTranslateY())) {
            g.drawImage(craneImage, 15, 3344, Graphics.LEFT
                    | Graphics.TOP);
        }

        // Cars are drawn from last to first, so car 0 ends up on top. Car 0 is shifted by 400 - 4
        // * animTick, moving from 0 to +400 as the counter falls. The others are shifted by 4 *
        // animTick - 400, moving from 0 to -400.
        for (int i = carPositions.length - 1; i >= 0; i--) {
            if (carPositions[i][1] < 128 - g.getTranslateY()
                    && (carPositions[i][1] + carImages[i].getHeight())
                            > -g.getTranslateY()) {
                if (i == 0) {
                    g.drawImage(carImages[i], carPositions[i][0]
                            + (400 - (animTick << 2)),
                            carPositions[i][1],
                            Graphics.LEFT | Graphics.TOP);

                } else {
                    g.drawImage(carImages[i], carPositions[i][0]
                            + ((animTick << 2) - 400),
                            carPositions[i][1],
                            Graphics.LEFT | Graphics.TOP);

                }
            }
        }

        if (3453 < (128 - g.getTranslateY())
                && 3453 + boardImage.getHeight() > (-g
                        .getTranslateY())) {
            g.drawImage(boardImage, 0, 3453,
                    Graphics.TOP | Graphics.LEFT);
        }

        // The score bar images are placed at a y minus getTranslateY, so they stay at the top of
        // the screen whatever scrollY is.
        g.drawImage(scoreTextImage, 0, 2 - g.getTranslateY(),
                Graphics.TOP | Graphics.LEFT);
        g.drawImage(nextTextImage, 120, 2 - g
                .getTranslateY(), Graphics.TOP | Graphics.LEFT);

        g.drawImage(nextBgImage, 128, 0 - g
                .getTranslateY(), Graphics.TOP | Graphics.RIGHT);
        g.drawImage(scoreBgImage, 40, 0 - g.getTranslateY(),
                Graphics.LEFT | Graphics.TOP);

        // The next piece is unpacked the same way as currentPiece in drawBoard. Its preview is a 4
        // by 4 grid of 2-pixel squares at a 3-pixel pitch, starting at screen x 112, y 3. Filled
        // and empty cells get different colors.
        boolean nextShape[][] = ShapeTable.getShape(
                (byte) (game.getNextPieceType() & 0xF),
                (byte) ((game.getNextPieceType() >> 4) & 0xF));

        g.setColor(16306211);

        // preview of the next piece
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                if (nextShape[i][j]) {
                    g.setColor(16306211);
                } else {
                    g.setColor(7631988);
                }
                g.fillRect(112 + 3 * j, 3 + (3 * i) - g
                        .getTranslateY(), 2, 2);
            }
        }

        // Hands nosImages and the score to GameCanvas.drawRightAlignedDigits at x 75. nosImages
        // must hold the in-game digit set, which loadGameImages provides.
        GameCanvas.drawRightAlignedDigits(g, nosImages, 75,
                3 - g.getTranslateY(), 1, SkyScraper_N40.score);

        // Quit is checked after the frame has been drawn. The images are released and the screen
        // state moves to 20.
        if (SkyScraper_N40.quit) {
            unloadGameImages();
            GameCanvas.screenState = 20;
        }
    }

    /**
     * Moves cleared rows toward the bottom, one row per frame, then draws the board with those
     * rows highlighted. Entry i of clearedRows aims for row board.length - 1 - i; with 11 rows and
     * two cleared rows, the targets are 10 and 9. swapRows is tried once per frame for each entry
     * not yet at its target, and the index moves down only when swapRows returns true. Once the
     * last entry reaches its target, phase becomes 2 and scrollOffset becomes -2 * clearedCount,
     * for example -4.
     */
    private void drawSettling(Graphics g) {

        // moving of rows
        for (int i = 0; i < game.clearedCount; i++) {
            if (game.clearedRows[i] == game.board.length - i - 1) {
                if (i == game.clearedCount - 1) {
                    phase = 2;
                    scrollOffset = -2 * game.clearedCount;
                    break;
                }
            } else if (game.swapRows(game.clearedRows[i])) {
                game.clearedRows[i]++;
            }
        }

        // imageToDraw is chosen per row: boxHighlightImage when the row index is in clearedRows.
        // It is reset to boxImage after each row, so the highlight does not carry over to the next
        // row.
        Image imageToDraw = boxImage;

        // drawing of rows
        for (int i = 10; i >= 0; i--) {
            for (int j = 0; j < game.clearedCount; j++) {
                if (i == game.clearedRows[j]) {
                    imageToDraw = boxHighlightImage;
                }
            }
            for (int j = 0; j < 10; j++) {
                if (game.board[i][j]) {
                    g.drawImage(imageToDraw, 15 + (10 * j),
                            -1 + (10 * i) -
                                    g.getTranslateY(),
                            Graphics.LEFT | Graphics.TOP);
                }
            }

            imageToDraw = boxImage;
        }
    }

    /**
     * Draws the stack and the two rows under it shifted down by (scrollOffset + 2 * clearedCount)
     * * 5 pixels, while scrollY grows by 5 per frame. Starting from -2c, the shift runs 0, 5, 10
     * and so on up to 10c. With two cleared rows, that is 20 pixels, two board rows, over five
     * frames and four scrollY steps.
     */
    private void drawRising(Graphics g) {

        Image imageToDraw = boxImage;

        // drawing of rows

        for (int i = 10; i >= 0; i--) {
            for (int j = 0; j < game.clearedCount; j++) {
                if (i == game.clearedRows[j]) {
                    imageToDraw = boxHighlightImage;
                }
            }

            for (int j = 0; j < 10; j++) {
                if (game.board[i][j]) {
                    g.drawImage(imageToDraw, 15 + (10 * j),
                            -1 + (10 * i)
                                    - g.getTranslateY()
                                    + ((scrollOffset + (2 * game.clearedCount))
                                    * 5), Graphics.LEFT
                                    | Graphics.TOP);
                }
            }

            imageToDraw = boxImage;
        }

        // two rows of boxes below the board
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 10; j++) {
                g.drawImage(boxImage, 15 + (10 * j),
                        -1 + (10 * (11 + i))
                                - g.getTranslateY()
                                + ((scrollOffset + (2 * game.clearedCount))
                                * 5),
                        Graphics.LEFT | Graphics.TOP);
            }
        }

        // Each frame with scrollOffset still negative adds one step and returns. Only the frame
        // that finds it at 0 sets phase back to 0 and wakes the engine, once per clear.
        if (scrollOffset < 0) {
            scrollY += 5;
            scrollOffset++;
            return;
        }

        phase = 0;

        game.wake();
    }

    /**
     * Lays the options out at x 64 from y 43 in 12-pixel steps. The entry at index menuOption gets
     * selectedMenuText and every other entry gets unselectedMenuText. The menu images must already
     * be loaded; paintMenuBackground loads them.
     */
    public final void drawMenu(Graphics g, String options[], int menuOption) {
        for (int i = 0; i < options.length; i++) {
            if (i == menuOption) {
                TextRenderer.drawText(g, options[i],
                        64,
                        43 + (i * 12),
                        selectedMenuText);
            } else {
                TextRenderer.drawText(g, options[i],
                        64,
                        43 + (i * 12),
                        unselectedMenuText);
            }
        }
    }

    /**
     * Loaded from /graphics/1.png to 5.png. Index k is drawn at the positions listed in
     * stage(k+1)Positions.
     */
    private Image[] stageImages;

    private Image[] blockImages;

    /**
     * Ten digit images for the score. This holds the in-game set from /nos/ or the game-over set
     * from /go/, whichever loader ran last.
     */
    private Image[] nosImages;

    private Image craneImage;

    private Image scoreTextImage;

    private Image nextTextImage;

    private Image gridImage;

    private Image barImage;

    private Image boardImage;

    /**
     * Drawn for every filled board cell, every cell of the falling piece and the two rows under
     * the board.
     */
    private Image boxImage;

    private Image ballImage;

    private Image roadImage;

    private Image boxHighlightImage;

    private Image nextBgImage;

    private Image scoreBgImage;

    /**
     * bannerImages, playerImages and carImages each pair by index with bannerPositions,
     * playerPositions and carPositions.
     */
    private Image[] bannerImages;

    private Image[] playerImages;

    private Image[] carImages;

    /**
     * Flag to indicate whether the menu images have been loaded.
     */
    private boolean menuLoaded;

    /**
     * Flag to indicate whether the game images have been loaded.
     */
    private boolean gameLoaded;

    // y, height, top color and bottom color of each vertical gradient
    private int skyBands[][] =
            { { 0, 168, 5570817, 5570817 },
                    { 168, 132, 5570817, 7347970 },
                    { 300, 120, 7347970, 6684722 },
                    { 420, 124, 6684722, 6228308 },
                    { 544, 128, 6228308, 611138 },
                    { 672, 120, 611138, 2315863 },
                    { 792, 128, 2315863, 3355495 },
                    { 920, 136, 3355495, 3342437 },
                    { 1056, 123, 3342437, 13414 },
                    { 1179, 124, 13414, 1982599 },
                    { 1303, 124, 1982599, 26009 },
                    { 1427, 120, 26009, 2524597 },
                    { 1547, 129, 2524597, 5607626 },
                    { 1676, 268, 5607626, 8764645 },
                    { 1943, 444, 8764645, 10407403 },
                    { 2387, 293, 10407403, 11785461 } };

    // x, y, w, h
    private int shadowRects[][] =
            { { -5, 2058, 5, 56 },
                    { 35, 2129, 4, 126 },
                    { 29, 2254, 13, 227 } };

    /**
     * Uses the same x, y, w, h layout as shadowRects. It is drawn after the shadows, and
     * buildingRects and towerRects follow in that order.
     */
    private int mountainRects[][] =
            { { 95, 1981, 7, 81 },
                    { 89, 2062, 16, 84 },
                    { 84, 2146, 23, 142 },
                    { 133, 2146, 9, 74 },
                    { 133, 2220, 19, 68 },
                    { 84, 2288, 68, 216 },
                    { 75, 2504, 77, 176 } };

    private int buildingRects[][] =
            { { 117, 2188, 15, 167 },
                    { 94, 2355, 39, 105 },
                    { 133, 2409, 19, 51 },
                    { 87, 2460, 65, 448 } };

    private int towerRects[][] =
            { { 36, 2399, 34, 281 },
                    { -24, 2680, 116, 516 } };

    // x, y
    private int stage1Positions[][] =
            { { -66, 2113 }, { -66, 2159 }, { -66, 2205 }, { -66, 2251 },
                    { -66, 2297 }, { -66, 2343 }, { -66, 2389 },
                    { -66, 2435 }, { -24, 2481 }, { -24, 2527 },
                    { -24, 2573 }, { -24, 2619 }, { -24, 2665 },
                    { -24, 2711 }, { -24, 2757 }, { -24, 2803 } };

    /**
     * Repeat positions for stageImages[1]. Like the other stage arrays, some x values lie partly
     * outside the 128-pixel screen.
     */
    private int stage2Positions[][] =
            { { 128, 2426 }, { 128, 2474 }, { 103, 2522 }, { 103, 2570 },
                    { 103, 2618 }, { 103, 2666 }, { 103, 2714 },
                    { 103, 2762 }, { 103, 2810 }, { 103, 2858 },
                    { 103, 2906 } };

    private int stage3Positions[][] =
            { { 7, 2779 }, { 7, 2801 }, { 7, 2823 }, { 7, 2845 },
                    { 7, 2867 }, { 7, 2889 }, { 7, 2911 }, { 7, 2933 },
                    { 7, 2955 }, { 7, 2977 }, { 7, 2999 }, { 7, 3021 },
                    { 7, 3043 }, { 7, 3065 }, { 7, 3087 }, { 7, 3109 },
                    { 7, 3131 }, { 7, 3153 }, { 7, 3175 }, { 7, 3197 },
                    { 7, 3219 }, { 7, 3241 }, { 7, 3263 }, { 7, 3285 },
                    { 7, 3307 }, { 7, 3329 }, { 7, 3351 }, { 7, 3373 },
                    { 7, 3395 }, { 7, 3417 }, { 7, 3439 }, { 7, 3461 } };

    private int stage4Positions[][] =
            { { 119, 2836 }, { 80, 2908 }, { 80, 2980 }, { 80, 3052 },
                    { 80, 3124 }, { 57, 3196 }, { 57, 3268 },
                    { 57, 3340 }, { 57, 3412 } };

    private int stage5Positions[][] =
            { { -24, 3454 }, { -24, 3377 }, { -34, 3270 }, { -34, 3163 },
                    { -34, 3056 }, { -34, 2949 }, { -34, 2842 },
                    { -60, 2735 }, { -60, 2628 }, { -60, 2521 } };

    /**
     * Pairs index by index with blockImages, which are loaded from b0 to b13.
     */
    private int blockPositions[][] =
            { { 21, 2096 }, { 71, 2148 }, { 30, 2088 }, { 103, 2052 },
                    { 60, 1787 }, { -16, 1751 }, { 19, 1583 },
                    { 27, 1228 }, { 27, 617 }, { 106, 580 }, { 11, 450 },
                    { 85, 270 }, { 3, 124 }, { 49, 24 } };

    /**
     * unloadGameImages leaves this image set, because paintGameOver still draws it after the game
     * images are released. unloadGameOverImages clears it.
     */
    public Image chainImage;

    /**
     * Base positions of the three cars. paint adds an x offset based on animTick.
     */
    private int[][] carPositions =
            { { -104, 3458 }, { 169, 3445 }, { 269, 3450 } };

    private int[][] playerPositions =
            { { -24, 2004 }, { -54, 1918 }, { -74, 814 } };

    private int[][] bannerPositions =
            { { 81, 2387 }, { 23, 2296 }, { 63, 1322 }, { 76, 1080 },
                    { 41, 998 }, { 13, 867 }, { -24, 710 } };

    /**
     * Flag to indicate whether the game over images have been loaded.
     */
    private boolean gameOverLoaded;

    /**
     * Remaining steps of the scrolling after rows have been cleared.
     */
    private int scrollOffset;

    /**
     * Allocates fresh arrays and reads each game image from the application resources. The main
     * images share one try block, so an IOException skips the rest of that block and leaves those
     * fields null. gameLoaded is still set at the end, so paint does not try again.
     */
    private void loadGameImages() {
        stageImages = new Image[5];
        blockImages = new Image[14];
        bannerImages = new Image[7];
        playerImages = new Image[3];
        carImages = new Image[3];
        nosImages = new Image[10];

        try {
            for (int i = 0; i < stageImages.length; i++) {
                stageImages[i] = Image.createImage("/graphics/"
                        + (i + 1) + ".png");
            }

            craneImage = Image.createImage("/graphics/crane.png");
            gridImage = Image.createImage("/graphics/grid.png");
            barImage = Image.createImage("/graphics/bar.png");
            boardImage = Image.createImage("/graphics/board.png");
            nextTextImage = Image
                    .createImage("/graphics/next_text.png");
            scoreTextImage = Image
                    .createImage("/graphics/score_text.png");
            chainImage = Image
                    .createImage("/graphics/chain.png");
            ballImage = Image.createImage(
                    "/graphics/ball.png");
            boxHighlightImage = Image.createImage(
                    "/graphics/box2.png");
            boxImage = Image.createImage("/graphics/box.png");
            roadImage = Image.createImage("/graphics/road.png");
            scoreBgImage = Image.createImage(
                    "/graphics/scorebg.png");
            nextBgImage = Image.createImage(
                    "/graphics/nextbg.png");

            for (int i = 0; i < bannerImages.length; i++) {
                bannerImages[i] = Image.createImage(
                        "/graphics/ba" + i + ".png");
            }

            for (int i = 0; i < playerImages.length; i++) {
                playerImages[i] = Image.createImage(
                        "/graphics/p" + i + ".png");

            }

            for (int i = 0; i < carImages.length; i++) {
                carImages[i] = Image.createImage(
                        "/graphics/car" + i + ".png");
            }

            for (int i = 0; i < nosImages.length; i++) {
                nosImages[i] = Image.createImage(
                        "/nos/" + i + ".png");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // a missing block image is replaced by the previous one
        for (int i = 0; i < blockImages.length; i++) {
            try {
                blockImages[i] = Image.createImage(
                        "/graphics/b" + i + ".png");

            } catch (IOException e) {
                blockImages[i] = blockImages[i - 1];
            }
        }

        gameLoaded = true;
    }

    /**
     * Drops this object's references to the game images and clears gameLoaded so the next paint
     * reloads them. chainImage and ballImage stay set.
     */
    private void unloadGameImages() {
        nextBgImage = null;
        scoreTextImage = null;
        nextTextImage = null;

        boardImage = null;
        barImage = null;
        gridImage = null;
        craneImage = null;

        scoreBgImage = null;

        roadImage = null;

        boxImage = null;
        boxHighlightImage = null;

        nosImages = null;

        carImages = null;
        playerImages = null;
        bannerImages = null;

        blockImages = null;

        stageImages = null;

        gameLoaded = false;

    }

    /**
     * Selected or focused text.
     */
    public Image selectedText;

    /**
     * Image handed to TextRenderer.drawText for the highlighted entry in drawMenu.
     */
    public Image selectedMenuText;

    public Image joystickImage;

    /**
     * Image handed to TextRenderer.drawText for every entry that is not highlighted.
     */
    public Image unselectedMenuText;

    /**
     * Unselected or unfocused text.
     */
    public Image unselectedText;

    /**
     * Background image for the menu and the game over screen.
     */
    public Image background;

    /**
     * menuLoaded is set even if a read failed, so later paints use whatever did load.
     */
    private void loadMenuImages() {

        try {
            // background is also written by loadGameOverImages, so it holds whichever of
            // menubg.png and go/bg.png was loaded last.
            background = Image.createImage("/graphics/menubg.png");
            selectedMenuText = Image.createImage("/text/sMenu.png");
            selectedText = Image.createImage("/text/stext.png");
            unselectedMenuText = Image
                    .createImage("/text/nsMenu.png");
            unselectedText = Image.createImage("/text/nstext.png");
            joystickImage = Image.createImage("/graphics/joystick.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        menuLoaded = true;
    }

    /**
     * Clears the menu images and menuLoaded, so the next paintMenuBackground reloads them,
     * including background.
     */
    public final void unloadMenuImages() {

        joystickImage = null;
        unselectedText = null;
        unselectedMenuText = null;
        selectedText = null;
        selectedMenuText = null;
        background = null;

        menuLoaded = false;
    }

    /**
     * Draws only the background, loading the menu images first if needed.
     */
    public final void paintMenu(Graphics g) {

        paintMenuBackground(g);
    }

    /**
     * Loads the menu images on first use after unloadMenuImages, then draws the background from
     * the top-left corner.
     */
    public final void paintMenuBackground(Graphics g) {

        if (!menuLoaded) {
            loadMenuImages();

        }

        g.drawImage(background, 0, 0, Graphics.LEFT |
                Graphics.TOP);
    }

    /**
     * Passes the request on to the engine; how the running thread reacts is up to GameEngine.
     */
    public final void endGame() {
        game.endGame();
    }

    /**
     * Busy-waits until any earlier thread running the engine has ended, so this wait relies on
     * that run returning. It then starts a new thread on the same engine, sets scrollY and calls
     * game.start; the thread is already running when game.start is called.
     */
    public final void start() {
        if (gameThread != null) {
            // wait until the previous game thread has finished
            while (gameThread.isAlive());
            gameThread = null;
        }

        gameThread = new Thread(game);
        gameThread.start();

        // -3356 brings scene y 3356 to the top of the screen. That puts the crane at screen y -12,
        // the grid at 54, the board picture at 97 and the road at 109. Rising steps then move
        // scrollY toward 0.
        scrollY = -3356;

        game.start();
    }

    /**
     * Replaces nosImages with the /go/ digit set and background with go/bg.png. gameOverLoaded is
     * set even if a read failed.
     */
    private void loadGameOverImages() {

        nosImages = new Image[10];

        try {
            for (int i = 0; i < nosImages.length; i++) {
                nosImages[i] = Image.createImage("/go/"
                        + i + ".png");
            }

            background = Image.createImage("/go/bg.png");

        } catch (IOException e) {
            e.printStackTrace();
        }

        gameOverLoaded = true;
    }

    /**
     * Also resets scrollOffset, which paintGameOver uses to place the chain.
     */
    public final void unloadGameOverImages() {

        chainImage = null;
        background = null;
        nosImages = null;

        scrollOffset = 0;
        gameOverLoaded = false;
    }

    /**
     * The chain hangs from y -6 * scrollOffset: at scrollOffset 0 it starts at y 0, and at -2 it
     * starts at y 12. Nothing here changes scrollOffset. It draws the chainImage left over from
     * the game images, with no translation applied.
     */
    public final void paintGameOver(Graphics g) {

        if (!gameOverLoaded) {
            loadGameOverImages();
        }

        g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(chainImage, 64, 0 - (6 * scrollOffset),
                Graphics.TOP | Graphics.HCENTER);
        GameCanvas.drawCenteredDigits(g, nosImages, 83,
                1, SkyScraper_N40.score);
    }

    /**
     * Draws the stars in white at y minus getTranslateY, so the whole star pattern stays fixed on
     * screen.
     */
    private static void drawStars(Graphics g) {

        g.setColor(0xFFFFFF);
        g.fillRect(BG_STAR_X1, BG_STAR_Y1 - g.getTranslateY(), 1, 1);
        g.fillRect(BG_STAR_X2, BG_STAR_Y2 - g.getTranslateY(), 1, 1);
        g.fillRect(BG_STAR_X3, BG_STAR_Y3 - g.getTranslateY(), 2, 2);
        g.fillRect(BG_STAR_X4, BG_STAR_Y4 - g.getTranslateY(), 1, 1);
        g.fillRect(BG_STAR_X5, BG_STAR_Y5 - g.getTranslateY(), 1, 1);
        g.fillRect(BG_STAR_X6, BG_STAR_Y6 - g.getTranslateY(), 1, 1);
        g.fillRect(BG_STAR_X7, BG_STAR_Y7 - g.getTranslateY(), 1, 1);
        g.fillRect(BG_STAR_X8, BG_STAR_Y8 - g.getTranslateY(), 2, 2);
        g.fillRect(BG_STAR_X9, BG_STAR_Y9 - g.getTranslateY(), 2, 2);
        g.fillRect(BG_STAR_XA, BG_STAR_YA - g.getTranslateY(), 2, 2);
        g.fillRect(BG_STAR_XB, BG_STAR_YB - g.getTranslateY(), 2, 2);
    }
}
