/*
 * Draws the lower HUD panel (y 240 to 300), the one-line message ticker below it (y 300 to 320), a
 * status icon animation, a flashing level readout and a minute note, all from paint(), which runs
 * once per frame. The constructor builds the header, player bars, token markers and ten Slider
 * panels, except when game.mode is 0x21; in that mode paint only repaints the background on full
 * redraws. setPage chooses which panels slide out and which slide in. Goals reach the screen
 * through addGoal and updateLabels. The status icon runs scripts through start and nextScriptStep,
 * and ticker text flows from showMessage or queueTextLimited through startMessages, advanceMessage
 * and nextAnimationStep.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameScreen extends GameUtils {

	/** Shared with the rest of the game. */
	private GameModel game;
	/**
	 * The ball's posX and posZ place the pointer on the mini map, and its full position seeds the
	 * tween created by showBanner.
	 */
	private SensorState ball;
	private Player[] players;
	/**
	 * Listener registry that showBanner attaches the tween to and hideBanner detaches it from.
	 */
	private EntityList layers;

	/** Player icons drawn on the title strip. */
	Image[] playerIcons;
	/** Whether the status note is drawn. */
	boolean hasNote;
	/** Note anchor and the two counter labels. */
	private int noteX = 0xe4, noteY = 3;
	/**
	 * Optional text drawn to the left of the minute note, and only when hasNote is set.
	 */
	byte[] noteText;
	/**
	 * Decimal text of each player's counter, rebuilt by updateLabels and drawn by the header and
	 * both player bars.
	 */
	byte[][] labelBytes = new byte[2][];

	/** Entry animations per variant and layout; layout 3 slides nothing in. */
	private static final int[][][] layoutTable = {
		{ { 2, 0, 1 }, { 3, 1, 0 }, { 0, 1 }, null, { 2 }, { 3 } },
		{ { 3, 2, 2 }, { 1, 2, 3 }, { 3, 3 }, null, { 2 }, { 3 } },
		{ { 2, 3, 3 }, { 1, 0, 0 }, { 3, 1 }, null, { 2 }, { 3 } } };

	/** Exit animations per variant and layout; layout 3 slides nothing out. */
	private static final int[][][] spawnTable = {
		{ { 2, 0, 1 }, { 1, 2, 3 }, { 0, 1 }, null, { 3 }, { 2 } },
		{ { 2, 3, 3 }, { 1, 0, 0 }, { 3, 3 }, null, { 3 }, { 2 } } };

	/** Status strip animation scripts. Steps: 0 = slide in, 1 = hold, 2 = blink, 3 = slide out, -1 = end. */
	private static short[][] scriptTable = {
		{ 0, 0x13, 1, 0x32, 3, 0x18, -1 },
		{ 3, 0x18, -1 },
		{ 0, 0x13, 1, 10, 2, 0x40, 8, 1, 30, 3, 0x18, -1 }
	};

	/** Status strip animation state. -1 means idle. */
	private short phase;
	/**
	 * Script being run and its read position; each opcode is followed by its own operands, which
	 * nextScriptStep consumes.
	 */
	private short[] script;
	private int scriptIndex;
	/**
	 * Image cache id of the status icon, released once its script reaches the -1 terminator.
	 */
	private int iconId;
	private int iconWidth;
	private int iconHeight;
	/**
	 * Number of bands the icon is cut into while it scrolls, and the pixel height of each band.
	 */
	private int rowCount;
	private int rowHeight;
	/**
	 * X positions of the two copies of the icon; one moves right and the other left by scrollStep
	 * each frame.
	 */
	private int scrollLeft;
	private int scrollRight;
	private int rowY;
	private int scrollStep;
	/**
	 * Frame at which a hold or blink step ends; tickInterval is the blink half-period in frames.
	 */
	private int nextTick;
	private int tickInterval;

	/** Layout id currently applied to the widgets. */
	private int layoutIndex = 3;
	/** Sliding panels. */
	private Slider[] widgets = new Slider[10];
	/**
	 * Set when any slider reports a change and cleared after the lower panel is redrawn, so idle
	 * frames skip that redraw.
	 */
	private boolean dirty;
	/** Shared clipping used when redrawing animated widgets. */
	private ClipRect clipper = new ClipRect();

	/** Image id of the lower panel background. */
	private byte backgroundId = 0x32;
	/** Widgets that are hidden in each layout. */
	private int[][] layerOrder = {
		{ 3, 4, 5, 6, 7, 8, 9 }, { 0, 1, 2, 6, 7, 8, 9 }, { 0, 1, 2, 3, 4, 5, 8, 9 },
		{ 6, 7, 0, 1, 2, 3, 4, 5, 8, 9 }, { 6, 7, 0, 1, 2, 3, 4, 5 },
		{ 6, 7, 0, 1, 2, 3, 4, 5 } };

	/** Header image for layout 0 and its text anchor. */
	private Image titleImage;
	/**
	 * Horizontal centre of the header image, which is also where the two counter labels meet.
	 */
	private int titleCenterX;
	private int titleWidth;

	/** Extra images handed in by the caller. */
	Image[] extraImages;
	/**
	 * Scorer lines per column; pageData holds the same lines as an array so drawLines can read
	 * them.
	 */
	private Vector[] pageQueues = { new Vector(), new Vector() };
	byte[][][] pageData = new byte[2][][];
	/**
	 * rowUnit is how many 11-pixel lines fit below the header, and rowLimit is that count in
	 * pixels, the visible list height.
	 */
	private int rowLimit;
	private int rowUnit;
	private int columnWidth;
	/**
	 * Wrap width passed to drawLines for the left and the right column.
	 */
	private static int[] columnWidths = { 0x18, 0x14 };
	/**
	 * Pixel height of each column's content, 11 per scorer line, compared with rowLimit to decide
	 * whether to auto-scroll.
	 */
	private int[] totals = new int[2];
	/** Current scroll offset per column. */
	private int[] counters = new int[2];
	/**
	 * Frame until which a column's auto-scroll waits at either end.
	 */
	private int[] cooldowns = new int[2];
	/**
	 * Auto-scroll direction per column; true means scrolling back toward offset zero.
	 */
	private boolean[] toggles = new boolean[2];
	/** Per-player token markers on the map. */
	private Image[] barImages = new Image[2];
	/**
	 * Ball pointer sprite, also used to centre the pointer on the map.
	 */
	private Image pointerImage;
	/**
	 * Mini map background, whose size sets the map scale and the size of widget 3.
	 */
	private Image mainIcon;
	private int mainIconWidth;
	private int mainIconHeight;
	/** Drawing offsets and scale for the icon layer. */
	private float iconOffsetX, iconOffsetY;
	/**
	 * pointerOffset centres the pointer sprite; pointerHit places the 16x16 blinking box around
	 * the same centre.
	 */
	private float pointerOffsetX, pointerOffsetY;
	private float pointerHitX, pointerHitY;
	/**
	 * Screen pixels per world unit, world Z on the x axis and world X on the y axis.
	 */
	private float scaleX, scaleY;
	/** Main icon anchor. */
	private int bannerX, bannerY;
	/**
	 * Prebuilt tinted bars carrying each player's label, drawn by widgets 4 and 5.
	 */
	private Image[] playerBars = new Image[2];

	/** Slider gauge and progress bar values. */
	float sliderValue, progressPercent;
	/**
	 * Bounds and signed per-frame step of the ping-pong slider gauge, which only moves while
	 * sliderRunning is set.
	 */
	private float sliderMax, sliderStep;
	private boolean sliderRunning;
	/**
	 * Two sprite images drawn in the note panels, widgets 8 and 9.
	 */
	private Image[] tokenImages;
	private int tokenWidth;
	private int tokenHeight;
	/** drawRegion transforms for the two tokens. */
	private static int[] tokenOffsets = { 0, 3 };
	/**
	 * Fixed captions for the two note panels.
	 */
	private byte[][] tokenLabels = { getText(97), getText(96) };
	/**
	 * Number and name text set by setFirstLabel and setSecondLabel; each stays null until its
	 * setter is called.
	 */
	private byte[][] tokenTexts = new byte[2][];

	/** Ticker animation scripts used by the message queue. */
	private static short[][] scrollPatterns;
	/**
	 * Set when the ticker area must be repainted this frame, and cleared after the repaint.
	 */
	private boolean bannerVisible;
	/** Ticker dirty rectangle. */
	private ClipRect bannerClip = new ClipRect();
	/**
	 * Messages being shown in turn and the scroll pattern index of each; messageIndex points at
	 * the next one.
	 */
	private byte[][] messages;
	/**
	 * One-element holders that showMessage reuses, so a new call overwrites the text of a running
	 * single message.
	 */
	private byte[][] singleMessage = new byte[1][];
	private byte[] currentMessage;
	private short[] messageSpeeds;
	private int messageIndex;
	private short[] singleSpeed = new short[1];
	/** Priority of the running message; lower values win. */
	private int nextMessageDue;
	/**
	 * Opcode of the running ticker step; -1 means no ticker animation is running.
	 */
	private short animKind;
	/**
	 * Frame when the last message batch started, used by queueMessage to rate-limit.
	 */
	private int lastMessageTick;

	/** Single-message animation state. */
	private short[] animScript;
	/**
	 * Ticker script and read position, the text's top-left, its pixel width, per-frame movement,
	 * end frame and blink period.
	 */
	private int animIndex;
	private int animX, animY;
	private int messageWidth;
	private int animDelta;
	private int animEndTick;
	private int animPeriod;

	/**
	 * Enables the flashing level readout in paint.
	 */
	boolean running = true;
	/**
	 * Frames left in the level flash and the level being shown.
	 */
	private int flashTicks;
	private int flashLevel;

	/**
	 * Tween created by showBanner; while it is active, paint maps its value into progressPercent.
	 */
	Font activeTween;

	/** Parameters of the progress effect, indexed by kind. */
	private static short[][] tweenTable = {
		{ 600, 16 }, { 500, 13 }, { 430, 12 }, { 600, 13 } };

	/**
	 * Widgets 2, 4 and 5 all draw labelBytes, so each is asked to redraw after the text changes.
	 */
	public final void updateLabels() {
		labelBytes[0] = stringToBytes("" + players[0].counter.count);
		labelBytes[1] = stringToBytes("" + players[1].counter.count);
		widgets[2].requestRedraw();
		widgets[4].requestRedraw();
		widgets[5].requestRedraw();
	}

	/**
	 * An own goal credits the partner player and the opposite column, flipped by XOR 1 (index 0
	 * becomes 1). Only the first ten goals per player add a scorer line, because the check comes
	 * before the increment, but the counter always goes up.
	 */
	public final void addGoal(Token token, boolean ownGoal) {
		int index = token.side.index;
		Player player;
		if (!ownGoal) {
			player = token.side;
		} else {
			index ^= 1;
			player = token.side.partner;
		}
		if (player.counter.count < 10) {
			byte[] key = buildScorerLine(token.header, game.minute, ownGoal);
			pageQueues[index].addElement(key);
			// The array copy is rebuilt from the Vector on each goal so drawLines sees every line,
			// and totals grows by one 11-pixel line.
			pageData[index] = new byte[pageQueues[index].size()][];
			pageQueues[index].copyInto(pageData[index]);
			totals[index] += 11;
			widgets[index].requestRedraw();
		}
		player.counter.count++;
		updateLabels();
	}

	/**
	 * Restarts the gauge at zero; paint then adds step each frame and bounces between 0 and max.
	 */
	public final void reset(float max, float step) {
		sliderValue = 0.0F;
		sliderMax = max;
		sliderStep = step;
		sliderRunning = true;
	}

	public final void stop() {
		sliderRunning = false;
	}

	/**
	 * Builds text such as "7 " followed by the name bytes for a token numbered 7.
	 */
	public final void setFirstLabel(Token token) {
		tokenTexts[0] = concatBytes(stringToBytes("" + token.header.number + " "), token.header.name);
	}

	public final void setSecondLabel(Token token) {
		tokenTexts[1] = concatBytes(stringToBytes("" + token.header.number + " "), token.header.name);
	}

	public GameScreen(GameModel game, Image[] playerIcons, Image[] extraImages) {
		this.playerIcons = playerIcons;
		this.extraImages = extraImages;
		this.game = game;
		layers = this.game.layerList;
		ball = this.game.ball;
		players = this.game.players;
		phase = -1;
		// In mode 0x21 no widgets are built, so paint must return before touching them.
		if (this.game.mode != 0x21) {
			Image icon = getImage(51);
			// zone is the pixel height used for the header canvas and for widget 2.
			int width = icon.getWidth(), height = icon.getHeight(), zone = GameScreen2.smallSpriteHeight;
			titleCenterX = width >> 1;
			Layout leftLayout = players[0].layout, rightLayout = players[1].layout;
			Image tip = getImage(52);
			titleWidth = tip.getWidth();
			// The header is drawn once offscreen: background at y 5, player icons at both edges,
			// tip centred, and labels just inside the icons. The source images are then released.
			OffscreenCanvas canvas = OffscreenCanvas.create(width, zone);
			Painter g = canvas.getPainter();
			g.drawImage(icon, 0, 5, 20);
			g.drawImage(playerIcons[0], 3, 0, 20);
			g.drawImage(playerIcons[1], width - 3, 0, 24);
			g.drawImage(tip, titleCenterX, 5, 17);
			mainFont.drawWithImage(leftLayout.label, 3 + GameScreen2.smallSpriteWidth + 4, 7, 20, false, g, 1);
			mainFont.drawWithImage(rightLayout.label, width - 3 - GameScreen2.smallSpriteWidth - 4, 7, 24, false, g, 1);
			titleImage = canvas.toImage();
			releaseImages(51, 52);
			// Shift binds looser than minus, so this is (240 - width) / 2; a width of 200 gives an
			// x of 20.
			int panelX = 240 - width >> 1;
			widgets[2] = new Slider(panelX, 240.0F, width, zone, clipper, titleCenterX - (titleWidth >> 1), 6, titleWidth, 14);
			columnWidth = 91;
			// The lists fill the space from below the header to y 300 in whole 11-pixel rows. For
			// example, height 20 gives baseY 263, extra 37, rowUnit 3, rowLimit 33 and rowTop 265.
			float baseY = 240.0F + height + 3.0F;
			int extra = (int) (300.0F - baseY);
			rowUnit = extra / 11;
			rowLimit = rowUnit * 11;
			float rowTop = baseY + (extra - rowLimit >> 1);
			// The columns sit at x 23 and x 126, 91 pixels wide, leaving a 12-pixel gap around x
			// 120.
			widgets[0] = new Slider(114 - columnWidth, rowTop, columnWidth, rowLimit, clipper, 0, 0, columnWidth, rowLimit);
			widgets[1] = new Slider(126.0F, rowTop, columnWidth, rowLimit, clipper, 0, 0, columnWidth, rowLimit);
			pointerImage = getImage(31);
			int colA = computeLayoutSize(players[0], Token.offsets);
			int colB = computeLayoutSize(players[1], Token.offsets);
			int length;
			// Sprite data is copied twice and bytes 6 to 8 are patched with the high, middle and
			// low bytes of each player's averaged colour, giving one marker image per side.
			byte[] pageBytes = new byte[length = spriteGroups[6][0].length], pageBytes2 = new byte[length];
			System.arraycopy(spriteGroups[6][0], 0, pageBytes, 0, length);
			System.arraycopy(pageBytes, 0, pageBytes2, 0, length);
			pageBytes[6] = (byte) (colA >> 16);
			pageBytes[7] = (byte) (colA >> 8);
			pageBytes[8] = (byte) colA;
			pageBytes2[6] = (byte) (colB >> 16);
			pageBytes2[7] = (byte) (colB >> 8);
			pageBytes2[8] = (byte) colB;
			barImages[0] = buildSpriteImage(3, pageBytes, zeroByte);
			barImages[1] = buildSpriteImage(3, pageBytes2, zeroByte);
			mainIcon = getImage(30);
			mainIconWidth = mainIcon.getWidth();
			mainIconHeight = mainIcon.getHeight();
			float halfW = mainIconWidth / 2.0F, halfH = mainIconHeight / 2.0F;
			// Half the map width covers 4016 world units and half its height covers 2516; the +0.5
			// makes the later int casts round instead of truncate.
			scaleX = halfW / 4016.0F;
			scaleY = halfH / 2516.0F;
			iconOffsetX = halfW - barImages[0].getWidth() / 2.0F + 0.5F;
			iconOffsetY = halfH - barImages[0].getHeight() / 2.0F + 0.5F;
			pointerOffsetX = halfW - pointerImage.getWidth() / 2.0F + 0.5F;
			pointerOffsetY = halfH - pointerImage.getHeight() / 2.0F + 0.5F;
			pointerHitX = halfW - 8.0F;
			pointerHitY = halfH - 8.0F;
			// The map is right-aligned at x 0xe9 and vertically centred in a 0x3c-tall band
			// starting at y 240.
			bannerX = 0xe9 - mainIconWidth;
			bannerY = 240 + (0x3c - mainIconHeight + 1 >> 1);
			widgets[3] = new Slider(bannerX, bannerY, mainIconWidth, mainIconHeight, clipper, 0, 0, mainIconWidth, mainIconHeight);
			int[] palette = { 0x80283c78, 0x80000000 };
			int idx = 0, yPos = 0xfd;
			// Builds one tinted 0x86x16 bar per player; both are centred in the space left of the
			// map, at y 0xfd and y 0x10f.
			while (idx <= 1) {
				OffscreenCanvas canvas2 = OffscreenCanvas.create(0x86, 0x10);
				Painter g2 = canvas2.getPainter();
				g2.color = palette[idx];
				g2.fillRect(0, 0, 0x6c, 0x10);
				g2.fillRect(110, 0, 0x18, 0x10);
				secondFont.drawWithImage(players[idx].layout.label, 3, 1, 20, false, g2, 0);
				playerBars[idx] = canvas2.toImage();
				widgets[idx + 4] = new Slider(bannerX - 134 >> 1, yPos, 134.0F, 16.0F, clipper, 110, 1, 24, 14);
				idx++;
				yPos += 18;
			}
			updateLabels();
			widgets[6] = new Slider(23.0F, 245.0F, 51.0F, 51.0F, clipper, 0, 0, 51, 51);
			widgets[7] = new Slider(100.0F, 256.0F, 113.0F, 28.0F, clipper, 0, 0, 113, 28);
			tokenImages = new Image[] { getSpriteImage(0, 0), getSpriteImage(0, 1) };
			tokenWidth = tokenImages[0].getWidth();
			tokenHeight = tokenImages[0].getHeight();
			int blockHeight = tokenImages[0].getHeight() + 2;
			// Both note panels share the header's x position and are sized to a token sprite plus
			// 2 pixels.
			for (int slot = 8; slot <= 9; slot++) {
				widgets[slot] = new Slider(panelX, 241.0F, width, blockHeight, clipper, 0, 0, width, blockHeight);
			}
			// MAX_VALUE lets a message of any priority start, and animKind -1 means the ticker is
			// idle.
			nextMessageDue = Integer.MAX_VALUE;
			animKind = -1;
		}
	}

	public final void paint(boolean full) {
		if (running) {
			Token token;
			// Selecting a token restarts an 8-frame flash of that token's level from the user's
			// level table.
			if ((token = game.state.selectedToken) != null) {
				flashLevel = game.state.user.levels[token.index];
				flashTicks = 8;
			}
			if (flashTicks > 0) {
				GameModel.drawHud(flashLevel, 7, 0xbf, screenGraphics);
				flashTicks--;
			}
		}
		if (hasNote) {
			// The minute text is right-aligned at noteX, and noteText sits 7 pixels further left
			// of it.
			byte[] bs = stringToBytes(game.minute + "'");
			secondFont.draw(bs, noteX, noteY, 24, false, screenGraphics);
			if (noteText != null) {
				mainFont.drawWithImage(noteText, noteX - secondFont.getWidth(bs) - 7, noteY + 1, 24, false, screenGraphics, 0);
			}
		}
		switch (phase) {
			// Both copies move toward each other. nextScriptStep made them symmetric and a whole
			// number of steps from centre, so they meet exactly.
			case 0:
				scrollLeft += scrollStep;
				scrollRight -= scrollStep;
				if (scrollLeft == scrollRight) {
					drawStatic();
					nextScriptStep();
					break;
				}
				drawScrolling();
				break;
			case 1:
				drawStatic();
				if (nextTick <= frameCounter) {
					nextScriptStep();
				}
				break;
			// Blink: the icon is drawn only while remain / tickInterval is even; with an interval
			// of 8, frames where remain is 0 to 7 draw and 8 to 15 do not.
			case 2: {
				int remain;
				if ((remain = nextTick - frameCounter) < 0) {
					drawStatic();
					nextScriptStep();
					break;
				}
				if ((remain / tickInterval & 1) == 0) {
					drawStatic();
				}
				break;
			}
			// After meeting, both copies keep moving the same way and cross past each other; the
			// step ends once the left copy passes x 0xf0.
			case 3:
				scrollLeft += scrollStep;
				scrollRight -= scrollStep;
				if (scrollLeft > 0xf0) {
					nextScriptStep();
					break;
				}
				drawScrolling();
				break;
		}
		if (game.mode == 0x21) {
			if (full) {
				resetClip(screenGraphics);
				screenGraphics.drawImage(getImage(backgroundId), 0, 240, 20);
			}
			return;
		}
		clipper.reset();
		// All ten widgets must exist here, which is why mode 0x21 returns above.
		for (int i = 0; i < 10; i++) {
			dirty |= widgets[i].advance();
		}
		int[] order;
		// Widgets hidden in the current layout release their images and stop once their slide-out
		// has finished.
		for (int idx = (order = layerOrder[layoutIndex]).length - 1; idx >= 0; idx--) {
			int widgetIdx = order[idx];
			if (widgets[widgetIdx].finished) {
				switch (widgetIdx) {
					case 6:
						releaseImages(45, 46);
						break;
					case 7:
						releaseImages(47, 48);
						break;
					case 8:
					case 9:
						releaseImage(51);
						break;
				}
				widgets[widgetIdx].stop();
			}
		}
		dirty |= widgets[2].paint();
		for (int i = 4; i <= 5; i++) {
			dirty |= widgets[i].paint();
		}
		// A column taller than the view scrolls one pixel per frame to its end, pauses 150 frames,
		// then reverses. For example, with totals 44 and rowLimit 33 the offset runs 0 to 11 and
		// back.
		for (int i = 0; i <= 1; i++) {
			Slider slider;
			if ((slider = widgets[i]).active) {
				if (totals[i] > rowLimit && frameCounter > cooldowns[i]) {
					int toggle = 0;
					if (toggles[i]) {
						if (counters[i] > 0) {
							counters[i]--;
							slider.redraw = true;
						} else {
							toggle = 1;
						}
					} else if (counters[i] < totals[i] - rowLimit) {
						counters[i]++;
						slider.redraw = true;
					} else {
						toggle = 1;
					}
					if (toggle != 0) {
						cooldowns[i] = frameCounter + 150;
						toggles[i] = !toggles[i];
					}
				}
				dirty |= slider.paint();
			}
		}
		Slider slider;
		if ((slider = widgets[3]).active) {
			// The map is redrawn every frame because tokens and the ball keep moving.
			slider.redraw = true;
			dirty |= slider.paint();
		}
		Slider progressBar = widgets[6];
		if (activeTween != null && activeTween.active) {
			progressBar.redraw = true;
			// Percent position of the tween between from and to; with from 0, to 200 and value 50
			// this gives 25.
			progressPercent = (activeTween.value - activeTween.from) * 100.0F / (activeTween.to - activeTween.from);
		}
		dirty |= progressBar.paint();
		Slider sliderBar = widgets[7];
		// Ping-pong: at either bound the value is clamped and the step's sign flips.
		if (sliderRunning) {
			sliderBar.redraw = true;
			sliderValue += sliderStep;
			if (sliderValue >= sliderMax) {
				sliderValue = sliderMax;
				sliderStep = -sliderStep;
			} else if (sliderValue <= 0.0F) {
				sliderValue = 0.0F;
				sliderStep = -sliderStep;
			}
		}
		dirty |= sliderBar.paint();
		clipper.add(0, 240, 240, 300);
		// A full redraw clips to the whole lower panel rather than only the changed widgets.
		if (full) {
			clipper.set(0, 240, 240, 300);
		}
		// Layers are drawn back to front: background, player bars, map, lists, header, gauge,
		// slider, note panels.
		if (full || dirty) {
			clipper.apply(screenGraphics);
			screenGraphics.drawImage(getImage(backgroundId), 0, 240, 20);
			for (int i = 0; i <= 1; i++) {
				Slider playerBar;
				if ((playerBar = widgets[i + 4]).active) {
					int x = (int) playerBar.x;
					int y = (int) playerBar.y;
					screenGraphics.drawImage(playerBars[i], x, y, 20);
					// The counter is right-aligned 3 pixels inside the bar's right edge.
					secondFont.drawWithImage(labelBytes[i], x + 0x86 - 3, y + 1, 24, true, screenGraphics, 0);
					clipper.apply(screenGraphics);
				}
			}
			Slider mainBlock;
			if ((mainBlock = widgets[3]).active) {
				int x = (int) mainBlock.x, y = (int) mainBlock.y;
				// Markers and the pointer are clipped to the map so tokens near its edge do not
				// spill out.
				screenGraphics.clipRect(x, y, mainIconWidth, mainIconHeight);
				screenGraphics.drawImage(mainIcon, x, y, 20);
				float baseX = mainBlock.x + iconOffsetX, baseY = mainBlock.y + iconOffsetY;
				for (int side = 0; side <= 1; side++) {
					Player player;
					Token[] tokens = (player = players[side]).tokens;
					for (int t = player.count - 1; t >= 0; t--) {
						Token token = tokens[t];
						// World Z is subtracted on x, so larger Z moves a marker left, while world
						// X increases downward.
						screenGraphics.drawImage(barImages[side], (int) (baseX - token.posZ * scaleX), (int) (baseY + token.posX * scaleY), 20);
					}
				}
				float pointerX = mainBlock.x - ball.posZ * scaleX, pointerY = mainBlock.y + ball.posX * scaleY;
				screenGraphics.drawImage(pointerImage, (int) (pointerX + pointerOffsetX), (int) (pointerY + pointerOffsetY), 20);
				// The hit box around the pointer shows for 8 frames and hides for 8.
				if ((frameCounter / 8 & 1) == 0) {
					screenGraphics.setColor(-3679275);
					screenGraphics.drawRect((int) (pointerX + pointerHitX), (int) (pointerY + pointerHitY), 16, 16);
				}
			}
			for (int i = 0; i <= 1; i++) {
				Slider listSlider;
				if ((listSlider = widgets[i]).active) {
					int x = (int) listSlider.x;
					int y = (int) listSlider.y;
					clipper.apply(screenGraphics);
					screenGraphics.clipRect(x, y, columnWidth, rowLimit);
					// The font's line gap is cleared while drawing the lists and restored
					// afterwards, so other text keeps its spacing.
					int savedGap = mainFont.gap;
					mainFont.gap = 0;
					// (1 - i) applies marginX only to the left column, and subtracting counters
					// scrolls the text up.
					mainFont.drawLines(pageData[i], x + (int) listSlider.marginX * (1 - i), y - counters[i], columnWidths[i], true, screenGraphics, 1);
					mainFont.gap = savedGap;
				}
			}
			Slider titleSlider;
			if ((titleSlider = widgets[2]).active) {
				int x = (int) titleSlider.x;
				int y = (int) titleSlider.y;
				clipper.apply(screenGraphics);
				screenGraphics.drawImage(titleImage, x, y, 20);
				int textY = y + 6;
				secondFont.drawWithImage(labelBytes[0], x + titleCenterX - 3, textY, 24, true, screenGraphics, 0);
				secondFont.draw(labelBytes[1], x + titleCenterX + 3 + 1, textY, 20, true, screenGraphics);
			}
			Slider progressSlider;
			if ((progressSlider = widgets[6]).active) {
				int x = (int) progressSlider.x;
				int y = (int) progressSlider.y;
				clipper.apply(screenGraphics);
				screenGraphics.drawImage(getImage(45), x, y, 20);
				// The marker moves 0.37 pixels per percent, so 0 to 100 percent spans 37 pixels.
				screenGraphics.drawImage(getImage(46), x + (int) (progressPercent * 0.37F), y + 18, 20);
			}
			Slider sliderTrack;
			if ((sliderTrack = widgets[7]).active) {
				int x = (int) sliderTrack.x, y = (int) sliderTrack.y;
				clipper.apply(screenGraphics);
				screenGraphics.drawImage(getImage(48), x + 5, y + 19, 20);
				// The split point is the value times 1.03, rounded, plus 4; a value of 50 gives
				// 56. Left of the split shows image 47 from its column 113 onward, and right of it
				// shows the image unshifted.
				int fill = (int) (sliderValue * 1.03F + 0.5F) + 4;
				screenGraphics.clipRect(x, y, fill, 28);
				screenGraphics.drawImage(getImage(47), x - 113, y, 20);
				clipper.apply(screenGraphics);
				screenGraphics.clipRect(x + fill, y, 113 - fill, 28);
				screenGraphics.drawImage(getImage(47), x, y, 20);
			}
			for (int i = 0; i <= 1; i++) {
				Slider noteSlider;
				if ((noteSlider = widgets[i + 8]).active) {
					int x = (int) noteSlider.x;
					// Text and images are vertically centred on the panel's middle, and the number
					// and name text is centred horizontally.
					int y = (int) (noteSlider.y + noteSlider.marginY / 2.0F);
					clipper.apply(screenGraphics);
					screenGraphics.drawImage(getImage(51), x, y, 6);
					screenGraphics.drawRegion(tokenImages[i], 0, 0, tokenWidth, tokenHeight, tokenOffsets[i], x + 14, y, 6);
					y -= 2;
					int labelX = x + tokenWidth + 22;
					mainFont.drawWithImage(tokenLabels[i], labelX, y, 6, true, screenGraphics, 1);
					mainFont.draw(tokenTexts[i], (int) (noteSlider.x + noteSlider.marginX / 2.0F), y, 3, true, screenGraphics);
				}
			}
			dirty = false;
		}
		// A pending full ticker repaint covers the whole text window.
		if (bannerVisible) {
			bannerClip.set(3, 0x12f, 0xed, 0x13d);
		}
		switch (animKind) {
			case 0:
				if (frameCounter >= animEndTick) {
					nextAnimationStep();
				}
				break;
			// Cases 1 to 4 slide the text in from one side until it has fully left the window on
			// the other. Each frame grows the dirty rectangle to span the old and new positions,
			// unless the whole window is already marked.
			case 1:
				if (animX > 0xed) {
					nextAnimationStep();
					break;
				}
				int old = animX;
				animX += animDelta;
				if (!bannerVisible) {
					bannerClip.set(old, animY, animX + messageWidth, animY + 14);
					bannerVisible = true;
				}
				break;
			case 2:
				if (animX + messageWidth < 3) {
					nextAnimationStep();
					break;
				}
				old = animX;
				animX += animDelta;
				if (!bannerVisible) {
					bannerClip.set(animX, animY, old + messageWidth, animY + 14);
					bannerVisible = true;
				}
				break;
			case 3:
				if (animY > 0x13d) {
					nextAnimationStep();
					break;
				}
				old = animY;
				animY += animDelta;
				if (!bannerVisible) {
					bannerClip.set(animX, old, animX + messageWidth, animY + 14);
					bannerVisible = true;
				}
				break;
			case 4:
				if (animY + 14 < 0x12f) {
					nextAnimationStep();
					break;
				}
				old = animY;
				animY += animDelta;
				if (!bannerVisible) {
					bannerClip.set(animX, animY, animX + messageWidth, old + 14);
					bannerVisible = true;
				}
				break;
			// Cases 5 to 8 slide for a frame count precomputed in nextAnimationStep, so the text
			// stops centred.
			case 5:
				if (frameCounter > animEndTick) {
					nextAnimationStep();
					break;
				}
				old = animX;
				animX += animDelta;
				if (!bannerVisible) {
					bannerClip.set(animX, animY, old + messageWidth, animY + 14);
					bannerVisible = true;
				}
				break;
			case 6:
				if (frameCounter > animEndTick) {
					nextAnimationStep();
					break;
				}
				old = animX;
				animX += animDelta;
				if (!bannerVisible) {
					bannerClip.set(old, animY, animX + messageWidth, animY + 14);
					bannerVisible = true;
				}
				break;
			case 7:
				if (frameCounter > animEndTick) {
					nextAnimationStep();
					break;
				}
				old = animY;
				animY += animDelta;
				if (!bannerVisible) {
					bannerClip.set(animX, old, animX + messageWidth, animY + 14);
					bannerVisible = true;
				}
				break;
			case 8:
				if (frameCounter > animEndTick) {
					nextAnimationStep();
					break;
				}
				old = animY;
				animY += animDelta;
				if (!bannerVisible) {
					bannerClip.set(animX, animY, animX + messageWidth, old + 14);
					bannerVisible = true;
				}
				break;
			// Marks a repaint only on frames where the blink state flips, when remain is a
			// multiple of animPeriod.
			case 9:
				int remain;
				if ((remain = animEndTick - frameCounter) <= 0) {
					nextAnimationStep();
					break;
				}
				if (remain % animPeriod == 0 && !bannerVisible) {
					bannerClip.set(animX, animY, animX + messageWidth, animY + 14);
					bannerVisible = true;
				}
				break;
		}
		if (full) {
			bannerClip.set(0, 300, 240, 320);
		} else if (bannerVisible) {
			bannerClip.add(0, 300, 240, 320);
		}
		if (full || bannerVisible) {
			bannerClip.apply(screenGraphics);
			screenGraphics.drawImage(getImage(backgroundId), 0, 240, 20);
			// During a blink step, text is hidden on odd periods; otherwise it is drawn whenever a
			// message is set.
			if ((animKind != 9 || ((animEndTick - frameCounter) / animPeriod & 1) == 0) && currentMessage != null) {
				// Text is clipped to the ticker window, x 3 to 237 and y 0x12f to 0x13d.
				screenGraphics.clipRect(3, 0x12f, 234, 14);
				secondFont.drawWithImage(currentMessage, animX, animY, 20, true, screenGraphics, 0);
			}
			bannerVisible = false;
		}
	}

	public final void start(int id, int count, int entrance) {
		iconId = id;
		Image icon = getImage(iconId);
		iconWidth = icon.getWidth();
		iconHeight = icon.getHeight();
		// Centres the icon vertically in EntityList's clip area. rowHeight is iconHeight divided
		// into 2 * count bands, rounded; height 40 with 3 bands gives 43 / 6 = 7.
		rowY = EntityList.clipY + (EntityList.clipHeight - iconHeight >> 1);
		rowCount = count;
		rowHeight = (iconHeight + count) / (count + count);
		// entrance picks script 0, 1 or 2 of scriptTable; the first step is applied at once.
		script = scriptTable[entrance];
		scriptIndex = 0;
		nextScriptStep();
	}

	public final void restartScroll() {
		// Switches an icon that is running and not already leaving to script 1, which only slides
		// it out.
		if (phase != -1 && phase != 3) {
			script = scriptTable[1];
			scriptIndex = 0;
			nextScriptStep();
		}
	}

	private void drawStatic() {
		// The clip is reset because drawScrolling leaves a narrow band clip set.
		resetClip(screenGraphics);
		screenGraphics.drawImage(getImage(iconId), scrollLeft, rowY, 20);
	}

	/** Draws the icon as interleaved bands, alternate bands coming from the left and the right. */
	private void drawScrolling() {
		Image image = getImage(iconId);
		// Even bands, starting at rowY, show the left-moving copy, and count - 1 odd bands show
		// the right-moving copy. The area from the last odd band to the bottom also uses the right
		// copy.
		int y = rowY, step = rowHeight + rowHeight, row = 0;
		while (row < rowCount) {
			screenGraphics.setClip(0, y, 240, rowHeight);
			screenGraphics.drawImage(image, scrollLeft, rowY, 20);
			row++;
			y += step;
		}
		int yTop = rowY + rowHeight, remaining = rowCount - 1;
		while (remaining > 0) {
			screenGraphics.setClip(0, yTop, 240, rowHeight);
			screenGraphics.drawImage(image, scrollRight, rowY, 20);
			remaining--;
			yTop += step;
		}
		screenGraphics.setClip(0, yTop, 240, 320 - yTop);
		screenGraphics.drawImage(image, scrollRight, rowY, 20);
	}

	private void nextScriptStep() {
		phase = script[scriptIndex++];
		int i;
		switch (phase) {
			case 0:
				scrollStep = script[scriptIndex++];
				// Both copies start a whole number of steps from the centred x. For iconWidth 100
				// and step 19: centre 70, span 171, left -101 and right 241, meeting at 70 after 9
				// frames.
				i = 240 - iconWidth >> 1;
				int span = ((i + iconWidth + scrollStep - 1) / scrollStep) * scrollStep;
				scrollLeft = i - span;
				scrollRight = i + span;
				break;
			case 1:
				nextTick = frameCounter + script[scriptIndex++];
				break;
			case 2:
				nextTick = frameCounter + script[scriptIndex++];
				tickInterval = script[scriptIndex++];
				break;
			case 3:
				scrollStep = script[scriptIndex++];
				break;
			// The -1 terminator makes phase -1 (idle) and frees the icon image.
			default:
				releaseImage(iconId);
				script = null;
				System.gc();
				break;
		}
	}

	/**
	 * Builds text such as the name, then " 23'" for minute 23, followed by text 34 for an own
	 * goal.
	 */
	public static byte[] buildScorerLine(Header header, int minute, boolean ownGoal) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(bytesToString(header.name));
		buffer.append(" ").append(minute);
		buffer.append("'");
		if (ownGoal) {
			buffer.append(bytesToString(getText(34)));
		}
		return stringToBytes(buffer.toString());
	}

	public final void showMessage(byte[] text, int speed, int priority) {
		// Lower priority numbers win and an equal number replaces the running message;
		// advanceMessage resets the bar to MAX_VALUE when a batch ends.
		if (nextMessageDue >= priority) {
			nextMessageDue = priority;
			singleMessage[0] = text;
			singleSpeed[0] = (short) speed;
			startMessages(singleMessage, singleSpeed);
		}
	}

	public final void queueTextLimited(byte[][] texts, short[] speeds, int priority) {
		if (nextMessageDue >= priority) {
			nextMessageDue = priority;
			startMessages(texts, speeds);
		}
	}

	public final void queueMessage(byte[] text) {
		// Shows at most one of these low-priority (20) messages per 15 frames since the last batch
		// started.
		if (frameCounter >= lastMessageTick + 15) {
			showMessage(text, 1, 20);
		}
	}

	private void startMessages(byte[][] texts, short[] speeds) {
		// Messages are ignored in mode 0x21.
		if (game.mode != 0x21) {
			messages = texts;
			messageSpeeds = speeds;
			messageIndex = 0;
			advanceMessage();
			lastMessageTick = frameCounter;
		}
	}

	private void advanceMessage() {
		// Each message takes its scroll script from scrollPatterns using its speed index. After
		// the last one, the state resets so any priority can start again, and animKind keeps the
		// -1 of the script terminator.
		if (messageIndex < messages.length) {
			currentMessage = messages[messageIndex];
			messageWidth = secondFont.getWidth(currentMessage);
			animScript = scrollPatterns[messageSpeeds[messageIndex++]];
			animIndex = 0;
			nextAnimationStep();
			return;
		}
		messages = null;
		messageSpeeds = null;
		animScript = null;
		nextMessageDue = Integer.MAX_VALUE;
	}

	private void nextAnimationStep() {
		// Reads the next opcode into animKind and sets the start position and operands for it; the
		// -1 terminator moves on to the next message.
		switch (animKind = animScript[animIndex++]) {
			case 0:
				animX = 240 - messageWidth >> 1;
				animY = 0x12f;
				animEndTick = frameCounter + animScript[animIndex++] + 1;
				break;
			case 1:
				animX = 3 - messageWidth;
				animY = 0x12f;
				animDelta = animScript[animIndex++];
				break;
			case 2:
				animX = 0xed;
				animY = 0x12f;
				animDelta = -animScript[animIndex++];
				break;
			case 3:
				animX = 240 - messageWidth >> 1;
				animY = 0x121;
				animDelta = animScript[animIndex++];
				break;
			case 4:
				animX = 240 - messageWidth >> 1;
				animY = 0x14b;
				animDelta = -animScript[animIndex++];
				break;
			case 5:
				// Starts far enough right that it reaches the centre at animEndTick. Width 60 at
				// speed 3 gives centre 90, 49 frames and a start x of 237.
				animX = 240 - messageWidth >> 1;
				animY = 0x12f;
				animDelta = -animScript[animIndex++];
				animEndTick = (0xed - animX) / -animDelta;
				animX -= animDelta * animEndTick;
				animEndTick += frameCounter;
				break;
			case 6:
				// Same as case 5 but entering from the left; width 60 at speed 3 starts at x -57,
				// which is 3 - 60.
				animX = 240 - messageWidth >> 1;
				animY = 0x12f;
				animDelta = animScript[animIndex++];
				animEndTick = (3 - messageWidth - animX) / -animDelta;
				animX -= animDelta * animEndTick;
				animEndTick += frameCounter;
				break;
			// Vertical versions: case 7 enters from above, starting near 0x121, and case 8 from
			// below; both end at y 0x12f.
			case 7:
				animX = 240 - messageWidth >> 1;
				animY = 0x12f;
				animDelta = animScript[animIndex++];
				animEndTick = (0x121 - animY) / -animDelta;
				animY -= animDelta * animEndTick;
				animEndTick += frameCounter;
				break;
			case 8:
				animX = 240 - messageWidth >> 1;
				animY = 0x12f;
				animDelta = -animScript[animIndex++];
				animEndTick = (0x13d - animY) / -animDelta;
				animY -= animDelta * animEndTick;
				animEndTick += frameCounter;
				break;
			case 9:
				animX = 240 - messageWidth >> 1;
				animY = 0x12f;
				animEndTick = frameCounter + animScript[animIndex++] + 1;
				animPeriod = animScript[animIndex++];
				break;
			default:
				advanceMessage();
				break;
		}
		// Each step change forces a full repaint of the ticker window.
		bannerVisible = true;
	}

	/** Switches to another layout, sliding the old widgets out and the new ones in. */
	public final void setPage(int page) {
		// Random variant rows give a slide direction per widget. The outgoing layout's widgets get
		// setTarget(1, direction) and the incoming ones start(direction); the null row of layout 3
		// is never read.
		if (layoutIndex != page) {
			int oldPage = layoutIndex;
			int[] spawnRow = spawnTable[randomInt(spawnTable.length)][oldPage];
			switch (oldPage) {
				case 0:
					widgets[2].setTarget(1, spawnRow[0]);
					widgets[0].setTarget(1, spawnRow[1]);
					widgets[1].setTarget(1, spawnRow[2]);
					break;
				case 1:
					widgets[3].setTarget(1, spawnRow[0]);
					widgets[4].setTarget(1, spawnRow[1]);
					widgets[5].setTarget(1, spawnRow[2]);
					break;
				case 2:
					widgets[6].setTarget(1, spawnRow[0]);
					widgets[7].setTarget(1, spawnRow[1]);
					break;
				// Layout 3 has no widgets; entering or leaving it swaps the background between
				// images 0x32 and 0x31 and marks the canvas for redraw.
				case 3:
					releaseImage(50);
					backgroundId = 0x31;
					getImage(backgroundId);
					System.gc();
					canvas.redraw = true;
					break;
				case 4:
					widgets[8].setTarget(1, spawnRow[0]);
					break;
				case 5:
					widgets[9].setTarget(1, spawnRow[0]);
					break;
			}
			int[] layoutRow = layoutTable[randomInt(layoutTable.length)][page];
			switch (page) {
				case 0:
					widgets[2].start(layoutRow[0]);
					widgets[0].start(layoutRow[1]);
					widgets[1].start(layoutRow[2]);
					break;
				case 1:
					widgets[3].start(layoutRow[0]);
					widgets[4].start(layoutRow[1]);
					widgets[5].start(layoutRow[2]);
					break;
				case 2:
					widgets[6].start(layoutRow[0]);
					widgets[7].start(layoutRow[1]);
					// The gauge starts at the middle when layout 2 appears.
					progressPercent = 50.0F;
					break;
				case 3:
					releaseImage(49);
					backgroundId = 0x32;
					getImage(backgroundId);
					System.gc();
					canvas.redraw = true;
					break;
				case 4:
					widgets[8].start(layoutRow[0]);
					break;
				case 5:
					widgets[9].start(layoutRow[0]);
					break;
			}
			layoutIndex = page;
		}
	}

	public final void showBanner(int id, float from, float to) {
		// id selects a row of tweenTable, 0 to 3. The tween starts at the ball's position and is
		// registered with listener 0 and the back listeners; paint then reads its value.
		activeTween = new Font(ball.posX, ball.posY, ball.posZ, tweenTable[id][0], tweenTable[id][1], 6, -66048, -110592, 1073741824, from, to);
		layers.getListener(0).attach(activeTween);
		layers.addBackListener(activeTween);
	}

	public final void hideBanner() {
		// Undoes both registrations from showBanner and clears the field so paint stops updating
		// progressPercent.
		layers.getListener(0).detach(activeTween);
		layers.backListeners.removeElement(activeTween);
		activeTween = null;
	}

	private static int computeLayoutSize(Player player, int[] table) {
		// Uses the away kit when player.state is 1, otherwise the home kit.
		int layoutKind = player.layout.homeKit;
		if (player.state == 1) {
			layoutKind = player.layout.awayKit;
		}
		int first = table[Layout.pick(layoutKind, 0) + 1];
		int second = table[Layout.pick(layoutKind, 1) + 1];
		int third = table[Layout.pick(layoutKind, 2) + 1];
		int fourth = table[Layout.pick(layoutKind, 3) + 1];
		int fifth = table[Layout.pick(layoutKind, 4) + 1];
		// Parts 3 to 6 are averaged into one colour, then weighted so part 1 counts once, part 2
		// twice and the blend three times out of six.
		int blended = averageColor(new int[] { third, fourth, fifth, table[Layout.pick(layoutKind, 5) + 1] });
		return averageColor(new int[] { first, second, second, blended, blended, blended });
	}

	static {
		int[] angles = { 0, 180 };
		// Indexed by message speed. Patterns 0 and 1 hold centred for 0x50 or 30 frames. Patterns
		// 2 to 4 slide in from the right at 2, 3 or 4 pixels per frame. Pattern 5 blinks, enters
		// from the left, from below and from above, then holds.
		scrollPatterns = new short[][] {
			{ 0, 0x50, -1 },
			{ 0, 30, -1 },
			{ 2, (short) Math.max(2, 1), -1 },
			{ 2, (short) Math.max(3, 1), -1 },
			{ 2, (short) Math.max(4, 1), -1 },
			{ 9, 0x40, 8, 3, (short) Math.max(1, 1), 4, (short) Math.max(1, 1), 7, (short) Math.max(1, 1), 0, 30, -1 } };
	}
}
