import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
    GameMidlet host;
    boolean running = true;
    boolean paused = false;
    long lastTick;
    Thread thread;

    static int screenWidth;
    static int screenHeight;
    static int[] colors;
    static Font[] fonts;

    static long splashStart;
    static Image splashImage;
    static int splashIndex;
    static LoaderThread loader;

    int sceneId = -1;

    static final byte[][] actionTable = new byte[][] {
        {'\u000f', '\u000f', '\0', '\007'},
        {'\024', '\u000f', '\003', '\r'},
        {'\031', '\u000f', '\001', '\t'},
        {'\036', '\u000f', '\002', '\013'},
        {'#', '\u000f', '\004', '\n', '\022'},
        {'2', '\0', '\021'},
        {'-', '\0', '\022'},
        {'(', '\0', '\021'},
        {'7', '\0', '\0', '\007'},
        {'8', '\0', '\003', '\r'},
        {'9', '\0', '\001', '\t'},
        {':', '\0', '\002', '\013'},
        {'A', '\0', '\004', '\n'},
        {'U', '\0', '\021'},
        {'P', '\0', '\022'},
        {'Z', '\0', '\005'},
        {'c', '\0', '\022', '\021', '\005', '\006', '\007', '\b', '\t', '\n', '\013', '\f', '\r', '\016', '\004', '\017', '\020'}
    };
    static int actionCount = actionTable.length;
    static byte[] actionStates = new byte[actionCount];
    static byte[] keyDown = new byte[22];
    static byte[] pendingRelease = new byte[22];
    short[] objectAttrs;
    short[] textScroll;
    short[] textPhase;
    String[] textBuffer;
    public static int direction = 1;
    public static int turnPause;
    public static int flightTime;
    public static int flightDuration;
    public static int arcHeight;
    public static int arcVelocity;
    public static int targetLane;
    public static int selectedLane;
    static byte noteSet = 1;
    static byte stepCount;
    static byte roundCounter;
    static byte noteIndex;
    static byte[] sequence;
    public static int[] playerObj;
    public static int[] playerEffect;
    public static int[] enemyObj;
    public static int[] rivalEffect;
    public static int spawnY;
    public static int cameraShake;
    public static byte dirSign = 1;
    public static int[] trail;
    public static short trailIndex;
    public static int speed;
    public static int tilt;
    public static int deltaY;
    public static int shotPoints;
    public static String[] lines;
    public static short spawnCounter;
    public static int score;
    public static int misses;
    public static int timer;
    public static int noteDuration;
    public static int[][] objects;
    public static int dirtyFlags;
    public static byte gameMode;
    public static int scrollX;
    public static int scrollY;
    public static String popupText;
    public static int popupAlpha;
    public static int popupX;
    public static int popupY;
    public static String message;
    public static int messageX;
    public static int messageWidth;
    public static long keyBuffer;

    public static void setScene(int sceneId)
    {
        GameMidlet.canvas.exitScene();
        GameMidlet.canvas.sceneId = sceneId;
        GameMidlet.canvas.enterScene();
    }

    public void enterScene()
    {
        switch(sceneId)
        {
        case 2:
            splashImage = null;
            break;

        case 5:
            splashStart = System.currentTimeMillis() + 3000L;
            GameMidlet.startSound(0);
            break;

        case 17:
            if(misses >= 3)
            {
                GameMidlet.startSound(7);
                if(GameMidlet.playMode == 0)
                    GameMidlet.showMessageMenu(19 + GameMidlet.randomInt(2), 4611);
                else
                    GameMidlet.showMessageMenu(19, 4611);
            }
            if(GameMidlet.playMode == 0 && score + misses <= 8)
            {
                int speedByte = GameMidlet.spriteInfo[211] - 1;
                objects[17][6] = (short)(speedByte * (score + misses) / 8);
            }
            if(direction == 1)
                GameMidlet.setAnimation(objects[6], 9);
            else
                GameMidlet.setAnimation(objects[6], 8);
            objects[14][1] = 88;
            objects[14][2] = 116;
            objects[14][6] = 0;
            objects[14][7] = 0;
            dirtyFlags = 0x7fffffff;
            releaseAllKeys();
            clearKeyStates();
            updateKeyStates();
            timer = 0;
            break;

        case 19:
        case 26:
            GameMidlet.startSound(22);
            break;

        case 21:
            objects[9][5] = 30;
            GameMidlet.setAnimation(objects[8], 11);
            GameMidlet.setAnimation(objects[10], 16);
            GameMidlet.setAnimation(objects[11], 17);
            break;

        case 28:
            timer = 4000;
            break;

        case 29:
            GameMidlet.setAnimation(objects[9], 6);
            GameMidlet.startSound(23);
            break;

        case 30:
            timer = 2000;
            GameMidlet.setAnimation(objects[7], 13);
            GameMidlet.setAnimation(objects[10], 20);
            GameMidlet.setAnimation(objects[11], 21);
            break;

        case 35:
            dirtyFlags = 0x7fffffff;
            if(misses >= 3)
            {
                GameMidlet.startSound(7);
                GameMidlet.showMessageMenu(31, 4611);
            }
            timer = 0;
            noteIndex = -1;
            break;

        case 36:
            noteIndex = 0;
            break;

        case 37:
            GameMidlet.startSound(21);
            timer = 1000;
            break;

        case 38:
            if(misses >= 3)
            {
                GameMidlet.startSound(7);
                GameMidlet.openMenu(17, 31, 0x1203);
                break;
            }
            timer = 1000;
            GameMidlet.startSound(20);
            GameMidlet.openMenu(17, 32 + GameMidlet.randomInt(3), 0x2304);
            break;

        case 40:
            timer = 0;
            noteIndex = -1;
            break;

        case 51:
            enemyObj[13] = 0;
            enemyObj[14] = 0;
            enemyObj[0] = 0x7fffffff;
            enemyObj[7] = 1;
            rivalEffect[7] = 1;
            GameMidlet.setAnimation(rivalEffect, -1);
            // fall through

        case 50:
            cameraShake = 1500;
            playerObj[13] = 0;
            playerObj[14] = 1250;
            playerObj[15] = 0;
            playerObj[9] = 0;
            playerObj[18] = 0;
            playerEffect[7] = 1;
            GameMidlet.setAnimation(playerEffect, -1);
            GameMidlet.setAnimation(playerObj, 87);
            switch(sceneId)
            {
            case 50:
                GameMidlet.startSound(25);
                break;

            case 51:
                GameMidlet.startSound(28);
                break;
            }
            if(GameMidlet.getSetting(4))
                Display.getDisplay(host).vibrate(100);
            releaseAllKeys();
            clearKeyStates();
            updateKeyStates();
            break;

        case 53:
            playerEffect[5] = 65;
            playerEffect[6] = 0;
            GameMidlet.setAnimation(playerEffect, -1);
            GameMidlet.startSound(27);
            break;

        case 54:
            playerEffect[5] = 65;
            playerEffect[7] = 0;
            GameMidlet.setAnimation(playerEffect, -1);
            GameMidlet.startSound(29);
            break;

        case 55:
            playerEffect[5] = 64;
            GameMidlet.setAnimation(playerEffect, 92);
            GameMidlet.setAnimation(playerObj, 74);
            message = null;
            break;

        case 56:
            GameMidlet.startSound(34);
            timer = 0;
            break;

        case 57:
            showMessage(GameMidlet.getText(57));
            GameMidlet.startSound(1);
            break;

        case 58:
            spawnY = 0;
            spawnCounter = 0;
            playerObj[2] = 0xfffffe00;
            enemyObj[2] = 0xfffff600;
            GameMidlet.setAnimation(playerObj, 74);
            for(int i = 0; i < objects.length; i++)
            {
                int obj[] = objects[i];
                if(obj == playerObj || obj == enemyObj || obj == playerEffect || obj == rivalEffect)
                    continue;
                obj[1] = GameMidlet.randomInt(64) << 4;
                obj[2] = spawnY << 4;
                obj[8] = ++spawnCounter;
                short kind = (short)GameMidlet.randomInt(10);
                if(GameMidlet.randomInt(2) == 0)
                    obj[1] = 3584 - obj[1];
                switch(kind)
                {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    obj[5] = 68;
                    obj[6] = (short)((GameMidlet.random.nextInt() & 0x7fffffff) % GameMidlet.spriteInfo[681]);
                    obj[11] = 7;
                    obj[12] = 7;
                    obj[10] = 3000;
                    break;

                case 6:
                case 7:
                case 8:
                case 9:
                    obj[5] = 67;
                    obj[6] = 0;
                    obj[11] = (short)((GameMidlet.spriteInfo[674] >> 1) - 7);
                    obj[12] = (short)((GameMidlet.spriteInfo[675] >> 1) - 7);
                    break;
                }
                spawnY += GameMidlet.randomInt(32) + 32;
            }
            break;

        case 60:
            timer = 4000;
            break;

        case 65:
            timer = 4000;
            break;

        case 66:
        case 67:
            GameMidlet.setAnimation(objects[1], 93);
            dirtyFlags = 0x7fffffff;
            timer = 0;
            break;

        case 68:
            speed = 0;
            tilt = 0;
            shotPoints = 0;
            break;

        case 69:
            speed = 0;
            tilt = 0;
            shotPoints = 0;
            GameMidlet.startSound(30);
            break;

        case 72:
        {
            if(GameMidlet.playMode == 0)
                speed = (speed * 95) / 100;
            int j = 2;
            do
            {
                if(j > 8)
                    break;
                objects[j][0] = 0;
                objects[j][1] = 0;
                objects[j][2] = 0;
                objects[j][8] = (100 * (speed + 200) * 2 * (90 - tilt)) / 90 / 1000;
                objects[j][9] = ((5000 * tilt * (speed + 200)) / 1000 / 100) / 90;
                objects[j][7] = j != 2 ? 1 : 0;
                if(j == 4 || j == 5)
                    objects[j][6] = 0;
                else
                    objects[j][6] = 1;
                j++;
            } while(true);
            GameMidlet.setAnimation(objects[3], 98);
            message = null;
            timer = 0;
            GameMidlet.startSound(31);
            break;
        }

        case 73:
        {
            int textId;
            if(misses >= 3 && GameMidlet.playMode == 0)
            {
                textId = 65 + GameMidlet.randomInt(2);
            }
            else if(shotPoints > 0 && objects[3][0] != 0)
            {
                textId = 61 + GameMidlet.randomInt(2);
            }
            else if(speed == 0)
            {
                textId = 59 + GameMidlet.randomInt(2);
            }
            else if(speed >= 80 && tilt >= 60)
            {
                textId = 63;
            }
            else
            {
                textId = 58;
            }
            showMessage(GameMidlet.getText(textId));
            break;
        }

        case 74:
            GameMidlet.startSound(34);
            timer = 0;
            break;

        case 75:
            timer = 1000;
            lines = GameMidlet.buildInfoText(12, fonts[1], screenWidth - 10);
            break;

        case 76:
            showMessage(GameMidlet.getText(72 + GameMidlet.randomInt(2)));
            GameMidlet.startSound(1);
            break;

        default:
            break;
        }
    }

    public void exitScene()
    {
        switch(sceneId)
        {
        default:
            break;

        case 30:
            timer = 2000;
            break;

        case 50:
            showMessage(GameMidlet.getText(49 + GameMidlet.randomInt(3)));
            playerObj[18] = 50;
            break;

        case 51:
            showMessage(GameMidlet.getText(46));
            playerObj[18] = 50;
            enemyObj[1] = playerObj[1];
            enemyObj[2] = playerObj[2] - 512;
            enemyObj[7] = 0;
            GameMidlet.setAnimation(enemyObj, 91);
            break;

        case 53:
            playerEffect[7] = 1;
            break;

        case 75:
            lines = null;
            break;

        case 54:
            playerEffect[7] = 1;
            break;
        }
    }

    public void updateScene()
    {
        if(objects != null)
        {
            for(int j = objects.length; --j >= 0;)
                if(objects[j] != null)
                    GameMidlet.advanceAnimation(objects[j]);

        }
        switch(sceneId)
        {
        case 2:
            if(System.currentTimeMillis() < splashStart + 3000L && splashStart != 0L)
                break;
            splashStart = System.currentTimeMillis();
            try
            {
                if(splashIndex < 10)
                    splashImage = Image.createImage(new StringBuffer().append("/s0").append(splashIndex).append(".png").toString());
                else
                    splashImage = Image.createImage(new StringBuffer().append("/s").append(splashIndex).append(".png").toString());
                splashIndex++;
            }
            catch(Exception e)
            {
                splashImage = null;
                GameMidlet.moveCurtain(2, 30, true);
            }
            break;

        case 3:
            GameMidlet.instance.destroyApp(false);
            break;

        case 5:
            if(System.currentTimeMillis() >= splashStart + 3000L)
            {
                splashStart += System.currentTimeMillis() + 6000L;
                GameMidlet.curtainDelay = 0;
                GameMidlet.curtainTime = 0;
                if(GameMidlet.curtainAction == 32)
                    GameMidlet.handleAction(32, 0);
                else
                    GameMidlet.handleAction(31, 0);
            }
            break;

        case 16:
        {
            int centerX = GameMidlet.spriteInfo[154] >> 1;
            short fieldHeight = GameMidlet.spriteInfo[155];
            int barY = fieldHeight + 20 - GameMidlet.spriteInfo[205];
            int aimX = Math.min(127, screenWidth - GameMidlet.spriteInfo[234] - GameMidlet.spriteInfo[84]);
            score = 0;
            misses = 0;
            objects = new int[18][];
            objects[6] = GameMidlet.createSprite(115, GameMidlet.spriteInfo[155] - 21, 27, 0);
            objects[7] = GameMidlet.createSprite(centerX, fieldHeight, 32, 0);
            objects[8] = GameMidlet.createSprite(centerX, fieldHeight, 28, 16397);
            objects[9] = GameMidlet.createSprite(centerX, fieldHeight, 30, 0);
            objects[10] = GameMidlet.createSprite(centerX, fieldHeight, 34, 0);
            objects[11] = GameMidlet.createSprite(centerX, fieldHeight, 34, 0);
            objects[12] = null;
            objects[13] = GameMidlet.createSprite(aimX, (GameMidlet.spriteInfo[155] - 21) / 2, 23, 0);
            objects[14] = GameMidlet.createSprite(-20, -20, 24, 0);
            objects[15] = GameMidlet.createSprite(0, 0, 22, 0);
            objects[16] = GameMidlet.createSprite(5, barY, 20, 0);
            objects[17] = GameMidlet.createSprite(5, barY, 21, 0);
            objects[0] = null;
            objects[1] = null;
            objects[2] = null;
            objects[10][7] = 1;
            objects[11][7] = 1;
            GameMidlet.setAnimation(objects[6], 7);
            direction = 1;
            turnPause = 0;
            if(GameMidlet.saveData[2] == 0)
                GameMidlet.openMenu(19, 7, 12);
            setScene(28);
            GameMidlet.startSound(3);
            if(GameMidlet.playMode != 2)
                GameMidlet.handleAction(42, 0);
            break;
        }

        case 17:
        case 18:
        case 19:
        case 20:
            if(turnPause > 0)
            {
                if((turnPause -= 100) <= 0)
                {
                    if(direction == 1)
                        GameMidlet.setAnimation(objects[6], 9);
                    else
                        GameMidlet.setAnimation(objects[6], 8);
                }
            } else
            {
                int keeperX = objects[6][1] + direction * 2;
                boolean turned = false;
                if(direction == 1)
                {
                    if(keeperX > 140)
                    {
                        keeperX = 140;
                        turned = true;
                    }
                } else
                if(keeperX < 115)
                {
                    keeperX = 115;
                    turned = true;
                }
                objects[6][1] = (short)keeperX;
                if(turned)
                {
                    direction *= -1;
                    turnPause = 100;
                    GameMidlet.setAnimation(objects[6], 7);
                }
            }
            switch(sceneId)
            {
            case 17:
            {
                if((timer += 100) > 10000)
                {
                    timer = 10000;
                    misses++;
                    GameMidlet.showMessageMenu(11, 4356);
                    break;
                }
                int radius = (GameMidlet.spriteInfo[235] >> 1) + 2;
                int aimX = objects[13][1] + (GameMidlet.random.nextInt() & 0x7fffffff) % 5 - 2;
                int aimY = objects[13][2] + (GameMidlet.random.nextInt() & 0x7fffffff) % 5 - 2;
                if(aimX < 115)
                    aimX = 115;
                if(aimX > 140)
                    aimX = 140;
                if(aimY - radius < 0)
                    aimY = radius;
                if(aimY + radius > GameMidlet.spriteInfo[155] - 21)
                    aimY = GameMidlet.spriteInfo[155] - 21 - radius;
                objects[13][1] = (short)aimX;
                objects[13][2] = (short)aimY;
                objects[15][6] = (short)((GameMidlet.spriteInfo[221] - 1) * timer / 10000);
                break;
            }

            case 18:
                setScene(19);
                flightTime = 0;
                timer = 2000;
                flightDuration = 2000;
                arcVelocity = 10;
                arcHeight = 10;
                break;

            case 19:
            {
                if((timer -= 100) < 0)
                {
                    short keeperHeight = GameMidlet.spriteInfo[275];
                    int left = objects[6][1] - 15;
                    int right = objects[6][1] + 10;
                    int top = objects[6][2] - keeperHeight - 5;
                    int bottom = objects[6][2] - keeperHeight + 15;
                    int ballX = objects[14][1];
                    int ballY = objects[14][2];
                    if(GameMidlet.playMode == 1)
                    {
                        if(GameMidlet.curtainTime > 0 && GameMidlet.curtainDelay > 0 || GameMidlet.curtainVisible)
                            break;
                        GameMidlet.handleAction(60, 0);
                        objects[14][7] = 1;
                        break;
                    }
                    if(ballX >= left && ballX <= right && ballY >= top && ballY <= bottom)
                    {
                        if(ballX < left + 8)
                            targetLane = 0;
                        else
                        if(ballX < left + 16)
                            targetLane = 1;
                        else
                            targetLane = 2;
                        flightTime = 0;
                        timer = 2000;
                        flightDuration = 2000;
                        arcVelocity = 10;
                        arcHeight = 10;
                        setScene(21);
                        break;
                    }
                    timer = 200;
                    setScene(20);
                    break;
                }
                int aimX = objects[13][1];
                int aimY = objects[13][2];
                arcVelocity--;
                arcHeight += arcVelocity;
                flightTime += 100;
                objects[14][1] = (short)((aimX - 88) * flightTime / flightDuration + 88);
                objects[14][2] = (short)((aimY - 116) * flightTime / flightDuration + 116 - arcHeight);
                objects[14][6] = (short)(flightTime / (flightDuration / (GameMidlet.spriteInfo[241] - 2)));
                break;
            }

            case 20:
            {
                if((timer -= 100) < 0)
                {
                    objects[0 + misses] = GameMidlet.createSprite(objects[14][1], objects[14][2], 33, GameMidlet.randomInt(GameMidlet.spriteInfo[331]));
                    dirtyFlags |= 2;
                    objects[14][7] = 1;
                    GameMidlet.startSound(24);
                    if(GameMidlet.getSetting(4))
                        Display.getDisplay(host).vibrate(50);
                    if(++misses < 3)
                    {
                        GameMidlet.showMessageMenu(17, 4356);
                        break;
                    }
                    setScene(17);
                    break;
                }
                int aimX = objects[13][1];
                int aimY = objects[13][2];
                arcVelocity--;
                arcHeight += arcVelocity;
                flightTime += 100;
                objects[14][1] = (short)((aimX - 88) * flightTime / flightDuration + 88);
                objects[14][2] = (short)((aimY - 116) * flightTime / flightDuration + 116 - arcHeight);
                objects[14][6] = (short)(GameMidlet.spriteInfo[241] - 1);
                break;
            }

            default:
                break;
            }
            break;

        case 21:
        {
            if((timer -= 100) < 0)
            {
                timer = 3000;
                if(selectedLane == targetLane)
                {
                    setScene(29);
                    score++;
                    switch(GameMidlet.randomInt(5))
                    {
                    case 0:
                        objects[10][7] = 0;
                        break;

                    case 1:
                        objects[11][7] = 0;
                        break;
                    }
                    break;
                }
                objects[3 + misses] = GameMidlet.createSprite(objects[14][1], objects[14][2], 33, GameMidlet.randomInt(GameMidlet.spriteInfo[331]));
                dirtyFlags |= 2;
                GameMidlet.startSound(24);
                if(GameMidlet.getSetting(4))
                    Display.getDisplay(host).vibrate(50);
                misses++;
                setScene(22);
                break;
            }
            int laneImage = 0;
            switch(targetLane)
            {
            case 0:
                laneImage = 29;
                break;

            case 1:
                laneImage = 30;
                break;

            case 2:
                laneImage = 31;
                break;
            }
            short startY = GameMidlet.spriteInfo[155];
            int centerX = GameMidlet.spriteInfo[154] >> 1;
            int destX = centerX + GameMidlet.spriteInfo[laneImage * 10 + 6];
            int destY = startY + GameMidlet.spriteInfo[laneImage * 10 + 7];
            arcVelocity--;
            arcHeight += arcVelocity;
            flightTime += 100;
            objects[14][1] = (short)(destX * flightTime / flightDuration);
            objects[14][2] = (short)((destY - startY) * flightTime / flightDuration + startY - arcHeight);
            objects[14][6] = (short)(flightTime / (flightDuration / (GameMidlet.spriteInfo[241] >> 1)));
            break;
        }

        case 22:
        case 30:
            if((timer -= 100) < 0)
            {
                if(GameMidlet.playMode == 0 && score >= 8)
                {
                    GameMidlet.handleAction(43, gameMode);
                    GameMidlet.openMenu(16, 26, 60);
                    setScene(27);
                    GameMidlet.startSound(1);
                    break;
                }
                if(selectedLane == targetLane)
                {
                    if(GameMidlet.playMode == 0)
                    {
                        GameMidlet.showMessageMenu(12 + GameMidlet.randomInt(5), 4356);
                        break;
                    }
                    setScene(17);
                    break;
                }
                if(misses < 3)
                {
                    GameMidlet.showMessageMenu(18, 4356);
                    break;
                }
                setScene(17);
            }
            break;

        case 28:
            if((timer -= 100) < 0)
                setScene(17);
            break;

        case 29:
            if(objects[9][3] == -1)
                setScene(30);
            break;

        case 32:
            stepCount = 3;
            roundCounter = 0;
            misses = 0;
            score = 0;
            noteSet = -1;
            objects = new int[37][];
            objects[9] = GameMidlet.createSprite(0, 0, 45, 0);
            objects[8] = GameMidlet.createSprite(0, 0, 44, 0);
            objects[10] = GameMidlet.createSprite(0, 0, 46, 16415);
            objects[11] = GameMidlet.createSprite(0, 0, 52, 16449);
            objects[12] = GameMidlet.createSprite(0, 0, 46, 16416);
            objects[13] = GameMidlet.createSprite(0, 0, 52, 16450);
            objects[14] = GameMidlet.createSprite(0, 0, 54, 16459);
            objects[15] = GameMidlet.createSprite(0, 0, 54, 16460);
            objects[16] = GameMidlet.createSprite(0, 0, 54, 16461);
            objects[17] = GameMidlet.createSprite(0, 0, 54, 16462);
            objects[18] = GameMidlet.createSprite(0, 0, 54, 16463);
            objects[19] = GameMidlet.createSprite(0, 0, 54, 16464);
            objects[20] = GameMidlet.createSprite(0, 0, 53, 16453);
            objects[21] = GameMidlet.createSprite(0, 0, 53, 16454);
            objects[22] = GameMidlet.createSprite(0, 0, 53, 16455);
            objects[23] = GameMidlet.createSprite(0, 0, 53, 16456);
            objects[24] = GameMidlet.createSprite(0, 0, 53, 16457);
            objects[25] = GameMidlet.createSprite(0, 0, 53, 16458);
            objects[26] = GameMidlet.createSprite(0, 0, 55, 16471);
            objects[27] = GameMidlet.createSprite(0, 0, 55, 16472);
            objects[28] = GameMidlet.createSprite(0, 0, 55, 16473);
            objects[29] = GameMidlet.createSprite(0, 0, 55, 16474);
            objects[30] = GameMidlet.createSprite(0, 0, 55, 16475);
            objects[31] = GameMidlet.createSprite(0, 0, 55, 16476);
            if(GameMidlet.saveData[3] == 0)
                GameMidlet.openMenu(19, 8, 12);
            setScene(33);
            GameMidlet.startSound(4);
            if(GameMidlet.playMode != 2)
                GameMidlet.handleAction(42, 0);
            break;

        case 33:
            if(GameMidlet.playMode == 1)
            {
                switch(GameMidlet.randomInt(2))
                {
                case 0:
                    sequence = (new byte[] {
                        0, 1, 2, 3, 4, 4
                    });
                    break;

                case 1:
                    sequence = (new byte[] {
                        4, 2, 2, 3, 1, 1
                    });
                    break;
                }
                noteSet = (byte)GameMidlet.randomInt(2);
                stepCount = (byte)sequence.length;
                dirtyFlags = 0x7fffffff;
                setScene(40);
                break;
            }
            if(GameMidlet.menuVisible && GameMidlet.currentMenu != -1)
                break;
            GameMidlet.openMenu(17, 35, 0x2204);
            break;

        case 34:
            sequence = new byte[stepCount];
            if(noteSet == -1)
                noteSet = 1;
            for(int i = 0; i < stepCount; i++)
            {
                do
                {
                    sequence[i] = (byte)GameMidlet.randomInt(6);
                } while(i > 0 && sequence[i] == sequence[i - 1]);
            }
            setScene(35);
            break;

        case 35:
            if(--timer < 0)
            {
                if(++noteIndex >= stepCount)
                {
                    setScene(36);
                    break;
                }
                timer = noteDuration = 10 + playNote(sequence[noteIndex], false) - 1;
                dirtyFlags |= 0x20;
            }
            break;

        case 36:
            if(timer > 0 && --timer == 0 && ++noteIndex >= stepCount)
            {
                score++;
                dirtyFlags |= 2;
                if(++roundCounter >= 2)
                {
                    stepCount++;
                    roundCounter = 0;
                }
                setScene(37);
            }
            break;

        case 37:
            if(GameMidlet.menuVisible && GameMidlet.currentMenu != -1 || (timer -= 100) >= 0)
                break;
            if(GameMidlet.playMode == 0 && score >= 12)
            {
                GameMidlet.handleAction(43, gameMode);
                GameMidlet.openMenu(17, 45, 60);
                setScene(42);
                GameMidlet.startSound(1);
                break;
            }
            if(roundCounter == 0)
            {
                noteSet = (byte)(1 - noteSet);
                switch(noteSet)
                {
                case 0:
                    GameMidlet.openMenu(17, 42, 0x2204);
                    break;

                case 1:
                    GameMidlet.openMenu(17, 40, 0x2204);
                    break;
                }
                break;
            }
            if(GameMidlet.playMode == 0)
            {
                GameMidlet.openMenu(17, 27 + GameMidlet.randomInt(4), 0x2204);
                break;
            }
            setScene(34);
            break;

        case 40:
            if(--timer < 0)
            {
                if(++noteIndex >= stepCount)
                {
                    GameMidlet.handleAction(60, 0);
                    setScene(42);
                    break;
                }
                if(sceneId == 40)
                    timer = noteDuration = playNoteAnimated(sequence[noteIndex]) - 1;
            }
            break;

        case 48:
        {
            objects = new int[100][];
            objects[0] = playerObj = new int[19];
            objects[1] = enemyObj = new int[19];
            objects[2] = playerEffect = new int[13];
            objects[3] = rivalEffect = new int[13];
            scrollX = 112;
            playerObj[1] = 1792;
            scrollY = 64;
            playerObj[2] = -1024;
            playerObj[5] = 56;
            playerObj[6] = 0;
            playerObj[11] = 7;
            playerObj[12] = 7;
            playerObj[14] = 5000;
            playerEffect[5] = 64;
            playerEffect[6] = 0;
            rivalEffect[5] = 64;
            rivalEffect[6] = 0;
            enemyObj[5] = 62;
            enemyObj[6] = 0;
            enemyObj[1] = 1792;
            enemyObj[2] = -4096;
            enemyObj[11] = 7;
            enemyObj[12] = 7;
            trail = new int[50];
            trailIndex = 0;
            spawnY = screenHeight;
            int gap = 160;
            spawnCounter = 0;
            int index = 4;
            placing:
            while(index < objects.length)
            {
                int obj[] = objects[index] = new int[13];
                obj[2] = spawnY << 4;
                obj[8] = ++spawnCounter;
                switch(GameMidlet.random.nextInt() & 0xf)
                {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    obj[5] = 68;
                    obj[6] = (short)((GameMidlet.random.nextInt() & 0x7fffffff) % GameMidlet.spriteInfo[681]);
                    obj[11] = 7;
                    obj[12] = 7;
                    obj[10] = 3000;
                    break;

                case 6:
                case 7:
                case 8:
                case 9:
                    obj[5] = 67;
                    obj[11] = (GameMidlet.spriteInfo[674] >> 1) - 7;
                    obj[12] = (GameMidlet.spriteInfo[675] >> 1) - 7;
                    break;

                case 10:
                case 11:
                case 12:
                    obj[5] = 71;
                    obj[6] = ((GameMidlet.random.nextInt() & 0x7fffffff) % GameMidlet.spriteInfo[682]) << 4;
                    obj[11] = GameMidlet.spriteInfo[704] / 2;
                    obj[12] = GameMidlet.spriteInfo[705];
                    obj[10] = 0;
                    break;

                case 13:
                case 14:
                case 15:
                    obj[5] = 70;
                    obj[11] = 40;
                    obj[12] = GameMidlet.spriteInfo[705];
                    obj[10] = 0;
                    break;
                }
                int tries = 0;
                while(true)
                {
                    obj[1] = GameMidlet.randomInt(224) << 4;
                    obj[7] = 1;
                    int other = index - 1;
                    while(true)
                    {
                        if(other > index - 5 && other > 0)
                        {
                            int distX = obj[1] - objects[other][1];
                            int distY = obj[2] - objects[other][2];
                            int reachX = obj[11] + objects[other][11];
                            int reachY = obj[12] + objects[other][12];
                            if(distX < 0)
                                distX *= -1;
                            if(distY < 0)
                                distY *= -1;
                            if(distX >> 4 >= reachX || distY >> 4 >= reachY)
                            {
                                other--;
                                continue;
                            }
                            // overlapping: retry a new position up to ten times
                            if(++tries < 10)
                                break;
                        } else
                        {
                            obj[7] = 0;
                        }
                        spawnY += (GameMidlet.random.nextInt() & 0x7fffffff) % gap + 32;
                        if(gap > 32)
                            gap -= 2;
                        GameMidlet.setAnimation(obj, -1);
                        index++;
                        continue placing;
                    }
                }
            }
            GameMidlet.setAnimation(playerObj, -1);
            GameMidlet.setAnimation(enemyObj, -1);
            GameMidlet.setAnimation(playerEffect, -1);
            GameMidlet.setAnimation(rivalEffect, -1);
            timer = 0;
            score = 0;
            misses = 0;
            cameraShake = 0;
            message = null;
            popupText = null;
            if(GameMidlet.saveData[4] == 0)
                GameMidlet.openMenu(19, 9, 12);
            setScene(60);
            GameMidlet.startSound(5);
            if(GameMidlet.playMode != 2)
                GameMidlet.handleAction(42, 0);
            break;
        }

        case 49:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
        {
            int steer = playerObj[13];
            int thrust = playerObj[14];
            moving:
            {
                switch(sceneId)
                {
                case 49:
                    if(thrust != 0 && thrust != 5000)
                    {
                        if(thrust < 5000)
                        {
                            thrust += 20;
                            if(thrust > 5000)
                                thrust = 5000;
                            playerObj[14] = thrust;
                        } else
                        {
                            thrust -= 20;
                            playerObj[14] = thrust;
                        }
                    }
                    if(playerObj[3] == -1)
                        if(steer < -500)
                        {
                            GameMidlet.setAnimation(playerObj, 77);
                            GameMidlet.startSound(26);
                        } else
                        if(steer < -250)
                            GameMidlet.setAnimation(playerObj, 75);
                        else
                        if(steer > 500)
                        {
                            GameMidlet.setAnimation(playerObj, 78);
                            GameMidlet.startSound(26);
                        } else
                        if(steer > 250)
                            GameMidlet.setAnimation(playerObj, 76);
                        else
                            GameMidlet.setAnimation(playerObj, 74);
                    if(playerObj[3] == 77)
                    {
                        if(playerEffect[3] != 82)
                        {
                            GameMidlet.setAnimation(playerEffect, 82);
                            playerEffect[7] = 0;
                        }
                        break moving;
                    }
                    if(playerObj[3] == 78)
                    {
                        if(playerEffect[3] != 83)
                        {
                            GameMidlet.setAnimation(playerEffect, 83);
                            playerEffect[7] = 0;
                        }
                        break moving;
                    }
                    if(thrust > 0 && sceneId == 49 && playerEffect[3] != 92)
                    {
                        playerEffect[5] = 64;
                        playerEffect[7] = 0;
                        GameMidlet.setAnimation(playerEffect, 92);
                    }
                    break moving;

                case 50:
                case 51:
                    if(playerObj[3] == -1)
                    {
                        thrust = 0;
                        playerObj[14] = 0;
                        setScene(52);
                    }
                    break moving;

                case 53:
                    break;

                case 54:
                    break;

                default:
                    break moving;
                }
                if(playerObj[9] > 0)
                {
                    playerObj[9] += --playerObj[15];
                } else
                {
                    playerObj[9] = 0;
                    setScene(49);
                }
                playerEffect[6] = Math.min(GameMidlet.spriteInfo[651] - 1, playerObj[9] / 6);
            }
            if(playerObj[16] > 0)
                playerObj[16] -= 100;
            int dx = (steer * 32 * 100 / 1000 << 4) / 300;
            int dy = (thrust * 32 * 100 / 5000 << 4) / 300;
            int playerX = (playerObj[1] += dx) >> 4;
            int playerY = (playerObj[2] += dy) >> 4;
            boolean canCrash = true;
            if(playerY > 24000)
                setScene(55);
            if(playerObj[18] > 0)
            {
                playerObj[18]--;
                canCrash = false;
            }
            trail[trailIndex + 0] = playerX << 4;
            trail[trailIndex + 1] = playerY;
            if((trailIndex += 2) >= trail.length)
                trailIndex = 0;
            int distance = playerObj[17] + (dy >> 4);
            while(distance > 32)
            {
                distance -= 32;
                score += (10 * thrust) / 5000;
            }
            playerObj[17] = distance;
            if(playerObj[1] < 16)
            {
                playerObj[1] = 16;
                playerObj[13] = 0;
            } else
            if(playerObj[1] > 3328)
            {
                playerObj[1] = 3328;
                playerObj[13] = 0;
            }
            if(224 > screenWidth)
            {
                scrollX += playerX - scrollX >> 1;
                if(scrollX < screenWidth / 2)
                    scrollX = screenWidth / 2;
                else
                if(scrollX > 224 - screenWidth / 2)
                    scrollX = 224 - screenWidth / 2;
            } else
            {
                scrollX = 112;
            }
            if(playerY >= scrollY)
                if(playerY - scrollY > 1)
                    scrollY += playerY - scrollY >> 1;
                else
                    scrollY = playerY;
            if(enemyObj[0] > 0)
            {
                if((enemyObj[0] -= 100) < 0)
                    enemyObj[0] = 0;
            } else
            {
                int enemyThrust = enemyObj[14];
                if(enemyThrust < 4600)
                {
                    enemyThrust += 100;
                    if(enemyThrust > 4600)
                        enemyThrust = 4600;
                    enemyObj[14] = enemyThrust;
                }
                int enemyDy = (enemyThrust * 32 * 100 / 5000 << 4) / 300;
                int enemyY = (enemyObj[2] += enemyDy) >> 4;
                int followX = -1;
                int nearestY = Integer.MAX_VALUE;
                // follow the closest trail point ahead of the chaser
                for(int t = 0; t < trail.length; t += 2)
                {
                    int trailX = trail[t + 0];
                    int trailY = trail[t + 1];
                    if(trailY > enemyY && trailY < nearestY)
                    {
                        followX = trailX;
                        nearestY = trailY;
                    }
                }

                if(followX >= 0)
                {
                    if(enemyObj[3] == -1)
                        if(followX + 4 < enemyObj[1])
                            GameMidlet.setAnimation(enemyObj, 89);
                        else
                        if(followX - 4 > enemyObj[1])
                            GameMidlet.setAnimation(enemyObj, 90);
                        else
                            GameMidlet.setAnimation(enemyObj, 88);
                    enemyObj[1] = followX;
                }
                int lead = (playerY - enemyY) / 32;
                switch(playerObj[0])
                {
                case 0:
                    if(lead > 20)
                    {
                        playerObj[0] = 1;
                        showMessage(GameMidlet.getText(48));
                    }
                    break;

                case 1:
                    if(lead < 10)
                    {
                        playerObj[0] = 0;
                        showMessage(GameMidlet.getText(47));
                    }
                    break;
                }
                if(rivalEffect[3] == -1 && enemyThrust > 0)
                {
                    rivalEffect[7] = 0;
                    GameMidlet.setAnimation(rivalEffect, 92);
                }
            }
            int viewTop = scrollY - screenHeight;
            int viewBottom = scrollY + screenHeight;
            for(int k = objects.length; --k >= 0;)
            {
                int obj[] = objects[k];
                if(obj == playerObj || obj[7] != 0)
                    continue;
                int objY = obj[2] >> 4;
                if(objY > viewBottom)
                    continue;
                if(objY < viewTop)
                    break;
                int objX = obj[1] >> 4;
                int halfWidth = obj[11];
                int halfHeight = obj[12];
                if(halfWidth != 0 && halfHeight != 0)
                {
                    for(int who = 0; who < 1; who++)
                    {
                        int rider[] = who == 0 ? playerObj : enemyObj;
                        int riderX = rider[1] >> 4;
                        int riderY = rider[2] >> 4;
                        int distX = riderX - objX;
                        int distY = riderY - objY;
                        int reachX = halfWidth + rider[11];
                        int reachY = halfHeight + rider[12];
                        if(distX < 0)
                            distX *= -1;
                        if(distY < 0)
                            distY *= -1;
                        if(distX < reachX && distY < reachY)
                        {
                            switch(obj[5])
                            {
                            case 62:
                                if(enemyObj[0] == 0)
                                {
                                    setScene(51);
                                    if(++misses >= 3)
                                    {
                                        GameMidlet.startSound(7);
                                        playerObj[6] = 1;
                                        GameMidlet.showMessageMenu(52, 4611);
                                    }
                                }
                                continue;

                            case 64:
                            case 65:
                            case 71:
                                continue;

                            case 67:
                                if(rider[9] > 0)
                                    continue;
                                break;

                            case 70:
                                if(riderY > objY && riderY < objY + GameMidlet.spriteInfo[705])
                                {
                                    if(riderX <= objX - obj[11] + rider[11] + 6)
                                    {
                                        if(steer > 0)
                                            steer = 0;
                                        steer -= 200;
                                        rider[13] = steer;
                                        continue;
                                    }
                                    if(riderX >= objX + obj[11] - rider[11] - 6)
                                    {
                                        if(steer < 0)
                                            steer = 0;
                                        steer += 200;
                                        rider[13] = steer;
                                        continue;
                                    }
                                    if(who == 0 && sceneId == 49)
                                    {
                                        GameMidlet.setAnimation(playerObj, 79);
                                    }
                                }
                                continue;

                            default:
                                break;
                            }
                            switch(who)
                            {
                            case 0:
                                if(sceneId != 50 && canCrash)
                                    setScene(50);
                                break;

                            case 1:
                                if(riderX < objX)
                                    rider[13] = -1000;
                                else
                                    rider[13] = 1000;
                                break;
                            }
                        }
                    }
                }
            }

            playerEffect[1] = playerObj[1];
            playerEffect[2] = playerObj[2];
            rivalEffect[1] = enemyObj[1];
            rivalEffect[2] = enemyObj[2];
            if((objects[0][2] >> 4) < scrollY - screenHeight * 2 && objects[0] != enemyObj && spawnY < 24000)
            {
                objects[0][2] = spawnY << 4;
                spawnY += (GameMidlet.randomInt(32) << 1) + 32;
                int obj[] = objects[0];
                obj[8] = ++spawnCounter;
                int tries = 0;
                respawn:
                while(true)
                {
                    obj[1] = GameMidlet.randomInt(224) << 4;
                    obj[7] = 1;
                    int other = objects.length - 1;
                    while(true)
                    {
                        if(other <= objects.length - 5)
                        {
                            obj[7] = 0;
                            break respawn;
                        }
                        int distX = obj[1] - objects[other][1];
                        int distY = obj[2] - objects[other][2];
                        int reachX = obj[11] + objects[other][11];
                        int reachY = obj[12] + objects[other][12];
                        if(distX < 0)
                            distX *= -1;
                        if(distY < 0)
                            distY *= -1;
                        if(distX >> 4 < reachX && distY >> 4 < reachY)
                        {
                            if(++tries >= 10)
                                break respawn;
                            break;
                        }
                        other--;
                    }
                }
            }
            // keep the objects sorted by their y position
            for(int end = objects.length; end > 1; end--)
            {
                boolean sorted = true;
                for(int k = 1; k < end; k++)
                    if(objects[k][2] < objects[k - 1][2])
                    {
                        int swap[] = objects[k];
                        objects[k] = objects[k - 1];
                        objects[k - 1] = swap;
                        sorted = false;
                    }

                if(sorted)
                    break;
            }

            timer += 100;
            if(message != null && (messageX -= 4) < -messageWidth)
                message = null;
            break;
        }

        case 55:
            playerEffect[2] = playerObj[2] += 170;
            if(playerObj[2] >> 4 > scrollY + screenHeight)
            {
                if(GameMidlet.playMode == 0)
                {
                    GameMidlet.handleAction(43, gameMode);
                    setScene(57);
                } else
                {
                    GameMidlet.enterMenu(18);
                    GameMidlet.showMenu();
                }
                GameMidlet.startSound(1);
            }
            break;

        case 56:
            timer++;
            break;

        case 57:
            if(message != null && (messageX -= 4) < -messageWidth)
                message = null;
            break;

        case 58:
            playerObj[2] += 170;
            enemyObj[2] += 170;
            if(enemyObj[2] >> 4 > screenHeight + 160)
            {
                GameMidlet.handleAction(60, 0);
                setScene(59);
            }
            for(int end = objects.length; end > 1; end--)
            {
                boolean sorted = true;
                for(int k = 1; k < end; k++)
                    if(objects[k][2] < objects[k - 1][2])
                    {
                        int swap[] = objects[k];
                        objects[k] = objects[k - 1];
                        objects[k - 1] = swap;
                        sorted = false;
                    }

                if(sorted)
                    break;
            }

            break;

        case 60:
            if((timer -= 100) < 0)
                setScene(GameMidlet.playMode == 1 ? 58 : 49);
            break;

        case 64:
            objects = new int[10][];
            objects[0] = GameMidlet.createSprite(0, 0, 85, 0);
            objects[1] = GameMidlet.createSprite(0, 0, 81, 0);
            objects[2] = GameMidlet.createSpriteData(10, 0, 0, -1, -1);
            objects[3] = GameMidlet.createSpriteData(10, 0, 0, 87, 0);
            objects[9] = GameMidlet.createSpriteData(10, 0, 0, 88, -1);
            objects[4] = GameMidlet.createSpriteData(10, 0, 0, 86, 0);
            objects[5] = GameMidlet.createSpriteData(10, 0, 0, 86, 0);
            objects[6] = GameMidlet.createSpriteData(10, 0, 0, 86, 1);
            objects[7] = GameMidlet.createSpriteData(10, 0, 0, 86, 1);
            objects[8] = GameMidlet.createSpriteData(10, 0, 0, 86, 1);
            speed = 0;
            misses = score = 0;
            message = null;
            if(GameMidlet.saveData[5] == 0)
                GameMidlet.openMenu(19, 10, 12);
            setScene(65);
            GameMidlet.startSound(6);
            if(GameMidlet.playMode != 2)
                GameMidlet.handleAction(42, 0);
            break;

        case 65:
            if((timer -= 100) < 0)
                setScene(67);
            break;

        case 66:
        case 67:
        case 68:
        case 69:
        case 70:
        case 71:
            switch(sceneId)
            {
            case 68:
                setScene(69);
                break;

            case 69:
                if((speed += 20) > 1000)
                {
                    speed = 0;
                    GameMidlet.startSound(32);
                    setScene(72);
                }
                tilt += GameMidlet.randomInt(5) - 2;
                break;

            case 70:
                if(objects[0][3] == -1)
                {
                    GameMidlet.setAnimation(objects[0], 97);
                    setScene(71);
                }
                break;

            case 71:
                tilt += deltaY;
                switch(objects[1][6])
                {
                case 16:
                    tilt += 4;
                    break;

                case 32:
                    tilt -= 4;
                    break;
                }
                setScene(72);
                break;

            case 67:
                if((timer += 100) > 1000)
                    if(GameMidlet.playMode == 0)
                        setScene(68);
                    else
                        setScene(69);
                break;
            }
            if(objects[0][3] == -1)
                if((GameMidlet.random.nextInt() & 3) == 0)
                    GameMidlet.setAnimation(objects[0], 95);
                else
                    GameMidlet.setAnimation(objects[0], 94);
            break;

        case 72:
            for(int part = 2; part <= 8; part++)
            {
                int ball[] = objects[part];
                short scale = GameMidlet.spriteInfo[804];
                if(ball[7] == 0)
                {
                    ball[1] -= ball[8];
                    ball[2] -= --ball[9] << 2;
                    if(part > 3)
                        if(ball[0] == 0)
                        {
                            if(ball[4] < GameMidlet.spriteInfo[862])
                            {
                                ball[4]++;
                                ball[6] = (ball[6] & 0xf) | (ball[4] - 1) << 4;
                            }
                        } else
                        if(ball[4] > 0)
                        {
                            ball[4]--;
                            if(ball[4] < GameMidlet.spriteInfo[862])
                                ball[6] = (ball[6] & 0xf) | ball[4] << 4;
                        } else
                        {
                            ball[7] = 1;
                        }
                    if(ball[0] == 0 || part == 3)
                    {
                        int screenX = 156 + (ball[1] * scale) / 5000;
                        int screenY = -40 + (ball[2] * scale) / 5000;
                        boolean bounced = false;
                        if(part == 3)
                            if(GameMidlet.playMode == 1)
                            {
                                if((screenY > 0 || screenX < 0) && (GameMidlet.curtainTime <= 0 || GameMidlet.curtainDelay <= 0) && !GameMidlet.curtainVisible)
                                    GameMidlet.handleAction(60, 0);
                            } else
                            if(screenX < 0)
                            {
                                int power = 0;
                                // integer square root of the launch energy
                                for(int energy = ball[8] * ball[8] + ball[9] * ball[9] * 15; power * power < energy; power++);
                                power *= 10;
                                shotPoints = power;
                                if(GameMidlet.playMode == 0)
                                {
                                    if(score < power)
                                        score = power;
                                } else
                                {
                                    score += power;
                                }
                                misses++;
                                setScene(74);
                            } else
                            if(screenY > 0 || screenX < 0)
                            {
                                misses++;
                                setScene(73);
                            }
                        if(screenX >= 14 && screenX <= 44 && screenY >= -79)
                        {
                            ball[0] = 1;
                            bounced = true;
                            if(screenX - 44 < -79 - screenY)
                            {
                                ball[8] = Math.min(30, ball[8]);
                                ball[9] = 15;
                            } else
                            {
                                ball[8] = -15;
                                ball[9] = 15;
                            }
                        }
                        if(screenX >= 44 && screenX <= 60 && screenY >= -63)
                        {
                            ball[0] = 1;
                            bounced = true;
                            if(screenX - 60 < -63 - screenY)
                            {
                                ball[8] = Math.min(30, ball[8]);
                                ball[9] = 15;
                            } else
                            {
                                ball[8] = -15;
                                ball[9] = 15;
                            }
                        }
                        if(screenX >= 60 && screenX <= 65 && screenY >= -44)
                        {
                            ball[0] = 1;
                            bounced = true;
                            if(screenX - 65 < -44 - screenY)
                            {
                                ball[8] = Math.min(30, ball[8]);
                                ball[9] = 15;
                            } else
                            {
                                ball[8] = -15;
                                ball[9] = 15;
                            }
                        }
                        if(bounced)
                        {
                            if(part == 3)
                            {
                                GameMidlet.startSound(33);
                                if(GameMidlet.getSetting(4))
                                    Display.getDisplay(host).vibrate(100);
                                objects[9][1] = screenX;
                                objects[9][2] = screenY;
                                GameMidlet.setAnimation(objects[9], 100);
                                GameMidlet.setAnimation(ball, 99);
                            } else
                            if(part == 2)
                            {
                                ball[7] = 1;
                                for(int pin = 4; pin <= 8; pin++)
                                {
                                    objects[pin][4] += (pin - 4) * 3;
                                    objects[pin][0] = 1;
                                }

                            } else
                            {
                                ball[8] = GameMidlet.randomRange(-30, 30);
                                ball[9] = GameMidlet.randomInt(30);
                            }
                        }
                    }
                }

            }

            switch(++timer - GameMidlet.spriteInfo[862])
            {
            case 0:
                objects[3][7] = 0;
                break;

            case 6:
                objects[4][7] = 0;
                objects[4][4] = 0;
                break;

            case 9:
                objects[5][7] = 0;
                objects[5][4] = 0;
                break;

            case 12:
                objects[6][7] = 0;
                objects[6][4] = 0;
                break;

            case 15:
                objects[7][7] = 0;
                objects[7][4] = 0;
                break;

            case 18:
                objects[8][7] = 0;
                objects[8][4] = 0;
                break;

            default:
                break;
            }
            break;

        case 73:
        case 74:
        case 76:
            for(int part = 2; part <= 8; part++)
            {
                int ball[] = objects[part];
                if(ball[7] == 0)
                {
                    ball[1] -= ball[8];
                    ball[2] -= --ball[9] << 2;
                }
            }

            switch(sceneId)
            {
            case 73:
                if((messageX -= 4) < -messageWidth)
                    message = null;
                break;

            case 76:
                if(message != null && (messageX -= 4) < -messageWidth)
                    message = null;
                break;

            case 74:
                if(timer++ > 5)
                {
                    setScene(75);
                    dirtyFlags = 0x7fffffff;
                }
                break;
            }
            break;

        case 77:
            speed = 920;
            tilt = 50;
            setScene(72);
            return;

        default:
            break;
        }
    }

    public void paintFrame(Graphics graphics)
    {
        GameMidlet.setClipArea(graphics, 0, 0, screenWidth, screenHeight);
        if(paused && loader == null)
        {
            if((dirtyFlags & 0x40000000) != 0)
            {
                if(!GameMidlet.menuVisible || GameMidlet.currentMenu == -1 || (GameMidlet.menuFlags & 2) != 0)
                    paintScene(graphics, sceneId);
                if(GameMidlet.menuVisible && GameMidlet.currentMenu != -1)
                    GameMidlet.paintMenuScreen(graphics, GameMidlet.currentMenu);
                GameMidlet.setClipArea(graphics, 0, 0, screenWidth, screenHeight);
                for(int x = 0; x < screenWidth; x += 2)
                {
                    int shade = (x * 128) / screenWidth;
                    graphics.setColor(shade << 16 | shade << 8 | shade);
                    graphics.drawLine(x, 0, 0, x);
                }

                for(int y = screenWidth & 1; y < screenHeight; y += 2)
                {
                    int shade = ((screenHeight - y) * 128) / screenHeight;
                    graphics.setColor(shade << 16 | shade << 8 | shade);
                    graphics.drawLine(screenWidth, y, 0, screenWidth + y);
                }

                GameMidlet.drawText(graphics, screenWidth / 2, screenHeight / 2 - GameMidlet.fontHeight(1) / 2, GameMidlet.getText(158), 1, 1, 3, 0xffffff, 0);
                GameMidlet.drawText(graphics, screenWidth / 2, screenHeight / 2 + GameMidlet.fontHeight(1) / 2, (new StringBuffer()).append(GameMidlet.getText(172)).append(" ").append(GameMidlet.getText(107)).toString(), 1, 1, 3, 0xffffff, 0);
                dirtyFlags &= 0xbfffffff;
            }
        } else
        {
            if(!GameMidlet.menuVisible || GameMidlet.currentMenu == -1 || (GameMidlet.menuFlags & 2) != 0)
                paintScene(graphics, sceneId);
            if(GameMidlet.menuVisible && GameMidlet.currentMenu != -1)
                GameMidlet.paintMenuScreen(graphics, GameMidlet.currentMenu);
        }
    }

    public void paintScene(Graphics graphics, int scene)
    {
        switch(scene)
        {
        default:
            break;

        case 2:
            try
            {
                graphics.setColor(colors[20 + splashIndex - 1]);
            }
            catch(Exception exception)
            {
                graphics.setColor(0xffffff);
            }
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if(splashImage != null)
                graphics.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            GameMidlet.paintCurtain(graphics);
            break;

        case 5:
            graphics.setColor(0x820812);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            GameMidlet.drawSprite(graphics, screenWidth >> 1, screenHeight >> 1, 0, 0);
            GameMidlet.paintCurtain(graphics);
            break;

        case 9:
        {
            if(loader == null)
                break;
            int centerX = screenWidth >> 1;
            int barY = screenHeight >> 1;
            switch(loader.stage)
            {
            case 1:
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0x6989af);
                try
                {
                    if(splashImage == null)
                        splashImage = Image.createImage("/s00.png");
                }
                catch(Exception exception) { }
                if(splashImage != null)
                {
                    graphics.drawImage(splashImage, centerX, barY, Graphics.HCENTER | Graphics.VCENTER);
                    barY = (screenHeight * 2) / 3 + 4;
                }
                break;

            case 2:
                if(GameMidlet.curtainVisible)
                {
                    GameMidlet.paintCurtain(graphics);
                    GameMidlet.restoreClip(graphics);
                    graphics.setColor(0xffff00);
                    barY = ((screenHeight - GameMidlet.spriteInfo[45]) >> 1) + GameMidlet.spriteInfo[45];
                    GameMidlet.drawText(graphics, screenWidth >> 1, barY, GameMidlet.getText(169), 1, 33, 1, 0xffff00, 0);
                    barY += 4;
                    break;
                }
                // fall through

            default:
            {
                int height = fonts[1].getHeight();
                graphics.setColor(colors[0]);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                try
                {
                    GameMidlet.drawText(graphics, centerX, barY - height, GameMidlet.getText(169), 1, 1, 1, colors[10], colors[6]);
                }
                catch(Exception exception) { }
                barY += 4;
                graphics.setColor(colors[10]);
                break;
            }

            case 7:
            {
                int height = fonts[1].getHeight();
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                try
                {
                    GameMidlet.drawText(graphics, centerX, barY - height, GameMidlet.getText(170), 1, 1, 0, GameMidlet.promoColors[1], GameMidlet.promoColors[1]);
                }
                catch(Exception exception) { }
                barY += 4;
                graphics.setColor(GameMidlet.promoColors[1]);
                break;
            }
            }
            int percent = loader.progress;
            if(percent > 100)
                percent = 100;
            graphics.drawRect(centerX - (screenWidth >> 1) / 2, barY, screenWidth >> 1, 8);
            graphics.fillRect((centerX + 2) - (screenWidth >> 1) / 2, barY + 2, (((screenWidth >> 1) - 3) * percent) / 100, 5);
            break;
        }

        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        {
            int fieldX = screenWidth - GameMidlet.spriteInfo[154] >> 1;
            int topY = 45 - GameMidlet.spriteInfo[175];
            int bottomY = 45 + GameMidlet.spriteInfo[155];
            if((dirtyFlags & 1) != 0)
            {
                GameMidlet.setClipArea(graphics, 0, 0, screenWidth, screenHeight);
                graphics.setColor(0xdab25c);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                short cornerWidth = GameMidlet.spriteInfo[164];
                short cornerHeight = GameMidlet.spriteInfo[165];
                short edgeWidth = GameMidlet.spriteInfo[174];
                short edgeHeight = GameMidlet.spriteInfo[175];
                int iconStep = GameMidlet.spriteInfo[194] + 5;
                int rightX = screenWidth - cornerWidth;
                int lowerY = screenHeight - cornerHeight;
                GameMidlet.drawSprite(graphics, 0, 0, 16, 0);
                GameMidlet.drawSprite(graphics, rightX, 0, 16, 1);
                GameMidlet.drawSprite(graphics, 0, lowerY, 16, 3);
                GameMidlet.drawSprite(graphics, rightX, lowerY, 16, 2);
                int sideX = screenWidth - edgeWidth - 5;
                int y = cornerHeight + 5;
                while(y < topY) 
                {
                    GameMidlet.drawSprite(graphics, 5, y, 17, 6);
                    GameMidlet.drawSprite(graphics, sideX, y, 17, 7);
                    y += edgeHeight;
                }
                for(y = screenHeight - 5 - cornerHeight; y > bottomY;)
                {
                    y -= edgeHeight;
                    GameMidlet.drawSprite(graphics, 5, y, 17, 6);
                    GameMidlet.drawSprite(graphics, sideX, y, 17, 7);
                }

                for(int x = 0; x < screenWidth; x += edgeWidth)
                {
                    GameMidlet.drawSprite(graphics, x, topY, 17, 0);
                    GameMidlet.drawSprite(graphics, x, bottomY, 17, 3);
                }

                GameMidlet.drawSprite(graphics, 5, topY, 17, 1);
                GameMidlet.drawSprite(graphics, sideX, topY, 17, 2);
                GameMidlet.drawSprite(graphics, 5, bottomY, 17, 4);
                GameMidlet.drawSprite(graphics, sideX, bottomY, 17, 5);
                GameMidlet.drawSprite(graphics, screenWidth / 2, screenHeight, 18, 0);
                int icon = 0;
                for(int x = screenWidth / 2 - iconStep; icon < 3; x += iconStep)
                {
                    GameMidlet.drawSprite(graphics, x, 5, 19, misses > icon ? 0 : 1);
                    icon++;
                }

                if(GameMidlet.playMode != 1)
                {
                    GameMidlet.drawSprite(graphics, sideX, bottomY + 15, 25, 0);
                    if(GameMidlet.playMode == 0)
                        GameMidlet.drawText(graphics, objects[16][1] + GameMidlet.spriteInfo[204] + 5, bottomY + 15, Integer.toString(10 - score - misses), 99, 16, 26, 0, 0);
                    GameMidlet.drawText(graphics, (sideX - GameMidlet.spriteInfo[254]) - 5, bottomY + 15, Integer.toString(score), 99, 18, 26, 0, 0);
                }
                dirtyFlags &= ~1;
            }
            if((dirtyFlags & 4) != 0)
            {
                GameMidlet.setClipArea(graphics, fieldX, 45, GameMidlet.spriteInfo[154], GameMidlet.spriteInfo[155]);
                switch(scene)
                {
                case 17:
                case 18:
                case 19:
                case 20:
                case 28:
                    GameMidlet.drawSprite(graphics, fieldX, 45, 15, 0);
                    if(objects[0] != null)
                        GameMidlet.drawSprite(graphics, objects[0][1] + fieldX, objects[0][2] + 45, objects[0][5], objects[0][6]);
                    if(objects[1] != null)
                        GameMidlet.drawSprite(graphics, objects[1][1] + fieldX, objects[1][2] + 45, objects[1][5], objects[1][6]);
                    if(objects[2] != null)
                        GameMidlet.drawSprite(graphics, objects[2][1] + fieldX, objects[2][2] + 45, objects[2][5], objects[2][6]);
                    switch(scene)
                    {
                    case 20:
                        if(objects[14][7] == 0)
                            GameMidlet.drawSprite(graphics, objects[14][1] + fieldX, objects[14][2] + 45, objects[14][5], objects[14][6]);
                        break;
                    }
                    GameMidlet.drawSprite(graphics, objects[6][1] + fieldX, objects[6][2] + 45, objects[6][5], objects[6][6]);
                    if(objects[14][7] == 0)
                        GameMidlet.drawSprite(graphics, objects[14][1] + fieldX, objects[14][2] + 45, objects[14][5], objects[14][6]);
                    switch(scene)
                    {
                    case 17:
                        GameMidlet.drawSprite(graphics, objects[13][1] + fieldX, objects[13][2] + 45, objects[13][5], objects[13][6]);
                        break;

                    case 20:
                        GameMidlet.drawSprite(graphics, objects[6][1] + fieldX, objects[6][2] + 45, objects[6][5], objects[6][6]);
                        break;

                    case 28:
                        GameMidlet.setClipArea(graphics, 0, 0, screenWidth, screenHeight);
                        GameMidlet.drawPendulum(graphics, 45 + (GameMidlet.spriteInfo[155] >> 1), timer);
                        break;

                    default:
                        break;
                    }
                    break;

                case 21:
                case 22:
                case 29:
                    GameMidlet.drawSprite(graphics, fieldX, 45, 15, 0);
                    if(objects[3] != null)
                        GameMidlet.drawSprite(graphics, objects[3][1] + fieldX, objects[3][2] + 45, objects[3][5], objects[3][6]);
                    if(objects[4] != null)
                        GameMidlet.drawSprite(graphics, objects[4][1] + fieldX, objects[4][2] + 45, objects[4][5], objects[4][6]);
                    if(objects[5] != null)
                        GameMidlet.drawSprite(graphics, objects[5][1] + fieldX, objects[5][2] + 45, objects[5][5], objects[5][6]);
                    GameMidlet.drawSprite(graphics, objects[8][1] + fieldX, objects[8][2] + 45, objects[8][5], objects[8][6]);
                    GameMidlet.drawSprite(graphics, objects[9][1] + fieldX, objects[9][2] + 45, objects[9][5], objects[9][6]);
                    if(objects[10][7] == 0)
                        GameMidlet.drawSprite(graphics, objects[10][1] + fieldX, objects[10][2] + 45, objects[10][5], objects[10][6]);
                    if(objects[11][7] == 0)
                        GameMidlet.drawSprite(graphics, objects[11][1] + fieldX, objects[11][2] + 45, objects[11][5], objects[11][6]);
                    if(scene == 21)
                        GameMidlet.drawSprite(graphics, objects[14][1] + fieldX, objects[14][2] + 45, objects[14][5], objects[14][6]);
                    break;

                case 27:
                case 30:
                    GameMidlet.drawSprite(graphics, fieldX, 45, 15, 0);
                    if(objects[3] != null)
                        GameMidlet.drawSprite(graphics, objects[3][1] + fieldX, objects[3][2] + 45, objects[3][5], objects[3][6]);
                    if(objects[4] != null)
                        GameMidlet.drawSprite(graphics, objects[4][1] + fieldX, objects[4][2] + 45, objects[4][5], objects[4][6]);
                    if(objects[5] != null)
                        GameMidlet.drawSprite(graphics, objects[5][1] + fieldX, objects[5][2] + 45, objects[5][5], objects[5][6]);
                    GameMidlet.drawSprite(graphics, objects[7][1] + fieldX, objects[7][2] + 45, objects[7][5], objects[7][6]);
                    if(objects[10][7] == 0)
                        GameMidlet.drawSprite(graphics, objects[10][1] + fieldX, objects[10][2] + 45, objects[10][5], objects[10][6]);
                    if(objects[11][7] == 0)
                        GameMidlet.drawSprite(graphics, objects[11][1] + fieldX, objects[11][2] + 45, objects[11][5], objects[11][6]);
                    break;

                default:
                    break;
                }
                GameMidlet.setClipArea(graphics, 0, 0, screenWidth, screenHeight);
                GameMidlet.drawSprite(graphics, objects[16][1], objects[16][2] + 45, objects[16][5], objects[16][6]);
                GameMidlet.drawSprite(graphics, objects[17][1], objects[17][2] + 45, objects[17][5], objects[17][6]);
                if(GameMidlet.playMode != 1)
                    GameMidlet.drawSprite(graphics, objects[15][1] + screenWidth, objects[15][2] + 45, objects[15][5], objects[15][6]);
            }
            GameMidlet.paintCurtain(graphics);
            break;
        }

        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 40:
        case 42:
        {
            int stageY = GameMidlet.spriteInfo[365] + GameMidlet.spriteInfo[355];
            short tileWidth = GameMidlet.spriteInfo[354];
            short barHeight = GameMidlet.spriteInfo[355];
            int barY = stageY - barHeight;
            int lifeY = stageY - (barHeight >> 1);
            short stageHeight = GameMidlet.spriteInfo[445];
            int lowerY = stageY + stageHeight;
            if((dirtyFlags & 1) != 0)
            {
                graphics.setColor(0x3c0000);
                graphics.fillRect(GameMidlet.clipX, GameMidlet.clipY, GameMidlet.clipWidth, GameMidlet.clipHeight);
                dirtyFlags &= ~1;
            }
            if((dirtyFlags & 2) != 0)
            {
                graphics.setColor(0x3c0000);
                graphics.fillRect(GameMidlet.clipX, GameMidlet.clipY, GameMidlet.clipWidth, GameMidlet.clipHeight);
                short topTile = GameMidlet.spriteInfo[364];
                for(int x = 0; x < screenWidth; x += topTile)
                    GameMidlet.drawSprite(graphics, x, 0, 36, 0);

                for(int x = 0; x < screenWidth; x += tileWidth)
                    GameMidlet.drawSprite(graphics, x, barY, 35, 0);

                GameMidlet.restoreClip(graphics);
                int scoreX = GameMidlet.spriteInfo[374] + 10;
                if(GameMidlet.playMode == 0)
                {
                    int textX = scoreX + (barHeight >> 1);
                    GameMidlet.drawText(graphics, textX, barY + (barHeight >> 2), Integer.toString(score), 99, 17, 39, colors[16], colors[17]);
                    GameMidlet.drawText(graphics, textX + (barHeight >> 1), barY + (barHeight * 3) / 4, Integer.toString(12), 99, 17, 39, colors[16], colors[17]);
                } else
                if(GameMidlet.playMode == 2)
                {
                    GameMidlet.drawText(graphics, scoreX + (barHeight >> 1), barY + (barHeight >> 1), Integer.toString(score), 99, 17, 39, colors[16], colors[17]);
                }
                GameMidlet.drawSprite(graphics, objects[9][1] + ((screenWidth - GameMidlet.spriteInfo[414]) >> 1), objects[9][2] + stageY, objects[9][5], objects[9][6]);
                dirtyFlags |= 0x40;
                dirtyFlags &= ~2;
            }
            if((dirtyFlags & 4) != 0)
            {
                GameMidlet.setClipArea(graphics, 0, stageY, screenWidth, stageHeight);
                graphics.setColor(0xffffff);
                int stageX = (screenWidth - GameMidlet.spriteInfo[414]) >> 1;
                int originY = stageY;
                short keyWidth = GameMidlet.spriteInfo[434];
                int keysStart = stageX + 15;
                int keysEnd = stageX + 160 - keyWidth;
                graphics.setColor(0);
                graphics.fillRect(0, stageY, screenWidth, stageHeight);
                GameMidlet.drawSprite(graphics, objects[10][1] + stageX, objects[10][2] + originY, objects[10][5], objects[10][6]);
                GameMidlet.drawSprite(graphics, objects[12][1] + stageX, objects[12][2] + originY, objects[12][5], objects[12][6]);
                GameMidlet.drawSprite(graphics, objects[8][1] + stageX, objects[8][2] + originY, objects[8][5], objects[8][6]);
                GameMidlet.drawSprite(graphics, stageX, stageY, 41, 0);
                GameMidlet.drawSprite(graphics, objects[11][1] + stageX, objects[11][2] + originY, objects[11][5], objects[11][6]);
                GameMidlet.drawSprite(graphics, objects[13][1] + stageX, objects[13][2] + originY, objects[13][5], objects[13][6]);
                if(noteSet == 0)
                {
                    GameMidlet.drawSprite(graphics, stageX, stageY, 42, 0x401d);
                    GameMidlet.drawSprite(graphics, stageX, stageY, 42, 0x401e);
                    for(int k = 20; k <= 25; k++)
                        GameMidlet.drawSprite(graphics, objects[k][1] + stageX, objects[k][2] + originY, objects[k][5], objects[k][6]);

                    for(int x = keysStart; x < keysEnd; x += keyWidth)
                        GameMidlet.drawSprite(graphics, x, stageY, 43, 0);

                    GameMidlet.drawSprite(graphics, keysEnd, stageY, 43, 0);
                    for(int k = 14; k <= 19; k++)
                        GameMidlet.drawSprite(graphics, objects[k][1] + stageX, objects[k][2] + originY, objects[k][5], objects[k][6]);

                } else
                if(noteSet == 1)
                {
                    for(int k = 26; k <= 31; k++)
                        GameMidlet.drawSprite(graphics, objects[k][1] + stageX, objects[k][2] + originY, objects[k][5], objects[k][6]);

                }
                dirtyFlags |= 0x20;
                dirtyFlags |= 0x40;
            }
            if((dirtyFlags & 8) != 0)
            {
                GameMidlet.setClipArea(graphics, 0, lowerY, screenWidth, screenHeight - lowerY);
                graphics.setColor(0x3c0000);
                graphics.fillRect(GameMidlet.clipX, GameMidlet.clipY, GameMidlet.clipWidth, GameMidlet.clipHeight);
                GameMidlet.restoreClip(graphics);
                graphics.setColor(0xffff00);
                graphics.drawLine(0, lowerY, screenWidth, lowerY);
                GameMidlet.drawSprite(graphics, 0, lowerY, 1, 0);
            }
            if((dirtyFlags & 0x20) != 0)
            {
                dirtyFlags &= ~0x20;
                GameMidlet.setClipArea(graphics, 0, 0, screenWidth, screenHeight);
                int boxHeight = GameMidlet.fontHeight(1) + 4;
                int textY = screenHeight - lowerY > boxHeight ? lowerY + (boxHeight >> 1) : screenHeight - (boxHeight >> 1);
                byte shown = -1;
                if(scene == 35 && noteIndex < sequence.length && noteIndex >= 0)
                {
                    GameMidlet.paintFrame(graphics, 10, textY - boxHeight / 2, screenWidth - 20, boxHeight, 40, 0xffd96d, true);
                    shown = sequence[noteIndex];
                } else
                if(scene == 36)
                {
                    GameMidlet.paintFrame(graphics, 10, textY - boxHeight / 2, screenWidth - 20, boxHeight, 40, 0xffd96d, true);
                    if(timer > 0)
                        shown = sequence[noteIndex];
                }
                for(int note = 0; note < 6; note++)
                    if(shown == note)
                        GameMidlet.drawText(graphics, ((screenWidth - 20) * (note + 1)) / 7 + 10, textY, Integer.toString(shown + 1), 1, 17, 3, (255 + ((-134 * timer) / noteDuration)) << 16 | (217 + ((-213 * timer) / noteDuration)) << 8 | (109 + ((-109 * timer) / noteDuration)), (255 + ((-47 * timer) / noteDuration)) << 16 | (217 + ((-57 * timer) / noteDuration)) << 8 | (109 + ((-48 * timer) / noteDuration)));

            }
            if((dirtyFlags & 0x40) != 0)
            {
                dirtyFlags &= ~0x40;
                GameMidlet.setClipArea(graphics, 0, 0, screenWidth, screenHeight);
                GameMidlet.drawSprite(graphics, 5, lifeY, 37, 0);
                int lifeStep = GameMidlet.spriteInfo[384] + 1;
                int lost = misses;
                for(int x = screenWidth - 1; lost < 3; x -= lifeStep)
                {
                    GameMidlet.drawSprite(graphics, x, lifeY, 38, 0);
                    lost++;
                }

            }
            GameMidlet.paintCurtain(graphics);
            break;
        }

        case 49:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 57:
        case 58:
        case 59:
        case 60:
        {
            int camY = scrollY < screenHeight / 3 ? screenHeight / 3 : scrollY;
            int offsetY = screenHeight / 3 - camY;
            int hudY = screenHeight - GameMidlet.frames[661];
            int offsetX = screenWidth / 2 - scrollX;
            if(cameraShake > 0)
            {
                cameraShake -= 100;
                offsetX += dirSign *= -1;
            }
            graphics.setColor(0xefeefe);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            for(int k = 0; k < objects.length; k++)
            {
                int obj[] = objects[k];
                int x = offsetX + (obj[1] >> 4);
                int y = offsetY + (obj[2] >> 4) - obj[9];
                if(obj[7] != 1 && y >= -screenHeight)
                {
                    if(y > screenHeight << 1)
                        break;
                    switch(obj[5])
                    {
                    case 61:
                        if(playerObj[18] != 0 && (playerObj[18] & 1) != 0)
                            break;
                        GameMidlet.drawSprite(graphics, x, y, 66, 0);
                        break;

                    case 64:
                    case 65:
                        if(playerObj[18] != 0 && (playerObj[18] & 1) != 0)
                            break;
                        GameMidlet.drawSprite(graphics, x, y, obj[5], obj[6]);
                        break;

                    case 68:
                        GameMidlet.drawSprite(graphics, x, y, 69, 0);
                        break;

                    case 71:
                        GameMidlet.drawSprite(graphics, x, y, obj[5], obj[6]);
                        break;

                    default:
                        break;
                    }
                }
            }
            for(int k = 0; k < objects.length; k++)
            {
                int obj[] = objects[k];
                int x = offsetX + (obj[1] >> 4);
                int y = offsetY + (obj[2] >> 4) - obj[9];
                if(obj[7] != 1 && y >= -screenHeight)
                {
                    if(y > screenHeight << 1)
                        break;
                    switch(obj[5])
                    {
                    case 56:
                    case 59:
                    case 60:
                    case 61:
                        if(obj[18] != 0 && (obj[18] & 1) != 0)
                            break;
                        GameMidlet.drawSprite(graphics, x, y, obj[5], obj[6]);
                        break;

                    case 64:
                    case 65:
                    case 71:
                        break;

                    default:
                        GameMidlet.drawSprite(graphics, x, y, obj[5], obj[6]);
                        break;
                    }
                }
            }
            if(popupText != null)
            {
                int fadeColor = colors[19];
                GameMidlet.restoreClip(graphics);
                GameMidlet.drawText(graphics, popupX + offsetX, popupY--, popupText, 1, 1, 3, colors[18], (255 + (((fadeColor >> 16 & 0xff) - 255) * popupAlpha) / 3000) << 16 | (255 + (((fadeColor >> 8 & 0xff) - 255) * popupAlpha) / 3000) << 8 | (255 + (((fadeColor & 0xff) - 255) * popupAlpha) / 3000));
                if((popupAlpha -= 100) <= 0)
                    popupText = null;
            }
            if(message != null)
                hudY = screenHeight - GameMidlet.spriteInfo[725];
            if(GameMidlet.playMode != 1)
            {
                short iconWidth = GameMidlet.spriteInfo[744];
                for(int k = 0; k < 3 - misses; k++)
                    GameMidlet.drawSprite(graphics, k * (iconWidth + 2) + 5, 5, 74, 0);

                if(!GameMidlet.menuVisible || GameMidlet.currentMenu == -1)
                {
                    if(hudY == screenHeight - GameMidlet.spriteInfo[725])
                    {
                        GameMidlet.drawSprite(graphics, screenWidth, hudY + GameMidlet.spriteInfo[725], 77, 0);
                        GameMidlet.applyClip(graphics, 0, hudY, GameMidlet.spriteInfo[774], GameMidlet.spriteInfo[725]);
                        GameMidlet.drawText(graphics, messageX, screenHeight - 1, message, 1, 32, 3, 0xffffff, 0x1f2021);
                        GameMidlet.drawSprite(graphics, screenWidth, hudY, 72, 0);
                        GameMidlet.drawSprite(graphics, screenWidth, hudY + GameMidlet.spriteInfo[725], 75, 0);
                    } else
                    {
                        GameMidlet.drawSprite(graphics, screenWidth, hudY, 72, 0);
                    }
                    GameMidlet.drawText(graphics, screenWidth - 2, 6 + hudY, Integer.toString(score), 99, 2, 76, colors[18], colors[19]);
                    int enemyDistance = enemyObj[2] >> 4;
                    int playerDistance = playerObj[2] >> 4;
                    int mapX = screenWidth - GameMidlet.spriteInfo[724];
                    int startX = mapX + 8;
                    int startY = hudY + 9;
                    int endX = mapX + 128;
                    int endY = hudY + 20;
                    GameMidlet.drawSprite(graphics, enemyDistance * (endX - startX) / 24000 + startX, enemyDistance * (endY - startY) / 24000 + startY, 73, 1);
                    GameMidlet.drawSprite(graphics, playerDistance * (endX - startX) / 24000 + startX, playerDistance * (endY - startY) / 24000 + startY, 73, 0);
                }
            }
            switch(scene)
            {
            case 57:
            case 59:
                GameMidlet.paintCurtain(graphics);
                break;

            case 60:
                GameMidlet.drawPendulum(graphics, screenHeight >> 1, timer);
                break;
            }
            break;
        }

        case 65:
        case 66:
        case 67:
        case 68:
        case 69:
        case 70:
        case 71:
        {
            short courseWidth = GameMidlet.spriteInfo[804];
            short courseHeight = GameMidlet.spriteInfo[805];
            int courseX = (screenWidth - courseWidth) / 2;
            short topY = GameMidlet.spriteInfo[785];
            int groundY = screenHeight - GameMidlet.spriteInfo[795];
            int centerX = screenWidth / 2;
            if((dirtyFlags & 2) != 0)
            {
                GameMidlet.setClipArea(graphics, 0, 0, screenWidth, screenHeight);
                graphics.setColor(0x6a9bcb);
                graphics.fillRect(GameMidlet.clipX, GameMidlet.clipY, GameMidlet.clipWidth, GameMidlet.clipHeight);
                GameMidlet.drawSprite(graphics, centerX, groundY, objects[1][5], objects[1][6]);
                int bob = 0;
                switch(objects[1][6])
                {
                case 0:
                    bob = 5;
                    break;

                case 16:
                    bob = 0;
                    break;

                case 32:
                    bob = 10;
                    break;
                }
                switch(scene)
                {
                case 65:
                    GameMidlet.drawSprite(graphics, courseX, groundY + bob, objects[0][5], objects[0][6]);
                    GameMidlet.drawPendulum(graphics, topY + (courseHeight >> 1), timer);
                    break;

                case 67:
                {
                    int ballX = courseX + GameMidlet.frames[788];
                    int ballY = groundY + GameMidlet.frames[789] + courseHeight * timer / 1000 - courseHeight;
                    GameMidlet.drawSprite(graphics, ballX, ballY, 82, 0);
                    GameMidlet.drawSprite(graphics, ballX, ballY, 83, 0);
                    GameMidlet.drawSprite(graphics, courseX, groundY + bob, objects[0][5], objects[0][6]);
                    break;
                }

                case 68:
                case 69:
                case 70:
                {
                    int part1 = 0;
                    int part2 = 0;
                    int part3 = 0;
                    int part4 = 0;
                    int frame = objects[0][6];
                    switch((frame & 0xf) + (frame >> 4 & 0xf) * GameMidlet.spriteInfo[851])
                    {
                    case 0:
                        part1 = 0x4064;
                        part2 = 0x4065;
                        part3 = 0x4066;
                        part4 = 0x4067;
                        break;

                    case 1:
                        part1 = 0x4068;
                        part2 = 0x4069;
                        part3 = 0x406a;
                        part4 = 0x406b;
                        break;

                    case 2:
                        part1 = 0x406c;
                        part2 = 0x406d;
                        part3 = 0x406e;
                        part4 = 0x406f;
                        break;

                    case 3:
                        part1 = 0x4027;
                        part2 = 0x4027;
                        part3 = 0x4027;
                        part4 = 0x4027;
                        break;

                    case 4:
                        part1 = 0x4027;
                        part2 = 0x4027;
                        part3 = 0x4027;
                        part4 = 0x4027;
                        break;
                    }
                    int handX1 = courseX + GameMidlet.frames[690];
                    int handY1 = groundY + GameMidlet.frames[691];
                    int handX1b = handX1 - 5;
                    int handY1b = handY1 - 2;
                    int handX2 = courseX + GameMidlet.frames[697];
                    int handY2 = groundY + GameMidlet.frames[698];
                    int handX2b = handX2 - 5;
                    int handY2b = handY2 + 2;
                    int partX1 = courseX + GameMidlet.frames[((part1 & 0x4000) == 0 ? -1 : (part1 & 0x3fff)) * 7 + 4];
                    int partY1 = groundY + GameMidlet.frames[((part1 & 0x4000) == 0 ? -1 : (part1 & 0x3fff)) * 7 + 5];
                    int partX2 = courseX + GameMidlet.frames[((part2 & 0x4000) == 0 ? -1 : (part2 & 0x3fff)) * 7 + 4];
                    int partY2 = groundY + GameMidlet.frames[((part2 & 0x4000) == 0 ? -1 : (part2 & 0x3fff)) * 7 + 5];
                    int partX3 = courseX + GameMidlet.frames[((part3 & 0x4000) == 0 ? -1 : (part3 & 0x3fff)) * 7 + 4];
                    int partY3 = groundY + GameMidlet.frames[((part3 & 0x4000) == 0 ? -1 : (part3 & 0x3fff)) * 7 + 5];
                    int partX4 = courseX + GameMidlet.frames[((part4 & 0x4000) == 0 ? -1 : (part4 & 0x3fff)) * 7 + 4];
                    int partY4 = groundY + GameMidlet.frames[((part4 & 0x4000) == 0 ? -1 : (part4 & 0x3fff)) * 7 + 5];
                    int averageY = (handY1 + handY2 + partY1 + partY3) / 4;
                    int baseX = courseX + GameMidlet.frames[788];
                    int baseY = groundY + GameMidlet.frames[789];
                    deltaY = averageY - baseY;
                    int ballX = baseX + speed * (courseWidth - baseX + courseX - 5) / 1000;
                    int ballY = baseY + tilt * (groundY - baseY - 3) / 75;
                    GameMidlet.drawSprite(graphics, ballX, ballY, 82, 0);
                    GameMidlet.drawSprite(graphics, ballX, ballY, 83, 1);
                    GameMidlet.restoreClip(graphics);
                    graphics.setColor(0x79645f);
                    GameMidlet.drawLineFan(graphics, partX1, partY1 + bob, partX2, partY2 + bob, ballX, ballY);
                    GameMidlet.drawLineFan(graphics, handX1, handY1 + bob, handX1b, handY1b + bob, ballX, ballY);
                    graphics.setColor(0xa16d61);
                    GameMidlet.drawLineFan(graphics, partX3, partY3 + bob, partX4, partY4 + bob, ballX, ballY);
                    GameMidlet.drawLineFan(graphics, handX2, handY2 + bob, handX2b, handY2b + bob, ballX, ballY);
                    GameMidlet.drawSprite(graphics, courseX, groundY + bob, objects[0][5], objects[0][6]);
                    break;
                }

                case 71:
                {
                    int baseX = courseX + GameMidlet.frames[788];
                    int baseY = groundY + GameMidlet.frames[789];
                    int ballX = baseX + speed * (screenWidth - baseX) / 1000;
                    int ballY = baseY + tilt * (groundY - baseY - 3) / 75;
                    GameMidlet.drawSprite(graphics, ballX, ballY, 82, 0);
                    GameMidlet.drawSprite(graphics, ballX, ballY, 83, 2);
                    GameMidlet.drawSprite(graphics, courseX, groundY + bob, objects[0][5], objects[0][6]);
                    break;
                }

                default:
                    break;
                }
                GameMidlet.drawSprite(graphics, screenWidth, topY, 78, 0);
                GameMidlet.drawSprite(graphics, screenWidth, topY + courseHeight, 79, 0);
                if(misses < 3)
                {
                    GameMidlet.drawSprite(graphics, screenWidth, topY, 84, 0x405f);
                    if(misses < 2)
                    {
                        GameMidlet.drawSprite(graphics, screenWidth, topY, 84, 0x4060);
                        if(misses < 1)
                            GameMidlet.drawSprite(graphics, screenWidth, topY, 84, 0x4061);
                    }
                }
            }
            break;
        }

        case 72:
        case 73:
        case 76:
        case 77:
        case 78:
        {
            GameMidlet.setClipArea(graphics, 0, 0, screenWidth, screenHeight);
            graphics.setColor(0x6a9bcb);
            graphics.fillRect(GameMidlet.clipX, GameMidlet.clipY, GameMidlet.clipWidth, GameMidlet.clipHeight);
            short scale = GameMidlet.spriteInfo[804];
            int courseX = (screenWidth - scale) / 2;
            int groundY = screenHeight;
            GameMidlet.drawSprite(graphics, screenWidth / 2, groundY, 80, 0);
            GameMidlet.restoreClip(graphics);
            int originX = courseX + 156;
            groundY -= 40;
            for(int k = 8; k >= 3; k--)
            {
                int ball[] = objects[k];
                if(ball[7] != 1)
                    GameMidlet.drawSprite(graphics, originX + ball[1] * scale / 5000, groundY + ball[2] * scale / 5000, ball[5], ball[6]);
            }
            GameMidlet.drawSprite(graphics, objects[9][1] + (originX - 156), objects[9][2] + (groundY + 40), objects[9][5], objects[9][6]);
            if(message != null && (!GameMidlet.menuVisible || GameMidlet.currentMenu == -1))
            {
                GameMidlet.drawSprite(graphics, 0, screenHeight, 89, 0);
                short barWidth = GameMidlet.spriteInfo[894];
                short barHeight = GameMidlet.spriteInfo[895];
                GameMidlet.applyClip(graphics, 0, screenHeight - barHeight, barWidth, barHeight);
                GameMidlet.drawText(graphics, messageX, screenHeight - 1, message, 1, 32, 3, 0xffe169, 0x150600);
                GameMidlet.drawSprite(graphics, screenWidth, screenHeight, 90, 0);
                GameMidlet.drawSprite(graphics, screenWidth, screenHeight, 91, 0);
            }
            GameMidlet.paintCurtain(graphics);
            break;
        }

        case 74:
            GameMidlet.setClipArea(graphics, 0, 0, screenWidth, screenHeight);
            break;

        case 75:
            if((dirtyFlags & 2) != 0)
            {
                timer = 0;
                GameMidlet.setClipArea(graphics, 0, 0, screenWidth, screenHeight);
                graphics.setColor((255 * timer) / 2000 << 16 | (255 * timer) / 2000 << 8 | (255 * timer) / 2000);
                graphics.fillRect(GameMidlet.clipX, GameMidlet.clipY, GameMidlet.clipWidth, GameMidlet.clipHeight);
                GameMidlet.restoreClip(graphics);
                int lineHeight = GameMidlet.fontHeight(1);
                int y = screenHeight - 5;
                for(int k = lines.length; --k >= 0;)
                {
                    GameMidlet.drawText(graphics, screenWidth - 10, y, lines[k], 1, 34, 0, 0xffffff, 0);
                    y -= lineHeight;
                }

            }
            break;
        }
    }

    protected void keyPressed(int keyCode)
    {
        releaseAllKeys();
        updateKeyStates();
        int slot = -1;
        switch(keyCode)
        {
        case -7:
            slot = 17;
            break;

        case -6:
            slot = 18;
            break;

        case -5:
            slot = 4;
            break;

        case -2:
            slot = 3;
            break;

        case -4:
            slot = 2;
            break;

        case -3:
            slot = 1;
            break;

        case -1:
            slot = 0;
            break;

        case KEY_NUM7:
            slot = 12;
            break;

        case KEY_NUM8:
            slot = 13;
            break;

        case KEY_NUM9:
            slot = 14;
            break;

        case KEY_NUM0:
            slot = 5;
            break;

        case KEY_NUM1:
            slot = 6;
            break;

        case KEY_NUM2:
            slot = 7;
            break;

        case KEY_NUM3:
            slot = 8;
            break;

        case KEY_NUM4:
            slot = 9;
            break;

        case KEY_NUM5:
            slot = 10;
            break;

        case KEY_NUM6:
            slot = 11;
            break;

        case KEY_STAR:
            slot = 16;
            break;

        case KEY_POUND:
            slot = 15;
            break;
        }
        if(slot >= 0)
            if(sceneId == 2 || sceneId == 1)
            {
                splashStart = 0L;
            } else
            {
                keyDown[slot] = 20;
                pendingRelease[slot] = 0;
            }
    }

    protected void keyRepeated(int i)
    {
    }

    protected void keyReleased(int keyCode)
    {
        switch(keyCode)
        {
        case -7:
            pendingRelease[17] = 10;
            break;

        case -6:
            pendingRelease[18] = 10;
            break;

        case -5:
            pendingRelease[4] = 10;
            break;

        case -2:
            pendingRelease[3] = 10;
            break;

        case -4:
            pendingRelease[2] = 10;
            break;

        case -3:
            pendingRelease[1] = 10;
            break;

        case -1:
            pendingRelease[0] = 10;
            break;

        case KEY_NUM7:
            pendingRelease[12] = 10;
            break;

        case KEY_NUM9:
            pendingRelease[14] = 10;
            break;

        case KEY_NUM8:
            pendingRelease[13] = 10;
            break;

        case KEY_NUM0:
            pendingRelease[5] = 10;
            break;

        case KEY_NUM1:
            pendingRelease[6] = 10;
            break;

        case KEY_NUM2:
            pendingRelease[7] = 10;
            break;

        case KEY_NUM3:
            pendingRelease[8] = 10;
            break;

        case KEY_NUM4:
            pendingRelease[9] = 10;
            break;

        case KEY_NUM5:
            pendingRelease[10] = 10;
            break;

        case KEY_NUM6:
            pendingRelease[11] = 10;
            break;

        case KEY_STAR:
            pendingRelease[16] = 10;
            break;

        case KEY_POUND:
            pendingRelease[15] = 10;
            break;
        }
    }

    static void releaseAllKeys()
    {
        for(int i = 0; i < 22; i++)
            pendingRelease[i] = 10;

    }

    static void updateKeyStates()
    {
        for(int j = 0; j < actionCount; j++)
        {
            byte entry[] = actionTable[j];
            int group = findAction(entry[0]);
            int length = entry.length;
            boolean held = false;
            boolean pressed = false;
            for(int k = 2; k < length; k++)
            {
                byte key = entry[k];
                if(keyDown[key] == 20)
                    pressed = true;
                else
                if(keyDown[key] == 30)
                    held = true;
            }

            if(pressed)
                actionStates[group] = 5;
            else
            if(held)
                actionStates[group] = 10;
            else
                actionStates[group] = 0;
        }

        for(int l = 0; l < 22; l++)
        {
            if(keyDown[l] == 20)
                keyDown[l] = 30;
            if(pendingRelease[l] == 10 || pendingRelease[l] == 40)
            {
                keyDown[l] = 10;
                pendingRelease[l] = 0;
            }
        }

    }

    static int findAction(int action)
    {
        int row = -1;
        for(int k = actionCount - 1; k >= 0; k--)
            if(action == actionTable[k][0])
            {
                row = k;
                break;
            }

        return row;
    }

    static boolean isKeyPressed(int action)
    {
        boolean pressed = false;
        int group = findAction(action);
        if(group >= 0)
        {
            pressed = actionStates[group] == 5;
            if(!pressed)
            {
                byte entry[] = actionTable[group];
                boolean held = actionStates[group] == 10;
                if(held)
                    pressed = entry[1] == '\017';
            }
        }
        return pressed;
    }

    static void clearKeyStates()
    {
        for(int j = 0; j < actionStates.length; j++)
            actionStates[j] = 0;

    }

    public static String keyName(int action)
    {
        String result = null;
        for(int j = actionTable.length; --j >= 0;)
        {
            byte entry[] = actionTable[j];
            if(entry[0] != action)
                continue;
            for(int k = 2; k < entry.length; k++)
            {
                byte key = entry[k];
                int textId = -1;
                switch(key)
                {
                case 0:
                    textId = 106;
                    break;

                case 1:
                    textId = 104;
                    break;

                case 2:
                    textId = 105;
                    break;

                case 3:
                    textId = 103;
                    break;

                case 4:
                    textId = 102;
                    break;

                case 5:
                    textId = 107;
                    break;

                case 6:
                    textId = 108;
                    break;

                case 7:
                    textId = 109;
                    break;

                case 8:
                    textId = 110;
                    break;

                case 9:
                    textId = 111;
                    break;

                case 10:
                    textId = 112;
                    break;

                case 11:
                    textId = 113;
                    break;

                case 12:
                    textId = 114;
                    break;

                case 13:
                    textId = 115;
                    break;

                case 14:
                    textId = 116;
                    break;

                case 15:
                    textId = 117;
                    break;

                case 16:
                    textId = 118;
                    break;

                case 18:
                case 20:
                    textId = 119;
                    break;

                case 17:
                case 21:
                    textId = 120;
                    break;
                }
                if(textId != -1)
                    result = (new StringBuffer()).append(result != null ? (new StringBuffer()).append(result).append(", ").toString() : "").append(GameMidlet.getText(textId)).toString();
            }

            break;
        }

        if(result == null)
            result = "";
        return result;
    }

    public void setObjectVisible(int box, boolean visible)
    {
        if(visible)
            objectAttrs[box * 10 + 5] = 1;
        else
            objectAttrs[box * 10 + 5] = 0;
    }

    public void setTextBoxBounds(int box, int x, int y, int width, int height)
    {
        objectAttrs[box * 10 + 6] = (short)x;
        objectAttrs[box * 10 + 7] = (short)y;
        objectAttrs[box * 10 + 8] = (short)width;
        objectAttrs[box * 10 + 9] = (short)height;
    }

    public void setTextBoxLayout(int box, int x, int y, int width, int height, int flags)
    {
        objectAttrs[box * 10 + 0] = (short)x;
        objectAttrs[box * 10 + 1] = (short)y;
        objectAttrs[box * 10 + 2] = (short)width;
        objectAttrs[box * 10 + 3] = (short)height;
        objectAttrs[box * 10 + 4] = (short)flags;
        setObjectVisible(box, true);
    }

    public void setTextBoxScroll(int box, int stepX, int stepY)
    {
        textScroll[box * 3 + 0] = (short)stepX;
        textScroll[box * 3 + 1] = (short)stepY;
        textScroll[box * 3 + 2] = 0;
    }

    public void drawBoxText(String s, int i, int font, Graphics graphics, int effect, int color, int shadow)
    {
        if(objectAttrs[i * 10 + 5] != 1)
            return;
        boolean wrap = (objectAttrs[i * 10 + 4] & 0x20) == 32;
        String rows[];
        if(wrap)
        {
            rows = GameMidlet.wrapText(s, fonts[font], objectAttrs[i * 10 + 2], 0);
        } else
        {
            rows = textBuffer;
            rows[0] = s;
        }
        drawTextLines(rows, i, font, graphics, effect, color, shadow);
    }

    public void drawTextLines(String rows[], int i, int font, Graphics graphics, int effect, int color, int shadow)
    {
        if(objectAttrs[i * 10 + 5] != 1)
            return;
        short flags = objectAttrs[i * 10 + 4];
        short boxX = objectAttrs[i * 10 + 0];
        int boxY = objectAttrs[i * 10 + 1];
        short boxWidth = objectAttrs[i * 10 + 2];
        short boxHeight = objectAttrs[i * 10 + 3];
        int lineHeight = GameMidlet.fontHeight(font);
        if((flags & 8) == 8)
            boxY += (boxHeight - lineHeight) / 2;
        int textHeight = rows.length * lineHeight;
        int textWidth = fonts[font].stringWidth(rows[0]);
        boolean alignLeft = (flags & 1) == 1;
        boolean alignRight = (flags & 2) == 2;
        boolean alignCenter = (flags & 4) == 4;
        boolean scrolling = (flags & 0x10) == 16;
        boolean bounce = (flags & 0x40) == 64;
        int x = 0;
        boolean horizontal = textScroll[i * 3 + 0] != 0;
        int maxWidth = 0;
        int stepX = textScroll[i * 3 + 0];
        int stepY = textScroll[i * 3 + 1];
        int overflow = 0;
        int wrapGap = -1;
        if(!bounce)
        {
            if(scrolling)
            {
                int limit = (textWidth - boxWidth) + 20;
                int offset = textScroll[i * 3 + 2];
                if(offset < 0)
                    offset = -offset;
                if(textWidth > boxWidth)
                {
                    overflow = 1;
                    if(offset >= limit)
                        wrapGap = textWidth + 20;
                } else
                if(stepY == 0)
                    textScroll[i * 3 + 2] = 0;
                if(textHeight > boxHeight)
                {
                    overflow = 1;
                    if(textHeight <= offset)
                        textScroll[i * 3 + 2] = (short)boxHeight;
                } else
                if(stepX == 0)
                    textScroll[i * 3 + 2] = 0;
            }
        } else
        if(scrolling)
        {
            if(textWidth > boxWidth)
                overflow = 1;
            else
            if(stepY == 0)
                textScroll[i * 3 + 2] = 0;
            if(textHeight > boxHeight)
                overflow = 1;
            else
            if(stepX == 0)
                textScroll[i * 3 + 2] = 0;
        }
        if(bounce && overflow != 0)
        {
            short offset = textScroll[i * 3 + 2];
            int lowest = boxHeight - textHeight;
            textPhase[i] = 0;
            if(offset < lowest)
            {
                textScroll[i * 3 + 2] = (short)lowest;
                textPhase[i] = 1;
            }
            if(offset > 0)
            {
                textScroll[i * 3 + 2] = 0;
                textPhase[i] = 2;
            }
        }
        for(int row = 0; row < rows.length; row++)
        {
            int rowWidth = fonts[font].stringWidth(rows[row]);
            if(rowWidth > maxWidth)
                maxWidth = rowWidth;
            if(alignLeft)
                x = boxX;
            else
            if(alignRight)
                x = boxX + (boxWidth - rowWidth);
            else
            if(alignCenter)
            {
                x = boxX + ((boxWidth - rowWidth) >> 1);
                if(x < objectAttrs[i * 10 + 0])
                    x = objectAttrs[i * 10 + 0];
            }
            int y = boxY;
            if(horizontal)
            {
                stepX = textScroll[i * 3 + 0];
                if(stepX != 0)
                {
                    x += textScroll[i * 3 + 2];
                    if(rowWidth > boxWidth && (x + wrapGap) <= objectAttrs[i * 10 + 0] && wrapGap != -1)
                        textScroll[i * 3 + 2] = 0;
                }
            } else
            {
                y += textScroll[i * 3 + 2];
            }
            GameMidlet.drawText(graphics, x, y + row * lineHeight, rows[row], font, 0, effect, color, shadow);
            if(wrapGap > 0)
                GameMidlet.drawText(graphics, x + wrapGap, y + row * lineHeight, rows[row], font, 0, effect, color, shadow);
        }

        if(overflow != 0)
        {
            if(!bounce)
            {
                if(stepX != 0)
                    textScroll[i * 3 + 2] += stepX;
                else
                    textScroll[i * 3 + 2] += stepY;
            }
        }
    }

    public static int playNoteAnimated(int i)
    {
        return playNote(i, true);
    }

    public static int playNote(int note, boolean animate)
    {
        int anim = 0;
        for(int j = 8; j <= 19; j++)
            GameMidlet.stopSound(j);

        if(noteSet == 0)
            switch(note)
            {
            case 0:
                if(animate)
                {
                    GameMidlet.setAnimation(objects[14], 62);
                    GameMidlet.setAnimation(objects[20], 56);
                    GameMidlet.setAnimation(objects[10], 22);
                    GameMidlet.setAnimation(objects[11], anim = 39);
                    GameMidlet.setAnimation(objects[12], 38);
                    GameMidlet.setAnimation(objects[13], 55);
                }
                GameMidlet.startSound(8);
                break;

            case 1:
                if(animate)
                {
                    GameMidlet.setAnimation(objects[15], 63);
                    GameMidlet.setAnimation(objects[21], 57);
                    GameMidlet.setAnimation(objects[10], 23);
                    GameMidlet.setAnimation(objects[11], anim = 40);
                    GameMidlet.setAnimation(objects[12], 38);
                    GameMidlet.setAnimation(objects[13], 55);
                }
                GameMidlet.startSound(9);
                break;

            case 2:
                if(animate)
                {
                    GameMidlet.setAnimation(objects[16], 64);
                    GameMidlet.setAnimation(objects[22], 58);
                    GameMidlet.setAnimation(objects[10], 24);
                    GameMidlet.setAnimation(objects[11], anim = 41);
                    GameMidlet.setAnimation(objects[12], 25);
                    GameMidlet.setAnimation(objects[13], 42);
                }
                GameMidlet.startSound(10);
                break;

            case 3:
                if(animate)
                {
                    GameMidlet.setAnimation(objects[17], 65);
                    GameMidlet.setAnimation(objects[23], 59);
                    GameMidlet.setAnimation(objects[12], 26);
                    GameMidlet.setAnimation(objects[13], anim = 43);
                    GameMidlet.setAnimation(objects[10], 37);
                    GameMidlet.setAnimation(objects[11], 54);
                }
                GameMidlet.startSound(11);
                break;

            case 4:
                if(animate)
                {
                    GameMidlet.setAnimation(objects[18], 66);
                    GameMidlet.setAnimation(objects[24], 60);
                    GameMidlet.setAnimation(objects[12], 27);
                    GameMidlet.setAnimation(objects[13], anim = 44);
                    GameMidlet.setAnimation(objects[10], 37);
                    GameMidlet.setAnimation(objects[11], 54);
                }
                GameMidlet.startSound(12);
                break;

            case 5:
                if(animate)
                {
                    GameMidlet.setAnimation(objects[19], 67);
                    GameMidlet.setAnimation(objects[25], 61);
                    GameMidlet.setAnimation(objects[12], 28);
                    GameMidlet.setAnimation(objects[13], anim = 45);
                    GameMidlet.setAnimation(objects[10], 37);
                    GameMidlet.setAnimation(objects[11], 54);
                }
                GameMidlet.startSound(13);
                break;
            }
        else
            switch(note)
            {
            case 0:
                if(animate)
                {
                    GameMidlet.setAnimation(objects[26], 68);
                    GameMidlet.setAnimation(objects[10], 29);
                    GameMidlet.setAnimation(objects[11], anim = 46);
                    GameMidlet.setAnimation(objects[12], 38);
                    GameMidlet.setAnimation(objects[13], 55);
                }
                GameMidlet.startSound(14);
                break;

            case 1:
                if(animate)
                {
                    GameMidlet.setAnimation(objects[27], 69);
                    GameMidlet.setAnimation(objects[10], 30);
                    GameMidlet.setAnimation(objects[11], anim = 47);
                    GameMidlet.setAnimation(objects[12], 38);
                    GameMidlet.setAnimation(objects[13], 55);
                }
                GameMidlet.startSound(15);
                break;

            case 2:
                if(animate)
                {
                    GameMidlet.setAnimation(objects[28], 70);
                    GameMidlet.setAnimation(objects[10], 31);
                    GameMidlet.setAnimation(objects[11], anim = 48);
                    GameMidlet.setAnimation(objects[12], 38);
                    GameMidlet.setAnimation(objects[13], 55);
                }
                GameMidlet.startSound(16);
                break;

            case 3:
                if(animate)
                {
                    GameMidlet.setAnimation(objects[29], 71);
                    GameMidlet.setAnimation(objects[12], 32);
                    GameMidlet.setAnimation(objects[13], anim = 49);
                    GameMidlet.setAnimation(objects[10], 37);
                    GameMidlet.setAnimation(objects[11], 54);
                }
                GameMidlet.startSound(17);
                break;

            case 4:
                if(animate)
                {
                    GameMidlet.setAnimation(objects[30], 72);
                    GameMidlet.setAnimation(objects[12], 33);
                    GameMidlet.setAnimation(objects[13], anim = 50);
                    GameMidlet.setAnimation(objects[10], 37);
                    GameMidlet.setAnimation(objects[11], 54);
                }
                GameMidlet.startSound(18);
                break;

            case 5:
                if(animate)
                {
                    GameMidlet.setAnimation(objects[31], 73);
                    GameMidlet.setAnimation(objects[12], 34);
                    GameMidlet.setAnimation(objects[13], anim = 51);
                    GameMidlet.setAnimation(objects[10], 37);
                    GameMidlet.setAnimation(objects[11], 54);
                }
                GameMidlet.startSound(19);
                break;
            }
        return GameMidlet.animations[anim].length - 2;
    }

    public void showMessage(String s)
    {
        message = s;
        messageX = 50;
        messageWidth = fonts[1].charsWidth(message.toCharArray(), 0, message.length());
    }

    public GameCanvas(GameMidlet host)
    {
        objectAttrs = new short[100];
        textScroll = new short[30];
        textPhase = new short[10];
        textBuffer = new String[1];
        this.host = host;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    public void paint(Graphics g)
    {
        paintFrame(g);
    }

    void handleInput()
    {
        if(paused)
        {
            int digit = -1;
            if(isKeyPressed(90))
            {
                resumeGame();
            } else
            if(isKeyPressed(85) && (sceneId > 9 || GameMidlet.menuVisible && GameMidlet.currentMenu != -1))
            {
                boolean leave = true;
                if(GameMidlet.menuVisible && GameMidlet.currentMenu != -1)
                {
                    switch(GameMidlet.currentMenu)
                    {
                    case 16:
                    case 17:
                    case 19:
                    case 20:
                    case 24:
                        GameMidlet.menuHistory.push(new Integer(GameMidlet.currentMenu));
                        GameMidlet.menuHistory.push(new Integer(GameMidlet.selectedItem));
                        GameMidlet.menuHistory.push(new Integer(GameMidlet.scrollOffset));
                        leave = true;
                        break;

                    default:
                        leave = false;
                        break;
                    }
                } else
                {
                    GameMidlet.menuHistory.removeAllElements();
                }
                if(leave)
                {
                    paused = false;
                    resumeGame();
                    GameMidlet.enterMenu(14);
                    GameMidlet.showMenu();
                }
            } else
            if(keyDown[16] == 20)
                digit = 0;
            else
            if(keyDown[6] == 20)
                digit = 1;
            else
            if(keyDown[7] == 20)
                digit = 2;
            else
            if(keyDown[8] == 20)
                digit = 3;
            else
            if(keyDown[9] == 20)
                digit = 4;
            else
            if(keyDown[10] == 20)
                digit = 5;
            else
            if(keyDown[11] == 20)
                digit = 6;
            else
            if(keyDown[12] == 20)
                digit = 7;
            else
            if(keyDown[13] == 20)
                digit = 8;
            else
            if(keyDown[14] == 20)
                digit = 9;
            // digits typed while paused form cheat codes
            if(digit > -1)
            {
                boolean matched = true;
                keyBuffer <<= 4;
                keyBuffer |= digit;
                if(keyBuffer == 8803877L)
                {
                    GameMidlet.saveData[1] = 124;
                } else
                if(keyBuffer == 4475206L)
                {
                    if(GameMidlet.playMode == 0)
                    {
                        resumeGame();
                        GameMidlet.handleAction(43, gameMode);
                        GameMidlet.handleAction(42, 0);
                    }
                } else
                if((keyBuffer & 0x7ffffff000ffffffL) == 38689073153671L)
                {
                    int bonus = (int)((keyBuffer >> 32 & 0xfL) * 100L + (keyBuffer >> 28 & 0xfL) * 10L + (keyBuffer >> 24 & 0xfL));
                    if(bonus > 0 && bonus <= 999)
                    {
                        score += bonus;
                        resumeGame();
                    }
                } else
                if(sceneId == 69 && (keyBuffer & 0x7ffffff00000ffffL) == 39994735473779L)
                {
                    int power = (int)((keyBuffer >> 32 & 0xfL) * 100L + (keyBuffer >> 28 & 0xfL) * 10L + (keyBuffer >> 24 & 0xfL));
                    int angle = (int)((keyBuffer >> 20 & 0xfL) * 10L + (keyBuffer >> 16 & 0xfL));
                    if(power > 0 && power <= 100 && angle > 0 && angle < 90)
                    {
                        speed = (power * 1000) / 100;
                        tilt = angle;
                        setScene(72);
                        resumeGame();
                    }
                } else
                {
                    matched = false;
                }
                if(matched && GameMidlet.getSetting(4))
                    Display.getDisplay(host).vibrate(100);
            }
        } else
        if(GameMidlet.curtainTime > 0 && GameMidlet.curtainDelay > 0)
        {
            if(isKeyPressed(90))
            {
                pauseGame();
            } else
            if(isKeyPressed(99))
            {
                if(GameMidlet.curtainTime > 0)
                {
                    GameMidlet.curtainTime = 100;
                    GameMidlet.curtainDelay = 1;
                }
                releaseAllKeys();
                clearKeyStates();
            }
        } else
        if(isKeyPressed(90))
        {
            pauseGame();
        } else
        if(GameMidlet.menuVisible && GameMidlet.currentMenu != -1)
        {
            if(isKeyPressed(56))
                GameMidlet.selectNext();
            if(isKeyPressed(55))
                GameMidlet.selectPrevious();
            if(isKeyPressed(80))
                if(GameMidlet.leftSoftAction >= 0)
                {
                    if(GameMidlet.currentMenu != 13 && GameMidlet.currentMenu != 23)
                        GameMidlet.handleAction(GameMidlet.leftSoftAction, 0);
                    else
                        GameMidlet.handleAction(14, 0);
                } else
                {
                    GameMidlet.activateItem();
                }
            if(isKeyPressed(65))
                if(GameMidlet.backAction >= 0)
                    GameMidlet.handleAction(GameMidlet.backAction, 0);
                else
                if(GameMidlet.currentMenu != 13 && GameMidlet.currentMenu != 23)
                    GameMidlet.activateItem();
                else
                    GameMidlet.handleAction(14, 0);
            if(isKeyPressed(85))
                if(GameMidlet.rightSoftAction >= 0)
                    GameMidlet.handleAction(GameMidlet.rightSoftAction, 0);
                else
                    GameMidlet.popMenu();
            if(isKeyPressed(57))
            {
                if(GameMidlet.currentMenu == 13)
                {
                    if(--GameMidlet.gameLinkIndex < 0 && GameMidlet.textLinkCount != 0)
                        GameMidlet.enterMenu(23);
                    else
                        GameMidlet.handleAction(1797, 0);
                } else
                if(GameMidlet.currentMenu == 23)
                {
                    GameMidlet.gameLinkIndex = GameMidlet.gameLinkCount - 1;
                    GameMidlet.handleAction(1797, 0);
                }
            }
            if(isKeyPressed(58))
                if(GameMidlet.currentMenu == 13)
                {
                    if(++GameMidlet.gameLinkIndex >= GameMidlet.gameLinkCount && GameMidlet.textLinkCount != 0)
                        GameMidlet.enterMenu(23);
                    else
                        GameMidlet.handleAction(1797, 0);
                } else
                if(GameMidlet.currentMenu == 23)
                {
                    GameMidlet.gameLinkIndex = 0;
                    GameMidlet.handleAction(1797, 0);
                }
        } else
        if(isKeyPressed(85) && sceneId > 9)
        {
            paused = false;
            GameMidlet.menuHistory.removeAllElements();
            GameMidlet.enterMenu(14);
            GameMidlet.showMenu();
        } else
        {
            if(isKeyPressed(99))
                switch(sceneId)
                {
                case 5:
                    clearKeyStates();
                    splashStart = 0L;
                    break;
                }
            switch(sceneId)
            {
            case 17:
                if(isKeyPressed(15))
                    objects[13][2] -= 3;
                if(isKeyPressed(25))
                    objects[13][1] -= 3;
                if(isKeyPressed(30))
                    objects[13][1] += 3;
                if(isKeyPressed(20))
                    objects[13][2] += 3;
                if(isKeyPressed(35))
                    setScene(18);
                break;

            case 21:
                if(isKeyPressed(25))
                {
                    objects[9][5] = 29;
                    GameMidlet.setAnimation(objects[8], 10);
                    GameMidlet.setAnimation(objects[10], 14);
                    GameMidlet.setAnimation(objects[11], 15);
                    selectedLane = 0;
                } else
                if(isKeyPressed(30))
                {
                    objects[9][5] = 31;
                    GameMidlet.setAnimation(objects[8], 12);
                    GameMidlet.setAnimation(objects[10], 18);
                    GameMidlet.setAnimation(objects[11], 19);
                    selectedLane = 2;
                } else
                {
                    objects[9][5] = 30;
                    GameMidlet.setAnimation(objects[8], 11);
                    GameMidlet.setAnimation(objects[10], 16);
                    GameMidlet.setAnimation(objects[11], 17);
                    selectedLane = 1;
                }
                break;

            case 36:
            {
                int note = -1;
                if(timer > 0)
                    break;
                if(keyDown[6] == 20)
                    note = 0;
                else
                if(keyDown[7] == 20)
                    note = 1;
                else
                if(keyDown[8] == 20)
                    note = 2;
                else
                if(keyDown[9] == 20)
                    note = 3;
                else
                if(keyDown[10] == 20)
                    note = 4;
                else
                if(keyDown[11] == 20)
                    note = 5;
                if(note > -1)
                    if(note == sequence[noteIndex])
                    {
                        dirtyFlags |= 2;
                        timer = noteDuration = playNoteAnimated(note) - 1;
                    } else
                    {
                        misses++;
                        setScene(38);
                    }
                break;
            }

            case 49:
            {
                int steer = playerObj[13];
                int thrust = playerObj[14];
                int maxSteer = (thrust * 1000) / 5000;
                if(isKeyPressed(35) && playerObj[3] == 79 && thrust > 2500)
                {
                    playerObj[15] = 7;
                    playerObj[9] = 1;
                    GameMidlet.setAnimation(playerObj, 80);
                    setScene(53);
                }
                if(isKeyPressed(15))
                {
                    if(thrust > 100)
                        thrust -= 200;
                } else
                if(isKeyPressed(20))
                {
                    if(playerObj[16] <= 0 && thrust < 5000)
                    {
                        thrust += 1000;
                        if(thrust > 5000)
                            thrust = 5000;
                        if(playerEffect[3] != 92)
                        {
                            playerEffect[5] = 64;
                            GameMidlet.setAnimation(playerEffect, 92);
                        }
                        GameMidlet.setAnimation(playerObj, 81);
                        playerObj[16] += 1000;
                    }
                }
                if(isKeyPressed(25))
                {
                    if(steer > 0)
                        steer -= 100;
                    steer -= 100;
                    if(steer <= -maxSteer)
                        steer = -maxSteer;
                } else
                if(isKeyPressed(30))
                {
                    if(steer < 0)
                        steer += 100;
                    steer += 100;
                    if(steer >= maxSteer)
                        steer = maxSteer;
                } else
                if(steer < 0)
                {
                    steer += 100;
                    if(steer > 0)
                        steer = 0;
                } else
                if(steer > 0)
                {
                    steer -= 100;
                    if(steer < 0)
                        steer = 0;
                }
                if(steer != 0)
                    thrust -= ((steer >= 0 ? steer : -steer) * 100) / 1000;
                playerObj[13] = steer;
                playerObj[14] = thrust;
                break;
            }

            case 52:
                if(isKeyPressed(20))
                {
                    enemyObj[0] = 1000;
                    setScene(49);
                }
                break;

            case 53:
                if(playerObj[15] > 0)
                {
                    int bonus = 0;
                    if(isKeyPressed(15))
                    {
                        GameMidlet.setAnimation(playerObj, 84);
                        playerObj[14] /= 2;
                        playerObj[15] = GameMidlet.animations[84].length - 2 >> 1;
                        setScene(54);
                        bonus = 250;
                    } else
                    if(isKeyPressed(25))
                    {
                        GameMidlet.setAnimation(playerObj, 86);
                        playerObj[15] = GameMidlet.animations[86].length - 2 >> 1;
                        setScene(54);
                        bonus = 100;
                    } else
                    if(isKeyPressed(30))
                    {
                        GameMidlet.setAnimation(playerObj, 85);
                        playerObj[15] = GameMidlet.animations[85].length - 2 >> 1;
                        setScene(54);
                        bonus = 100;
                    } else
                    if(isKeyPressed(20))
                    {
                        playerObj[14] = 7500;
                        setScene(54);
                    }
                    if(bonus > 0)
                    {
                        popupText = (new StringBuffer()).append("+").append(bonus).toString();
                        popupX = playerObj[1] >> 4;
                        popupY = screenHeight / 3 - GameMidlet.spriteInfo[565];
                        popupAlpha = 3000;
                    }
                }
                break;

            case 57:
                if(isKeyPressed(99) || message == null)
                    GameMidlet.handleAction(60, 0);
                break;

            case 69:
                if(isKeyPressed(15))
                    if((tilt -= 7) < -15)
                        tilt = -15;
                if(isKeyPressed(20))
                    if((tilt += 7) > 75)
                        tilt = 75;
                if(isKeyPressed(35))
                {
                    GameMidlet.setAnimation(objects[0], 96);
                    GameMidlet.setAnimation(objects[1], -1);
                    setScene(70);
                }
                break;

            case 73:
            case 75:
                if(isKeyPressed(99) || sceneId == 73 && message == null)
                    if(sceneId == 75 && objects[3][0] != 0)
                        setScene(73);
                    else
                    if(GameMidlet.playMode == 0)
                    {
                        if(sceneId == 75 && objects[3][0] == 0)
                        {
                            GameMidlet.handleAction(43, gameMode);
                            setScene(76);
                        } else
                        if(misses >= 3)
                        {
                            GameMidlet.startSound(7);
                            GameMidlet.enterMenu(18);
                            GameMidlet.showMenu();
                        } else
                        {
                            setScene(67);
                        }
                    } else
                    if(misses >= 3)
                    {
                        GameMidlet.enterMenu(18);
                        GameMidlet.showMenu();
                    } else
                    {
                        setScene(67);
                    }
                break;

            case 76:
                if(isKeyPressed(99) || message == null)
                    GameMidlet.handleAction(60, 0);
                break;

            default:
                break;
            }
        }
        updateKeyStates();
    }

    public void hideNotify()
    {
        pauseGame();
    }

    public void showNotify()
    {
        dirtyFlags = 0x7fffffff;
    }

    public void resumeGame()
    {
        paused = false;
        GameMidlet.resumeSounds();
        dirtyFlags = 0x7fffffff;
        releaseAllKeys();
        clearKeyStates();
        updateKeyStates();
    }

    public void pauseGame()
    {
        dirtyFlags = 0x7fffffff;
        paused = true;
        keyBuffer = 0L;
        if(GameMidlet.getSetting(1))
            GameMidlet.pauseSounds();
        else
            GameMidlet.stopAllSounds();
    }

    public void run()
    {
        while(running) 
        {
            handleInput();
            if((!GameMidlet.menuVisible || GameMidlet.currentMenu == -1 || (GameMidlet.menuFlags & 1) != 0) && !paused)
                updateScene();
            GameMidlet.playPendingSound();
            try
            {
                repaint();
                serviceRepaints();
            }
            catch(Exception e) { }
            long elapsed = System.currentTimeMillis() - lastTick;
            if(elapsed < 100L)
                try
                {
                    Thread.sleep(100L - elapsed);
                }
                catch(Exception e) { }
            lastTick = System.currentTimeMillis();
        }
        for(int i = 0; i < actionCount; i++)
        {
            int j = findAction(actionTable[i][0]);
            if(actionStates[j] == 5)
                actionStates[j] = 10;
        }

    }

    public void sizeChanged(int width, int height)
    {
        screenWidth = width;
        screenHeight = height;
    }

    public void loadStage(int stage)
    {
        paused = false;
        if(stage == 1)
        {
            GameMidlet.loadLanguageDefinitions();
            String locale = System.getProperty("microedition.locale");
            if(locale != null)
                locale = locale.toUpperCase();
            GameMidlet.loadLanguage(locale);
            GameMidlet.loadConfig();
        }
        switch(stage)
        {
        default:
            break;

        case 1:
            GameMidlet.loadSprites();
            GameMidlet.loadProgress();
            for(int j = GameMidlet.spriteImages.length; --j >= 0;)
                if(GameMidlet.spriteInfo[j * 10 + 8] == 1)
                    GameMidlet.spriteInfo[j * 10 + 9] = 1;

            loader.task = 3843;
            GameMidlet.loadSounds();
            loader.progress = 25;
            Thread.yield();
            break;

        case 2:
            for(int k = GameMidlet.spriteImages.length; --k >= 0;)
                GameMidlet.spriteInfo[k * 10 + 9] = 0;

            for(int k = GameMidlet.spriteImages.length; --k >= 0;)
                if(GameMidlet.spriteInfo[k * 10 + 8] == 1)
                    GameMidlet.spriteInfo[k * 10 + 9] = 1;

            loader.task = 5123;
            break;

        case 3:
            for(int k = GameMidlet.spriteImages.length; --k >= 0;)
                GameMidlet.spriteInfo[k * 10 + 9] = 0;

            for(int k = GameMidlet.spriteImages.length; --k >= 0;)
                if(GameMidlet.spriteInfo[k * 10 + 8] == 1)
                    GameMidlet.spriteInfo[k * 10 + 9] = 1;

            for(int k = GameMidlet.spriteImages.length; --k >= 0;)
                if(GameMidlet.spriteInfo[k * 10 + 8] == 2)
                    GameMidlet.spriteInfo[k * 10 + 9] = 1;

            GameMidlet.spriteInfo[9] = 0;
            GameMidlet.spriteInfo[49] = 0;
            GameMidlet.spriteInfo[59] = 0;
            loader.task = 4100;
            gameMode = 2;
            break;

        case 4:
            for(int k = GameMidlet.spriteImages.length; --k >= 0;)
                GameMidlet.spriteInfo[k * 10 + 9] = 0;

            for(int k = GameMidlet.spriteImages.length; --k >= 0;)
                if(GameMidlet.spriteInfo[k * 10 + 8] == 1)
                    GameMidlet.spriteInfo[k * 10 + 9] = 1;

            for(int k = GameMidlet.spriteImages.length; --k >= 0;)
                if(GameMidlet.spriteInfo[k * 10 + 8] == 3)
                    GameMidlet.spriteInfo[k * 10 + 9] = 1;

            GameMidlet.spriteInfo[9] = 0;
            GameMidlet.spriteInfo[49] = 0;
            GameMidlet.spriteInfo[59] = 0;
            loader.task = 8196;
            gameMode = 3;
            break;

        case 5:
            for(int k = GameMidlet.spriteImages.length; --k >= 0;)
                GameMidlet.spriteInfo[k * 10 + 9] = 0;

            for(int k = GameMidlet.spriteImages.length; --k >= 0;)
                if(GameMidlet.spriteInfo[k * 10 + 8] == 1)
                    GameMidlet.spriteInfo[k * 10 + 9] = 1;

            for(int k = GameMidlet.spriteImages.length; --k >= 0;)
                if(GameMidlet.spriteInfo[k * 10 + 8] == 4)
                    GameMidlet.spriteInfo[k * 10 + 9] = 1;

            GameMidlet.spriteInfo[9] = 0;
            GameMidlet.spriteInfo[49] = 0;
            GameMidlet.spriteInfo[59] = 0;
            loader.task = 12292;
            gameMode = 4;
            break;

        case 6:
            for(int k = GameMidlet.spriteImages.length; --k >= 0;)
                GameMidlet.spriteInfo[k * 10 + 9] = 0;

            for(int k = GameMidlet.spriteImages.length; --k >= 0;)
                if(GameMidlet.spriteInfo[k * 10 + 8] == 1)
                    GameMidlet.spriteInfo[k * 10 + 9] = 1;

            for(int k = GameMidlet.spriteImages.length; --k >= 0;)
                if(GameMidlet.spriteInfo[k * 10 + 8] == 5)
                    GameMidlet.spriteInfo[k * 10 + 9] = 1;

            GameMidlet.spriteInfo[9] = 0;
            GameMidlet.spriteInfo[49] = 0;
            GameMidlet.spriteInfo[59] = 0;
            loader.task = 16388;
            gameMode = 5;
            break;

        case 7:
            loader.progress = 25;
            Thread.yield();
            int item = GameMidlet.firstItem(GameMidlet.currentMenu);
            if(GameMidlet.gameLinkIndex > GameMidlet.gameLinkCount - 1)
                GameMidlet.gameLinkIndex = 0;
            if(GameMidlet.gameLinkIndex < 0)
                GameMidlet.gameLinkIndex = GameMidlet.gameLinkCount - 1;
            int textId = 32001 + GameMidlet.gameLinkIndex * 3;
            GameMidlet.menus[13][(item << 2) + 0] = (short)(textId + 2);
            GameMidlet.menus[13][(item << 2) + 3] = (short)(textId + 1);
            try
            {
                GameMidlet.splashImage = Image.createImage((new StringBuffer()).append("/mg/game").append(GameMidlet.gameLinkIndex + 1).append(".png").toString());
            }
            catch(Exception e)
            {
                GameMidlet.splashImage = null;
            }
            loader.progress = 100;
            Thread.yield();
            loader.task = 3331;
            break;
        }
        dirtyFlags = 0x7fffffff;
        GameMidlet.loadSpriteImages();
    }
}
