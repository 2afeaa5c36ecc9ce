/*
 * Moves an image in a straight line from a start point to an end point over a time window, and
 * draws it at its current position. setMotion or setTiming arm a move; update(time) then
 * interpolates x and y in 1/256 steps and returns true once done. setStill sets the points with
 * finished already true. start must come first, since it sets the image, the renderer and the
 * coords array that update writes into.
 */
package unnamed;

public class PathMover {
    public boolean finished;
    public MenuImage layer = null;
    public Renderer renderer;
    public boolean active = false;
    public int x = 0;
    public int y = 0;
    public int startX = 0;
    public int startY = 0;
    public int endX = 0;
    public int endY = 0;
    public int startTime = 0;
    public int endTime = 0;
    private int[] coords = null;

    public final void start(int x, int y, MenuImage img, int unused) {
        this.x = x;
        this.y = y;
        this.layer = img;
        this.active = true;
        this.renderer = RenderContext.getCurrent();
        this.finished = true;
        this.coords = new int[2];
        this.coords[0] = this.x;
        this.coords[1] = this.y;
        this.active = true;
        applyPosition(this.coords);
    }

    public final void applyPosition(int[] coords) {
        this.x = coords[0];
        this.y = coords[1];
    }

    public boolean update(int time) {
        if (this.finished) {
            return true;
        }
        // A negative start time, or one not yet reached, leaves the position unchanged and returns
        // false.
        if (this.startTime < 0 || this.startTime > time) {
            return false;
        }
        int elapsed = time - this.startTime;
        // progress in 1/256 steps between start and end time
        int t = this.endTime == this.startTime ? 256 : (elapsed << 8) / (this.endTime - this.startTime);
        // The clamp stops the image at the end point: with start 0 and end 100, time 50 gives t =
        // 128 (halfway), and time 150 gives 384, capped to 256.
        if (t > 256) {
            t = 256;
        }
        this.coords[0] = this.startX + (((this.endX - this.startX) * t) >> 8);
        this.coords[1] = this.startY + (((this.endY - this.startY) * t) >> 8);
        applyPosition(this.coords);
        // Only a time strictly past endTime finishes the move; at time == endTime the image is
        // already at the end but false is returned.
        if (this.endTime < time) {
            this.finished = true;
            return true;
        }
        return false;
    }

    public final void drawAt(int yOffset) {
        if (this.active) {
            this.renderer.drawImage(this.x, this.y + yOffset, this.layer);
        }
    }

    public void render() {
        drawAt(0);
    }

    public final void setMotion(int startX, int startY, int startTime, int endX, int endY, int endTime) {
        this.startX = startX;
        this.startY = startY;
        this.startTime = startTime;
        this.endX = endX;
        this.endY = endY;
        this.endTime = endTime;
        this.finished = false;
    }

    public final void setStill(int startX, int startY, int endX, int endY) {
        this.startX = startX;
        this.startY = startY;
        // Both times get the same large value and finished is true, so update returns true at once
        // without moving.
        this.startTime = 134217727;
        this.endX = endX;
        this.endY = endY;
        this.endTime = 134217727;
        this.finished = true;
    }

    /**
     * Re-arms the move with new times and keeps the current start and end points.
     */
    public final void setTiming(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.finished = false;
    }
}
