/*
 * Parses a track asset into sprite name tables, track dimensions, a circular doubly linked list of
 * TrackSegment, grid slots and obstacles. load must run first. Each TrackSegment reads laneCount
 * and laneWidth from this object, and the ring it builds sets the segment offsets and wrapLength.
 * segmentAt and segmentNear then map a lap distance to its segment, and wrapDelta gives a signed
 * shortest difference around the lap. randomizeWearRates divides by wrapLength, so it is only
 * meaningful after load.
 */
package unnamed;

/**
 * Track geometry and metadata loaded from asset text files.
 *
 * <p>Includes the section, start line and edge sprite names, obstacles and the segments list.
 */
public final class TrackData {

  public int                 sectionSpriteCount;
  public ByteBuilder[]       sectionSpriteNames;
  public ByteBuilder         startLine;
  public int                 edgeSpriteCount;
  public ByteBuilder[]       edgeSpriteNames;
  public boolean[]           edgeSpriteWraps;
  public int                 trackWidth;
  public short               startHeading;
  public int                 startOffset;
  public int                 pitEntry;
  public int                 pitExit;
  public int                 sectionLength;
  public int                 segmentCount;
  public TrackSegment[]      segments;
  public ByteBuilder         trackBounds;
  public int                 trackType;
  public Rect[]              gridSlots;
  public int                 obstacleCount;
  public ScoreData[]         obstacles;
  public int                 wrapLength;
  public int                 laneCount;
  public int                 laneWidth;
  public int                 fuelPerDistance;
  public int                 fuelPerLap;
  public int                 tireWearPerDistance;
  public int                 tireWearPerLap;

  public TrackData() {

  }

  /**
   * Load and parse the raw track file into internal structures.
   *
   * <p>Reads the sprite names, segments and metadata from the asset.
   *
   * @param filename asset name of the `.trk` file
   * @return true when load succeeded
   */
  public final boolean load(String filename) {
    ResourceTextReader resourceTextReader;
    // When the asset cannot be opened, the method returns false with every field unchanged.
    if ((resourceTextReader = ResourceTextReader.getInstance())
        .openInput(filename, "trk") == null) {
      return false;
    }
    // The leading integer of the file is discarded, as in the drivers asset.
    resourceTextReader.readInt();
    sectionSpriteCount = resourceTextReader.readInt();
    sectionSpriteNames = new ByteBuilder[sectionSpriteCount];
    for (int i = 0; i < sectionSpriteCount; i++) {
      // Each name buffer is one byte larger than the 8 passed to readToken.
      sectionSpriteNames[i] = new ByteBuilder(9);
      resourceTextReader.readToken(sectionSpriteNames[i], 8);
    }

    startLine = new ByteBuilder(9);
    resourceTextReader.readToken(startLine, 8);
    edgeSpriteCount = resourceTextReader.readInt();
    edgeSpriteNames = new ByteBuilder[edgeSpriteCount];
    edgeSpriteWraps = new boolean[edgeSpriteCount];
    for (int i = 0; i < edgeSpriteCount; i++) {
      edgeSpriteNames[i] = new ByteBuilder(9);
      resourceTextReader.readToken(edgeSpriteNames[i], 8);
      // Only the value 1 marks a wrapping edge sprite. Any other number reads as false.
      edgeSpriteWraps[i] = resourceTextReader.readInt() == 1;
    }

    // Distances are the fixed-point reading divided by 10, the same scale TrackSegment.load uses
    // for length and radius. sectionLength below is kept undivided.
    trackWidth = resourceTextReader.readFixed() / 10;
    startHeading = TrigTable.degreesToShortAngle(resourceTextReader.readFixed());
    resourceTextReader.readInt();
    startOffset = resourceTextReader.readFixed() / 10;
    pitEntry = resourceTextReader.readFixed() / 10;

    pitExit = resourceTextReader.readFixed() / 10;
    sectionLength = resourceTextReader.readFixed();
    laneCount = resourceTextReader.readInt();
    // laneCount of 0 throws ArithmeticException. Example: trackWidth 120 with 4 lanes gives
    // laneWidth 30.
    laneWidth = trackWidth / laneCount;
    // Segments are read only after laneCount and laneWidth are set, because each TrackSegment.load
    // uses both to place its lanes.
    segmentCount = resourceTextReader.readInt();
    segments = new TrackSegment[segmentCount];
    for (int i = 0; i < segmentCount; i++) {
      segments[i] = new TrackSegment();
      segments[i].load(resourceTextReader, this);
    }
    int cumulativeHeading = startHeading;
    wrapLength = 0;
    // Starting from the last segment makes the first iteration link last to first, which closes
    // the ring.
    TrackSegment previousSegment = segments[segmentCount - 1];
    int runningOffset = -startOffset;
    // Link the segments into a ring and accumulate offsets and angles
    for (int i = 0; i < segmentCount; i++) {
      TrackSegment segment = segments[i];
      // Offsets are running sums of length, starting at -startOffset, and wrapLength is the lap
      // total. Lengths 100, 50, 150 with startOffset 20 give offsets -20, 80, 130 and wrapLength
      // 300.
      segment.offset = runningOffset;
      runningOffset += segment.length;
      wrapLength += segment.length;
      previousSegment.next = segment;
      segment.prev = previousSegment;
      previousSegment = segment;
      // heading accumulates segment turn angles from startHeading and is truncated to 16 bits.
      segment.heading = (short)cumulativeHeading;
      cumulativeHeading += segment.turnAngle;
      for (int laneIndex = 0; laneIndex < laneCount; laneIndex++) {
        // Every lane of every segment gets the same ratioFix(1, 0, 100) value. Only the first
        // laneCount of the seven array entries are written.
        segment.laneValues[laneIndex] = TrigTable.ratioFix(1, 0, 100);
      }
    }
    if (startOffset > 0) {
      // Moves segment 0 to the end of the lap. With the example above, wrapLength 300 and
      // startOffset 20 give offsets 280, 80 and 130, so every offset lies within the lap.
      segments[0].offset = wrapLength - startOffset;
    }
    if (startOffset > 0) {
      segments[0].offset = wrapLength - startOffset;
    }
    trackBounds = new ByteBuilder(9);
    resourceTextReader.readToken(trackBounds, 8);
    trackType = resourceTextReader.readInt();
    // Fails for a trackType outside 0 to 3, because gridSlotCount returns 0 for those.
    if (!loadGridSlots(resourceTextReader)) {
      return false;
    }
    if (!loadObstacles(resourceTextReader)) {
      return false;
    }
    resourceTextReader.close();
    return true;
  }

  public final void randomizeWearRates() {
    GameOptions gameOptions = GameOptions.getInstance();
    // Difficulty value 3 uses the lower rates. The per-distance rates are the per-lap ones
    // divided by wrapLength with divFix.
    int difficulty = gameOptions.getValue(5);
    if (difficulty == 3) {
      fuelPerLap = TrigTable.ratioFix(0, 1, 49);
      tireWearPerLap = TrigTable.ratioFix(0, 1, 35);
    } else {
      fuelPerLap = TrigTable.ratioFix(0, 1, 7);
      tireWearPerLap = TrigTable.ratioFix(0, 1, 5);
    }
    // Each per-distance rate times wrapLength gives back about the per-lap rate.
    fuelPerDistance = TrigTable.divFix(fuelPerLap, wrapLength);
    tireWearPerDistance = TrigTable.divFix(tireWearPerLap, wrapLength);
  }

  public final TrackSegment segmentAt(int worldOffset) {
    // Negative inputs are lifted into range by whole laps. For example, -50 with wrapLength 300
    // becomes 250.
    while (worldOffset < 0) {
      worldOffset += wrapLength;
    }
    worldOffset = TrigTable.remainder(worldOffset, wrapLength);
    // Scans from index 1 for the first segment whose offset is past worldOffset and returns the
    // one before it. With offsets 280, 80 and 130, 100 returns segment 1 and 10 returns segment 0.
    int probeIndex = 1;
    while (probeIndex < segmentCount
        && worldOffset >= segments[probeIndex].offset) {
      probeIndex++;
    }
    // With offsets 280, 80 and 130, a worldOffset of 290 runs past the last segment. Because 290
    // is beyond segment 0's moved offset, this resets to segment 0, which covers 280 up to the lap
    // end and 0 up to 80.
    if (probeIndex == segmentCount && startOffset > 0 && worldOffset > segments[0].offset) {
      probeIndex = 1;
    }
    return segments[probeIndex - 1];
  }

  public final TrackSegment segmentNear(int worldOffset,
      TrackSegment searchStart) {
    // Walks forward from searchStart, so a start near the answer takes few steps. If no segment
    // matches, the walk ends on the segment just before searchStart and returns it.
    TrackSegment current = searchStart;
    while (worldOffset < 0) {
      worldOffset += wrapLength;
    }
    worldOffset = TrigTable.remainder(worldOffset, wrapLength);
    while (true) {
      int segmentStart = current.offset;
      int segmentEnd;
      // The wrap case is a segment whose next offset is smaller. For segment 0 at 280 with next at
      // 80 and wrapLength 300, the end becomes 380, and a worldOffset of 10 becomes 310, which
      // falls inside.
      if ((segmentEnd = current.next.offset) < segmentStart) {
        if (worldOffset < segmentEnd) {
          worldOffset += wrapLength;
        }
        segmentEnd += wrapLength;
      }
      if (segmentStart <= worldOffset && segmentEnd > worldOffset) {
        break;
      }
      current = current.next;
      if (current.next == searchStart) {
        break;
      }
    }
    return current;
  }

  /**
   * Slot count comes from trackType; startX and startY are preset per type, and startDistance is
   * read from the file (divided by 10). Returns false for types with no slots.
   */
  private boolean loadGridSlots(ResourceTextReader resourceTextReader) {
    int slotCount;
    if ((slotCount = gridSlotCount()) <= 0) {
      return false;
    }
    gridSlots = new Rect[slotCount];
    Rect previousSlot = null;
    for (int slotIndex = 0; slotIndex < gridSlots.length; slotIndex++) {
      gridSlots[slotIndex] = new Rect();
      // trackType 3 has six slots but no case here, so its slots keep the startX and startY a new
      // Rect starts with.
      switch (trackType) {
        case 0:
          switch (slotIndex) {
            case 0:
              gridSlots[slotIndex].startX = 20;
              (gridSlots[slotIndex]).startY = 50;
              break;
            case 1:
              gridSlots[slotIndex].startX = 20;
              (gridSlots[slotIndex]).startY = 10;
              break;
            case 2:
              gridSlots[slotIndex].startX = 2;
              (gridSlots[slotIndex]).startY = 10;
              break;
            case 3:
              gridSlots[slotIndex].startX = 2;
              (gridSlots[slotIndex]).startY = 50;
              break;
          }
          break;
        case 1:
          switch (slotIndex) {
            case 0:
              gridSlots[slotIndex].startX = 26;
              (gridSlots[slotIndex]).startY = 35;
              break;
            case 1:
              gridSlots[slotIndex].startX = 26;
              (gridSlots[slotIndex]).startY = 24;
              break;
            case 2:
              gridSlots[slotIndex].startX = 20;
              (gridSlots[slotIndex]).startY = 9;
              break;
            case 3:
              gridSlots[slotIndex].startX = 2;
              (gridSlots[slotIndex]).startY = 9;
              break;
            case 4:
              gridSlots[slotIndex].startX = 2;
              (gridSlots[slotIndex]).startY = 50;
              break;
            case 5:
              gridSlots[slotIndex].startX = 20;
              (gridSlots[slotIndex]).startY = 50;
              break;
          }
          break;
        case 2:
          switch (slotIndex) {
            case 0:
              gridSlots[slotIndex].startX = 26;
              (gridSlots[slotIndex]).startY = 44;
              break;
            case 1:
              gridSlots[slotIndex].startX = 25;
              (gridSlots[slotIndex]).startY = 15;
              break;
            case 2:
              gridSlots[slotIndex].startX = 23;
              (gridSlots[slotIndex]).startY = 10;
              break;
            case 3:
              gridSlots[slotIndex].startX = 17;
              (gridSlots[slotIndex]).startY = 3;
              break;
            case 4:
              gridSlots[slotIndex].startX = 2;
              (gridSlots[slotIndex]).startY = 9;
              break;
            case 5:
              gridSlots[slotIndex].startX = 2;
              (gridSlots[slotIndex]).startY = 51;
              break;
            case 6:
              gridSlots[slotIndex].startX = 17;
              (gridSlots[slotIndex]).startY = 56;
              break;
            case 7:
              gridSlots[slotIndex].startX = 22;
              (gridSlots[slotIndex]).startY = 50;
              break;
          }
          break;
        default:
          break;
      }
      // Read once per slot, in slot order, so the file holds exactly gridSlotCount distances.
      gridSlots[slotIndex].startDistance = resourceTextReader.readFixed() / 10;
      if (previousSlot != null) {
        // Each slot's endX, endY and endDistance copy the next slot's startX, startY and
        // startDistance. An endDistance of 0 becomes wrapLength, so the slot runs to the end of
        // the lap.
        previousSlot.endX = gridSlots[slotIndex].startX;
        previousSlot.endY = gridSlots[slotIndex].startY;
        previousSlot.endDistance = gridSlots[slotIndex].startDistance;
        if (previousSlot.endDistance == 0) {
          previousSlot.endDistance = wrapLength;
        }
      }
      previousSlot = gridSlots[slotIndex];
    }
    // The last slot ends where slot 0 starts, which makes the slots a closed cycle like the
    // segments.
    gridSlots[gridSlots.length - 1].endX = gridSlots[0].startX;
    gridSlots[gridSlots.length - 1].endY = gridSlots[0].startY;
    gridSlots[gridSlots.length - 1].endDistance = gridSlots[0].startDistance;
    if (gridSlots[gridSlots.length - 1].endDistance == 0) {
      gridSlots[gridSlots.length - 1].endDistance = wrapLength;
    }
    return true;
  }

  public final int gridSlotCount() {
    switch (trackType) {
      case 0:
        return 4;
      case 1:
        return 6;
      case 2:
        return 8;
      case 3:
        return 6;
      default:
        return 0;
    }
  }

  private final boolean loadObstacles(ResourceTextReader resourceTextReader) {
    boolean loaded = true;
    obstacleCount = resourceTextReader.readInt();
    // A count of zero or less succeeds and leaves obstacles null.
    if (obstacleCount <= 0) {
      return true;
    }
    obstacles = new ScoreData[obstacleCount];
    for (int i = 0; i < obstacles.length; i++) {
      obstacles[i] = new ScoreData();
      // &= keeps reading every obstacle after a failure, and the method returns false if any read
      // failed.
      loaded &= obstacles[i].read(resourceTextReader);
    }
    return loaded;
  }

  public final ScoreData getObstacle(int idx) {
    return obstacles[idx];
  }

  public final ByteBuilder getSectionSpriteName(int idx) {
    return sectionSpriteNames[idx];
  }

  public final ByteBuilder getEdgeSpriteName(int idx) {
    return edgeSpriteNames[idx];
  }

  public final boolean isEdgeSpriteWrapping(int idx) {
    return edgeSpriteWraps[idx];
  }

  public final Rect getGridSlot(int idx) {
    return gridSlots[idx];
  }

  public final int wrapDelta(int a, int b) {
    // Picks the shorter way around the lap. With wrapLength 300, a = 290 and b = 10 give 280,
    // which becomes -20, while a = 10 and b = 290 give 20.
    int diff = a - b;
    int half = wrapLength >> 1;
    if (diff > half) {
      diff -= wrapLength;
    }
    if (diff < -half) {
      diff += wrapLength;
    }
    return diff;
  }
}
