/*
 * Accepts directories and files whose lowercased extension is a common image type, for use as a
 * Swing file chooser filter.
 */
package com.lanlabex.gh_everyware;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The Image File Filter.
 */
public class ImageFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        // Directories are accepted so the chooser can still navigate into them.
        if (f.isDirectory()) {
            return true;
        }

        String extension = "";
        int i = f.getName().lastIndexOf('.');

        // Requiring i > 0 means a name such as ".png" has no extension and is rejected.
        // "photo.JPG" yields "jpg" after lowercasing and is accepted.
        if (i > 0) {
            extension = f.getName().substring(i + 1);
        }
        extension = extension.toLowerCase();
        if (extension != null) {
            if (extension.equals("tif")
                    || extension.equals("tiff")
                    || extension.equals("gif")
                    || extension.equals("jpeg")
                    || extension.equals("jpg")
                    || extension.equals("bmp")
                    || extension.equals("png")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    //The description of this filter
    @Override
    public String getDescription() {
        // Text shown in the chooser's filter list.
        return "Just Images";
    }
}
