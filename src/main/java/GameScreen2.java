/*
 * Shared base for menu screens drawn over a 240x320 offscreen background, plus static helpers
 * those screens use. initCanvas creates that image, drawStack fills it from four stacked PNG
 * slices, and drawClipped or updateEntries copy it to the screen before the Elements in entries
 * are flushed and redrawn. queueSelection and restoreSelection pass a screen index and a selection
 * through a static stack, so one screen can hand off to screen 3 and later come back. loadAssets
 * must run before loadPlayerAssets, because it stores the data prefix both read, and it also sizes
 * the one-slot frame cache used by drawFrame. buildScreen and its helpers paint result and team
 * panels into NinePatch surfaces from Player.model.
 */
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameScreen2 extends GameUtils {
    /**
     * Elements owned by this screen; updateEntries and updateVisible walk it in order, and pause
     * empties it.
     */
    Vector entries = new Vector();
    ScrollMenu formation;
    public static final boolean[][] mask = new boolean[][]{{true, false, false, false}, {false, true, true, true}, {false, true, true, true}, {false, true, true, true}};
    ReelView panel;
    int lastIndex;
    int originX;
    int originY;
    int areaWidth;
    int areaHeight;
    static int[] palette = new int[]{15503748, 16757043, 16768627, 16777215, 13695198, 14150143, 16049919, 16376269, 16251341};
    static int[] altPalette = new int[]{0, 12289861, 12755566, 11382189, 10073763, 10136770, 11839678, 12692119, 12040596};
    private static String resourcePrefix;
    private static Image canvasImage;
    static Graphics canvasGraphics;
    /**
     * Pushed by queueSelection and popped back by restoreSelection as the index of the screen to
     * return to.
     */
    int selected;
    boolean paused;
    int previous;
    /**
     * Starts at -1, so the first select call records -1 in previous.
     */
    int current = -1;
    int pending;
    /**
     * Filled in pairs by queueSelection; each restoreSelection pops one pair, so calls must stay
     * balanced or Stack.pop throws EmptyStackException.
     */
    private static Stack idStack = new Stack();
    private static String dataPrefix;
    static Stage game;
    static int largeSpriteWidth;
    static int largeSpriteHeight;
    static int smallSpriteWidth;
    static int smallSpriteHeight;
    /**
     * Indexed by squad member; allocated by clearImageCache and filled on demand by loadFrame.
     */
    private static Image[] frames;
    /**
     * Index that loadFrame filled or returned last; the next miss clears that slot.
     */
    private static int loadedIndex;

    /**
     * Marks the canvas dirty so the changed area gets repainted; createPanel and drawAt read these
     * bounds, so this has to run before them.
     */
    protected final void setArea(int x, int y, int w, int h) {
        this.originX = x;
        this.originY = y;
        this.areaWidth = w;
        this.areaHeight = h;
        canvas.dirty = true;
    }

    /**
     * Insets the panel 16 pixels on the left, right and bottom, and by top from the area's top
     * edge: a 240x320 area at 0,0 with top 40 gives a panel at 16,40 sized 208x264.
     */
    protected final void createPanel(int top) {
        this.panel = new ReelView(this, this.originX + 16, this.originY + top, this.areaWidth - 16 - 16, this.areaHeight - top - 16);
    }

    /**
     * Does nothing when no panel exists, so it can be called more than once.
     */
    protected final void releasePanel() {
        if (this.panel != null) {
            this.panel.detach();
            this.panel = null;
        }

    }

    protected final void releaseFormation() {
        if (this.formation != null) {
            this.formation.detach();
            this.formation = null;
        }

    }

    /**
     * drawStack and drawCanvas skip their work while canvasImage is null, so this has to run first
     * for the background to appear.
     */
    public static void initCanvas(String prefix) {
        canvasImage = Image.createImage(240, 320);
        canvasGraphics = canvasImage.getGraphics();
        resourcePrefix = prefix;
    }

    /**
     * Drops the image, its Graphics and the prefix, then requests a garbage collection.
     */
    public static void releaseCanvas() {
        canvasImage = null;
        canvasGraphics = null;
        resourcePrefix = null;
        System.gc();
    }

    /**
     * Builds the background from slices named prefix0.png to prefix3.png, each drawn top-left
     * (anchor 20) directly below the one before.
     */
    public static void drawStack(boolean forceDraw) {
        if (canvasImage != null) {
            resetClip(canvasGraphics);
            int yOffset = 0;

            for(int i = 0; i < 4; ++i) {
                // A slice that fails to load is skipped without advancing yOffset, so the next
                // slice moves up into its place; the gc after each slice lets the decoded image go
                // before the next is created.
                try {
                    String fileName = resourcePrefix + i + ".png";
                    Image image = createImage(fileName);
                    canvasGraphics.drawImage(image, 0, yOffset, 20);
                    yOffset += image.getHeight();
                    System.gc();
                } catch (Exception ignored) {
                }
            }

            // Only ever sets the dirty flag; a false argument leaves it as it was.
            canvas.dirty |= forceDraw;
        }
    }

    /**
     * Applies the clip to screenGraphics first, so the background copy is limited to that
     * rectangle.
     */
    public static void drawClipped(ClipRect clip) {
        clip.applyTo(screenGraphics);
        drawCanvas();
    }

    private static void drawCanvas() {
        if (canvasImage != null) {
            screenGraphics.drawImage(canvasImage, 0, 0, 20);
        }

    }

    /**
     * With forceDraw the whole background is copied and every visible element repainted. Otherwise
     * only dirty elements are handled, in two passes: all flushes first, then all draws, so no
     * flush runs after an element has been drawn in the same call.
     */
    public void updateEntries(boolean forceDraw) {
        Element entry = null;
        int size = this.entries.size();
        if (forceDraw) {
            resetClip(screenGraphics);
            drawCanvas();
            this.updateVisible();
        } else {
            int i;
            for(i = 0; i < size; ++i) {
                entry = (Element)this.entries.elementAt(i);
                if (entry.dirty) {
                    entry.flush();
                    // A flushed element stays dirty only if it is visible, so hidden elements are
                    // flushed once and then skipped by the draw pass.
                    entry.dirty = entry.visible;
                }
            }

            int visibleCount = this.entries.size();
            for(i = 0; i < visibleCount; ++i) {
                entry = (Element)this.entries.elementAt(i);
                if (entry.visible && entry.dirty) {
                    entry.draw();
                    entry.dirty = false;
                }
            }

        }
    }

    /**
     * Forces every visible element to repaint regardless of its dirty flag and leaves it clean;
     * hidden elements keep their flag.
     */
    protected final void updateVisible() {
        Element entry = null;
        int size = this.entries.size();

        for(int i = 0; i < size; ++i) {
            entry = (Element)this.entries.elementAt(i);
            if (entry.visible) {
                entry.markDirty();
                entry.draw();
                entry.dirty = false;
            }
        }

    }

    private static void pushId(int value) {
        idStack.push(new Integer(value));
    }

    private static int popId() {
        return (Integer)idStack.pop();
    }

    /**
     * Pushes the given value, then this screen's selected field, then switches to screen 3.
     * Because the stack is last-in first-out, restoreSelection reads selected back as the screen
     * index and the given value as the selection.
     */
    public final void queueSelection(int current) {
        pushId(current);
        pushId(this.selected);
        canvas.showScreen(3);
    }

    /**
     * Example: queueSelection(5) on a screen whose selected is 2 pushes 5 then 2; here prevIndex
     * becomes 2, screens[2].select(5) runs, and screen 2 is shown again.
     */
    public static void restoreSelection() {
        int prevIndex = popId();
        canvas.screens[prevIndex].select(popId());
        canvas.showScreen(prevIndex);
        canvas.dirty = true;
    }

    /**
     * Keeps the old current in previous and sets both pending and current to next; selecting the
     * same index twice makes previous equal current.
     */
    public final void select(int next) {
        this.previous = this.current;
        this.pending = next;
        this.current = next;
    }

    public void resume() {
        this.paused = false;
    }

    /**
     * Pause empties entries while resume only clears the flag, so after resuming the list stays
     * empty until elements are added again.
     */
    public void pause() {
        this.paused = true;
        this.entries.removeAllElements();
    }

    public abstract void refresh();

    public abstract void onEntryChanged(Element entry, int index);

    /**
     * Stores the prefix that loadPlayerAssets reads; clearImageCache runs after game.set and sizes
     * the frame cache from game.squadSize as it stands then.
     */
    public static void loadAssets(String prefix) throws IOException {
        dataPrefix = prefix;
        String dataPath = prefix + "_clubs.bin";
        game.set(dataPath, "en_RMF2010_INDIVIDUAL");
        loadPlayerAssets();
        clearImageCache();
    }

    /**
     * Fills asset slot 5 with meshes and slot 4 with sprites and records their frame sizes, which
     * buildScreen uses to centre portraits and place names. Reads dataPrefix, which only
     * loadAssets sets.
     */
    public static void loadPlayerAssets() throws IOException {
        Meshes.load(5, dataPrefix + "_ls.bin", 1.0F);
        Meshes.prepare();
        Meshes meshes = (Meshes)Model.assets[5];
        largeSpriteWidth = meshes.frameWidth;
        largeSpriteHeight = meshes.frameHeight;
        Sprites.load(4, dataPrefix + "_ss.bin");
        Sprites sprites = (Sprites)Model.assets[4];
        smallSpriteWidth = sprites.frameWidth;
        smallSpriteHeight = sprites.frameHeight;
    }

    /**
     * Clears the two asset slots loadPlayerAssets fills; the recorded sprite sizes keep their last
     * values.
     */
    public static void unloadAssets() {
        Model.assets[5] = null;
        Model.assets[4] = null;
    }

    /**
     * Draws pitch image 11 centred on x,y (anchor 3) and, for each of the eleven lineup slots, a
     * marker with the player's shirt number.
     */
    protected static void drawLineup(int x, int y, Graphics graphics, int[] indices) {
        resetClip(graphics);
        graphics.drawImage(getImage(11), x, y, 3);
        // computeLayout fills these 22 shorts as eleven x,y offset pairs, read in order below.
        short[] layout = new short[22];
        int count = game.userClub.formation;
        // The scale comes from the pitch image width: a 200-pixel-wide image gives 1.2. The
        // arrangement is picked by userClub.formation, the same value setupFormation preselects.
        Player.computeLayout(11, count, 3, layout, getImage(11).getWidth() * 0.006F);
        Image marker = getImage(12);
        int layoutIndex = 0;

        for(int i = 0; i < 11; ++i) {
            int drawX = x + layout[layoutIndex++];
            int drawY = y + layout[layoutIndex++];
            graphics.drawImage(marker, drawX, drawY, 3);
            int playerIndex = i;
            // indices maps a slot to a squad member; with null, slot i shows member i.
            if (indices != null) {
                playerIndex = indices[i];
            }

            Header header = game.userClub.getMember(playerIndex);
            byte[] text = stringToBytes("" + header.number);
            // The number is centred one pixel above the marker centre; resetClip afterwards
            // restores the full clip before the next marker.
            mainFont.drawWithImage(text, drawX, drawY - 1, 3, false, graphics, 1);
            resetClip(graphics);
        }

        canvas.dirty = true;
    }

    /**
     * The nine labels must follow the formation index order, because selected is taken straight
     * from userClub.formation, the value drawLineup passes to computeLayout.
     */
    protected final void setupFormation(int top, int column, int x, int y, int textWidth) {
        this.formation = new ScrollMenu(this, top, y, new byte[][]{stringToBytes("4-3-3"), stringToBytes("4-5-1"), stringToBytes("3-4-3"), stringToBytes("3-5-2"), stringToBytes("5-4-1"), stringToBytes("5-2-3"), stringToBytes("4-2-4"), stringToBytes("5-3-2"), stringToBytes("4-4-2")}, getImage(9));
        this.formation.columns = textWidth;
        this.formation.selected = game.userClub.formation;
        this.formation.layout(column, x, 3);
        this.formation.addArrows();
    }

    /**
     * labels, widths and aligns each hold seven entries, one per column; the second and third
     * columns are top-left aligned (20) and the rest top-right (24).
     */
    protected final void setupTable() {
        int[] rowStates = new int[game.squadSize];
        ReelView.fill(rowStates, 6, 0, 11);
        ReelView.fill(rowStates, 10, 11, game.squadSize);
        byte[][][] rows = game.buildRows(game.userClub, false, null);
        byte[][] labels = new byte[][]{getText(23), getText(24), getText(25), getText(26), getText(27), getText(28), getText(29)};
        int[] widths = new int[]{2, 6, 2, 2, 2, 2, 2};
        int[] aligns = new int[]{24, 20, 20, 24, 24, 24, 24};
        this.panel.load(rows, labels, widths, aligns, null, rowStates);
    }

    /**
     * Reallocates every particle array at 150 entries and the particle pool at 100, resets both
     * counts and replaces the node list, so nothing from an earlier session carries over. The
     * returned list has two front and four back layers.
     */
    public static EntityList createSession() {
        Particle.alive = new boolean[150];
        Particle.speeds = new float[150];
        Particle.xs = new float[150];
        Particle.ys = new float[150];
        Particle.zs = new float[150];
        Particle.vx = new float[150];
        Particle.vy = new float[150];
        Particle.vz = new float[150];
        Particle.life = new float[150];
        Particle.flags = new boolean[150];
        Particle.count = 0;
        Particle.pool = new Particle[100];
        Particle.poolCount = 0;
        ControlNode.allNodes = new Vector(150);
        EntityList list = new EntityList();
        list.addFrontListener(new EntityLayer(25, 0));
        list.addFrontListener(new EntityLayer(1, 1));
        list.addBackListener(new EntityLayer(1, 2));
        list.addBackListener(new EntityLayer(1, 3));
        list.addBackListener(new EntityLayer(1, 4));
        list.addBackListener(new EntityLayer(1, 5));
        return list;
    }

    public static ChaseCamera createCamera() {
        ChaseCamera camera = new ChaseCamera(ChaseCamera.cameras[0], ChaseCamera.transforms[0]);
        camera.setFieldOfView(13.0F, 32768.0F);
        return camera;
    }

    public static GameTimer createTimer() {
        return new GameTimer();
    }

    /**
     * Types 0 to 7 each build one panel and any other value returns null. Types 1 and 6 use the
     * sprite sizes recorded by loadPlayerAssets, so that must have run.
     */
    public static NinePatch buildScreen(int type) {
        switch (type) {
            case 0:
                return new NinePatch(199, 172, getText(5), 177, -1207957488, 536872976);
            case 1: {
                GameModel model = Player.model;
                GameScreen screen = model.screen;
                Player[] players = model.players;
                // Example: a 40x40 large sprite gives halves of 20, so the images centre at x 45
                // and 175 around y 72, names start at y 95 just below them, and the badge line
                // sits at 121.
                int halfWidth = largeSpriteWidth >> 1;
                int halfHeight = largeSpriteHeight >> 1;
                int nameY = 72 + halfHeight + 3;
                int leftX = 25 + halfWidth;
                int rightX = 195 - halfWidth;
                int badgeY = nameY + 26;
                NinePatch patch = new NinePatch(220, 163, model.layout.title, 160, -1207957488, 536872976);
                Painter painter = patch.surfaces[0].createPainter();
                drawDefaultGradient(painter, 98, 71, 24, 3);
                painter.resetAndSetClip(0, 0, 220, 163);
                painter.drawImage(screen.extraImages[0], leftX, 72, 3);
                painter.drawImage(screen.extraImages[1], rightX, 72, 3);
                // Once drawn, the images are cleared so the model stops referencing them after
                // this panel is built.
                screen.extraImages = null;
                secondFont.drawWithImage(players[0].team.nameBytes, leftX, nameY, 17, false, painter, 0);
                secondFont.drawWithImage(players[1].team.nameBytes, rightX, nameY, 17, false, painter, 0);
                byte[] badge = players[0].team.badge;
                byte[] badgeText = appendText(7, badge);
                mainFont.drawWithImage(badgeText, 110, badgeY, 17, false, painter, 0);
                return patch;
            }
            case 2:
                return buildTeamScreen(0);
            case 3:
                return buildTeamScreen(1);
            case 4:
                return buildPlayerScreen(0);
            case 5:
                return buildPlayerScreen(1);
            case 6: {
                GameModel model = Player.model;
                GameScreen screen = model.screen;
                Player[] players = model.players;
                int halfWidth = smallSpriteWidth >> 1;
                int leftX = 38 + halfWidth;
                int rightX = 163 - halfWidth;
                int halfHeight = smallSpriteHeight >> 1;
                int nameY = 60 + halfHeight + 6;
                NinePatch patch = new NinePatch(201, 120, getText(10), 160, -1207957488, 536872976);
                Painter painter = patch.surfaces[0].createPainter();
                byte[][] labels = screen.labelBytes;
                // The first label right-aligned at 93, the dash centred at 100 and the second
                // label left-aligned at 107 place the two values on either side of the dash.
                thirdFont.draw(labels[0], 93, 52, 24, true, painter);
                thirdFont.draw(stringToBytes("-"), 100, 52, 17, true, painter);
                thirdFont.draw(labels[1], 107, 52, 20, true, painter);
                painter.resetAndSetClip(0, 0, 201, 120);
                painter.drawImage(screen.playerIcons[0], leftX, 60, 3);
                painter.drawImage(screen.playerIcons[1], rightX, 60, 3);
                secondFont.drawWithImage(players[0].team.nameBytes, leftX, nameY, 17, false, painter, 0);
                secondFont.drawWithImage(players[1].team.nameBytes, rightX, nameY, 17, false, painter, 0);
                return patch;
            }
            case 7: {
                Image image = getImage(11);
                int width = image.getWidth();
                int height = image.getHeight();
                // Subtraction binds tighter than the shift, so this centres the 204x218 dialog:
                // with clipWidth 240, x is 18.
                int x = clipWidth - 204 >> 1;
                int y = clipHeight - 218 >> 1;
                // Sets the shared dialogY as a side effect; the inset rectangle is the size of
                // image 11, centred on screen x 151 and on dialogY, given relative to the dialog's
                // x.
                GameModel.dialogY = 124;
                return new NinePatch(x, y, 204, 218, getText(4), 156, -1207957488, 536872976, 151 - (width >> 1) - x, GameModel.dialogY - (height >> 1), width, height);
            }
            default:
                return null;
        }
    }

    /**
     * The left column lists player.count tokens, the right column the squad members from index 11
     * on, and the coach line is centred at the bottom.
     */
    private static NinePatch buildTeamScreen(int index) {
        GameModel model = Player.model;
        GameScreen screen = model.screen;
        Player player = model.players[index];
        Token[] tokens = player.tokens;
        byte[] name = player.team.nameBytes;
        NinePatch patch = new NinePatch(211, 192, name, 144, -1207957488, 536872976);
        Painter painter = patch.surfaces[0].createPainter();
        painter.resetAndSetClip(0, 0, 211, 192);
        painter.drawImage(screen.playerIcons[index], 24, 21, 3);
        int y = 43;

        // y advances by 11 in the loop header while i advances in the body, so each token takes
        // one 11-pixel row from y 43, number right-aligned at 45 and name left-aligned at 54.
        for(int i = 0; i < player.count; y += 11) {
            Token token = tokens[i];
            int number = token.header.number;
            byte[] text = stringToBytes("" + number);
            mainFont.drawWithImage(text, 45, y, 24, false, painter, 0);
            name = token.header.name;
            mainFont.draw(name, 54, y, 20, false, painter);
            ++i;
        }

        byte[] title = getText(37);
        mainFont.drawWithImage(title, 122, 43, 20, false, painter, 0);
        y = 65;
        int memberCount = player.team.lineUp.length;
        // Caps the right column at index 19: a 25-member lineUp still lists only members 11 to 19,
        // nine rows.
        int max = Math.min(memberCount, 20);

        for(int i = 11; i < max; y += 11) {
            Header member = player.team.getMember(i);
            byte[] text = stringToBytes("" + member.number);
            mainFont.draw(text, 133, y, 24, false, painter);
            text = member.name;
            mainFont.draw(text, 142, y, 20, false, painter);
            ++i;
        }

        byte[] footer = player.team.coach;
        footer = appendText(38, footer);
        mainFont.draw(footer, 105, 169, 17, false, painter);
        return patch;
    }

    /**
     * Lists up to ten entries from pageData, then five statistic lines; the panel grows 11 pixels
     * for each row of entries.
     */
    private static NinePatch buildPlayerScreen(int index) {
        GameModel model = Player.model;
        GameScreen screen = model.screen;
        Player player = model.players[index];
        ObjectRegistry registry = player.registry;
        byte[] label = screen.labelBytes[index];
        byte[][] pages = screen.pageData[index];
        // goalList holds three items per entry, so 21 items give count 7; above five, entries pair
        // up in two columns, so 7 gives (7+1)>>1 = 4 rows and a height of 204.
        int count = Math.min(registry.goalList.size() / 3, 10);
        int rows;
        if (count > 5) {
            rows = count + 1 >> 1;
        } else {
            rows = count;
        }

        int height = 160 + rows * 11;
        NinePatch patch = new NinePatch(206, height, getText(9), 144, -1207957488, 536872976);
        Painter painter = patch.surfaces[0].createPainter();
        painter.resetAndSetClip(0, 0, 206, height);
        painter.drawImage(screen.playerIcons[index], 28, 45, 3);
        thirdFont.drawWithImage(player.team.nameBytes, 103, 38, 17, false, painter, 0);
        secondFont.drawWithImage(appendText(39, label), 40, 61, 20, false, painter, 0);
        int y = 75;
        // With no entries the statistics start at y 75; otherwise the first entry sits at 79 and
        // the statistics begin 15 below the last entry row.
        if (count > 0) {
            y = 68;
            if (count > 5) {
                int x = 19;

                // two columns: even entries start a new row, odd entries go to the right column
                for(int i = 0; i < count; ++i) {
                    if ((i & 1) == 0) {
                        y += 11;
                        x = 19;
                    } else {
                        x += 93;
                    }

                    mainFont.drawWithImage(pages[i], x, y, 20, false, painter, 0);
                }
            } else {
                for(int i = 0; i < count; ++i) {
                    mainFont.drawWithImage(pages[i], 54, y += 11, 20, false, painter, 0);
                }
            }

            y += 15;
        }

        byte[] value = stringToBytes("" + registry.shots);
        secondFont.drawWithImage(appendText(43, value), 40, y, 20, false, painter, 0);
        y += 14;
        value = stringToBytes("" + registry.onTarget);
        secondFont.drawWithImage(appendText(40, value), 40, y, 20, false, painter, 0);
        y += 14;
        value = stringToBytes("" + registry.fouls);
        secondFont.drawWithImage(appendText(44, value), 40, y, 20, false, painter, 0);
        y += 14;
        value = stringToBytes("" + registry.corners);
        secondFont.drawWithImage(appendText(41, value), 40, y, 20, false, painter, 0);
        // The last line sums passes and long balls and is drawn 14 below the corners line without
        // moving y.
        value = stringToBytes("" + (registry.passes + registry.longBalls));
        secondFont.drawWithImage(appendText(42, value), 40, y + 14, 20, false, painter, 0);
        return patch;
    }

    /**
     * Builds a fresh array on each call, so a caller may change it; sections outside 0 to 5 give
     * null.
     */
    public static short[] getLayout(int section) {
        switch (section) {
            case 0:
                return new short[]{1, 126, 0, 2, 3, 1, 127, 3, 0, 0, 1, 128, 3, 0, 1, 1, 129, 3, 0, 0, 1, 130, 3, 0, 1, 1, 131, 3, 0, 0, 1, 132, 3, 0, 1, 1, 133, 3, 0, 0, 1, 134, 3, 0, 1, 1, 135, 1, 136, 1, 137, 3, 0, 0, 1, 138, 3, 0, 1, 1, 139, 1, 140, 3, 0, 0, 1, 141, 3, 0, 1, 1, 142, 3, 0, 0, 1, 143, 3, 0, 1, 1, 144, 1, 145, 1, 146, 3, 0, 0, 1, 147, 3, 0, 1, 1, 148, 3, 0, 0, 1, 149, 3, 0, 1, 1, 150, 1, 151, 1, 152, 1, 153, 1, 154, 1, 155, 3, 0, 0, 1, 156, 1, 157};
            case 1:
                return new short[]{0, 1, 1, 182, 0, 0, 3, 1, 183, 3, 0, 1, 1, 184, 0, 0, 3, 1, 185, 3, 0, 1, 1, 186, 3, 1, 0, 0, 0, 3, 1, 187, 3, 0, 1, 1, 38, 0, 0, 3, 1, 188, 3, 0, 1, 1, 39, 0, 0, 3, 1, 189, 3, 0, 1, 1, 40, 0, 0, 3, 1, 190, 3, 0, 1, 1, 1, 0, 0, 3, 1, 192, 3, 0, 1, 1, 2, 0, 0, 3, 1, 193, 3, 0, 1, 1, 42, 0, 0, 3, 1, 194, 3, 0, 1, 1, 35, 0, 0, 3, 1, 195};
            case 2:
                return new short[]{0, 1, 1, 184, 0, 0, 3, 1, 185, 3, 0, 1, 1, 196, 3, 1, 47, 0, 0, 3, 1, 197, 3, 0, 1, 1, 44, 0, 0, 3, 1, 198, 3, 0, 1, 1, 45, 0, 0, 3, 1, 199, 3, 0, 1, 1, 1, 0, 0, 3, 1, 192, 3, 0, 1, 1, 2, 0, 0, 3, 1, 193};
            case 3:
                return new short[]{0, 0, 1, 161, 3, 2, 13, 3, 1, 162, 3, 1, 163, 3, 1, 164, 3, 1, 165, 3, 1, 166};
            case 4:
                return new short[]{0, 0, 1, 167, 3, 2, 13, 3, 1, 162, 3, 1, 163, 3, 1, 164, 3, 1, 165, 3, 1, 166};
            case 5:
                return new short[]{1, 168, 3, 2, 14, 0, 1, 3, 1, 69};
            default:
                return null;
        }
    }

    /**
     * Drops the old array and collects before allocating, so the old images can be reclaimed
     * first; game must be set because the size is game.squadSize.
     */
    public static void clearImageCache() {
        frames = null;
        System.gc();
        if (frames == null) {
            frames = new Image[game.squadSize];
        }

    }

    public static void releaseImages() {
        frames = null;
        System.gc();
    }

    /**
     * On a miss the slot loaded last is cleared first; if loading fails the slot stays null and
     * null is returned.
     */
    private static Image loadFrame(int index) {
        if (frames[index] == null) {
            // only one frame is kept in memory at a time
            int previous = loadedIndex;
            frames[previous] = null;
            System.gc();

            try {
                frames[index] = createImage("f" + index + ".png");
            } catch (Exception ignored) {
            }
        }

        // Updated on hits too, so the slot cleared on the next miss is always the one returned
        // last.
        loadedIndex = index;
        return frames[index];
    }

    /**
     * target is either a Graphics or a Painter; either way the clip is narrowed to the frame's
     * bounds, the frame is drawn top-left (anchor 20) at x,y and the canvas is flagged dirty.
     */
    public static void drawFrame(int index, int x, int y, Object target) {
        Image frame = loadFrame(index);
        int w = frame.getWidth();
        int h = frame.getHeight();
        if (target instanceof Graphics) {
            Graphics graphics = (Graphics)target;
            graphics.setClip(x, y, w, h);
            graphics.drawImage(frame, x, y, 20);
        } else {
            Painter painter = (Painter)target;
            painter.resetAndSetClip(x, y, w, h);
            painter.drawImage(frame, x, y, 20);
        }

        canvas.dirty = true;
    }

    /**
     * Draws into the offscreen background, 7 pixels inside the area's top-left corner.
     */
    public final void drawAt(int index) {
        drawFrame(index, this.originX + 7, this.originY + 7, canvasGraphics);
    }
}
