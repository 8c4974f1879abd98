/*
 * A bullet sprite in three types that differ in image, speed and damage. setType fixes those
 * values, and updateAndDraw moves a live bullet one step in one of eight directions and draws it.
 * Once exploding is set, updateAndDraw plays a short hit effect over a few calls and then clears
 * alive.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Projectile extends Sprite {

    Player2 player;
    private Image basicImage = null;
    private Image bulletImage = null;
    private Image bombImage = null;
    private int direction;
    private static int maxFrames = 10;
    /**
     * Pixels moved per update on each axis; 0 until setType picks type 1, 2 or 3.
     */
    private int step;
    /**
     * Starts at 0, for which draw shows nothing.
     */
    private int type;
    Image flashImage;
    Image boomImage1;
    Image boomImage2;
    /**
     * Counts updates spent exploding; reset to 0 when the effect ends so a reused bullet starts
     * over.
     */
    private int frame;

    public Projectile(Player2 player2) {
        player = player2;
        try {
            // On failure only a marker line is printed, and alive keeps Sprite's default of true.
            loadImages();
        } catch (Exception e) {
            System.out.println("ccc");
        }
    }

    private void loadImages() throws Exception {
        if (basicImage == null) {
            basicImage = Image.createImage("/res/12.png");
        }
        if (flashImage == null) {
            flashImage = Image.createImage("/res/effect/px_1.png");
        }
        if (bulletImage == null) {
            bulletImage = Image.createImage("/res/chuanjiadan.png");
        }
        if (bombImage == null) {
            bombImage = Image.createImage("/res/baozhadan.png");
        }
        if (boomImage2 == null) {
            boomImage1 = Image.createImage("/res/effect/boom_1.png");
            boomImage2 = Image.createImage("/res/effect/boom_2.png");
        }
        // A new bullet stays hidden until something fires it by setting alive.
        setAlive(false);
        setExploding(false);
    }

    /**
     * Size comes from the chosen image. step is pixels moved per update. A value other than 1, 2
     * or 3 changes only type and leaves size, step and damage as they were.
     */
    protected void setType(int type) {
        this.type = type;
        if (type == 1) {
            width = basicImage.getWidth();
            height = basicImage.getHeight();
            step = 6;
            damage = 20;
        } else if (type == 2) {
            width = bulletImage.getWidth();
            height = bulletImage.getHeight();
            step = 8;
            damage = 60;
        } else if (type == 3) {
            width = bombImage.getWidth();
            height = bombImage.getHeight();
            step = 4;
            damage = 120;
        }
    }

    protected int getType() {
        return type;
    }

    protected void setDirection(int direction) {
        this.direction = direction;
    }

    protected int getDirection() {
        return direction;
    }

    protected void updateAndDraw(Graphics graphics) {
        if (!isAlive()) {
            return;
        }
        if (!isExploding()) {
            // directions: 0 up, 1 down, 2 left, 3 right, 4 up-left, 5 up-right, 6 down-left, 7 down-right
            if (getDirection() == 0) {
                posY -= step;
            }
            if (getDirection() == 1) {
                posY += step;
            }
            if (getDirection() == 2) {
                posX -= step;
            }
            if (getDirection() == 3) {
                posX += step;
            }
            // Diagonals move step on both axes, so a type 1 bullet in direction 5 moves 6 px right
            // and 6 px up per update.
            if (getDirection() == 4) {
                posX -= step;
                posY -= step;
            }
            if (getDirection() == 5) {
                posX += step;
                posY -= step;
            }
            if (getDirection() == 6) {
                posX -= step;
                posY += step;
            }
            if (getDirection() == 7) {
                posX += step;
                posY += step;
            }
            // Drawn after the move, at the new position.
            draw(graphics);

        } else {
            // Counting from 1: a type 1 flash shows on calls 1 and 2, while a type 3 bomb shows
            // boom_1 on call 1 and boom_2 on calls 2 to 5. Type 2 shows nothing. On call 5 frame
            // exceeds 4, resets, and the bullet dies.
            frame++;
            if (type == 1 && frame < 3) {
                // draw() anchors type 2 at TOP|LEFT instead, so the same
                // posX places that image differently.
                graphics.drawImage(flashImage, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (type == 3) {
                if (frame < 2) {
                    graphics.drawImage(boomImage1, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    graphics.drawImage(boomImage2, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            if (frame > 4) {
                frame = 0;
                setAlive(false);
            }

        }
    }

    public void draw(Graphics g) {
        // A type outside 1 to 3 draws nothing.
        if (type == 1) {
            g.drawImage(basicImage, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
        } else if (type == 2) {
            g.drawImage(bulletImage, posX, posY, Graphics.TOP | Graphics.LEFT);
        } else if (type == 3) {
            g.drawImage(bombImage, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
