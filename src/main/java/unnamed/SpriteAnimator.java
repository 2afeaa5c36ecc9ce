/*
 * Keeps the frames of a sprite: rectangles inside one image, each with an anchor offset. Frames
 * come from an "spr" data stream whose image has the same name, or from loadSingleFrame as one
 * frame covering the whole image. paintFrame draws the frame at frameIndex through the Renderer
 * that loading set. It subtracts the frame's offset from the position and clips when clipEnabled
 * is set.
 */
package unnamed;

import java.io.DataInputStream;

public final class SpriteAnimator {
    /**
     * Null until a load method runs; every frame accessor needs it set.
     */
    public Frame[] frames = null;
    public MenuImage image;
    public int positionX;
    public int positionY;
    public boolean visible;
    public boolean clipEnabled;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    public int frameIndex;
    public int frameCount;
    /**
     * Set by loadSprite, loadSingleFrame and copyFrom, and used by release and paintFrame.
     */
    public Renderer painter;


    /**
     * srcX, srcY, width and height mark the frame inside the image; offsetX and offsetY are
     * subtracted from the position to find the draw corner.
     */
    public static final class Frame {
        public int width;
        public int height;
        public int srcX;
        public int srcY;
        public int offsetX;
        public int offsetY;
    }
    
    public SpriteAnimator() {
        image = null;
        visible = true;
        clipEnabled = false;
        clipX = 0;
        clipY = 0;
        clipWidth = 0;
        clipHeight = 0;
    }

    public final boolean loadSprite(String name, ResourceTextReader reader, Renderer renderer) {
        DataInputStream input = reader.openInput(name, "spr");
        if (input == null) {
            return false;
        } else { 
            
            // Header is the frame count and one more int that is not kept; each frame then reads
            // six ints in field order.
            frameCount = reader.readInt();
            reader.readInt();
            frames = new Frame[frameCount];
            if (frames == null) return false;
            else { 
                for (int i = 0; i < frameCount; i += 1) { 
                    frames[i] = new Frame();
                    if (frames[i] == null) return false;
                    else {
                        frames[i].width = reader.readInt();
                        frames[i].height = reader.readInt();
                        frames[i].srcX = reader.readInt();
                        frames[i].srcY = reader.readInt();
                        frames[i].offsetX = reader.readInt();
                        frames[i].offsetY = reader.readInt();
                    }
                }
                // The data stream is closed before the image of the same name is loaded.
                reader.close();
                painter = renderer;
                image = painter.loadImage(reader, name);
                if (image == null) {
                    return false;
                } else {
                    frameIndex = 0;
                    return true;
                }
            }
        }
    }

    /**
     * Unloads only the image; frames and position stay as they are.
     */
    public final void release() {
        if (painter != null)
            painter.unloadImage(image);
    }

    /**
     * The single frame spans the whole image with zero offset, so the position is its top-left
     * corner.
     */
    public final boolean loadSingleFrame(String name, ResourceTextReader reader, Renderer renderer) {
        painter = renderer;
        image = painter.loadImage(reader, name);
        if (image == null) return false;
        else { 
            frameCount = 1;
            frames = new Frame[1];
            frames[0] = new Frame();
            frames[0].srcX = 0;
            frames[0].srcY = 0;
            frames[0].width = image.getWidth();
            frames[0].height = image.getHeight();
            frames[0].offsetX = 0;
            frames[0].offsetY = 0;
            frameIndex = 0;
            return true;
        }
    }

    /**
     * Unloads this sprite's own image, then loads the source image again by its path and copies
     * every frame into new objects. The source must have been loaded.
     */
    public final void copyFrom(SpriteAnimator source) {
        release();
        painter = source.painter;
        image = painter.loadImage(ResourceTextReader.getInstance(), source.image.path);
        positionX = source.positionX;
        positionY = source.positionY;
        clipEnabled = source.clipEnabled;
        clipX = source.clipX;
        clipY = source.clipY;
        clipWidth = source.clipWidth;
        clipHeight = source.clipHeight;
        visible = source.visible;
        frameIndex = source.frameIndex;
        frameCount = source.frameCount;
        frames = new Frame[frameCount];
        for (int i = 0; i < frameCount; i += 1) {
            frames[i] = new Frame();
            frames[i].width = source.frames[i].width;
            frames[i].height = source.frames[i].height;
            frames[i].srcX = source.frames[i].srcX;
            frames[i].srcY = source.frames[i].srcY;
            frames[i].offsetX = source.frames[i].offsetX;
            frames[i].offsetY = source.frames[i].offsetY;
        }
    }

    public final void setPosition(int x, int y) {
        positionX = x;
        positionY = y;
    }

    public final void getPosition(int[] out) {
        out[0] = positionX;
        out[1] = positionY;
    }

    /**
     * Position (100,80) with offset (8,16) gives (92,64).
     */
    public final void getFrameOffset(int[] out) {
        Frame frame = frames[frameIndex];
        out[0] = positionX - frame.offsetX;
        out[1] = positionY - frame.offsetY;
    }

    public final int getFrameWidth() {
        return frames[frameIndex].width;
    }

    public final int getFrameHeight() {
        return frames[frameIndex].height;
    }

    /**
     * A negative x turns clipping off and ignores the other arguments.
     */
    public final void setClip(int x, int y, int width, int height) {
        boolean flag;
        
        if (x >= 0) {
            clipX = x;
            clipY = y;
            clipWidth = width;
            clipHeight = height;
            flag = true;
        } else {
            flag = false;
        }
        clipEnabled = flag;
    }

    public final void paintFrame() {
        if (visible) {
            Frame frame = frames[frameIndex];
            
            int srcX = frame.srcX;
            int srcY = frame.srcY;
            int width = frame.width;
            int height = frame.height;
            int drawX = positionX - frame.offsetX;
            int drawY = positionY - frame.offsetY;
            
            if (clipEnabled) {
                // clipX and clipY are counted from the frame's top-left and capped at its size.
                // Width is capped only by clipWidth, so width 32, clipX 10 and clipWidth 40 shift
                // by 10 and still draw 32 wide.
                srcX += Math.min(width, clipX);
                srcY += Math.min(height, clipY);
                drawX += Math.min(width, clipX);
                drawY += Math.min(height, clipY);
                width = Math.min(width, clipWidth);
                height = Math.min(height, clipHeight);
            }
            
            painter.drawImageRegion(drawX,
                drawY,
                image,
                srcX,
                srcY,
                width,
                height);
        }
    }
}
