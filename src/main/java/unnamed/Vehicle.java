package unnamed;

import com.zenvario.media.Vibrator;

public final class Vehicle extends Racer {
	public long nextActionTime;
	public long repeatDelay;
	public int stepCount;
	public int extraSpeedFactor;
	private Racer blockingNeighbor;
	private Bounds bounds = new Bounds();
	private Vec2 position = new Vec2();
	private static final int halfSpanX;
	private static final int halfSpanY;
	
	private static final int spanY;

	/**
	 * Resets the rescan timer, step count and blocker on every entry, so nothing from a previous
	 * run is kept. Option 1 values outside 0 to 2 leave extraSpeedFactor as it was.
	 */
	public final boolean init(final TrackData track, final RaceControl raceControl) {
		this.repeatDelay = 250L;
		this.nextActionTime = 0L;
		this.stepCount = 0;
		this.blockingNeighbor = null;
		final int value = GameOptions.getInstance().getValue(1);
		switch (value) {
			case 0: {
				this.extraSpeedFactor = Racer.nudgeA + TrigTable.ratioFix(0, 15, 100);
				break;
			}
			case 1: {
				this.extraSpeedFactor = Racer.nudgeA + TrigTable.ratioFix(0, 6, 100);
				break;
			}
			case 2: {
				this.extraSpeedFactor = Racer.nudgeA;
				break;
			}
		}
		// damageScale is set after super.init, so for option value 0 it replaces whatever init set.
		final boolean enter = super.init(track, raceControl);
		if (value == 0) {
			this.damageScale = TrigTable.ratioFix(0, 6, 10);
		}
		return enter;
	}

	@Override
	public final int extraSpeed() {
		return this.extraSpeedFactor;
	}

	@Override
	public final void onTick(final long currentTime, final int deltaTicks) {
		this.setForced(false);
		// While either group flag is set, the car holds the stopped target and skips the sensor
		// scan.
		if ((this.group.flags & 0x2) != 0x0 || (this.group.flags & 0x4) != 0x0) {
			this.targetSpeed = Racer.fullPower;
			return;
		}
		int speedTarget = Racer.unlimitedSpeed;
		// The box scan runs at most once per repeatDelay. For example, with currentTime = 1000 the
		// next scan is due at 1250. Between scans the last blocker found is reused.
		if (currentTime >= this.nextActionTime) {
			this.nextActionTime = currentTime + this.repeatDelay;
			this.updateSensorBounds();
		}
		if (this.blockingNeighbor != null) {
			speedTarget = this.followSpeed(this.blockingNeighbor);
		}
		if (this.flags != 0) {
			// Which flag bits force a retarget depends on whether steerLane is past nearIndex:
			// bits 0x22 apply then, bits 0x11 apply otherwise.
			if (this.steerLane > this.nearIndex) {
				if ((this.flags & 0x22) != 0x0) {
					this.setTarget(this.nearIndex);
				}
			} else if ((this.flags & 0x11) != 0x0) {
				this.setTarget(this.nearIndex);
			}
			// Bit 0x4 forces an immediate rescan without moving nextActionTime.
			if ((this.flags & 0x4) != 0x0) {
				this.updateSensorBounds();
			}
		}
		this.targetSpeed = speedTarget;
	}

	@Override
	public final void tick(final long currentTime, final int deltaTicks) {
		super.tick(currentTime, deltaTicks);
	}

	@Override
	public final boolean handleEvent(final InputEvent inputEvent) {
		// Input is ignored entirely while group flag 0x2 is set.
		if ((this.group.flags & 0x2) != 0x0) {
			return false;
		}
		boolean handled = false;
		switch (inputEvent.type) {
			case 1: {
				final ModifierState instance;
				(instance = ModifierState.getInstance()).readFrom((EventData)inputEvent);
				switch (instance.flag) {
					case 4096: {
						this.setPowerMode(this.powerMode + 1);
						handled = true;
						break;
					}
					case 8192: {
						this.setPowerMode(this.powerMode - 1);
						handled = true;
						break;
					}
					case 16384: {
						if (this.requestedLane > 0) {
							int fromLane;
							// Steps down from the lower of nearIndex and requestedLane. For
							// example, near 2 and display 3 gives 1.
							if (this.nearIndex == this.requestedLane || this.requestedLane >= this.nearIndex) {
								fromLane = this.nearIndex;
							}
							else {
								fromLane = this.requestedLane;
							}
							this.requestedLane = fromLane - 1;
							this.setTarget(this.requestedLane);
							// A pending event is rolled only when the new index differs from
							// nearIndex on a segment with a nonzero rate. Its direction follows
							// the sign of that rate.
							if (this.requestedLane != this.nearIndex && this.segment.radius != 0) {
								final int pending = this.rollEvent();
								if (pending != 0) {
									this.setPending(pending, TrigTable.sign(this.segment.radius));
								}
							}
						}
						handled = true;
						break;
					}
					case 32768: {
						if (this.requestedLane < this.track.laneCount - 1) {
							int fromLane;
							// Steps up from the higher of nearIndex and requestedLane, and only
							// below the last lane.
							if (this.nearIndex == this.requestedLane || this.requestedLane <= this.nearIndex) {
								fromLane = this.nearIndex;
							}
							else {
								fromLane = this.requestedLane;
							}
							this.requestedLane = fromLane + 1;
							this.setTarget(this.requestedLane);
							if (this.requestedLane != this.nearIndex && this.segment.radius != 0) {
								final int pending = this.rollEvent();
								if (pending != 0) {
									this.setPending(pending, TrigTable.sign(this.segment.radius));
								}
							}
						}
						handled = true;
						break;
					}
					// Toggling is refused on the last laps. The event then reports unhandled,
					// unlike the lane keys, which report handled even when the move was blocked.
					case 131072: {
						if (this.lapCount < GameSession.raceLaps - 1) {
							this.pitRequested = !this.pitRequested;
							handled = true;
							break;
						}
						break;
					}
				}
				break;
			}
		}
		return handled;
	}

	@Override
	public final boolean isActive() {
		// Stays active until onStart has run twice since the last reduceDamage.
		return this.stepCount < 2;
	}

	@Override
	public final void reduceDamage(final int index, final int amount) {
		super.reduceDamage(index, amount);
		this.stepCount = 0;
	}

	@Override
	public final void onStart() {
		++this.stepCount;
	}

	@Override
	public final int gripPenalty(final int ratio) {
		int penalty = super.gripPenalty(ratio);
		switch (GameOptions.getInstance().getValue(1)) {
			case 0: {
				penalty -= 30;
				break;
			}
		}
		// The shift rounds toward negative infinity. For example, base 100 gives 35 with option
		// value 0 and 50 otherwise.
		return penalty >> 1;
	}

	@Override
	public final int spacingLimit() {
		int limit = super.spacingLimit();
		switch (GameOptions.getInstance().getValue(1)) {
			case 0: {
				// With spacing 40, option value 0 adds 20 and option value 1 adds 10.
				limit += Racer.spacing >> 1;
				break;
			}
			case 1: {
				limit += Racer.spacing >> 2;
				break;
			}
		}
		return limit;
	}

	@Override
	public final int baseGrip() {
		int grip = 65536;
		if (GameOptions.getInstance().getValue(1) == 0) {
			grip += TrigTable.ratioFix(0, 5, 1000);
		}
		return grip;
	}

	private void updateSensorBounds() {
		// Cleared first, so a scan that finds nothing leaves no blocker.
		this.blockingNeighbor = null;
		this.position.copyFrom(this.anchor);
		this.position.x -= Vehicle.halfSpanX;
		this.position.y += Vehicle.halfSpanY;
		final Bounds bounds;
		(bounds = this.bounds).left = this.position.x - Vehicle.halfSpanX;
		bounds.top = this.position.y + Vehicle.spanY + (Racer.spacing >> 1);
		bounds.right = this.position.x + Racer.clearance + (Racer.clearance >> 1);
		bounds.bottom = this.position.y;
		this.findBlockingNeighbor(bounds);
		if (this.blockingNeighbor != null) {
			this.followSpeed(this.blockingNeighbor);
		}
	}

	// 0: inside the box, 1: behind it or beside it, 2: past its top edge
	private int classifyZone(final Bounds bounds, final Vec2 point) {
		final int span = bounds.top - bounds.bottom;
		// The offset from top is folded into ±wrapLength/2, so cars across the track wrap compare
		// as near.
		int offset = bounds.top - point.y;
		final int half = this.track.wrapLength >> 1;
		if (offset > half) {
			offset -= this.track.wrapLength;
		}
		if (offset < -half) {
			offset += this.track.wrapLength;
		}
		// Returns 2 when the point lies below bottom and 1 when it lies above top. The x edges are
		// exclusive.
		if (offset > span) {
			return 2;
		}
		if (offset < 0) {
			return 1;
		}
		if (point.x > bounds.left && point.x < bounds.right) {
			return 0;
		}
		return 1;
	}

	// Walks backwards through the cars, wrapping around, until it reaches this car again
	private boolean findBlockingNeighbor(final Bounds bounds) {
		// This relies on this car being in cars below carCount. Otherwise the loop ends only on a
		// zone 0 or zone 2 hit.
		int index = this.trackOrder;
		final Racer[] cars = this.group.cars;
		while (true) {
			if (--index < 0) {
				index = this.group.carCount - 1;
			}
			final Racer racer;
			if ((racer = cars[index]) == this) {
				return false;
			}
			switch (this.classifyZone(bounds, racer.anchor)) {
				case 0: {
					this.blockingNeighbor = cars[index];
					return true;
				}
				// The first car below the box ends the search.
				case 2: {
					return false;
				}
				default: {
					continue;
				}
			}
		}
	}

	/**
	 * Returns false if another car within 1.5·spacing vertically, with wrap, lies on the side
	 * given by the sign of direction and less than 2·clearance away in x.
	 */
	public final boolean canMove(final int direction) {
		final int wrapLength = this.track.wrapLength;
		final int carCount = this.group.carCount;
		final Racer[] cars = this.group.cars;
		for (int i = 0; i < carCount; ++i) {
			final Racer racer;
			if ((racer = cars[i]) != this) {
				final Vec2 pos;
				int dy;
				if ((dy = (pos = racer.pos).y - this.pos.y) > wrapLength >> 1) {
					dy -= wrapLength;
				}
				if (dy < -wrapLength >> 1) {
					dy += wrapLength;
				}
				if (TrigTable.abs(dy) <= Racer.spacing + (Racer.spacing >> 1)) {
					final int dx = pos.x - this.pos.x;
					if (TrigTable.sign(direction) == TrigTable.sign(dx) && TrigTable.abs(dx) < Racer.clearance << 1) {
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public final int takeDamage(final int impact, final int mode) {
		final int taken;
		if ((taken = super.takeDamage(impact, mode)) != 0) {
			// Vibrates only when points were actually awarded and option 10 equals 1.
			if (GameOptions.getInstance().getValue(10) == 1) {
				Vibrator.vibrate(1000);
			}
		}
		return taken;
	}

	static {
		// Racer is the superclass, so its statics are initialized before these values are taken.
		halfSpanX = Racer.clearance >> 1;
		halfSpanY = Racer.spacing >> 1;
		spanY = Racer.spacing;
	}
}
