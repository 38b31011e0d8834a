/*
 * Fills one BookInfo from an XML reply through SAX callbacks. startElement records the tag and
 * empties the text buffer. characters writes the text read so far into the matching BookInfo
 * setter, or into the inherited returnCode for value. endElement clears the tag, so whitespace
 * between elements is ignored. The fileName text is turned into a path under the Books folder and
 * kept only when it resolves inside that folder.
 */
package com.ixneren.microbookroom;

import com.ixneren.microbookroom.bean.BookInfo;
import com.ixneren.microbookroom.utils.ConstantUtil;

import java.io.File;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class BookInfoSaxHandler extends SaxHandler {
    /**
     * Target given by the caller. getInfos returns this same instance, and every setter call is
     * skipped while it is null, leaving only returnCode to be set.
     */
    private BookInfo bookInfo;
    /**
     * Local name of the open element, or null between elements; characters does nothing while it
     * is null.
     */
    private String tagElement = null;
    private final StringBuilder textBuffer = new StringBuilder();

    public BookInfoSaxHandler(BookInfo bookInfos) {
        this.bookInfo = bookInfos;
    }

    public BookInfo getInfos() {
        return this.bookInfo;
    }

    public void startDocument() throws SAXException {
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // SAX passes an empty localName when the parser does not process namespaces, and then none
        // of the tag branches in characters match.
        this.tagElement = localName;
        this.textBuffer.setLength(0);
    }

    /**
     * SAX may split one text node across several calls. The chunks are collected, and each call
     * sets the field to the text of the element read so far.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (this.tagElement != null) {
            String text = this.textBuffer.append(ch, start, length).toString();
            if (this.tagElement.equals("value")) {
                // Text that is not a plain integer makes parseInt throw NumberFormatException out
                // of the parse. A number split as "1" then "2" sets 1 and then 12.
                this.returnCode = Integer.parseInt(text);
            } else if (this.tagElement.equals("bookInfo")) {
                if (this.bookInfo == null) {
                    return;
                }
            } else if (this.tagElement.equals("bookId")) {
                if (this.bookInfo != null) {
                    this.bookInfo.setBookId(text);
                }
            } else if (this.tagElement.equals("fileName")) {
                if (this.bookInfo != null) {
                    String booksDir = ConstantUtil.getSDCardPath() + File.separator + "MicrobookRoom/Books";
                    String bookPath = booksDir + File.separator + text;
                    // Canonical paths resolve ".." and links, so a fileName of "../x" ends outside
                    // Books and leaves BookPath unset.
                    if (isInsideFolder(new File(booksDir), new File(bookPath))) {
                        this.bookInfo.setBookPath(bookPath);
                    }
                }
            } else if (this.tagElement.equals("bookName")) {
                if (this.bookInfo != null) {
                    this.bookInfo.setBookName(text);
                }
            } else if (this.tagElement.equals("authorName")) {
                if (this.bookInfo != null) {
                    this.bookInfo.setAuthor(text);
                }
            } else if (this.tagElement.equals("smallLogo")) {
                if (this.bookInfo != null) {
                    this.bookInfo.setBookCoverUrl(text);
                }
            } else if (this.tagElement.equals("fileLength") && this.bookInfo != null) {
                this.bookInfo.setFileSize(Long.parseLong(text));
            }
        }
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        this.tagElement = null;
    }

    public void fatalError(SAXParseException exception) throws SAXException {
        super.fatalError(exception);
    }

    private static boolean isInsideFolder(File base, File target) {
        try {
            // The appended separator keeps a sibling such as Books2 from passing the prefix test.
            // An empty fileName resolves to the folder itself and fails the test too.
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
}
