/*
 * Singleton pool of 8 rows by 32 SessionTimer objects. loadEntry loads a sprite under a name and
 * gives a fresh row to all 32 timers. acquire starts a timer in that named row at a priority.
 * tickAll and drawAll walk each row's active timers. Each row is meant to keep active timers in a
 * front block ordered by descending priority. The per-row loops stop at the first inactive timer,
 * and tickAll moves a timer that finishes to the end. getInstance must be used to obtain the pool,
 * because it also creates every slot.
 */
package unnamed;

/**
 * Two-dimensional pool of `SessionTimer` entries, one row per loaded race state.
 *
 * <p>Each row is kept sorted by descending `priority` value, with active entries
 * at the front.
 */
public final class EntryPool {

  private static EntryPool instance;
  /**
   * Number of rows handed out by loadEntry. Rows from this index on have no sprite and are skipped
   * by every loop.
   */
  public   int            entryCount;
  public   SessionTimer[][] slots;

  private EntryPool() {
    // The row width of 32 matches the constants 31 and 32 used in acquire, tickAll and
    // findInsertIndex.
    slots = new SessionTimer[8][32];
  }

  public static EntryPool getInstance() {
    if (instance == null) {
      instance = new EntryPool();
      instance.initSlots();
    }
    return instance;
  }

  private boolean initSlots() {
    for (int i = 0; i < 8; i++) {
      for (int j = 0; j < 32; j++) {
        slots[i][j] = new SessionTimer();
      }
    }
    return true;
  }

  public final boolean loadEntry(ResourceTextReader reader, Renderer renderer,
      String name) {
    // Returns true both when a row with this name already exists and when a new sprite loads. It
    // returns false only when loadSprite fails, and then no row is used.
    int row = -1;
    if ((row = indexOfName(name)) == -1) {
      SpriteAnimator sprite = new SpriteAnimator();
      boolean success = sprite.loadSprite(name, reader, renderer);
      if (success) {
        row = entryCount++;
        for (int i = 0; i < 32; i++) {
          // All 32 timers of a row share one sprite. indexOfName looks only at slot 0's sprite.
          slots[row][i].setSprite(sprite);
        }
      }
    }
    return row != -1;
  }

  public final SessionTimer acquire(String name, int priority) {
    SessionTimer timer = null;
    int row = indexOfName(name);
    int insertPos;
    // The chosen slot is 31, the last one in the row, unless insertPos is 32. That happens when
    // the priority is below slot 31's, and then no slot is used and null is returned.
    int targetIndex = Math.max(insertPos = findInsertIndex(row, priority,
        true), 31);
    if (targetIndex < 32) {
      if ((timer = slots[row][targetIndex]).isActive()) {
        timer.stop();
      }
      timer.start(priority);
      // Moves the recycled timer from slot 31 into its sorted place. For example, with insertPos
      // 5, slots 5 to 30 each shift up by one.
      if (insertPos != targetIndex) {
        moveEntry(row, targetIndex, insertPos);
      }
    }
    return timer;
  }

  public final void drawAll(CarRaceScene carRaceScene) {
    for (int row = 0; row < entryCount; row++) {
      SessionTimer timer;
      // The loop ends at the first inactive timer, so it draws only the front block of active
      // timers.
      for (int timerIdx = 0; timerIdx < 32
          && (timer = slots[row][timerIdx]).isActive(); timerIdx++) {
        timer.render(carRaceScene);
      }
    }
  }

  public final void tickAll(int dtMillis) {
    for (int row = 0; row < entryCount; row++) {
      SessionTimer timer;
      for (int timerIdx = 0; timerIdx < 32
          && (timer = slots[row][timerIdx]).isActive(); timerIdx++) {
        timer.update(dtMillis);
        if (!timer.isActive()) {
          // A finished timer is moved to slot 31 and later entries slide down one place. timerIdx
          // is stepped back so that the timer now at this index is still updated in this pass.
          moveEntry(row, timerIdx, 31);
          timerIdx--;
        }
      }
    }
  }

  /**
   * Finds where to insert an entry so array stays sorted by priority.
   */
  private int findInsertIndex(int row, int priority,
      boolean prioritizeLarger) {
    SessionTimer[] timers = slots[row];
    // Returns 0 for a priority above slot 0's and 32 for one below slot 31's. Otherwise a binary
    // search narrows low and high until they are adjacent.
    if (priority > timers[0].priority) {
      return 0;
    }
    if (priority < timers[31].priority) {
      return 32;
    }
    int low = 0;
    int high = 31;
    while (high - low > 1) {
      int mid = low + high >> 1;
      if (prioritizeLarger) {
        if (priority > timers[mid].priority) {
          high = mid;
        } else {
          low = mid;
        }
      } else if (priority <= timers[mid].priority) {
        high = mid;
      } else {
        low = mid;
      }
    }
    if (prioritizeLarger) {
      // With prioritizeLarger, for row priorities 9, 7, 5, 3 and a new priority of 7, the search
      // ends with high at index 2. A new entry therefore goes after the existing equal priorities.
      return high;
    }
    return low;
  }

  /**
   * Moves the entry at `from` to `to`, shifting the entries in between by one.
   */
  private void moveEntry(int row, int from, int to) {
    SessionTimer[] timers = slots[row];
    // The entry is saved before the copy overwrites its slot.
    SessionTimer temp = timers[from];
    if (from == to) {
      return;
    }
    if (to > from) {
      // For a move from 3 to 6, entries 4 to 6 shift to 3 to 5 and the saved entry lands at 6. For
      // a move from 6 to 3, entries 3 to 5 shift to 4 to 6.
      System.arraycopy(timers, from + 1, timers, from, to - from);
    } else {
      System.arraycopy(timers, to, timers, to + 1, from - to);
    }
    timers[to] = temp;
  }

  private int indexOfName(String name) {
    int row = -1;
    for (int i = 0; i < entryCount; i++) {
      SpriteAnimator sprite;
      // A row is matched by the image path of slot 0's sprite, which loadEntry sets on every timer
      // in the row.
      if ((sprite = (slots[i][0]).sprite) != null && name
          .equals(sprite.image.path)) {
        row = i;
        break;
      }
    }
    return row;
  }
}
