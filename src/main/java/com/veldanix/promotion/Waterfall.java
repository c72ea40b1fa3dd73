package com.veldanix.promotion;

/**
 * What WaterfallLoader fetched from its url.
 */
public class Waterfall {

    public final String Content;

    public Waterfall(String content) {
        Content = content;
    }
}
