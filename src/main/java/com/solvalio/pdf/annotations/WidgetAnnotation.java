/*
 * Button-appearance type that declares no further members.
 */
package com.solvalio.pdf.annotations;

public interface WidgetAnnotation extends ButtonAppearance {
}
