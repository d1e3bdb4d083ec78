package com.im.ijc.cf.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;

/**
 * Holds the bin sets and the expression sets that use them. Every change to it, or to a bin set,
 * bin or expression set in it, is reported to its change listeners.
 */
public final class CFClassifier {

    private final List<CFBinSet> binSets = new ArrayList<>();
    private final List<CFExpressionSet> expressionSets = new ArrayList<>();
    private final ChangeSupport changeSupport = new ChangeSupport(this);

    private CFClassifier() {
    }

    public static CFClassifier createNewClassifier() {
        return new CFClassifier();
    }

    public List<CFBinSet> getBinSets() {
        return List.copyOf(binSets);
    }

    public List<CFExpressionSet> getExpressionsSets() {
        return List.copyOf(expressionSets);
    }

    /**
     * Adds a new bin set without bins.
     */
    public CFBinSet addBinSet(String displayName) {
        CFBinSet binSet = new CFBinSet(this, displayName);
        binSets.add(binSet);
        fireChange();
        return binSet;
    }

    /**
     * Adds a copy of the bin set, which may belong to another classifier, and returns the copy.
     */
    public CFBinSet addBinSetFromTemplate(CFBinSet template) {
        return copyBinSet(template, new HashMap<>());
    }

    private CFBinSet copyBinSet(CFBinSet source, Map<CFBin, CFBin> binCopies) {
        CFBinSet copy = addBinSet(source.getDisplayName());
        for (CFBin bin : source.getBins()) {
            binCopies.put(bin, copy.addBin(bin.getDisplayName(), bin.getFormatter()));
        }
        return copy;
    }

    /**
     * Removes the bin set together with the expression sets that use it.
     */
    public void removeBinSet(CFBinSet binSet) {
        binSets.remove(binSet);
        expressionSets.removeIf(es -> es.getBinSet() == binSet);
        fireChange();
    }

    public CFExpressionSet createExpressionSetFor(CFBinSet binSet, String displayName, CFFieldType fieldType,
            CFBin defaultBin) {
        CFExpressionSet exprSet = new CFExpressionSet(this, binSet, displayName, fieldType, defaultBin);
        expressionSets.add(exprSet);
        fireChange();
        return exprSet;
    }

    public void removeExpressionSet(CFExpressionSet exprSet) {
        expressionSets.remove(exprSet);
        fireChange();
    }

    /**
     * Returns a deep copy without the listeners.
     */
    @Override
    public CFClassifier clone() {
        CFClassifier clone = new CFClassifier();
        Map<CFBinSet, CFBinSet> setCopies = new HashMap<>();
        Map<CFBin, CFBin> binCopies = new HashMap<>();
        for (CFBinSet binSet : binSets) {
            setCopies.put(binSet, clone.copyBinSet(binSet, binCopies));
        }
        for (CFExpressionSet es : expressionSets) {
            CFExpressionSet copy = clone.createExpressionSetFor(setCopies.get(es.getBinSet()), es.getDisplayName(),
                    es.getFieldType(), binCopies.get(es.getDefaultBin()));
            for (CFExpression expr : es.getExpressions()) {
                copy.addExpression(expr.getOperator(), expr.getValues(), binCopies.get(expr.getBin()));
            }
        }
        return clone;
    }

    public void addChangeListener(ChangeListener listener) {
        changeSupport.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeSupport.removeChangeListener(listener);
    }

    void fireChange() {
        changeSupport.fireChange();
    }
}
