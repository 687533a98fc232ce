/*
 * Visits elements as an ElementVisitor and groups form fields by the font program dictionary they
 * use, keeping one FontContext per dictionary. Only the form-field visit does anything; every
 * other element type is accepted and ignored. Each visited form field is handed to its font's
 * context through accept with a UsageRecorder. UsageCollectorTask reads getUsages after its
 * depth-first walk has finished.
 */
package com.solvalio.tb.filter;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.g.annotations.AnnotationNode;
import com.solvalio.tb.g.annotations.FlushableNode;
import com.solvalio.tb.g.annotations.PageAnnotationNode;
import com.solvalio.tb.g.annotations.WidgetNode;
import com.solvalio.tb.g.annotations2.AppearanceAnnotation;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.g.annotations2.ImageAnnotation;
import com.solvalio.tb.g.annotations2.LinkAnnotation;
import com.solvalio.tb.g.annotations2.SignatureAnnotation;
import com.solvalio.tb.g.annotations2.WidgetGroup;
import com.solvalio.tb.g.nodes.ListNode;
import com.solvalio.tb.g.nodes.RootNode;
import com.solvalio.tb.g.nodes.SimpleNode;
import com.solvalio.tb.g.nodes.TerminalNode;
import com.solvalio.tb.g.nodes.ValueNode;
import com.solvalio.tb.g.visit.DictionaryNode;
import com.solvalio.tb.g.visit.ScalarNode;
import com.solvalio.tb.g.visit.StreamNode;
import com.solvalio.tb.parser.ConformanceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsageCollector implements ElementVisitor {
    /**
     * Keyed by the PdfDictionary itself, so matching follows that class's equals and hashCode; a
     * HashMap also allows one null key.
     */
    private Map<PdfDictionary, FontContext> usageByFont = new HashMap<PdfDictionary, FontContext>();

    @Override
    public void visit(FormFieldAnnotation formField) throws PDFException, ConformanceException {
        // Get-then-put builds at most one context per font dictionary, and later fields with an
        // equal key reuse it. Example: three fields on one font give one context that is visited
        // three times.
        PdfDictionary key = formField.getFontProgram();
        FontContext context = usageByFont.get(key);
        if (context == null) {
            // Built from this field's createFontInfo, so the first field seen for a font decides
            // the resource that the context wraps.
            context = createContext(formField);
            usageByFont.put(key, context);
        }
        // Runs for new and existing contexts alike, once per field.
        context.accept(new UsageRecorder(formField));
    }

    public List<FontContext> getUsages() {
        // Returns a new list on each call, so changing the list leaves the map untouched; the
        // order follows HashMap iteration, not visit order.
        return new ArrayList<FontContext>(usageByFont.values());
    }

    private FontContext createContext(FormFieldAnnotation formField) throws PDFException {
        return new FontContextImpl(formField.createFontInfo());
    }

    /**
     * The remaining overrides are empty, so those element types add nothing to the map and never
     * throw.
     */
    @Override
    public void visit(CanvasContext canvasContext) throws PDFException, ConformanceException {
    }

    @Override
    public void visit(SimpleNode simpleNode) throws PDFException, ConformanceException {
    }

    @Override
    public void visit(TerminalNode terminalNode) throws PDFException, ConformanceException {
    }

    @Override
    public void visit(ListNode listNode) throws PDFException, ConformanceException {
    }

    @Override
    public void visit(ValueNode valueNode) throws PDFException, ConformanceException {
    }

    @Override
    public void visit(AnnotationNode annotationNode) throws PDFException, ConformanceException {
    }

    @Override
    public void visit(WidgetNode widgetNode) throws PDFException, ConformanceException {
    }

    @Override
    public void visit(PageAnnotationNode pageAnnotationNode) throws PDFException {
    }

    @Override
    public void visit(ScalarNode scalarNode) throws PDFException, ConformanceException {
    }

    @Override
    public void visit(DictionaryNode dictionaryNode) throws PDFException, ConformanceException {
    }

    @Override
    public void visit(StreamNode streamNode) throws PDFException, ConformanceException {
    }

    @Override
    public void visit(SignatureAnnotation signatureAnnotation) throws PDFException, ConformanceException {
    }

    @Override
    public void visit(LinkAnnotation linkAnnotation) throws PDFException, ConformanceException {
    }

    @Override
    public void visit(ImageAnnotation imageAnnotation) throws PDFException, ConformanceException {
    }

    @Override
    public void visit(AppearanceAnnotation appearanceAnnotation) throws PDFException, ConformanceException {
    }

    @Override
    public void visit(WidgetGroup widgetGroup) throws PDFException, ConformanceException {
    }

    @Override
    public void visit(RootNode rootNode) throws PDFException, ConformanceException {
    }

    @Override
    public void visit(FlushableNode flushableNode) throws PDFException {
    }
}
