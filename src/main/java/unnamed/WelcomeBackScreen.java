/*
 * A two-item menu. Item 0 continues as the remembered user, or goes to screen 22 when nobody is
 * signed in. Item 1, or the back action, starts as a new user. load builds the items once the
 * parent load reaches 75, and when signedIn is set it puts a greeting with the player's name into
 * item 0. Continuing opens panel 17 and sets welcomeShown; resume then leaves for the main menu.
 */
package unnamed;

import lanlenia.Lanlenia;

/**
 * Screen that offers to continue as the remembered user or go on. signedIn chooses the hint text
 * and what item 0 does.
 */
public final class WelcomeBackScreen extends ItemMenu {

    /**
     * Reset on every load, so resume acts only after showWelcome has set it during this visit.
     */
    private boolean welcomeShown;
    private int parentProgress;
    private ByteBuilder welcomeText;

    public final int load(GameView canvas, int previousId, int arg,
            int startValue) {
        this.welcomeShown = false;

        ResourceIndex resourceIndex = ResourceIndex.getInstance();
        ScrollTracker frameClock = ScrollTracker.getCurrent();
        PitStopMessage pitStopMessage = PitStopMessage.getInstance();

        int progression = startValue;

        // Reset base loading progress
        if (startValue == 0) {
            this.parentProgress = 0;
        }

        if (progression >= 75) {
            this.itemCount = 2;
            this.selectedIndex = 0;
            this.items = new SelectorWidget[this.itemCount];

            // Items slide from one pixel left of the screen to the centre. With canvasWidth 240
            // and a button 100 wide, start is -101 and the centre is (240 - 100) >> 1 = 70. With
            // listHeight 200 and a button 40 high, the first item sits at y (200 - 80) >> 1 = 60.
            int itemStartX = -this.buttonImage.getWidth() - 1;
            int centerX = this.canvasWidth - this.buttonImage.getWidth() >> 1;
            int itemY = this.listHeight - this.buttonImage.getHeight() * this.itemCount >> 1;
            int slideTime = 0 + frameClock.totalTime;

            // Item 0: Menu option
            this.addItem(0, resourceIndex, 157, itemStartX, centerX, itemY,
                    slideTime);
            itemY += (this.buttonImage.getHeight() + 2);
            // Item 1 starts its slide 100 time units after item 0.
            slideTime += 100;

            // Item 1: Next option
            this.addItem(1, resourceIndex, 158, itemStartX, centerX, itemY,
                    slideTime);
            this.items[0].setActive(true);

            // Load welcome text
            this.welcomeText = ResourceIndex.getBuffer(159);

            // Setup text based on CNU state
            if (Lanlenia.signedIn) {
                ByteBuilder welcomeLine = new ByteBuilder(32);
                ByteBuilder shownName = new ByteBuilder(32);
                this.hintText = ResourceIndex.getString(156);
                welcomeLine.append(this.welcomeText);

                String playerName = Lanlenia.playerName;
                // A name longer than 10 characters is cut to 10 followed by "...", so a 12-letter
                // name shows its first 10 letters and three dots.
                if (playerName.length() > 10) {
                    shownName.append(playerName.substring(0, 10));
                    shownName.append("...");
                } else {
                    shownName.append(playerName);
                }

                // The '^' in string 159 becomes the shortened name, and the result replaces item
                // 0's text.
                welcomeLine.replaceChar('^', shownName.toString());
                super.getItem(0).setItem(0, 0, welcomeLine.toString());
            } else {
                this.hintText = ResourceIndex.getString(151);
            }

            this.setLabelIds(6, 4, resourceIndex);
            progression = 100;
        } else {
            this.parentProgress = super.load(canvas, previousId, arg,
                    this.parentProgress);
            if (this.parentProgress == -1) {
                return -1;
            }

            // Fixed-point 75 * parentProgress / 100, so 40 gives 30.
            int ratio = TrigTable.divFix(TrigTable.toFixed(this.parentProgress),
                    TrigTable.toFixed(100));
            progression = TrigTable.mulFix(TrigTable.toFixed(75), ratio);
            progression = TrigTable.toInt(progression);

            if (this.parentProgress == 100) {
                progression = 75;
            }
        }

        pitStopMessage.advanceDots(progression);
        pitStopMessage.drawMessage();
        return progression;
    }

    public final void suspend() {
    }

    public final void reset() {
    }

    public final void resume(int poppedId, int arg) {
        // Set once the welcome dialog has been opened. From then on, each resume goes to the main
        // menu with the user kept.
        if (this.welcomeShown) {
            openMainMenu(false);
        }
    }

    public final void update() {
        super.update();
    }

    public final void paint(GameView rootView) {
        super.paint(rootView);
    }

    public final boolean acceptInput(InputEvent event) {
        boolean handled = false;
        ScreenStack sceneManager = ScreenStack.getCurrent();

        super.acceptInput(event);

        switch (event.type) {
            case 2: // Key event
                KeyEvent keyEvent = KeyEvent.getInstance();
                keyEvent.readFrom((EventData) event);

                int keyAction = this.getKeyAction(keyEvent.keyCode);

                // Action 0 acts on the selected item. Action 1 takes the same new-user path as
                // item 1.
                if (keyAction == 0) {
                    handled = true;

                    switch (this.selectedIndex) {
                        case 0: // Menu option
                            if (Lanlenia.signedIn) {
                                this.showWelcome(false);
                            } else {
                                sceneManager.queueReplace(22, 0);
                            }
                            break;
                        case 1: // Next option
                            this.showWelcome(true);
                            break;
                    }
                } else if (keyAction == 1) {
                    this.showWelcome(true);
                    handled = true;
                }
        }

        return handled;
    }

    /**
     * true goes straight to openMainMenu as a new user. false opens panel 17 with a greeting and
     * leaves the next step to resume.
     */
    private void showWelcome(boolean isNewUser) {
        if (isNewUser) {
            openMainMenu(true);
        } else {
            ScreenStack sceneManager = ScreenStack.getCurrent();
            LocalizedText dialog = (LocalizedText) sceneManager.getPanel(17);

            dialog.bodyText = "Welcome back " + Lanlenia.playerName;
            dialog.captionId = 57;

            sceneManager.queuePush(17, 0);
            this.welcomeShown = true;
        }
    }

    /**
     * Clears signedIn for a new user. GameOptions flag 0 marks first-run screen 12 as seen, so
     * later runs go straight to screen 0. AccountCreationScreen.resume repeats this rule.
     */
    private static void openMainMenu(boolean isNewUser) {
        ScreenStack sceneManager = ScreenStack.getCurrent();

        // Set to true when continuing as the remembered user, and always written before the next
        // screen is queued.
        Lanlenia.signedIn = !isNewUser;

        GameOptions options = GameOptions.getInstance();

        if (options.getFlag(0)) {
            sceneManager.queueReplace(0, 0);
            return;
        }

        // First time: set flag 0 and go to screen 12
        options.setFlag(0, true);

        sceneManager.queueReplace(12, 0);
    }
}
