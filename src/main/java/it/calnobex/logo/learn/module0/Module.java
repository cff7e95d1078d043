/*
 * Sets up a lesson level that offers only the Avanti, Destra and Sinistra commands and marks the
 * start with an X at the origin. The finished program is judged only by the kinds of its first two
 * commands; the turtle's position is never checked.
 */
package it.calnobex.logo.learn.module0;

import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.azione.CommandAvanti;
import it.calnobex.logo.lang.azione.CommandDestra;
import it.calnobex.logo.lang.azione.CommandSinistra;
import it.calnobex.logo.lang.penna.CommandPennaPiccola;
import it.calnobex.logo.learn.LMainViev;
import it.calnobex.logo.learn.LearnModule;
import it.calnobex.logo.view.P2Rectangle;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.List;

/**
* 0.0: comando Avanti
*
*/
public class Module extends LearnModule {
   @Override
   public void init(LMainViev view) {
      super.init(view);
      view.setExpertMode(false);
      view.subEnabled(false);
      view.setListMultiselectionMode(false);
      view.setVisibleCommands(CommandAvanti.class, CommandDestra.class, CommandSinistra.class);
      showMsg(labels.getString("levelName"), labels.getString("msgInit"), null); 
      
   }
   
   @Override
   public boolean executionTerminated(Executor exe, List<Command> listing) {
      // Success needs countCommands to report at least two and the first two list entries to be a
      // Destra followed by an Avanti; later entries are not inspected, so Destra, Avanti, Sinistra
      // also passes.
      if(countCommands(listing) >= 2  &&  listing.get(0) instanceof CommandDestra  &&  listing.get(1) instanceof CommandAvanti) {
         showResultMsg(labels.getString("levelName"), labels.getString("msgInit")+MSG_SEPARATOR_OK+labels.getString("msgSuccess"), true);
         return true;
      } else if(countCommands(listing) == 1) {
         showMsg();
         return false;
      }
      showResultMsg(labels.getString("levelName"), labels.getString("msgInit")+MSG_SEPARATOR_FAIL+labels.getString("msgFail"), false);
      return false;
   }
   
   @Override
   public void drawBG(final Graphics2D g, final Executor exe) {
      final P2Rectangle bounds = exe.getBounds();
      g.setColor(DEF_START_COLOR);
      g.setStroke(CommandPennaPiccola.STROKE);
      drawX(new Point2D.Double(0,0), bounds, g, exe);
   }
}
