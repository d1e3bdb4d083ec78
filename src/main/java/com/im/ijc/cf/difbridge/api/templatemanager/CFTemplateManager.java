/*
 * Keeps one process-wide classifier of conditional formatting templates and persists it as XML in
 * the module's preferences. At first use the stored XML is read back; if nothing is stored or it
 * cannot be parsed, three default bin sets are built instead. A change listener on the held
 * classifier writes it out again after every change, and setTemplates swaps in a new classifier
 * while moving the listener over. Because preference values have a length limit, the XML is split
 * into numbered segments plus a count entry.
 */
package com.im.ijc.cf.difbridge.api.templatemanager;

import com.chemaxon.ijc.form.readers.ConditionalFormattingTemplateReader;
import com.chemaxon.ijc.form.writers.ConditionalFormattingTemplateWriter;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Splitter;
import com.im.ijc.cf.api.CFBinSet;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.cf.api.CFFormatter;

import java.awt.Color;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.dom4j.DocumentException;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * Manages Conditional Formatting templates, persisted in the module preferences.
 *
 */
public final class CFTemplateManager {

    private static final Logger LOGGER = Logger.getLogger(CFTemplateManager.class.getName());
        
    /**
     * Key for the number of stored segments; segment i is stored under the prefix followed by i,
     * e.g. CFTemplates_seg_0.
     */
    private static final String CF_TEMPLATES_SEG_COUNT = "CFTemplates_seg_count";
    private static final String CF_TEMPLATES_SEG = "CFTemplates_seg_";
    /**
     * Created eagerly when the class loads, so the constructor's load runs once.
     */
    private static final CFTemplateManager INSTANCE = new CFTemplateManager();
    
    /**
     * Not final because setTemplates replaces it.
     */
    private CFClassifier templates;
    private final ChangeListener changeListener;
    
    private CFTemplateManager() {
        // Null means nothing is stored or the stored XML failed to parse; defaults are built then
        // but not saved until the first change.
        templates = loadTemplates();
        if (templates == null) {
            templates = CFClassifier.createNewClassifier();
            initDefaultTemplates(templates);
        }
        
        changeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                CFTemplateManager.saveTemplates(templates);
            }
        };
        // Registered only after the defaults are added, so building them does not go through this
        // listener.
        templates.addChangeListener(changeListener);
    }
    
    public static CFTemplateManager getDefault() {
        return INSTANCE;
    }

    /**
     * Returns the templates. The object returned can be freely modified, 
     * seamless save will be done on change.
     */
    public CFClassifier getTemplates() {
        return templates;
    }

    public void setTemplates(CFClassifier newTemplates) {
        // Accepts only a non-null classifier with no expression sets.
        if ((newTemplates == null) || (!newTemplates.getExpressionsSets().isEmpty())) {
            throw new IllegalArgumentException("Invalid templates");
        }
        
        // The old classifier is detached first so its later changes no longer trigger saves; the
        // listener goes on the clone held here, never on the argument.
        templates.removeChangeListener(changeListener);
        templates = newTemplates.clone();
        templates.addChangeListener(changeListener);
        saveTemplates(templates);
    }
    
    /**
     * On a writer exception the warning is logged and nothing is put, since the split happens only
     * after the XML string exists.
     */
    private static void saveTemplates(CFClassifier classifier) {
        try {
            Preferences modulePrefs = NbPreferences.forModule(CFTemplateManager.class);
            
            String stringToSave = ConditionalFormattingTemplateWriter.write(classifier);
            
            // Preference values are limited in length, so the XML is stored in segments
            Iterator<String> iter = Splitter.fixedLength(Preferences.MAX_VALUE_LENGTH).split(stringToSave).iterator();
            int counter = 0;
            while (iter.hasNext()) {
                modulePrefs.put(CF_TEMPLATES_SEG + counter, iter.next());
                counter++;
            }
            // Segments above the new count are left in place, but loading reads only up to the
            // count.
            modulePrefs.putInt(CF_TEMPLATES_SEG_COUNT, counter);
        } catch (ParserConfigurationException | TransformerException | XPathExpressionException ex) {
            LOGGER.log(Level.WARNING, "Can't save Conditional formatting templates", ex);
        }
    }
    
    /**
     * Returns null instead of throwing, so the caller falls back to defaults.
     */
    private static CFClassifier loadTemplates() {
        try {
            StringBuilder buf = new StringBuilder();
            Preferences modulePrefs = NbPreferences.forModule(CFTemplateManager.class);
            int count = modulePrefs.getInt(CF_TEMPLATES_SEG_COUNT, 0);
            for (int i = 0; i < count; i++) {
                // A missing segment contributes an empty string instead of failing.
                buf.append(modulePrefs.get(CF_TEMPLATES_SEG + i, ""));
            }
            if (buf.length() == 0) {
                return null;
            }
            
            return ConditionalFormattingTemplateReader.read(buf.toString());
        } catch (DocumentException ex) {
            LOGGER.log(Level.WARNING, "Can't load Conditional formatting templates", ex);
            return null;
        }
    }
    
    private static void initDefaultTemplates(CFClassifier classifier) {
        addTrafficLights(classifier);
        addTrueFalse(classifier);
        addBlueScale(classifier);
    }
    
    private static CFBinSet addTrafficLights(CFClassifier classifier) {
        CFBinSet bs = classifier.addBinSet(getMsg("LBL_TrafficLights"));
        bs.addBin(getMsg("LBL_Green"), CFFormatter.create(null, new Color(200, 255, 200), null));
        bs.addBin(getMsg("LBL_Yellow"), CFFormatter.create(null, new Color(255, 255, 200), null));
        bs.addBin(getMsg("LBL_Red"), CFFormatter.create(null, new Color(255, 200, 200), null));
        return bs;
    }
    
    private static CFBinSet addTrueFalse(CFClassifier classifier) {
        CFBinSet bs = classifier.addBinSet(getMsg("LBL_TrueFalse"));
        bs.addBin(getMsg("LBL_True"), CFFormatter.create(null, new Color(200, 255, 200), null));
        bs.addBin(getMsg("LBL_False"), CFFormatter.create(null, new Color(255, 200, 200), null));
        return bs;
    }
    
    private static CFBinSet addBlueScale(CFClassifier classifier) {
        CFBinSet bs = classifier.addBinSet(getMsg("LBL_Blue"));
        
        // Five bins that lighten as the index grows: i=1 gives RGB (100,160,255), i=5 gives
        // (220,228,255), blue always 255.
        for (int i = 1; i <= 5; i++) {
            int r = 100 + (i - 1) * 30;
            int g = 160 + (i - 1) * 17;
            String name = NbBundle.getMessage(CFTemplateManager.class, "LBL_BlueIndex", i);
            bs.addBin(name, CFFormatter.create(null, new Color(r, g, 255), null));
        }
        
        return bs;
    }
    
    private static String getMsg(String key) {
        return NbBundle.getMessage(CFTemplateManager.class, key);
    }
    
    @VisibleForTesting
    static CFBinSet getTestingBinSet(int index) {
        CFClassifier test = CFClassifier.createNewClassifier();
        switch (index) {
            case 0: return addTrafficLights(test);
            case 1: return addTrueFalse(test);
            case 2: return addBlueScale(test);
            default: throw new IllegalArgumentException("Unknown testing bin set index: " + index);
        }
    }
}
