/*
 * Paged text viewer that is loaded in steps. `load` is called again with the step it last
 * returned. Steps below 75 run the base menu's own load, rescaling its 0–100 progress to 0–75.
 * Step 75 picks the font, step 80 resolves the dialog strings and lays out the pages, and step 90
 * fetches the soft-key labels and finishes at 100. `paint` then draws the current page of line
 * buffers. Key actions 0 and 1 either turn pages or leave the screen, depending on whether a
 * caption or footer is set.
 */
package unnamed;

public class TextReaderScreen extends ItemMenu {
    private LocalizedText dialog;

    private BitmapFont font;

    private String labelNext;
    private String labelPrev;
    private String labelDefault;

    private ByteBuilder[] lines;

    private int linesPerPage;
    private int lineCount;
    private int pageCount;
    private int pageIndex;

    private int progress;

    public int load(GameView view, int prevId, int arg, int step) {
        GameScreen2 screen;

        screen = (GameScreen2) view;
        dialog = (LocalizedText) screen.sceneManager.getPanel(17);

        PitStopMessage pitStopMessage = PitStopMessage.getInstance();

        // `progress` is reset only on the first call, so the base load continues from its own
        // counter across calls.
        if (step == 0) {
            progress = 0;
        }

        int next = step;

        if (next < 75) {
            progress = super.load(view, prevId, arg, progress);
            if (progress == -1) {
                return -1;
            }
            // scale the base progress (0..100) into the range 0..75
            int ratio = TrigTable.divFix(TrigTable.toFixed(progress), TrigTable.toFixed(100));
            int scaled = TrigTable.mulFix(TrigTable.toFixed(75), ratio);
            next = TrigTable.toInt(scaled);
            if (progress == 100) {
                next = 75;
            }
        } else if (next == 75) {
            font = screen.smallWhiteFont;
            next = 80;
        } else if (next == 80) {
            // Strings must be resolved before `titleText` and `bodyText` are read for the hint and
            // the layout.
            if (dialog.hasUnresolvedIds()) {
                dialog.resolveStrings();
            }
            hintText = dialog.titleText;
            // Relies on `font` having been set in the step-75 call.
            layoutPages();
            next = 90;
        } else if (next == 90) {
            labelNext = ResourceIndex.getString(112);
            labelPrev = ResourceIndex.getString(113);
            labelDefault = ResourceIndex.getString(4);

            updateSoftKeys();
            next = 100;
        }

        pitStopMessage.advanceDots(next);
        pitStopMessage.drawMessage();

        return next;
    }

    public final void suspend() {
        super.suspend();
    }

    public final void resume(int poppedId, int arg) {
        super.resume(poppedId, arg);
    }

    public final void reset() {
        super.reset();
        dialog.reset();
    }

    public final void update() {
        super.update();
    }

    public final void paint(GameView view) {
        super.paint(view);

        Renderer renderer;
        renderer = RenderContext.getCurrent();

        int first;
        int y;
        int x;

        first = linesPerPage * pageIndex;
        y = contentY;

        if (dialog.verticalAlignment == 0) {
            // center the visible lines vertically
            int visible = Math.min(linesPerPage, lineCount - first);
            // The shift applies to the whole difference because `>>` binds more loosely than `-`.
            // With list height 100, line height 12 and 3 visible lines, this gives (100 − 36) >> 1
            // = 32.
            y += listHeight - font.lineHeight * visible >> 1;
        }

        for (int i = 0; i < linesPerPage; i++) {
            if (first + i >= lineCount) {
                break;
            }
            x = contentX;
            // Mode 0 centres each line within `canvasWidth`, mode 1 indents it by 5, and any other
            // value leaves it at `contentX`.
            switch (dialog.lineAlignment) {
                case 0:
                    x = x + (canvasWidth - font.textWidth(lines[first + i]) >> 1);
                    break;
                case 1:
                    x = x + 5;
                    break;
            }
            renderer.drawTextBuffer(font, lines[first + i], x, y);
            y += font.lineHeight;
        }
    }

    public final boolean acceptInput(InputEvent event) {
        super.acceptInput(event);

        KeyEvent keyEvent;
        // Only event type 2 is handled, and the method returns false whatever happened.
        switch (event.type) {
            case 2:
                keyEvent = KeyEvent.getInstance();
                keyEvent.readFrom((EventData) event);

                dialog.answer = getKeyAction(keyEvent.keyCode);
                // Action 0 leaves the screen when a caption is set, otherwise it turns to the next
                // page. Action 1 leaves when a footer is set, otherwise it goes back a page, which
                // also leaves from the first page.
                if (dialog.answer == 0) {
                    if (dialog.captionText != null) {
                        returnToMenu();
                    } else {
                        nextPage();
                    }
                } else if (dialog.answer == 1) {
                    if (dialog.footerText != null) {
                        returnToMenu();
                    } else {
                        previousPage();
                    }
                }
                break;
        }

        return false;
    }

    // Computes the page size and splits the body text into line buffers
    private boolean layoutPages() {
        // `layoutText` runs twice: the first pass only counts lines so the buffers can be
        // allocated, and the second fills them. For example, a list height of 100 and line height
        // 12 give 90 / 12 = 7 lines per page. A canvas 176 wide with an "i" 4 wide gives buffers
        // of 44 characters.
        int usableHeight;
        int charWidth;
        int capacity;

        usableHeight = listHeight - 10;
        linesPerPage = usableHeight / font.lineHeight;

        charWidth = font.stringWidth("i");
        capacity = canvasWidth / charWidth;

        layoutText(false);

        lines = new ByteBuilder[lineCount];
        for (int i = 0; i < lineCount; i++) {
            lines[i] = new ByteBuilder(capacity);
        }

        layoutText(true);

        pageIndex = 0;
        return true;
    }

    // Breaks the body text into lines that fit the width; the line buffers are filled only when fill is set
    private void layoutText(boolean fill) {
        String text;
        int maxWidth;
        int textWidth;
        int count;
        int line;

        text = dialog.bodyText;

        maxWidth = canvasWidth - 10;
        textWidth = font.stringWidth(text);

        lineCount = 0;
        pageCount = 1;

        // Text that fits in the width minus a 10-pixel margin becomes one line on one page.
        if (textWidth <= maxWidth) {
            lineCount = 1;
            pageCount = 1;

            if (fill) {
                lines[0].clear();
                lines[0].append(text);
            }
        } else {
            line = 0;

            while (text.length() > 0) {
                if (fill) {
                    lines[line].clear();
                }

                // `breakIndex` gives how many characters fit. When it is 0, leading CR/LF
                // characters are dropped and an empty line is still counted, so blank lines appear
                // in the output.
                count = font.breakIndex(text, maxWidth);
                if (count == 0) {
                    if (text.length() == 0) {
                        break;
                    }

                    // skip leading line breaks, up to the end of text that has only those
                    int skip = 0;
                    while (skip < text.length() && (text.charAt(skip) == '\r' || text.charAt(skip) == '\n')) {
                        skip++;
                    }
                    text = text.substring(skip);
                    count = 0;
                }

                if (fill) {
                    for (int i = 0; i < count; i++) {
                        lines[line].append(text.charAt(i));
                    }
                }

                if (count > 0) {
                    // a line break right after the line is consumed with it
                    if (count < text.length() && (text.charAt(count) == '\r' || text.charAt(count) == '\n')) {
                        count++;
                    }
                    text = text.substring(count);
                }
                line++;
            }

            lineCount = line;
            // Ceiling division, so 15 lines at 7 per page gives 3 pages.
            pageCount = (lineCount + (linesPerPage - 1)) / linesPerPage;
        }
    }

    private void nextPage() {
        // Stays on the last page rather than going past it.
        pageIndex = Math.min(pageIndex + 1, pageCount - 1);
        updateSoftKeys();
    }

    private void previousPage() {
        // Going back from the first page leaves the screen instead.
        if (pageIndex <= 0) {
            returnToMenu();
        } else {
            pageIndex--;
            updateSoftKeys();
        }
    }

    private static void returnToMenu() {
        ScreenStack stack = ScreenStack.getCurrent();
        stack.queueNotify(0);
    }

    private void updateSoftKeys() {
        boolean hasPrev;
        boolean hasNext;
        String leftLabel;
        String rightLabel;

        // The left label is the caption, or else "next" when more pages follow. The right label is
        // the footer, or else "prev" past the first page, or else the default label only when
        // neither caption nor footer is set. For example, a single page with a caption gets no
        // right label.
        hasPrev = (pageIndex > 0);
        hasNext = (pageIndex < pageCount - 1);

        leftLabel = null;
        rightLabel = null;
        if (dialog.captionText != null) {
            leftLabel = dialog.captionText;
        } else if (hasNext) {
            leftLabel = labelNext;
        }
        if (dialog.footerText != null) {
            rightLabel = dialog.footerText;
        } else if (hasPrev) {
            rightLabel = labelPrev;
        } else if (dialog.footerText == null && dialog.captionText == null) {
            rightLabel = labelDefault;
        }
        setLabels(leftLabel, rightLabel);
    }
}
