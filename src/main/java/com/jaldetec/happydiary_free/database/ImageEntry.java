package com.jaldetec.happydiary_free.database;

/**
 * One Image row. exist starts at 1, and the database sets it to 0 when markImageMissing() runs.
 */
public final class ImageEntry {
    private String title = null;
    private String imagePath = null;
    private int exist = 1;

    public final int getExist() {
        return exist;
    }

    /**
     * The title is stored as given, while the image path is trimmed. Null arguments are ignored in
     * both setters.
     */
    public final void setTitle(String title2) {
        if (title2 != null) {
            title = title2;
        }
    }

    public final String getTitle() {
        return title;
    }

    public final void setImagePath(String imagePath2) {
        if (imagePath2 != null) {
            imagePath = imagePath2.trim();
        }
    }

    public final String getImagePath() {
        return imagePath;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean flag;
        if (this == obj) {
            flag = true;
        } else if (obj == null) {
            flag = false;
        } else if (getClass() != obj.getClass()) {
            flag = false;
        } else {
            ImageEntry imageentry = (ImageEntry) obj;
            if (title == null) {
                if (imageentry.title != null) {
                    return false;
                }
            } else if (!title.equals(imageentry.title)) {
                return false;
            }
            if (imagePath == null) {
                if (imageentry.imagePath != null) {
                    return false;
                }
            } else if (!imagePath.equals(imageentry.imagePath)) {
                return false;
            }
            if (exist != imageentry.exist) {
                flag = false;
            } else {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public final int hashCode() {
        // exist is left out of the hash. With both strings null the result is 31 * 31, which is
        // 961.
        int i = 0;
        int j = 1;
        int k = 31 * j + (null == imagePath ? 0 : imagePath.hashCode());
        int l = 31 * k;
        if (null != title) {
            i = title.hashCode();
        }
        return l + i;
    }

    @Override
    public final String toString() {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("Diary Title ");
        stringbuilder.append(title);
        stringbuilder.append("\nImage Path ");
        stringbuilder.append(imagePath);
        stringbuilder.append("\nImage Exist");
        stringbuilder.append(exist);
        return stringbuilder.toString();
    }
}
