/*
 * Sets up a level that adds CommandPaint. drawBG draws three labelled colour steps (red, green,
 * yellow), a start X at (-30, 5) and a ring target at (30, 0). Before each run, executionStarting
 * replaces every CommandPaint in the listing with one LCommandPaint that knows the three step
 * points. At the end, each step must carry its colour on the canvas. The score is then set by the
 * distance to the target's centre plus a bonus that shrinks as the command count grows.
 */
package it.calnobex.logo.learn.module2;

import it.calnobex.logo.Main;
import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.azione.CommandAvanti;
import it.calnobex.logo.lang.azione.CommandDestra;
import it.calnobex.logo.lang.azione.CommandPaint;
import it.calnobex.logo.lang.azione.CommandSinistra;
import it.calnobex.logo.lang.color.CommandGiallo;
import it.calnobex.logo.lang.color.CommandRosso;
import it.calnobex.logo.lang.color.CommandVerde;
import it.calnobex.logo.lang.penna.CommandPennaPiccola;
import it.calnobex.logo.learn.LCommandPaint;
import it.calnobex.logo.learn.LMainViev;
import it.calnobex.logo.learn.LearnModule;
import it.calnobex.logo.view.P2Rectangle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.List;

/**
* 2.0: comandi "segna"
*
* REQUISITI: comandi base
*/
public class Module extends LearnModule {
   // 20 * sqrt(2) / 2
   private static final double LATO_DIAG_20 = 14.14213562373095;
   private static final Font FONT = new Font(null, Font.BOLD, 14);
   private static final Point2D.Double RED_STEP = new Point2D.Double(-30, -5);
   /**
    * GREEN_STEP lies 20 units from RED_STEP along a 45-degree diagonal, at about (-15.858, 9.142);
    * YALLOW_STEP drops back to y = -5 a further 14.142 to the right, at about (-1.716, -5).
    */
   private static final Point2D.Double GREEN_STEP = new Point2D.Double(-30 + LATO_DIAG_20, -5+LATO_DIAG_20);
   private static final Point2D.Double YALLOW_STEP = new Point2D.Double(-30 + LATO_DIAG_20 * 2, -5);
   
   @Override
   public void init(LMainViev view) {
      super.init(view);
      view.setExpertMode(false);
      view.subEnabled(false);
      view.setListMultiselectionMode(false);
      view.setVisibleCommands(CommandAvanti.class, CommandDestra.class, CommandSinistra.class, CommandPaint.class);
      showMsg(labels.getString("levelName"), labels.getString("msgInit"), null);      
   }
   
   @Override
   public void drawBG(final Graphics2D g, final Executor exe) {
      g.setFont(FONT);
      // The run starts at (-30, 5), where the start X is drawn, 10 units from RED_STEP along y.
      exe.setVirtualPosition(new Point2D.Double(-30, 5));
      g.setStroke(CommandPennaPiccola.STROKE);
      final P2Rectangle bounds = exe.getBounds();
      // Four virtual units converted to pixels, used to shift each label left of and below its
      // step's screen point.
      final int dist = exe.virtualToReal(4.0);
      drawStep(RED_STEP, bounds, CommandRosso.COL, new Color(255, 220, 220), g, exe);
      g.setColor(Color.BLACK);
      Point p = exe.virtualToReal(RED_STEP);
      g.drawString(Main.LABELS.getString("redCmd"), p.x - dist, p.y + dist);
      
      drawStep(GREEN_STEP, bounds, CommandVerde.COL, new Color(240, 255, 180), g, exe);
      g.setColor(Color.BLACK);
      p = exe.virtualToReal(GREEN_STEP);
      g.drawString(Main.LABELS.getString("greenCmd"), p.x - dist, p.y + dist);
      
      drawStep(YALLOW_STEP, bounds, CommandGiallo.COL, new Color(255, 255, 200), g, exe);
      g.setColor(Color.BLACK);
      p = exe.virtualToReal(YALLOW_STEP);
      g.drawString(Main.LABELS.getString("yellowCmd"), p.x - dist, p.y + dist);
    
      g.setColor(DEF_START_COLOR);
      g.setStroke(CommandPennaPiccola.STROKE);
      drawX(new Point2D.Double(-30, 5), bounds, g, exe);
      
      // Ring radii 12, 9, 6 and 2.5 match the score bands checked in executionTerminated.
      g.setColor(Color.ORANGE);
      drawCircle(new Point2D.Double(30, 0), 12, bounds, g, exe);
      g.setColor(Color.WHITE);
      drawCircle(new Point2D.Double(30, 0), 9, bounds, g, exe);
      g.setColor(Color.CYAN);
      drawCircle(new Point2D.Double(30, 0), 6, bounds, g, exe);
      g.setColor(Color.RED);
      drawCircle(new Point2D.Double(30, 0), 2.5, bounds, g, exe);
      
      // Score labels sit at the centre and at y 3.9, 7.2 and 10.5, each between two consecutive
      // ring radii.
      g.setColor(Color.BLACK);
      Point ptext = exe.virtualToReal(new Point2D.Double(30, 0));
      g.drawString("100", ptext.x - 12, ptext.y + 7);
      ptext = exe.virtualToReal(new Point2D.Double(30, 3.9));
      g.drawString("50", ptext.x - 6, ptext.y + 7);
      ptext = exe.virtualToReal(new Point2D.Double(30, 7.2));
      g.drawString("20", ptext.x - 6, ptext.y + 7);
      ptext = exe.virtualToReal(new Point2D.Double(30, 10.5));
      g.drawString("10", ptext.x - 6, ptext.y + 7);
   }
   
   @Override
   public void executionStarting(Executor exe, List<Command> listing) {
      // A single LCommandPaint instance is shared by every replaced entry, so all paint commands
      // in the run use the same three step points.
      LCommandPaint paint = new LCommandPaint();
      paint.addSteps(RED_STEP);
      paint.addSteps(GREEN_STEP);
      paint.addSteps(YALLOW_STEP);
      // The substitution runs after super.executionStarting and edits the passed list in place
      // through set.
      super.executionStarting(exe, listing);
      for(int i=0; i<listing.size(); i++) {
         if(listing.get(i) instanceof CommandPaint) {
            listing.set(i, paint);
         }
      }
   }
   
   @Override
   public boolean executionTerminated(final Executor exe, final List<Command> listing) {
      final BufferedImage im = view.getCanvas(null).getImage();
      // Each step must show its own colour; checkStepColor compares it with the RGB value of the
      // matching colour command.
      final boolean rosso = checkStepColor(RED_STEP, CommandRosso.COL.getRGB(), im, exe);
      final boolean verde = checkStepColor(GREEN_STEP, CommandVerde.COL.getRGB(), im, exe);
      final boolean giallo = checkStepColor(YALLOW_STEP, CommandGiallo.COL.getRGB(), im, exe);
      if(rosso  &&  verde  &&  giallo) {
         // Bands include their upper radius: a distance of 6.0 scores 50, 6.1 scores 20, and
         // anything beyond 12 counts as a miss.
         double dist = exe.getVirtualPosition().distance(new Point2D.Double(30,0));
         if(dist <= 12) {
            int punti;
            if(dist <= 2.5) {
               punti = 100;
            } else if(dist <= 6) {
               punti = 50;
            } else if(dist <= 9) {
               punti = 20;
            } else {
               punti = 10;
            }
            // The bonus is 13 minus the counted commands and turns negative above 13; for example,
            // 8 commands ending 5 units from the centre give 50 + 5 = 55.
            punti += 13 - countCommands(listing);
            // MessageFormat fills msgSuccess with the command count as argument 0 and the score as
            // argument 1.
            showResultMsg(labels.getString("levelName"), labels.getString("msgInit")+MSG_SEPARATOR_OK+MessageFormat.format(labels.getString("msgSuccess"), countCommands(listing), punti), true);
            return true;
         }
         showResultMsg(labels.getString("levelName"), labels.getString("msgInit")+MSG_SEPARATOR_FAIL+labels.getString("msgFailTarget"), false);
      } else {
         showResultMsg(labels.getString("levelName"), labels.getString("msgInit")+MSG_SEPARATOR_FAIL+labels.getString("msgFailColor"), false);
      }
      return false;
   }
}
