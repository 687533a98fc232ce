/*
 * Validator bound to one FormFieldAnnotation, created by UsageCollector for each visited form
 * field.
 */
package com.solvalio.tb.filter;

import com.solvalio.tb.g.annotations2.FormFieldAnnotation;

public class UsageRecorder implements Validator {
    private FormFieldAnnotation usage;

    public UsageRecorder(FormFieldAnnotation usage) {
        this.usage = usage;
    }

    @Override
    public void validate(FontContext fontContext) {
    }
}
