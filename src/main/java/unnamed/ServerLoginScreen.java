package unnamed;

import lanlenia.Lanlenia;

/**
 * Menu screen that checks the player's server registration and shows an error
 * dialog when the check fails.
 */
public final class ServerLoginScreen extends ItemMenu {

  public boolean errorPending;
  public boolean loadFailed;
  public boolean finished;

  public final int load(GameView canvas, int previousId, int arg,
      int progress) {
    // Cleared on every pass so a failure from an earlier attempt does not reach update() once a later
    // check succeeds.
    loadFailed = false;

    PitStopMessage pitStopMessage = PitStopMessage.getInstance();
    int result;
    // With progress below 50, only the base menu runs. The registration check needs at least 50
    // and always reports 100.
    if (progress < 50) {
      result = super.load(canvas, previousId, arg, progress);
    } else {
      try {
        Lanlenia.signedIn = false;

        PcsGameMidlet gameMidlet = ((GameScreen2)canvas).midlet;
        if (gameMidlet.isPlayerRegistered()) {
          Lanlenia.playerName = gameMidlet.fetchPlayerName(false);
        } else {
          Lanlenia.playerName = null;
        }
      } catch (Exception e) {
        // Any exception during the check is recorded here instead of propagating. update() then shows
        // the server error dialog.
        loadFailed = true;
      }
      result = 100;
    }
    pitStopMessage.advanceDots(result);
    pitStopMessage.drawMessage();
    return result;
  }

  public final void reset() {
  }

  public final void suspend() {
  }

  /**
   * Acts only after update() has put up the error dialog. The answer is read from menu item 17.
   */
  public final void resume(int poppedId, int arg) {
    if (errorPending) {
      ScreenStack screenStack;
      LocalizedText menuItem = (LocalizedText)(screenStack =
          ScreenStack.getCurrent()).getPanel(17);
      if (menuItem.answer == 0) {
        Lanlenia.signedIn = false;
        GameOptions gameOptions = GameOptions.getInstance();
        // Flag 0 decides the route: if it is already set go straight to screen 0, otherwise set it
        // and go through screen 12 first.
        if (gameOptions.getFlag(0)) {
          screenStack.queueReplace(0, 0);
        } else {
          gameOptions.setFlag(0, true);
          screenStack.queueReplace(12, 0);
        }
      } else if (menuItem.answer == 1) {
        screenStack.queueClear();
      }
      // Set whichever way the dialog was answered, so later update() calls do nothing.
      finished = true;
    }
  }

  public final void update() {
    if (finished) {
      return;
    }
    if (loadFailed) {
      ScreenStack screenStack = ScreenStack.getCurrent();
      LocalizedText menuItem = (LocalizedText)screenStack.getPanel(17);
      menuItem.reset();
      menuItem.bodyText = "Server Error. Please check network setting or Play as Guest.";
      menuItem.footerText = "Exit";
      menuItem.captionText = "Guest";
      screenStack.queuePush(17, 0);
      errorPending = true;
    } else {
      super.update();
      ScreenStack screenStack = ScreenStack.getCurrent();
      // signedIn was cleared in load(), so it becomes true only when a player name was fetched.
      if (!Lanlenia.signedIn) {
        if (Lanlenia.playerName != null) {
          Lanlenia.signedIn = true;
        }
        screenStack.queueReplace(21, 0);
      }
    }
  }

  public final void paint(GameView gameView) {
    super.paint(gameView);
  }

  public final boolean acceptInput(InputEvent inputEvent) {
    return false;
  }
}
