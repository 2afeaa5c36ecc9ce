/*
 * Plain mutable record of public ranking, score and text fields, with no behavior.
 */
package unnamed;

public final class LobbyEntry
{
    public int rank;
    public String name;
    public int score;
    public String url;
    public String title;
    public String description;
}
