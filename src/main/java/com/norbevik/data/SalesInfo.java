package com.norbevik.data;

import java.io.Serializable;

/**
 * The sale offer served for one locale: price text, banner picture and whether a sale is on.
 */
public class SalesInfo implements Serializable {

    private String locale;
    private String price;
    private String pictureURL;
    private boolean sale;

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public void setPictureURL(String pictureURL) {
        this.pictureURL = pictureURL;
    }

    public boolean isSale() {
        return sale;
    }

    public void setSale(boolean sale) {
        this.sale = sale;
    }
}
