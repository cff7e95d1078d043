/*
 * Paint command for learning mode: when the executor's virtual position lies inside one of its
 * registered steps, it fills that whole step square instead of painting normally. Steps are added
 * with addSteps and found through LearnModule.insideStep, which yields an index or a negative
 * number.
 */
package it.calnobex.logo.learn;

import it.calnobex.logo.engine.Executor;
import it.calnobex.logo.lang.azione.CommandPaint;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;

public class LCommandPaint extends CommandPaint {
    private static final long serialVersionUID = 1L;
    private Point2D.Double[] steps;
    
    /**
     * The first call keeps the caller's array itself. Later calls copy the old and the new points
     * into a fresh array, so order is kept and duplicates stay.
     */
    public void addSteps(Point2D.Double... ps) {
        if (steps == null) {
            steps = ps;
        } else {
            ArrayList<Point2D.Double> l = new ArrayList<>(Arrays.asList(steps));
            l.addAll(Arrays.asList(ps));
            steps = l.toArray(ps);
        }
    }

    @Override
    public void execute(Executor exe) {
        Point2D.Double pos = exe.getVirtualPosition();
        int st;
        if (steps != null && (st=LearnModule.insideStep(pos, steps)) >= 0) {
            paintStep(steps[st], exe);
        } else {
            super.execute(exe);
        }
    }
    
    private static void paintStep(Point2D.Double p, Executor exe) {
        Graphics g = exe.getGraphics();
        // The same square as drawStep fills. Example: a step at (10, 10) covers 5.2 to 14.8 on
        // both axes.
        Point2D.Double pOrig = new Point2D.Double(p.x - (LearnModule.DEF_STEP_SIZE / 2 - .2), p.y - (LearnModule.DEF_STEP_SIZE / 2 - .2));
        Point p1 = exe.virtualToReal(pOrig);
        // The size trims 0.2 from each side, matching pOrig; the corner radius is about a third of
        // the step size, and both are scaled to real pixels.
        int size = exe.virtualToReal(LearnModule.DEF_STEP_SIZE - .4);
        int radious = exe.virtualToReal(LearnModule.DEF_STEP_SIZE / 3.3);
        g.fillRoundRect(p1.x, p1.y, size, size, radious, radious);
    }
}
