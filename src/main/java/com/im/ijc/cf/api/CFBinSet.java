package com.im.ijc.cf.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A named, ordered set of bins. Changes are reported by the classifier.
 */
public final class CFBinSet {

    private final CFClassifier classifier;
    private final List<CFBin> bins = new ArrayList<>();
    private String displayName;

    CFBinSet(CFClassifier classifier, String displayName) {
        this.classifier = classifier;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        classifier.fireChange();
    }

    public CFBin addBin(String displayName, CFFormatter formatter) {
        CFBin bin = new CFBin(classifier, displayName, formatter);
        bins.add(bin);
        classifier.fireChange();
        return bin;
    }

    /**
     * Removes the bin; the expression sets of this bin set drop the expressions that lead to it,
     * and those whose default bin it is are left without one.
     */
    public void removeBin(CFBin bin) {
        bins.remove(bin);
        for (CFExpressionSet es : classifier.getExpressionsSets()) {
            if (es.getBinSet() == this) {
                es.forgetBin(bin);
            }
        }
        classifier.fireChange();
    }

    /**
     * Returns a new list each call, which the caller may change.
     */
    public List<CFBin> getBins() {
        return new ArrayList<>(bins);
    }
}
