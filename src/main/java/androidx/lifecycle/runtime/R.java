package androidx.lifecycle.runtime;

public final class R {

    private R () {
        // exists only to defeat instantiation.
    }

    public static final class id {
        private id() { /* exists only to defeat instantiation */ }

        public static final int view_tree_lifecycle_owner = 0x7f0702c3;
    }
}
