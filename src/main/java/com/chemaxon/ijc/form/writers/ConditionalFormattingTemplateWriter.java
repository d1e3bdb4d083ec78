/*
 * Serialises the bin sets of a classifier into XML text that ConditionalFormattingTemplateReader
 * reads back with the same name constants. The DOM is built as a cfTemplates root holding one
 * binSet element per bin set and one bin element per bin, with optional colour attributes and an
 * optional font child, then transformed to a string. Expression sets are not written, so only bins
 * and their formatting are carried.
 */
package com.chemaxon.ijc.form.writers;

import com.im.ijc.cf.api.CFBin;
import com.im.ijc.cf.api.CFBinSet;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.cf.api.CFFormatter;

import java.awt.Color;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the bin sets of a classifier as XML: each bin with its name, its colours as #aarrggbb
 * and its font; a part that the formatter lacks is left out.
 */
public final class ConditionalFormattingTemplateWriter {

    /**
     * These names are statically imported by the reader; text written with other names would not
     * be read back.
     */
    public static final String TEMPLATES = "cfTemplates";
    public static final String BIN_SET = "binSet";
    public static final String BIN = "bin";
    public static final String FONT = "font";
    public static final String NAME = "name";
    public static final String FOREGROUND = "foreground";
    public static final String BACKGROUND = "background";
    public static final String STYLE = "style";
    public static final String SIZE = "size";

    private ConditionalFormattingTemplateWriter() {
    }

    public static String write(CFClassifier classifier)
            throws ParserConfigurationException, TransformerException, XPathExpressionException {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement(TEMPLATES);
        doc.appendChild(root);
        // Bin sets and bins are written in the order the classifier and bin set return them, the
        // order in which the reader recreates them.
        for (CFBinSet binSet : classifier.getBinSets()) {
            Element binSetElement = append(root, BIN_SET);
            binSetElement.setAttribute(NAME, binSet.getDisplayName());
            for (CFBin bin : binSet.getBins()) {
                Element binElement = append(binSetElement, BIN);
                binElement.setAttribute(NAME, bin.getDisplayName());
                CFFormatter formatter = bin.getFormatter();
                setColor(binElement, FOREGROUND, formatter.getForeground());
                setColor(binElement, BACKGROUND, formatter.getBackground());
                // The font child is written only when the formatter has a font. Style is the Font
                // bitmask, so bold italic writes 1 | 2 = 3, and the reader passes it straight back
                // to the Font constructor.
                if (formatter.getFont() != null) {
                    Element fontElement = append(binElement, FONT);
                    fontElement.setAttribute(NAME, formatter.getFont().getName());
                    fontElement.setAttribute(STYLE, Integer.toString(formatter.getFont().getStyle()));
                    fontElement.setAttribute(SIZE, Integer.toString(formatter.getFont().getSize()));
                }
            }
        }
        StringWriter out = new StringWriter();
        // An identity transformer with default settings turns the DOM into text; no output
        // properties such as indentation are set.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    /**
     * Creates the child in the parent's own document, as DOM requires, and appends it last so
     * document order follows the loops.
     */
    private static Element append(Element parent, String name) {
        Element child = parent.getOwnerDocument().createElement(name);
        parent.appendChild(child);
        return child;
    }

    private static void setColor(Element element, String attribute, Color color) {
        if (color != null) {
            // getRGB packs alpha into the top byte, and %08x prints an int as unsigned,
            // zero-padded hex: opaque red writes "#ffff0000" and fully transparent black writes
            // "#00000000". A null colour writes no attribute, which the reader reads back as null.
            element.setAttribute(attribute, String.format("#%08x", color.getRGB()));
        }
    }
}
