package unnamed;

import com.zenvario.media.Vibrator;

public final class Vehicle extends Racer {
	public long nextActionTime;
	public long repeatDelay;
	public int stepCount;
	public int targetSpeed;
	private Racer blockingNeighbor;
	private Bounds bounds = new Bounds();
	private Vec2 position = new Vec2();
	private static final int halfSpanX;
	private static final int halfSpanY;
	
	private static final int spanY;

	/**
	 * Resets the rescan timer, step count and blocker on every entry, so nothing from a previous
	 * run is kept. Option 1 values outside 0 to 2 leave targetSpeed as it was.
	 */
	public final boolean init(final TrackData track, final RaceControl raceControl) {
		this.repeatDelay = 250L;
		this.nextActionTime = 0L;
		this.stepCount = 0;
		this.blockingNeighbor = null;
		final GameOptions instance;
		final int value = (instance = GameOptions.getInstance()).getValue(1);
		switch (value) {
			case 0: {
				this.targetSpeed = Racer.nudgeA + TrigTable.ratioFix(0, 15, 100);
				break;
			}
			case 1: {
				this.targetSpeed = Racer.nudgeA + TrigTable.ratioFix(0, 6, 100);
				break;
			}
			case 2: {
				this.targetSpeed = Racer.nudgeA;
				break;
			}
		}
		// Strength is set after super.init, so for option value 0 it replaces whatever init set.
		final boolean enter = super.init(track, raceControl);
		if (value == 0) {
			this.strength = TrigTable.ratioFix(0, 6, 10);
		}
		return enter;
	}

	@Override
	public final int extraSpeed() {
		return this.targetSpeed;
	}

	@Override
	public final void onTick(final long n, final int n2) {
		this.setForced(false);
		// While either group flag is set, the car holds the stopped target and skips the sensor
		// scan.
		if ((this.group.flags & 0x2) != 0x0 || (this.group.flags & 0x4) != 0x0) {
			this.targetPos = Racer.fullPower;
			return;
		}
		int updateSpeedControl = Racer.maxWait;
		// The box scan runs at most once per repeatDelay. For example, with n = 1000 the next scan
		// is due at 1250. Between scans the last blocker found is reused.
		if (n >= this.nextActionTime) {
			this.nextActionTime = n + this.repeatDelay;
			this.updateSensorBounds();
		}
		if (this.blockingNeighbor != null) {
			updateSpeedControl = this.followSpeed(this.blockingNeighbor);
		}
		if (this.flags != 0) {
			// Which flag bits force a retarget depends on whether lookAhead is past nearIndex:
			// bits 0x22 apply then, bits 0x11 apply otherwise.
			if (this.lookAhead > this.nearIndex) {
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
		this.targetPos = updateSpeedControl;
	}

	@Override
	public final void tick(final long n, final int n2) {
		super.tick(n, n2);
	}

	@Override
	public final boolean handleEvent(final InputEvent inputEvent) {
		// Input is ignored entirely while group flag 0x2 is set.
		if ((this.group.flags & 0x2) != 0x0) {
			return false;
		}
		boolean b = false;
		switch (inputEvent.type) {
			case 1: {
				final ModifierState instance;
				(instance = ModifierState.getInstance()).readFrom((EventData)inputEvent);
				switch (instance.flag) {
					case 4096: {
						this.setPowerMode(this.powerMode + 1);
						b = true;
						break;
					}
					case 8192: {
						this.setPowerMode(this.powerMode - 1);
						b = true;
						break;
					}
					case 16384: {
						if (this.requestedLane > 0) {
							final Vehicle vehicle = this;
							int n;
							// Steps down from the lower of nearIndex and requestedLane. For
							// example, near 2 and display 3 gives 1.
							if (this.nearIndex == this.requestedLane || this.requestedLane >= this.nearIndex) {
								n = this.nearIndex;
							}
							else {
								n = this.requestedLane;
							}
							vehicle.requestedLane = n - 1;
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
						b = true;
						break;
					}
					case 32768: {
						if (this.requestedLane < this.track.laneCount - 1) {
							final Vehicle vehicle2 = this;
							int n2;
							// Steps up from the higher of nearIndex and requestedLane, and only
							// below the last lane.
							if (this.nearIndex == this.requestedLane || this.requestedLane <= this.nearIndex) {
								n2 = this.nearIndex;
							}
							else {
								n2 = this.requestedLane;
							}
							vehicle2.requestedLane = n2 + 1;
							this.setTarget(this.requestedLane);
							if (this.requestedLane != this.nearIndex && this.segment.radius != 0) {
								final int pending2 = this.rollEvent();
								if (pending2 != 0) {
									this.setPending(pending2, TrigTable.sign(this.segment.radius));
								}
							}
						}
						b = true;
						break;
					}
					// Toggling is refused on the last laps. The event then reports unhandled,
					// unlike the lane keys, which report handled even when the move was blocked.
					case 131072: {
						if (this.lapCount < GameSession.raceLaps - 1) {
							this.inFocus = !this.inFocus;
							b = true;
							break;
						}
						break;
					}
				}
				break;
			}
		}
		return b;
	}

	@Override
	public final boolean isActive() {
		// Stays active until onStart has run twice since the last reduceLapHeat.
		return this.stepCount < 2;
	}

	@Override
	public final void reduceLapHeat(final int n, final int n2) {
		super.reduceLapHeat(n, n2);
		this.stepCount = 0;
	}

	@Override
	public final void onStart() {
		++this.stepCount;
	}

	@Override
	public final int gripPenalty(final int n) {
		int n2 = super.gripPenalty(n);
		switch (GameOptions.getInstance().getValue(1)) {
			case 0: {
				n2 -= 30;
				break;
			}
		}
		// The shift rounds toward negative infinity. For example, base 100 gives 35 with option
		// value 0 and 50 otherwise.
		return n2 >> 1;
	}

	@Override
	public final int spacingLimit() {
		int n = super.spacingLimit();
		switch (GameOptions.getInstance().getValue(1)) {
			case 0: {
				// With spacing 40, option value 0 adds 20 and option value 1 adds 10.
				n += Racer.spacing >> 1;
				break;
			}
			case 1: {
				n += Racer.spacing >> 2;
				break;
			}
		}
		return n;
	}

	@Override
	public final int baseGrip() {
		int n = 65536;
		if (GameOptions.getInstance().getValue(1) == 0) {
			n += TrigTable.ratioFix(0, 5, 1000);
		}
		return n;
	}

	private void updateSensorBounds() {
		// Cleared first, so a scan that finds nothing leaves no blocker.
		this.blockingNeighbor = null;
		final Vec2 position = this.position;
		position.copyFrom(this.anchor);
		final Vec2 vec2 = position;
		vec2.x -= Vehicle.halfSpanX;
		final Vec2 position2 = this.position;
		position2.y += Vehicle.halfSpanY;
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
	private int classifyZone(final Bounds bounds, final Vec2 vec2) {
		final int span = bounds.top - bounds.bottom;
		// The offset from top is folded into ±wrapLength/2, so cars across the track wrap compare
		// as near.
		int n = bounds.top - vec2.y;
		final int half = this.track.wrapLength >> 1;
		if (n > half) {
			n -= this.track.wrapLength;
		}
		if (n < -half) {
			n += this.track.wrapLength;
		}
		// Returns 2 when the point lies below bottom and 1 when it lies above top. The x edges are
		// exclusive.
		if (n > span) {
			return 2;
		}
		if (n < 0) {
			return 1;
		}
		if (vec2.x > bounds.left && vec2.x < bounds.right) {
			return 0;
		}
		return 1;
	}

	// Walks backwards through the cars, wrapping around, until it reaches this car again
	private boolean findBlockingNeighbor(final Bounds bounds) {
		// This relies on this car being in cars below carCount. Otherwise the loop ends only on a
		// zone 0 or zone 2 hit.
		int n = this.auxValue;
		final Racer[] cars = this.group.cars;
		while (true) {
			if (--n < 0) {
				n = this.group.carCount - 1;
			}
			final Racer racer;
			if ((racer = cars[n]) == this) {
				return false;
			}
			switch (this.classifyZone(bounds, racer.anchor)) {
				case 0: {
					this.blockingNeighbor = cars[n];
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
	 * given by the sign of n and less than 2·clearance away in x.
	 */
	public final boolean canMove(final int n) {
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
					if (TrigTable.sign(n) == TrigTable.sign(dx) && TrigTable.abs(dx) < Racer.clearance << 1) {
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public final int rewardPoints(final int n, final int n2) {
		final int rewardPoints;
		if ((rewardPoints = super.rewardPoints(n, n2)) != 0) {
			final GameOptions instance;
			// Vibrates only when points were actually awarded and option 10 equals 1.
			if ((instance = GameOptions.getInstance()).getValue(10) == 1) {
				Vibrator.vibrate(1000);
			}
		}
		return rewardPoints;
	}

	static {
		// Racer is the superclass, so its statics are initialized before these values are taken.
		halfSpanX = Racer.clearance >> 1;
		halfSpanY = Racer.spacing >> 1;
		spanY = Racer.spacing;
	}
}
