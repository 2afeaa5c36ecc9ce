/*
 * Builds a selectable list of schedule entries for the mode stored in option 7. The list, an icon
 * array and three text arrays are all sized to the schedule's entry count for that mode. One icon
 * is loaded per entry, and three text tokens are read from each entry's "nfo" resource. The
 * accessors read these arrays, or the schedule itself, at the inherited `index`. They therefore
 * depend on `onSelect` having returned true first.
 */
package unnamed;

public final class EntryListScreen extends ListMenu {

    private String[] titles;
    private String[] subtitles;
    private String[] notes;

    public final boolean onSelect(int x, int y, MenuImage background, MenuImage selectedBackground,
            BitmapFont textFont, BitmapFont selectedTextFont, MenuImage leftArrow,
            MenuImage selectedLeftArrow, MenuImage rightArrow, MenuImage selectedRightArrow) {

        GameOptions options;
        RaceSchedule schedule;
        ResourceTextReader reader;
        Renderer renderer;
        ByteBuilder buffer;

        int mode;
        int selected;

        renderer = RenderContext.getCurrent();
        options = GameOptions.getInstance();
        schedule = RaceSchedule.getInstance();
        reader = ResourceTextReader.getInstance();
        buffer = new ByteBuilder(32);

        mode = options.getValue(7);

        size = schedule.getCount(mode);
        notes = new String[size];
        titles = new String[size];
        subtitles = new String[size];
        // If allocation fails, the method returns before `init`, so the list is never set up. The
        // three text arrays are already sized at that point but stay empty.
        if (!allocate(false, false, false, true, false)) {
            return false;
        }
        init(x, y, background, selectedBackground, textFont, selectedTextFont, leftArrow,
                selectedLeftArrow, rightArrow, selectedRightArrow, null, 1);

        // Only modes 0 and 1 pick a stored selection. Any other mode keeps -1, which falls back to
        // the first entry.
        selected = -1;
        switch (mode) {
            case 0:
                selected = options.getValue(3);
                break;
            case 1:
                selected = options.season.racesRun;
                break;
        }
        if (selected == -1) {
            selected = 0;
        }
        index = selected;

        // The item text is the title at the starting selection, not at entry 0.
        setItem(0, 0, schedule.getTitle(mode, index));
        for (int i = 0; i < size; i++) {
            // The first failed icon load aborts with false; icons already loaded stay in the
            // array.
            icons[i] = renderer.loadImage(reader, schedule.getDetail(mode, i));
            if (icons[i] == null) {
                return false;
            }
        }

        // Each entry's resource is read as three tokens in order: title, subtitle, note. The
        // buffer is cleared before each token so they don't run together, and the reader is closed
        // before the next entry is opened.
        for (int i = 0; i < size; i++) {
            reader.openInput(schedule.getKey(mode, i), "nfo");

            buffer.clear();
            reader.readToken(buffer, 64);
            titles[i] = buffer.toString();

            buffer.clear();
            reader.readToken(buffer, 64);
            subtitles[i] = buffer.toString();

            buffer.clear();
            reader.readToken(buffer, 64);
            notes[i] = buffer.toString();
            reader.close();
        }

        setAlignment(18);

        return true;
    }

    public final String getTitle() {
        return titles[index];
    }

    public final String getSubtitle() {
        return subtitles[index];
    }

    public final String getNote() {
        return notes[index];
    }

    /**
     * Option 7 is read again on each call, so if the mode changed since `onSelect`, this looks up
     * the same index in a different schedule list.
     */
    public final int currentValue() {
        RaceSchedule schedule = RaceSchedule.getInstance();
        GameOptions options = GameOptions.getInstance();
        return schedule.getRank(options.getValue(7), index);
    }

    public final String currentName() {
        RaceSchedule schedule = RaceSchedule.getInstance();
        GameOptions options = GameOptions.getInstance();
        return schedule.getTitle(options.getValue(7), index);
    }
}
