/*
 * Drives a tutorial over a five-car race scene. The load steps must run in their numbered order,
 * because later steps read trackName, tutorialBar, font and the scene's HUD, which earlier steps
 * set, and the final step calls showStage(0). showStage places every car from the stage's data,
 * moves the text box and wraps the stage text into line buffers. paint then draws the scene,
 * per-car arrow tiles, an optional hand pointer and the framed text page. acceptInput lets the
 * scene take each event first, and stage, pageIndex and pageCount are shared between input
 * handling, updateArrows and drawing.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Tutorial screen: load reads its art, text and five demo cars one step per call, then arrow
 * keys page through stage text and move between stages.
 */
public final class TutorialScreen
implements CarController {

  /**
   * Set from the view on every load call; fonts, roster, session and frame timer all come from it.
   */
  private GameScreen2 gameScreen;

  /**
   * race and scene are built together in setupRace, and scene translates and draws the cars that
   * race holds.
   */
  private RaceControl race;
  private CarRaceScene scene;
  /**
   * Index i holds race car i, filled by addCar; showStage treats index 0 as the player car.
   */
  private Racer[] cars;
  private MenuImage background;
  private SpriteAnimator tutorialBar;
  private BitmapFont font;
  private BitmapFont textFont;
  private Rect2 box;
  private String nextLabel;
  private String prevLabel;
  private SpriteAnimator leftArrow;
  private SpriteAnimator leftArrowPressed;
  private SpriteAnimator rightArrow;
  private SpriteAnimator rightArrowPressed;
  private MenuImage arrowLeftTile;
  private MenuImage arrowRightTile;
  private MenuImage handLeftTile;
  private MenuImage handRightTile;

  /**
   * Index into stages, set by showStage and moved by nextStage and prevStage.
   */
  private int stage;
  /**
   * Set by type 1 events with flag 0x4000 or 0x8000 and cleared by key events with the same code;
   * updateArrows uses them to choose the pressed sprite.
   */
  private boolean leftPressed;
  private boolean rightPressed;
  /**
   * Each buffer holds one wrapped line of the current stage text; layoutText fills them and
   * drawFrame reads them page by page.
   */
  private ByteBuilder[] pageBuffers;
  /**
   * Set in setupLayout as box.height / font.lineHeight; layoutText divides by it, so it must be at
   * least 1.
   */
  private int linesPerPage;
  /**
   * Number of filled line buffers; drawFrame never reads past it.
   */
  private int lastLine;
  private int pageCount;
  private int pageIndex;
  /**
   * Next car index for addCar, and the count load turns into progress.
   */
  private int carsAdded;
  /**
   * The arg from load's first step; finish compares it with 16.
   */
  private int flags;

  /**
   * drawTiles offsets this copy rather than car.pos, so the car itself is not moved.
   */
  private Vec2 scratchPos = new Vec2();

  /**
   * First token of the tutorial text resource, at most 8 characters; setupSession looks the track
   * up by it.
   */
  private String trackName;
  private int stageCount;
  private MapData[] stages;
  /**
   * Shared two-int output for the HUD position getters and getPosition.
   */
  private int[] tmpPos = new int[2];
  /**
   * drawFrame saves the renderer clip in savedClip and restores it after tiling; clipRect is
   * shrunk step by step to draw the frame.
   */
  private Bounds savedClip = new Bounds();
  private Bounds clipRect = new Bounds();

  public TutorialScreen() {
    // Size 5 must match the car count used in setupRace, addCar and showStage.
    cars = new Racer[5];
  }

  /**
   * Each call runs the load step loadStep names and returns the next one, up to 100; -1 means the
   * step failed and the overlay is not advanced.
   */
  public final int load(GameView view, int prevId, int arg,
                          int loadStep) {
    // The view must be a GameScreen2, or the cast throws.
    gameScreen = (GameScreen2) view;
    int progress = loadStep;
    // Only calls that succeed reach the overlay update; a -1 return leaves the dots as they were.
    PitStopMessage overlay = PitStopMessage.getInstance();
    switch (progress) {
      // case 0: init
      case 0: {
        leftPressed = false;
        rightPressed = false;
        carsAdded = 0;
        this.flags = arg;
        progress = 1;
        break;
      }

      case 1: {
        if (!loadGraphics()) return -1;
        progress = 30;
        break;
      }

      case 30: {
        if (!loadStrings()) return -1;
        progress = 40;
        break;
      }

      case 40: {
        if (!loadTutorial()) return -1;
        progress = 50;
        break;
      }

      case 50: {
        // trackName must already be read by step 40.
        if (!setupSession(trackName)) return -1;
        progress = 60;
        break;
      }

      case 60: {
        if (!setupRace()) return -1;
        progress = 70;
        break;
      }

      case 70: {
        // Needs tutorialBar from step 1 and the scene's HUD from step 60.
        if (!setupLayout()) return -1;
        progress = 80;
        break;
      }

      // cases 80 to 99: create arrow car sprites
      default: {
        // Any step not listed lands here, and each call adds one car. Progress is 80 + cars*20/5,
        // e.g. 2 cars give 88 and 5 cars give 100.
        if (!addCar()) return -1;
        progress = carsAdded >= 5
            ? 100
            : 80 + (carsAdded * 20) / 5;
        break;
      }
    }
    // By now all five cars exist and the box and buffers are laid out, which showStage needs.
    if (progress == 100) {
      // tutorial is ready; show first stage
      showStage(0);
    }
    overlay.advanceDots(progress);
    overlay.drawMessage();
    return progress;
  }

  private final boolean loadGraphics() {
    ResourceTextReader reader =
        ResourceTextReader.getInstance();
    Renderer renderer = RenderContext.getCurrent();
    // Returns false at the first missing resource; fields loaded before it keep their values.
    background = renderer.loadImage(reader, "bkgtile");
    if (background == null) return false;
    tutorialBar = new SpriteAnimator();
    if (!tutorialBar.loadSingleFrame("tutbar",
                                     reader, renderer)) {
      return false;
    }
    leftArrow = new SpriteAnimator();
    if (!leftArrow.loadSingleFrame("arr_lf01",
                                     reader, renderer)) {
      return false;
    }
    // Arrow sprites start hidden until updateArrows decides which to show.
    leftArrow.visible = false;
    leftArrowPressed = new SpriteAnimator();
    if (!leftArrowPressed.loadSingleFrame("arr_lf02",
                                     reader, renderer)) {
      return false;
    }
    leftArrowPressed.visible = false;
    rightArrow = new SpriteAnimator();
    if (!rightArrow.loadSingleFrame("arr_rt01",
                                     reader, renderer)) {
      return false;
    }
    rightArrow.visible = false;
    rightArrowPressed = new SpriteAnimator();
    if (!rightArrowPressed.loadSingleFrame("arr_rt02",
                                     reader, renderer)) {
      return false;
    }
    rightArrowPressed.visible = false;
    // font measures and draws the body text and arrow spacing; textFont draws the two arrow
    // labels.
    font = gameScreen.smallWhiteFont;
    textFont = gameScreen.smallBlackFont;
    arrowLeftTile = renderer.loadImage(reader, "t_arr_lt");
    if (arrowLeftTile == null) return false;
    arrowRightTile = renderer.loadImage(reader, "t_arr_rt");
    if (arrowRightTile == null) return false;
    handLeftTile = renderer.loadImage(reader, "t_hnd_lt");
    if (handLeftTile == null) return false;
    handRightTile = renderer.loadImage(reader, "t_hnd_rt");
    if (handRightTile == null) return false;
    return true;
  }

  private final boolean loadStrings() {
    // Fails while the index is not loaded, so step 30 returns -1 until it is.
    if (!ResourceIndex.isLoaded()) {
      return false;
    }
    nextLabel = ResourceIndex.getString(112);
    if (nextLabel == null) return false;
    prevLabel = ResourceIndex.getString(113);
    if (prevLabel == null) return false;
    return true;
  }

  private final boolean setupRace() {
    RaceControl board = new RaceControl();
    // Board and scene are both sized for five cars, matching cars.
    board.initialize(gameScreen, 5);
    board.simplified = true;
    CarRaceScene carScene = new CarRaceScene();
    carScene.init(gameScreen, board, 5);
    race = board;
    scene = carScene;
    RaceHud hud = scene.getHud();
    hud.ticker.ready = false;
    return true;
  }

  /**
   * Adds the car at carsAdded; the starting grid is placed once, after the fifth car.
   */
  private final boolean addCar() {
    DriverRoster roster = gameScreen.driverRoster;
    // The driver at index carsAdded goes into the race, and getCar reads back the car at that same
    // index. Calling this after the fifth car would index past the end of cars.
    race.addAiCar(roster.getDriver(carsAdded));
    Racer car = race.getCar(carsAdded);
    scene.addCar(car, car.rider.code);
    cars[carsAdded] = car;
    carsAdded++;
    if (carsAdded >= 5) {
      // all cars loaded; create starting grid
      race.placeStartingGrid();
    }
    return true;
  }

  private final boolean setupLayout() {
    Renderer renderer = RenderContext.getCurrent();
    box = new Rect2();
    // The box is 4 px narrower than the bar and centred: a 240 px screen with a 200 px bar gives
    // width 196 and left 22.
    box.width = tutorialBar.getFrameWidth() - 4;
    box.left = (renderer.getWidth() - box.width) >> 1;
    box.top = scene.getHud().topBarHeight + 5;
    // Example: a 320 px screen and a 20 px bar give 320 / 3 - 20 = 86.
    box.height =
        (renderer.getHeight() / 3) -
        tutorialBar.getFrameHeight();
    layoutArrows();
    // With an 86 px box and a 12 px line, 7 lines fit per page.
    linesPerPage = box.height / font.lineHeight;
    // 32 buffers of 128 bytes, which caps the wrapped lines layoutText can store.
    pageBuffers = new ByteBuilder[32];
    for (int i = 0; i < 32; ++i) {
      pageBuffers[i] = new ByteBuilder(128);
    }
    return true;
  }

  private final boolean loadTutorial() {
    ResourceTextReader reader =
        ResourceTextReader.getInstance();
    DataInputStream input = reader.openInput("tutorial", "txt");
    if (input == null) return false;
    ByteBuilder textBuf = new ByteBuilder(9);
    // Reads the first token, up to 8 bytes, into a buffer of 9.
    reader.readToken(textBuf, 8);
    trackName = textBuf.toString();
    // stageCount and every stage are read from the same reader in file order.
    stageCount = reader.readInt();
    stages = new MapData[stageCount];
    for (int i = 0; i < stageCount; ++i) {
      stages[i] = new MapData();
      // One bad stage fails the whole load, which also drops the input.
      if (!stages[i].load(reader)) {
        reader.close();
        return false;
      }
    }
    reader.close();
    return true;
  }

  public final void suspend() {
  }

  public final void resume(int poppedId, int arg) {
  }

  /**
   * Teardown of what loadGraphics and setupRace created.
   */
  public final void reset() {
    Renderer renderer = RenderContext.getCurrent();
    // Releases the scene and every image and sprite from loadGraphics; race and cars are not
    // touched here.
    scene.release();
    renderer.unloadImage(background);
    tutorialBar.release();
    leftArrow.release();
    leftArrowPressed.release();
    rightArrow.release();
    rightArrowPressed.release();
    renderer.unloadImage(arrowLeftTile);
    renderer.unloadImage(arrowRightTile);
    renderer.unloadImage(handLeftTile);
    renderer.unloadImage(handRightTile);
  }

  public final void update() {
  }

  public final void paint(GameView screen) {
    Renderer renderer = RenderContext.getCurrent();
    // Drawing order gives the layering: scene first, then the tiles and hint over it, then the
    // frame on top.
    scene.draw();
    drawTiles(renderer);
    if (stages[stage].pointerPosition != 0) {
      // draw the hint pointer for this stage
      drawHint(renderer);
    }
    drawFrame(renderer);
  }

  /**
   * arrowTypes per car: 0 means no mark, 1 the left arrow, any other value the right arrow. Cars at or
   * past carCount get none.
   */
  private final void drawTiles(Renderer renderer) {
    MapData stageData = stages[stage];
    for (int i = 0; i < stageData.carCount; ++i) {
      int arrowType = stageData.arrowTypes[i];
      if (arrowType == 0) continue;
      Racer car = cars[i];
      Vec2 carPos = scratchPos;
      carPos.copyFrom(car.pos);
      if (arrowType == 1) {
        // Type 1 shifts the point by +clearance and type 2 by -clearance; any other nonzero type
        // is drawn unshifted.
        carPos.x += Racer.clearance;
      } else
      if (arrowType == 2) {
        carPos.x -= Racer.clearance;
      }
      GridCell screenPos = new GridCell();
      // x and y are the screen point.
      scene.translate(
          screenPos, carPos, car.steer);
      int x = screenPos.x;
      int y = screenPos.y;
      MenuImage tile;
      // The left tile's left edge sits at the point. Other types put the right tile left of the
      // point by the left tile's width. Both are centred vertically: point (100, 50) with a 16 px
      // tile gives y 42.
      if (stageData.arrowTypes[i] == 1) {
        tile = arrowLeftTile;
        y -= tile.getHeight() >> 1;
      } else {
        tile = arrowRightTile;
        x -= arrowLeftTile.getWidth();
        y -= tile.getHeight() >> 1;
      }
      renderer.drawImage(x, y, tile);
    }
  }

  /**
   * pointerPosition 1 to 4 put the right-hand pointer just left of a HUD position; 5 puts the left-hand
   * pointer 10 px right of the mini-map pit marker; other values draw nothing.
   */
  private final void drawHint(Renderer renderer) {
    int hintX = 0;
    int hintY = 0;
    MenuImage hintTile = null;
    RaceHud hud = scene.getHud();
    switch (stages[stage].pointerPosition) {
      case 1: {
        hintTile = handRightTile;
        // tmpPos receives the HUD point, and the hand's right edge is placed at its x.
        hud.getCarPosition(2, tmpPos);
        hintX = tmpPos[0] - hintTile.getWidth();
        hintY = tmpPos[1];
        break;
      }

      case 2: {
        hintTile = handRightTile;
        hud.getTirePosition(0, tmpPos);
        hintX = tmpPos[0] - hintTile.getWidth();
        hintY = tmpPos[1];
        break;
      }

      case 3: {
        hintTile = handRightTile;
        hud.getBoostPosition(tmpPos);
        hintX = tmpPos[0] - hintTile.getWidth();
        hintY = tmpPos[1];
        break;
      }

      case 4: {
        hintTile = handRightTile;
        hud.getFlagPosition(tmpPos);
        hintX = tmpPos[0] - hintTile.getWidth();
        hintY = tmpPos[1];
        break;
      }

      case 5: {
        MenuLayout layout = hud.menuLayout;
        hintTile = handLeftTile;
        layout.getPitPosition(tmpPos);
        hintX = tmpPos[0] + 10;
        hintY = tmpPos[1];
        break;
      }
    }
    if (hintTile != null) {
      renderer.drawImage(hintX, hintY, hintTile);
    }
  }

  private final void drawFrame(Renderer renderer) {
    // Saved so tiling can be clipped to the frame and then restored for the sprites and text.
    renderer.getClip(savedClip);
    box.copyTo(clipRect);
    // The box is grown by 4 px on each side and by the bar height at the bottom, then filled with
    // colour 0.
    clipRect.left -= 4;
    clipRect.right += 4;
    clipRect.top -= 4;
    clipRect.bottom += 4+
        tutorialBar.getFrameHeight();
    renderer.fillRect(clipRect, 0);
    // A 1 px inset is filled white, so a 1 px ring of colour 0 remains outside it.
    clipRect.left++;
    clipRect.right--;
    clipRect.top++;
    clipRect.bottom--;
    renderer.fillRect(clipRect,
        renderer.packRgb(255, 255, 255));
    // Inset again on left, right and top only. The clipped background therefore leaves a 1 px
    // white line on those three sides and reaches the white rectangle's bottom edge.
    clipRect.left++;
    clipRect.right--;
    clipRect.top++;
    renderer.setClip(clipRect);
    int tileW = background.getWidth();
    int tileH = background.getHeight();
    // x steps across by tile width and y steps down by tile height.
    for (int x = clipRect.left; x < clipRect.right;
         x += tileW) {
      for (int y = clipRect.top; y < clipRect.bottom;
           y += tileH) {
        renderer.drawImage(x, y, background);
      }
    }
    renderer.setClip(savedClip);
    // All four arrow sprites are painted after the clip is restored; updateArrows has set their
    // visible flags.
    tutorialBar.paintFrame();
    rightArrow.paintFrame();
    rightArrowPressed.paintFrame();
    leftArrow.paintFrame();
    leftArrowPressed.paintFrame();
    tutorialBar.getPosition(tmpPos);
    int textX = tmpPos[0];
    // Centres a font line vertically in the bar, plus 1 px.
    int textY = tmpPos[1] +
        1 + ((tutorialBar.getFrameHeight() -
              font.lineHeight) >> 1);
    if (leftArrow.visible || leftArrowPressed.visible) {
      renderer.drawText(textFont, prevLabel,
          textX + leftArrow.getFrameWidth() + 4, textY);
    }
    if (rightArrow.visible || rightArrowPressed.visible) {
      // The next label's width is measured with font, and its right edge sits 4 px left of the
      // right arrow's left edge within the bar.
      int rightTextX = textX + tutorialBar.getFrameWidth() -
          ((rightArrow.getFrameWidth() +
            font.stringWidth(nextLabel)) + 4);
      renderer.drawText(textFont, nextLabel, rightTextX,
                            textY);
    }
    int lineX = box.left;
    int lineY = box.top;
    int startLine = linesPerPage * pageIndex;
    for (int i = 0; i < linesPerPage; ++i) {
      if ((startLine + i) >= lastLine) break;
      renderer.drawTextBuffer(font,
          pageBuffers[startLine + i], lineX, lineY);
      lineY += font.lineHeight;
    }
  }

  public final boolean acceptInput(InputEvent event) {
    // Only events the scene does not handle reach the tutorial's own logic.
    boolean handled = scene.handleEvent(event);
    if (!handled) {
      switch (event.type) {
        // Only flags 0x4000 and 0x8000 mark a pressed side; any other flag returns false without
        // touching the arrows.
        case 1: {
          ModifierState modifier =
              ModifierState.getInstance();
          // The shared ModifierState instance is overwritten with this event's flag.
          modifier.readFrom((EventData) event);
          switch (modifier.flag) {
            case 0x4000: {
              leftPressed = true;
              break;
            }
            case 0x8000: {
              rightPressed = true;
              break;
            }
            default: {
              return false;
            }
          }
          updateArrows();
          break;
        }

        case 2: {
          KeyEvent key = KeyEvent.getInstance();
          key.readFrom((EventData) event);
          switch (key.keyCode) {
            // Pages forward until the last page, then moves to the next stage. This case and
            // 0x0800 both act but leave handled false.
            case 0x0400: {
              if (pageIndex < (pageCount - 1)) {
                scrollForward();
                break;
              }
              nextStage();
              break;
            }

            case 0x0800: {
              finish();
              break;
            }

            case 0x1000: {
              scrollBack();
              handled = true;
              break;
            }

            case 0x2000: {
              scrollForward();
              handled = true;
              break;
            }

            case 0x4000: {
              // Releasing the side clears its pressed look and changes stage; prevStage does
              // nothing at stage 0.
              leftPressed = false;
              prevStage();
              updateArrows();
              handled = true;
              break;
            }

            case 0x8000: {
              rightPressed = false;
              nextStage();
              updateArrows();
              handled = true;
              break;
            }
          }
          break;
        }
      }
    }
    return handled;
  }

  private final boolean setupSession(String text) {
    GameSession gameSession = gameScreen.gameSession;
    RaceSchedule schedule =
        RaceSchedule.getInstance();
    DriverRoster roster = gameScreen.driverRoster;
    // Picks a random player driver, finds the track index by name, and sets list 0 and 8 laps; it
    // never fails.
    gameSession.playerDriver = roster.pickRandomDriver();
    gameSession.trackIndex = schedule.indexOfName(0, text);
    gameSession.scheduleList = 0;
    gameSession.raceLaps = 8;
    return true;
  }

  private final void showStage(int stageIndex) {
    MapData stageData = stages[stageIndex];
    stage = stageIndex;
    // The player car; showStage sets tire life and damage on it and passes it to the scene.
    Racer playerCar = cars[0];
    TrackData tutorialTrack = race.track;
    TrackSegment startSection = null;
    int y = 0;
    // laneIndex and y are only used for cars past carCount.
    int laneIndex = 0;
    // startMode 0 sets board flags 1; 1 sets flags 4 and lap 1; other values keep the flags.
    switch (stageData.startMode) {
      case 0: {
        race.flags = 1;
        break;
      }
        
      case 1: {
        race.flags = 4;
        scene.getHud().blinkFlag(1);
        break;
      }
    }
    for (int i = 0; i < 5; ++i) {
      Racer car = cars[i];
      car.pitRequested = false;
      car.steer = 0;
      // The first carCount cars come from stage data. The rest fill lanes from 5 spacings past car
      // 0's tile, so carCount must be at least 1 for startSection and y to be set.
      if (i < stageData.carCount) {
        // Wraps the tile into range; e.g. carPositions 2, startOffset 5 and wrap length 100 give 97.
        int tileIndex = stageData.carPositions[i] -
                  tutorialTrack.startOffset;
        while (tileIndex < 0) tileIndex += tutorialTrack.wrapLength;
        int spec = stageData.carLanes[i];
        // States 1 and 2 set the car's state with 65536 and a fixed steer; 4 only requests a pit;
        // other values keep steer 0.
        switch (stageData.carStates[i]) {
          case 1: {
            car.setState(1, 65536);
            car.steer =
                TrigTable.shortAngleToUnits(0x6488);
            break;
          }

          case 2: {
            car.setState(2, 65536);
            car.steer =
                TrigTable.shortAngleToUnits(0x57F6F);
            break;
          }

          case 4: {
            car.pitRequested = true;
            break;
          }
        }
        // The segment comes from the raw position, while the car is placed at the wrapped
        // tileIndex.
        startSection = tutorialTrack.segmentAt(
            stageData.carPositions[i]);
        car.setPosition(
            startSection.getLanePosition(spec),
            tileIndex);
        car.setTarget(spec);
        car.sparkTimer = stageData.sparkTimers[i];
        car.setPowerMode(stageData.powerModes[i]);
        if (car == playerCar) {
          y = tileIndex + 5 * Racer.spacing;
        }
      } else {
        car.setTarget(laneIndex);
        car.setPosition(
            startSection.getLanePosition(laneIndex),
            y);
        // Lanes 0 to laneCount inclusive are used before moving a spacing further; laneCount 3
        // gives four cars per row.
        if ((++laneIndex) > tutorialTrack.laneCount) {
          laneIndex = 0;
          y += Racer.spacing;
        }
      }
      // Extra cars take their speed limit from the segment of the last stage-placed car.
      car.speed.y =
          car.laneSpeedLimit(startSection,
              car.nearIndex, car.powerMode);
    }
    if (playerCar != null) {
      for (int i = 0; i < 4; ++i) {
        // setTireLife takes (index, value) but setDamage takes (value, index).
        playerCar.setTireLife(i,
            stageData.tireLife[i]);
      }
      for (int i = 0; i < 3; ++i) {
        playerCar.setDamage(stageData.damage[i], i);
      }
    }
    Renderer renderer = RenderContext.getCurrent();
    switch (stageData.boxPosition) {
      case 0: {
        // boxPosition 0 puts the box under the HUD; 1 anchors it to the bottom, above the bar and
        // the bottom margin.
        box.top =
            scene.getHud().topBarHeight + 4;
        break;
      }

      // Example: screen 320, bottom bar 30, box 86 and bar 20 give a margin of 144, so top is 176.
      case 1: {
        int offsetMargin =
            scene.getHud().bottomBarHeight +
            box.height +
            tutorialBar.getFrameHeight() + 8;
        box.top = renderer.getHeight() - offsetMargin;
        break;
      }
    }
    // The arrows and bar follow the box after it moves.
    layoutArrows();
    int ticks = gameScreen.frameTimer.totalTime;
    race.update(ticks, 1);
    scene.setPlayerCar(playerCar);
    scene.update(ticks, 1);
    // The text is wrapped and the page reset before updateArrows, which reads pageIndex and
    // pageCount.
    layoutText();
    pageIndex = 0;
    updateArrows();
  }

  private final void layoutText() {
    String text = stages[stage].text;
    int boxWidth = box.width;
    int textWidth = font.stringWidth(text);
    lastLine = 0;
    pageCount = 1;
    // Text that fits one line goes straight into buffer 0 as a single line.
    if (textWidth > boxWidth) {
      int lineIndex = 0;
      for (lineIndex = 0; lineIndex < 32; ++lineIndex) {
        pageBuffers[lineIndex].clear();
        // breakIndex gives how many characters fit; 0 ends the wrapping. After 32 lines, any
        // remaining text is not stored.
        int lineBreak = font.breakIndex(
            text, boxWidth);
        if (lineBreak == 0) break;
        for (int i = 0; i < lineBreak; ++i) {
          pageBuffers[lineIndex].append(
              text.charAt(i));
        }
        text = text.substring(lineBreak);
      }
      lastLine = lineIndex;
      // Ceiling division: 10 lines at 7 per page give (10 + 6) / 7 = 2 pages.
      pageCount = (lastLine + (linesPerPage -
                                   1)) /
                        linesPerPage;
    } else {
      lastLine = 1;
      pageBuffers[0].clear();
      pageBuffers[0].append(text);
    }
  }

  private final void scrollForward() {
    // Clamped to the last page; neither scroll calls updateArrows.
    pageIndex =
        Math.min(pageIndex + 1, pageCount - 1);
  }

  private final void scrollBack() {
    pageIndex = Math.max(pageIndex - 1, 0);
  }

  private final void nextStage() {
    // Past the last stage, the tutorial finishes instead of showing a stage.
    stage++;
    if (stage >= stageCount) {
      finish();
      return;
    }
    showStage(stage);
  }

  private final void prevStage() {
    if (stage > 0) {
      stage--;
      showStage(stage);
    }
  }

  /**
   * flags 16, stored by load's first call, pops to screen 0; otherwise this screen is replaced,
   * and the first run's settings (its flag and the sound answer) are saved.
   */
  private final void finish() {
    ScreenStack screenStack =
        ScreenStack.getCurrent();
    // Only an exact 16 takes the notify path; 16 combined with other bits saves options and
    // replaces the screen.
    if (flags == 16) {
      screenStack.queueNotify(0);
      return;
    }
    GameOptions.getInstance().saveOptions();
    screenStack.queueReplace(0, 0);
  }

  /**
   * The plain arrows are the idle look and the Pressed ones the pressed look; only one shows, and
   * only when its direction is open.
   */
  private final void updateArrows() {
    boolean left = stage > 0 || pageIndex > 0;
    // stage < stageCount holds for every shown stage, so right stays available on the last stage
    // too, where moving right finishes.
    boolean right = stage < stageCount ||
        pageIndex < pageCount - 1;
    leftArrow.visible = !leftPressed && left;
    leftArrowPressed.visible = leftPressed && left;
    rightArrow.visible = !rightPressed && right;
    rightArrowPressed.visible = rightPressed && right;
  }

  private final void layoutArrows() {
    // The bar sits 2 px left of the box and 3 px below it, and the arrows are centred in the bar
    // plus 1 px.
    int x = box.left - 2;
    int y = box.getBottom() + 3;
    tutorialBar.setPosition(x, y);
    y += 1 + ((tutorialBar.getFrameHeight() -
               leftArrow.getFrameHeight())
                  >> 1);
    x += 2;
    leftArrow.setPosition(x, y);
    leftArrowPressed.setPosition(x, y);
    // Puts the right arrow's right edge 2 px inside the bar: bar x 20, width 200 and arrow 16 give
    // x 202, ending at 218.
    x += tutorialBar.getFrameWidth() - 4 -
             rightArrow.getFrameWidth();
    rightArrow.setPosition(x, y);
    rightArrowPressed.setPosition(x, y);
  }
}
