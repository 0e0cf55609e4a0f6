/*
 * Holds one Image row's title, path and existence marker for DiaryDao.insertImage(). Setters
 * ignore null, and only the path is trimmed.
 */
package com.jaldetec.happydiary_free.database;

public final class ImageEntry {
    private String title = null;
    private String imagePath = null;
    /**
     * 1 means the file is present. DiaryDao.markImageMissing() writes 0 to the stored row, not to
     * this object.
     */
    private int exist = 1;

    public final int getExist() {
        return exist;
    }

    /**
     * The title is not trimmed, so surrounding spaces reach the Title column, which
     * deleteImageByTitle() matches exactly.
     */
    public final void setTitle(String title) {
        if (title != null) {
            this.title = title;
        }
    }

    public final String getTitle() {
        return title;
    }

    public final void setImagePath(String imagePath) {
        if (imagePath != null) {
            this.imagePath = imagePath.trim();
        }
    }

    public final String getImagePath() {
        return imagePath;
    }

    /**
     * Compares title and path null-safely, then compares exist.
     */
    @Override
    public final boolean equals(Object obj) {
        boolean result;
        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (getClass() != obj.getClass()) {
            result = false;
        } else {
            ImageEntry other = (ImageEntry) obj;
            if (title == null) {
                if (other.title != null) {
                    return false;
                }
            } else if (!title.equals(other.title)) {
                return false;
            }
            if (imagePath == null) {
                if (other.imagePath != null) {
                    return false;
                }
            } else if (!imagePath.equals(other.imagePath)) {
                return false;
            }
            if (exist != other.exist) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Computes 31 * (31 + pathHash) + titleHash and leaves exist out. With a null path and title
     * "a" (hash 97), the result is 961 + 97 = 1058.
     */
    @Override
    public final int hashCode() {
        int titleHash = 0;
        int k = 31 + (null == imagePath ? 0 : imagePath.hashCode());
        int l = 31 * k;
        if (null != title) {
            titleHash = title.hashCode();
        }
        return l + titleHash;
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
