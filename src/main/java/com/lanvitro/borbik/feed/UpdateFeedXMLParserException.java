/*
 * Checked exception that the feed parser throws for a wrong feed version or, wrapping the cause,
 * for any other failure while reading the feed.
 */
package com.lanvitro.borbik.feed;

public class UpdateFeedXMLParserException extends Exception {

    private static final long serialVersionUID = 1L;

    public UpdateFeedXMLParserException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UpdateFeedXMLParserException(String detailMessage) {
        super(detailMessage);
    }

    public UpdateFeedXMLParserException(Throwable throwable) {
        super(throwable);
    }

}
