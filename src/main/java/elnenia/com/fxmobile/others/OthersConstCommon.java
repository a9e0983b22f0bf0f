/*
 * Holds Intent extra keys for the news and notification screens; the private constructors keep the
 * holder classes from being instantiated. Both groups use the same "type" and "date" strings.
 */
package elnenia.com.fxmobile.others;

public class OthersConstCommon {

    public static class NewsExtras {
        private NewsExtras() {
        }

        public static final String NEWS_TYPE = "type";
        public static final String NEWS_DATE = "date";
        public static final String NEWS_HEADLINE = "headline";
        public static final String NEWS_COMMENT = "comment";
    }

    public static class NotificationExtras {
        private NotificationExtras() {
        }

        public static final String NOTIFICATION_TYPE = "type";
        public static final String NOTIFICATION_DATE = "date";
        public static final String NOTIFICATION_TITLE = "title";
        public static final String NOTIFICATION_BODY = "body";
    }

}
