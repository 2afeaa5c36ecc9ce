/*
 * Wraps an image fetched by name from ImageCache and keeps that name. load returns false when the
 * cache gives null, and the size getters then throw NullPointerException.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuImage
{
    public MenuImage()
    {
        super();
    } // end of MenuImage()

    public final boolean load(final ResourceTextReader reader, final String name)
    {
        this.image = ImageCache.getInstance().getImage(reader, name);
        this.path = name;
        return this.image != null;
    } // end of load()

    public final int getWidth()
    {
        return this.image.getWidth();
    } // end of getWidth()

    public final int getHeight()
    {
        return this.image.getHeight();
    } // end of getHeight()

    public Image image;
    public String path;
}
