/*
 * Wraps a SlideTable's TableData as a LineSpacingStyle. Its children are lazily built ShapeFormat
 * cells, and its line value is the row height under an at-least rule. The frame also passes on the
 * owning table's column style, name resolver and presentation, which each cell reads through
 * getStyle, getStringResolver and getAssets.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.NameResolver;
import com.solvalio.drawing.model.ParagraphLookup;
import com.solvalio.bb.layout.CellStyle;
import com.solvalio.bb.layout.LineSpacingStyle;
import com.solvalio.office.OfficeException;
import com.solvalio.presentation.slide.Presentation;
import com.solvalio.presentation.render.model.ShapeProperties;
import com.solvalio.presentation.render.model.TableData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SlideFrame implements LineSpacingStyle {

    private TableData content;
    private SlideTable owner;
    /**
     * Built on the first getChildren call and reused afterwards, so the cell collection is read
     * only once.
     */
    private List<CellStyle> cachedShapes = null;

    public SlideFrame(TableData content, SlideTable owner) {
        super();
        this.content = content;
        this.owner = owner;
    }

    @Override
    public List<? extends CellStyle> getChildren() {
        if (cachedShapes == null) {
            cachedShapes = new ArrayList<CellStyle>();
            Collection<? extends ShapeProperties> shapes = content.getCells();
            for (Iterator<? extends ShapeProperties> it = shapes.iterator(); it.hasNext();) {
                ShapeProperties shape = it.next();
                // Horizontally merged continuation cells are skipped, so a cell spanning three
                // grid columns produces one ShapeFormat, which reports the span through getSpan.
                if (!shape.isHorizontallyMerged())
                    cachedShapes.add(new ShapeFormat(shape, this));
            }
        }
        return cachedShapes;
    }

    @Override
    public LineRule getRule() {
        return LineRule.AT_LEAST;
    }

    @Override
    public float getLineValue() throws OfficeException {
        // Used together with AT_LEAST from getRule, so the row height acts as a minimum.
        return content.getRowHeight();
    }

    @Override
    public boolean isAuto() {
        return true;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public boolean isExact() {
        return false;
    }

    @Override
    public boolean isAtLeast() {
        return false;
    }

    public ParagraphLookup getStyle() {
        return owner.getColumnStyle();
    }

    public NameResolver getStringResolver() {
        return owner.getNameResolver();
    }

    public Presentation getAssets() {
        return owner.getContent();
    }
}
