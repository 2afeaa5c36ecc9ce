package unnamed;

/**
 * A panel shared by the screens through ScreenStack.getPanel; callers cast it to its class.
 */
public abstract class Component
{
}
