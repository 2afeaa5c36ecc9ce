package unnamed;

// Positions HUD markers for the racers, the start line and the pit along the track path.
public final class MenuLayout {
	
	public int x, y;
	public RaceControl race;
	/**
	 * Scratch output for computePathPoint, shared by setPosition and paintMarkers; every call
	 * overwrites its contents.
	 */
	public int[] tmpPos = new int[2];
	public Racer focusRacer;
	public SpriteAnimator mapSprite, playerSprite,
			racerSprite, opponentPrevSprite, opponentNextSprite, startLineSprite, pitSprite;

	
	/**
	 * Loads every sprite. It stops at the first failed load and returns false, so that sprite and
	 * the ones after it are left unset or keep values from an earlier call. The map sprite's
	 * resource name is the string form of the track bounds.
	 */
	public final boolean init (RaceControl race) {
		ResourceTextReader resourceTextReader = ResourceTextReader.getInstance();
		Renderer renderer = RenderContext.getCurrent();
		this.race = race;
		
		TrackData track = race.track;
		if (!(mapSprite = new SpriteAnimator()).loadSingleFrame(track.trackBounds.toString(), resourceTextReader, renderer)
				|| !(startLineSprite = new SpriteAnimator()).loadSingleFrame("hudstln", resourceTextReader, renderer) 
				|| !(playerSprite = new SpriteAnimator()).loadSingleFrame("hudplicn", resourceTextReader, renderer) 
				|| !(racerSprite = new SpriteAnimator()).loadSingleFrame("hudldicn", resourceTextReader, renderer) 
				|| !(opponentPrevSprite = new SpriteAnimator()).loadSingleFrame("hudoticn", resourceTextReader, renderer)
				|| !(opponentNextSprite = new SpriteAnimator()).loadSingleFrame("hudoticn", resourceTextReader, renderer)
				|| !(pitSprite = new SpriteAnimator()).loadSingleFrame("hudpiten", resourceTextReader, renderer))
			return false;

		// Must run after the loads, because placement uses the frame sizes of the standing and pit
		// sprites.
		setPosition(0, 0);
		
		return true;
	}
	

	public final void release (){
		
		mapSprite.release();
		
		playerSprite.release();
		
		racerSprite.release();
		
		opponentPrevSprite.release();
		
		opponentNextSprite.release();
		
		startLineSprite.release();
		
		pitSprite.release();
		
	}
	

	/**
	 * Moves the layout origin and re-places the start-line and pit markers, each centred on its
	 * path point. Racer markers are placed in paintMarkers instead.
	 */
	public final void setPosition (int originX, int originY){
		x = originX;
		y = originY;
		
		mapSprite.setPosition(x, y);
		
		TrackData track = race.track;
		int[] tmpPos = this.tmpPos;
		computePathPoint(tmpPos, track, track.startOffset);
		tmpPos[0] += x - (startLineSprite.getFrameWidth() >> 1);
		tmpPos[1] += y - (startLineSprite.getFrameHeight() >> 1);
		startLineSprite.setPosition(tmpPos[0], tmpPos[1]);
		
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
	 * Markers are centred on path points, so the wider of the player and racer icons can reach
	 * half its width past the map.
	 */
	public final int getWidth (){
		
		int markerWidth = Math.max(playerSprite.getFrameWidth(), racerSprite.getFrameWidth());
		return mapSprite.getFrameWidth() + (markerWidth >> 1);
	}
	

	public final int getHeight (){
		
		int markerHeight = Math.max(playerSprite.getFrameHeight(), racerSprite.getFrameHeight());
		return mapSprite.getFrameHeight() + (markerHeight >> 1);
	}
	

	public final void getPitPosition (int[] pos){
		
		pitSprite.getPosition(pos);
	}
	

	/**
	 * Paints the fixed sprites, then the racer markers. Marker visibility is cleared first, so a
	 * marker shows only if some racer qualifies in this call.
	 */
	public final void paintMarkers (){
		
		TrackData track = race.track;
		
		mapSprite.paintFrame();
		
		pitSprite.paintFrame();
		
		startLineSprite.paintFrame();
		
		racerSprite.visible = false;
		opponentPrevSprite.visible = false;
		opponentNextSprite.visible = false;
		
		int lx = x - (racerSprite.getFrameWidth() >> 1);
		int ly = y - (racerSprite.getFrameHeight() >> 1);
		
		// The loop also finds the focus racer's index; if focusRacer is not among the cars, focus
		// stays 0. Other racers with a non-zero place get no racer marker.
		Racer racer;
		int focus = 0;
		int carCount = race.carCount;
		for (int i = 0; i < carCount; i++) {
			if ((racer = race.getCar(i)) == focusRacer) {
				focus = i;
			} else {
				if (racer.place != 0)
					continue;
				
				computeRacerPoint(tmpPos, track, racer);
				racerSprite.setPosition(tmpPos[0] + lx, tmpPos[1] + ly);
				racerSprite.visible = true;
			}
		}
		
		racerSprite.paintFrame();

		// The previous-car marker shows only while the focus racer's place is non-zero. Its
		// index wraps from 0 to the last car.
		if (focusRacer.place != 0) {
			int prevIndex = focus - 1;
			if (focus == 0)
				prevIndex = carCount - 1 ;
			
			racer = race.getCar(prevIndex);
			computeRacerPoint(tmpPos, track, racer);
			opponentPrevSprite.setPosition(tmpPos[0] + lx, tmpPos[1] + ly);
			opponentPrevSprite.visible = true;
		}
		
		opponentPrevSprite.paintFrame();
		
		// The next-car marker shows while place is below carCount - 1. Its index wraps from the
		// last car to 0.
		if (focusRacer.place < carCount - 1) {
			int nextIndex = focus + 1;
			if (focus == carCount - 1)
				nextIndex = 0;
			
			racer = race.getCar(nextIndex);
			computeRacerPoint(tmpPos, track, racer);
			opponentNextSprite.setPosition(tmpPos[0] + lx, tmpPos[1] + ly);
			opponentNextSprite.visible = true;
		}
		opponentNextSprite.paintFrame();
		
		// Recentred with the player icon's own frame size, which can differ from the racer icon's.
		lx = x - (playerSprite.getFrameWidth() >> 1);
		ly = y - (playerSprite.getFrameHeight() >> 1);
		computeRacerPoint (tmpPos, track, focusRacer);
		playerSprite.setPosition(tmpPos[0] + lx, tmpPos[1] + ly);
		playerSprite.paintFrame();
	}
	

	/**
	 * Takes racer.pos.y as the distance along the track, shifts it by the start offset and wraps it
	 * once, like the pit position.
	 */
	private void computeRacerPoint (int[] dstPos, TrackData track, Racer racer){
		
		int point = racer.pos.y + track.startOffset;
		if (point > track.wrapLength)
			point -= track.wrapLength;
		
		computePathPoint(dstPos, track, point);
	}
	

	/**
	 * Writes the offset of a track distance into result[0] and result[1]. Needs at least one grid
	 * slot. Slots are searched from last to first, and if none has
	 * startDistance <= position < endDistance, slot 0 is used. Track types or segments not listed leave result unchanged.
	 */
	private static void computePathPoint (int[] result, TrackData track, int position){
		Rect slot = null;
		int segment = 0;
		for (int i = track.gridSlotCount(); i > 0; i--) {
			segment = i - 1;
			slot = track.getGridSlot(segment);
			if (position >= slot.startDistance && position < slot.endDistance)
				break;
		}
		
		// Fraction of the chosen slot already covered, in TrigTable fixed point. It drives every
		// linear move between the slot's coordinates.
		int percent = TrigTable.divFix(position - slot.startDistance, slot.endDistance - slot.startDistance);
		switch (track.trackType) {
			
			case 0: {
				switch (segment) {
					case 0:
						result[0] = slot.startX;
						result[1] = slot.startY - TrigTable.mulShift(slot.startY - slot.endY, percent);
						break;
			
					case 1: {
						// Arc segment: the angle sweeps 0 to 180 degrees across the slot. The sine
						// offset reaches delta at the middle and falls back to zero, while x
						// crosses the full span linearly.
						short angle = TrigTable.degreesToShortAngle(TrigTable.mulFix(percent, TrigTable.toFixed(180)));

						int delta = (slot.startX - slot.endX) >> 1;
						result[0] = slot.startX - TrigTable.mulShift(delta << 1, percent);
						result[1] = slot.startY - TrigTable.toInt(TrigTable.mulFix(TrigTable.sinFix(angle), TrigTable.toFixed(delta)));
						break;
					}
			
					case 2:
						result[0] = slot.startX;
						result[1] = slot.startY + TrigTable.mulShift(slot.endY - slot.startY, percent);
						break;

					case 3: {
						short angle = TrigTable.degreesToShortAngle(TrigTable.mulFix(percent, TrigTable.toFixed(180)));
						
						int delta = (slot.endX - slot.startX) >> 1;
						result[0] = slot.startX + TrigTable.mulShift(delta << 1, percent);
						result[1] = slot.startY + TrigTable.toInt(TrigTable.mulFix(TrigTable.sinFix(angle), TrigTable.toFixed(delta)));
						break;
					}
				}

				break;
			}
			
			case 1:
				switch (segment) {
					case 0:
						result[0] = slot.startX;
						result[1] = slot.startY - TrigTable.mulShift(slot.startY - slot.endY, percent);
						break;
			
					case 1:
						result[0] = slot.startX - TrigTable.mulShift(slot.startX - slot.endX, percent);
						result[1] = slot.startY - TrigTable.mulShift(slot.startY - slot.endY, percent);
						break;
						
					case 2: {
						short angle = TrigTable.degreesToShortAngle(TrigTable.mulFix(percent, TrigTable.toFixed((percent > 43690) ? 90 + TrigTable.mulShift(270, percent - 43690) : TrigTable.mulShift(135, percent))));
						
						int deltaY = (slot.startX - slot.endX) >> 1;
						result[0] = slot.startX - TrigTable.mulShift(deltaY << 1, percent);
						result[1] = slot.startY - TrigTable.toInt(TrigTable.mulFix(TrigTable.sinFix(angle), TrigTable.toFixed(deltaY)));
						break;
					}
			
					case 3:
						result[0] = slot.startX;
						result[1] = slot.startY + TrigTable.mulShift(slot.endY - slot.startY, percent);
						break;

					case 4: {
						short angle = TrigTable.degreesToShortAngle(TrigTable.mulFix(percent, TrigTable.toFixed((percent > 21845) ? 90 + TrigTable.mulShift(135, percent - 21845) : TrigTable.mulShift(270, percent))));

						int deltaY = (slot.endX - slot.startX) >> 1;
						result[0] = slot.startX + TrigTable.mulShift(deltaY << 1, percent);
						result[1] = slot.startY + TrigTable.toInt(TrigTable.mulFix(TrigTable.sinFix(angle), TrigTable.toFixed(deltaY)));
						break;
					}
			
					case 5:
						result[0] = slot.startX + TrigTable.mulShift(slot.endX - slot.startX, percent);
						result[1] = slot.startY - TrigTable.mulShift(slot.startY - slot.endY, percent);
						break;
				}

				break;
			
			case 2:
				switch (segment) {
					case 0:
						result[0] = slot.startX;
						result[1] = slot.startY - TrigTable.mulShift(slot.startY - slot.endY, percent);
						break;
			
					case 1:
						result[0] = slot.startX - TrigTable.mulShift(slot.startX - slot.endX, percent);
						result[1] = slot.startY - TrigTable.mulShift(slot.startY - slot.endY, percent);
						break;
			
					case 2:
						result[0] = slot.startX - TrigTable.mulShift(slot.startX - slot.endX, percent);
						result[1] = slot.startY - TrigTable.mulShift(slot.startY - slot.endY, percent);
						break;
			
					case 3:
						result[0] = slot.startX - TrigTable.mulShift(slot.startX - slot.endX, percent);
						// y stays at startY until percent passes 32768, then covers the whole move
						// to endY at double rate.
						if (percent > 32768)
							result[1] = slot.startY + TrigTable.mulShift(slot.endY - slot.startY, (percent - 32768) << 1);
						else
							result[1] = slot.startY;
						break;
			
					case 4:
						result[0] = slot.startX;
						result[1] = slot.startY + TrigTable.mulShift(slot.endY - slot.startY, percent);
						break;
			
					case 5:
						result[0] = slot.startX + TrigTable.mulShift(slot.endX - slot.startX, percent);
						// The reverse of segment 3: y moves to endY at double rate, then holds
						// there once percent passes 32768.
						if (percent > 32768)
							result[1] = slot.endY;
						else
							result[1] = slot.startY + TrigTable.mulShift(slot.endY - slot.startY, percent << 1);
						break;
			
					case 6:
						result[0] = slot.startX + TrigTable.mulShift(slot.endX - slot.startX, percent);
						result[1] = slot.startY - TrigTable.mulShift(slot.startY - slot.endY, percent);
						break;
			
					case 7:
						result[0] = slot.startX + TrigTable.mulShift(slot.endX - slot.startX, percent);
						result[1] = slot.startY - TrigTable.mulShift(slot.startY - slot.endY, percent);
						break;
				}

				break;
		}
	}
	

	public final void setPitVisible (boolean visible){
		
		pitSprite.visible = visible;
	}
}
