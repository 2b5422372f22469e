/*
 * Swing panel that paints the crossroads: the background image, then optional zone and trajectory
 * overlays, then each car as a rotated sprite. On each paint, editMode chooses the car source:
 * CrossEditor.cars while editing, GameLogic.cross during a game. The transform field maps model
 * coordinates to screen pixels, and backtransform, its exact inverse, maps mouse positions back
 * for hit-testing. Mouse clicks fire screen events e7 and e8, and hovering in edit mode updates
 * CrossEditor.selected. The constructor loads all images, so it fails with IOException if one
 * cannot be read.
 */
package ru.ifmo.crossroads.gui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import ru.ifmo.crossroads.car.CarData;
import ru.ifmo.crossroads.car.CarInfo;
import ru.ifmo.crossroads.common.Direction;
import ru.ifmo.crossroads.common.Side;
import ru.ifmo.crossroads.common.Zone;
import ru.ifmo.crossroads.core.CrossEditor;
import ru.ifmo.crossroads.core.GameLogic;
import ru.ifmo.crossroads.trajectory.Trajectory;

public class FieldPanel extends JPanel 
 {
	private static final long serialVersionUID = 1L;

	private static final int SCREEN_WIDTH = 600;
	private static final int SCREEN_HEIGHT = 600;
	
	/**
	 * Passed to TransparentRGBFilter with the top-left pixel colour, so near-background colours
	 * also become transparent.
	 */
	private static final int TransparencyDelta = 10; // позволяет обработать машины, которые не до конца противного цвета
	private static final String CAR_IMAGE_DIR = "res/";
	
	/**
	 * These static flags are shared by every panel and are read again on each paint.
	 */
	public static boolean showIndicators = true;
	public static boolean drawTrajectories = false;
	public static boolean drawZones = false;
	
	private static final String CROSS_IMAGE = CAR_IMAGE_DIR+"crossroads.bmp";
	
	private Image crossImage = null;
	/**
	 * Index 0 is never filled; 1 is the plain car, 2 left indicator, 3 right, 4 both.
	 */
	private BufferedImage[] carImages = new BufferedImage[5];
	
	public boolean editMode = true;
	
	/**
	 * Scales by 1.5, flips y and moves the origin to the centre of the 600x600 panel: model (0,0)
	 * maps to screen (300,300), and model (100,100) to (450,150).
	 */
	public AffineTransform transform = 
		new AffineTransform (1.5,0.0,0.0,-1.5, 300,300);
	
	/**
	 * Inverse of transform: x' = 2/3 x - 200, y' = -2/3 y + 200; screen (300,300) maps back to
	 * model (0,0).
	 */
	public AffineTransform backtransform = 
		new AffineTransform (2.0 / 3.0,0.0,0.0,-2.0 / 3.0, -200,200);	
	
	/**
	 * Indexed by Side ordinal through getCarColor, so it needs one colour per side.
	 */
	public static final Color[] carColors = {
		new Color(172, 10, 255),
		new Color(65, 201,86),
		new Color(255, 90,100),
		new Color(245, 255,83),
	};
	
	public final Screen screen;

	public void updateStatus() {
		screen.updateStatus();
	}
	
	private BufferedImage getImage(String resource, boolean transparentBackground) throws IOException {
		// Looks in the classpath first and falls back to a file path relative to the working
		// directory.
		URL url = FieldPanel.class.getClassLoader().getResource(resource);
		BufferedImage img = null;
		if (url == null) { // ресурса нет в classpath, читаем как файл
			img = ImageIO.read(new File(resource));
		} else { // из classpath
			img = ImageIO.read(url);	
		}
		// Images that keep their background, such as the crossroads picture, are returned
		// unfiltered.
		if (!transparentBackground) return img;
		
		// цвет левого верхнего пикселя считается цветом фона
		ImageProducer ip =
			new FilteredImageSource (img.getSource(),
		      new TransparentRGBFilter (img.getRGB(0, 0)
		      , TransparencyDelta));
		Image image =  createImage (ip);
		
		// The filtered Image is copied into a 4-byte ABGR BufferedImage, so callers get a
		// BufferedImage with an alpha channel.
		BufferedImage transparent = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
		transparent.getGraphics().drawImage(image, 0, 0, null);
		return transparent;
	}
	
	public FieldPanel(Screen screen) throws IOException {
		super();
		this.screen = screen;
				
		Dimension size = new Dimension(SCREEN_WIDTH,SCREEN_HEIGHT);
		carImages[1] = getImage(CAR_IMAGE_DIR + "car.bmp" , true);
		carImages[2] = getImage(CAR_IMAGE_DIR + "car_l.bmp" , true);
		carImages[3] = getImage(CAR_IMAGE_DIR + "car_r.bmp" , true);
		carImages[4] = getImage(CAR_IMAGE_DIR + "car_c.bmp" , true);
		
		crossImage = getImage(CROSS_IMAGE, false);
		
		setSize(size);
		setPreferredSize(size);
		setDoubleBuffered(true);
			
		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				switch (e.getButton()) {
				// Left click fires e7 and right click fires e8; other buttons do nothing.
				case MouseEvent.BUTTON1: ScreenEventProvider.fireEvent("e7", null); break;
				case MouseEvent.BUTTON3: ScreenEventProvider.fireEvent("e8", null); break;
				}
			}
		
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				if (!editMode) 
					return;
				Point p = new Point();

				// Converts screen pixels to model coordinates so the point can be compared with
				// each car's area.
				backtransform.transform(e.getPoint(), p);
				
				CarInfo c = null;
				// There is no break, so if areas overlap the last matching car wins; c stays null
				// when no car is under the pointer.
				for (CarInfo car: CrossEditor.cars)
					if (car.getPosition().getCarArea().contains(p.x, p.y)) {
						c = car;
					}
				
				// Repaints only when the selection changes, not on every mouse move.
				if (CrossEditor.selected != c) {
					CrossEditor.selected = c;
					repaint();
				}
				
				updateStatus();
				
				super.mouseMoved(e);
			}

		});
		
	}
	
	public Color getCarColor(Side s) {
		return carColors[s.ordinal()];
	}
	
	public BufferedImage getScreenShot() {
		BufferedImage im = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		// Drawn with screenShot set to true, which leaves out cars with no automat.
		drawField((Graphics2D)im.getGraphics(), true);
		return im;
	}
	
	public boolean saveScreen(String filename) {
		try {
			BufferedImage img = getScreenShot();
			// The ".bmp" extension is always appended; any IO failure prints the trace and returns
			// false.
			try (FileOutputStream out = new FileOutputStream(filename+ ".bmp")) {
				ImageIO.write(img, "bmp", out);
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void drawZones(Graphics2D g, CarData[] cars) {
		// Composes onto g's transform so zone shapes are drawn in model coordinates.
		g.transform(transform);
		g.setColor(Color.gray);

		float alpha = 0.3f;
		int type = AlphaComposite.SRC_OVER;
		AlphaComposite comp = AlphaComposite.getInstance(type, alpha);
		
		Composite oldComp = g.getComposite();
		g.setComposite(comp);

		for (Zone z: Zone.values())
			if (z != Zone.OutOfCross)
				g.draw(z.getArea());
		
		// зоны, в которых находятся машины подзакрашиваем
		for (CarData c: cars) {
			Zone z = c.getZone();
			// Only zones occupied by a car with an automat are filled, in that car's side colour
			// at 30% opacity.
			if (z != Zone.OutOfCross && c.getAutomatId() != 0) {
				g.setColor(getCarColor(c.getSide()));
				g.fill(z.getArea());
			}
		}
		
		// рисуем номера зон
		g.transform(backtransform);
		g.setComposite(AlphaComposite.getInstance(type, 0.4f));
		g.setColor(new Color(30,60,220));
		for (Zone z: Zone.values()) {
			if (z != Zone.OutOfCross) {
				Rectangle2D r = z.getArea().getBounds();
				Point p = new Point((int)r.getCenterX(), (int)r.getCenterY());
				// Moves the zone centre from model to screen coordinates, in place.
				transform.transform(p, p);
				g.setFont(new Font("Arial", Font.BOLD, 40));
				FontMetrics fm = g.getFontMetrics();
		        String text = Integer.toString(z.ordinal());
		        r = fm.getStringBounds(text, null);
		        // Subtracting the centre of the string bounds puts the middle of the label on the
		        // zone centre.
		        g.drawString(text, (float)(p.x - r.getCenterX()), (float)(p.y - r.getCenterY()));
			}
		}
		
		// Only the composite is restored; colour, font and the composed transforms stay changed on
		// g.
		g.setComposite(oldComp);
	}
	
	public void drawTrajectories(Graphics g, CarData[] cars) {
		for (CarData car: cars) {
			drawTrajectory(g, car, getCarColor(car.getSide()));
		}
	}
	
	public void drawTrajectory(Graphics g, CarData car, Color col){
		g.setColor(col);

		// Dots are placed every 12 units, from the remaining distance down to 0; a remaining
		// distance of 30 gives dots at 30, 18 and 6.
		for (double s = car.getLeftDistance(); s >= 0; s -= 12) {
			Point d = car.getFuturePosition(s);
			transform.transform(d, d);
			g.fillOval(d.x-3, d.y-3, 6, 6);
		}
	}
	
	public void drawAllTrajectories(Graphics2D g) {
		
		// A sample car from DOWN going FORWARD with automat id 1, drawn over the two sampled
		// paths.
		CarData car = new CarInfo (Side.DOWN, Direction.FORWARD, 1);
		g.setColor(getCarColor(car.getSide()));
		
		for (Trajectory traj: new Trajectory[] {Trajectory.LeftMiddle, Trajectory.BackMiddle})
		for (double s = 0; s < traj.getLen(); s += 12) {
			Point d = traj.getPosition(s);
			transform.transform(d, d);
			g.fillOval(d.x-4, d.y-4, 8, 8);
		}
		drawCar(g, car, false, false, false);
	}
	
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		drawField((Graphics2D) g, false);
	}
	
	private void drawField(Graphics2D g, boolean screenShot) {
		g.drawImage(crossImage, 0, 0, this);

		// Zones and trajectories are drawn before the cars, so the cars appear on top.
		CarData[] cars = editMode ? CrossEditor.cars : GameLogic.cross.getCars();
		
		if (drawZones)
			drawZones(g, cars);
		if (!editMode && drawTrajectories)
			drawTrajectories(g, cars);
		
		for (CarData car: cars) {
			if (!screenShot || car.getAutomatId() != 0) {
				// Indicators appear only during a game; the direction arrow and selection scaling
				// appear only in edit mode.
				drawCar(g, car, showIndicators && !editMode, editMode, editMode && car == CrossEditor.selected);
			}
		}
	}
	
	
    /**
     * Draws into a width x height box with the arrow tip at the top edge; Direction.NULL draws
     * nothing. The stroke is reset to 1 afterwards.
     */
    public void drawDirection(Graphics2D g, int width, int height, Direction dir) {
    	int arrowSize = 8;
    	
    	g.setColor(Color.black);
    	g.setStroke(new BasicStroke(3.0f));
		if (dir == Direction.FORWARD) {
			g.drawLine(width/2, height, width/2, 0);
			g.drawLine(width/2-arrowSize, arrowSize, width/2, 0);
			g.drawLine(width/2+arrowSize, arrowSize, width/2, 0);
		} else if (dir == Direction.LEFT) {
			g.drawArc(- width/2, arrowSize,
					width, (height - arrowSize) *2, 0, 90);
			g.drawLine(0, arrowSize, arrowSize, arrowSize*2);
			g.drawLine(0, arrowSize, arrowSize, 0);
		} else if (dir == Direction.RIGHT) {
			g.drawArc(width/2, arrowSize,
					width, (height - arrowSize) *2, 90, 90);
			g.drawLine(width, arrowSize, width - arrowSize, arrowSize*2);
			g.drawLine(width, arrowSize, width - arrowSize, 0);
		} else if (dir == Direction.BACK) {
			g.drawLine(width/2, height, width/2, height-arrowSize);
			g.drawArc(arrowSize, 0, width/2-arrowSize, (height - arrowSize) *2, 0, 180);
			g.drawLine(arrowSize, height-arrowSize, 0, height - arrowSize*2);
			g.drawLine(arrowSize, height-arrowSize, arrowSize*2, height - arrowSize*2);
		}		
		g.setStroke(new BasicStroke(1.0f));
    }
    
	public void drawCar(Graphics2D g, CarData car, boolean drawIndicators, boolean drawDirection, boolean selected) {
		BufferedImage mImage = null;
		Point p = car.getPosition();
		
		// Sprite choice: left only gives 2, right only gives 3, both give 4, and none or
		// indicators turned off give 1.
		if (!drawIndicators) {
			mImage = carImages[1];
		} else if (car.blinkingLeft() && !car.blinkingRight()) {
			mImage = carImages[2];
		} else if (car.blinkingRight() && !car.blinkingLeft()) {
			mImage = carImages[3];
		} else if (car.blinkingLeft() && car.blinkingRight()) {
			mImage = carImages[4];
		} else {
			mImage = carImages[1];
		}
		
		
		int mWidth = mImage.getWidth(this);
		int mHeight = mImage.getHeight(this);
		// A negative size means the image is not available yet, so nothing is drawn.
		if (mWidth < 0 || mHeight < 0) return;

		BufferedImage bim;
		Point carCorner;
		
		if (car.getAutomatId() == 0) { // если алгоритм не указан, то просто серый квадрат
			bim = new BufferedImage(mWidth, mHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D gbuf = bim.createGraphics();
			gbuf.setColor(Color.gray);
			gbuf.fillRect(0, 0, mWidth, mHeight);
			carCorner = new Point (0,0);
		} else {
			int arrowHeight = 50; 
			int arrowWidth = mWidth * 2;
			
			// The buffer is twice the car's width and 50 pixels taller so the arrow fits above the
			// car; with a 40-pixel-wide sprite the car sits at x = 20, y = 50.
			bim = new BufferedImage(Math.max(arrowWidth,mWidth), mHeight + arrowHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D gbuf = bim.createGraphics();

			// Clears the buffer to full transparency before drawing, so only the arrow and car are
			// visible.
			gbuf.setComposite(AlphaComposite.Clear);
			gbuf.fillRect(0, 0, bim.getWidth(), bim.getHeight());
			gbuf.setComposite(AlphaComposite.Src);
			if (drawDirection)
				drawDirection(gbuf, arrowWidth, arrowHeight, car.getDirection());
	    	
			carCorner = new Point (arrowWidth < mWidth ? 0 : (arrowWidth - mWidth) / 2 , arrowHeight);
			gbuf.drawImage(mImage,  carCorner.x,  carCorner.y, mWidth, mHeight, null);
			
			// метка цвета стороны в центре машины
			
			gbuf.setColor(getCarColor(car.getSide()));
			// Marks the car body with its side colour and a black outline, with the automat id
			// written over it.
			gbuf.fillRoundRect(10+ carCorner.x, 22 + carCorner.y, 24, 47, 14, 16);
			
			gbuf.setColor(Color.black);
			gbuf.drawRoundRect(10+ carCorner.x, 22 + carCorner.y, 24, 47, 14, 16);

			gbuf.setColor(Color.black);
			gbuf.setFont(new Font("Arial", Font.BOLD, 30));
			gbuf.drawString(Integer.toString(car.getAutomatId()), carCorner.x + mWidth / 3, mHeight * 3 / 4 + carCorner.y);
		}
		
		AffineTransform xform = new AffineTransform();
		transform.transform(p, p);
		xform.translate(p.x, p.y);
		if (selected) xform.scale(1.1, 1.1);
		// Shifts the origin back by the car body's centre, not the centre of the buffer, so the
		// car itself lands on its model position.
		xform.translate(-mWidth / 2 - carCorner.x, -mHeight / 2 - carCorner.y);
		// Rotates about that centre by pi/2 minus the heading; the sprite points up, so a heading
		// of pi/2 needs no rotation.
		xform.rotate(Math.PI / 2 - car.getPosition().angle, mWidth / 2 + carCorner.x, mHeight / 2 + carCorner.y);
		
		g.drawImage(bim, xform, this);
	}
	
}
