/*
 * Parses the XML that ConditionalFormattingTemplateWriter produces back into a fresh classifier,
 * reading the element and attribute names from the writer's constants so both sides share one
 * format. Each binSet element becomes a bin set and each bin element a bin, in document order,
 * with a formatter built from the optional colour attributes and the optional font element. Number
 * errors in colours and fonts are rethrown as DocumentException, so callers handle a single
 * exception type.
 */
package com.chemaxon.ijc.form.readers;

import static com.chemaxon.ijc.form.writers.ConditionalFormattingTemplateWriter.BACKGROUND;
import static com.chemaxon.ijc.form.writers.ConditionalFormattingTemplateWriter.BIN;
import static com.chemaxon.ijc.form.writers.ConditionalFormattingTemplateWriter.BIN_SET;
import static com.chemaxon.ijc.form.writers.ConditionalFormattingTemplateWriter.FONT;
import static com.chemaxon.ijc.form.writers.ConditionalFormattingTemplateWriter.FOREGROUND;
import static com.chemaxon.ijc.form.writers.ConditionalFormattingTemplateWriter.NAME;
import static com.chemaxon.ijc.form.writers.ConditionalFormattingTemplateWriter.SIZE;
import static com.chemaxon.ijc.form.writers.ConditionalFormattingTemplateWriter.STYLE;

import com.im.ijc.cf.api.CFBinSet;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.cf.api.CFFormatter;

import java.awt.Color;
import java.awt.Font;
import java.io.StringReader;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads the bin sets that ConditionalFormattingTemplateWriter wrote into a new classifier.
 */
public final class ConditionalFormattingTemplateReader {

    private ConditionalFormattingTemplateReader() {
    }

    /**
     * @throws DocumentException when the text is not such XML, or holds a colour or font that
     *         cannot be read
     */
    public static CFClassifier read(String xml) throws DocumentException {
        // Malformed XML already fails here with SAXReader's own DocumentException; the root
        // element's name is not checked, only its binSet children are read.
        Element root = SAXReader.createDefault().read(new StringReader(xml)).getRootElement();
        // A new classifier per call, so reading never touches an existing one and the result has
        // no listeners.
        CFClassifier classifier = CFClassifier.createNewClassifier();
        try {
            for (Element binSetElement : root.elements(BIN_SET)) {
                CFBinSet binSet = classifier.addBinSet(binSetElement.attributeValue(NAME));
                for (Element binElement : binSetElement.elements(BIN)) {
                    Element fontElement = binElement.element(FONT);
                    // A missing font element gives a null font, matching the writer, which leaves
                    // the element out when the formatter has no font; a missing style or size
                    // attribute makes parseInt throw NumberFormatException, which ends in
                    // DocumentException.
                    Font font = fontElement == null ? null : new Font(fontElement.attributeValue(NAME),
                            Integer.parseInt(fontElement.attributeValue(STYLE)),
                            Integer.parseInt(fontElement.attributeValue(SIZE)));
                    binSet.addBin(binElement.attributeValue(NAME), CFFormatter.create(
                            readColor(binElement, FOREGROUND), readColor(binElement, BACKGROUND), font));
                }
            }
        } catch (NumberFormatException ex) {
            throw new DocumentException("Unreadable conditional formatting templates", ex);
        }
        return classifier;
    }

    private static Color readColor(Element element, String attribute) {
        String value = element.attributeValue(attribute);
        // A missing attribute gives null. Otherwise the text after '#' is parsed as unsigned hex
        // because an alpha of 0x80 or more exceeds Integer.MAX_VALUE: "#80ff0000" gives
        // 0x80ff0000, a negative int that Color with hasalpha true reads as alpha 128, red 255.
        return value == null ? null : new Color(Integer.parseUnsignedInt(value.substring(1), 16), true);
    }
}
