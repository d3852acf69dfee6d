/*
 * Reads the applet's parameters into colors, step count and timings, builds a PixelClockPane of
 * the applet's size from them and installs it as the content pane. Applet start and stop drive the
 * pane's clock, and mouse entry or exit shows or hides its about display.
 */
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JApplet;

public class PixelClockApplet extends JApplet implements MouseListener
{
	public static final long serialVersionUID=13L;

	private long smash_delay;
	private int reverse_point,slowdown;
	private boolean vary_color;
	private Color back,seg;
	private PixelClockPane content_pane;
	
	public void init()
	{
		//read parameters

		try {
			// A missing parameter makes getParameter return null, so decode throws and the catch
			// supplies the default; an unparseable value falls back the same way.
			seg=Color.decode(getParameter("ClockColor"));
		} catch (Exception e) {
			seg=Color.BLACK;//default color
		}
		try {
			back=Color.decode(getParameter("BackColor"));
		} catch (Exception e) {
			back=Color.WHITE;//default color
		}
		try {
			vary_color=Boolean.valueOf(getParameter("VaryColor"));
		} catch (Exception e) {
			vary_color=false;//default value
		}
		try {
			reverse_point=Integer.decode(getParameter("Steps"));
		} catch (Exception e) {
			reverse_point=100;//default value
		}
		try {
			// The parameter is multiplied by a million, so InitialDelay 15 gives 15000000, equal
			// to the default, while Slowdown below is used unscaled.
			smash_delay=1000000L*Integer.decode(getParameter("InitialDelay")).intValue();
		} catch (Exception e) {
			smash_delay=15000000L;//default value
		}
		try {
			slowdown=Integer.decode(getParameter("Slowdown"));
		} catch (Exception e) {
			slowdown=2000000;//default value
		}

		//set pane
		content_pane=new PixelClockPane(getSize(),seg,back,vary_color,reverse_point,smash_delay,slowdown);
		setContentPane(content_pane);

		content_pane.haltClock(false);

		addMouseListener(this);
	}

	public void start()
	{
		content_pane.startClock();
	}

	public void stop()
	{
		content_pane.stopClock();
	}

	public void mouseClicked(MouseEvent e)
	{
		//no use
	}

	public void mouseEntered(MouseEvent e)
	{
		content_pane.showAbout(true);
	}

	public void mouseExited(MouseEvent e)
	{
		content_pane.showAbout(false);
	}

	public void mousePressed(MouseEvent e)
	{
		//no use
	}

	public void mouseReleased(MouseEvent e)
	{
		//no use
	}
}
