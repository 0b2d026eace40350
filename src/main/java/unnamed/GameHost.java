/*
 * Something that can be handed the game engine and its MIDlet.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public interface GameHost
{
   public abstract void setGame(GameEngine game);

   public abstract void setMidlet(MIDlet midlet);
}
