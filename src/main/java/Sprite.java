/**
 * Shared base for Enemy, Item, Player2 and Projectile: integer position and size, and alive and
 * exploding flags that those classes read as a two-stage death. It also has rectangle tests
 * against another sprite. checkCollision records which of its four tests matched in hitSide for
 * getHitSide to report.
 */
public class Sprite {

    protected int posX;
    protected int posY;
    protected int width;
    protected int height;
    private boolean exploding;
    /**
     * Sprites start alive; the subclasses that start hidden clear this when they load.
     */
    private boolean alive = true;
    private int hitSide;
    /**
     * damage is set by Projectile.setType; Item pickups raise energy on game.player.
     */
    protected int damage;
    protected int energy;

    //方块间的碰撞检测
    protected boolean checkCollision(Sprite sprite2) {

        // Dead sprites never collide. Tests run in order, and the first match sets hitSide: 1, the
        // other's top edge is within this sprite's vertical span; 2, this top is within the
        // other's; 3, this left edge is within the other's width; 4, the other's left edge is
        // within this width. The first two shrink the horizontal overlap by 5 px, the last two the
        // vertical. Example: this at 0,0 and other at 8,10, both 16 by 16, pass the first test, so
        // hitSide is 1.
        if (sprite2.isAlive() && isAlive()) {
            if (posY <= sprite2.posY && posY + height >= sprite2.posY
                    && posX - sprite2.width + 5 <= sprite2.posX
                    && posX + width - 5 >= sprite2.posX) {
                hitSide = 1;
                return true;
            }
            if (posY >= sprite2.posY && posY <= sprite2.posY + sprite2.height
                    && posX - sprite2.width + 5 <= sprite2.posX
                    && posX + width - 5 >= sprite2.posX) {
                hitSide = 2;
                return true;
            }
            if (posX >= sprite2.posX && posX <= sprite2.posX + sprite2.width
                    && posY <= sprite2.posY + sprite2.height - 5
                    && posY + height - 5 >= sprite2.posY) {
                hitSide = 3;
                return true;
            }
            if (posX <= sprite2.posX && posX + width >= sprite2.posX
                    && posY <= sprite2.posY + sprite2.height - 5
                    && posY + height - 5 >= sprite2.posY) {
                hitSide = 4;
                return true;
            }
        }
        // 0 means no hit, including when either sprite is dead.
        hitSide = 0;
        return false;
    }

    /**
     * Same geometry as checkCollision's first test but without the 5 px margin or the alive check,
     * and hitSide is left alone; the three tests below mirror the other cases the same way.
     */
    protected boolean isAbove(Sprite sprite2) {

        if (posY <= sprite2.posY && posY + height >= sprite2.posY
                && posX - sprite2.width <= sprite2.posX
                && posX + width >= sprite2.posX) {
            return true;
        }
        return false;
    }

    protected boolean isBelow(Sprite sprite2) {

        if (posY >= sprite2.posY && posY <= sprite2.posY + sprite2.height
                && posX - sprite2.width <= sprite2.posX
                && posX + width >= sprite2.posX) {
            return true;
        }
        return false;
    }

    protected boolean isRightOf(Sprite sprite2) {

        if (posX >= sprite2.posX && posX <= sprite2.posX + sprite2.width
                && posY <= sprite2.posY + sprite2.height
                && posY + height >= sprite2.posY) {
            return true;
        }
        return false;
    }

    protected boolean isLeftOf(Sprite sprite2) {

        if (posX <= sprite2.posX && posX + width >= sprite2.posX
                && posY <= sprite2.posY + sprite2.height
                && posY + height >= sprite2.posY) {
            return true;
        }
        return false;
    }

    protected int getHitSide() {
        return hitSide;
    }

    protected void setExploding(boolean flag) {
        exploding = flag;
    }

    protected void setAlive(boolean flag) {
        alive = flag;
    }

    protected void setPosX(int posx) {
        posX = posx;
    }

    protected void setPosY(int posy) {
        posY = posy;
    }

    protected int getPosY() {
        return posY;
    }

    protected int getPosX() {
        return posX;
    }

    protected boolean isAlive() {
        return alive;
    }

    protected boolean isExploding() {
        return exploding;
    }
}
