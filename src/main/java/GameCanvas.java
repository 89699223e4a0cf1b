/*
 * Drives a 128x128 full-screen game through one static state number, screenState. The constructor
 * starts an 80 ms repeating FrameTimerTask and enters the loading state (8). paint picks a draw
 * routine for the current state, and keyPressed changes state or routes input. The flow runs from
 * loading to intro (7), main menu (0), story (3), play (11, drawn and driven by GameView), pause
 * menu (12), game over (20) and score submission (9). The menu and info screens share GameView's
 * images, colours and text buffer. Static helpers draw an integer as a row of digit images and
 * compute integer powers.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameCanvas extends FullCanvas {

	private int storyScroll;
	private OptionsForm optionsForm;
	private HighScoreForm highScoreForm;
	private GameView screenRenderer;
	private SkyScraper_N40 midlet;
	/**
	 * Paints left before the loading bar is full. It starts at 20 and drops by one on each paint
	 * in state 8.
	 */
	static int introCountdown;
	/**
	 * State numbers in use: 0 main menu, 3 story, 7 intro, 8 loading, 9 submit score, 11 play, 12
	 * pause menu, 20 game over, 101 instructions, 103 top scores, 104 global scorecard, 105 about.
	 * paint draws nothing for any other value.
	 */
	public static int screenState;
	private Timer timer;
	private String[] pauseMenuItems;
	private String[] mainMenuItems = {
	    "Start Game", "Instructions", "Top Score", 
	    "Global Scorecard", "About Acme Games", "Exit"
	};
	private Image loadingImage;
	private Image introImage;
	/**
	 * Selected rows of the two menus; both wrap around in keyPressed.
	 */
	private int mainMenuIndex;
	private int pauseMenuIndex;
	/**
	 * Current page of the instructions (0..3) or about (0..1) screen. It is reset to 0 when FIRE
	 * leaves either screen.
	 */
	private int page;

	public GameCanvas(SkyScraper_N40 skyscraper) {
        pauseMenuItems = new String[] {
    	    "Save Game And Exit", "Continue", "New Game", "Exit Game"
    	};
        midlet = skyscraper;
        // Gives gradient fills the 128x128 area they clip their lines to.
        GradientRenderer.setSize(128, 128);
        timer = new Timer();
        // First run after 80 ms, then every 80 ms.
        timer.schedule(new FrameTimerTask(this), 80L, 80L);
        introCountdown = 20;
        optionsForm = new OptionsForm(skyscraper);
        highScoreForm = new HighScoreForm(skyscraper);
        screenRenderer = new GameView(skyscraper);
        // If either image fails to load, the trace is printed and the field stays null.
        // drawLoadingBar and drawIntro skip null images.
        try {
            loadingImage = Image.createImage("/graphics/loading.png");
            introImage = Image.createImage("/graphics/intro.png");
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        screenState = 8;
    }

    /**
     * Releases go to GameView as game actions on every screen, not only during play.
     */
    public final void keyReleased(int key) {
        screenRenderer.handleAction(getGameAction(key));
    }

    public final void keyPressed(int key) {
        int action = getGameAction(key);
        // During play, direction and fire keys reach handleKey as game actions and any other key
        // as its raw key code, so GameView receives both kinds through one int.
        if (screenState == 11) {
            if (action == UP || action == FIRE || action == DOWN || action == LEFT
				|| action == RIGHT) {
			    screenRenderer.handleKey(action);
			} else {
			    screenRenderer.handleKey(key);
			}
        } else if (action == DOWN || action == UP || action == LEFT
			|| action == RIGHT || action == FIRE) {
		    switch (screenState) {
		        default:
		            break;
		
		        // Navigation wraps at both ends. With six main items, DOWN from index 5 gives (5 +
		        // 1) % 6 = 0, and UP from 0 gives 5.
		        case 0:
		        case 12:
		            if (action == DOWN) {
		                if (screenState == 0) {
		                    mainMenuIndex = (mainMenuIndex + 1) % mainMenuItems.length;
		                } else {
		                    pauseMenuIndex = (pauseMenuIndex + 1) % pauseMenuItems.length;
		                }
		            } else if (action == UP) {
		                if (screenState == 0) {
		                    if (mainMenuIndex > 0) {
		                        mainMenuIndex--;
		                    } else {
		                        mainMenuIndex = mainMenuItems.length - 1;
		                    }
		                } else if (pauseMenuIndex > 0) {
		                    pauseMenuIndex--;
		                } else {
		                    pauseMenuIndex = pauseMenuItems.length - 1;
		                }
		            } else if (action == FIRE) {
		                if (screenState == 0) {
		                    handleMainSelection();
		                } else {
		                    handlePauseSelection();
		                }
		            }
		            break;
		
		        // Instructions pages are clamped to 0..3 rather than wrapping.
		        case 101:
		            if (action == FIRE) {
		                screenState = 0;
		                page = 0;
		            } else if (action == UP) {
		                if (page > 0) {
		                    page--;
		                }
		            } else if (action == DOWN && page < 3) {
		                page++;
		            }
		            break;
		
		        // Leaving the story frees the menu images and starts GameView before play is
		        // shown.
		        case 3:
		            if (action == FIRE) {
		                screenRenderer.unloadMenuImages();
		                screenRenderer.start();
		                screenState = 11;
		            }
		            break;
		
		        case 7:
		            if (action == FIRE) {
		                screenState = 0;
		                // Dropping the reference leaves drawIntro drawing nothing if state 7 is
		                // entered again.
		                introImage = null;
		            }
		            break;
		
		        // About pages are clamped to 0..1.
		        case 105:
		            if (action == FIRE) {
		                screenState = 0;
		                page = 0;
		            } else if (action == UP) {
		                if (page > 0) {
		                    page--;
		                }
		            } else if (action == DOWN && page < 1) {
		                page++;
		            }
		            break;
		
		        case 103:
		            if (action == FIRE) {
		                screenState = 0;
		            }
		            break;
		
		        case 20:
		            if (action == FIRE) {
		                screenRenderer.unloadGameOverImages();
		                screenState = 9;
		            }
		            break;
		    }
        } else {
            // Soft keys: -6 is the left one, -7 the right one
            switch (screenState) {
                // Both soft keys open optionsForm with the current score; the flag is true for the
                // left key and false for the right.
                case 9:
                    if (key == -7) {
                        optionsForm.prepare(false, SkyScraper_N40.score);
                        Display.getDisplay(this.midlet).setCurrent(optionsForm);
                        return;
                    }
                    if (key == -6) {
                        optionsForm.prepare(true, SkyScraper_N40.score);
                        Display.getDisplay(this.midlet).setCurrent(optionsForm);
                        return;
                    }
                    break;

                case 104:
                    if (key == -7) {
                        screenState = 0;
                        return;
                    }
                    if (key == -6) {
                        // The form is made current before start is called on it.
                        Display.getDisplay(this.midlet).setCurrent(highScoreForm);
                        highScoreForm.start();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public final void paint(Graphics g) {
        // The clip is reset to the full screen on every paint, because drawStory narrows it for
        // its text window.
        g.setClip(0, 0, 128, 128);
        switch (screenState) {
            // The pause menu uses the same drawing as the main menu; drawMainMenu picks the item
            // list from the state.
            case 0:
            case 12:
                screenRenderer.paintMenuBackground(g);
                drawMainMenu(g, screenState);
                break;

            case 105:
                drawAbout(g);
                break;

            case 104:
                drawGlobalScorecard(g);
                break;

            case 103:
                drawTopScores(g);
                break;

            case 101:
                drawInstructions(g);
                break;

            case 11:
                screenRenderer.paint(g);
                break;

            case 9:
                drawSubmitScore(g);
                break;

            case 20:
                screenRenderer.paintGameOver(g);
                break;

            // Loading only advances when a paint happens, so 20 paints take introCountdown from 20
            // to 0.
            case 8:
                introCountdown--;
                drawLoadingBar(g);
                break;

            case 7:
                drawIntro(g);
                break;

            case 3:
                drawStory(g);
                break;
        }
    }

    private void drawGlobalScorecard(Graphics g) {
        screenRenderer.paintMenu(g);
        if (screenRenderer.enabled) {
            TextRenderer.drawTitle(g, "Global Scorecard", 64, 43,
			    screenRenderer.selectedMenuText);
        }
        // The shared buffer's text is set again on every paint, since other screens replace it.
        screenRenderer.buffer.setText("",
		    "Retrieval of Global Scorecard will depend on carrier networks and handset compatibility",
		    25);
        screenRenderer.buffer.draw(g, 43, 10, 10,
		    screenRenderer.selectedMenuText,
		    screenRenderer.unselectedText);
        // The labels sit over the soft keys and match keyPressed for state 104: left continues to
        // the high score form, right goes back.
        TextRenderer.drawText(g, "Continue", 30, 113,
		    screenRenderer.unselectedText);
        TextRenderer.drawText(g, "Back", 108, 113,
		    screenRenderer.unselectedText);
    }

    private void drawSubmitScore(Graphics g) {
        screenRenderer.paintMenu(g);
        if (screenRenderer.enabled) {
            TextRenderer.drawTitle(g, "submit score", 64, 43,
			    screenRenderer.selectedMenuText);
        }
        screenRenderer.buffer.setText("",
		    "Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)",
		    22);
        screenRenderer.buffer.draw(g, 33, 10, 8,
		    screenRenderer.selectedMenuText,
		    screenRenderer.unselectedText);
        // Yes sits over the left soft key and No over the right; keyPressed passes true or false
        // to optionsForm accordingly.
        TextRenderer.drawText(g, "Yes", 19, 113,
		    screenRenderer.unselectedText);
        TextRenderer.drawText(g, "No", 110, 113,
		    screenRenderer.unselectedText);
    }

    private void drawStory(Graphics g) {
        screenRenderer.paintMenu(g);
        screenRenderer.buffer.setText("",
		    "The ambition of humans to build towers that reach for the sky has fuelled a new race amongst nations to claim the spot for the 'world's tallest building'. Mark your place in this race to the top by participating in this crazy Skyscraper Caper.",
		    20);
        g.drawImage(screenRenderer.joystickImage, 64, 113, Graphics.HCENTER | Graphics.BOTTOM);
        // The current clip is saved so it can be restored after the text window.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int width = g.getClipWidth();
        int height = g.getClipHeight();
        // Text is limited to the overlap of the current clip with the 108x45 window at (10, 58),
        // so lines scrolled outside it are not drawn.
        ClipArea.apply(g, ClipArea.intersect(clipX, clipY, width, height, 10, 58, 108, 45));
        // The top of the text sits at -117 + storyScroll. That is 83 when storyScroll is 200
        // and -117 at 0, after which it wraps back to 200.
        screenRenderer.buffer.draw(g, -117 + storyScroll, 15, 10,
		    screenRenderer.selectedText,
		    screenRenderer.unselectedText);
        // One step per paint, so a full scroll from 200 to 0 takes 201 paints before it restarts.
        if (storyScroll > 0) {
            storyScroll--;
        } else {
            storyScroll = 200;
        }
        g.setClip(clipX, clipY, width, height);
    }

    /**
     * Runs the pause-menu choice. Save ends the game and goes to score submission, Continue
     * resumes play, New Game ends the game and shows the story (whose FIRE starts a new one), and
     * Exit destroys the MIDlet.
     */
    private void handlePauseSelection() {
        switch (pauseMenuIndex) {
            case 0:
                screenRenderer.endGame();
                screenState = 9;
                break;

            case 1:
                screenRenderer.unloadMenuImages();
                // The paused flag is toggled, not cleared.
                SkyScraper_N40.paused = !SkyScraper_N40.paused;
                screenState = 11;
                break;

            case 2:
                screenRenderer.endGame();
                screenState = 3;
                break;

            case 3:
                try {
                    midlet.destroyApp(true);
                } catch (MIDletStateChangeException e) {
                    e.printStackTrace();
                }
                break;

            default:
                return;
        }
    }

    /**
     * Runs the main-menu choice by index. Start Game shows the story with storyScroll reset to
     * 200, so the text begins low in the window.
     */
    private void handleMainSelection() {
        switch (mainMenuIndex) {
            case 0:
                screenState = 3;
                storyScroll = 200;
                break;

            case 1:
                screenState = 101;
                break;

            case 2:
                screenState = 103;
                break;

            case 3:
                screenState = 104;
                break;

            case 4:
                screenState = 105;
                break;

            case 5:
                try {
                    midlet.destroyApp(true);
                } catch (MIDletStateChangeException e) {
                    e.printStackTrace();
                }
                break;

            default:
                return;
        }
    }

    private void drawAbout(Graphics g) {
        screenRenderer.paintMenu(g);
        g.drawImage(screenRenderer.joystickImage, 64, 126, Graphics.HCENTER | Graphics.BOTTOM);
        if (screenRenderer.enabled) {
            TextRenderer.drawTitle(g, "about acme", 64, 43,
			    screenRenderer.selectedMenuText);
        }
        // Only pages 0 and 1 set text. keyPressed keeps page in that range on this screen.
        if (page == 0) {
            TextRenderer.drawText(g, "}", 64, 112,
			    screenRenderer.unselectedText);
            screenRenderer.buffer.setText("",
			    "Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously",
			    20);
        } else if (page == 1) {
            TextRenderer.drawText(g, "{", 64, 112,
			    screenRenderer.unselectedText);
            screenRenderer.buffer.setText("",
			    " prepared menu of games @ www.acmegames.example. What r u waiting for? Get Hooked!",
			    20);
        }
        // The buffer is drawn whatever page is set; when page is neither 0 nor 1, it keeps its
        // last text.
        screenRenderer.buffer.draw(g, 33, 10, 10,
		    screenRenderer.selectedMenuText,
		    screenRenderer.unselectedText);
    }

    private void drawInstructions(Graphics g) {
        screenRenderer.paintMenu(g);
        g.drawImage(screenRenderer.joystickImage, 64, 123, Graphics.HCENTER | Graphics.BOTTOM);
        if (screenRenderer.enabled) {
            TextRenderer.drawTitle(g, "instructions", 64, 43,
			    screenRenderer.selectedMenuText);
        }
        // Each page draws its own glyph markers near the bottom and then sets its block of text.
        if (page == 0) {
            TextRenderer.drawText(g, "}", 64, 108,
			    screenRenderer.unselectedText);
            screenRenderer.buffer.setText("",
			    "Fit falling tower blocks to form complete floors. Press 4 and 6 to move blocks ",
			    20);
        } else if (page == 1) {
            TextRenderer.drawText(g, "}", 64, 108,
			    screenRenderer.unselectedText);
            TextRenderer.drawText(g, "{", 64, 102,
			    screenRenderer.unselectedText);
            screenRenderer.buffer.setText("",
			    "horizontally and press 5 to rotate the blocks. Press 8 to make the blocks fall down faster.",
			    20);
        } else if (page == 2) {
            TextRenderer.drawText(g, "}", 64, 108,
			    screenRenderer.unselectedText);
            TextRenderer.drawText(g, "{", 64, 102,
			    screenRenderer.unselectedText);
            screenRenderer.buffer.setText("",
			    "Also watch out for the demolition ball that destroys what you built up. Complete as many",
			    20);
        } else if (page == 3) {
            TextRenderer.drawText(g, "}", 64, 108,
			    screenRenderer.unselectedText);
            screenRenderer.buffer.setText("",
			    "floors as possible and make your skyscraper reach for the skies.",
			    20);
        }
        screenRenderer.buffer.draw(g, 33, 10, 10,
		    screenRenderer.selectedMenuText,
		    screenRenderer.unselectedText);
    }

    /**
     * Draws an 80x59 box with a header rule at y 63 and a divider at x 64. Names are centred at x
     * 44 and scores at x 84, with row i at y 67 + 9 * i: 67, 76, 85, 94 and 103 for the five
     * entries.
     */
    private void drawTopScores(Graphics g) {
        screenRenderer.paintMenu(g);
        g.drawImage(screenRenderer.joystickImage, 64, 123, Graphics.HCENTER | Graphics.BOTTOM);
        g.setColor(0xffffff);
        g.drawRect(24, 53, 80, 59);
        g.fillRect(24, 63, 80, 1);
        g.fillRect(64, 53, 1, 59);
        // Reads the first five entries of the static score and name arrays.
        for (int i = 0; i < 5; i++) {
            TextRenderer.drawText(g, SkyScraper_N40.scores[i] + "", 84, 67 + 9 * i,
			    screenRenderer.unselectedText);
        }
        for (int i = 0; i < 5; i++) {
            TextRenderer.drawText(g, SkyScraper_N40.names[i] + "", 44, 67 + 9 * i,
			    screenRenderer.unselectedText);
        }
        TextRenderer.drawText(g, "Name", 44, 54,
		    screenRenderer.unselectedText);
        TextRenderer.drawText(g, "Score", 84, 54,
		    screenRenderer.unselectedText);
        TextRenderer.drawTitle(g, "TOP 5", 64, 43,
		    screenRenderer.selectedMenuText);
    }

    /**
     * state 0 selects the main menu items and index; any other value selects the pause menu.
     */
    private void drawMainMenu(Graphics g, int state) {
        screenRenderer.paintMenuBackground(g);
        String items[];
        int selection;
        if (state == 0) {
            items = mainMenuItems;
            selection = mainMenuIndex;
        } else {
            items = pauseMenuItems;
            selection = pauseMenuIndex;
        }
        screenRenderer.drawMenu(g, items, selection);
    }

    /**
     * Fills the screen white, centres the loading image, then draws a progress bar that grows as
     * introCountdown falls.
     */
    private void drawLoadingBar(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 128, 128);
        if (loadingImage != null) {
            g.drawImage(loadingImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setColor(0, 0, 0);
        g.drawRect(13, 117, 101, 9);
        g.setColor(255, 0, 0);
        // Width is 5 * (20 - introCountdown): 5 px at 19 and 100 px at 0, filling the inside of
        // the 101-wide outline.
        g.fillRect(14, 118, 5 * (20 - introCountdown), 8);
        // At zero the canvas moves to the intro and releases the loading image.
        if (introCountdown == 0) {
            screenState = 7;
            loadingImage = null;
        }
    }

    private void drawIntro(Graphics g) {
        if (introImage != null) {
            g.drawImage(introImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Counts the digits of i by comparing it with powers of ten, up to ten digits. It then draws
     * the least significant digit first, each one further left, starting half the total width
     * right of x 64. Example: i = 345, digit width 8, spacing 1 gives count 3 and x = 64 + (27 >>
     * 1) = 77, so 5 is drawn at 77, 4 at 68 and 3 at 59.
     */
    public static void drawCenteredDigits(Graphics graphics, Image digits[], int y, int spacing, int i) {
        int count = 0;
        // For zero the loop below draws nothing, because count stays 0, so the single 0 is drawn
        // here.
        if (i == 0) {
            graphics.drawImage(digits[0], 64, y, Graphics.HCENTER | Graphics.TOP);
        }
        for (int l = 0; l < 10 && i >= power(10, l); l++) {
            count++;
        }
        for (int s = 0; s < count; s++) {
            long div = power(10, s);
            int digit = (int) ((i % (div * 10L)) / div);
            int x = 64 + ((count * (digits[digit].getWidth() + spacing)) >> 1);
            if (s != 0) {
                graphics.drawImage(digits[digit], x - s * (digits[digit].getWidth() + spacing), y, Graphics.HCENTER | Graphics.TOP);
            } else {
                // When s is 0, div is 1, so i % 10 is the same digit index.
                graphics.drawImage(digits[(int) (i % (div * 10L))], x - s * (digits[digit].getWidth() + spacing), y, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /**
     * Draws the lowest digit at x and each higher digit one width plus spacing further left. It
     * stops once 10^s exceeds i. Example: i = 120 draws 0 at x, 2 one step left and 1 two steps
     * left; at s = 3, 1000 > 120 ends the loop.
     */
    public static void drawRightAlignedDigits(Graphics graphics, Image digits[], int x, int y, int spacing, int i) {
        if (i == 0) {
            graphics.drawImage(digits[0], x, y, Graphics.RIGHT | Graphics.TOP);
        }
        for (int s = 0; s < 10; s++) {
            long div = power(10, s);
            if (i < div) {
                break;
            }
            int digit = (int) ((i % (div * 10L)) / div);
            if (s != 0) {
                graphics.drawImage(digits[digit], x - s * (digits[digit].getWidth() + spacing), y, Graphics.RIGHT | Graphics.TOP);
            } else {
                graphics.drawImage(digits[(int) (i % (div * 10L))], x - s * (digits[digit].getWidth() + spacing), y, Graphics.RIGHT | Graphics.TOP);
            }
        }
    }

    /**
     * Repeated multiplication in an int that is widened to long only on return. power(10, 3) is
     * 1000, and any exponent of 0 or less gives 1.
     */
    public static long power(int base, int exponent) {
        int result = 1;
        for (int i = 0; i < exponent; i++) {
            result *= base;
        }
        return result;
    }
}
