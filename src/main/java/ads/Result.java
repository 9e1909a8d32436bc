package ads;

/**
 * Holds either a value or an error. Each constructor leaves the other field null.
 */
public class Result {
    public final Object value;
    public final Exception error;

    public Result(Object value) {
        this.value = value;
        this.error = null;
    }

    public Result(Exception error) {
        this.error = error;
        this.value = null;
    }
}
