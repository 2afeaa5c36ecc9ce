package unnamed;

/**
 * One pooled particle (smoke, hit or sparks). It drifts at a fixed velocity in track space and
 * plays the frames of the sprite its EntryPool row shares; mode 1 stops it after the frames have
 * played count times.
 */
public final class SessionTimer {

    /** Priority given to start; 0 while idle. EntryPool keeps each row sorted on it. */
    public int priority;
    /** Sprite of the particle kind, shared by every particle of the row. */
    public SpriteAnimator sprite;

    private boolean running;
    private Vec2 pos = new Vec2();
    private Vec2 velocity = new Vec2();
    private Vec2 step = new Vec2();
    private GridCell cell = new GridCell();
    private int age;            // time since start, fixed seconds
    private int frame;          // frames played since start
    private int frameRate;      // frames per second
    private int mode;           // 1: play the frames count times, then stop
    private long count;

    public final void setSprite(SpriteAnimator sprite) {
        this.sprite = sprite;
    }

    public final boolean isActive() {
        return running;
    }

    /** Start from the first frame at rest; the caller sets position, velocity, rate and mode. */
    public final void start(int priority) {
        this.priority = priority;
        running = true;
        age = 0;
        frame = 0;
        velocity.set(0, 0);
    }

    public final void stop() {
        running = false;
        priority = 0;
    }

    /** Position in track units, the space of Racer.pos. */
    public final void setPosition(int x, int y) {
        pos.set(x, y);
    }

    /** Velocity in track units per second, as Racer.speed. */
    public final void setVelocity(int vx, int vy) {
        velocity.set(vx, vy);
    }

    /** Animation rate in frames per second. */
    public final void setFrameRate(int framesPerSecond) {
        frameRate = framesPerSecond;
    }

    /** Mode 1 plays the sprite's frames count times, then stops the particle. */
    public final void setMode(int mode, long count) {
        this.mode = mode;
        this.count = count;
    }

    /** Move and animate by dt, in fixed seconds. */
    public final void update(int dt) {
        step.scaledFrom(velocity, dt);
        pos.add(step);
        age += dt;
        frame = TrigTable.toInt(age * frameRate);
        if (mode == 1 && frame >= sprite.frameCount * count) {
            stop();
        }
    }

    /** Paint the current frame where the scene projects the particle. */
    public final void render(CarRaceScene scene) {
        scene.translate(cell, pos, (short) 0);
        sprite.setPosition(cell.x, cell.y);
        sprite.frameIndex = frame % sprite.frameCount;
        sprite.paintFrame();
    }
}
