/*
 * Draws a scrolling track as horizontal 8-pixel strips and projects track positions onto the
 * result. initialize loads the section, edge and start-line sprites named by a TrackData and sizes
 * two history arrays. setPosition, plus setOffset and amplitude if wanted, set the viewpoint.
 * computeTrajectory walks the track from that point, forward and upward to lowBound and then
 * backward and downward to highBound, drawing each strip through drawSegment and recording its
 * horizontal phase and heading. fillPoint reads that history, so it only fits the frame after
 * computeTrajectory; release unloads the sprites.
 */
package unnamed;

public final class VoiceRenderer {

    public Renderer surface;

    public TrackData track;

    /**
     * Converts track distance to pixels through mulFix; step is its inverse, so stepBits (8 *
     * step) is the track distance one 8-pixel strip covers.
     */
    private int scale;
    private int step;
    private int stepBits;

    private Vec2 position = new Vec2();

    /**
     * Screen column of the viewpoint and screen row where the current position is drawn;
     * initialize derives both, and setOffset may replace them.
     */
    private int halfWidth;
    private int center;

    /**
     * Vertical band to fill; the history arrays are sized from its height.
     */
    private int lowBound;
    private int highBound;

    public short amplitude;

    private int sectionSpriteCount;
    private int edgeSpriteCount;

    private MenuImage[] sectionSprites;
    private MenuImage[] edgeSprites;
    private MenuImage centerSprite;

    /**
     * When set, the edge sprite's first and last 8-pixel rows are kept for transitions to a
     * different edge sprite, and the repeating rows lie between them.
     */
    private boolean leftWrap;
    private boolean rightWrap;

    private int screenRow;
    private TrackSegment segment;
    /**
     * Track position of the current strip and its distance into segment; the two walks move both
     * by stepBits per strip.
     */
    private int sourcePos;
    private int segOffset;
    /**
     * Heading change per unit of track distance in the current segment, zero for a straight one.
     */
    private int slope;
    /**
     * Fixed-point horizontal position of the current strip; toInt(phase + 32768) gives its pixel
     * column.
     */
    private int phase;

    /**
     * Heading accumulated along the walk; each strip moves phase sideways by 8 *
     * sinFix(levelShift).
     */
    private short levelShift;

    /**
     * Pixels from a strip's given column back to the left end of its section tile.
     */
    private int rowBase;

    private MenuImage leftSprite;
    private MenuImage rightSprite;

    /**
     * leftCursor, midCursor and rightCursor are row counters bumped once per strip and masked in
     * drawSegment: leftCursor by leftMask into sectionIds, midCursor by leftLimit for the left
     * sprite, rightCursor by rightLimit.
     */
    private int leftMask;
    private int leftCursor;
    private int leftLimit;

    private int midCursor;

    private int rightLimit;
    private int rightCursor;

    /**
     * Slot being written in historyPhase and historyLevel; the forward walk lowers it and the
     * backward walk raises it.
     */
    private int historyIndex;

    /**
     * segment.heading minus the starting level, plus the turn over segOffset, left for other code
     * after computeTrajectory.
     */
    public short finalLevel;

    /**
     * Track position and fixed-point screen row of the first strip, the reference points for
     * fillPoint.
     */
    private int startPos;
    private int baseX;

    /**
     * historyStart is the first strip's slot; historyFirst and historyLast are the lowest and
     * highest slots filled by the last computeTrajectory.
     */
    private int historyStart;
    private int historyFirst;
    private int historyLast;

    private int[] historyPhase;
    private short[] historyLevel;

    public VoiceRenderer() {
        this.scale = TrigTable.ratioFix(70, 0, 10);
    }

    // Loads the segment under sourceIndex and the sprites for its two edges.
    private void selectSegment(int sourceIndex) {
        this.segment = this.track.segmentAt(sourceIndex);
        this.segOffset = sourceIndex - this.segment.offset;
        // A sourceIndex below segment.offset is counted one lap later, so segOffset stays
        // non-negative.
        if (this.segOffset < 0)
            this.segOffset += this.track.wrapLength;
        if (this.segment.radius == 0) {
            this.slope = 0;
        } else {
            // If the converted turnAngle's sign disagrees with radius, it is shifted by 411775 to
            // match; dividing by length gives the turn per unit distance.
            this.slope = TrigTable.shortToUnits(this.segment.turnAngle);
            if (this.segment.radius > 0 && this.slope < 0)
                this.slope += 411775;
            if (this.segment.radius < 0 && this.slope > 0)
                this.slope -= 411775;
            this.slope = TrigTable.divFix(this.slope, this.segment.length);
        }
        this.leftSprite = this.edgeSprites[this.segment.leftEdgeSprite];
        this.rightSprite = this.edgeSprites[this.segment.rightEdgeSprite];
        // Masking with sectionCount - 1 keeps leftCursor within 0..sectionCount - 1.
        this.leftMask = this.segment.sectionCount - 1;
        // Number of 8-pixel rows in each edge sprite minus one, used as cursor masks; a wrapping
        // sprite loses the two rows kept for transitions.
        this.leftLimit = this.leftSprite.getHeight() / 8 - 1;
        this.rightLimit = this.rightSprite.getHeight() / 8 - 1;
        int firstSection = this.segment.sectionIds[0];
        // segment.surface scaled by the first section sprite's width, rounded to pixels.
        this.rowBase = TrigTable.toInt(this.segment.surface * this.sectionSprites[firstSection].getWidth() + 32768);
        this.leftLimit = this.leftSprite.getHeight() / 8 - 1;
        this.leftWrap = this.track.isEdgeSpriteWrapping(this.segment.leftEdgeSprite);
        if (this.leftWrap)
            this.leftLimit -= 2;
        this.rightLimit = this.rightSprite.getHeight() / 8 - 1;
        this.rightWrap = this.track.isEdgeSpriteWrapping(this.segment.rightEdgeSprite);
        if (this.rightWrap)
            this.rightLimit -= 2;
    }

    /**
     * Chooses the edge row kind for drawSegment: mode 0 gives 0 when the next segment's edge
     * sprite on that side differs, mode 2 gives 2 when the previous segment's differs, and
     * anything else gives 1, the repeating rows.
     */
    private int edgeCode(boolean left, int mode) {
        int own;
        int next;
        int prev;
        if (left) {
            own = this.segment.leftEdgeSprite;
            next = this.segment.next.leftEdgeSprite;
            prev = this.segment.prev.leftEdgeSprite;
        } else {
            own = this.segment.rightEdgeSprite;
            next = this.segment.next.rightEdgeSprite;
            prev = this.segment.prev.rightEdgeSprite;
        }
        int result = 1;
        switch (mode) {
            case 0:
                if (own != next)
                    result = 0;
                break;
            case 2:
                if (own != prev)
                    result = 2;
                break;
            case 1:
            default:
                break;
        }
        return result;
    }

    /**
     * Must run before any drawing and returns true in every case. The history arrays get one slot
     * per 8-pixel row of the band plus 4; for example, bounds 0 and 160 give 24 slots.
     */
    public final boolean initialize(TrackData track, int low, int high) {
        this.surface = RenderContext.getCurrent();
        this.track = track;
        this.lowBound = low;
        this.highBound = high;
        this.step = TrigTable.divFix(65536, this.scale);
        ResourceTextReader reader = ResourceTextReader.getInstance();
        this.sectionSpriteCount = this.track.sectionSpriteCount;
        this.edgeSpriteCount = this.track.edgeSpriteCount;
        this.sectionSprites = new MenuImage[this.sectionSpriteCount];
        for (int i = 0; i < this.sectionSpriteCount; i++) {
            this.sectionSprites[i] = this.surface.loadImage(reader, this.track.getSectionSpriteName(i).toString());
        }
        this.centerSprite = this.surface.loadImage(reader, this.track.startLine.toString());
        this.edgeSprites = new MenuImage[this.edgeSpriteCount];
        for (int i = 0; i < this.edgeSpriteCount; i++) {
            this.edgeSprites[i] = this.surface.loadImage(reader, this.track.getEdgeSpriteName(i).toString());
        }
        this.halfWidth = this.surface.getWidth() >> 1;
        // The shift binds looser than the subtraction, so bounds 40 and 200 give row 120.
        this.center = this.lowBound + (this.highBound - this.lowBound >> 1);
        this.amplitude = 0;
        int size = (this.highBound - this.lowBound) / 8 + 4;
        this.historyPhase = new int[size];
        this.historyLevel = new short[size];
        for (int idx = 0; idx < size; idx++) {
            this.historyPhase[idx] = 0;
            this.historyLevel[idx] = 0;
        }
        this.startPos = this.center;
        this.historyStart = this.center / 8;
        this.historyFirst = this.historyStart;
        this.historyLast = this.historyStart;
        return true;
    }

    /**
     * Unloads every sprite loaded by initialize; drawing needs initialize again afterwards.
     */
    public final void release() {
        for (int i = 0; i < this.sectionSpriteCount; i++) {
            this.surface.unloadImage(this.sectionSprites[i]);
        }
        for (int i = 0; i < this.edgeSpriteCount; i++) {
            this.surface.unloadImage(this.edgeSprites[i]);
        }
        this.surface.unloadImage(this.centerSprite);
    }

    public final void setOffset(int halfWidth, int center) {
        this.halfWidth = halfWidth;
        this.center = center;
    }

    /**
     * y is wrapped by wrapLength through remainder, so the walk starts within one lap.
     */
    public final void setPosition(Vec2 pos) {
        this.position.copyFrom(pos);
        this.position.y = TrigTable.remainder(this.position.y, this.track.wrapLength);
    }

    // Draws one 8-pixel strip: left edge tiles, the section tile, optional center sprite, right edge tiles.
    private void drawSegment(int screenX, int screenY, int tileIndex, int leftMode, int rightMode, boolean drawCenter) {
        // Masking keeps each cursor within its row count however far the walks have counted up or
        // down.
        this.leftCursor &= this.leftMask;
        this.midCursor &= this.leftLimit;
        this.rightCursor &= this.rightLimit;
        int spriteIndex = this.segment.sectionIds[this.leftCursor];
        int offset;
        // When the section tile starts right of column 0, offset is pulled back by whole edge
        // widths to 0 or below, then the left edge sprite is tiled up to the tile start. Example:
        // offset 50 with width 16 steps back to -14 and draws at -14, 2, 18 and 34, ending at
        // exactly 50.
        if ((offset = screenX - this.rowBase) > 0) {
            int remaining = offset;
            int leftWidth = this.leftSprite.getWidth();
            while (offset > 0) {
                offset -= leftWidth;
            }
            while (offset < remaining) {
                int srcY = this.midCursor;
                // Wrapping sprites use row 0 for mode 0 and the row after the repeating ones for
                // mode 2; otherwise they skip row 0.
                if (this.leftWrap) {
                    switch (leftMode) {
                        case 0:
                            srcY = 0;
                            break;
                        case 1:
                            srcY = this.midCursor + 1;
                            break;
                        case 2:
                            srcY = this.leftLimit + 1;
                            break;
                    }
                }
                this.surface.drawImageRegion(offset, screenY, this.leftSprite, 0, srcY * 8, leftWidth, 8);
                offset += leftWidth;
            }
        }
        int w = this.sectionSprites[spriteIndex].getWidth();
        // tileIndex selects one 8-pixel row of the section sprite, the lean chosen from the
        // caller's span.
        this.surface.drawImageRegion(offset, screenY, this.sectionSprites[spriteIndex], 0, tileIndex * 8, w, 8);
        int drawX = offset + w;
        if (drawCenter) {
            int centerX = screenX - (this.centerSprite.getWidth() >> 1);
            this.surface.drawImage(centerX, screenY, this.centerSprite);
        }
        int rightWidth = this.rightSprite.getWidth();
        // Right edge tiles run from the section tile's end to the surface width.
        while (drawX < this.surface.getWidth()) {
            int srcY = this.rightCursor;
            if (this.rightWrap) {
                switch (rightMode) {
                    case 0:
                        srcY = 0;
                        break;
                    case 1:
                        srcY = this.rightCursor + 1;
                        break;
                    case 2:
                        srcY = this.rightLimit + 1;
                        break;
                }
            }
            this.surface.drawImageRegion(drawX, screenY, this.rightSprite, 0, srcY * 8, rightWidth, 8);
            drawX += rightWidth;
        }
    }

    // Steps ahead along the track, drawing strips upward until lowBound is passed.
    private void renderForward() {
        // Each strip is drawn at the previous strip's column, phaseX, while nextX is where this
        // strip ends up.
        int phaseX = TrigTable.toInt(this.phase + 32768);
        // Each pass moves screenRow one 8-pixel strip up and sourcePos one stepBits
        // further along the track.
        while (this.screenRow >= this.lowBound) {
            this.sourcePos += this.stepBits;
            this.segOffset += this.stepBits;
            this.screenRow -= 8;
            int leftEdge = 0;
            int rightEdge = 0;
            // After crossing the segment end, the new segment is loaded, the turn over the
            // distance already inside it is added, and the edges use transition rows against the
            // previous segment. Otherwise one step's turn is added, and the last strip before a
            // segment end uses transition rows against the next segment.
            if (this.segOffset > this.segment.length) {
                selectSegment(this.sourcePos);
                this.levelShift = (short) (this.levelShift + TrigTable.shortAngleToUnits(TrigTable.mulFix(this.slope, this.segOffset)));
                leftEdge = edgeCode(true, 2);
                rightEdge = edgeCode(false, 2);
            } else {
                if (this.segment.radius != 0)
                    this.levelShift = (short) (this.levelShift + TrigTable.shortAngleToUnits(TrigTable.mulFix(this.slope, this.stepBits)));
                if (this.segOffset + this.stepBits > this.segment.length) {
                    leftEdge = edgeCode(true, 0);
                    rightEdge = edgeCode(false, 0);
                } else {
                    rightEdge = 1;
                    leftEdge = 1;
                }
            }
            // The new phase is stored before drawing so fillPoint can follow the curve.
            this.phase -= 8 * TrigTable.sinFix(this.levelShift);
            int nextX = TrigTable.toInt(this.phase + 32768);
            this.historyPhase[--this.historyIndex] = this.phase;
            this.historyLevel[this.historyIndex] = this.levelShift;
            int span;
            // span is the drift plus 4, clamped to 0..7 with nextX pulled back to match, so a
            // strip leans between -4 and +3 pixels; a drift of 2 gives span 6 and section row 6.
            if ((span = nextX - phaseX + 4) < 0) {
                nextX = phaseX - 4;
                span = 0;
            }
            if (span >= 8) {
                nextX = phaseX + 3;
                span = 7;
            }
            // Only the strip whose sourcePos has just passed wrapLength, by at most stepBits,
            // shows the start-line sprite.
            boolean drawCenter = (this.sourcePos >= this.track.wrapLength && this.sourcePos - this.track.wrapLength <= this.stepBits);
            drawSegment(phaseX, this.screenRow, span, leftEdge, rightEdge, drawCenter);
            this.leftCursor++;
            this.midCursor++;
            this.rightCursor++;
            phaseX = nextX;
        }
    }

    // Steps back along the track, drawing strips downward until highBound is reached.
    private void renderBackward() {
        // drawRow lags screenRow by one step, so each strip is drawn at the row it started from.
        int drawRow = this.screenRow;
        int phaseX = TrigTable.toInt(this.phase + 32768);
        int leftEdge = 0;
        int rightEdge = 0;
        // Edge kinds for the first strip depend on whether it lies within one step of either end
        // of the segment.
        if (this.segOffset + this.stepBits > this.segment.length) {
            leftEdge = edgeCode(true, 0);
            rightEdge = edgeCode(false, 0);
        } else if (this.segOffset - this.stepBits < 0) {
            leftEdge = edgeCode(true, 2);
            rightEdge = edgeCode(false, 2);
        } else {
            leftEdge = 1;
            rightEdge = 1;
        }
        while (this.screenRow < this.highBound) {
            this.sourcePos -= this.stepBits;
            this.segOffset -= this.stepBits;
            this.screenRow += 8;
            this.phase += 8 * TrigTable.sinFix(this.levelShift);
            int nextX = TrigTable.toInt(this.phase + 32768);
            this.historyPhase[++this.historyIndex] = this.phase;
            this.historyLevel[this.historyIndex] = this.levelShift;
            int span;
            if ((span = phaseX - nextX + 4) < 0) {
                nextX = phaseX + 4;
                span = 0;
            }
            if (span >= 8) {
                nextX = phaseX - 3;
                span = 7;
            }
            // Backward strips are drawn at nextX, and the start line shows where sourcePos lies in
            // 0..stepBits - 1.
            drawSegment(nextX, drawRow, span, leftEdge, rightEdge, (this.sourcePos >= 0 && this.sourcePos - this.stepBits < 0));
            this.leftCursor--;
            this.midCursor--;
            this.rightCursor--;
            drawRow = this.screenRow;
            phaseX = nextX;
            // A negative segOffset means the walk left the segment's start: the segment at
            // sourcePos is loaded and the turn over segment.length - segOffset is taken from
            // levelShift. Otherwise one step's turn is taken off.
            if (this.segOffset < 0) {
                selectSegment(this.sourcePos);
                this.levelShift = (short) (this.levelShift - TrigTable.shortAngleToUnits(TrigTable.mulFix(this.slope, this.segment.length - this.segOffset)));
                rightEdge = edgeCode(false, 0);
                leftEdge = edgeCode(true, 0);
                continue;
            }
            if (this.segment.radius != 0)
                this.levelShift = (short) (this.levelShift - TrigTable.shortAngleToUnits(TrigTable.mulFix(this.slope, this.stepBits)));
            if (this.segOffset - this.stepBits < 0) {
                rightEdge = edgeCode(false, 2);
                leftEdge = edgeCode(true, 2);
                continue;
            }
            rightEdge = 1;
            leftEdge = 1;
        }
    }

    /**
     * Snaps the position down to a strip boundary, then draws forward and backward from that
     * strip, both starting from the same row, phase, level and cursors. Example: startRow 100 with
     * lowBound 0 gives historyStart 13, and the forward walk fills slots 12 down to 0.
     */
    public final void computeTrajectory() {
        this.stepBits = 8 * this.step;
        this.sourcePos = this.position.y;
        selectSegment(this.sourcePos);
        // leftover is the distance past the strip boundary; removing it aligns strips to multiples
        // of stepBits, and its pixel size, scaled, moves the start row and column instead.
        int leftover = TrigTable.remainder(this.sourcePos, this.stepBits);
        int scaled = TrigTable.mulFix(leftover, this.scale);
        this.sourcePos -= leftover;
        selectSegment(this.sourcePos);
        // The starting level backs out the turn over the leftover distance and folds in amplitude.
        short level = (short) (this.amplitude - TrigTable.shortAngleToUnits(TrigTable.mulFix(leftover, this.slope)));
        this.finalLevel = (short) (this.segment.heading - level);
        this.finalLevel += TrigTable.shortAngleToUnits(TrigTable.mulFix(this.slope, this.segOffset));
        // x starts at the screen center, shifted against position.x and by the sideways drift over
        // the leftover distance.
        int x = TrigTable.toFixed(this.halfWidth) - TrigTable.mulFix(this.position.x, this.scale);
        x += TrigTable.mulFix(TrigTable.sinFix(level), scaled);
        int startRow = this.center + TrigTable.toInt(scaled + 32768);
        this.startPos = this.sourcePos;
        this.baseX = TrigTable.toFixed(this.center) + scaled;
        this.historyStart = (startRow - this.lowBound) / 8 + 1;
        this.historyIndex = this.historyStart;
        this.historyPhase[this.historyIndex] = x;
        this.historyLevel[this.historyIndex] = level;
        int savedPos = this.sourcePos;
        // Cursors start from the strip count of sourcePos, so sprite rows stay tied to the track
        // as it scrolls; the backward walk starts one row earlier.
        int leftStart = TrigTable.toInt(TrigTable.divFix(this.sourcePos, this.stepBits)) & this.leftMask;
        int midStart = TrigTable.toInt(TrigTable.divFix(this.sourcePos, this.stepBits)) & this.leftLimit;
        int rightStart = TrigTable.toInt(TrigTable.divFix(this.sourcePos, this.stepBits)) & this.rightLimit;
        this.levelShift = level;
        this.screenRow = startRow;
        this.phase = x;
        this.leftCursor = leftStart;
        this.midCursor = midStart;
        this.rightCursor = rightStart;
        renderForward();
        this.historyFirst = this.historyIndex;
        // The forward walk changed segment and state, so the start values are restored before
        // walking backward.
        this.sourcePos = savedPos;
        selectSegment(this.sourcePos);
        this.levelShift = level;
        this.screenRow = startRow;
        this.phase = x;
        this.historyIndex = this.historyStart;
        this.leftCursor = leftStart - 1 & this.leftMask;
        this.midCursor = midStart - 1 & this.leftLimit;
        this.rightCursor = rightStart - 1 & this.rightLimit;
        renderBackward();
        this.historyLast = this.historyIndex;
    }

    // Projects a track position to screen coordinates by interpolating the recorded strip history.
    public final void fillPoint(GridCell cell, Vec2 pos, short headingBase) {
        int phaseValue;
        short levelValue;
        int dx;
        // The distance from the start strip is wrapped to within half a lap either way, so points
        // near the wrap point are measured the short way.
        if ((dx = this.startPos - pos.y) > this.track.wrapLength >> 1)
            dx -= this.track.wrapLength;
        if (dx < -(this.track.wrapLength >> 1))
            dx += this.track.wrapLength;
        int scaledDx;
        int col = TrigTable.toInt(scaledDx = TrigTable.mulFix(dx, this.scale));
        int idx;
        // col / 8 picks a slot relative to historyStart; positions past either filled end take
        // that end's values, and others are interpolated in eighths by col & 7. Example:
        // historyStart 13 and col 20 give slot 14 with weight 4, halfway to slot 15.
        if ((idx = this.historyStart + col / 8 - 1) < this.historyFirst) {
            phaseValue = this.historyPhase[this.historyFirst];
            levelValue = this.historyLevel[this.historyFirst];
        } else if (idx >= this.historyLast) {
            phaseValue = this.historyPhase[this.historyLast];
            levelValue = this.historyLevel[this.historyLast];
        } else {
            int phaseBefore = this.historyPhase[idx];
            short levelBefore = this.historyLevel[idx];
            idx++;
            int phaseAfter = this.historyPhase[idx];
            short levelAfter = this.historyLevel[idx];
            phaseValue = phaseBefore + ((phaseAfter - phaseBefore) * (col & 7) >> 3);
            levelValue = (short) (levelBefore + ((levelAfter - levelBefore) * (col & 7) >> 3));
        }
        // x adds the scaled lateral offset to the interpolated phase, and y is measured from
        // baseX, the first strip's row.
        cell.x = TrigTable.toInt(phaseValue + TrigTable.mulFix(pos.x, this.scale));
        cell.y = TrigTable.toInt(this.baseX + scaledDx);
        cell.heading = (short) (headingBase + levelValue);
    }
}
