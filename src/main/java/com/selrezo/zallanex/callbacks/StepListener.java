/*
 * Two callbacks that implementers provide: onNext and onBack.
 */
package com.selrezo.zallanex.callbacks;

public interface StepListener {
    void onNext();

    void onBack();
}
