package unnamed;

import lanlenia.Lanlenia;

/**
 * Name and password entry through T9Input. state is 0 while editing, 1 while waiting for
 * registration, 2 after a timeout and 3 once registered.
 */
public final class AccountCreationScreen extends ItemMenu {

    private int state = 0;
    private ByteBuilder nameBuffer;
    private ByteBuilder passwordBuffer;
    private BitmapFont nameField;
    private String nameLabel = null;
    private String passwordLabel = null;
    private String[] statusMessages;

    private int startTime = 0;
    private int cursorIndex;

    public static Bounds cursorRect = new Bounds();

    private int fieldX = 10;
    private int fieldGap = 5;

    public final int decide(GameView canvas, int screenWidth, int screenHeight,
            int startValue) {
        ResourceIndex resourceIndex = ResourceIndex.getInstance();
        PitStopMessage pitStopMessage = PitStopMessage.getInstance();

        int progression = startValue;

        // Reset base loading progress
        if (startValue == 0) {
            this.cursorIndex = 0;
        }

        if (progression >= 75) {
            // Setup items
            this.itemCount = 4;
            this.selectedIndex = 0;

            // These sizes match the initBuffer sizes in updateCursor: 15 for the name, 10 for the
            // password.
            this.nameBuffer = new ByteBuilder(15);
            this.passwordBuffer = new ByteBuilder(10);

            // Binds T9 input to the name field, since selectedIndex was just set to 0.
            this.updateCursor();

            this.state = 0;
            this.nameField = ((GameScreen2) canvas).smallWhiteFont;
            this.statusMessages = new String[3];

            if (this.statusMessages == null) {
                return -1;
            }

            // The three frames of the waiting animation drawn in attach().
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

            // Get password field label
            this.passwordLabel = ResourceIndex.getString(162);

            if (this.passwordLabel == null) {
                return -1;
            }

            // Create menu items
            this.setLabelIds(213, 4, resourceIndex);

            progression = 100;
        } else {
            this.cursorIndex = super.decide(canvas, screenWidth, screenHeight,
                    this.cursorIndex);

            if (this.cursorIndex == -1) {
                return -1;
            }

            // Fixed-point 75 * cursorIndex / 100; forced to 75 at 100 below.
            int ratio = TrigTable.divFix(TrigTable.toFixed(this.cursorIndex),
                    TrigTable.toFixed(100));
            progression = TrigTable.mulFix(TrigTable.toFixed(75), ratio);
            progression = TrigTable.toInt(progression);

            if (this.cursorIndex == 100) {
                progression = 75;
            }
        }

        pitStopMessage.advanceDots(progression);
        pitStopMessage.drawMessage();
        return progression;
    }

    /**
     * Points T9Input at the focused field's buffer; call it after every selectedIndex change.
     * Other indices leave the editor as it is.
     */
    private void updateCursor() {
        switch (this.selectedIndex) {
            case 0: // Name
                T9Input.initBuffer(15);
                T9Input.setMode(9);
                T9Input.setText(this.nameBuffer);
                break;

            case 1: // Password
                T9Input.initBuffer(10);
                T9Input.setMode(21);
                T9Input.setText(this.passwordBuffer);
                break;
        }
    }

    public final void begin() {
    }

    public final void reset() {
    }

    public final void step(int screenWidth, int screenHeight) {
        ScreenStack sceneManager = ScreenStack.getCurrent();

        switch (this.state) {
            case 2: // Timeout
            case 4:
                sceneManager.queueReplace(21, 0);
                break;

            case 3: // Success
                GameOptions soundManager = GameOptions.getInstance();

                if (soundManager.getFlag(0)) {
                    sceneManager.queueReplace(0, 0);
                    break;
                }

                // First time: set flag 0 and go to screen 12
                soundManager.setFlag(0, true);

                sceneManager.queueReplace(12, 0);
                break;
        }
    }

    /**
     * In state 0, the editor buffer is copied into the focused field. In state 1, the registration
     * result is polled. Each outcome changes state, so the alert opens only once; until an outcome
     * arrives, nothing is opened.
     */
    public final void end() {
        super.end();

        if (this.state == 0) {
            // Complete current input
            T9Input.expireCommit();

            byte[] buffer = T9Input.getBuffer();

            // Update appropriate buffer
            switch (this.selectedIndex) {
                case 0: // Name
                    this.nameBuffer.setBytes(buffer);
                    break;

                case 1: // Password
                    this.passwordBuffer.setBytes(buffer);
                    break;
            }
        } else if (this.state == 1) {
            ScreenStack sceneManager = ScreenStack.getCurrent();
            LocalizedText alert;

            if (Lanlenia.hasError) {
                Lanlenia.hasError = false;
                this.state = 0;

                // Show error alert
                alert = (LocalizedText) sceneManager.getMenuItem(17);
                alert.reset();

                // Messages starting with "java." get generic text 181 instead. Any other text is
                // shown with a retry line.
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
            } else if (Lanlenia.cnuActive) {
                this.state = 3;

                alert = (LocalizedText) sceneManager.getMenuItem(17);
                alert.bodyId = 182;
                alert.titleId = 155;
                alert.captionId = 57;
            } else if (super.canvas.frameTimer.totalDistance
                    - startTime > 10000) {
                Lanlenia.cnuData = null;
                this.state = 2;

                alert = (LocalizedText) sceneManager.getMenuItem(17);
                alert.reset();
                alert.bodyId = 181;
                alert.titleId = 155;
            } else {
                return;
            }

            sceneManager.queuePush(17, 0);
        }
    }

    public final void attach(GameView rootView) {
        Renderer renderer = RenderContext.getCurrent();
        ScrollTracker frameClock = ScrollTracker.getCurrent();

        int screenWidth = renderer.getWidth2();
        int screenHeight = renderer.getHeight2();

        int renderX = 0;
        int renderY = 0;
        long gameTime = frameClock.totalDistance;

        super.attach(rootView);

        if (this.state == 0) {
            // Draw name field
            renderY = screenHeight / 2 - this.fieldGap
                    - this.nameField.lineHeight;
            renderX = this.fieldX;
            renderer.drawGlyphs(this.nameField, this.nameBuffer.data,
                    this.nameBuffer.nulTerminatedLength(), renderX, renderY);

            // Draw cursor on name field
            if (this.selectedIndex == 0
                    && (gameTime / 500L) % 2L == 0L) {
                int textWidth = this.nameField.bytesWidth(this.nameBuffer.data,
                        this.nameBuffer.nulTerminatedLength());

                cursorRect.left = this.fieldX + textWidth;
                cursorRect.right = this.fieldX + textWidth + 2;
                cursorRect.top = renderY;
                cursorRect.bottom = renderY + this.nameField.lineHeight;

                renderer.fillRect(cursorRect, renderer.packRgb(255, 255, 255));
            }

            // Draw name field separator
            renderer.drawHorizontalLine(this.fieldX,
                    screenWidth - this.fieldX,
                    renderY + this.nameField.lineHeight,
                    renderer.packRgb(255, 255, 255));
                    
            // Draw name field label
            renderY -= this.fieldGap;
            renderY -= this.nameField.lineHeight;
            renderer.drawText(this.nameField, this.nameLabel, renderX, renderY);

            // Draw password field
            renderY = screenHeight / 2 + this.fieldGap
                    + this.nameField.lineHeight + this.fieldGap;
            renderX = this.fieldX;
            renderer.drawGlyphs(this.nameField, this.passwordBuffer.data,
                    this.passwordBuffer.nulTerminatedLength(), renderX,
                    renderY);

            // Draw cursor on password field
            if (this.selectedIndex == 1
                    && (gameTime / 500L) % 2L == 0L) {
                int textWidth = this.nameField.bytesWidth(
                        this.passwordBuffer.data,
                        this.passwordBuffer.nulTerminatedLength());

                cursorRect.left = this.fieldX + textWidth;
                cursorRect.right = this.fieldX + textWidth + 2;
                cursorRect.top = renderY;
                cursorRect.bottom = renderY + this.nameField.lineHeight;

                renderer.fillRect(cursorRect, renderer.packRgb(255, 255, 255));
            }

            // Draw password field separator
            renderer.drawHorizontalLine(this.fieldX,
                    screenWidth - this.fieldX,
                    renderY + this.nameField.lineHeight,
                    renderer.packRgb(255, 255, 255));
                    
            // Draw password field label
            renderY -= this.fieldGap;
            renderY -= this.nameField.lineHeight;
            renderer.drawText(this.nameField, this.passwordLabel, renderX,
                    renderY);

        } else if (this.state == 1) {
            // Draw status messages
            renderY = screenHeight / 2 - this.nameField.lineHeight;
            // Centered on the longest message so the text does not shift as the dots appear.
            renderX = (screenWidth - this.nameField
                    .stringWidth(this.statusMessages[2])) / 2;

            // Cycles 0, 1, 2 every 500 units, adding one dot per step.
            int animationFrame = (int) ((gameTime / 500L) % 3L);

            renderer.drawText(this.nameField,
                    this.statusMessages[animationFrame], renderX, renderY);
        }
    }

    public final boolean acceptInput(InputEvent event) {
        PcsGameMidlet netConn = Lanlenia.shutdownNetwork();
        ScreenStack sceneManager = ScreenStack.getCurrent();
        ScrollTracker frameClock = ScrollTracker.getCurrent();

        super.acceptInput(event);

        switch (event.type) {
            case 2: // Key event
                KeyEvent action = KeyEvent.getInstance();
                action.readFrom((EventData) event);

                LocalizedText errorAlert;

                // Handle navigation
                switch (action.keyCode) {

                    case 4096: // UP
                        // Only fields 0 and 1 take input, so UP and DOWN wrap between them.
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
                if (T9Input.handleKey(action.keyCode)) {
                    break;
                }

                int keyAction = this.getKeyAction(action.keyCode);

                if (keyAction == 0) {
                    // The name needs at least 4 characters and the password exactly 10; ten digits
                    // fit a long (at most 9999999999).
                    if (this.nameBuffer.nulTerminatedLength() < 4) {
                        // Name too short
                        errorAlert = (LocalizedText) sceneManager
                                .getMenuItem(17);
                        errorAlert.reset();
                        errorAlert.bodyId = 163;
                        errorAlert.titleId = 160;

                        sceneManager.queuePush(17, 0);
                    } else if (this.passwordBuffer
                            .nulTerminatedLength() != 10) {
                        // Password wrong length
                        errorAlert = (LocalizedText) sceneManager
                                .getMenuItem(17);
                        errorAlert.bodyId = 164;
                        errorAlert.titleId = 160;

                        sceneManager.queuePush(17, 0);
                    } else {
                        // Submit registration
                        try {
                            Lanlenia.hasError = false;
                            // Stored before the request and cleared again by end() on timeout.
                            // Exceptions from the request or the parse are dropped and the screen
                            // still waits, so a failure surfaces only as the error flag or the
                            // timeout.
                            Lanlenia.cnuData = this.nameBuffer.leftString(nameBuffer.nulTerminatedLength());
                            netConn.registerUser(
                                    this.nameBuffer.leftString(nameBuffer
                                            .nulTerminatedLength()),
                                    Long.parseLong(
                                            this.passwordBuffer.toString()),
                                    false);
                        } catch (Exception ex) {
                        }

                        // Start of the 10000-unit timeout checked in end().
                        this.startTime = frameClock.totalDistance;
                        this.state = 1;
                    }
                } else if (keyAction == 1) {
                    // Same exit screen as after a timeout.
                    sceneManager.queueReplace(21, 0);
                }
        }

        return false;
    }
}
