/*
 * Sets up an expert-mode level that adds text, loop and variable commands, and draws three guide
 * squares of side 5, 10 and 20 that share the corner (0, 10). The turtle starts on that shared
 * corner. The outcome rests only on checkPath applied to the canvas image after the run.
 */
package it.calnobex.logo.learn.module10;

import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.azione.CommandAvanti;
import it.calnobex.logo.lang.azione.CommandCicloFine;
import it.calnobex.logo.lang.azione.CommandCicloInizio;
import it.calnobex.logo.lang.azione.CommandDestra;
import it.calnobex.logo.lang.azione.CommandLetVar;
import it.calnobex.logo.lang.azione.CommandSinistra;
import it.calnobex.logo.lang.azione.CommandText;
import it.calnobex.logo.lang.penna.CommandPennaPiccola;
import it.calnobex.logo.learn.LMainViev;
import it.calnobex.logo.learn.LearnModule;
import it.calnobex.logo.view.P2Rectangle;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.List;

/**
* 
* 10.0: cicli
*/
public class Module extends LearnModule { 
   /**
    * Each square array repeats its first point as its last, closing the outline; all three begin
    * at (0, 10) and extend toward larger x and smaller y.
    */
   private static final Point2D.Double Q1[] = {
         new Point2D.Double(0, 10),
         new Point2D.Double(0, 5),
         new Point2D.Double(5, 5),
         new Point2D.Double(5, 10),
         new Point2D.Double(0, 10)
   };
   private static final Point2D.Double Q2[] = {
         new Point2D.Double(0, 10),
         new Point2D.Double(0, 0),
         new Point2D.Double(10, 0),
         new Point2D.Double(10, 10),
         new Point2D.Double(0, 10)
   };
   private static final Point2D.Double Q3[] = {
         new Point2D.Double(0, 10),
         new Point2D.Double(0, -10),
         new Point2D.Double(20, -10),
         new Point2D.Double(20, 10),
         new Point2D.Double(0, 10)
   };
   
   @Override
   public void init(LMainViev view) {
      super.init(view);
      view.setExpertMode(true);
      view.subEnabled(true);
      view.setListMultiselectionMode(false);
      view.setVisibleCommands(CommandAvanti.class, CommandDestra.class, CommandSinistra.class, CommandText.class, CommandCicloInizio.class, CommandCicloFine.class, CommandLetVar.class);
     
      showMsg(labels.getString("levelName"), labels.getString("msgInit"), null); 
   }
   
   @Override
   public void drawBG(final Graphics2D g, final Executor exe) {
      final P2Rectangle bounds = exe.getBounds();
      g.setStroke(new BasicStroke(2));
      
      g.setColor(DEF_GUIDE_COLOR);
      // Each loop starts at 1 and joins every point to its predecessor, giving four sides per
      // five-point array.
      for(int i=1; i<Q1.length; i++) {
         drawLine(Q1[i-1], Q1[i], bounds, g, exe);
      }
      for(int i=1; i<Q2.length; i++) {
         drawLine(Q2[i-1], Q2[i], bounds, g, exe);
      }
      for(int i=1; i<Q3.length; i++) {
         drawLine(Q3[i-1], Q3[i], bounds, g, exe);
      }
      
      // The start X uses the thin pen stroke after the 2-pixel guides, and the executor position
      // is set to Q1[0], the corner all three squares share.
      g.setColor(DEF_START_COLOR); 
      g.setStroke(CommandPennaPiccola.STROKE);
      drawX(Q1[0], bounds, g, exe);
      exe.setVirtualPosition(Q1[0]);
   }
   
   @Override
   public boolean executionTerminated(final Executor exe, final List<Command> listing) {
      // Neither the command list nor the final turtle position is examined; only checkPath over
      // the canvas image decides the result.
      if(!checkPath(view.getCanvas(null).getImage())) {
         showResultMsg(labels.getString("levelName"), labels.getString("msgInit")+MSG_SEPARATOR_FAIL+labels.getString("msgFail"), false);
         return false;
      }
      showResultMsg(labels.getString("levelName"), labels.getString("msgInit")+MSG_SEPARATOR_OK+labels.getString("msgSuccess"), true);
      return true;
   }
}
