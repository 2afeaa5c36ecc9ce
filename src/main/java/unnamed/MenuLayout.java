package unnamed;

// Positions HUD markers for the racers, the start line and the pit along the track path.
public final class MenuLayout {
	
	public int x, y;
	public RaceControl race;
	/**
	 * Scratch output for computePathPoint, shared by setPosition and layoutMenuItems; every call
	 * overwrites its contents.
	 */
	public int[] tmpPos = new int[2];
	public Racer focusRacer;
	public SpriteAnimator titleSprite, positionSprite,
			lapSprite, opponentPrevSprite, opponentNextSprite, standingSprite, pitSprite;

	
	/**
	 * Loads every sprite. It stops at the first failed load and returns false, so that sprite and
	 * the ones after it are left unset or keep values from an earlier call. The title sprite's
	 * resource name is the string form of the track bounds.
	 */
	public final boolean init (RaceControl race) {
		ResourceTextReader resourceTextReader = ResourceTextReader.getInstance();
		Renderer renderer = RenderContext.getCurrent();
		this.race = race;
		
		TrackData track = race.track;
		if (!(titleSprite = new SpriteAnimator()).loadSingleFrame(track.trackBounds.toString(), resourceTextReader, renderer)
				|| !(standingSprite = new SpriteAnimator()).loadSingleFrame("hudstln", resourceTextReader, renderer) 
				|| !(positionSprite = new SpriteAnimator()).loadSingleFrame("hudplicn", resourceTextReader, renderer) 
				|| !(lapSprite = new SpriteAnimator()).loadSingleFrame("hudldicn", resourceTextReader, renderer) 
				|| !(opponentPrevSprite = new SpriteAnimator()).loadSingleFrame("hudoticn", resourceTextReader, renderer)
				|| !(opponentNextSprite = new SpriteAnimator()).loadSingleFrame("hudoticn", resourceTextReader, renderer)
				|| !(pitSprite = new SpriteAnimator()).loadSingleFrame("hudpiten", resourceTextReader, renderer))
			return false;

		// Must run after the loads, because placement uses the frame sizes of the standing and pit
		// sprites.
		setPosition(0, 0);
		
		return true;
	}
	

	public final void refresh (){
		
		titleSprite.draw();
		
		positionSprite.draw();
		
		lapSprite.draw();
		
		opponentPrevSprite.draw();
		
		opponentNextSprite.draw();
		
		standingSprite.draw();
		
		pitSprite.draw();
		
	}
	

	/**
	 * Moves the layout origin and re-places the start-line and pit markers, each centred on its
	 * path point. Racer markers are placed in layoutMenuItems instead.
	 */
	public final void setPosition (int originX, int originY){
		x = originX;
		y = originY;
		
		titleSprite.setPosition(x, y);
		
		TrackData track = race.track;
		int[] tmpPos = this.tmpPos;
		computePathPoint(tmpPos, track, track.startOffset);
		tmpPos[0] += x - (standingSprite.getFrameWidth() >> 1);
		tmpPos[1] += y - (standingSprite.getFrameHeight() >> 1);
		standingSprite.setPosition(tmpPos[0], tmpPos[1]);
		
		// Pit entry is measured from the start line. Only one subtraction wraps it, so the sum
		// must stay below twice wrapLength, and a sum equal to wrapLength is not wrapped.
		int pitPos = track.pitEntry + track.startOffset;
		if (pitPos > track.wrapLength)
			pitPos -= track.wrapLength;
		
		computePathPoint(tmpPos, track, pitPos);
		tmpPos[0] += x - (pitSprite.getFrameWidth() >> 1);
		tmpPos[1] += y - (pitSprite.getFrameHeight() >> 1);
		pitSprite.setPosition(tmpPos[0], tmpPos[1]);
	}
	

	/**
	 * Markers are centred on path points, so the wider of the position and lap icons can reach
	 * half its width past the title.
	 */
	public final int getWidth (){
		
		int cWidth = Math.max(positionSprite.getFrameWidth(), lapSprite.getFrameWidth());
		return titleSprite.getFrameWidth() + (cWidth >> 1);
	}
	

	public final int getHeight (){
		
		int cHeigh = Math.max(positionSprite.getFrameHeight(), lapSprite.getFrameHeight());
		return titleSprite.getFrameHeight() + (cHeigh >> 1);
	}
	

	public final void layoutRight (int[] pos){
		
		pitSprite.getPosition(pos);
	}
	

	/**
	 * Paints the fixed sprites, then the racer markers. Marker visibility is cleared first, so a
	 * marker shows only if some racer qualifies in this call.
	 */
	public final void layoutMenuItems (){
		
		TrackData track = race.track;
		
		titleSprite.paintFrame();
		
		pitSprite.paintFrame();
		
		standingSprite.paintFrame();
		
		lapSprite.visible = false;
		opponentPrevSprite.visible = false;
		opponentNextSprite.visible = false;
		
		int lx = x - (lapSprite.getFrameWidth() >> 1);
		int ly = y - (lapSprite.getFrameHeight() >> 1);
		
		// The loop also finds the focus racer's index; if focusRacer is not among the cars, focus
		// stays 0. Other racers with a non-zero place get no lap marker.
		Racer r;
		int focus = 0;
		int carCount = race.carCount;
		for (int i = 0; i < carCount; i++) {
			if ((r = race.getCar(i)) == focusRacer) {
				focus = i;
			} else {
				if (r.place != 0)
					continue;
				
				computeItemOffset(tmpPos, track, r);
				lapSprite.setPosition(tmpPos[0] + lx, tmpPos[1] + ly);
				lapSprite.visible = true;
			}
		}
		
		lapSprite.paintFrame();

		// The previous-car marker shows only while the focus racer's place is non-zero. Its
		// index wraps from 0 to the last car.
		if (focusRacer.place != 0) {
			int pf = focus - 1;
			if (focus == 0)
				pf = carCount - 1 ;
			
			r = race.getCar(pf);
			computeItemOffset(tmpPos, track, r);
			opponentPrevSprite.setPosition(tmpPos[0] + lx, tmpPos[1] + ly);
			opponentPrevSprite.visible = true;
		}
		
		opponentPrevSprite.paintFrame();
		
		// The next-car marker shows while place is below carCount - 1. Its index wraps from the
		// last car to 0.
		if (focusRacer.place < carCount - 1) {
			int nf = focus + 1;
			if (focus == carCount - 1)
				nf = 0;
			
			r = race.getCar(nf);
			computeItemOffset(tmpPos, track, r);
			opponentNextSprite.setPosition(tmpPos[0] + lx, tmpPos[1] + ly);
			opponentNextSprite.visible = true;
		}
		opponentNextSprite.paintFrame();
		
		// Recentred with the position icon's own frame size, which can differ from the lap icon's.
		lx = x - (positionSprite.getFrameWidth() >> 1);
		ly = y - (positionSprite.getFrameHeight() >> 1);
		computeItemOffset (tmpPos, track, focusRacer);
		positionSprite.setPosition(tmpPos[0] + lx, tmpPos[1] + ly);
		positionSprite.paintFrame();
	}
	

	/**
	 * Takes r.pos.y as the distance along the track, shifts it by the start offset and wraps it
	 * once, like the pit position.
	 */
	private void computeItemOffset (int[] dstPos, TrackData track, Racer r){
		
		int point = r.pos.y + track.startOffset;
		if (point > track.wrapLength)
			point -= track.wrapLength;
		
		computePathPoint(dstPos, track, point);
	}
	

	/**
	 * Writes the offset of a track distance into result[0] and result[1]. Needs at least one grid
	 * slot. Slots are searched from last to first, and if none has left <= position < count, slot
	 * 0 is used. Track types or segments not listed leave result unchanged.
	 */
	private static void computePathPoint (int[] result, TrackData track, int position){
		Rect gs = null;
		int segment = 0;
		for (int i = track.gridSlotCount(); i > 0; i--) {
			segment = i - 1;
			gs = track.getGridSlot(segment);
			if (position >= gs.left && position < gs.count)
				break;
		}
		
		// Fraction of the chosen slot already covered, in TrigTable fixed point. It drives every
		// linear move between the slot's coordinates.
		int percent = TrigTable.divFix(position - gs.left, gs.count - gs.left);
		switch (track.trackType) {
			
			case 0: {
				switch (segment) {
					case 0:
						result[0] = gs.top;
						result[1] = gs.right - TrigTable.mulShift(gs.right - gs.flags, percent);
						break;
			
					case 1: {
						// Arc segment: the angle sweeps 0 to 180 degrees across the slot. The sine
						// offset reaches delta at the middle and falls back to zero, while x
						// crosses the full span linearly.
						short cos = TrigTable.degreesToShortAngle(TrigTable.mulFix(percent, TrigTable.toFixed(180)));

						int delta = (gs.top - gs.bottom) >> 1;
						result[0] = gs.top - TrigTable.mulShift(delta << 1, percent);
						result[1] = gs.right - TrigTable.toInt(TrigTable.mulFix(TrigTable.sinFix(cos), TrigTable.toFixed(delta)));
						break;
					}
			
					case 2:
						result[0] = gs.top;
						result[1] = gs.right + TrigTable.mulShift(gs.flags - gs.right, percent);
						break;

					case 3: {
						short cos = TrigTable.degreesToShortAngle(TrigTable.mulFix(percent, TrigTable.toFixed(180)));
						
						int delta = (gs.bottom - gs.top) >> 1;
						result[0] = gs.top + TrigTable.mulShift(delta << 1, percent);
						result[1] = gs.right + TrigTable.toInt(TrigTable.mulFix(TrigTable.sinFix(cos), TrigTable.toFixed(delta)));
						break;
					}
				}

				break;
			}
			
			case 1:
				switch (segment) {
					case 0:
						result[0] = gs.top;
						result[1] = gs.right - TrigTable.mulShift(gs.right - gs.flags, percent);
						break;
			
					case 1:
						result[0] = gs.top - TrigTable.mulShift(gs.top - gs.bottom, percent);
						result[1] = gs.right - TrigTable.mulShift(gs.right - gs.flags, percent);
						break;
						
					case 2: {
						short cos = TrigTable.degreesToShortAngle(TrigTable.mulFix(percent, TrigTable.toFixed((percent > 43690) ? 90 + TrigTable.mulShift(270, percent - 43690) : TrigTable.mulShift(135, percent))));
						
						int deltaY = (gs.top - gs.bottom) >> 1;
						result[0] = gs.top - TrigTable.mulShift(deltaY << 1, percent);
						result[1] = gs.right - TrigTable.toInt(TrigTable.mulFix(TrigTable.sinFix(cos), TrigTable.toFixed(deltaY)));
						break;
					}
			
					case 3:
						result[0] = gs.top;
						result[1] = gs.right + TrigTable.mulShift(gs.flags - gs.right, percent);
						break;

					case 4: {
						short cos = TrigTable.degreesToShortAngle(TrigTable.mulFix(percent, TrigTable.toFixed((percent > 21845) ? 90 + TrigTable.mulShift(135, percent - 21845) : TrigTable.mulShift(270, percent))));

						int deltaY = (gs.bottom - gs.top) >> 1;
						result[0] = gs.top + TrigTable.mulShift(deltaY << 1, percent);
						result[1] = gs.right + TrigTable.toInt(TrigTable.mulFix(TrigTable.sinFix(cos), TrigTable.toFixed(deltaY)));
						break;
					}
			
					case 5:
						result[0] = gs.top + TrigTable.mulShift(gs.bottom - gs.top, percent);
						result[1] = gs.right - TrigTable.mulShift(gs.right - gs.flags, percent);
						break;
				}

				break;
			
			case 2:
				switch (segment) {
					case 0:
						result[0] = gs.top;
						result[1] = gs.right - TrigTable.mulShift(gs.right - gs.flags, percent);
						break;
			
					case 1:
						result[0] = gs.top - TrigTable.mulShift(gs.top - gs.bottom, percent);
						result[1] = gs.right - TrigTable.mulShift(gs.right - gs.flags, percent);
						break;
			
					case 2:
						result[0] = gs.top - TrigTable.mulShift(gs.top - gs.bottom, percent);
						result[1] = gs.right - TrigTable.mulShift(gs.right - gs.flags, percent);
						break;
			
					case 3:
						result[0] = gs.top - TrigTable.mulShift(gs.top - gs.bottom, percent);
						// y stays at right until percent passes 32768, then covers the whole move
						// to flags at double rate.
						if (percent > 32768)
							result[1] = gs.right + TrigTable.mulShift(gs.flags - gs.right, (percent - 32768) << 1);
						else
							result[1] = gs.right;
						break;
			
					case 4:
						result[0] = gs.top;
						result[1] = gs.right + TrigTable.mulShift(gs.flags - gs.right, percent);
						break;
			
					case 5:
						result[0] = gs.top + TrigTable.mulShift(gs.bottom - gs.top, percent);
						// The reverse of segment 3: y moves to flags at double rate, then holds
						// there once percent passes 32768.
						if (percent > 32768)
							result[1] = gs.flags;
						else
							result[1] = gs.right + TrigTable.mulShift(gs.flags - gs.right, percent << 1);
						break;
			
					case 6:
						result[0] = gs.top + TrigTable.mulShift(gs.bottom - gs.top, percent);
						result[1] = gs.right - TrigTable.mulShift(gs.right - gs.flags, percent);
						break;
			
					case 7:
						result[0] = gs.top + TrigTable.mulShift(gs.bottom - gs.top, percent);
						result[1] = gs.right - TrigTable.mulShift(gs.right - gs.flags, percent);
						break;
				}

				break;
		}
	}
	

	public final void setRightVisible (boolean visible){
		
		pitSprite.visible = visible;
	}
}
