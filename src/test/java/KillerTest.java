/*
 * Drives the game MIDlet inside MicroEmulator's headless host by calling its canvas's paint and
 * keyPressed on the test thread, then asserts on the static and instance fields of GameCanvas,
 * KILLER and the sprite classes. One MIDlet instance is shared by every test. The reset before
 * each test restores the menu, level, transition, story, sound and item state and empties the
 * "killer" record store, but it keeps the screen, the frame counter and the loaded level, so tests
 * that need play begin with startPlay. Helpers paint into a 176x208 off-screen image and read its
 * pixels back, step the frame counter around the contact frame, and place sprites and bullets by
 * hand. The job tests form one session in name order, and the rule tests each check a single
 * mechanic.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The MIDlet is started once by MicroEmulator's headless host; the repaint thread is stopped, so
 * every paint comes from the test. Tests run in name order: the logo can be left only once.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KillerTest {

    /**
     * Set once in startMidlet and never replaced; resetState puts it back into KILLER.instance
     * after job13 clears that field.
     */
    static KILLER midlet;
    static GameCanvas gc;
    /**
     * Every paint from the test draws into this image, so pixel and drawn read what the most
     * recent paint left; its 176 width matches the x bound in drawn.
     */
    static Image screenImage;
    static Graphics g;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // The in-memory record store keeps saves out of the disk, and loading the MIDlet with the
        // system class loader lets the test read the running game's statics, such as
        // KILLER.instance and GameCanvas.screen.
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "KILLER"});
        // Clearing running lets the canvas thread's loop end, so no frame is painted except by the
        // test; join waits at most one second and the test goes on even if the thread is still
        // alive.
        GameCanvas.running = false;
        midlet = KILLER.instance;
        gc = midlet.gc;
        Thread.sleep(300);
        gc.thread.join(1000);
        screenImage = Image.createImage(176, 208);
        g = screenImage.getGraphics();
    }

    /** Brings back the state a fresh start leaves, apart from the logo. */
    @Before
    public void resetState() throws Exception {
        // Tests named rule sort after job13, which nulls KILLER.instance by exiting, so restoring
        // it here keeps the later tests working on the same MIDlet.
        KILLER.instance = midlet;
        // Index 1 with menuState -1 is the menu without a running game: job02 shows that the index
        // then cycles from 1 to 6 and skips 0.
        GameCanvas.menuIndex = 1;
        GameCanvas.menuState = -1;
        gc.level = 1;
        gc.transitionSize = 16;
        gc.transitionIn = true;
        // Step 1 is the first story page, so a new game or a level change starts its story from
        // the beginning.
        gc.dialogStep = 1;
        gc.selectedItem = -1;
        // Sound off and music stopped give job10 a known starting state for the Player.
        gc.soundOn = false;
        midlet.stopMusic();
        // The items are null until a level has loaded; after that, each one is killed, so no drop
        // left by an earlier test gets picked up.
        if (gc.items != null) {
            for (int i = 0; i < gc.items.length; i++) {
                gc.items[i].setAlive(false);
            }
        }
        // The delete throws when the store does not exist, which is the normal case here, so the
        // exception is ignored; an empty store is what job09 checks first.
        try {
            RecordStore.deleteRecordStore("killer");
        } catch (Exception ex) {
        }
    }

    static void paint(int times) {
        for (int i = 0; i < times; i++) {
            // Each call is one frame of the game loop, run on the test thread.
            gc.paint(g);
        }
    }

    static void press(int key) {
        gc.keyPressed(key);
    }

    static void select(int menuIndex) {
        // Forces the menu screen and index, then confirms with 53 (KEY_NUM5); menuState is left
        // alone, so index 0 is only valid when a test has set menuState to 8.
        GameCanvas.screen = 8;
        GameCanvas.menuIndex = menuIndex;
        press(53);
    }

    /** New game, then the four story pages and the shrinking squares. */
    static void startPlay() {
        // Level 1 has four story pages (see ruleStoryPagesPerLevel), and each is painted before it
        // is turned; the 16 paints shrink transitionSize from 16 to 0.
        select(1);
        for (int i = 0; i < 4; i++) {
            paint(1);
            press(53);
        }
        paint(16);
        assertEquals(0, gc.transitionSize);
    }

    /** Paints until frame is one short of a multiple of 10, so the next paint resolves contact. */
    static void paintToContactFrame() {
        // For example, frame 7 is painted on to 9, and the next paint then makes frame 10, a
        // multiple of 10.
        while ((GameCanvas.frame + 1) % 10 != 0) {
            paint(1);
        }
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screenImage.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB, so masking off the alpha byte lets the result be compared with
        // plain 0xRRGGBB colours.
        return rgb[0] & 0xffffff;
    }

    /** Whether the last paint left the colour anywhere in the band of rows y0 to y1 - 1. */
    static boolean drawn(int color, int y0, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = 0; x < 176; x++) {
                if (pixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Moves every enemy far off screen, so that none touches the player or a bullet. */
    static void sendEnemiesAway() {
        for (int i = 0; i < gc.enemies.length; i++) {
            gc.enemies[i].setPosX(-300);
            // The extra 40 per index keeps the enemies apart from each other as well, at y = -300,
            // -340, -380 and so on.
            gc.enemies[i].setPosY(-300 - i * 40);
        }
    }

    /** Paints until the next paint will not resolve contact damage. */
    static void paintPastContactFrame() {
        // Stops on any frame whose successor is not a multiple of 10; frame 9 takes one paint to
        // reach 10, and 10 needs no paint.
        while ((GameCanvas.frame + 1) % 10 == 0) {
            paint(1);
        }
    }

    static Sprite box(int x, int y) {
        // A new Sprite counts as alive, as shown by ruleSpriteCollisionSidesAndMargin, which gets
        // collisions from these boxes without calling setAlive(true).
        Sprite sprite = new Sprite();
        sprite.width = 16;
        sprite.height = 16;
        sprite.setPosX(x);
        sprite.setPosY(y);
        return sprite;
    }

    static void writeResource(String name, byte[] data) throws Exception {
        // Writes into the res directory under the test classes location, which is where the /res/
        // resources read by resource() are found.
        File dir = new File(new File(KillerTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "res");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(data);
        out.close();
    }

    static byte[] resource(String path) throws Exception {
        InputStream in = KillerTest.class.getResourceAsStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies one byte at a time until read returns -1; a path that is not found gives a null
        // stream, and reading it throws.
        for (int b = in.read(); b >= 0; b = in.read()) {
            out.write(b);
        }
        return out.toByteArray();
    }

    /** Kills the final batch, the enemies whose death ends the level. */
    static void killFinalBatch() {
        // The final batch is the last enemyBatch entries of the array; on level 1 that is indices
        // 5 to 9 of 10.
        for (int i = gc.enemies.length - GameCanvas.enemyBatch; i < gc.enemies.length; i++) {
            gc.enemies[i].setAlive(false);
        }
    }

    /** Clears level 1 and leaves the clear screen to the menu with -7. */
    static void clearLevelAndLeave() {
        startPlay();
        killFinalBatch();
        // 30 paints are enough for the level to end and the clear screen to appear, which job06
        // sees as transitionSize back at 16.
        paint(30);
        press(-7);
    }

    /** Launches the bullet at x, y heading up. */
    static void launch(Projectile bullet, int x, int y) {
        bullet.setAlive(true);
        // Bullets are reused across tests, so the exploding flag is cleared explicitly; a bullet
        // still exploding from an earlier shot would not count as a fresh hit.
        bullet.setExploding(false);
        bullet.setDirection(0);
        bullet.setPosX(x);
        bullet.setPosY(y);
    }

    /** Drops the item of the slot on the player, as an exploding enemy would, and selects it. */
    static Item dropOnPlayer(int slot) {
        Item item = gc.items[slot];
        item.setAlive(true);
        item.setPosX(gc.player.getPosX());
        item.setPosY(gc.player.getPosY());
        // itemX and itemY hold the drop position that the game itself sets (job05 finds itemX
        // equal to the enemy's x), and the slot goes into selectedItem, whose kind is slot + 1.
        gc.itemX = gc.player.getPosX();
        gc.itemY = gc.player.getPosY();
        gc.selectedItem = slot;
        return item;
    }

    static void saveLevel(int level) {
        gc.level = level;
        // saveData writes the level into record 1 of the "killer" store as an int, as job06 reads
        // it back, and returns true on success.
        assertTrue(gc.saveData());
    }

    /**
     * This test must run first: it needs a fresh frame counter below 80, so key 53 is ignored on
     * the logo, and once frame passes 90, key 50 leaves the logo for screen 8, frees logoImage and
     * loads two tile images.
     */
    @Test
    public void job01LogoIgnoresKeysUntilPromptThenOpensMenu() {
        assertEquals(0, GameCanvas.screen);
        assertTrue(GameCanvas.frame < 80);
        paint(1);
        press(53);
        assertEquals(0, GameCanvas.screen);
        while (GameCanvas.frame <= 90) {
            paint(1);
        }
        press(50);
        assertEquals(8, GameCanvas.screen);
        assertNull(GameCanvas.logoImage);
        assertEquals(2, gc.tileImages.length);
        assertNotNull(gc.tileImages[1]);
    }

    /**
     * With menuState -1, five presses of 56 move the index from 1 to 6, -2 wraps it from 6 to 1,
     * -1 wraps it from 1 to 6, and 50 moves it up to 5; with menuState 8, 56 wraps from 6 to 0 and
     * 50 wraps from 0 to 6. Keys -5 and -6 confirm like 53: index 5 opens screen 4 and index 3
     * opens screen 2.
     */
    @Test
    public void job02MenuWrapsSkipsContinueWithoutGameAndSelects() {
        GameCanvas.screen = 8;
        for (int i = 0; i < 5; i++) {
            press(56);
        }
        assertEquals(6, GameCanvas.menuIndex);
        press(-2);
        assertEquals(1, GameCanvas.menuIndex);
        press(-1);
        assertEquals(6, GameCanvas.menuIndex);
        press(50);
        assertEquals(5, GameCanvas.menuIndex);
        paint(1);

        GameCanvas.menuState = 8;
        GameCanvas.menuIndex = 6;
        press(56);
        assertEquals(0, GameCanvas.menuIndex);
        press(50);
        assertEquals(6, GameCanvas.menuIndex);

        GameCanvas.menuIndex = 5;
        press(-5);
        assertEquals(4, GameCanvas.screen);
        GameCanvas.screen = 8;
        GameCanvas.menuIndex = 3;
        press(-6);
        assertEquals(2, GameCanvas.screen);
    }

    @Test
    public void job03NewGameLoadsLevelOneAndPlaysStory() {
        select(1);
        assertEquals(6, GameCanvas.screen);
        assertEquals(1, gc.level);
        // Level 1 loads a 24-wide map shared by reference between midlet and canvas, with tile
        // (8,9) set to 1 (the blocking tile used in ruleBlockingTiles), 10 enemies and 112 player
        // energy.
        assertEquals(24, midlet.mapWidth);
        assertSame(midlet.map, gc.mapData);
        assertEquals(0, gc.mapData[0][0]);
        assertEquals(1, gc.mapData[8][9]);
        assertEquals(10, gc.enemies.length);
        assertEquals(112, gc.player.energy);
        for (int page = 1; page < 4; page++) {
            paint(1);
            // -5 turns a story page just as 53 does; transitionIn stays true until the last page
            // is turned.
            press(page == 2 ? -5 : 53);
            assertTrue(gc.transitionIn);
        }
        short frame = GameCanvas.frame;
        press(53);
        assertFalse(gc.transitionIn);
        // While the squares shrink, the frame counter stands still: 15 paints take the size to 1,
        // and the 17th paint is the first one that advances the frame.
        paint(15);
        assertEquals(1, gc.transitionSize);
        assertEquals(frame, GameCanvas.frame);
        paint(2);
        assertEquals(0, gc.transitionSize);
        assertEquals(frame + 1, GameCanvas.frame);

        // Three new-game cases follow: after leaving play, the story shows again; after leaving
        // part-way through the story, it restarts at step 1; after a cleared level, the story
        // plays rather than the clear screen.
        press(-7);
        select(1);
        assertTrue("new game after leaving play shows the story", gc.transitionIn);
        paint(1);
        press(53);
        press(-7);
        select(1);
        assertEquals("new game after leaving the story starts it again", 1, gc.dialogStep);
        clearLevelAndLeave();
        select(1);
        paint(1);
        press(53);
        assertEquals("new game after a cleared level plays, not the clear screen", 2, gc.dialogStep);
    }

    @Test
    public void job04PlayMovesFiresChasesAndCostsEnergy() {
        startPlay();
        new Player2(gc).drawFrame(g, 0);
        int x = gc.player.getPosX();
        // Key 54 moves the player 4 pixels per paint, so two paints give +8; the checks after the
        // release pin the x that one more paint leaves.
        press(54);
        paint(2);
        assertEquals(x + 8, gc.player.getPosX());
        gc.keyReleased(54);
        paint(1);
        assertEquals(x + 4, gc.player.getPosX());
        assertTrue("energy and level drawn at the top", drawn(0xffffff, 0, 13));

        // Firing happens on the paint after a frame where frame % fireRate equals fireRate - 1;
        // the shot lands in bullets[bulletIdx] and takes the player's direction.
        while (GameCanvas.frame % gc.fireRate != gc.fireRate - 1) {
            paint(1);
        }
        paint(1);
        Projectile shot = gc.bullets[gc.bulletIdx];
        assertTrue(shot.isAlive());
        assertEquals(gc.player.getDirection(), shot.getDirection());

        Enemy chaser = gc.enemies[gc.enemies.length - 1];
        // Distance is measured as the sum of the x and y gaps; the last enemy, which belongs to
        // the final batch, must close it over 30 paints.
        int before = Math.abs(chaser.getPosX() - gc.player.getPosX()) + Math.abs(chaser.getPosY() - gc.player.getPosY());
        paint(30);
        int after = Math.abs(chaser.getPosX() - gc.player.getPosX()) + Math.abs(chaser.getPosY() - gc.player.getPosY());
        assertTrue(after < before);

        Enemy lower = gc.enemies[0];
        boolean cameIn = false;
        // Enemy 0 starts at negative coordinates, so it has come in once both x and y are
        // non-negative; the loop is capped at 400 paints.
        for (int i = 0; i < 400 && !cameIn; i++) {
            paint(1);
            cameIn = lower.getPosX() >= 0 && lower.getPosY() >= 0;
        }
        assertTrue("the lower group walks in from the top-left", cameIn);

        sendEnemiesAway();
        paintToContactFrame();
        // On the contact frame, an enemy standing on the player takes exactly its damage value off
        // the player's energy.
        chaser.setPosX(gc.player.getPosX());
        chaser.setPosY(gc.player.getPosY());
        int energy = gc.player.energy;
        paint(1);
        assertEquals(energy - chaser.damage, gc.player.energy);
    }

    @Test
    public void job05ExplodingEnemyDropsItemAndHealthPackAddsEnergy() {
        startPlay();
        sendEnemiesAway();
        Enemy enemy = gc.enemies[0];
        enemy.setPosX(60);
        enemy.setPosY(150);
        Item dropped = null;
        // The drop is retried up to 60 times, each time re-arming the enemy as alive, exploding
        // and marked to drop, until some item turns up alive.
        for (int tries = 0; tries < 60 && dropped == null; tries++) {
            enemy.setAlive(true);
            enemy.setExploding(true);
            enemy.dropItem = true;
            paint(1);
            for (int i = 0; i < gc.items.length; i++) {
                dropped = gc.items[i].isAlive() ? gc.items[i] : dropped;
            }
        }
        assertSame("the drop is the item drawn and touched", dropped, gc.items[gc.selectedItem]);
        assertEquals(gc.selectedItem + 1, dropped.kind);
        assertEquals(60, gc.itemX);
        dropped.setAlive(false);

        paintPastContactFrame();
        // Stepping past the contact frame keeps enemy damage out of the energy sum; slot 3 adds
        // 100 energy and the item is consumed.
        Item healthPack = dropOnPlayer(3);
        int energy = gc.player.energy;
        paint(1);
        assertEquals(energy + 100, gc.player.energy);
        assertFalse(healthPack.isAlive());
    }

    @Test
    public void job06ClearingLastBatchSavesAndStartsNextLevelThenLevelEightWins() throws Exception {
        startPlay();
        // -6 is ignored during play; once the final batch is dead and 30 paints have passed, -6
        // moves on to level 2 with 20 enemies, clears the items and saves the level.
        press(-6);
        assertEquals("no next level while the level runs", 1, gc.level);
        killFinalBatch();
        gc.items[2].setAlive(true);
        paint(30);
        assertEquals(16, gc.transitionSize);
        press(-6);
        assertEquals(2, gc.level);
        assertEquals(20, gc.enemies.length);
        assertFalse(gc.items[2].isAlive());
        RecordStore rs = RecordStore.openRecordStore("killer", false);
        assertEquals(2, new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt());
        rs.closeRecordStore();

        saveLevel(8);
        // menuState 8 allows index 0 in the menu, but select(2) still picks entry 2, which loads
        // the saved level 8; two presses turn its two story pages.
        GameCanvas.menuState = 8;
        select(2);
        assertEquals(8, gc.level);
        press(53);
        press(53);
        paint(17);
        killFinalBatch();
        // On level 8, killing the final batch leads to screen 9 within 10 paints, and 50 paints
        // later back to the menu with menuState reset to -1.
        for (int i = 0; i < 10 && GameCanvas.screen == 6; i++) {
            paint(1);
        }
        assertEquals(9, GameCanvas.screen);
        paint(50);
        assertEquals(8, GameCanvas.screen);
        assertEquals(-1, GameCanvas.menuState);
    }

    @Test
    public void job07EnergyGoneShowsDeadThenEndScreenThenMenu() {
        startPlay();
        // Zero energy takes effect within 10 paints, setting gameOver; screen 9 follows within 100
        // paints, then the menu after 50 more.
        gc.player.energy = 0;
        paint(10);
        assertFalse(gc.player.isAlive());
        assertTrue(gc.gameOver);
        for (int i = 0; i < 100 && GameCanvas.screen == 6; i++) {
            paint(1);
        }
        assertEquals(9, GameCanvas.screen);
        paint(50);
        assertEquals(8, GameCanvas.screen);
    }

    @Test
    public void job08RightSoftKeyPausesAndContinueResumes() {
        startPlay();
        paint(5);
        Enemy[] enemies = gc.enemies;
        // -7 opens the menu at index 0 with menuState 8, and 53 then resumes the same enemy array
        // and energy with no transition.
        press(-7);
        assertEquals(8, GameCanvas.screen);
        assertEquals(0, GameCanvas.menuIndex);
        assertEquals(8, GameCanvas.menuState);
        int energy = gc.player.energy;
        press(53);
        assertEquals(6, GameCanvas.screen);
        assertSame(enemies, gc.enemies);
        assertEquals(energy, gc.player.energy);
        assertEquals(0, gc.transitionSize);
    }

    @Test
    public void job09LoadStartsSavedLevelAndEmptyStoreDoesNothing() {
        // With the store empty, load leaves the screen at 8 and the level at 1.
        select(2);
        assertEquals(8, GameCanvas.screen);
        assertEquals(1, gc.level);

        saveLevel(3);
        gc.level = 1;
        select(2);
        assertEquals(6, GameCanvas.screen);
        assertEquals(3, gc.level);
        assertEquals(18, gc.enemies.length);

        // After a cleared level, loading again starts level 3 fresh, so -6 does not advance it.
        clearLevelAndLeave();
        select(2);
        press(-6);
        assertEquals("a loaded level is played, not cleared", 3, gc.level);
    }

    @Test
    public void job10SettingsToggleMusicAndConfirmStartsOrStopsIt() {
        Player music = midlet.musicPlayer;
        select(3);
        assertEquals(2, GameCanvas.screen);
        // 53 only toggles soundOn, and the Player stays PREFETCHED; the -6 confirm starts it
        // (STARTED) and, when sound is off, stops it back to PREFETCHED.
        press(53);
        paint(1);
        assertTrue(gc.soundOn);
        assertEquals(Player.PREFETCHED, music.getState());
        press(-6);
        assertEquals(8, GameCanvas.screen);
        assertEquals(Player.STARTED, music.getState());

        select(3);
        press(53);
        assertFalse(gc.soundOn);
        press(-6);
        assertEquals(Player.PREFETCHED, music.getState());
    }

    @Test
    public void job11HelpShowsTextAndReturns() {
        select(4);
        assertEquals(3, GameCanvas.screen);
        paint(1);
        // Help text is checked by blue pixels in the top 110 rows.
        assertTrue(drawn(0x0000ff, 0, 110));
        press(53);
        assertEquals(8, GameCanvas.screen);
    }

    @Test
    public void job12AboutDrawsLogoAndReturns() {
        select(5);
        assertEquals(4, GameCanvas.screen);
        paint(1);
        // About is checked by one pixel of the logo colour at (88,36) and white text in rows 130
        // to 144.
        assertEquals(0xc8c800, pixel(88, 36));
        assertTrue(drawn(0xffffff, 130, 145));
        press(-6);
        assertEquals(8, GameCanvas.screen);
    }

    @Test
    public void job13ExitDestroysMidlet() {
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        // Entry 6 destroys the MIDlet: KILLER.instance is nulled and MicroEmulator drops its
        // context.
        select(6);
        assertNull(KILLER.instance);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void ruleBlockingTilesPushBackAndViewScrollsWithinMap() {
        startPlay();
        sendEnemiesAway();
        // Starting from x 104 and moving right, the player ends at 100 because tile (8,9) pushes
        // it back; from y 120 moving down, it ends at 116.
        gc.player.setPosX(104);
        gc.player.setPosY(136);
        press(54);
        paint(1);
        assertEquals("tile (8,9) on the right", 100, gc.player.getPosX());
        gc.player.setPosX(120);
        gc.player.setPosY(120);
        press(56);
        paint(1);
        assertEquals("tile (8,9) below", 116, gc.player.getPosY());

        // At x 144 moving right, the player holds still while the view scrolls by one tile; viewX
        // 11 is the limit, where scrollDX is -4 instead, and at viewX 0 moving left gives +4.
        gc.player.setPosX(144);
        gc.player.setPosY(72);
        press(54);
        paint(2);
        assertEquals(144, gc.player.getPosX());
        assertEquals(1, gc.viewX);
        assertEquals(0, gc.scrollDX);
        gc.viewX = 11;
        paint(4);
        assertEquals("right edge of the map", 11, gc.viewX);
        assertEquals(-4, gc.scrollDX);

        gc.viewX = 0;
        gc.scrollDX = 0;
        gc.player.setPosX(32);
        press(52);
        paint(4);
        assertEquals(0, gc.viewX);
        assertEquals(4, gc.scrollDX);
    }

    @Test
    public void ruleBulletsTakeEnergyExplodeOrPassAndEnemiesDie() {
        startPlay();
        sendEnemiesAway();
        paintPastContactFrame();
        Enemy enemy = gc.enemies[0];
        enemy.setPosX(60);
        enemy.setPosY(160);
        enemy.energy = 200;
        Projectile basic = gc.bullets[0];
        launch(basic, 64, 164);
        Projectile piercing = gc.bullets[1];
        piercing.setType(2);
        launch(piercing, 60, 160);
        // Both bullets hit in one paint: 200 - 60 - 20 = 120. The basic bullet explodes, while the
        // type 2 bullet passes through.
        paint(1);
        assertEquals(200 - 60 - 20, enemy.energy);
        assertTrue(basic.isExploding());
        assertFalse(piercing.isExploding());

        int remaining = GameCanvas.remaining;
        enemy.energy = 0;
        // An enemy at zero energy dies within 12 paints and lowers GameCanvas.remaining by one.
        for (int i = 0; i < 12 && enemy.isAlive(); i++) {
            paint(1);
        }
        assertFalse(enemy.isAlive());
        assertEquals(remaining - 1, GameCanvas.remaining);

        Projectile walled = gc.bullets[2];
        // A bullet at (124,140) is inside a blocking tile and dies, while one at (8,8) stays
        // alive.
        launch(walled, 124, 140);
        paint(1);
        assertFalse("a blocking tile stops a bullet", walled.isAlive());
        Projectile open = gc.bullets[3];
        launch(open, 8, 8);
        paint(1);
        assertTrue("no block past the last one drawn", open.isAlive());
    }

    @Test
    public void ruleEachItemKindHasItsEffect() {
        startPlay();
        sendEnemiesAway();
        // Per slot: the bullet type and fire rate after pickup (0 means unchanged, with the rate
        // staying at 7) and the energy gained. Slot 4 starts the bullets at type 2, so its check
        // shows that it sets type 1.
        int[] bulletType = {3, 0, 2, 0, 1, 0, 0};
        int[] fireRate = {8, 0, 5, 0, 5, 0, 0};
        int[] energyGain = {0, 0, 0, 100, 0, 70, 30};
        for (int slot = 0; slot < 7; slot++) {
            paintPastContactFrame();
            for (int i = 0; i < gc.bullets.length; i++) {
                gc.bullets[i].setType(slot == 4 ? 2 : 1);
            }
            gc.fireRate = 7;
            Enemy enemy = gc.enemies[0];
            enemy.setPosX(gc.player.getPosX());
            enemy.setPosY(gc.player.getPosY());
            int enemyEnergy = enemy.energy;
            Item item = dropOnPlayer(slot);
            int energy = gc.player.energy;
            paint(1);
            assertFalse(item.isAlive());
            assertEquals("kind " + item.kind, energy + energyGain[slot], gc.player.energy);
            if (bulletType[slot] > 0) {
                assertEquals("kind " + item.kind, bulletType[slot], gc.bullets[5].getType());
                assertEquals("kind " + item.kind, fireRate[slot], gc.fireRate);
            } else {
                assertEquals(7, gc.fireRate);
            }
            // Only slot 1 costs the enemy standing on the player at least 1000 energy.
            assertEquals("kind " + item.kind, slot == 1, enemy.energy <= enemyEnergy - 1000);
            enemy.setPosX(-300);
        }
    }

    @Test
    public void ruleLevelsSetEnemyNumbersEnergyAndBatch() {
        int[][] levels = {
            // level, enemies, batch, player energy, batch energy and damage, other energy and damage
            {1, 10, 5, 112, 150, 10, 15, 2},
            {3, 18, 9, 348, 302, 38, 125, 18},
            {6, 30, 15, 732, 714, 128, 450, 66},
        };
        for (int k = 0; k < levels.length; k++) {
            int[] l = levels[k];
            saveLevel(l[0]);
            select(2);
            assertEquals(l[0], gc.level);
            assertEquals(l[1], gc.enemies.length);
            assertEquals(l[2], GameCanvas.enemyBatch);
            // The batch enemies are excluded from remaining; for level 3 that gives 18 - 9 = 9.
            assertEquals(l[1] - l[2], GameCanvas.remaining);
            assertEquals(l[3], gc.player.energy);
            Enemy last = gc.enemies[l[1] - 1];
            Enemy first = gc.enemies[0];
            assertEquals(l[4], last.energy);
            assertEquals(l[5], last.damage);
            assertEquals(l[6], first.energy);
            assertEquals(l[7], first.damage);
        }
    }

    @Test
    public void ruleStoryPagesPerLevel() {
        int[] pages = {4, 6, 7, 4, 7, 3, 5, 2};
        select(1);
        for (int level = 1; level <= 8; level++) {
            gc.level = level;
            gc.transitionSize = 16;
            gc.transitionIn = true;
            int presses = 0;
            // Counts -5 presses until transitionIn ends, capped at 10; afterwards dialogStep is
            // back at 1 for the next level.
            while (gc.transitionIn && presses < 10) {
                paint(1);
                press(-5);
                presses++;
            }
            assertEquals("level " + level, pages[level - 1], presses);
            assertEquals(1, gc.dialogStep);
        }
    }

    @Test
    public void ruleSpriteCollisionSidesAndMargin() {
        // Box a is 16x16 at (100,100). The expected values are the hit sides 1 to 4, or 0 for no
        // contact; 117 misses, while 116 still touches, on side 4.
        Sprite a = box(100, 100);
        int[][] sides = {
            // other x, other y, expected side
            {100, 110, 1}, {111, 110, 1}, {89, 110, 1}, {100, 90, 2}, {86, 104, 3}, {112, 110, 4}, {117, 110, 0},
        };
        for (int i = 0; i < sides.length; i++) {
            Sprite b = box(sides[i][0], sides[i][1]);
            assertEquals("other at " + sides[i][0] + "," + sides[i][1], sides[i][2] != 0, a.checkCollision(b));
            assertEquals("other at " + sides[i][0] + "," + sides[i][1], sides[i][2], a.getHitSide());
        }
        Sprite edge = box(116, 110);
        assertTrue("no margin", a.isAbove(edge));
        a.checkCollision(edge);
        assertEquals(4, a.getHitSide());
        edge.setAlive(false);
        // A dead sprite never collides and resets the hit side to 0.
        assertFalse(a.checkCollision(edge));
        assertEquals(0, a.getHitSide());
    }

    @Test
    public void ruleLoadGridCountMatchesAndLoadImages() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Width 3 and height 2 at 16x8 pixels per tile give 48x16 pixels. The map bytes come
        // column by column (x0 = 1,0; x1 = 2,1; x2 = 0,2), so map[1][0] is 2; then 2 special types
        // {1,2} follow, which match 4 cells.
        out.writeInt(3);
        out.writeInt(2);
        out.write(new byte[] {1, 0, 2, 1, 0, 2, 2, 1, 2});
        writeResource("test.index", bytes.toByteArray());
        midlet.loadGrid(16, 8, "test.index");
        assertEquals(3, midlet.mapWidth);
        assertEquals(2, midlet.mapHeight);
        assertEquals(48, midlet.mapPixelWidth);
        assertEquals(16, midlet.mapPixelHeight);
        assertEquals(2, midlet.map[1][0]);
        assertEquals(0, midlet.map[2][0]);
        assertEquals(2, midlet.specialTypes.length);
        midlet.countMatches();
        assertEquals(4, midlet.specialCount);
        // A second countMatches gives 4 again, so the count is reset rather than added to.
        midlet.countMatches();
        assertEquals(4, midlet.specialCount);

        byte[] png = resource("/res/12.png");
        bytes.reset();
        // A count of 3 followed by length-prefixed images: 12.png, four bytes that do not decode
        // (null), then 12.png again; a resource that is not found gives null.
        out.writeInt(3);
        out.writeInt(png.length);
        out.write(png);
        out.writeInt(4);
        out.write(new byte[] {1, 2, 3, 4});
        out.writeInt(png.length);
        out.write(png);
        writeResource("test._", bytes.toByteArray());
        Image[] images = midlet.loadImages("test._");
        assertEquals(3, images.length);
        assertEquals(4, images[0].getWidth());
        assertNull(images[1]);
        assertNotNull(images[2]);
        assertNull(midlet.loadImages("missing._"));
    }
}
