/*
 * Canvas that passes painting and key events straight to the game engine; setGame must be called
 * before the first paint or key event.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements GameHost
{
 private GameEngine game;

 public final void setGame(GameEngine game)
 {
  this.game = game;
 }

 public final void setMidlet(MIDlet midlet)
 {
 }

 public final void paint(Graphics g)
 {
  game.paint(g);
 }

 public final void keyPressed(int key)
 {
  game.keyPressed(key);
 }

 public final void keyReleased(int key)
 {
  game.keyReleased(key);
 }

 public final void keyRepeated(int key)
 {
  game.keyRepeated(key);
 }

 /**
  * Returns 0 when the platform rejects the key code, instead of letting the exception escape.
  */
 public final int getGameAction(int keyCode)
 {
  try
  {
   return super.getGameAction(keyCode);
  }
  catch(Exception exception)
  {
  }
  return 0;
 }
}
