// Stand-in for the app store's billing (stubs/): every merchandise is unpaid unless a test marks it
// paid with markPaid. No store is reached from this project.
package stubs.appstore;

import java.util.HashSet;
import java.util.Set;

public class AppStore {
    private static final Set<String> paid = new HashSet<String>();

    /** Whether the store reports the merchandise as paid for. */
    public static synchronized boolean isPaid(String merchandiseId) {
        return paid.contains(merchandiseId);
    }

    /** For tests only: the store will report this merchandise as paid. */
    public static synchronized void markPaid(String merchandiseId) {
        paid.add(merchandiseId);
    }
}
