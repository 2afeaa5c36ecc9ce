package unnamed;

import java.io.DataInputStream;

/**
 * Draws one frame of a sheet image. Each frame holds its source rectangle and an anchor offset.
 */
public final class SpriteAnimator {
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
    public Renderer painter;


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

    /**
     * Format: frame count, one ignored int, then per frame width, height, srcX, srcY, offsetX and
     * offsetY. The image loads under the same name afterwards. A negative count throws
     * NegativeArraySizeException.
     */
    public final boolean loadSprite(String p0, ResourceTextReader p1, Renderer p2) {
        DataInputStream i6 = p1.openInput(p0, "spr");
        if (i6 == null) {
            return false;
        } else { 
            
            frameCount = p1.readInt();
            p1.readInt();
            frames = new Frame[frameCount];
            if (frames == null) return false;
            else { 
                for (int I = 0; I < frameCount; I += 1) { 
                    frames[I] = new Frame();
                    if (frames[I] == null) return false;
                    else {
                        frames[I].width = p1.readInt();
                        frames[I].height = p1.readInt();
                        frames[I].srcX = p1.readInt();
                        frames[I].srcY = p1.readInt();
                        frames[I].offsetX = p1.readInt();
                        frames[I].offsetY = p1.readInt();
                    }
                }
                p1.flushOutput();
                painter = p2;
                image = painter.loadImage(p1, p0);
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
     * Releases the image through painter. Does nothing before a painter is set.
     */
    public final void release() {
        if (painter != null)
            painter.unloadImage(image);
    }

    public final boolean loadSingleFrame(String p0, ResourceTextReader p1, Renderer p2) {
        painter = p2;
        image = painter.loadImage(p1, p0);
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
     * Releases this sprite's own image before reloading the source's image by path.
     */
    public final void copyFrom(SpriteAnimator p0) {
        release();
        painter = p0.painter;
        MenuImage i0 = p0.image;
        image = painter.loadImage(ResourceTextReader.getInstance(), i0.path);
        positionX = p0.positionX;
        positionY = p0.positionY;
        clipEnabled = p0.clipEnabled;
        clipX = p0.clipX;
        clipY = p0.clipY;
        clipWidth = p0.clipWidth;
        clipHeight = p0.clipHeight;
        visible = p0.visible;
        frameIndex = p0.frameIndex;
        frameCount = p0.frameCount;
        frames = new Frame[frameCount];
        for (int I = 0; I < frameCount; I += 1) {
            frames[I] = new Frame();
            frames[I].width = p0.frames[I].width;
            frames[I].height = p0.frames[I].height;
            frames[I].srcX = p0.frames[I].srcX;
            frames[I].srcY = p0.frames[I].srcY;
            frames[I].offsetX = p0.frames[I].offsetX;
            frames[I].offsetY = p0.frames[I].offsetY;
        }
    }

    public final void setPosition(int p0, int p1) {
        positionX = p0;
        positionY = p1;
    }

    public final void getPosition(int[] p0) {
        p0[0] = positionX;
        p0[1] = positionY;
    }

    /**
     * Top-left drawing corner: position (100,50) with offset (8,16) gives (92,34).
     */
    public final void getFrameOffset(int[] p0) {
        Frame i0 = frames[frameIndex];
        p0[0] = positionX - i0.offsetX;
        p0[1] = positionY - i0.offsetY;
    }

    public final int getFrameWidth() {
        Frame i0 = frames[frameIndex];
        return i0.width;
    }

    public final int getFrameHeight() {
        Frame i0 = frames[frameIndex];
        return i0.height;
    }

    /**
     * A negative p0 turns clipping off and ignores the other arguments.
     */
    public final void setClip(int p0, int p1, int p2, int p3) {
        boolean flag;
        
        if (p0 >= 0) {
            clipX = p0;
            clipY = p1;
            clipWidth = p2;
            clipHeight = p3;
            flag = true;
        } else {
            flag = false;
        }
        clipEnabled = flag;
    }

    public final void paintFrame() {
        if (visible) {
            Frame i0 = frames[frameIndex];
            
            int i2 = i0.srcX;
            int i3 = i0.srcY;
            int width = i0.width;
            int height = i0.height;
            int i6 = positionX - i0.offsetX;
            int i7 = positionY - i0.offsetY;
            
            // The clip origin moves source and destination by the same amount, capped at the frame
            // size. A 32-wide frame with clipX 10 and clipWidth 40 draws from +10 with width 32.
            if (clipEnabled) {
                i2 += Math.min(width, clipX);
                i3 += Math.min(height, clipY);
                i6 += Math.min(width, clipX);
                i7 += Math.min(height, clipY);
                width = Math.min(width, clipWidth);
                height = Math.min(height, clipHeight);
            }
            
            painter.drawImageRegion(i6,
                i7,
                image,
                i2,
                i3,
                width,
                height);
        }
    }
}
