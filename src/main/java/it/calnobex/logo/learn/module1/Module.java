/*
 * Runs a path-following level: drawBG puts the turtle at (-20, 5), draws the STEPS path, the start
 * X and a target circle at (10, -5). executionStarting clears the out flag. executionStep raises
 * it, with a failure message, the first time insideStep reports the position off the path.
 * executionTerminated then either returns false silently when out is set, or requires the target
 * to be reached with at most six counted commands.
 */
package it.calnobex.logo.learn.module1;

import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.azione.CommandAvanti;
import it.calnobex.logo.lang.azione.CommandDestra;
import it.calnobex.logo.lang.azione.CommandSinistra;
import it.calnobex.logo.lang.color.CommandVerde;
import it.calnobex.logo.lang.penna.CommandPennaPiccola;
import it.calnobex.logo.learn.LMainViev;
import it.calnobex.logo.learn.LearnModule;
import it.calnobex.logo.view.P2Rectangle;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.List;

/**
* 1.0 : comando Sinistra
*
*/
public class Module extends LearnModule {
   /**
    * Corner points of the path, in order; the first equals the start position set in drawBG and
    * the last equals the target circle's centre.
    */
   private static final Point2D.Double STEPS[] = {
      new Point2D.Double(-20, 5),
      new Point2D.Double(-10, 5),
      new Point2D.Double(0, 5),
      new Point2D.Double(0, -5),
      new Point2D.Double(10, -5)
      };
   /**
    * Set once the turtle leaves the path during a run and cleared in executionStarting, so each
    * run is judged afresh; while set, later step checks and the end check produce no message.
    */
   private boolean out;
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
   public void drawBG(final Graphics2D g, final Executor exe) {
      // Places the executor's virtual position on the start point that the X below marks.
      exe.setVirtualPosition(new Point2D.Double(-20, 5));
      final P2Rectangle bounds = exe.getBounds();
      g.setStroke(CommandPennaPiccola.STROKE);
      drawStep(STEPS, bounds, CommandVerde.COL, DEF_STEP_COLOR, g, exe);
      g.setColor(DEF_START_COLOR);
      drawX(new Point2D.Double(-20, 5), bounds, g, exe);
      g.setColor(DEF_TARGET_COLOR);
      drawCircle(new Point2D.Double(10, -5), DEF_TARGET_RADIUS, bounds, g, exe);
   }
   
   @Override
   public void executionStarting(Executor exe, List<Command> listing) {
      super.executionStarting(exe, listing);
      out = false;
   }
   
   @Override
   public void executionStep(Executor exe, List<Command> listing) {
      // Only the first off-path step shows the failure, because out blocks the test on every later
      // step.
      if(!out  &&  insideStep(exe.getVirtualPosition(), STEPS) < 0) {
         out = true;
         showResultMsg(labels.getString("levelName"), labels.getString("msgInit")+MSG_SEPARATOR_FAIL+labels.getString("msgFailOut"), false);
      }
   }
   
   @Override
   public boolean executionTerminated(Executor exe, List<Command> listing) {
      if(!out) {
         // The tolerance is the radius of the drawn target circle.
         if(exe.getVirtualPosition().distance(new Point2D.Double(10, -5)) < DEF_TARGET_RADIUS) {
            // Reaching the target with more than six counted commands still fails: six passes,
            // seven shows msgFailSteps.
            if(countCommands(listing) > 6) {
               showResultMsg(labels.getString("levelName"), labels.getString("msgInit")+MSG_SEPARATOR_FAIL+labels.getString("msgFailSteps"), false);
               return false;
            }
            showResultMsg(labels.getString("levelName"), labels.getString("msgInit")+MSG_SEPARATOR_OK+labels.getString("msgSuccess"), true);
            return true;
         } else {
            showResultMsg(labels.getString("levelName"), labels.getString("msgInit")+MSG_SEPARATOR_FAIL+labels.getString("msgFailTarget"), false);
            return false;
         }
      }
      // An off-path run ends here with false and no new message, the failure having already been
      // shown during executionStep.
      return false;
   }
}
