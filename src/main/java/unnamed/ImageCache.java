package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads images and keeps them in memory. Each image is reference counted
 * and dropped from the cache when its count reaches 0.
 *
 */
public final class ImageCache
{
    /**
     * The only instance.
     */
    private static ImageCache instance;
    /**
     * The cached images and their paths.
     */
    private Entry[]   entries       = new Entry[4];

    /**
     * Don't instantiate.
     */
    private ImageCache() {}

    /**
     * Get the instance to the only <tt>ImageCache</tt> object
     *
     * @return the <tt>ImageCache</tt> object
     */
    public static final ImageCache getInstance()
    {
        // Created on first use, after which every caller shares the same cache.
        if (instance == null)
        {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Retrieves an image.  The cache is checked first. If the image if found,
     * it is returned immediately, otherwise it is loaded from the specified
     * location. The reference count of the image is increased.
     *
     * @param store resource storage
     * @param path the path to the image
     *
     * @return the image, or null if it can't be loaded.
     */
    public final Image getImage(ResourceTextReader store, String path)
    {
        Entry
            entry = acquire(store, path);

        if (entry != null)
        {
            // Each call adds one reference, even when the image failed to load, so each call must
            // be paired with release.
            return entry.image;
        }

        return null;
    }

    /**
     * Release an image. If the reference count becomes 0, the image is freed.
     *
     * @param path the path to the image
     */
    public final void release(String path)
    {
        int index;

        index = indexOf(path, entries);

        if (index != -1)
        {
            // Paths not in the cache are ignored. The slot is emptied once the count reaches 0.
            entries[index].refCount -= 1;
            if (entries[index].refCount <= 0)
            {
                entries[index] = null;
            }
        }
    }

    /**
     * Retrieves an image.  The cache is checked first. If the image is found,
     * it is returned immediately, otherwise it is loaded from the given path.
     *
     * @param store The storage.
     * @param path The path to the image.
     *
     * @return The entry which contains the image; its image is null if it
     *  can't be loaded.
     */
    private final Entry acquire(ResourceTextReader store, String path)
    {
        Entry entry = null;
        int index;

        index = indexOf(path, entries);

        if (index != -1)
        {
            entry = entries[index];
        }
        else
        {
            entry       = new Entry();
            entry.path  = path;
            // A failed load is still cached with a null image. Later requests for the same path
            // return null without retrying until the entry is released.
            entry.image = loadImage(store, path);

            addEntry(entry);
        }
        entry.refCount += 1;

        return entry;
    }

    /**
     * Load a image given its location.
     *
     * @param store The storage.
     * @param path The path to the image.
     *
     * @return The loaded image, or null if it was not loaded.
     */
    private static Image loadImage(
        ResourceTextReader store, String path)
    {
        Image image;
        DataInputStream stream;

        image = null;

        // The store is asked for the path with the "png" extension. A null stream gives a null
        // image.
        stream = store.openInput(path, "png");

        if (stream != null)
        {
            try
            {
                image = Image.createImage(stream);
            }
            catch (IOException e)
            {
                // An unreadable image is logged, and null is returned.
                e.printStackTrace();
            }

            // Called after every attempt that opened a stream, whether decoding worked or not.
            store.close();
        }

        return image;
    }

    /**
     * Adds an entry to the cache.  If there no more room in the cache, the
     * cache is enlarged.
     *
     * @param entry The new entry.
     */
    private final void addEntry(Entry entry)
    {
        int i;
        Entry[] grown;

        // The first empty slot is reused before the array grows.
        for (i = 0; i < entries.length; ++i)
        {
            if (entries[i] == null)
            {
                entries[i] = entry;
                return;
            }
        }

        // If here, then no more room in cache, so resize it.

        grown = new Entry[entries.length + 4];

        // The array grows by 4 at a time: a full array of 4 becomes 8, and the new entry goes to
        // index 4.
        System.arraycopy(entries, 0, grown, 0, entries.length);

        grown[entries.length] = entry;

        entries = grown;
    }

    /**
     * Finds the entry with the given path.
     *
     * @param path The path to be found.
     * @param array The entries.
     *
     * @return The index of the entry or -1 if not found.
     */
    private static int indexOf(String path, Entry[] array)
    {
        int index;
        int i;

        index = -1;

        for (i = 0; i < array.length; ++i)
        {
            // Empty slots left by release are skipped. path must not be null, since equals is
            // called on it.
            if (array[i] != null && path.equals(array[i].path))
            {
                index = i;
                break;
            }
        }

        return index;
    }


    /**
     * Describes an image entry to the cache.
     */
    private static final class Entry
    {
        public String    path     = null;
        public Image     image    = null;
        public int refCount = 0;
    }
}
