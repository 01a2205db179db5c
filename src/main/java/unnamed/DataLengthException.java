/*
 * Unchecked, so block methods such as AesEngine.processBlock can throw it without declaring it.
 */
package unnamed;

/// Thrown when the input of a cipher is too long for its block.
public final class DataLengthException extends RuntimeException {

    public DataLengthException(String msg) {
        super(msg);
    }
}
