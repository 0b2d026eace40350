/*
 * Full-screen canvas that forwards painting and keys to the game but keeps commands in its own
 * list rather than passing them to the superclass. A negative key code with no game action opens a
 * List of command labels plus "Back". While that list is shown the game is held in STATE_START;
 * commandAction restores the previous state, returns to this canvas and forwards the chosen
 * command to the registered listener. setMidlet and setGame must be called before a menu can open.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public final class MenuCanvas2 extends Canvas implements GameHost, CommandListener
{
 private GameEngine game;
 private CommandListener commandListener;
 private Vector commands = new Vector();
 private MIDlet midlet;
 private long menuUntil;
 private byte previousState;

 public MenuCanvas2()
 {
  setFullScreenMode(true);
 }

 public final void addCommand(Command command)
 {
  if(!commands.contains(command))
   commands.addElement(command);
  // Every call, even for a command already present, shows the "Menu" hint for the next 10 seconds.
  menuUntil = System.currentTimeMillis() + 10000;
 }

 public final void removeCommand(Command command)
 {
  commands.removeElement(command);
 }

 public final void setCommandListener(CommandListener listener)
 {
  commandListener = listener;
 }

 public final void setGame(GameEngine game)
 {
  this.game = game;
 }

 public final void setMidlet(MIDlet midlet)
 {
  this.midlet = midlet;
 }

 public final void paint(Graphics g)
 {
  game.paint(g);
  if(System.currentTimeMillis() < menuUntil)
  {
   int color = g.getColor();
   g.setColor(0xff0000);
   // Drawn after the game so it appears on top, at the bottom left of the screen.
   g.drawString("Menu", 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
   g.setColor(color);
  }
 }

 public final void keyPressed(int key)
 {
  // Negative key codes without a game action open the command list
  if(key < 0 && getGameAction(key) == 0)
  {
   // With no commands the key is swallowed and not passed to the game.
   if(commands.size() > 0)
   {
    List menu = new List("Menu", List.IMPLICIT);
    for(int i = 0; i < commands.size(); i += 1)
    {
     String label = ((Command)commands.elementAt(i)).getLabel();
     menu.append(label, null);
    }
    menu.append("Back", null);
    menu.setCommandListener(this);
    Display.getDisplay(midlet).setCurrent(menu);

    // Saves the game state and sets STATE_START while the list is shown. commandAction restores it.
    previousState = game.state;
    game.setState(GameEngine.STATE_START);
   }
  }
  else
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

 public final void commandAction(Command c, Displayable d)
 {
  game.setState(previousState);
  Display.getDisplay(midlet).setCurrent(this);
  List menu;
  // Selecting "Back" gives index commands.size(), so nothing is forwarded; the listener sees this
  // canvas as the source.
  if((menu = (List)d).getSelectedIndex() < commands.size())
  {
   Command command = (Command)commands.elementAt(menu.getSelectedIndex());
   if(commandListener != null)
    commandListener.commandAction(command, this);
  }
 }

 public final int getGameAction(int keyCode)
 {
  try
  {
   return super.getGameAction(keyCode);
  }
  catch(Exception e)
  {
  }
  return 0;
 }
}
