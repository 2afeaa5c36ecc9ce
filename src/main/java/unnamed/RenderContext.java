/*
 * Keeps one current Renderer in a static field; `create` replaces it, and `getCurrent` returns
 * null until `create` has run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RenderContext {

    public static Renderer current = null;

    public static Renderer getCurrent() {
        return current;
    }

    public static Renderer create(GameView view, Graphics graphics) {
        current = new Renderer(view, graphics);
        return current;
    }
}
