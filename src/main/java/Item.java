/*
 * A pickup sprite that loads one image per kind and stays hidden until alive is set. It then draws
 * at its spot and, once exploding is also set, applies its kind's effect on the next draw and
 * clears alive. The effects change the game's bullets, fire rate or player energy, while kind 2
 * shows a two-image explosion.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Item extends Sprite {

    private GameCanvas game;
    private Image image;
    private Image explosionA;
    private Image explosionB;
    /**
     * 1 to 7 select the image loaded and the effect; Enemy rewrites it when dropping an item.
     */
    int kind;

    /**
     * Sets only the 16 by 16 size; no game or image is attached.
     */
    public Item() {
        height = 16;
        width = 16;
    }

    public Item(int i, String fileName, GameCanvas gamecanvas) {

        game = gamecanvas;
        try {
            loadImages(i, fileName);
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    /**
     * Kinds other than 1 to 7 load no image. Kind 2 is sized 32 by 32 to match its explosion, and
     * every other kind 6 by 6.
     */
    private void loadImages(int i, String fileName) throws Exception {
        kind = i;
        if (i == 1) {
            image = Image.createImage("/res/good/" + fileName);
        }
        if (i == 2) {
            explosionA = Image.createImage("/res/effect/boom_1.png");
            explosionB = Image.createImage("/res/effect/boom_2.png");
            image = Image.createImage("/res/good/" + fileName);
        }
        if (i == 3) {
            image = Image.createImage("/res/good/" + fileName);
        }
        if (i == 4) {
            image = Image.createImage("/res/good/" + fileName);
        }
        if (i == 5) {
            image = Image.createImage("/res/good/" + fileName);
        }
        if (i == 6) {
            image = Image.createImage("/res/good/" + fileName);
        }
        if (i == 7) {
            image = Image.createImage("/res/good/" + fileName);
        }
        if (i == 2) {
            height = 32;
            width = 32;
        } else {
            height = 6;
            width = 6;
        }
        // Items start hidden until a drop sets them alive.
        setAlive(false);
        setExploding(false);
    }

    protected void drawAndApply(Graphics g) {
        if (!isAlive()) {
            return;
        }
        if (!isExploding()) {
            g.drawImage(image, posX, posY, Graphics.TOP | Graphics.LEFT);
        } else {

            // The effect runs on the first draw after exploding is set. setAlive(false) below
            // ensures it applies once. Kinds 1, 3 and 5 retype every bullet and set fireRate.
            // Kinds 4, 6 and 7 add 100, 70 and 30 to the player's energy.
            if (kind == 1) {
                // From Projectile.setType: type 3 moves 4 px per update for 120 damage, type 2
                // moves 8 px for 60, and type 1 moves 6 px for 20.
                for (int i = game.bullets.length - 1; i >= 0; i--) {
                    game.bullets[i].setType(3);
                }
                game.fireRate = 8;
            } else if (kind == 2) {
                // Both images go to the same top-left point, so boom_2 covers boom_1 where they
                // overlap.
                g.drawImage(explosionA, posX, posY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(explosionB, posX, posY, Graphics.TOP | Graphics.LEFT);
            } else if (kind == 3) {
                for (int i = game.bullets.length - 1; i >= 0; i--) {
                    game.bullets[i].setType(2);
                }
                game.fireRate = 5;
            } else if (kind == 4) {
                game.player.energy += 100;
            } else if (kind == 5) {
                for (int i = game.bullets.length - 1; i >= 0; i--) {
                    game.bullets[i].setType(1);
                }
                game.fireRate = 5;
            } else if (kind == 6) {
                game.player.energy += 70;
            } else if (kind == 7) {
                game.player.energy += 30;
            }
            setAlive(false);
        }
    }
}
