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

    public void removeBin(CFBin bin) {
        bins.remove(bin);
        classifier.fireChange();
    }

    /**
     * Returns a new list each call, which the caller may change.
     */
    public List<CFBin> getBins() {
        return new ArrayList<>(bins);
    }
}
