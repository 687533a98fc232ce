/*
 * Carries a j line-join value. apply forwards it to processor.setLineJoin, write emits it as an
 * integer operand, and applyToState records it on a GraphicsState.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class LineJoinOperator implements GraphicsStateOperator {

  /**
   * Public and mutable, so a change made after construction affects later apply, write and copy
   * calls. No range check is made.
   */
  public int lineJoin;

  public LineJoinOperator(int i) {
    lineJoin = i;
  }

  @Override
  public void applyToState(GraphicsState gs) {
    gs.strokeRenderingIntent = lineJoin;
  }

  @Override
  public void apply(ContentProcessor processor) {
    processor.setLineJoin(lineJoin);

  }

  @Override
  public void write(ContentStreamWriter writer) {
    writer.writeIntOperator("j", lineJoin);
  }

  @Override
  public ContentOperator copy() {
    return new LineJoinOperator(lineJoin);
  }

  @Override
  public String getOperatorName() {
    return "j";
  }

}
