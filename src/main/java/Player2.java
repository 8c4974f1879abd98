/*
 * The player's sprite: it loads an eight-direction, two-frame image table once into a GameCanvas
 * cache and draws the current direction at its top-left position. After death it keeps drawing a
 * dead image where it was last drawn. Its direction is set from outside, for example by Enemy
 * turning it to face an approaching enemy.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player2 extends Sprite {

    /**
     * Rows 0 up, 1 down, 2 left, 3 right, 4 up-left, 5 up-right, 6 down-left, 7 down-right;
     * columns are the two walk frames.
     */
    private Image frames[][];
    private GameCanvas game;
    private int direction;
    private Image deadImage;
    int lastX;
    int lastY;

    public Player2(GameCanvas gamecanvas) {

        frames = null;
        game = gamecanvas;
        try {
            // A failed load is dropped here; width, height and deadImage are set only after the
            // frames load.
            loadImages();
        } catch (Exception ex) {
        }
    }

    private void loadImages() throws Exception {
        if (game.playerFrames == null) {
            frames = new Image[][]{
                        {
                            loadFrame("up_1.png"), loadFrame("up_2.png")
                        }, {
                            loadFrame("down_1.png"), loadFrame("down_2.png")
                        }, {
                            loadFrame("left_1.png"), loadFrame("left_2.png")
                        }, {
                            loadFrame("right_1.png"), loadFrame("right_2.png")
                        }, {
                            loadFrame("upleft_1.png"), loadFrame("upleft_2.png")
                        }, {
                            loadFrame("upright_1.png"), loadFrame("upright_2.png")
                        }, {
                            loadFrame("downleft_1.png"), loadFrame("downleft_2.png")
                        }, {
                            loadFrame("downright_1.png"), loadFrame("downright_2.png")
                        }
                    };

            // Storing the frames in game.playerFrames makes them visible to the rest of the game.
            game.playerFrames = frames;
        }
        // A later player draws with the frames the first one stored.
        frames = game.playerFrames;

        width = 16;
        height = 16;
        deadImage = Image.createImage("/res/role/dead.png");
    }

    private Image loadFrame(String name) throws Exception {
        // For example, up_1.png loads /res/role/rb_up_1.png.
        return Image.createImage("/res/role/rb_" + name);
    }

    protected void drawFrame(Graphics g, int direction) {
        // lastX/lastY keep the last drawn spot so the dead image appears
        // there even if posX/posY change afterwards.
        g.drawImage(frames[direction][game.frame % 2], posX, posY, Graphics.TOP | Graphics.LEFT);
        lastX = posX;
        lastY = posY;
    }

    protected int getDirection() {
        return direction;
    }

    protected void setDirection(int direction) {
        this.direction = direction;
    }

    protected void updateAndDraw(Graphics graphics) {
        if (!isAlive()) {
            graphics.drawImage(deadImage, lastX, lastY, Graphics.TOP | Graphics.LEFT);
            // While dead this runs on every draw; the first time the shared frame counter is a
            // multiple of 90, screen becomes 9.
            if (game.frame % 90 == 0) {
                game.screen = 9;
            }
        } else if (!isExploding()) {

            // Only an alive, non-exploding player is drawn; an exploding one shows nothing.
            drawFrame(graphics, getDirection());
        }
    }
}
