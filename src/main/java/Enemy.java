/*
 * Loads directional frames for enemies, walks each live enemy toward the player, turns both to
 * face each other, and on death may spawn a pickup. Frames for types 1 to 8 and 9 to 17 are cached
 * in shared GameCanvas arrays. The first enemy in each range whose frames load decides the images
 * every enemy of that range draws. moveStep stays 0, so an enemy stands still until updateTick has
 * reached a multiple of 500. Once exploding is set, the next updateAndDraw runs the death step and
 * clears alive.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Types below 9 draw from game.lowEnemyFrames, and types 9 and up draw from game.highEnemyFrames.
 */
public class Enemy extends Sprite {

    /**
     * Target of the chase; its position and size steer movement, and its direction is rewritten
     * when the two line up.
     */
    private Player2 player;
    private GameCanvas game;
    /**
     * Counts updateTick calls and wraps to 0 at 10000.
     */
    private int tick;
    /**
     * Pixels moved on each axis per update; starts at 0, and only updateTick sets it, to 1.
     */
    private int moveStep;
    /**
     * When false, updateAndDraw still draws but skips chasing and facing.
     */
    private boolean moving;
    /**
     * Row into the four-row frame tables: 0 up, 1 down, 2 left, 3 right.
     */
    private int direction;
    private int type;
    /**
     * Both tables are filled only while the matching shared cache is empty, then handed to
     * GameCanvas; drawing reads the shared arrays, not these.
     */
    Image lowFrames[][];
    Image highFrames[][];
    /**
     * Margin compared with the horizontal and vertical distance from this enemy to the player's
     * centre.
     */
    private int chaseRange;
    /**
     * Whether the next death rolls for a pickup; flips on every death.
     */
    boolean dropItem;

    public Enemy(Player2 player2, GameCanvas gamecanvas, int type) {
        moving = true;
        dropItem = true;
        player = player2;
        game = gamecanvas;
        this.type = type;
        // A failed image load is swallowed here, and width and height stay 0, since loadFrames
        // sets them only after loading.
        try {
            loadFrames(type);
        } catch (Exception ex) {
        }
    }

    protected void setTick(int tick) {
        this.tick = tick;
    }

    protected void setMoving(boolean flag) {
        moving = flag;
    }

    protected boolean isMoving() {
        return moving;
    }


    /**
     * Several types share a prefix: 2 and 6, and each pair 9/10, 11/12 and 13/14. A type with no
     * branch, such as 0 or 18, loads nothing, so the shared array stays null and a later enemy can
     * fill it.
     */
    private void loadFrames(int i) throws Exception {
        if (i < 9) {
            if (game.lowEnemyFrames == null) {
                if (i == 1) {
                    loadLowFrames("qjLM_");
                } else if (i == 2) {
                    loadLowFrames("qjlm_tl_");
                } else if (i == 3) {
                    loadLowFrames("lm_");
                } else if (i == 4) {
                    loadLowFrames("lm_tl_");
                } else if (i == 5) {
                    loadLowFrames("jqtf_");
                } else if (i == 6) {
                    loadLowFrames("qjlm_tl_");
                } else if (i == 7) {
                    loadLowFrames("tblm_");
                } else if (i == 8) {
                    loadLowFrames("tblm_tl_");
                }
                // Cached whatever this enemy's type; from here on every type below 9 draws these
                // frames.
                game.lowEnemyFrames = lowFrames;
            }
        } else if (game.highEnemyFrames == null) {
            if (i == 9 || i == 10) {
                loadHighFrames("lm_");
            } else if (i == 11 || i == 12) {
                loadHighFrames("jqtf_");
            } else if (i == 13 || i == 14) {
                loadHighFrames("tblm_");
            } else if (i == 15) {
                loadHighFrames("qjLM_");
            } else if (i == 16) {
                loadHighFrames("lm_tl_");
            } else if (i == 17) {
                loadHighFrames("boss_");
            }
            game.highEnemyFrames = highFrames;
        }
        width = 16;
        height = 16;
    }

    /**
     * Builds a 4 by 2 table: rows up, down, left, right; columns are the two walk frames. A
     * missing file throws before highFrames is assigned.
     */
    private void loadHighFrames(String prefix) throws Exception {
        highFrames = new Image[][]{
                    {
                        loadFrame(prefix, "up_1.png"), loadFrame(prefix, "up_2.png")
                    }, {
                        loadFrame(prefix, "down_1.png"), loadFrame(prefix, "down_2.png")
                    }, {
                        loadFrame(prefix, "left_1.png"), loadFrame(prefix, "left_2.png")
                    }, {
                        loadFrame(prefix, "right_1.png"), loadFrame(prefix, "right_2.png")
                    }
                };
    }

    /**
     * Same table layout as loadHighFrames, kept in lowFrames.
     */
    private void loadLowFrames(String prefix) throws Exception {
        lowFrames = new Image[][]{
                    {
                        loadFrame(prefix, "up_1.png"), loadFrame(prefix, "up_2.png")
                    }, {
                        loadFrame(prefix, "down_1.png"), loadFrame(prefix, "down_2.png")
                    }, {
                        loadFrame(prefix, "left_1.png"), loadFrame(prefix, "left_2.png")
                    }, {
                        loadFrame(prefix, "right_1.png"), loadFrame(prefix, "right_2.png")
                    }
                };
    }

    private Image loadFrame(String prefix, String name) throws Exception {
        // For example, prefix lm_ and up_1.png give /res/enemy/lm_up_1.png.
        return Image.createImage("/res/enemy/" + prefix + name);
    }

    protected void drawFrame(Graphics g, int direction) {
        // Both tables are drawn centred on posX, posY, unlike Player2's top-left anchor.
        if (type < 9) {
            // Rows are up, down, left, right, so direction is 0 to 3. The column alternates with
            // game.frame.
            int j = game.frame % 2;
            g.drawImage(game.lowEnemyFrames[direction][j], posX, posY, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            int j = game.frame % 2;
            g.drawImage(game.highEnemyFrames[direction][j], posX, posY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    protected int getDirection() {
        return direction;
    }

    protected void setDirection(int direction) {
        this.direction = direction;
    }

    protected void updateTick() {
        // With tick set to 499, this call makes 500 and sets moveStep to 1. 10000 is itself a
        // multiple of 500, so the wrap keeps the test firing every 500 calls.
        tick++;
        if (tick % 500 == 0) {
            moveStep = 1;
            if (tick == 10000) {
                tick = 0;
            }
        }
    }

    protected void setChaseRange(int chaseRange) {
        this.chaseRange = chaseRange;
    }


    protected void updateAndDraw(Graphics graphics) {
        // A dead enemy draws nothing.
        if (!isAlive()) {
            return;
        }
        if (!isExploding()) {

            if (moving) {
                // Steps right when the player's horizontal centre lies more than chaseRange to the
                // right, otherwise left. With chaseRange 0, player posX 100 and width 16 the
                // centre is 108: an enemy at 90 steps to 91, one at 108 steps to 107.
                if (player.posX + player.width / 2 - posX > chaseRange) {
                    posX += moveStep;
                } else {
                    posX -= moveStep;
                }
                // The vertical axis works the same way with the player's height.
                if (player.posY + player.height / 2 - posY > chaseRange) {
                    posY += moveStep;
                } else {
                    posY -= moveStep;
                }
                // turn the player and this enemy to face each other
                if (Math.abs(player.posX - posX) < 10 && player.posY > posY) {
                    player.setDirection(0);
                    setDirection(1);
                }
                if (Math.abs(player.posX - posX) < 10 && player.posY < posY) {
                    player.setDirection(1);
                    setDirection(0);
                }
                // The checks run in order and a later match overrides an earlier one, so when both
                // gaps are under 10 the side-by-side checks below win. Diagonal cases need a
                // horizontal gap of 11 to 19 and give the player rows 4 to 7, while the enemy,
                // with four rows, faces up or down. A gap of exactly 10, or 20 and more with a
                // vertical gap of 10 or more, leaves both directions unchanged.
                if (Math.abs(player.posX - posX) > 10
                        && Math.abs(player.posX - posX) < 20
                        && player.posY > posY && player.posX > posX) {
                    player.setDirection(4);
                    setDirection(1);
                }
                if (Math.abs(player.posX - posX) > 10
                        && Math.abs(player.posX - posX) < 20
                        && player.posY > posY && player.posX < posX) {
                    player.setDirection(5);
                    setDirection(1);
                }
                if (Math.abs(player.posX - posX) > 10
                        && Math.abs(player.posX - posX) < 20
                        && player.posY < posY && player.posX > posX) {
                    player.setDirection(6);
                    setDirection(0);
                }
                if (Math.abs(player.posX - posX) > 10
                        && Math.abs(player.posX - posX) < 20
                        && player.posY < posY && player.posX < posX) {
                    player.setDirection(7);
                    setDirection(0);
                }
                if (Math.abs(player.posY - posY) < 10 && player.posX < posX) {
                    player.setDirection(3);
                    setDirection(2);
                }
                if (Math.abs(player.posY - posY) < 10 && player.posX > posX) {
                    player.setDirection(2);
                    setDirection(3);
                }
            }
            // Drawn whether or not it moved.
            drawFrame(graphics, getDirection());
        } else {

            // game.frame drives every walk animation; it is compared before the increment, so a
            // value of 2 resets to 0, and anything else advances and, if bullet 0 is type 1, draws
            // its flash here.
            if (game.frame++ == 2) {
                game.frame = 0;
            } else if (game.bullets[0].getType() == 1) {
                graphics.drawImage(game.bullets[0].flashImage, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
            }

            if (dropItem) {
                // >>> 1 makes the value non-negative. % 21 - 7 gives -7..13. Values -6..6 drop an
                // item, which is 13 of 21 outcomes. Kind 1 (index 0) has a 1/21 chance, and kinds
                // 2 to 7 each have 2/21. The absolute value is kept, as useItem draws only 0 to 6.
                game.selectedItem = Math.abs((new Random().nextInt() >>> 1) % 21 - 7);
                if (game.selectedItem < 7) {
                    // Slot n is given kind n + 1; setAlive(true) makes Item.drawAndApply show it
                    // at this spot.
                    game.items[game.selectedItem].setPosX(posX);
                    game.items[game.selectedItem].setPosY(posY);
                    game.itemX = posX;
                    game.itemY = posY;
                    game.items[game.selectedItem].kind = game.selectedItem + 1;
                    game.items[game.selectedItem].setAlive(true);
                }
            }
            // Flipping after the roll means a reused enemy rolls on its first death, skips the
            // second, rolls the third, and so on.
            if (dropItem) {
                dropItem = false;
            } else {
                dropItem = true;
            }
            // Clearing alive ends the death step, so it runs once per death.
            setAlive(false);
        }
    }
}
