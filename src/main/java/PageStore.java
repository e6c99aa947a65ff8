/*
 * A single full-screen MIDP canvas runs four small games on one numeric state machine: a catch
 * game (states 16 to 30), a sequence-repeat game (32 to 42), a scrolling track game (48 to 60) and
 * a launch game (64 to 78). run loops about every 100 ms: handleInput reads keys as actions,
 * updateState advances the current state, then a synchronous repaint calls render and renderState.
 * changeState runs onStateExit for the old state and then onStateEnter for the new one. Setup
 * states build the entity arrays and jump to a countdown. Much state is static (entities, timer,
 * score, hits, dirtyFlags), so every method shares it. loadLevel flags resources per level and
 * reports through progress.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageStore extends Canvas implements Runnable {
  /**
   * running keeps run looping; paused stops updateState, sends handleInput into its pause branch
   * and makes render draw the pause overlay instead of the live scene.
   */
  boolean running = true,
          paused = false;

  /**
   * Time stamp taken at the end of each pass of run, used to pad every pass out to at least 100
   * ms.
   */
  long lastFrameTime;

  Thread thread = null;

  /**
   * Set by the constructor and sizeChanged; static so the static helpers and every state's layout
   * arithmetic read the same size.
   */
  static int screenWidth = 0,
             screenHeight = 0;

  /**
   * Palette read by renderState: entries 0, 6 and 10 for the loading screen, 16 to 19 for HUD and
   * bonus text, and one background per splash image from entry 20 on.
   */
  static int[] colors;

  static Font fonts[];

  /**
   * Millisecond time that the splash and intro waits are measured from; keyPressed and handleInput
   * set it to 0 so the next check passes at once.
   */
  static long splashDeadline = 0L;

  static Image splashImage = null;

  /**
   * Number of splash images loaded so far; it builds the next file name and picks the background
   * colour behind the current image.
   */
  static int splashIndex = 0;

  /**
   * Loading progress holder: renderState reads its pageIndex and progress percentage, and
   * loadLevel writes slot and progress.
   */
  static BackgroundLoader progress;

  /**
   * Current state number; -1 until the first changeState, so no entry, update or render case
   * matches before then.
   */
  int state = -1;

  // action id, repeat flag (15 = also fires while held), then the key slots set in keyPressed
  static final byte actionTable[][] = {
    { 15, 15, 0, 7 },
    { 20, 15, 3, 13 },
    { 25, 15, 1, 9 },
    { 30, 15, 2, 11 },
    { 35, 15, 4, 10, 18 },

    { 50, 0, 17 },
    { 45, 0, 18 },
    { 40, 0, 17 },
    { 55, 0, 0, 7 },
    { 56, 0, 3, 13 },
    { 57, 0, 1, 9 },
    { 58, 0, 2, 11 },
    { 65, 0, 4, 10 },

    { 85, 0, 17 },
    { 80, 0, 18 },
    { 90, 0, 5 },

    { 99, 0, 18, 17, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 4, 15, 16 }
  };

  /**
   * actionStates is indexed by the row of actionTable, not by action id; findAction converts an id
   * into that row.
   */
  static int actionCount = actionTable.length;

  static byte[] actionStates = new byte[ actionCount ];

  /**
   * Twenty-two key slots, indexed by the numbers keyPressed maps key codes to. keyStates holds 20
   * (just pressed), 30 (held) or 10 (released). keyReleases holds a pending release (10) that
   * refreshKeyStates applies on its next run.
   */
  static byte[] keyStates = new byte[ 22 ],
                keyReleases = new byte[ 22 ];

  /**
   * itemData keeps ten shorts per item (x, y, w, h, style, visible flag, then four bounds values),
   * so it holds ten items. textOffsets keeps three per item: the horizontal step, the vertical
   * step and the current scroll offset.
   */
  short[] itemData = new short[100],
          textOffsets = new short[ 30 ],
          // scroll clamp state: 0 none, 1 clamped at the end, 2 clamped at the start
          textFlags = new short[ 10 ];

  /**
   * One-element buffer reused by drawItemText for unwrapped text, so its single entry is
   * overwritten on every such call.
   */
  String[] textLines = new String[ 1 ];

  /**
   * direction (+1 or -1) and cooldown (milliseconds of pause at each end) drive the catcher's
   * walk. elapsedTime and totalTime time the ball's flight, and swayOffset with swayVelocity lifts
   * it into an arc. hitZone is the band of the catch box the ball reached; aimIndex is the band
   * the player picked.
   */
  public static int direction = 1,
                    cooldown = 0,
                    elapsedTime = 0,
                    totalTime = 0,
                    swayOffset = 0,
                    swayVelocity = 0,
                    hitZone = 0,
                    aimIndex = 0;

  /**
   * phase is 0 or 1 (-1 before the first round) and picks the animation set in activateAction and
   * the pad drawing in renderState. sequenceLength, repeatCount and sequenceIndex hold the
   * sequence length, the rounds won at that length and the position being shown or entered.
   */
  static byte phase = 1,
              sequenceLength = 0,
              repeatCount = 0,
              sequenceIndex = 0;

  static byte[] sequence = null;

  /**
   * The track game's four arrays, also stored in entities; playerEffect copies the player's position
   * and bossEffect the boss's every frame. Slots 1 and 2 are x and y in sixteenths of a pixel, 3
   * the running animation id or -1, 5 and 6 frame set and frame, 7 a hide flag, 11 and 12 half
   * width and height. Player: 0 lead-message flag, 9 height, 13 tilt, 14 speed, 15 lift, 16 boost
   * cooldown, 17 leftover distance, 18 blink frames. Boss slot 0 is a start delay in ms.
   */
  public static int[] playerState,
                      playerEffect,
                      bossState,
                      bossEffect;

  /**
   * spawnY is the pixel row where the next track item is placed; shakeTimer is the milliseconds of
   * screen shake left, during which shakeSign flips each drawn frame.
   */
  public static int spawnY,
                    shakeTimer;

  public static byte shakeSign = 1;

  /**
   * Ring of 25 (x, y) pairs of recent player positions, with x in sixteenths of a pixel and y in
   * pixels. trailIndex moves two entries per frame; the boss steers toward the points.
   */
  public static int[] trail = null;

  public static short trailIndex = 0;

  /**
   * power runs from 0 to 1000 and angle from -15 to 75 while aiming. angleDelta is measured by
   * renderState and added when the shot is released. lastScore keeps the points of the latest
   * landing.
   */
  public static int power = 0,
                    angle = 0,
                    angleDelta = 0,
                    lastScore = 0;

  /**
   * Lines wrapped for the result screen; present only between entering and leaving state 75.
   */
  public static String[] messageLines = null;

  /**
   * Running number written into slot 8 of each track item as it is placed.
   */
  public static short idCounter;

  /**
   * score and hits are shared by all games. hits counts misses, wrong keys, crashes or shots
   * taken, and three of them end a game. timer counts milliseconds in most states but frames in
   * the sequence states, where timerMax keeps the starting count.
   */
  public static int score = 0,
                    hits = 0,
                    timer = 0,
                    timerMax = 0;

  /**
   * Entity arrays of the active game, rebuilt with 18, 37, 100 or 10 slots by the setup states;
   * updateState hands each non-null entry to Throttle.updateEntity every frame.
   */
  public static int[][] entities = null;

  /**
   * Redraw request bits: 1 background, 2 board or scoreboard, 4 play area, 8 lower panel, 0x20
   * sequence cue box, 0x40 life icons, and 0x40000000 the pause overlay. Integer.MAX_VALUE
   * requests all of them at once.
   */
  public static int dirtyFlags = 0;

  /**
   * Set by loadLevel (2 to 5 for levels 3 to 6) and passed with command 43 when a game is
   * completed.
   */
  public static byte stage = 0;

  /**
   * cameraX is the pixel column shown at the screen centre. cameraY is the track row drawn one
   * third down the screen, and it is never less than a third of the screen height when drawn.
   */
  public static int cameraX = 0,
                    cameraY = 0;

  /**
   * floatText rises one pixel per drawn frame from floatX, floatY and fades as floatAlpha drops
   * from 3000 by 100 per frame, so it lasts 30 frames.
   */
  public static String floatText = null;
  public static int floatAlpha = 0,
                    floatX = 0,
                    floatY = 0;

  /**
   * Ticker text that the update states move 4 px left per frame, starting from messageX = 50; it
   * is cleared once it has travelled its whole messageWidth past the left edge.
   */
  public static String message = null;
  public static int messageX = 0,
                    messageWidth = 0;

  /**
   * Digits typed while paused, newest in the low four bits; after sixteen digits each shift drops
   * the oldest.
   */
  public static long keyHistory = 0L;

  // Input, window management, dispatching, rendering

  public static void changeState( int stateId ) {
    // The exit hook must run before state is replaced because it switches on the old value; calls
    // go through Throttle.canvas, so this static helper always acts on that instance.
    Throttle.canvas.onStateExit();
    Throttle.canvas.state = stateId;
    Throttle.canvas.onStateEnter();
  }

  public void onStateEnter() {
    // One-time setup on entering a state; unlisted states need none. Almost every sound here
    // starts only when channel 0 reports not busy, so a playing sound is never cut off.
    switch ( state ) {
      case 2: {
        // The splash image is dropped before the title is shown, so only the title's resources
        // stay referenced.
        splashImage = null;

        Throttle.showTitle();
      } break;

      case 5: {
        // updateState waits until three seconds after this deadline, so the intro stays about six
        // seconds unless a key zeroes splashDeadline.
        splashDeadline = System.currentTimeMillis() + 3000L;

        if ( !Throttle.isSoundBusy( 0 ) ) {
          Throttle.playSound( 0 );
        }
      } break;

      case 17: {
        // Entering the aiming state after the third miss ends the game: the sound and popup
        // replace another throw, and the game-mode check only chooses which popup text.
        if ( hits >= 3 ) {
          if ( !Throttle.isSoundBusy( 0 ) ) {
            Throttle.playSound( 7 );
          }

          if ( Throttle.gameMode == 0 ) {
            Throttle.showPopup( 12 + Throttle.randomInt( 2 ), 4611 );
          } else {
            Throttle.showPopup( 12, 4611 );
          }
        }

        if ( Throttle.gameMode == 0 && score + hits <= 8 ) {
          // The progress frame of entities[17] scales with throws used: with resourceInfo[211] =
          // 9, score 3 and hits 1 give 8 * 4 / 8 = frame 4. After eight throws the guard stops
          // updating it.
          int span = Throttle.resourceInfo[ 211 ] - 1;

          entities[17][ 6 ] = ( short ) ( span * ( score + hits ) / 8 );
        }

        Throttle.setAnimation( entities[12], 10 );

        if ( direction == 1 ) {
          Throttle.setAnimation( entities[6], 9 );
        } else {
          Throttle.setAnimation( entities[6], 8 );
        }

        // The ball is parked at x 88, 20 px below the thrower, on its first frame and unhidden,
        // ready for the next throw.
        entities[14][ 1 ] = 88;
        entities[14][ 2 ] = entities[12][2] + 20;
        entities[14][ 6 ] = 0;
        entities[14][ 7 ] = 0;

        dirtyFlags = Integer.MAX_VALUE;

        // Marking every key released, clearing actions and refreshing, in that order, stops a key
        // still held from the last round from firing at once in the new one.
        resetKeyReleases();
        clearActionStates();
        refreshKeyStates();

        // State 17 counts this up by 100 per frame to a 10000 ms limit.
        timer = 0;
      } break;

      case 18: {
        // updateState waits for this thrower animation to end (slot 3 back to -1) before launching
        // the ball.
        Throttle.setAnimation( entities[12], 11 );
      } break;

      case 19:
      case 26: {
        if ( !Throttle.isSoundBusy( 0 ) ) {
          Throttle.playSound( 22 );
        }
      } break;

      case 21: {
        // The aim starts in the middle band (frame set 31, aimIndex 1 in handleInput) until left
        // or right is held.
        entities[9][5] = 31;

        Throttle.setAnimation( entities[8], 13 );
        Throttle.setAnimation( entities[10], 18 );
        Throttle.setAnimation( entities[11], 19 );
      } break;

      case 28: {
        // A 4000 ms countdown: 40 frames of 100 ms before state 17 begins.
        timer = 4000;
      } break;

      case 29: {
        // State 29 holds until this animation on entities[9] finishes.
        Throttle.setAnimation( entities[9], 6 );

        if ( !Throttle.isSoundBusy( 0 ) ) {
          Throttle.playSound( 23 );
        }
      } break;

      case 30: {
        timer = 2000;

        Throttle.setAnimation( entities[7], 15 );
        Throttle.setAnimation( entities[10], 22 );
        Throttle.setAnimation( entities[11], 23 );
      } break;

      case 35: {
        // The full redraw repaints the board before the sequence is shown.
        dirtyFlags = Integer.MAX_VALUE;

        if ( hits >= 3 ) {
          if ( !Throttle.isSoundBusy( 0 ) ) {
            Throttle.playSound( 7 );
          }

          Throttle.showPopup( 24, 4611 );
        }

        // With timer 0 and sequenceIndex -1, the first update drops timer below zero and moves the
        // index onto the first cue.
        timer = 0;
        sequenceIndex = -1;
      } break;

      case 36: {
        // Entry starts at the first element; handleInput compares each key with
        // sequence[sequenceIndex].
        sequenceIndex = 0;
      } break;

      case 37: {
        if ( !Throttle.isSoundBusy( 0 ) ) {
          Throttle.playSound( 21 );
        }

        // One second pause (counted in ms by state 37) before the next round is offered.
        timer = 1000;
      } break;

      case 38: {
        // A wrong key on the third miss ends the game; otherwise a random one of three texts is
        // shown and timer is set for the retry.
        if ( hits >= 3 ) {
          if ( !Throttle.isSoundBusy( 0 ) ) {
            Throttle.playSound( 7 );
          }

          Throttle.showDialog( 17, 24, 4611 );
        } else {
          timer = 1000;

          if ( !Throttle.isSoundBusy( 0 ) ) {
            Throttle.playSound( 20 );
          }

          Throttle.showDialog( 17, 25 + Throttle.randomInt( 3 ), 8964 );
        }
      } break;

      case 40: {
        // Same start as state 35, for the demo playback driven by state 40.
        timer = 0;
        sequenceIndex = -1;
      } break;

      // Catching the boss: its start delay is pushed to the maximum, it and the turret sprite are
      // hidden, and with no break the code runs on into the shared crash setup of state 50.
      case 51: {
        bossState[13] = 0;
        bossState[14] = 0;
        bossState[0] = Integer.MAX_VALUE;
        bossState[7] = 1;

        bossEffect[7] = 1;
        Throttle.setAnimation( bossEffect, -1 );
      }

      case 50: {
        // Fifteen frames of one-pixel shake, counted down by renderState.
        shakeTimer = 1500;

        playerState[13] = 0;
        // After a crash the speed restarts at 1250, a quarter of the normal 5000.
        playerState[14] = 1250;
        playerState[15] = 0;
        playerState[9] = 0;
        playerState[18] = 0;

        playerEffect[7] = 1;
        Throttle.setAnimation( playerEffect, -1 );

        Throttle.setAnimation( playerState, 89 );

        // Both crash states share the setup above; the state value picks the sound.
        switch ( state ) {
          case 50: {
            if ( !Throttle.isSoundBusy( 0 ) ) {
              Throttle.playSound( 25 );
            }
          } break;

          case 51: {
            if ( !Throttle.isSoundBusy( 0 ) ) {
              Throttle.playSound( 28 );
            }
          } break;

          default:
            break;
        }

        // Input is reset so a key held into the crash does not steer or restart straight away.
        resetKeyReleases();
        clearActionStates();
        refreshKeyStates();
      } break;

      case 53: {
        // Jump: the player-attached sprite switches to frame set 67, and onStateExit unhides it
        // again when the jump ends.
        playerEffect[5] = 67;
        playerEffect[6] = 0;

        Throttle.setAnimation( playerEffect, -1 );

        if ( !Throttle.isSoundBusy( 0 ) ) {
          Throttle.playSound( 27 );
        }
      } break;

      case 54: {
        playerEffect[5] = 67;
        playerEffect[7] = 0;

        Throttle.setAnimation( playerEffect, -1 );

        if ( !Throttle.isSoundBusy( 0 ) ) {
          Throttle.playSound( 29 );
        }
      } break;

      case 55: {
        // Finish line: the attached sprite takes frame set 66 with animation 94 and the player
        // animation 76 while state 55 slides them off screen.
        playerEffect[5] = 66;

        Throttle.setAnimation( playerEffect, 94 );
        Throttle.setAnimation( playerState, 76 );

        // Clearing the ticker here keeps it off the finish screen.
        message = null;
      } break;

      case 56: {
        if ( !Throttle.isSoundBusy( 0 ) ) {
          Throttle.playSound( 34 );
        }

        timer = 0;
      } break;

      case 57: {
        showMessage( Throttle.getText( 50 ) );

        if ( !Throttle.isSoundBusy( 0 ) ) {
          Throttle.playSound( 1 );
        }
      } break;

      case 58: {
        // Re-seeds every item slot for the closing run of state 58, restarting the row counter and
        // numbering; the rows are sorted, so the player, boss and attached sprites may be in any slot.
        spawnY = 0;
        idCounter = 0;

        playerState[ 2 ] = -512;
        bossState[ 2 ] = -2560;

        Throttle.setAnimation( playerState, 76 );

        for ( int idx = 0; idx < entities.length; idx++ ) {
          int[] item = entities[ idx ];

          if ( item == playerState || item == bossState || item == playerEffect || item == bossEffect ) {
            continue;
          }

          // x is a random 0 to 63 px (in sixteenths); half the items are mirrored to 224 px minus
          // that, so items line both sides of the track.
          item[ 1 ] = Throttle.randomInt( 64 ) << 4;
          item[ 2 ] = spawnY << 4;
          item[ 8 ] = ++idCounter;

          short kind = ( short ) Throttle.randomInt( 10 );

          if ( Throttle.randomInt( 2 ) == 0 ) {
            item[ 1 ] = 3584 - item[ 1 ];
          }

          // Six kinds in ten become frame set 70 with a random frame and a 7 px half size, the
          // other four set 69 with half sizes taken from resourceInfo.
          switch ( kind ) {
            case 0: case 1: case 2: case 3: case 4: case 5: {
              item[ 5 ] = 70;
              item[ 6 ] = ( short ) ( ( Throttle.random.nextInt() & 0x7fffffff ) %
                                      Throttle.resourceInfo[701] );
              item[ 11 ] = 7;
              item[ 12 ] = 7;
              item[ 10 ] = 3000;
            } break;

            case 6: case 7: case 8: case 9: {
              item[ 5 ] = 69;
              item[ 6 ] = 0;
              item[ 11 ] = ( short ) ( ( Throttle.resourceInfo[694] >> 1 ) - 7 );
              item[ 12 ] = ( short ) ( ( Throttle.resourceInfo[695] >> 1 ) - 7 );
            } break;

            default:
              break;
          }

          // Rows advance by 32 to 63 px per item.
          spawnY += Throttle.randomInt( 32 ) + 32;
        }
      } break;

      case 60: {
        timer = 4000;
      } break;

      case 65: {
        timer = 4000;
      } break;

      case 66:
      case 67: {
        Throttle.setAnimation( entities[1], 95 );

        // Full redraw so the launch scene is painted fresh; timer then counts the wait before
        // aiming.
        dirtyFlags = Integer.MAX_VALUE;

        timer = 0;
      } break;

      case 68: {
        // Both entries into aiming start power and angle from zero; state 69 then raises power by
        // 20 per frame.
        power = 0;
        angle = 0;

        lastScore = 0;
      } break;

      case 69: {
        power = 0;
        angle = 0;

        lastScore = 0;

        if ( !Throttle.isSoundBusy( 0 ) ) {
          Throttle.playSound( 30 );
        }
      } break;

      case 72: {
        if ( Throttle.gameMode == 0 ) {
          // Mode 0 trims power to 95 percent before launch: 1000 becomes 950.
          power = power * 95 / 100;
        }

        // All parts 2 to 8 start at the origin with the same velocity. For power 800 and angle 45,
        // horizontal slot 8 = 100 * 1000 * 2 * 45 / 90 / 1000 = 100 and vertical slot 9 = 5000 *
        // 45 * 1000 / 1000 / 100 / 90 = 25. Higher angles trade horizontal for vertical speed.
        for ( int idx = 2; idx <= 8; idx++ ) {
          int[] item = entities[ idx ];

          item[ 0 ] = 0;
          item[ 1 ] = 0;
          item[ 2 ] = 0;

          item[ 8 ] = 100 * ( power + 200 ) * 2 * ( 90 - angle ) / 90 / 1000;
          item[ 9 ] = 5000 * angle * ( power + 200 ) / 1000 / 100 / 90;

          // Only part 2 flies at first; updateState unhides the others on a timer.
          item[ 7 ] = idx == 2 ? 0 : 1;

          if ( idx != 4 && idx != 5 ) {
            item[ 6 ] = 1;
          } else {
            item[ 6 ] = 0;
          }
        }

        Throttle.setAnimation( entities[ 3 ], 100 );

        message = null;
        timer = 0;

        if ( !Throttle.isSoundBusy( 0 ) ) {
          Throttle.playSound( 31 );
        }
      } break;

      case 73: {
        // Result text by outcome: game lost in mode 0, a landing that scored after slot 0 of part
        // 3 was set, zero power, power at least 80 with angle at least 60, or the default text.
        int text;

        if ( hits >= 3 && Throttle.gameMode == 0 ) {
          text = 58 + Throttle.randomInt( 2 );
        } else if ( lastScore > 0 && entities[3][0] != 0 ) {
          text = 54 + Throttle.randomInt( 2 );
        } else if ( power == 0 ) {
          text = 52 + Throttle.randomInt( 2 );
        } else if ( power >= 80 && angle >= 60 ) {
          text = 56;
        } else {
          text = 51;
        }

        showMessage( Throttle.getText( text ) );
      } break;

      case 74: {
        if ( !Throttle.isSoundBusy( 0 ) ) {
          Throttle.playSound( 34 );
        }

        timer = 0;
      } break;

      case 75: {
        timer = 1000;

        // The result text is wrapped to the screen width less 10 px; onStateExit drops the lines
        // again.
        messageLines = Throttle.wrapText( 12, fonts[ 1 ], screenWidth - 10 );
      } break;

      case 76: {
        showMessage( Throttle.getText( 65 + Throttle.randomInt( 2 ) ) );

        if ( !Throttle.isSoundBusy( 0 ) ) {
          Throttle.playSound( 1 );
        }
      } break;

      default:
        break;
    }
  }

  public void onStateExit() {
    // Exit hooks run from changeState before state changes, so each case sees the state being
    // left.
    switch ( state ) {
      case 30: {
        timer = 2000;
      } break;

      case 50: {
        // After a crash a random one of three messages starts scrolling, and 50 blink frames
        // (about 5 s) follow, during which no collision can crash the player again.
        showMessage( Throttle.getText( 42 + Throttle.randomInt( 3 ) ) );

        playerState[18] = 50;
      } break;

      case 51: {
        showMessage( Throttle.getText( 39 ) );

        playerState[18] = 50;

        // The caught boss is put back 512 units (32 px) behind the player and shown again.
        bossState[1] = playerState[1];
        bossState[2] = playerState[2] - 512;
        bossState[7] = 0;

        Throttle.setAnimation( bossState, 93 );
      } break;

      case 53: {
        // The attached sprite hidden in state 54 is shown again when the jump ends.
        playerEffect[7] = 1;
      } break;

      case 54: {
        playerEffect[7] = 1;
      } break;

      case 75: {
        messageLines = null;
      } break;

      default:
        break;
    }
  }

  public void updateState() {
    // Every non-null entity is advanced by Throttle.updateEntity, last slot first, before the
    // state's own logic runs.
    if ( entities != null ) {
      int index = entities.length;

      while ( --index >= 0 ) {
        if ( entities[ index ] != null ) {
          Throttle.updateEntity( entities[ index ] );
        }
      }
    }

    switch ( state ) {
      case 2: {
        // Each splash image stays three seconds after splashDeadline; a key press zeroes the
        // deadline, which skips the rest of the wait.
        if ( System.currentTimeMillis() < splashDeadline + 3000L &&
             splashDeadline != 0L ) {
          break;
        }

        // Restarts the three-second wait for the image about to load.
        splashDeadline = System.currentTimeMillis();

        try {
          // Splash files are numbered with two digits, so index 3 loads /s03.png and index 12
          // loads /s12.png.
          if ( splashIndex < 10 ) {
            splashImage = Image.createImage( "/s0" + splashIndex + "." + "png" );
          } else {
            splashImage = Image.createImage( "/s" + splashIndex + "." + "png" );
          }

          splashIndex++;
        } catch ( Exception ex ) {
          // A missing image ends the splash run and hands control to Throttle.scheduleState.
          splashImage = null;

          Throttle.scheduleState( 2, 30, true );
        }
      } break;

      case 3: {
        Throttle.midlet.destroyApp( false );
      } break;

      case 5: {
        // Checked six seconds after entry (three from onStateEnter plus three here); a key zeroes
        // the deadline so the check passes at once.
        if ( System.currentTimeMillis() >= splashDeadline + 3000L ) {
          splashDeadline += System.currentTimeMillis() + 6000L;

          // Any popup is cleared before the start command runs.
          Throttle.popupState = 0;
          Throttle.popupTimer = 0;

          if ( Throttle.startScreen == 32 ) {
            Throttle.runCommand( 32, 0 );
          } else {
            Throttle.runCommand( 31, 0 );
          }
        }
      } break;

      case 16: {
        // Catch game setup: positions come from resourceInfo sizes, and min keeps the target
        // cursor at x 127 or less on narrow screens.
        int half = Throttle.resourceInfo[154] >> 1;
        short baseY = Throttle.resourceInfo[155];
        int topY = baseY + 20 - Throttle.resourceInfo[205];
        int min = Math.min( 127,
                            screenWidth - Throttle.resourceInfo[234] - Throttle.resourceInfo[84] );

        // Both counters restart; the game ends at 8 successes in mode 0 or at 3 misses.
        score = 0;
        hits = 0;

        entities = new int[18][];
        entities[6] = Throttle.createEntity( 115, Throttle.resourceInfo[155] - 21, 27, 0 );
        entities[7] = Throttle.createEntity( half, baseY, 33, 0 );
        entities[8] = Throttle.createEntity( half, baseY, 29, 16407 );
        entities[9] = Throttle.createEntity( half, baseY, 31, 0 );
        entities[10] = Throttle.createEntity( half, baseY, 35, 0 );
        entities[11] = Throttle.createEntity( half, baseY, 35, 0 );
        entities[12] = Throttle.createEntity( 0, baseY, 28, 16396 );
        entities[13] = Throttle.createEntity( min, ( Throttle.resourceInfo[155] - 21 ) / 2, 23, 0 );
        entities[14] = Throttle.createEntity( -20, -20, 24, 0 );
        entities[15] = Throttle.createEntity( 0, 0, 22, 0 );
        entities[16] = Throttle.createEntity( 5, topY, 20, 0 );
        entities[17] = Throttle.createEntity( 5, topY, 21, 0 );

        // Slots 0 to 2 stay empty for miss markers made in state 20, and slots 3 to 5 for failed
        // aims made in state 21.
        entities[0] = null;
        entities[1] = null;
        entities[2] = null;

        // Entities 10 and 11 start hidden; a successful catch may reveal one of them.
        entities[10][7] = 1;
        entities[11][7] = 1;

        Throttle.setAnimation( entities[6], 7 );

        direction = 1;
        cooldown = 0;

        // The instructions dialog is shown only while this setting is 0, ahead of the countdown.
        if ( Throttle.settings[2] == 0 ) {
          Throttle.showDialog( 19, 0, 12 );
        }

        changeState( 28 );

        if ( !Throttle.isSoundBusy( 0 ) ) {
          Throttle.playSound( 3 );
        }
      } break;

      case 17:
      case 18:
      case 19:
      case 20: {
        // The catcher walks 2 px per frame between x 115 and 140 and pauses one frame at each end.
        // For example, at 139 moving right it is clamped at 140, direction flips, and the next
        // frame ends the pause with animation 8.
        if ( cooldown > 0 ) {
          if ( ( cooldown -= 100 ) <= 0 ) {
            if ( direction == 1 ) {
              Throttle.setAnimation( entities[6], 9 );
            } else {
              Throttle.setAnimation( entities[6], 8 );
            }
          }
        } else {
          int pos = entities[ 6 ][ 1 ] + direction * 2;

          boolean flip = false;

          if ( direction == 1 ) {
            if ( pos > 140 ) {
              pos = 140;
              flip = true;
            }
          } else if ( pos < 115 ) {
            pos = 115;
            flip = true;
          }

          entities[6][1] = ( short ) pos;

          if ( flip ) {
            direction *= -1;
            cooldown = 100;

            Throttle.setAnimation( entities[6], 7 );
          }
        }

        switch ( state ) {
          case 17: {
            // Aiming may last 10000 ms (100 frames); going over counts a miss and shows popup 4
            // without changing state.
            if ( ( timer += 100 ) > 10000 ) {
              timer = 10000;
              hits++;

              Throttle.showPopup( 4, 4356 );
              break;
            }

            // The target cursor jitters up to 2 px each way per frame and is kept within x 115 to
            // 140 and fully inside the play area vertically.
            int half = ( Throttle.resourceInfo[235] >> 1 ) + 2;

            int tx = entities[13][1] + ( Throttle.random.nextInt() & 0x7fffffff ) % 5 - 2;
            int ty = entities[13][2] + ( Throttle.random.nextInt() & 0x7fffffff ) % 5 - 2;

            if ( tx < 115 ) tx = 115;
            if ( tx > 140 ) tx = 140;
            if ( ty - half < 0 ) ty = half;

            if ( ty + half > Throttle.resourceInfo[155] - 21 ) {
              ty = Throttle.resourceInfo[155] - 21 - half;
            }

            entities[13][1] = ( short ) tx;
            entities[13][2] = ( short ) ty;

            // The time gauge frame grows with elapsed time: with 11 frames, 5000 ms shows frame 10
            // * 5000 / 10000 = 5.
            entities[15][6] = ( short ) ( ( Throttle.resourceInfo[221] - 1 ) * timer / 10000 );

            // While idle the thrower restarts its animation with a one in 25 chance per frame.
            if ( entities[12][3] == -1 && Throttle.randomInt( 25 ) == 0 ) {
              Throttle.setAnimation( entities[12], 10 );
            }
          } break;

          case 18: {
            // The ball leaves only after the throw animation has ended; the flight lasts 2000 ms.
            if ( entities[12][3] == -1 ) {
              changeState( 19 );

              elapsedTime = 0;
              timer = 2000;
              totalTime = 2000;

              swayVelocity = 10;
              swayOffset = 10;
            }
          } break;

          case 19: {
            if ( ( timer -= 100 ) < 0 ) {
              // the ball has arrived: check whether it landed in the catch box
              short height = Throttle.resourceInfo[275];

              // The catch box spans 25 px around the catcher's x and 20 px around the catch
              // height. With the catcher at x 120 the box runs from 105 to 130: ball x 110 is zone
              // 0, x 115 zone 1 and x 125 zone 2.
              int left = entities[6][1] - 15,
                  right = entities[6][1] + 10,
                  top = entities[6][2] - height - 5,
                  bottom = entities[6][2] - height + 15,
                  ballX = entities[14][1],
                  ballY = entities[14][2];

              // In mode 1 one throw is shown and then command 60 runs, once no popup is up and
              // Throttle is not busy.
              if ( Throttle.gameMode == 1 ) {
                if ( Throttle.popupTimer > 0 && Throttle.popupState > 0 || Throttle.busy ) {
                  break;
                }

                Throttle.runCommand( 60, 0 );

                entities[14][7] = 1;
                break;
              }

              if ( ballX >= left && ballX <= right &&
                   ballY >= top && ballY <= bottom ) {
                if ( ballX < left + 8 ) {
                  hitZone = 0;
                } else if ( ballX < left + 16 ) {
                  hitZone = 1;
                } else {
                  hitZone = 2;
                }

                elapsedTime = 0;
                timer = 2000;
                totalTime = 2000;

                swayVelocity = 10;
                swayOffset = 10;

                changeState( 21 );
                break;
              }

              // A miss keeps the ball flying for 200 ms more in state 20 before a marker is left.
              timer = 200;

              changeState( 20 );
              break;
            }

            int anchorY = entities[ 12 ][ 2 ] + 20,
                targetX = entities[ 13 ][ 1 ],
                targetY = entities[ 13 ][ 2 ];

            // swayVelocity falls by one before each step, so from 10 the offset runs 19, 27, 34
            // and peaks at 55 after ten frames. It comes back to 0 after twenty frames, so the arc
            // ends on the straight line.
            swayVelocity--;
            swayOffset += swayVelocity;
            elapsedTime += 100;

            // x and y move linearly from the thrower toward the cursor with elapsed time, and the
            // arc offset is subtracted from y to lift the ball.
            entities[ 14 ][ 1 ] = ( short ) ( ( targetX - 88 ) * elapsedTime / totalTime + 88 );
            entities[ 14 ][ 2 ] = ( short ) ( ( targetY - anchorY ) * elapsedTime / totalTime + anchorY -
                                              swayOffset );
            // The flight frame advances evenly: with resourceInfo[241] = 12, each frame lasts 2000
            // / 10 = 200 ms.
            entities[ 14 ][ 6 ] = ( short ) ( elapsedTime /
                                              ( totalTime / ( Throttle.resourceInfo[ 241 ] - 2 ) ) );
          } break;

          case 20: {
            if ( ( timer -= 100 ) < 0 ) {
              // The missed ball leaves a marker in slot hits (0 to 2), and flag 2 asks for the
              // board and counters to be redrawn.
              entities[ hits ] = Throttle.createEntity( entities[14][1], entities[14][2], 34,
                                                            Throttle.randomInt( Throttle.resourceInfo[341] ) );

              dirtyFlags |= 2;

              entities[14][7] = 1;

              if ( !Throttle.isSoundBusy( 0 ) ) {
                Throttle.playSound( 24 );
              }

              // The first two misses show popup 10 and stay here; the third returns to state 17,
              // whose entry ends the game.
              if ( ++hits < 3 ) {
                Throttle.showPopup( 10, 4356 );
                break;
              }

              changeState( 17 );
              break;
            }

            int anchorY = entities[ 12 ][ 2 ] + 20,
                targetX = entities[ 13 ][ 1 ],
                targetY = entities[ 13 ][ 2 ];

            swayVelocity--;
            swayOffset += swayVelocity;
            elapsedTime += 100;

            entities[ 14 ][ 1 ] = ( short ) ( ( targetX - 88 ) * elapsedTime / totalTime + 88 );
            entities[ 14 ][ 2 ] = ( short ) ( ( targetY - anchorY ) * elapsedTime / totalTime + anchorY -
                                              swayOffset );
            // During the overshoot the ball keeps its last flight frame.
            entities[ 14 ][ 6 ] = ( short ) ( Throttle.resourceInfo[ 241 ] - 1 );
          } break;

          default:
            break;
        }
      } break;

      case 21: {
        // When the 2000 ms flight ends, timer is reloaded for the result pause; success needs the
        // chosen aim to equal the band the ball hit.
        if ( ( timer -= 100 ) < 0 ) {
          timer = 3000;

          if ( aimIndex == hitZone ) {
            changeState( 29 );

            score++;

            // After a success one of two hidden entities is revealed, each with a one in five
            // chance.
            switch ( Throttle.randomInt( 5 ) ) {
              case 0: {
                entities[10][7] = 0;
              } break;
              case 1: {
                entities[11][7] = 0;
              } break;
              default:
                break;
            }
            break;
          }

          // A failed aim leaves a marker in slots 3 to 5, counts a miss and moves to state 22.
          entities[ 3 + hits ] = Throttle.createEntity( entities[14][1], entities[14][2], 34,
                                                        Throttle.randomInt( Throttle.resourceInfo[341] ) );

          dirtyFlags |= 2;

          if ( !Throttle.isSoundBusy( 0 ) ) {
            Throttle.playSound( 24 );
          }

          hits++;

          changeState( 22 );
          break;
        }

        // The flight target depends on the zone: resource rows 30, 31 and 32 (ten entries each)
        // supply x and y offsets in entries 6 and 7.
        int slot = 0;

        switch ( hitZone ) {
          case 0: { slot = 30; } break;
          case 1: { slot = 31; } break;
          case 2: { slot = 32; } break;
          default: break;
        }

        short anchorY = Throttle.resourceInfo[155];
        int startX = Throttle.resourceInfo[154] >> 1;
        short baseY = Throttle.resourceInfo[155];
        int targetX = startX + Throttle.resourceInfo[slot * 10 + 6];
        int targetY = baseY + Throttle.resourceInfo[slot * 10 + 7];

        swayVelocity--;
        swayOffset += swayVelocity;
        elapsedTime += 100;

        // The ball starts from x 0 and the ground row, and rises on the same arc as the throw.
        entities[14][1] = ( short ) ( targetX * elapsedTime / totalTime );
        entities[14][2] = ( short ) ( ( targetY - anchorY ) * elapsedTime / totalTime + anchorY - swayOffset );
        entities[14][6] = ( short ) ( elapsedTime / ( totalTime / ( Throttle.resourceInfo[241] >> 1 ) ) );
      } break;

      case 22:
      case 30: {
        // After the result pause, mode 0 wins at 8 successes. Otherwise a success in mode 0 shows
        // one of five popups, and a failure shows popup 11 until the third miss sends play back to
        // state 17.
        if ( ( timer -= 100 ) < 0 ) {
          if ( Throttle.gameMode == 0 && score >= 8 ) {
            Throttle.runCommand( 43, stage );
            Throttle.showTimedDialog( 16, 28, 19, 60 );

            changeState( 27 );

            if ( !Throttle.isSoundBusy( 0 ) ) {
              Throttle.playSound( 1 );
            }
            break;
          }

          if ( aimIndex == hitZone ) {
            if ( Throttle.gameMode == 0 ) {
              Throttle.showPopup( 5 + Throttle.randomInt( 5 ), 4356 );
              break;
            }

            changeState( 17 );
            break;
          }

          if ( hits < 3 ) {
            Throttle.showPopup( 11, 4356 );
            break;
          }

          changeState( 17 );
        }
      } break;

      case 28: {
        // Countdown of 100 ms per frame; play starts once it goes negative.
        if ( ( timer -= 100 ) < 0 ) {
          changeState( 17 );
        }
      } break;

      case 29: {
        // Waits for the celebration animation on entities[9] to finish.
        if ( entities[9][3] == -1 ) {
          changeState( 30 );
        }
      } break;

      case 32: {
        // Sequence game setup: rounds start at three cues, and phase -1 makes the first generated
        // round use phase 1.
        sequenceLength = 3;

        repeatCount = 0;
        hits = 0;
        score = 0;

        phase = -1;

        // Slots 8 to 31 hold the pad and button sprites that activateAction animates, by area and
        // phase.
        entities = new int[ 37 ][];
        entities[ 9 ] = Throttle.createEntity( 0, 0, 47, 0 );
        entities[ 8 ] = Throttle.createEntity( 0, 0, 46, 0 );
        entities[ 10 ] = Throttle.createEntity( 0, 0, 48, 16426 );
        entities[ 11 ] = Throttle.createEntity( 0, 0, 54, 16460 );
        entities[ 12 ] = Throttle.createEntity( 0, 0, 48, 16427 );
        entities[ 13 ] = Throttle.createEntity( 0, 0, 54, 16461 );
        entities[ 14 ] = Throttle.createEntity( 0, 0, 56, 16470 );
        entities[ 15 ] = Throttle.createEntity( 0, 0, 56, 16471 );
        entities[ 16 ] = Throttle.createEntity( 0, 0, 56, 16472 );
        entities[ 17 ] = Throttle.createEntity( 0, 0, 56, 16473 );
        entities[ 18 ] = Throttle.createEntity( 0, 0, 56, 16474 );
        entities[ 19 ] = Throttle.createEntity( 0, 0, 56, 16475 );
        entities[ 20 ] = Throttle.createEntity( 0, 0, 55, 16464 );
        entities[ 21 ] = Throttle.createEntity( 0, 0, 55, 16465 );
        entities[ 22 ] = Throttle.createEntity( 0, 0, 55, 16466 );
        entities[ 23 ] = Throttle.createEntity( 0, 0, 55, 16467 );
        entities[ 24 ] = Throttle.createEntity( 0, 0, 55, 16468 );
        entities[ 25 ] = Throttle.createEntity( 0, 0, 55, 16469 );
        entities[ 26 ] = Throttle.createEntity( 0, 0, 57, 16482 );
        entities[ 27 ] = Throttle.createEntity( 0, 0, 57, 16483 );
        entities[ 28 ] = Throttle.createEntity( 0, 0, 57, 16484 );
        entities[ 29 ] = Throttle.createEntity( 0, 0, 57, 16485 );
        entities[ 30 ] = Throttle.createEntity( 0, 0, 57, 16486 );
        entities[ 31 ] = Throttle.createEntity( 0, 0, 57, 16487 );

        // The instructions dialog appears only while settings[3] is 0.
        if ( Throttle.settings[3] == 0 ) {
          if ( !Throttle.isSoundBusy( 1 ) ) {
            Throttle.isSoundBusy( 0 );
          }

          Throttle.showDialog( 19, 1, 12 );
        } else if ( !Throttle.isSoundBusy( 1 ) ) {
          Throttle.isSoundBusy( 0 );
        }

        changeState( 33 );

        if ( !Throttle.isSoundBusy( 0 ) ) {
          Throttle.playSound( 4 );
        }
      } break;

      case 33: {
        // Mode 1 plays one of two fixed six-cue sequences with a random phase through state 40,
        // without player input.
        if ( Throttle.gameMode == 1 ) {
          switch ( Throttle.randomInt( 2 ) ) {
            case 0: { sequence = new byte[]{ 0, 1, 2, 3, 4, 4 }; } break;
            case 1: { sequence = new byte[]{ 4, 2, 2, 3, 1, 1 }; } break;
            default: break;
          }

          phase = ( byte ) Throttle.randomInt( 2 );
          sequenceLength = ( byte ) sequence.length;

          dirtyFlags = Integer.MAX_VALUE;

          changeState( 40 );
          break;
        }

        // While a menu is shown the state waits; otherwise the start dialog is shown.
        if ( Throttle.menuActive && Throttle.menuId != -1 ) {
          break;
        }

        Throttle.showDialog( 17, 28, 8708 );
      } break;

      case 34: {
        // Each cue is 0 to 5 and never equals the one before it; the loop redraws until it
        // differs, so 2, 2 cannot occur but 2, 4, 2 can.
        sequence = new byte[ sequenceLength ];

        if ( phase == -1 ) {
          phase = 1;
        }

        for ( int s = 0; s < sequenceLength; s++ ) {
          do {
            sequence[s] = ( byte ) Throttle.randomInt( 6 );
          } while ( s > 0 && sequence[s] == sequence[s - 1] );
        }

        changeState( 35 );
      } break;

      case 35: {
        // Here timer counts frames. Each cue lasts its animation length plus 10 frames: a 6-frame
        // animation gives 10 + 6 - 1 = 15 before the next cue.
        if ( --timer < 0 ) {
          if ( ++sequenceIndex >= sequenceLength ) {
            changeState( 36 );
            break;
          }

          // activateAction is called with immediate false, so only its sound plays and the frame
          // count comes from animation 0.
          timer = timerMax = 10 + activateAction( sequence[ sequenceIndex ], false ) - 1;

          dirtyFlags |= 0x20;
        }
      } break;

      case 36: {
        // A correct key sets timer to the animation length; when it counts down to exactly 0 the
        // next element is expected.
        if ( timer > 0 && --timer == 0 && ++sequenceIndex >= sequenceLength ) {
          score++;

          dirtyFlags |= 2;

          // Every two rounds won at a length add one cue: 3, 3, 4, 4, 5 and so on.
          if ( ++repeatCount >= 2 ) {
            sequenceLength++;

            repeatCount = 0;
          }

          changeState( 37 );
        }
      } break;

      case 37: {
        // Waits out the 1000 ms from entry, and holds while a menu is open.
        if ( Throttle.menuActive && Throttle.menuId != -1 || ( timer -= 100 ) >= 0 ) {
          break;
        }

        // Mode 0 is won at 12 rounds.
        if ( Throttle.gameMode == 0 && score >= 12 ) {
          Throttle.runCommand( 43, stage );
          Throttle.showDialog( 17, 38, 60 );

          changeState( 42 );

          if ( !Throttle.isSoundBusy( 0 ) ) {
            Throttle.playSound( 1 );
          }
          break;
        }

        // A new length (repeatCount back to 0) also switches phase, and the dialog announces the
        // new phase.
        if ( repeatCount == 0 ) {
          phase = ( byte ) ( 1 - phase );

          switch ( phase ) {
            case 0:
              Throttle.showDialog( 17, 35, 8708 );
              break;
            case 1:
              Throttle.showDialog( 17, 33, 8708 );
              break;
            default:
              break;
          }
          break;
        }

        // Mode 0 shows one of four messages between rounds; other modes generate the next round at
        // once.
        if ( Throttle.gameMode == 0 ) {
          Throttle.showDialog( 17, 20 + Throttle.randomInt( 4 ), 8708 );
          break;
        }

        changeState( 34 );
      } break;

      case 40: {
        // Demo playback: each cue starts its animations at once and lasts its frame count; after
        // the last cue command 60 runs.
        if ( --timer < 0 ) {
          if ( ++sequenceIndex >= sequenceLength ) {
            Throttle.runCommand( 60, 0 );

            changeState( 42 );
            break;
          }

          if ( state == 40 ) {
            timer = timerMax = triggerAction( sequence[ sequenceIndex ] ) - 1;
          }
        }
      } break;

      case 48: {
        // Track game setup: slots 0 to 3 are the player, boss and their attached sprites, and
        // slots 4 to 99 are items.
        entities = new int[ 100 ][];

        entities[0] = playerState = new int[19];
        entities[1] = bossState = new int[19];
        entities[2] = playerEffect = new int[13];
        entities[3] = bossEffect = new int[13];

        // The track is 224 px wide (3584 units). The player starts centred at x 112 px and 64 px
        // above row 0; the boss starts 256 px above row 0, 192 px behind.
        cameraX = 112;
        playerState[ 1 ] = 1792;
        cameraY = 64;
        playerState[ 2 ] = -1024;

        playerState[ 5 ] = 58;
        playerState[ 6 ] = 0;
        playerState[ 11 ] = 7;
        playerState[ 12 ] = 7;
        playerState[ 14 ] = 5000;

        playerEffect[ 5 ] = 66;
        playerEffect[ 6 ] = 0;

        bossEffect[ 5 ] = 66;
        bossEffect[ 6 ] = 0;

        bossState[ 5 ] = 64;
        bossState[ 6 ] = 0;
        bossState[ 1 ] = 1792;
        bossState[ 2 ] = -4096;
        bossState[ 11 ] = 7;
        bossState[ 12 ] = 7;

        // An all-zero trail gives the boss no target until the player has moved below it.
        trail = new int[50];
        trailIndex = 0;

        // The first item is one screen height down the track, so the start is clear.
        spawnY = screenHeight;

        // Item gaps are 32 px plus a random part below spread; spread shrinks by 2 per item down
        // to 32, so items crowd closer farther down.
        int spread = 160;

        idCounter = 0;

        for ( int idx = 4; idx < entities.length; idx++ ) {
          int[] item = entities[ idx ] = new int[13];

          item[ 2 ] = spawnY << 4;

          item[ 8 ] = ++idCounter;

          // Four random bits choose the kind: 6 in 16 frame set 70, 4 in 16 set 69, 3 in 16 set 73
          // and 3 in 16 set 72, which is 80 px wide.
          switch ( ( short ) ( Throttle.random.nextInt() & 0xf ) ) {
            case 0: case 1: case 2: case 3:
            case 4: case 5: {
              item[5] = 70;
              item[6] = ( short ) ( ( Throttle.random.nextInt() & 0x7fffffff ) %
                                    Throttle.resourceInfo[701] );
              item[11] = 7;
              item[12] = 7;
              item[10] = 3000;
            } break;

            case 6: case 7: case 8: case 9: {
              item[5] = 69;
              item[11] = ( Throttle.resourceInfo[694] >> 1 ) - 7;
              item[12] = ( Throttle.resourceInfo[695] >> 1 ) - 7;
            } break;

            case 10: case 11: case 12: {
              item[5] = 73;
              item[6] = ( Throttle.random.nextInt() & 0x7fffffff ) %
                            Throttle.resourceInfo[702] << 4;
              item[11] = Throttle.resourceInfo[724] / 2;
              item[12] = Throttle.resourceInfo[725];
              item[10] = 0;
            } break;

            case 13: case 14: case 15: {
              item[5] = 72;
              item[11] = 40;
              item[12] = Throttle.resourceInfo[725];
              item[10] = 0;
            } break;

            default:
              break;
          }

          int attempts = 0;

          // pick a column that does not overlap the previous items; give up after 10 tries
          place: while ( true ) {
            // Up to ten random columns are tried against the previous up-to-four items (never slot
            // 0). The item stays hidden (slot 7 = 1) unless a column without overlap is found.
            item[1] = Throttle.randomInt( 224 ) << 4;
            item[7] = 1;

            for ( int trial = idx - 1; ; trial-- ) {
              if ( !( trial > idx - 5 && trial > 0 ) ) {
                item[7] = 0;

                break place;
              }

              int dx = item[1] - entities[trial][1];
              int dy = item[2] - entities[trial][2];
              int sumHalfW = item[11] + entities[trial][11];
              int sumHalfH = item[12] + entities[trial][12];

              if ( dx < 0 ) {
                dx *= -1;
              }

              if ( dy < 0 ) {
                dy *= -1;
              }

              // Overlap means both the x and the y distance in pixels are below the summed half
              // sizes.
              if ( dx >> 4 < sumHalfW && dy >> 4 < sumHalfH ) {
                if ( ++attempts < 10 ) {
                  continue place;
                }

                break place;
              }
            }
          }

          // Advances the row for the next item and tightens the spread.
          spawnY += ( Throttle.random.nextInt() & 0x7fffffff ) % spread + 32;
          if ( spread > 32 ) { spread -= 2; }

          Throttle.setAnimation( item, -1 );
        }

        Throttle.setAnimation( playerState, -1 );
        Throttle.setAnimation( bossState, -1 );
        Throttle.setAnimation( playerEffect, -1 );
        Throttle.setAnimation( bossEffect, -1 );

        timer = 0;
        score = 0;
        hits = 0;

        shakeTimer = 0;

        message = null;
        floatText = null;

        // The instructions dialog is shown only while settings[4] is 0; a 4000 ms countdown in
        // state 60 follows.
        if ( Throttle.settings[4] == 0 ) {
          Throttle.showDialog( 19, 2, 12 );
        }

        changeState( 60 );

        if ( !Throttle.isSoundBusy( 0 ) ) {
          Throttle.playSound( 5 );
        }
      } break;

      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54: {
        // Main track update, shared by riding (49), crashes (50, 51), waiting (52) and jumps (53,
        // 54). tilt and speed are local copies that collisions below may change.
        int tilt = playerState[13];
        int speed = playerState[14];

        motion: {
          switch ( state ) {
            case 49: {
              // Speed drifts back toward 5000 by 20 per frame: a boost to 7500 returns in 125
              // frames. A stop (speed 0) stays put until state 52 restarts the ride.
              if ( speed != 0 && speed != 5000 ) {
                if ( speed < 5000 ) {
                  speed += 20;

                  if ( speed > 5000 ) {
                    speed = 5000;
                  }

                  playerState[14] = speed;
                } else {
                  speed -= 20;
                  playerState[14] = speed;
                }
              }

              // With no animation running, the pose follows tilt: beyond ±500 a hard lean with a
              // sound, beyond ±250 a light lean, otherwise straight.
              if ( playerState[3] == -1 ) {
                if ( tilt < -500 ) {
                  Throttle.setAnimation( playerState, 79 );

                  if ( !Throttle.isSoundBusy( 0 ) ) {
                    Throttle.playSound( 26 );
                  }
                } else if ( tilt < -250 ) {
                  Throttle.setAnimation( playerState, 77 );
                } else if ( tilt > 500 ) {
                  Throttle.setAnimation( playerState, 80 );

                  if ( !Throttle.isSoundBusy( 0 ) ) {
                    Throttle.playSound( 26 );
                  }
                } else if ( tilt > 250 ) {
                  Throttle.setAnimation( playerState, 78 );
                } else {
                  Throttle.setAnimation( playerState, 76 );
                }
              }

              // Hard leans switch the attached sprite to its own lean animations; the ride then
              // skips the airborne step.
              if ( playerState[3] == 79 ) {
                if ( playerEffect[3] != 84 ) {
                  Throttle.setAnimation( playerEffect, 84 );
                  playerEffect[7] = 0;
                }
                break motion;
              }

              if ( playerState[3] == 80 ) {
                if ( playerEffect[3] != 85 ) {
                  Throttle.setAnimation( playerEffect, 85 );
                  playerEffect[7] = 0;
                }
                break motion;
              }

              if ( speed > 0 && state == 49 && playerEffect[3] != 94 ) {
                playerEffect[5] = 66;
                playerEffect[7] = 0;
                Throttle.setAnimation( playerEffect, 94 );
              }
              break motion;
            }

            case 50:
            case 51: {
              // A crash lasts until its animation ends; the player then stops and waits in state
              // 52.
              if ( playerState[3] == -1 ) {
                speed = 0;
                playerState[14] = 0;

                changeState( 52 );
              }
              break motion;
            }

            case 53:
              break;

            case 54:
              break;

            default:
              break motion;
          }

          // airborne: height follows the remaining lift
          if ( playerState[9] > 0 ) {
            // Lift is decremented before being added, so a jump with lift 7 at height 1 climbs 7,
            // 12, 16, 19, 21, 22, 22 and falls back the same way. The ride resumes in state 49
            // about 14 frames later, once height is no longer above zero.
            playerState[9] += --playerState[15];
          } else {
            playerState[9] = 0;

            changeState( 49 );
          }

          // The attached sprite's frame grows with height, one step per 6 units, up to the last
          // frame.
          playerEffect[6] = Math.min( Throttle.resourceInfo[671] - 1, playerState[9] / 6 );
        }

        // The boost cooldown drains 100 per frame, so a 1000 boost blocks the next one for 10
        // frames.
        if ( playerState[16] > 0 ) {
          playerState[16] -= 100;
        }

        // Per-frame moves in sixteenths of a pixel: full speed 5000 gives 5000 * 32 * 100 / 5000 =
        // 3200, shifted to 51200 and divided by 300 = 170 (about 10.6 px). Tilt 1000 gives the
        // same sideways.
        int dvx = ( tilt * 32 * 100 / 1000 << 4 ) / 300;
        int dvy = ( speed * 32 * 100 / 5000 << 4 ) / 300;
        int px = ( playerState[1] += dvx ) >> 4;
        int py = ( playerState[2] += dvy ) >> 4;

        boolean canCrash = true;

        // The finish line is row 24000; crossing it starts the slide-out of state 55.
        if ( py > 24000 ) {
          changeState( 55 );
        }

        // While blink frames remain, item contact cannot start a crash.
        if ( playerState[18] > 0 ) {
          playerState[18]--;
          canCrash = false;
        }

        // Trail x is stored in sixteenths and y in pixels, the same units the boss compares
        // against.
        trail[ trailIndex ] = px << 4;
        trail[ trailIndex + 1 ] = py;

        if ( ( trailIndex += 2 ) >= trail.length ) {
          trailIndex = 0;
        }

        // Every 32 px travelled scores 10 * speed / 5000: 10 at 5000, 15 at 7500. At 10 px per
        // frame that is about every third frame.
        int distance = playerState[17] + ( dvy >> 4 );
        while ( distance > 32 ) {
          distance -= 32;

          score += 10 * speed / 5000;
        }

        playerState[17] = distance;

        // x is kept within 1 to 208 px, and hitting a side cancels the tilt.
        if ( playerState[1] < 16 ) {
          playerState[1] = 16;
          playerState[13] = 0;
        } else if ( playerState[1] > 3328 ) {
          playerState[1] = 3328;
          playerState[13] = 0;
        }

        int viewX = px, viewY = py;

        // On screens narrower than the 224 px track, cameraX closes half the gap each frame and is
        // clamped so the view stays on the track: width 176 allows 88 to 136. Wider screens centre
        // on 112.
        if ( 224 > screenWidth ) {
          cameraX += viewX - cameraX >> 1;

          if ( cameraX < screenWidth / 2 ) {
            cameraX = screenWidth / 2;
          } else if ( cameraX > 224 - screenWidth / 2 ) {
            cameraX = 224 - screenWidth / 2;
          }
        } else {
          cameraX = 112;
        }

        // cameraY only moves forward: from 100 toward a player at 120 it becomes 110, and within 1
        // px it snaps.
        if ( viewY >= cameraY ) {
          if ( viewY - cameraY > 1 ) {
            cameraY += viewY - cameraY >> 1;
          } else {
            cameraY = viewY;
          }
        }

        // The boss waits out its delay 100 ms per frame.
        if ( bossState[0] > 0 ) {
          if ( ( bossState[0] -= 100 ) < 0 ) {
            bossState[0] = 0;
          }
        } else {
          int bossSpeed = bossState[14];

          // Boss speed ramps by 100 per frame to 4600, so it moves 157 units per frame against the
          // player's 170 at full speed.
          if ( bossSpeed < 4600 ) {
            bossSpeed += 100;

            if ( bossSpeed > 4600 ) {
              bossSpeed = 4600;
            }

            bossState[14] = bossSpeed;
          }

          int bossDvy = ( bossSpeed * 32 * 100 / 5000 << 4 ) / 300;
          int bossY = ( bossState[2] += bossDvy ) >> 4;

          // follow the nearest point of the player's trail ahead of the boss
          int targetX = -1;
          // The boss jumps to the x of the nearest trail point below it, and its turn animation is
          // chosen by which side that point lies on, with a 4-unit dead zone.
          int nearestY = Integer.MAX_VALUE;

          for ( int trailIdx = 0; trailIdx < trail.length; trailIdx += 2 ) {
            int pointX = trail[ trailIdx + 0 ];
            int pointY = trail[ trailIdx + 1 ];

            if ( pointY > bossY && pointY < nearestY ) {
              targetX = pointX;
              nearestY = pointY;
            }
          }

          if ( targetX >= 0 ) {
            if ( bossState[3] == -1 ) {
              if ( targetX + 4 < bossState[1] ) {
                Throttle.setAnimation( bossState, 91 );
              } else if ( targetX - 4 > bossState[1] ) {
                Throttle.setAnimation( bossState, 92 );
              } else {
                Throttle.setAnimation( bossState, 90 );
              }
            }

            bossState[1] = targetX;
          }

          // Gap is in steps of 32 px, with hysteresis: at least 672 px ahead shows message 41
          // once, and falling under 320 px shows message 40.
          int gap = ( py - bossY ) / 32;

          switch ( playerState[0] ) {
            case 0: {
              if ( gap > 20 ) {
                playerState[0] = 1;

                showMessage( Throttle.getText( 41 ) );
              }
            } break;

            case 1: {
              if ( gap < 10 ) {
                playerState[0] = 0;

                showMessage( Throttle.getText( 40 ) );
              }
            } break;

            default:
              break;
          }

          // The turret sprite restarts its animation whenever it is idle and the boss is moving.
          if ( bossEffect[3] == -1 && bossSpeed > 0 ) {
            bossEffect[7] = 0;

            Throttle.setAnimation( bossEffect, 94 );
          }
        }

        // Only items within one screen above or below the camera row are tested.
        int minY = cameraY - screenHeight;
        int maxY = cameraY + screenHeight;

        int len = entities.length;

        // The walk goes from the bottom of the track up; entities are sorted by row, so the first
        // item above the window ends the loop.
        while ( --len >= 0 ) {
          int[] item = entities[len];

          // The player and hidden items are skipped, as are items with a zero half size.
          if ( item == playerState || item[ 7 ] != 0 ) {
            continue;
          }

          int itemY = item[2] >> 4;

          if ( itemY > maxY ) {
            continue;
          }

          if ( itemY < minY ) {
            break;
          }

          int itemX = item[1] >> 4;

          int itemHalfW = item[11],
              itemHalfH = item[12];

          if ( itemHalfW != 0 && itemHalfH != 0 ) {
            // The bound of 1 means only the player is tested; the boss is never a target here.
            for ( int targetIdx = 0; targetIdx < 1; targetIdx++ ) {
              int[] target = targetIdx == 0 ? playerState : bossState;

              int otherX = target[1] >> 4;
              int otherY = target[2] >> 4;

              int dx = otherX - itemX,
                  dy = otherY - itemY;

              int sumHalfW = itemHalfW + target[11],
                  sumHalfH = itemHalfH + target[12];

              if ( dx < 0 ) { dx *= -1; }
              if ( dy < 0 ) { dy *= -1; }

              if ( dx < sumHalfW && dy < sumHalfH ) {
                switch ( item[5] ) {
                  case 64: {
                    // Touching the active boss counts a hit and starts the boss-catch crash; on
                    // the third hit the sound, frame 1 and popup 45 mark the loss.
                    if ( bossState[0] == 0 ) {
                      changeState( 51 );

                      if ( ++hits >= 3 ) {
                        if ( !Throttle.isSoundBusy( 0 ) ) {
                          Throttle.playSound( 7 );
                        }

                        playerState[6] = 1;

                        Throttle.showPopup( 45, 4611 );
                      }
                    }
                  } continue;

                  case 66: case 67: case 73:
                    continue;

                  case 69: {
                    // Items of frame set 69 are cleared by being airborne.
                    if ( target[9] > 0 ) {
                      continue;
                    }
                  } break;

                  case 72: {
                    // Set 72 items are zones 80 px wide. Touching within the player's half width
                    // plus 6 px of either side edge pushes tilt outward by 200 per frame. The
                    // middle of the zone sets animation 81, which makes a jump possible.
                    if ( otherY > itemY && otherY < itemY + Throttle.resourceInfo[725] ) {
                      if ( otherX <= itemX - item[11] + target[11] + 6 ) {
                        if ( tilt > 0 ) tilt = 0;

                        tilt -= 200;
                        target[13] = tilt;
                        continue;
                      }

                      if ( otherX >= itemX + item[11] - target[11] - 6 ) {
                        if ( tilt < 0 ) tilt = 0;

                        tilt += 200;
                        target[13] = tilt;
                        continue;
                      }

                      if ( targetIdx == 0 && state == 49 ) {
                        Throttle.setAnimation( playerState, 81 );
                      }
                    }
                  } continue;

                  default:
                    break;
                }

                // Any other contact crashes the player, unless a crash is already under way or
                // blink frames remain.
                switch ( targetIdx ) {
                  case 0: {
                    if ( state != 50 && canCrash ) {
                      changeState( 50 );
                    }
                  } break;

                  case 1: {
                    if ( otherX < itemX ) {
                      target[13] = -1000;
                    } else {
                      target[13] = 1000;
                    }
                  } break;

                  default:
                    break;
                }
              }
            }
          }
        }

        // The attached sprites copy the player's and boss's positions after the moves.
        playerEffect[1] = playerState[1];
        playerEffect[2] = playerState[2];

        bossEffect[1] = bossState[1];
        bossEffect[2] = bossState[2];

        // recycle the item that scrolled off the top further down the track
        if ( entities[0][2] >> 4 < cameraY - screenHeight * 2 &&
             entities[0] != bossState && spawnY < 24000 ) {
          // The top item, once more than two screens above the camera and while rows remain before
          // 24000, is moved to the next row with a gap of 32 to 94 px. It keeps its kind and gets
          // a new number.
          entities[0][2] = spawnY << 4;
          spawnY += ( Throttle.randomInt( 32 ) << 1 ) + 32;

          int[] item = entities[0];
          item[8] = ++idCounter;

          int attempts = 0;

          place: while ( true ) {
            item[1] = Throttle.randomInt( 224 ) << 4;
            item[7] = 1;

            // The new column is tested against the four lowest items (the last slots after
            // sorting). As at setup, after ten failed tries the item stays hidden.
            for ( int idx = entities.length - 1; ; idx-- ) {
              if ( idx <= entities.length - 5 ) {
                item[7] = 0;

                break place;
              }

              int dx = item[1] - entities[idx][1];
              int dy = item[2] - entities[idx][2];

              int sumHalfW = item[11] + entities[idx][11],
                  sumHalfH = item[12] + entities[idx][12];

              if ( dx < 0 ) { dx *= -1; }
              if ( dy < 0 ) { dy *= -1; }

              if ( dx >> 4 < sumHalfW && dy >> 4 < sumHalfH ) {
                if ( ++attempts >= 10 ) {
                  break place;
                }

                continue place;
              }
            }
          }
        }

        // Bubble sort by row. The array is nearly sorted each frame, so one or two passes usually
        // finish it. The collision, recycling and drawing loops all rely on this order.
        boolean sorted;

        int sortLength = entities.length;

        do {
          sorted = true;

          for ( int idx = 1; idx < sortLength; idx++ ) {
            if ( entities[idx][2] < entities[idx - 1][2] ) {
              int[] tmp = entities[idx];
              entities[idx] = entities[idx - 1];
              entities[idx - 1] = tmp;

              sorted = false;
            }
          }

          sortLength--;
        } while ( !sorted );

        // timer counts ms ridden in this run.
        timer += 100;

        if ( message != null && ( messageX -= 4 ) < -messageWidth ) {
          message = null;
        }
      } break;

      case 55: {
        int[] enemy = playerEffect;
        int[] player = playerState;
        // After the finish both sprites slide down 170 units per frame until they leave the bottom
        // of the view; then mode 0 reports the stage and shows the end message, and other modes go
        // to screen 18.
        int y = player[2] + 170;
        player[2] = y;
        enemy[2] = y;

        if ( y >> 4 > cameraY + screenHeight ) {
          if ( Throttle.gameMode == 0 ) {
            Throttle.runCommand( 43, stage );

            changeState( 57 );
          } else {
            Throttle.queueScreen( 18 );
            Throttle.switchScreen();
          }

          if ( !Throttle.isSoundBusy( 0 ) ) {
            Throttle.playSound( 1 );
          }
        }
      } break;

      case 56: {
        // Counts frames.
        timer++;
      } break;

      case 57: {
        if ( message != null && ( messageX -= 4 ) < -messageWidth ) {
          message = null;
        }
      } break;

      case 58: {
        // Closing run: player and boss slide down until the boss is 160 px past the screen height;
        // command 60 then runs.
        playerState[ 2 ] += 170;
        bossState[ 2 ] += 170;

        if ( bossState[2] >> 4 > screenHeight + 160 ) {
          Throttle.runCommand( 60, 0 );

          changeState( 59 );
        }

        boolean sorted;

        int sortLength = entities.length;

        do {
          sorted = true;

          for ( int idx = 1; idx < sortLength; idx++ ) {
            if ( entities[idx][2] < entities[idx - 1][2] ) {
              int[] tmp = entities[idx];
              entities[idx] = entities[idx - 1];
              entities[idx - 1] = tmp;

              sorted = false;
            }
          }

          sortLength--;
        } while ( !sorted );
      } break;

      case 60: {
        if ( ( timer -= 100 ) < 0 ) {
          changeState( 49 );
        }
      } break;

      case 64: {
        // Launch game setup: entity 0 is the launcher, 1 the sprite whose frame (0, 16 or 32)
        // shifts the angle, 2 to 8 the parts in flight, 9 the impact effect.
        entities = new int[10][];

        entities[ 0 ] = Throttle.createEntity( 0, 0, 87, 0 );
        entities[ 1 ] = Throttle.createEntity( 0, 0, 83, 0 );
        entities[ 2 ] = Throttle.createAnimatedEntity( 10, 0, 0, -1, -1 );
        entities[ 3 ] = Throttle.createAnimatedEntity( 10, 0, 0, 89, 0 );
        entities[ 9 ] = Throttle.createAnimatedEntity( 10, 0, 0, 90, -1 );
        entities[ 4 ] = Throttle.createAnimatedEntity( 10, 0, 0, 88, 0 );
        entities[ 5 ] = Throttle.createAnimatedEntity( 10, 0, 0, 88, 0 );
        entities[ 6 ] = Throttle.createAnimatedEntity( 10, 0, 0, 88, 1 );
        entities[ 7 ] = Throttle.createAnimatedEntity( 10, 0, 0, 88, 1 );
        entities[ 8 ] = Throttle.createAnimatedEntity( 10, 0, 0, 88, 1 );

        power = 0;
        hits = 0;
        score = 0;

        message = null;

        // The instructions dialog appears only while settings[5] is 0, before a 4000 ms countdown.
        if ( Throttle.settings[5] == 0 ) {
          Throttle.showDialog( 19, 3, 12 );
        }

        changeState( 65 );

        if ( !Throttle.isSoundBusy( 0 ) ) {
          Throttle.playSound( 6 );
        }
      } break;

      case 65: {
        if ( ( timer -= 100 ) < 0 ) {
          changeState( 67 );
        }
      } break;

      case 66:
      case 67:
      case 68:
      case 69:
      case 70:
      case 71: {
        switch ( state ) {
          case 67: {
            // A 1000 ms pause (10 frames) before aiming; mode 0 passes through state 68, which
            // zeroes power and angle on entry.
            if ( ( timer += 100 ) > 1000 ) {
              if ( Throttle.gameMode == 0 ) {
                changeState( 68 );
              } else {
                changeState( 69 );
              }
            }
          } break;

          case 68: {
            changeState( 69 );
          } break;

          case 69: {
            // Power climbs 20 per frame, so a full meter takes 50 frames. Waiting past 1000 fires
            // with power reset to 0.
            if ( ( power += 20 ) > 1000 ) {
              power = 0;

              if ( !Throttle.isSoundBusy( 0 ) ) {
                Throttle.playSound( 32 );
              }

              changeState( 72 );
            }

            // The angle wanders randomly by -2 to +2 per frame.
            angle += Throttle.randomInt( 5 ) - 2;
          } break;

          case 70: {
            // Release happens only after the throw animation ends.
            if ( entities[ 0 ][ 3 ] == -1 ) {
              Throttle.setAnimation( entities[ 0 ], 99 );

              changeState( 71 );
            }
          } break;

          case 71: {
            // At release the angle gains angleDelta (measured during drawing) plus 4, 0 or -4 from
            // entity 1's frame.
            angle += angleDelta;

            switch ( entities[ 1 ][ 6 ] ) {
              case 16: { angle += 4; } break;
              case 32: { angle -= 4; } break;
              default: break;
            }

            changeState( 72 );
          } break;

          default:
            break;
        }

        // When idle the launcher restarts its idle animation, the alternate one chosen one time in
        // four.
        if ( entities[ 0 ][ 3 ] == -1 ) {
          if ( ( Throttle.random.nextInt() & 3 ) == 0 ) {
            Throttle.setAnimation( entities[ 0 ], 97 );
          } else {
            Throttle.setAnimation( entities[ 0 ], 96 );
          }
        }
      } break;

      case 72: {
        // Flight of parts 2 to 8. x falls by slot 8 each frame (parts fly left); slot 9 drops by
        // one each frame as gravity, and y falls by four times it.
        for ( int idx = 2; idx <= 8; idx++ ) {
          int[] item = entities[idx];

          short scale = Throttle.resourceInfo[824];

          if ( item[7] == 0 ) {
            int itemX = item[1] -= item[8];
            int itemY = item[2] -= --item[9] << 2;

            // Parts 4 to 8 grow through frame stages (slot 4, placed in the high nibble of slot 6)
            // until resourceInfo[882]; once hit they shrink back and then hide.
            if ( idx > 3 ) {
              if ( item[ 0 ] == 0 ) {
                if ( item[4] < Throttle.resourceInfo[882] ) {
                  item[ 4 ]++;

                  item[ 6 ] = ( item[6] & 0xf ) | item[ 4 ] - 1 << 4;
                }
              } else if ( item[4] > 0 ) {
                item[4]--;

                if ( item[ 4 ] < Throttle.resourceInfo[882] ) {
                  item[ 6 ] = ( item[6] & 0xf ) | item[ 4 ] << 4;
                }
              } else {
                item[7] = 1;
              }
            }

            // Screen coordinates relative to the scene: x scaled by resourceInfo[824] / 5000 from
            // 156, y scaled likewise from -40.
            if ( item[0] == 0 || idx == 3 ) {
              int screenX = 156 + itemX * scale / 5000;
              int screenY = -40 + itemY * scale / 5000;

              boolean collision = false;

              // Part 3 decides the shot. Mode 1 runs command 60 once it leaves the view and no
              // popup or busy state blocks it. Elsewhere, passing the left edge scores and
              // dropping below 0 counts as a failed shot.
              if ( idx == 3 ) {
                if ( Throttle.gameMode == 1 ) {
                  if ( ( screenY > 0 || screenX < 0 ) &&
                       ( Throttle.popupTimer <= 0 || Throttle.popupState <= 0 ) &&
                       !Throttle.busy ) {
                    Throttle.runCommand( 60, 0 );
                  }
                } else if ( screenX < 0 ) {
                  // integer square root of the weighted launch speed
                  int root = 0;
                  // The root is the smallest number whose square reaches vx² + 15 vy², so vx 100
                  // and vy -20 give 16000, root 127 and 1270 points.
                  int distSq = item[8] * item[8] + item[9] * item[9] * 15;

                  while ( root * root < distSq ) {
                    root++;
                  }

                  int points = root * 10;
                  lastScore = points;

                  // Mode 0 keeps the best shot; other modes add up all shots.
                  if ( Throttle.gameMode == 0 ) {
                    if ( score < points ) {
                      score = points;
                    }
                  } else {
                    score += points;
                  }

                  hits++;

                  changeState( 74 );
                } else if ( screenY > 0 || screenX < 0 ) {
                  hits++;

                  changeState( 73 );
                }
              }

              // Three stepped bands act as an obstacle (x 14 to 44 from -79 down, 44 to 60 from
              // -63, 60 to 65 from -44). A part inside one is marked hit in slot 0.
              if ( screenX >= 14 && screenX <= 44 && screenY >= -79 ) {
                item[0] = 1;
                collision = true;

                // If the part is farther inside from the band's right edge than below its top, it
                // struck the top: it keeps going left at most 30 with an upward push. Otherwise it
                // struck the side and is knocked back right at 15.
                if ( screenX - 44 < -79 - screenY ) {
                  item[8] = Math.min( 30, item[8] );
                  item[9] = 15;
                } else {
                  item[8] = -15;
                  item[9] = 15;
                }
              }

              if ( screenX >= 44 && screenX <= 60 && screenY >= -63 ) {
                item[0] = 1;
                collision = true;

                if ( screenX - 60 < -63 - screenY ) {
                  item[8] = Math.min( 30, item[8] );
                  item[9] = 15;
                } else {
                  item[8] = -15;
                  item[9] = 15;
                }
              }

              if ( screenX >= 60 && screenX <= 65 && screenY >= -44 ) {
                item[0] = 1;
                collision = true;

                if ( screenX - 65 < -44 - screenY ) {
                  item[8] = Math.min( 30, item[8] );
                  item[9] = 15;
                } else {
                  item[8] = -15;
                  item[9] = 15;
                }
              }

              // A hit by part 3 plays a sound and places the effect at the hit point. A hit by
              // part 2 hides it and starts parts 4 to 8 shrinking, each 3 stages later than the
              // one before. Other parts scatter randomly.
              if ( collision ) {
                if ( idx == 3 ) {
                  if ( !Throttle.isSoundBusy( 0 ) ) {
                    Throttle.playSound( 33 );
                  }

                  entities[9][1] = screenX;
                  entities[9][2] = screenY;

                  Throttle.setAnimation( entities[9], 102 );

                  Throttle.setAnimation( item, 101 );
                } else if ( idx == 2 ) {
                  item[7] = 1;

                  for ( int idx2 = 4; idx2 <= 8; idx2++ ) {
                    entities[idx2][4] += ( idx2 - 4 ) * 3;
                    entities[idx2][0] = 1;
                  }
                } else {
                  item[8] = Throttle.randomRange( -30, 30 );
                  item[9] = Throttle.randomInt( 30 );
                }
              }
            }
          }
        }

        // Counting frames from launch, part 3 appears after resourceInfo[882] frames and parts 4
        // to 8 follow at 6, 9, 12, 15 and 18 frames after that, each from stage 0.
        switch ( ++timer - Throttle.resourceInfo[882] ) {
          case 0: { entities[3][7] = 0; } break;
          case 6: { entities[4][7] = 0;
                    entities[4][4] = 0; } break;
          case 9: { entities[5][7] = 0;
                    entities[5][4] = 0; } break;
          case 12: { entities[6][7] = 0;
                     entities[6][4] = 0; } break;
          case 15: { entities[7][7] = 0;
                     entities[7][4] = 0; } break;
          case 18: { entities[8][7] = 0;
                     entities[8][4] = 0; } break;
          default: break;
        }
      } break;

      case 73:
      case 74:
      case 76: {
        // After the shot the parts keep flying while the result text scrolls, the score shows or
        // the final message scrolls.
        for ( int idx = 2; idx <= 8; idx++ ) {
          int[] item = entities[idx];

          if ( item[7] == 0 ) {
            item[1] -= item[8];
            item[2] -= --item[9] << 2;
          }
        }

        switch ( state ) {
          case 73: {
            if ( ( messageX -= 4 ) < -messageWidth ) {
              message = null;
            }
          } break;

          case 74: {
            // The score screen lasts 7 frames before the result text, with a full redraw.
            if ( timer++ > 5 ) {
              changeState( 75 );

              dirtyFlags = Integer.MAX_VALUE;
            }
          } break;

          case 76: {
            if ( message != null && ( messageX -= 4 ) < -messageWidth ) {
              message = null;
            }
          } break;

          default:
            break;
        }
      } break;

      case 77: {
        // Fixed shot: power 920 and angle 50, launched at once.
        power = 920;
        angle = 50;

        changeState( 72 );
      } return;

      default:
        break;
    }
  }

  public void render( Graphics graphics ) {
    Throttle.setClip( graphics, 0, 0, screenWidth, screenHeight );

    if ( paused && progress == null ) {
      // While paused the overlay is drawn once per request: the scene, any menu, then diagonal
      // grey lines and two lines of text. The flag is cleared at the end, so the same picture
      // stays until the next request. Not used while loading.
      if ( ( dirtyFlags & 0x40000000 ) != 0 ) {
        // menuFlags bit 2 lets the state keep drawing under an open menu.
        if ( !Throttle.menuActive || Throttle.menuId == -1 ||
             ( Throttle.menuFlags & 2 ) != 0 ) {
          renderState( graphics, state );
        }

        if ( Throttle.menuActive && Throttle.menuId != -1 ) {
          Throttle.drawMenu( graphics, Throttle.menuId );
        }

        Throttle.setClip( graphics, 0, 0, screenWidth, screenHeight );

        graphics.setColor( 0x808080 );

        // The first set of lines runs from (x, 0) to (0, x), growing lighter to the right.
        for ( int x = 0; x < screenWidth; x += 2 ) {
          int shade = x * 128 / screenWidth;
          graphics.setColor( shade << 16 | shade << 8 | shade );
          graphics.drawLine( x, 0, 0, x );
        }

        // Starting at screenWidth & 1 keeps x + y even on the second set as well, so both sets
        // fall on the same alternate diagonals and the scene shows between them.
        for ( int y = screenWidth & 1; y < screenHeight; y += 2 ) {
          int shade = ( screenHeight - y ) * 128 / screenHeight;
          graphics.setColor( shade << 16 | shade << 8 | shade );
          graphics.drawLine( screenWidth, y, 0, screenWidth + y );
        }

        Throttle.drawText( graphics, screenWidth / 2,
                           screenHeight / 2 - Throttle.fontHeight( 1 ) / 2,
                           Throttle.getText( 142 ),
                           1, 1, 3,
                           0xffffff, 0 );

        Throttle.drawText( graphics, screenWidth / 2,
                           screenHeight / 2 + Throttle.fontHeight( 1 ) / 2,
                           Throttle.getText( 156 ) + " " + Throttle.getText( 96 ),
                           1, 1, 3,
                           0xffffff, 0 );

        dirtyFlags &= 0xbfffffff;
      }
    } else {
      if ( !Throttle.menuActive || Throttle.menuId == -1 ||
           ( Throttle.menuFlags & 2 ) != 0 ) {
        renderState( graphics, state );
      }

      if ( Throttle.menuActive && Throttle.menuId != -1 ) {
        Throttle.drawMenu( graphics, Throttle.menuId );
      }
    }
  }

  public void renderState( Graphics graphics, int state ) {
    switch ( state ) {
      case 2: {
        try {
          // Background colour per splash image; an index outside the palette falls back to white.
          graphics.setColor( colors[ 20 + splashIndex - 1 ] );
        } catch ( Exception ex ) {
          graphics.setColor( 0xffffff );
        }

        graphics.fillRect( 0, 0, screenWidth, screenHeight );

        if ( splashImage != null ) {
          graphics.drawImage( splashImage, screenWidth / 2, screenHeight / 2,
                              Graphics.HCENTER | Graphics.VCENTER );
        }

        Throttle.drawSoftKeys( graphics );
      } break;

      case 5: {
        graphics.setColor( 8521746 );
        graphics.fillRect( 0, 0, screenWidth, screenHeight );

        Throttle.drawFrame( graphics, screenWidth >> 1, screenHeight >> 1, 0, 0 );

        Throttle.drawSoftKeys( graphics );
      } break;

      case 9: {
        if ( progress != null ) {
          int centerX = screenWidth >> 1,
              barY = screenHeight >> 1;

          // Loading screen by page. Page 1 shows the first splash image on white and moves the bar
          // below two thirds of the height. Page 2 shows a busy message when Throttle is busy;
          // otherwise it falls through to the plain page. Page 7 uses Throttle.palette.
          switch ( progress.pageIndex ) {
            case 1: {
              graphics.setColor( 0xffffff );
              graphics.fillRect( 0, 0, screenWidth, screenHeight );

              graphics.setColor( 6916527 );

              try {
                if ( splashImage == null ) {
                  splashImage = Image.createImage( "/s00.png" );
                }
              } catch ( Exception ex ) { }

              if ( splashImage != null ) {
                graphics.drawImage( splashImage, centerX, barY,
                                    Graphics.HCENTER | Graphics.VCENTER );

                barY = screenHeight * 2 / 3 + 4;
              }
            } break;

            case 2: {
              if ( Throttle.busy ) {
                Throttle.drawSoftKeys( graphics );

                Throttle.resetClip( graphics );

                graphics.setColor( 0xffff00 );

                barY = ( screenHeight - Throttle.resourceInfo[45] >> 1 ) + Throttle.resourceInfo[45];

                Throttle.drawText( graphics, screenWidth >> 1, barY,
                                   Throttle.getText( 153 ),
                                   1, 33, 1,
                                   0xffff00, 0 );

                barY += 4;

                break;
              }
            }

            default: {
              int height = fonts[1].getHeight();

              graphics.setColor( colors[ 0 ] );
              graphics.fillRect( 0, 0, screenWidth, screenHeight );

              try {
                Throttle.drawText( graphics, centerX, barY - height,
                                   Throttle.getText( 153 ),
                                   1, 1, 1,
                                   colors[ 10 ], colors[ 6 ] );
              } catch ( Exception ex ) { }

              barY += 4;

              graphics.setColor( colors[ 10 ] );
            } break;

            case 7: {
              int height = fonts[1].getHeight();

              graphics.setColor( 0 );
              graphics.fillRect( 0, 0, screenWidth, screenHeight );

              try {
                Throttle.drawText( graphics, centerX, barY - height,
                                   Throttle.getText( 154 ),
                                   1, 1, 0,
                                   Throttle.palette[ 1 ], Throttle.palette[ 1 ] );
              } catch ( Exception ex ) { }

              barY += 4;

              graphics.setColor( Throttle.palette[ 1 ] );
            } break;
          }

          // The bar is half the screen wide and its fill is capped at 100 percent: on a 176 px
          // screen 50 percent fills 85 * 50 / 100 = 42 px.
          int percent = progress.progress;

          if ( percent > 100 ) {
            percent = 100;
          }

          graphics.drawRect( centerX - ( screenWidth >> 1 ) / 2, barY, screenWidth >> 1, 8 );
          graphics.fillRect( centerX + 2 - ( screenWidth >> 1 ) / 2, barY + 2,
                             ( ( screenWidth >> 1 ) - 3 ) * percent / 100, 5 );
        }
      } break;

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
      case 30: {
        // sx centres the play area horizontally, and sy and sy2 are the rows just above and below
        // it.
        int sx = screenWidth - Throttle.resourceInfo[154] >> 1;
        int sy = 45 - Throttle.resourceInfo[175];
        int sy2 = 45 + Throttle.resourceInfo[155];

        // Bit 1 repaints the frame: corners, side tiles down to the play area and up from its
        // bottom, borders, three miss icons, the throws left out of ten in mode 0, and the score.
        if ( ( dirtyFlags & 1 ) != 0 ) {
          Throttle.setClip( graphics, 0, 0, screenWidth, screenHeight );

          graphics.setColor( 14332508 );
          graphics.fillRect( 0, 0, screenWidth, screenHeight );

          short cornerW = Throttle.resourceInfo[164];
          short cornerH = Throttle.resourceInfo[165];
          short tileW = Throttle.resourceInfo[174];
          short tileH = Throttle.resourceInfo[175];

          int spacing = Throttle.resourceInfo[194] + 5;

          int rightX = screenWidth - cornerW;
          int bottomCornerY = screenHeight - cornerH;

          Throttle.drawFrame( graphics, 0, 0, 16, 0 );
          Throttle.drawFrame( graphics, rightX, 0, 16, 1 );
          Throttle.drawFrame( graphics, 0, bottomCornerY, 16, 3 );
          Throttle.drawFrame( graphics, rightX, bottomCornerY, 16, 2 );

          int sideX = screenWidth - tileW - 5;

          for ( int y = cornerH + 5; y < sy; y += tileH ) {
            Throttle.drawFrame( graphics, 5, y, 17, 6 );
            Throttle.drawFrame( graphics, sideX, y, 17, 7 );
          }

          int lowY = screenHeight - 5 - cornerH;

          while ( lowY > sy2 ) {
            lowY -= tileH;

            Throttle.drawFrame( graphics, 5, lowY, 17, 6 );
            Throttle.drawFrame( graphics, sideX, lowY, 17, 7 );
          }

          for ( int x = 0; x < screenWidth; x += tileW ) {
            Throttle.drawFrame( graphics, x, sy, 17, 0 );
            Throttle.drawFrame( graphics, x, sy2, 17, 3 );
          }

          Throttle.drawFrame( graphics, 5, sy, 17, 1 );
          Throttle.drawFrame( graphics, sideX, sy, 17, 2 );

          Throttle.drawFrame( graphics, 5, sy2, 17, 4 );
          Throttle.drawFrame( graphics, sideX, sy2, 17, 5 );

          Throttle.drawFrame( graphics, screenWidth / 2, screenHeight, 18, 0 );

          int k = 0;

          for ( int x = screenWidth / 2 - spacing; k < 3; x += spacing, k++ ) {
            // Each used miss shows frame 0 of its icon, each remaining one frame 1.
            Throttle.drawFrame( graphics, x, 5, 19, hits > k ? 0 : 1 );
          }

          if ( Throttle.gameMode != 1 ) {
            Throttle.drawFrame( graphics, sideX, sy2 + 15, 25, 0 );

            if ( Throttle.gameMode == 0 ) {
              Throttle.drawText( graphics,
                                 entities[16][1] + Throttle.resourceInfo[204] + 5,
                                 sy2 + 15,
                                 Integer.toString( 10 - score - hits ),
                                 99, 16, 26,
                                 0, 0 );
            }

            Throttle.drawText( graphics,
                               sideX - Throttle.resourceInfo[254] - 5,
                               sy2 + 15,
                               Integer.toString( score ),
                               99, 18, 26,
                               0, 0 );
          }

          dirtyFlags &= ~1;
        }

        // Bit 4 repaints the play area clipped to its box. This block does not clear the bit, so
        // the area is redrawn each frame while it stays set.
        if ( ( dirtyFlags & 4 ) != 0 ) {
          Throttle.setClip( graphics, sx, 45, Throttle.resourceInfo[154], Throttle.resourceInfo[155] );

          switch ( state ) {
            case 17:
            case 18:
            case 19:
            case 20:
            case 28: {
              Throttle.drawFrame( graphics, sx, 45, 15, 0 );

              // Miss markers from slots 0 to 2 are drawn under the players.
              if ( entities[0] != null ) {
                Throttle.drawFrame( graphics, entities[0][1] + sx, entities[0][2] + 45,
                                    entities[0][5], entities[0][6] );
              }

              if ( entities[1] != null ) {
                Throttle.drawFrame( graphics, entities[1][1] + sx, entities[1][2] + 45,
                                    entities[1][5], entities[1][6] );
              }

              if ( entities[2] != null ) {
                Throttle.drawFrame( graphics, entities[2][1] + sx, entities[2][2] + 45,
                                    entities[2][5], entities[2][6] );
              }

              // In state 20 the ball is drawn once more before the catcher and the catcher again
              // afterwards, so the catcher covers it.
              switch ( state ) {
                case 20: {
                  if ( entities[14][7] == 0 ) {
                    Throttle.drawFrame( graphics, entities[14][1] + sx, entities[14][2] + 45,
                                        entities[14][5], entities[14][6] );
                  }
                } break;

                default:
                  break;
              }

              Throttle.drawFrame( graphics, entities[6][1] + sx, entities[6][2] + 45,
                                  entities[6][5], entities[6][6] );

              if ( entities[14][7] == 0 ) {
                Throttle.drawFrame( graphics, entities[14][1] + sx, entities[14][2] + 45,
                                    entities[14][5], entities[14][6] );
              }

              Throttle.drawFrame( graphics, entities[12][1] + sx, entities[12][2] + 45,
                                  entities[12][5], entities[12][6] );

              switch ( state ) {
                case 17: {
                  Throttle.drawFrame( graphics, entities[13][1] + sx, entities[13][2] + 45,
                                      entities[13][5], entities[13][6] );
                } break;

                case 20: {
                  Throttle.drawFrame( graphics, entities[6][1] + sx, entities[6][2] + 45,
                                      entities[6][5], entities[6][6] );
                } break;

                case 28: {
                  // The countdown is drawn unclipped over the field.
                  Throttle.setClip( graphics, 0, 0, screenWidth, screenHeight );
                  Throttle.drawCountdown( graphics, 45 + ( Throttle.resourceInfo[155] >> 1 ), timer );
                } break;

                default:
                  break;
              }
            } break;

            case 21:
            case 22:
            case 29: {
              Throttle.drawFrame( graphics, sx, 45, 15, 0 );

              if ( entities[3] != null ) {
                Throttle.drawFrame( graphics, entities[3][1] + sx, entities[3][2] + 45,
                                    entities[3][5], entities[3][6] );
              }

              if ( entities[4] != null ) {
                Throttle.drawFrame( graphics, entities[4][1] + sx, entities[4][2] + 45,
                                    entities[4][5], entities[4][6] );
              }

              if ( entities[5] != null ) {
                Throttle.drawFrame( graphics, entities[5][1] + sx, entities[5][2] + 45,
                                    entities[5][5], entities[5][6] );
              }

              Throttle.drawFrame( graphics, entities[8][1] + sx, entities[8][2] + 45,
                                  entities[8][5], entities[8][6] );

              Throttle.drawFrame( graphics, entities[9][1] + sx, entities[9][2] + 45,
                                  entities[9][5], entities[9][6] );

              if ( entities[10][7] == 0 ) {
                Throttle.drawFrame( graphics, entities[10][1] + sx, entities[10][2] + 45,
                                    entities[10][5], entities[10][6] );
              }

              if ( entities[11][7] == 0 ) {
                Throttle.drawFrame( graphics, entities[11][1] + sx, entities[11][2] + 45,
                                    entities[11][5], entities[11][6] );
              }

              if ( state == 21 ) {
                Throttle.drawFrame( graphics, entities[14][1] + sx, entities[14][2] + 45,
                                    entities[14][5], entities[14][6] );
              }
            } break;

            case 27:
            case 30: {
              Throttle.drawFrame( graphics, sx, 45, 15, 0 );

              if ( entities[3] != null ) {
                Throttle.drawFrame( graphics, entities[3][1] + sx, entities[3][2] + 45,
                                    entities[3][5], entities[3][6] );
              }

              if ( entities[4] != null ) {
                Throttle.drawFrame( graphics, entities[4][1] + sx, entities[4][2] + 45,
                                    entities[4][5], entities[4][6] );
              }

              if ( entities[5] != null ) {
                Throttle.drawFrame( graphics, entities[5][1] + sx, entities[5][2] + 45,
                                    entities[5][5], entities[5][6] );
              }

              Throttle.drawFrame( graphics, entities[7][1] + sx, entities[7][2] + 45,
                                  entities[7][5], entities[7][6] );

              if ( entities[10][7] == 0 ) {
                Throttle.drawFrame( graphics, entities[10][1] + sx, entities[10][2] + 45,
                                    entities[10][5], entities[10][6] );
              }

              if ( entities[11][7] == 0 ) {
                Throttle.drawFrame( graphics, entities[11][1] + sx, entities[11][2] + 45,
                                    entities[11][5], entities[11][6] );
              }
            } break;

            default:
              break;
          }

          // HUD sprites 16 and 17 and, outside the demo, the timer gauge are drawn outside the
          // play-area clip.
          Throttle.setClip( graphics, 0, 0, screenWidth, screenHeight );

          Throttle.drawFrame( graphics, entities[16][1], entities[16][2] + 45,
                              entities[16][5], entities[16][6] );

          Throttle.drawFrame( graphics, entities[17][1], entities[17][2] + 45,
                              entities[17][5], entities[17][6] );

          if ( Throttle.gameMode != 1 ) {
            Throttle.drawFrame( graphics, entities[15][1] + screenWidth, entities[15][2] + 45,
                                entities[15][5], entities[15][6] );
          }
        }

        Throttle.drawSoftKeys( graphics );
      } break;

      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 40:
      case 42: {
        // oy is the top of the pad panel, oy2 the score strip above it, oy3 the middle of that
        // strip and oy4 the top of the lower panel.
        int oy = Throttle.resourceInfo[385] + Throttle.resourceInfo[365];

        short mw = Throttle.resourceInfo[364];
        short mh = Throttle.resourceInfo[365];

        int oy2 = oy - mh;
        int oy3 = oy - ( mh >> 1 );

        short hud = Throttle.resourceInfo[465];

        int oy4 = oy + hud;

        if ( ( dirtyFlags & 1 ) != 0 ) {
          graphics.setColor( 0x3c0000 );
          graphics.fillRect( Throttle.clipX, Throttle.clipY, Throttle.clipWidth, Throttle.clipHeight );

          dirtyFlags &= ~1;
        }

        // Bit 2 repaints the background and score: mode 0 shows the score over the target of 12,
        // mode 2 the score alone. It then requests the life icons again.
        if ( ( dirtyFlags & 2 ) != 0 ) {
          graphics.setColor( 0x3c0000 );
          graphics.fillRect( Throttle.clipX, Throttle.clipY, Throttle.clipWidth, Throttle.clipHeight );

          short sw = Throttle.resourceInfo[384];

          for ( int x = 0; x < screenWidth; x += sw ) {
            Throttle.drawFrame( graphics, x, 0, 38, 0 );
          }

          for ( int x = 0; x < screenWidth; x += mw ) {
            Throttle.drawFrame( graphics, x, oy2, 36, 0 );
          }

          Throttle.resetClip( graphics );

          int scoreX = Throttle.resourceInfo[394] + 10;

          if ( Throttle.gameMode == 0 ) {
            int textX;

            Throttle.drawText( graphics,
                               textX = scoreX + ( mh >> 1 ),
                               oy2 + ( mh >> 2 ),
                               Integer.toString( score ),
                               99, 17, 41, colors[16], colors[17] );

            Throttle.drawText( graphics,
                               textX + ( mh >> 1 ),
                               oy2 + mh * 3 / 4,
                               Integer.toString( 12 ),
                               99, 17, 41, colors[16], colors[17] );
          } else if ( Throttle.gameMode == 2 ) {
            Throttle.drawText( graphics,
                               scoreX + ( mh >> 1 ),
                               oy2 + ( mh >> 1 ),
                               Integer.toString( score ),
                               99, 17, 41, colors[16], colors[17] );
          }

          Throttle.drawFrame( graphics, entities[9][1] + ( screenWidth - Throttle.resourceInfo[434] >> 1 ),
                              entities[9][2] + oy,
                              entities[9][5], entities[9][6] );

          dirtyFlags |= 0x40;

          dirtyFlags &= ~2;
        }

        // The pad panel is redrawn every frame while bit 4 is set. Phase 0 draws one pad set with
        // a strip between, phase 1 the other. The cue box and life icons are requested again
        // because they lie over the panel.
        if ( ( dirtyFlags & 4 ) != 0 ) {
          Throttle.setClip( graphics, 0, oy, screenWidth, hud );

          graphics.setColor( 0xffffff );

          int startX = screenWidth - Throttle.resourceInfo[434] >> 1;

          int offsetY = oy;

          short pw = Throttle.resourceInfo[454];

          int firstX = startX + 15;
          int stopX = startX + 160 - pw;

          graphics.setColor( 0 );
          graphics.fillRect( 0, oy, screenWidth, hud );

          Throttle.drawFrame( graphics, entities[10][1] + startX, entities[10][2] + offsetY, entities[10][5], entities[10][6] );
          Throttle.drawFrame( graphics, entities[12][1] + startX, entities[12][2] + offsetY, entities[12][5], entities[12][6] );
          Throttle.drawFrame( graphics, entities[8][1] + startX, entities[8][2] + offsetY, entities[8][5], entities[8][6] );
          Throttle.drawFrame( graphics, startX, oy, 43, 0 );
          Throttle.drawFrame( graphics, entities[11][1] + startX, entities[11][2] + offsetY, entities[11][5], entities[11][6] );
          Throttle.drawFrame( graphics, entities[13][1] + startX, entities[13][2] + offsetY, entities[13][5], entities[13][6] );

          if ( phase == 0 ) {
            Throttle.drawFrame( graphics, startX, oy, 44, 16424 );
            Throttle.drawFrame( graphics, startX, oy, 44, 16425 );

            for ( int k = 20; k <= 25; k++ ) {
              Throttle.drawFrame( graphics, entities[k][1] + startX, entities[k][2] + offsetY,
                                  entities[k][5], entities[k][6] );
            }

            for ( int x = firstX; x < stopX; x += pw ) {
              Throttle.drawFrame( graphics, x, oy, 45, 0 );
            }

            Throttle.drawFrame( graphics, stopX, oy, 45, 0 );

            for ( int k = 14; k <= 19; k++ ) {
              Throttle.drawFrame( graphics, entities[k][1] + startX, entities[k][2] + offsetY,
                                  entities[k][5], entities[k][6] );
            }
          } else if ( phase == 1 ) {
            for ( int k = 26; k <= 31; k++ ) {
              Throttle.drawFrame( graphics, entities[k][1] + startX, entities[k][2] + offsetY,
                                  entities[k][5], entities[k][6] );
            }
          }

          dirtyFlags |= 0x20;
          dirtyFlags |= 0x40;
        }

        // Bit 8 repaints the lower panel and its top line.
        if ( ( dirtyFlags & 8 ) != 0 ) {
          Throttle.setClip( graphics, 0, oy4, screenWidth, screenHeight - oy4 );

          graphics.setColor( 0x3c0000 );
          graphics.fillRect( Throttle.clipX, Throttle.clipY, Throttle.clipWidth, Throttle.clipHeight );

          short step = Throttle.resourceInfo[374];

          for ( int x = 0; x < screenWidth; x += step ) {
            Throttle.drawFrame( graphics, x, screenHeight, 37, 0 );
          }

          Throttle.resetClip( graphics );

          graphics.setColor( 0xffff00 );
          graphics.drawLine( 0, oy4, screenWidth, oy4 );

          Throttle.drawFrame( graphics, 0, oy4, 1, 0 );
        }

        // The cue box sits in the lower panel when there is room, otherwise at the bottom edge.
        if ( ( dirtyFlags & 0x20 ) != 0 ) {
          dirtyFlags &= ~0x20;

          Throttle.setClip( graphics, 0, 0, screenWidth, screenHeight );

          int boxHeight = Throttle.fontHeight( 1 ) + 4;

          int textY = screenHeight - oy4 > boxHeight ?
                      oy4 + ( boxHeight >> 1 ) :
                      screenHeight - ( boxHeight >> 1 );

          byte shown = -1;

          // A cue number shows while the sequence plays, and in state 36 only while a correct
          // press is still animating.
          if ( state == 35 && sequenceIndex < sequence.length && sequenceIndex >= 0 ) {
            Throttle.drawBox( graphics, 10, textY - boxHeight / 2, screenWidth - 20, boxHeight,
                              42, 16767341, true );

            shown = sequence[ sequenceIndex ];
          } else if ( state == 36 ) {
            Throttle.drawBox( graphics, 10, textY - boxHeight / 2, screenWidth - 20, boxHeight,
                              42, 16767341, true );

            if ( timer > 0 ) {
              shown = sequence[ sequenceIndex ];
            }
          }

          for ( int k = 0; k < 6; k++ ) {
            // Six slots are spread across the box at sevenths of its width. At the start of a cue
            // the text is (121, 4, 0) on (208, 160, 61); both brighten to (255, 217, 109) as timer
            // reaches 0.
            if ( shown == k ) {
              // colours fade with the remaining time of the cue
              Throttle.drawText( graphics, ( screenWidth - 20 ) * ( k + 1 ) / 7 + 10, textY,
                                 Integer.toString( shown + 1 ),
                                 1, 17, 3,
                                 -134 * timer / timerMax + 255 << 16 |
                                 -213 * timer / timerMax + 217 << 8 |
                                 -109 * timer / timerMax + 109,
                                 -47 * timer / timerMax + 255 << 16 |
                                 -57 * timer / timerMax + 217 << 8 |
                                 -48 * timer / timerMax + 109 );
            }
          }
        }

        if ( ( dirtyFlags & 0x40 ) != 0 ) {
          dirtyFlags &= ~0x40;

          Throttle.setClip( graphics, 0, 0, screenWidth, screenHeight );

          Throttle.drawFrame( graphics, 5, oy3, 39, 0 );

          int iconStep = Throttle.resourceInfo[404] + 1;

          // One icon per remaining life, drawn from the right edge leftward.
          for ( int k = hits, x = screenWidth - 1; k < 3; k++, x -= iconStep ) {
            Throttle.drawFrame( graphics, x, oy3, 40, 0 );
          }
        }

        Throttle.drawSoftKeys( graphics );
      } break;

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
      case 60: {
        int cx = cameraX;
        // The camera row is held at least a third of the screen height, so the track start is not
        // pulled down; sy and scx turn track pixels into screen pixels.
        int cy = cameraY < screenHeight / 3 ? screenHeight / 3 : cameraY;
        int sy = screenHeight / 3 - cy;

        int gy = screenHeight - Throttle.frameOffsets[738];
        int scx = screenWidth / 2 - cx;

        // The shake is applied here, so it moves one pixel each way per drawn frame for 1500 ms.
        if ( shakeTimer > 0 ) {
          shakeTimer -= 100;
          scx += shakeSign *= -1;
        }

        graphics.setColor( 15724286 );
        graphics.fillRect( 0, 0, screenWidth, screenHeight );

        // First pass draws the low layer (shadows, attached sprites, set 73); the second pass
        // draws the rest over it. Both subtract height from y and stop below twice the screen
        // height, relying on the row sort.
        for ( int k = 0; k < entities.length; k++ ) {
          int[] item = entities[k];

          int screenX = scx + ( item[1] >> 4 );
          int screenY = sy + ( item[2] >> 4 ) - item[9];

          if ( item[ 7 ] != 1 && screenY >= -screenHeight ) {
            if ( screenY > screenHeight << 1 ) {
              break;
            }

            switch ( item[5] ) {
              case 63: {
                // Sprites with odd blink counts are skipped, which makes them flash while the
                // counter runs.
                if ( playerState[18] != 0 && ( playerState[18] & 1 ) != 0 ) {
                  break;
                }

                Throttle.drawFrame( graphics, screenX, screenY, 68, 0 );
              } break;

              case 66: case 67: {
                if ( playerState[18] != 0 && ( playerState[18] & 1 ) != 0 ) {
                  break;
                }

                Throttle.drawFrame( graphics, screenX, screenY, item[5], item[6] );
              } break;

              case 70: {
                Throttle.drawFrame( graphics, screenX, screenY, 71, 0 );
              } break;

              case 73: {
                Throttle.drawFrame( graphics, screenX, screenY, item[5], item[6] );
              } break;

              default:
                break;
            }
          }
        }

        for ( int k = 0; k < entities.length; k++ ) {
          int[] item = entities[k];

          int screenX = scx + ( item[1] >> 4 );
          int screenY = sy + ( item[2] >> 4 ) - item[9];

          if ( item[ 7 ] != 1 && screenY >= -screenHeight ) {
            if ( screenY > screenHeight << 1 ) {
              break;
            }

            switch ( item[5] ) {
              case 58: case 61: case 62: case 63: {
                if ( item[18] != 0 && ( item[18] & 1 ) != 0 ) {
                  break;
                }

                Throttle.drawFrame( graphics, screenX, screenY, item[5], item[6] );
              } break;

              case 66: case 67: case 73:
                break;

              default: {
                Throttle.drawFrame( graphics, screenX, screenY, item[5], item[6] );
              } break;
            }
          }
        }

        if ( floatText != null ) {
          int tint = colors[19];

          Throttle.resetClip( graphics );

          // The text colour stays fixed while the background blends from colors[19] toward white:
          // a channel of 0 reads 128 at floatAlpha 1500 and 255 at 0.
          Throttle.drawText( graphics, floatX + scx, floatY--,
                             floatText,
                             1, 1, 3,
                             colors[18],
                             ( ( tint >> 16 & 0xff ) - 255 ) * floatAlpha / 3000 + 255 << 16 |
                             ( ( tint >> 8 & 0xff ) - 255 ) * floatAlpha / 3000 + 255 << 8 |
                             ( ( tint & 0xff ) - 255 ) * floatAlpha / 3000 + 255 );

          if ( ( floatAlpha -= 100 ) <= 0 ) {
            floatText = null;
          }
        }

        // The bottom strip rises to ticker height while a message is scrolling.
        if ( message != null ) {
          gy = screenHeight - Throttle.resourceInfo[745];
        }

        if ( Throttle.gameMode != 1 ) {
          short iconW = Throttle.resourceInfo[764];

          // Outside the demo, icons show the lives left and the strip shows the ticker, the score
          // and the progress gauge.
          for ( int idx = 0; idx < 3 - hits; idx++ ) {
            Throttle.drawFrame( graphics, idx * ( iconW + 2 ) + 5, 5, 76, 0 );
          }

          if ( !Throttle.menuActive || Throttle.menuId == -1 ) {
            if ( gy == screenHeight - Throttle.resourceInfo[745] ) {
              Throttle.drawFrame( graphics, screenWidth, gy + Throttle.resourceInfo[745], 79, 0 );

              Throttle.drawBar( graphics, 0, gy, Throttle.resourceInfo[794], Throttle.resourceInfo[745] );

              Throttle.drawText( graphics, messageX, screenHeight - 1, message,
                                 1, 32, 3,
                                 0xffffff, 2039841 );

              Throttle.drawFrame( graphics, screenWidth, gy, 74, 0 );

              Throttle.drawFrame( graphics, screenWidth, gy + Throttle.resourceInfo[745], 77, 0 );
            } else {
              Throttle.drawFrame( graphics, screenWidth, gy, 74, 0 );
            }

            Throttle.drawText( graphics, screenWidth - 2, 6 + gy,
                               Integer.toString( score ),
                               99, 2, 78,
                               colors[ 18 ], colors[ 19 ] );

            // progress markers along the track gauge
            int by = bossState[2] >> 4;
            // Boss and player markers run along a line in proportion to their row out of 24000:
            // row 12000 lands 60 px along and 5 px down.
            int py = playerState[2] >> 4;

            int jx = screenWidth - Throttle.resourceInfo[744];
            int x0 = jx + 8;
            int y0 = gy + 9;
            int x1 = jx + 128;
            int y1 = gy + 20;

            Throttle.drawFrame( graphics,
                                by * ( x1 - x0 ) / 24000 + x0,
                                by * ( y1 - y0 ) / 24000 + y0,
                                75, 1 );

            Throttle.drawFrame( graphics,
                                py * ( x1 - x0 ) / 24000 + x0,
                                py * ( y1 - y0 ) / 24000 + y0,
                                75, 0 );
          }
        }

        // Soft keys show on the end screens and a countdown before the start.
        switch ( state ) {
          case 57:
          case 59:
            Throttle.drawSoftKeys( graphics );
            return;

          case 60:
            Throttle.drawCountdown( graphics, screenHeight >> 1, timer );
            return;

          default:
            return;
        }
      }

      case 65:
      case 66:
      case 67:
      case 68:
      case 69:
      case 70:
      case 71: {
        short meterW = Throttle.resourceInfo[824];
        short meterH = Throttle.resourceInfo[825];

        int dx = ( screenWidth - Throttle.resourceInfo[824] ) / 2;

        short mh = Throttle.resourceInfo[805];

        int sy = screenHeight - Throttle.resourceInfo[815],
            centerX = screenWidth / 2;

        // The aiming scene is redrawn whenever bit 2 is set; this block does not clear it.
        if ( ( dirtyFlags & 2 ) != 0 ) {
          Throttle.setClip( graphics, 0, 0, screenWidth, screenHeight );

          graphics.setColor( 6986699 );
          graphics.fillRect( Throttle.clipX, Throttle.clipY, Throttle.clipWidth, Throttle.clipHeight );

          Throttle.drawFrame( graphics, centerX, sy, entities[1][5], entities[1][6] );

          int offsetY = 0;

          switch ( entities[1][6] ) {
            case 0: { offsetY = 5; } break;
            case 16: { offsetY = 0; } break;
            case 32: { offsetY = 10; } break;
            default: break;
          }

          switch ( state ) {
            case 65: {
              Throttle.drawFrame( graphics, dx, sy + offsetY, entities[0][5], entities[0][6] );

              Throttle.drawCountdown( graphics, mh + ( meterH >> 1 ), timer );
            } break;

            case 67: {
              int px = dx + Throttle.frameOffsets[921];
              // In state 67 the marker slides down the full meter height over the 1000 ms pause.
              int py = sy + Throttle.frameOffsets[922] + meterH * timer / 1000 - meterH;

              Throttle.drawFrame( graphics, px, py, 84, 0 );
              Throttle.drawFrame( graphics, px, py, 85, 0 );

              Throttle.drawFrame( graphics, dx, sy + offsetY, entities[0][5], entities[0][6] );
            } break;

            case 68:
            case 69:
            case 70: {
              int pi = 0;
              int pj = 0;
              int pk = 0;
              int pl = 0;

              int frame = entities[0][6];

              // The launcher's frame (low nibble plus high nibble times resourceInfo[871]) picks
              // four frame ids whose offsets anchor the aiming cords.
              switch ( ( frame & 0xf ) + ( frame >> 4 & 0xf ) * Throttle.resourceInfo[871] ) {
                case 0: {
                  pi = 16495;
                  pj = 16496;
                  pk = 16497;
                  pl = 16498;
                } break;

                case 1: {
                  pi = 16499;
                  pj = 16500;
                  pk = 16501;
                  pl = 16502;
                } break;

                case 2: {
                  pi = 16503;
                  pj = 16504;
                  pk = 16505;
                  pl = 16506;
                } break;

                case 3: {
                  pi = 16507;
                  pj = 16508;
                  pk = 16509;
                  pl = 16510;
                } break;

                case 4: {
                  pi = 16511;
                  pj = 16512;
                  pk = 16513;
                  pl = 16514;
                } break;

                default:
                  break;
              }

              int aix = dx + Throttle.frameOffsets[767];
              int aiy = sy + Throttle.frameOffsets[768];

              int aoix = aix - 5;
              int aoiy = aiy - 2;

              int ajx = dx + Throttle.frameOffsets[774];
              int ajy = sy + Throttle.frameOffsets[775];

              int asofx = ajx - 5;
              int asofy = ajy + 2;

              // Frame ids carry flag 0x4000 with an index in the low 14 bits; frameOffsets has
              // seven entries per frame and entries 4 and 5 are the offsets.
              int abix = dx + Throttle.frameOffsets[ ( ( pi & 0x4000 ) == 0 ? -1 : pi & 0x3fff ) * 7 + 4 ];
              int abiy = sy + Throttle.frameOffsets[ ( ( pi & 0x4000 ) == 0 ? -1 : pi & 0x3fff ) * 7 + 5 ];

              int abjx = dx + Throttle.frameOffsets[ ( ( pj & 0x4000 ) == 0 ? -1 : pj & 0x3fff ) * 7 + 4 ];
              int abjy = sy + Throttle.frameOffsets[ ( ( pj & 0x4000 ) == 0 ? -1 : pj & 0x3fff ) * 7 + 5 ];

              int abkx = dx + Throttle.frameOffsets[ ( ( pk & 0x4000 ) == 0 ? -1 : pk & 0x3fff ) * 7 + 4 ];
              int abky = sy + Throttle.frameOffsets[ ( ( pk & 0x4000 ) == 0 ? -1 : pk & 0x3fff ) * 7 + 5 ];

              int ablx = dx + Throttle.frameOffsets[ ( ( pl & 0x4000 ) == 0 ? -1 : pl & 0x3fff ) * 7 + 4 ];
              int ably = sy + Throttle.frameOffsets[ ( ( pl & 0x4000 ) == 0 ? -1 : pl & 0x3fff ) * 7 + 5 ];

              int averageY = ( aiy + ajy + abiy + abky ) / 4;

              int apix = dx + Throttle.frameOffsets[921];
              int apiy = sy + Throttle.frameOffsets[922];

              // The angle added at release is the vertical distance from the aim pivot to the mean
              // height of four anchor points, so it follows the launcher's current pose.
              angleDelta = averageY - apiy;

              // The aim point moves right with power (half way at 500) and down with angle over 75
              // steps.
              int ar = apix + power * ( meterW - apix + dx - 5 ) / 1000;
              int ath = apiy + angle * ( sy - apiy - 3 ) / 75;

              Throttle.drawFrame( graphics, ar, ath, 84, 0 );
              Throttle.drawFrame( graphics, ar, ath, 85, 1 );

              Throttle.resetClip( graphics );

              graphics.setColor( 7955551 );

              Throttle.fillTriangle( graphics, abix, abiy + offsetY, abjx, abjy + offsetY, ar, ath );
              Throttle.fillTriangle( graphics, aix, aiy + offsetY, aoix, aoiy + offsetY, ar, ath );

              graphics.setColor( 10579297 );

              Throttle.fillTriangle( graphics, abkx, abky + offsetY, ablx, ably + offsetY, ar, ath );
              Throttle.fillTriangle( graphics, ajx, ajy + offsetY, asofx, asofy + offsetY, ar, ath );

              Throttle.drawFrame( graphics, dx, sy + offsetY, entities[0][5], entities[0][6] );
            } break;

            case 71: {
              int px = dx + Throttle.frameOffsets[921];
              int py = sy + Throttle.frameOffsets[922];

              int ar = px + power * ( screenWidth - px ) / 1000;
              int ath = py + angle * ( sy - py - 3 ) / 75;

              Throttle.drawFrame( graphics, ar, ath, 84, 0 );
              Throttle.drawFrame( graphics, ar, ath, 85, 2 );

              Throttle.drawFrame( graphics, dx, sy + offsetY, entities[0][5], entities[0][6] );
            } break;

            default:
              break;
          }

          Throttle.drawFrame( graphics, screenWidth, mh, 80, 0 );

          Throttle.drawFrame( graphics, screenWidth, mh + meterH, 81, 0 );

          Throttle.resetClip( graphics );

          graphics.setColor( 0 );
          graphics.fillRect( 0, screenHeight - 1, screenWidth, screenHeight );

          // Lives are shown as three icons, removed one per shot from the last.
          if ( hits < 3 ) {
            Throttle.drawFrame( graphics, screenWidth, mh, 86, 16490 );

            if ( hits < 2 ) {
              Throttle.drawFrame( graphics, screenWidth, mh, 86, 16491 );

              if ( hits < 1 ) {
                Throttle.drawFrame( graphics, screenWidth, mh, 86, 16492 );
              }
            }
          }
        }
      } break;

      case 72:
      case 73:
      case 76:
      case 77:
      case 78: {
        Throttle.setClip( graphics, 0, 0, screenWidth, screenHeight );

        graphics.setColor( 6986699 );
        graphics.fillRect( Throttle.clipX, Throttle.clipY, Throttle.clipWidth, Throttle.clipHeight );

        short scale = Throttle.resourceInfo[824];

        int dx = ( screenWidth - scale ) / 2;
        int baseY = screenHeight;

        Throttle.drawFrame( graphics, screenWidth / 2, baseY, 82, 0 );

        Throttle.resetClip( graphics );

        // Parts are drawn last to first with the same scaling as updateState. The effect's stored
        // position already includes the 156 and -40 offsets, so it is shifted only by dx and the
        // full screen height.
        int ix = dx + 156;
        baseY -= 40;

        for ( int idx = 8; idx >= 3; idx-- ) {
          int[] item = entities[ idx ];

          if ( item[7] != 1 ) {
            Throttle.drawFrame( graphics, ix + item[1] * scale / 5000, baseY + item[2] * scale / 5000,
                                item[5], item[6] );
          }
        }

        Throttle.drawFrame( graphics, entities[9][1] + ( ix - 156 ),
                            entities[9][2] + ( baseY - -40 ), entities[9][5], entities[9][6] );

        // The ticker bar is drawn only while a message is scrolling and no menu is open.
        if ( message != null && ( !Throttle.menuActive || Throttle.menuId == -1 ) ) {
          Throttle.drawFrame( graphics, 0, screenHeight, 91, 0 );

          short barW = Throttle.resourceInfo[914];
          short barH = Throttle.resourceInfo[915];

          Throttle.drawBar( graphics, 0, screenHeight - barH, barW, barH );

          Throttle.drawText( graphics, messageX, screenHeight - 1, message, 1, 32, 3, 16769385, 1377792 );

          Throttle.drawFrame( graphics, screenWidth, screenHeight, 92, 0 );

          Throttle.drawFrame( graphics, screenWidth, screenHeight, 93, 0 );
        }

        Throttle.drawSoftKeys( graphics );
      } break;

      case 74: {
        Throttle.setClip( graphics, 0, 0, screenWidth, screenHeight );

        Throttle.drawAnimation( graphics, timer, 94 );
      } break;

      case 75: {
        // The result screen paints when bit 2 is set; its text lines go upward from the bottom,
        // last line first, right-aligned 10 px from the edge.
        if ( ( dirtyFlags & 2 ) != 0 ) {
          timer = 0;

          Throttle.setClip( graphics, 0, 0, screenWidth, screenHeight );

          graphics.setColor( 255 * timer / 2000 << 16 |
                             255 * timer / 2000 << 8 |
                             255 * timer / 2000 );

          graphics.fillRect( Throttle.clipX, Throttle.clipY, Throttle.clipWidth, Throttle.clipHeight );

          Throttle.drawFrame( graphics, screenWidth >> 1, screenHeight >> 1, 94, 0 );

          Throttle.resetClip( graphics );

          int lineHeight = Throttle.fontHeight( 1 );
          int y = screenHeight - 5;

          int idx = messageLines.length;

          while ( --idx >= 0 ) {
            Throttle.drawText( graphics, screenWidth - 10, y,
                               messageLines[idx],
                               1, 34, 0,
                               0xffffff, 0 );

            y -= lineHeight;
          }
        }
      } break;

      default:
        break;
    }
  }

  protected void keyPressed( int keyCode ) {
    // Negative key codes are folded to positive, so both forms map to the same slot.
    if ( keyCode < 0 ) {
      keyCode *= -1;
    }

    // Marking every slot released first means only the newest key counts as pressed; earlier keys
    // turn to released.
    resetKeyReleases();
    refreshKeyStates();

    int mapped = -1;

    // Codes 1, 2, 5, 6, 20, 21 and 22 and the keys '#', '*' and '0' to '9' map to slots; other
    // codes are ignored.
    switch ( keyCode ) {
      case 1: mapped = 0; break;
      case 2: mapped = 1; break;
      case 5: mapped = 2; break;
      case 6: mapped = 3; break;
      case 20: mapped = 4; break;
      case 21: mapped = 18; break;
      case 22: mapped = 17; break;
      case 35 /* '#' */: mapped = 15; break;
      case 42 /* '*' */: mapped = 16; break;

      case 48 /* '0' */: mapped = 5; break;
      case 49 /* '1' */: mapped = 6; break;
      case 50 /* '2' */: mapped = 7; break;
      case 51 /* '3' */: mapped = 8; break;
      case 52 /* '4' */: mapped = 9; break;
      case 53 /* '5' */: mapped = 10; break;
      case 54 /* '6' */: mapped = 11; break;
      case 55 /* '7' */: mapped = 12; break;
      case 56 /* '8' */: mapped = 13; break;
      case 57 /* '9' */: mapped = 14; break;
      default: break;
    }

    // On the splash screens any mapped key only zeroes the deadline, skipping the wait.
    if ( mapped >= 0 ) {
      if ( state != 2 && state != 1 ) {
        keyStates[mapped] = 20;
        keyReleases[mapped] = 0;
      } else {
        splashDeadline = 0L;
      }
    }
  }

  /**
   * Empty: holding is handled by the repeat flag in actionTable, not by repeat events.
   */
  protected void keyRepeated( int key ) { }

  protected void keyReleased( int keyCode ) {
    if ( keyCode < 0 ) {
      keyCode *= -1;
    }

    // Only a pending release is recorded; refreshKeyStates applies it after first reporting a
    // press, so a press and release within one frame still count once.
    switch ( keyCode ) {
      case 1: keyReleases[ 0 ] = 10; break;
      case 2: keyReleases[ 1 ] = 10; break;
      case 5: keyReleases[ 2 ] = 10; break;
      case 6: keyReleases[ 3 ] = 10; break;
      case 20: keyReleases[ 4 ] = 10; break;
      case 21: keyReleases[ 18 ] = 10; break;
      case 22: keyReleases[ 17 ] = 10; break;
      case 35 /* '#' */: keyReleases[ 15 ] = 10; break;
      case 42 /* '*' */: keyReleases[ 16 ] = 10; break;

      case 48 /* '0' */: keyReleases[ 5 ] = 10; break;
      case 49 /* '1' */: keyReleases[ 6 ] = 10; break;
      case 50 /* '2' */: keyReleases[ 7 ] = 10; break;
      case 51 /* '3' */: keyReleases[ 8 ] = 10; break;
      case 52 /* '4' */: keyReleases[ 9 ] = 10; break;
      case 53 /* '5' */: keyReleases[ 10 ] = 10; break;
      case 54 /* '6' */: keyReleases[ 11 ] = 10; break;
      case 55 /* '7' */: keyReleases[ 12 ] = 10; break;
      case 56 /* '8' */: keyReleases[ 13 ] = 10; break;
      case 57 /* '9' */: keyReleases[ 14 ] = 10; break;
      default: break;
    }
  }

  static void resetKeyReleases() {
    // Marks every slot for release, so the next refreshKeyStates reports all keys released.
    for ( int k = 0; k < 22; k++ ) {
      keyReleases[k] = 10;
    }
  }

  // key states: 20 just pressed, 30 held, 10 released; action states: 5 pressed, 10 held
  static void refreshKeyStates() {
    // Per row, a just-pressed key of the row wins over a held one; with neither, the action is
    // idle.
    for ( int action = 0; action < actionCount; action++ ) {
      byte[] row = actionTable[action];

      int index = findAction( row[0] );
      int len = row.length;

      boolean held = false;
      boolean pressed = false;

      for ( int key = 2; key < len; key++ ) {
        byte code = row[key];

        if ( keyStates[code] == 20 ) {
          pressed = true;
        } else if ( keyStates[code] == 30 ) {
          held = true;
        }
      }

      if ( pressed ) {
        actionStates[index] = 5;
      } else if ( held ) {
        actionStates[index] = 10;
      } else {
        actionStates[index] = 0;
      }
    }

    // Aging runs after the actions are read: just pressed becomes held, and a pending release (10
    // or 40) turns the key to released.
    for ( int key = 0; key < 22; key++ ) {
      if ( keyStates[key] == 20 ) {
        keyStates[key] = 30;
      }

      if ( keyReleases[key] == 10 || keyReleases[key] == 40 ) {
        keyStates[key] = 10;
        keyReleases[key] = 0;
      }
    }
  }

  static int findAction( int actionId ) {
    // Searches from the last row and returns -1 for an unknown id, which callers must check.
    int result = -1;

    for ( int index = actionCount - 1; index >= 0; index-- ) {
      if ( actionId == actionTable[index][0] ) {
        result = index;
        break;
      }
    }

    return result;
  }

  static boolean isActionPressed( int actionId ) {
    // A fresh press always counts. A held key counts only for rows whose repeat flag is 15, so
    // movement repeats each frame while menu actions fire once.
    boolean pressed = false;

    int index = findAction( actionId );

    if ( index >= 0 ) {
      pressed = actionStates[index] == 5;

      if ( !pressed ) {
        byte[] row = actionTable[index];

        if ( actionStates[index] == 10 ) {
          pressed = row[1] == 15;
        }
      }
    }

    return pressed;
  }

  static void clearActionStates() {
    // Leaves key states alone, so a still-held key reports held again on the next refresh.
    int len = actionStates.length;

    for ( int k = 0; k < len; k++ ) {
      actionStates[k] = 0;
    }
  }

  public static String describeActions( int action ) {
    // Builds a comma-separated list of key names for one action from text entries 91 to 109; an
    // unknown id gives an empty string.
    String actionString = null;

    int index = actionTable.length;

    while ( --index >= 0 ) {
      byte[] item = actionTable[index];

      if ( item[0] != action ) {
        continue;
      }

      for ( int k = 2; k < item.length; k++ ) {
        int string = -1;

        // Slots 17 and 21 share one name, as do 18 and 20; unmapped slots are left out.
        switch ( item[k] ) {
          case 0: string = 95; break;
          case 1: string = 93; break;
          case 2: string = 94; break;
          case 3: string = 92; break;
          case 4: string = 91; break;
          case 5: string = 96; break;
          case 6: string = 97; break;
          case 7: string = 98; break;
          case 8: string = 99; break;
          case 9: string = 100; break;
          case 10: string = 101; break;
          case 11: string = 102; break;
          case 12: string = 103; break;
          case 13: string = 104; break;
          case 14: string = 105; break;
          case 15: string = 106; break;
          case 16: string = 107; break;
          case 17:
          case 21: string = 109; break;
          case 18:
          case 20: string = 108; break;
          default: break;
        }

        if ( string != -1 ) {
          actionString = ( actionString == null ? "" : actionString + ", " ) +
                         Throttle.getText( string );
        }
      }

      break;
    }

    if ( actionString == null ) {
      actionString = "";
    }

    return actionString;
  }

  // Interaction methods

  public void setItemVisible( int itemIndex, boolean visible ) {
    // Hidden items are skipped by both drawing methods.
    if ( visible ) {
      itemData[itemIndex * 10 + 5] = 1;
    } else {
      itemData[itemIndex * 10 + 5] = 0;
    }
  }

  public void setItemBounds( int itemIndex, int x, int y, int w, int h ) {
    // Bounds go in entries 6 to 9 and are separate from the drawing box in 0 to 3.
    itemData[itemIndex * 10 + 6] = ( short ) x;
    itemData[itemIndex * 10 + 7] = ( short ) y;
    itemData[itemIndex * 10 + 8] = ( short ) w;
    itemData[itemIndex * 10 + 9] = ( short ) h;
  }

  public void setItemData( int itemIndex, int x, int y, int w, int h,
                           int style ) {
    // The style bits are read by the drawing methods: 1 left, 2 right, 4 centred, 8 vertical
    // centring, 0x10 scrolling, 0x20 wrapping, 0x40 clamped scrolling.
    itemData[itemIndex * 10 + 0] = ( short ) x;
    itemData[itemIndex * 10 + 1] = ( short ) y;
    itemData[itemIndex * 10 + 2] = ( short ) w;
    itemData[itemIndex * 10 + 3] = ( short ) h;

    itemData[itemIndex * 10 + 4] = ( short ) style;

    // Setting the data also makes the item visible.
    setItemVisible( itemIndex, true );
  }

  public void setTextOffset( int itemIndex, int x, int y ) {
    // One nonzero step chooses the direction: a horizontal step scrolls sideways, otherwise
    // vertically. The running offset restarts at 0.
    textOffsets[itemIndex * 3 + 0] = ( short ) x;
    textOffsets[itemIndex * 3 + 1] = ( short ) y;
    textOffsets[itemIndex * 3 + 2] = 0;
  }

  public void drawItemText( String string, int itemIndex, int fontIndex,
                            Graphics graphics, int style, int fg, int bg ) {
    if ( itemData[itemIndex * 10 + 5] == 1 ) {
      String[] lines;

      // With wrapping, Throttle.splitText breaks the text to the item width; without it, the
      // shared one-line buffer is used.
      if ( ( itemData[itemIndex * 10 + 4] & 0x20 ) == 0x20 ) {
        lines = Throttle.splitText( string, fonts[fontIndex], itemData[itemIndex * 10 + 2], 0 );
      } else {
        lines = textLines;
        lines[0] = string;
      }

      drawItemLines( lines, itemIndex, fontIndex, graphics, style, fg, bg );
    }
  }

  public void drawItemLines( String[] lines, int itemIndex, int fontIndex,
                             Graphics graphics, int style, int fg, int bg ) {
    // Draws each line aligned in the item box and moves the scroll offset by one step per call
    // while the text overflows.
    if ( itemData[itemIndex * 10 + 5] == 1 ) {
      short itemStyle = itemData[itemIndex * 10 + 4];

      short ix = itemData[itemIndex * 10 + 0];
      int iy = itemData[itemIndex * 10 + 1];
      short iw = itemData[itemIndex * 10 + 2],
            ih = itemData[itemIndex * 10 + 3];

      int ofy = Throttle.fontHeight( fontIndex );

      // Vertical centring assumes one line: the first line sits half the spare height down.
      if ( ( itemStyle & 0x0008 ) == 0x0008 ) {
        iy += ( ih - ofy ) / 2;
      }

      int eh = lines.length * ofy;
      int ew = fonts[fontIndex].stringWidth( lines[0] );

      // Only the first line's width (ew) decides horizontal overflow; each line is still aligned
      // by its own width.
      boolean textLeft = ( itemStyle & 0x0001 ) == 0x0001,
              textRight = ( itemStyle & 0x0002 ) == 0x0002,
              textCentered = ( itemStyle & 0x0004 ) == 0x0004,
              scrolling = ( itemStyle & 0x0010 ) == 0x0010,
              clamped = ( itemStyle & 0x0040 ) == 0x0040;

      int ox1 = 0;

      boolean dox = textOffsets[itemIndex * 3 + 0] != 0;

      int maxWidth = 0;

      short dxo = textOffsets[itemIndex * 3 + 0],
            dyo = textOffsets[itemIndex * 3 + 1];

      boolean over = false;

      int tox2 = -1;

      if ( !clamped ) {
        if ( scrolling ) {
          // Horizontal loop: once the text has moved ew - iw + 20 px, a second copy follows ew +
          // 20 px behind it. With iw 100, ew 150 and step -2, the copy appears after 35 calls and
          // the offset resets at -170, when the copy reaches the left edge.
          int diff = ew - iw + 20;

          int dx = textOffsets[itemIndex * 3 + 2];
          if ( dx < 0 ) {
            dx = -dx;
          }

          if ( ew > iw ) {
            over = true;

            if ( dx >= diff ) {
              tox2 = ew + 20;
            }
          } else if ( dyo == 0 ) {
            textOffsets[itemIndex * 3 + 2] = 0;
          }

          // Vertical loop: when the whole text height has scrolled past, the offset jumps to the
          // box height so the text re-enters from below. With ih 30, eh 45 and step -1, the offset
          // goes 0 to -45 and then restarts at 30.
          if ( eh > ih ) {
            over = true;

            if ( eh <= dx ) {
              textOffsets[itemIndex * 3 + 2] = ( short ) ih;
            }
          } else if ( dxo == 0 ) {
            textOffsets[itemIndex * 3 + 2] = 0;
          }
        }
      } else if ( scrolling ) {
        if ( ew > iw ) {
          over = true;
        } else if ( dyo == 0 ) {
          textOffsets[itemIndex * 3 + 2] = 0;
        }

        if ( eh > ih ) {
          over = true;
        } else if ( dxo == 0 ) {
          textOffsets[itemIndex * 3 + 2] = 0;
        }
      }

      // Clamped mode keeps the offset between ih - eh and 0 and records which end it hit. This
      // method never advances the offset in that mode.
      if ( clamped && over ) {
        short oldY = textOffsets[itemIndex * 3 + 2];
        int nearEnd = ih - eh;

        textFlags[itemIndex] = 0;

        if ( oldY < nearEnd ) {
          textOffsets[itemIndex * 3 + 2] = ( short ) nearEnd;
          textFlags[itemIndex] = 1;
        }

        if ( oldY > 0 ) {
          textOffsets[itemIndex * 3 + 2] = 0;
          textFlags[itemIndex] = 2;
        }
      }

      for ( int idx = 0; idx < lines.length; idx++ ) {
        int ew2 = fonts[fontIndex].stringWidth( lines[idx] );

        if ( ew2 > maxWidth ) {
          maxWidth = ew2;
        }

        if ( textLeft ) {
          ox1 = ix;
        } else if ( textRight ) {
          ox1 = ix + ( iw - ew2 );
        } else if ( textCentered ) {
          ox1 = ix + ( iw - ew2 >> 1 );

          if ( ox1 < itemData[itemIndex * 10 + 0] ) {
            ox1 = itemData[itemIndex * 10 + 0];
          }
        }

        int oy1 = iy;

        if ( dox ) {
          dxo = textOffsets[itemIndex * 3 + 0];

          if ( dxo != 0 ) {
            ox1 += textOffsets[itemIndex * 3 + 2];

            // Only text wider than the box, once its copy is showing, resets the offset; this
            // finishes the loop described above.
            if ( ew2 > iw && ox1 + tox2 <= itemData[itemIndex * 10 + 0] && tox2 != -1 ) {
              textOffsets[itemIndex * 3 + 2] = 0;
            }
          }
        } else {
          oy1 += textOffsets[itemIndex * 3 + 2];
        }

        Throttle.drawText( graphics, ox1, oy1 + idx * ofy, lines[idx],
                           fontIndex, 0, style, fg, bg );

        // second copy for seamless horizontal wrap-around
        if ( tox2 > 0 ) {
          Throttle.drawText( graphics, ox1 + tox2, oy1 + idx * ofy, lines[idx],
                             fontIndex, 0, style, fg, bg );
        }
      }

      // In free scrolling the step is added after drawing, so the next call draws one step
      // further.
      if ( over ) {
        if ( !clamped ) {
          if ( dxo != 0 ) {
            textOffsets[itemIndex * 3 + 2] += dxo;
          } else {
            textOffsets[itemIndex * 3 + 2] += dyo;
          }
        }
      }
    }
  }

  public static int triggerAction( int area ) {
    // Starts animations and sound together; used for the demo and for correct presses.
    return activateAction( area, true );
  }

  // returns the number of frames of the animation started for the given area
  public static int activateAction( int area, boolean immediate ) {
    // activeIndex stays 0 when immediate is false or the area is not 0 to 5, and then the frame
    // count comes from animation 0.
    int activeIndex = 0;

    // Each area animates its own pad entity (14 to 19 plus 20 to 25 in phase 0, 26 to 31 in phase
    // 1) and sets poses on 10 to 13. Areas 0 to 2 pose one side, 3 to 5 the other.
    if ( phase == 0 ) {
      switch ( area ) {
        case 0: {
          if ( immediate ) {
            Throttle.setAnimation( entities[14], 64 );
            Throttle.setAnimation( entities[20], 58 );
            Throttle.setAnimation( entities[10], 24 );
            activeIndex = 41;
            Throttle.setAnimation( entities[11], 41 );
            Throttle.setAnimation( entities[12], 40 );
            Throttle.setAnimation( entities[13], 57 );
          }

          // The sound plays even when immediate is false, so cues in state 35 are heard as well as
          // drawn.
          if ( !Throttle.isSoundBusy( 0 ) ) { Throttle.playSound( 8 ); }
        } break;

        case 1: {
          if ( immediate ) {
            Throttle.setAnimation( entities[15], 65 );
            Throttle.setAnimation( entities[21], 59 );
            Throttle.setAnimation( entities[10], 25 );
            activeIndex = 42;
            Throttle.setAnimation( entities[11], 42 );
            Throttle.setAnimation( entities[12], 40 );
            Throttle.setAnimation( entities[13], 57 );
          }

          if ( !Throttle.isSoundBusy( 0 ) ) { Throttle.playSound( 9 ); }
        } break;

        case 2: {
          if ( immediate ) {
            Throttle.setAnimation( entities[16], 66 );
            Throttle.setAnimation( entities[22], 60 );
            Throttle.setAnimation( entities[10], 26 );
            activeIndex = 43;
            Throttle.setAnimation( entities[11], 43 );
            Throttle.setAnimation( entities[12], 27 );
            Throttle.setAnimation( entities[13], 44 );
          }

          if ( !Throttle.isSoundBusy( 0 ) ) { Throttle.playSound( 10 ); }
        } break;

        case 3: {
          if ( immediate ) {
            Throttle.setAnimation( entities[17], 67 );
            Throttle.setAnimation( entities[23], 61 );
            Throttle.setAnimation( entities[12], 28 );
            activeIndex = 45;
            Throttle.setAnimation( entities[13], 45 );
            Throttle.setAnimation( entities[10], 39 );
            Throttle.setAnimation( entities[11], 56 );
          }

          if ( !Throttle.isSoundBusy( 0 ) ) { Throttle.playSound( 11 ); }
        } break;

        case 4: {
          if ( immediate ) {
            Throttle.setAnimation( entities[18], 68 );
            Throttle.setAnimation( entities[24], 62 );
            Throttle.setAnimation( entities[12], 29 );
            activeIndex = 46;
            Throttle.setAnimation( entities[13], 46 );
            Throttle.setAnimation( entities[10], 39 );
            Throttle.setAnimation( entities[11], 56 );
          }

          if ( !Throttle.isSoundBusy( 0 ) ) { Throttle.playSound( 12 ); }
        } break;

        case 5: {
          if ( immediate ) {
            Throttle.setAnimation( entities[19], 69 );
            Throttle.setAnimation( entities[25], 63 );
            Throttle.setAnimation( entities[12], 30 );
            activeIndex = 47;
            Throttle.setAnimation( entities[13], 47 );
            Throttle.setAnimation( entities[10], 39 );
            Throttle.setAnimation( entities[11], 56 );
          }

          if ( !Throttle.isSoundBusy( 0 ) ) { Throttle.playSound( 13 ); }
        } break;

        default:
          break;
      }
    } else {
      switch ( area ) {
        case 0: {
          if ( immediate ) {
            Throttle.setAnimation( entities[26], 70 );
            Throttle.setAnimation( entities[10], 31 );
            activeIndex = 48;
            Throttle.setAnimation( entities[11], 48 );
            Throttle.setAnimation( entities[12], 40 );
            Throttle.setAnimation( entities[13], 57 );
          }

          if ( !Throttle.isSoundBusy( 0 ) ) { Throttle.playSound( 14 ); }
        } break;

        case 1: {
          if ( immediate ) {
            Throttle.setAnimation( entities[27], 71 );
            Throttle.setAnimation( entities[10], 32 );
            activeIndex = 49;
            Throttle.setAnimation( entities[11], 49 );
            Throttle.setAnimation( entities[12], 40 );
            Throttle.setAnimation( entities[13], 57 );
          }

          if ( !Throttle.isSoundBusy( 0 ) ) { Throttle.playSound( 15 ); }
        } break;

        case 2: {
          if ( immediate ) {
            Throttle.setAnimation( entities[28], 72 );
            Throttle.setAnimation( entities[10], 33 );
            activeIndex = 50;
            Throttle.setAnimation( entities[11], 50 );
            Throttle.setAnimation( entities[12], 40 );
            Throttle.setAnimation( entities[13], 57 );
          }

          if ( !Throttle.isSoundBusy( 0 ) ) { Throttle.playSound( 16 ); }
        } break;

        case 3: {
          if ( immediate ) {
            Throttle.setAnimation( entities[29], 73 );
            Throttle.setAnimation( entities[12], 34 );
            activeIndex = 51;
            Throttle.setAnimation( entities[13], 51 );
            Throttle.setAnimation( entities[10], 39 );
            Throttle.setAnimation( entities[11], 56 );
          }

          if ( !Throttle.isSoundBusy( 0 ) ) { Throttle.playSound( 17 ); }
        } break;

        case 4: {
          if ( immediate ) {
            Throttle.setAnimation( entities[30], 74 );
            Throttle.setAnimation( entities[12], 35 );
            activeIndex = 52;
            Throttle.setAnimation( entities[13], 52 );
            Throttle.setAnimation( entities[10], 39 );
            Throttle.setAnimation( entities[11], 56 );
          }

          if ( !Throttle.isSoundBusy( 0 ) ) { Throttle.playSound( 18 ); }
        } break;

        case 5: {
          if ( immediate ) {
            Throttle.setAnimation( entities[31], 75 );
            Throttle.setAnimation( entities[12], 36 );
            activeIndex = 53;
            Throttle.setAnimation( entities[13], 53 );
            Throttle.setAnimation( entities[10], 39 );
            Throttle.setAnimation( entities[11], 56 );
          }

          if ( !Throttle.isSoundBusy( 0 ) ) { Throttle.playSound( 19 ); }
        } break;

        default:
          break;
      }
    }

    // Two entries of each animation array are not frames; for example, an array of length 8 gives
    // 6.
    return Throttle.animations[ activeIndex ].length - 2;
  }

  public void showMessage( String msg ) {
    // The ticker restarts 50 px from the left, and its width is measured with font 1 so the update
    // states know when it has fully left.
    message = msg;
    messageX = 50;
    messageWidth = fonts[1].charsWidth( message.toCharArray(), 0, message.length() );
  }

  // Construction, painting, input, game loop and loading

  public PageStore( Throttle canvas ) {
    // The canvas takes the whole screen before the size is read, so screenWidth and screenHeight
    // exclude no title or command area.
    setFullScreenMode( true );

    screenWidth = getWidth();
    screenHeight = getHeight();
  }

  public void paint( Graphics graphics ) {
    // Painting is delegated so render can also be driven directly.
    render( graphics );
  }

  void handleInput() {
    // While paused: action 90 resumes, and action 85 leaves to screen 14 after state 9 or from an
    // open menu. Digit keys feed keyHistory.
    if ( paused ) {
      int action = -1;

      if ( isActionPressed( 90 ) ) {
        resetInput();
      } else if ( isActionPressed( 85 ) &&
                  ( state > 9 || Throttle.menuActive && Throttle.menuId != -1 ) ) {
        // From menus 16, 17, 19, 20 and 24 the menu id, selection and scroll are pushed so they
        // can be restored. Other menus block leaving, and with no menu the stack is emptied.
        boolean canLeave = true;

        if ( Throttle.menuActive && Throttle.menuId != -1 ) {
          switch ( Throttle.menuId ) {
            case 16:
            case 17:
            case 19:
            case 20:
            case 24: {
              Throttle.menuStack.push( new Integer( Throttle.menuId ) );
              Throttle.menuStack.push( new Integer( Throttle.menuSelection ) );
              Throttle.menuStack.push( new Integer( Throttle.menuScroll ) );

              canLeave = true;
            } break;

            default: {
              canLeave = false;
            } break;
          }
        } else {
          Throttle.menuStack.removeAllElements();
        }

        if ( canLeave ) {
          paused = false;

          resetInput();

          Throttle.queueScreen( 14 );
          Throttle.switchScreen();
        }
      } else if ( keyStates[16] == 20 ) {
        // '*' counts as digit 0 and keys '1' to '9' as 1 to 9, read straight from keyStates so
        // only fresh presses count.
        action = 0;
      } else if ( keyStates[6] == 20 ) {
        action = 1;
      } else if ( keyStates[7] == 20 ) {
        action = 2;
      } else if ( keyStates[8] == 20 ) {
        action = 3;
      } else if ( keyStates[9] == 20 ) {
        action = 4;
      } else if ( keyStates[10] == 20 ) {
        action = 5;
      } else if ( keyStates[11] == 20 ) {
        action = 6;
      } else if ( keyStates[12] == 20 ) {
        action = 7;
      } else if ( keyStates[13] == 20 ) {
        action = 8;
      } else if ( keyStates[14] == 20 ) {
        action = 9;
      }

      if ( action > -1 ) {
        keyHistory <<= 4;
        // Each digit takes one nibble; the whole history is compared with fixed sequences.
        keyHistory |= action;

        if ( keyHistory == 8803877L ) {
          Throttle.settings[1] = 124;
        } else if ( keyHistory == 4475206L ) {
          if ( Throttle.gameMode == 0 ) {
            resetInput();

            Throttle.runCommand( 43, stage );

            Throttle.runCommand( 42, 0 );
          }
        } else if ( ( keyHistory & 0x7ffffff000ffffffL ) == 38689073153671L ) {
          // This pattern fixes every nibble except bits 24 to 35, which are read as a three-digit
          // number from 1 to 999 and added to the score.
          int amount = ( int ) ( ( keyHistory >> 32 & 0xfL ) * 100L
                               + ( keyHistory >> 28 & 0xfL ) * 10L
                               + ( keyHistory >> 24 & 0xfL ) * 1L );

          if ( amount > 0 && amount <= 999 ) {
            score += amount;

            resetInput();
          }
        } else if ( state == 69 &&
                    ( keyHistory & 0x7ffffff00000ffffL ) == 39994735473779L ) {
          // In state 69 this pattern leaves five digits free: three give power in percent (1 to
          // 100, scaled to 1000) and two give an angle from 1 to 89. The shot then fires at once.
          int ppow = ( int ) ( ( keyHistory >> 32 & 0xfL ) * 100L
                             + ( keyHistory >> 28 & 0xfL ) * 10L
                             + ( keyHistory >> 24 & 0xfL ) * 1L );

          int agl = ( int ) ( ( keyHistory >> 20 & 0xfL ) * 10L
                            + ( keyHistory >> 16 & 0xfL ) * 1L );

          if ( ppow > 0 && ppow <= 100 && agl > 0 && agl < 90 ) {
            power = ppow * 1000 / 100;
            angle = agl;

            changeState( 72 );

            resetInput();
          }
        }
      }
    } else if ( Throttle.popupTimer > 0 && Throttle.popupState > 0 ) {
      // While a popup is timing, action 90 pauses, and action 99 cuts the popup to its last 100 ms
      // and clears the actions.
      if ( isActionPressed( 90 ) ) {
        pauseGame();
      } else if ( isActionPressed( 99 ) ) {
        if ( Throttle.popupTimer > 0 ) {
          Throttle.popupTimer = 100;
          Throttle.popupState = 1;
        }

        resetKeyReleases();
        clearActionStates();
      }
    } else if ( isActionPressed( 90 ) ) {
      pauseGame();
    } else if ( Throttle.menuActive && Throttle.menuId != -1 ) {
      // Menu handling: actions 55 and 56 move, 80 and 65 select (or run an attached target
      // command), 85 goes back. In menus 13 and 23, actions 57 and 58 step gameIndex, with menu 23
      // used for wrapping.
      if ( isActionPressed( 56 ) ) {
        Throttle.menuDown();
      }

      if ( isActionPressed( 55 ) ) {
        Throttle.menuUp();
      }

      if ( isActionPressed( 80 ) ) {
        if ( Throttle.optionTarget >= 0 ) {
          if ( Throttle.menuId != 13 && Throttle.menuId != 23 ) {
            Throttle.runCommand( Throttle.optionTarget, 0 );
          } else {
            Throttle.runCommand( 14, 0 );
          }
        } else {
          Throttle.menuSelect();
        }
      }

      if ( isActionPressed( 65 ) ) {
        if ( Throttle.selectTarget >= 0 ) {
          Throttle.runCommand( Throttle.selectTarget, 0 );
        } else if ( Throttle.menuId != 13 && Throttle.menuId != 23 ) {
          Throttle.menuSelect();
        } else {
          Throttle.runCommand( 14, 0 );
        }
      }

      if ( isActionPressed( 85 ) ) {
        if ( Throttle.backTarget >= 0 ) {
          Throttle.runCommand( Throttle.backTarget, 0 );
        } else {
          Throttle.menuBack();
        }
      }

      if ( isActionPressed( 57 ) ) {
        if ( Throttle.menuId == 13 ) {
          // Stepping past either end switches to menu 23 only when wrapping is enabled.
          if ( --Throttle.gameIndex < 0 && Throttle.wrapGames != 0 ) {
            Throttle.queueScreen( 23 );
          } else {
            Throttle.runCommand( 1797, 0 );
          }
        } else if ( Throttle.menuId == 23 ) {
          Throttle.gameIndex = Throttle.gameCount - 1;

          Throttle.runCommand( 1797, 0 );
        }
      }

      if ( isActionPressed( 58 ) ) {
        if ( Throttle.menuId == 13 ) {
          if ( ++Throttle.gameIndex >= Throttle.gameCount && Throttle.wrapGames != 0 ) {
            Throttle.queueScreen( 23 );
          } else {
            Throttle.runCommand( 1797, 0 );
          }
        } else if ( Throttle.menuId == 23 ) {
          Throttle.gameIndex = 0;

          Throttle.runCommand( 1797, 0 );
        }
      }
    } else if ( isActionPressed( 85 ) && state > 9 ) {
      // Outside menus, action 85 after state 9 leaves the game for screen 14.
      paused = false;

      Throttle.menuStack.removeAllElements();

      Throttle.queueScreen( 14 );
      Throttle.switchScreen();
    } else {
      // Action 99 on the intro screen skips its timeout.
      if ( isActionPressed( 99 ) ) {
        switch ( state ) {
          case 5: {
            clearActionStates();

            splashDeadline = 0L;
          } break;

          default:
            break;
        }
      }

      switch ( state ) {
        case 17: {
          // The target cursor moves 3 px per frame while a direction is held (a repeating action);
          // action 35 throws.
          if ( isActionPressed( 15 ) ) {
            entities[13][2] -= 3;
          }

          if ( isActionPressed( 25 ) ) {
            entities[13][1] -= 3;
          }

          if ( isActionPressed( 30 ) ) {
            entities[13][1] += 3;
          }

          if ( isActionPressed( 20 ) ) {
            entities[13][2] += 3;
          }

          if ( isActionPressed( 35 ) ) {
            changeState( 18 );
          }
        } break;

        case 21: {
          // The aim is read every frame, so the band held when the flight ends is the one compared
          // with hitZone.
          if ( isActionPressed( 25 ) ) {
            entities[9][5] = 30;

            Throttle.setAnimation( entities[8], 12 );
            Throttle.setAnimation( entities[10], 16 );
            Throttle.setAnimation( entities[11], 17 );

            aimIndex = 0;
          } else if ( isActionPressed( 30 ) ) {
            entities[9][5] = 32;

            Throttle.setAnimation( entities[8], 14 );
            Throttle.setAnimation( entities[10], 20 );
            Throttle.setAnimation( entities[11], 21 );

            aimIndex = 2;
          } else {
            entities[9][5] = 31;

            Throttle.setAnimation( entities[8], 13 );
            Throttle.setAnimation( entities[10], 18 );
            Throttle.setAnimation( entities[11], 19 );

            aimIndex = 1;
          }
        } break;

        case 36: {
          int action = -1;

          // Input waits until a correct press's animation has finished.
          if ( timer > 0 ) {
            break;
          }

          // Keys '1' to '6' map to areas 0 to 5; each must be a fresh press.
          if ( keyStates[6] == 20 ) {
            action = 0;
          } else if ( keyStates[7] == 20 ) {
            action = 1;
          } else if ( keyStates[8] == 20 ) {
            action = 2;
          } else if ( keyStates[9] == 20 ) {
            action = 3;
          } else if ( keyStates[10] == 20 ) {
            action = 4;
          } else if ( keyStates[11] == 20 ) {
            action = 5;
          }

          if ( action > -1 ) {
            // A match animates the pad and sets the frame count that state 36 waits out before the
            // next element.
            if ( action == sequence[sequenceIndex] ) {
              dirtyFlags |= 2;

              timer = timerMax = triggerAction( action ) - 1;
              break;
            }

            // A wrong key costs a life and moves to state 38.
            hits++;

            changeState( 38 );
          }
        } break;

        case 49: {
          int tilt = playerState[13];
          int speed = playerState[14];

          // Maximum tilt scales with speed, at one fifth of it: 1000 at full speed, 500 at 2500.
          int maxTilt = speed * 1000 / 5000;

          // A jump needs animation 81 (set in the middle of a set 72 zone) and speed over 2500. It
          // starts with lift 7 at height 1.
          if ( isActionPressed( 35 ) && playerState[3] == 81 && speed > 2500 ) {
            playerState[15] = 7;
            playerState[9] = 1;

            Throttle.setAnimation( playerState, 82 );

            changeState( 53 );
          }

          // Action 15 brakes 200 per frame against the automatic 20 per frame recovery.
          if ( isActionPressed( 15 ) ) {
            if ( speed > 100 ) {
              speed -= 200;
            }
          } else if ( isActionPressed( 20 ) && playerState[16] <= 0 && speed < 5000 ) {
            // A boost adds 1000 up to 5000 and needs the cooldown at zero. It adds 1000 ms of
            // cooldown, so boosts come at most every 10 frames.
            if ( ( speed += 1000 ) > 5000 ) {
              speed = 5000;
            }

            if ( playerEffect[3] != 94 ) {
              playerEffect[5] = 66;
              Throttle.setAnimation( playerEffect, 94 );
            }

            Throttle.setAnimation( playerState, 83 );
            playerState[16] += 1000;
          }

          // Steering opposite to the current lean first cancels an extra 100, so turning back is
          // twice as fast. With no steering, tilt eases to 0 by 100 per frame.
          if ( isActionPressed( 25 ) ) {
            if ( tilt > 0 ) {
              tilt -= 100;
            }

            tilt -= 100;

            if ( tilt <= -maxTilt ) {
              tilt = -maxTilt;
            }
          } else if ( isActionPressed( 30 ) ) {
            if ( tilt < 0 ) {
              tilt += 100;
            }

            tilt += 100;

            if ( tilt >= maxTilt ) {
              tilt = maxTilt;
            }
          } else if ( tilt < 0 ) {
            tilt += 100;
            if ( tilt > 0 ) tilt = 0;
          } else if ( tilt > 0 ) {
            tilt -= 100;
            if ( tilt < 0 ) tilt = 0;
          }

          if ( tilt != 0 ) {
            // Leaning costs speed: tilt 1000 loses 100 per frame, five times the recovery rate.
            speed -= ( tilt < 0 ? -tilt : tilt ) * 100 / 1000;
          }

          playerState[13] = tilt;
          playerState[14] = speed;
        } break;

        case 52: {
          if ( isActionPressed( 20 ) ) {
            // Restarting after a crash gives the player a 1000 ms lead before the boss moves.
            bossState[0] = 1000;

            changeState( 49 );
          }
        } break;

        case 53: {
          // One trick per jump while lift remains. Action 15 halves speed for 250, and 25 or 30
          // give 100; each resets lift to half its animation's frame count. Action 20 only sets
          // speed to 7500.
          if ( playerState[15] > 0 ) {
            int bonus = 0;

            if ( isActionPressed( 15 ) ) {
              Throttle.setAnimation( playerState, 86 );
              playerState[14] /= 2;
              playerState[15] = Throttle.animations[86].length - 2 >> 1;

              changeState( 54 );
              bonus = 250;
            } else if ( isActionPressed( 25 ) ) {
              Throttle.setAnimation( playerState, 88 );
              playerState[15] = Throttle.animations[88].length - 2 >> 1;

              changeState( 54 );
              bonus = 100;
            } else if ( isActionPressed( 30 ) ) {
              Throttle.setAnimation( playerState, 87 );
              playerState[15] = Throttle.animations[87].length - 2 >> 1;

              changeState( 54 );
              bonus = 100;
            } else if ( isActionPressed( 20 ) ) {
              playerState[14] = 7500;

              changeState( 54 );
            }

            if ( bonus > 0 ) {
              // The bonus appears as rising text above the player, one third down the screen.
              floatText = "+" + Integer.toString( bonus );
              floatX = playerState[1] >> 4;
              floatY = screenHeight / 3 - Throttle.resourceInfo[585];
              floatAlpha = 3000;
            }
          }
        } break;

        case 57: {
          if ( !isActionPressed( 99 ) && message != null ) {
            break;
          }

          Throttle.runCommand( 60, 0 );
        } break;

        case 69: {
          // Each press moves the angle 7 steps, kept within -15 to 75; action 35 throws.
          if ( isActionPressed( 15 ) && ( angle -= 7 ) < -15 ) {
            angle = -15;
          }

          if ( isActionPressed( 20 ) && ( angle += 7 ) > 75 ) {
            angle = 75;
          }

          if ( isActionPressed( 35 ) ) {
            Throttle.setAnimation( entities[0], 98 );

            Throttle.setAnimation( entities[1], -1 );

            changeState( 70 );
          }
        } break;

        case 73:
        case 75: {
          // In 75 the player must press action 99. In 73 the press is not needed once the message
          // has scrolled away.
          if ( !isActionPressed( 99 ) && ( state != 73 || message != null ) ) {
            break;
          }

          // A shot that hit the obstacle goes from the score screen to the result text.
          if ( state == 75 && entities[3][0] != 0 ) {
            changeState( 73 );
            break;
          }

          if ( Throttle.gameMode == 0 ) {
            // In mode 0 a shot that reached the end completes the stage. Three used shots end the
            // game. Otherwise another attempt starts at state 67.
            if ( state == 75 && entities[3][0] == 0 ) {
              Throttle.runCommand( 43, stage );

              changeState( 76 );
              break;
            }

            if ( hits >= 3 ) {
              if ( !Throttle.isSoundBusy( 0 ) ) {
                Throttle.playSound( 7 );
              }

              Throttle.queueScreen( 18 );
              Throttle.switchScreen();
              break;
            }

            changeState( 67 );
            break;
          }

          if ( hits >= 3 ) {
            Throttle.queueScreen( 18 );
            Throttle.switchScreen();
            break;
          }

          changeState( 67 );
        } break;

        case 76: {
          if ( !isActionPressed( 99 ) && message != null ) {
            break;
          }

          Throttle.runCommand( 60, 0 );
        } break;

        default:
          break;
      }
    }

    refreshKeyStates();
  }

  public void hideNotify() {
    // Losing the screen pauses the game.
    pauseGame();
  }

  public void showNotify() {
    // Coming back requests a full repaint, since the display contents may have been replaced.
    dirtyFlags = Integer.MAX_VALUE;
  }

  public void resetInput() {
    // Unpauses and repaints everything, and runs the same release-clear-refresh sequence used on
    // state entry so no key carries over.
    paused = false;

    dirtyFlags = Integer.MAX_VALUE;

    resetKeyReleases();
    clearActionStates();
    refreshKeyStates();
  }

  public void pauseGame() {
    dirtyFlags = Integer.MAX_VALUE;

    paused = true;

    // Typed digits start fresh for each pause.
    keyHistory = 0L;

    // The sound is paused only when channel 1 does not report busy.
    if ( !Throttle.isSoundBusy( 1 ) ) {
      Throttle.pauseSound();
    }
  }

  public void run() {
    while ( running ) {
      // Input is read first, then the state advances, unless paused or an open menu lacks
      // menuFlags bit 1.
      handleInput();

      if ( ( !Throttle.menuActive || Throttle.menuId == -1 || ( Throttle.menuFlags & 1 ) != 0 ) &&
           !paused ) {
        updateState();
      }

      try {
        // serviceRepaints makes the paint finish within this pass, so drawing never overlaps the
        // next update.
        repaint();
        serviceRepaints();
      } catch ( Exception e ) {
      }

      // Each pass is padded to 100 ms: a pass that took 30 ms sleeps 70. Slower passes do not
      // sleep, and the game runs slower.
      long time = System.currentTimeMillis() - lastFrameTime;

      if ( time < 100L ) {
        try {
          Thread.sleep( 100L - time );
        } catch ( Exception e ) {
        }
      }

      lastFrameTime = System.currentTimeMillis();
    }

    // After the loop ends, pressed actions are aged to held.
    for ( int action = 0; action < actionCount; action++ ) {
      int index = findAction( actionTable[action][0] );

      if ( actionStates[index] == 5 ) {
        actionStates[index] = 10;
      }
    }
  }

  public void sizeChanged( int w, int h ) {
    // Only the size is stored; a repaint is not requested here.
    screenWidth = w;
    screenHeight = h;
  }

  public void loadLevel( int level ) {
    // Loading always unpauses.
    paused = false;

    if ( level == 1 ) {
      Throttle.initDisplay();

      // The platform locale is upper-cased before Throttle.setLocale; a missing locale is passed
      // as null.
      String locale = System.getProperty( "microedition.locale" );

      if ( locale != null ) {
        locale = locale.toUpperCase();
      }

      Throttle.setLocale( locale );

      Throttle.loadTexts();
    }

    System.gc();

    switch ( level ) {
      case 1: {
        // Each resource has ten resourceInfo entries: entry 8 is its group and entry 9 the flag
        // set here. Level 1 flags group 1 after loading and reports 25 percent.
        Throttle.loadResources();

        int len = Throttle.resources.length;

        while ( --len >= 0 ) {
          if ( Throttle.resourceInfo[len * 10 + 8] == 1 ) {
            Throttle.resourceInfo[len * 10 + 9] = 1;
          }
        }

        progress.slot = 3843;

        Throttle.loadImages();

        progress.progress = 25;

        Thread.yield();
      } break;

      case 3: {
        // Levels 3 to 6 clear all flags, then flag group 1 and the level's own group (2 to 5).
        // Resource 0 stays unflagged, and stage is set for later reporting.
        int len = Throttle.resources.length;

        while ( --len >= 0 ) {
          Throttle.resourceInfo[len * 10 + 9] = 0;
        }

        len = Throttle.resources.length;

        while ( --len >= 0 ) {
          if ( Throttle.resourceInfo[len * 10 + 8] == 1 ) {
            Throttle.resourceInfo[len * 10 + 9] = 1;
          }
        }

        len = Throttle.resources.length;

        while ( --len >= 0 ) {
          if ( Throttle.resourceInfo[len * 10 + 8] == 2 ) {
            Throttle.resourceInfo[len * 10 + 9] = 1;
          }
        }

        Throttle.resourceInfo[9] = 0;

        progress.slot = 4100;

        stage = 2;
      } break;

      case 4: {
        int len = Throttle.resources.length;

        while ( --len >= 0 ) {
          Throttle.resourceInfo[len * 10 + 9] = 0;
        }

        len = Throttle.resources.length;

        while ( --len >= 0 ) {
          if ( Throttle.resourceInfo[len * 10 + 8] == 1 ) {
            Throttle.resourceInfo[len * 10 + 9] = 1;
          }
        }

        len = Throttle.resources.length;

        while ( --len >= 0 ) {
          if ( Throttle.resourceInfo[len * 10 + 8] == 3 ) {
            Throttle.resourceInfo[len * 10 + 9] = 1;
          }
        }

        Throttle.resourceInfo[9] = 0;

        progress.slot = 8196;

        stage = 3;
      } break;

      case 5: {
        int len = Throttle.resources.length;

        while ( --len >= 0 ) {
          Throttle.resourceInfo[len * 10 + 9] = 0;
        }

        len = Throttle.resources.length;

        while ( --len >= 0 ) {
          if ( Throttle.resourceInfo[len * 10 + 8] == 1 ) {
            Throttle.resourceInfo[len * 10 + 9] = 1;
          }
        }

        len = Throttle.resources.length;

        while ( --len >= 0 ) {
          if ( Throttle.resourceInfo[len * 10 + 8] == 4 ) {
            Throttle.resourceInfo[len * 10 + 9] = 1;
          }
        }

        Throttle.resourceInfo[9] = 0;

        progress.slot = 12292;

        stage = 4;
      } break;

      case 6: {
        int len = Throttle.resources.length;

        while ( --len >= 0 ) {
          Throttle.resourceInfo[len * 10 + 9] = 0;
        }

        len = Throttle.resources.length;

        while ( --len >= 0 ) {
          if ( Throttle.resourceInfo[len * 10 + 8] == 1 ) {
            Throttle.resourceInfo[len * 10 + 9] = 1;
          }
        }

        len = Throttle.resources.length;

        while ( --len >= 0 ) {
          if ( Throttle.resourceInfo[len * 10 + 8] == 5 ) {
            Throttle.resourceInfo[len * 10 + 9] = 1;
          }
        }

        Throttle.resourceInfo[9] = 0;

        progress.slot = 16388;

        stage = 5;
      } break;

      case 7: {
        progress.progress = 25;

        Thread.yield();

        // Level 7 points layout 13's entries for the current menu item at ids for the chosen game.
        // It then loads /mg/gameN.png, where N is gameIndex + 1 (1 to gameCount); a missing image
        // leaves it null.
        int tile = Throttle.layoutIndex( Throttle.menuId );

        // gameIndex is wrapped into 0 to gameCount - 1 first, since menu stepping may have moved
        // it past either end.
        if ( Throttle.gameIndex > Throttle.gameCount - 1 ) {
          Throttle.gameIndex = 0;
        }

        if ( Throttle.gameIndex < 0 ) {
          Throttle.gameIndex = Throttle.gameCount - 1;
        }

        int base = 32001 + Throttle.gameIndex * 3;

        Throttle.layouts[13][ ( tile << 2 ) + 0 ] = ( short ) ( base + 2 );
        Throttle.layouts[13][ ( tile << 2 ) + 3 ] = ( short ) ( base + 1 );

        try {
          String filename = "game" + String.valueOf( Throttle.gameIndex + 1 ) + ".png";

          Throttle.gameImage = Image.createImage( "/mg/" + filename );
        } catch ( Exception ex ) {
          Throttle.gameImage = null;
        }

        progress.progress = 100;

        Thread.yield();

        progress.slot = 3331;
      } break;

      default:
        break;
    }

    // After any level a full repaint is requested before Throttle.finishLoading.
    dirtyFlags = Integer.MAX_VALUE;

    Throttle.finishLoading();
  }
}
