/*
 * Collects a player name and a ten-digit phone number on a two-field form, submits them through
 * midlet.registerUser and waits for the outcome. load is called again and again. Until the parent
 * load is done it reports the parent's 0–100 progress scaled into 0–75, and after that it builds
 * the buffers, messages and labels. While state is 0, acceptInput moves selectedIndex between the
 * two fields and rebinds T9Input to the chosen buffer, and update copies T9Input's bytes back into
 * that buffer each frame. After submission, update polls Lanlenia's flags and a timer, then pushes
 * panel 17 with the result. resume reads state to decide where to go next.
 */
package unnamed;

import lanlenia.Lanlenia;

/**
 * Name and phone entry through T9Input. state is 0 while editing, 1 while waiting for
 * registration, 2 after a timeout and 3 once registered.
 */
public final class AccountCreationScreen extends ItemMenu {

    /**
     * Read by update, paint and resume to choose their behaviour. acceptInput moves it from 0 to
     * 1, and update moves it from 1 to 0, 2 or 3.
     */
    private int state = 0;
    /**
     * Committed text of each field. update overwrites the buffer from T9Input, and paint and the
     * length checks in acceptInput use nulTerminatedLength for the field's length.
     */
    private ByteBuilder nameBuffer;
    private ByteBuilder phoneBuffer;
    private BitmapFont font;
    private String nameLabel = null;
    private String phoneLabel = null;
    private String[] statusMessages;

    /**
     * frameClock.totalTime taken at submission. update subtracts it from
     * canvas.frameTimer.totalTime to detect the timeout.
     */
    private int startTime = 0;
    /**
     * Progress returned by ItemMenu.load, which is passed back to it as startValue on the next
     * call. A -1 from the parent aborts this load.
     */
    private int parentProgress;

    /**
     * One static scratch rectangle serves both cursors. Each paint rewrites all four edges before
     * filling it.
     */
    public static Bounds cursorRect = new Bounds();

    /**
     * Left margin for text, cursors and separators. The separator lines stop fieldX short of the
     * right edge.
     */
    private int fieldX = 10;
    /**
     * Vertical spacing in pixels between a label, its field and the middle of the screen.
     */
    private int fieldGap = 5;

    /**
     * The caller passes the last returned value back as startValue. Below 75 it advances
     * ItemMenu.load and reports 75 * parentProgress / 100, so a parent value of 40 gives 30. Once
     * a call returns 75, the next call builds the screen and returns 100. A missing string returns
     * -1.
     */
    public final int load(GameView canvas, int previousId, int arg,
            int startValue) {
        ResourceIndex resourceIndex = ResourceIndex.getInstance();
        PitStopMessage pitStopMessage = PitStopMessage.getInstance();

        int progression = startValue;

        // Reset base loading progress
        if (startValue == 0) {
            // A startValue of 0 means a fresh load, so the parent's progress also restarts from 0.
            this.parentProgress = 0;
        }

        if (progression >= 75) {
            // Setup items
            this.itemCount = 4;
            this.selectedIndex = 0;

            // These sizes match the initBuffer sizes in updateCursor: 15 for the name, 10 for the
            // phone.
            this.nameBuffer = new ByteBuilder(15);
            this.phoneBuffer = new ByteBuilder(10);

            // selectedIndex was just set to 0, so this binds T9Input to the name buffer and typing
            // starts in the name field.
            this.updateCursor();

            this.state = 0;
            // The cast needs the canvas to be a GameScreen2. Its small white font is used for the
            // fields, the labels and the waiting text.
            this.font = ((GameScreen2) canvas).smallWhiteFont;
            this.statusMessages = new String[3];

            if (this.statusMessages == null) {
                return -1;
            }

            // The three frames of the waiting animation drawn in paint().
            this.statusMessages[0] = new String("Creating account .");
            this.statusMessages[1] = new String("Creating account . .");
            this.statusMessages[2] = new String("Creating account . . .");

            // Initialize hint text
            this.hintText = ResourceIndex.getString(160);

            if (this.hintText == null) {
                return -1;
            }

            // Get name field label
            this.nameLabel = ResourceIndex.getString(161);

            if (this.nameLabel == null) {
                return -1;
            }

            // Get phone field label
            this.phoneLabel = ResourceIndex.getString(162);

            if (this.phoneLabel == null) {
                return -1;
            }

            // Create menu items
            this.setLabelIds(213, 4, resourceIndex);

            // 100 tells the caller that this screen's loading is finished.
            progression = 100;
        } else {
            this.parentProgress = super.load(canvas, previousId, arg,
                    this.parentProgress);

            if (this.parentProgress == -1) {
                return -1;
            }

            // Fixed-point 75 * parentProgress / 100; forced to 75 at 100 below.
            int ratio = TrigTable.divFix(TrigTable.toFixed(this.parentProgress),
                    TrigTable.toFixed(100));
            progression = TrigTable.mulFix(TrigTable.toFixed(75), ratio);
            progression = TrigTable.toInt(progression);

            // Pinning the value to 75 when the parent reaches 100 means the next call, with 75 as
            // startValue, takes the setup branch whatever the fixed-point result was.
            if (this.parentProgress == 100) {
                progression = 75;
            }
        }

        // Both branches end here, so the loading message is redrawn with the reported progress on
        // every call.
        pitStopMessage.advanceDots(progression);
        pitStopMessage.drawMessage();
        return progression;
    }

    /**
     * Points T9Input at the selected field's buffer with that field's capacity and mode: 15 bytes
     * and mode 9 for the name, 10 bytes and mode 21 for the phone. Any other index leaves T9Input
     * as it was.
     */
    private void updateCursor() {
        switch (this.selectedIndex) {
            case 0: // Name
                T9Input.initBuffer(15);
                T9Input.setMode(9);
                T9Input.setText(this.nameBuffer);
                break;

            case 1: // Phone
                T9Input.initBuffer(10);
                T9Input.setMode(21);
                T9Input.setText(this.phoneBuffer);
                break;
        }
    }

    public final void suspend() {
    }

    public final void reset() {
    }

    /**
     * Only states 2, 3 and 4 move on, each by replacing this screen. States 0 and 1 leave the
     * screen where it is.
     */
    public final void resume(int poppedId, int arg) {
        ScreenStack sceneManager = ScreenStack.getCurrent();

        switch (this.state) {
            case 2: // Timeout
            case 4:
                sceneManager.queueReplace(21, 0);
                break;

            case 3: // Success
                GameOptions options = GameOptions.getInstance();

                // Flag 0 marks first-run screen 12 as already shown, so the flow goes to screen 0
                // instead. WelcomeBackScreen.openMainMenu makes the same choice.
                if (options.getFlag(0)) {
                    sceneManager.queueReplace(0, 0);
                    break;
                }

                // First time: set flag 0 and go to screen 12
                options.setFlag(0, true);

                sceneManager.queueReplace(12, 0);
                break;
        }
    }

    /**
     * In state 0, each frame copies T9Input's buffer into the selected field. In state 1 it
     * checks, in this order, the error flag, signedIn and the 10000-unit timeout, sets the next
     * state and pushes panel 17. Because of that order, an error reported together with signedIn
     * is treated as an error.
     */
    public final void update() {
        super.update();

        if (this.state == 0) {
            // Complete current input
            T9Input.expireCommit();

            byte[] buffer = T9Input.getBuffer();

            // Update appropriate buffer
            switch (this.selectedIndex) {
                case 0: // Name
                    // Overwritten every frame, so each field follows the editor for as long as it
                    // is selected.
                    this.nameBuffer.setBytes(buffer);
                    break;

                case 1: // Phone
                    this.phoneBuffer.setBytes(buffer);
                    break;
            }
        } else if (this.state == 1) {
            ScreenStack sceneManager = ScreenStack.getCurrent();
            LocalizedText alert;

            if (Lanlenia.hasError) {
                // Cleared here so that the same error is not reported again. State 0 reopens the
                // form for another try.
                Lanlenia.hasError = false;
                this.state = 0;

                // Show error alert
                alert = (LocalizedText) sceneManager.getPanel(17);
                alert.reset();

                // Error text that begins with "java." is replaced by the generic body 181 rather
                // than shown as it is.
                if (Lanlenia.lastErrorText.startsWith("java.")) {
                    // Internal error
                    alert.bodyId = 181;
                    alert.bodyText = null;
                } else {
                    // Server error
                    ByteBuilder message = new ByteBuilder(128);

                    message.append(Lanlenia.lastErrorText);
                    message.append((byte) 10); // new line
                    message.append("Please try again.");

                    alert.bodyText = message.toString();
                }

                alert.titleId = 155;
            } else if (Lanlenia.signedIn) {
                // resume reads state 3 to leave for screen 0 or screen 12.
                this.state = 3;

                alert = (LocalizedText) sceneManager.getPanel(17);
                alert.bodyId = 182;
                alert.titleId = 155;
                alert.captionId = 57;
            } else if (super.canvas.frameTimer.totalTime
                    - startTime > 10000) {
                // Clears the name that acceptInput stored when it submitted.
                Lanlenia.playerName = null;
                this.state = 2;

                alert = (LocalizedText) sceneManager.getPanel(17);
                alert.reset();
                alert.bodyId = 181;
                alert.titleId = 155;
            } else {
                // Still waiting, so no state change and no panel this frame.
                return;
            }

            // Each branch above moves state off 1, so the panel is pushed once per submission.
            sceneManager.queuePush(17, 0);
        }
    }

    /**
     * Draws the base menu and then, depending on state, either the two fields with labels and a
     * blinking cursor (state 0) or the animated waiting text (state 1). The cursor shows when
     * totalTime / 500 is even: a totalTime of 1200 gives 2, so it is drawn, and 1700 gives 3, so
     * it is hidden.
     */
    public final void paint(GameView rootView) {
        Renderer renderer = RenderContext.getCurrent();
        ScrollTracker frameClock = ScrollTracker.getCurrent();

        int screenWidth = renderer.getWidth();
        int screenHeight = renderer.getHeight();

        int renderX = 0;
        int renderY = 0;
        long gameTime = frameClock.totalTime;

        super.paint(rootView);

        if (this.state == 0) {
            // Draw name field
            renderY = screenHeight / 2 - this.fieldGap
                    - this.font.lineHeight;
            renderX = this.fieldX;
            renderer.drawGlyphs(this.font, this.nameBuffer.data,
                    this.nameBuffer.nulTerminatedLength(), renderX, renderY);

            // Draw cursor on name field
            if (this.selectedIndex == 0
                    && (gameTime / 500L) % 2L == 0L) {
                int textWidth = this.font.bytesWidth(this.nameBuffer.data,
                        this.nameBuffer.nulTerminatedLength());

                // The cursor is a bar 2 pixels wide placed just after the measured width of the
                // text.
                cursorRect.left = this.fieldX + textWidth;
                cursorRect.right = this.fieldX + textWidth + 2;
                cursorRect.top = renderY;
                cursorRect.bottom = renderY + this.font.lineHeight;

                renderer.fillRect(cursorRect, renderer.packRgb(255, 255, 255));
            }

            // Draw name field separator
            renderer.drawHorizontalLine(this.fieldX,
                    screenWidth - this.fieldX,
                    renderY + this.font.lineHeight,
                    renderer.packRgb(255, 255, 255));
                    
            // Draw name field label
            renderY -= this.fieldGap;
            renderY -= this.font.lineHeight;
            renderer.drawText(this.font, this.nameLabel, renderX, renderY);

            // Draw phone field
            renderY = screenHeight / 2 + this.fieldGap
                    + this.font.lineHeight + this.fieldGap;
            renderX = this.fieldX;
            renderer.drawGlyphs(this.font, this.phoneBuffer.data,
                    this.phoneBuffer.nulTerminatedLength(), renderX,
                    renderY);

            // Draw cursor on phone field
            if (this.selectedIndex == 1
                    && (gameTime / 500L) % 2L == 0L) {
                int textWidth = this.font.bytesWidth(
                        this.phoneBuffer.data,
                        this.phoneBuffer.nulTerminatedLength());

                cursorRect.left = this.fieldX + textWidth;
                cursorRect.right = this.fieldX + textWidth + 2;
                cursorRect.top = renderY;
                cursorRect.bottom = renderY + this.font.lineHeight;

                renderer.fillRect(cursorRect, renderer.packRgb(255, 255, 255));
            }

            // Draw phone field separator
            renderer.drawHorizontalLine(this.fieldX,
                    screenWidth - this.fieldX,
                    renderY + this.font.lineHeight,
                    renderer.packRgb(255, 255, 255));
                    
            // Draw phone field label
            renderY -= this.fieldGap;
            renderY -= this.font.lineHeight;
            renderer.drawText(this.font, this.phoneLabel, renderX,
                    renderY);

        } else if (this.state == 1) {
            // Draw status messages
            renderY = screenHeight / 2 - this.font.lineHeight;
            // Centred on the widest frame, message 2, so the text does not shift sideways as dots
            // are added.
            renderX = (screenWidth - this.font
                    .stringWidth(this.statusMessages[2])) / 2;

            // Changes frame every 500 units. A totalTime of 1700 gives 3 % 3 = 0, the one-dot
            // frame.
            int animationFrame = (int) ((gameTime / 500L) % 3L);

            renderer.drawText(this.font,
                    this.statusMessages[animationFrame], renderX, renderY);
        }
    }

    /**
     * Acts only on event type 2. super.acceptInput sees every event first, and this method always
     * returns false.
     */
    public final boolean acceptInput(InputEvent event) {
        PcsGameMidlet midlet = Lanlenia.getInstance();
        ScreenStack sceneManager = ScreenStack.getCurrent();
        ScrollTracker frameClock = ScrollTracker.getCurrent();

        super.acceptInput(event);

        switch (event.type) {
            case 2: // Key event
                KeyEvent keyEvent = KeyEvent.getInstance();
                keyEvent.readFrom((EventData) event);

                LocalizedText errorAlert;

                // Handle navigation
                switch (keyEvent.keyCode) {

                    case 4096: // UP
                        // UP and DOWN wrap between fields 0 and 1 and then rebind T9Input. UP from
                        // 0 goes to 1, and DOWN from 1 goes to 0.
                        this.selectedIndex--;

                        if (this.selectedIndex < 0) {
                            this.selectedIndex = 1;
                        }

                        this.updateCursor();
                        break;

                    case 8192: // DOWN
                        this.selectedIndex++;

                        if (this.selectedIndex > 1) {
                            this.selectedIndex = 0;
                        }

                        this.updateCursor();
                        break;
                }

                // Handle T9 input
                if (T9Input.handleKey(keyEvent.keyCode)) {
                    break;
                }

                // Action 0 validates and submits the form, and action 1 leaves for screen 21.
                int keyAction = this.getKeyAction(keyEvent.keyCode);

                if (keyAction == 0) {
                    // The name needs at least 4 characters and the phone exactly 10; ten digits
                    // fit a long (at most 9999999999).
                    if (this.nameBuffer.nulTerminatedLength() < 4) {
                        // Name too short
                        errorAlert = (LocalizedText) sceneManager
                                .getPanel(17);
                        errorAlert.reset();
                        errorAlert.bodyId = 163;
                        errorAlert.titleId = 160;

                        sceneManager.queuePush(17, 0);
                    } else if (this.phoneBuffer
                            .nulTerminatedLength() != 10) {
                        // Phone wrong length
                        errorAlert = (LocalizedText) sceneManager
                                .getPanel(17);
                        errorAlert.bodyId = 164;
                        errorAlert.titleId = 160;

                        sceneManager.queuePush(17, 0);
                    } else {
                        // Submit registration
                        try {
                            // Cleared before the request, so update can only see an error raised
                            // after this submission.
                            Lanlenia.hasError = false;
                            // Stored before the request and cleared again by update() on timeout.
                            // Exceptions from the request or the parse are dropped and the screen
                            // still waits, so a failure surfaces only as the error flag or the
                            // timeout.
                            Lanlenia.playerName = this.nameBuffer.leftString(nameBuffer.nulTerminatedLength());
                            midlet.registerUser(
                                    this.nameBuffer.leftString(nameBuffer
                                            .nulTerminatedLength()),
                                    Long.parseLong(
                                            this.phoneBuffer.toString()),
                                    false);
                        } catch (Exception ex) {
                        }

                        // Start of the 10000-unit timeout checked in update().
                        this.startTime = frameClock.totalTime;
                        // With state 1, update starts polling for the outcome and paint shows the
                        // waiting animation instead of the form.
                        this.state = 1;
                    }
                } else if (keyAction == 1) {
                    // Leaves the form without submitting anything.
                    sceneManager.queueReplace(21, 0);
                }
        }

        return false;
    }
}
