/*
 * Holds one headline record as six strings with plain getters and setters and no checks, so any of
 * them may be null.
 */
package elnenia.com.fxmobile.others.news;

/**
 * One news headline. lDate/lTime are the raw date and time used to sort newest first.
 */
public class ItemBeanNews {

    private String date;
    private String headLine;
    private String fileNM;
    /**
     * Because these are Strings, they compare in character order; they sort chronologically only
     * when they have a fixed, zero-padded width.
     */
    private String lDate;
    private String lTime;
    private String category;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHeadLine() {
        return headLine;
    }

    public void setHeadLine(String headLine) {
        this.headLine = headLine;
    }

    public String getFileNM() {
        return fileNM;
    }

    public void setFileNM(String fileNM) {
        this.fileNM = fileNM;
    }

    /**
     * The lower-case l after get is kept, so bean-style introspection sees the properties as lDate
     * and lTime.
     */
    public String getlDate() {
        return lDate;
    }

    public void setlDate(String lDate) {
        this.lDate = lDate;
    }

    public String getlTime() {
        return lTime;
    }

    public void setlTime(String lTime) {
        this.lTime = lTime;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
