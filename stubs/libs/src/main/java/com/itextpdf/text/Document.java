// Stand-in for iText 5's com.itextpdf.text.Document (iText 5 is AGPL, not to be used here): the work
// is handed on to OpenPDF's com.lowagie.text.Document.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {
}
