/*
 * Holds one diary row's values in memory for DiaryDao.insertDiary(). Setters trim their text and
 * ignore null, so a null argument leaves the earlier value in place. The flag moves from 0 to 1
 * only through markFlagged(). equals compares every field, while hashCode mixes only the seven
 * strings; this stays consistent because equal objects also share those strings.
 */
package com.jaldetec.happydiary_free.database;

public final class DiaryEntry {
    /**
     * 0 means unflagged and 1 means flagged, matching the values that DiaryDao.setFlagged() and
     * clearAllFlags() write to DiaryFlag.
     */
    private int flag = 0;
    private String diaryName = null;
    private String diaryTitle = null;
    private String mediaType = null;
    private String mediaPath = null;
    private String diaryTag = null;
    private int mood = 0;
    private String weather = null;
    private String previewPath = null;

    public final int getFlag() {
        return flag;
    }

    /**
     * Trimming stores " day1 " as "day1", which is the value that the exact DiaryName =? lookups
     * in DiaryDao must match.
     */
    public final void setDiaryName(String diaryName) {
        if (diaryName != null) {
            this.diaryName = diaryName.trim();
        }
    }

    public final void markFlagged() {
        flag = 1;
    }

    public final void setDiaryTitle(String diaryTitle) {
        if (diaryTitle != null) {
            this.diaryTitle = diaryTitle.trim();
        }
    }

    public final String getDiaryName() {
        return diaryName;
    }

    public final void setMediaType(String mediaType) {
        if (mediaType != null) {
            this.mediaType = mediaType.trim();
        }
    }

    public final String getDiaryTitle() {
        return diaryTitle;
    }

    public final void setMediaPath(String mediaPath) {
        if (mediaPath != null) {
            this.mediaPath = mediaPath.trim();
        }
    }

    public final String getMediaType() {
        return mediaType;
    }

    public final String getMediaPath() {
        return mediaPath;
    }

    public final String getDiaryTag() {
        return diaryTag;
    }

    public final String getWeather() {
        return weather;
    }

    public final String getPreviewPath() {
        return previewPath;
    }

    /**
     * Checks the two ints first, then each string null-safely in turn. Two nulls count as equal,
     * while null against a value does not.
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
            DiaryEntry other = (DiaryEntry) obj;
            if (flag != other.flag) {
                result = false;
            } else if (mood != other.mood) {
                result = false;
            } else {
                if (diaryName == null) {
                    if (other.diaryName != null) {
                        return false;
                    }
                } else if (!diaryName.equals(other.diaryName)) {
                    return false;
                }
                if (diaryTitle == null) {
                    if (other.diaryTitle != null) {
                        return false;
                    }
                } else if (!diaryTitle.equals(other.diaryTitle)) {
                    return false;
                }
                if (mediaType == null) {
                    if (other.mediaType != null) {
                        return false;
                    }
                } else if (!mediaType.equals(other.mediaType)) {
                    return false;
                }
                if (mediaPath == null) {
                    if (other.mediaPath != null) {
                        return false;
                    }
                } else if (!mediaPath.equals(other.mediaPath)) {
                    return false;
                }
                if (diaryTag == null) {
                    if (other.diaryTag != null) {
                        return false;
                    }
                } else if (!diaryTag.equals(other.diaryTag)) {
                    return false;
                }
                if (weather == null) {
                    if (other.weather != null) {
                        return false;
                    }
                } else if (!weather.equals(other.weather)) {
                    return false;
                }
                // The last string sets the result directly instead of returning early, so reaching
                // here means every earlier field matched.
                if (previewPath == null) {
                    if (other.previewPath != null) {
                        result = false;
                    } else {
                        result = true;
                    }
                } else if (!previewPath.equals(other.previewPath)) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Starts from 31 plus the diaryTag hash and folds in each later string as 31 * total + hash,
     * letting int overflow wrap. With every string null the value is 31^7, which wraps to
     * 1742810335. Flag and mood are left out, so entries that differ only there share a hash.
     */
    @Override
    public final int hashCode() {
        int previewPathHash = 0;
        int j = 31 + (null == diaryTag ? 0 : diaryTag.hashCode());
        int k = 31 * j + (null == weather ? 0 : weather.hashCode());
        int l = 31 * k + (null == diaryName ? 0 : diaryName.hashCode());
        int i1 = 31 * l + (null == diaryTitle ? 0 : diaryTitle.hashCode());
        int j1 = 31 * i1 + (null == mediaType ? 0 : mediaType.hashCode());
        int k1 = 31 * j1 + (null == mediaPath ? 0 : mediaPath.hashCode());
        int l1 = 31 * k1;
        if (null != previewPath) {
            previewPathHash = previewPath.hashCode();
        }
        return l1 + previewPathHash;
    }

    /**
     * Each field goes on its own labelled line, and null fields print as the text "null".
     */
    @Override
    public final String toString() {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("Flag ");
        stringbuilder.append(flag);
        stringbuilder.append("\nMood ");
        stringbuilder.append(mood);
        stringbuilder.append("\nDiary Name ");
        stringbuilder.append(diaryName);
        stringbuilder.append("\nDiary Title ");
        stringbuilder.append(diaryTitle);
        stringbuilder.append("\nDiary Media Type ");
        stringbuilder.append(mediaType);
        stringbuilder.append("\nDiary Media Path ");
        stringbuilder.append(mediaPath);
        stringbuilder.append("\nDiary Tag ");
        stringbuilder.append(diaryTag);
        stringbuilder.append("\nWeather ");
        stringbuilder.append(weather);
        stringbuilder.append("\nPreviewPath ");
        stringbuilder.append(previewPath);
        return stringbuilder.toString();
    }
}
