// Stand-in for the trading server: an error reply (status NG with errorInfoList).
package stubs;

public class Ng extends Exception {
    private static final long serialVersionUID = 1L;
    public final String code, level;

    public Ng(String code, String level, String message) {
        super(message);
        this.code = code;
        this.level = level;
    }
}
