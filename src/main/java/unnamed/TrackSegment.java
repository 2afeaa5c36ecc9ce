/*
 * Reads one track segment record and derives its length and lane layout from the owning
 * TrackData's laneCount and laneWidth. For a curve, the stored length is computed from the turn
 * and the radius instead of taken from the file. TrackData links prev and next and sets offset and
 * heading after this load. getLanePosition clamps its index, while getLaneOffset uses it directly.
 */
package unnamed;

/**
 * One piece of track; a non-zero {@code radius} makes it part of a curve.
 */
public final class TrackSegment {

  public TrackData track;
  public int length;
  public int radius;
  public short turnAngle;
  public int pitRoadWidth;
  public int surface;
  public int leftEdgeSprite;
  public int rightEdgeSprite;
  public int sectionCount;
  public int[] sectionIds;
  public int offset;
  public int[] lanePositions;
  public int[] laneOffsets;
  public int[] laneValues;
  public TrackSegment prev;
  public TrackSegment next;
  public short heading;

  public TrackSegment() {
    lanePositions = new int[7];
    laneOffsets = new int[7];
    laneValues = new int[7];
  }

  public final int load(ResourceTextReader resourceTextReader,
      TrackData trackData) {
    track = trackData;
    // Record order is curve index, length, radius, turn, pitRoadWidth, one ignored fixed value,
    // left and right edge sprite indexes, surface, section ids and then one lane offset per lane.
    // The curve index is returned to the caller rather than stored.
    int curveIndex = resourceTextReader.readInt();
    length = resourceTextReader.readFixed() / 10;
    radius = resourceTextReader.readFixed() / 10;
    int turnDegrees = resourceTextReader.readFixed();
    turnAngle = TrigTable.degreesToShortAngle(turnDegrees);
    pitRoadWidth = resourceTextReader.readFixed() / 10;
    resourceTextReader.readFixed();
    leftEdgeSprite = resourceTextReader.readInt();
    rightEdgeSprite = resourceTextReader.readInt();
    surface = resourceTextReader.readFixed();
    sectionCount = resourceTextReader.readInt();
    sectionIds = new int[sectionCount];
    // For a curve, the length read from the file is replaced. turnDegrees is scaled by 205887/180
    // with mulFix, then multiplied by radius.
    if (radius != 0) {
      int turnRadians = TrigTable.mulFix(turnDegrees, 205887) / 180;
      length = TrigTable.mulFix(turnRadians, radius);
    }
    for (int i = 0; i < sectionCount; i++) {
      sectionIds[i] = resourceTextReader.readInt();
    }
    // Lanes are centred on zero. Three lanes of width 30 give -30, 0 and 30. Four lanes of width
    // 30 start at -60 + 15 and give -45, -15, 15 and 45.
    int leftEdge = -((track.laneCount >> 1) * track.laneWidth);
    if ((track.laneCount % 2) == 0) {
      leftEdge += track.laneWidth >> 1;
    }
    for (int laneIndex = 0; laneIndex < track.laneCount; laneIndex++) {
      lanePositions[laneIndex] = leftEdge;
      laneOffsets[laneIndex] = resourceTextReader.readFixed() / 10;
      leftEdge += track.laneWidth;
    }
    return curveIndex;
  }

  public final int getLanePosition(int laneIndex) {
    // Out-of-range indexes are clamped: -1 reads lane 0, and laneCount or more reads the last
    // lane.
    if (laneIndex < 0) {
      laneIndex = 0;
    }

    if (laneIndex >= track.laneCount) {
      laneIndex = track.laneCount - 1;
    }

    return lanePositions[laneIndex];
  }

  public final int getLaneOffset(int laneIndex) {
    return laneOffsets[laneIndex];
  }
}
