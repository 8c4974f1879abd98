/*
 * Runs a tile-scrolling shooter on a FullCanvas. One canvas serves the logo, menu, settings, help,
 * about, story dialog, play and end screens, and the static screen value picks which one paint
 * draws and keyPressed handles. A background thread, started on the first logo paint, calls
 * repaint every 50 ms, and each paint both advances and draws the game, so frame is the shared
 * clock for animation, firing and enemy updates. During play, updatePlayer draws the map first,
 * which refreshes the screen positions of blocking tiles in hitBlocks, and the player, enemy and
 * bullet steps then test against those positions in the same frame. loadLevel rebuilds the map,
 * enemies and bullets for a level, and the level reached is kept in a record store so the menu can
 * load it again.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Supplies the map grid and its sizes, the tile images, music control and quit. loadAssets
     * reads the map sizes from it, so the constructor sets it before that call.
     */
    KILLER game;
    Player2 player;
    /**
     * Enemies of the current level. Indices 0 to enemyTotal - 1 - enemyBatch are the lower group,
     * which respawns, and the last enemyBatch entries are the final batch, whose deaths end the
     * level. loadLevel sets it to null so that createEnemies builds a fresh array.
     */
    Enemy[] enemies = null;
    /**
     * Pool of bullets that drawBullets reuses in turn. The hit loop in updateEnemies reads exactly
     * ten of them.
     */
    Projectile[] bullets = null;
    /**
     * Only the first hitCount entries are valid. drawMap rewrites them each frame with the
     * positions of blocking tiles as drawn on screen, so they are screen coordinates, not map
     * cells.
     */
    Item[] hitBlocks = null; // 阻挡瓦片位置
    /**
     * Seven pickups, with ids 1 to 7 at indices 0 to 6. useItem gives index 1 an area effect.
     */
    Item[] items = null;

    Image[][] playerFrames = null;
    Image[][] lowEnemyFrames = null;
    Image[][] highEnemyFrames = null;

    Image buffer = null;
    /**
     * Index into items of the pickup that useItem draws each play frame. At -1 no pickup is drawn.
     */
    int selectedItem = -1;

    /**
     * Keeps run looping. loadAssets sets it to true.
     */
    static boolean running = false;
    /**
     * Screen codes used by paint and keyPressed: 0 logo, 8 menu, 2 settings, 3 help, 4 about, 6 a
     * level (dialog, play or cleared) and 9 end of game.
     */
    static int screen;
    /**
     * Shared frame counter. It starts at -10, so the first logo paint raises it to -9, the value
     * at which paint starts the repaint thread. paint sets it back to 0 after 310.
     */
    static short frame = -10;

    /**
     * The screen is 176 by 208. viewW and viewH take two tiles off each, giving 144 and 176, and
     * bound where the player may walk before the map scrolls. sourceW and sourceH hold the map's
     * size in pixels.
     */
    static int screenW, screenH, viewW, viewH, sourceW, sourceH;
    // 地图最大行列、屏幕可视瓦片数、瓦片尺寸
    static int maxCol, maxRow, viewCols, viewRows, tileW, tileH;
    /**
     * viewX and viewY are the map column and row drawn at the left and top edges. scrollDX and
     * scrollDY are the pixel offset inside the current tile step. lastKey is the held key that
     * updatePlayer polls, and keyReleased sets it to -100.
     */
    int viewX, viewY, scrollDX, scrollDY, lastKey;
    /**
     * Set by setSpawnParams. enemyTotal is the array size, lowerEnemyType the lower group's type,
     * enemyBatch the final batch size and finalEnemyType its type. remaining counts lower-group
     * kills still needed before that group respawns.
     */
    static int enemyTotal, lowerEnemyType, enemyBatch, finalEnemyType, remaining;
    /**
     * Current level, starting at 1. saveData stores this value and loadData restores it.
     */
    int level = 1;
    /**
     * Labels shown by drawMenu for menuIndex 0 to 6: continue, new game, load, settings, help,
     * about and quit.
     */
    static String[] menuLabels;

    /**
     * Selected menu entry, from 0 to 6. Index 0 (continue) can only be reached while menuState is
     * not -1.
     */
    static int menuIndex;
    /**
     * -1 while there is no game to continue. Pausing with key -7 sets it to 8, and winning level 8
     * sets it back to -1.
     */
    static int menuState;
    static Image logoImage = null;
    /**
     * Logo pieces drawn by drawLogo at fixed offsets. keyPressed drops this array and logoImage
     * once the menu opens.
     */
    static Image[] logoFrames = new Image[8];
    static Image menuBackground = null;
    static Image arrowLeft = null;
    static Image arrowRight = null;
    /**
     * Cloud images that drawMenu moves across the menu background.
     */
    static Image[] menuFrames = new Image[4];
    static Image groundImage;

    /**
     * Pixel shift added to every enemy in updateEnemies while the view scrolls. keyReleased clears
     * both.
     */
    int enemyShiftX, enemyShiftY;
    Thread thread;
    /**
     * lastTypeIdx is the last index of tileTypes. hitCount is how many hitBlocks entries the last
     * drawMap filled.
     */
    int lastTypeIdx, hitCount;
    /**
     * Loaded by keyPressed when the logo is left. Each entry is picked by the raw tile byte in
     * mapData, so drawMap needs it before any level can be drawn.
     */
    Image[] tileImages; // 瓦片图片数组
    /**
     * drawMap reads it as [column][row].
     */
    byte[][] mapData; // 地图数据数组
    /**
     * A map cell whose byte equals any entry here is treated as blocking.
     */
    byte[] tileTypes; // 阻挡瓦片类型数组
    /**
     * True while the level is being played. It turns false once the final batch is cleared and
     * stays so until loadLevel starts a level: the next one on -6, or one chosen from the menu.
     */
    private boolean levelActive;
    /**
     * Pixel position given to the selected pickup. updatePlayer shifts it 4 px with every scroll
     * step, so the pickup stays put against the map.
     */
    int itemX, itemY;
    /**
     * Key 5 toggles it on the settings screen. Music only starts or stops when that screen is left
     * with -6.
     */
    boolean soundOn;
    /**
     * bulletIdx is the pool slot tried at the next launch, and fireRate is the number of frames
     * between launches.
     */
    int bulletIdx, fireRate;
    /**
     * Set when the player's energy runs out, which makes paint stop drawing bullets. A new game
     * and a load clear it.
     */
    boolean gameOver;
    /**
     * Counts drawTransition calls.
     */
    int transitionTick;
    /**
     * Edge of the wipe blocks in pixels, from 0 to 16. While it is above 0 on an active level,
     * paint shows the dialog or its exit wipe instead of play. The level-clear wipe grows it back
     * to 16.
     */
    int transitionSize = 16;// 屏幕切换时间
    /**
     * Page of the current level's story dialog, starting at 1.
     */
    int dialogStep = 1;
    /**
     * True while dialog pages show. keyPressed sets it false after the last page, which starts the
     * wipe that uncovers the map.
     */
    boolean transitionIn = true;

    /**
     * Errors from loading assets are printed and swallowed. A missing image therefore still leaves
     * a canvas, but loadAssets stops there and every field it would have set later keeps its
     * default.
     */
    public GameCanvas(KILLER game) {
        this.game = game;
        try {
            // 加载logo和其他界面元素
            loadAssets();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the logo and menu images, fixes the screen and tile geometry, and creates the player
     * and the seven pickups. It creates the repaint thread without starting it; paint starts it on
     * the first logo frame. The map size read here is read again by loadMap for each level.
     */
    private void loadAssets() throws Exception {
        // Load logo and menu images
        logoImage = loadImage("logo.png");
        logoFrames[0] = loadImage("logo/bazi_1.png");
        logoFrames[1] = loadImage("logo/bazi_2.png");
        logoFrames[2] = loadImage("logo/xx.png");
        logoFrames[3] = loadImage("logo/zi_1.png");
        logoFrames[4] = loadImage("logo/zi_2.png");
        logoFrames[5] = loadImage("logo/zi_3.png");
        logoFrames[6] = loadImage("logo/zi_4.png");
        logoFrames[7] = loadImage("logo/zi_5.png");
        menuBackground = loadImage("menu/beijing.png");
        menuFrames[0] = loadImage("menu/YUN_1.png");
        menuFrames[1] = loadImage("menu/YUN_2.png");
        menuFrames[2] = loadImage("menu/YUN_3.png");
        menuFrames[3] = loadImage("menu/YUN_4.png");
        arrowLeft = loadImage("menu/rb_left.png");
        arrowRight = loadImage("menu/rb_right.png");
        groundImage = loadImage("good/xuecao22.png");

        // Tiles are 16 by 16. With the fixed 176 by 208 screen this gives 11 visible columns and
        // 13 visible rows.
        tileW = tileH = 16;
        screenH = 208; // 208
        screenW = 176; // 176
        // Two tiles come off each dimension: 176 - 32 = 144 and 208 - 32 = 176.
        viewW = screenW - (tileW * 2);
        viewH = screenH - (tileH * 2);
        sourceW = game.mapPixelWidth;
        sourceH = game.mapPixelHeight;

        // drawMap indexes mapData as [column][row], so the column limit comes from
        // game.mapWidth and the row limit from game.mapHeight.
        maxCol = game.mapWidth - 2;
        maxRow = game.mapHeight - 2;
        // 176 / 16 = 11 and 208 / 16 = 13. drawMap draws one extra column and row to cover the
        // scroll offset.
        viewCols = screenW / tileW;
        viewRows = screenH / tileH;

        menuLabels = new String[] {
            "继续游戏", "新游戏", "读取", "设置", "帮助", "关于", "退出"
        };
        // The menu starts on new game because continue is skipped while menuState is -1.
        menuIndex = 1;
        menuState = -1;
        screen = 0;

        this.player = new Player2(this);

        items = new Item[7];
        items[0] = new Item(1, "baozhadan.png", this);
        items[1] = new Item(2, "booooom.png", this);
        items[2] = new Item(3, "chuanjiadan.png", this);
        items[3] = new Item(4, "l_xbao.png", this);
        items[4] = new Item(5, "M4.png", this);
        items[5] = new Item(6, "m_xbao.png", this);
        items[6] = new Item(7, "s_xbao.png", this);

        levelActive = true;
        // Created here but started only by paint, once frame reaches -9.
        thread = new Thread(this);
        running = true;
    }

    /**
     * Rebuilds everything for level lvl, in an order that matters. loadMap must come first because
     * it sets the maxCol and maxRow that centerView clamps to. setSpawnParams must run before the
     * three enemy steps, which read its statics. enemies is nulled first because createEnemies
     * only allocates when it is null.
     */
    private void loadLevel(int lvl) {
        this.enemies = null;
        lowEnemyFrames = null;
        highEnemyFrames = null;
        // Enemy count is lvl * divisor, where divisor is 10 for levels 1-2, 6 for 3-5 and 5 from 6
        // on. Level 1 gives 10 enemies, 5 of type 1 and a final batch of 5 of type 10. Level 3
        // gives 18 and 9, level 8 gives 40 and 20.
        int divisor = 10;
        if (lvl >= 3 && lvl < 6) {
            divisor = 6;
        }
        if (lvl >= 6) {
            divisor = 5;
        }
        // Asks for a collection after the old enemy arrays are dropped and before the next map is
        // loaded.
        System.gc();
        loadMap(lvl);
        setSpawnParams(lvl * divisor, lvl, lvl * divisor / 2, lvl + 9); // 设置敌人数量
        createEnemies(enemyBatch, lowerEnemyType); // 创建敌人数组
        spawnEnemies(finalEnemyType); // 生成最后一批敌人
        respawnEnemies(lowerEnemyType); // 重置其余敌人
        startGame(0, 0, lvl); // 开始游戏（0，0）
        levelActive = true;
        initBullets(10); // 子弹初始化
        fireRate = 5; // 射速 固定为 5
    }

    /**
     * Clamps the start tile from above only, so at least viewCols + 2 tiles of map stay right of
     * and below it. It then puts the player at (40, 72), from 176 / 2 - 48 and 208 / 2 - 32.
     */
    private void centerView(int x, int y) {
        if (x > maxCol - viewCols - 2) {
            x = maxCol - viewCols - 2;
        }
        if (y > maxRow - viewRows - 2) {
            y = maxRow - viewRows - 2;
        }
        player.setPosX(screenW / 2 - 48); // 配置角色位置 X Y
        player.setPosY(screenH / 2 - 32);
        viewX = x; // 视口起始瓦片
        viewY = y;
    }

    /**
     * Picks the map file by level % 9, with 0 mapped to 1: level 3 loads 3.index and level 9 loads
     * 1.index. After the grid loads, it takes the grid, the blocking tile types and the new map
     * limits from the game.
     */
    private void loadMap(int level) {
        int levelIdx = (level % 9 == 0) ? 1 : level % 9;
        game.loadGrid(tileW, tileH, levelIdx + ".index");
        mapData = game.map;
        game.countMatches();
        lastTypeIdx = game.specialTypes.length - 1;
        tileTypes = game.specialTypes;
        maxCol = game.mapWidth - 2;
        maxRow = game.mapHeight - 2;
        // One slot per cell that drawMap visits: (1 + 208 / 16) * (1 + 176 / 16) = 14 * 12 = 168.
        hitBlocks = new Item[(1 + (screenH / tileH)) * (1 + (screenW / tileW))];
        // The slots are created once per level. drawMap then only moves these objects.
        for (int i = hitBlocks.length - 1; i >= 0; i--) {
            hitBlocks[i] = new Item();
        }
    }

    // 绘制地图
    private void drawMap(Graphics g, int tileW, int tileH, int viewStartX, int viewStartY, int scrollDX, int scrollDY) {
        // Draws viewCols + 1 by viewRows + 1 tiles from the start tile. A tile's x works out to (i
        // - viewStartX) * tileW + scrollDX - tileW / 2, so with no scroll the first column sits 8
        // px past the left edge. For example, with viewStartX 3 and scrollDX 4, column 3 is drawn
        // at -4 and column 4 at 12. Rows follow the same rule with scrollDY.
        int idx = 0;
        int endX = viewStartX + viewCols + 1;
        int endY = viewStartY + viewRows + 1;
        int offsetX = tileW * viewStartX - scrollDX + tileW / 2;
        int offsetY = tileH * viewStartY - scrollDY + tileH / 2;
        for (int i = viewStartX; i < endX; i++) {
            int drawX = i * tileW - offsetX;
            for (int j = viewStartY; j < endY; j++) {
                int drawY = j * tileH - offsetY;
                g.drawImage(tileImages[mapData[i][j]], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                // Each blocking cell gets the next hitBlocks slot, once for every tileTypes entry
                // equal to its byte. The final count becomes hitCount.
                for (int k = lastTypeIdx; k >= 0; k--) {
                    if (mapData[i][j] == tileTypes[k]) {
                        hitBlocks[idx].setPosX(drawX);
                        hitBlocks[idx].setPosY(drawY);
                        idx++;
                    }
                }
            }
        }
        hitCount = idx;
    }

    /**
     * Stores the four spawn values in statics that createEnemies, spawnEnemies, respawnEnemies and
     * updateEnemies read.
     */
    private static void setSpawnParams(int total, int lowerType, int batch,
            int finalType) {
        enemyTotal = total;
        lowerEnemyType = lowerType;
        enemyBatch = batch;
        finalEnemyType = finalType;
    }

    /**
     * Sets the view to the given start tile and revives the player before setting its energy.
     */
    private void startGame(int startX, int startY, int level) {
        centerView(startX, startY); // 游戏整体内容偏移
        player.setAlive(true);
        // Damage is subtracted from the player's energy, and 0 or less ends play. Level 1 gives
        // 100 + 2 + 10 = 112, and level 8 gives 800 + 128 + 80 = 1008.
        player.energy = 100 * level + level * level * 2 + level * 10;// 主角生命值
    }

    /**
     * Allocates enemyTotal slots and fills only the lower group, indices 0 to enemyTotal - 1 -
     * batch, with enemies of the given type. The final batch slots stay null until spawnEnemies
     * fills them. Nothing happens if the array already exists. Level 1 gives ten slots, with
     * indices 0 to 4 set to type 1.
     */
    private void createEnemies(int batch, int type) {
        if (this.enemies == null) {
            this.enemies = new Enemy[enemyTotal];
            for (int i = this.enemies.length - 1 - batch; i >= 0; i--) {
                this.enemies[i] = new Enemy(this.player, this, type);
            }
        }
    }

    /**
     * Creates new enemies in the last enemyBatch slots, placed off screen and given ticks of i *
     * 40 so they start at different times. Level 1 fills indices 5 to 9, and index 5 lands at (176
     * + 50, 208 + 50) = (226, 258) with tick 200.
     */
    private void spawnEnemies(int type) {// 生成最后一批敌人
        for (int i = this.enemies.length - enemyBatch; i < this.enemies.length; i++) {
            this.enemies[i] = new Enemy(this.player, this, type);
            if (i < this.enemies.length / 2) {
                this.enemies[i].setPosX(-10);
                this.enemies[i].setPosY(-i * 10);
                this.enemies[i].setTick(i * 40);
            } else {
                this.enemies[i].setPosX(screenW + i * 10);
                this.enemies[i].setPosY(screenH + i * 10);
                this.enemies[i].setTick(i * 40);
            }
            this.enemies[i].setAlive(true);
            // In integer math, level * level / 2 is 0 at level 1. With type = finalEnemyType = lvl
            // + 9, level 1 gives energy 0 + 5 * 30 = 150 and damage 0 + 5 * 2 = 10. Level 2 gives
            // 46 + 180 = 226 and 12 + 12 = 24. damage is the energy the enemy takes from the
            // player on contact.
            this.enemies[i].energy = level * level / 2 * 23 + (type - 5) * 30;
            this.enemies[i].damage = level * level / 2 * 6 + (type - 5) * 2;
        }
    }

    /**
     * Replaces the whole pool. loadLevel passes 10, the count the hit loop in updateEnemies reads.
     */
    void initBullets(int num) {
        bullets = new Projectile[num];
        fillBullets();
    }

    /**
     * Binds each bullet to the player and sets it to type 1. updateEnemies sets a bullet of any
     * type except 2 exploding when it hits.
     */
    private void fillBullets() {
        for (int i = this.bullets.length - 1; i >= 0; i--) {
            this.bullets[i] = new Projectile(this.player);
            this.bullets[i].setType(1);
        }
    }

    /**
     * Resets the lower group in place, without creating objects. It moves them off screen,
     * restarts their ticks at i * 10, revives them, clears exploding and restores energy and
     * damage. It then sets remaining to the group's size. Level 1 resets indices 0 to 4, puts
     * index 4 at (-22, -10) with tick 40, and sets remaining to 5. updateEnemy calls this again
     * whenever remaining reaches 0, so the lower group keeps returning until the final batch is
     * cleared.
     */
    private void respawnEnemies(int type) {// 重置其余敌人
        for (int i = this.enemies.length - 1 - enemyBatch; i >= 0; i--) {
            if (i < this.enemies.length / 2) {
                this.enemies[i].setPosX(-10 - i * 3);
                this.enemies[i].setPosY(-10);
                this.enemies[i].setTick(i * 10);
            } else {
                this.enemies[i].setPosX(screenW - i * 5);
                this.enemies[i].setPosY(screenH + i * 5);
                this.enemies[i].setTick(i * 10);
            }
            this.enemies[i].setAlive(true);
            this.enemies[i].setExploding(false);
            // type is lowerEnemyType, which equals the level. Level 1 gives energy 0 + 15 = 15 and
            // damage 0 + 2 = 2.
            this.enemies[i].energy = level * level / 2 * 20 + type * 15;
            this.enemies[i].damage = level * level / 2 * 3 + type * 2;
        }
        remaining = enemyTotal - enemyBatch;
    }

    /**
     * Draws the current screen and, on screen 6, also runs the game step. An active level shows
     * the dialog or its wipe while transitionSize is above 0 and plays once it reaches 0. A level
     * that is no longer active shows the level-clear view. The frame checks at the end run for
     * every screen.
     */
    protected void paint(Graphics g) {
        if (screen == 0) {
            drawLogo(g);
        } else if (screen == 8) {
            drawMenu(g);
        } else if (screen == 4) {
            drawContact(g);
        } else if (screen == 3) {
            drawHelp(g);
        } else if (screen == 2) {
            drawSettings(g);
        } else if (screen != 1) {
            if (screen == 6 && levelActive) {
                if (this.transitionSize > 0) {
                    // The map and player are drawn first, so the exit wipe in drawTransition
                    // reveals them as its squares shrink.
                    updatePlayer(g);
                    drawTransition(g, 2, level);
                    g.setColor(255);
                    g.drawString("按5键", screenW / 2, screenH - 15, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    // frame only advances here during play, so firing, enemy updates and the wrap
                    // at 310 wait while the dialog shows.
                    frame++;
                    // This order lets each later step use the hitBlocks that drawMap just filled
                    // inside updatePlayer.
                    updatePlayer(g);
                    updateEnemies(g);
                    if (!gameOver) {
                        drawBullets(g);
                    }
                    useItem(g, selectedItem);
                    // The energy text is drawn four times in black at 1 to 2 px offsets and then
                    // in white on top, which outlines it.
                    g.setColor(0, 0, 0);
                    g.drawString("能量: " + player.energy, 50 + 1, 12 + 1, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawString("能量: " + player.energy, 50 - 1, 12 + 1, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawString("能量: " + player.energy, 50, 12 + 2, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawString("能量: " + player.energy, 50, 12, Graphics.BOTTOM | Graphics.HCENTER);
                    g.setColor(255, 255, 255);
                    g.drawString("能量: " + player.energy, 50, 12 + 1, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawString("任务: " + level, 130, 12 + 1, Graphics.BOTTOM | Graphics.HCENTER);
                }
            } else {
                // Level cleared. The mode 1 wipe grows transitionSize back to 16 and sets
                // transitionIn, so the next level's dialog shows once -6 loads that level.
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                drawTransition(g, 1, level);
                g.setColor(255, 0, 0);
                g.drawString("过关", screenW / 2, screenH / 2, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("继续", 13, screenH - 8, Graphics.BOTTOM | Graphics.HCENTER);
                System.gc();
            }
        }
        // End screen. Level 8 with the player alive shows the win text and sets menuState back to
        // -1, which hides continue. Otherwise the game-over text shows. frame advances here, and
        // the next multiple of 50 returns to the menu.
        if (screen == 9) {
            frame++;
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            drawTransition(g, 1, level);
            g.setColor(255, 0, 0);
            if (level == 8 && player.isAlive()) {
                menuState = -1;
                g.drawString("恭喜您，完成任务", screenW / 2, screenH / 2, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                g.drawString("游戏结束", screenW / 2, screenH / 2, Graphics.BOTTOM | Graphics.HCENTER);
            }
            System.gc();
            if (frame % 50 == 0) {
                screen = 8;
            }
        }
        // The first logo paint raises frame from -10 to -9, so the repaint thread is started here.
        if (frame == -9) {
            thread.start();
        }
        // 310 is a multiple of 5 and of 10. Frames 310 and 5 are five frames apart across the
        // wrap, so firing and enemy updates keep their rhythm.
        if (frame == 310) {
            frame = 0;
        }
    }

    /**
     * Draws the pickup at index type if type is 0 to 6 and that pickup is alive. Touching any
     * pickup sets it exploding. Pickup 1 also takes 1000 energy from every enemy it touches at
     * that moment. The touch tests run before the pickup is moved to itemX, itemY, so they use the
     * position from the previous frame.
     */
    private void useItem(
            Graphics g,
            int type) {
        if (type < 7 && type > -1 && this.items[type].isAlive()) {
            if (type == 1) {
                if (this.items[type].checkCollision(this.player)) {
                    this.items[type].setExploding(true);
                    for (int i = this.enemies.length - 1; i >= 0; i--) {
                        if (this.items[type].checkCollision(this.enemies[i])) {
                            this.enemies[i].energy -= 1000;
                        }
                    }
                }
            } else if (this.items[type].checkCollision(this.player)) {
                this.items[type].setExploding(true);
            }
            this.items[type].setPosX(this.itemX);
            this.items[type].setPosY(this.itemY);
            this.items[type].drawAndApply(g);
        }
    }

    /**
     * Stores the key in lastKey, which updatePlayer polls every play frame for held movement. Per
     * screen, the rest of the method handles one-shot actions.
     */
    protected void keyPressed(int keyCode) {
        this.lastKey = keyCode;
        if (screen == 0) {
            // Keys are ignored until the logo animation passes frame 90. Because drawLogo wraps
            // frame from 123 to 15, there is a dead stretch each loop. Leaving frees the logo
            // images, loads the tile images and resets frame.
            if (frame > 90) {
                frame = 0;
                logoImage = null;
                logoFrames = null;
                this.tileImages = this.game.loadImages("res._");
                screen = 8;
            }
        } else if (screen == 8) {
            handleMenuKey(this.lastKey);
        } else if (screen == 4 || screen == 3) {
            // Help and about both return to the menu on key 5 or -6.
            if (keyCode == KEY_NUM5 || keyCode == -6) {
                screen = 8;
            }
        } else if (screen == 2) {
            // Key 5 only flips the setting. Leaving with -6 is what starts or stops the music to
            // match it.
            if (keyCode == KEY_NUM5) {
                if (soundOn) {
                    soundOn = false;
                } else {
                    soundOn = true;
                }
            } else if (keyCode == -6) {
                if (this.soundOn) {
                    this.game.startMusic();
                } else {
                    this.game.stopMusic();
                }
                screen = 8;
            }
        } else if (screen == 6) {
            // -7 returns to the menu with the level kept in memory. menuState 8 makes continue, at
            // index 0, reachable, and selecting it resumes play without reloading.
            if (keyCode == -7) {
                menuState = 8;
                menuIndex = 0;
                screen = 8;
            }
            // -6 only acts once the level is cleared. It loads the next level, hides every pickup
            // and saves the new level number, so a later load from the menu resumes at the start
            // of this level.
            if (keyCode == -6 && !levelActive) {
                level++;
                loadLevel(level);
                levelActive = true;
                for (int j = this.items.length - 1; j >= 0; j--) {
                    this.items[j].setAlive(false);
                }
                saveData();
            }
            // Advances the story dialog. The end value for each level is one past its last page in
            // drawTransition: levels 1 to 8 have 4, 6, 7, 4, 7, 3, 5 and 2 pages. Adding or
            // removing a page means changing the matching number here.
            if ((keyCode == KEY_NUM5 || keyCode == -5) && this.transitionSize > 0 && levelActive) {// 剧情
                dialogStep++;
                if (dialogStep == 5 && level == 1) {
                    transitionIn = false;
                    dialogStep = 1;
                }
                if (dialogStep == 7 && level == 2) {
                    transitionIn = false;
                    dialogStep = 1;
                }
                if (dialogStep == 8 && level == 3) {
                    transitionIn = false;
                    dialogStep = 1;
                }
                if (dialogStep == 5 && level == 4) {
                    transitionIn = false;
                    dialogStep = 1;
                }
                if (dialogStep == 8 && level == 5) {
                    transitionIn = false;
                    dialogStep = 1;
                }
                if (dialogStep == 4 && level == 6) {
                    transitionIn = false;
                    dialogStep = 1;
                }
                if (dialogStep == 6 && level == 7) {
                    transitionIn = false;
                    dialogStep = 1;
                }
                if (dialogStep == 3 && level == 8) {
                    transitionIn = false;
                    dialogStep = 1;
                }
            }
        }
    }

    /**
     * Setting lastKey to -100 stops updatePlayer's held movement, and clearing the shifts stops
     * enemies moving with the view. On screen 6 the player also moves 4 px against the released
     * direction; releasing up, for example, adds 4 to posY.
     */
    protected void keyReleased(int keyCode) {
        this.lastKey = -100;
        this.enemyShiftY = 0;
        this.enemyShiftX = 0;
        if (screen == 6) {
            if (keyCode == KEY_NUM2 || keyCode == -1) {
                this.player.posY += 4;
            }
            if (keyCode == KEY_NUM8 || keyCode == -2) {
                this.player.posY -= 4;
            }
            if (keyCode == KEY_NUM4 || keyCode == -3) {
                this.player.posX += 4;
            }
            if (keyCode == KEY_NUM6 || keyCode == -4) {
                this.player.posX -= 4;
            }
        }
    }

    /**
     * The select keys -6, -5 and 5 act on menuIndex. Up and down move it through 0 to 6 with
     * wraparound and skip 0 while menuState is -1. With menuState -1, down from 6 goes to 1 and up
     * from 1 goes to 6. After a pause, down from 6 goes to 0.
     */
    private void handleMenuKey(int keyCode) {
        switch (keyCode) {
            case -6:
            case -5:
            case KEY_NUM5:// 选择菜单项
                System.out.println("indexmenu   " + menuIndex);
                // Continue switches back to play with everything as it was left.
                if (menuIndex == 0) {
                    screen = 6;
                } else if (menuIndex == 1) {
                    // New game: clears the game-over flag and rebuilds level 1.
                    gameOver = false;
                    System.gc();
                    level = 1;
                    loadLevel(level);
                    // Plays this level's story dialog from its first page before play starts.
                    transitionSize = 16;
                    transitionIn = true;
                    dialogStep = 1;
                    screen = 6;
                } else if (menuIndex == 6) {
                    this.game.quit();// 退出
                } else if (menuIndex == 5) {
                    screen = 4;
                } else if (menuIndex == 4) {
                    screen = 3;
                } else if (menuIndex == 3) {
                    screen = 2;
                    System.out.println("set");
                } // 加载数据
                else if (menuIndex == 2 && loadData()) {
                    gameOver = false;
                    loadLevel(level);
                    screen = 6;
                }
                break;
            case -2:
            case KEY_NUM8: // 导航向下
                if (screen == 8) {
                    if (menuIndex < 6) {
                        menuIndex++;
                    } else if (menuState != -1) {
                        menuIndex = 0;
                    } else {
                        menuIndex = 1;
                    }
                }
                break;
            case -1:
            case KEY_NUM2: // 导航向上
                if (screen == 8) {
                    if (this.menuState == -1) {
                        if (menuIndex > 1) {
                            menuIndex--;
                        } else {
                            menuIndex = 6;
                        }
                    } else if (menuIndex > 0) {
                        menuIndex--;
                    } else {
                        menuIndex = 6;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the background, four cloud images that drift with frame, a blinking arrow, the
     * selected label in red and black bars 16 px high at the top and bottom. At frame 100, for
     * example, the first cloud is centered at x = -20 + 100 = 80.
     */
    void drawMenu(Graphics g) {
        this.frame++;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(menuFrames[0], -20 + this.frame % 250, 40, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(menuFrames[1], 200 - this.frame % 260, 78, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(menuFrames[2], -40 + ((this.frame * 2) - 20) % 280, 55, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(menuFrames[3], 200 - ((this.frame * 2) % 250), 46, Graphics.HCENTER | Graphics.VCENTER);
        // When frame % 20 is 11 to 19 the left arrow shows; otherwise the right one does, so they
        // swap every 10 frames.
        if (this.frame % 20 > 10) {
            g.drawImage(arrowLeft, screenW - arrowLeft.getWidth() - 10, screenH - arrowLeft.getHeight() - 15,
                Graphics.TOP | Graphics.LEFT);
        } else if (this.frame % 20 <= 10) {
            g.drawImage(arrowRight, screenW - arrowRight.getWidth() - 10, screenH - arrowRight.getHeight() - 15,
                Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(255, 0, 0);
        g.drawString(menuLabels[menuIndex], 35, screenH - 20, Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenW, 16);
        g.fillRect(0, screenH - 16, screenW, 16);
        if (this.frame == 0) {
            this.frame = 0;
        }
    }

    /**
     * Shows the music setting as on or off from soundOn. Each word is drawn in white at four 1 px
     * offsets and then in green for on or red for off, which outlines it.
     */
    protected void drawSettings(Graphics g) {
        g.setColor(0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.fillRect(0, 0, screenW, screenH);
        g.setColor(255);
        g.drawString("设置", screenW / 2, (screenH / 2) - 40, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("背景音乐：", (screenW / 2) - 25, (screenH / 2), Graphics.BOTTOM | Graphics.HCENTER);
        if (this.soundOn) {
            g.setColor(255, 255, 255);
            g.drawString("开", (screenW / 2) + 15 - 1, (screenH / 2), Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("开", (screenW / 2) + 15 + 1, (screenH / 2), Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("开", (screenW / 2) + 15, (screenH / 2) - 1, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("开", (screenW / 2) + 15, (screenH / 2) + 1, Graphics.BOTTOM | Graphics.HCENTER);
            g.setColor(0, 255, 0);
            g.drawString("开", (screenW / 2) + 15, (screenH / 2), Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            g.setColor(255, 255, 255);
            g.drawString("关", (screenW / 2) + 15 - 1, (screenH / 2), Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("关", (screenW / 2) + 15 + 1, (screenH / 2), Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("关", (screenW / 2) + 15, (screenH / 2) - 1, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("关", (screenW / 2) + 15, (screenH / 2) + 1, Graphics.BOTTOM | Graphics.HCENTER);
            g.setColor(255, 0, 0);
            g.drawString("关", (screenW / 2) + 15, (screenH / 2), Graphics.BOTTOM | Graphics.HCENTER);
        }
        // The bottom bar takes the color left by the branch above: green when on, red when off.
        g.fillRect(0, screenH - 20, screenW, 20);
        g.setColor(0, 0, 0);
        g.drawString("确定", 13 + 1, screenH - 2, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("确定", 13 + 2, screenH - 2, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("确定", 13, screenH - 2 - 1, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("确定", 13, screenH - 2 + 1, Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(100, 150, 100);
        g.drawString("确定", 13, screenH - 2, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * About screen: credit and contact lines in white on black. The image is loaded from the
     * resources on every draw and is skipped if loading fails.
     */
    protected void drawContact(Graphics g) {
        g.setColor(0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.fillRect(0, 0, screenW, screenH);
        g.setColor(255, 255, 255);
        g.drawString("示例工作室制作", screenW / 2, 18, Graphics.BOTTOM | Graphics.HCENTER);
        Image logo;
        try {
            logo = Image.createImage("/res/YOUBINGLOGO.png");
            g.drawImage(logo, screenW / 2, 36, Graphics.HCENTER | Graphics.VCENTER);
        } catch (IOException ex) {
        }
        g.drawString("示例科技出品", screenW / 2, 72, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("客服信息", screenW / 2, 90, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("000－00000000", screenW / 2, 108, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("10000000000", screenW / 2, 126, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("support@studio.example", screenW / 2, 144, Graphics.BOTTOM | Graphics.HCENTER);
        g.fillRect(0, screenH - 15, screenW, 15);
        g.setColor(255, 255, 0);
        g.drawString("确定", 13, screenH - 2, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Lists the key controls and a note about pickups in white on black, with a confirm label on a
     * bar at the bottom.
     */
    protected void drawHelp(Graphics g) {
        g.setColor(0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.fillRect(0, 0, screenW, screenH);
        g.setColor(255);
        g.drawString("2键向上，8键向下", screenW / 2, 18, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("4键向左，6键向右", screenW / 2, 36, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("5键确认，右键确认", screenW / 2, 54, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("左键导出菜单。", screenW / 2, 72, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("游戏中有各种丰富的道具", screenW / 2, 90, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("供您使用", screenW / 2, 108, Graphics.BOTTOM | Graphics.HCENTER);
        g.fillRect(0, screenH - 15, screenW, 15);
        g.setColor(255, 255, 0);
        g.drawString("确定", 13, screenH - 2, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Logo animation driven by frame. The plain logo shows up to frame 14. After that a red screen
     * gains pieces as frame passes set values, one piece slides left from x 96 to x 86 between
     * frames 41 and 49, short flashes appear between frames 59 and 95, and the prompt shows after
     * frame 90. At 123 frame returns to 15, so frames 16 to 122 repeat until a key is accepted.
     */
    void drawLogo(Graphics g) {
        frame++;
        if (frame < 15) {
            g.drawImage(logoImage, screenW / 2, screenH / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (frame > 15) {
            g.setColor(145, 0, 8);
            g.fillRect(0, 0, screenW, screenH);
            g.drawImage(logoFrames[1], 4, 14, Graphics.TOP | Graphics.LEFT);
        }
        if (frame == 49) {
            g.drawImage(logoFrames[0], 35, 13, Graphics.TOP | Graphics.LEFT);
        }
        if (frame == 51) {
            g.drawImage(logoFrames[0], 15, 35, Graphics.TOP | Graphics.LEFT);
        }
        if (frame == 53) {
            g.drawImage(logoFrames[0], 25, 45, Graphics.TOP | Graphics.LEFT);
        }
        if (frame == 55) {
            g.drawImage(logoFrames[0], 55, 65, Graphics.TOP | Graphics.LEFT);
        }
        if (frame > 57) {
            g.drawImage(logoFrames[0], 5, 15, Graphics.TOP | Graphics.LEFT);
        }
        if (frame > 35) {
            g.drawImage(logoFrames[6], 56, 75, Graphics.TOP | Graphics.LEFT);
        }
        if (frame > 30) {
            g.drawImage(logoFrames[3], 35, 24, Graphics.TOP | Graphics.LEFT);
        }
        if (frame > 20) {
            g.drawImage(logoFrames[4], 65, 36, Graphics.TOP | Graphics.LEFT);
        }
        if (frame > 25) {
            g.drawImage(logoFrames[5], 14, 17, Graphics.TOP | Graphics.LEFT);
        }
        if (frame > 40) {
            if (frame == 41) {
                g.drawImage(logoFrames[7], 96, 39, Graphics.TOP | Graphics.LEFT);
            }
            if (frame == 42) {
                g.drawImage(logoFrames[7], 94, 39, Graphics.TOP | Graphics.LEFT);
            }
            if (frame == 43) {
                g.drawImage(logoFrames[7], 92, 39, Graphics.TOP | Graphics.LEFT);
            }
            if (frame == 44) {
                g.drawImage(logoFrames[7], 90, 39, Graphics.TOP | Graphics.LEFT);
            }
            if (frame == 45) {
                g.drawImage(logoFrames[7], 88, 39, Graphics.TOP | Graphics.LEFT);
            }
            if (frame == 46) {
                g.drawImage(logoFrames[7], 88, 39, Graphics.TOP | Graphics.LEFT);
            }
            if (frame > 48) {
                g.drawImage(logoFrames[7], 86, 39, Graphics.TOP | Graphics.LEFT);
            }
            if (frame > 58 && frame < 60) {
                g.drawImage(logoFrames[2], 21, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(logoFrames[2], 11, 22, Graphics.TOP | Graphics.LEFT);
            }
            if (frame > 62 && frame < 66) {
                g.drawImage(logoFrames[2], 24, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(logoFrames[2], 6, 51, Graphics.TOP | Graphics.LEFT);
            }
            if (frame > 66 && frame < 68) {
                g.drawImage(logoFrames[2], 58, 12, Graphics.TOP | Graphics.LEFT);
                g.drawImage(logoFrames[2], 31, 62, Graphics.TOP | Graphics.LEFT);
            }
            if (frame > 70 && frame < 77) {
                g.drawImage(logoFrames[2], 101, 28, Graphics.TOP | Graphics.LEFT);
                g.drawImage(logoFrames[2], 54, 86, Graphics.TOP | Graphics.LEFT);
            }
            if (frame > 80 && frame < 84) {
                g.drawImage(logoFrames[2], 142, 44, Graphics.TOP | Graphics.LEFT);
                g.drawImage(logoFrames[2], 74, 99, Graphics.TOP | Graphics.LEFT);
            }
            if (frame > 85 && frame < 87) {
                g.drawImage(logoFrames[2], 150, 123, Graphics.TOP | Graphics.LEFT);
                g.drawImage(logoFrames[2], 99, 153, Graphics.TOP | Graphics.LEFT);
            }
            if (frame > 90 && frame < 95) {
                g.drawImage(logoFrames[2], 145, 153, Graphics.TOP | Graphics.LEFT);
                g.drawImage(logoFrames[2], 121, 165, Graphics.TOP | Graphics.LEFT);
            }
            if (frame > 93 && frame < 96) {
                g.drawImage(logoFrames[2], 135, 174, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (frame > 90) {
            g.setColor(0, 0, 255);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString("按任意键进入", screenW / 2 - 20, screenH - 20, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (frame == 123) {
            frame = 15;
        }
    }

    /**
     * Every fireRate frames, one pool slot is chosen, stepping down and wrapping from 0 to the
     * last index. If that bullet is dead, it is relaunched 8 px into the player's sprite in the
     * player's direction; if it is still flying, that turn passes without a shot. With fireRate 5
     * this gives at most one launch per 5 frames. Each bullet is then killed when it touches a
     * blocking tile or leaves the screen, and is updated and drawn.
     */
    private void drawBullets(Graphics g) {
        if (this.frame % this.fireRate == 0) {
            this.bulletIdx--;
            if (this.bulletIdx < 0) {
                this.bulletIdx = this.bullets.length - 1;
            }
            if (!this.bullets[this.bulletIdx].isAlive()) {
                this.bullets[this.bulletIdx].setAlive(true);
                this.bullets[this.bulletIdx].setExploding(false);
                this.bullets[this.bulletIdx].setPosX(this.player.getPosX() + 8);
                this.bullets[this.bulletIdx].setPosY(this.player.getPosY() + 8);
                this.bullets[this.bulletIdx].setDirection(this.player.getDirection());
            }
        }
        for (int i = this.bullets.length - 1; i >= 0; i--) {
            for (int j = hitCount - 1; j >= 0; j--) {
                if (this.bullets[i].checkCollision(this.hitBlocks[j])) {
                    this.bullets[i].setAlive(false);
                }
            }
            if (this.bullets[i].getPosY() > screenH || this.bullets[i].getPosY() < 0
                || this.bullets[i].getPosX() > screenW
                || this.bullets[i].getPosX() < 0 && this.bullets[i].isAlive()) {
                this.bullets[i].setAlive(false);
            }
            this.bullets[i].updateAndDraw(g);
        }
    }

    /**
     * Draws the map first, which refreshes hitBlocks for this frame, then the player. With energy
     * at 0 or below it flags game over and ignores keys. Otherwise the held key moves the player 4
     * px while it stays between 32 and 144 across and between 32 and 176 down. At those limits the
     * map scrolls instead. A blocking tile in the way pushes the player back 4 px and ends the
     * step before any move or scroll.
     */
    void updatePlayer(Graphics g) {
        drawMap(g, tileW, tileH, viewX, viewY, scrollDX, scrollDY); // 绘制地图
        this.player.updateAndDraw(g);
        if (this.player.energy <= 0) {
            this.gameOver = true;
            return;
        }
        if (this.lastKey == KEY_NUM2 || this.lastKey == -1) { // 方向键向上
            for (int j = hitCount - 1; j >= 0; j--) {
                if (this.player.isBelow(this.hitBlocks[j])) {
                    this.player.posY += 4;
                    return;
                }
            }
            // tileW * 2 is 32, the top limit. Tiles are square, so this is the same value as the
            // left limit.
            if (this.player.posY > tileW * 2) {
                this.player.posY -= 4;
            } else if (viewY >= 0) {
                this.itemY += 4;
                this.scrollDY += 4;
                if (Math.abs(this.scrollDY) / 2 == 4) {
                    if (viewY != 0) {
                        viewY--;
                        this.scrollDY = 0;
                        // Enemies are shifted 4 px down, through enemyShiftY, so they
                        // keep their place as the view moves.
                        for (int i = this.enemies.length - 1; i >= 0; i--) {
                            // enemyShiftY is one shared value, set when at least one enemy reports
                            // hit side 0.
                            if (this.enemies[i].getHitSide() == 0) {
                                this.enemyShiftY = 4;
                            }
                        }
                    } else {
                        this.scrollDY -= 4;
                        for (int i = this.enemies.length - 1; i >= 0; i--) {
                            if (this.enemies[i].getHitSide() == 0) {
                                this.enemyShiftY = 0;
                            }
                        }
                    }
                }
            }
        } else if (this.lastKey == KEY_NUM8 || this.lastKey == -2) { // 方向键向下
            for (int j = hitCount - 1; j >= 0; j--) {
                if (this.player.isAbove(this.hitBlocks[j])) {
                    this.player.posY -= 4;
                    return;
                }
            }
            // viewH, 176, is the bottom limit. The view steps down until viewY reaches maxRow -
            // viewRows, where the offset is held at -4 and scrolling stops.
            if (this.player.posY < viewH) {
                this.player.posY += 4;
            } else if (viewY < maxRow - viewRows + 2) {
                this.scrollDY -= 4;
                this.itemY -= 4;
                if (Math.abs(this.scrollDY) / 2 == 4) {
                    if (viewY < maxRow - viewRows) {
                        viewY++;
                        this.scrollDY = 0;
                        for (int i = this.enemies.length - 1; i >= 0; i--) {
                            if (this.enemies[i].getHitSide() == 0) {
                                this.enemyShiftY = -4;
                            }
                        }
                    } else {
                        this.scrollDY += 4;
                        for (int i = this.enemies.length - 1; i >= 0; i--) {
                            if (this.enemies[i].getHitSide() == 0) {
                                this.enemyShiftY = 0;
                            }
                        }
                    }
                }
            }
        } else if (this.lastKey == KEY_NUM4 || this.lastKey == -3) { // 方向键向左
            for (int j = hitCount - 1; j >= 0; j--) {
                if (this.player.isRightOf(this.hitBlocks[j])) {
                    this.player.posX += 4;
                    return;
                }
            }
            // Same scheme as moving up, on the x axis, with itemX and scrollDX shifted by 4.
            if (this.player.posX > tileH * 2) {
                this.player.posX -= 4;
            } else if (viewX >= 0) {
                this.scrollDX += 4;
                this.itemX += 4;
                if (Math.abs(this.scrollDX) / 2 == 4) {
                    if (viewX != 0) {
                        viewX--;
                        this.scrollDX = 0;
                        for (int i = this.enemies.length - 1; i >= 0; i--) {
                            if (this.enemies[i].getHitSide() == 0) {
                                this.enemyShiftX = 4;
                            }
                        }
                    } else {
                        this.scrollDX -= 4;
                        for (int i = this.enemies.length - 1; i >= 0; i--) {
                            if (this.enemies[i].getHitSide() == 0) {
                                this.enemyShiftX = 0;
                            }
                        }
                    }
                }
            }
        } else if (this.lastKey == KEY_NUM6 || this.lastKey == -4) { // 方向键向右
            for (int j = hitCount - 1; j >= 0; j--) {
                if (this.player.isLeftOf(this.hitBlocks[j])) {
                    this.player.posX -= 4;
                    return;
                }
            }
            // viewW, 144, is the right limit. Columns step right until viewX reaches maxCol -
            // viewCols, where scrollDX is held at -4.
            if (this.player.posX < viewW) {
                this.player.posX += 4;
            } else if (viewX < maxCol - viewCols + 2) {
                this.scrollDX -= 4;
                this.itemX -= 4;
                if (Math.abs(this.scrollDX) / 2 == 4) {
                    if (viewX < maxCol - viewCols) {
                        viewX++;
                        this.scrollDX = 0;
                        for (int i = this.enemies.length - 1; i >= 0; i--) {
                            if (this.enemies[i].getHitSide() == 0) {
                                this.enemyShiftX = -4;
                            }
                        }
                    } else {
                        this.scrollDX += 4;
                        for (int i = this.enemies.length - 1; i >= 0; i--) {
                            if (this.enemies[i].getHitSide() == 0) {
                                this.enemyShiftX = 0;
                            }
                        }
                    }
                }
            }
        } else if (this.lastKey == -6 || this.lastKey == KEY_NUM5 || this.lastKey == KEY_NUM1) {
        }
    }

    /**
     * Runs each play frame after updatePlayer. On every tenth frame each enemy gets updateEnemy,
     * and dead final-batch enemies are counted. The loop starts from the top index, so the final
     * batch is counted before the lower group is reached. When enemyBatch of them are dead, the
     * level ends: screen 9 on level 8, otherwise levelActive becomes false. Every frame, each
     * enemy also reacts to other enemies and the player, to bullets and to blocking tiles, then
     * takes the scroll shift and is drawn.
     */
    private void updateEnemies(Graphics g) {
        int deadCount = 0;
        for (int i = this.enemies.length - 1; i >= 0; i--) {
            if (this.frame % 10 == 0) {
                // Indices up to enemies.length - 1 - enemyBatch are the lower group, which does
                // not count toward ending the level.
                if (i <= this.enemies.length - 1 - enemyBatch) {
                    updateEnemy(i, false);
                } else {
                    updateEnemy(i, true);
                    if (!this.enemies[i].isAlive()) {
                        deadCount++;
                    }
                    if (deadCount == enemyBatch) {
                        System.gc();
                        if (this.level == 8) {
                            screen = 9;
                        } else {
                            this.levelActive = false;
                        }
                    }
                }
            }
            for (int j = this.enemies.length - 2; j > 0; j--) {
                if (i == j) {
                    // When the inner index reaches this enemy, its chase range is reset to 0 or 1.
                    // The >>> 1 makes the random int non-negative before % 2.
                    this.enemies[i].setChaseRange((new Random().nextInt() >>> 1) % 2);
                } else if (!this.enemies[i].checkCollision(this.enemies[j])
                    && !this.enemies[i].checkCollision(this.player)) {
                    this.enemies[i].setMoving(true);
                    this.enemies[i].updateTick();
                } else {
                    this.enemies[i].setMoving(false);
                    if (!this.enemies[i].isMoving()) {
                        if (this.enemies[i].getHitSide() == 1) {
                            this.enemies[i].setPosY(this.enemies[i].getPosY() - 1);
                        } else if (this.enemies[i].getHitSide() == 2) {
                            this.enemies[i].setPosY(this.enemies[i].getPosY() + 1);
                        }
                        if (this.enemies[i].getHitSide() == 3) {
                            this.enemies[i].setPosX(this.enemies[i].getPosX() + 2);
                        } else if (this.enemies[i].getHitSide() == 4) {
                            this.enemies[i].setPosX(this.enemies[i].getPosX() - 2);
                        }
                    }
                }
            }
            // j starts at 9 to cover the ten bullets from initBullets(10). A hit only counts while
            // the bullet is alive. A type 2 bullet still deals damage but is not set exploding, so
            // it can go on to hit others.
            for (int j = 9; j >= 0; j--) {
                if (this.bullets[j].checkCollision(this.enemies[i]) && this.bullets[j].isAlive()) {
                    // Energy is only reduced while above zero, so it ends at most one bullet's
                    // damage below zero.
                    if (this.enemies[i].energy > 0) {
                        this.enemies[i].energy -= this.bullets[j].damage;
                    }
                    if (this.bullets[j].getType() != 2) {
                        this.bullets[j].setExploding(true);
                    }
                }
            }
            // For each blocking tile, the first contact found pushes the enemy back and ends the
            // scan: up 1 px for isAbove, down 2 for isBelow, right 1 for isRightOf, left 2 for
            // isLeftOf. Each test that finds no contact sets the enemy moving and advances its
            // tick.
            for (int j = hitCount - 1; j >= 0; j--) {
                if (this.enemies[i].isAbove(this.hitBlocks[j])) {
                    this.enemies[i].setMoving(false);
                    this.enemies[i].setPosY(this.enemies[i].getPosY() - 1);
                    break;
                }
                this.enemies[i].setMoving(true);
                this.enemies[i].updateTick();
                if (this.enemies[i].isBelow(this.hitBlocks[j])) {
                    this.enemies[i].setMoving(false);
                    this.enemies[i].setPosY(this.enemies[i].getPosY() + 2);
                    break;
                }
                this.enemies[i].setMoving(true);
                this.enemies[i].updateTick();
                if (this.enemies[i].isRightOf(this.hitBlocks[j])) {
                    this.enemies[i].setMoving(false);
                    this.enemies[i].setPosX(this.enemies[i].getPosX() + 1);
                    break;
                }
                this.enemies[i].setMoving(true);
                this.enemies[i].updateTick();
                if (this.enemies[i].isLeftOf(this.hitBlocks[j])) {
                    this.enemies[i].setPosX(this.enemies[i].getPosX() - 2);
                    this.enemies[i].setMoving(false);
                    break;
                }
                this.enemies[i].setMoving(true);
                this.enemies[i].updateTick();
            }
            // Applies the scroll shift set in updatePlayer.
            this.enemies[i].setPosX(this.enemies[i].getPosX() + this.enemyShiftX);
            this.enemies[i].setPosY(this.enemies[i].getPosY() + this.enemyShiftY);
            this.enemies[i].updateAndDraw(g);
        }
    }

    /**
     * Resources come from /res/. createImage throws when a file is missing, which aborts
     * loadAssets.
     */
    protected Image loadImage(String name) throws Exception {
        return Image.createImage("/res/" + name);
    }

    /**
     * inFinalBatch marks final-batch enemies. Touching an enemy costs the player that enemy's
     * damage in energy. When the player's energy runs out, all bullets and items are cleared.
     * Otherwise a dead lower-group enemy lowers remaining, and when that reaches 0 the whole lower
     * group respawns.
     */
    private void updateEnemy(int index, boolean inFinalBatch) {
        // updateEnemy is only called on every tenth frame, so touching an enemy costs its damage
        // at most once per ten frames.
        if (this.player.checkCollision(this.enemies[index])) {
            this.player.energy -= this.enemies[index].damage;
        }
        // The player's energy is tested before the enemy's, so while the player is out of energy
        // no enemy is set exploding here.
        if (this.player.energy <= 0) {
            this.player.setAlive(false);
            for (int j = this.bullets.length - 1; j >= 0; j--) {
                this.bullets[j].setAlive(false);
            }
            for (int j = this.items.length - 1; j >= 0; j--) {
                this.items[j].setAlive(false);
            }
        } else if (this.enemies[index].energy <= 0 && this.enemies[index].isAlive()) {
            this.enemies[index].setExploding(true);
            if (!inFinalBatch) {
                remaining--;
            }
            // remaining counts down from enemyTotal - enemyBatch, the value respawnEnemies sets;
            // level 1 needs 5 lower-group kills per respawn.
            if (remaining <= 0 && !inFinalBatch) {
                respawnEnemies(lowerEnemyType);
            }
        }
    }

    /**
     * Mode 1 is the level-clear wipe; mode 2 is the story dialog and its exit wipe. scene repeats
     * every 9 levels with 0 mapped to 1, as in loadMap. In mode 1, transitionSize grows by 1 per
     * call up to tileH, and a black stripe that tall is drawn at the top of each of the 13 tile
     * rows, so the screen is black after 16 frames.
     */
    private void drawTransition(Graphics g, int mode, int level) {
        int scene = level % 9 == 0 ? 1 : level % 9;
        this.transitionTick += 1;
        g.setColor(0);
        if (mode == 1) {
            if (this.transitionTick % 1 == 0 && this.transitionSize < tileH) {
                this.transitionSize += 1;
            }
            for (int i = 0; i < screenH / tileH; i++) {
                g.fillRect(0, i * tileW, screenW, this.transitionSize);
            }
            if (this.transitionSize >= 16) {
                this.transitionIn = true;
            }
        } else if (mode == 2) {
            Image icon;
            Image maliya;
            Image kenw;
            // While transitionIn holds, the page for dialogStep is drawn on black. Pages use two
            // layouts: a portrait at the left at x -10 with text from x 43, or a portrait at the
            // top right at screenW - 40 with text from x 4. Portraits are loaded on every draw. A
            // failed load ends that page's drawing silently, after its text.
            if (this.transitionIn) {
                if (scene == 1) {
                    try {
                        g.setColor(0);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        g.fillRect(0, 0, screenW, screenH);
                        g.setColor(255, 255, 255);
                        switch (this.dialogStep) {
                            case 1:
                                g.drawString("对讲机：嘟～嘟～。", 2, 20 + 11, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 2:
                                g.drawString("机械警察！", 30 - 17, 17 + 15, Graphics.TOP | Graphics.LEFT);
                                icon = Image.createImage("/res/npc/jixiejingcha.png");
                                g.drawImage(icon, screenW - 40, 10, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 3:
                                g.drawString("接线员：", 2, 20, Graphics.TOP | Graphics.LEFT);
                                g.drawString("这里是总局通讯中心。", 2, 20 + 13, Graphics.TOP | Graphics.LEFT);
                                g.drawString("有一伙悍匪持枪抢劫中", 2, 20 + 31, Graphics.TOP | Graphics.LEFT);
                                g.drawString("央银行，我方已经在银", 2, 20 + 43, Graphics.TOP | Graphics.LEFT);
                                g.drawString("行门口跟匪徒展开攻势", 2, 20 + 67, Graphics.TOP | Graphics.LEFT);
                                g.drawString("匪徒火力强大，我方损", 2, 20 + 85, Graphics.TOP | Graphics.LEFT);
                                g.drawString("失惨重。立即支援！重", 2, 20 + 103, Graphics.TOP | Graphics.LEFT);
                                g.drawString("复立即支援。", 2, 20 + 128, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 4:
                                g.drawString("收到！", 30 - 17, 17 + 15, Graphics.TOP | Graphics.LEFT);
                                icon = Image.createImage("/res/npc/jixiejingcha.png");
                                g.drawImage(icon, screenW - 40, 10, Graphics.TOP | Graphics.LEFT);
                                break;
                        }
                    } catch (IOException ex) {
                    }
                } else if (scene == 2) {
                    try {
                        g.setColor(0);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        g.fillRect(0, 0, screenW, screenH);
                        g.setColor(255, 255, 255);
                        switch (this.dialogStep) {
                            case 1:
                                g.drawString("这次我们真是损", 43, 20 + 11, Graphics.TOP | Graphics.LEFT);
                                g.drawString("失惨重有许多同", 43, 20 + 29, Graphics.TOP | Graphics.LEFT);
                                g.drawString("伴伤亡。昨天幸", 43, 20 + 47, Graphics.TOP | Graphics.LEFT);
                                g.drawString("好有你机械警察，", 43, 20 + 65, Graphics.TOP | Graphics.LEFT);
                                g.drawString("察，才让我们避", 43, 20 + 83, Graphics.TOP | Graphics.LEFT);
                                g.drawString("免了更大的损失", 43, 20 + 101, Graphics.TOP | Graphics.LEFT);
                                maliya = Image.createImage("/res/npc/maliya.png");
                                g.drawImage(maliya, -10, 30 + 20, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 2:
                                g.drawString("可惜最后还是叫", 4, 12 + 20, Graphics.TOP | Graphics.LEFT);
                                g.drawString("帮混蛋给跑了！", 4, 12 + 38, Graphics.TOP | Graphics.LEFT);
                                g.drawString("我一定要将他们", 4, 12 + 56, Graphics.TOP | Graphics.LEFT);
                                g.drawString("伏法。", 4, 12 + 74, Graphics.TOP | Graphics.LEFT);
                                icon = Image.createImage("/res/npc/jixiejingcha.png");
                                g.drawImage(icon, screenW - 40, 10, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 3:
                                g.drawString("刚接到线人消息", 43, 20 + 11, Graphics.TOP | Graphics.LEFT);
                                g.drawString("，那伙土匪正准", 43, 20 + 29, Graphics.TOP | Graphics.LEFT);
                                g.drawString("备在中心花园街", 43, 20 + 47, Graphics.TOP | Graphics.LEFT);
                                g.drawString("区，进行一次大，", 43, 20 + 65, Graphics.TOP | Graphics.LEFT);
                                g.drawString("规模的犯罪行动", 43, 20 + 83, Graphics.TOP | Graphics.LEFT);
                                maliya = Image.createImage("/res/npc/maliya.png");
                                g.drawImage(maliya, -10, 30 + 20, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 4:
                                g.drawString("要阻止这帮恶棍", 4, 12 + 20, Graphics.TOP | Graphics.LEFT);
                                g.drawString("，马上出发！", 4, 12 + 38, Graphics.TOP | Graphics.LEFT);
                                icon = Image.createImage("/res/npc/jixiejingcha.png");
                                g.drawImage(icon, screenW - 40, 10, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 5:
                                g.drawString("我跟你一起去。", 43, 20 + 11, Graphics.TOP | Graphics.LEFT);
                                maliya = Image.createImage("/res/npc/maliya.png");
                                g.drawImage(maliya, -10, 30 + 20, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 6:
                                g.drawString("到了不要下车，", 4, 12 + 20, Graphics.TOP | Graphics.LEFT);
                                g.drawString("在车内掩护我！", 4, 12 + 38, Graphics.TOP | Graphics.LEFT);
                                icon = Image.createImage("/res/npc/jixiejingcha.png");
                                g.drawImage(icon, screenW - 40, 10, Graphics.TOP | Graphics.LEFT);
                                break;
                        }
                    } catch (IOException ex) {
                    }
                } else if (scene == 3) {
                    try {
                        g.setColor(0);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        g.fillRect(0, 0, screenW, screenH);
                        g.setColor(255, 255, 255);
                        switch (this.dialogStep) {
                            case 1:
                                g.drawString("咱们的警局一定", 43, 20 + 11, Graphics.TOP | Graphics.LEFT);
                                g.drawString("有内奸！要不怎", 43, 20 + 29, Graphics.TOP | Graphics.LEFT);
                                g.drawString("么会知道咱们的", 43, 20 + 47, Graphics.TOP | Graphics.LEFT);
                                g.drawString("行动，还杀了我，", 43, 20 + 65, Graphics.TOP | Graphics.LEFT);
                                g.drawString("的线人！", 43, 20 + 83, Graphics.TOP | Graphics.LEFT);
                                maliya = Image.createImage("/res/npc/maliya.png");
                                g.drawImage(maliya, -10, 30 + 20, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 2:
                                g.drawString("要赶快查出他们", 4, 12 + 20, Graphics.TOP | Graphics.LEFT);
                                g.drawString("的老巢，将他们", 4, 12 + 38, Graphics.TOP | Graphics.LEFT);
                                g.drawString("一网打尽。", 4, 12 + 56, Graphics.TOP | Graphics.LEFT);
                                icon = Image.createImage("/res/npc/jixiejingcha.png");
                                g.drawImage(icon, screenW - 40, 10, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 3:
                                g.drawString("事不宜迟我现在", 43, 20 + 11, Graphics.TOP | Graphics.LEFT);
                                g.drawString("就去查。", 43, 20 + 29, Graphics.TOP | Graphics.LEFT);
                                maliya = Image.createImage("/res/npc/maliya.png");
                                g.drawImage(maliya, -10, 30 + 20, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 4:
                                g.drawString("注意保密！", 4, 12 + 20, Graphics.TOP | Graphics.LEFT);
                                icon = Image.createImage("/res/npc/jixiejingcha.png");
                                g.drawImage(icon, screenW - 40, 10, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 5:
                                g.drawString("几小时后。。", screenW / 2, screenH / 2, Graphics.BOTTOM | Graphics.HCENTER);
                                break;
                            case 6:
                                g.drawString("有消息了！", 43, 20 + 11, Graphics.TOP | Graphics.LEFT);
                                g.drawString("可靠消息，他们", 43, 20 + 29, Graphics.TOP | Graphics.LEFT);
                                g.drawString("的据点就在城西", 43, 20 + 47, Graphics.TOP | Graphics.LEFT);
                                g.drawString("的废旧下水道内", 43, 20 + 65, Graphics.TOP | Graphics.LEFT);
                                maliya = Image.createImage("/res/npc/maliya.png");
                                g.drawImage(maliya, -10, 30 + 20, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 7:
                                g.drawString("我这就去拘捕他", 4, 12 + 20, Graphics.TOP | Graphics.LEFT);
                                g.drawString("们！你留下，我", 4, 12 + 38, Graphics.TOP | Graphics.LEFT);
                                g.drawString("一个人去！有事", 4, 12 + 56, Graphics.TOP | Graphics.LEFT);
                                g.drawString("联络你。", 4, 12 + 74, Graphics.TOP | Graphics.LEFT);
                                icon = Image.createImage("/res/npc/jixiejingcha.png");
                                g.drawImage(icon, screenW - 40, 10, Graphics.TOP | Graphics.LEFT);
                                break;
                        }
                    } catch (IOException ex) {
                    }
                } else if (scene == 4) {
                    try {
                        g.setColor(0);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        g.fillRect(0, 0, screenW, screenH);
                        g.setColor(255, 255, 255);
                        switch (this.dialogStep) {
                            case 1:
                                g.drawString("你块废铁，竟然！", 43, 20 + 11, Graphics.TOP | Graphics.LEFT);
                                g.drawString("找到这来了！", 43, 20 + 29, Graphics.TOP | Graphics.LEFT);
                                kenw = Image.createImage("/res/npc/jieke.png");
                                g.drawImage(kenw, -10, 30 + 20, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 2:
                                g.drawString("放下武器，束手", 4, 12 + 20, Graphics.TOP | Graphics.LEFT);
                                g.drawString("就擒！", 4, 12 + 38, Graphics.TOP | Graphics.LEFT);
                                icon = Image.createImage("/res/npc/jixiejingcha.png");
                                g.drawImage(icon, screenW - 40, 10, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 3:
                                g.drawString("这个块废铁想抓", 43, 20 + 11, Graphics.TOP | Graphics.LEFT);
                                g.drawString("我！哈哈！兄弟", 43, 20 + 29, Graphics.TOP | Graphics.LEFT);
                                g.drawString("们咱们上公园，", 43, 20 + 47, Graphics.TOP | Graphics.LEFT);
                                g.drawString("跟他好好玩玩。", 43, 20 + 65, Graphics.TOP | Graphics.LEFT);
                                kenw = Image.createImage("/res/npc/jieke.png");
                                g.drawImage(kenw, -10, 30 + 20, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 4:
                                g.drawString("顽抗到底，死路", 4, 12 + 20, Graphics.TOP | Graphics.LEFT);
                                g.drawString("一条！", 4, 12 + 38, Graphics.TOP | Graphics.LEFT);
                                icon = Image.createImage("/res/npc/jixiejingcha.png");
                                g.drawImage(icon, screenW - 40, 10, Graphics.TOP | Graphics.LEFT);
                                break;
                        }
                    } catch (IOException ex) {
                    }
                } else if (scene == 5) {
                    try {
                        g.setColor(0);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        g.fillRect(0, 0, screenW, screenH);
                        g.setColor(255, 255, 255);
                        switch (this.dialogStep) {
                            case 1:
                                g.drawString("情况怎么样？", 43, 20 + 11, Graphics.TOP | Graphics.LEFT);
                                maliya = Image.createImage("/res/npc/maliya.png");
                                g.drawImage(maliya, -10, 30 + 20, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 2:
                                g.drawString("查明匪头名叫J", 4, 12 + 20, Graphics.TOP | Graphics.LEFT);
                                g.drawString("ACK，但是没", 4, 12 + 38, Graphics.TOP | Graphics.LEFT);
                                g.drawString("能拒捕他还是叫", 4, 12 + 56, Graphics.TOP | Graphics.LEFT);
                                g.drawString("他跑了。", 4, 12 + 74, Graphics.TOP | Graphics.LEFT);
                                icon = Image.createImage("/res/npc/jixiejingcha.png");
                                g.drawImage(icon, screenW - 40, 10, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 3:
                                g.drawString("啊！混蛋住手！", 43, 20 + 11, Graphics.TOP | Graphics.LEFT);
                                g.drawString("放开我！", 43, 20 + 29, Graphics.TOP | Graphics.LEFT);
                                maliya = Image.createImage("/res/npc/maliya.png");
                                g.drawImage(maliya, -10, 30 + 20, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 4:
                                g.drawString("玛利亚？玛利亚", 4, 12 + 20, Graphics.TOP | Graphics.LEFT);
                                icon = Image.createImage("/res/npc/jixiejingcha.png");
                                g.drawImage(icon, screenW - 40, 10, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 5:
                                g.drawString("我的铁皮小宝贝", 43, 20 + 11, Graphics.TOP | Graphics.LEFT);
                                g.drawString("儿！没有想到吧", 43, 20 + 34, Graphics.TOP | Graphics.LEFT);
                                g.drawString("?我现在可是在，", 43, 20 + 52, Graphics.TOP | Graphics.LEFT);
                                g.drawString("你的“老窝”哦。", 43, 20 + 79, Graphics.TOP | Graphics.LEFT);
                                kenw = Image.createImage("/res/npc/jieke.png");
                                g.drawImage(kenw, -10, 30 + 20, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 6:
                                g.drawString(" 刚才好像有人说", 43, 20 + 11, Graphics.TOP | Graphics.LEFT);
                                g.drawString("我跑不了是吗？", 43, 20 + 29, Graphics.TOP | Graphics.LEFT);
                                g.drawString("我要跑吗？我为，", 43, 20 + 47, Graphics.TOP | Graphics.LEFT);
                                g.drawString("什么要跑？", 43, 20 + 65, Graphics.TOP | Graphics.LEFT);
                                g.drawString("这就是我们的家，", 43, 20 + 83, Graphics.TOP | Graphics.LEFT);
                                g.drawString("哈哈！", 43, 20 + 101, Graphics.TOP | Graphics.LEFT);
                                kenw = Image.createImage("/res/npc/jieke.png");
                                g.drawImage(kenw, -10, 30 + 20, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 7:
                                g.drawString("我要就亲手抓住", 4, 12 + 20, Graphics.TOP | Graphics.LEFT);
                                g.drawString("你", 4, 12 + 39, Graphics.TOP | Graphics.LEFT);
                                icon = Image.createImage("/res/npc/jixiejingcha.png");
                                g.drawImage(icon, screenW - 40, 10, Graphics.TOP | Graphics.LEFT);
                                break;
                        }
                    } catch (IOException ex) {
                    }
                } else if (scene == 6) {

                    try {
                        g.setColor(0);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        g.fillRect(0, 0, screenW, screenH);
                        g.setColor(255, 255, 255);
                        switch (this.dialogStep) {
                            case 1:
                                g.drawString(" 你个破铜烂铁杀", 43, 20 + 11, Graphics.TOP | Graphics.LEFT);
                                g.drawString("了我这么多的弟", 43, 20 + 29, Graphics.TOP | Graphics.LEFT);
                                g.drawString("兄，今天我就叫", 43, 20 + 47, Graphics.TOP | Graphics.LEFT);
                                g.drawString("这个妞去陪他们", 43, 20 + 65, Graphics.TOP | Graphics.LEFT);
                                kenw = Image.createImage("/res/npc/jieke.png");
                                g.drawImage(kenw, -10, 30 + 20, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 2:
                                g.drawString(" 开枪啊！别管我！", 43, 20 + 11, Graphics.TOP | Graphics.LEFT);
                                maliya = Image.createImage("/res/npc/maliya.png");
                                g.drawImage(maliya, -10, 30 + 20, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 3:
                                g.drawString(" 你开枪啊？！你", 43, 20 + 11, Graphics.TOP | Graphics.LEFT);
                                g.drawString("开枪我跟她就一", 43, 20 + 29, Graphics.TOP | Graphics.LEFT);
                                g.drawString("起死！哈哈。", 43, 20 + 47, Graphics.TOP | Graphics.LEFT);
                                kenw = Image.createImage("/res/npc/jieke.png");
                                g.drawImage(kenw, -10, 30 + 20, Graphics.TOP | Graphics.LEFT);
                                break;
                        }
                    } catch (Exception ex) {
                    }
                } else if (scene == 7) {
                    try {
                        g.setColor(0);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        g.fillRect(0, 0, screenW, screenH);
                        g.setColor(255, 255, 255);
                        switch (this.dialogStep) {
                            case 1:
                                g.drawString("长官，现场发现了一", screenW / 2, screenH / 2 - 13, Graphics.BOTTOM | Graphics.HCENTER);
                                g.drawString("张写的您名字的纸条。", screenW / 2, screenH / 2 + 5, Graphics.BOTTOM | Graphics.HCENTER);
                                break;
                            case 2:
                                g.drawString("谢谢。", 43 - 39, 12 + 20, Graphics.TOP | Graphics.LEFT);
                                icon = Image.createImage("/res/npc/jixiejingcha.png");
                                g.drawImage(icon, screenW - 40, 10, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 3:
                                g.drawString("机械警察打开纸条：", screenW / 2, 5 + 12, Graphics.BOTTOM | Graphics.HCENTER);
                                g.drawString("事情发生的太突然，", screenW / 2, 10 + 25, Graphics.BOTTOM | Graphics.HCENTER);
                                g.drawString("没有想到这帮匪徒竟", screenW / 2, 15 + 38, Graphics.BOTTOM | Graphics.HCENTER);
                                g.drawString("大胆，闯到警察局来！", screenW / 2, 20 + 51, Graphics.BOTTOM | Graphics.HCENTER);
                                g.drawString("在你去他们的老巢时", screenW / 2, 25 + 64, Graphics.BOTTOM | Graphics.HCENTER);
                                g.drawString("，我又调查出在城西", screenW / 2, 30 + 77, Graphics.BOTTOM | Graphics.HCENTER);
                                g.drawString("的汽车回收场，他们", screenW / 2, 35 + 90, Graphics.BOTTOM | Graphics.HCENTER);
                                g.drawString("还有一个据点。这次", screenW / 2, 40 + 103, Graphics.BOTTOM | Graphics.HCENTER);
                                break;
                            case 4:
                                g.drawString("被她们抓住，不知道", screenW / 2, 5 + 12, Graphics.BOTTOM | Graphics.HCENTER);
                                g.drawString("会发生什么。也许咱", screenW / 2, 10 + 25, Graphics.BOTTOM | Graphics.HCENTER);
                                g.drawString("们再也不能说话了。", screenW / 2, 15 + 38, Graphics.BOTTOM | Graphics.HCENTER);
                                g.drawString("我相信你一定会把这", screenW / 2, 20 + 51, Graphics.BOTTOM | Graphics.HCENTER);
                                g.drawString("帮匪徒法办！无论发", screenW / 2, 25 + 64, Graphics.BOTTOM | Graphics.HCENTER);
                                g.drawString("生什么，我都支持你", screenW / 2, 30 + 77, Graphics.BOTTOM | Graphics.HCENTER);
                                g.drawString("的决定！", screenW / 2, 35 + 90, Graphics.BOTTOM | Graphics.HCENTER);
                                break;
                            case 5:
                                maliya = Image.createImage("/res/npc/maliya.png");
                                g.drawImage(maliya, screenW / 2, screenH / 2, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    } catch (Exception ex) {
                    }
                } else if (scene == 8) {
                    try {
                        g.setColor(0);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        g.fillRect(0, 0, screenW, screenH);
                        g.setColor(255, 255, 255);
                        switch (this.dialogStep) {
                            case 1:
                                g.drawString(" 你能杀我吗？你", 43, 20 + 11, Graphics.TOP | Graphics.LEFT);
                                g.drawString("杀不了的。我知", 43, 20 + 29, Graphics.TOP | Graphics.LEFT);
                                g.drawString("道你的程序，我", 43, 20 + 47, Graphics.TOP | Graphics.LEFT);
                                g.drawString("没有枪你就不能", 43, 20 + 65, Graphics.TOP | Graphics.LEFT);
                                g.drawString("杀我。哈哈，", 43, 20 + 83, Graphics.TOP | Graphics.LEFT);
                                kenw = Image.createImage("/res/npc/jieke.png");
                                g.drawImage(kenw, -10, 30 + 20, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 2:
                                g.drawString("因为我有程序所", 4, 12 + 20, Graphics.TOP | Graphics.LEFT);
                                g.drawString("以不能一枪打爆", 4, 12 + 38, Graphics.TOP | Graphics.LEFT);
                                g.drawString("你的头，但是我", 4, 12 + 56, Graphics.TOP | Graphics.LEFT);
                                g.drawString("可以打穿你身上", 4, 12 + 74, Graphics.TOP | Graphics.LEFT);
                                g.drawString("的每一个关节，", 4, 12 + 92, Graphics.TOP | Graphics.LEFT);
                                g.drawString("看着你痛苦的慢", 4, 12 + 110, Graphics.TOP | Graphics.LEFT);
                                g.drawString("慢死去！为玛利", 4, 12 + 128, Graphics.TOP | Graphics.LEFT);
                                g.drawString("亚报仇！", 4, 12 + 146, Graphics.TOP | Graphics.LEFT);
                                icon = Image.createImage("/res/npc/jixiejingcha.png");
                                g.drawImage(icon, screenW - 40, 10, Graphics.TOP | Graphics.LEFT);
                            default:
                                break;
                        }
                    } catch (Exception ex) {

                    }
                }
            } else {
                // Exit wipe: runs once transitionIn is false. The black squares start at 16 px,
                // covering every tile cell, and lose 1 px per call, so the map below is uncovered
                // after 16 frames. paint then switches to play.
                if (this.transitionTick % 1 == 0) {
                    if (!this.transitionIn && this.transitionSize > 0) {
                        this.transitionSize -= 1;
                    }
                }
                for (int i = 0; i < screenW / tileW; i++) {
                    for (int j = 0; j < screenH / tileH; j++) {
                        g.fillRect(i * tileW, j * tileH, this.transitionSize, this.transitionSize);
                    }
                }
            }
        }
    }

    /**
     * Writes level as a 4-byte int into the record store named killer. The first save adds the
     * record, which gets id 1 in a new store, and later saves overwrite record 1. Any failure is
     * swallowed and returns false.
     */
    public final boolean saveData() {
        boolean isOk = false;
        try {
            RecordStore rs = RecordStore.openRecordStore("killer", true);
            ByteArrayOutputStream bais = new ByteArrayOutputStream();

            DataOutputStream dos = new DataOutputStream(bais);
            dos.writeInt(this.level);

            byte[] r = bais.toByteArray();
            if (rs.getNumRecords() == 0) {
                rs.addRecord(r, 0, r.length);
                System.out.println("1");
            } else {
                rs.setRecord(1, r, 0, r.length);
                System.out.println("2");
            }
            dos.close();
            bais.close();
            rs.closeRecordStore();
            isOk = true;
        } catch (Exception e) {
        }
        return isOk;
    }

    /**
     * Reads record 1 back into level. On an empty store getRecord throws, and the method closes
     * the store and returns false with level unchanged.
     */
    public final boolean loadData() {
        boolean isOk = false;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("killer", true);
            byte[] r = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(r);
            DataInputStream dis = new DataInputStream(bais);
            // The int read back is the level number that saveData wrote. handleMenuKey then
            // rebuilds that level through loadLevel.
            this.level = dis.readInt();
            dis.close();
            bais.close();
            rs.closeRecordStore();
            isOk = true;
        } catch (Exception e) {
            // Prints the error, then tries to close the store. If opening failed, rs is null and
            // the inner catch absorbs the exception from that call.
            System.out.println("" + e);
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {
            }
        }
        return isOk;
    }

    /**
     * Asks for a repaint every 50 ms while running is true. The game itself only advances inside
     * paint, so this thread just sets the pace.
     */
    public void run() {
        while (running) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
            }
            repaint();
        }
    }
}
