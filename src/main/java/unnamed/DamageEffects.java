package unnamed;

/**
 * Particle effects for a racer: smoke, sparks and hit particles.
 *
 */
public final class DamageEffects
{


	/**
	 * Time between smoke emissions
	 */
	private static final int SMOKE_INTERVAL = TrigTable.ratioFix(0, 1, 5);
	/**
	 * When repositioning the smoke on the screen, this is the random range
	 * to apply to the X position of the smoke
	 */
	private static final int SMOKE_JITTER = Racer.clearance >> 2;
	/**
	 * Vertical offset of the smoke from the car position
	 */
	private static final int SMOKE_OFFSET_Y = Racer.spacing >> 1;
	/**
	 * Amount of speed to transfer to the smoke blips
	 */
	private static final int SMOKE_ALPHA = TrigTable.ratioFix(0, 95, 100);
	/**
	 * Time between spark emissions
	 */
	private static final int SPARK_INTERVAL = TrigTable.ratioFix(0, 1, 5);
	/**
	 * Smallest percentage of speed to transfer to the spark blips
	 */
	private static final int SPARK_MIN_ALPHA = TrigTable.ratioFix(0, 75, 100);
	/**
	 * Largest percentage of speed to transfer to the spark blips
	 */
	private static final int SPARK_MAX_ALPHA = TrigTable.ratioFix(0, 85, 100);
	/**
	 * Horizontal offset of the sparks from the car position
	 */
	private static final int SPARK_OFFSET_X = -((Racer.clearance >> 2) * 3);


	/**
	 * Minimum time between hit smoke emissions
	 */
	private static final int HIT_THRESHOLD = TrigTable.ratioFix(0, 1, 5);
	/**
	 * Smallest percentage of speed to transfer to the hit smoke blips
	 */
	private static final int HIT_MIN_ALPHA = TrigTable.ratioFix(0, 75, 100);
	/**
	 * Largest percentage of speed to transfer to the hit smoke blips
	 */
	private static final int HIT_MAX_ALPHA = TrigTable.ratioFix(0, 85, 100);


	/**
	 * The racer the effects belong to
	 */
	public Racer   car          = null;
	/**
	 * Emission timers, counted in the same units as dt. sparkBurst is the time left in the current
	 * spark burst. sparkCooldown is the time until the next chance of a burst.
	 */
	public int   smokeTimer           = 0;
	public int   sparkTimer           = 0;
	public int   sparkBurst           = 0;
	public int   sparkCooldown        = 0;
	/**
	 * Time since the last hit emission for each side of the car
	 */
	public int[] hitTimers        = new int[4];




	/**
	 * The position of the car relative to the view
	 */
	public    GridCell   position;

	public DamageEffects()
	{
		for (int k = 0; k < 4; ++k)
		{
			hitTimers[k] = 0;
		}
		position = new GridCell();
	}

	/**
	 * Emits the effects of the car while it is on screen.
	 *
	 * @param screen the race scene
	 * @param gfx the renderer, used to find the screen size
	 * @param dt the elapsed time
	 */
	public final void update(
			CarRaceScene screen, Renderer gfx, int dt)
	{
		// A stopped car emits nothing, and none of the timers advance.
		if (car.stopped)
		{
			return;
		}


		// Convert the car position into view coordinates
		screen.translate(position, car.pos, car.steer);
		int gx = position.x;
		int gy = position.y;

		// Only emit effects while the car is on screen
		int w = gfx.getWidth();
		int h = gfx.getHeight();
		// The bounds are inclusive, so a car exactly at width or height still emits.
		if (gx < 0 || gy < 0 || gx > w || gy > h)
		{
			return;
		}
		emitSmoke(dt);
		emitSparks(dt);
		emitHits(screen,dt);
	}


	/*
	*****************************************************************************
	 * Emits smoke for the car
	 *
	 * @param dt Time since the last update
*/

	private void emitSmoke(int dt) {
		EntryPool pool = EntryPool.getInstance();

		// The timer runs even below the damage threshold, so smoke appears on the first update after
		// the damage passes one half.
		this.smokeTimer += dt;


		// Take the highest of the first three values
		int maxDamage = 0;
		for (int k = 0; k < 3; ++k)
		{
			maxDamage = Math.max(car.getDamage(k), maxDamage);
		}

		// No smoke below one half
		if (maxDamage < 32768)
			return;

		// Emit a smoke particle at a fixed interval
		if (smokeTimer > SMOKE_INTERVAL)
		{
			SessionTimer particle;
			if ((particle = pool.acquire("smoke", 1)) != null)
			{
				int x = car.pos.x + (RandomUtil.nextRandomInt() % (SMOKE_JITTER << 1))
						- SMOKE_JITTER;
				int y = car.pos.y - SMOKE_OFFSET_Y;
				int speed = TrigTable.mulFix(car.speed.y, SMOKE_ALPHA);
				particle.setPosition(x, y);
				particle.setVelocity(0, speed);
				particle.setFrameRate(8);
				particle.setMode(1, 1l);

			}
			// Reset rather than decremented, so at most one smoke particle comes out per update.
			// It is reset even when the pool had no free particle.
			smokeTimer = 0;
		}

	}

	/*
	*****************************************************************************
	 * Emits sparks in random bursts
	 *
	 * @param dt Time since the last update
*/

	private void emitSparks(int dt) {
		EntryPool pool = EntryPool.getInstance();
		TrackSegment section = car.segment;

		// While a burst is active, count it down and emit sparks
		if (sparkBurst > 0)
		{
			sparkBurst -= dt;
			// A burst also ends early when the car reaches a segment with radius 0.
			if (sparkBurst > 0 && section.radius != 0)
			{
				// Emit one spark per elapsed interval
				sparkTimer += dt;
				// One long update can emit several sparks. Subtracting the interval keeps the
				// remainder for the next update.
				while (sparkTimer > SPARK_INTERVAL)
				{
					SessionTimer particle;
					if ((particle = pool.acquire("sparks", 1)) != null)
					{
						int x = car.pos.x + randomInRange(-2048, 2048);

						// Pick the side of the car to emit from
						if (RandomUtil.nextRandomInt() % 4 < 3)
							x -= SPARK_OFFSET_X;
						else
							x += SPARK_OFFSET_X;
						int y = car.pos.y - 0 + randomInRange(-2048, 2048);
						int speed = TrigTable.mulFix(car.speed.y,
								randomInRange(SPARK_MIN_ALPHA, SPARK_MAX_ALPHA));
						particle.setPosition(x, y);
						particle.setVelocity(0, speed);
						particle.setFrameRate(16);
						particle.setMode(1, 1l);
					}
					sparkTimer -= SPARK_INTERVAL;
				}
				return;
			}
			else
			{
				// Burst finished: clear it and start the cooldown
				sparkBurst = 0;
				// 262144 is 4 << 16, the wait before another burst can start.
				sparkCooldown = 262144;
				return;
			}
		}

		// No burst: reset the cooldown where the segment radius is zero
		if (section.radius == 0)
		{
			// On a radius-0 segment the cooldown is cleared, so a burst can start on the first
			// update of a curve.
			sparkCooldown = 0;
			return;
		}
		// Cool down until a spark is possible
		sparkCooldown -= dt;
		if (sparkCooldown <= 0)
		{
			// Randomly start a new burst
			if (RandomUtil.nextRandomInt() % 65536 < 4096)
			{
				sparkTimer = 0;
				// Burst length is 32768 plus up to 98304, i.e. 0.5 to just under 2.0 in units of
				// 65536.
				sparkBurst = 32768 + (RandomUtil.nextRandomInt() % 98304);
			}
			// always reset cooldown
			sparkCooldown = 262144;
		}
	}

	/*
	*****************************************************************************
	 * Emits collision particles for the sides flagged in the car's
	 * collision flags.
	 *
	 * @param screen the race scene
	 * @param dt Time since the last update
*/

	private void emitHits(CarRaceScene screen, int dt) {
		// Update collision timers
		for (int k = 0; k < 4; ++k)
		{
			// Side timers advance every update, whether or not a side is flagged.
			hitTimers[k] += dt;
		}

		// Check the collision flags
		int flags = car.accumFlags;
		// With no flags no hit particles are emitted, though the timers above have still advanced.
		if (flags == 0)
		{
			return;
		}


		// Emit particles for each flagged side
		if ((flags & 0x11) != 0)
		{
			// Bits 0x11 map to side 3, 0x22 to side 1, 0x4 to side 0 and 0x8 to side 2. Several
			// sides can emit in the same update.
			emitHit(3);
		}
		if ((flags & 0x22) != 0)
		{
			emitHit(1);
		}
		if ((flags & 0x4) != 0)
		{
			emitHit(0);
		}
		if ((flags & 0x8) != 0)
		{
			emitHit(2);
		}

	}



	/*
	*****************************************************************************
	 * Emits collision particles for a specific side of the car
	 *
	 */

	private void emitHit(int side) {


		// Emit only if enough time has passed since the last hit on this side
		if (hitTimers[side] > HIT_THRESHOLD)
		{
			EntryPool pool = EntryPool.getInstance();


			// Emit five particles
			for (int count = 0; count < 5; ++count)
			{
				// Up to five particles. A null from the pool skips that one.
				SessionTimer particle;
				if ((particle = pool.acquire("hit", 1)) != null)
				{
					int x = car.pos.x + (RandomUtil.nextRandomInt() % 4096)
							- 2048;
					int y = car.pos.y + (RandomUtil.nextRandomInt() % 4096)
							- 2048;
					int speed = TrigTable.mulFix(car.speed.y, randomInRange(
							HIT_MIN_ALPHA, HIT_MAX_ALPHA));

					// Move the particle to the given side
					switch (side)
					{
					// Sides 3 and 1 shift by half the clearance in x. Sides 0 and 2 shift by half
					// the spacing in y.
					case 3:
						x -= Racer.clearance >> 1;
						break;
					case 1:
						x += Racer.clearance >> 1;
						break;
					case 0:
						y += Racer.spacing >> 1;
						break;
					case 2:
						y -= Racer.spacing >> 1;
						break;
					}

					particle.setPosition(x, y);
					particle.setVelocity(0, speed);
					particle.setFrameRate(10);
					particle.setMode(1, 1l);

				}
			}
			// Reset this side's timer
			hitTimers[side] = 0;
		}
	}



	/**
	 * Picks a random number between two bounds
	 *
	 * @param low the lowest value
	 * @param high the upper bound (excluded)
	 * @return a random number in the range
	 */
	private static int randomInRange(int low, int high)
	{
		// high must differ from low, or % throws ArithmeticException. For a non-negative random
		// value the result lies in low..high-1, e.g. -2048 and 2048 give -2048..2047.
		return low + (RandomUtil.nextRandomInt() % (high - low));
	}
}
