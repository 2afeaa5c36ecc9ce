/*
 * Container for race standings: up to 20 driver entries, with 20-slot best-lap and laps-led
 * arrays.
 */
package unnamed;

public final class DriverList extends Component {
    public int count;
    public CharacterStats[] entries = new CharacterStats[20];
    public int playerPlace;
    public int[] bestLaps = new int[20];
    public int[] lapsLed = new int[20];
    public int mostLapsLed;
    public int raceIndex;
}
