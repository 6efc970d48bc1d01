/*
 * Widget configuration; its nested branding model holds the list of image pages.
 */
package com.zenritec.rave.ife.model;

public class WidgetModel {
    public BrandingModel brandingModel;

    public static class BrandingModel {
        public ImageWidgetPage[] pages;
    }
}
