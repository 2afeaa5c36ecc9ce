/*
 * A full-screen canvas that owns the engine objects and drives the game on its own thread. run
 * first calls loadStep repeatedly; each call performs one stage and returns the new progress, up
 * to 100. After that, each frame advances frameTimer, passes queued input to sceneManager, updates
 * and flushes. The key and lifecycle callbacks arrive on the platform's event thread. They map
 * keys to bit flags through mapKeyCode, record them in screenInfo, push events onto eventQueue and
 * call notify to wake a waiting game thread. stop ends the loop by clearing gameThread, and run
 * then calls midlet.exit.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import lanlenia.Lanlenia;

public final class GameScreen2 extends GameView {

    // Game lifecycle
    private volatile Thread gameThread;

    // Core engine references
    public ScreenFactory screenFactory;
    /**
     * Created in loading stage 3, and pause and resume skip it until then.
     */
    public ScrollTracker frameTimer;
    public ScreenInfo screenInfo;
    public ScreenStack sceneManager;
    public EventQueue eventQueue;
    public Renderer screenRenderer;

    // Data managers
    public ResourceIndex stringTable;
    public ResourceTextReader resourceReader;
    public GameSession gameSession;
    public DriverRoster driverRoster;
    public GameOptions gameOptions;
    public RaceSchedule raceSchedule;

    // UI elements
    public PitStopMessage loadingMessage;
    public BitmapFont menuFont;
    public BitmapFont smallWhiteFont;
    public BitmapFont smallYellowFont;
    public BitmapFont smallBlackFont;

    // Audio
    public SoundPlayer musicPlayer;
    public Lanlenia midlet;

    // Key code constants
    private static int keyCodeLeftSoft = -6;
    private static int keyCodeRightSoft = -7;
    private static int keyCodeSoftC = -9999;
    private static int keyCodeSoftD = -9999;
    private static int keyCodeClear = -8;
    private static int keyCodeSoftF = -9999;

    /**
     * Takes over the whole display at once. The game thread does not run until start() is called.
     */
    public GameScreen2(Lanlenia midlet) {
        super();
        this.midlet = midlet;
        this.setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Runs one loading stage per call, chosen by the first threshold that the progress falls
     * below. The progress it returns selects the next stage: 0, 1, 5, 12, 24, 32, 48, 64, 80 and
     * then 100. A failed init returns -1 immediately without drawing; run passes -1 back in, and
     * since that is below 1, stage 1 runs again.
     */
    private int loadStep(int loadProgress) {
        int localLoadProgress = loadProgress;

        // Stage 1: Initialize renderer and resource text reader
        if (loadProgress < 1) {
            // Must come first, because every later call uses screenRenderer, including the fill
            // and flush at the end of this method.
            this.screenRenderer = RenderContext.create(this,
                    this.getGraphics());
            this.resourceReader = new ResourceTextReader();
            // Stage 2 reads the string table and stage 7 reads the trig tables through this
            // reader.
            this.resourceReader.folder = "data";
            this.menuFont = new BitmapFont();
            this.menuFont.load("menufnts");

            localLoadProgress = 1;
        }

        // Stage 2: Load string table and loading message
        else if (localLoadProgress < 5) {
            this.stringTable = new ResourceIndex();
            this.stringTable.load("strings", this.resourceReader);

            this.loadingMessage = new PitStopMessage();
            if (this.loadingMessage == null) {
                return -1;
            }

            // From this stage on, loadingMessage is set, so each call draws the message.
            if (!this.loadingMessage.initialize(this)) {
                return -1;
            }

            localLoadProgress = 5;
        }

        // Stage 3: Initialize core systems and fonts
        else if (localLoadProgress < 12) {
            this.smallWhiteFont = new BitmapFont();
            this.smallWhiteFont.load("fnt_s_wh");

            this.smallBlackFont = new BitmapFont();
            this.smallBlackFont.load("fnt_s_b");

            this.screenFactory = new ScreenFactory();

            // Seeded with the same int-truncated millisecond clock that run later passes to
            // advance.
            this.frameTimer = new ScrollTracker(
                    (int) System.currentTimeMillis(), 250, 10);

            // The key handlers and sizeChanged test screenInfo and eventQueue for null, so input
            // that arrives before this stage is dropped.
            this.screenInfo = new ScreenInfo(this);
            // Takes screenFactory, so the factory must be created first.
            this.sceneManager = new ScreenStack(this, this.screenFactory);
            this.eventQueue = new EventQueue(8);
            this.gameSession = new GameSession();

            this.driverRoster = new DriverRoster();
            if (this.driverRoster == null) {
                return -1;
            }

            if (!this.driverRoster.loadDrivers()) {
                return -1;
            }

            localLoadProgress = 12;
        }

        // Stage 4: Load yellow font
        else if (localLoadProgress < 24) {
            this.smallYellowFont = new BitmapFont();
            this.smallYellowFont.load("fnt_s_yl");

            localLoadProgress = 24;
        }

        // Stage 5: Load game options
        else if (localLoadProgress < 32) {
            this.gameOptions = new GameOptions();
            if (this.gameOptions == null) {
                return -1;
            }

            if (!this.gameOptions.init()) {
                return -1;
            }

            localLoadProgress = 32;
        }

        // Stage 6: Load race schedule data
        else if (localLoadProgress < 48) {
            this.raceSchedule = new RaceSchedule();
            if (this.raceSchedule == null) {
                return -1;
            }

            if (!this.raceSchedule.loadAll()) {
                return -1;
            }

            localLoadProgress = 48;
        }

        // Stage 7: Load trig tables
        else if (localLoadProgress < 64) {
            TrigTable.loadTables(this.resourceReader);
            localLoadProgress = 64;
        }

        // Stage 8: Initialize music player
        else if (localLoadProgress < 80) {
            // A null player is allowed. Volumes are then skipped, and stop and pause check for
            // null before using it.
            this.musicPlayer = SoundPlayerFactory.create(16);

            if (this.musicPlayer != null) {
                // The volumes are gameOptions values 8 and 9, which is why options load in stage
                // 5, before this stage.
                this.musicPlayer.setSfxVolume(this.gameOptions.getValue(8));

                this.musicPlayer.setMusicVolume(this.gameOptions.getValue(9));
            }

            localLoadProgress = 80;
        }

        // Final stage: Enter the first screen
        else {
            // This is only queued. run calls sceneManager.update only once the progress has
            // reached 100.
            this.sceneManager.queuePush(3, 0);
            localLoadProgress = 100;
        }

        // Every loading frame starts from an all-black screen.
        this.screenRenderer.fillScreen(0x000000);

        // loadingMessage is still null after stage 1, so that frame shows only the black fill.
        if (this.loadingMessage != null) {
            this.loadingMessage.advanceDots(localLoadProgress);
            this.loadingMessage.drawMessage();
        }

        this.screenRenderer.flush();
        return localLoadProgress;
    }

    /**
     * Creates a new Thread on each call. Assigning gameThread also makes any earlier loop stop at
     * its next check.
     */
    public final synchronized void start() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * run's loop sees the null gameThread at its next test, ends, and then calls midlet.exit.
     */
    public final synchronized void stop() {
        if (this.musicPlayer != null) {
            this.musicPlayer.shutdown();
            this.musicPlayer.stopAll();
        }

        this.gameThread = null;
    }

    /**
     * Game thread body. While progress is under 100 it loads; after that, each frame drains queued
     * input, updates and renders until update() returns false or stop() replaces this thread.
     * midlet.exit runs once after the loop ends, however it ends.
     */
    public final void run() {
        int loadProgress = 0;
        boolean shouldExit = false;

        try {
            while (!shouldExit && this.gameThread == Thread.currentThread()) {
                // Used for the frame's elapsed time and passed to frameTimer.advance.
                int frameStartTime = (int) System.currentTimeMillis();

                if (loadProgress < 100) {
                    // Loading phase
                    loadProgress = this.loadStep(loadProgress);
                } else {
                    // Game phase
                    this.frameTimer.advance(frameStartTime);

                    // Process all queued events
                    InputEvent event;
                    // Every event queued since the last frame is dispatched before update runs.
                    while (this.eventQueue.hasItems()) {
                        event = this.eventQueue.pop();
                        this.sceneManager.dispatchInput(event);
                    }

                    // Update game logic and render
                    if (this.sceneManager.update()) {
                        this.sceneManager.attachCurrent(this);
                        this.screenRenderer.flush();
                    } else {
                        // A false result from update ends the loop, and after it the midlet exits.
                        shouldExit = true;
                    }
                }

                // Frame timing control
                if (!shouldExit) {
                    int currentTime = (int) System.currentTimeMillis();
                    int elapsedTime = currentTime - frameStartTime;
                    // An elapsed time of 3 ms gives 7, which the floor below raises to 10. An
                    // elapsed time of 40 ms gives -30, which is also raised to 10.
                    int sleepTime = 10 - elapsedTime;

                    if (sleepTime < 10) {
                        sleepTime = 10;
                    }

                    // Only a sleepTime of 250 or more takes the wait branch. A notify from the key
                    // or lifecycle callbacks ends that wait early.
                    if (sleepTime >= 250) {
                        // Long sleep - use wait/notify
                        try {
                            // wait needs this object's monitor, which is the same monitor the
                            // synchronized callbacks hold when they call notify.
                            synchronized (this) {
                                this.wait(sleepTime);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Short sleep - use Thread.sleep
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // Any exception leaves the loop and is printed, and control still reaches midlet.exit
            // below.
            System.out.println("Error: " + ex.getMessage());
            ex.printStackTrace();
        }

        this.midlet.exit();
    }

    public final synchronized void keyPressed(int rawKeyCode) {
        // Sets the mapped bit in screenInfo and queues a ModifierState for it. A key that maps to
        // 0 still queues an event with flag 0.
        int mappedKeyCode = this.mapKeyCode(rawKeyCode);

        if (this.screenInfo != null && this.eventQueue != null) {
            // Add flag to screen info
            this.screenInfo.addFlag(mappedKeyCode);

            // Create and queue modifier state event
            ModifierState modifierState = ModifierState.getInstance();
            modifierState.flag = mappedKeyCode;
            this.eventQueue.push(modifierState);

            // Wakes the game thread if it is in the long wait in run.
            this.notify();
        }
    }

    public final synchronized void keyReleased(int rawKeyCode) {
        if (this.screenInfo != null && this.eventQueue != null) {
            int mappedKeyCode = this.mapKeyCode(rawKeyCode);

            // Only process if the flag was actually set
            if ((this.screenInfo.flags & mappedKeyCode) != 0) {
                // Remove flag from screen info
                this.screenInfo.removeFlag(mappedKeyCode);

                // Create and queue key event
                KeyEvent keyEvent = KeyEvent.getInstance();
                keyEvent.keyCode = mappedKeyCode;
                this.eventQueue.push(keyEvent);
            }

            this.notify();
        }
    }

    public final synchronized void keyRepeated(int rawKeyCode) {
        // Repeats queue nothing. The mapped code is discarded and only the game thread is woken.
        this.mapKeyCode(rawKeyCode);
        this.notify();
    }

    public final synchronized void pause() {
        // Stop playback
        if (this.musicPlayer != null) {
            // Stops sound and freezes frameTimer before queuing input.
            this.musicPlayer.stopPlayback();
        }

        // Pause the frame timer
        if (this.frameTimer != null) {
            this.frameTimer.pause();
        }

        // Queue a press and release of the pause key
        if (this.screenInfo != null && this.eventQueue != null) {
            // Pause event
            int keyCode = 8388608;

            // The flag is set and cleared straight away, so screenInfo.flags ends up unchanged
            // while both events stay in the queue.
            this.screenInfo.addFlag(keyCode);

            ModifierState modifierState = ModifierState.getInstance();
            modifierState.flag = keyCode;
            this.eventQueue.push(modifierState);

            this.screenInfo.removeFlag(keyCode);

            KeyEvent keyEvent = KeyEvent.getInstance();
            keyEvent.keyCode = keyCode;
            this.eventQueue.push(keyEvent);

            this.notify();
        }
    }

    public final synchronized void resume() {
        // Resume the frame timer
        if (this.frameTimer != null) {
            // Playback is not restarted here. The resume code 16777216 goes through the same
            // press-and-release sequence as pause.
            this.frameTimer.resume();
        }

        // Queue a press and release of the resume key
        if (this.screenInfo != null && this.eventQueue != null) {
            // Resume event
            int keyCode = 16777216;

            this.screenInfo.addFlag(keyCode);

            ModifierState modifierState = ModifierState.getInstance();
            modifierState.flag = keyCode;
            this.eventQueue.push(modifierState);

            this.screenInfo.removeFlag(keyCode);

            KeyEvent keyEvent = KeyEvent.getInstance();
            keyEvent.keyCode = keyCode;
            this.eventQueue.push(keyEvent);

            this.notify();
        }
    }

    // Maps raw keyCode/gameAction to game readable keyCode
    private int mapKeyCode(int rawKeyCode) {
        // Digit keys become single bits from 1 to 512, so KEY_NUM3 gives 8. Fixed raw codes are
        // tried next, and game actions only if nothing matched. A digit key that the device also
        // reports as a game action keeps its digit bit, and a key that matches nothing returns 0.
        int mappedKeyCode = 0;

        switch (rawKeyCode) {
            case KEY_POUND:
                mappedKeyCode = 65536;
                break;
            case KEY_STAR:
                mappedKeyCode = 131072;
                break;
            case KEY_NUM0:
                mappedKeyCode = 1;
                break;
            case KEY_NUM1:
                mappedKeyCode = 2;
                break;
            case KEY_NUM2:
                mappedKeyCode = 4;
                break;
            case KEY_NUM3:
                mappedKeyCode = 8;
                break;
            case KEY_NUM4:
                mappedKeyCode = 16;
                break;
            case KEY_NUM5:
                mappedKeyCode = 32;
                break;
            case KEY_NUM6:
                mappedKeyCode = 64;
                break;
            case KEY_NUM7:
                mappedKeyCode = 128;
                break;
            case KEY_NUM8:
                mappedKeyCode = 256;
                break;
            case KEY_NUM9:
                mappedKeyCode = 512;
                break;
            default:
                if (rawKeyCode == keyCodeClear) {
                    mappedKeyCode = 2048;
                } else if (rawKeyCode == keyCodeLeftSoft) {
                    mappedKeyCode = 524288;
                } else if (rawKeyCode == keyCodeRightSoft) {
                    mappedKeyCode = 1048576;
                } else if (rawKeyCode == keyCodeSoftC) {
                    mappedKeyCode = 2097152;
                } else if (rawKeyCode == keyCodeSoftD) {
                    mappedKeyCode = 4194304;
                } else if (rawKeyCode == keyCodeSoftF) {
                    mappedKeyCode = 262144;
                }
        }

        // If no mapping found, try game action
        if (mappedKeyCode == 0) {
            int gameAction = this.getGameAction(rawKeyCode);
            switch (gameAction) {
                case UP:
                    mappedKeyCode = 4096;
                    break;
                case LEFT:
                    mappedKeyCode = 16384;
                    break;
                case RIGHT:
                    mappedKeyCode = 32768;
                    break;
                case DOWN:
                    mappedKeyCode = 8192;
                    break;
                case FIRE:
                    mappedKeyCode = 1024;
                    break;
            }
        }

        return mappedKeyCode;
    }

    // Called by canvas when its size changed
    public final void sizeChanged(int width, int height) {
        // screenInfo exists only from loading stage 3 on.
        if (this.screenInfo != null) {
            this.screenInfo.refreshSize(this);
        }
    }
}
