package pdf.optimize;

import java.beans.PropertyChangeEvent;
import java.io.FileOutputStream;

public class OptimizeExample implements com.solvalio.f.i_2 {

	public static void runOptimizeDemo(String[] args) {

		try {
			com.solvalio.f.e_2 otpimizer = new com.solvalio.f.e_2("C:\\test\\myfile.pdf",null); //$NON-NLS-1$

			// set options
			com.solvalio.f.d_2 options = new com.solvalio.f.d_2();

			options.v(true);
			options.n(true);
			options.e(true);
			options.f(true);
			options.p(true);

			options.w(true);
			options.c(true);
			options.y(true);
			options.h(true);
			options.u(true);

			options.b(true);
			options.r(true);
			options.q(true);
			options.m(true);
			options.l(true);

			// The same kind of filter is set twice; the second call is the one expected to take
			// effect.
			options.b(new OptimizeExample());
			options.b(new OptimizeExample());

			com.solvalio.f.f_2 audit = otpimizer.b(options,
					"C:\\test\\myfile_opt.pdf"); //$NON-NLS-1$

			System.out.println("Optimize file saved!"); //$NON-NLS-1$

			// print results
			System.out.println("originalBytes " + audit.b()); //$NON-NLS-1$
			System.out.println("newBytes " + audit.e()); //$NON-NLS-1$
			if (audit.c() != null) {
				for (com.solvalio.f.j_2 results : audit.c()) {
					printResultTree(results);
				}
			}
			System.out.println("Optimize results output to the console!"); //$NON-NLS-1$

			// save the results as xml
			FileOutputStream fout = new FileOutputStream(
					"c:\\test\\myfile_opt_results.xml"); //$NON-NLS-1$
			audit.b(fout);
			fout.flush();
			fout.close();
			System.out.println("Optimize results saved!"); //$NON-NLS-1$

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Filter that sets gray and black and white images to compression code 3 with color code 4,
	 * color images to compression code 2 with quality 0.8, and scales down images that exceed
	 * 200 in either direction.
	 */
	public com.solvalio.f.b_2 b(com.solvalio.f.k_2 ii) {
		com.solvalio.f.b_2 parms = new com.solvalio.f.b_2(0, 0,
				ii.b(), ii.h());
		
		// Color images are checked after gray and black and white, so an image that reports both
		// ends with code 2 and quality 0.8.
		if ((ii.k() || ii.f()) )
		{
			parms.c(3);
			parms.d(4);
		}
		
		if (ii.e()) {
			parms.c(2);
			parms.b(0.80f);
		}
		
		// Unlike ImageSetting, there is no lower bound of 1 here, so a very thin image can round
		// to a size of 0.
		if (ii.i() > 200 	|| ii.c() > 200) {
			float averageScale = Math.min(200 / (float)ii.i(), 200
					/ (float)ii.c());
			int width = (int) (ii.b() * averageScale + .5);
			int height = (int) (ii.h() * averageScale + .5);
			parms.b(width);
			parms.e(height);
		}
		return parms;
	}
	
	public void printProgress(PropertyChangeEvent arg0) {
		System.out.println("IN PROGRESS " +  (String)arg0.getNewValue() + "..."); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	
	/**
	 * Prints each result and then its children, depth first.
	 */
	public static void printResultTree(com.solvalio.f.j_2 r) {
		System.out.println(r.d() + " " + r.c()); //$NON-NLS-1$
		if (r.b() != null) {
			for (com.solvalio.f.j_2 sub : r.b()) {
				printResultTree(sub);
			}
		}
	}
}
