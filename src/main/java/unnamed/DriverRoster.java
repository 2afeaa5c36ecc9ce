/*
 * Reads the driver table from the "drivers" "txt" asset through the shared ResourceTextReader and
 * builds one CharacterStats per record. It then serves lookups by array index, by identity and at
 * random. The constructor publishes itself through a static reference that getInstance returns.
 * loadDrivers must run before getDriver, indexOfDriver or pickRandomDriver, because those read the
 * arrays it fills.
 */
package unnamed;

/**
 * Holds the driver definitions loaded from the drivers asset.
 *
 * <p>Reads driver definitions (name, car, stats) and provides lookup helpers.
 */
public final class DriverRoster {

  /**
   * Set by every constructor call, so getInstance returns the most recently built roster, or null
   * before any exists.
   */
  private static DriverRoster instance;
  public int      driverCount;
  public CharacterStats[] drivers;
  public ByteBuilder        buffer;

  public DriverRoster() {
    instance = this;
  }

  public static DriverRoster getInstance() {
    return instance;
  }

  public final boolean loadDrivers() {
    ResourceTextReader resourceTextReader;
    (resourceTextReader = ResourceTextReader.getInstance())
        .openInput("drivers", "txt");
    // The first integer of the file is read and discarded. The second is the record count.
    resourceTextReader.readInt();
    driverCount = resourceTextReader.readInt();
    drivers = new CharacterStats[driverCount];
    // One buffer is reused for every text field. Each field takes buffer.toString() before the
    // next readToken overwrites it.
    buffer = new ByteBuilder(64);
    for (int i = 0; i < driverCount; i++) {
      drivers[i] = new CharacterStats();
      resourceTextReader.readToken(buffer, 63);
      drivers[i].name = buffer.toString();
      resourceTextReader.readToken(buffer, 5);
      drivers[i].shortName = buffer.toString();
      resourceTextReader.readToken(buffer, 8);
      drivers[i].code = buffer.toString();
      resourceTextReader.readToken(buffer, 8);
      drivers[i].iconName = buffer.toString();
      drivers[i].baseStats[0] = resourceTextReader.readInt();
      drivers[i].baseStats[1] = resourceTextReader.readInt();
      drivers[i].baseStats[2] = resourceTextReader.readInt();
      drivers[i].baseStats[3] = resourceTextReader.readInt();
      drivers[i].baseStats[4] = resourceTextReader.readInt();
      drivers[i].baseStats[5] = resourceTextReader.readInt();
      drivers[i].baseStats[6] = resourceTextReader.readInt();
      drivers[i].resetStats();
      drivers[i].rank = resourceTextReader.readInt();
      buffer.clear();
      resourceTextReader.readToken(buffer, 64);
      drivers[i].description = buffer.toString();
      buffer.clear();
      resourceTextReader.readToken(buffer, 64);
      drivers[i].subtitle = buffer.toString();
      // Matches the array position, which is the same index indexOfDriver returns for this object.
      drivers[i].rosterIndex = i;
    }
    resourceTextReader.close();
    return true;
  }

  public final CharacterStats getDriver(int idx) {
    return drivers[idx];
  }

  /**
   * Compares references, not names, so an equal but separate CharacterStats gives -1.
   */
  public final int indexOfDriver(CharacterStats character) {
    for (int i = 0; i < driverCount; i++) {
      if (drivers[i] == character) {
        return i;
      }
    }
    return -1;
  }

  public final CharacterStats pickRandomDriver() {
    // For example, a random value of 17 with 5 drivers picks index 2. A driverCount of 0 throws
    // ArithmeticException.
    int idx = RandomUtil.nextRandomInt() % driverCount;
    return drivers[idx];
  }
}
