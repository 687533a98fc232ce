package pdf.optimize;

import com.solvalio.optimizer.b_2;
import com.solvalio.optimizer.d_2;
import com.solvalio.optimizer.e_2;
import com.solvalio.optimizer.f_2;
import com.solvalio.optimizer.i_2;
import com.solvalio.optimizer.k_2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileOutputStream;

/**
 * Command-line example that optimizes a fixed input file with every d_2 flag set to true. It also
 * supplies the per-image settings through b(k_2) and prints each property change as a progress
 * line.
 */
public class OptimizerDemo implements i_2, PropertyChangeListener {

	public static void main(String[] args){
		try {
			e_2 optimizer = new e_2("C:\\test\\test.pdf", null);
			OptimizerDemo vp = new OptimizerDemo();
			optimizer.c(vp);
			d_2 ops = new d_2();
			
			ops.v(true);
			ops.n(true);
			ops.e(true);
			ops.f(true);
			ops.p(true);
			ops.w(true);
			ops.c(true);
			ops.y(true);
			ops.h(true);
			ops.u(true);
			ops.b(true);
			ops.r(true);
			ops.q(true);
			ops.m(true);
			ops.l(true);
			
			// Set the image options factory
			ops.b(vp);
			
			// Perform the optimisations
			f_2 results = optimizer.b(ops, "C:\\test\\test_opt.pdf");
			
			// Write the results
			FileOutputStream out = new FileOutputStream("c:\\test\\test_opt.xml");
			results.b(out);
			out.flush();
			out.close();
			
			System.out.print("Done!");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public b_2 b(k_2 pdfImgInfo) {
		b_2 rv = new b_2(0,0,pdfImgInfo.b(),pdfImgInfo.h());
		// When both checks match, c is called with 3 and then with 2, so the later call is the
		// last one applied.
		if (pdfImgInfo.k() || pdfImgInfo.f()) {
			rv.c(3);
			rv.d(4);
		}
		if (pdfImgInfo.e()) {
			rv.c(2);
			rv.b(0.8f);
		}
		// scale the output size down when either value exceeds 200
		if (pdfImgInfo.i() > 200 || pdfImgInfo.c()> 200) {
			// The smaller ratio keeps both values within 200. With i()=400, c()=300 and b()=1000
			// the scale is min(0.5, 0.667)=0.5, so w=500. A zero divisor gives Infinity, so min
			// picks the other ratio.
			float scale = Math.min(200f/pdfImgInfo.i(), 200f/pdfImgInfo.c());
			
			// Adding 0.5 before the int cast rounds non-negative values to the nearest integer.
			int w = (int) (pdfImgInfo.b() * scale + 0.5);
			int h = (int) (pdfImgInfo.h() * scale + 0.5);
			rv.e(w);
			rv.b(h);
		}
		
		return rv;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// The new value must be a String, or this cast throws ClassCastException.
		System.out.println("IN PROGRESS " + (String) e.getNewValue() + "...");
	}
}
