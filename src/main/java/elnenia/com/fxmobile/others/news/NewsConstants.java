/*
 * Holds the string keys for news messages: a request parameter and its value, the reply attributes
 * with a reference code value, and the reply element and attribute names for date, comment,
 * article, headline and file name.
 */
package elnenia.com.fxmobile.others.news;

public class NewsConstants {

    //=== Request Parameter ===
    public static final String NEWS_ATTRIBUTE_ACTION = "action";
    public static final String NEWS_ACTION_ADD = "add";


    //=== Reply Attribute ===
    public static final String NEWS_ATTRIBUTE_REFCD = "refcd";
    public static final String NEWS_ATTRIBUTE_REFCD_ID = "1G";
    public static final String NEWS_ATTRIBUTE_LDATE = "ldate";
    public static final String NEWS_ATTRIBUTE_LTIME = "ltime";

    //=== Reply Element ===
    public static final String NEWS_ELEMENT_DATE = "date";
    public static final String NEWS_ELEMENT_COMMENT = "comment";
    public static final String NEWS_ELENENT_ARTICLE = "article";
    public static final String NEWS_ATTRIBUTE_HEADLINE = "headline";
    public static final String NEWS_ATTRIBUTE_FILENM = "filenm";

}
