package unnamed;

/**
 * Panel 17: the shared state of the dialog screen (TextReaderScreen). The opener fills in the
 * string ids or texts (-1 / null = none), the dialog shows them, and the opener's step reads the
 * answer: the key action that closed it (0 caption key, 1 footer key).
 */
public final class LocalizedText extends Component
{
    public int titleId;
    public int bodyId;
    public int captionId;
    public int footerId;
    public String titleText;
    public String bodyText;
    public String captionText;
    public String footerText;
    /** 0 centres each line, 1 puts it at the left. */
    public int lineAlignment;
    /** 0 centres the text block vertically, else it starts at the top. */
    public int verticalAlignment;
    public int answer;

    public LocalizedText()
    {
        reset();
        answer = 2;
    }

    /**
     * Clears the contents. answer is kept: the dialog is reset when it is popped, before the
     * screen below reads the answer.
     */
    public final void reset()
    {
        titleId = bodyId = captionId = footerId = -1;
        titleText = bodyText = captionText = footerText = null;
        lineAlignment = verticalAlignment = 0;
    }

    public final boolean hasUnresolvedIds()
    {
        return titleId != -1 || bodyId != -1 || captionId != -1 || footerId != -1;
    }

    /**
     * Replaces each text whose id is set by that string; a text whose id is -1 stays.
     */
    public final void resolveStrings()
    {
        if (titleId != -1) {
            titleText = ResourceIndex.getString(titleId);
            titleId = -1;
        }
        if (bodyId != -1) {
            bodyText = ResourceIndex.getString(bodyId);
            bodyId = -1;
        }
        if (captionId != -1) {
            captionText = ResourceIndex.getString(captionId);
            captionId = -1;
        }
        if (footerId != -1) {
            footerText = ResourceIndex.getString(footerId);
            footerId = -1;
        }
    }
}
