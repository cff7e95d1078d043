package it.calnobex.logo.engine;

import it.calnobex.logo.lang.Command;
import it.calnobex.logo.lang.penna.CommandPennaPiccola;
import it.calnobex.logo.view.MainView;
import it.calnobex.logo.view.MarcoCanvas;
import it.calnobex.logo.view.P2Rectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation and drawings of commands.
 *
 */
public class Executor {
    public static final int DELAY_FAST = 10;
    public static final int DELAY_MEDIUM = 40;
    public static final int DELAY_SLOW = 70;
    private static final Font FONT = new Font(null, Font.PLAIN, 18);
    private static final double WINDOW_WIDTH = 100;
    private static final Stroke CURSOR_STROKE = new BasicStroke(1);
    private static final String COLOR_VAR_NAME = "COLOR";
    private static final int MARKER_SIZE = 7;
    private static final int MAX_STACK = 5000;
    private static final int BG_COLOR_RGB = MarcoCanvas.BG_COLOR.getRGB();
    private static final Pattern FOR_SYNTAX = Pattern.compile("([a-zA-Z]\\w*)\\s*=(.+)?\\.\\.(.+)");
    private static final Pattern LET_SYNTAX = Pattern.compile("([a-zA-Z]\\w*)\\s*=(.+)");
    private static final Pattern RGB_SYNTAX = Pattern.compile("(.+)\\s*,\\s*(.+)\\s*,\\s*(.+)");
    private BufferedImage img;
    private Graphics2D graphics;
    private double posX, posY, angolo, scala, zoom = 1.0;
    private boolean penDown, animate;
    private int animStep, commandIndex, lastCommandCount;
    private double animLocalStep;
    private ArrayDeque<Object> stack = new ArrayDeque<>(); // Integer for GOSUB or LoopDescriptors
    private final ExpParser matEngine = new ExpParser();
    private final StrParser strEngine = new StrParser(matEngine);
    private final P2Rectangle p2r = new P2Rectangle();

    public void init(final BufferedImage image, final Graphics2D graphics, final int scaleWidth) {
        img = image;
        this.graphics = graphics;
        posX = img.getWidth() / 2;
        posY = img.getHeight() / 2;
        scala = (double)scaleWidth / WINDOW_WIDTH;
        p2r.clear();
    }

    /**
     * Execution of the program. Can be managed as a whole or step by step. 
     * @param prog the list of command to be executes
     * @param showMarkers if true, in step by step mode, it draws a marker (an rhombus) at the position
     * reached by the last command of the previous step.  
     * @throws LogoExecException
     */
    public void execute(final List<Command> prog, final boolean showMarkers) throws LogoExecException {
        matEngine.clear();
        stack.clear();
        setColor(Color.BLUE);
        graphics.setStroke(CommandPennaPiccola.STROKE);
        graphics.setFont(FONT);
        angolo = 0;
        try {
            if(animate) {
                animLocalStep = 0;
                int i = 0;
                for(commandIndex = 0; commandIndex < prog.size() && (animLocalStep <= animStep); commandIndex++, i++) {
                    if(showMarkers && i == lastCommandCount) {
                        drawMarker();
                    }
                    prog.get(commandIndex).execute(this);
                }
                drawCursor();
                animStep++;
                lastCommandCount = i - 1;
            } else {
                for(commandIndex = 0; commandIndex < prog.size(); commandIndex++) {
                    prog.get(commandIndex).execute(this);
                }
            }
        } catch(LogoExecException e) {
            animate = false;
            throw e;
        } catch(Exception e) {
            animate = false;
            throw new LogoExecException(e, commandIndex);
        }
    }

    /**
     * The method is invoked by the user interface when a step by step execution starts.
     */
    public void startAnimation() {
        animate = true;
        animStep = 0;
        lastCommandCount = 0;
    }

    /**
     * This method is invoked from the user iterface or when the engine terminates
     */
    public void stopAnimation() {
        animate = false;
    }

    /**
     * Execution of line command.
     * Given the specified distance value, it moves the position ({@link #posX}, {@link #posY}) and traces the line on the screen (if the pencil is down).
     * Positive distance is advanced while backward for negative distance.
     * @param val text distance (greater or lower than 0)
     * @throws ParseException on syntax error in the expression
     */
    public void drawLine(final String val) throws ParseException {
        drawLine(matEngine.parse(val));
    }

    private void drawLine(double val) {
        final double oldX = posX;
        final double oldY = posY;
        if(! animate) { // disegna tutto direttamente
            posX += Math.sin(angolo) * val * scala * zoom;
            posY -= Math.cos(angolo) * val * scala * zoom;
        } else {
            final double adv;
            if(val > 0) {
                adv = Math.min(animStep + 1 - animLocalStep, val);
                animLocalStep += adv;
            } else {
                adv = - Math.min(animStep + 1 - animLocalStep, -val);
                animLocalStep -= adv;
            }
            posX += Math.sin(angolo) * adv * scala * zoom;
            posY -= Math.cos(angolo) * adv * scala * zoom;
        }
        if(penDown) {
            graphics.drawLine((int)oldX, (int)oldY, (int)posX, (int)posY);
            p2r.add((int)oldX, (int)oldY);
            p2r.add((int)posX, (int)posY);
        }
    }

    private void drawCursor() {
        final double angolo90 = angolo + Math.PI / 2;
        final int x1 = (int)(2 * Math.sin(angolo90) * 0.6 * scala);
        final int y1 = (int)(2 * Math.cos(angolo90) * 0.6 * scala);
        final int x3 = (int)(2 * 1.25 * Math.sin(angolo) *scala);
        final int y3 = (int)(2 * 1.25* Math.cos(angolo) * scala);
        final int vertX = (int)posX + x3;
        final int vertY = (int)posY - y3;
        final Stroke origS = graphics.getStroke();
        graphics.setStroke(CURSOR_STROKE);
        if(vertX >=0 && vertY >= 0 && vertX < img.getWidth() && vertY < img.getHeight() && img.getRGB(vertX, vertY) == graphics.getColor().getRGB()) {
            graphics.setXORMode(Color.GRAY);
        }
        graphics.drawLine((int)posX + x1, (int)posY - y1, (int)posX - x1, (int)posY + y1);
        graphics.drawLine((int)posX + x1, (int)posY - y1, vertX, vertY);
        graphics.drawLine((int)posX - x1, (int)posY + y1, vertX, vertY);
        graphics.setPaintMode();
        graphics.setStroke(origS);
    }

    private void drawMarker() {
        final Stroke origS = graphics.getStroke();
        graphics.setStroke(CURSOR_STROKE);
        final Color origColor = graphics.getColor();
        graphics.setColor(Color.DARK_GRAY);
        graphics.drawLine((int)posX - MARKER_SIZE, (int)posY, (int)posX, (int)posY + MARKER_SIZE);
        graphics.drawLine((int)posX, (int)posY + MARKER_SIZE, (int)posX + MARKER_SIZE, (int)posY);
        graphics.drawLine((int)posX + MARKER_SIZE, (int)posY, (int)posX, (int)posY - MARKER_SIZE);
        graphics.drawLine((int)posX, (int)posY - MARKER_SIZE, (int)posX - MARKER_SIZE, (int)posY);
        graphics.setStroke(origS);
        graphics.setColor(origColor);
    }

    /**
     * Turns right by the given number of degrees. The turn is set with the next drawing commands
     * @param val the angle to be turned
     * @throws ParseException
     */
    public void turnRight(final String val) throws ParseException {
        turn(matEngine.parse(val));
    }

    /**
     * Turns left by the given number of degrees. The turn is set with the next drawing commands
     * @param val the angle to be turned
     * @throws ParseException
     */
    public void turnLeft(final String val) throws ParseException {
        turn(-matEngine.parse(val));
    }

    private void turn(double val) {
        angolo += 2 * Math.PI * val/360.0;
        if(angolo > 2 * Math.PI) {
            angolo -= 2 * Math.PI;
        }
        if(angolo < -2 * Math.PI) {
            angolo += 2 * Math.PI;
        }
    }

    /**
     * Set the pencil colour by substituting the current colour with val and puts the pencil down.
     * @param val the new pencil color
     */
    public void setColor(Color val) {
        graphics.setColor(val);
        penDown = true;
        matEngine.setVal(COLOR_VAR_NAME, val.getRGB());
    }

    /**
     * Color(str) or Color(str, str, str)
     * @param val if it is an RGB then each numeric expression is mapped to the [0-255] range
     * @throws ParseException
     * @throws LogoExecException
     */
    public void setColor(final String val) throws ParseException, LogoExecException {
        final Matcher m = RGB_SYNTAX.matcher(val);
        try {
            if(m.find()) {
                setColor(new Color((int)matEngine.parse(m.group(1)), (int)matEngine.parse(m.group(2)), (int)matEngine.parse(m.group(3))));
            } else {
                setColor(new Color((int)matEngine.parse(val)));
            }
        } catch(IllegalArgumentException e) {
            throw new LogoExecException("err_colorrange" , null, commandIndex);
        }
    }

    /**
     * Raises the pencil so as the following drawing commands won't affect the picture.
     */
    public void penUp() {
        penDown = false;
    }

    /**
     * Sets stroke for a thick pencil or a line dash pattern.
     * @param s the stroke implementation of pencil
     */
    public void setPen(final Stroke s) {
        graphics.setStroke(s);
    }

    /**
     * Starts a new loop.
     * @param val the syntax is in form of {@code v=start..end} or {@code end}
     * @throws ParseException
     * @throws LogoExecException
     */
    public void startCiclo(final String val) throws ParseException, LogoExecException {
        final Matcher m = FOR_SYNTAX.matcher(val);
        try {
            final LoopDescriptor loop;
            if(m.find()) {
                loop = new LoopDescriptor((int)matEngine.parse(m.group(2)), (int)matEngine.parse(m.group(3)) + 1, m.group(1), commandIndex);
            } else {
                loop = new LoopDescriptor(0, (int)matEngine.parse(val), "i", commandIndex);
            }
            stack.push(loop);
            matEngine.setVal(loop.getVarName(), loop.getIteration());
        } catch(ParseException e) {
            throw new LogoExecException("err_loopsyntax", null, commandIndex);
        }
    }

    /**
    * @throws LogoExecException
    */
    public boolean endCiclo() throws LogoExecException {
        try {
            final LoopDescriptor loop = (LoopDescriptor)stack.peek();
            if(loop.doLoop()) {
                matEngine.setVal(loop.getVarName(), loop.getIteration());
                commandIndex = loop.getPos();
                return true;
            } else {
                stack.remove();
                return false;
            }
        } catch(Exception e) {
            throw new LogoExecException("err_endloop", null, commandIndex);
        }
    }

    /**
     * Assignation command, in form of {@code v=exp}
     * @param val the expression
     * @throws ParseException
     * @throws LogoExecException
     */
    public void letVar(final String val) throws ParseException, LogoExecException {
        final Matcher m = LET_SYNTAX.matcher(val);
        if(m.find()) {
            matEngine.setVal(m.group(1), matEngine.parse(m.group(2)));
        } else {
            throw new LogoExecException("err_assignsyntax", null, commandIndex);
        }
    }

    /**
     * Writes a string on the diagram. In expert mode the string is parsed by the string engine.
     * @param val the string
     * @throws ParseException
     */
    public void writeText(final String val) throws ParseException {
        if(penDown) {
            if(MainView.getExpertMode()) {
                graphics.drawString(strEngine.parse(val), (int)posX, (int)posY);
            } else {
                graphics.drawString(val, (int)posX, (int)posY);
            }
        }
        p2r.add((int)posX, (int)posY);
    }

    /**
     * Subroutine call
     * @param subIndex the row index
     * @throws LogoExecException
     */
    public void callSub(final int subIndex) throws LogoExecException {
        if(stack.size() > MAX_STACK) {
            throw new LogoExecException("err_stackfull", null, commandIndex);
        }
        stack.push(commandIndex);
        commandIndex = subIndex;
    }

    /**
     * Called at the end of the program flow. Returns to the calling procedure if any,
     * otherwise it stops the animation and the execution.
     * @throws LogoExecException
     */
    public void endProgram() throws LogoExecException {
        if( ! stack.isEmpty()) {
            if(stack.peek() instanceof Integer) { // RITORNA
                commandIndex = (Integer)stack.peek();
                stack.remove();
            } else if(stack.peek() instanceof LoopDescriptor) {
                throw new LogoExecException("err_unclosedloop", null, ((LoopDescriptor)stack.peek()).getPos());
            }
        } else { // END
            animate = false;
            commandIndex = Integer.MAX_VALUE-1;
        }
    }

    /**
     * Executes the basic filling algorithm which, starting from the current position ({@link #posX}, {@link #posY}) and moving
     * along the current direction, finds the first point with a colour different from the one under the cursor and fills its area.
     * If the point under the cursor matches {@link #BG_COLOR_RGB} then RGB <b>-11</b> is used as the colour to skip
     */
    public void fill() {
        final int w = img.getWidth();
        final int h = img.getHeight();
        if(posX >= 0 && posY >= 0 && posX < w && posY < h) {
            int cursorColor = img.getRGB((int)posX, (int)posY);
            int skipColor = (cursorColor == BG_COLOR_RGB) ? -11 : cursorColor;
            double incX = Math.sin(angolo);
            double incY = Math.cos(angolo);
            double px = posX, py = posY;
            while(px >= 0 && py >= 0 && px < w && py < h ) {
                int replaceColor;
                if((replaceColor = img.getRGB((int)px, (int)py)) != skipColor) {
                    floodFill((int)px, (int)py, replaceColor, penDown ? graphics.getColor().getRGB() : BG_COLOR_RGB);
                    return;
                }
                px += incX;
                py -= incY;
            }
        }
    }

    /**
     * Executes the basic filling algorithm  on specific point (x, y)
     * @param x the horizontal position
     * @param y the vertical position
     */
    public void fill(double x, double y) {
        final int w = img.getWidth();
        final int h = img.getHeight();
        final int rx = (int)(x * scala * zoom + w / 2.0);
        final int ry = (int)(y * scala * zoom + h / 2.0);
        if(rx >= 0 && ry >= 0 && rx < w && ry < h) {
            floodFill(rx, ry, img.getRGB(rx, ry), penDown ? graphics.getColor().getRGB() : BG_COLOR_RGB);
        }
    }

    /**
     * Executes the "fill" starting from a single point
     * @param x the abscissa
     * @param y the ordinate
     * @param rgbTarget the background colour of the point (x,y)
     * @param rgbRepl the replacement colour
     */
    private void floodFill(int x, int y, int rgbTarget, int rgbRepl) {
        if(rgbTarget != rgbRepl) {
            final int width_1, height_1;
            width_1 = img.getWidth() - 1;
            height_1 = img.getHeight() - 1;
            final ArrayDeque<Point> queue = new ArrayDeque<>();
            queue.add(new Point(x, y));
            while( ! queue.isEmpty()) {
                final Point p = queue.peek();
                if(img.getRGB(p.x, p.y) == rgbTarget) {
                    img.setRGB(p.x, p.y, rgbRepl);
                    if(p.x < width_1) {
                        queue.add(new Point(p.x + 1, p.y));
                    }
                    if(p.x > 0) {
                        queue.add(new Point(p.x - 1, p.y));
                    }
                    if(p.y < height_1) {
                        queue.add(new Point(p.x, p.y + 1));
                    }
                    if(p.y > 0){
                        p.y--;
                    } else {
                        queue.remove();                        
                    }
                } else {
                    queue.remove();
                }
            }
        }
    }

    public boolean animationRunning() {
        return animate;
    }

    /**
     * Parses an extended expression with optional strings
     * @param toBeParsed
     * @return the new string containing computed arguments
     * @throws ParseException
     */
    public String parseString(final String toBeParsed) throws ParseException {
        return strEngine.parse(toBeParsed);
    }

    public Point2D.Double realToVirtual(final Point p) {
        final double cx, cy;
        cx = img.getWidth() / 2;
        cy = img.getHeight() / 2;
        return new Point2D.Double((p.x - cx) /scala / zoom, (p.y - cy) / scala / zoom);
    }

    public Point virtualToReal(final Point2D.Double p) {
        final int rx = (int)(p.x * scala * zoom + img.getWidth() / 2.0);
        final int ry = (int)(p.y * scala * zoom + img.getHeight() / 2.0);
        return new Point(rx, ry);
    }

    public int virtualToReal(final double dist) {
        return (int)(dist * scala * zoom);
    }

    public void setVirtualPosition(final Point2D.Double p) {
        posX = (int)(p.x * scala * zoom + img.getWidth() / 2.0);
        posY = (int)(p.y * scala * zoom + img.getHeight() / 2.0);
    }

    public Point2D.Double getVirtualPosition() {
        final double cx, cy;
        cx = img.getWidth() / 2;
        cy = img.getHeight() / 2;
        return new Point2D.Double((posX - cx) /scala / zoom, (posY - cy) / scala / zoom);
    }

    public void setZoom(int zoom) {
        this.zoom = 1.0 + (zoom - 50) / 50.0;
    }

    public Graphics2D getGraphics() {
        return graphics;
    }

    public P2Rectangle getBounds() {
        return p2r;
    }
}
