/*
 * MIDlet entry point: it keeps a static handle to itself, prepares looping MIDI music, builds the
 * GameCanvas and shows it on startApp. It also reads packed resources: an image list, and a tile
 * map whose cells and special tile types it stores in fields. countMatches walks that map, so
 * loadGrid must run first.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class KILLER extends MIDlet {

    /** Singleton reference */
    static KILLER instance;
    /**
     * Map size in tiles, set by loadGrid.
     */
    int mapWidth;
    int mapHeight;
    /**
     * specialTypes lists the tile values countMatches looks for; specialTypeCount is its length as
     * read from the file.
     */
    byte specialTypeCount;
    byte specialTypes[];
    int mapPixelWidth;
    int mapPixelHeight;
    int specialCount;
    GameCanvas gc;
    Player musicPlayer;
    byte map[][];//地图信息

    public KILLER() {
        instance = this;
        // init runs before GameCanvas is constructed, so musicPlayer is already set up when the
        // canvas receives this MIDlet.
        init();
        gc = new GameCanvas(this);
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(gc);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Clears the static handle after notifying the platform, so instance is null from then on.
     */
    public void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void init() {
        loadMusic();
    }

    //统计还有多少特殊点
    public void countMatches() {
        // Each cell is counted once per matching entry, so a duplicated type byte counts a cell
        // twice. With a 2 by 2 map holding 1, 2, 2, 3 and specialTypes {2}, the result is 2.
        specialCount = 0;
        for (int i = 0; i < mapWidth; i++) {
            for (int k = 0; k < mapHeight; k++) {
                for (int j = 0; j < specialTypes.length; j++) {
                    if (map[i][k] == specialTypes[j]) {
                        specialCount++;
                    }
                }
            }
        }
    }

    //读取图片资源列表
    public javax.microedition.lcdui.Image[] loadImages(String name) {
        // Format: an int count, then per image an int length and that many encoded image bytes. A
        // failure inside one entry is caught there, leaves its slot null, and the loop moves on.
        // If the count itself cannot be read, null is returned.
        javax.microedition.lcdui.Image images[] = null;
        InputStream in = getClass().getResourceAsStream("/res/" + name);
        DataInputStream din = new DataInputStream(in);
        try {
            int k = din.readInt();
            images = new javax.microedition.lcdui.Image[k];
            for (int j = 0; j < k; j++) {
                try {
                    byte data[] = new byte[din.readInt()];
                    din.readFully(data);
                    images[j] = javax.microedition.lcdui.Image.createImage(data, 0, data.length);
                } catch (Exception ex) {
                    System.out.println("read_image");
                }
            }
        } catch (Exception ex) {
            System.out.println("read_all");
        }
        try {
            din.close();
        } catch (Exception ex) {
        }
        return images;

    }

    /**
     * The resource holds int width and int height, then width*height cell bytes column by column
     * (x outer, y inner), then one count byte and that many type bytes. tileW and tileH are in
     * pixels, so 20 columns of 16 px give mapPixelWidth 320.
     */
    public byte[] loadGrid(int tileW, int tileH, String name) {
        InputStream in_s = getClass().getResourceAsStream("/res/" + name);
        DataInputStream din = new DataInputStream(in_s);
        byte grid[] = null;
        try {
            // Fields are overwritten as they are read, so a read that fails part way leaves the
            // earlier ones updated.
            mapWidth = din.readInt();
            mapHeight = din.readInt();
            mapPixelWidth = mapWidth * tileW;
            mapPixelHeight = mapHeight * tileH;
            grid = new byte[mapWidth * mapHeight];
            map = new byte[mapWidth][mapHeight];
            for (int k = 0; k < mapWidth; k++) {
                for (int l = 0; l < mapHeight; l++) {
                    // map is indexed [x][y] to match the column-by-column order in the file.
                    map[k][l] = din.readByte();
                }
            }
            specialTypeCount = din.readByte();
            specialTypes = new byte[specialTypeCount];
            for (int i1 = 0; i1 < specialTypes.length; i1++) {
                specialTypes[i1] = din.readByte();
            }
        } catch (Exception exception) {
            System.out.println("read_index");
            exception.printStackTrace();
        }
        try {
            din.close();
        } catch (Exception exception) {
        }
        return grid;
    }

    //初始化音乐文件
    public void loadMusic() {
        try {
            // Loop count -1 repeats the track without end; realize and prefetch acquire resources
            // now so start can begin quickly. A failure here is only printed.
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/res/3333.mid"), "audio/midi");
            musicPlayer.realize();
            musicPlayer.prefetch();
            musicPlayer.setLoopCount(-1);
        } catch (Exception exception) {
            System.out.println("player " + exception);
        }
    }

    //开始播放游戏音乐
    public boolean startMusic() {
        // Returns false when the player raises a MediaException on start.
        try {
            musicPlayer.start();
            return true;
        } catch (MediaException exception) {
            return false;

        }
    }

    //暂停播放游戏音乐
    public void stopMusic() {
        try {
            musicPlayer.stop();
        } catch (MediaException exception) {
        }
    }
}
