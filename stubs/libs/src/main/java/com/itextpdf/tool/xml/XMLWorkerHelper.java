// Stand-in for iText 5's XMLWorkerHelper (iText 5 is AGPL, not to be used here): the HTML is parsed by
// OpenPDF's HTMLWorker and its elements are added to the document.
package com.itextpdf.tool.xml;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfWriter;
import com.lowagie.text.Element;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.StyleSheet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class XMLWorkerHelper {
    private static final XMLWorkerHelper INSTANCE = new XMLWorkerHelper();

    public static XMLWorkerHelper getInstance() {
        return INSTANCE;
    }

    public void parseXHtml(PdfWriter writer, Document document, InputStream in, Charset charset) throws IOException {
        for (Element element : HTMLWorker.parseToList(new InputStreamReader(in, charset), new StyleSheet())) {
            document.add(element);
        }
    }
}
