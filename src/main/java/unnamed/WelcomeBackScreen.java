package unnamed;

import lanlenia.Lanlenia;

/**
 * Screen that offers to continue as the remembered user or go on. cnuActive chooses the hint text
 * and what item 0 does.
 */
public final class WelcomeBackScreen extends ItemMenu {

    private boolean welcomeShown;
    private int selection;
    private ByteBuilder welcomeText;

    /**
     * Staged setup. Below 75, the parent's progress is scaled into 0..75. At 75 or more, the items
     * are built and 100 is returned. A -1 from the parent is passed up.
     */
    public final int decide(GameView canvas, int screenWidth, int screenHeight,
            int startValue) {
        this.welcomeShown = false;

        ResourceIndex resourceIndex = ResourceIndex.getInstance();
        ScrollTracker frameClock = ScrollTracker.getCurrent();
        PitStopMessage pitStopMessage = PitStopMessage.getInstance();

        int progression = startValue;

        // Reset base loading progress
        if (startValue == 0) {
            this.selection = 0;
        }

        if (progression >= 75) {
            this.itemCount = 2;
            this.selectedIndex = 0;
            this.items = new SelectorWidget[this.itemCount];

            int xOffset = -this.buttonImage.getWidth() - 1;
            // The shift binds after the subtraction, so one item is centered: a canvas of 176 and
            // an item of 100 give 38.
            int spacing = this.canvasWidth - this.buttonImage.getWidth() >> 1;
            // Centers both rows vertically: a list of 200 with rows 20 high gives 80.
            int height = this.listHeight - this.buttonImage.getHeight() * this.itemCount >> 1;
            int triggerTime = 0 + frameClock.totalDistance;

            // Item 0: Menu option
            this.addItem(0, resourceIndex, 157, xOffset, spacing, height,
                    triggerTime);
            height += (this.buttonImage.getHeight() + 2);
            triggerTime += 100;

            // Item 1: Next option
            this.addItem(1, resourceIndex, 158, xOffset, spacing, height,
                    triggerTime);
            this.items[0].setActive(true);

            // Load welcome text
            this.welcomeText = ResourceIndex.getBuffer(159);

            // Setup text based on CNU state
            if (Lanlenia.cnuActive) {
                ByteBuilder builderA = new ByteBuilder(32);
                ByteBuilder builderB = new ByteBuilder(32);
                this.hintText = ResourceIndex.getString(156);
                builderA.append(this.welcomeText);

                String cnuData = Lanlenia.cnuData;
                // Names over 10 characters are cut to 10 plus "...", so ABCDEFGHIJKL shows as
                // ABCDEFGHIJ...
                if (cnuData.length() > 10) {
                    builderB.append(cnuData.substring(0, 10));
                    builderB.append("...");
                } else {
                    builderB.append(cnuData);
                }

                builderA.replaceChar('^', builderB.toString());
                super.getItem(0).setItem(0, 0, builderA.toString());
            } else {
                this.hintText = ResourceIndex.getString(151);
            }

            this.setLabelIds(6, 4, resourceIndex);
            progression = 100;
        } else {
            this.selection = super.decide(canvas, screenWidth, screenHeight,
                    this.selection);
            if (this.selection == -1) {
                return -1;
            }

            // Fixed-point 75 * selection / 100, so 40 gives 30.
            int ratio = TrigTable.divFix(TrigTable.toFixed(this.selection),
                    TrigTable.toFixed(100));
            progression = TrigTable.mulFix(TrigTable.toFixed(75), ratio);
            progression = TrigTable.toInt(progression);

            // Forced to 75 at 100 so rounding cannot stop one short of the value that builds the
            // items.
            if (this.selection == 100) {
                progression = 75;
            }
        }

        pitStopMessage.advanceDots(progression);
        pitStopMessage.drawMessage();
        return progression;
    }

    public final void begin() {
    }

    public final void reset() {
    }

    public final void step(int screenWidth, int screenHeight) {
        // Set once the welcome dialog has been opened. From then on, each step goes to the main
        // menu with the user kept.
        if (this.welcomeShown) {
            openMainMenu(false);
        }
    }

    public final void end() {
        super.end();
    }

    public final void attach(GameView rootView) {
        super.attach(rootView);
    }

    public final boolean acceptInput(InputEvent event) {
        boolean handled = false;
        ScreenStack sceneManager = ScreenStack.getCurrent();

        super.acceptInput(event);

        switch (event.type) {
            case 2: // Key event
                KeyEvent action = KeyEvent.getInstance();
                action.readFrom((EventData) event);

                int keyAction = this.getKeyAction(action.keyCode);

                if (keyAction == 0) {
                    handled = true;

                    switch (this.selectedIndex) {
                        case 0: // Menu option
                            if (Lanlenia.cnuActive) {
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

    private void showWelcome(boolean isNewUser) {
        if (isNewUser) {
            openMainMenu(true);
        } else {
            ScreenStack sceneManager = ScreenStack.getCurrent();
            LocalizedText dialog = (LocalizedText) sceneManager.getMenuItem(17);

            dialog.bodyText = "Welcome back " + Lanlenia.cnuData;
            dialog.captionId = 57;

            sceneManager.queuePush(17, 0);
            this.welcomeShown = true;
        }
    }

    /**
     * Clears cnuActive for a new user. GameOptions flag 0 marks first-run screen 12 as seen, so
     * later runs go straight to screen 0. AccountCreationScreen.step repeats this rule.
     */
    private static void openMainMenu(boolean isNewUser) {
        ScreenStack sceneManager = ScreenStack.getCurrent();

        Lanlenia.cnuActive = !isNewUser;

        GameOptions soundManager = GameOptions.getInstance();

        if (soundManager.getFlag(0)) {
            sceneManager.queueReplace(0, 0);
            return;
        }

        // First time: set flag 0 and go to screen 12
        soundManager.setFlag(0, true);

        sceneManager.queueReplace(12, 0);
    }
}
