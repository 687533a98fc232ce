// Stand-in for a printer (device these machines lack); see the class comment.
package hosts;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintServiceAttributeListener;

/**
 * STAND-IN for a printer (these machines have none). It registers a print service under the given
 * printer name that prints PostScript into a file (it is also the default printer), then runs the main class of a sample that
 * prints to that printer by name. The Java printing API treats it like a real printer: a
 * PrinterJob set to it writes its pages into the file.
 * <p>
 * Usage: java hosts.PrinterHost "my printer" out.ps app.examples.PdfPrinter [args ...]
 */
public class PrinterHost {

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("Usage: java hosts.PrinterHost <printer name> <output file> <main class> [args ...]");
			System.exit(1);
		}
		final OutputStream out = new BufferedOutputStream(new FileOutputStream(args[1]));
		final FilePrintService service = FilePrintService.create(args[0], out);
		// Stream services cannot be registered as services of their own, so a lookup that knows
		// only this service is registered instead.
		PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
			public PrintService getPrintService() {
				return service;
			}

			public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
				// Attributes are ignored here. Any supported flavor gets this service, where a
				// real lookup also filters by the requested attributes.
				return flavor == null || service.isDocFlavorSupported(flavor) ? new PrintService[] { service } : new PrintService[0];
			}

			public PrintService[] getPrintServices() {
				return new PrintService[] { service };
			}

			public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
				return new MultiDocPrintService[0];
			}

			public PrintService getDefaultPrintService() {
				return service;
			}
		});
		// A window program's main returns at once and prints later, so the file is closed only
		// when the program ends.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println("Printer \"" + args[0] + "\" output written to " + args[1]);
			}
		});
		Method main = Class.forName(args[2]).getMethod("main", String[].class);
		main.invoke(null, (Object) Arrays.copyOfRange(args, 3, args.length));
	}

	/**
	 * A PostScript stream print service that answers to a printer name of its own.
	 */
	public static class FilePrintService extends StreamPrintService {
		private final String name;
		private final StreamPrintService delegate;

		private FilePrintService(String name, StreamPrintService delegate, OutputStream out) {
			super(out);
			this.name = name;
			this.delegate = delegate;
		}

		/**
		 * A service named name that writes PostScript to out.
		 */
		public static FilePrintService create(String name, OutputStream out) {
			StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
					DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript");
			if (factories.length == 0) {
				throw new IllegalStateException("No PostScript stream print service available.");
			}
			return new FilePrintService(name, factories[0].getPrintService(out), out);
		}

		public String getName() {
			return name;
		}

		public String getOutputFormat() {
			return delegate.getOutputFormat();
		}

		public DocPrintJob createPrintJob() {
			// Jobs come from the delegate, so a job's getPrintService() gives the PostScript
			// stream service, not this named one.
			return delegate.createPrintJob();
		}

		public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
			delegate.addPrintServiceAttributeListener(listener);
		}

		public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
			delegate.removePrintServiceAttributeListener(listener);
		}

		public PrintServiceAttributeSet getAttributes() {
			return delegate.getAttributes();
		}

		public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
			return delegate.getAttribute(category);
		}

		public DocFlavor[] getSupportedDocFlavors() {
			return delegate.getSupportedDocFlavors();
		}

		public boolean isDocFlavorSupported(DocFlavor flavor) {
			return delegate.isDocFlavorSupported(flavor);
		}

		public Class<?>[] getSupportedAttributeCategories() {
			return delegate.getSupportedAttributeCategories();
		}

		public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
			return delegate.isAttributeCategorySupported(category);
		}

		public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
			return delegate.getDefaultAttributeValue(category);
		}

		public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
			return delegate.getSupportedAttributeValues(category, flavor, attributes);
		}

		public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
			return delegate.isAttributeValueSupported(attrval, flavor, attributes);
		}

		public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
			return delegate.getUnsupportedAttributes(flavor, attributes);
		}

		public ServiceUIFactory getServiceUIFactory() {
			return delegate.getServiceUIFactory();
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
