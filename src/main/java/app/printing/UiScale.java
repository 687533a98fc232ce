package app.printing;

import java.awt.Font;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import com.solvalio.pdf.io.PlatformUtils;

/**
 * Utility class to scale components and fonts if necessary
 *
 */

public class UiScale
{
	/**
	 * 0 means not computed yet; getScale computes the value once and caches it, and setScale(0)
	 * forces a new computation.
	 */
	private static double scale = 0;

	/**
	 * Get the scale factor to use for UI components
	 * @return the scale factor
	 */
	public static double getScale()
	{
		if (scale == 0)
		{
			// First, check if Java auto high dpi scaling is available
			String sunHiDpi = System.getProperty("sun.java2d.uiScale.enabled", "true"); //$NON-NLS-1$; //$NON-NLS-2$
			String jver = System.getProperty("java.version"); //$NON-NLS-1$
			StringTokenizer toker = new StringTokenizer(jver, "."); //$NON-NLS-1$
			// The first dotted token is the major version: "1" for "1.8.0_292" and "11" for
			// "11.0.2", so Java 8 and earlier compare as 1.
			String mainVer = toker.nextToken();

			if (Integer.valueOf(mainVer) <= 8 || !"true".equals(sunHiDpi))
			{
				//Not Java 9 or higher or disabled
				//Attempt to estimate the scale based on the font size
				String osname = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$

				LookAndFeel previous = UIManager.getLookAndFeel();
				try
				{
					if (osname.indexOf("mac") != -1 || (osname.indexOf("windows") != -1 && Integer.valueOf(mainVer) < 9)) //$NON-NLS-1$ //$NON-NLS-2$
					{
						// Mac always gets 1.0. Windows before Java 9 uses dpi / 96, e.g. 144 dpi
						// gives 1.5, and never less than 1.
						scale = Math.max(1.0, osname.indexOf("mac") != -1 ? 1.0 : Toolkit.getDefaultToolkit().getScreenResolution()/96.0); //$NON-NLS-1$
					}
					else
					{
						// The system look and feel is installed only to read its default label
						// font; the finally block restores the previous one.
						UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

						JLabel lbl = new JLabel();

						//Scale on default Windows and other platform fonts
						scale = Math.max(1.0, lbl.getFont().getSize() / (osname.indexOf("windows") != -1 ? 11.0 : 15.0)); //$NON-NLS-1$

						if (scale < 1.25) //If not already scaled, try to find the dpi
						{
							// Only dpi ratios strictly between 1.25 and 10 are used.
							if (Toolkit.getDefaultToolkit().getScreenResolution()/96.0 > 1.25 &&
									Toolkit.getDefaultToolkit().getScreenResolution()/96.0 < 10)
							{
								scale = Toolkit.getDefaultToolkit().getScreenResolution()/96.0;

								//Scale all font resources
								Enumeration<Object> itr = UIManager.getDefaults().keys();
								// Every Font in the UI defaults is multiplied by the scale, so
								// this runs once per computation of the scale.
								while (itr.hasMoreElements())
								{
									Object key = itr.nextElement();
									Object value = UIManager.get(key);
									if (value instanceof Font)
										UIManager.put(key, ((Font)value).deriveFont((float)(((Font)value).getSize2D() * scale)));
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					// Any failure while estimating falls back to 1.0.
					scale = 1.0;
				}
				finally
				{
					// This condition is exactly the else branch above, so the look and feel is
					// restored only where it was changed.
					if (osname.indexOf("mac") == -1 && (osname.indexOf("windows") == -1 || Integer.valueOf(mainVer) >= 9)) //$NON-NLS-1$ //$NON-NLS-2$
					{
						try
						{
							UIManager.setLookAndFeel(previous);
						}
						catch (Exception ignore) {}
					}
				}
			}
			else
			{
				//Java 9 or higher with its own scaling enabled
				scale = 1.0;
			}
		}

		return scale;
	}

	/**
	 * Set the scale factor used for UI components
	 * @param scale the scale factor
	 */
	public static void setScale(double scale)
	{
		UiScale.scale = scale;
	}

	/**
	 * Hands this scale factor on to the library that the given product class belongs to, so that
	 * its own components are sized alike.
	 * @param productClass a class of the product whose components are scaled
	 */
	public static void init(Class<?> productClass)
	{
		PlatformUtils.setUiScale(getScale());
	}

	/**
	 * Get a scaled float size
	 * @param dimension not used
	 * @param size the size to scale
	 * @return the size unchanged on Mac, otherwise multiplied by the scale factor
	 */
	public static float scaleSize(int dimension, int size)
	{
		String osname = System.getProperty("os.name").toLowerCase();    //$NON-NLS-1$
		return osname.indexOf("mac") != -1 ? (float)size : (float)(getScale() * size);
	}
}
