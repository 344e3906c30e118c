package user;

import java.io.PrintStream;

/**
 * Stands in for System.out: all text written through it reaches the underlying stream with
 * UserUtilsConstants.LITERAL_INDICATOR at the start of each line, so a reader of the output can
 * tell printed text from what UserUtils writes to the underlying stream directly.
 */
public class InterceptorPrintStream extends PrintStream {
    private final PrintStream _underlyingOut;
    private boolean _atLineStart = true;

    public InterceptorPrintStream(PrintStream underlyingOut) {
        super(underlyingOut);
        _underlyingOut = underlyingOut;
    }

    public PrintStream getUnderlyingOut() { return _underlyingOut; }

    /**
     * print, println and printf all end up here or in write(byte[], int, int).
     */
    @Override
    public synchronized void write(int b) {
        if (_atLineStart) {
            _underlyingOut.print(UserUtilsConstants.LITERAL_INDICATOR);
        }
        _underlyingOut.write(b);
        _atLineStart = b == '\n';
    }

    @Override
    public synchronized void write(byte[] buf, int off, int len) {
        for (int i = off; i < off + len; i++) {
            write(buf[i]);
        }
    }
}
