package unnamed;

/**
 * A sprite or effect that SpriteList.updateAll advances by one frame.
 */
public interface Updatable
{
   public abstract void step();
}
