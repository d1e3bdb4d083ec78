/*
 * Checks how the template manager keeps bin set templates in the module preferences, using a new
 * manager for each read so that every read works like a fresh start. The preferences are cleared
 * before and after each test so no stored templates pass between tests. The tests cover the
 * defaults on an empty store, text long enough to be split over several segments, saving on every
 * change without a call to setTemplates, falling back to the defaults on unreadable content, and
 * the checks and copying done by setTemplates.
 */
package com.im.ijc.cf.difbridge.api.templatemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.im.ijc.cf.api.CFBin;
import com.im.ijc.cf.api.CFBinSet;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.cf.api.CFFieldType;
import com.im.ijc.cf.api.CFFormatter;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openide.util.NbPreferences;

/**
 * Templates kept in the module preferences, read by a manager made as at a new start.
 */
class CFTemplateManagerTest {

    /**
     * The default template names in the order a first start lists them.
     */
    private static final List<String> DEFAULTS = List.of("Traffic lights", "True/False", "Blue scale");

    private final Preferences prefs = NbPreferences.forModule(CFTemplateManager.class);

    /**
     * One method serves as both set-up and tear-down, so a failing test still leaves an empty
     * store.
     */
    @BeforeEach
    @AfterEach
    void clearPreferences() throws Exception {
        prefs.clear();
    }

    /**
     * The private constructor is called by reflection so that each call builds a manager that
     * reads the store again, instead of reusing the default instance.
     */
    private static CFTemplateManager start() throws ReflectiveOperationException {
        Constructor<CFTemplateManager> constructor = CFTemplateManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static List<String> names(CFClassifier classifier) {
        return classifier.getBinSets().stream().map(CFBinSet::getDisplayName).toList();
    }

    private static void assertSameBins(CFBinSet expected, CFBinSet actual) {
        assertEquals(expected.getDisplayName(), actual.getDisplayName());
        assertEquals(expected.getBins().size(), actual.getBins().size());
        for (int i = 0; i < expected.getBins().size(); i++) {
            CFBin e = expected.getBins().get(i);
            CFBin a = actual.getBins().get(i);
            assertEquals(e.getDisplayName(), a.getDisplayName());
            assertEquals(e.getFormatter().getForeground(), a.getFormatter().getForeground());
            assertEquals(e.getFormatter().getBackground(), a.getFormatter().getBackground());
            assertEquals(e.getFormatter().getFont(), a.getFormatter().getFont());
        }
    }

    @Test
    void firstStartHasTheDefaultTemplates() throws Exception {
        CFClassifier templates = start().getTemplates();

        assertEquals(DEFAULTS, names(templates));
        assertSameBins(CFTemplateManager.getTestingBinSet(2), templates.getBinSets().get(2));
        // Pins one colour of the third default template, the fifth bin's background, so a change
        // to the defaults is noticed.
        assertEquals(new Color(220, 228, 255), templates.getBinSets().get(2).getBins().get(4).getFormatter().getBackground());
    }

    @Test
    void templatesReadBackAtTheNextStartAcrossSegments() throws Exception {
        CFClassifier saved = CFClassifier.createNewClassifier();
        // The name holds markup characters and quotes, so the stored text has to escape them and
        // read them back unchanged.
        CFBinSet longSet = saved.addBinSet("Long <&> \"set\"");
        // 150 bins make the stored text exceed one segment; even bins have a foreground with alpha
        // 128 and a serif bold italic font, odd bins only a background, so translucent colours,
        // font styles and null parts must all survive.
        for (int i = 0; i < 150; i++) {
            longSet.addBin("Bin " + i, i % 2 == 0
                    ? CFFormatter.create(new Color(i, 0, 255 - i, 128), null, new Font(Font.SERIF, Font.BOLD | Font.ITALIC, 14))
                    : CFFormatter.create(null, new Color(0, i, 0), null));
        }
        saved.addBinSet("Empty");

        start().setTemplates(saved);
        // More than one segment proves the text was split, so the next read has to join the
        // segments again.
        assertTrue(prefs.getInt("CFTemplates_seg_count", 0) > 1);

        CFClassifier read = start().getTemplates();
        assertEquals(List.of("Long <&> \"set\"", "Empty"), names(read));
        assertSameBins(longSet, read.getBinSets().get(0));

        // a shorter save is read whole, whatever the longer one left behind
        CFClassifier shorter = CFClassifier.createNewClassifier();
        // A one-set save after the long one must be read alone: segments beyond the new count must
        // be ignored by the reader.
        shorter.addBinSetFromTemplate(CFTemplateManager.getTestingBinSet(1));
        start().setTemplates(shorter);
        assertEquals(List.of("True/False"), names(start().getTemplates()));
    }

    @Test
    void everyChangeIsSavedAtOnce() throws Exception {
        CFClassifier templates = start().getTemplates();
        CFBinSet lights = templates.getBinSets().get(0);
        List<Runnable> changes = List.of(
                () -> lights.setDisplayName("Lights"),
                () -> lights.getBins().get(0).setFormatter(CFFormatter.create(Color.BLACK, Color.GREEN, null)),
                () -> lights.getBins().get(1).setDisplayName("Amber"),
                () -> lights.removeBin(lights.getBins().get(2)),
                () -> lights.addBin("Unknown", CFFormatter.DEFAULT),
                () -> templates.removeBinSet(templates.getBinSets().get(2)),
                () -> templates.addBinSet("Added"));
        // After each change a new manager reads the store, so each change on the live template
        // classifier must already have been saved by then.
        for (Runnable change : changes) {
            change.run();
            CFClassifier read = start().getTemplates();
            assertEquals(names(templates), names(read));
            for (int i = 0; i < read.getBinSets().size(); i++) {
                assertSameBins(templates.getBinSets().get(i), read.getBinSets().get(i));
            }
        }
    }

    @Test
    void unreadableTemplatesFallBackToTheDefaults() throws Exception {
        // The first text is cut off mid-tag, the second is well formed but has a colour value the
        // reader cannot parse; both must give the defaults.
        for (String stored : List.of("<cfTemplates><binSet", "<cfTemplates><binSet name=\"x\">"
                + "<bin name=\"b\" background=\"#zz\"/></binSet></cfTemplates>")) {
            // Writes the store directly in the segment layout: a count key plus segment 0.
            prefs.putInt("CFTemplates_seg_count", 1);
            prefs.put("CFTemplates_seg_0", stored);
            // The stored text is the failure message, so a failing case shows which input it was.
            assertEquals(DEFAULTS, names(start().getTemplates()), stored);
        }
    }

    @Test
    void setTemplatesRefusesNullAndExpressionSetsAndKeepsACopy() throws Exception {
        CFTemplateManager manager = start();
        // A null classifier is refused with an IllegalArgumentException, not a
        // NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> manager.setTemplates(null));

        CFClassifier withExpressions = CFClassifier.createNewClassifier();
        CFBinSet binSet = withExpressions.addBinSet("Set");
        withExpressions.createExpressionSetFor(binSet, "Expressions", CFFieldType.TEXT, null);
        // A classifier with an expression set is refused, and the refused call leaves the defaults
        // in place.
        assertThrows(IllegalArgumentException.class, () -> manager.setTemplates(withExpressions));
        assertEquals(DEFAULTS, names(manager.getTemplates()));

        CFClassifier given = CFClassifier.createNewClassifier();
        given.addBinSet("Given");
        manager.setTemplates(given);
        // Changes made to the given classifier after the call reach neither the manager nor the
        // store, so setTemplates keeps its own copy.
        given.getBinSets().get(0).setDisplayName("Changed later");
        given.addBinSet("Added later");
        assertEquals(List.of("Given"), names(manager.getTemplates()));
        assertEquals(List.of("Given"), names(start().getTemplates()));
    }
}
