package com.im.ijc.cf.api;

/**
 * A named bin of a bin set with its formatter. Changes are reported by the classifier.
 */
public final class CFBin {

    private final CFClassifier classifier;
    private String displayName;
    private CFFormatter formatter;

    CFBin(CFClassifier classifier, String displayName, CFFormatter formatter) {
        this.classifier = classifier;
        this.displayName = displayName;
        this.formatter = formatter;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        classifier.fireChange();
    }

    public CFFormatter getFormatter() {
        return formatter;
    }

    public void setFormatter(CFFormatter formatter) {
        this.formatter = formatter;
        classifier.fireChange();
    }
}
