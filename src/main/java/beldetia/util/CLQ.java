package beldetia.util;

// The command line arguments, handed out one by one.
public class CLQ {

    private String[] args;
    private int next = 0;

    public CLQ(String[] args) {
	this.args = args;
    }

    /**
     * Each call consumes one argument; null once all are used.
     */
    public String notUsed() {
	return next < args.length ? args[next++] : null;
    }
}
