/*
 * Runs a J2ME shooting game on one canvas. startGame loads settings, sounds, images and entities,
 * then starts a worker thread. Each pass of that thread reads the key state recorded by
 * keyPressed/keyReleased, updates menus, pause and firing, and then forces a synchronous repaint.
 * paint dispatches on the state field, and many screen changes happen inside paint itself: logo,
 * intro, level banner, game over and level clear each advance a timer by the loop's elapsed
 * milliseconds. drawGameplay moves the door, crosshair and player and decides game over or level
 * clear, while menu selections come back through onMenuAction.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class GameScreen extends GameCanvas implements Runnable, CommandListener {

	/**
	 * Screen states; the value picks both the input branch in run and the drawing branch in paint.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_SHOW_LOGO = 1;
	private static final int STATE_INTRO_TEXT = 2;
	private static final int STATE_TITLE = 3;
	private static final int STATE_MENU = 4;
	private static final int STATE_OPTIONS = 5;
	private static final int STATE_BEGIN_LEVEL = 6;
	private static final int STATE_PLAY_LEVEL = 7;
	private static final int STATE_GAME_OVER = 8;
	private static final int STATE_LEVEL_CLEAR = 9;
	private static final int STATE_CONTROLS = 10;
	private static final int STATE_CREDITS = 11;
	private static final int STATE_BEST_SCORES = 12;
	
	private int state = STATE_NONE;
	/**
	 * State saved when star opens the menu from a non-menu state; menu command 0 restores it.
	 */
	private int savedState = STATE_NONE;
	
	// indices into keyHeld / keyFlags
	private static final int KEY_STAR = 0;
	private static final int KEY_POUND = 1;
	private static final int KEY_NUM4 = 2;
	private static final int KEY_NUM6 = 3;
	private static final int KEY_NUM2 = 4;
	private static final int KEY_NUM8 = 5;
	private static final int KEY_NUM5 = 6;
	/**
	 * keyHeld is true only while a key is down. keyFlags is cleared on press and set on release,
	 * so a true flag means a completed press that no one has consumed yet; readers reset it to
	 * false after acting on it.
	 */
	private boolean[] keyHeld = new boolean[7];
	public boolean[] keyFlags = new boolean[7];

	private final Display display;
	private final EliminatorEliteMIDlet midlet;
	/**
	 * The run loop compares its own thread to this field on every pass, so setting it to null in
	 * stopThread ends the loop after the current pass.
	 */
	private volatile Thread thread = null;
	
	private long lastTime;
	/**
	 * Milliseconds since the previous loop pass; paint and drawGameplay add it to their timers, so
	 * it must be set before each repaint.
	 */
	private long elapsed = 0;
	
	private boolean paused = false;
	/**
	 * Edge latch for the pound key, so holding it toggles pause once instead of on every pass.
	 */
	private boolean pauseKeyHeld = false;
	
	private Image logo;
	private Image titleImage;
	private Image menuBackground;
	private Image bulletImage;
	private Image bulletFrame;
	private Image doorImage;
	private Image lightArrow;
	private Image playerImage;
	private Image scoreBar;
	private Image targetImage;
	private Image enemyIcon;
	private Image civilIcon;
	
	/**
	 * Full-screen image filled black in startGame; drawBackground falls back to a black fill while
	 * it is still null.
	 */
	private Image buffer = null;
	
	private Font smallFont;
	private Font largeFont;
	private Font boldFont;
	private Random random;
	
	/**
	 * Timers that accumulate elapsed milliseconds inside paint and reset to 0 once their threshold
	 * passes.
	 */
	private long logoTimer = 0;
	private long bannerTimer = 0;
	private long levelEndTimer = 0;
	private long gameOverTimer = 0;
	private long introTimer = 0;
	private long blinkTimer = 0;
	
	/**
	 * Toggled every 500 ms to blink the title prompt and the pause text.
	 */
	private boolean blinkOn = true;
	/**
	 * Entries 2 and 3 are replaced in place by showMainMenu and onMenuAction to match the current
	 * music and effects settings.
	 */
	private String[] mainMenuItems = { 
		Strings.get(0),
		Strings.get(35),
		Strings.get(29),
		Strings.get(31),
		Strings.get(2),
		Strings.get(3),
		Strings.get(4),
		Strings.get(5),
		Strings.get(6)
	};
	private Menu mainMenu;
	
	private String[] optionsMenuItems = { 
		Strings.get(34),	
		Strings.get(1),
		Strings.get(36)
	}; 
	private Menu optionsMenu;
	
	private MusicPlayer music;
	
	/**
	 * Vertical position of the first credits line; drawCredits lowers it by one pixel per frame
	 * and wraps it back to the screen height.
	 */
	private int creditsY;
	
	private LevelBoard board;
	private Screen screen;
	private boolean levelCleared = false;
	
	private Stopwatch timer;
	public ProgressBar healthBar;
	
	/**
	 * The 176x220 play area; startGame shifts it by the centering offsets.
	 */
	private Rect viewport = new Rect(0, 0, 176, 220);
	private int score;
	private int level;
	/**
	 * Only index 4 is used here, as a latch that limits firing to one shot per press of the fire
	 * key.
	 */
	private boolean[] actionDone = new boolean[5];
	
	private int offsetX = 0;
	private int offsetY = 0;
	
	/**
	 * True from startLevel until game over or the final credits; it is copied into
	 * mainMenu.resumable so the menu offers resume only during a game.
	 */
	private boolean levelStarting = false;
	private Player fireSound = null;
	private Player scream1Sound = null;
	private Player scream2Sound = null;
	private long screamTimer = 0;
	private Settings settings;
	
	// game entities
	private Door door;
	private Crosshair crosshair;
	private Civilian player;
	private int enemiesLeft;
	private int civilianHits;
	/**
	 * Rounds loaded, at most 5; reserveAmmo holds the rest, and run moves reserve into the
	 * magazine when the magazine is empty.
	 */
	private int magazine;
	private int reserveAmmo;
	
	/**
	 * One row per level 1..10, read as levelTable[level-1]. Columns: crosshair speed, enemies to
	 * eliminate, total rounds for the level, the bound for the random enemy delay, and the bound
	 * for the extra civilian delay. Level 1 therefore needs 5 hits with 6 rounds, 5 loaded and 1
	 * in reserve.
	 */
	private int[][] levelTable = {
		{ 600, 5, 6, 1, 1 },
		{ 500, 6, 6, 2, 1 },
		{ 450, 8, 9, 2, 2 },
		{ 400, 11, 12, 3, 2 },
		{ 350, 15, 17, 3, 3 },
		{ 300, 20, 22, 4, 1 },
		{ 250, 26, 28, 4, 2 },
		{ 200, 33, 35, 4, 3 },
		{ 150, 41, 45, 5, 2 },
		{ 100, 50, 60, 5, 3 }
	};
	
	/**
	 * Creates only fonts and the random source; images, sounds and entities wait until startGame.
	 * super(false) keeps key events flowing to keyPressed/keyReleased.
	 */
	public GameScreen(final EliminatorEliteMIDlet midlet, Display display) {
		super(false);		
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		repaint();
		largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		this.midlet = midlet;
		this.display = display;
		lastTime = 0;
		elapsed = 0;
		random = new Random();
	}
	
	/**
	 * Requests full-screen mode again whenever the display size changes.
	 */
	protected final void sizeChanged(int w, int h) {
		setFullScreenMode(true);
	}
		
	public final synchronized void startGame() {
		setFullScreenMode(true);
		
		settings = new Settings();
		music = new MusicPlayer();
		
		// Any of these can be null if loading fails; playSound skips null players.
		fireSound = createPlayer("/fire.wav", "audio/x-wav");
		scream1Sound = createPlayer("/scream1.wav", "audio/x-wav");
		scream2Sound = createPlayer("/scream2.wav", "audio/x-wav");
		
		logo = EliminatorEliteMIDlet.loadImage("condetsoft");
		titleImage = EliminatorEliteMIDlet.loadImage("title");
		menuBackground = EliminatorEliteMIDlet.loadImage("menu_bkg");
		bulletFrame = EliminatorEliteMIDlet.loadImage("bullet_frame");
		bulletImage = EliminatorEliteMIDlet.loadImage("bullet");
		doorImage = EliminatorEliteMIDlet.loadImage("door");
		lightArrow = EliminatorEliteMIDlet.loadImage("lightarrow");
		playerImage = EliminatorEliteMIDlet.loadImage("player");
		scoreBar = EliminatorEliteMIDlet.loadImage("scorebar");
		targetImage = EliminatorEliteMIDlet.loadImage("target");
		enemyIcon = EliminatorEliteMIDlet.loadImage("enemy_icon");
		civilIcon = EliminatorEliteMIDlet.loadImage("civil_icon");
		
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		
		// Off-screen image the size of the whole screen, cleared to black.
		buffer = Image.createImage(screenWidth, screenHeight);
		Graphics g = buffer.getGraphics();
		g.setColor(0x00000000);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// center the 176x220 play area on the screen
		offsetX = (getWidth() - 176) / 2;
		// Centers the fixed 176x220 layout. On a 240x320 screen this gives offsetX 32 and offsetY
		// 50; on a smaller screen the offsets go negative and the edges are cut off.
		offsetY = (getHeight() - 220) / 2;
		viewport.left += offsetX;
		viewport.top += offsetY;
		viewport.right += offsetX;
		viewport.bottom += offsetY;
		
		// Health starts at 3 in startLevel, and drawGameplay ends the game when it reaches 0.
		healthBar = new ProgressBar(offsetX + 57, offsetY + 1, 60, 7, 180, 180, 180, 255, 0, 0, 3);
		
		door = new Door(this, doorImage);
		door.setPosition(offsetX, offsetY);
		
		crosshair = new Crosshair(this, targetImage);
		crosshair.setPosition(offsetX + 29, offsetY);
		
		player = new Civilian(this, playerImage);
		player.setPosition(offsetX, offsetY);
		
		timer = new Stopwatch(this);
		
		mainMenu = new Menu(0, mainMenuItems, 9, new Rect(0, 0, getWidth(), getHeight()), smallFont);
		optionsMenu = new Menu(1, optionsMenuItems, 3, new Rect(0, 0, getWidth(), getHeight()), smallFont);
		
		screen = new Screen(display, this);
		board = new LevelBoard(screen, getWidth(), getHeight(), smallFont);
		
		// Clears the action latches so the first fire press is not ignored.
		for (int i = 0; i < 5; ++i) {
			actionDone[i] = false;
		}
		
		thread = new Thread(this);
		// lastTime is set just before the thread starts so that the first elapsed value is small.
		lastTime = System.currentTimeMillis();
		thread.start();
	}
	
	/**
	 * Does not interrupt the thread; the loop notices the null on its next check.
	 */
	public final synchronized void stopThread() {
		thread = null;
	}

	/**
	 * Game loop. Each pass measures elapsed time, handles input for the current state, repaints
	 * synchronously, and then sleeps to keep each pass about 20 ms long.
	 */
	public final void run() {
		long updateTime = 20L;
		Thread currentThread = Thread.currentThread();
		state = STATE_SHOW_LOGO;
		
		// Menu music plays from the logo screen onward, but only if the saved setting allows it.
		music.load("menu.mid");
		if (settings.musicOn) {
			music.start(true);
		}
		
		try {
			
			// Ends on stopThread, a new thread replacing this one, or the exit flag set by menu
			// command 8.
			while (currentThread == thread && currentThread  != null && !midlet.exitRequested) {
				long currentTime = System.currentTimeMillis();
				elapsed = currentTime - lastTime;
				// Spins until the clock advances, so no pass runs with a zero time step; lastTime
				// is left unchanged until then.
				if (elapsed == 0) continue;
				
				lastTime = currentTime;

				// A completed press of 5 hands the display to the screen object; state stays at
				// title.
				if (state == STATE_TITLE) {
					if (keyFlags[KEY_NUM5]) {
						keyFlags[KEY_NUM5] = false;
						display.setCurrent(screen);
					}
				} else if (state == STATE_BEST_SCORES) {
					if (keyFlags[KEY_NUM5]) {
						keyFlags[KEY_NUM5] = false;
						showMainMenu();
					}
				} else if (state == STATE_CONTROLS) {
					if (keyFlags[KEY_NUM5]) {
						keyFlags[KEY_NUM5] = false;
						showMainMenu();
					}
				} else if (state == STATE_CREDITS) {
					if (keyFlags[KEY_NUM5]) {
						keyFlags[KEY_NUM5] = false;
						// After the final level's credits, goes to the score board if it has a
						// selection (anything other than -1); otherwise returns to the menu.
						if (levelCleared && board.getSelection() != -1) {
							state = STATE_BEST_SCORES;
						} else {
							showMainMenu();
						}
					}
				} else if (state == STATE_MENU) {
					mainMenu.update(this);
				} else if (state == STATE_OPTIONS) {
					optionsMenu.update(this);
				} else {
					// All remaining states, meaning gameplay and the timed screens, share
					// star-to-menu, pause and fire handling.
					if (keyHeld[KEY_STAR]) {
						savedState = state;
						showMainMenu();
					}
					
					// Pause toggles only on the pound key's down edge and stops or restarts the
					// music to match.
					if (keyHeld[KEY_POUND]) {
						if (!pauseKeyHeld) {
							pauseKeyHeld = true;
							paused = !paused;
							if (paused) {
								blinkTimer = 0;
								blinkOn = true;
								if (settings.musicOn) {
									music.stop();
								}
							} else {
								if (settings.musicOn) {
									music.start(true);
								}
							}
						}
					} else {
						pauseKeyHeld = false;
					}				
					
					if (state == STATE_PLAY_LEVEL && !paused) {
						// Fire is read from keyHeld, but actionDone[4] allows one shot per press
						// until the key is released.
						if (keyHeld[KEY_NUM5]) {
							// fire only once per key press
							if (!actionDone[4]) {
								if (magazine > 0) {
									--magazine;
									player.fire();
									// A round is spent even on a miss. It counts as a hit only
									// while the door is moving and the crosshair is active; a
									// civilian adds a civilian hit, and anything else removes one
									// enemy and adds a point.
									if (door.isMoving() && crosshair.isActive()) {
										crosshair.setVisible(false);
										if (crosshair.isCivilian()) {
											++civilianHits;
										} else {
											--enemiesLeft;
											++score;										
										}
									}
									playSound(fireSound);
								}
								actionDone[4] = true;
							}										
						} else {
							// Reloads only while fire is released. With 7 in reserve, the magazine
							// becomes 5 and the reserve 2; the next reload gives 2 and leaves 0.
							if (magazine <= 0 && reserveAmmo > 0) {
								if (reserveAmmo >= 5) {
									magazine = 5;
									reserveAmmo -= magazine;
								} else {
									magazine = reserveAmmo;
									reserveAmmo -= magazine;
								}
							}
							actionDone[4] = false;
						}
					}
				}
				
				// serviceRepaints makes paint, and the state changes it makes, finish before this
				// pass waits.
				repaint(0, 0, getWidth(), getHeight());
				serviceRepaints();
				
				// Pads the pass to updateTime; with elapsed at 8 ms it waits 12 ms. If the pass
				// ran long, it only yields.
				if (elapsed < updateTime) {
					synchronized (this) {
						// Waits on this object, which is the same monitor that the synchronized
						// methods use.
						wait(updateTime - elapsed);
					}
				} else {
					if (currentThread != null) {
						Thread.yield();
					}
				}
			}

			// clean-up processing
			music.stop();
			// Runs after the loop ends: stops the music and asks the MIDlet to shut down.
			if (midlet != null) midlet.destroyApp(true);
			
		} catch (InterruptedException e) {}
	}
	
	private void drawBackground(Graphics g) {
		if (buffer == null) {
			g.setColor(0x00, 0x00, 0x00);
			g.fillRect(0, 0, getWidth(), getHeight());
		} else {
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws the current state and also advances the timed states. Each call adds elapsed to the
	 * active timer, so transitions depend on paint being called once per loop pass.
	 */
	public final void paint(Graphics g) {	
		switch (state) {
			case STATE_NONE:
				drawBackground(g);
				drawCenteredTextInScreen(g, Strings.get(7), smallFont);
				break;
				
			case STATE_SHOW_LOGO:
				drawMenuBackground(g);
				drawCentered(g, logo);
				logoTimer += elapsed;
				// The logo stays for more than 3 s, then the intro text appears.
				if (logoTimer > 3000) {
					state = STATE_INTRO_TEXT;
					logoTimer = 0;
				}
				break;
				
			case STATE_INTRO_TEXT:
				drawMenuBackground(g);
				drawCenteredTextInScreen(g, Strings.get(8), largeFont);
				introTimer += elapsed;
				if (introTimer > 3000) {
					blinkTimer = 0;
					blinkOn = true;
					// Drops any press of 5 made during the intro so it cannot skip the title
					// screen.
					keyFlags[KEY_NUM5] = false;
					state = STATE_TITLE;
					introTimer = 0;
				}
				break;
				
			case STATE_TITLE:				
				drawCentered(g, titleImage);
				if (blinkOn) {
					drawCenteredTextAt(g, Strings.get(13), smallFont, getWidth()/2, offsetY + 170);
				}
				blinkTimer += elapsed;
				if (blinkTimer > 500) {
					blinkOn = !blinkOn;
					blinkTimer = 0;
				}
				break;
				
			case STATE_MENU:
				drawMenuBackground(g);
				mainMenu.paint(g);
				break;
			
			case STATE_OPTIONS:
				drawMenuBackground(g);
				optionsMenu.paint(g);
				break;
				
			case STATE_BEGIN_LEVEL:
				drawMenuBackground(g);
				drawCenteredTextInScreen(g, Strings.get(9) + " " + level, largeFont);
				bannerTimer += elapsed;
				// After 3 s the banner gives way to play. The level music loaded in startLevel
				// starts here rather than in startLevel.
				if (bannerTimer > 3000) {
					bannerTimer = 0;
					if (settings.musicOn) {
						music.start(true);
					}
					state = STATE_PLAY_LEVEL;
				}
				break;
				
			case STATE_PLAY_LEVEL:
				drawGameplay(g);
				break;
				
			case STATE_GAME_OVER:
				drawGameplay(g);
				if (!paused) {
					drawCenteredTextInScreen(g, Strings.get(10), boldFont);
					gameOverTimer += elapsed;
					// Game over shows for 3 s, then goes to the score board if it has a selection,
					// otherwise to the menu.
					if (gameOverTimer > 3000) {
						gameOverTimer = 0;
						if (board.getSelection() != -1) {
							state = STATE_BEST_SCORES;
						} else {
							showMainMenu();
						}
					}
				}
				break;
				
			case STATE_LEVEL_CLEAR:
				drawGameplay(g);
				if (!paused) {
					// Level 10 is the last level: it shows a different message and then rolls the
					// credits instead of starting another level.
					if (level == 10) {
						drawCenteredTextInScreen(g, Strings.get(11), boldFont);
					} else {
						drawCenteredTextInScreen(g, Strings.get(12), boldFont);
					}
					levelEndTimer += elapsed;
					if (levelEndTimer > 3000) {
						levelEndTimer = 0;
						if (level == 10) {
							// The game is over, so the menu must no longer offer resume.
							levelStarting = false;
							startCredits();
						} else {
							startLevel(level + 1);
						}
					}
				}
				break;
				
			case STATE_CONTROLS:
				drawMenuBackground(g);
				drawControls(g);
				break;
				
			case STATE_CREDITS:
				drawBackground(g);
				// Layers a black fill, the menu art, the logo and the scrolling credits, then
				// blacks out everything outside the play area.
				drawMenuBackground(g);
				drawCentered(g, logo);
				drawCredits(g);
				drawBars(g, offsetX, offsetY);
				break;
				
			case STATE_BEST_SCORES:
				drawMenuBackground(g);
				board.paint(g);
			
			default:
				break;
		}
	}
	
	private void drawCentered(Graphics g, Image img) {
		int x = (getWidth() - img.getWidth()) / 2;
		int y = (getHeight() - img.getHeight()) / 2;
		g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Centers the text on (cx, cy) and draws a dark copy with a white copy offset by one pixel to
	 * give a shadow. A 40-pixel-wide text at cx 100 starts at x 80.
	 */
	private static void drawCenteredTextAt(Graphics g, String text, Font font, int cx, int cy) { 
		int textWidth = font.stringWidth(text);
		int textHeight = font.getHeight();
		int x = cx - (textWidth / 2);
		int y = cy - (textHeight / 2);
		g.setFont(font);
		g.setColor(0x00404040);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00FFFFFF);
		g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Same shadowed text as drawCenteredTextAt, but centered on the whole screen.
	 */
	private void drawCenteredTextInScreen(Graphics g, String text, Font font) {
		int x = (getWidth() - font.stringWidth(text)) / 2;
		int y = (getHeight() - font.getHeight()) / 2;
		g.setFont(font);
		g.setColor(0x00404040);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00FFFFFF);
		g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
	}
	
	private void drawCredits(Graphics g) {
		String[] creditText = {
				"Eliminator Elite",
				"Version 1.0",
				"",
				"Design & Programming",
				"Sam Carter",
				"",
				"Arts",
				"Jordan Blake",
				"",
				"Thanks to",
				"Robin & Casey M."
		};
		
		int space = 3;
		// Height of the whole block. With a 12-pixel font and 11 lines this is 132 + 30 = 162, so
		// the text restarts from the bottom once creditsY reaches -162.
		int totalHeight = (smallFont.getHeight() * creditText.length) + (space * (creditText.length-1));
		int y = creditsY;
		
		g.setFont(smallFont);
		int x;
		for (int i = 0; i < creditText.length; ++i) {
			x = (getWidth() - smallFont.stringWidth(creditText[i])) / 2;
			g.setColor(0x00404040);
			g.drawString(creditText[i], x, y, Graphics.TOP | Graphics.LEFT);
			g.setColor(0x00FFFFFF);
			g.drawString(creditText[i], x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			y += smallFont.getHeight() + space;
		}
		creditsY--;
		if (creditsY <= -totalHeight) {
			creditsY = getHeight();
		}
	}
	
	/**
	 * Draws a two-column key list under a title, centered vertically for about 11 text lines.
	 */
	private void drawControls(Graphics g) {
		String title = Strings.get(14);
		String[] keys = {
				Strings.get(15),
				"2",
				"8",
				"4",
				"6",
				"5",
				"*",
				"#"
		};
		
		String[] desc = {
				Strings.get(27),
				Strings.get(17),
				Strings.get(18),
				Strings.get(19),
				Strings.get(20),
				Strings.get(21),
				Strings.get(22),
				Strings.get(23)
		};
		
		int menuHeight = smallFont.getHeight() * 11 + 10;
		int y = (getHeight() - menuHeight) / 2;
		
		g.setFont(smallFont);
		int x = (getWidth() - smallFont.stringWidth(title)) / 2;
		g.setColor(0x80808080);
		g.drawString(title, x, y, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00FFFFFF);
		g.drawString(title, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);

		y += smallFont.getHeight() + smallFont.getHeight() + 1;
		// The column start comes from the width of the first key label, three spaces and desc[5],
		// so the description column begins right after that label's width.
		x = (getWidth() - smallFont.stringWidth(keys[0] + "   " + desc[5])) / 2;
		int nx = x + smallFont.stringWidth(keys[0] + "   ");
		for (int i = 0; i < keys.length; ++i) {
			g.setColor(0x80808080);
			g.drawString(keys[i], x, y, Graphics.TOP | Graphics.LEFT);
			g.setColor(0x00FFFFFF);
			g.drawString(keys[i], x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			g.setColor(0x80808080);
			g.drawString(desc[i], nx, y, Graphics.TOP | Graphics.LEFT);
			g.setColor(0x00FFFFFF);
			g.drawString(desc[i], nx + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			y += smallFont.getHeight() + 1;
		}
	}
	
	/**
	 * Resets all per-level state and shows the banner. lvl must be 1..10 to index levelTable. The
	 * score is cleared only on level 1, so it carries over between levels.
	 */
	private void startLevel(int lvl) {
		level = lvl;
		paused = false;
		
		levelStarting = true;
		if (level == 1) {
			score = 0;
		}
		healthBar.setValue(3);
		levelCleared = false;
		bannerTimer = 0;
		timer.reset();
		
		door.setState(0);
		crosshair.setX(0);
		crosshair.setY(0);
		crosshair.setVisible(true);
		
		player.reset();
		screamTimer = 0;
		
		magazine = 5;
		civilianHits = 0;
		// Level 3, for example, gives speed 450, 8 enemies, 5 rounds loaded and 9 - 5 = 4 in
		// reserve.
		crosshair.setSpeed(levelTable[level-1][0]);
		enemiesLeft = levelTable[level-1][1];
		reserveAmmo = levelTable[level-1][2] - magazine;
		
		// Only loads the level music; STATE_BEGIN_LEVEL starts it when the banner ends.
		music.load("bkgm.mid");
		
		state = STATE_BEGIN_LEVEL;
	}
	
	/**
	 * Returns a value from 0 to maxRange-1; with maxRange 1 it is always 0, and maxRange must be
	 * positive.
	 */
	public final int nextRandom(int maxRange) {
		return (Math.abs(random.nextInt()) % maxRange);
	}
	
	private void gameOver() {
		// Guards against running twice, since drawGameplay can reach this on several frames.
		if (state == STATE_GAME_OVER) return;
		
		levelStarting = false;
		board.setScore(score);
		board.show();
		gameOverTimer = 0;
		// Resets lastTime so the game-over timer starts from this moment.
		lastTime = System.currentTimeMillis();
		state = STATE_GAME_OVER;
	}
	
	private void startCredits() {
		creditsY = getHeight();
		state = STATE_CREDITS;
	}
	
	/**
	 * Synchronized on the same monitor as the loop's wait. Game logic runs only while playing and
	 * not paused; the game-over and level-clear states reuse it only to draw a frozen scene.
	 */
	private synchronized void drawGameplay(Graphics g) {
		if (state == STATE_PLAY_LEVEL && !paused) {
			
			timer.update(elapsed);
			if (timer.isRunning()) {
				// While the stopwatch runs, a door back at state 0 gets a new target and is set
				// moving. Civilians wait at least 5 plus a random extra; at level 5 an enemy delay
				// is 0..2 and a civilian delay is 5..7.
				if (door.getState() == 0) {
					crosshair.setVisible(true);
					crosshair.setTargetTime(nextRandom(8));
					
					int delay = 0;
					if (crosshair.isCivilian()) {
						delay = 5 + nextRandom(levelTable[level-1][4]);
					} else {
						delay = nextRandom(levelTable[level-1][3]);
					}
					crosshair.setTargetTime(delay);
					door.setState(1);
				}
			} else {
				// After the stopwatch stops and while it warns, a scream plays every 6 s: scream1
				// with a 1 in 3 chance, otherwise scream2.
				if (timer.isWarning()) {
					screamTimer += elapsed;
					if (screamTimer > 6000) {
						if (nextRandom(3) == 0) {
							playSound(scream1Sound);
						} else {
							playSound(scream2Sound);
						}
						screamTimer = 0;
					}
				} else {
					screamTimer = 0;
				}
				if (door.isMoving()) {
					door.setState(0);
				}
				
				// Checks in this order: health at 0, then 3 or more civilian hits, then all
				// enemies gone. A loss therefore wins over a clear on the same frame.
				if (healthBar.getValue() <= 0) {
					gameOver();
				} else {
					if (civilianHits >= 3) {
						gameOver();
					} else {
						if (enemiesLeft <= 0 && state != STATE_LEVEL_CLEAR) {
							if (level < 10) {
								int nextLevel = level + 1;
								// Saves progress only when the next level beats the best so far.
								// Setting unlockedLevel lets the menu's new-game command offer the
								// options menu.
								if (nextLevel > settings.bestLevel) {
									settings.bestLevel = nextLevel;
									settings.bestScore = score;
									settings.unlockedLevel = 1;
									settings.save();
								}								
							}
							
							levelCleared = true;
							board.setScore(score);
							board.show();
							levelEndTimer = 0;
							// Resets lastTime so the level-clear timer starts from this moment.
							lastTime = System.currentTimeMillis();
							state = STATE_LEVEL_CLEAR;
						}
					}
				}
			}
			
			// Entities move after the end checks, so their new positions show on the next frame.
			door.update(elapsed);
			crosshair.update(player, timer, elapsed);
			player.update(timer, elapsed);
		}
		
		door.paint(g);
		if (timer.isRunning()) {
			crosshair.paint(g);
		}
		player.paint(g);
		
		// While warning, draws one half of the arrow image according to the sign of the shake
		// value: the right half at source x 8, the left half at source x 0.
		if (timer.isWarning()) {
			int shake = timer.getShake();
			if (shake > 0) {
				drawClippedImage(g, offsetX + 162, offsetY + 100, 8, 7, lightArrow, 8, 0);
			} else if (shake < 0) {
				drawClippedImage(g, offsetX + 153, offsetY + 100, 8, 7, lightArrow, 0, 0);
			}
		}
		
		g.drawImage(scoreBar, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
		drawCenteredTextAt(g, String.valueOf(level), smallFont, offsetX + 16, offsetY + 12);
		drawCenteredTextAt(g, String.valueOf(score), smallFont, offsetX + 156, offsetY + 12);
		
		int timeLeft = timer.getSecondsLeft();
		// Pads to two digits, so 7 seconds shows as "07".
		drawCenteredTextAt(g, timeLeft < 10 ? ("0" + String.valueOf(timeLeft)) : String.valueOf(timeLeft), smallFont, offsetX + 160, offsetY + 153);
		g.drawImage(bulletFrame, offsetX + 150, offsetY + 161, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < magazine; ++i) {
			// One bullet icon per loaded round, stacked 8 pixels apart (i << 3).
			g.drawImage(bulletImage, offsetX + 150 + 2, offsetY + 161 + 4 + (i << 3), Graphics.TOP | Graphics.LEFT);
		}
		drawCenteredTextAt(g, String.valueOf(magazine) + "/" + String.valueOf(reserveAmmo), smallFont, offsetX + 150 + bulletFrame.getWidth()/2, offsetY + 201);
		
		g.drawImage(enemyIcon, offsetX + 12, offsetY + 136, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(civilIcon, offsetX + 12, offsetY + 186, Graphics.HCENTER | Graphics.VCENTER);
		drawCenteredTextAt(g, String.valueOf(enemiesLeft), smallFont, offsetX + 12, offsetY + 151);
		drawCenteredTextAt(g, String.valueOf(civilianHits), smallFont, offsetX + 12, offsetY + 201);
		
		healthBar.draw(g);
		
		if (paused) {
			if (blinkOn)
				drawCenteredTextInScreen(g, Strings.get(24), largeFont);
			blinkTimer += elapsed;
			if (blinkTimer > 500) {
				blinkOn = !blinkOn;
				blinkTimer = 0;
			}
		}
	}

	/**
	 * Shows the main menu. It refreshes the labels for music and effects, clears any pending press
	 * of 5 so it does not select an item at once, and switches to the menu music.
	 */
	public final void showMainMenu() {		
		mainMenu.resumable = levelStarting;
		mainMenu.reset();
		keyFlags[KEY_NUM5] = false;

		if (settings.musicOn) {
			mainMenuItems[2] = Strings.get(29);
		} else {
			mainMenuItems[2] = Strings.get(30);
		}
			
		if (settings.effectsOn) {
			mainMenuItems[3] = Strings.get(31);
		} else {
			mainMenuItems[3] = Strings.get(32);
		}
		
		music.load("menu.mid");
		if (settings.musicOn) {
			music.start(true);
		}
		state = STATE_MENU;
	}
	
	/**
	 * Handles menu selections: id 0 is the main menu and any other id is the options menu. Main
	 * command 0 resumes the saved state with the level music. Command 1 goes to the options menu
	 * once a level is unlocked, otherwise starts level 1.
	 */
	public final void onMenuAction(int id, int command) {
		if (id == 0) {
			if (command == 0) { 
				music.load("bkgm.mid");
				if (settings.musicOn) {
					music.start(true);
				}
				state = savedState;
				
			} else if (command == 1) {
				if (settings.unlockedLevel > 0) {
					optionsMenu.resumable = true;
					optionsMenu.reset();
					keyFlags[KEY_NUM5] = false;
					state = STATE_OPTIONS;
				} else {
					startLevel(1);
				}
				
			} else if (command == 2) {
				settings.musicOn = !settings.musicOn;
				settings.save();
				if (settings.musicOn) {
					mainMenuItems[2] = Strings.get(29);
					music.start(true);
				} else {
					mainMenuItems[2] = Strings.get(30);
					music.stop();
				}
				
			} else if (command == 3) {
				settings.effectsOn = !settings.effectsOn;
				settings.save();
				if (settings.effectsOn)
					mainMenuItems[3] = Strings.get(31);
				else
					mainMenuItems[3] = Strings.get(32);
				
			} else if (command == 4) {
				state = STATE_BEST_SCORES;
				
			} else if (command == 5) {
				state = STATE_CONTROLS;
				
			} else if (command == 6) {
				Launcher.launch(display);
				
			} else if (command == 7) {
				startCredits();
					
			} else if (command == 8) {
				midlet.exitRequested = true;
			}
			
		} else {
			if (command == 0) {
				showMainMenu();
				
			} else if (command == 1) {
				startLevel(1);
				
			} else if (command == 2) {
				// score is set after startLevel, because startLevel keeps the old score on any
				// level but 1 and this replaces it with the saved best.
				startLevel(settings.bestLevel);
				score = settings.bestScore;
			}
		}
	}
	
	public final void commandAction(Command cmd, Displayable display) {}
	
	/**
	 * Maps arrow game actions and the number keys to the same slots. Game action 0 means none, so
	 * only then is the raw key code checked. Star and pound are checked apart from game actions.
	 */
	public final void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		switch (gameAction) {
			case 0:
				switch (keyCode) {
					case Canvas.KEY_NUM2:
						keyHeld[KEY_NUM2] = true;
						keyFlags[KEY_NUM2] = false;
						break;
						
					case Canvas.KEY_NUM4:
						keyHeld[KEY_NUM4] = true;
						keyFlags[KEY_NUM4] = false;
						break;
						
					case Canvas.KEY_NUM5:
						keyHeld[KEY_NUM5] = true;
						keyFlags[KEY_NUM5] = false;
						break;
						
					case Canvas.KEY_NUM6:
						keyHeld[KEY_NUM6] = true;
						keyFlags[KEY_NUM6] = false;
						break;
						
					case Canvas.KEY_NUM8:
						keyHeld[KEY_NUM8] = true;
						keyFlags[KEY_NUM8] = false;
						break;
						
					default:
						break;
				}
				break;
				
			case Canvas.UP:
				keyHeld[KEY_NUM2] = true;
				keyFlags[KEY_NUM2] = false;
				break;
				
			case Canvas.LEFT:
				keyHeld[KEY_NUM4] = true;
				keyFlags[KEY_NUM4] = false;
				break;
				
			case Canvas.RIGHT:
				keyHeld[KEY_NUM6] = true;
				keyFlags[KEY_NUM6] = false;
				break;
				
			case Canvas.DOWN:
				keyHeld[KEY_NUM8] = true;
				keyFlags[KEY_NUM8] = false;
				break;
				
			case Canvas.FIRE: 
				keyHeld[KEY_NUM5] = true;
				keyFlags[KEY_NUM5] = false;
				break;
				
			default:	
				break;
		}
		
		if (keyCode == Canvas.KEY_STAR) {
			keyHeld[KEY_STAR] = true;
			keyFlags[KEY_STAR] = false;
			return;
		}
		
		if (keyCode == Canvas.KEY_POUND) {
			keyHeld[KEY_POUND] = true;
			keyFlags[KEY_POUND] = false;
		}
	}
	
	/**
	 * Mirror of keyPressed: clears the held state and raises the press flag that the loop
	 * consumes.
	 */
	public final void keyReleased(int keyCode) {
		int gameAction = getGameAction(keyCode);
		switch (gameAction) {
			case 0:
				switch (keyCode) {
					case Canvas.KEY_NUM2:
						keyHeld[KEY_NUM2] = false;
						keyFlags[KEY_NUM2] = true;
						break;
						
					case Canvas.KEY_NUM4:
						keyHeld[KEY_NUM4] = false;
						keyFlags[KEY_NUM4] = true;
						break;
						
					case Canvas.KEY_NUM5:
						keyHeld[KEY_NUM5] = false;
						keyFlags[KEY_NUM5] = true;
						break;
						
					case Canvas.KEY_NUM6:
						keyHeld[KEY_NUM6] = false;
						keyFlags[KEY_NUM6] = true;
						break;
						
					case Canvas.KEY_NUM8:
						keyHeld[KEY_NUM8] = false;
						keyFlags[KEY_NUM8] = true;
						break;
						
					default:
						break;
				}
				break;
				
			case Canvas.UP:
				keyHeld[KEY_NUM2] = false;
				keyFlags[KEY_NUM2] = true;
				break;
				
			case Canvas.LEFT:
				keyHeld[KEY_NUM4] = false;
				keyFlags[KEY_NUM4] = true;
				break;
				
			case Canvas.RIGHT:
				keyHeld[KEY_NUM6] = false;
				keyFlags[KEY_NUM6] = true;
				break;
				
			case Canvas.DOWN:
				keyHeld[KEY_NUM8] = false;
				keyFlags[KEY_NUM8] = true;
				break;
				
			case Canvas.FIRE: 
				keyHeld[KEY_NUM5] = false;
				keyFlags[KEY_NUM5] = true;
				break;
				
			default:	
				break;
		}
		
		if (keyCode == Canvas.KEY_STAR) {
			keyHeld[KEY_STAR] = false;
			keyFlags[KEY_STAR] = true;
			return;
		}
		
		if (keyCode == Canvas.KEY_POUND) {
			keyHeld[KEY_POUND] = false;
			keyFlags[KEY_POUND] = true;
		}
	}
	
	private void drawMenuBackground(Graphics g) {
		g.drawImage(menuBackground, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Clips to a w by h box at (x, y) and shifts the image left by dx so that only the part
	 * starting at dx shows, then resets the clip to the full screen.
	 */
	final void drawClippedImage(Graphics g, int x, int y, int w, int h, Image img, int dx, int dy) {
		g.setClip(x, y, w, h);
		g.drawImage(img, x - dx, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, getWidth(), getHeight());
	}
	
	// blacks out the area outside the 176x220 play area
	private void drawBars(Graphics g, int offX, int offY) {
		// Only needed when the screen is larger than the play area.
		if (getWidth() > 176 || getHeight() > 220) {
			int right = offX + 176;
			int bottom = offY + 220;
			g.setColor(0x00000000);
			g.fillRect(0, 0, offX, getHeight());
			g.fillRect(right, 0, getWidth(), getHeight());
			g.fillRect(offX, 0, right, offY);
			g.fillRect(offX, bottom, right, getHeight());				
		}
	}
	
	/**
	 * Returns null if the resource cannot be read or the player cannot be created. Prefetching
	 * here cuts the delay on the first play.
	 */
	private Player createPlayer(String mediaFile, String type) {
		Player player = null;
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(mediaFile), type);
			player.prefetch();
			
		} catch (IOException ioe) {
		} catch (MediaException me) {}	
		return player;
	}
	
	/**
	 * Does nothing when effects are off. Otherwise it restarts the sound from the beginning, so
	 * rapid shots cut off the previous sound instead of queueing.
	 */
	private void playSound(Player p) {
		if (!settings.effectsOn) return;
		
		try {
			if (p != null) {
				p.stop();
				p.prefetch();
				p.setMediaTime(0);
				p.start();
			}
		} catch (MediaException me) {}
	}
}
